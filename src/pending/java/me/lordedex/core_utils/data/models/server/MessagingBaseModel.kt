/*
 * Holds a message id, a sender and an alias, and converts them to and from JSON with Gson so the
 * same shape round-trips.
 */
package me.lordedex.core_utils.data.models.server

import com.google.gson.Gson

data class MessagingBaseModel(
    val msgId: String? = null,
    val from: String?,
    val alias: String?
) {

    fun toJson(): String {
        val gson = Gson()
        return gson.toJson(this)
    }

    companion object {
        /**
         * Keys missing from the JSON leave the matching fields null.
         */
        fun toObject(stringValue: String): MessagingBaseModel {
            val gson = Gson()

            return gson.fromJson(stringValue, MessagingBaseModel::class.java)
        }
    }

    override fun toString(): String {
        return "MessagingServiceModel(msgId=$msgId, from=$from, alias=$alias)"
    }
}
