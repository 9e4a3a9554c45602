/*
 * Shows the screen that follows an outgoing call which ended busy or unanswered, built entirely
 * from the session handed in through setPreviousAvSession before the view is created. onCreateView
 * fills in name, number and avatar from a channel, a contact or a conference group, and wires the
 * buttons: hang-up, retry, which redials by the path matching the earlier call, and chat. Holding
 * the voice-message button records audio while a one-second Timer updates the elapsed time.
 * Releasing sends a clip of at least one rounded second to the dialed number and finishes the
 * activity; sliding toward the start edge past a limit stops it. processUIEvent rewrites the info
 * text for call-state events.
 */
package com.zalrebex.lordedex.screens.phone;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.audiocancelslider.ui.ViewProxy;
import com.zalrebex.lordedex.call.CallHelper;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.phone.event.LordedexMeUIEventProcessor;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.lordedex.utils.UIUtils;
import com.zalrebex.pinngleme.core.events.LordedexMeUIEventArgs;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeMessagingService;
import com.zalrebex.pinngleme.core.signal.LordedexMeAVSession;
import com.zalrebex.pinngleme.core.signal.LordedexMeAVSessionUI;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Call-state events arrive through processUIEvent; every other callback here only uses state set
 * up in onCreateView.
 */
public class ScreenBusy extends BaseScreen implements LordedexMeUIEventProcessor {
    private static final String TAG = ScreenBusy.class.getCanonicalName();

    private ImageView avatar;
    private ImageView callingScreenBg;
    private Drawable defaultAvatar;

    private ImageView retryCall;
    private ImageView endCall;
    private LinearLayout retryLayout;

    private TextView displayNameView;
    private TextView displayNumberView;
    private TextView callInfo;

    private String dialnumber;
    private String channelJid;
    private String channelName;
    /**
     * Must be set before onCreateView runs; every label, retry path and voice-message recipient is
     * read from it.
     */
    private LordedexMeAVSessionUI previousAvSession;

    private View view;

    private LinearLayout msgLayout;
    private ImageView chatLayout;
    private View chatLayoutParent;
    private View voiceLayoutParent;
    private ImageView voiceMessageImageView;
    private View slideText;
    private LinearLayout endCallLayout;
    private View recordPanel;
    private TextView recordTimeText;
    /**
     * Looked up in onCreateView only when isFromConferenceCall is set; while it is non-null, retry
     * re-sends a conference request for its room.
     */
    private LordedexMeConversation lordedexMeConversationForConfCall;
    private boolean isFromConferenceCall = false;
    private boolean isRtl;

    /**
     * Read in onCreateView, so it has to be set before the view is created to have any effect.
     */
    public void setFromConferenceCall(boolean fromConferenceCall) {
        isFromConferenceCall = fromConferenceCall;
    }

    public ScreenBusy() {
        this.setScreenId(TAG);
        this.setScreenType(SCREEN_TYPE.SCREEN_BUSY);
    }

