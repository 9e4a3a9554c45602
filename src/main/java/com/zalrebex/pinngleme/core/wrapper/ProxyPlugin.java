/*
 * Base for media producer plugins: it keeps a pointer value and an ownership flag, exposes the
 * pointer through static getCPtr, and resets both in delete(), which finalize also calls.
 */
package com.zalrebex.pinngleme.core.wrapper;

import java.math.BigInteger;

public abstract class ProxyPlugin
{
    protected boolean swigCMemOwn;

    public static long getCPtr(ProxyPlugin paramProxyPlugin)
    {
        // A null plugin yields 0 instead of throwing.
        return paramProxyPlugin == null ? 0L : paramProxyPlugin.swigCPtr;
    }

    private long swigCPtr = 0L;

    protected void finalize()
    {
        delete();
    }

    public synchronized void delete()
    {
        if (this.swigCPtr != 0L)
        {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
            }
            this.swigCPtr = 0L;
        }
    }

    public BigInteger getId()
    {
        return new BigInteger("1");
    }

    public abstract int getRate();
}
