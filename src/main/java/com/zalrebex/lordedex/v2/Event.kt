/*
 * Hands out its wrapped value on the first read only; later reads return null.
 */
package com.zalrebex.lordedex.v2

class Event<out T>(private val content: T) {

    private var used = false

    fun getContentOrNullIfUsed(): T? {
        return if (used) {
            null
        } else {
            used = true
            content
        }
    }

    fun wasUsed(): Boolean = used
}
