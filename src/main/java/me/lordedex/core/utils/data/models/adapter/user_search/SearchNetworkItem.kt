/*
 * Turns a user returned by the server's global search into a search-list entry of type
 * GlobalSearch. fromServerSearchUser fills the phone-book names with empty strings, swaps a null
 * nickname for an empty one and leaves avatarPath null, so only avatarFileId can locate an avatar.
 * displayName then picks the most specific non-blank name available.
 */
package me.lordedex.core.utils.data.models.adapter.user_search

import android.graphics.Bitmap
import me.lordedex.core.utils.data.models.server.ServerSearchUser
import com.bumptech.glide.load.model.GlideUrl as AvatarLink
import utils.JidUtils
import java.io.File

data class SearchNetworkItem(
    override val typeOfItem: DisplayableSearchItemType,
    override val id: String,
    override val firstName: String?,
    override val lastName: String?,
    override val phoneBookFirstName: String,
    override val phoneBookLastName: String,
    override val nickname: String,
    /**
     *  in global search this var is always null
     **/
    override val avatarPath: String?,
    override val avatarFileId: String?,
    val searchType: String?,
    val search: String,
) : DisplayableUserSearchItem {
    /**
     * These are body properties, so equality and copy ignore these mutable avatar fields.
     */
    override var avatarFile: File? = null
    override var avatarLink: AvatarLink? = null
    override var avatarPlaceholder: Bitmap? = null

    companion object {
        fun fromServerSearchUser(source: ServerSearchUser): SearchNetworkItem {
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
                search = source.search,
            )
        }
    }

    override val isProfile: Boolean
        get() = true

    /**
     * Checks candidates in order and takes the first non-blank one. For example, firstName "Ann"
     * with lastName "  " gives "Ann". With all names blank and search "ann", it gives "ann". Only
     * when search is also blank is the normalized id used.
     */
    override val displayName: String
        get() {
            return when {
                !firstName.isNullOrBlank() && !lastName.isNullOrBlank() -> "$firstName $lastName"
                !firstName.isNullOrBlank() -> firstName
                !lastName.isNullOrBlank() -> lastName
                nickname.isNotBlank() -> nickname
                search.isNotBlank() -> search
                else -> JidUtils.normalize(id)
            }
        }
}
