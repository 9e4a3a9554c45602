/*
 * Pairs a server profile with its database entity form under one serializable model.
 */
package me.lordedex.core.utils.data.models.hybrid_models

import com.squareup.moshi.JsonClass
import me.lordedex.core.utils.data.models.db.profile.ProfileEntity
import me.lordedex.core.utils.data.models.server.ServerUserProfile

@JsonClass(generateAdapter = true)
data class UserProfile(
    val profileEntity: ProfileEntity,
    val serverUserProfile: ServerUserProfile,
) {
    companion object {

        /**
         * Derives the entity from the given server profile and uid, then stores that same server
         * profile beside it.
         */
        fun createInstance(uid: String, serverProfile: ServerUserProfile): UserProfile {
            return UserProfile(
                profileEntity = ProfileEntity.fromServerUserProfile(serverProfile, uid),
                serverUserProfile = serverProfile
            )
        }
    }
}
