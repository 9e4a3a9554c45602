/*
 * Groups a ProfileEntity with optional number and file lists. fullName hands the whole group to
 * JidUtils.buildDisplayName, defaulting to CONTACT_BOOK priority.
 */
package me.lordedex.core.utils.data.models.db.profile

import me.lordedex.core.utils.data.models.db.message.FileEntity
import utils.JidUtils

data class Profile(
    val profileEntity: ProfileEntity,
    var numberEntities: List<NumberEntity>?,
    var fileEntities: List<FileEntity>?,
) {
    fun fullName(namePriority: ProfileNamePriority = ProfileNamePriority.CONTACT_BOOK): String =
        JidUtils.buildDisplayName(this, namePriority)
}
