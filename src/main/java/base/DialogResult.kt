package base

/**
 * The QR screen's state: whether a scanned code is being sent, and the error to show.
 */
data class DialogResult(
    val loading: Boolean = false,
    val error: String? = null,
)
