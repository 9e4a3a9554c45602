package me.lordedex.core_utils.arch

import androidx.lifecycle.Observer

/**
 * Passes an Event's content to the callback only on its first read, skipping null events, used
 * events and null content.
 */
class EventObserver<T>(private val onEventUnhandledContent: (T) -> Unit) : Observer<Event<T>> {
    override fun onChanged(event: Event<T>?) {
        event?.getContentOrNullIfUsed()?.let { data ->
            onEventUnhandledContent(data)
        }
    }
}
