package invitation

import invite.InviteType

/**
 * An invitation ready to send: by a text message to the number, or as a text to share.
 */
data class InviteData(
    val type: InviteType,
    val userNumber: String,
    val smsBody: String,
    val text: String,
)
