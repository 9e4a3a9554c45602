package state

import com.zalrebex.lordedex.R
import me.lordedex.core.utils.ui.dialog.mute.MuteOption

/**
 * What a user's info shows: the name, phone number, short link and avatar (a file or a url), mute
 * and block, and whether the user is known from the server or only from the phone book.
 */
data class UserInfoUiState(
    val isLoading: Boolean = false,
    val fullName: String? = null,
    /** The first of the user's stored numbers (or of the contact's), none when there is none. */
    val phone: String? = null,
    val displayShortLink: String? = null,
    val avatarPath: Any? = null,
    val mute: MuteOption? = null,
    val isMuteLoading: Boolean = false,
    val isLordedex: Boolean = false,
    val isContactOnly: Boolean = false,
    val isServerProfile: Boolean = false,
    val isOwnProfile: Boolean = false,
    val blocked: Boolean = false,
    val error: String? = null,
) {
    /** Only a user of the app has a chat to mute. */
    val isMuteAvailable: Boolean get() = !isContactOnly

    /** A user of the app is called and written to from here. */
    val isInContacts: Boolean get() = isLordedex

    val toolbarIconRes: Int get() = R.drawable.ic_edit
}
