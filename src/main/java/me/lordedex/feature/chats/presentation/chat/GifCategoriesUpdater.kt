/*
 * Hands each received list to the fragment's input view as gif categories, cast without element
 * checks.
 */
package me.lordedex.feature.chats.presentation.chat

internal class GifCategoriesUpdater(private val fragment: ChatFragment) {
    @Suppress("UNCHECKED_CAST")
    suspend fun emit(value: List<*>) {
        fragment.requireBinding().vInput.setGifCategories(value as List<Nothing>)
    }
}
