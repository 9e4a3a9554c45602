/*
 * Shows the screen after an outgoing call fails (unavailable, no answer or not found) and offers
 * hang-up, retry, call-out, chat and a hold-to-record voice message. setPreviousAvSession and
 * setUIEventType must be called before onCreateView, which reads the stored session without a null
 * check and picks its info text from the event type. processUIEvent then switches the retry and
 * call-out buttons between the no-answer and unavailable layouts. Pressing the voice button starts
 * the record service and a one-second Timer that updates an mm:ss label. Releasing sends
 * recordings of at least one second as an audio message and finishes the activity; sliding left or
 * a cancel event discards them.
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
import com.zalrebex.pinngleme.core.events.LordedexMeUIEventTypes;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.signal.LordedexMeAVSession;
import com.zalrebex.pinngleme.core.signal.LordedexMeAVSessionUI;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class ScreenUnavailable extends BaseScreen implements LordedexMeUIEventProcessor {

    private static final String TAG = ScreenUnavailable.class.getCanonicalName();
    private Drawable defaultAvatar;
    private ImageView callingScreenBg;
    private ImageView avatar;
    private TextView displayNameView;
    private TextView displayNumberView;
    private TextView callInfo;
    private ImageView endCall;
    private ImageView retryCall;
    private ImageView pinnglemeOutCall;
    private ImageView chatLayout;
    private View chatLayoutParent;
    private String channelJid;
    private String channelName;
    private TextView noAnswerTextView;
    private LinearLayout linearRetryCall;
    private LinearLayout linearLordedexMeOutCall;
    private String number;
    private LordedexMeUIEventTypes UIEventType;
    private LordedexMeAVSessionUI previousAvSession;
    private boolean isCallOutEnabled;
    private View view;
    
    
	
	//for record new message
	
	boolean isdown=false;

	private View recordPanel;
	private View slideText;
	private  ImageView voiceMessageImageView;
	private View voiceLayoutParent;
	private TextView recordTimeText;
	private LinearLayout endCallLayout;
	private boolean isRtl;
	/**
	 * X where the slide-to-cancel drag began, in the button's parent coordinates; -1 means no drag
	 * is in progress.
	 */
	private float startedDraggingX = -1;
    /**
     * How far left, in pixels, the finger may drag before recording is cancelled; starts at 80dp
     * and is recomputed from the panel width when a drag begins.
     */
    private float distCanMove = LordedexMeUtils.dpToPx(80);
    private Timer timer;

    
    /**
     * Drives the hold-to-record gesture: down starts recording, move slides the hint and cancels
     * past a threshold, up sends or discards, and cancel stops recording.
     */
    private View.OnTouchListener recordButtonTouachListener = new View.OnTouchListener() {

        public boolean onTouch(View v, MotionEvent event) {

        	//Initialize position of slideText
        	if (event.getAction() == MotionEvent.ACTION_DOWN) {
              	// Resets the slide hint to its 30dp start margin and full opacity, so a new
              	// gesture does not inherit the previous drag.
              	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) slideText.getLayoutParams();
    	        params.leftMargin = LordedexMeUtils.dpToPx(30);
    	        slideText.setLayoutParams(params);
    	        ViewProxy.setAlpha(slideText, 1.0f);
    	        startedDraggingX = -1;
    	        isdown = true;
    
            	// startrecord only runs the on-screen timer; the record service does the actual
            	// capture.
            	startrecord();

                getRecordService().startRecord();
            	
            	 // Stops the parent from intercepting the following move events, which would
            	 // otherwise break the slide gesture.
            	 voiceMessageImageView.getParent().requestDisallowInterceptTouchEvent(true);
            	 recordPanel.setVisibility(View.VISIBLE);
                 endCallLayout.setVisibility(View.INVISIBLE);
            } 
        	
        	//on finish record
            else  if (event.getAction() == MotionEvent.ACTION_UP) {
            	  startedDraggingX = -1;
                  // isdown is already false if a slide or cancel stopped the recording, so that
                  // file is deleted instead of sent.
                  if (isdown) {
                      getRecordService().stopRecording();
                      stoprecord();
                      recordPanel.setVisibility(View.GONE);
                      endCallLayout.setVisibility(View.VISIBLE);
                      isdown = false;
                      // Recordings that round to under one second are deleted, so a quick tap
                      // never produces a message.
                      int outgoingrecorder_length = LordedexMeUtils.roundDuration(getRecordService().getRecordDuration(getRecordService().getOutPutFileName()));
                      if (outgoingrecorder_length >= 1) { // recording lasted at least one second
                          if (isFileExist(getRecordService().getOutPutFileName())) {
                        	  // The current time in milliseconds becomes the message id suffix.
                        	  sendAudioMessage(getRecordService().getOutPutFileName(), outgoingrecorder_length, "" + System.currentTimeMillis());
                          } else {
                              getRecordService().deleteRecord(getRecordService().getOutPutFileName());
                          }
                      } else {
                          getRecordService().deleteRecord(getRecordService().getOutPutFileName());
                      }
                  } else {
                      if (getRecordService().getOutPutFileName() != null) {
                          getRecordService().deleteRecord(getRecordService().getOutPutFileName());
                      }


                      getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

                  }

              }
              else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                
                  float x=0;
                  
                  // Negating X in right-to-left layouts keeps a slide toward the start edge
                  // negative, so the threshold checks below work in both directions.
                  if(isRtl){
                   x = -event.getX();
                  }
                  else{
                   x = event.getX();
                  }
                  
                  
                  
                    // Event X is relative to the button, so a value below -distCanMove means the
                    // finger is more than that distance left of the button's edge; recording stops
                    // and the later ACTION_UP deletes the file.
                    if (isdown && x < -distCanMove) {
                	getRecordService().stopRecording();
                    recordPanel.setVisibility(View.GONE);
                    endCallLayout.setVisibility(View.VISIBLE);
                    stoprecord();
                    isdown = false;
                }


                // Adds the button's own X so the finger position is in the same parent coordinates
                // as the slide hint.
                x = x + ViewProxy.getX(voiceMessageImageView);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) slideText.getLayoutParams();
                if (startedDraggingX != -1) {
                    // dist is negative while the finger is left of where dragging began, so the
                    // hint margin shrinks and the hint follows the finger.
                    float dist = (x - startedDraggingX);
                    
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1)
                	params.setMarginStart(LordedexMeUtils.dpToPx(30) + (int) dist);
                    else
                       params.leftMargin = LordedexMeUtils.dpToPx(30) + (int) dist; 
                    
                    slideText.setLayoutParams(params);
                    // Fades the hint as it is dragged: with distCanMove 80 px, dist -40 gives
                    // alpha 0.5, and dist -100 gives -0.25, which cancels the recording and clamps
                    // alpha to 0.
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

                // Dragging only starts once the finger reaches within 30dp to the right of the
                // hint's right edge, and the starting point is recorded just once.
                if (x <= ViewProxy.getX(slideText) + slideText.getWidth() + LordedexMeUtils.dpToPx(30)) {
                    if (startedDraggingX == -1) {
                        startedDraggingX = x;
                        // Half the panel space left after the hint and 48dp, clamped to at most
                        // 80dp. For example, a 600 px panel, a 200 px hint and 96 px for 48dp give
                        // (600-200-96)/2 = 152. A zero or negative result falls back to 80dp.
                        distCanMove = (recordPanel.getMeasuredWidth() - slideText.getMeasuredWidth() - LordedexMeUtils.dpToPx(48)) / 2.0f;
                        if (distCanMove <= 0) {
                            distCanMove = LordedexMeUtils.dpToPx(80);
                        } else if (distCanMove > LordedexMeUtils.dpToPx(80)) {
                            distCanMove = LordedexMeUtils.dpToPx(80);
                        }
                    }
                }

                // Moving right past the start pushes the margin above 30dp; the hint snaps back,
                // becomes opaque and the drag start is cleared.
                if (params.leftMargin > LordedexMeUtils.dpToPx(30)) {
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1)
                        params.setMarginStart(LordedexMeUtils.dpToPx(30));
                    params.leftMargin = LordedexMeUtils.dpToPx(30);
                    slideText.setLayoutParams(params);
                    ViewProxy.setAlpha(slideText, 1);
                    startedDraggingX = -1;
                }
            }

        	// Action 3 is MotionEvent.ACTION_CANCEL; the gesture was taken away, so recording
        	// stops and the UI returns to the end-call row.
        	if (event.getAction() == 3) {
                
                  getRecordService().stopRecording();
                  recordPanel.setVisibility(View.GONE);
                  endCallLayout.setVisibility(View.VISIBLE);
                  stoprecord();
                  isdown = false;
              }
            
            
            // Passes the event to the view's own handling; returning true keeps this listener
            // receiving the rest of the gesture.
            v.onTouchEvent(event);
			return true;
        }
    };
	
	
	// record the voice ended
	
    public ScreenUnavailable() {
        // The call-out flag is read once here, so this instance keeps the value it had at
        // construction.
        super();
        setScreenId(TAG);
        setScreenType(SCREEN_TYPE.SCREEN_BUSY);
        isCallOutEnabled = LordedexMeConstants.IS_CALL_OUT_ENABLED;
    }
    
    
    /**
     * Must be set before the view is created, because onCreateView and the button handlers read
     * this session directly.
     */
    public void setPreviousAvSession(LordedexMeAVSessionUI session){
        previousAvSession = session;
    }
    
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        LordedexMeLog.i(TAG, "!!!!!onCreateView");
        view =  inflater.inflate(R.layout.screen_unavailable, container, false);
        displayNameView = (TextView) view.findViewById(R.id.dial_display_name);
        displayNumberView = (TextView) view.findViewById(R.id.dial_display_number);
        avatar = (ImageView) view.findViewById(R.id.view_call_trying_imageView_avatar);
        defaultAvatar = getResources().getDrawable(R.drawable.default_contact_avatar);
        callInfo = (TextView) view.findViewById(R.id.view_call_trying_textView_info);
        callingScreenBg = (ImageView) view.findViewById(R.id.calling_screen_bg);
        chatLayout = (ImageView) view.findViewById(R.id.chat_image_view);
        chatLayoutParent = view.findViewById(R.id.chat_keypad_layout_id);
        noAnswerTextView = (TextView) view.findViewById(R.id.no_answer_text);
        
        // Dial number and channel JID come from the failed session; a non-null JID marks a channel
        // call.
        number = previousAvSession.getDialNumber();
        channelJid=previousAvSession.getChannelJid();
        String zipCode = LordedexMeEngineUtils.getZipCode();
        LordedexMeContact lordedexMeContact = getContactService().getContactByNumber(number);
        boolean shouldHide = true;
        displayNumberView.setText(number);
        // Channel calls show the session's contact number as the name and a channel photo, and
        // keep the number line hidden. Otherwise callPhoto fills name, avatar and background and
        // returns whether to hide the number.
        if(channelJid!=null){
        	channelName = previousAvSession.getContactNumber();         
        	 displayNameView.setText(channelName);
        	callPhotoForChannel(channelJid, avatar);
        }
        else{
        	shouldHide = callPhoto(lordedexMeContact,avatar,callingScreenBg,view.findViewById(R.id.bg_layer_view),displayNameView,LordedexMeEngineUtils.getE164WithoutPlus(number, zipCode, true), R.drawable.default_contact_avatar);
        }
        
        // Posted so the font is sized after layout gives the view a width; isAdded skips it if the
        // fragment was detached before the runnable ran.
        displayNameView.post(new Runnable() {
        	@Override
        	public void run() {
			if(isAdded()){
        		setFontSizeByWidth(displayNameView, displayNameView.getTextSize());
			}
            }
        });
        
        
        if (shouldHide) {
            displayNumberView.setVisibility(View.GONE);
        }
        else {
        	displayNumberView.setVisibility(View.VISIBLE);
        }
        endCall = (ImageView) view.findViewById(R.id.vie1w_call_trying_imageButton_hang);
        linearRetryCall = (LinearLayout) view.findViewById(R.id.retry_keypad_button);
        retryCall = (ImageView) view.findViewById(R.id.retry_keypad_button_image);
        pinnglemeOutCall = (ImageView) view.findViewById(R.id.unavailable_keypad_button_image);
        linearLordedexMeOutCall = (LinearLayout) view.findViewById(R.id.unavailable_keypad_button);
        
       

        UIUtils.setUITextDirection(displayNameView);
        
        endCall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabled at once so repeated taps cannot close the screen twice.
                endCall.setEnabled(false);
                closeCallingActivityBusyCase();
            }
        });
        
        retryCall.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Disabled before validation: doPreCallValidations re-enables it when signaling is
                // unregistered, and the check below then keeps the call from being placed.
                retryCall.setEnabled(false);
                doPreCallValidations(retryCall);
                if (previousAvSession == null || !getSignalingService().isRegistered()) {
                    return;
                }
                LordedexMeLog.i(TAG, "!!!!!Make retry to" + previousAvSession.getDialNumber());
                // Stored as false before a retry, unlike the call-out path, which leaves it
                // untouched.
                getConfigurationService().putBoolean("CALL_OUT_ACTION", false);
                if(channelJid!=null){
                	// In the channel and VoIP branches the button stays disabled here; only
                	// makeVoipCall's failure path or a false _makeCall result re-enables it.
                	CallHelper.makeCallFromChannel(getActivity(), channelName, number, false,previousAvSession.getChannelJid());
                }else{
	                if (previousAvSession.isVoipCall()) {
	                    pinnglemeOutClickFunctional();
	                } else {
	                    if (!CallHelper._makeCall(getActivity(), previousAvSession.getDialNumber())) {
	                        retryCall.setEnabled(true);
	                    }
	                }
	            }
            }
        });

        // The call-out button is only shown and wired when call-out was enabled at construction.
        if (isCallOutEnabled) {
            pinnglemeOutCall.setVisibility(View.VISIBLE);
            linearLordedexMeOutCall.setVisibility(View.VISIBLE);
            pinnglemeOutCall.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    pinnglemeOutCall.setEnabled(false);
                    doPreCallValidations(pinnglemeOutCall);
                    if (previousAvSession == null || !getSignalingService().isRegistered()) {
                        return;
                    }
                    pinnglemeOutClickFunctional();
                }
            });
        } else {
            linearLordedexMeOutCall.setVisibility(View.GONE);
            pinnglemeOutCall.setVisibility(View.GONE);
        }
        
        // The int form of ImageView.setAlpha takes 0 to 255, so 250 leaves the chat icon almost
        // opaque.
        chatLayout.setAlpha(250);
        chatLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Opens a conversation with the dialed number, then closes the call screen.
                startConversation(previousAvSession.getDialNumber(), previousAvSession.getContactNumber(), null, false);
                closeCallingActivityBusyCase();
            }
        });
        
        // For VoIP calls the info text depends on the event type set earlier; NOT_FOUND shows the
        // number-not-exist text. Chat, call-out and retry are all hidden.
        if (previousAvSession.isVoipCall()) {
            int textId = UIEventType == LordedexMeUIEventTypes.NOT_FOUND ? R.string.number_not_exist : R.string.user_unavailable_text_call_out;
            callInfo.setText(textId);
            chatLayoutParent.setVisibility(View.GONE);
            linearLordedexMeOutCall.setVisibility(View.GONE);
            linearRetryCall.setVisibility(View.GONE);
        }
        
        
        

        //for record new voice message in screen call unavailable
        

        chatLayoutParent = view.findViewById(R.id.chat_keypad_layout_id);
        voiceLayoutParent = view.findViewById(R.id.voce_message_layout_id);
        endCallLayout=(LinearLayout) view.findViewById(R.id.end_call_layout);
        voiceMessageImageView = (ImageView) view.findViewById(R.id.voice_message_image_view);
        slideText = view.findViewById(R.id.slideText);
        recordPanel = view.findViewById(R.id.record_panel);
        recordTimeText = (TextView) view.findViewById(R.id.recording_time_text);
        // Only this button gets the record gesture; the fields it touches are all assigned just
        // above.
        voiceMessageImageView.setOnTouchListener(recordButtonTouachListener);


        return view;
    }

    /**
     * Switches video off, then places a call-out to the previous dial number with an empty target
     * name.
     */
    private void pinnglemeOutClickFunctional() {
        CallHelper.callVideo(false);
        LordedexMeLog.i(TAG, "!!!!!Call out to"+ previousAvSession.getDialNumber());
        makeVoipCall(previousAvSession.getDialNumber(), "");
    }

    /**
     * A missing session closes the screen. An unregistered signaling service shows a message and
     * re-enables the button. Callers repeat both checks before calling.
     */
    private void doPreCallValidations(ImageView btn) {
        if (previousAvSession == null) {
            closeCallingActivityBusyCase();
            return;
        }

        if (!getSignalingService().isRegistered()) {
            showInfoMessage(R.string.not_connected);
            btn.setEnabled(true);
        }
    }

    private void makeVoipCall(final String callNumber, final String callTo) {
        // Read on the calling thread, because the worker thread below needs the activity to start
        // the call and to post UI work.
        final Activity activity = getActivity();
        // The number is converted to E.164 form and the call is placed off the UI thread.
        Thread moveFaster = new Thread("VoipCallThread") {
            @Override
            public void run() {
                String zipCode = LordedexMeEngineUtils.getZipCode();
                String e164Number = LordedexMeEngineUtils.getE164WithoutPlus(callNumber, zipCode, true);
                LordedexMeAVSession session = CallHelper.makeCall(activity, callTo, e164Number, true);
                if (session != null) {
                    // On success the new session id is stored in the activity arguments under
                    // AV_SESSION_ID.
                    LordedexMeLog.i(TAG, "makeVoipCall Put Serializable Session Id = " + session.getId() + " getActivityArgs()= "+ getActivityArgs().toString());
                    getActivityArgs().putString("com.zalrebex.lordedex.AV_SESSION_ID",session.getId());
                } else {
                    // On failure both call buttons are re-enabled on the UI thread, since views
                    // cannot be changed from this worker thread.
                    activity.runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            retryCall.setEnabled(true);
                            pinnglemeOutCall.setEnabled(true);
                        }
                    });
                }
            }
        };

        moveFaster.start();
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
    
    @Override
    public void processUIEvent(LordedexMeUIEventArgs event) {
        LordedexMeAVSessionUI session = event.getAvsessionUi();
        switch (event.getEventType()) {
            case REQUEST_TIME_OUT:
                LordedexMeLog.i(TAG, "!!!!!REQUEST_TIME_OUT");
                LordedexMeLog.i(TAG, "PING-PONG processUIEvent REQUEST_TIME_OUT");
                makeButtonsToNoAnswerState(session.isVoipCall());
                break;
            case UNAVAILABLE:
                LordedexMeLog.i(TAG, "!!!!!UNAVAILABLE");
                LordedexMeLog.i(TAG, "PING-PONG processUIEvent UNAVAILABLE");
                makeButtonsToUnavailableState(session.isVoipCall());
                break;
            default:
                if(event.getAvsessionUi() != null && event.getAvsessionUi().getCallInfo() != null) {
                	boolean isInternal = event.getAvsessionUi().getCallInfo().isInternal();
					if(!isInternal) {
						chatLayoutParent.setVisibility(View.GONE);
					}
                }
                break;
        }
    }

    /**
     * No-answer state: call-out is hidden and disabled and retry enabled. VoIP calls also hide
     * chat and retry. Other calls show retry and the no-answer text in place of the info line.
     */
    private void makeButtonsToNoAnswerState(boolean isVoip) {
    	linearLordedexMeOutCall.setVisibility(View.GONE);
        pinnglemeOutCall.setEnabled(false);
        retryCall.setEnabled(true); 
        if (isVoip) {
            callInfo.setText(R.string.user_unavailable_text_call_out);
            chatLayoutParent.setVisibility(View.GONE);
            linearRetryCall.setVisibility(View.GONE);
        } else {
            linearRetryCall.setVisibility(View.VISIBLE);
            noAnswerTextView.setVisibility(View.VISIBLE);
            callInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Unavailable state: retry is hidden and disabled. VoIP calls hide chat and call-out. Other
     * calls choose the text and call-out button from the call-out flag read at construction.
     */
    private void makeButtonsToUnavailableState(boolean isVoip) {
    	linearRetryCall.setVisibility(View.GONE);
        retryCall.setEnabled(false);
        if (isVoip) {
            callInfo.setText(R.string.user_unavailable_text_call_out);
            chatLayoutParent.setVisibility(View.GONE);
            linearLordedexMeOutCall.setVisibility(View.GONE);
        } else {
            callInfo.setText(isCallOutEnabled ? R.string.user_unavvailable_text : R.string.user_unavvailable_text_no_call_out);
            if (isCallOutEnabled) {
                linearLordedexMeOutCall.setVisibility(View.VISIBLE);
                pinnglemeOutCall.setEnabled(true);
            } else {
                linearLordedexMeOutCall.setVisibility(View.GONE);
                pinnglemeOutCall.setEnabled(false);
            }
        }
    }
    
    /**
     * Must be called before onCreateView for the VoIP not-found text to be chosen there.
     */
    public void setUIEventType(LordedexMeUIEventTypes type) {
        UIEventType = type;
    }
    
    
    
    //for record new message
  
  private boolean isFileExist(String filePath) {
      File file = new File(filePath);

      return file.exists();
  }

  /**
   * Timer bookkeeping shared with MyTimerTask; startTime is the uptime base and updatedTime adds
   * timeSwapBuff to the elapsed time.
   */
  private long startTime = 0L;
  long timeInMilliseconds = 0L;
  long timeSwapBuff = 0L;
  long updatedTime = 0L;

  /**
   * Creates a new Timer on each press; the first tick runs after one second and then once a
   * second, so the label first shows 00:01.
   */
  private void startrecord() {
      startTime = SystemClock.uptimeMillis();
      timer = new Timer();
      MyTimerTask myTimerTask = new MyTimerTask();
      timer.schedule(myTimerTask, 1000L, 1000L);
      

  }

  /**
   * Cancels the timer if one exists and resets the label to 00:00 unless it already shows that.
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

  /**
   * Runs on the Timer thread. It computes elapsed time and formats minutes within the hour and
   * seconds within the minute, then posts the text to the UI thread. For example, 75,000 ms gives
   * 01:15, and 3,725,000 ms gives 02:05 because whole hours are dropped.
   */
  class MyTimerTask extends TimerTask {

      @Override
      public void run() {

          timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
          updatedTime = timeSwapBuff + timeInMilliseconds;
          final String hms = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(updatedTime) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(updatedTime)), TimeUnit.MILLISECONDS.toSeconds(updatedTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(updatedTime)));
          final long seconds = TimeUnit.MILLISECONDS.toSeconds(updatedTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(updatedTime));
          System.out.println(seconds + " hms " + hms);

          // The fragment may already be detached when a tick fires, so the UI update is skipped
          // when there is no activity.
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
  };
  
  
//sending message

  private void sendAudioMessage(String file, int duration, String ids) {



      String zipCode = LordedexMeEngineUtils.getZipCode();

      String e164Number = LordedexMeEngineUtils.getE164WithoutPlus(previousAvSession.getDialNumber(), zipCode, false);

      LordedexMeMessage message = new LordedexMeMessage();


      message.setTo(e164Number);
      message.setChat(e164Number);


      message.setIncoming(false);
	  message.setGroup(false);
      message.setFilePath(file);
      message.setTime(System.currentTimeMillis());
      message.setMsg(String.valueOf(duration));
      message.setMsgInfo(String.valueOf(duration));

      // The id is "msgId" plus the timestamp string passed by the caller.
      message.setMsgId("msgId" + ids);

      message.setMsgTypeByInt(4);
      getMessagingService().sendAudioFile(message);
      getActivity().finish();
  }
  
  

}
