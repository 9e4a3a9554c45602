/*
 * Shows the details screen for one recent-call group: name, photo, online status, contact numbers,
 * the last calls, mute and block state, and a row of actions. onCreateView binds the views and
 * finds the recent group, first in MainLordedexMeActivity.getArguments() and then in the activity
 * intent. updateView runs on each resume and fills the screen: it resolves a stored contact for
 * the display number, or builds a one-number placeholder contact, and derives allNumbersArray from
 * it. The click handlers read lordedexMeContact and allNumbersArray. With one usable number they
 * act at once; with several they ask the user to choose, then go through executeAction or
 * bottonSheetAction. The text shown in blockContact also serves as the block state: the block
 * click and the online-status observer both read it.
 */
package com.zalrebex.lordedex.screens.recent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.zalrebex.lordedex.AbstractLordedexMeActivity;
import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.MainLordedexMeActivity;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.ContactNumbersAdapter;
import com.zalrebex.lordedex.adapter.NumbersBottomSheetAdapter;
import com.zalrebex.lordedex.adapter.RecentInfoAdapter;
import com.zalrebex.lordedex.call.CallHelper;
import com.zalrebex.lordedex.enums.ActionType;
import com.zalrebex.lordedex.interfaces.MyOnItemClickListner;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.CallHistoryActivity;
import com.zalrebex.lordedex.screens.CallingFragmentActivity;
import com.zalrebex.lordedex.screens.ConversationActivity;
import com.zalrebex.lordedex.screens.ProfileImageActivity;
import com.zalrebex.lordedex.screens.SharedMediaFragmentActivity;
import com.zalrebex.lordedex.screens.contacts.NumbersBottomSheet;
import com.zalrebex.lordedex.screens.sms.ScreenChat;
import com.zalrebex.lordedex.screens.sms.ScreenChooseBackground;
import com.zalrebex.lordedex.utils.ACTION_TYPE;
import com.zalrebex.lordedex.utils.AlertDialogUtils;
import com.zalrebex.lordedex.utils.DateTimeUtils;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.lordedex.utils.ProgressDialogUtils;
import com.zalrebex.lordedex.utils.SerializableBundle;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.SingleDeleteModel;
import com.zalrebex.pinngleme.core.SynchronizationManager;
import com.zalrebex.pinngleme.core.model.block.number.LordedexMeBlockNumber;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeNumber;
import me.lordedex.core.utils.arch.ServiceResult;
import com.zalrebex.pinngleme.core.model.mute.Mute;
import com.zalrebex.pinngleme.core.model.recent.LordedexMeRecent;
import com.zalrebex.pinngleme.core.model.recent.LordedexMeRecentGroup;
import com.zalrebex.pinngleme.core.model.sms.InstantMessage;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeContactService;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeHTTPServices;
import com.zalrebex.pinngleme.core.signal.LordedexMeAVSession;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeContactUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.LordedexPermissionUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import kotlin.Unit;

/**
 * A fragment screen tied to the history tab. Its view is built once in onCreateView, and
 * updateView refills it on every onResume. Most fields below are set by those two methods and read
 * by the click handlers.
 */
public class ScreenRecentInfo extends BaseScreen {
	
	private static final String TAG = ScreenRecentInfo.class.getCanonicalName();
	private RecentInfoAdapter lastCallsAdapter;
	/**
	 * Holds a copy of every recent in recentGroup, cleared and refilled by updateView. The
	 * calls-history row passes the whole list on, while the inline list shows at most three
	 * entries.
	 */
	private ArrayList<LordedexMeRecent> lastCallsList = new ArrayList<>();
	private RelativeLayout progressLayout;
	private RelativeLayout muteLayout;
	private RelativeLayout circleProgressLayout;
	private ProgressBar progressBar;
	private int myProgress;
	private View mainLayout;
	private ScrollView scrollView;
	/**
	 * Read in onCreateView and read again at the start of each updateView. A null value there
	 * makes updateView return before any field below is refreshed.
	 */
	private LordedexMeRecentGroup recentGroup;
	/**
	 * Stays null until the first updateView finds a recent group. The click handlers, the
	 * observers and computeMenuItems all read it.
	 */
	private LordedexMeContact lordedexMeContact;
	private BroadcastReceiver instMsgReceived;
	private BroadcastReceiver contactListUpdateUIReceiver;
	private BroadcastReceiver profileBroadcastReceiver;
	private BroadcastReceiver muteReceiver;
	private LordedexMeConversation currentConv;
	private ListView numbersLayout;
	private ContactNumbersAdapter contactNumbersAdapter;
	/**
	 * Sized to the contact's number count, but entries whose number is null are skipped. For three
	 * numbers with the middle one null, the array is [first, third, null], so trailing slots can
	 * hold null.
	 */
	private String[] allNumbersArray;
	/**
	 * Kept so that computeMenuItems can run again from updateView after the contact is known, not
	 * only when the menu is first created.
	 */
	private Menu mMenu;
	
	/**
	 * Set by checkBlockedNumbers to the first blocked entry found among the contact's numbers, or
	 * to null when the last lookup finds none.
	 */
	private LordedexMeBlockNumber lordedexMeBlockNumber;
	
	private TextView contactOnlineStatus;
	private TextView recentContactName;
	private TextView recentOutgoingDate;
	private ImageView avatar;
	private TextView blockContact;
	private TextView muteTillText;
	
	private LinearLayout sendMessageLayout;
	private LinearLayout messageButton;
	private LinearLayout clearAllMessagesLayout;
	private LinearLayout inviteButton;
	private LinearLayout addToFavorite;
	private LinearLayout sharedMedia;
	private View statusContainer;
	private View createGroup;
	
	private LinearLayout callButton;
	private LinearLayout recentVideoCallButton;
	
	/**
	 * Set by each click handler just before it builds a NumbersBottomSheetAdapter, and passed as
	 * that adapter's last argument. It is true for messaging and chat background, and false for
	 * invite and favorites.
	 */
	private boolean isLordedexMeNumbers = true;
	/**
	 * Computed once in onCreateView from the display number. When true, the mute row stays hidden.
	 */
	private boolean isShortNumber = false;
	
	private boolean isCallOutEnabled;
	private boolean isVideoCallEnabled;
	private int grayColor;
	private int appMainColor;
	
	/**
	 * Runs before the fragment is attached, when the fragment has no context of its own, so the
	 * colors are read through the application context.
	 */
	public ScreenRecentInfo() {
		setScreenId(TAG);
		setScreenType(SCREEN_TYPE.TAB_HISTORY_T);
		isCallOutEnabled = LordedexMeConstants.IS_CALL_OUT_ENABLED;
		isVideoCallEnabled = LordedexMeConstants.IS_VIDEO_ENABLED;
		grayColor = ContextCompat.getColor(LordedexMeApplication.getContext(), R.color.app_gray_1);
		appMainColor = ContextCompat.getColor(LordedexMeApplication.getContext(), R.color.app_main_color);
	}
	
