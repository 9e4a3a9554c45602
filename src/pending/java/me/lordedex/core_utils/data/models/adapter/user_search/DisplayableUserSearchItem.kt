/*
 * Defines the shared shape of a user search result and the avatar logic that implementations
 * inherit. Callers run prepareAvatar first, which fills avatarFile, avatarLink and
 * avatarPlaceholder. They then read getImage, which returns the first of those that is set.
 */
package me.lordedex.core_utils.data.models.adapter.user_search

import android.content.Context
import android.graphics.Bitmap

import com.bumptech.glide.load.q.g_2

import java.io.File

import lib.app.core.AppPrefixHelper
import lib.app.core.AvatarUtils
import lib.app.core.BundleFormatter
import lib.app.core.FileIds

interface DisplayableUserSearchItem {
    val typeOfItem: DisplayableSearchItemType
    val id: String
    val firstName: String?
    val lastName: String?
    val phoneBookFirstName: String
    val phoneBookLastName: String
    val nickname: String
    val avatarPath: String?
    val avatarFileId: String?
    var avatarFile: File?
    var avatarLink: g_2?
    var avatarPlaceholder: Bitmap
    val isProfile: Boolean
    val avatarDrawableId: Int
        get() = 0
    /**
     * Null first and last names are passed as empty strings, so formatDisplayName always receives
     * non-null text.
     */
    val defaultDisplayName: String
        get() = AppPrefixHelper.formatDisplayName(
            id,
            firstName ?: "",
            lastName ?: "",
            phoneBookFirstName,
            phoneBookLastName,
            nickname
        )
    /**
     * Has no default, so each implementation decides it. prepareAvatar uses it to draw the
     * placeholder.
     */
    val displayName: String

    // A local file wins; the remote link is only built when there is no local file.
    fun prepareAvatar(context: Context, cookie: String) {
        avatarFile =
            if (BundleFormatter.fileExists(avatarPath)) File(avatarPath!!)
            else null
        // The condition holds only when avatarFile is null and avatarFileId is present. Interface
        // properties cannot be smart-cast, hence the !!.
        avatarLink =
            if ((null != avatarFile).not() && null != avatarFileId) AvatarUtils.getFileUrl(
                FileIds.parse(
                    avatarFileId!!
                ), cookie
            )
            else null
        // Always built, even when a file or link exists, so getImage has a fallback.
        avatarPlaceholder = AvatarUtils.createPlaceholder(context, displayName, id)
    }

    /**
     * Returns Any because the three sources differ in type: File, the link object or Bitmap.
     */
    fun getImage(): Any = when {
        avatarFile != null -> avatarFile!!
        avatarLink != null -> avatarLink!!
        else -> avatarPlaceholder
    }
}
