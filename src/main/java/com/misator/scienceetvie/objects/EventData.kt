package com.misator.scienceetvie.objects

/**
 * Wraps content that should be consumed only once.
 */
open class EventData<out T>(private val content: T) {

    private var hasBeenHandled = false

    /**
     * Returns the content and prevents its use again.
     */
    val contentIfNotHandled: T?
        get() {
            // After the first read, every later read gets null. Use peekContent to read it again.
            return if (hasBeenHandled) {
                null
            } else {
                hasBeenHandled = true
                content
            }
        }

    /**
     * Returns the content, even if it's already been handled.
     */
    fun peekContent(): T = content
}
