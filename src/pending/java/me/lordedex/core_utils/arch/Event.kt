package me.lordedex.core_utils.arch

/**
 * Wraps a value so it can be taken once; later reads return null. Equality compares content only.
 */
data class Event<T>(private val content: T) {
    private var used = false

    fun getContentOrNullIfUsed(): T? {
        if (used) return null
        used = true
        return content
    }

    fun wasUsed(): Boolean {
        return used
    }
}
