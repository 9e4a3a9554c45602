/*
 * Carries a profile id together with a new avatar path and optional file id.
 */
package me.lordedex.core_utils.data.models.db.profile

data class UpdateAvatarData(
    val profileId: String,
    val path: String,
    val fileId: String = ""
)
