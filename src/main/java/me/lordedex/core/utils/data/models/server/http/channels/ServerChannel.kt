/*
 * Holds a server channel decoded by Moshi's generated adapter. categoryId, role and subcategoryId
 * arrive as nullable fields under their JSON names, and plain getters give callers non-null
 * values.
 */
package me.lordedex.core.utils.data.models.server.http.channels

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ServerChannel(
        val avatarFileId: String?,
        val callToOwnerEnabled: Boolean = false,
        val category: String?,
        @Json(name = "categoryId")
        val categoryIdNullable: Long? = -1,
        val chatWithOwnerEnabled: Boolean = false,
        val description: String?,
        val link: String?,
        val owner: String?,
        val pid: String,
        @Json(name = "role")
        val roleNullable: Int? = 0,
        val privateLink: String?,
        val subcategory: String?,
        @Json(name = "subcategoryId")
        val subcategoryIdNullable: Long? = -1,
        val subject: String,
        val subscribersCount: Int = 0
) {
    val categoryId: Long
        get() {
            return categoryIdNullable ?: -1;
        }

    /**
     * A null role reads as 0, the same as the constructor default.
     */
    val role: Int
        get() {
            return roleNullable ?: 0;
        }

    val subcategoryId: Long
        get() {
            return subcategoryIdNullable ?: -1;
        }
}
