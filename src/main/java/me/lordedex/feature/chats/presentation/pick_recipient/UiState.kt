package me.lordedex.feature.chats.presentation.pick_recipient

import com.zalrebex.lordedex.R

/**
 * The name templates the recipient picker fills with a recipient's name.
 */
object UiState {
    val LABELED_NAME = R.string.recipient_name_labeled
    val PLAIN_NAME = R.string.recipient_name_plain
}
