/*
 * Turns a raw user response into GupListener calls. A parsed user gives onSuccess with the UTF-8
 * text of the bytes, and a null parse or a failed fetch gives onError(false, false).
 */
package com.alravik.android.subscriptions

import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.gup.GupContent
import java.io.ByteArrayInputStream
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset

internal class GupUserListener(private val listener: GupListener?): ContentRetrievalListener<ByteArray> {

    override fun onResponse(data: ByteArray) {
        val user = GupContent.deserializeGupUser(ByteArrayInputStream(data))
        if (user != null) {
            try {
                val utfUser = String(data, Charset.forName("UTF-8"))
                listener?.onSuccess(user, utfUser)
                // Returning here means the parse-failure error below runs only when no user was
                // delivered.
                return
            } catch (e: UnsupportedEncodingException) {
            }
        }
        onError(Exception("Gup User parse failure"))
    }

    override fun onError(e: Exception) {
        listener?.onError(false, false)
    }
}
