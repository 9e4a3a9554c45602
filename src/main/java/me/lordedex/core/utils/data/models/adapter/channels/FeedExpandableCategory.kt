/*
 * Holds an expandable feed category with its subcategories, expansion flag and a three-way check
 * state.
 */
package me.lordedex.core.utils.data.models.adapter.channels

import android.net.Uri

data class FeedExpandableCategory(
    val iconUrl: Uri,
    override val channelsCount: Long,
    override val subcategories: List<FeedSubcategory>,
    override val name: String,
    override val id: Long,
    val isExpanded: Boolean = false,
    val isCheckedState: CheckState = CheckState.NONE,
) : FeedCategory {

    /**
     * Only FULL counts as checked; HALF and NONE both report false.
     */
    override val isChecked: Boolean
        get() = isCheckedState == CheckState.FULL

    enum class CheckState {
        NONE, HALF, FULL
    }
}
