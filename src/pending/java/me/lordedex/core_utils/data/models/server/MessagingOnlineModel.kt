/*
 * Carries a user's presence as a status number and a last-activity value, along with the sender
 * and alias. It round-trips through Gson JSON, and the status number maps to an enum by its
 * ordinal.
 */
package me.lordedex.core_utils.data.models.server

import com.google.gson.Gson

data class MessagingOnlineModel(
    val from: String?,
    val alias: String?,
    val status: Int? = 0,
    val lastActivity: Long? = 0
) {

    /**
     * The enum is indexed by position, so 0 is ONLINE and 2 is LAST_VISIT. Any value outside 0 to
     * 9 throws ArrayIndexOutOfBoundsException, and reordering the constants changes what each
     * number means.
     */
    fun getStatusEnumFromOrdinal(ordinal: Int): OnlineStatusEnum {
        return OnlineStatusEnum.values()[ordinal]
    }

    fun toJson(): String {
        val gson = Gson()
        return gson.toJson(this)
    }

    companion object {
        fun toObject(stringValue: String): MessagingOnlineModel {
            val gson = Gson()

            return gson.fromJson(stringValue, MessagingOnlineModel::class.java)
        }
    }

    enum class OnlineStatusEnum {
        //statuses
        ONLINE,
        TAB_FOR_INFO,
        LAST_VISIT,

        //types
        GROUP,
        SYSTEM_MESSAGE,
        FOLLOWERS_COUNT,
        TYPING,
        PREV,
        PERSONAL,
        KICKED_OR_LEAVED_USER
    }

    override fun toString(): String {
        return "MessagingOnlineModel(status=$status, lastActivity=$lastActivity, from=$from, alias=$alias)"
    }
}
