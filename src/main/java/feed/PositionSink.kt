package feed

/**
 * Told the position of a feed's row whose item has changed.
 */
fun interface PositionSink {
    fun onPosition(position: Int)
}
