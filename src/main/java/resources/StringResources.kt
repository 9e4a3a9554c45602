package resources

import com.zalrebex.lordedex.R

/**
 * String ids shared by the screens.
 */
object StringResources {
    val GENERIC_ERROR = R.string.generic_error
    val defaultError = R.string.error_default
    val defaultErrorMessage = R.string.error_default
    val knownErrorMessage = R.string.error_known
    val defaultTitle = R.string.default_title
    val avatarDialogTitle = R.string.avatar_dialog_title
    val avatarDialogConfirm = R.string.avatar_dialog_confirm
    val avatarDialogCancel = R.string.avatar_dialog_cancel
    val deletedUserMessage = R.string.deleted_user_message
    val recentCallDeleted = R.string.recent_call_deleted
    val uploadErrorPattern = R.string.upload_error_pattern
    val uploadErrorMessage = R.string.upload_error_message
    val positiveButton = R.string.ok
    val negativeButton = R.string.cancel
    val unblock_dialog_title = R.string.unblock_dialog_title
    val unblock_dialog_confirm = R.string.unblock_dialog_confirm
    val unblock_user_question = R.string.unblock_user_question
    val empty_message = R.string.blocked_empty
    val deleteChannelTitle = R.string.delete_channel_title
    val leaveChannelTitle = R.string.leave_channel_title
    val dialogButtonLeft = R.string.ok
    val dialogButtonRight = R.string.cancel
    val delete_virtual_number = R.string.delete_virtual_number
    val yes = R.string.yes
    val no = R.string.no
    val noCategory = R.string.no_category
    val channelLinkPrefix = R.string.channel_link_prefix
    val removeMemberDialogTitle = R.string.remove_member_dialog_title
    val clearMediaDialogTitle = R.string.clear_media_dialog_title
}
