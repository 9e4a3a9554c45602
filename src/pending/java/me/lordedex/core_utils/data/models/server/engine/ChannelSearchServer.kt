package me.lordedex.core_utils.data.models.server.engine

import h.g.c.f_2

data class ChannelSearchServer(
    val paid: Boolean = false,
    val description: String = "",
    val name: String = "",
    val subject: String = ""
) {
    /**
     * The default on every field lets an instance be built with no arguments.
     */
    fun toJson(): String {
        return f_2().r(this)
    }

    companion object {
        /**
         * The input must hold an array; asList wraps that array as a fixed-size list.
         */
        fun fromStringToObjectList(string: String): List<ChannelSearchServer> {
            return f_2().i(string, Array<ChannelSearchServer>::class.java).asList()
        }

        fun toObject(stringValue: String): ChannelSearchServer =
            f_2().i(stringValue, ChannelSearchServer::class.java)
    }

}
