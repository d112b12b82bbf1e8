/*
 * Wraps a value so one reader takes it through contentIfNotHandled, while peekContent still
 * returns it to anyone at any time.
 */
package com.alravik.android.utils

/**
 * Content handed out by LiveData once: contentIfNotHandled gives it to the first reader only.
 */
open class Event<out T>(private val content: T) {
    var hasBeenHandled = false
        private set

    val contentIfNotHandled: T?
        get() = if (hasBeenHandled) null else content.also { hasBeenHandled = true }

    fun peekContent(): T = content
}
