/*
 * Models one selectable recipient row: display values come from the constructor, per-row state is
 * set afterwards, and a ProfileEntity converts into a row.
 */
package me.lordedex.core.utils.data.models.adapter.pick_recipient

import android.text.Spannable
import me.lordedex.core.utils.data.models.db.profile.ProfileEntity

data class RecipientItem(
    val avatar: String? = null,
    val name: String = "",
    val description: Spannable? = null,
    val date: String? = ""
) {
    /**
     * Declared in the body, so equals, hashCode and copy ignore these; toggling them keeps rows
     * equal.
     */
    var checked: Boolean = false
    var profileId: String? = null
    var conversationId: String? = null
    var success: Boolean = false
    var avatarFileId: String? = null

    // ID derived from the hash of the combined values of the constructor properties
    fun getStableId(): Long {
        // Null fields hash as the text "null"; the Int hash is only widened to Long, so collisions
        // stay possible.
        return (avatar.toString() + name + description.toString() + date.toString()).hashCode()
            .toLong()
    }

    companion object {
        fun fromProfileEntity(profileEntity: ProfileEntity): RecipientItem {
            return RecipientItem(
                profileEntity.avatarPath,
                profileEntity.fullName(),
                null,
                ""
            ).apply {
                profileId = profileEntity.idProfile
            }
        }
    }

}
