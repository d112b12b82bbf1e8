/*
 * Shows a block of text beside a copy button: construction inflates the layout and caches both
 * views. attach fills in the text and makes the button put that same text on the system clipboard,
 * with a toast reporting the result.
 */
package com.alravik.android.notificationrecap.widget

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.alravik.android.notificationrecap.R

class ItemViewDetailJson @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var json: TextView
    private var copy: Button

    init {
        View.inflate(context, R.layout.item_view_notifications_json, this)
        json = findViewById(R.id.detail_json)
        copy = findViewById(R.id.detail_copy)

    }

    /**
     * Shows the data and installs the copy listener; data and label are captured per call, and a
     * later attach replaces the listener.
     */
    fun attach(data: String?, label: String?) {
        json.text = data
        // The clipboard service is looked up at click time, not at attach, so a missing service
        // only shows up when the button is pressed.
        copy.setOnClickListener { view: View? ->
            val clipboard =
                context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            if (clipboard != null) {
                // The plain-text clip carries label as its description and data as its content.
                val clip = ClipData.newPlainText(label, data)
                clipboard.setPrimaryClip(clip)
                Toast.makeText(context, "Data Copied!!", Toast.LENGTH_LONG).show()
            } else {
                Toast.makeText(context, "Clipboard Service Not found", Toast.LENGTH_LONG)
                    .show()
            }
        }
    }

}
