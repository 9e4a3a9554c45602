/*
 * Holds one audio/video call per instance and keeps every registered call in a static map keyed by
 * call id, which the static factory methods fill and releaseSession and releaseAllActiveSessions
 * empty, each under a lock on that map. A session starts in INCOMING or NONE and arms a one-shot
 * timer that fails the call if it has neither reached IN_CALL nor TERMINATED by the deadline.
 * Moving to IN_CALL through setState registers the session for routing and headset events and
 * starts the audio producer and consumer; moving to TERMINATED unregisters it and stops and drops
 * all four media proxies. Codec lists built from computing power, network type and a country flag
 * go to the CallSession on start, trying and accept. Hang-up, fail and close calls into the
 * CallSession all synchronize on one shared static monitor.
 */
package com.zalrebex.pinngleme.core.signal;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.amazonaws.transform.MapEntry;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.media.MyProxyVideoProducerPreview;
import com.zalrebex.pinngleme.core.media.LordedexMeMediaType;
import com.zalrebex.pinngleme.core.media.LordedexMeProxyAudioConsumer;
import com.zalrebex.pinngleme.core.media.LordedexMeProxyAudioProducer;
import com.zalrebex.pinngleme.core.media.LordedexMeProxyVideoConsumer;
import com.zalrebex.pinngleme.core.media.LordedexMeProxyVideoProducer;
import com.zalrebex.pinngleme.core.media.audio.LordedexMeHeadsetListener;
import com.zalrebex.pinngleme.core.media.audio.LordedexMeMediaRoutingListener;
import com.zalrebex.pinngleme.core.media.video.NativeGL20RendererYUV;
import com.zalrebex.pinngleme.core.model.http.AudioProcessSettings;
import com.zalrebex.pinngleme.core.model.recent.LordedexMeRecent;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeMediaRoutingType;
import com.zalrebex.pinngleme.core.utils.AudioSettingsUtils;
import com.zalrebex.pinngleme.core.utils.NetUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeListUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.LordedexMeObservableHashMap;
import com.zalrebex.pinngleme.core.utils.LordedexMePredicate;
import com.zalrebex.pinngleme.core.utils.LordedexMeTimer;
import com.zalrebex.pinngleme.core.wrapper.CallSession;
import com.zalrebex.pinngleme.core.wrapper.InviteSession;
import com.zalrebex.pinngleme.core.wrapper.LordedexMeWrapper;
import com.zalrebex.pinngleme.core.wrapper.ProxyAudioConsumer;
import com.zalrebex.pinngleme.core.wrapper.ProxyAudioProducer;
import com.zalrebex.pinngleme.core.wrapper.ProxyVideoConsumer;
import com.zalrebex.pinngleme.core.wrapper.ProxyVideoProducer;
import com.zalrebex.pinngleme.core.wrapper.RtmpMediaType;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.TimerTask;

/**
 * Acts as its own headset and media-routing listener: setState adds it to both observables on
 * entering IN_CALL and removes it on entering TERMINATED, so routing callbacks reach a session
 * between those two transitions.
 */
public class LordedexMeAVSession extends LordedexMeInviteSession implements LordedexMeHeadsetListener, LordedexMeMediaRoutingListener, Serializable{
    /**
     * Static lock shared by every session; the hang-up, fail and close methods hold it, so no two
     * of those CallSession calls run at the same time, even across different sessions.
     */
    public static final Object signallingMonitor = new Object();
    /**
     * Registry of sessions keyed by getId(); the factory methods add to it and releaseSession and
     * releaseAllActiveSessions remove from it. Readers in this class lock on the map itself, and
     * the suicide tasks and handleMediaUpdate reach it through getSession, which also locks.
     */
    private static final LordedexMeObservableHashMap<String, LordedexMeAVSession> sSessions = new LordedexMeObservableHashMap<String, LordedexMeAVSession>(true);
    /**
     * Callback told the call id of each session removed by releaseSession or
     * releaseAllActiveSessions; while null, removals are silent.
     */
    private static ReleaseSessionistener releaseSessionistener = null;
    /**
     * Added to the constructor's delay to give the first fail deadline, e.g. an incoming session
     * built with delay 0 is failed after 50000 ms unless it reached IN_CALL or TERMINATED by then.
     */
    private final static int SUICIDE_TIMER_DELAY = 50000; //50sec
    /**
     * Fixed deadline used by setTimerSuicideExtended, counted from that call; unlike
     * SUICIDE_TIMER_DELAY it is not added to any caller delay.
     */
    private final static int EXTENDED_SUICIDE_TIMER_DELAY = 45000; //45sec
    private static final String TAG = LordedexMeAVSession.class.getCanonicalName();
    private Context mContext;
    /**
     * Makes initializeConsumersAndProducers build the proxies once; handleMediaUpdate clears it to
     * force a rebuild for a new media type.
     */
    private boolean mConsumersAndProducersInitialzed;
    /**
     * Call record filled in the constructor with media type, call id and wall-clock start time;
     * buildAVSessionUI derives the call duration from its end and start times.
     */
    private final LordedexMeRecent lordedexMeRecent;
    /**
     * Never null after the constructor; every call-control method of this class delegates to it.
     */
    private CallSession mSession;
    /**
     * These four proxies are null until initializeConsumersAndProducers builds them together, and
     * are set back to null together on TERMINATED and in handleMediaUpdate.
     */
    private LordedexMeProxyVideoProducer mVideoProducer;
    private LordedexMeProxyVideoConsumer mVideoConsumer;
    private LordedexMeProxyAudioProducer mAudioProducer;
    private LordedexMeProxyAudioConsumer mAudioConsumer;
    /**
     * setSendingVideo calls LordedexMeWrapper.videoOn only when its argument differs from this
     * value; stopVideo clears it without calling the wrapper.
     */
    private boolean mSendingVideo;
    private boolean isRedirected;
    private LordedexMeTimer mTimerSuicideExtended = null;
    /**
     * Pending first deadline; each suicide task cancels and nulls its own timer field after it
     * runs.
     */
    private LordedexMeTimer mTimerSuicide;
    /**
     * Raw call info JSON as passed to setCallInfo, kept even when parsing fails; callInfo holds
     * the parsed form and is used by getCallInfo, while buildAVSessionUI copies the raw string.
     */
    private String callInfoString;
    private CallInfo callInfo;
    private boolean localCall = false;
    /**
     * Set by startFakeCall and cleared by startCall, which then sets wasFake, so wasFake records
     * that a real call followed a fake one.
     */
    private boolean inFakeCallState = false;
    private boolean wasFake = false;
    /**
     * Set from outside through setAudioEventReceived and copied into the UI snapshot by
     * buildAVSessionUI.
     */
    private boolean audioEventReceived = false;
    private boolean acceptEventReceived = false;