	/**
	 * setMenu both stores the menu and sets the add/edit item visibility at once. When updateView
	 * has not yet resolved a contact, the add item is shown.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.recent_contact_info, menu);
		setMenu(menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	/**
	 * Each branch runs its action and then falls through to the superclass, whose result is
	 * returned for every item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.recent_add_contact_button:
			addToContactButtonAction();
			break;
		case R.id.recent_edit_contact_button:
			editContactClickFunctional();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this flag the fragment framework never calls onCreateOptionsMenu, so the
		// add/edit contact items would not appear.
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.screen_contact_info, container, false);
		
		inviteButton = (LinearLayout) v.findViewById(R.id.invite_friends);
		sharedMedia = (LinearLayout) v.findViewById(R.id.shared_media_holder);
		blockContact = (TextView) v.findViewById(R.id.block_contact_text);
		
		LinearLayout blockEnableLayout = (LinearLayout)v.findViewById(R.id.block_contact);
		blockEnableLayout.setOnClickListener(blockContactClickListener);
		
		RelativeLayout callsHistory = (RelativeLayout)v.findViewById(R.id.callsHistory);
		// The click checks the clicked view's context for null before starting
		// CallHistoryActivity, which gets the full lastCallsList wrapped in a SerializableBundle.
		callsHistory.setOnClickListener(arg0 -> {
            Context context = arg0.getContext();
            if (context != null) {
                Intent intent = new Intent(context, CallHistoryActivity.class);
                intent.putExtra(CallHistoryActivity.TAG, new SerializableBundle(lastCallsList));

                startActivity(intent);
            }
        });
		
		ListView lastCallsListView = (ListView) v.findViewById(R.id.recent_outgoing_calls_list);
		// This adapter is fed from lastCallsList by updateView, with no more than three items at a
		// time.
		lastCallsAdapter = new RecentInfoAdapter(getActivity(), lastCallsListView);
		lastCallsListView.setAdapter(lastCallsAdapter);
		addToFavorite = (LinearLayout) v.findViewById(R.id.add_to_favorite);
		muteLayout = (RelativeLayout) v.findViewById(R.id.mute_layout);
		muteTillText = (TextView) v.findViewById(R.id.mute_layout_till_text);
		numbersLayout = (ListView) v.findViewById(R.id.contact_numbers_list_info);
		createGroup = v.findViewById(R.id.create_group_layout);
		numbersLayout.setBackgroundColor(Color.TRANSPARENT);
		statusContainer = v.findViewById(R.id.status_container);
		contactOnlineStatus = (TextView)v.findViewById(R.id.status);
		avatar = (ImageView)v.findViewById(R.id.contact_image);
		scrollView = (ScrollView)v.findViewById(R.id.page_scroll_view);
		avatar.setBackgroundResource(R.drawable.default_contact_avatar);
		recentOutgoingDate = (TextView) v.findViewById(R.id.recent_outgoing_date);
		recentContactName = (TextView) v.findViewById(R.id.contact_name);
		
		LinearLayout videoCallLayout = (LinearLayout) v.findViewById(R.id.video_call_layout);
		LinearLayout callOutLayout = (LinearLayout) v.findViewById(R.id.call_out_layout);
		LinearLayout callbackLayout = (LinearLayout) v.findViewById(R.id.callback_layout);

		// All three call rows go through callAction, which picks the number; only the ACTION_TYPE
		// differs.
		videoCallLayout.setOnClickListener(view -> callAction(ACTION_TYPE.TYPE_VIDEO));
        callOutLayout.setOnClickListener(arg0 -> callAction(ACTION_TYPE.TYPE_CALL_OUT));
        callbackLayout.setOnClickListener(arg0 -> callAction(ACTION_TYPE.TYPE_CALLBACK));
		progressLayout = (RelativeLayout) v.findViewById(R.id.progress_layout);
		circleProgressLayout = (RelativeLayout) v.findViewById(R.id.circle_progress_layout);
		progressBar = (ProgressBar) v.findViewById(R.id.progressBar_callBack);
		// The progress bar and the myProgress counter both start at zero. The bar is later handed
		// to callOutAlertDialo and to the numbers adapter.
		progressBar.setProgress(0);
		myProgress = 0;
		mainLayout = v.findViewById(R.id.main_contact_info_layout);
		// Posting defers the scroll until after the first layout pass, when fullScroll can see the
		// content height.
		scrollView.post(new Runnable() {
			 @Override
			 public void run() {
				 scrollView.fullScroll(ScrollView.FOCUS_UP);
			 }
		});
		// The main activity's arguments are tried first; the activity intent is the fallback in
		// the next block.
		recentGroup = (LordedexMeRecentGroup) MainLordedexMeActivity.getArguments().getSerializable(LordedexMeConstants.RECENT_GROUP);
		
		final String currentConversation = getActivity().getIntent().getStringExtra("com.zalrebex.lordedex.CURRENT_CONVERSATION");
		
		// currentConv stays null when the intent carries no conversation or storage has no match.
		// The mute row is then hidden and the mute timer gets null.
		currentConv = getStorageService().getConversationItemByChat(currentConversation);
		
		if (this.recentGroup == null) {
			this.recentGroup = (LordedexMeRecentGroup)getActivity().getIntent().getSerializableExtra(LordedexMeConstants.RECENT_GROUP);
		}
		
		// Without a recent group there is nothing to show, so the screen navigates back. The
		// returned view still has the listeners set above.
		if (recentGroup == null) {
			back();
			return v;
		}

		isShortNumber = LordedexMeEngineUtils.isShortNumber(recentGroup.getDisplayNumber());
		sendMessageLayout = (LinearLayout) v.findViewById(R.id.message);
		clearAllMessagesLayout = (LinearLayout) v.findViewById(R.id.clear_all_messages);

		sharedMedia.setOnClickListener(sharedMediaLayoutClickListener);
		inviteButton.setOnClickListener(inviteButtonClickListener);
		addToFavorite.setOnClickListener(addToFavoriteClickListener);
		sendMessageLayout.setOnClickListener(sendMessageOnClickListener);
		clearAllMessagesLayout.setOnClickListener(cleareAllMessagesListener);

		muteLayout.setOnClickListener(arg0 -> showMuteDialogList(currentConv));
		createGroup.setOnClickListener(arg0 -> createGroupClickFunctional());
		// The display number is converted with the current zip code so that it matches the key
		// used for profile images. The viewer opens only when haveUserDisplayImage returns true.
		avatar.setOnClickListener(arg0 -> {
            String convertedNumber = LordedexMeContactUtils.convertNumber(recentGroup.getDisplayNumber(), LordedexMeEngineUtils.getZipCode());

            if (haveUserDisplayImage(lordedexMeContact, convertedNumber)) {
                Intent intent = new Intent(getActivity(), ProfileImageActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("com.zalrebex.lordedex.PROFILE_IMAGE_KEY", convertedNumber);
                startActivity(intent);
            }
        });
		
		// Short numbers and numbers with no known conversation cannot be muted, so the row is
		// hidden. Otherwise any stored mute is shown through formatMuteTillText before the row is
		// made visible.
		if (isShortNumber || currentConv == null) {
			muteLayout.setVisibility(View.GONE);
		} else {
			Mute mute = getLordedexMeMuteService().getMute(currentConv);
			if (mute != null) {
				formatMuteTillText(mute.getMuteType(), mute.getWhenMuteEnding(), muteTillText);
			}
			muteLayout.setVisibility(View.VISIBLE);
		}
		muteReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				Mute.MuteType type = (Mute.MuteType) intent.getSerializableExtra("com.zalrebex.lordedex.MUTE_CHANGED_TYPE");
				Long conversationId = intent.getLongExtra("com.zalrebex.lordedex.MUTE_CHANGED_CONVID", 0);
				String xmppId = intent.getStringExtra("com.zalrebex.lordedex.MUTE_CHANGED_STRID");
				Long tillWhen = intent.getLongExtra("com.zalrebex.lordedex.MUTE_CHANGED_TILL_WHEN", 0);
				formatMuteTillText(type, tillWhen, muteTillText);
			}
		};
		// This observer lives from onCreateView until onDestroyView. Only the type and end time
		// from the payload are used.
		NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.MUTE_CHANGED, payload -> {
            // The observer is a Kotlin function, so the lambda returns Unit.INSTANCE on every
            // path. A payload that is not an Intent is ignored.
            Intent intent;
            if (payload instanceof Intent) {
                intent = (Intent)payload;
            } else {
                intent = null;
            }
            if (intent == null) {
                return Unit.INSTANCE;
            }
            Mute.MuteType type = (Mute.MuteType) intent.getSerializableExtra("com.zalrebex.lordedex.MUTE_CHANGED_TYPE");
            Long conversationId = intent.getLongExtra("com.zalrebex.lordedex.MUTE_CHANGED_CONVID", 0);
            String xmppId = intent.getStringExtra("com.zalrebex.lordedex.MUTE_CHANGED_STRID");
            Long tillWhen = intent.getLongExtra("com.zalrebex.lordedex.MUTE_CHANGED_TILL_WHEN", 0);
            // The type and end time from the notification are rendered into muteTillText in the
            // same way as the stored mute shown earlier in this method.
            formatMuteTillText(type, tillWhen, muteTillText);
            return Unit.INSTANCE;
        });
		return v;
	}

    /**
     * Runs one call-type action on an already chosen number. It is reached from callAction and
     * from the number-choice dialog.
     */
    private void executeAction(String number, ACTION_TYPE actionType) {
        switch (actionType) {
            case TYPE_CALL:
				checkandcall(number, LordedexMeEngineUtils.getZipCode());
                break;
            case TYPE_VIDEO:
                // A positive session count means another call is in progress. The user is told so
                // and no video call starts.
                if (LordedexMeAVSession.getSize() > 0) {
                    showInfoMessage(R.string.is_on_anoter_call);
                } else {
                    // An open calling screen is finished before a new video call is placed.
                    if (CallingFragmentActivity.getInstance() != null) {
                        CallingFragmentActivity.getInstance().finish();
                    }

                    // The number is normalized to E.164 digits without a plus, and the plus is
                    // added back when the call is made.
                    String phoneNumber = LordedexMeEngineUtils.getE164WithoutPlus(number, LordedexMeEngineUtils.getZipCode(), false);
                    if (CallHelper.callVideo(true)) {
                        CallHelper._makeCall(getActivity(), "+" + phoneNumber);
                    }
                    // This stores "+" followed by the raw number and not the normalized one. It
                    // runs whether or not callVideo allowed the call.
                    getConfigurationService().putString("IDENTITI_CALL_NUMBER.com.beint.lordedex.core.c.b", "+" + number);

                }
                break;
            case TYPE_CALL_OUT:
                // Call-out and callback share callOutAlertDialo; only the boolean differs, true
                // for call-out and false for callback.
                callOutAlertDialo(progressLayout, mainLayout, progressBar, true, number, null);
                break;
            case TYPE_CALLBACK:
                callOutAlertDialo(progressLayout, mainLayout, progressBar, false, number, null);
                break;
            case TYPE_BOTTOM_SHEET_ACTION:
                bottonSheetAction(ActionType.CREATE_GROUP, number);
                break;
            default:
                break;
        }
    }


