/*
 * Represents a contact as a user search result, built from a ContactView row by fromContactView
 * with the type fixed to Contact. It uses the default display name and always reports isProfile as
 * true. It carries one extra flag, isLordedex. Its avatar fields start empty until prepareAvatar
 * fills them.
 */
package me.lordedex.core_utils.data.models.adapter.user_search

import android.graphics.Bitmap

import com.bumptech.glide.load.q.g_2

import java.io.File

import me.lordedex.core_utils.data.models.db.user_search.ContactView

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
    val isLordedex: Boolean
) : DisplayableUserSearchItem {

    /**
     * These are declared in the body, so equals, hashCode and copy ignore them. A copy starts with
     * no avatar and an uninitialized placeholder.
     */
    override var avatarFile: File? = null
    /**
     * Reading it before prepareAvatar has run, including through getImage with no file or link,
     * throws UninitializedPropertyAccessException.
     */
    override lateinit var avatarPlaceholder: Bitmap
    override var avatarLink: g_2? = null

    override val displayName: String
        get() = defaultDisplayName

    override val isProfile: Boolean
        get() = true

    companion object {
        fun fromContactView(source: ContactView) = SearchContactItem(
            typeOfItem = DisplayableSearchItemType.Contact,
            id = source.id,
            firstName = source.firstName,
            lastName = source.lastName,
            phoneBookFirstName = source.phoneBookFirstName,
            phoneBookLastName = source.phoneBookLastName,
            nickname = source.nickname,
            avatarPath = source.avatarPath,
            avatarFileId = source.avatarFileId,
            isLordedex = source.isLordedex
        )
    }

    /**
     * Lists only constructor values, so avatar state never appears.
     */
    override fun toString(): String {
        return "SearchContactItem(typeOfItem=$typeOfItem, id=$id, firstName=$firstName, lastName=$lastName, phoneBookFirstName=$phoneBookFirstName, phoneBookLastName=$phoneBookLastName, nickname=$nickname, avatarPath=$avatarPath, avatarFileId=$avatarFileId, isLordedex=$isLordedex)"
    }
}
