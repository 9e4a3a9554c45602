/*
 * Runs the conference-call screen: it finds the active AV session, shows the group avatar, member
 * names and a once-a-second call timer, and lays out one tile per remote member in a grid. Remote
 * members join and leave through app-local broadcasts, which add or remove tiles and their native
 * renderers in the NativeGLRenders registry under the member id. A tile with video can be tapped
 * to move its stream into one shared big renderer; the two views swap view ids and the registry
 * entry is re-pointed, so frames follow the swap. The static mAVSession is shared by all handlers,
 * and startVideo, saved across recreation, tells onResume whether to restart the local camera
 * preview.
 */
package com.zalrebex.lordedex.screens.phone;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.MainLordedexMeActivity;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.new_adapters.glide.loaders.AvatarLoader;
import com.zalrebex.lordedex.call.CallHelper;
import com.zalrebex.lordedex.screens.CallingFragmentActivity;
import com.zalrebex.lordedex.screens.ConfCallMembersAvatarLoader;
import com.zalrebex.lordedex.screens.HomeActivity;
import com.zalrebex.lordedex.screens.ProximityBaseScreen;
import com.zalrebex.lordedex.screens.contacts.ScreenTabContacts;
import com.zalrebex.lordedex.screens.phone.event.LordedexMeUIEventProcessor;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.enums.ConfCallCallBackType;
import com.zalrebex.pinngleme.core.events.LordedexMeUIEventArgs;
import com.zalrebex.pinngleme.core.media.MyProxyVideoProducerPreview;
import com.zalrebex.pinngleme.core.media.NativeGLRenders;
import com.zalrebex.pinngleme.core.media.video.NativeGL20RendererYUV;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeNumber;
import com.zalrebex.pinngleme.core.model.contact.Profile;
import com.zalrebex.pinngleme.core.model.sms.ConfMemberItem;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeProfileServiceImpl;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStorageService;
import com.zalrebex.pinngleme.core.signal.LordedexMeAVSession;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.LordedexMeTimer;
import com.zalrebex.pinngleme.core.wrapper.LordedexMeWrapper;
import com.ralsaren.models.ConfBigVideoResolutionModel;
import com.google.gson.Gson;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Fragment that also takes call UI events through processUIEvent; each event either tears down the
 * timers or restarts the timer and session lookup.
 */
public class ConferancCallSreen extends ProximityBaseScreen implements LordedexMeUIEventProcessor {

    protected static final String TAG = "CONFERANCE_CALL";
    private int screenWidth;
    private int screenHeight;
    private boolean isMinimize;
    private LordedexMeTimer suggestionTimer;
    private LordedexMeTimer audioTimer;
    private LinearLayout muteCallContainer;
    private ImageView videoConferenceImageView;
    private TextView timerTextView;
    private TextView displayNameView;
    private ImageView viewCallTryingImageViewAvatar;
    private ImageView minimizeConfCall;
    private LinearLayout endCallButton;
    private LinearLayout optionsLayout;
    private ImageView speakerImageView;
    private ImageView inviteNewMember;
    private ImageView muteCallImageView;
    private RelativeLayout localVideoRelativeLayout;
    /**
     * Public and static, so it outlives this fragment and is read and written by the click
     * handlers, receivers and UI events; it is null until a session lookup finds one.
     */
    public static LordedexMeAVSession mAVSession;
    private BroadcastReceiver updateUiReceiver;
    private BroadcastReceiver endCallReceiver;
    private BroadcastReceiver activeUsersUiREceiver;
    private BroadcastReceiver addMemberCallBackReceiver;
    private BroadcastReceiver joinMemberListReciver;
    private MyProxyVideoProducerPreview mViewLocalVideoPreview;
    private LordedexMeConversation lordedexMeConversation;
    private CallingFragmentActivity.ConferanceCallListener conferanceCallListener;
    private String number;
    private long updatedTime;
    /**
     * Set when the fragment is created, so taps on a member tile in the first 500 ms are also
     * dropped by the debounce in the tile click handler.
     */
    private long lastMemberItemClickedTime = System.currentTimeMillis();
    private LordedexMeTimer mTimerInCall;
    private TimerTask audioTimerTask = null;
    /**
     * Shared big-video renderer, found lazily by its "big_video_gl" tag on the first tile click;
     * its view id is either R.id.conf_hold_gl when idle or the id of the member it shows.
     */
    NativeGL20RendererYUV bigVideoGL = null;
    /**
     * Member whose stream was in the big view just before a swap, kept so it can be sent back to
     * its small tile.
     */
    ConfMemberItem currentConfMemberItem = null;
    private ConfCallMembersAvatarLoader avatarInitialLoader = null;
    /**
     * Keyed by member id as a decimal string; each value is that member's highlight view, which
     * manageBlinkEffect flashes when the member is reported active.
     */
    private Map<String, View> membersView = new HashMap<>();
    /**
     * Tile renderer tags: BIG_VIDO_ON_TAG marks the small tile whose stream is currently drawn in
     * the big renderer, BIG_VIDO_OFF_TAG marks a tile drawing its own stream.
     */
    private String BIG_VIDO_OFF_TAG = "BIG_VIDO_OFF_TAG";
    private String BIG_VIDO_ON_TAG = "BIG_VIDO_ON_TAG";
    static boolean clicked = false;
    private View view;
    private TimerTask mTimerTaskInCall = null;
    private LordedexMeTimer mTimerTaskSpeakerLayout = null;
    /**
     * Member count that decides whether the invite button is shown; it is hidden from 4 upward.
     */
    int memebersCount = 0;
    /**
     * True means the next tap on the video button turns the local camera on; false means the
     * camera is on and onResume should restart it.
     */
    private boolean startVideo = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Restores the camera flag saved by onSaveInstanceState, so a recreated screen reopens the
        // camera if it was on.
        if (savedInstanceState != null) {
            startVideo = savedInstanceState.getBoolean("startVideo");
        }

        LordedexMeLog.i(TAG, "#callScreen onCreateView");
        changeStatusBarColor();

        view = inflater.inflate(R.layout.conferans_call_screen, container, false);
        avatarInitialLoader = new ConfCallMembersAvatarLoader(getContext(), R.drawable.chat_default_avatar);
        clicked = false;
        setHasOptionsMenu(false);
        timerTextView = view.findViewById(R.id.timer_text_view);
        displayNameView = view.findViewById(R.id.incall_display_name);
        endCallButton = view.findViewById(R.id.end_call_button);

        viewCallTryingImageViewAvatar = view.findViewById(R.id.view_call_trying_imageView_avatar);
        minimizeConfCall = view.findViewById(R.id.minimize_conf_call);
        optionsLayout = view.findViewById(R.id.options_layout);
        speakerImageView = view.findViewById(R.id.speaker_image_view);
        inviteNewMember = view.findViewById(R.id.invite_new_member);
        muteCallContainer = view.findViewById(R.id.microphone_button_layout);
        muteCallImageView = view.findViewById(R.id.microphone_button);
        videoConferenceImageView = view.findViewById(R.id.turn_on_video);
        mViewLocalVideoPreview = view.findViewById(R.id.view_call_incall_video_FrameLayout_local_video);
        localVideoRelativeLayout = view.findViewById(R.id.local_video_relative_layout);

