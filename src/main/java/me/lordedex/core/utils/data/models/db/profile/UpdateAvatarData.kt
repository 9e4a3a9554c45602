/*
 * Holds the profile id, path and file id for an avatar update; the file id defaults to empty.
 */
package me.lordedex.core.utils.data.models.db.profile

data class UpdateAvatarData
    (
        val profileId: String,
        val path: String,
        val fileId: String = ""
    )
