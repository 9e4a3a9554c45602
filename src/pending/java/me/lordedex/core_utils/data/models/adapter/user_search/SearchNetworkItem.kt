/*
 * Builds user search items from global search results returned by the server. fromServerSearchUser
 * maps a ServerSearchUser using its username as the id. It leaves the phone-book names empty and
 * the avatar path null, keeping only the server's avatar file id. getDisplayName picks the first
 * non-blank choice among full name, single name part, nickname and search text, and falls back to
 * a formatted id. avatarPlaceholder is lateinit, so reading it before assignment throws
 * UninitializedPropertyAccessException.
 */
package me.lordedex.core_utils.data.models.adapter.user_search

import android.graphics.Bitmap
import com.bumptech.glide.load.q.g_2
import lib.app.helpers.AppPrefixHelper
import me.lordedex.core.utils.data.models.server.ServerSearchUser
import java.io.File

data class SearchNetworkItem(
    override val typeOfItem: DisplayableSearchItemType,

    override val id: String,
    override val firstName: String?,
    override val lastName: String?,
    override val phoneBookFirstName: String,
    override val phoneBookLastName: String,
    override val nickname: String,
    override val avatarPath: String?,
    override val avatarFileId: String?,


    val searchType: String?,
    val search: String
) : DisplayableUserSearchItem {

    override var avatarFile: File? = null
    override var avatarLink: g_2? = null
    override lateinit var avatarPlaceholder: Bitmap

    // Global search results are always user profiles
    override val isProfile: Boolean
        get() = true


    /**
     * With firstName "A" and a blank lastName the result is "A". With every name and the nickname
     * blank, the search string is used. Only when that is blank too does the id go through
     * AppPrefixHelper.formatId.
     */
    override fun getDisplayName(): String? {
        return if (!firstName.isNullOrBlank() && !lastName.isNullOrBlank()) {
            "$firstName $lastName"
        } else if (!firstName.isNullOrBlank()) {
            firstName
        } else if (!lastName.isNullOrBlank()) {
            lastName
        } else if (!nickname.isNullOrBlank()) {
            nickname
        } else if (!search.isNullOrBlank()) {
            search
        } else {
            AppPrefixHelper.helper.formatId(id)
        }
    }

    companion object {

        fun fromServerSearchUser(
            source: ServerSearchUser
        ): SearchNetworkItem {
            return SearchNetworkItem(
                typeOfItem = DisplayableSearchItemType.GlobalSearch,

                id = source.username,
                firstName = source.firstName,
                lastName = source.lastName,
                phoneBookFirstName = "",
                phoneBookLastName = "",
                nickname = source.nickname ?: "",
                avatarPath = null,
                avatarFileId = source.avatar,

                searchType = source.searchType,
                search = source.search
            )
        }
    }
}
