/*
 * Holds the server's description of a joined room, with every field except the admin list kept as
 * a string. Instances come from fromJson, which maps JSON keys onto the properties by name, and
 * isChannel classifies the room from its name alone.
 */
package me.lordedex.core_utils.data.models.server.engine

import com.google.gson.Gson

data class JoinedRoomInfo(
    val admins: List<String>,
    val adminsStr: String,
    val count: String,
    val currentSocialNetwork: String,
    val deleted: String,
    val description: String,
    val errMsg: String,
    val imghash: String,
    val isPaid: String,
    val isdue_call: String,
    val isdue_msg: String,
    val ispublic: String,
    val link: String,
    val ownersStr: String,
    val private_link: String,
    val reason: String,
    val role: String,
    val roomName: String,
    val signed: String,
    val socialNetworksAccess: String,
    val subject: String,
    val update_ts: String,

    ) {

    val isChannel: Boolean
        get() {
            // This is a case-sensitive substring test anywhere in roomName: "xpidx" counts as a
            // channel, while "PID1" does not.
            return roomName.contains("pid")
        }

    /**
     * Lists every property in declaration order, quoting the string ones, while admins prints as a
     * list.
     */
    override fun toString(): String {
        return "JoinedChannelInfo(admins=$admins, adminsStr='$adminsStr', count='$count'," +
                " currentSocialNetwork='$currentSocialNetwork', deleted='$deleted', " +
                "description='$description', errMsg='$errMsg', imghash='$imghash', " +
                "isPaid='$isPaid', isdue_call='$isdue_call', isdue_msg='$isdue_msg', " +
                "ispublic='$ispublic', link='$link', ownersStr='$ownersStr', private_link=" +
                "'$private_link', reason='$reason', role='$role', roomName='$roomName', " +
                "signed='$signed', socialNetworksAccess='$socialNetworksAccess', " +
                "subject='$subject', update_ts='$update_ts')"
    }

    companion object {
        @JvmStatic
        fun fromJson(json: String): JoinedRoomInfo {
            // Builds a new Gson on each call; JSON key names must match the property names
            // exactly, including the underscored ones.
            return Gson().fromJson(json, JoinedRoomInfo::class.java)

        }
    }

}
