/*
 * Holds one conversation row with its sender uid, channel pid and display name.
 */
package me.lordedex.core_utils.data.models.db.channels

data class ChannelOwnerConversation(
   var convSid: Long = -1,
   var messageFromUid: String? = "",
   var channelPid: String? = "",
   var channelDisplayName: String? = ""
)
