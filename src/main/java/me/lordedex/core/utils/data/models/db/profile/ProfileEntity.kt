/*
 * Builds a JSON-serializable profile record from one of three sources: a device phone-book
 * contact, a server search result, or a server user profile. Each factory fills the identity, name
 * and avatar fields its own way and leaves the rest at their defaults. The full name and short
 * link are derived on each call from the current values of the mutable fields.
 */
package me.lordedex.core.utils.data.models.db.profile

import com.squareup.moshi.JsonClass
import contacts.MobileContact
import logging.Logger
import me.lordedex.core.utils.data.models.server.ServerSearchUser
import me.lordedex.core.utils.data.models.server.ServerUserProfile
import utils.JidUtils

@JsonClass(generateAdapter = true)
data class ProfileEntity(
    var idProfile: String,
    var uid: String? = null,
    var isLordedex: Boolean = false,
    var firstName: String,
    var lastName: String,
    var nickname: String = "",
    var phoneBookId: Long? = null,
    var phoneBookFirstName: String = "",
    var phoneBookLastName: String = "",
    var avatarPath: String? = "",
    var avatarFileId: String? = "",
    var isStranger: Boolean = false,
    var lastOnlineTS: Long = -1,
    var isTyping: Boolean = false,
    var isBlocked: Int = ProfileBlockedState.NON_BLOCKED.ordinal,
    var isInMyContactList: Boolean = false,
) {

    /**
     * Declared outside the primary constructor, so equals, hashCode, copy and toString ignore it,
     * and every new instance, including a copy, starts at 0.
     */
    var id: Long = 0


    /**
     * Uses the contact-book priority unless a caller passes another ProfileNamePriority.
     */
    fun fullName(profileNamePriority: ProfileNamePriority = ProfileNamePriority.CONTACT_BOOK):String =
        JidUtils.buildDisplayName(this, profileNamePriority)

    val displayShortLink: String
        get() {
            // A blank nickname, such as "" or "  ", yields an empty link rather than a bare "@".
            return if (nickname.isBlank()) {
                ""
            } else {
                "@${JidUtils.normalize(nickname)}"
            }
        }

    companion object{
        /**
         * idProfile is the phone book id as text and isLordedex stays false.
         */
        fun fromLocalContact(contact: MobileContact): ProfileEntity{
            val nameFormat = contact.nameParts
            return ProfileEntity(
                idProfile = contact.id.toString(),
                phoneBookId = contact.id,

                // The local contact name is used both as the profile name and as the phone book name.
                firstName = nameFormat.first,
                lastName = nameFormat.second,

                phoneBookFirstName = nameFormat.first,
                phoneBookLastName = nameFormat.second,

                avatarPath = contact.avatarPath,
            )
        }

        /**
         * idProfile gets the normalized username while uid keeps it as received, and avatarPath
         * stays empty so that only avatarFileId carries the avatar.
         */
        fun fromSearchServerUser(serverUser: ServerSearchUser): ProfileEntity {
            Logger.debug("-> args: serverUser: $serverUser")
            return ProfileEntity(
                idProfile = JidUtils.normalize(serverUser.username),
                uid = serverUser.username,

                isLordedex = true,

                firstName = serverUser.firstName ?: "",
                lastName = serverUser.lastName ?: "",
                nickname = serverUser.nickname ?: "",

                avatarPath = "",
                avatarFileId = serverUser.avatar
            )
        }

        /**
         * Unlike the search factory, this one stores the normalized uid in both idProfile and uid,
         * and a null img becomes an empty avatarPath.
         */
        fun fromServerUserProfile(serverProfile: ServerUserProfile, uid: String): ProfileEntity {
            Logger.debug("-> args: serverProfile: $serverProfile, uid: $uid")
            return ProfileEntity(
                idProfile = JidUtils.normalize(uid),
                uid = JidUtils.normalize(uid),

                isLordedex = true,

                firstName = serverProfile.firstName ?: "",
                lastName = serverProfile.lastName ?: "",
                nickname = serverProfile.nickname ?: "",

                avatarPath = serverProfile.img ?: "",
                avatarFileId = serverProfile.fileId
            )
        }
    }
}
