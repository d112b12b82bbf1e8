/*
 * Runs the wrapped work on the main thread: it runs inline when already there, otherwise it is
 * posted to the main looper. When both are given, the runnable runs before the function.
 */
package com.alravik.android.utils

import android.os.Handler
import android.os.Looper

/**
 * Runs its runnable or function on the main thread: at once when it is run there, else posted to
 * the main looper (in the order the task executor hands them on).
 */
class MainThreadRunnable(private val runnable: Runnable? = null,
                         private val function: (() -> Unit)? = null) : Runnable {
    override fun run() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            execute()
        } else {
            Handler(Looper.getMainLooper()).post { execute() }
        }
    }

    private fun execute() {
        runnable?.run()
        function?.invoke()
    }
}
