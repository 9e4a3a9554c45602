package com.zalrebex.pinngleme.core.wrapper;

/**
 * Base session holding an id that subclasses assign to mId; getId returns null until one is set.
 */
public class RtmpSession
{
    protected String mId = null;

    public String getId()
    {
        return this.mId;
    }
}
