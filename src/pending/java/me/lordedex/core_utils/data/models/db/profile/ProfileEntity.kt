/*
 * Models a contact profile that comes from one of three sources: a phone-book contact, a server
 * search result or a full server profile. Each source has its own companion factory, and each
 * factory fills a different set of fields. Profiles built from server data set isLordedex to true
 * and use the formatted username as idProfile. Profiles built from local contacts instead use the
 * phone-book id and keep the phone-book names. The display helpers pass name formatting to
 * AppPrefixHelper.
 */
package me.lordedex.core_utils.data.models.db.profile

import lib.app.utils.AppPrefixHelper
import lib.app.utils.contacts.local.contact.LocalContact

import me.lordedex.core.utils.data.models.server.ServerSearchUser
import me.lordedex.core_utils.data.models.server.ServerUserProfile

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
    /** [ProfileBlockedState] Non-blocked = 0; Blocked = 1; */
    var isBlocked: Int = ProfileBlockedState.NON_BLOCKED.ordinal
) {
    /**
     * It is declared in the body, not the constructor, so the data class equals, hashCode,
     * toString and copy ignore it, and copy resets it to 0.
     */
    var id: Long = 0

    fun fullName(): String {
        return AppPrefixHelper.fullName(this)
    }

    fun getDisplayShortLink(): String {
        // isBlank also treats a whitespace-only nickname as absent and returns ""; a nickname
        // "bob" gives "@" followed by formatUsername("bob").
        return if(nickname.isBlank()) {
            ""
        } else {
            "@" + AppPrefixHelper.formatUsername(nickname)
        }
    }

    fun lordedexName(): String {
        return AppPrefixHelper.lordedexName(this)
    }

    companion object {
        fun fromLocalContact(contact: LocalContact): ProfileEntity {
            /**
             * [pair.first] - firstName;
             * [pair.second] - lastName;
             * */
            val pair = contact.names
            // The phone-book id becomes the string profile id, for example 42 becomes "42"; no uid
            // is set and isLordedex stays false.
            val idProfile = contact.phoneBookId.toString()
            val phoneBookId = contact.phoneBookId

            val firstName = pair.first
            val lastName = pair.second
            val avatarPath = contact.avatarPath

            return ProfileEntity(
                idProfile = idProfile,
                firstName = firstName,
                lastName = lastName,
                phoneBookId = phoneBookId,
                phoneBookFirstName = pair.first,
                phoneBookLastName = pair.second,
                avatarPath = avatarPath
            )
        }

        fun fromSearchServerUser(serverUser: ServerSearchUser): ProfileEntity {
            q.a.a.a("-> args: serverUser: $serverUser")
            return ProfileEntity(
                idProfile = AppPrefixHelper.formatUsername(serverUser.username),
                uid = serverUser.username,
                isLordedex = true,
                firstName = serverUser.firstName ?: "",
                lastName = serverUser.lastName ?: "",
                nickname = serverUser.nickname ?: "",
                avatarPath = "",
                avatarFileId = serverUser.avatar
            )
        }

        fun fromServerUserProfile(serverProfile: ServerUserProfile, uid: String): ProfileEntity {
            q.a.a.a("-> args: serverProfile: $serverProfile, uid: $uid")
            return ProfileEntity(
                idProfile = AppPrefixHelper.formatUsername(uid),
                uid = AppPrefixHelper.formatUsername(uid),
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

fun ProfileEntity.hasValidFirstAndLastName(): Boolean {
    // Returns true if either name is non-empty, so both "" gives false, while a name of only
    // spaces still counts.
    return this.firstName.isNotEmpty() || this.lastName.isNotEmpty()
}
