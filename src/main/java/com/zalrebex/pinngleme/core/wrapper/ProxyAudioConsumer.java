/*
 * Audio consumer plugin whose pull and rate requests go straight to LordedexMeWrapper natives; its
 * gain and reset calls report false or zero without doing anything.
 */
package com.zalrebex.pinngleme.core.wrapper;

public class ProxyAudioConsumer extends ProxyPlugin {
   public ProxyAudioConsumer() {
   }

   protected void finalize() {
      this.delete();
   }

   public final int pull(byte[] data, int nTuples) {
      return LordedexMeWrapper.getAudio(data, nTuples);
   }

   public int getRate() {
      return LordedexMeWrapper.getAudioRate();
   }

   public boolean setGain(long nGain) {
      return false;
   }

   public long getGain() {
      return 0L;
   }

   public boolean reset() {
      return false;
   }
}
