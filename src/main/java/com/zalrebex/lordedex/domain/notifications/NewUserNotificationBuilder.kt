package com.zalrebex.lordedex.domain.notifications

import android.content.Context
import com.zalrebex.lordedex.R
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import utils.JidUtils

/**
 * The notification that a contact has joined the app; a tap opens the conversation with them.
 */
class NewUserNotificationBuilder @Inject constructor(@ApplicationContext private val context: Context) {

    fun show(data: Map<String, String>) {
        val userId = JidUtils.normalize(data["from_user"] ?: data["jid"]).takeIf { it.isNotEmpty() } ?: return
        val name = data["name"].takeUnless { it.isNullOrBlank() } ?: userId
        val builder = Notifications.builder(context, Notifications.MESSAGES_CHANNEL)
            .setContentTitle(context.getString(R.string.push_new_user_title, name))
            .setAutoCancel(true)
            .setContentIntent(Notifications.openConversation(context, userId))
        Notifications.show(context, userId.hashCode(), builder)
    }
}
