/*
 * Default video producer callback whose prepare, start, stop and pause hooks all return 0 without
 * doing anything.
 */
package com.zalrebex.pinngleme.core.wrapper;

public class ProxyVideoProducerCallback
{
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
}
