package groupinfo

import android.graphics.drawable.Drawable
import android.net.Uri
import com.zalrebex.lordedex.R
import me.lordedex.core.utils.arch.Event
import me.lordedex.core.utils.ui.dialog.mute.MuteOption

/**
 * What the group's info screen shows: its header, its name and description (and whether they are
 * being edited), the mute state, and a pending request for the camera or gallery.
 */
data class GroupInfoUiData(
    val title: String = "",
    val description: String = "",
    val membersCount: String = "",
    val groupInfo: String = "",
    val avatarPath: String? = null,
    /** The header's colour; -1 keeps the current one. */
    val headerColor: Int = -1,
    val isAdmin: Boolean = false,
    val nameBackground: Int? = null,
    val descriptionBackground: Int? = null,
    val backgroundDrawable: Int? = null,
    val nameDrawable: Drawable? = null,
    val descriptionDrawable: Drawable? = null,
    val galleryButtonDrawable: Drawable? = null,
    val avatarDrawable: Drawable? = null,
    val inEditMode: Boolean = false,
    val isEditingName: Boolean = false,
    val isEditingDescription: Boolean = false,
    val canAddMembers: Boolean = true,
    val muteOption: MuteOption? = null,
    val progressVisibility: Boolean = false,
    val isBusy: Boolean = false,
    val errorText: String? = null,
    /** Uri.EMPTY asks for the gallery, another uri is where the camera writes. */
    val openCamera: Event<Uri>? = null,
) {
    /** The toolbar's action: edit the group, or save the edits while editing. */
    val actionIcon: Int get() = if (inEditMode) R.drawable.ic_edit_done else R.drawable.ic_edit
}
