/*
 * Bridges Java to a native signalling and media engine: most members are native calls, and the
 * rest wrap them or hand inbound events, statistics, service requests and chat messages to
 * listeners held in static fields. Most call-control wrappers raise an RtmpEvent on the registered
 * RtmpCallback in the caller's thread, then post the matching native call to the single
 * InviteHandlerThread, so native setup, accept, decline, hangup and close run off the caller's
 * thread in posting order. Their int results are fixed codes chosen before the native call runs;
 * acceptCall_ can return the native result, and holdCall_ calls native directly.
 */
package com.zalrebex.pinngleme.core.wrapper;

import android.os.Handler;
import android.os.HandlerThread;

import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.MessageEvent;
import com.zalrebex.pinngleme.core.RtmpEvent;
import com.zalrebex.pinngleme.core.RtmpEventType;
import com.zalrebex.pinngleme.core.model.http.AudioProcessSettings;
import com.zalrebex.pinngleme.core.signal.LordedexMeInviteSession.InviteState;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class LordedexMeWrapper {
   /**
    * Each listener slot holds one instance and is replaced by its setter; rtmpCallBack must be set
    * before any call wrapper or eventHandler runs, and requestCallBack before serviceHandler,
    * since neither is null-checked.
    */
   private static RequestCallBack requestCallBack;
   private static RtmpCallback rtmpCallBack;
   private static MessagingCallback msgCallBack;
   private static SMSRequestCallBack smsRequestCallBack;
   private static UpdateStatisticListener statisticListener;

   public LordedexMeWrapper() {
   }

   public static native void init(String path, String deviceId);

   public static native int start(String host, int port, String username, String password, String deviceToken, String appVersion, String osVersion, String deviceModel, String language, String ipAddress, String proxy, int networkType, int appState, AudioProcessSettings audioSettings, int videoWidth, int videoHeight, int videoFps);

   public static native int stop();

   public static native int setAppState(boolean foreground);

   public static native int reconnect(int reason);

   public static native int destroyAudioProcess();

   public static native int initAudioProcess(int sampleRate, int channels);

   public static native void updateAudioSettings(AudioProcessSettings settings);

   public static native int setVideoHandler(ProxyVideoConsumerCallback callback);

   public static native int prepareCall(String callId);

   public static native int prepareSecretChat(String conversationId);

   /**
    * The private natives call, secretChat and callVoip are invoked only from InviteHandlerThread
    * runnables, so they always run on that thread.
    */
   private static native int call(String dialNum, String callType, String codecs, String videoCodecs, int frameCount, String callId, String ipAddress, int trafficType);

   private static native int secretChat(String destinNum, String conversationId, String ipAddress, int trafficType);

   /**
    * Plain pass-through to the native prepareCall, with no event and no queueing, unlike the call
    * wrappers.
    */
   public static int prepareCall_(String callId) {
      return prepareCall(callId);
   }

   private static native int callVoip(String dialNum, String callType, String codecs, int frameCount, String callId, String ipAddress, int trafficType);

   public static native int trying(String callId, String dialNum, String codecs, String sipProxy, int frameCount);

   /**
    * Fixes frameCount at 2, the same count that the outgoing and accept paths use.
    */
   public static int trying_(String callId, String dialNum, String codecs, String sipProxy) {
      return trying(callId, dialNum, codecs, sipProxy, 2);
   }

   public static native int sendPing();

   /**
    * Only a positive return counts as sent; zero or a negative value gives false.
    */
   public static boolean isPingSent() {
      return sendPing() > 0;
   }

   public static native int acceptCall(String callId, String codecs, String videoCodecs, String ipAddress, int frameCount);

   public static native int holdCall(String callId, boolean hold);

   public static native int hangupCall(String callId);

   public static native int declineCall(String callId);

   public static native int closeCall(String callId);

   public static native int sendDtmf(String callId, String dtmf);

   public static native int startVideo();

   public static native int videoOn(boolean on);

   public static native int stopVideo();

   public static native int getVideoBitrate();

   public static native void onNetChange(int networkType);

   public static native void initVideoSession(int width, int height);

   public static native int changeVideoResolution(int width, int height);

   public static native int canChangeResolution();

   public static native int getVideoResoultion();

   public static native long getEncriptionKey(boolean secret);

   public static native int getAudioRate();

   public static native int getAudioBlockCountry();

   public static native void setAudioBlockCountry(int value);

   /**
    * ProxyAudioConsumer.pull passes its nTuples argument as size here.
    */
   public static native int getAudio(byte[] buffer, int size);

   public static native void sendAudio(byte[] buffer, int size);

   public static native int isConnected();

   public static native int setSpeakerphoneOn(boolean on);

   public static native int unRegister(boolean force);

   public static native int requestUserStatus(String user);

   public static native int requestUsersStatus(String users);

   public static native int sendUserStatus(String status);

   public static native int checkMessageStatus(String msgId);

   public static native int sendDeliveryMessage(String message);

   public static native int sendMessageSeen(String message);

   public static native int sendMessageJoinSecret(String message);

   public static native int sendMessageLeaveSecret(String message);

   public static native int messageProcessEnd(String msgId);

   public static native int sendTyping(String to, boolean typing);

   public static native void sendSyncRequest(String request);

   public static native int sendSetDueCall(String user, int value);

   public static native int sendSetDueMessage(String user, int value);

   public static native int sendCreateGroup(String json);

   public static native int sendJoinGroup(String json);

   public static native int sendAddMember(String group, String member);

   public static native int sendMemberLeave(String group, String member);

   public static native int sendAddAdmin(String group, String member);

   public static native int sendRevokeAdmin(String group, String member);

   public static native int sendKickMember(String group, String member);

   public static native int sendChangeGroupName(String json);

   public static native int sendChangeGroupAvatar(String json);

   public static native int sendCreateConf(String json, boolean video);

   public static native int sendAddConfMember(String json);

   public static native int sendInviteMembersToJoinGroup(String json);

   public static native int sendKickMemberFromGroup(String json);

   public static native int sendLeaveFromGroup(String json);

   public static native int sendMessage(byte[] to, byte[] body);

   public static native int fileTransferSendFile(String to, String msgId, String path, int size);

   public static native int fileTransferAccept(String from, String msgId, String path);

   public static native int fileTransferReject(String from, String msgId);

   public static native int fileTransferCancel(String to, String msgId);

   public static native int convertForMediaConverter(ByteBuffer source, ByteBuffer destination, int colorFormat, int width, int height, int padding, int swapUV);

   public static native int sendGetChannels(String json);

   public static native int sendSaveSocialNetworkGroup(String groupId, String name, String avatar, String description, String link, String type, String extra);

   public static native int sendGetSocialNetworkGroup(String json);

   public static native int sendChatGroupINFO(String json);

   public static native int sendGetChannelInfo(String json);

   public static native int sendRemoveRoom(String json);

   public static native int sendGetTopChannels(String query, String offset, String limit, String category);

   public static native int sendGetRoomUsers(String roomId, String offset, String limit);

   public static native int sendJoinPublicRoom(String roomId);

   public static native int sendSystemServiceMessage(String to, String body);

   public static native void sendRoomsUpdateCompleted();

   public static native long getLastPacketTime();

   public static native long getLastCallTrafficBytes();

   public static native int httpRequest(String method, String url, String body);

   public static native void sendVideoResolution(String resolution);

   public static native int sendVideo(byte[] frame, int size, int width, int height, int rotation);

   /**
    * Reports an outgoing-call event carrying only id and returns 1; no native call is queued.
    */
   public static int callFake(String numberCall, String type, String codec, int resource, String id, int fakeAddress, int trafficType) {
      RtmpEvent event = new RtmpEvent((String)null, (String)null, id, (String)null, (String)null, RtmpEventType.RTMP_CALL_EVENT_TYPE_OUTGOINGCALL);
      rtmpCallBack.OnRtmpEvent(event);
      return 1;
   }

   public static int failCall(InviteState inviteState, boolean fromPush, String id) {
      // The failed event is raised before any decline or hangup is queued, whatever the state.
      RtmpEvent event = new RtmpEvent((String)null, (String)null, id, (String)null, (String)null, RtmpEventType.RTMP_CALL_EVENT_TYPE_FAILED);
      rtmpCallBack.OnRtmpEvent(event);
      // Example: INCOMING with fromPush false queues a decline; INCOMING with fromPush true falls
      // through to a hangup because it is not NONE; NONE queues nothing.
      if (InviteState.INCOMING.equals(inviteState) && !fromPush) {
         InviteHandlerThread.getHandler().declineCallHandler(id);
      } else if (!InviteState.NONE.equals(inviteState)) {
         InviteHandlerThread.getHandler().hangupCallHandler(id);
      }

      return 1;
   }

   /**
    * callBackUrl receives the ipAddress that CallSession passes, and value receives its
    * videoCodecs. The outgoing event reaches the listener on the caller's thread before the native
    * call is even queued, and the constant 1 is returned because the native result is only logged
    * on the invite thread.
    */
   public static int call_(String callNumber, String cType, String codec, String value, int resource, String id, String callBackUrl, int trafficType) {
      RtmpEvent rtmpEvent = new RtmpEvent((String)null, (String)null, id, (String)null, (String)null, RtmpEventType.RTMP_CALL_EVENT_TYPE_OUTGOINGCALL);
      rtmpCallBack.OnRtmpEvent(rtmpEvent);
      InviteHandlerThread.getHandler().callHandler(callNumber, cType, codec, value, resource, id, callBackUrl, trafficType);
      return 1;
   }

   /**
    * Same order as call_, but through the VoIP native, which takes no video codec list.
    */
   public static int callVoip_(String callNumber, String cType, String codec, int resource, String id, String callBackUrl, int trafficType) {
      RtmpEvent rtmpEvent = new RtmpEvent((String)null, (String)null, id, (String)null, (String)null, RtmpEventType.RTMP_CALL_EVENT_TYPE_OUTGOINGCALL);
      rtmpCallBack.OnRtmpEvent(rtmpEvent);
      InviteHandlerThread.getHandler().callVoipHandler(callNumber, cType, codec, resource, id, callBackUrl, trafficType);
      return 1;
   }

   public static int secretChat_(String orig, String dest, String callBackUrl, int trafficType) {
      // dest, not orig, goes into the event in the slot that the other wrappers fill with the call
      // id.
      RtmpEvent rtmpEvent = new RtmpEvent((String)null, (String)null, dest, (String)null, (String)null, RtmpEventType.RTMP_CALL_EVENT_TYPE_OUTGOINGSECRET);
      rtmpCallBack.OnRtmpEvent(rtmpEvent);
      InviteHandlerThread.getHandler().secretChatHandler(orig, dest, callBackUrl, trafficType);
      return 1;
   }

   /**
    * Runs on the invite thread when posted by acceptCallHandler, so the accepted event is
    * delivered on that thread rather than the caller's. A push call returns 0 without the native
    * accept; otherwise the native result is returned, and the runnable only logs it.
    */
   public static int acceptCall_(String audioCodec, String videoCodec, String id, String callBackUrl, boolean fromPush) {
      RtmpEvent rtmpEvent = new RtmpEvent((String)null, (String)null, id, (String)null, (String)null, RtmpEventType.RTMP_CALL_EVENT_TYPE_ACCEPTED);
      rtmpCallBack.OnRtmpEvent(rtmpEvent);
      int frames = 2;
      return !fromPush ? acceptCall(id, audioCodec, videoCodec, callBackUrl, frames) : 0;
   }

   /**
    * Calls native directly on the caller's thread, with no event and no queueing, so
    * CallSession.hold and resume see the native result.
    */
   public static int holdCall_(String id, boolean isHolded) {
      return holdCall(id, isHolded);
   }

   public static int declineCall_(String id, boolean fromPush) {
      RtmpEvent rtmpEvent = new RtmpEvent((String)null, (String)null, id, (String)null, (String)null, RtmpEventType.RTMP_CALL_EVENT_TYPE_CANCELED);
      rtmpCallBack.OnRtmpEvent(rtmpEvent);
      // For a push call only the canceled event is raised, and no native decline is queued.
      if (!fromPush) {
         InviteHandlerThread.getHandler().declineCallHandler(id);
      }

      return 1;
   }

   /**
    * Returns 0 where the sibling hang-up wrappers return 1, and InviteSession ignores both; with
    * state NONE only the closed event is raised.
    */
   public static int hangupCall_(String id, InviteState inviteState) {
      RtmpEvent rtmpEvent = new RtmpEvent((String)null, (String)null, id, (String)null, (String)null, RtmpEventType.RTMP_CALL_EVENT_TYPE_CLOSED);
      rtmpCallBack.OnRtmpEvent(rtmpEvent);
      if (!InviteState.NONE.equals(inviteState)) {
         InviteHandlerThread.getHandler().hangupCallHandler(id);
      }

      return 0;
   }

   /**
    * Raises the closed event only; no native hangup is queued whatever inviteState is.
    */
   public static int hangupFakeCall(String id, InviteState inviteState) {
      RtmpEvent rtmpEvent = new RtmpEvent((String)null, (String)null, id, (String)null, (String)null, RtmpEventType.RTMP_CALL_EVENT_TYPE_CLOSED);
      rtmpCallBack.OnRtmpEvent(rtmpEvent);
      return 1;
   }

   public static int hangupAnsweringCall(String id, InviteState inviteState) {
      // Same flow as hangupCall_, but with the close-answering status event and a return of 1.
      RtmpEvent rtmpEvent = new RtmpEvent((String)null, (String)null, id, (String)null, (String)null, RtmpEventType.RTMP_STATUS_CLOSE_ANSWERING);
      rtmpCallBack.OnRtmpEvent(rtmpEvent);
      if (!InviteState.NONE.equals(inviteState)) {
         InviteHandlerThread.getHandler().hangupCallHandler(id);
      }

      return 1;
   }

   public static int hangupCallResult(String id, InviteState inviteState) {
      // Same flow as hangupCall_, but with the close-call-result status event and a return of 1.
      RtmpEvent rtmpEvent = new RtmpEvent((String)null, (String)null, id, (String)null, (String)null, RtmpEventType.RTMP_STATUS_CLOSE_CALL_RESULT);
      rtmpCallBack.OnRtmpEvent(rtmpEvent);
      if (!InviteState.NONE.equals(inviteState)) {
         InviteHandlerThread.getHandler().hangupCallHandler(id);
      }

      return 1;
   }

   public static int closeCall_(String id) {
      // Unlike the hang-up wrappers, this queues the native close for every state.
      RtmpEvent rtmpEvent = new RtmpEvent((String)null, (String)null, id, (String)null, (String)null, RtmpEventType.RTMP_CALL_EVENT_TYPE_CLOSED);
      rtmpCallBack.OnRtmpEvent(rtmpEvent);
      InviteHandlerThread.getHandler().closeCallHandler(id);
      return 0;
   }

   /**
    * Passes any event straight to the RTMP listener on whichever thread calls it.
    */
   public static void eventHandler(RtmpEvent rtmpEvent) {
      rtmpCallBack.OnRtmpEvent(rtmpEvent);
   }

   public static void statisticsHandler(int rx, int tx, double av, double time, double nb_loss, int bc, int codecId) {
      // Statistics reach the listener only when one is set, yet the log line is written either way
      // and shows just rx, tx and av.
      if (statisticListener != null) {
         statisticListener.updateStatistic(rx, tx, av, time, nb_loss, bc, codecId);
      }

      LordedexMeLog.d("statisticsHandler", String.format("statisticsHandler rx=%d, tx=%d, av=%f", rx, tx, av));
   }

   public static void statisticsBCHandler(int boundleCount, int bcSize, int bcTotal) {
      // Bundle statistics follow the same rule: the listener gets them only if set, and they are
      // always logged.
      if (statisticListener != null) {
         statisticListener.updateBCStatistic(boundleCount, bcSize, bcTotal);
      }

      LordedexMeLog.d("statisticsBCHandler", String.format("statisticsBCHandler boundleCount=%d", boundleCount));
   }

   public static void statisticsAcceptTimeHandler(int acceptTime) {
      // Accept time is only logged; no listener receives it.
      LordedexMeLog.d("statisticsAcceptTimeHandler", String.format("statisticsAcceptTimeHandler acceptTime=%d", acceptTime));
   }

   public static void serviceHandler(String method, String params) {
      // The listener is called before logging, so an exception from it skips the log line.
      requestCallBack.OnRequestEvent(method, params);
      LordedexMeLog.d("serviceHandler", method + params);
   }

   public static void serviceHandler(byte[] methodBytes, byte[] paramsBytes) {
      // If either array is null, the request is dropped after an error log and never reaches the
      // listener.
      if (methodBytes != null && paramsBytes != null) {
         // The method name is decoded with the platform default charset, while params are decoded
         // as UTF-8 explicitly.
         String method = new String(methodBytes);
         Charset charset = Charset.forName("UTF-8");
         String params = new String(paramsBytes, charset);
         serviceHandler(method, params);
      } else {
         LordedexMeLog.e("LordedexMeWrapper", "Got null in serviceHandler(byte[], byte[])");
      }

   }

   public static void chatHandler(MessageEvent messageEvent) {
      if (msgCallBack != null) {
         msgCallBack.handleMessage(messageEvent);
      }

   }

   public static void setRtmpCallBack(RtmpCallback callBack) {
      rtmpCallBack = callBack;
   }

   public static void setRequestCallBack(RequestCallBack callBack) {
      requestCallBack = callBack;
   }

   public static void setMsgCallBack(MessagingCallback callBack) {
      msgCallBack = callBack;
   }

   public static void setSmsRequestCallBack(SMSRequestCallBack callBack) {
      smsRequestCallBack = callBack;
   }

   public static void setStatisticListener(UpdateStatisticListener listener) {
      statisticListener = listener;
   }

   public static String getIpAddress() {
      String ip = LordedexMeEngine.getInstance().getNetworkService().getLastIpAddress();
      LordedexMeLog.i("LordedexMeWrapper", "getIpAddress = " + ip);
      // A null address becomes an empty string, so callers never receive null.
      return ip == null ? "" : ip;
   }

   /**
    * One background thread with its own Looper; every runnable posted to mHandler runs there one
    * at a time in posting order, so call actions for all sessions are serialized.
    */
   public static class InviteHandlerThread extends HandlerThread {
      /**
       * Created lazily by getHandler and cleared by stopHandler; the next getHandler after a stop
       * builds and starts a new thread.
       */
      static InviteHandlerThread ht = null;
      Handler mHandler = null;
      private static final String TAG = "InviteHandlerThread";

      InviteHandlerThread() {
         super("InviteHandlerThread");
         // start must come before getLooper, which returns null for a thread that has not started
         // and otherwise waits until the looper exists.
         this.start();
         this.mHandler = new Handler(this.getLooper());
      }

      public static InviteHandlerThread getHandler() {
         if (ht == null) {
            ht = new InviteHandlerThread();
         }

         return ht;
      }

      public static void stopHandler() {
         if (ht != null) {
            synchronized(ht) {
               // quit ends the loop without running messages still queued, so call actions posted
               // but not yet run are dropped.
               ht.quit();
            }

            ht = null;
         }

      }

      synchronized void InviteNotify() {
         this.notify();
      }

      /**
       * These posting methods lock the same thread object that stopHandler locks around quit, so a
       * post and a quit never overlap.
       */
      synchronized void callHandler(final String callNumber, final String cType, final String codec, final String value, final int resource, final String id, final String callBackUrl, final int trafficType) {
         this.mHandler.post(new Runnable() {
            public void run() {
               // The native result is only logged here; the caller has already received the
               // constant returned by call_.
               long r = (long)LordedexMeWrapper.call(callNumber, cType, codec, value, resource, id, callBackUrl, trafficType);
               LordedexMeLog.i("InviteHandlerThread", "call_ res = " + r);
            }
         });
      }

      synchronized void secretChatHandler(final String orig, final String dest, final String callBackUrl, final int trafficType) {
         this.mHandler.post(new Runnable() {
            public void run() {
               long r = (long)LordedexMeWrapper.secretChat(orig, dest, callBackUrl, trafficType);
               LordedexMeLog.i("InviteHandlerThread", "secretChat res = " + r);
            }
         });
      }

      synchronized void callVoipHandler(final String callNumber, final String cType, final String codec, final int resource, final String id, final String callBackUrl, final int trafficType) {
         this.mHandler.post(new Runnable() {
            public void run() {
               long r = (long)LordedexMeWrapper.callVoip(callNumber, cType, codec, resource, id, callBackUrl, trafficType);
               LordedexMeLog.i("InviteHandlerThread", "call_ res = " + r);
            }
         });
      }

      synchronized void acceptCallHandler(final String audioCodec, final String videoCodec, final String id, final String callBackUrl, final boolean fromPush) {
         this.mHandler.post(new Runnable() {
            public void run() {
               // acceptCall_ both raises the accepted event and performs the native accept, all on
               // this thread.
               long r = (long)LordedexMeWrapper.acceptCall_(audioCodec, videoCodec, id, callBackUrl, fromPush);
               LordedexMeLog.i("InviteHandlerThread", "acceptCall_ res = " + r);
            }
         });
      }

      synchronized void hangupCallHandler(final String id) {
         this.mHandler.post(new Runnable() {
            public void run() {
               // failCall and the three hang-up wrappers share this handler, so all of their
               // native hangups go through this one queue.
               long r = (long)LordedexMeWrapper.hangupCall(id);
               LordedexMeLog.i("InviteHandlerThread", "hangupCall res = " + r);
            }
         });
      }

      synchronized void declineCallHandler(final String id) {
         this.mHandler.post(new Runnable() {
            public void run() {
               long r = (long)LordedexMeWrapper.declineCall(id);
               LordedexMeLog.i("InviteHandlerThread", "declineCall res = " + r);
            }
         });
      }

      synchronized void closeCallHandler(final String id) {
         this.mHandler.post(new Runnable() {
            public void run() {
               long r = (long)LordedexMeWrapper.closeCall(id);
               LordedexMeLog.i("InviteHandlerThread", "closeCall res = " + r);
            }
         });
      }
   }
}