    public void setPreviousAvSession(LordedexMeAVSessionUI previousAvSession) {
        this.previousAvSession = previousAvSession;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LordedexMeLog.i(TAG, "!!!!!onCreateView");

        // With no earlier session nothing can be shown, so no view is built and all view fields
        // stay null.
        if (previousAvSession == null) {
            return null;
        }

        view = inflater.inflate(R.layout.screen_busy, container, false);

        displayNameView = (TextView) view.findViewById(R.id.dial_display_name);
        displayNumberView = (TextView) view.findViewById(R.id.dial_display_number);
        avatar = (ImageView) view.findViewById(R.id.view_call_trying_imageView_avatar);
        defaultAvatar = getResources().getDrawable(R.drawable.default_contact_avatar);
        callInfo = (TextView) view.findViewById(R.id.view_call_trying_textView_info);
        callingScreenBg = (ImageView)view.findViewById(R.id.calling_screen_bg);

        retryLayout = (LinearLayout) view.findViewById(R.id.retry_keypad_button);
        msgLayout = (LinearLayout) view.findViewById(R.id.msg_layout);

        // The dial number drives the contact lookup, retry and voice messages; the contact number
        // serves as the channel's display name.
        dialnumber = previousAvSession.getDialNumber();
        channelName = previousAvSession.getContactNumber();
        channelJid = previousAvSession.getChannelJid();
        String zipcode = LordedexMeEngineUtils.getZipCode();
        LordedexMeContact contact = getContactService().getContactByNumber(dialnumber);
        displayNumberView.setText(LordedexMeUtils.localeFormatNumber(dialnumber));

        // E.164 form without the plus, derived with the current zip code; it is passed to
        // callPhoto for the contact case.
        String number = LordedexMeEngineUtils.getE164WithoutPlus(dialnumber, zipcode, true);
        boolean downloadPhoto = true;
        // Channel calls show the channel name and photo and hide the message row, so neither chat
        // nor voice message is offered for them.
        if (channelJid != null) {
            displayNameView.setText(channelName);
            callPhotoForChannel(channelJid, avatar);
            msgLayout.setVisibility(View.GONE);
        } else {
            // The flag returned by callPhoto only decides below whether the number line is hidden.
            downloadPhoto = callPhoto(contact, avatar, callingScreenBg, view.findViewById(R.id.bg_layer_view), displayNameView, number, R.drawable.default_contact_avatar);
        }
        UIUtils.setUITextDirection(displayNameView);

        // Posting defers the font fit until after layout, when the text view has a width; isAdded
        // skips it if the fragment is gone by then.
        displayNameView.post(() -> {
            if (isAdded()) {
                setFontSizeByWidth(displayNameView, displayNameView.getTextSize());
            }
        });

        // In the channel case downloadPhoto keeps its initial true, so the number line is always
        // hidden there.
        if (downloadPhoto) {
            displayNumberView.setVisibility(View.GONE);
        } else {
            displayNumberView.setVisibility(View.VISIBLE);
        }

        endCall = (ImageView) view.findViewById(R.id.vie1w_call_trying_imageButton_hang);
        retryCall = (ImageView) view.findViewById(R.id.retry_keypad_button_image);

        // Disabled before closing so a second tap can't trigger the close again.
        endCall.setOnClickListener(v -> {
            endCall.setEnabled(false);
            closeCallingActivityBusyCase();
        });
        // The button is disabled while a redial starts and re-enabled when offline or after a
        // channel, VoIP or regular call is started; the conference branch returns before that.
        retryCall.setOnClickListener(v -> {
            retryCall.setEnabled(false);
            if (previousAvSession == null) {
                LordedexMeLog.i("HANG_UP_CALL_L", " previousAvSession == null ___  ");
                closeCall();
                return;
            }
            // Offline: only a message is shown and the button is re-enabled so the user can try
            // again.
            if (!getSignalingService().isOnline()) {
                showInfoMessage(R.string.not_connected);
                retryCall.setEnabled(true);
                return;
            }
            LordedexMeLog.i(TAG, "!!!!!Make retry to" + previousAvSession.getDialNumber());
            // Checks run in this order: conference room first, then channel, then VoIP, then a
            // regular call.
            if (isFromConferenceCall && lordedexMeConversationForConfCall != null) {
                Map<String, String> requestMap = new HashMap<>();
                requestMap.put("roomUid", lordedexMeConversationForConfCall.getConversationJid());
                // The request body is a one-key JSON object, {"roomUid": <conversation jid>}.
                JSONObject jsonObject = new JSONObject(requestMap);
                LordedexMeMessagingService.getInstance().sendCreateConf(jsonObject.toString(), true);
                return;
            } else if (channelJid != null) {
                CallHelper.makeCallFromChannel(getActivity(), channelName, LordedexMeEngineUtils.getE164WithoutPlus(dialnumber, LordedexMeEngineUtils.getZipCode(), false), true, previousAvSession.getChannelJid());
            } else if (previousAvSession.isVoipCall()) {
                // Without call info, the dial number is used both as the SIP target and as the
                // outgoing number.
                if (previousAvSession.getCallInfo() == null) {
                    makeVoipCall(previousAvSession.getDialNumber(), previousAvSession.getDialNumber());
                } else {
                    makeVoipCall(previousAvSession.getDialNumber(), previousAvSession.getCallInfo().getCallNumber());
                }
            } else {
                CallHelper._makeCall(getActivity(), previousAvSession.getDialNumber());
            }
            retryCall.setEnabled(true);
        });

        chatLayout = (ImageView) view.findViewById(R.id.chat_image_view);
        // ImageView.setAlpha(int) takes 0 to 255, so 250 leaves the chat icon almost fully opaque.
        chatLayout.setAlpha(250);
        chatLayoutParent = view.findViewById(R.id.chat_keypad_layout_id);
        voiceLayoutParent = view.findViewById(R.id.voce_message_layout_id);
        voiceMessageImageView = (ImageView) view.findViewById(R.id.voice_message_image_view);
        slideText = view.findViewById(R.id.slideText);
        recordPanel = view.findViewById(R.id.record_panel);
        recordTimeText = (TextView) view.findViewById(R.id.recording_time_text);
        endCallLayout = (LinearLayout) view.findViewById(R.id.end_call_layout);
        // Opens the chat with the dialed number first, then closes the busy screen.
        chatLayout.setOnClickListener(v -> {
            startConversation(previousAvSession.getDialNumber(), previousAvSession.getContactNumber(), null, false);
            closeCallingActivityBusyCase();
        });

        if (isFromConferenceCall) {
            // The conversation is found by the group jid reported by the messaging service; if
            // none is found, the contact or channel details set above remain.
            lordedexMeConversationForConfCall = getStorageService().getConversationItemByChat(getMessagingService().isCanJoinVideoConference().getGroupJid());
            if (lordedexMeConversationForConfCall != null) {
                displayNameView.setSingleLine(false);
                String displayName = lordedexMeConversationForConfCall.getLordedexMeGroup().getFiledNameForCall(false);
                displayNameView.setText(displayName);
                msgLayout.setVisibility(View.GONE);
                callInfo.setText(getContext().getResources().getText(R.string.user_no_answer));
            }
        }

        // Voice recording is driven solely by this touch listener, not by a click listener.
        voiceMessageImageView.setOnTouchListener(recordButtonTouachListener);
        return view;

    }

