/*
 * Carries the channel name from a join notification; fromJson builds it from a string through f_2.
 */
package me.lordedex.core_utils.data.models.server.engine

import h.g.c.f_2

data class JoinChannelNotify(
    val name: String
) {
    /**
     * Single quotes wrap the name, so name a prints JoinChannelNotify(name='a').
     */
    override fun toString(): String = "JoinChannelNotify(name='$name')"

    companion object {
        @JvmStatic
        fun fromJson(json: String): JoinChannelNotify {
            return f_2().i(json, JoinChannelNotify::class.java)
        }
    }
}
