/*
 * Holds a contact and its numbers, and picks one avatar from them: the first number with a
 * non-empty avatar wins, and is returned either as is or converted through
 * BundleFormatter.FileIds.
 */
package me.lordedex.core_utils.data.models.server

import lib.core.files.BundleFormatter

data class UpdatedContactFromServer(
    var uid: String,
    var id: Long,
    var firstName: String = "",
    var lastName: String = "",
    var numbers: List<UpdatedContactNumber> = ArrayList()
) {
    fun getAvatarFileId(): String? {
        val fileId = findFilledAvatar()
        return if (fileId.isNullOrEmpty()) {
            null
        } else {
            BundleFormatter.FileIds.toFileId(fileId)
        }
    }

    fun getAvatarFromNumbers(): String {
        val avatar = findFilledAvatar()
        // Null and empty both become an empty string, so callers never get null.
        return if (avatar.isNullOrEmpty()) {
            ""
        } else {
            avatar
            }
    }

    private fun findFilledAvatar(): String? {
        return numbers.firstOrNull { it.avatar.isNotEmpty() }?.avatar
    }
}