        // The flag is passed straight through, so one tap starts the camera when startVideo is
        // true and stops it when false; startStopVideo flips the flag itself.
        videoConferenceImageView.setOnClickListener(v -> {
            startStopVideo(startVideo);
        });

        muteCallContainer.setOnClickListener(v -> {
            startStopMute(muteCallImageView);
        });

        // Reads the stored screen size with 0 as the default; screenWidth later sizes the local
        // preview as a quarter of its value.
        screenHeight = getConfigurationService().getInt("SCREEN_HEIGHT.com.beint.lordedex.core.c.b", 0);
        screenWidth = getConfigurationService().getInt("SCREEN_WIDHT.com.beint.lordedex.core.c.b", 0);
        // The conference conversation is looked up from a group name kept in configuration; with
        // no stored name the lookup runs with an empty string and the conversation may be null,
        // which most member helpers check.
        this.lordedexMeConversation = getStorageService().getConversationItemByChat(getConfigurationService().getString("com.zalrebex.lordedex.CONFERENCE_CALL_GROUP_NAME", ""));

        calculateMembersCount();

        endCallButton.setOnClickListener(endCallListener);

        // Resolves the first active session before any receiver is registered, so the broadcast
        // handlers and button listeners below find mAVSession already set when a call is live.
        handleSipEventInCall(null, view);

        updateUiReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Of all these extras only joined, vStreamId and confMemberItem steer what
                // happens; vStreamId is parsed as an int and used as the member's view id.
                byte[] membersList = intent.getByteArrayExtra("com.zalrebex.lordedex.ACTIVE_USERS_ARRAY_LIST");
                String roomId = intent.getStringExtra("com.zalrebex.lordedex.CONF_CALL_ROOM_ID");
                String from = intent.getStringExtra("from");
                String vStreamId = intent.getStringExtra("vStreamId");
                ConfMemberItem confMemberItem = (ConfMemberItem) intent.getSerializableExtra("confMemberItem");
                boolean joined = intent.getBooleanExtra("joined", false);
                Log.e(TAG, "updateUiReceiver___ " + from + " : " + vStreamId + " : joined -" + joined + " : ");

                // On join, a tile is created if absent, the big view is checked in case this
                // member just stopped video, and remote video is started on the renderer that now
                // carries the member id; on leave, the tile and its blink entry are dropped.
                if (joined) {
                    addAndReturnNewGl(confMemberItem);
                    checkBigVideoState(confMemberItem);
                    startStopRemoteVideo(true, getviewbyAVSessionId(Integer.valueOf(vStreamId)));
                } else {
                    removeMemberVideoView(Integer.valueOf(vStreamId));
                    membersView.remove(vStreamId);
                }

                boolean isVideoOn = false;
                List<ConfMemberItem> confMemberList = Engine.getInstance().getMessagingService().getConfMemberList();
                // Scans every conference member and stops at the first with video on; any video in
                // the call switches audio to the speakerphone, otherwise back to the earpiece, and
                // the speaker icon follows.
                for (ConfMemberItem confMemberItem2 : confMemberList) {
                    if (confMemberItem2.getVideoOn() == 1) {
                        isVideoOn = true;
                        break;
                    }
                }
                if (isVideoOn) {
                    LordedexMeApplication.getAudioManager().setSpeakerphoneOn(true);
                    if (getCurrentAvSession() != null) {
                        getCurrentAvSession().setSpeakerphoneOn(true);
                    }
                    speakerImageView.setImageResource(R.drawable.conf_call_un_mute);
                } else {
                    LordedexMeApplication.getAudioManager().setSpeakerphoneOn(false);
                    if (getCurrentAvSession() != null) {
                        getCurrentAvSession().setSpeakerphoneOn(false);
                    }
                    speakerImageView.setImageResource(R.drawable.conf_call_mute);
                }

                // Same rule as calculateMembersCount: joined set size when non-empty, else stored
                // members plus one for the local user. Example: joined set empty and 2 stored
                // members gives 3, so the invite button stays visible.
                memebersCount = getMessagingService().getJoinedMembersList().size() != 0 ? getMessagingService().getJoinedMembersList().size() : (lordedexMeConversation != null ? getMessagingService().getConfMemberList(lordedexMeConversation.getConversationJid()).size() + 1 : 0);
                if (memebersCount >= 4) {
                    inviteNewMember.setVisibility(View.GONE);
                } else {
                    inviteNewMember.setVisibility(View.VISIBLE);
                }

