/*
 * Turns certain key presses into KeyPadListener calls instead of normal editing. Hardware keys
 * arrive through onKeyDown, while soft keyboards often send delete through the input connection,
 * so a wrapper around that connection catches both a delete key event and a one-character backward
 * delete. Every path treats delete as special only while the field is empty, so deleting a typed
 * character still works as usual.
 */
package com.alravik.android.news.ui.view.natives

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputConnectionWrapper
import androidx.appcompat.widget.AppCompatEditText

/**
 * A crossword cell's text field that tells its [KeyPadListener] about the left and right arrow
 * keys and about delete pressed while it is empty (from a hardware or the soft keyboard).
 */
class CustomEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    interface KeyPadListener {
        fun onRightArrowClick()
        fun onLeftArrowClick()
        fun onDeleteInEmptyText()
    }

    /**
     * Null until set; while it is null, onKeyDown passes every key on to the normal handling.
     */
    private var keyPadListener: KeyPadListener? = null

    fun setKeyPadListener(listener: KeyPadListener?) {
        keyPadListener = listener
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val listener = keyPadListener
        when {
            listener == null -> {}
            // Each matched case returns true, so the base class never sees the key; an unmatched
            // key, or any key when no listener is set, falls through to super.
            keyCode == KeyEvent.KEYCODE_DPAD_RIGHT -> { listener.onRightArrowClick(); return true }
            keyCode == KeyEvent.KEYCODE_DPAD_LEFT -> { listener.onLeftArrowClick(); return true }
            keyCode == KeyEvent.KEYCODE_DEL && text.isNullOrEmpty() -> { listener.onDeleteInEmptyText(); return true }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        // When the base class gives no connection, there is nothing to wrap.
        val connection = super.onCreateInputConnection(outAttrs) ?: return null
        return object : InputConnectionWrapper(connection, true) {
            override fun sendKeyEvent(event: KeyEvent): Boolean {
                // Only the down action counts, so one press fires the callback once; unlike
                // onKeyDown, this path consumes the delete even when no listener is set.
                if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_DEL && text.isNullOrEmpty()) {
                    keyPadListener?.onDeleteInEmptyText()
                    return true
                }
                return super.sendKeyEvent(event)
            }

            override fun deleteSurroundingText(beforeLength: Int, afterLength: Int): Boolean {
                // Soft keyboards commonly report backspace as deleting one character before the
                // cursor and none after; any other lengths pass through unchanged.
                if (beforeLength == 1 && afterLength == 0 && text.isNullOrEmpty()) {
                    keyPadListener?.onDeleteInEmptyText()
                    return true
                }
                return super.deleteSurroundingText(beforeLength, afterLength)
            }
        }
    }
}
