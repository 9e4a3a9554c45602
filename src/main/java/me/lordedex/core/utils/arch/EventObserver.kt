package me.lordedex.core.utils.arch

import androidx.lifecycle.Observer

/**
 * An observer which only invokes onEventUnhandledContent if the content hasn't been handled.
 */
class EventObserver<T>(private val onEventUnhandledContent: (T) -> Unit) : Observer<Event<T>> {
    /**
     * Null or already consumed events are skipped, so among several observers only the first gets
     * the content.
     */
    override fun onChanged(event: Event<T>) {
        event?.getContentOrNullIfUsed()?.let(onEventUnhandledContent)
    }
}
