package scroll

/** Where the conversation scrolls to, and whether smoothly. */
data class ScrollState(val position: Int, val isSmooth: Boolean)
