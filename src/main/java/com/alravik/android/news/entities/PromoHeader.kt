package com.alravik.android.news.entities

/**
 * Header of the subscription screen: texts and the art (drawable and colour ids) named by imageName.
 */
interface PromoHeader {
    var header: CharSequence?
    var subheader: CharSequence?
    var body: CharSequence?
    var imageId: Int?
    var colorId: Int?
    var imageName: String?
}