    /**
     * Chooses the number in three steps. A contact with exactly one number uses it directly.
     * Otherwise, if getOnlyLordedexMeNumbersList holds exactly one entry, that one is used.
     * Anything else opens a chooser. For example, a contact with three numbers and one entry in
     * that list calls that entry with no dialog.
     */
    private void callAction(ACTION_TYPE actionType) {
		List<LordedexMeNumber> numbers = lordedexMeContact.getNumbers();
        if (lordedexMeContact == null || numbers == null || numbers.isEmpty()) {
            return;
        }
        if (lordedexMeContact.getNumbers().size() == 1) {
            executeAction(numbers.get(0).getNumber(), actionType);
        } else {
            List<LordedexMeNumber> onlyLordedexContactNumbers = lordedexMeContact.getOnlyLordedexMeNumbersList();
            if (onlyLordedexContactNumbers != null && !onlyLordedexContactNumbers.isEmpty() && onlyLordedexContactNumbers.size() == 1) {
                executeAction(onlyLordedexContactNumbers.get(0).getNumber(), actionType);
            } else {
                // The dialog shows its own adapter built with the same arguments, and this second
                // adapter maps the clicked index back to a number. Both must list numbers in the
                // same order.
                NumbersBottomSheetAdapter adapter = new NumbersBottomSheetAdapter(getActivity(), lordedexMeContact, NumbersBottomSheetAdapter.LOAD_TYPE.ALL, true);
                showSelectNumberDialog((dialog, which) -> {
                    executeAction(((LordedexMeNumber) adapter.getItem(which)).getNumber(), actionType);
                });
            }
        }
    }

    /**
     * Lists every number of lordedexMeContact in an alert dialog titled "choose number", and hands
     * the click to the caller's listener.
     */
    private void showSelectNumberDialog(DialogInterface.OnClickListener clickListener) {
        NumbersBottomSheetAdapter adapter = new NumbersBottomSheetAdapter(getActivity(), lordedexMeContact, NumbersBottomSheetAdapter.LOAD_TYPE.ALL, true);
        AlertDialog.Builder alertDialog = AlertDialogUtils.getAlertDialog(getActivity());
        alertDialog.setTitle(R.string.choose_number);
        alertDialog.setAdapter(adapter, clickListener);
        alertDialog.create().show();
    }

	@Override
	public void onDestroyView() {
		NotificationCenter.INSTANCE.removeObserver(this, NotificationCenter.NotificationType.MUTE_CHANGED);
		super.onDestroyView();
	}
	
	/**
	 * Marks every number on the shown contact that equals `number` and stores the change with
	 * updateNumbers. It then announces it by broadcast and by NotificationCenter, and redraws the
	 * numbers list. Duplicate entries with the same number are all flagged.
	 */
	private void addFavoriteAction(String number, boolean favorite) {
		if (lordedexMeContact == null) {
			return;
		}
		List<LordedexMeNumber> numberList = lordedexMeContact.getNumbers();
		for (LordedexMeNumber contactNumber : numberList) {
			if (contactNumber.getNumber().equals(number)) {
				contactNumber.setFavorite(favorite);
			}
		}
		// The second argument passed to updateNumbers is false.
		Engine.getInstance().getStorageService().updateNumbers(lordedexMeContact, false);
		Intent intent = new Intent("com.zalrebex.lordedex.favoriteAdd");
		LordedexMeApplication.getContext().sendBroadcast(intent);
		NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.ADD_FAVORITE_INTENT, intent);
		// contactNumbersAdapter is created in initNumbersAdapter, so this depends on updateView
		// having run first.
		contactNumbersAdapter.update(lordedexMeContact.getNumbers());
		// The contact found through the first number is synced as favorite with the chosen number
		// flagged. A missing full number is filled in first from the number and the current zip
		// code. Both callers pass true, so this matches the local change.
		LordedexMeContact dummyContact = LordedexMeContactService.getInstance().getContactByNumber(allNumbersArray[0]);
		
		if (dummyContact != null && dummyContact.getNumbers() != null && TextUtils.isEmpty(dummyContact.getNumbers().get(0).getFullNumber())) {
			dummyContact.getNumbers().get(0).setFullNumber(LordedexMeEngineUtils.getFullNumberWithoutPlus(dummyContact.getNumbers().get(0).getNumber(), LordedexMeEngineUtils.getZipCode(), false));
		}
		
		if (dummyContact != null && dummyContact.getNumbers() != null) {
			dummyContact.setFavorite(true);
			for (LordedexMeNumber dummyNumber : dummyContact.getNumbers()) {
				if (number != null && number.equals(dummyNumber.getNumber())) {
					if (TextUtils.isEmpty(dummyNumber.getFullNumber())) {
						dummyNumber.setFullNumber(LordedexMeEngineUtils.getFullNumberWithoutPlus(dummyNumber.getNumber(), LordedexMeEngineUtils.getZipCode(), false));
					}
					dummyNumber.setFavorite(true);
				}
			}
			// The sync call receives a one-element list holding only the contact found above.
			ArrayList<LordedexMeContact> updatedContact = new ArrayList<>();
			updatedContact.add(dummyContact);
			
			SynchronizationManager.INSTANCE.syncUpdateContacts(updatedContact);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		getLordedexMeMuteService().startMuteCheckTimer(currentConv);
		registerBroadcastReceivers();
		updateView();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		unRegisterBroadcastReceivers();
		getLordedexMeMuteService().stopMuteCheckTimer();
	}
	
