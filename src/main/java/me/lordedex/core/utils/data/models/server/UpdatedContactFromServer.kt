/*
 * A contact record from the server. Its avatar comes from the first number whose avatar is
 * non-empty and is returned either raw or passed through IdUtils.fileId.
 */
package me.lordedex.core.utils.data.models.server

import com.squareup.moshi.JsonClass
import ids.IdUtils

@JsonClass(generateAdapter = true)
data class UpdatedContactFromServer(
    var uid: String,
    var id: Long,
    var firstName: String = "",
    var lastName: String = "",
    var numbers: List<UpdatedContactNumber> = ArrayList()
) {

    private fun findFilledAvatar(): String? {
        return numbers.firstOrNull { it.avatar.isNotEmpty() }?.avatar
    }

    fun getAvatarFileId(): String? {
        return findFilledAvatar()?.let { IdUtils.fileId(it) }
    }

    /**
     * Returns an empty string when no number has an avatar, including when the numbers list is
     * empty.
     */
    fun getAvatarFromNumbers(): String {
        return findFilledAvatar() ?: ""
    }
}
