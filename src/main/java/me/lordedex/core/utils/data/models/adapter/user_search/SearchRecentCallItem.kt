/*
 * Turns one RecentCallsView row into a search-result item, built through fromRecentCallsView. The
 * factory copies the row's names, nickname and avatar columns, and keeps the row itself. It marks
 * the item as a profile when the row has no call id. Most overrides return the interface defaults;
 * only the avatar drawable depends on the call.
 */
package me.lordedex.core.utils.data.models.adapter.user_search

import android.content.Context
import android.graphics.Bitmap
import drawables.AvatarDrawables
import me.lordedex.core.utils.data.models.db.user_search.RecentCallsView
import com.bumptech.glide.load.model.GlideUrl as AvatarLink
import java.io.File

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
    val recentCallsView: RecentCallsView,
) : DisplayableUserSearchItem {

    /**
     * These avatar fields sit in the class body, so the data class's equals, hashCode and copy
     * ignore them; a copy starts with them null.
     */
    override var avatarFile: File? = null
    override var avatarPlaceholder: Bitmap? = null
    override var avatarLink: AvatarLink? = null

    override val image: Any?
        get() = super.image

    override val defaultDisplayName: String
        get() = super.defaultDisplayName

    override val displayName: String
        get() = defaultDisplayName

    /**
     * A profile uses the interface's default drawable. A call entry asks AvatarDrawables for one
     * chosen by whether it was a group call.
     */
    override val avatarDrawableId: Int
        get() = if (isProfile) super.avatarDrawableId else AvatarDrawables.instance.drawableIdFor(recentCallsView.isGroupCall)

    override fun prepareAvatar(context: Context, path: String) {
        super.prepareAvatar(context, path)
    }

    companion object {

        /**
         * Keeps the source row in recentCallsView so avatarDrawableId can read isGroupCall later.
         */
        fun fromRecentCallsView(source: RecentCallsView): SearchRecentCallItem =
            SearchRecentCallItem(
                typeOfItem = DisplayableSearchItemType.RecentCall,
                // an entry without a call id stands for a profile
                isProfile = source.callId == null,
                id = source.id,
                firstName = source.firstNameOrTitle,
                lastName = source.lastNameOrDescription,
                phoneBookFirstName = source.phoneBookFirstName,
                phoneBookLastName = source.phoneBookLastName,
                nickname = source.nickname,
                avatarPath = source.avatarPath,
                avatarFileId = source.avatarFileId,
                recentCallsView = source
            )
    }
}