    // suicide timer
    private final TimerTask mTimerTaskSuicide = new TimerTask() {
        @Override
        public void run() {
            // IN_CALL means the call connected and TERMINATED means it already ended; in either
            // state there is nothing left to fail.
            if (mState != InviteState.IN_CALL && mState != InviteState.TERMINATED) {
                LordedexMeLog.i(TAG, "PING-PONG mTimerTaskSuicide mState = " + mState);
                LordedexMeLog.i(TAG, "PING-PONG mTimerTaskSuicide mConnectionState = " + mConnectionState);

                String sessionId = getId();
                LordedexMeLog.i(TAG, "PING-PONG mTimerTaskSuicide sessionId = " + sessionId);
                LordedexMeAVSession session = getSession(sessionId);
                LordedexMeLog.i(TAG, "PING-PONG mTimerTaskSuicide session = " + session);
                // failCall() runs only if the session is still registered. Otherwise this task
                // just stops its own timer without failing the call.
                if (getSession(sessionId) != null) {
                    LordedexMeLog.i(TAG, "PING-PONG mTimerTaskSuicide failCall()");
                    failCall();
                }
            }
            // Cancelling ends the timer after its single task, and the null lets
            // setTimerSuicideExtended see that no first deadline is pending.
            mTimerSuicide.cancel();
            mTimerSuicide = null;
        }
    };

    /**
     * Same check and outcome as mTimerTaskSuicide, but bound to mTimerSuicideExtended, which
     * setTimerSuicideExtended schedules while cancelling the first timer.
     */
    private final TimerTask mTimerTaskSuicideExtended = new TimerTask() {
        @Override
        public void run() {
            if (mState != InviteState.IN_CALL && mState != InviteState.TERMINATED) {
                LordedexMeLog.i(TAG, "PING-PONG mTimerTaskSuicideExtended mState = " + mState);
                LordedexMeLog.i(TAG, "PING-PONG mTimerTaskSuicideExtended mConnectionState = " + mConnectionState);

                String sessionId = getId();
                LordedexMeLog.i(TAG, "PING-PONG mTimerTaskSuicideExtended sessionId = " + sessionId);
                LordedexMeAVSession session = getSession(sessionId);
                LordedexMeLog.i(TAG, "PING-PONG mTimerTaskSuicideExtended session = " + session);
                if (getSession(sessionId) != null) {
                    LordedexMeLog.i(TAG, "PING-PONG mTimerTaskSuicideExtended failCall()");
                    failCall();
                }
            }
            mTimerSuicideExtended.cancel();
            mTimerSuicideExtended = null;
        }
    };

    /**
     * Falls back to a fresh CallSession when none is given, so mSession is never null afterwards.
     * Records wall-clock start time in the recent entry and a monotonic start time through
     * setStartRelativeTime. Uses super.setState rather than this class's override, so the IN_CALL
     * and TERMINATED side effects do not run for the initial state. Finally arms the first suicide
     * deadline at delay + 50000 ms, e.g. a delay of 10000 gives 60000 ms.
     */
    protected LordedexMeAVSession(final CallSession session, final LordedexMeMediaType mediaType, final InviteState initState, final long delay) {
        super();
        mSession = session != null ? session : new CallSession();
        lordedexMeRecent = new LordedexMeRecent();
        lordedexMeRecent.setMediaType(mediaType);
        lordedexMeRecent.setCallId(mSession.getId());
        lordedexMeRecent.setStartTime(System.currentTimeMillis());
        setStartRelativeTime(SystemClock.elapsedRealtime());
        mMediaType = mediaType;
        super.setState(initState);
        mTimerSuicide = new LordedexMeTimer("AV session suicide timer");
        mTimerSuicide.schedule(mTimerTaskSuicide, delay + SUICIDE_TIMER_DELAY);
    }

    //region [ Factory ]----------------------------------------------------------------------------
    public static LordedexMeAVSession takeIncomingSession(final CallSession session, final RtmpMediaType mediaType, final String dialNumber, final String contactNumber) {
        synchronized (sSessions) {
            // Maps the wrapper media type onto the session media type; any value other than
            // audiovideo, video or audio yields null, and the method then returns null without
            // creating or registering a session.
            final LordedexMeMediaType mediaType0 = (mediaType == RtmpMediaType.rtmp_media_audiovideo ? LordedexMeMediaType.AudioVideo : mediaType == RtmpMediaType.rtmp_media_video ? LordedexMeMediaType.Video : mediaType == RtmpMediaType.rtmp_media_audio ? LordedexMeMediaType.Audio : null);
            if (mediaType0 == null)                     // media streams not recognized
                return null;

            // Incoming sessions start in INCOMING with delay 0, so their fail deadline is exactly
            // SUICIDE_TIMER_DELAY from creation.
            final LordedexMeAVSession zavs = new LordedexMeAVSession(session, mediaType0, InviteState.INCOMING, 0);
            LordedexMeLog.i(TAG, "!!!!!Take incoming session= " + zavs);
            // Both numbers get a leading plus sign, e.g. a dialNumber of 123 becomes "+123", while
            // the remote party URI keeps the bare value. With a null dialNumber none of the three
            // is set, even when contactNumber is given.
            if (dialNumber != null) {
                zavs.setDialNumber("+"+dialNumber);
                zavs.setContactNumber("+" + contactNumber);
                zavs.setRemotePartyUri(dialNumber);
            }
            // Creation and registration happen inside one lock on the map, so locked lookups find
            // the session only after its numbers are set.
            sSessions.put(zavs.getId(), zavs);

            return zavs;
        }
    }

