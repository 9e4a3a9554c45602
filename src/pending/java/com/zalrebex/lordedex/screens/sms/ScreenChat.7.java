package com.zalrebex.lordedex.screens.sms;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentManager;
import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.audiocancelslider.ui.ViewProxy;
import com.zalrebex.lordedex.call.CallHelper;
import com.zalrebex.lordedex.interfaces.ChatGalleryFragmentListener;
import com.zalrebex.lordedex.interfaces.ClickCallBacksObj;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.ConversationActivity;
import com.zalrebex.lordedex.screens.contacts.ScreenTabContacts;
import com.zalrebex.lordedex.screens.sms.gallery.ChatGalleryFragment;
import com.zalrebex.lordedex.screens.sms.gallery.model.PhotoEntry;
import com.zalrebex.lordedex.screens.sms.gallery.model.VideoEntry;
import com.zalrebex.lordedex.swipe.conversation.SwipeRefreshConversationFragment;
import com.zalrebex.lordedex.utils.AnalyticsEvents;
import com.zalrebex.lordedex.utils.DateTimeUtils;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.lordedex.utils.UIUtils;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.services.UpdateChatListener;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeMessagingService;
import com.zalrebex.pinngleme.core.utils.ObjectType;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.LordedexPermissionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import shared.ui.actionscontentview.ActionsContentView;

