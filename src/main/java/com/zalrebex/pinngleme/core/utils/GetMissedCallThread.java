/*
 * Pulls the missed-call list from the HTTP service on its own thread and stores each entry as a
 * MISSED recent. The response body is cast to a list of MissedCall. For a caller id starting with
 * "87", the entry's alias replaces the number, but only when the store already holds recent info
 * or at least one message for that alias. After the loop the thread sends a system broadcast,
 * posts the same intent through NotificationCenter and posts the recents badge update. It sends
 * none of these when the response or its body is null.
 */
package com.zalrebex.pinngleme.core.utils;

import android.content.Intent;

import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.model.http.MissedCall;
import me.lordedex.core.utils.arch.ServiceResult;
import com.zalrebex.pinngleme.core.model.recent.LordedexMeRecent;
import com.zalrebex.pinngleme.core.model.recent.LordedexMeRecentStatus;
import com.zalrebex.pinngleme.core.services.ILordedexMeStorageService;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeHTTPServices;

import java.io.IOException;
import java.util.List;

public class GetMissedCallThread extends Thread {

    static final String TAG = GetMissedCallThread.class.getCanonicalName();

    public GetMissedCallThread() {
        super("GetMissedCallThread");
        LordedexMeLog.i(TAG, "GetMissedCallThread CONSTRUCTOR");
    }

    @Override
    public void run() {
        // The thread was built without a Runnable, so Thread.run does nothing here.
        super.run();
        try {
            ServiceResult responce = LordedexMeHTTPServices.getInstance().getMissedCalls();
            if (responce != null && responce.getBody() != null) {
                // The body is cast without a check; a non-list body throws ClassCastException,
                // which the IOException handler does not catch.
                LordedexMeLog.i(TAG, "GetMissedCallThread Missed calls count=" + ((List<MissedCall>) responce.getBody()).size());

                for (int i = 0; i < ((List<MissedCall>) responce.getBody()).size(); i++) {
                    LordedexMeRecent recent = new LordedexMeRecent();
                    String from = ((List<MissedCall>) responce.getBody()).get(i).getFrom();
                    if (from.startsWith("87")) {
                        ILordedexMeStorageService storageService = LordedexMeEngine.getInstance().getStorageService();

                        if (((List<MissedCall>) responce.getBody()).get(i).getAlias() != null) {
                            // The alias counts as known when it has stored recent info or at least
                            // one stored message under its chat address, the alias plus the chat
                            // domain suffix.
                            if (storageService.getRecentInfo(((List<MissedCall>) responce.getBody()).get(i).getAlias()) != null || storageService.getMessages(((List<MissedCall>) responce.getBody()).get(i).getAlias() + "@msg.chatservice.example", 1, 0).size() > 0) {
                                from = (((List<MissedCall>) responce.getBody()).get(i).getAlias());
                            }
                        }
                        LordedexMeLog.e(TAG, "Local contact " + (((List<MissedCall>) responce.getBody()).get(i).getAlias()));
                    }
                    // A "+" is put in front of whatever value was chosen, number or alias:
                    // "12025550123" is stored as "+12025550123".
                    recent.setDisplayNumber("+" + from);
                    recent.setStartTime(((List<MissedCall>) responce.getBody()).get(i).getTime());
                    recent.setStatus(LordedexMeRecentStatus.MISSED);
                    String callId = ((List<MissedCall>) responce.getBody()).get(i).getCallId();
                    // A null call id is stored as an empty string.
                    if (callId == null) {
                        callId = "";
                    }
                    recent.setCallId(callId);
                    LordedexMeEngine.getInstance().getRecentService().addRecent(recent, true);
                }

                LordedexMeApplication.getContext().sendBroadcast(new Intent("com.zalrebex.lordedex.UPDATE_RECENT_LIST_UI_KEY"));
                NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.UPDATE_RECENT_LIST_UI_KEY, new Intent("com.zalrebex.lordedex.UPDATE_RECENT_LIST_UI_KEY"));

                LordedexMeBroadcastUtils.sendNotificationToObserver(NotificationCenter.NotificationType.SCREEN_RECENT_BADGE, "com.zalrebex.lordedex.ScreenRecent.badge", null);
            } else {
                LordedexMeLog.i(TAG, "GetMissedCallThread No missed calls");
            }
        } catch (IOException e) {
            LordedexMeLog.e(TAG, e.getMessage());
        }
    }
}
