/*
 * Wraps a value so it can be read once; later reads return null.
 */
package me.lordedex.core.utils.arch

data class Event<out T>(private val content: T) {

    private var used = false

    fun getContentOrNullIfUsed(): T? {
        return if (used) null else {
            used = true
            content
        }
    }
}
