package com.zalrebex.pinngleme.core.media;

import com.zalrebex.pinngleme.core.wrapper.ProxyPlugin;

import java.math.BigInteger;

/**
 * Base of the media plugins that carry a call's audio and video between the device and the
 * native engine's proxy plugin: the plugin's id and its prepared/started/paused state.
 */
public abstract class LordedexMeProxyPlugin {

    protected final ProxyPlugin mPlugin;
    protected final BigInteger mId;
    protected boolean mValid;
    protected boolean mPrepared;
    protected boolean mStarted;
    protected boolean mPaused;
    protected String mSipSessionId;

    protected LordedexMeProxyPlugin(ProxyPlugin plugin) {
        mPlugin = plugin;
        mId = plugin.getId();
        mValid = true;
    }

    public void setSipSessionId(String sipSessionId) {
        mSipSessionId = sipSessionId;
    }

    public BigInteger getId() {
        return mId;
    }

    public boolean isValid() {
        return mValid;
    }

    public boolean isPrepared() {
        return mPrepared;
    }

    public boolean isStarted() {
        return mStarted;
    }

    public boolean isPaused() {
        return mPaused;
    }

    public void invalidate() {
        mValid = false;
    }
}