                displayNameView.setText(getMembersNames());
            }
        };

        endCallReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String callId = intent.getStringExtra("com.zalrebex.lordedex.FINISH_CALL_CALL_ID");
                // Hangs up only when the finished call's id equals the current session id;
                // broadcasts for other calls are ignored.
                if (callId != null && mAVSession != null && callId.equals(mAVSession.getId())) {
                    hangUpCall();
                }
            }
        };

        // Not exported, so only the app's own broadcasts reach these receivers. All five are
        // unregistered in onDestroyView.
        ContextCompat.registerReceiver(getActivity(), endCallReceiver, new IntentFilter("com.zalrebex.lordedex.FINISH_CALL_AFTER_END_CALL_MESSAGE"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), updateUiReceiver, new IntentFilter("com.zalrebex.lordedex.UPDATE_CONF_CALL_UI_AFTER_JOIN"), ContextCompat.RECEIVER_NOT_EXPORTED);

        // Each broadcast carries the ids of members currently active, one per byte, and their
        // tiles are flashed.
        activeUsersUiREceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                byte[] activeUserIds = intent.getByteArrayExtra("com.zalrebex.lordedex.ACTIVE_USERS_ARRAY_LIST");
                manageBlinkEffect(activeUserIds);
            }
        };

        ContextCompat.registerReceiver(getActivity(), activeUsersUiREceiver, new IntentFilter("com.zalrebex.lordedex.ACTIVE_USERS_UI_BRODCAST"), ContextCompat.RECEIVER_NOT_EXPORTED);

        // Any change of the joined list only recomputes the member count and invite button
        // visibility.
        joinMemberListReciver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                calculateMembersCount();
            }
        };

        ContextCompat.registerReceiver(getActivity(), joinMemberListReciver, new IntentFilter("com.zalrebex.lordedex.joinmemberlistchange"), ContextCompat.RECEIVER_NOT_EXPORTED);

        addMemberCallBackReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int statusCode = intent.getIntExtra("com.zalrebex.lordedex.CONF_CALL_RES_VALUE", 0);
                String callId = intent.getStringExtra("com.zalrebex.lordedex.CONF_CALL_CALL_ID");
                // Only the limit-or-already-joined status shows a message; every other status code
                // is ignored here.
                if (statusCode == ConfCallCallBackType.ADD_MEMBER_LIMIT_OR_ALREADY_JOINED.getOrdinal()) {
                    showInfoMessage(R.string.the_members_limit_is_reached);
                }
            }
        };

        ContextCompat.registerReceiver(getActivity(), addMemberCallBackReceiver, new IntentFilter("com.zalrebex.lordedex.CONF_CALL_MEMBER_ADD_CALL_BACK"), ContextCompat.RECEIVER_NOT_EXPORTED);

        // Sets isMinimize before leaving so onDetach knows to show the return-to-call control in
        // the home screen.
        minimizeConfCall.setOnClickListener(v -> {
            isMinimize = true;
            Intent intent = new Intent(getContext(), HomeActivity.class);
            startActivity(intent);
        });

        // Each touch toggles the options bar; showing it slides it in over 100 ms and restarts a
        // 12 s hide timer, cancelling the previous one so only the newest timer hides the bar.
        // Returning false leaves the touch unconsumed.
        view.setOnTouchListener((v, event) -> {
            if (optionsLayout.getVisibility() == View.VISIBLE) {
                optionsLayout.setVisibility(View.GONE);
                Animation topUp = new TranslateAnimation(0, 0, 0, 100);
                topUp.setDuration(200);
                return false;
            } else {
                optionsLayout.setVisibility(View.VISIBLE);
                Animation top = new TranslateAnimation(0, 0, 200, 0);
                top.setDuration(100);
                optionsLayout.startAnimation(top);

                if (suggestionTimer != null) {
                    suggestionTimer.cancel();
                }
                suggestionTimer = new LordedexMeTimer("Video call Timer");
                suggestionTimer.schedule(getSuggestionTabTimer(), 12000);
            }
            return false;
        });

        // Opens the contact picker in invite mode for this conversation and call, passing contact
        // lists built from the joined and live member numbers; the fragment is added to the back
        // stack so back returns to the call.
        inviteNewMember.setOnClickListener(view -> {
            List<LordedexMeContact> liveContcats = new ArrayList<LordedexMeContact>();
            ((CallingFragmentActivity) getActivity()).setIsContaactOpen(true);
            ScreenTabContacts screenTabContacts = new ScreenTabContacts();
            screenTabContacts.setForWhichScreen(ScreenTabContacts.ForWhichScreen.INVITE_CONF_CALL, lordedexMeConversation);
            screenTabContacts.setConferanceCallListener(conferanceCallListener);
            screenTabContacts.setActualCallId(mAVSession.getId());
            // Both calls append to the same liveContcats list and each receives that list back,
            // since generateLordedexMeContactFromNumber adds to the list it is given and returns
            // it.
            screenTabContacts.setActualContactList(generateLordedexMeContactFromNumber(liveContcats, getMessagingService().getJoinedMembersList()));
            screenTabContacts.setLiveContactList(generateLordedexMeContactFromNumber(liveContcats, getMessagingService().getLiveMembersList()));
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_layout_general, screenTabContacts).addToBackStack("").commit();
        });

        speakerImageView.setOnClickListener(view -> {
            changeSpeakerState();

        });

        return view;
    }

    /**
     * Without a conversation the count is 0, so the invite button stays visible. Example: joined
     * set of 4 numbers gives 4 and the button is hidden.
     */
    private void calculateMembersCount() {
        if (lordedexMeConversation != null) {
            memebersCount = getMessagingService().getJoinedMembersList().size() != 0 ? getMessagingService().getJoinedMembersList().size() : getMessagingService().getConfMemberList(lordedexMeConversation.getConversationJid()).size() + 1;
        } else {
            memebersCount = 0;
        }
        if (memebersCount >= 4) {
            inviteNewMember.setVisibility(View.GONE);
        } else {
            inviteNewMember.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles a member whose stream sits in the big view and who has turned video off (videoOn 0
     * or below): the stream is handed back to that member's small tile.
     */
    private void checkBigVideoState(ConfMemberItem confMemberItem) {
        if (confMemberItem == null) {
            return;
        }

        // The big renderer's view id equals the member id only while that member is shown big, so
        // this check finds the member on display.
        if (bigVideoGL != null && bigVideoGL.getId() == confMemberItem.getMemberId() && confMemberItem.getVideoOn() <= 0) {
            LordedexMeLog.d("UPDATE_NG", confMemberItem.getMemberNumber());
            // The small tile holding the placeholder id conf_hold_gl is the one whose stream was
            // moved to the big view; the ids are swapped back so the tile again carries the member
            // id and the big view becomes the placeholder.
            View smallVideoGl = (NativeGL20RendererYUV) view.findViewById(R.id.conf_hold_gl);
            smallVideoGl.setTag(BIG_VIDO_OFF_TAG);
            NativeGL20RendererYUV newVideoGL = bigVideoGL;
            newVideoGL.setId(R.id.conf_hold_gl);
            newVideoGL.setVisibility(View.GONE);
            smallVideoGl.setId(confMemberItem.getMemberId());
            replaceRenderers(confMemberItem, (NativeGL20RendererYUV) smallVideoGl);
            // Resolution id 0 is sent for the member returned to a small tile; the tile click
            // handler sends 1 when a member goes big.
            LordedexMeWrapper.sendVideoResolution(getSendResolutionJson(confMemberItem, 0));
        }
    }

    /**
     * Assumes a non-null array; each byte becomes a decimal string key into membersView, and ids
     * with no tile are skipped.
     */
    private void manageBlinkEffect(byte[] activeUserIds) {
        for (int i = 0; i < activeUserIds.length; i++) {
            View memberView = membersView.get(String.valueOf(activeUserIds[i]));
            // The view tag is set during the animation and cleared at its end, so a member
            // reported again mid-flash is not restarted.
            if (memberView != null && memberView.getTag() == null) {

                LordedexMeLog.d(TAG, "manageBlinkEffect id-" + activeUserIds[i] + " " + memberView);
                int colorTo = getContext().getResources().getColor(R.color.color_gray);
                final int colorFrom = getContext().getResources().getColor(R.color.app_main_color_transparent_60);
                int colorTo1 = getContext().getResources().getColor(R.color.app_main_color);
                // Fades from the semi-transparent main color to the full main color over 300 ms,
                // then onAnimationEnd leaves the background gray.
                ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo1);
                colorAnimation.setDuration(300);
                colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        memberView.setBackgroundColor((int) animator.getAnimatedValue());
                    }
                });
                colorAnimation.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        memberView.setTag("onAnimation");
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        memberView.setTag(null);
                        memberView.setBackgroundColor(colorTo);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                colorAnimation.start();
            }
        }
    }

    /**
     * Removes the member's whole tile, found by the root id derived from its stream id, from the
     * grid and drops its renderer from the registry so no more frames are routed to it.
     */
    private void removeMemberVideoView(int vStramId) {
        final GridLayout mainVideoLayout = view.findViewById(R.id.newVideoContent);
        View relativeLayout = view.findViewById(getRootViewIdOfMemberItemByVStreamId(vStramId));
        mainVideoLayout.removeView(relativeLayout);
        NativeGLRenders.getInstance().removeRender(String.valueOf(vStramId));
    }

    /**
     * Tiles give their renderer the member id as view id, so this finds a member's small renderer,
     * or the big renderer while that member is shown there.
     */
    private NativeGL20RendererYUV getviewbyAVSessionId(int sessionId) {
        return (NativeGL20RendererYUV) (view.findViewById(sessionId));
    }

    public void setConferanceCallListener(CallingFragmentActivity.ConferanceCallListener conferanceCallListener) {
        this.conferanceCallListener = conferanceCallListener;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Remote video starts only for a non-null renderer, a live session and a call that neither
     * side holds; on hold nothing is started.
     */
    private void startStopRemoteVideo(boolean val, NativeGL20RendererYUV view) {

        if (view != null && val) {
            NativeGL20RendererYUV surfaceView = view;
            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            Point size = new Point();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                wm.getDefaultDisplay().getSize(size);
            }

            if (mAVSession != null && !mAVSession.isRemoteHeld() && !mAVSession.isLocalHeld()) {
                mAVSession.startVideoConsumerPreview(getActivity(), surfaceView);
            }
        }
    }

    /**
     * Fits the local preview into a square of 90 dp: the longer side is scaled down to that size,
     * and a matrix stretches the shorter side to fill the square around its center.
     */
    private void updateTextureViewSize(int viewWidth, int viewHeight) {
        final int textureSize = 90;
        float scaleX = 1.0f;
        float scaleY = 1.0f;
        float prDest = LordedexMeUtils.dpToPx(textureSize);
        // Example at 3x density: prDest is 270 px; for a 270 by 360 input the longer side 360
        // gives scaleForItem 1.333, so the size becomes 202 by 270.
        float scaleForItem = (viewHeight > viewWidth ? (float) viewHeight : (float) viewWidth) / prDest;

        viewWidth = (int) (viewWidth / scaleForItem);
        viewHeight = (int) (viewHeight / scaleForItem);

        // Continuing the example, 270 is not below 270 but 202 is, so only scaleY becomes 270 /
        // 202, about 1.34, and scaleX stays 1.
        if (viewWidth < prDest && viewHeight < prDest) {
            scaleX = prDest / viewHeight;
            scaleY = prDest / viewWidth;
        } else if (viewHeight < prDest) {
            scaleX = prDest / viewHeight;
        } else if (viewWidth < prDest) {
            scaleY = prDest / viewWidth;
        }

        LordedexMeLog.d("___RESIZE", "_ prWidth" + viewWidth + "viewHeight=" + viewHeight
                + " viewWidth =" + viewWidth + " scaleForItem=" + ((double) (viewWidth / (float) viewHeight)) + " viewHeight+" + viewHeight);
        int px = viewWidth / 2;
        int py = viewHeight / 2;

        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, px, py);
        // The view itself is always prDest square; the matrix alone decides how the camera image
        // fills it.
        int textureHeight = (int) prDest;
        int textureWidth = (int) prDest;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mViewLocalVideoPreview.getLayoutParams();
        params.width = textureWidth;
        params.height = textureHeight;
        mViewLocalVideoPreview.setLayoutParams(params);
        mViewLocalVideoPreview.setTransform(matrix);
        mViewLocalVideoPreview.invalidate();
    }

    private void toggleCamera(boolean status) {
        mAVSession.toggleCamera(status);
    }

    /**
     * If no session is cached, the first active one is taken; with none the call returns without
     * touching the UI.
     */
    private void startStopVideo(boolean videoOn) {

        if (mAVSession == null) {
            mAVSession = LordedexMeAVSession.getSession(session -> session != null && session.isActive());
            if (mAVSession == null) {
                return;
            }
        }
        LordedexMeLog.d(TAG, "startStopVideo =" + videoOn);
        LordedexMeLog.d(TAG, "isRemoteHeld =" + mAVSession.isRemoteHeld());
        // Video is sent only when asked for and the remote side is not holding the call.
        mAVSession.setSendingVideo(videoOn && !mAVSession.isRemoteHeld());
        if (mViewLocalVideoPreview != null) {
            if (videoOn) {
                CallHelper.callVideo(true);
                mAVSession.startVideoProducerPreview(mViewLocalVideoPreview, getActivity());
                mViewLocalVideoPreview.bringToFront();
                if (localVideoRelativeLayout != null) {
                    // The preview is taken out of the container and added again, so it is always
                    // the single child shown in the local video area.
                    localVideoRelativeLayout.removeAllViews();
                    localVideoRelativeLayout.addView(mViewLocalVideoPreview);
                }
                // Marks the camera as on; onResume and onSaveInstanceState use this to bring the
                // preview back after the screen returns.
                startVideo = false;

                setupCameraView();
            } else {
                CallHelper.callVideo(false);
                // Also clears the shared launch argument that asks for local video, so later
                // screens do not reopen the camera.
                MainLordedexMeActivity.getArguments().putBoolean(LordedexMeConstants.TURN_ON_LOCAL_VIDEO, false);
                localVideoRelativeLayout.removeView(mViewLocalVideoPreview);
                startVideo = true;
            }
            localVideoRelativeLayout.setVisibility(videoOn ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Sizes the local preview from the camera aspect ratio and screen width, then hands the result
     * to updateTextureViewSize.
     */
    private void setupCameraView() {

        int[] realSize = getRealSize();
        int rotatedDevW = realSize[0];
        int rotatedDevH = realSize[1];

        int camPreviewWidth = mAVSession.getCameraPreviewWidth();
        int camPreviewHeight = mAVSession.getCameraPreviewHeight();
        boolean isPortrait = (rotatedDevW < rotatedDevH);

        double ratio = 1.0;
        if (isPortrait) {
            // Ratio is always the longer camera side over the shorter, so it is 1 or more.
            // Example: a 640 by 480 preview gives 1.333.
            ratio = (camPreviewHeight <= camPreviewWidth) ? ((double) camPreviewWidth * 1.f) / camPreviewHeight : ((double) camPreviewHeight * 1.f) / camPreviewWidth;
        } else {
            ratio = (camPreviewHeight <= camPreviewWidth) ? ((double) camPreviewWidth * 1.f) / camPreviewHeight : ((double) camPreviewHeight * 1.f) / camPreviewWidth;
        }

        // Example: screenWidth 1080 gives h 270 and w 360 with ratio 1.333.
        int h = screenWidth / 4;
        int w = (int) (h * ratio);

        // Since ratio is at least 1, w is never below h; in portrait nothing is swapped, while in
        // landscape a wider w swaps the two. Example: landscape 270 by 360 becomes h 360, w 270.
        if (isPortrait ? (h > w) : (h < w)) {
            int t = w;
            w = h;
            h = t;
        }

        updateTextureViewSize(h, w);
    }

    /**
     * Returns the full display size in pixels as width then height: real metrics from API 17, the
     * raw size by reflection on API 14 to 16, and the plain display size if reflection fails or on
     * older systems.
     */
    private int[] getRealSize() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int result[] = new int[2];
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);
            result[0] = metrics.widthPixels;
            result[1] = metrics.heightPixels;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                result[0] = (Integer) mGetRawW.invoke(display);
                result[1] = (Integer) mGetRawH.invoke(display);
            } catch (Exception e) {
                result[0] = display.getWidth();
                result[1] = display.getHeight();
                LordedexMeLog.e(TAG, "Display Info Couldn't use reflection to get the real display metrics.");
            }
        } else {
            result[0] = display.getWidth();
            result[1] = display.getHeight();
        }
        return result;
    }

    /**
     * Flips the session mute state and swaps the microphone icon to match; expects a session to
     * exist.
     */
    private void startStopMute(ImageView imageView) {
        if (mAVSession.isOnMute()) {
            mAVSession.setOnMute(false);
            imageView.setImageResource(R.drawable.mic_icon_video_call);
        } else {
            mAVSession.setOnMute(true);
            imageView.setImageResource(R.drawable.mic_icon_video_call_off);
        }
    }

    /**
     * Reads the current speaker state from the system audio manager, so the toggle follows the
     * real route even if it was changed elsewhere, such as by updateUiReceiver.
     */
    public void changeSpeakerState() {
        if (LordedexMeApplication.getAudioManager().isSpeakerphoneOn()) {
            getEngine().getLordedexMeMediaRoutingService().setHeadsetOn();
            mAVSession.setSpeakerphoneOn(false);
            speakerImageView.setImageResource(R.drawable.conf_call_mute);
        } else {
            mAVSession.setSpeakerphoneOn(true);
            getEngine().getLordedexMeMediaRoutingService().setSpeakerPhoneOn();
            speakerImageView.setImageResource(R.drawable.conf_call_un_mute);
        }
    }

    /**
     * A null call id picks the first active session; a given id looks that session up directly, as
     * the CONNECTED event does.
     */
    private void handleSipEventInCall(String callID, View v) {

        if (callID == null) {
            mAVSession = LordedexMeAVSession.getSession(session -> session != null && session.isActive());
        } else {
            mAVSession = LordedexMeAVSession.getSession(callID);
        }

        LordedexMeLog.i(TAG, "!!!!!handleSipEventInCall avSession =" + mAVSession);
        // Repoints timerTextView to the info text under the avatar, so the timer and all later
        // status texts appear there.
        timerTextView = v.findViewById(R.id.view_call_trying_textView_info);

        // Stops before the timer is started, because runInCallTimer reads mAVSession without a
        // null check.
        if (mAVSession == null) {
            return;
        }
        number = mAVSession.getDialNumber();

        if (lordedexMeConversation != null && lordedexMeConversation.getLordedexMeGroup() != null) {
            String name = lordedexMeConversation.getLordedexMeGroup().getFiledNameForCall(true);
            AvatarLoader.getInstance().loadAvatar(lordedexMeConversation.getLordedexMeGroup().getFiledUid(), viewCallTryingImageViewAvatar, name, lordedexMeConversation.getContactExtId());

            displayNameView.setText(getMembersNames());
        }
        // Starts the once-a-second timer if not already running and the session is connected;
        // otherwise shows the connecting text.
        runInCallTimer();
    }

    /**
     * Builds a comma-separated list of every other member's name, skipping the local user's own
     * number. Example: members A, self and B give "A, B".
     */
    private String getMembersNames() {
        List<ConfMemberItem> confMemberList = Engine.getInstance().getMessagingService().getConfMemberList();
        String result = "";
        for (ConfMemberItem confMemberItem2 : confMemberList) {
            if (confMemberItem2.getMemberNumber().equals(getUsername())) {
                continue;
            }
            String e164 = "+" + confMemberItem2.getMemberNumber();
            // Member numbers are stored without a plus, so one is added to match contact and
            // profile map keys.
            LordedexMeContact lordedexMeContact = Engine.getInstance().getContactService().getContactFromMap(e164);
            Profile profile;
            String name;
            if (lordedexMeContact != null) {
                name = lordedexMeContact.getName();
            } else {
                profile = Engine.getInstance().getLordedexMeProfileService().getProfileFromMap(e164);
                // Falls back to the user profile lookup when no cached profile exists or it has
                // neither first nor last name.
                if (profile == null || (profile.getFirstName() == null && profile.getLastName() == null)) {
                    profile = Engine.getInstance().getLordedexMeProfileService().getUserProfile(e164);
                }
                name = LordedexMeProfileServiceImpl.setNameByProfile(profile, e164);
            }
            name = LordedexMeUtils.localeFormatNumber(name);
            if (result.equals("")) {
                result = name;
            } else {
                result = result + ", " + name;
            }
        }
        return result;
    }

    /**
     * Appends one contact per number to the given list and returns that same list: a phone contact
     * when found, else a stored contact by E.164 number, else a placeholder built from the number.
     */
    private List<LordedexMeContact> generateLordedexMeContactFromNumber(List<LordedexMeContact> liveContcats, Set<String> memberList) {
        for (String number : memberList) {
            LordedexMeContact lordedexMeContact = getContactService().getContactByNumber(number);
            if (lordedexMeContact == null) {
                lordedexMeContact = getStorageService().getContactByE164Number(number);
            }
            if (lordedexMeContact != null) {
                liveContcats.add(lordedexMeContact);
            } else {
                liveContcats.add(createSingleContact(number));
            }
        }
        return liveContcats;
    }

    /**
     * Placeholder contact for a number with no saved entry; its name is the number itself and both
     * external ids are 0.
     */
    private LordedexMeContact createSingleContact(String number) {
        LordedexMeContact lordedexMeContact = new LordedexMeContact();
        List<LordedexMeNumber> lpnemContact = new ArrayList<LordedexMeNumber>();
        LordedexMeNumber lordedexMeNumber = new LordedexMeNumber();
        lordedexMeNumber.setNumber(number);
        lordedexMeNumber.setLordedexMe(true);
        lordedexMeNumber.setContactExtId(Long.valueOf((long) 0));
        lordedexMeNumber.setFullNumber(number);
        lpnemContact.add(lordedexMeNumber);
        lordedexMeContact.setExtId(Long.valueOf((long) 0));
        lordedexMeContact.setNumbers(lpnemContact);
        lordedexMeContact.setName(number);
        return lordedexMeContact;
    }

    /**
     * Task for the 12 s hide timer: it hides the options bar on the UI thread and releases the
     * timer; it does nothing if the fragment is already detached.
     */
    private TimerTask getSuggestionTabTimer() {
        TimerTask task = new TimerTask() {
            public void run() {
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }

                activity.runOnUiThread(() -> {
                    optionsLayout.setVisibility(View.GONE);
                    Animation topUp = new TranslateAnimation(0, 0, 0, 100);
                    topUp.setDuration(200);

                    if (suggestionTimer != null) {
                        suggestionTimer.cancel();
                        suggestionTimer = null;
                    }
                });
            }
        };

        return task;

    }

    /**
     * Runs only once per call: while mTimerTaskInCall is set no second timer is created; the
     * teardown code sets it back to null so a later call can start a new one.
     */
    private void runInCallTimer() {

        if (mTimerTaskInCall == null && mAVSession.isConnected()) {
            mTimerInCall = new LordedexMeTimer("Timer In Call");

            // Runs on the timer thread, so every text change is posted to the UI thread; a
            // detached fragment skips the tick.
            mTimerTaskInCall = new TimerTask() {
                public void run() {
                    final Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }

                    String txt = "";

                    if (mAVSession != null) {

                        // Hold states come first: local hold shows on-hold, or the other-call text
                        // when both sides hold; remote hold alone also shows the other-call text.
                        if (mAVSession.isLocalHeld()) {
                            if (mAVSession.isRemoteHeld()) {
                                txt = getString(R.string.is_on_anoter_call_hold);
                            } else {
                                txt = getString(R.string.call_on_hold);
                            }
                        } else if (mAVSession.isRemoteHeld()) {

                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                }
                            });
                            txt = getString(R.string.is_on_anoter_call_hold);

                        } else {
                            if (timerTextView != null) {
                                // Elapsed time is measured from the session's start on the
                                // elapsed-realtime clock, so it is not affected by wall-clock
                                // changes. Example: 3,725,000 ms formats as 01:02:05.
                                updatedTime = SystemClock.elapsedRealtime() - mAVSession.getStartRelativeTime();
                                txt = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(updatedTime),
                                        TimeUnit.MILLISECONDS.toMinutes(updatedTime) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(updatedTime)),
                                        TimeUnit.MILLISECONDS.toSeconds(updatedTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(updatedTime)));
                            }
                        }

                        final String finalTxt = txt;
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                timerTextView.setText(finalTxt);
                            }
                        });
                    }
                }
            };
            // First tick at once, then every 1000 ms.
            mTimerInCall.schedule(mTimerTaskInCall, 0, 1000);
        } else {
            // When a timer is already running or the session is not yet connected, the text shows
            // connecting; the CONNECTED event later calls back through handleSipEventInCall.
            timerTextView.setText(R.string.connecting);
        }
    }

    /**
     * Failure, termination and end events stop both timers and show a final status; the timer task
     * is nulled so runInCallTimer can start again.
     */
    @Override
    public void processUIEvent(LordedexMeUIEventArgs p) {
        switch (p.getEventType()) {
            case CLOSE_ANSWERING_INCOMING:
                LordedexMeLog.i(TAG, "PING-PONG processUIEvent CLOSE_ANSWERING_INCOMING");
                // Cancels the timer, purges its queue, then cancels and clears the task; the null
                // check avoids touching a timer never created.
                if (mTimerTaskInCall != null) {
                    mTimerInCall.cancel();
                    mTimerInCall.purge();
                    mTimerTaskInCall.cancel();
                    mTimerTaskInCall = null;
                }
                if (audioTimerTask != null) {
                    audioTimerTask.cancel();
                    audioTimerTask = null;
                    audioTimer.cancel();
                    audioTimer.purge();
                }
                timerTextView.setText(R.string.call_failed);
                break;
            case LOCAL_RESUME_OK: {
                // A local resume with no session left closes the call screen.
                if (mAVSession == null) {
                    LordedexMeLog.i(TAG, "HANG_UP_CALL_L  mAVSession == null ___  ");
                    closeCall();
                }
                break;
            }
            case REMOTE_RESUME:
                if (LordedexMeApplication.isAppInBackground()) {
                    getScreenService().showCallScreen();
                }
                break;
            case NO_AUDIO:
                LordedexMeLog.i(TAG, "PING-PONG processUIEvent NO_AUDIO");
                if (mTimerTaskInCall != null) {
                    mTimerInCall.cancel();
                    mTimerInCall.purge();
                    mTimerTaskInCall.cancel();
                    mTimerTaskInCall = null;
                }
                if (audioTimerTask != null) {
                    audioTimerTask.cancel();
                    audioTimerTask = null;
                    audioTimer.cancel();
                    audioTimer.purge();
                }
                timerTextView.setText(R.string.call_failed);
                break;
            case AUDIO:
                // The in-call timer is started only when an audio-wait task was pending, which is
                // cancelled first.
                if (audioTimerTask != null) {
                    audioTimerTask.cancel();
                    audioTimerTask = null;
                    audioTimer.cancel();
                    audioTimer.purge();
                    runInCallTimer();
                }
                break;
            case TERMINATED:
                LordedexMeLog.i(TAG, "!!!!!ScreenInCall Terminated callid=" + p.getSessionId());
                if (mTimerTaskInCall != null) {
                    mTimerInCall.cancel();
                    mTimerInCall.purge();
                    mTimerTaskInCall.cancel();
                    mTimerTaskInCall = null;
                }
                if (audioTimerTask != null) {
                    audioTimerTask.cancel();
                    audioTimerTask = null;
                    audioTimer.cancel();
                    audioTimer.purge();
                }
                timerTextView.setText(R.string.call_end);
                break;
            case TERMWAIT:
                LordedexMeLog.i(TAG, "!!!!!ScreenInCall Terminated callid=" + p.getSessionId());
                if (mTimerTaskInCall != null) {
                    mTimerInCall.cancel();
                    mTimerInCall.purge();
                    mTimerTaskInCall.cancel();
                    mTimerTaskInCall = null;
                }
                if (audioTimerTask != null) {
                    audioTimerTask.cancel();
                    audioTimerTask = null;
                    audioTimer.cancel();
                    audioTimer.purge();
                }

                timerTextView.setText(R.string.call_end);
                break;
            case RTMP_STATUS_EVENT_ACTIVITY:
                showInfoMessage("activa");
                break;
            // Re-resolves the session by its id and starts the in-call timer now that the call is
            // connected.
            case CONNECTED:
                handleSipEventInCall(p.getSessionId(), view);
                break;
        }
    }

    /**
     * Only after the minimize button was used, the home screen is asked to show its return-to-call
     * control; the flag is cleared so this happens once.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (isMinimize) {
            isMinimize = false;
            if (HomeActivity.getInstance() != null) {
                HomeActivity.getInstance().returnToCallSetVisibility();
            }
        }
    }

    /**
     * Each return recomputes the member count, creates tiles for joined members and restarts the
     * local preview if the camera was on.
     */
    @Override
    public void onResume() {
        LordedexMeLog.d(TAG, " ___ startvideo_ " + startVideo);
        super.onResume();
        calculateMembersCount();
        setupAllMembersItems();
        if (startVideo == false) {
            startStopVideo(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        outState.putBoolean("startVideo", startVideo);

        super.onSaveInstanceState(outState);
    }

    /**
     * For every stored member whose number is in the joined set, a tile is created if missing and
     * remote video is started on its renderer; tiles that already exist are reused because
     * addAndReturnNewGl checks for a view with the member id first.
     */
    private void setupAllMembersItems() {
        if (lordedexMeConversation!=null) {
            List<ConfMemberItem> currentMemberItem = getMessagingService().getConfMemberList(lordedexMeConversation.getConversationJid());
            Set<String> stringList = getMessagingService().getJoinedMembersList();

            for (ConfMemberItem memberItem : currentMemberItem) {
                for (String contactNumber : stringList) {
                    if (memberItem.getMemberNumber().equals(contactNumber)){
                        addAndReturnNewGl(memberItem);
                        startStopRemoteVideo(true, getviewbyAVSessionId(memberItem.getMemberId()));
                    }
                }

            }
        }
    }

    /**
     * Stops the camera and local video before the fragment goes away, which also sets startVideo
     * back to true.
     */
    @Override
    public void onDestroy() {
        startStopVideo(false);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Cancels the pending hide timer so its task does not run against a destroyed view.
        if (suggestionTimer != null) {
            suggestionTimer.cancel();
            suggestionTimer = null;
        }
        getActivity().unregisterReceiver(updateUiReceiver);
        getActivity().unregisterReceiver(endCallReceiver);
        getActivity().unregisterReceiver(activeUsersUiREceiver);
        getActivity().unregisterReceiver(addMemberCallBackReceiver);
        getActivity().unregisterReceiver(joinMemberListReciver);
        super.onDestroyView();
    }

    /**
     * Disabling the button first stops repeated taps from hanging up twice; timers are stopped and
     * the end text is set before the hang-up.
     */
    private View.OnClickListener endCallListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            endCallButton.setEnabled(false);

            if (mTimerTaskInCall != null) {
                mTimerInCall.cancel();
                mTimerInCall.purge();
                mTimerTaskInCall.cancel();
                mTimerTaskInCall = null;
            }
            if (audioTimerTask != null) {
                audioTimerTask.cancel();
                audioTimerTask = null;
                audioTimer.cancel();
                audioTimer.purge();
            }

            timerTextView.setText(R.string.call_end);
            hangUpCall();
        }
    };

    /**
     * Re-points the registry entry for a member to another renderer, so the member's frames are
     * drawn there from then on.
     */
    private void replaceRenderers(ConfMemberItem item, NativeGL20RendererYUV gl) {
        NativeGLRenders.getInstance().getmRenderers().remove(String.valueOf(item.getMemberId()));
        NativeGLRenders.getInstance().addRenderer(String.valueOf(item.getMemberId()), gl);
    }

    /**
     * Creates a member's tile once, keyed by view id equal to the member id, and always refreshes
     * its avatar; the local user gets no tile. It returns null on every path, so callers find the
     * renderer by id afterwards.
     */
    private synchronized NativeGL20RendererYUV addAndReturnNewGl(final ConfMemberItem confMemberItem) {

        if (confMemberItem.getMemberNumber().equals(getUsername())) {
            return null;
        }

        // An existing view with this id means the tile, or the big renderer showing this member,
        // is already present, and only the avatar refresh below runs.
        View currentView = view.findViewById(confMemberItem.getMemberId());
        NativeGL20RendererYUV gl;
        ImageView avatar;
        View actionUserAnimationView;
        TextView memberNumber;
        RelativeLayout mainContainerRelative;
        if (currentView == null) {

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View lm = inflater.inflate(R.layout.conf_members_list_item, null);

            // Sub-views are found by tag and then given ids derived from the member id, so several
            // tiles from the same layout can be told apart.
            mainContainerRelative = lm.findViewWithTag("conf_members_list_item_root");
            int rootViewId = getRootViewIdOfMemberItemByVStreamId(confMemberItem.getMemberId());
            mainContainerRelative.setId(rootViewId);
            mainContainerRelative.measure(0, 0);

            gl = lm.findViewWithTag("conf_members_list_gl");
            gl.measure(0, 0);

            gl.setId(confMemberItem.getMemberId());
            gl.setTag(BIG_VIDO_OFF_TAG);
            // Small tiles are drawn above other surfaces; the big renderer is set below them when
            // first found.
            gl.setZOrderOnTop(true);
            gl.setZOrderMediaOverlay(true);
            gl.setAvatarVisible(true);
            // The renderer reports whether the avatar should be shown; show means no video, so
            // videoOn is stored as 0, and hidden means video, stored as 1, before the avatar is
            // reloaded on the UI thread.
            gl.setCheckAvatarVisibility(new NativeGL20RendererYUV.CheckAvatarVisibility() {
                @Override
                public void showMemberAvatar(final int memberId, final boolean show) {
                    Activity activity = getActivity();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LordedexMeLog.e("showMemberAvatar___", memberId + " _ " + show);
                            confMemberItem.setVideoOn(show ? 0 : 1);
                            getMessagingService().setConfMemberList(confMemberItem);
                            // Reads the member back by id from the stored list, so the avatar
                            // follows the saved state rather than the captured item.
                            loadMemberAvatar(getMessagingService().getConfMemberByMemberId(lordedexMeConversation.getConversationJid(), memberId), show);
                        }
                    });
                }
            });

            // Registers the renderer under the member id so native frames for that member reach
            // this tile.
            NativeGLRenders.getInstance().addRenderer(String.valueOf(confMemberItem.getMemberId()), gl);
            actionUserAnimationView = lm.findViewById(R.id.active_user_detector_animation_view);
            membersView.put(String.valueOf(confMemberItem.getMemberId()), actionUserAnimationView);
            avatar = lm.findViewWithTag("conf_members_list_item_avatar");
            int avatarViewId = getAvatarImageViewIdByVStreamId(confMemberItem.getMemberId());
            avatar.setId(avatarViewId);
            memberNumber = lm.findViewWithTag("conf_members_list_item_number");

            final GridLayout mainVideoLayout = view.findViewById(R.id.newVideoContent);
            int itemWidth = mainContainerRelative.getMeasuredWidth();
            LordedexMeLog.e(TAG, "screenWidth_itemWidth__ " + screenWidth / itemWidth);

            int columns = screenWidth;
            mainVideoLayout.addView(lm);
            // A member with videoOn 0 or below shows the avatar; one with video shows the stream.
            loadMemberAvatar(confMemberItem, confMemberItem.getVideoOn() <= 0 ? true : false);
            final int confMemberID = confMemberItem.getMemberId();
            final NativeGL20RendererYUV finalGl = gl;
            mainContainerRelative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ignore clicks that come within 500 ms of the previous one
                    if (lastMemberItemClickedTime > (System.currentTimeMillis() - 500)) {
                        return;
                    }
                    lastMemberItemClickedTime = System.currentTimeMillis();


                    // The big renderer is found once by tag, put behind the small tiles, and given
                    // the placeholder id until a member is shown in it.
                    if (bigVideoGL == null) {
                        bigVideoGL = (NativeGL20RendererYUV) (ConferancCallSreen.this.view.findViewWithTag("big_video_gl"));
                        bigVideoGL.setZOrderOnTop(false);
                        bigVideoGL.setZOrderMediaOverlay(false);
                        bigVideoGL.setId(R.id.conf_hold_gl);
                    }

                    ConfMemberItem confMemberItem = getMessagingService().getConfMemberByMemberId(lordedexMeConversation.getConversationJid(), confMemberID);
                    // Members without video cannot be enlarged, so the tap is ignored.
                    if (confMemberItem == null || confMemberItem.getVideoOn() <= 0) {
                        return;
                    }
                    // Three cases follow: this tile is small and another is already big, so the
                    // two swap; this tile is small and none is big, so it is promoted; or this
                    // tile is the one shown big, so it is demoted.
                    if (finalGl.getTag().equals(BIG_VIDO_OFF_TAG)) {
                        NativeGL20RendererYUV activeBigVideoView = (NativeGL20RendererYUV) ConferancCallSreen.this.view.findViewWithTag(BIG_VIDO_ON_TAG);
                        if (activeBigVideoView != null) { // active big video found
                            LordedexMeLog.e(TAG, "BIG_VIDEO_IVETIGATElist has a BIG video, ITEM-BIGVIDEO-OFF");
                            // The big renderer's id is the member currently shown big, so that
                            // member is looked up before the swap.
                            currentConfMemberItem = getMessagingService().getConfMemberByMemberId(lordedexMeConversation.getConversationJid(), bigVideoGL.getId());

                            // The tile holding the placeholder id belongs to the member leaving
                            // the big view; it gets its member id back and its frames again.
                            NativeGL20RendererYUV newonSmallVideoStart = (NativeGL20RendererYUV) ConferancCallSreen.this.view.findViewById(R.id.conf_hold_gl);
                            newonSmallVideoStart.setId(currentConfMemberItem.getMemberId());
                            replaceRenderers(currentConfMemberItem, newonSmallVideoStart);

                            finalGl.setTag(BIG_VIDO_ON_TAG);
                            finalGl.setId(R.id.conf_hold_gl);
                            loadMemberAvatar(confMemberItem, true);
                            bigVideoGL.setId(confMemberItem.getMemberId());
                            replaceRenderers(confMemberItem, bigVideoGL);
                            // The member leaving the big view is sent resolution 0 and the new one
                            // resolution 1.
                            LordedexMeWrapper.sendVideoResolution(getSendResolutionJson(currentConfMemberItem, 0));
                            LordedexMeWrapper.sendVideoResolution(getSendResolutionJson(confMemberItem, 1));

                            loadMemberAvatar(currentConfMemberItem, false);

                            loadMemberAvatar(confMemberItem, true);
                            bigVideoGL.setAvatarVisible(false);

                            // The previous big tile loses its on-tag, so exactly this tile now
                            // carries it.
                            activeBigVideoView.setTag(BIG_VIDO_OFF_TAG);
                            bigVideoGL.setVisibility(View.VISIBLE);

                        } else {

                            LordedexMeLog.e(TAG, "BIG_VIDEO_IVETIGATE active big video not found  :::: now we have new Big video");

                            // The tapped tile takes the placeholder id and the big renderer takes
                            // the member id, so lookups by member id now find the big view.
                            finalGl.setTag(BIG_VIDO_ON_TAG);
                            finalGl.setId(R.id.conf_hold_gl);
                            loadMemberAvatar(confMemberItem, true);
                            bigVideoGL.setId(confMemberItem.getMemberId());

                            replaceRenderers(confMemberItem, bigVideoGL);

                            LordedexMeWrapper.sendVideoResolution(getSendResolutionJson(confMemberItem, 1));
                            bigVideoGL.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Demotion hides the big view, gives the tile back its member id and
                        // frames, and returns the big renderer to the placeholder id.
                        bigVideoGL.setVisibility(View.GONE);

                        LordedexMeLog.e(TAG, "BIG_VIDEO_IVETIGATE  BIG VIDEO ITEM ::: turn off");

                        finalGl.setTag(BIG_VIDO_OFF_TAG);
                        finalGl.setId(confMemberItem.getMemberId());

                        bigVideoGL.setId(R.id.conf_hold_gl);

                        replaceRenderers(confMemberItem, finalGl);

                        loadMemberAvatar(confMemberItem, false);

                        LordedexMeWrapper.sendVideoResolution(getSendResolutionJson(confMemberItem, 0));

                    }
                }
            });
        }

        // Runs for new and existing tiles alike, so a repeated join refreshes the avatar to the
        // current video state.
        if (confMemberItem != null) {

            LordedexMeLog.d(TAG, "Video_Not_DRAW__ " + confMemberItem.getMemberId() + " _" + confMemberItem.getVideoOn());
            loadMemberAvatar(confMemberItem, (confMemberItem.getVideoOn() > 0 ? false : true));
        }

        return null;
    }

    /**
     * Serializes with Gson a request naming the member's room, number and session with the given
     * resolution id; the id string appends the current time in milliseconds to "confId".
     */
    private String getSendResolutionJson(ConfMemberItem member, int resolID) {
        ConfBigVideoResolutionModel confBigVideoResolutionModel = new ConfBigVideoResolutionModel(member.getRoomName(),
                member.getMemberNumber(),
                member.getCurrentSessionid(), resolID,
                "confId" + System.currentTimeMillis());
        return new Gson().toJson(confBigVideoResolutionModel);
    }

    /**
     * From Lollipop, and only while attached, the status bar is drawn by the app in the conference
     * color.
     */
    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getActivity() != null) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(LordedexMeApplication.getContext(), R.color.conference_screen_statusbar_and_toolbar_coolor));
        }
    }

    /**
     * Shows or hides a member's avatar over its tile and tells the renderer the same; a null
     * member or a missing avatar view leaves things unchanged.
     */
    private void loadMemberAvatar(ConfMemberItem memberItem, boolean show) {
        LordedexMeLog.e("showMemberAvatar___", "memberItem " + memberItem);
        if (memberItem == null) {
            return;
        }
        android.widget.ImageView avatar = view.findViewById(getAvatarImageViewIdByVStreamId(memberItem.getMemberId()));
        String number = memberItem.getMemberNumber();

        Profile profile = Engine.getInstance().getLordedexMeProfileService().getUserProfile(number);
        if (profile != null) {
            // When a profile exists its number is used, so the image path matches the directory
            // where profile images are stored.
            number = profile.getNumber();
        }

        // Starts a background profile fetch each time, so a newer avatar may arrive for later
        // loads.
        getUserProfileIfnotContact(number);
        Uri localUri = Uri.parse(LordedexMeStorageService.PROFILE_IMAGE_DIR + number + "/avatar.png");
        if (avatar != null) {
            LordedexMeLog.d(TAG, "Video_Not_DRAW showAvatar " + show);
            avatarInitialLoader.loadImage(localUri, avatar, R.drawable.default_contact_avatar);
            // Hidden avatars use INVISIBLE, so the tile keeps its size.
            avatar.setVisibility((show ? View.VISIBLE : View.INVISIBLE));
            NativeGL20RendererYUV gl = NativeGLRenders.getInstance().getmRenderer(String.valueOf(memberItem.getMemberId()));
            if (gl != null) {
                gl.setAvatarVisible(show);
            }
        }
    }

    /**
     * Converts the number to E.164 without a plus using the device zip code and asks the server
     * for that profile; a number that fails conversion is skipped.
     */
    public static void getUserProfileIfnotContact(final String _number) {
        LordedexMeApplication.getInstance().getMainExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String e164num = LordedexMeEngineUtils.getE164WithoutPlus(_number, LordedexMeEngineUtils.getZipCode(), true);
                if (e164num != null) {
                    Engine.getInstance().getLordedexMeProfileService().getUserProfileFromServer(e164num);
                }
            }
        });
    }

    /**
     * Avatar view id is the member id plus 222222. Example: member 7 gets 222229.
     */
    private int getAvatarImageViewIdByVStreamId(int vStreamId) {
        return 222222 + vStreamId;
    }

    /**
     * Root tile id is the member id plus 11111, so removeMemberVideoView can find the whole tile
     * from the stream id. Example: member 7 gets 11118.
     */
    private int getRootViewIdOfMemberItemByVStreamId(int vStreamId) {
        return 11111 + vStreamId;
    }

    /**
     * Text view id is the member id plus 12345. Example: member 7 gets 12352.
     */
    int getTextViewIdByStreamId(int vStreamId) {
        return 12345 + vStreamId;
    }
}
