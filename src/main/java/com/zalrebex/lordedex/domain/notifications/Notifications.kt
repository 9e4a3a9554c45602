package com.zalrebex.lordedex.domain.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.presentation.MainLordedexMeActivity

/**
 * The notification channels of the new app's handlers and the intent that opens a conversation.
 */
internal object Notifications {

    const val MESSAGES_CHANNEL = "lordedex_messages"
    const val SERVICE_CHANNEL = "lordedex_service"

    fun builder(context: Context, channel: String): NotificationCompat.Builder {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = if (channel == MESSAGES_CHANNEL) NotificationManager.IMPORTANCE_HIGH else NotificationManager.IMPORTANCE_LOW
            context.getSystemService(NotificationManager::class.java)
                .createNotificationChannel(NotificationChannel(channel, context.getString(R.string.app_name), importance))
        }
        return NotificationCompat.Builder(context, channel).setSmallIcon(R.drawable.ic_app_1024)
    }

    /**
     * Opens the launcher on the conversation (MainLordedexMeActivity reads CONVERSATION_ID).
     */
    fun openConversation(context: Context, conversationId: String): PendingIntent {
        val intent = Intent(context, MainLordedexMeActivity::class.java)
            .putExtra(MainLordedexMeActivity.CONVERSATION_ID, conversationId)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        return PendingIntent.getActivity(context, conversationId.hashCode(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    fun show(context: Context, id: Int, builder: NotificationCompat.Builder) {
        runCatching { NotificationManagerCompat.from(context).notify(id, builder.build()) }
    }
}
