package dialogs

import presentation.UiData

/**
 * What the not-enough-money screen shows: the number called (balance) and the user's balance.
 */
data class DialogResult(
    val balance: String = "",
    val balanceText: String? = null,
    override val isLoading: Boolean = false,
    override val error: String? = null,
) : UiData
