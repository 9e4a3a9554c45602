/*
 * Default video consumer callback: consume, prepare, start, stop and pause each return 0, and both
 * videoHandler overloads do nothing, so a subclass overrides only the hooks it needs.
 */
package com.zalrebex.pinngleme.core.wrapper;

public class ProxyVideoConsumerCallback
{
    public int consume()
    {
        return 0;
    }


    public int prepare(int paramInt1, int paramInt2, int paramInt3)
    {
        return 0;
    }


    public int start()
    {
        return 0;
    }


    public int stop()
    {
        return 0;
    }


    public int pause()
    {
        return 0;
    }

    public void videoHandler(int paramInt) {}

    public void videoHandler(byte[] paramArrayOfByte, int paramInt1, int paramInt2) {}
}