	/**
	 * Asks before deleting. On confirm, a one-to-one conversation also gets a delete sync request.
	 * The screen then goes back and the local delete starts for every number in allNumbersArray.
	 */
	public void clearAllMessageDialog() {
		if (getActivity() == null) {
			return;
		}
		AlertDialog.Builder alertDialog = AlertDialogUtils.getAlertDialog(getActivity());
		alertDialog.setMessage(R.string.clear_all_messages_text);
		alertDialog.setCancelable(true);
		alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// No sync request is sent for channels, for groups, or when currentConv is null.
				// The local delete below runs in every case.
				if (currentConv != null && !currentConv.isChannel() && !currentConv.isGroup()) {
					String data = SynchronizationManager.INSTANCE.toJson(new SingleDeleteModel(currentConv.getConversationJid(), 0, 1, "", "", SynchronizationManager.INSTANCE.generateSyncId()));
					SynchronizationManager.INSTANCE.sendAndSaveSyncRequest(data);
				}
				// back() runs before the delete task starts, which is why onPostExecute checks
				// getActivity before calling updateView.
				back();
				cleareContactAllMessages(allNumbersArray);
			}
		});
		alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog alert = alertDialog.create();
		alert.show();
		// Registers the dialog through AlertDialogUtils.setCurrentDialog.
		AlertDialogUtils.setCurrentDialog(alert);
	}
	
	/**
	 * The storage queries run in doInBackground. Deleting conversations, broadcasting and touching
	 * the UI happen in onPostExecute on the main thread, between showing and dismissing a progress
	 * dialog.
	 */
	private void cleareContactAllMessages(final String[] allNumsArray) {
		
		// The task runs on the application's main executor through executeOnExecutor and not on
		// the default AsyncTask executor.
		new AsyncTask < Void,
		Void,
		List < String >> () {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				ProgressDialogUtils.showDialog(getActivity(), "", "", true);
			}
			
			@Override
			protected List < String > doInBackground(Void...params) {
				List < String > numbersList = new ArrayList < String > ();
				// A null array gives an empty result, so onPostExecute deletes nothing and sends
				// no badge broadcast.
				if (allNumsArray != null) {
					for (String number: allNumsArray) {
						String callout = LordedexMeEngineUtils.getE164WithoutPlus(number, LordedexMeEngineUtils.getZipCode(), false);
						List < LordedexMeMessage > msgList = Engine.getInstance().getStorageService().getMessages(callout, 1, 0);
						// Any non-null result from getMessages, even an empty list, adds the
						// number for deletion.
						if (msgList != null) {
							numbersList.add(callout);
						}
					}
				}
				return numbersList;
			}
			
			@Override
			protected void onPostExecute(List < String > result) {
				super.onPostExecute(result);
				try {
					// Each collected number is looked up as a chat; numbers without a stored
					// conversation are skipped.
					for (String callout: result) {
						LordedexMeConversation conversationItem = getStorageService().getConversationItemByChat(callout);
						if (conversationItem != null) {
							getStorageService().deleteConversation(conversationItem);
						}
					}
					// Only the first deleted number goes into the badge broadcast and the observer
					// notification.
					if (!result.isEmpty()) {
						Intent intent = new Intent("com.zalrebex.lordedex.ScreenTabSms.badge");
						intent.putExtra("jid", result.get(0));
						LordedexMeApplication.getContext().sendBroadcast(intent);
						LordedexMeUtils.sendNotificationToObserver(NotificationCenter.NotificationType.SCREEN_TABSMS_BADGE, "com.zalrebex.lordedex.ScreenTabSms.badge", result.get(0));
					}
					// An open conversation screen is closed because its conversation may just have
					// been deleted.
					if (ConversationActivity.getInstance() != null) {
						ConversationActivity.getInstance().finish();
					}
					ProgressDialogUtils.dismissCurrentDialog();
					if (getActivity() != null) {
						updateView();
					}
				} catch (Exception e) {
					LordedexMeLog.e(TAG, e.getMessage());
				}
			}
			
		}.executeOnExecutor(LordedexMeApplication.getInstance().getMainExecutor());
	}
	
	/**
	 * Rebuilds the whole screen from storage. It first resolves the contact, requests online
	 * status, and fills the photo and numbers. It then sets block state, the action rows and the
	 * menu, the numbers list, the last calls and date, and the media and message counters.
	 */
	private void updateView() {
		recentGroup = (LordedexMeRecentGroup) MainLordedexMeActivity.getArguments().getSerializable(LordedexMeConstants.RECENT_GROUP);
		
		if (recentGroup == null) {
			recentGroup = (LordedexMeRecentGroup) getActivity().getIntent().getSerializableExtra(LordedexMeConstants.RECENT_GROUP);
		}
		if (recentGroup == null) {
			return;
		}
		// Cleared first so that repeated resumes do not append the same recents again.
		lastCallsList.clear();
		for (LordedexMeRecent recent: recentGroup.getLordedexMeRecentList()) {
			lastCallsList.add(recent);
		}
		
		// A direct lookup by display number comes first. On a miss, the contact map is tried and
		// the hit is reloaded by its extId. If that reload returns null, the placeholder branch
		// below runs.
		lordedexMeContact = getContactService().getContactByNumber(recentGroup.getDisplayNumber());
		if (lordedexMeContact == null) {
			lordedexMeContact = Engine.getInstance().getContactService().getContactFromMap(recentGroup.getDisplayNumber());
			if (lordedexMeContact != null) {
				lordedexMeContact = Engine.getInstance().getContactService().getContactByExtId(lordedexMeContact.getExtId());
			}
		}
		if (lordedexMeContact != null) {
			// Status is requested for each number from getOnlyLordedexMeNumbersList. Empty or null
			// conversions are skipped, and so is the registered user's own id.
			String zipCode = LordedexMeEngineUtils.getZipCode();
			String toCheckIdentiti = LordedexMeEngineUtils.getCurrentRegisteredUserId();
			List < LordedexMeNumber > contactNumbersList = lordedexMeContact.getOnlyLordedexMeNumbersList();
			for (LordedexMeNumber number: contactNumbersList) {
				String e164WithoutPlus = LordedexMeEngineUtils.getE164WithoutPlus(number.getNumber(), zipCode, false);
				if (e164WithoutPlus != null && e164WithoutPlus.length() > 0 && !e164WithoutPlus.equals(toCheckIdentiti)) {
					getMessagingService().requestOnlineStatus(e164WithoutPlus);
				}
			}
		} else {
			// With no contact, status is requested for the display number alone.
			String e164Number = LordedexMeEngineUtils.getE164WithoutPlus(recentGroup.getDisplayNumber(), LordedexMeEngineUtils.getZipCode(), false);
			getMessagingService().requestOnlineStatus(e164Number);
		}
		// The display number normalized with the zip code. It keys the photo and matches the
		// contact number that the list highlights.
		String callout = LordedexMeContactUtils.convertNumber(recentGroup.getDisplayNumber(), LordedexMeEngineUtils.getZipCode());
		String recentNumber = null;
		boolean isLordedexMeUser = false;
		// Runs before the numbers are filled, so the name view is set before initNumbersAdapter
		// reads it for the sheet title.
		callPhoto(lordedexMeContact, avatar, null, null, recentContactName, callout, R.drawable.default_contact_avatar);
		if (lordedexMeContact != null) {
			isLordedexMeUser = lordedexMeContact.isLordedexMe();
			// A stored contact without numbers gets them from fillContactNumbers before
			// allNumbersArray is sized.
			if (lordedexMeContact.getNumbers() == null) {
				lordedexMeContact = LordedexMeContactUtils.fillContactNumbers(LordedexMeApplication.getContext(), lordedexMeContact);
			}
			allNumbersArray = new String[lordedexMeContact.getNumbers().size()];
			int index = 0;
			for (LordedexMeNumber contactNumber : lordedexMeContact.getNumbers()) {
				if (contactNumber.getNumber() != null) {
					allNumbersArray[index] = contactNumber.getNumber();
					index++;
				}
			}
			// The first number whose normalized form equals the normalized display number becomes
			// recentNumber, which the numbers adapter is told through setRecentNumber.
			for (LordedexMeNumber number: lordedexMeContact.getNumbers()) {
				if (callout != null && callout.equals(LordedexMeContactUtils.convertNumber(number.getNumber(), LordedexMeEngineUtils.getZipCode()))) {
					recentNumber = number.getNumber();
					break;
				}
			}
		} else {
			// No stored contact exists, so a placeholder with exactly one number is built from the
			// display number. From here on lordedexMeContact is non-null whenever recentGroup was
			// found. A stored number record is reused when present; otherwise a new one gets the
			// mobile label.
			lordedexMeContact = new LordedexMeContact();
			LordedexMeNumber contactNumber = null;
			List <LordedexMeNumber>  numberList = new ArrayList<>();
			String e164Number = LordedexMeEngineUtils.getE164WithoutPlus(recentGroup.getDisplayNumber(), LordedexMeEngineUtils.getZipCode(), false);

			// A stored number record keyed by the E.164 form is reused, so its user flag decides
			// isLordedexMeUser.
			contactNumber = Engine.getInstance().getStorageService().getNumber(e164Number);
			
			// checkUnknownNumber runs for numbers with no stored record and for records that are
			// not flagged.
			if (contactNumber == null || !contactNumber.isLordedexMe()) {
				checkUnknownNumber(e164Number);
			}
			if (contactNumber != null) {
				isLordedexMeUser = contactNumber.isLordedexMe();
			} else {
				contactNumber = new LordedexMeNumber();
				contactNumber.setLabel(getString(R.string.title_mobile));
			}
			// The reused or new record always carries the display number as typed in the recent
			// group.
			contactNumber.setNumber(recentGroup.getDisplayNumber());
			numberList.add(contactNumber);
			lordedexMeContact.setNumbers(numberList);
			allNumbersArray = new String[lordedexMeContact.getNumbers().size()];
			int index = 0;
			for (LordedexMeNumber number : lordedexMeContact.getNumbers()) {
				if (number.getNumber() != null) {
					allNumbersArray[index] = number.getNumber();
					index++;
				}
			}
		}

		// Runs after both branches, when lordedexMeContact has been set, because it walks the
		// contact's numbers.
		checkBlockedNumbers();
		// Shows either the invite row or the message row, depending on whether the contact or
		// number is flagged as a user.
		showViewByLordedexMeUser(isLordedexMeUser);
		computeMenuItems(mMenu);
		// The favorite row is shown only when some number is not yet favorite and the contact has
		// an extId. The placeholder built above gets no setExtId call here.
		if (lordedexMeContact == null || (lordedexMeContact.isAnyNotFavoriteNumber() && lordedexMeContact.getExtId() != null)) {
			addToFavorite.setVisibility(View.VISIBLE);
		} else {
			addToFavorite.setVisibility(View.GONE);
		}
		// When no contact number matched, the display number itself is marked as the recent one.
		if (recentNumber == null) {
			recentNumber = recentGroup.getDisplayNumber();
		}
		initNumbersAdapter(recentNumber == null ? "" : recentNumber);

		// With five recents, the first three are shown inline, while the history screen gets all
		// five through lastCallsList.
		if (lastCallsList != null && lastCallsList.size() > 3) {
			lastCallsAdapter.update(lastCallsList.subList(0, 3));
		} else {
			lastCallsAdapter.update(lastCallsList);
		}
		// The date comes from the group and not from the list; it is hidden only when the group
		// has no recents.
		if (lastCallsList.isEmpty()) {
			recentOutgoingDate.setVisibility(View.GONE);
		} else {
			recentOutgoingDate.setText(DateTimeUtils.getDateForRecentInfo(recentGroup.getDate()));
		}

		int mediaFileCount = 0;
		int sharedMessagesCount = 0;

		// Media counts and message counts are summed over every number, each converted with the
		// same zip code.
		if (allNumbersArray != null) {
			String zipCode = LordedexMeEngineUtils.getZipCode();
			for (String number : allNumbersArray) {
				String e164Number = LordedexMeEngineUtils.getE164WithoutPlus(number, zipCode, false);
				if (e164Number != null) {
					mediaFileCount += Engine.getInstance().getStorageService().getSharedMediaCount(e164Number);

					// Only whether any message exists matters, and getMessages is called with the
					// same arguments used in cleareContactAllMessages.
					List<LordedexMeMessage> mlist = Engine.getInstance().getStorageService().getMessages(e164Number, 1, 0);
					if (mlist != null) {
						sharedMessagesCount += mlist.size();
					}
				}
			}
		} else {
			String e164Number = LordedexMeEngineUtils.getE164WithoutPlus(recentGroup.getDisplayNumber(), LordedexMeEngineUtils.getZipCode(), false);
			mediaFileCount += Engine.getInstance().getStorageService().getSharedMediaCount(e164Number);

			List<LordedexMeMessage> mlist = Engine.getInstance().getStorageService().getMessages(e164Number, 1, 0);
			if (mlist != null) {
				sharedMessagesCount += mlist.size();
			}
		}
		
		// Media exists, but the row is still shown only when setViewVisibility approves the
		// contact.
		if (mediaFileCount > 0) {
			setViewVisibility(sharedMedia, lordedexMeContact);
		} else {
			sharedMedia.setVisibility(View.GONE);
		}
		if (sharedMessagesCount > 0) {
			// The clear-messages row appears only when at least one number has a stored message.
			clearAllMessagesLayout.setVisibility(View.VISIBLE);
		} else {
			clearAllMessagesLayout.setVisibility(View.GONE);
		}
		setViewVisibility(createGroup, lordedexMeContact);
	}

	/**
	 * A fresh adapter is built on each updateView. It gets the progress views used for call-out
	 * and callback, and the block text view so it can update it. The sheet title takes whatever
	 * recentContactName shows at this moment.
	 */
	private void initNumbersAdapter(String recentNumber) {
		contactNumbersAdapter = new ContactNumbersAdapter(getActivity(), numbersLayout, lordedexMeContact, this);
		contactNumbersAdapter.setBottomSheetTitle(recentContactName.getText().toString());
		numbersLayout.setAdapter(contactNumbersAdapter);
		contactNumbersAdapter.setMainView(mainLayout);
		contactNumbersAdapter.setProgressBar(progressBar);
		contactNumbersAdapter.setProgressLayout(progressLayout);
		contactNumbersAdapter.setRecentNumber(recentNumber);
		contactNumbersAdapter.update(lordedexMeContact.getNumbers());
		contactNumbersAdapter.setBlockContactTextView(blockContact);
	}

	/**
	 * The row is hidden unless getOnlyLordedexMeNumbersList has entries. A single entry must also
	 * convert to a non-null E.164 number. For example, two entries show the row without any
	 * conversion, and one entry that does not convert hides it.
	 */
	private void setViewVisibility(View view, LordedexMeContact contact) {
		int visibility = View.GONE;
		if (contact != null) {
			List<LordedexMeNumber> onlyLordedexNumbers = contact.getOnlyLordedexMeNumbersList();
			if (onlyLordedexNumbers != null && !onlyLordedexNumbers.isEmpty()) {
				if (onlyLordedexNumbers.size() == 1) {
					String number = LordedexMeEngineUtils.getE164WithoutPlus(onlyLordedexNumbers.get(0).getNumber(),
							LordedexMeEngineUtils.getZipCode(), false);
					visibility = number == null ? View.GONE : View.VISIBLE;
				} else {
					visibility = View.VISIBLE;
				}
			}
		}
		view.setVisibility(visibility);
	}

	/**
	 * Also sets the block row's label and color, and other handlers later compare that label to
	 * decide block versus unblock. If the contact has no numbers, the loop does not run and the
	 * field keeps its previous value.
	 */
	private void checkBlockedNumbers() {
		String zipCode = LordedexMeEngineUtils.getZipCode();
		// The search stops at the first blocked number, and that entry stays in
		// lordedexMeBlockNumber. One blocked number marks the whole contact as blocked.
		for (LordedexMeNumber contactNumber : lordedexMeContact.getNumbers()) {
			String number = LordedexMeEngineUtils.getE164WithoutPlus(contactNumber.getNumber(), zipCode, false);
			lordedexMeBlockNumber = getEngine().getLordedexMeBlockContactService().getLordedexMeBlockNumber(number);
			if (lordedexMeBlockNumber != null) {
				break;
			}
		}

		if (lordedexMeBlockNumber == null) {
			blockContact.setText(getActivity().getString(R.string.block_contact));
			blockContact.setTextColor(getResources().getColor(R.color.block_user_color));
		} else {
			blockContact.setText(getActivity().getString(R.string.unblock_contact));
			blockContact.setTextColor(getResources().getColor(R.color.unblock_user_color));
		}
	}

	private void showViewByLordedexMeUser(boolean isLordedexMeUser) {
		if (isLordedexMeUser) {
			inviteButton.setVisibility(View.GONE);
			sendMessageLayout.setVisibility(View.VISIBLE);
		} else {
			inviteButton.setVisibility(View.VISIBLE);
			sendMessageLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Adds the NotificationCenter observers for incoming status messages, contact-list updates and
	 * profile-picture changes. unRegisterBroadcastReceivers removes them in onPause.
	 */
	private void registerBroadcastReceivers() {
		// Each observer below is added only while its field is still null. The fields are reset
		// in unRegisterBroadcastReceivers, so every resume adds them again.
		if (instMsgReceived == null) {
			// Only the NotificationCenter observer further down is registered in this method; this
			// field marks the registration as done.
			instMsgReceived = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					final InstantMessage instantMessage = (InstantMessage)intent.getSerializableExtra("com.zalrebex.lordedex.INST_MESSAGE_OBJECT");
					if (instantMessage != null) {
						LordedexMeContact contact = lordedexMeContact;
						if (containsNumber(contact, LordedexMeEngineUtils.getNumberFromJid(instantMessage.getFrom()), instantMessage.getStatus(), instantMessage.getLastActivity())
								&& (blockContact.getText().equals(getActivity().getString(R.string.block_contact)))) {
							List < LordedexMeNumber > phoneList = contact.getOnlyLordedexMeNumbersList();
							if (phoneList.size() == 1) {
								LordedexMeNumber contactNumber = phoneList.get(0);
								setOnlineState(contactNumber.getStatus(), contactNumber.getLastActivity());
							} else {
								contactOnlineStatus.setText("");
								contactNumbersAdapter.update(lordedexMeContact.getNumbers());
							}
							if (instantMessage.getStatus() < 2) {
								showViewByLordedexMeUser(true);
							}
							LordedexMeLog.i(TAG, "!!!!!isOnline=" + instantMessage.getStatus());
						}
					}
				}
			};
			// Reacts only when containsNumber matches the sender to the shown contact and the
			// block row still offers "block". A single number puts its status in the header;
			// several numbers clear the header and refresh the list. A status below 2 switches the
			// screen to the message row.
			NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.INST_MESSAGES_RECEIVED, payload -> {
                Intent intent;
                if (payload instanceof Intent) {
                    intent = (Intent)payload;
                } else {
                    intent = null;
                }
                if (intent == null) {
                    return Unit.INSTANCE;
                }
                final InstantMessage instantMessage = (InstantMessage)intent.getSerializableExtra("com.zalrebex.lordedex.INST_MESSAGE_OBJECT");
                if (instantMessage != null) {
                    LordedexMeContact contact = lordedexMeContact;
                    if (containsNumber(contact, LordedexMeEngineUtils.getNumberFromJid(instantMessage.getFrom()), instantMessage.getStatus(), instantMessage.getLastActivity())
                            && (blockContact.getText().equals(getActivity().getString(R.string.block_contact)))) {
                        List < LordedexMeNumber > phoneList = contact.getOnlyLordedexMeNumbersList();
                        // Reads status and last activity back from the contact's number, after
                        // containsNumber has received the values carried by the message.
                        if (phoneList.size() == 1) {
                            LordedexMeNumber contactNumber = phoneList.get(0);
                            setOnlineState(contactNumber.getStatus(), contactNumber.getLastActivity());
                        } else {
                            contactOnlineStatus.setText("");
                            contactNumbersAdapter.update(lordedexMeContact.getNumbers());
                        }

                        if (instantMessage.getStatus() < 2) {
                            showViewByLordedexMeUser(true);
                        }
                        LordedexMeLog.i(TAG, "!!!!!isOnline=" + instantMessage.getStatus());
                    }
                }
                return Unit.INSTANCE;
            });
		}
		
		if (contactListUpdateUIReceiver == null) {
			contactListUpdateUIReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					updateView();
				}
			};
			// Answers every payload with Unit.INSTANCE, which the Kotlin observer type requires.
			NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.UPDATE_CONTACT_LIST_UI_KEY, payload -> {
                if (!(payload instanceof Intent)) {
                    return Unit.INSTANCE;
                }
                return Unit.INSTANCE;
            });
		}
		
		if (profileBroadcastReceiver == null) {
			profileBroadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String number = intent.getStringExtra("com.zalrebex.lordedex.PROFILE_PICTURE_USER_NUMBER");
					LordedexMeContact contact = getContactService().getContactByE164Number(number);
					if (lordedexMeContact != null) {
						if (contact != null && lordedexMeContact.getExtId().longValue() == contact.getExtId().longValue()) {
							callPhoto(lordedexMeContact, avatar, null, null, recentContactName, number, R.drawable.default_contact_avatar);
						}
					} else if (recentGroup != null && number != null && number.equals(recentGroup.getDisplayNumber())) {
						callPhoto(lordedexMeContact, avatar, null, null, recentContactName, number, R.drawable.default_contact_avatar);
					}
				}
			};
			// The photo is reloaded when the changed number resolves to a contact with the same
			// extId as the shown contact, with both extIds checked for null first. When no contact
			// is shown, the number must equal the display number instead.
			NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.PROFILE_PICTURE_INTENT, payload -> {
                Intent intent;
                if (payload instanceof Intent) {
                    intent = (Intent)payload;
                } else {
                    intent = null;
                }
                if (intent == null) {
                    return Unit.INSTANCE;
                }
                String number = intent.getStringExtra("com.zalrebex.lordedex.PROFILE_PICTURE_USER_NUMBER");
                LordedexMeContact contact = getContactService().getContactByE164Number(number);
                if (lordedexMeContact != null) {
                    if (contact != null) {
                        if (contact.getExtId() != null
                                && lordedexMeContact.getExtId() != null) {
                            if (lordedexMeContact.getExtId().longValue() == contact.getExtId().longValue()) {
                                callPhoto(lordedexMeContact, avatar, null, null, recentContactName, number, R.drawable.default_contact_avatar);
                            }
                        }
                    }
                } else if (recentGroup != null && number != null && number.equals(recentGroup.getDisplayNumber())) {
                    callPhoto(lordedexMeContact, avatar, null, null, recentContactName, number, R.drawable.default_contact_avatar);
                }
                return Unit.INSTANCE;
            });
		}
	}
	
	private void unRegisterBroadcastReceivers() {
		// Removes the observers added in registerBroadcastReceivers and resets their fields. The
		// MUTE_CHANGED observer added in onCreateView stays until onDestroyView.
		NotificationCenter.INSTANCE.removeObserver(this, NotificationCenter.NotificationType.INST_MESSAGES_RECEIVED);
		NotificationCenter.INSTANCE.removeObserver(this, NotificationCenter.NotificationType.UPDATE_CONTACT_LIST_UI_KEY);
		NotificationCenter.INSTANCE.removeObserver(this, NotificationCenter.NotificationType.PROFILE_PICTURE_INTENT);
		instMsgReceived = null;
		contactListUpdateUIReceiver = null;
		profileBroadcastReceiver = null;
	}
	
	/**
	 * Status 0 shows a relative "last seen" text, with lastActivityFrom counted in seconds. A
	 * value of 120 places the time 120000 ms before now, and -1 leaves the text empty. Status 1
	 * shows the online string in the main color. Every other status clears the text.
	 */
	private void setOnlineState(int status, long lastActivityFrom) {
		String statusText = "";
		int color;
		switch (status) {
		case 0:
			int onlineColor = ContextCompat.getColor(getContext(), R.color.def_text_color);
			if (lastActivityFrom != -1) {
				Calendar calendarFrom = new GregorianCalendar();
				calendarFrom.setTime(new Date(System.currentTimeMillis() - (lastActivityFrom * 1000)));
				statusText = DateTimeUtils.getFriendlyOnlineDateString(calendarFrom, false);
			}
			color = onlineColor;
			break;
		case 1:
			
			statusText = getResources().getString(R.string.online);
			color = ContextCompat.getColor(getContext(), R.color.app_main_color);
			break;
		case 2:
			color = ContextCompat.getColor(getContext(), R.color.def_text_color);
			break;
		default:
			color = ContextCompat.getColor(getContext(), R.color.def_text_color);
			break;
		}
		contactOnlineStatus.setText(statusText);
		contactOnlineStatus.setTextColor(color);
	}
	
	private boolean isLordedexMe(String number) {
		ServiceResult < Boolean > isLordedexMeNumberResult = LordedexMeHTTPServices.getInstance().isLordedexMeNumber(number, false);
		if (isLordedexMeNumberResult != null && isLordedexMeNumberResult.getBody() != null) {
			return isLordedexMeNumberResult.getBody();
		}
		return false;
	}
	
	private void callButtonAction(boolean isVideo) {
		if (!CallHelper.callVideo(isVideo)) {
			return;
		}
		if (recentGroup == null) {
			return;
		}
		String number = LordedexMeEngineUtils.getE164WithoutPlus(recentGroup.getDisplayNumber(), LordedexMeEngineUtils.getZipCode(), false);
		LordedexMeBlockNumber blocked = Engine.getInstance().getLordedexMeBlockContactService().getLordedexMeBlockNumber(number);
		if (blocked != null) {
			CallHelper.blockedContactCallOrSendMessageAlert(getActivity(), number, new ScreenChat.blockNumberCallback() {
				@Override
				public void callback(boolean block) {
					if (block) {
						blockContact.setText(getActivity().getString(R.string.block_contact));
						blockContact.setTextColor(getResources().getColor(R.color.block_user_color));
					}
				}
			});
		} else {
			CallHelper._makeCall(getActivity(), recentGroup.getDisplayNumber());
			getConfigurationService().putString("IDENTITI_CALL_NUMBER.com.beint.lordedex.core.c.b", recentGroup.getDisplayNumber(), true);
		}
	}

	private final View.OnClickListener blockContactClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			List<String> numbers = new ArrayList<>();
			if (lordedexMeContact != null) {
				String zipCode = LordedexMeEngineUtils.getZipCode();
				for (int i = 0; i < lordedexMeContact.getNumbers().size(); i++) {
					String e164WithoutPlus = LordedexMeEngineUtils.getE164WithoutPlus(lordedexMeContact.getNumbers().get(i).getNumber(), zipCode, false);
					if (e164WithoutPlus != null) {
						numbers.add(e164WithoutPlus);
					}
				}
			}
			
			if (blockContact.getText().equals(getActivity().getString(R.string.block_contact))) {
				blockContact(numbers, circleProgressLayout, blockContact);
			} else {
				unblockContactAlertDialog(numbers, circleProgressLayout, blockContact);
			}
		}
	};
	
	private void textMessageButtonAction() {
		if (recentGroup == null) {
			return;
		}
		startConversation(recentGroup.getDisplayNumber(), recentGroup.getDisplayName(), null, false);
	}

	private View.OnClickListener recentVideoCallButtonClockListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			callButtonAction(true);
		}
	};

	private View.OnClickListener callOutButtonLayoutClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(recentGroup == null){
				return;
			}

			CallHelper.pinnglemeOut(getActivity(), recentGroup.getDisplayNumber(), new ScreenChat.blockNumberCallback() {
				@Override
				public void callback(boolean block) {
					if (block) {
						blockContact.setText(getActivity().getString(R.string.block_contact));
						blockContact.setTextColor(getResources().getColor(R.color.block_user_color));
					}
				}
			});
		}
	};

	private View.OnClickListener chatBackgroundLayoutClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			isLordedexMeNumbers = true;
			if (!LordedexPermissionUtils.hasPermission(getContext(), LordedexPermissionUtils.Z_PERMISSIONS_REQUEST_CONTACTS, true, null)) {
				return;
			}
			Intent intent = new Intent(getActivity(), ScreenChooseBackground.class);
			if (allNumbersArray != null) {
				if (allNumbersArray.length > 1) {
					NumbersBottomSheetAdapter adapter = new NumbersBottomSheetAdapter(getActivity(), lordedexMeContact, NumbersBottomSheetAdapter.LOAD_TYPE.ALL, isLordedexMeNumbers);
					showBottomSheet(ActionType.CHAT_BACKGROUND,
							(String) getResources().getText(R.string.chat_bg), adapter);
				} else if (allNumbersArray.length == 1) {
					if (LordedexMeEngineUtils.isShortNumber(allNumbersArray[0])) {
						showCustomToast(getActivity(), R.string.invalid_number);
						return;
					}
					intent.putExtra(LordedexMeConstants.USER_INDIVIDUAL_BACKGROUND, allNumbersArray[0]);
					startActivity(intent);
				}
			} else {
				if (LordedexMeEngineUtils.isShortNumber(recentGroup.getDisplayNumber())) {
					showCustomToast(getActivity(), R.string.invalid_number);
					return;
				}
				intent.putExtra(LordedexMeConstants.USER_INDIVIDUAL_BACKGROUND, recentGroup.getDisplayNumber());
				startActivity(intent);
			}
		}
	};

	/**
	 * Opens the platform's add-contact flow prefilled with the display number. It does nothing
	 * before a recent group is known.
	 */
	public void addToContactButtonAction() {
		if (recentGroup == null) {
			return;
		}
		AbstractLordedexMeActivity.startNativeContactActivity(getActivity(), recentGroup.getDisplayNumber());
	}
	
	/**
	 * Edits the device contact with the platform ACTION_EDIT intent, adding the extId as the last
	 * path segment of the contacts URI. computeMenuItems shows this item only when the contact has
	 * an extId.
	 */
	public void editContactClickFunctional() {
		Intent intent = new Intent(Intent.ACTION_EDIT, Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "" + lordedexMeContact.getExtId()));
		LordedexMeLog.i(TAG, "!!!!Edit contact extId=" + lordedexMeContact.getExtId());
		intent.putExtra("_id", lordedexMeContact.getExtId());
		intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
		getActivity().startActivity(intent);
	}
	
	/**
	 * Must be called from onCreateOptionsMenu; updateView relies on the stored menu when it calls
	 * computeMenuItems again.
	 */
	public void setMenu(Menu menu) {
		this.mMenu = menu;
		computeMenuItems(menu);
	}
	
	/**
	 * Exactly one of the two items is visible: add when there is no contact or no extId, edit
	 * otherwise. A null menu, as before onCreateOptionsMenu runs, is ignored.
	 */
	public void computeMenuItems(Menu menu) {
		if (menu == null) {
			return;
		}
		boolean phoneAddContactMenuItem = false;

		if (lordedexMeContact == null || lordedexMeContact.getExtId() == null) {
			phoneAddContactMenuItem = true;
		}
		
		if (phoneAddContactMenuItem) {
			menu.findItem(R.id.recent_add_contact_button).setVisible(true);
			menu.findItem(R.id.recent_edit_contact_button).setVisible(false);
		} else {
			menu.findItem(R.id.recent_add_contact_button).setVisible(false);
			menu.findItem(R.id.recent_edit_contact_button).setVisible(true);
		}
	}
	
	/**
	 * One number sends the SMS invite directly and several open a chooser sheet. An empty or
	 * missing array falls back to the display number.
	 */
	private final View.OnClickListener inviteButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			isLordedexMeNumbers = false;
			if (allNumbersArray != null && allNumbersArray.length > 0) {
				if (allNumbersArray.length == 1) {
					inviteBySMS(getActivity(), allNumbersArray[0]);
				} else {
					NumbersBottomSheetAdapter adapter = new NumbersBottomSheetAdapter(getActivity(), lordedexMeContact, NumbersBottomSheetAdapter.LOAD_TYPE.ALL, isLordedexMeNumbers);
					showBottomSheet(ActionType.INVITE,
							(String) getResources().getText(R.string.invite_by_SMS), adapter);
				}
			} else {
				inviteBySMS(getActivity(), recentGroup.getDisplayNumber());
			}
		}
	};
	
	/**
	 * A single number is marked and the row hidden at once. Several numbers open a sheet of only
	 * the non-favorite numbers, and if that list is empty the row is hidden with no sheet.
	 */
	private final View.OnClickListener addToFavoriteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			isLordedexMeNumbers = false;
		
			if (allNumbersArray.length > 0) {
				if (allNumbersArray.length == 1) {
					addFavoriteAction(allNumbersArray[0], true);
					addToFavorite.setVisibility(View.GONE);
				} else {
					NumbersBottomSheetAdapter adapter = new NumbersBottomSheetAdapter(getActivity(), lordedexMeContact, NumbersBottomSheetAdapter.LOAD_TYPE.NO_FAVORITES, isLordedexMeNumbers);
					
					if (adapter.getCount() > 0) {
						showBottomSheet(ActionType.ADD_TO_FAVORITE,
								(String) getResources().getText(R.string.add_to_favorites), adapter);
					} else {
						addToFavorite.setVisibility(View.GONE);
					}
				}
			}
		}
	};
	
	/**
	 * Passes the E.164 forms of the numbers from getOnlyLordedexMeNumbersList to the shared-media
	 * screen as a String array, dropping numbers that do not convert.
	 */
	private View.OnClickListener sharedMediaLayoutClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			List < String > contactNumbersList = new ArrayList < String > ();
			String zipCode = LordedexMeEngineUtils.getZipCode();
			for (int i = 0; i < lordedexMeContact.getOnlyLordedexMeNumbersList().size(); i++) {
				String e164WithoutPlus = LordedexMeEngineUtils.getE164WithoutPlus(lordedexMeContact.getOnlyLordedexMeNumbersList().get(i).getNumber(), zipCode, false);
				if (e164WithoutPlus != null) {
					contactNumbersList.add(e164WithoutPlus);
				}
			}
			
			String[] contactNumbers = contactNumbersList.toArray(new String[0]);
			Intent intent = new Intent(getActivity(), SharedMediaFragmentActivity.class);
			intent.putExtra(LordedexMeConstants.USER_PHONE_NUMBER_FOR_MEDIA, contactNumbers);
			startActivity(intent);
		}
	};
	
	/**
	 * Builds a new sheet on each call. A new fragment reports isAdded as false until it is shown,
	 * so the guard mostly checks that the fragment still has an activity.
	 */
	private void showBottomSheet(final ActionType type, String title, final NumbersBottomSheetAdapter adapter) {
		NumbersBottomSheet numbersBottomSheet = new NumbersBottomSheet();
		numbersBottomSheet.setOnItemClickListener(new MyOnItemClickListner() {
			@Override
			public void onClick(int position) {
				// The position indexes adapter.getLordedexMeNumbers(), the same list the sheet
				// displays.
				bottonSheetAction(type, adapter.getLordedexMeNumbers().get(position).getNumber());
			}
		});
		numbersBottomSheet.setAdapter(adapter);
		numbersBottomSheet.setTitle(title);
		if (!numbersBottomSheet.isAdded() && getActivity() != null) {
			numbersBottomSheet.show(getActivity().getSupportFragmentManager(), "Numbers Bottom Sheet");
		}
	}

	private View.OnClickListener cleareAllMessagesListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			clearAllMessageDialog();
		}
	};

	/**
	 * Uses the same number selection as callAction. A contact with one number, or with one entry
	 * from getOnlyLordedexMeNumbersList, opens the conversation at once. Otherwise a dialog lists
	 * all numbers, and the tapped one is sent through bottonSheetAction as MESSAGE.
	 */
	public View.OnClickListener sendMessageOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			isLordedexMeNumbers = true;
			if (lordedexMeContact == null) {
				return;
			}
			List < LordedexMeNumber > contactNumbers = lordedexMeContact.getNumbers();
			if (contactNumbers == null || contactNumbers.isEmpty()) {
				return;
			}
			if (lordedexMeContact.getNumbers().size() == 1) {
				startConversation(contactNumbers.get(0).getNumber(), lordedexMeContact.getName(), lordedexMeContact, false);
			} else {
				List < LordedexMeNumber > contactNumbers1 = lordedexMeContact.getOnlyLordedexMeNumbersList();
				if (contactNumbers1 != null && !contactNumbers1.isEmpty() && contactNumbers1.size() == 1) {
					startConversation(contactNumbers1.get(0).getNumber(), lordedexMeContact.getName(), lordedexMeContact, false);
				} else {
					final NumbersBottomSheetAdapter adapter = new NumbersBottomSheetAdapter(getActivity(), lordedexMeContact, NumbersBottomSheetAdapter.LOAD_TYPE.ALL, isLordedexMeNumbers);
					AlertDialog.Builder alertDialog = AlertDialogUtils.getAlertDialog(getActivity());
					alertDialog.setTitle(R.string.send_message);
					alertDialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The same adapter is both shown and used to map `which`, so the
							// chosen index always matches the listed number.
							bottonSheetAction(ActionType.MESSAGE, ((LordedexMeNumber) adapter.getItem(which)).getNumber());
							dialog.dismiss();
						}
					});
					AlertDialog alert = alertDialog.create();
					alert.show();
				}
			}
		}
	};
	
	/**
	 * The shared end point for numbers chosen in a sheet or a dialog. Each ActionType runs its
	 * action on the selected number.
	 */
	private void bottonSheetAction(ActionType type, String selectedNumber) {
		switch (type) {
		case MESSAGE:
			startConversation(selectedNumber, lordedexMeContact.getName(), lordedexMeContact, false);
			break;
		case CHAT_BACKGROUND:
			chatBackground(selectedNumber);
			break;
		case ADD_TO_FAVORITE:
			addFavoriteAction(selectedNumber, true);
			// The row is hidden only once no number on the contact is still not favorite, so
			// marking one of three leaves it visible.
			if (!lordedexMeContact.isAnyNotFavoriteNumber()) {
				addToFavorite.setVisibility(View.GONE);
			}
			break;
		case INVITE:
			inviteBySMS(getActivity(), selectedNumber);
			break;
		case CREATE_GROUP:
			// A contact without an extId passes a null id to group creation.
			Long contactId = lordedexMeContact != null && lordedexMeContact.getExtId() != null ? lordedexMeContact.getExtId() : null;
			showGroupCreationScreen(selectedNumber, contactId);
			break;
		default:
			break;
		}
	}
	
	/**
	 * With no contact, the display number is used directly. Otherwise the same one-number,
	 * one-only-number, else-choose rule as callAction applies, with the chooser shown as a bottom
	 * sheet.
	 */
	private void createGroupClickFunctional() {
		if (lordedexMeContact == null) {
			bottonSheetAction(ActionType.CREATE_GROUP, recentGroup.getDisplayNumber());
			return;
		}

		List < LordedexMeNumber > contactNumbers = lordedexMeContact.getNumbers();
		if (contactNumbers == null || contactNumbers.isEmpty()) {
			return;
		}
		if (lordedexMeContact.getNumbers().size() == 1) {
			bottonSheetAction(ActionType.CREATE_GROUP, contactNumbers.get(0).getNumber());
		} else {
			List<LordedexMeNumber> onlyLordedexMeNumbersList = lordedexMeContact.getOnlyLordedexMeNumbersList();
			if (onlyLordedexMeNumbersList != null && !onlyLordedexMeNumbersList.isEmpty() && onlyLordedexMeNumbersList.size() == 1) {
				bottonSheetAction(ActionType.CREATE_GROUP, onlyLordedexMeNumbersList.get(0).getNumber());
			} else {
				final NumbersBottomSheetAdapter adapter = new NumbersBottomSheetAdapter(getActivity(), lordedexMeContact, NumbersBottomSheetAdapter.LOAD_TYPE.ALL, true);
				showBottomSheet(ActionType.CREATE_GROUP,
						(String) getResources().getText(R.string.choose_number), adapter);
			}
		}
	}
	
	/**
	 * Needs the storage permission. hasPermission is called with true as its third argument, and
	 * the method returns quietly when permission is not granted. Short numbers get an
	 * invalid-number toast instead of the background picker.
	 */
	private void chatBackground(final String selectedNumber) {
		if (!LordedexPermissionUtils.hasPermission(getContext(), LordedexPermissionUtils.Z_PERMISSIONS_REQUEST_STORAGE, true, null)) {
			return;
		}
		if (LordedexMeEngineUtils.isShortNumber(selectedNumber)) {
			showCustomToast(getActivity(), R.string.invalid_number);
		} else {
			Intent i = new Intent(getActivity(), ScreenChooseBackground.class);
			i.putExtra(LordedexMeConstants.USER_INDIVIDUAL_BACKGROUND, selectedNumber);
			startActivity(i);
		}
		
	}
	
}
