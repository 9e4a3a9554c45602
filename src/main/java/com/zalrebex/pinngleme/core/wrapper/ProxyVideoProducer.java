/*
 * Video producer whose only working operation is push, which hands a frame to
 * LordedexMeWrapper.sendVideo; rate, rotation, callback, output size and send return fixed values
 * or do nothing.
 */
package com.zalrebex.pinngleme.core.wrapper;

import java.nio.ByteBuffer;

public class ProxyVideoProducer
        extends ProxyPlugin
{

    public int getRate()
    {
        return 0;
    }



    public final int push(byte[] paramArrayOfByte, long paramLong, int paramInt1, int paramInt2, int paramInt3)
    {
        // The long is narrowed with (int), so values above Integer.MAX_VALUE wrap, for example
        // 2147483648L arrives as -2147483648.
        return LordedexMeWrapper.sendVideo(paramArrayOfByte, (int)paramLong, paramInt1, paramInt2, paramInt3);
    }


    public void setCallback(ProxyVideoProducerCallback paramProxyVideoProducerCallback) {}

    public boolean setActualCameraOutputSize(long paramLong1, long paramLong2)
    {
        return false;
    }


    public int send(ByteBuffer paramByteBuffer, long paramLong1, long paramLong2, boolean paramBoolean)
    {
        return 0;
    }

    public boolean setRotation(int paramInt)
    {
        return false;
    }


    public int getRotation()
    {
        return 0;
    }
}
