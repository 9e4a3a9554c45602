/*
 * Describes one user-search result and works out its avatar. Call prepareAvatar before reading
 * image. The image then uses a local file first, then a remote link, then a generated placeholder.
 * The default display name combines the account and phone-book names, with the contact book taking
 * priority.
 */
package me.lordedex.core.utils.data.models.adapter.user_search

import android.content.Context
import android.graphics.Bitmap
import me.lordedex.core.utils.data.models.db.profile.ProfileNamePriority
import com.bumptech.glide.load.model.GlideUrl as AvatarLink
import extensions.isExistingFile
import ids.IdUtils
import me.lordedex.core.utils.image.AvatarUrlBuilder
import utils.JidUtils
import java.io.File

interface DisplayableUserSearchItem {
    val typeOfItem: DisplayableSearchItemType
    val id: String
    val displayName: String
    /**
     * Contact-book names take priority; null names and nickname become empty strings.
     */
    val defaultDisplayName: String
        get() = JidUtils.buildDisplayName(
            id,
            firstName.orEmpty(),
            lastName.orEmpty(),
            phoneBookFirstName.orEmpty(),
            phoneBookLastName.orEmpty(),
            nickname.orEmpty(),
            ProfileNamePriority.CONTACT_BOOK
        )
    val firstName: String?
    val lastName: String?
    val nickname: String?
    val phoneBookFirstName: String?
    val phoneBookLastName: String?

    var avatarLink: AvatarLink?
    var avatarFile: File?
    var avatarPlaceholder: Bitmap?

    val avatarDrawableId: Int
        get() = 0

    val avatarFileId: String?
    val avatarPath: String?

    val image: Any?
        get() = avatarFile ?: avatarLink ?: avatarPlaceholder

    val isProfile: Boolean

    /**
     * An existing file at avatarPath gives a file and no link. With no file but a file id, it
     * gives only a link. With neither, both stay null. The placeholder is rebuilt on every call
     * from displayName and id.
     */
    fun prepareAvatar(context: Context, cookie: String) {
        avatarFile = if (avatarPath.isExistingFile()) {
            // The non-null assertion depends on isExistingFile returning false for a null path.
            File(avatarPath!!)
        } else {
            null
        }
        // Copying the property to a local lets the null check smart-cast, because an interface
        // property may return a different value on each read.
        val avatarId = avatarFileId
        avatarLink = if (avatarFile == null && avatarId != null) {
            AvatarUrlBuilder.buildFileIdUrl(IdUtils.fileId(avatarId), cookie)
        } else {
            null
        }
        avatarPlaceholder = AvatarUrlBuilder.createPlaceholder(context, displayName, id)
    }
}
