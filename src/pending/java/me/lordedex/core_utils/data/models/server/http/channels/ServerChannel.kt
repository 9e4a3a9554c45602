/*
 * Holds one channel's descriptive fields, mostly nullable strings and ids, plus owner chat and
 * call flags.
 */
package me.lordedex.core_utils.data.models.server.http.channels

data class ServerChannel(
    val avatarFileId: String?,
    val callToOwnerEnabled: Boolean = false,
    val category: String?,
    val categoryId: Int?,
    val chatWithOwnerEnabled: Boolean = false,
    val description: String?,
    val link: String?,
    val owner: String?,
    val pid: String?,
    val privateLink: String?,
    val subcategory: String?,
    val subcategoryId: Int = -1,
    val subject: String?,
    val subscribersCount: Int = 0
)
