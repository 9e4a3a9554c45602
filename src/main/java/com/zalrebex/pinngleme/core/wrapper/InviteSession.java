/*
 * Adds answer, reject and hang-up actions to an RtmpSession, each keyed by getId and forwarded to
 * LordedexMeWrapper. Every action returns true whatever the wrapper reports, and the from-push
 * flag decides whether accept and reject reach native code.
 */
package com.zalrebex.pinngleme.core.wrapper;

import com.zalrebex.pinngleme.core.signal.LordedexMeInviteSession.InviteState;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

public class InviteSession extends RtmpSession {
   private final Object mFromPushLock = new Object();
   private volatile Boolean mFromPush = false;

   public InviteSession() {
   }

   public boolean accept(String audioCodec, String videoCodec, String callBackUrl) {
      String id = this.getId();
      // Posted to the invite thread, where acceptCall_ raises the accepted event and skips the
      // native accept when the call came from push.
      LordedexMeWrapper.InviteHandlerThread.getHandler().acceptCallHandler(audioCodec, videoCodec, id, callBackUrl, this.mFromPush);
      return true;
   }

   public boolean hangup(InviteState inviteState) {
      String id = this.getId();
      LordedexMeLog.i("HANG_UP_CALL_LOG", "hangUpCall___us " + id);
      LordedexMeWrapper.hangupCall_(id, inviteState);
      return true;
   }

   public boolean hangupFake(InviteState inviteState) {
      LordedexMeWrapper.hangupFakeCall(this.getId(), inviteState);
      return true;
   }

   public boolean hangupAnswering(InviteState inviteState) {
      LordedexMeWrapper.hangupAnsweringCall(this.getId(), inviteState);
      return true;
   }

   public boolean hangupCallResult(InviteState inviteState) {
      LordedexMeWrapper.hangupCallResult(this.getId(), inviteState);
      return true;
   }

   public boolean reject() {
      // declineCall_ raises a canceled event, and for a push call it stops there without a native
      // decline.
      LordedexMeWrapper.declineCall_(this.getId(), this.mFromPush);
      return true;
   }

   public boolean isFromPush() {
      synchronized(this.mFromPushLock) {
         return this.mFromPush;
      }
   }

   public void setFromPush(boolean fromPush) {
      synchronized(this.mFromPushLock) {
         this.mFromPush = fromPush;
      }
   }

   public boolean closeCall() {
      LordedexMeWrapper.closeCall_(this.getId());
      return true;
   }
}
