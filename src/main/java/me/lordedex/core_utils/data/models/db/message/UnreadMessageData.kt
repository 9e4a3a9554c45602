package me.lordedex.core_utils.data.models.db.message

data class UnreadMessageData(
    val messageID: String,
    val messageFrom: String,
)
