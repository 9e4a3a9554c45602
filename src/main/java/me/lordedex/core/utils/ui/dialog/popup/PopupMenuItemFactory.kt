package me.lordedex.core.utils.ui.dialog.popup

import com.zalrebex.lordedex.R
import javax.inject.Inject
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

    private fun item(type: PopupMenuItemType, title: Int) = PopupMenuItem(type, resourceManager.getString(title))
}
