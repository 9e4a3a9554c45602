/*
 * Reads a picked-contact fragment result and either sends that contact through the view model or,
 * when no ID came back, navigates back.
 */
package me.lordedex.feature.chats.presentation.channels.channel_feed

import android.os.Bundle
import logging.Logger
import routing.navigateBack

/** Handles the contact picked for [ChannelFeedFragment]. */
class ContactPickedHandler(private val fragment: ChannelFeedFragment) : (String, Bundle) -> Unit {
    override fun invoke(requestKey: String, data: Bundle) {
        Logger.d("-> contact item : $data")
        val resultId = data.getString("CONTACTS_RESULT_ID")
        // Bundle.getBoolean yields false when this key is absent.
        val isLordedexResult = data.getBoolean("CONTACTS_RESULT_IS_LORDEDEX")
        // Without an ID there is nothing to send, so the fragment navigates back instead.
        if (resultId != null) {
            fragment.viewModel.sendContact(resultId, isLordedexResult)
        } else {
            fragment.navigateBack()
        }
    }
}
