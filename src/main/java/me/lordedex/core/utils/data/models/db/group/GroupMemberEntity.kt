/*
 * Room row linking one profile to one group, keyed by the pair so a profile appears at most once
 * per group. Deleting or re-keying the parent profile or group cascades to these rows. The
 * companion turns lists of profiles into member rows for a given group id, each starting with the
 * default role.
 */
package me.lordedex.core.utils.data.models.db.group

import androidx.room.Entity
import androidx.room.ForeignKey
import logging.Logger
import me.lordedex.core.utils.data.models.db.profile.Profile
import me.lordedex.core.utils.data.models.db.profile.ProfileEntity

@Entity(
    primaryKeys = ["idProfile", "idGroup"],
    foreignKeys = [
        ForeignKey(
            entity = ProfileEntity::class,
            parentColumns = ["idProfile"],
            childColumns = ["idProfile"],
            onDelete = ForeignKey.CASCADE,
            onUpdate = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = GroupEntity::class,
            parentColumns = ["groupId"],
            childColumns = ["idGroup"],
            onDelete = ForeignKey.CASCADE,
            onUpdate = ForeignKey.CASCADE
        )
    ]
)
data class GroupMemberEntity(
    var idProfile: String,
    var idGroup: String = ""
) {
    /**
     * Declared outside the constructor, so data-class equals, hashCode, copy and toString ignore
     * the role; it is kept as a GroupMemberRole ordinal.
     */
    var role: Int = GroupMemberRole.DEFAULT.ordinal

    companion object {
        fun fromProfileEntitiesToList(
            list: List<ProfileEntity?>,
            groupId: String
        ) = list.map {
            GroupMemberEntity(
                // A missing profile id is logged and replaced with an empty one
                idProfile = it?.idProfile ?: run {
                    Logger.log("-> null profile id when mapping profile entity: $it")
                    ""
                },
                idGroup = groupId
            )
        }

        /**
         * Entries here cannot be null, so no id is replaced or logged.
         */
        fun fromProfilesToList(
            profiles: List<Profile>,
            idGroup: String
        ) = profiles.map {
            GroupMemberEntity(
                idProfile = it.profileEntity.idProfile,
                idGroup = idGroup
            )
        }
    }
}
