package me.lordedex.core.utils.ui.dialog.popup

import com.zalrebex.lordedex.R
import javax.inject.Inject
import me.lordedex.core.utils.data.models.adapter.channels.DisplayableChannelItem
import me.lordedex.core.utils.data.models.adapter.chat.ItemType
import me.lordedex.core.utils.data.models.db.channels.ChannelEntity
import me.lordedex.core.utils.data.models.db.message.StatusDelivery
import me.lordedex.core.utils.data.models.db.message.StatusPreparing
import resources.ResourceManager

/**
 * The entries of the app's popup menus.
 */
class PopupMenuItemFactory @Inject constructor(private val resourceManager: ResourceManager) {

    /** Hold or resume, offered once the call is connected (its timer runs), and minimize. */
    fun getCallMenuItems(isCallTimerRunning: Boolean, onHold: Boolean): List<PopupMenuItem> = buildList {
        if (isCallTimerRunning) {
            add(if (onHold) item(PopupMenuItemType.RESUME, R.string.popup_resume) else item(PopupMenuItemType.HOLD, R.string.popup_hold))
        }
        add(item(PopupMenuItemType.MINIMIZE, R.string.popup_minimize))
    }

    /** The audio routes a call can take with a headset plugged in. */
    fun getAudioMenuItems(): List<PopupMenuItem> = listOf(
        item(PopupMenuItemType.PHONE, R.string.popup_phone),
        item(PopupMenuItemType.SPEAKER, R.string.popup_speaker),
        item(PopupMenuItemType.HEAD_SET, R.string.popup_head_set),
    )

    /** Deleting a message for oneself, and for everyone where the message may still be edited. */
    fun createDeleteMenu(isEditable: Boolean): List<PopupMenuItem> = buildList {
        add(item(PopupMenuItemType.DELETE_ONLY_MY, R.string.popup_delete_only_my))
        if (isEditable) add(item(PopupMenuItemType.DELETE_FOR_ALL, R.string.popup_delete_for_all))
    }

    /** Following or leaving, the channel's info, and for its owner adding people and deleting it, else reporting it. */
    fun createChannelMenu(channel: ChannelEntity): List<PopupMenuItem> = buildList {
        add(if (channel.isMember) item(PopupMenuItemType.UNFOLLOW, R.string.popup_unfollow) else item(PopupMenuItemType.FOLLOW, R.string.popup_follow))
        add(item(PopupMenuItemType.INFO, R.string.popup_info))
        if (channel.isOwner) {
            add(item(PopupMenuItemType.ADD, R.string.popup_add))
            add(item(PopupMenuItemType.DELETE_CHANNEL, R.string.popup_delete_channel))
        } else {
            add(item(PopupMenuItemType.REPORT, R.string.popup_report))
        }
    }

    /** What can be done with a channel post: what its type allows, editing and deleting where the user may edit. */
    fun createMessageMenu(item: DisplayableChannelItem, isEditable: Boolean): List<PopupMenuItem> = buildList {
        if (item.itemType == ItemType.TEXT.ordinal) add(item(PopupMenuItemType.COPY, R.string.popup_copy))
        add(item(PopupMenuItemType.FORWARD, R.string.popup_forward))
        if (item.isShareable()) add(item(PopupMenuItemType.SHARE, R.string.share))
        if (item.isMedia()) add(item(PopupMenuItemType.DOWNLOAD_MEDIA, R.string.popup_download))
        if (item.statusPreparing == StatusPreparing.FAILED || item.statusPreparing == StatusPreparing.TIMEOUT ||
            item.statusDelivery == StatusDelivery.ERROR
        ) {
            add(item(PopupMenuItemType.RESEND, R.string.popup_resend))
        }
        if (item.isCanBeEdited(isEditable)) add(item(PopupMenuItemType.EDIT, R.string.edit))
        if (isEditable) add(item(PopupMenuItemType.DELETE, R.string.delete))
    }

    private fun item(type: PopupMenuItemType, title: Int) = PopupMenuItem(type, resourceManager.getString(title))
}
