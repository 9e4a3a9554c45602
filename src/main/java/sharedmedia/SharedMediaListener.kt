package sharedmedia

import me.lordedex.core.utils.data.models.adapter.group.DisplayableGroupItem

/**
 * Told about taps on a row of shared media or members; a screen overrides what it offers.
 */
interface SharedMediaListener {
    fun onItemClick(item: DisplayableGroupItem) {}

    fun onItemLongClick(item: DisplayableGroupItem) {}

    fun onRemoveClick(item: DisplayableGroupItem) {}
}
