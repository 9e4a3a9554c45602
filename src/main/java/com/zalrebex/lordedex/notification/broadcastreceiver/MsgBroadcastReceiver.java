/*
 * Shared base for notification action receivers that marks one conversation read. It flags each
 * message the storage service returns as unread, zeroes the conversation's unread count, refreshes
 * the SMS tab badge, and then sends a seen receipt for the conversation.
 */
package com.zalrebex.lordedex.notification.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeMessagingService;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStorageService;

import java.util.List;

public abstract class MsgBroadcastReceiver extends BroadcastReceiver {

    protected void updateAllMessagesByJid(Context context, String jid) {
        List<LordedexMeMessage> unreadeMsgList = LordedexMeStorageService.getInstance().getUnrededMessages(jid);
        for (LordedexMeMessage msg : unreadeMsgList) {
            LordedexMeStorageService.getInstance().setMessageReaded(msg.getMsgId());
        }
        // Runs after the per-message flags and before the badge updates below, so the badge is
        // refreshed only once storage already holds zero unread for this jid.
        LordedexMeStorageService.getInstance().updateConvUnreads(jid, 0);
        // Callers must pass a non-null jid of at least three characters. A "pid" prefix notifies
        // observers through the utility method. Any other prefix sends a broadcast carrying the
        // jid and also posts the badge notification with a null argument.
        switch (jid.substring(0, 3)) {
            case "pid":
                LordedexMeUtils.sendNotificationToObserver(NotificationCenter.NotificationType.SCREEN_TABSMS_BADGE, "com.zalrebex.lordedex.ScreenTabSms.badge", jid);
                break;
            default:
                Intent intent = new Intent("com.zalrebex.lordedex.ScreenTabSms.badge");
                intent.putExtra("jid", jid);
                context.sendBroadcast(intent);
                NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.SCREEN_TABSMS_BADGE, null);
                break;
        }
        // Sent last, once local read state and the badges are updated.
        LordedexMeMessagingService.getInstance().sendMessagesSeen(jid, false, false);
    }
}
