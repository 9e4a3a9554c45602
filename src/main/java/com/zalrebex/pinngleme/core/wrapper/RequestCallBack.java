package com.zalrebex.pinngleme.core.wrapper;

/**
 * Listener for request events, each delivered as two strings.
 */
public abstract interface RequestCallBack
{
    public abstract void OnRequestEvent(String paramString1, String paramString2);
}
