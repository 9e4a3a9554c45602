package com.zalrebex.lordedex.domain.notifications

import android.app.Notification
import android.content.Context
import com.zalrebex.lordedex.R
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * The notification a foreground service shows while it works.
 */
class NotificationBuilder @Inject constructor(@ApplicationContext private val context: Context) {

    fun build(): Notification = Notifications.builder(context, Notifications.SERVICE_CHANNEL)
        .setContentTitle(context.getString(R.string.push_service_working))
        .setOngoing(true)
        .build()
}
