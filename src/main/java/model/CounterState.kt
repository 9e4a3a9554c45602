package model

/**
 * The scroll-to-bottom button of a channel's feed: the unread posts it shows; shown while there are any.
 */
data class CounterState(val count: Int) {
    val visible: Boolean get() = count > 0
}
