/*
 * Forwards audio-producer calls to static LordedexMeWrapper methods, so every instance acts on the
 * same wrapper state; gain is unsupported, with getGain returning 0 and setGain returning false.
 */
package com.zalrebex.pinngleme.core.wrapper;

public class ProxyAudioProducer
        extends ProxyPlugin
{
    /**
     * Empty override, so garbage collection of an audio producer skips ProxyPlugin.delete().
     */
    protected void finalize()
    {
    }

    public long getGain()
    {
        return 0L;
    }

    public int getRate()
    {
        return LordedexMeWrapper.getAudioRate();
    }

    public int initAEC(int paramInt1, int paramInt2)
    {
        return LordedexMeWrapper.initAudioProcess(paramInt1, paramInt2);
    }

    public int destroyAEC()
    {
        return LordedexMeWrapper.destroyAudioProcess();
    }

    public int setSpeakerphoneOn(boolean paramBoolean)
    {
        return LordedexMeWrapper.setSpeakerphoneOn(paramBoolean);
    }

    public final void push(byte[] paramArrayOfByte, int paramInt)
    {
        LordedexMeWrapper.sendAudio(paramArrayOfByte, paramInt);
    }


    public boolean setGain(long paramLong)
    {
        return false;
    }
}
