/*
 * Wraps a locally stored ConversationView row as an item in the user search list. The companion
 * factory copies the row's profile and phone-book name fields into the item and also keeps the row
 * itself. The getters branch on that row later: a group takes its avatar drawable and display name
 * from the group, not from the person fields. The avatar file, link and placeholder start as null
 * and are assigned from outside after construction.
 */
package me.lordedex.core_utils.data.models.adapter.user_search

import android.graphics.Bitmap
import com.bumptech.glide.load.model.GlideUrl
import drawables.AvatarDrawables
import me.lordedex.core.utils.data.models.adapter.user_search.DisplayableSearchItemType
import me.lordedex.core.utils.data.models.adapter.user_search.DisplayableUserSearchItem
import me.lordedex.core.utils.data.models.db.user_search.ConversationView
import java.io.File

data class SearchConversationItem(
    override val typeOfItem: DisplayableSearchItemType,
    override val isProfile: Boolean,

    override val id: String,
    override val firstName: String?,
    override val lastName: String?,
    override val phoneBookFirstName: String,
    override val phoneBookLastName: String,
    override val nickname: String,
    override val avatarPath: String?,
    override val avatarFileId: String?,

    val conversationView: ConversationView
) : DisplayableUserSearchItem {

    override var avatarFile: File? = null
    override var avatarLink: GlideUrl? = null
    override var avatarPlaceholder: Bitmap? = null

    /**
     * A profile keeps the interface's default drawable id. Any other item asks AvatarDrawables for
     * an id chosen by the conversation's isGroup flag.
     */
    override val avatarDrawableId: Int
        get() = if (isProfile) {
            super.avatarDrawableId
        } else {
            AvatarDrawables.instance.drawableIdFor(conversationView.isGroup)
        }

    /**
     * firstName holds the source's first name or, for a group, its title, which a group shows.
     */
    override val displayName: String
        get() = if (conversationView.isGroup) firstName.orEmpty() else defaultDisplayName

    companion object {
        fun fromConversationView(
            source: ConversationView
        ): SearchConversationItem {
            return SearchConversationItem(
                typeOfItem = DisplayableSearchItemType.Conversation,
                isProfile = source.conversationId == null,

                id = source.id,
                firstName = source.profileFirstName,
                lastName = source.profileLastName,
                phoneBookFirstName = source.phoneBookFirstName,
                phoneBookLastName = source.phoneBookLastName,
                nickname = source.nickname,
                avatarPath = source.profileAvatarPath,
                avatarFileId = source.avatarFileId,
                conversationView = source
            )
        }
    }
}
