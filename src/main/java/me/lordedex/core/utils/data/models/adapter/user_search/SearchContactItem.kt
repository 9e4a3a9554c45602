/*
 * Wraps a locally stored contact row as a search-list entry of type Contact. fromContactView
 * builds it by copying each ContactView field and adding the selection flag. Avatar state is
 * filled in by callers after construction. The display name comes from the interface's default.
 */
package me.lordedex.core.utils.data.models.adapter.user_search

import android.graphics.Bitmap
import me.lordedex.core.utils.data.models.db.user_search.ContactView
import com.bumptech.glide.load.model.GlideUrl as AvatarLink
import java.io.File

data class SearchContactItem(
    override val typeOfItem: DisplayableSearchItemType,
    override val id: String,
    override val firstName: String?,
    override val lastName: String?,
    override val phoneBookFirstName: String,
    override val phoneBookLastName: String,
    override val nickname: String,

    override val avatarPath: String?,
    override val avatarFileId: String?,

    val isLordedex: Boolean,
    val isSelectMode: Boolean,
) : DisplayableUserSearchItem {

    /**
     * Uses the interface's defaultDisplayName instead of deriving a name here, unlike the network
     * item.
     */
    override val displayName: String
        get() = defaultDisplayName

    /**
     * These three avatar fields are declared in the body, so the data class's equals, hashCode and
     * copy leave them out. Two items that differ only here compare equal, and a copy starts them
     * at null again.
     */
    override var avatarFile: File? = null
    override var avatarLink: AvatarLink? = null
    override var avatarPlaceholder: Bitmap? = null

    companion object {
        /**
         * isSelectMode defaults to true, so callers building a non-selectable list must pass false
         * themselves.
         */
        fun fromContactView(
            source: ContactView,
            isSelectMode: Boolean = true,
        ): SearchContactItem {
            return SearchContactItem(
                typeOfItem = DisplayableSearchItemType.Contact,
                id = source.id,
                firstName = source.firstName,
                lastName = source.lastName,
                phoneBookFirstName = source.phoneBookFirstName,
                phoneBookLastName = source.phoneBookLastName,
                nickname = source.nickname,
                avatarPath = source.avatarPath,
                avatarFileId = source.avatarFileId,
                isLordedex = source.isLordedex,
                isSelectMode = isSelectMode,
            )
        }
    }

    override val isProfile: Boolean
        get() = true
}
