package utils

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import me.lordedex.core.utils.data.models.db.profile.Profile
import me.lordedex.core.utils.data.models.db.profile.ProfileEntity
import me.lordedex.core.utils.data.models.db.profile.ProfileNamePriority
import me.lordedex.core.utils.data.models.ui.ColorizeStringData

/**
 * Ids of users, groups and channels as the server and the engine write them: a user id may come
 * as a jid ("42@host/resource") or with the "pn" prefix ("pn42"); group ids contain "gid", channel
 * ids "pid".
 */
object JidUtils {

    private const val PN_PREFIX = "pn"
    private const val JID_DOMAIN = "@lordedex.me"

    /**
     * Colours the first occurrence of the given part in the text.
     */
    fun colorize(text: String, part: ColorizeStringData): SpannableString = SpannableString(text).apply {
        val start = text.indexOf(part.string)
        if (start >= 0) setSpan(ForegroundColorSpan(part.colorInt), start, start + part.string.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * Keeps only the digits of a phone number.
     */
    fun normalizePhone(phone: String): String = phone.filter { it.isDigit() }

    fun isGid(id: String): Boolean = id.contains("gid")

    fun isPid(id: String): Boolean = id.contains("pid")

    /**
     * The bare id: no resource, no host and no "pn" prefix. Null gives "".
     */
    fun normalize(id: String?): String {
        if (id == null) return ""
        return stripPnPrefix(id.substringBefore('/').substringBefore('@'))
    }

    fun stripPnPrefix(id: String): String = id.removePrefix(PN_PREFIX)

    fun toJid(id: String): String = if (id.contains('@')) id else normalize(id) + JID_DOMAIN

    /**
     * The first name source present in the order the priority gives; the bare id when none is.
     */
    fun buildDisplayName(
        idProfile: String,
        firstName: String,
        lastName: String,
        phoneBookFirstName: String = "",
        phoneBookLastName: String = "",
        nickname: String = "",
        priority: ProfileNamePriority = ProfileNamePriority.CONTACT_BOOK,
    ): String {
        val profileName = "$firstName $lastName".trim()
        val bookName = "$phoneBookFirstName $phoneBookLastName".trim()
        val ordered = when (priority) {
            ProfileNamePriority.CONTACT_BOOK -> listOf(bookName, profileName, nickname)
            ProfileNamePriority.LORDEDEX -> listOf(profileName, nickname, bookName)
            ProfileNamePriority.NAME_FOR_AVATAR -> listOf(profileName, bookName, nickname)
        }
        return ordered.firstOrNull { it.isNotBlank() } ?: normalize(idProfile)
    }

    fun buildDisplayName(profile: ProfileEntity, priority: ProfileNamePriority): String = with(profile) {
        buildDisplayName(idProfile, firstName, lastName, phoneBookFirstName, phoneBookLastName, nickname, priority)
    }

    fun buildDisplayName(profile: Profile, priority: ProfileNamePriority): String =
        buildDisplayName(profile.profileEntity, priority)
}