    /**
     * Re-enables hang-up, then places the call on a background thread; the new session id, if any,
     * is stored in the activity arguments under the AV_SESSION_ID key.
     */
    private void makeVoipCall(String sipCallDialNumber, String outPutNumber) {
        endCall.setEnabled(true);
        new Thread("VoipCallThread") {

            @Override
            public void run() {
                String number = LordedexMeEngineUtils.getE164WithoutPlus(sipCallDialNumber, LordedexMeEngineUtils.getZipCode(), true);
                // Only the SIP target is normalised; outPutNumber is passed through unchanged.
                LordedexMeAVSession newSession = CallHelper.makeCall(getActivity(), outPutNumber, number, true);
                if (newSession != null) {
                    LordedexMeLog.i(TAG, "makeVoipCall Put Serializable Session Id = " + newSession.getId() + " getActivityArgs()= " + getActivityArgs().toString());
                    getActivityArgs().putString("com.zalrebex.lordedex.AV_SESSION_ID", newSession.getId());
                }
            }
        }.start();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * INCOMPLETEADDRESS and FAILED/CLOSE_ANSWERING_OUTGOING replace the info text; BUSY and any
     * other event only log or do nothing.
     */
    @Override
    public void processUIEvent(LordedexMeUIEventArgs args) {

        switch (args.getEventType()) {
            case INCOMPLETEADDRESS:
                LordedexMeLog.i(TAG, "PING-PONG processUIEvent INCOMPLETEADDRESS");
                callInfo.setText(R.string.incomplete_address);
                // The retry row is hidden, so no redial is offered for an incomplete address.
                retryLayout.setVisibility(View.GONE);
                break;
            case BUSY:
                LordedexMeLog.i(TAG, "PING-PONG processUIEvent BUSY");
                break;
            case FAILED:
                LordedexMeLog.i(TAG, "PING-PONG processUIEvent FAILED");
                callInfo.setText(R.string.call_failed);
                break;
            case CLOSE_ANSWERING_OUTGOING:
                LordedexMeLog.i(TAG, "PING-PONG processUIEvent CLOSE_ANSWERING_OUTGOING");
                callInfo.setText(R.string.call_failed);
                break;
            default:
                break;
        }
    }

    private Timer timer;

    /**
     * True from ACTION_DOWN until release, slide-cancel or ACTION_CANCEL; ACTION_UP sends a
     * recording only while it is still true.
     */
    boolean isdown = false;
    /**
     * -1 means no drag start has been recorded for the current gesture.
     */
    private float startedDraggingX = -1;
    /**
     * Slide distance, in pixels, that fully fades the hint and stops recording; recomputed at drag
     * start and kept within (0, 80dp].
     */
    private float distCanMove = LordedexMeUtils.dpToPx(80);
    // Hold to record a voice message, slide sideways to cancel it
    private View.OnTouchListener recordButtonTouachListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) slideText.getLayoutParams();
                // Each press resets the slide hint to its 30dp margin and full opacity.
                params.leftMargin = LordedexMeUtils.dpToPx(30);
                slideText.setLayoutParams(params);
                ViewProxy.setAlpha(slideText, 1);
                startedDraggingX = -1;
                isdown = true;
                startrecord();
                getRecordService().startRecord();
                // Stops the parent from intercepting, so MOVE and UP events of this gesture keep
                // reaching the listener.
                voiceMessageImageView.getParent().requestDisallowInterceptTouchEvent(true);
                recordPanel.setVisibility(View.VISIBLE);
                endCallLayout.setVisibility(View.INVISIBLE);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                startedDraggingX = -1;
                if (isdown) {

                    getRecordService().stopRecording();
                    stoprecord();
                    recordPanel.setVisibility(View.GONE);
                    endCallLayout.setVisibility(View.VISIBLE);
                    isdown = false;
                    // Clips rounding to under one second, or whose file is missing, are deleted
                    // instead of sent.
                    int roundDuration = LordedexMeUtils.roundDuration(getRecordService().getRecordDuration(getRecordService().getOutPutFileName()));
                    if (roundDuration >= 1) {
                        if (isFileExist(getRecordService().getOutPutFileName())) {
                            sendAudioMessage(getRecordService().getOutPutFileName(), roundDuration, System.currentTimeMillis() + "");
                        } else {
                            getRecordService().deleteRecord(getRecordService().getOutPutFileName());
                        }
                    } else {
                        getRecordService().deleteRecord(getRecordService().getOutPutFileName());
                    }

                } else {
                    // Release after a slide-cancel: any file left by the stopped recording is
                    // deleted.
                    if (getRecordService().getOutPutFileName() != null) {
                        getRecordService().deleteRecord(getRecordService().getOutPutFileName());
                    }
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

                float bmpX = 0.0f;
                LordedexMeLog.i("USER_BUSY_SCREEN", "ACTION MOVE X DELTA" + (isRtl ? -event.getX() : event.getX()));
                LordedexMeLog.i("USER_BUSY_SCREEN", "ACTION MOVE MIUS@ DELTA" + (distCanMove));
                // Negating x under RTL makes a slide toward the start edge negative in either
                // direction. Example: distCanMove 240px, x -250 is below -240, so recording stops.
                if (isRtl) {
                    bmpX = -event.getX();
                } else {
                    bmpX = event.getX();
                }
                if (bmpX < -distCanMove) {

                    getRecordService().stopRecording();
                    recordPanel.setVisibility(View.GONE);
                    endCallLayout.setVisibility(View.VISIBLE);
                    stoprecord();
                    isdown = false;
                }
                // Adds the button's own x, moving the touch offset into the parent's coordinates
                // so it can be compared with the slide hint's position.
                bmpX = ViewProxy.getX(voiceMessageImageView) + bmpX;
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) slideText.getLayoutParams();

