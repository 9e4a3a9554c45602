package me.lordedex.feature.chats.presentation.channels.category_choose

import androidx.lifecycle.SavedStateHandle

/**
 * The category chooser's argument (chooseCategoryFragment in nav_graph_chats): the category whose
 * sub-categories it offers, NO_PARENT for the top-level categories.
 */
class ChooseCategoryArgs(private val parentId: Long) {

    fun parentId(): Long = parentId

    companion object {
        const val NO_PARENT = -1L

        @JvmStatic
        fun fromSavedStateHandle(handle: SavedStateHandle) = ChooseCategoryArgs(handle.get<Long>("parentId") ?: NO_PARENT)
    }
}

fun hasParentCategory(args: ChooseCategoryArgs): Boolean = args.parentId() != ChooseCategoryArgs.NO_PARENT
