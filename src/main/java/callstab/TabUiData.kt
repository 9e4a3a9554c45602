package callstab

/**
 * What the calls tab shows besides its list: whether the last number looked up is a Lordedex
 * number, and an error to report once.
 */
data class TabUiData(
    val isLordedexNumber: Boolean = false,
    val error: String? = null,
)
