/*
 * Handles a fragment result for a chosen contact, reading the id and app-user flag from the bundle
 * and passing them to the view model.
 */
package me.lordedex.feature.chats.presentation.chat

import android.os.Bundle
import logging.Logger
import routing.navigateBack

internal class ChatContactResultCallback(
    private val fragment: ChatFragment
) : (String, Bundle) -> Unit {

    override fun invoke(requestKey: String, bundle: Bundle) {
        handleContactResult(requestKey, bundle)
    }

    private fun handleContactResult(requestKey: String, bundle: Bundle) {
        Logger.log("-> contact item : $bundle")
        val id = bundle.getString("CONTACTS_RESULT_ID")
        // Bundle.getBoolean returns false for a missing key, so an absent flag is treated as not
        // an app user.
        val isAppUser = bundle.getBoolean("CONTACTS_RESULT_IS_LORDEDEX")

        if (id != null) {
            fragment.getViewModel().onContactSelected(id, isAppUser)
        } else {
            // No contact was picked: leave the screen
            fragment.navigateBack()
        }
    }
}
