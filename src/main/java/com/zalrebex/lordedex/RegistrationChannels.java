package com.zalrebex.lordedex;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.services.ILordedexMeStorageService;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;

/**
 * Registers the notification channels the app posts on: its own channel and one channel per stored
 * conversation, whose id is the conversation jid (LordedexNotificationManager builds chat
 * notifications on that id). Channels exist only from API 26.
 */
public class RegistrationChannels {

    public void registration(Engine engine, ILordedexMeStorageService storageService) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        Context context = LordedexMeMainApplication.getContext();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(new NotificationChannel(LordedexMeConstants.PINNGLEME_CHANNEL_ID,
                context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        for (LordedexMeConversation conversation : storageService.getConversationHistoryList()) {
            String jid = conversation.getConversationJid();
            if (jid == null) {
                continue;
            }
            String name = conversation.getDisplayName() != null ? conversation.getDisplayName() : jid;
            notificationManager.createNotificationChannel(new NotificationChannel(jid, name, NotificationManager.IMPORTANCE_HIGH));
        }
    }
}
