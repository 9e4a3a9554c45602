/*
 * Holds a user profile record and converts it to and from JSON with Gson, where only userId has no
 * default.
 */
package me.lordedex.core_utils.data.models.server

import com.google.gson.Gson

data class ServerUserProfile(
    val uid: String? = "",
    val fileId: String? = "",
    val firstName: String? = "",
    val lastName: String? = "",
    val img: String? = "",
    val userId: String,
    val nickname: String? = null
) {
    fun toJson(): String {
        return Gson().toJson(this)
    }

    companion object {

        /**
         * A new Gson instance is built on each call, with no custom adapters registered.
         */
        fun toObject(stringValue: String): ServerUserProfile {
            return Gson().fromJson(stringValue, ServerUserProfile::class.java) as ServerUserProfile
        }
    }
}