public class ScreenChat extends BaseScreen implements ActionsContentView.OnActionsContentListener,
		ConversationActivity.ActivityKeyEventListener, ChatGalleryFragment.ChatGalleryCallback, UpdateChatListener {
	
	
    private NumberValidationResult numberValidationResult;
    private LordedexMeConversation lordedexMeConversation;
    
    private LinearLayout infoNewMessage;
    
    public EditText messageInput;
    private ImageView sendButton;
    private ImageView sendVoicebutton;
    
    private Action actionMenuButton;
    
    private View recordPanel;
    private View slideText;
    private TextView recordTimeText;
    private ImageView extraTabButton;
    private ImageView fileTransferButton;
    private MenuItem searchItem;
    
    private boolean stateGalleryFragment = true;
    private boolean isMenuBtnViewOpen = false;
    public boolean keyboardIsOpen = false;

    private ActionsContentView viewActionsContentView;
    private ImageView recordMicIcon;
    
    private ChatGalleryFragmentListener mIChatGalleryFragmentListener;
    
    private ConversationActivity.ChatScreenListener mChatScreenListener;

    private RelativeLayout bottomViewContainer;
    
    private View mView;
    
    private RelativeLayout listLayout;

    /**
     * -1 means no drag anchor yet; every branch that resets the gesture sets it back to -1.
     */
    private float startedDraggingX = -1;
    boolean isdown = false;
    /**
     * Default cancel distance; it is recomputed when a drag is anchored.
     */
    private float distCanMove = LordedexMeUtils.dpToPx(80);

    SwipeRefreshConversationFragment swipeRefreshConversationFragment;

    /**
     * handleMessage adds nothing; the handler is used only to post work to the main looper.
     */
    private Handler currentHandler = new Handler(Looper.getMainLooper()) {
    	@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
    	}
    };
    
    private ClickCallBacksObj mClickCallBacksObj = new ClickCallBacksObj() {
		
		@Override
		public void onLongClick(Object obj) {
		}
		
		@Override
		public void onClick(Object obj) {
			contactItemClickFunctional(obj);
			LordedexMeLog.d(TAG, "ClickCallBacksObj = " + obj);
		}
	};
	
    enum NumberValidationResult { VALID, INVALID }
    
    enum Action { OPEN_KEYBOARD, OPEN_EMOTIONS, CLOSE }
    
    public enum BottomFragmentsType { EMOTIONS, GALLERY, CAMERA, LOCATION, FILE_TRANSFER, VOICE_RECORD, KEYBOARD, HIDE_ALL};

	boolean isRtl = false;
	boolean enableContentView = true;

    /**
     * Runs on the application's executor. A cancelled recording, or one shorter than 1 second, is
     * deleted; nothing happens if the output file does not exist.
     */
    private void tryToSendRecorded(final boolean isCanced) {
        Runnable runnable = () -> {
            getRecordService().stopRecording();
            if (getRecordService().getOutPutFileName() != null && LordedexMeFileUtils.isFileExist(getRecordService().getOutPutFileName())) {
                if (isCanced) {
                   if (getRecordService().getOutPutFileName() != null) {
                       getRecordService().deleteRecord(getRecordService().getOutPutFileName());
                   }
                   return;
                }
                int duration = LordedexMeUtils.roundDuration(getRecordService().getRecordDuration(getRecordService().getOutPutFileName()));
                if (duration >= 1) {
                    sendAudioMessage(getRecordService().getOutPutFileName(), duration, null);
                } else {
                    getRecordService().deleteRecord(getRecordService().getOutPutFileName());
                }
            }
        };
        LordedexMeApplication.getInstance().getMainExecutor().submit(runnable);
    }

	private Timer timer;
	private long startTime = 0L;
    private CountDownTimer recordTimer = null;
    /**
     * Synchronized and stops any previous timer first, so only one countdown updates
     * recordTimeText.
     */
    private synchronized void startRecordTimer() {
        stopRecordTimer();
        // The timer runs at most 30 minutes (1,800,000 ms) with 1 s ticks. Elapsed time is
        // 1,800,000 - remaining, e.g. 1,795,000 left shows 5,000 ms. onFinish does nothing, so the
        // display stops at that limit.
        recordTimer = new CountDownTimer(1800000L, 1000) {
            @Override
            public void onTick(long l) {
                final String time = DateTimeUtils.millisToShortDHMS(1800000L - l);
                recordTimeText.post(() -> {
                    recordTimeText.setText(time);
                });
            }

            @Override
            public void onFinish() {

            }
        }.start();
        // The animator is started through the main-looper handler because this method may run off
        // the UI thread.
        currentHandler.post(() -> {
            startRecordBlinking();
        });
    }

    private synchronized void stopRecordTimer() {
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
        if (recordTimeText != null) {
            recordTimeText.post(() -> {
                String time = DateTimeUtils.millisToShortDHMS(0L);
                recordTimeText.setText(time);
                stopRecordBlinking();
            });
        }
    }

    private ObjectAnimator recordIconBlinkAnim = null;
    private void startRecordBlinking() {
        if (recordMicIcon == null) return;
        // Cancels any running blink so two animators never fight over the icon's alpha.
        if (recordIconBlinkAnim != null) {
            stopRecordBlinking();
        }
        // Fading 1→0 over 500 ms, reversed and repeated forever, gives a one-second blink cycle
        // until stopRecordBlinking cancels it.
        recordIconBlinkAnim = UIUtils.fadeAnimation(recordMicIcon, 1, 0, 500);
        recordIconBlinkAnim.setRepeatMode(ValueAnimator.REVERSE);
        recordIconBlinkAnim.setRepeatCount(ValueAnimator.INFINITE);
        recordIconBlinkAnim.start();
    }

    private void stopRecordBlinking() {
        if (recordIconBlinkAnim == null) return;
        recordIconBlinkAnim.cancel();
        recordIconBlinkAnim = null;
    }
    
    private void initListeners() {
		sendButton.setOnClickListener(view ->  {
			if (checkNumberIsBlocked(lordedexMeConversation.getE164number())) {
				sendButtonClickHandler();
				// Posted so the menu closes after the current click has been handled.
				currentHandler.post(() -> {
					if (isMenuBtnViewOpen) menuContainerBtnOpenClose();
				});
			}
		});
		
		infoNewMessage.setOnClickListener(v -> {
			if (swipeRefreshConversationFragment != null) {
				swipeRefreshConversationFragment.clearRecyclerView();
				swipeRefreshConversationFragment.loadMessages(0);
				infoNewMessage.setVisibility(View.GONE);
			} 
		});

		sendVoicebutton.setOnTouchListener((v, event) -> {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Recording starts only if the permission check passes. Otherwise isdown stays
                // false and ACTION_UP deletes any leftover output file.
                if (LordedexPermissionUtils.hasPermission(getContext(), 1001, true, null)) {
					extraTabButton.setVisibility(View.GONE);
					fileTransferButton.setVisibility(View.GONE);
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) slideText.getLayoutParams();
					params.leftMargin = LordedexMeUtils.dpToPx(30);
					slideText.setLayoutParams(params);
					ViewProxy.setAlpha(slideText, 1);
					startedDraggingX = -1;
					isdown = true;
					startrecord();
					getRecordService().startRecord();
					// Keeps parent views from intercepting the drag; otherwise they could take the
					// MOVE/UP stream mid-recording.
					sendVoicebutton.getParent().requestDisallowInterceptTouchEvent(true);
					recordPanel.setVisibility(View.VISIBLE);
                }
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				startedDraggingX = -1;
				extraTabButton.setVisibility(View.VISIBLE);
				fileTransferButton.setVisibility(View.VISIBLE);
				if (enableContentView) {
					if (viewActionsContentView != null) {
						viewActionsContentView.setSwipingEnabled(true);
					}
				}
				if (isdown) {
					getRecordService().stopRecording();
					stoprecord();
                    recordPanel.setVisibility(View.GONE);
					isdown = false;
					int duration = LordedexMeUtils.roundDuration(getRecordService().getRecordDuration(getRecordService().getOutPutFileName()));
					// A recording under 1 second after rounding, or one whose file is missing, is
					// discarded instead of sent.
					if (duration >= 1 && isFileExist(getRecordService().getOutPutFileName())) {
						sendMessageFromChatScreen(2, null, getRecordService().getOutPutFileName(), duration, System.currentTimeMillis() + "", "", 0.0, 0.0);
					} else {
						if (getRecordService().getOutPutFileName() != null) {
						   getRecordService().deleteRecord(getRecordService().getOutPutFileName());
						}
					}
				} else {
					if (getRecordService().getOutPutFileName() != null) {
					    getRecordService().deleteRecord(getRecordService().getOutPutFileName());
					}
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				}
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				float x;
                if (isRtl) {
                    // In RTL the x sign is flipped, so the cancel direction is mirrored.
                    x = -event.getX();
                } else {
                    x = event.getX();
                }
                // Sliding past distCanMove stops recording and clears isdown without sending. The
                // ACTION_UP that follows then takes the delete branch.
                if (x < -distCanMove) {
                    getRecordService().stopRecording();
                    recordPanel.setVisibility(View.GONE);
                    stoprecord();
                    isdown = false;
				}
				x = x + ViewProxy.getX(sendVoicebutton);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) slideText.getLayoutParams();
				if (startedDraggingX != -1) {
					float dist = (x - startedDraggingX);
					if (Build.VERSION.SDK_INT >= 17) {
						params.setMarginStart(LordedexMeUtils.dpToPx(30) + (int) dist);
					} else {
						params.leftMargin = LordedexMeUtils.dpToPx(30) + (int) dist;
					}
					slideText.setLayoutParams(params);
					// Dragging left makes dist negative, so the hint fades as the finger nears the
					// cancel point. With distCanMove 100 and dist -50, alpha is 0.5; the value is
					// clamped to 0..1.
					float alpha = 1.0f + dist / distCanMove;
					if (alpha > 1) {
						alpha = 1;
					}  else if (alpha < 0) {
						 alpha = 0;
					}
					ViewProxy.setAlpha(slideText, alpha);
				}
				// The drag anchor is taken only once the finger reaches slideText's right edge
				// plus 30dp, and distCanMove is recomputed at that moment.
				if (x <= ViewProxy.getX(slideText) + slideText.getWidth() + LordedexMeUtils.dpToPx(30)) {
					if (startedDraggingX == -1) {
						startedDraggingX = x;
						// The slide-to-cancel distance is half the panel's spare width, kept
						// within (0, 80dp]. For example, with a 400 px panel, 200 px slideText and
						// dpToPx(48) of 96, (400 - 200 - 96) / 2 = 52 px; a zero or negative
						// result falls back to dpToPx(80).
						distCanMove = (recordPanel.getMeasuredWidth() - slideText.getMeasuredWidth() - LordedexMeUtils.dpToPx(48)) / 2.0f;
						if (distCanMove <= 0) {
							distCanMove = LordedexMeUtils.dpToPx(80);
						} else if (distCanMove > LordedexMeUtils.dpToPx(80)) {
							distCanMove = LordedexMeUtils.dpToPx(80);
						}
					}
				}
				// Moving back right past the start resets the margin, the alpha and the anchor, so
				// the next approach re-anchors.
				if (params.leftMargin > LordedexMeUtils.dpToPx(30)) {
					params.leftMargin = LordedexMeUtils.dpToPx(30);
					slideText.setLayoutParams(params);
					ViewProxy.setAlpha(slideText, 1);
					startedDraggingX = -1;
				}
			} if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                getRecordService().stopRecording();
                recordPanel.setVisibility(View.GONE);
                stoprecord();
                isdown = false;
            }
			// The view still gets the event for its own pressed state, but returning true consumes
			// every action so this listener keeps receiving MOVE and UP.
			v.onTouchEvent(event);
			return true;
		});
		
		extraTabButton.setOnClickListener(view -> {
			if (checkNumberIsBlocked(lordedexMeConversation.getE164number())) {
				view.setEnabled(false);
				messageInput.setEnabled(false);
				if (isExtraTabShown()) {
					showBottomViewByType(bottomViewContainer, ScreenChat.BottomFragmentsType.KEYBOARD);
				} else {
					showBottomViewByType(bottomViewContainer, ScreenChat.BottomFragmentsType.EMOTIONS);
					if (!lordedexMeConversation.isNew()) {
					    messageInput.requestFocus();
					}
				}
			}
		});
		
		fileTransferButton.setOnClickListener(view -> {
			if (checkNumberIsBlocked(lordedexMeConversation.getE164number())) {
				if (checkNumberIsBlocked(lordedexMeConversation.getE164number())) {
					 fileTransverClickHandler();
				}
			}
		});

		messageInput.setOnTouchListener(messageInputOnTouchListener);
		
		// Only for conversations without a JID. The listener removes itself after the first hide,
		// so it fires at most once.
		if (lordedexMeConversation == null || lordedexMeConversation.getConversationJid() == null) {
			messageInput.setOnFocusChangeListener((view, hasFocus) -> {
				if (hasFocus) {
					if (isExtraTabShown()) {
						hideExtraTab();
						messageInput.setOnFocusChangeListener(null);
					}
				}
			});
		}
	}
    
    private void startrecord() {
		startTime = SystemClock.uptimeMillis();
		timer = new Timer();
		MyTimerTask myTimerTask = new MyTimerTask();
		// The first tick comes after 1 s, then every 1 s; stoprecord cancels the Timer.
		timer.schedule(myTimerTask, 1000, 1000);
	}
	
	private void stoprecord() {
		if (timer != null) {
			timer.cancel();
		}
		// Skips the redundant setText when the display already reads 00:00.
		if (recordTimeText.getText().toString().equals("00:00")) {
			return;
		}
		recordTimeText.setText("00:00");

	}
	
	private boolean isFileExist(String name) {
		File file = new File(name);
		return file.exists();
	}
    
	/**
	 * Closes one thing in priority order: keyboard, then extra tab (only while
	 * stateGalleryFragment), then search view. It returns the extra tab's prior state, or true if
	 * search was collapsed. The transfer tab is always hidden and stateGalleryFragment reset.
	 */
	public boolean hideOpened(boolean hideKeyboard) {
    	boolean isKeyboardOpen = isExtraTabShown();
    	if (keyboardIsOpen) {
    		showBottomViewByType(bottomViewContainer, ScreenChat.BottomFragmentsType.HIDE_ALL);	
    	} else if (isKeyboardOpen && stateGalleryFragment) {
    		hideExtraTab();
    	} else if (hideKeyboard && isSearchViewExpanded() && collapseSearchView()) {
    		isKeyboardOpen = true;
		}
    	hideTransverTab();
		stateGalleryFragment = true;
    	return isKeyboardOpen;
    }
    
    private void sendButtonClickHandler() {
		if (lordedexMeConversation.isChannel()) {
			AnalyticsEvents.getInstance().logEvent(AnalyticsEvents.CHANNEL_ACTION.SEND_MESSAGE_TO_OWN_CHANNEL);
		} else if (lordedexMeConversation.isGroup()) {
			AnalyticsEvents.getInstance().logEvent(AnalyticsEvents.GROUP_CHAT_ACTION.SEND_MESSAGE_TO_GROUP_CHAT);
		} else {
			AnalyticsEvents.getInstance().logEvent(AnalyticsEvents.PRIVATE_CHAT_ACTION.SEND_MESSAGE_TO_PRIVATE_CHAT);
		}
    	
		// The analytics event is logged before this check, so it is recorded even when sending is
		// refused.
		if (numberValidationResult != NumberValidationResult.VALID) {
			return;
		}

        if ((mIChatGalleryFragmentListener != null) && (mIChatGalleryFragmentListener.getSelectedItemsCount() > 0)) {
            try {
                // The selection is copied because the finally block clears the listener's items
                // before the background loop runs.
                final List<ObjectType> selectedItems = new ArrayList<>(mIChatGalleryFragmentListener.getSelectedItems());

                setCurrentConversation(getMessagingService().getCurrChat());
                
                if (preSendNotifications() && (lordedexMeConversation != null)) {

                    LordedexMeApplication.getInstance().getMainExecutor().submit(() -> {

                        for (ObjectType object : selectedItems) {
                            switch (object.getType()) {
                                case PHOTO_ENTRY:
                                    LordedexMeMessage imageMessage = LordedexMeMessagingService
                                            .generateImageMessage(lordedexMeConversation.getConversationJid(), ((PhotoEntry)object).path, "", lordedexMeConversation.isGroup());
                                    getMessagingService().sendFile(imageMessage);
                                    break;
                                case VIDEO_ENTRY:
                                    LordedexMeMessage videoMessage = LordedexMeMessagingService
                                            .generateVideoMessage(lordedexMeConversation.getConversationJid(), ((VideoEntry)object).path, "", lordedexMeConversation.isGroup());
                                    getMessagingService().sendFile(videoMessage);
                                    break;
                            }
                        }
                        
                        // The loop runs on the executor, so list refreshes are posted back to the
                        // main looper; any exception there is swallowed.
                        final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
                        Runnable myRunnable = () -> {
                            try {
                                updatehystorylist();
                                updateConversationList();
                            } catch (Exception e) {
                                //This will catch any exception.
                            }
                        };
                        mainThreadHandler.post(myRunnable);
                    });
                }
            } finally {
                // The selection is cleared even if preSendNotifications fails or sending throws.
                mIChatGalleryFragmentListener.clearSelectedItems();
            }
        } else {
            sendMessageFromChatScreen(0, null, "", 0, "", "", 0.0, 0.0);
        }
    }
    
    /**
     * Returns true when the action may go ahead. It returns false, after showing the
     * blocked-contact alert, only for a number longer than one character found in the block list.
     */
    private boolean checkNumberIsBlocked(String number) {
		if (number != null && number.length() > 1 && Engine.getInstance().getLordedexMeBlockContactService().getLordedexMeBlockNumber(number) != null) {
			CallHelper.blockedContactCallOrSendMessageAlert(getActivity(), number, null);
			return false;
		}
		return true;
	}
    
    private void showContactList() {
    	ScreenTabContacts fragment = new ScreenTabContacts();
		fragment.registerItemClicksCallBack(mClickCallBacksObj);
		fragment.setListener(mChatScreenListener);
		fragment.setForWhichScreen(ScreenTabContacts.ForWhichScreen.SINGLE_CHAT, null);
		int id = R.id.main_layout;
    	// Uses listLayout as the container when the content view is enabled, otherwise
    	// main_layout. The replace is skipped if that container is not in mView.
    	if (enableContentView && listLayout != null) {
    		listLayout.setVisibility(View.VISIBLE);
    		id = listLayout.getId();
		}
    	if (getActivity() != null) {
			FragmentManager fragmentManager = this.getChildFragmentManager();
			if (fragmentManager != null && mView != null && mView.findViewById(id) != null) {
				// Allows state loss, so the commit may happen after the state has been saved.
				fragmentManager.beginTransaction().replace(id, fragment, SCREEN_TYPE.TAB_CONTACTS.toString()).commitAllowingStateLoss();
			}
		}
	}
	
	private void hideContactList() {
    	if (enableContentView) {
    		if (listLayout != null) {
				listLayout.setVisibility(View.GONE);
			}
		}
    	ScreenTabContacts screenTabContacts = (ScreenTabContacts) getFragmentManager().findFragmentByTag(SCREEN_TYPE.TAB_CONTACTS.toString());
		if (screenTabContacts != null && getActivity() != null) {
			getActivity().getSupportFragmentManager().beginTransaction()
			.remove(screenTabContacts)
			.commit();
		}
	}
	
	/**
	 * A String is routed to inputFocusLost and a Long to contactitemclickFunctional; other types
	 * are ignored.
	 */
	private void contactItemClickFunctional(Object obj) {
    	if (obj instanceof String) {
			inputFocusLost((String)obj);
		} else if (obj instanceof Long) {
			contactitemclickFunctional((Long)obj);
		}
    }
    
    public boolean isExtraTabShown() {
        // Counts as shown only when visible and taller than 12 px.
        return bottomViewContainer.isShown() && bottomViewContainer.getHeight() > 12;
    }
    
    /**
     * When the menu view is open, closing goes through menuContainerBtnOpenClose with CLOSE so the
     * menu state stays consistent.
     */
    public void hideExtraTab() {
        if (isExtraTabShown()) {
			if (isMenuBtnViewOpen) {
				actionMenuButton = Action.CLOSE;
				menuContainerBtnOpenClose();
			} else {
				showBottomViewByType(bottomViewContainer, ScreenChat.BottomFragmentsType.HIDE_ALL);
			}			
        }
    }
    
    public boolean isSearchViewExpanded() {
    	return searchItem != null && MenuItemCompat.isActionViewExpanded(searchItem);
    }
    
    public boolean collapseSearchView() {
    	if (searchItem != null) {
    		 MenuItemCompat.collapseActionView(searchItem);
    		 MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
    		 return true;
		}
		return false;
    }
}
