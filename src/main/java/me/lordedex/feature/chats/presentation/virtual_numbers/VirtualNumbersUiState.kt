package me.lordedex.feature.chats.presentation.virtual_numbers

import dialogs.DialogData
import me.lordedex.core.utils.data.models.server.ServerVirtualNumber

/**
 * What the virtual numbers screen shows: the balance, the user's numbers, the number whose menu or
 * delete dialog is open, and the last error.
 */
data class VirtualNumbersUiState(
    val progress: Boolean = false,
    val balance: String? = null,
    val virtualNumbers: List<ServerVirtualNumber> = emptyList(),
    val selectedNumberId: Int? = null,
    val isMenuOpen: Boolean = false,
    val isDeleteDialogOpen: Boolean = false,
    val dialog: DialogData? = null,
    val error: String? = null,
)
