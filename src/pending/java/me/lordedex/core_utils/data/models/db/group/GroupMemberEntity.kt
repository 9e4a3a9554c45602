/*
 * Room row linking one profile to one group in channel_members. Its composite key of group and
 * profile means each pair is stored once. Factories turn profile lists into rows for a given
 * group.
 */
package me.lordedex.core_utils.data.models.db.group

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import com.google.gson.Gson
import me.lordedex.core_utils.data.models.db.profile.Profile
import me.lordedex.core_utils.data.models.db.profile.ProfileEntity
import timber.log.Timber

@Entity(
    tableName = "channel_members",
    indices = [
        Index(value = ["id_profile"], name = "id_profile_idx"),
        Index(value = ["id_channel"], name = "id_channel_idx"),
    ],
    primaryKeys = ["id_channel", "id_profile"]
)
data class GroupMemberEntity(
    @ColumnInfo(name = "id_profile")
    var idProfile: String,
    @ColumnInfo(name = "id_channel")
    var idGroup: String = "",
) {
    /**
     * Stored as a GroupMemberRole ordinal, starting at DEFAULT (0). It is a body field, so it is
     * not part of equals.
     */
    var role: Int = GroupMemberRole.DEFAULT.ordinal

    fun toJson(): String = Gson().toJson(this)

    companion object {
        fun fromProfileEntitiesToList(list: List<ProfileEntity?>, groupId: String): List<GroupMemberEntity> {
            val groupEntities = ArrayList<GroupMemberEntity>(list.size)

            for (profileEntity in list) {
                // A null entry still yields a row, with an empty profile id, after a warning, so
                // the output size always matches the input.
                val groupMemberEntity = GroupMemberEntity(profileEntity?.idProfile ?: run {
                    Timber.w("-> null profile id when mapping profile entity: $profileEntity")
                    ""
                })
                groupMemberEntity.idGroup = groupId
                groupEntities.add(groupMemberEntity)
            }

            return groupEntities
        }

        fun fromProfilesToList(profiles: List<Profile>, idGroup: String): List<GroupMemberEntity> {
            val groupEntities = ArrayList<GroupMemberEntity>(profiles.size)

            for (profile in profiles) {
                // Works like the mapper above, but takes non-null profiles and passes the group id
                // through the constructor.
                val groupMemberEntity = GroupMemberEntity(profile.profileEntity.idProfile, idGroup)
                groupEntities.add(groupMemberEntity)
            }

            return groupEntities
        }

        fun toObject(stringValue: String): GroupMemberEntity = Gson().fromJson(stringValue, GroupMemberEntity::class.java)
    }
}