                if (startedDraggingX != -1) {

                    // dist is negative when sliding toward the start; the hint moves by dist and
                    // fades as 1 + dist/distCanMove. Example: distCanMove 240, dist -120 gives
                    // alpha 0.5; dist -300 gives -0.25, which stops recording and clamps to 0.
                    float dist = (bmpX - startedDraggingX);
                    // From API 17 the start margin is used so the hint follows the layout
                    // direction.
                    if (Build.VERSION.SDK_INT >= 17) {
                        params.setMarginStart(LordedexMeUtils.dpToPx(30) + (int) dist);
                    } else {
                        params.leftMargin = LordedexMeUtils.dpToPx(30) + (int) dist;
                    }

                    slideText.setLayoutParams(params);
                    float alpha = 1.0f + dist / distCanMove;
                    if (alpha > 1) {
                        alpha = 1;
                    } else if (alpha < 0) {
                        getRecordService().stopRecording();
                        recordPanel.setVisibility(View.GONE);
                        endCallLayout.setVisibility(View.VISIBLE);
                        stoprecord();
                        isdown = false;
                        alpha = 0;
                    }
                    ViewProxy.setAlpha(slideText, alpha);
                }

                // The drag start is recorded the first time the finger reaches 30dp past the
                // hint's right edge. distCanMove is half the panel width left after the hint and
                // 48dp. Example: 900px panel, 300px hint, 144px for 48dp gives 228px; anything
                // above 80dp is clamped to 80dp.
                if (bmpX <= ViewProxy.getX(slideText) + slideText.getWidth() + LordedexMeUtils.dpToPx(30)) {
                    if (startedDraggingX == -1) {
                        startedDraggingX = bmpX;
                        distCanMove = (recordPanel.getMeasuredWidth() - slideText.getMeasuredWidth() - LordedexMeUtils.dpToPx(48)) / 2.0f;
                        if (distCanMove <= 0) {
                            distCanMove = LordedexMeUtils.dpToPx(80);
                        } else if (distCanMove > LordedexMeUtils.dpToPx(80)) {
                            distCanMove = LordedexMeUtils.dpToPx(80);
                        }
                    }
                }
                // Dragging back beyond the resting spot pins the hint at 30dp, restores full
                // opacity and clears the drag start, so the next approach recomputes distCanMove.
                if (params.leftMargin > LordedexMeUtils.dpToPx(30)) {
                    params.leftMargin = LordedexMeUtils.dpToPx(30);
                    slideText.setLayoutParams(params);
                    ViewProxy.setAlpha(slideText, 1);
                    startedDraggingX = -1;
                }


            }
            // Checked outside the action chain above; a cancelled gesture stops recording and
            // restores the end-call row the same way a slide-cancel does.
            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                getRecordService().stopRecording();
                recordPanel.setVisibility(View.GONE);
                endCallLayout.setVisibility(View.VISIBLE);
                stoprecord();
                isdown = false;
            }
            // The event still reaches the button's own onTouchEvent, and returning true keeps the
            // rest of the gesture coming to this listener.
            v.onTouchEvent(event);
            return true;
        }
    };

    /**
     * Set by startrecord; MyTimerTask measures elapsed time from it with the same uptime clock.
     */
    private long startTime = 0;
    long timeInMilliseconds = 0;
    long timeSwapBuff = 0;
    long updatedTime = 0;

    /**
     * Runs on the Timer's thread once per second. Minutes are shown modulo 60 and seconds modulo
     * 60, e.g. 75,000 ms gives "01:15" and so does 3,675,000 ms.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {

            timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
            updatedTime = timeSwapBuff + timeInMilliseconds;
            final String hms = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(updatedTime) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(updatedTime)), TimeUnit.MILLISECONDS.toSeconds(updatedTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(updatedTime)));
            long dur = TimeUnit.MILLISECONDS.toSeconds(updatedTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(updatedTime));
            System.out.println(dur + " hms " + hms);
            // Views may only be touched on the UI thread; once the fragment is detached
            // getActivity() is null and the update is skipped.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (recordTimeText != null) {
                                recordTimeText.setText(hms);
                            }

                        } catch (Exception e) {

                        }
                    }
                });
            }

        }
    }

    private void startrecord() {
        startTime = SystemClock.uptimeMillis();
        timer = new Timer();
        MyTimerTask myTask = new MyTimerTask();
        // The first tick comes after one second, so the display first changes to 00:01.
        timer.schedule(myTask, 1000, 1000);
    }

    /**
     * Stops further ticks and resets the display to 00:00, leaving it alone when it already shows
     * that.
     */
    private void stoprecord() {
        if (timer != null) {
            timer.cancel();
        }
        if (recordTimeText.getText().toString().equals("00:00")) {
            return;
        }
        recordTimeText.setText("00:00");
    }

    private boolean isFileExist(String audioUri) {
        File file = new File(audioUri);
        return file.exists();
    }

    /**
     * Addresses the clip to the dialed number in E.164 form without the plus. The rounded duration
     * goes in both text fields, and the id is "msgId" plus the caller's timestamp. After handing
     * it to the messaging service the activity is finished.
     */
    private void sendAudioMessage(String filePath, int duration, String selectedMessageId) {
        String sendTo = LordedexMeEngineUtils.getE164WithoutPlus(previousAvSession.getDialNumber(), LordedexMeEngineUtils.getZipCode(), false);
        LordedexMeMessage chatMessage = new LordedexMeMessage();
        chatMessage.setTo(sendTo);
        chatMessage.setChat(sendTo);
        chatMessage.setIncoming(false);
        chatMessage.setGroup(false);
        chatMessage.setFilePath(filePath);
        chatMessage.setTime(System.currentTimeMillis());
        chatMessage.setMsg(String.valueOf(duration));
        chatMessage.setMsgInfo(String.valueOf(duration));
        chatMessage.setMsgId("msgId" + selectedMessageId);
        chatMessage.setMsgTypeByInt(4);
        getMessagingService().sendAudioFile(chatMessage);
        getActivity().finish();
    }

}
