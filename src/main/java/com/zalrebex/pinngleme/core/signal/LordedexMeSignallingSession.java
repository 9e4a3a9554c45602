/*
 * Base for signalling sessions. It is observable and holds the connection state, call direction,
 * from and to URIs, a lazily fetched session id and a manual reference count. Subclasses supply
 * the wrapper session that provides the id, and the recent entry, which may be null. The remote
 * party URI and display name are derived from the direction and the from and to URIs the first
 * time they are read, then cached.
 */
package com.zalrebex.pinngleme.core.signal;

import com.zalrebex.pinngleme.core.model.recent.LordedexMeRecent;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.LordedexMeObservableObject;
import com.zalrebex.pinngleme.core.utils.LordedexMeStringUtils;
import com.zalrebex.pinngleme.core.wrapper.RtmpSession;

public abstract class LordedexMeSignallingSession extends LordedexMeObservableObject implements Comparable<LordedexMeSignallingSession> {
    private static final String TAG = LordedexMeSignallingSession.class.getCanonicalName();

    public enum ConnectionState {
        NONE,
        TERMINATED,
        TERMINATING,
        CONNECTING,
        TCPCONNECTED,
        CONNECTED
    }

      protected String mCompId;

      protected String mFromUri;
       protected String mId = null;
        protected ConnectionState mConnectionState = ConnectionState.NONE;
        protected boolean mOutgoing = false;
        /**
         * Starts at 1 for the creator's own reference.
         */
        protected int mRefCount = 1;
         protected String mRemotePartyDisplayName = null;
    protected String mRemotePartyUri;
     protected String mToUri;

    protected LordedexMeSignallingSession() {
    }

    protected void finalize() throws Throwable {
        LordedexMeLog.d(TAG, "finalize()");
        super.finalize();
    }

    /**
     * Increments only while the count is above 0, so a count that has reached 0 stays there;
     * returns the count after the call. Example: 1 becomes 2, but 0 stays 0.
     */
    public int incRef() {
        synchronized (this) {
            if (this.mRefCount > 0) {
                this.mRefCount++;
            }
            LordedexMeLog.d(TAG, "mRefCount=" + this.mRefCount);
            return this.mRefCount;
        }
    }

    /**
     * Decrements with no lower bound and returns the new count.
     */
    public int decRef() {
        synchronized (this) {
            this.mRefCount--;
            LordedexMeLog.d(TAG, "mRefCount=" + this.mRefCount);
            return this.mRefCount;
        }
    }

    /**
     * Fetched from the wrapper session on the first call and then cached, so getSession() must
     * return non-null by that time.
     */
    public String getId() {
        if (this.mId == null) {
            this.mId = getSession().getId();
        }
        return this.mId;
    }

    public boolean isOutgoing() {
        return this.mOutgoing;
    }

    public void setOutgoing(boolean val) {
        this.mOutgoing = val;
    }

    public boolean isConnected() {
        return this.mConnectionState == ConnectionState.CONNECTED;
    }

    public void setConnectionState(ConnectionState state) {
        LordedexMeLog.i(TAG, "setConnectionState to =" + state);
        this.mConnectionState = state;
    }

    public ConnectionState getConnectionState() {
        return this.mConnectionState;
    }

    public String getFromUri() {
        return this.mFromUri;
    }

    public boolean setFromUri(String fromUri) {
        this.mFromUri = fromUri;
        return true;
    }

    public String getToUri() {
        return this.mToUri;
    }

    public abstract LordedexMeRecent getLordedexMeRecent();

    protected abstract RtmpSession getSession();

    /**
     * Falls back to mToUri for outgoing sessions and mFromUri for incoming ones, and caches that
     * choice. Example: an outgoing session with mToUri "sip:b" and no preset URI returns and
     * stores "sip:b". When both are empty, the literal "(null)" is returned but not stored, so a
     * URI set later is still picked up.
     */
    public String getRemotePartyUri() {
        if (LordedexMeStringUtils.isNullOrEmpty(this.mRemotePartyUri)) {
            String remoteUri;
            if (this.mOutgoing) {
                remoteUri = this.mToUri;
            } else {
                remoteUri = this.mFromUri;
            }
            this.mRemotePartyUri = remoteUri;
        }
        if (LordedexMeStringUtils.isNullOrEmpty(this.mRemotePartyUri)) {
            return "(null)";
        }
        return this.mRemotePartyUri;
    }

    public void setRemotePartyUri(String partyUri) {
        this.mRemotePartyUri = partyUri;
    }

    /**
     * When no name is set, the remote URI is cached as the display name. Unlike in
     * getRemotePartyUri, a "(null)" result is stored here too, so later URI changes do not alter a
     * name that has already been derived.
     */
    public String getRemotePartyDisplayName() {
        if (LordedexMeStringUtils.isNullOrEmpty(this.mRemotePartyDisplayName)) {
            this.mRemotePartyDisplayName = getRemotePartyUri();
            if (LordedexMeStringUtils.isNullOrEmpty(this.mRemotePartyDisplayName)) {
                this.mRemotePartyDisplayName = "(null)";
            }
        }
        return this.mRemotePartyDisplayName;
    }
}
