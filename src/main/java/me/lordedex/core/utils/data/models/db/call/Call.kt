/*
 * Room result type that pairs a call row with the profile and group rows sharing its e164number.
 * Either relation is null when no row matches.
 */
package me.lordedex.core.utils.data.models.db.call

import androidx.room.Embedded
import androidx.room.Relation

import me.lordedex.core.utils.data.models.db.group.GroupEntity
import me.lordedex.core.utils.data.models.db.profile.ProfileEntity

data class Call(
        @Embedded
        val callEntity: CallEntity,

        @Relation(parentColumn = "e164number", entityColumn = "e164number")
        val profileEntity: ProfileEntity?,

        @Relation(parentColumn = "e164number", entityColumn = "e164number")
        val group: GroupEntity?
) {
        /**
         * A blank id marks a placeholder such as CallEntity.EMPTY_CALL, whose callId defaults to
         * an empty string.
         */
        fun isEmpty() = callEntity.callId.isBlank()
}
