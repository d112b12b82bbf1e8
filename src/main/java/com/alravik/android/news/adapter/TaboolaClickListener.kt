/*
 * Opens a fixed web address in an app that can view it whenever a bound view is clicked.
 */
package com.alravik.android.news.adapter

import android.content.Intent
import android.net.Uri
import android.view.View

/**
 * One stateless object can serve every view.
 */
object TaboolaClickListener : View.OnClickListener {

    override fun onClick(view: View) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://popup.taboola.com/"))
        view.context.startActivity(intent)
    }
}
