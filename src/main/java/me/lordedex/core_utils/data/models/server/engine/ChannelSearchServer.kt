/*
 * Holds one channel search result (paid flag, description, name, subject) and converts it to and
 * from JSON with Gson. Each call creates a new Gson instance.
 */
package me.lordedex.core_utils.data.models.server.engine

import com.google.gson.Gson

data class ChannelSearchServer(
    val paid: Boolean = false,
    val description: String = "",
    val name: String = "",
    val subject: String = ""
) {
    fun toJson(): String {
        return Gson().toJson(this)
    }

    companion object {
        fun fromStringToObjectList(string: String): List<ChannelSearchServer> {
            // The input must be a JSON array. asList wraps the parsed array, so the returned list
            // has a fixed size.
            return Gson().fromJson(string, Array<ChannelSearchServer>::class.java).asList()
        }

        fun toObject(stringValue: String): ChannelSearchServer =
            Gson().fromJson(stringValue, ChannelSearchServer::class.java)
    }

}
