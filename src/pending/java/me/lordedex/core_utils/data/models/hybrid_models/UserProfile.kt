/*
 * Pairs a server profile with the database entity derived from it and a uid.
 */
package me.lordedex.core_utils.data.models.hybrid_models

import me.lordedex.core_utils.data.models.db.profile.ProfileEntity
import me.lordedex.core_utils.data.models.server.ServerUserProfile

data class UserProfile(
    val profileEntity: ProfileEntity,
    val serverUserProfile: ServerUserProfile
) {
    companion object {
        /**
         * Builds the entity from serverProfile and uid, then stores that same serverProfile beside
         * it.
         */
        fun createInstance(uid: String, serverProfile: ServerUserProfile): UserProfile {
            return UserProfile(
                ProfileEntity.fromServerUserProfile(serverProfile, uid),
                serverProfile
            )
        }
    }
}
