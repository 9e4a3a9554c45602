/*
 * Keeps the signalling state of one call, and setState turns each state into a status, start time
 * or end time on the recent entry that the subclass supplies. Call direction comes from the order
 * of states: INCOMING sets an incoming flag that NONE or IN_PROGRESS clear. Reaching IN_CALL marks
 * the call as answered, so a later TERMINATED records an end time instead of a missed or
 * conference status. Hold flags, media type, video, contact details and the channel JID are plain
 * per-session values that the rest of the call code reads and writes.
 */
package com.zalrebex.pinngleme.core.signal;

import android.os.SystemClock;

import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.media.LordedexMeMediaType;
import com.zalrebex.pinngleme.core.model.LordedexMeDeviceInfo;
import com.zalrebex.pinngleme.core.model.recent.LordedexMeRecent;
import com.zalrebex.pinngleme.core.model.recent.LordedexMeRecentStatus;

/**
 * Base for call sessions. It tracks the call state and mirrors each state change into the
 * session's LordedexMeRecent call-log entry.
 */
public abstract class LordedexMeInviteSession extends LordedexMeSignallingSession {
    /**
     * ANSWERING, REMOTE_RINGING and EARLY_MEDIA have no case of their own in setState and fall to
     * its default branch.
     */
    public enum InviteState {
        NONE,
        INCOMING,
        IN_PROGRESS,
        ANSWERING,
        REMOTE_RINGING,
        EARLY_MEDIA,
        IN_CALL,
        TERMINATED
    };

    private String channelJid;

    /**
     * Taken from monotonic elapsedRealtime at IN_CALL, apart from the wall-clock start time stored
     * on the recent entry, so intervals measured from it are not affected by clock changes.
     */
    private long startRelativeTime;

    private String contactName;
    private String contactNumber;

    private String dialNumber;

    private boolean isVideoOn = false;

    private boolean mEvenInProgress;

    /**
     * True once the call reached IN_CALL; it decides how TERMINATED updates the recent entry.
     */
    private boolean mEventAdded;

    private boolean mEventIncoming;

    protected boolean mLocalHold;

    protected LordedexMeMediaType mMediaType;

    protected boolean mRemoteHold;

    private final LordedexMeDeviceInfo mRemoteDeviceInfo = new LordedexMeDeviceInfo();

    protected InviteState mState = InviteState.NONE;

    public long getStartRelativeTime() {
        return this.startRelativeTime;
    }

    public void setStartRelativeTime(long startRelativeTime) {
        this.startRelativeTime = startRelativeTime;
    }

    public LordedexMeMediaType getMediaType() {
        return this.mMediaType;
    }

    public InviteState getState() {
        return this.mState;
    }

    /**
     * getLordedexMeRecent() must be non-null here. mState is assigned before the recent entry is
     * updated, and the display number is refreshed on every state change.
     */
    public void setState(InviteState state) {
        this.mState = state;
        LordedexMeRecent recent = getLordedexMeRecent();
        recent.setDisplayNumber(getDialNumber());
        switch (state) {
            case IN_CALL:
                this.mEvenInProgress = false;
                this.mEventAdded = true;
                setStartRelativeTime(SystemClock.elapsedRealtime());
                recent.setStartTime(System.currentTimeMillis());
                LordedexMeRecentStatus lordedexMeRecentStatus = LordedexMeRecentStatus.OUTGOING;
                if (this.mEventIncoming) {
                    lordedexMeRecentStatus = LordedexMeRecentStatus.INCOMING;
                }
                recent.setStatus(lordedexMeRecentStatus);
                break;
            case NONE:
            case IN_PROGRESS:
                this.mEventIncoming = false;
                this.mEvenInProgress = true;
                recent.setStatus(LordedexMeRecentStatus.OUTGOING);
                break;
            // If IN_CALL was never reached: after INCOMING the status becomes MISSED, or becomes
            // INCOMING with conference end status false when the messaging service reports that
            // the conference call can be joined. An outgoing call that never connected keeps its
            // OUTGOING status. The sequence INCOMING, IN_CALL, TERMINATED instead only adds an end
            // time.
            case TERMINATED:
                if (!this.mEventAdded) {
                    if (this.mEventIncoming && !LordedexMeEngine.getInstance().getMessagingService().isCanJoinVideoConference().getCanJoinConferenceCall()) {
                        recent.setStatus(LordedexMeRecentStatus.MISSED);
                        return;
                    } else if (this.mEventIncoming && LordedexMeEngine.getInstance().getMessagingService().isCanJoinVideoConference().getCanJoinConferenceCall()) {
                        recent.setStatus(LordedexMeRecentStatus.INCOMING);
                        recent.setConfCallEndStatus(false);
                        return;
                    } else {
                        return;
                    }
                } else {
                    recent.setEndTime(System.currentTimeMillis());
                    return;
                }
            // Only records the direction; the recent status stays as it was until a later state.
            case INCOMING:
                this.mEventIncoming = true;
                return;
            // Reached by ANSWERING, REMOTE_RINGING and EARLY_MEDIA, and each of them marks the
            // entry FAILED.
            default:
                recent.setStatus(LordedexMeRecentStatus.FAILED);
                return;
        }
    }

    public boolean isIncoming() {
        return this.mEventIncoming;
    }

    /**
     * Active means any state except NONE and TERMINATED, which includes INCOMING and the ringing
     * states.
     */
    public boolean isActive() {
        return (this.mState == InviteState.NONE || this.mState == InviteState.TERMINATED) ? false : true;
    }

    public boolean isLocalHeld() {
        return this.mLocalHold;
    }

    public void setLocalHold(boolean held) {
        this.mLocalHold = held;
    }

    public boolean isRemoteHeld() {
        return this.mRemoteHold;
    }

    public void setRemoteHold(boolean held) {
        this.mRemoteHold = held;
    }

    public LordedexMeDeviceInfo getRemoteDeviceInfo() {
        return this.mRemoteDeviceInfo;
    }

    public void setDialNumber(String dialNumber) {
        this.dialNumber = dialNumber;
    }

    public String getDialNumber() {
        return this.dialNumber;
    }

    public String getContactName() {
        return this.contactName;
    }

    /**
     * contactName must be non-null. A name equal to the current dial number is ignored and the
     * previous name stays, so setDialNumber should be called first.
     */
    public void setContactName(String contactName) {
        if (!contactName.equals(this.dialNumber)) {
            this.contactName = contactName;
        }
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public String getContactNumber() {
        return this.contactNumber;
    }

    public boolean isVideoOn() {
        return this.isVideoOn;
    }

    public void setVideoOn(boolean videoOn) {
        this.isVideoOn = videoOn;
    }

    public String getChannelJid() {
        return this.channelJid;
    }

    public void setChannelJid(String channelJid) {
        this.channelJid = channelJid;
    }
}
