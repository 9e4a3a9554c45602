/*
 * Wraps one call in the LordedexMeWrapper call API and adds a VoIP flag that chooses between two
 * outgoing paths. Outgoing calls and failures raise an event on the RTMP callback and queue native
 * work on the shared invite thread, so their boolean is settled before that work runs.
 */
package com.zalrebex.pinngleme.core.wrapper;

import com.zalrebex.pinngleme.core.signal.LordedexMeInviteSession;

import java.util.UUID;

/**
 * A call keyed by mId. Every action forwards that id to LordedexMeWrapper and counts only a return
 * of 0 as success.
 */
public class CallSession extends InviteSession {
   /**
    * Matches the literal 2 that the call methods pass through as the native frame count.
    */
   public static final int AUDIO_FRAME_COUNT = 2;
   private boolean isVoip = false;

   public CallSession() {
      // A fresh random UUID string becomes the id that every wrapper call from this session is
      // keyed by.
      this.mId = UUID.randomUUID().toString();
   }

   public CallSession(String mId) {
      this.mId = mId;
   }

   public boolean callAudio(String dialNum, String codecs, String videoCodecs, String ipAddress, int trafficType) {
      if (this.isVoip) {
         // The VoIP path takes no video codec list, so videoCodecs is not forwarded here.
         return LordedexMeWrapper.callVoip_(dialNum, "audio", codecs, 2, this.getId(), ipAddress, trafficType) == 0;
      } else {
         return LordedexMeWrapper.call_(dialNum, "audio", codecs, videoCodecs, 2, this.getId(), ipAddress, trafficType) == 0;
      }
   }

   public boolean callAudioVideo(String dialNum, String codecs, String videoCodecs, String ipAddress, int trafficType) {
      if (this.isVoip) {
         return LordedexMeWrapper.callVoip_(dialNum, "audio", codecs, 2, this.getId(), ipAddress, trafficType) == 0;
      } else {
         return LordedexMeWrapper.call_(dialNum, "video", codecs, videoCodecs, 2, this.getId(), ipAddress, trafficType) == 0;
      }
   }

   public boolean hold() {
      return LordedexMeWrapper.holdCall_(this.getId(), true) == 0;
   }

   public boolean resume() {
      return LordedexMeWrapper.holdCall_(this.getId(), false) == 0;
   }

   public boolean sendDTMF(String dtmf) {
      return LordedexMeWrapper.sendDtmf(this.getId(), dtmf) == 0;
   }

   public void setIsVoip(boolean isVoip) {
      this.isVoip = isVoip;
   }

   public boolean isVoip() {
      return this.isVoip;
   }

   public boolean trying(String dialNum, String codecs, String sipProxy) {
      return LordedexMeWrapper.trying_(this.getId(), dialNum, codecs, sipProxy) == 0;
   }

   public boolean fail(LordedexMeInviteSession.InviteState state, boolean callFromIncoming) {
      return LordedexMeWrapper.failCall(state, callFromIncoming, this.getId()) == 0;
   }

   /**
    * callFake only raises an outgoing-call event; nothing reaches native code, and the codec is
    * fixed to gsm.
    */
   public boolean callFake(String dialNum, String ipAddress, int fakeAddress, int trafficType) {
      return LordedexMeWrapper.callFake(dialNum, "audio", "gsm", 2, this.getId(), fakeAddress, trafficType) == 0;
   }
}
