/*
 * Wraps a list of sender ids; toJson serializes it with Gson.
 */
package me.lordedex.core_utils.data.models.server

import com.google.gson.Gson

data class InstMessageRequestStatusList(
    var froms: List<String>
) {
    fun toJson(): String {
        return Gson().toJson(this)
    }
}
