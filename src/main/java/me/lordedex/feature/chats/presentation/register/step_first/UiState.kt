package me.lordedex.feature.chats.presentation.register.step_first

/**
 * The first registration step's state.
 */
data class UiState(
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val showGoogle: Boolean = false
)
