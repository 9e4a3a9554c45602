/*
 * Wraps a recent-call database row as an item for the user-search list. The companion factory
 * copies the row's name, phone-book, nickname and avatar fields into the item and keeps the row
 * itself, which the avatar getter reads later. The avatar fields are mutable and set after
 * construction; avatarPlaceholder is lateinit, so reading it before assignment throws.
 */
package me.lordedex.core_utils.data.models.adapter.user_search

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.load.q.g_2
import java.io.File
import app.common.ui.avatar.AvatarPlaceholders
import me.lordedex.core_utils.data.models.db.user_search.RecentCallsView

data class SearchRecentCallItem(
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
        val recentCallsView: RecentCallsView
) : DisplayableUserSearchItem {

    override lateinit var avatarPlaceholder: Bitmap
    override var avatarFile: File? = null
    override var avatarLink: g_2? = null

    override fun prepareAvatar(
            context: Context,
            cookie: String
    ) {
        // Adds nothing of its own and only runs the interface's default avatar preparation.
        super.prepareAvatar(context, cookie)
    }

    override val avatarDrawableId: Int
        get() = when {
            // Profile rows use the inherited drawable, and call rows pick a call drawable by
            // whether the call was a group call.
            isProfile -> super.avatarDrawableId
            else -> AvatarPlaceholders.getCallDrawableId(recentCallsView.isGroupCall)
        }

    /**
     * Taken from the interface's defaultDisplayName, not from the recent-call row.
     */
    override val displayName: String
        get() = defaultDisplayName

    companion object {

        /**
         * isProfile is true exactly when callId is null, so a row without a callId gets the
         * inherited avatar drawable.
         */
        fun fromRecentCallsView(source: RecentCallsView) = SearchRecentCallItem(
                DisplayableSearchItemType.RecentCall,
                source.callId == null,
                source.id, source.firstNameOrTitle, source.lastNameOrDescription,
                source.phoneBookFirstName, source.phoneBookLastName, source.nickname,
                source.avatarPath, source.avatarFileId, source
        )
    }
}
