/*
 * Models one room entry decoded from JSON, keeping every field as a string except the admins list
 * and the integer role. The companion's fromJson turns a JSON string into an instance, and
 * isChannel then classifies the room by its name. equals, hashCode and toString are written out by
 * hand over the same 22 properties, so adding a property means updating all three as well as the
 * constructor.
 */
package me.lordedex.core.utils.data.models.server.engine

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi

/**
 * With generated adapters, every constructor parameter is non-null and has no default, so decoding
 * fails with a JsonDataException if any key is missing or null in the input.
 */
@JsonClass(generateAdapter = true)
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
    val role: Int,
    val roomName: String,
    val signed: String,
    val socialNetworksAccess: String,
    val subject: String,
    val update_ts: String
) {

    /**
     * Function to determine if room is channel or not
     *
     * @return - [Boolean]
     */
    fun isChannel(): Boolean {
        // This is a case-sensitive substring test anywhere in the name, so "xpidy" counts as a
        // channel while "PID" does not.
        return roomName.contains("pid")
    }

    override fun toString(): String {
        // Prints every property in constructor order, and the integer role is also wrapped in
        // quotes like the strings.
        return "JoinedChannelInfo(" +
                "admins=$admins, " +
                "adminsStr='$adminsStr', " +
                "count='$count', " +
                "currentSocialNetwork='$currentSocialNetwork', " +
                "deleted='$deleted', " +
                "description='$description', " +
                "errMsg='$errMsg', " +
                "imghash='$imghash', " +
                "isPaid='$isPaid', " +
                "isdue_call='$isdue_call', " +
                "isdue_msg='$isdue_msg', " +
                "ispublic='$ispublic', " +
                "link='$link', " +
                "ownersStr='$ownersStr', " +
                "private_link='$private_link', " +
                "reason='$reason', " +
                "role='$role', " +
                "roomName='$roomName', " +
                "signed='$signed', " +
                "socialNetworksAccess='$socialNetworksAccess', " +
                "subject='$subject', " +
                "update_ts='$update_ts'" +
                ")"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Only JoinedRoomInfo instances can match, so a subclass or another type is never equal.
        if (other !is JoinedRoomInfo) return false

        // Compares all 22 properties in turn and returns at the first difference, so two rooms
        // that differ only in update_ts are unequal.
        if (admins != other.admins) return false
        if (adminsStr != other.adminsStr) return false
        if (count != other.count) return false
        if (currentSocialNetwork != other.currentSocialNetwork) return false
        if (deleted != other.deleted) return false
        if (description != other.description) return false
        if (errMsg != other.errMsg) return false
        if (imghash != other.imghash) return false
        if (isPaid != other.isPaid) return false
        if (isdue_call != other.isdue_call) return false
        if (isdue_msg != other.isdue_msg) return false
        if (ispublic != other.ispublic) return false
        if (link != other.link) return false
        if (ownersStr != other.ownersStr) return false
        if (private_link != other.private_link) return false
        if (reason != other.reason) return false
        if (role != other.role) return false
        if (roomName != other.roomName) return false
        if (signed != other.signed) return false
        if (socialNetworksAccess != other.socialNetworksAccess) return false
        if (subject != other.subject) return false
        if (update_ts != other.update_ts) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds each property into the result with a factor of 31, over the same properties that
        // equals compares, so equal rooms always share a hash.
        var result = admins.hashCode()
        result = 31 * result + adminsStr.hashCode()
        result = 31 * result + count.hashCode()
        result = 31 * result + currentSocialNetwork.hashCode()
        result = 31 * result + deleted.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + errMsg.hashCode()
        result = 31 * result + imghash.hashCode()
        result = 31 * result + isPaid.hashCode()
        result = 31 * result + isdue_call.hashCode()
        result = 31 * result + isdue_msg.hashCode()
        result = 31 * result + ispublic.hashCode()
        result = 31 * result + link.hashCode()
        result = 31 * result + ownersStr.hashCode()
        result = 31 * result + private_link.hashCode()
        result = 31 * result + reason.hashCode()
        // The Int role is added directly instead of through hashCode, which gives the same value
        // for an Int.
        result = 31 * result + role
        result = 31 * result + roomName.hashCode()
        result = 31 * result + signed.hashCode()
        result = 31 * result + socialNetworksAccess.hashCode()
        result = 31 * result + subject.hashCode()
        result = 31 * result + update_ts.hashCode()
        return result
    }

    companion object {
        @JvmStatic
        fun fromJson(json: String) : JoinedRoomInfo? {
            // A new Moshi instance and adapter are built on every call, and nothing is cached
            // between calls.
            val moshi: Moshi = Moshi.Builder().build()
            val adapter: JsonAdapter<JoinedRoomInfo> = moshi.adapter(JoinedRoomInfo::class.java)
            // Returns null only when the input is the JSON literal null; malformed JSON throws
            // instead of returning null.
            return adapter.fromJson(json)
        }
    }
}