    /**
     * Returns true only when a session with callId exists and mediaType is one of the three known
     * values. Even for an unknown value the proxies are torn down and rebuilt with the old media
     * type. A switch to video alone leaves all proxies null, since initializeConsumersAndProducers
     * builds them only for Audio or AudioVideo; for example rtmp_media_video sets mMediaType to
     * Video, skips the restart block and returns true.
     */
    public static boolean handleMediaUpdate(final String callId, final RtmpMediaType mediaType) {
        final LordedexMeAVSession zavs = getSession(callId);
        if (zavs != null) {
            boolean known = true;
            switch (mediaType) {
                case rtmp_media_audiovideo:
                    zavs.mMediaType = LordedexMeMediaType.AudioVideo;
                    break;

                case rtmp_media_audio:
                    zavs.mMediaType = LordedexMeMediaType.Audio;
                    break;

                case rtmp_media_video:
                    zavs.mMediaType = LordedexMeMediaType.Video;
                    break;

                default:
                    known = false;
                    break;
            }
            // Clearing the flag forces new consumers and producers, built against the media type
            // stored above. The previous ones are stopped first.
            if (zavs.mAudioConsumer != null) {
                zavs.mAudioConsumer.stopCallback();
                zavs.mAudioConsumer = null;
                zavs.mAudioProducer.stopCallback();
                zavs.mAudioProducer = null;
                zavs.mVideoConsumer.stopCallback();
                zavs.mVideoConsumer = null;
                zavs.mVideoProducer.stopCallback();
                zavs.mVideoProducer = null;
            }
            zavs.mConsumersAndProducersInitialzed = false;
            zavs.initializeConsumersAndProducers();
            // Restarts audio at once only for a call already in IN_CALL; for an earlier state
            // setState(IN_CALL) starts it later. The routing id is read again here so the new
            // producer starts on the current route.
            if (zavs.mState == InviteState.IN_CALL && zavs.mAudioProducer != null && zavs.mAudioConsumer != null) {
                int zrID = LordedexMeEngine.getInstance().getLordedexMeMediaRoutingService().getCurrentRoutingType().getId();
                zavs.mAudioProducer.prepareCallback(zrID);
                zavs.mAudioConsumer.prepareCallback();
                zavs.mAudioConsumer.startCallback();
                zavs.mAudioProducer.startCallback();
                zavs.mVideoProducer.prepareCallback();
            }
            if (known) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null and registers nothing when LordedexMeWrapper.prepareCall_ gives a negative
     * result for the new CallSession's id. Otherwise the session starts in NONE, the only state
     * from which startCall places the call, with its fail deadline moved back by delay.
     */
    public static LordedexMeAVSession createOutgoingSession(final LordedexMeMediaType mediaType, final String remotePartyUri, final long delay) {
        LordedexMeLog.i(TAG, "!!!!!Create out session" + mediaType);
        synchronized (sSessions) {
            final CallSession session = new CallSession();
            if (LordedexMeWrapper.prepareCall_(session.getId()) < 0) {
                LordedexMeLog.i(TAG, "!!!!!Create out session" + mediaType);
                return null;
            }

            final LordedexMeAVSession zavs = new LordedexMeAVSession(session, mediaType, InviteState.NONE, delay);
            LordedexMeLog.i(TAG, "!!!!!Out session created " + zavs.getId());
            sSessions.put(zavs.getId(), zavs);
            // The outgoing flag and remote URI are set after the put but still inside the lock, so
            // locked readers never see the session without them.
            zavs.setOutgoing(true);
            zavs.setRemotePartyUri(remotePartyUri);
            return zavs;
        }
    }

    /**
     * Same flow as createOutgoingSession with audio media and the CallSession flagged as VoIP
     * before prepareCall_; that flag later makes getAudioCodecs return a fixed list when
     * getAudioBlockCountry() is 0.
     */
    public static LordedexMeAVSession createOutgoingVoipSession(final String remotePartyUri, final long delay) {
        synchronized (sSessions) {
            final CallSession session = new CallSession();
            session.setIsVoip(true);
            if (LordedexMeWrapper.prepareCall_(session.getId()) < 0) {
                return null;
            }
            final LordedexMeAVSession zavs = new LordedexMeAVSession(session, LordedexMeMediaType.Audio, InviteState.NONE, delay);
            sSessions.put(zavs.getId(), zavs);
            zavs.setOutgoing(true);
            zavs.setRemotePartyUri(remotePartyUri);
            return zavs;
        }
    }

    public static void setReleaseSessionistener(ReleaseSessionistener listener) {
        releaseSessionistener = listener;
    }

    /**
     * Does nothing for null or for a session not in the map. Otherwise, under the map lock, it
     * drops one reference with decRef, removes the entry and passes the call id to the listener,
     * so the listener runs while the lock is held.
     */
    public static void releaseSession(final LordedexMeAVSession session) {
        LordedexMeLog.e("CALL_LOG_HOVSEP", "REMOVE releaseSession size before " + sSessions.size()+" "+ (session != null ? session.getId() : null));
        synchronized (sSessions) {
            if (session != null && sSessions.containsKey(session.getId())) {
                String callId = session.getId();
                session.decRef();
                sSessions.remove(callId);
                if (releaseSessionistener != null) {
                    releaseSessionistener.onRemoveSession(callId);
                }
            }
        }
    }

    /**
     * With a session, hangs it up through hangUpCall and then unregisters it. With null, applies
     * the same two steps to the first active session from getActiveSession; with no active session
     * it does nothing.
     */
    public static void closeAndReleaseSession(final LordedexMeAVSession session) {
        LordedexMeLog.i(TAG, "CLOSE AND RELEASE SESSION " + session);
        if (session != null) {
            LordedexMeLog.i("HANG_UP_CALL_LOG","closeAndReleaseSession  " + session.getSession());
            session.hangUpCall();
            releaseSession(session);
        } else {
            LordedexMeAVSession zavs = getActiveSession();
            if (zavs != null) {
                LordedexMeLog.i("HANG_UP_CALL_LOG","closeAndReleaseSession  " + "LordedexMeAVSession zavs ");
                zavs.hangUpCall();
                releaseSession(zavs);
            }
        }
    }

    /**
     * Copies call fields into a new UI object. A NullPointerException from any getter is logged
     * and the partly filled object is still returned, so the result is null only when the
     * constructor itself throws. Duration is end minus start of the recent entry, e.g. start 1000
     * and end 61000 give 60000.
     */
    public LordedexMeAVSessionUI buildAVSessionUI() {
        LordedexMeAVSessionUI sessionUI = null;

        try {
            sessionUI = new LordedexMeAVSessionUI();
            sessionUI.setCallId(getId());
            sessionUI.setDialNumber(getDialNumber());
            sessionUI.setFromPush(isFromPush());
            sessionUI.setIsVoip(isVoipCall());
            sessionUI.setContactNumber(getContactNumber());
            sessionUI.setIsOutgoing(isOutgoing());
            sessionUI.setCallInfoString(this.callInfoString);
            sessionUI.setAudioEventReceived(this.audioEventReceived);
            sessionUI.setCallDuration(getLordedexMeRecent().getEndTime() - getLordedexMeRecent().getStartTime());
            sessionUI.setChannelJid(getChannelJid());
        } catch (NullPointerException e) {
            LordedexMeLog.e(TAG, e.getMessage());
        }

        return sessionUI;
    }

    /**
     * Iterates over a copy of the values so entries can be removed from the map inside the loop.
     * Each session not yet TERMINATED is removed and reported to the listener; terminated ones
     * stay registered. Always returns true.
     */
    public static boolean releaseAllActiveSessions() {
        synchronized (sSessions) {
            final Collection<LordedexMeAVSession> avSessions = new ArrayList<>(sSessions.values());
            LordedexMeLog.e("CALL_LOG_HOVSEP", "REMOVE releaseAllActiveSessions size before " + sSessions.size() + " ");
            for (final LordedexMeAVSession session : avSessions) {
                if (session.isActive()) {
                    sSessions.remove(session.getId());
                    if (releaseSessionistener != null) {
                        releaseSessionistener.onRemoveSession(session.getId());
                    }
                }
            }
        }
        return true;
    }

    /**
     * Hands out the live map itself; this class's own readers lock on it around every access.
     */
    public static LordedexMeObservableHashMap<String, LordedexMeAVSession> getSessions() {
        return sSessions;
    }

    /**
     * Reports false while no audio producer exists, e.g. before initMedia or after TERMINATED;
     * isOnMute gives the same answer.
     */
    public boolean isMicrophoneMute() {
        return mAudioProducer != null && mAudioProducer.isOnMute();
    }

    public void setMicrophoneMute(boolean on) {
        if (mAudioProducer != null) {
            mAudioProducer.setOnMute(on);
        }
    }
    //endregion

    public static LordedexMeAVSession getSession(final String sessionId) {
        synchronized (sSessions) {
            if (sSessions.containsKey(sessionId)) {
                return sSessions.get(sessionId);
            }
            return null;
        }
    }

    /**
     * Returns whatever LordedexMeListUtils.getFirstOrDefault gives for the values and predicate;
     * the predicate is evaluated while the map is locked.
     */
    public static LordedexMeAVSession getSession(final LordedexMePredicate<LordedexMeAVSession> predicate) {
        synchronized (sSessions) {
            Collection<LordedexMeAVSession> sessions = sSessions.values();
            return LordedexMeListUtils.getFirstOrDefault(sessions, predicate);
        }
    }

    public static int getSize() {
        synchronized (sSessions) {
            return sSessions.size();
        }
    }

    /**
     * Counts the sessions that pass predicate by filtering the values under the map lock.
     */
    public static int getSize(final LordedexMePredicate<LordedexMeAVSession> predicate) {
        synchronized (sSessions) {
            Collection<LordedexMeAVSession> sessions = sSessions.values();

            return LordedexMeListUtils.filter(sessions, predicate).size();
        }
    }

    public static boolean hasSession(final String sessionId) {
        synchronized (sSessions) {
            return sSessions.containsKey(sessionId);
        }
    }

    /**
     * A session counts as active until it reaches TERMINATED, so INCOMING, NONE, IN_PROGRESS and
     * held calls all count.
     */
    public static boolean hasActiveSession() {
        synchronized (sSessions) {
            for (final LordedexMeAVSession session : sSessions.values()) {
                if (session.isActive()) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Takes the first active session in iteration order whose dial number contains "gid" and
     * returns the text between its first and second slash, e.g. "+gid/abc/x" gives "abc". Active
     * sessions without "gid" are skipped, and with no match the result is the empty string.
     */
    public static String getActiveSessionConferenceCallJid() {
        synchronized (sSessions) {
            for (final LordedexMeAVSession session : sSessions.values()) {
                if (session.isActive()) {
                    if (session.getDialNumber().contains("gid")) {
                        return session.getDialNumber().split("/")[1];
                    }
                }
            }
            return "";
        }
    }

    /**
     * Returns the first non-TERMINATED session in the map's iteration order, or null; when several
     * are active, that order decides which one wins.
     */
    public static LordedexMeAVSession getActiveSession() {
        synchronized (sSessions) {
            for (final LordedexMeAVSession session : sSessions.values()) {
                if (session.isActive()) {
                    return session;
                }
            }
            return null;
        }
    }

    public static LordedexMeAVSession getFirstActiveCallAndNot(String sessionId) {
        // Returns the first active session whose id differs from sessionId, or null if there is
        // none. This loop locks sSessions.
        synchronized (sSessions) {
            for (final Map.Entry<String, LordedexMeAVSession> entry : sSessions.entrySet()) {
                final LordedexMeAVSession session = entry.getValue();
                if(!session.getId().equals(sessionId) && session.isActive()) {
                    return session;
                }
            }
            return null;
        }
    }

    //region [ Public methods ]---------------------------------------------------------------------
    public void startCall(final int flags) {
        LordedexMeLog.i(TAG, "CHECK_PHASE startCall() ");
        // A preceding startFakeCall left inFakeCallState set; clearing it and setting wasFake
        // records that this real call follows a fake one.
        if (inFakeCallState) {
            LordedexMeLog.i(TAG, "CHECK_PHASE startCall() inFakeCallState ");
            inFakeCallState = false;
            wasFake = true;
        }
        final MapEntry<String, String> mapEntry = getAudioAndVideoCodecs();
        NetUtils.NetworkType.TBIReachableVia2G.equals(NetUtils.getNetworkType());

        LordedexMeLog.i(TAG, "CHECK_PHASE startCall() startCallThread run()");

        String ipAddress = null;
        // The last IP address is read only on API levels above LOLLIPOP_MR1; on older devices null
        // is passed, and trying and acceptCall follow the same rule.
        if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            ipAddress = LordedexMeEngine.getInstance().getNetworkService().getLastIpAddress();
        }

        if (mState == InviteState.NONE) {
            boolean result = false;
            // The state changes before the call request, so observers see IN_PROGRESS first and a
            // second startCall finds a state other than NONE and does nothing.
            setState(InviteState.IN_PROGRESS);
            final LordedexMeMediaType t0 = getMediaType();
            final String codecKey = mapEntry.getKey();
            final String codecValue = mapEntry.getValue();
            switch (t0) {
                case Video:
                case AudioVideo:
                    LordedexMeLog.i(TAG, "CHECK_PHASE startCall() startCallThread run() Video");
                    result = mSession.callAudioVideo(getRemotePartyUri(), codecKey, codecValue, ipAddress, flags);
                    LordedexMeLog.i(TAG, "CHECK_PHASE startCall() startCallThread run() Video resultVideo=" + result);
                    break;
                default:
                    LordedexMeLog.i(TAG, "CHECK_PHASE startCall() startCallThread run() Audio");
                    result = mSession.callAudio(getRemotePartyUri(), codecKey, codecValue, ipAddress, flags);
                    LordedexMeLog.i(TAG, "CHECK_PHASE startCall() startCallThread run() Video resultAudio=" + result);
                    break;
            }
        }
    }

    /**
     * Sets the fake state at once, then calls callFake on a new thread with the remote URI, the
     * audio codec list and 1 when the network type is 2G or 0 otherwise. No video codecs are
     * passed, and startCall later clears the fake state.
     */
    public void startFakeCall() {
        inFakeCallState = true;
        new Thread("startFakeCallThread") {
            @Override
            public void run() {
                final MapEntry<String, String> mapEntry = getAudioAndVideoCodecs();
                final NetUtils.NetworkType networkType = NetUtils.getNetworkType();
                final boolean is2G = NetUtils.NetworkType.TBIReachableVia2G.equals(networkType);
                final int is3GPP = (is2G ? 1 : 0);
                final String codecKey = mapEntry.getKey();
                mSession.callFake(getRemotePartyUri(), codecKey, is3GPP, 0);
            }
        }.start();
    }

    /**
     * Sends both codec lists and, on newer API levels, the last IP address through
     * CallSession.trying; its result is not passed back.
     */
    public void trying() {
        final MapEntry<String, String> mapEntry = getAudioAndVideoCodecs();

        String ipAddress = null;
        if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            ipAddress = LordedexMeEngine.getInstance().getNetworkService().getLastIpAddress();
        }

        mSession.trying(mapEntry.getKey(), mapEntry.getValue(), ipAddress);
    }

    @Override
    public InviteSession getSession() {
        return mSession;
    }

    @Override
    public LordedexMeRecent getLordedexMeRecent() {
        return lordedexMeRecent;
    }
    //endregion

    //region [ Private methods ]--------------------------------------------------------------------
    private boolean initializeConsumersAndProducers() {
        LordedexMeLog.d(TAG, "initializeConsumersAndProducers()");
        if (mConsumersAndProducersInitialzed) {
            return true;
        }

        if (mMediaType != LordedexMeMediaType.Audio && mMediaType != LordedexMeMediaType.AudioVideo) {
            return false;
        }

        mAudioConsumer = new LordedexMeProxyAudioConsumer(new ProxyAudioConsumer());
        mAudioConsumer.setSipSessionId(super.getId());

        mAudioProducer = new LordedexMeProxyAudioProducer(new ProxyAudioProducer());
        mAudioProducer.setSipSessionId(super.getId());
        LordedexMeLog.e("sssssssssssff", "init ProxyVideoConsumer" + super.getId());
        mVideoConsumer = new LordedexMeProxyVideoConsumer(new ProxyVideoConsumer());
        mVideoProducer = new LordedexMeProxyVideoProducer(new ProxyVideoProducer());
        mConsumersAndProducersInitialzed = true;

        return true;
    }

    //region [ Camera ]-----------------------------------------------------------------------------
    public Context getContext() {
        return mContext;
    }

    public void setContext(final Context context) {
        mContext = context;
    }

    /**
     * Does nothing before the proxies exist; with a consumer present, view must be non-null
     * because its tag and id are logged before startPreview.
     */
    public final void startVideoConsumerPreview(Context context, NativeGL20RendererYUV view) {
        if(mVideoConsumer != null) {
            LordedexMeLog.i("startStopRemoteVideo__", "startVideoConsumerPreview mVideoConsumer != null -  " + view.getTag() + " id -  " + view.getId() + " " + view.hashCode());
            mVideoConsumer.startPreview(context, view);
        }
    }

    public void remoteVideoOff() {
        if(mVideoConsumer != null) {
            mVideoConsumer.clearView();
        }
    }

    /**
     * Starts the local preview and then the producer callback; without a video producer it does
     * nothing.
     */
    public final void startVideoProducerPreview(MyProxyVideoProducerPreview view, Context context) {
        if (mVideoProducer != null) {
            mVideoProducer.startPreview(view, context);
            mVideoProducer.startCallback();
        }
    }

    public boolean isSendingVideo() {
        return mSendingVideo;
    }

    /**
     * Turning video off after it was on stops the producer callback; turning it on does not start
     * the callback here, which startVideoProducerPreview does. The wrapper hears only about
     * changes, e.g. on followed by on sends nothing.
     */
    public void setSendingVideo(boolean on) {
        if(this.mVideoProducer != null) {
            if(mSendingVideo && !on) {
                this.mVideoProducer.stopCallback();
            }
        }

        if(mSendingVideo != on) LordedexMeWrapper.videoOn(on);
        this.mSendingVideo = on;
    }

    public void toggleCamera(boolean front) {
        if (mVideoProducer != null) {
            mVideoProducer.toggleCamera(front);
        }
    }

    public void toggleCamera() {
    }

    public boolean isFrontFacingCameraEnabled() {
        return mVideoProducer != null && mVideoProducer.isFrontFacingCameraEnabled();
    }

    /**
     * Both rotation queries return 0 when no video producer exists.
     */
    public int compensCamRotation(boolean front) {
        return mVideoProducer != null ? mVideoProducer.compensCamRotation(front) : 0;
    }

    public int camRotation(boolean front, int cameraId) {
        return mVideoProducer != null ? mVideoProducer.getNativeCameraHardRotation(front, cameraId) : 0;
    }

    public void setRotation(int rotation) {
        if(mVideoProducer != null) {
            mVideoProducer.setRotation(rotation);
        }
    }
    //endregion

    //region [ Speaker ]----------------------------------------------------------------------------
    public void setSpeakerphoneOn(boolean value) {
        if (mAudioProducer != null) {
            mAudioProducer.setSpeakerphoneOn(value);
        }
        if (mAudioConsumer != null) {
            mAudioConsumer.setSpeakerphoneOn(value);
        }
    }

    /**
     * Switches the audio mode to MODE_IN_COMMUNICATION for true and MODE_NORMAL for false;
     * setState calls it with true on entering IN_CALL and with false on entering TERMINATED.
     */
    public void setModeInCall(boolean value) {
        final AudioManager audioManager = LordedexMeApplication.getAudioManager();
        if (value) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
        else {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }
    //endregion

    @Override
    public boolean isActive() {
        return mState != InviteState.TERMINATED;
    }

    @Override
    public int compareTo(final LordedexMeSignallingSession s) {
        return 0;
    }

    @Override
    public void setState(final InviteState state) {
        if (mState == state) {
            return;
        }

        super.setState(state);
        switch (state) {
            // The audio mode changes before media starts; the producer is prepared with the
            // current route id before the consumer, then the consumer starts before the producer.
            // Audio starts only if initMedia or handleMediaUpdate built the audio proxies before
            // this transition.
            case IN_CALL:
                setModeInCall(true);

                LordedexMeMediaRoutingType presentZRType = LordedexMeEngine.getInstance().getLordedexMeMediaRoutingService().getCurrentRoutingType();
                LordedexMeLog.i(TAG, "AUDIO-ROUT AppMediaRoutingType = " + presentZRType);

                LordedexMeEngine.getInstance().getLordedexMeMediaRoutingService().getLordedexMeMediaRoutingObservable().addMediaRoutingListener(this);
                LordedexMeEngine.getInstance().getLordedexMeMediaRoutingService().getLordedexMeHeadsetObservable().addHeadsetListener(this);

                LordedexMeLog.i(TAG, "AUDIO-ROUT Listeners Added");

                if(mAudioProducer != null && mAudioConsumer != null) {
                    int zrID = LordedexMeEngine.getInstance().getLordedexMeMediaRoutingService().getCurrentRoutingType().getId();
                    mAudioProducer.prepareCallback(zrID);
                    mAudioConsumer.prepareCallback();

                    mAudioConsumer.startCallback();
                    mAudioProducer.startCallback();
                }
                // The video producer is only prepared here; its callback starts from
                // startVideoProducerPreview.
                if(mVideoProducer != null) {
                    mVideoProducer.prepareCallback();
                }
                break;
            // Listeners are removed before the proxies stop. All four proxies are stopped and
            // nulled together when the audio consumer exists, matching how
            // initializeConsumersAndProducers builds them as a set.
            case TERMINATED:
                LordedexMeEngine.getInstance().getLordedexMeMediaRoutingService().getLordedexMeMediaRoutingObservable().removeMediaRoutingListener(this);
                LordedexMeEngine.getInstance().getLordedexMeMediaRoutingService().getLordedexMeHeadsetObservable().removeHeadsetListener(this);

                LordedexMeLog.i(TAG, "AUDIO-ROUT Listeners Removed");

                if (mAudioConsumer != null) {
                    mAudioConsumer.stopCallback();
                    mAudioConsumer = null;

                    mAudioProducer.stopCallback();
                    mAudioProducer = null;

                    mVideoConsumer.stopCallback();
                    mVideoConsumer = null;

                    mVideoProducer.stopCallback();
                    mVideoProducer = null;
                }
                deInitializeMediaSession();

                // The audio mode returns to normal last, after media has stopped.
                setModeInCall(false);
                break;
        }
        super.setChangedAndNotifyObservers(this);
    }

    private void deInitializeMediaSession() {
    }

    /**
     * Stops both video callbacks and clears mSendingVideo directly, so unlike
     * setSendingVideo(false) no videoOn call reaches the wrapper.
     */
    public void stopVideo() {
        mSendingVideo = false;
        if(mVideoConsumer != null) {
            mVideoConsumer.stopCallback();
        }
        if(mVideoProducer != null) {
            mVideoProducer.stopCallback();
        }
    }

    public long getStartTime() {
        return lordedexMeRecent.getStartTime();
    }

    /**
     * Returns false once the connection state is TERMINATED; otherwise answers with the same codec
     * lists used for outgoing calls and returns the CallSession's result.
     */
    public boolean acceptCall() {
        final boolean terminated = (getConnectionState() == LordedexMeSignallingSession.ConnectionState.TERMINATED);
        if (terminated) {
            return false;
        }

        final MapEntry<String, String> mapEntry = getAudioAndVideoCodecs();

        String ipAddress = null;
        if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            ipAddress = LordedexMeEngine.getInstance().getNetworkService().getLastIpAddress();
        }
        boolean success = mSession.accept(mapEntry.getKey(), mapEntry.getValue(), ipAddress);
        return success;
    }

    private boolean is2G() {
        final TelephonyManager manager = (TelephonyManager) LordedexMeApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        final int state = manager.getNetworkType();
        return (state == TelephonyManager.NETWORK_TYPE_EDGE || state == TelephonyManager.NETWORK_TYPE_GPRS);
    }

    /**
     * Picks a semicolon-separated list by computing power: below 3000000 a two-entry list, below
     * 5000000 three entries, otherwise six. On a 2G network the top tier is replaced by a
     * four-entry list while lower tiers keep theirs, e.g. 4000000 on 2G gives
     * "vp8;vp8.1;vp8_conf".
     */
    private String getVideoCodecs(final int computingPower) {
        String R1_vp = computingPower < 3000000 ? "vp8.1;vp8_conf" :  computingPower < 5000000 ? "vp8;vp8.1;vp8_conf" : "vp8.5;vp8.4;vp8.5_2g;vp8;vp8.1;vp8_conf";
        final NetUtils.NetworkType networkType = NetUtils.getNetworkType();
        switch (networkType) {
            case TBIReachableVia2G:
                if (computingPower >= 5000000) {
                    R1_vp = "vp8.5_2g;vp8;vp8.1;vp8_conf";
                }
                break;
        }
        return R1_vp;
    }

    /**
     * Starts from one of two full lists chosen by whether getAudioBlockCountry() is 0, which
     * mainly reorders the same entries. Below 3000000 a shorter list replaces it. Only when that
     * value is 0 do a 2G network and then VoIP override the choice, VoIP last, so a VoIP call then
     * always gets "opus8_16;opus8_8;gsm;gsm_2g;gsm_abc;speex". With a non-zero value and power
     * 2000000 the result is "opus_abc;gsm_abc;gsm;gsm_2g;speex".
     */
    private String getAudioCodecs(final int computingPower) {
        boolean allCountryEnabled = LordedexMeWrapper.getAudioBlockCountry() == 0;
        String R1_ap = allCountryEnabled ? "opus16_16;opus16_8;opus8_16;opus8_8;gsm;gsm_2g;opus_abc;gsm_abc;speex" : "opus_abc;gsm_abc;opus16_16;opus16_8;opus8_8;opus8_16;gsm;gsm_2g;speex";
        if (computingPower < 3000000) {
            if (allCountryEnabled) {
                R1_ap = "opus16_8;opus8_8;opus_abc;gsm;gsm_2g;gsm_abc;speex";
            }
            else {
                R1_ap = "opus_abc;gsm_abc;gsm;gsm_2g;speex";
            }
        }
        if (allCountryEnabled) {
            final NetUtils.NetworkType networkType = NetUtils.getNetworkType();
            switch (networkType) {
                case TBIReachableVia2G:
                    if (computingPower < 3000000) {
                        R1_ap = "opus16_8;opus8_8;opus_abc;gsm_2g;gsm_abc;speex";
                    }
                    else {
                        R1_ap = "opus16_8;opus8_8;gsm_2g;opus_abc;gsm_abc;speex";
                    }
                    break;
            }

            if (isVoipCall()) {
                R1_ap = "opus8_16;opus8_8;gsm;gsm_2g;gsm_abc;speex";
            }
        }
        return R1_ap;
    }
    //endregion

    private MapEntry<String, String> getAudioAndVideoCodecs() {
        final int computingPower = LordedexMeApplication.getComputingPower();
        final String R1_vp = getVideoCodecs(computingPower);
        String R1_ap = getAudioCodecs(computingPower);
        // strip a leading and a trailing separator
        if (R1_ap.startsWith(";")) {
            R1_ap = R1_ap.substring(1);
        }
        final String codes_str;
        if (R1_ap.endsWith(";")) {
            codes_str = R1_ap.substring(0, R1_ap.length() - 1);
        }
        else {
            codes_str = R1_ap;
        }

        final MapEntry<String, String> mapEntry = new MapEntry<>();
        mapEntry.setKey(codes_str);
        mapEntry.setValue(R1_vp);
        return mapEntry;
    }

    // region [ Hangup ]-----------------------------------------------------------------------------
    public boolean hangUpCall() {
        synchronized (signallingMonitor) {
            LordedexMeLog.i("HANG_UP_CALL_LOG","hangUpCall___");
            LordedexMeLog.i(TAG, "PING-PONG !!!!!Hang Up " + mSession);
            final boolean result ;
            if (mState.equals(InviteState.TERMINATED)) {// close
                result= mSession.closeCall();
                LordedexMeLog.i(TAG, "PING-PONG Hangup closeCall Session Id = " + mSession.getId());
            }
            else if (mState.equals(InviteState.INCOMING) && !super.isConnected()) {
                LordedexMeLog.i(TAG, "PING-PONG !!!!!Hang Up REJECT" + mSession);
                result= mSession.reject();
            }else {
                LordedexMeLog.i(TAG, "PING-PONG !!!!!Hang Up hangup" + mSession);
                result= mSession.hangup(mState);
            }
            return result;
        }
    }

    /**
     * Passes the current state to CallSession.hangupFake under the shared monitor, with no state
     * check of its own.
     */
    public boolean hangUpFakeCall() {
        synchronized (signallingMonitor) {
            LordedexMeLog.i(TAG, "PING-PONG !!!!!hangUpFakeCall " + mSession);
            final boolean result = mSession.hangupFake(mState);

            return result;
        }
    }

    /**
     * Passes the current state to CallSession.hangupAnswering under the shared monitor.
     */
    public boolean hangupAnsweringCall() {
        synchronized (signallingMonitor) {
            LordedexMeLog.i(TAG, "PING-PONG !!!!!hangUpAnsweringCall " + mSession);
            final boolean result = mSession.hangupAnswering(mState);

            return result;
        }
    }

    /**
     * Passes the current state to CallSession.hangupCallResult under the shared monitor.
     */
    public boolean hangupCallResult() {
        synchronized (signallingMonitor) {
            LordedexMeLog.i(TAG, "PING-PONG !!!!!hangupCallResult " + mSession);
            final boolean result = mSession.hangupCallResult(mState);

            return result;
        }
    }

    /**
     * A TERMINATED call is closed rather than failed; otherwise fail receives the state and
     * whether the signalling side is connected. The suicide tasks call this from the timer's
     * thread, and the monitor keeps it from overlapping a hang-up running on another thread.
     */
    public boolean failCall() {
        synchronized (signallingMonitor) {
            LordedexMeLog.i(TAG, "!!!!!FAIL " + mSession);
            final boolean result = mState.equals(InviteState.TERMINATED) ? mSession.closeCall() : mSession.fail(mState, super.isConnected());

            return result;
        }
    }

    /**
     * Closes the call in any state, with no state check.
     */
    public boolean closeCall() {
        synchronized (signallingMonitor) {
            final boolean result = mSession.closeCall();
            return result;
        }
    }
    // endregion

    // region [ Hold ]---------------------------------------------------------------------------
    public boolean holdCall() {
        if (isActive() && !isLocalHeld()) {
            setLocalHold(true);

            if(mAudioProducer != null) {
                mAudioProducer.setOnPause(mLocalHold || mRemoteHold);
            }

            if(mVideoProducer != null) {
                LordedexMeLog.i(TAG, "PING-PONG holdCall() mVideoProducer.setOnPause");
                mVideoProducer.setOnPause(mLocalHold || mRemoteHold);
            }

            if(mAudioConsumer != null) {
                mAudioConsumer.pauseCallback();
            }

            return mSession.hold();
        }
        return false;
    }

    /**
     * Sets the remote hold and pauses media without checking isActive or whether a remote hold was
     * already in place.
     */
    public void remoteHold() {
        setRemoteHold(true);
        if(mAudioProducer != null) {
            mAudioProducer.setOnPause(mLocalHold || mRemoteHold);
        }

        if(mVideoProducer != null) {
            LordedexMeLog.i(TAG, "PING-PONG remoteHold() mVideoProducer.setOnPause");
            mVideoProducer.setOnPause(mLocalHold || mRemoteHold);
        }

        if(mAudioConsumer != null) {
            mAudioConsumer.pauseCallback();
        }

    }

    /**
     * Clears only the local hold: with a remote hold still set, the producers stay paused and the
     * audio consumer stays paused, e.g. local false and remote true still gives a pause of true.
     * Returns false unless the call is active and was held locally.
     */
    public boolean resumeCall() {
        if (isActive()) {
            if(isLocalHeld()) {
                setLocalHold(false);

                if(mAudioProducer != null) {
                    mAudioProducer.setOnPause(mLocalHold || mRemoteHold);
                }

                if(mVideoProducer != null) {
                    LordedexMeLog.i(TAG, "PING-PONG resumeCall() mVideoProducer.setOnPause");
                    mVideoProducer.setOnPause(mLocalHold || mRemoteHold);
                }

                if(mAudioConsumer != null && !mLocalHold && !mRemoteHold) {
                    mAudioConsumer.unPauseCallback();
                }

                return mSession.resume();
            }
        }
        return false;
    }

    /**
     * Mirror of resumeCall for the remote flag; audio playback resumes only when neither side
     * holds.
     */
    public void remoteUnHold() {
        setRemoteHold(false);
        if(mAudioProducer != null) {
            mAudioProducer.setOnPause(mLocalHold || mRemoteHold);
        }
        if(mVideoProducer != null) {
            LordedexMeLog.i(TAG, "PING-PONG remoteUnHold() mVideoProducer.setOnPause");
            mVideoProducer.setOnPause(mLocalHold || mRemoteHold);
        }

        if(mAudioConsumer != null && !mLocalHold && !mRemoteHold) {
            mAudioConsumer.unPauseCallback();
        }
    }
    // endregion

    public boolean isOnMute() {
        return mAudioProducer != null && mAudioProducer.isOnMute();
    }

    public void setOnMute(boolean on) {
        if(mAudioProducer != null) {
            mAudioProducer.setOnMute(on);
        }
    }

    /**
     * Passes the string unchanged to the CallSession and returns its result.
     */
    public boolean sendDTMF(String string) {
        return mSession.sendDTMF(string);
    }

    /**
     * Keeps the raw string even when parsing fails; on an IOException from Jackson the earlier
     * parsed callInfo stays as it was.
     */
    public void setCallInfo(String callInfo) {
        this.callInfoString = callInfo;
        ObjectMapper mapper = new ObjectMapper();
        LordedexMeLog.i(TAG, "SETTING CALLINFO!!!!!"+callInfo);
        try {
            this.callInfo = mapper.readValue(callInfo, new TypeReference<CallInfo>(){});
        } catch (IOException e) {
            LordedexMeLog.i(TAG, "CALL INFO FAIL!!!!!"+callInfo);
            LordedexMeLog.e(TAG, e.getMessage(), e);
        }
    }

    public CallInfo getCallInfo() {
        return callInfo;
    }

    /**
     * The push flag lives on the CallSession, so isFromPush reads it back from there.
     */
    public void setFromPush(boolean fromPush) {
        mSession.setFromPush(fromPush);
    }

    public boolean isFromPush() {
        return mSession.isFromPush();
    }

    public boolean isVoipCall() {
        return mSession.isVoip();
    }

    public boolean isRedirected() {
        return isRedirected;
    }

    public void setRedirected(boolean isRedirected) {
        this.isRedirected = isRedirected;
    }

    /**
     * Preview width and height are both 0 when no video producer exists.
     */
    public int getCameraPreviewWidth() {
        if (mVideoProducer != null) {
            return mVideoProducer.getPreviewWidth();
        }
        return 0;
    }

    public int getCameraPreviewHeight() {
        if (mVideoProducer != null) {
            return mVideoProducer.getPreviewHeight();
        }
        return 0;
    }

    public boolean isRemoteVideoOn() {
        if (mVideoConsumer != null) {
            return mVideoConsumer.isVideoOn();
        }
        return false;
    }

    public void setRemoteVideoOff() {
        if (mVideoConsumer != null) {
            mVideoConsumer.setVideoOff();
        }
    }

    /**
     * Builds the proxies when the media type allows, then initializes the video consumer if one
     * exists; it has to run before the session enters IN_CALL for setState to start audio.
     */
    public void initMedia() {
        initializeConsumersAndProducers();
        if(mVideoConsumer != null) {
            mVideoConsumer.initMedia();
        }
    }

    public static String getTag() {
        return TAG;
    }

    public boolean isLocalCall() {
        return localCall;
    }

    public void setLocalCall(boolean localCall) {
        this.localCall = localCall;
    }

    /**
     * Reapplies headset routing through audioRoutedToHeadset when the routing service still
     * reports audio going by headset; otherwise it does nothing.
     */
    @Override
    public void onHeadsetDisconnected() {
        LordedexMeLog.i(TAG, "AUDIO-ROUT onHeadsetDisconnected()");
        if (LordedexMeEngine.getInstance().getLordedexMeMediaRoutingService().isAudioGoesByHeadset()) {
            LordedexMeLog.i(TAG, "AUDIO-ROUT onHeadsetConnected() isAudioGoesByHeadset() = true");
            audioRoutedToHeadset();
        }
    }

    @Override
    public void onHeadsetConnected() {
        LordedexMeLog.i(TAG, "AUDIO-ROUT onHeadsetConnected()");
        try {
            Thread.sleep(500);
        } catch (Exception e) {

        }
        if (LordedexMeEngine.getInstance().getLordedexMeMediaRoutingService().isAudioGoesByHeadset()) {
            LordedexMeLog.i(TAG, "AUDIO-ROUT onHeadsetConnected() isAudioGoesByHeadset() = true");
            audioRoutedToHeadset();
        }
    }

    @Override
    public void audioRoutedToBluetooth() {
        LordedexMeMediaRoutingType zrType = LordedexMeMediaRoutingType.ROUTING_BLUETOOTH;
        if(mAudioProducer != null) mAudioProducer.changeRoute(zrType.getId());
        LordedexMeLog.i(TAG, "AUDIO-ROUT AppMediaRoutingType = " + zrType);
        LordedexMeLog.i(TAG, "AUDIO-ROUT audioRoutedToBluetooth()");
    }

    @Override
    public void audioRoutedToHeadset() {
        AudioProcessSettings current = AudioSettingsUtils.getCurrentAudioSettings();
        LordedexMeMediaRoutingType zrType = LordedexMeMediaRoutingType.ROUTING_HEADSET_HARDWARE_CONNECTED;
        if (current.headsetOff) {
            zrType = LordedexMeEngine.getInstance().getLordedexMeMediaRoutingService().getCurrentRoutingType();
        }

        if(mAudioProducer != null) mAudioProducer.changeRoute(zrType.getId());
        LordedexMeLog.i(TAG, "AUDIO-ROUT AppMediaRoutingType = " + zrType);
        LordedexMeLog.i(TAG, "AUDIO-ROUT audioRoutedToHeadset()");
    }

    @Override
    public void audioRoutedToSpeakerPhone() {
        LordedexMeMediaRoutingType zrType = LordedexMeMediaRoutingType.ROUTING_SPEAKER;
        if(mAudioProducer != null) mAudioProducer.changeRoute(zrType.getId());
        LordedexMeLog.i(TAG, "AUDIO-ROUT AppMediaRoutingType = " + zrType);
        LordedexMeLog.i(TAG, "AUDIO-ROUT audioRoutedToSpeakerPhone()");
    }

    public boolean isInFakeCallState() {
        return inFakeCallState;
    }

    public boolean isWasFake() {
        return wasFake;
    }

    public void setAudioEventReceived(boolean audioEventReceived) {
        this.audioEventReceived = audioEventReceived;
    }

    public boolean isAudioEventReceived() {
        return audioEventReceived;
    }

    public boolean isAcceptEventReceived() {
        return acceptEventReceived;
    }

    public void setAcceptEventReceived(boolean acceptEventReceived) {
        this.acceptEventReceived = acceptEventReceived;
    }

    /**
     * Starts a new 45000 ms deadline counted from this call and cancels the first timer and its
     * task if still pending, so from then on the extended task alone can fail the call.
     */
    public void setTimerSuicideExtended() {
        mTimerSuicideExtended = new LordedexMeTimer("AV session suicide timer");
        mTimerSuicideExtended.schedule(mTimerTaskSuicideExtended, EXTENDED_SUICIDE_TIMER_DELAY);
        if (mTimerSuicide != null) {
            mTimerSuicide.cancel();
            mTimerSuicide.purge();
            mTimerSuicide = null;
            if (mTimerTaskSuicide != null) {
                mTimerTaskSuicide.cancel();
            }
        }
    }

    public void pushBlankPacket(){}
//endregion

    public interface ReleaseSessionistener {
        void onRemoveSession(String callId);
    }
}
