package chatcommon

import com.zalrebex.lordedex.R

/**
 * The header colours of a channel's info: one the user may edit, one only to read.
 */
object XmppStatusProvider {
    val editableColor = R.color.channel_info_editable
    val readOnlyColor = R.color.channel_info_read_only
}
