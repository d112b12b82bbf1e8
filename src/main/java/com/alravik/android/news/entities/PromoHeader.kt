/*
 * Declares a promotion header's fields; every field is nullable, so a header can leave out any
 * text, picture or colour.
 */
package com.alravik.android.news.entities

/**
 * A promotion header of the subscription offer: its texts (formatted), and the picture and colour
 * it is shown with when the config names one.
 */
interface PromoHeader {
    var header: CharSequence?
    var subheader: CharSequence?
    var body: CharSequence?
    var imageId: Int?
    var colorId: Int?
    var imageName: String?
}
