package me.lordedex.core_utils.data.models.adapter.user_search

import android.graphics.Bitmap
import com.bumptech.glide.load.q.g_2
import lib.app.helpers.drawable.DrawableHelper
import lib.app.helpers.AppPrefixHelper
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

    /**
     * Properties declared in the body are left out of the data class's equals, hashCode, toString
     * and copy, so a copy starts with them unset.
     */
    override var avatarFile: File? = null
    override var avatarLink: g_2? = null
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    override lateinit var avatarPlaceholder: Bitmap

    override fun getAvatarDrawableId(): Int {
        return if (isProfile) {
            super.getAvatarDrawableId()
        } else {
            DrawableHelper.instance.defaultAvatarDrawableId(conversationView.isGroup)
        }
    }

    /**
     * firstName already holds the source's firstNameOrTitle, so it is passed for both parameters;
     * for a group that is the title.
     */
    override fun getDisplayName(): String? {
        return AppPrefixHelper.helper.buildDisplayName(
            phoneId = id,
            firstName = firstName,
            lastName = lastName,
            phoneBookFirstName = phoneBookFirstName,
            phoneBookLastName = phoneBookLastName,
            nickname = nickname,
            isGroup = conversationView.isGroup,
            firstNameOrTitle = firstName
        )
    }

    companion object {
        fun fromConversationView(
            source: ConversationView
        ): SearchConversationItem {
            // A row without conversationId is built as a profile, so its avatar id comes from the
            // interface default, not the group or single default.
            return SearchConversationItem(
                typeOfItem = DisplayableSearchItemType.Conversation,
                isProfile = source.conversationId == null,

                id = source.id,
                firstName = source.firstNameOrTitle,
                lastName = source.lastNameOrDescription,
                phoneBookFirstName = source.phoneBookFirstName,
                phoneBookLastName = source.phoneBookLastName,
                nickname = source.nickname,
                avatarPath = source.avatarPath,
                avatarFileId = source.avatarFileId,
                conversationView = source
            )
        }
    }
}
