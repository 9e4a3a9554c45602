/*
 * Wraps a notification name, plus an optional "jid" extra, in an Intent and posts it through
 * NotificationCenter under the given type; no system broadcast is sent.
 */
package com.zalrebex.pinngleme.core.utils;

import android.content.Intent;

import com.zalrebex.pinngleme.core.NotificationCenter;

public class LordedexMeBroadcastUtils {

    public static void sendNotificationToObserver(NotificationCenter.NotificationType notificationType, String notificationName, String jid) {
        Intent intent = new Intent(notificationName);
        if (jid != null) {
            intent.putExtra("jid", jid);
        }
        NotificationCenter.INSTANCE.postNotificationName(notificationType, intent);
    }
}
