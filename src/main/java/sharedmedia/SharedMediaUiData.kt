package sharedmedia

import me.lordedex.core.utils.data.models.adapter.group.DisplayableGroupItem

/**
 * A conversation's or channel's shared media as its info screen shows them, with the count line.
 */
data class SharedMediaUiData(
    val items: List<DisplayableGroupItem> = emptyList(),
    val countText: String = "",
)
