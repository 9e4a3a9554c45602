package me.lordedex.feature.chats.presentation.channels.category_choose

/**
 * The category chooser's state. Picking a category sets isLoading until the pick is confirmed,
 * so the done button shows from the first pick on.
 */
data class CategoryUiState(
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
) {
    val loading: Boolean get() = isLoading

    val doneVisible: Boolean get() = isLoading
}
