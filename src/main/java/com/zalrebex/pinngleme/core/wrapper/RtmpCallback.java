package com.zalrebex.pinngleme.core.wrapper;

import com.zalrebex.pinngleme.core.RtmpEvent;

/**
 * Listener that receives an RtmpEvent and returns an int to its caller.
 */
public abstract interface RtmpCallback
{
    public abstract int OnRtmpEvent(RtmpEvent paramRtmpEvent);
}
