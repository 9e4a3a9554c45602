/*
 * Backs a contact-details screen: it loads one contact by the ext id in the hosting activity's
 * intent and fills the name, avatar, number list, the latest three calls, and a set of action rows
 * whose visibility follows the contact's numbers and stored data. Click handlers pick a number,
 * either directly, from a chooser dialog or from a bottom sheet, and pass it to executeAction or
 * bottonSheetAction, which dispatch calls, messages, favorites, invites, group creation and chat
 * backgrounds. updateView reloads everything on each resume and on contact-list update
 * notifications, and through updateNumberList it fills allNumbersArray, which the invite,
 * favorite, block and clear-messages handlers read, so those handlers do nothing until a view
 * update has run. Observers are added in onCreateView and onResume and removed in onDestroyView
 * and onPause, matching those pairs.
 */
package com.zalrebex.lordedex.screens.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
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

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.MainLordedexMeActivity;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.ContactNumbersAdapter;
import com.zalrebex.lordedex.adapter.NumbersBottomSheetAdapter;
import com.zalrebex.lordedex.adapter.RecentInfoAdapter;
import com.zalrebex.lordedex.call.CallHelper;
import com.zalrebex.lordedex.enums.ActionType;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.CallHistoryActivity;
import com.zalrebex.lordedex.screens.CallingFragmentActivity;
import com.zalrebex.lordedex.screens.ConversationActivity;
import com.zalrebex.lordedex.screens.HomeActivity;
import com.zalrebex.lordedex.screens.ProfileImageActivity;
import com.zalrebex.lordedex.screens.SharedMediaFragmentActivity;
import com.zalrebex.lordedex.screens.sms.ScreenChooseBackground;
import com.zalrebex.lordedex.utils.ACTION_TYPE;
import com.zalrebex.lordedex.utils.AlertDialogUtils;
import com.zalrebex.lordedex.utils.AnalyticsEvents;
import com.zalrebex.lordedex.utils.DateTimeUtils;
import com.zalrebex.lordedex.utils.EngineServices;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.lordedex.utils.ProgressDialogUtils;
import com.zalrebex.lordedex.utils.SerializableBundle;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.GroupDeleteModel;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.SingleDeleteModel;
import com.zalrebex.pinngleme.core.SynchronizationManager;
import com.zalrebex.pinngleme.core.model.block.number.LordedexMeBlockNumber;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeNumber;
import me.lordedex.core.utils.arch.ServiceResult;
import com.zalrebex.pinngleme.core.model.mute.Mute;
import com.zalrebex.pinngleme.core.model.recent.LordedexMeRecent;
import com.zalrebex.pinngleme.core.model.sms.InstantMessage;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeContactService;
import com.zalrebex.pinngleme.core.signal.LordedexMeAVSession;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeContactUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.LordedexPermissionUtils;
import com.zalrebex.pinngleme.core.wrapper.LordedexMeWrapper;
import com.zalrebex.pinngleme.core.wrapper.SecretChatSession;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import kotlin.Unit;

public class ScreenInfoContact extends BaseScreen implements EngineServices {

    /**
     * Used both as the screen id given to BaseScreen and as the log tag.
     */
    private static String TAG = ScreenInfoContact.class.getCanonicalName();

    private LinearLayout addToFavorite;

    /**
     * Ext id read from the intent, -1 when the extra is missing; each updateView looks the contact
     * up again by this id.
     */
    private long contactID;

    private TextView displayNameTextView;

    /**
     * Replaced on every updateView, so it is null until the first resume and may change between
     * clicks; handlers null-check it before use.
     */
    private LordedexMeContact lordedexMeContact;

    private View mainLayout;

    private RelativeLayout progressLayout;

    private ProgressBar progressBar;

    private ProgressBar progressBarCallBack;

    private View view;

    private TextView contactOnlineStatus;

    /**
     * Written by checkBlockedNumbers: the block record of the first blocked number found, or null
     * when none of the contact's numbers is blocked.
     */
    private LordedexMeBlockNumber lordedexMeBlockNumber;

    /**
     * Raw numbers in the contact's order, built by updateNumberList; null before the first
     * successful updateView. Numbers whose value is null are skipped, so their slots stay null at
     * the end of the array.
     */
    private String[] allNumbersArray;

    /**
     * Holds the full recent history for the contact's first number; the list on screen shows at
     * most three entries, but the call-history screen receives all of them.
     */
    private ArrayList<LordedexMeRecent> lastCallsList = new ArrayList<>();

    private ContactNumbersAdapter contactNumbersAdapter;

    private ScrollView scrollView;

    private ImageView avatar;

    private RecentInfoAdapter lastCallsAdapter;

    /**
     * Set when the system edit screen is opened; the next updateView, which runs when this screen
     * resumes, refreshes the detailed name info and clears the flag.
     */
    private boolean contactEdited = false;

    private ListView infoNumberListView;

    private LinearLayout sharedMedia;

    private LinearLayout inviteLayout;

    private LinearLayout clearAllMessagesLayout;

    private LinearLayout videoCallLayout;

    private RelativeLayout circleProgressLayout;
    private View createGroup;

    /**
     * Conversation jid passed by the opener; when absent, currentConv is null and the mute row is
     * hidden.
     */
    private String convJid;

    /**
     * Drives the mute row, the mute check timer and which number the number adapter marks as the
     * recent one.
     */
    private LordedexMeConversation currentConv;

    private TextView muteTillText;

    private TextView blockContact;

    /**
     * Besides holding the receiver, this field is the guard that decides whether
     * registerBroadcastReceivers adds the presence observer; unRegisterBroadcastReceivers nulls it
     * so the next resume adds it again.
     */
    private BroadcastReceiver instMsgReceived;

    /**
     * Built in onCreateView with the same mute-label handling as the MUTE_CHANGED observer.
     */
    private BroadcastReceiver muteReceiver;

    BroadcastReceiver contactListUpdateUIReceiver;

    /**
     * Forwarded to NumbersBottomSheetAdapter as its last argument; the invite and favorite
     * handlers set it false and the secret-message handler sets it true before building anything.
     */
    private boolean isLordedexMeNumbers = true;

    private View.OnClickListener cleareAllMessagesListener = v -> clearAllMessageDialog();

    /**
     * One number sends the SMS invite directly; two or more open a bottom sheet listing every
     * number, whose pick goes to bottonSheetAction as INVITE. A null or empty array does nothing.
     */
    private final View.OnClickListener inviteButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            isLordedexMeNumbers = false;
            if (allNumbersArray == null) {
                return;
            }
            if (allNumbersArray.length > 0) {
                if (allNumbersArray.length == 1) {
                    inviteBySMS(getActivity(), allNumbersArray[0]);
                } else {
                    NumbersBottomSheetAdapter bottomSheetAdapter = new NumbersBottomSheetAdapter(getActivity(), lordedexMeContact, NumbersBottomSheetAdapter.LOAD_TYPE.ALL, isLordedexMeNumbers);
                    showBottomSheet(ActionType.INVITE, (String) getResources().getText(R.string.invite_by_SMS), bottomSheetAdapter);
                }
            }
        }
    };

    /**
     * Every number is normalized to E.164 without a plus and numbers that fail are dropped; the
     * current label, set by checkBlockedNumbers, decides between blocking and asking to unblock.
     */
    private final View.OnClickListener blockContactClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            List<String> numbers = new ArrayList<>();
            String zipCode = LordedexMeEngineUtils.getZipCode();
            if (allNumbersArray != null){
                for (String n : allNumbersArray) {
                    String number = LordedexMeEngineUtils.getE164WithoutPlus(n, zipCode, false);
                    if (number != null) numbers.add(number);
                }

                // A label matching the "block contact" text means no number is blocked right now,
                // so this click blocks; any other label leads to the unblock dialog.
                if(getActivity() != null && blockContact.getText().equals(getActivity().getString(R.string.block_contact))) {
                    blockContact(numbers, circleProgressLayout, blockContact);
                } else {
                    unblockContactAlertDialog(numbers, circleProgressLayout, blockContact);
                }
            }


        }
    };

    /**
     * With a single number it is marked favorite and the row hides at once. With several, only
     * numbers not yet favorite are offered; if none remain, the row is hidden instead of opening
     * an empty sheet.
     */
    private final View.OnClickListener addToFavoriteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            isLordedexMeNumbers = false;
            if (allNumbersArray == null) {
                return;
            }
            if (allNumbersArray.length > 0) {
                if (allNumbersArray.length == 1) {
                    addFavoriteAction(allNumbersArray[0], true);
                    addToFavorite.setVisibility(View.GONE);
                } else {
                    NumbersBottomSheetAdapter bottomSheetAdapter = new NumbersBottomSheetAdapter(getActivity(), lordedexMeContact, NumbersBottomSheetAdapter.LOAD_TYPE.NO_FAVORITES, isLordedexMeNumbers);
                    if(bottomSheetAdapter.getCount() > 0) {
                        showBottomSheet(ActionType.ADD_TO_FAVORITE, (String) getResources().getText(R.string.add_to_favorites), bottomSheetAdapter);
                    } else {
                        addToFavorite.setVisibility(View.GONE);
                    }

                }
            }
        }
    };

    /**
     * Acts only when the contact has exactly one number. The session id is registered with
     * prepareSecretChat before secretChat starts, using that number and the last IP address known
     * to the network service.
     */
    public View.OnClickListener sendSecretMessageOnClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isLordedexMeNumbers = true;
            if (lordedexMeContact == null) {
                return;
            }
            List<LordedexMeNumber> lordedexMeNumbers = lordedexMeContact.getNumbers();
            if (lordedexMeNumbers != null && !lordedexMeNumbers.isEmpty() && lordedexMeContact.getNumbers().size() == 1) {
                String contactIp = LordedexMeEngine.getInstance().getNetworkService().getLastIpAddress();
                SecretChatSession session = new SecretChatSession();
                LordedexMeWrapper.prepareSecretChat(session.getId());
                session.secretChat(lordedexMeNumbers.get(0).getNumber(), contactIp, 0);
            }
        }
    };

    /**
     * Registers the screen id and the info-tab screen type with BaseScreen before any view exists.
     */
    public ScreenInfoContact() {
        setScreenId(TAG);
        setScreenType(BaseScreen.SCREEN_TYPE.TAB_INFO_T);
    }

    /**
     * The dialog uses its own adapter; callers map the clicked index with a second adapter built
     * from the same arguments, so both must list the same numbers in the same order.
     */
    private void showSelectNumberDialog(DialogInterface.OnClickListener onClickListener){
        NumbersBottomSheetAdapter adapter = new NumbersBottomSheetAdapter(getActivity(), lordedexMeContact, NumbersBottomSheetAdapter.LOAD_TYPE.ALL, true);
        AlertDialog.Builder alertBuilder = AlertDialogUtils.getAlertDialog(getActivity());
        alertBuilder.setTitle(R.string.choose_number);
        alertBuilder.setAdapter(adapter, onClickListener);
        AlertDialog alertDialog = alertBuilder.create();
        alertDialog.show();
    }

    /**
     * Routes a chosen number to the matching action; callAction and its chooser dialog are the
     * callers here.
     */
    private void executeAction(String number, ACTION_TYPE action_type){
        switch (action_type){
            case TYPE_CALL:
                checkandcall(number, LordedexMeEngineUtils.getZipCode());
                break;
            case TYPE_VIDEO:
                // A video call is refused while any audio/video session exists; otherwise an open
                // calling screen is finished first so the new call starts from a clean state.
                if(LordedexMeAVSession.getSize() > 0) {
                    showInfoMessage(R.string.is_on_anoter_call);
                } else {
                    if (CallingFragmentActivity.getInstance() != null) {
                        CallingFragmentActivity.getInstance().finish();
                    }
                    // The number is normalized for dialing, and _makeCall gets it with a plus
                    // prefixed; the call is placed only when CallHelper.callVideo(true) returns
                    // true.
                    String callToNumber = LordedexMeEngineUtils.getE164WithoutPlus(number, LordedexMeEngineUtils.getZipCode(), false);
                    if (CallHelper.callVideo(true)) {
                        CallHelper._makeCall(getActivity(), "+" + callToNumber);
                    }
                    // Stores the number as passed, not the normalized form, with a plus prefixed,
                    // under the call-number configuration key.
                    getConfigurationService().putString("IDENTITI_CALL_NUMBER.com.beint.lordedex.core.c.b", "+" + number);
                    AnalyticsEvents.getInstance().logEvent(AnalyticsEvents.EVENT_CALL.START_VIDEO_CALL);
                }
                break;
            // Call-out and callback share callOutAlertDialo; only the boolean flag differs, true
            // here and false for callback.
            case TYPE_CALL_OUT:
                callOutAlertDialo(progressLayout, mainLayout, progressBarCallBack, true, number, null);
                break;
            case TYPE_CALLBACK:
                callOutAlertDialo(progressLayout, mainLayout, progressBarCallBack, false, number, null);
                break;
            // This action type means group creation, sent through the same dispatcher the bottom
            // sheets use.
            case TYPE_BOTTOM_SHEET_ACTION:
                bottonSheetAction(ActionType.CREATE_GROUP, number);
                break;
            default:
                break;
        }
    }

    /**
     * One number is used directly. With several numbers, a contact that has exactly one Lordedex
     * number uses that number; otherwise a chooser opens. A null or empty list does nothing.
     */
    private void callAction(ACTION_TYPE actionType){
        if (lordedexMeContact == null) {
            return;
        }
        List<LordedexMeNumber> lordedexMeNumbers = lordedexMeContact.getNumbers();
        if (lordedexMeNumbers != null && !lordedexMeNumbers.isEmpty()) {
            if (lordedexMeContact.getNumbers().size() == 1) {
                executeAction(lordedexMeNumbers.get(0).getNumber(), actionType);
            } else {
                List<LordedexMeNumber> onlyLordedexMeNumbers = lordedexMeContact.getOnlyLordedexMeNumbersList();
                if(onlyLordedexMeNumbers != null && !onlyLordedexMeNumbers.isEmpty() && onlyLordedexMeNumbers.size() == 1){
                    executeAction(onlyLordedexMeNumbers.get(0).getNumber(), actionType);
                } else {
                    // This second adapter exists only to turn the dialog's clicked index into a
                    // number; it must load the same list as the one showSelectNumberDialog builds.
                    NumbersBottomSheetAdapter adapter = new NumbersBottomSheetAdapter(getActivity(), lordedexMeContact, NumbersBottomSheetAdapter.LOAD_TYPE.ALL, true);
                    showSelectNumberDialog((dialog, which) -> {
                        LordedexMeNumber lordedexMeNumber = (LordedexMeNumber) adapter.getItem(which);
                        executeAction(lordedexMeNumber.getNumber(), actionType);
                    });
                }
            }
        }
    }

    /**
     * Group creation follows callAction's number-picking rules, so a one-number contact skips the
     * chooser.
     */
    private void createGroupClickFunctional() {
        callAction(ACTION_TYPE.TYPE_BOTTOM_SHEET_ACTION);
    }

    /**
     * Inflates the layout, reads the conversation jid and contact ext id from the activity's
     * intent, looks up the conversation and wires every click listener. Contact data is not loaded
     * here; that happens in onResume through updateView, so the handlers set here must cope with a
     * null contact or array.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.screen_contact_info, container, false);
        // Assumes the fragment is attached; getActivity() is dereferenced without a check.
        convJid = getActivity().getIntent().getStringExtra("com.zalrebex.lordedex.CURRENT_CONVERSATION");
        infoNumberListView = (ListView) view.findViewById(R.id.contact_numbers_list_info);
        infoNumberListView.setBackgroundColor(Color.TRANSPARENT);
        contactID = getActivity().getIntent().getLongExtra("com.zalrebex.lordedex.selectedcontactextid", -1L);
        // A null jid or unknown conversation leaves currentConv null, which hides the mute row
        // below.
        currentConv = getStorageService().getConversationItemByChat(convJid);
        scrollView = (ScrollView) view.findViewById(R.id.page_scroll_view);
        displayNameTextView = (TextView) view.findViewById(R.id.contact_name);
        contactOnlineStatus = (TextView) view.findViewById(R.id.status);
        addToFavorite = (LinearLayout) view.findViewById(R.id.add_to_favorite);
        RelativeLayout muteLayout = (RelativeLayout) view.findViewById(R.id.mute_layout);
        createGroup = view.findViewById(R.id.create_group_layout);
        muteTillText = (TextView) view.findViewById(R.id.mute_layout_till_text);
        videoCallLayout = (LinearLayout) view.findViewById(R.id.video_call_layout);
        LinearLayout callOutLayout = (LinearLayout) view.findViewById(R.id.call_out_layout);
        LinearLayout callBackLayout = (LinearLayout) view.findViewById(R.id.callback_layout);
        videoCallLayout.setOnClickListener((v) -> callAction(ACTION_TYPE.TYPE_VIDEO));
        callOutLayout.setOnClickListener((v) -> callAction(ACTION_TYPE.TYPE_CALL_OUT));
        callBackLayout.setOnClickListener((v) -> callAction(ACTION_TYPE.TYPE_CALLBACK));
        blockContact = (TextView) view.findViewById(R.id.block_contact_text);
        LinearLayout blockContactLayout = (LinearLayout) view.findViewById(R.id.block_contact);
        blockContactLayout.setOnClickListener(blockContactClickListener);
        addToFavorite.setOnClickListener(addToFavoriteClickListener);
        avatar = (ImageView) view.findViewById(R.id.contact_image);
        sharedMedia = (LinearLayout) view.findViewById(R.id.shared_media_holder);
        inviteLayout = (LinearLayout) view.findViewById(R.id.invite_friends);
        clearAllMessagesLayout = (LinearLayout) view.findViewById(R.id.clear_all_messages);
        RelativeLayout callsHistory = (RelativeLayout) view.findViewById(R.id.callsHistory);
        LinearLayout messageButton = (LinearLayout) view.findViewById(R.id.message);
        messageButton.setVisibility(View.GONE);

        // Passes the complete history collected by the latest updateView, not just the three rows
        // shown.
        callsHistory.setOnClickListener(v -> {
            Context context = v.getContext();
            if (context != null) {
                Intent intent = new Intent(context, CallHistoryActivity.class);
                intent.putExtra(CallHistoryActivity.TAG, new SerializableBundle(lastCallsList));
                startActivity(intent);
            }
        });

        ListView recentOutgoingCallsList = (ListView) view.findViewById(R.id.recent_outgoing_calls_list);

        lastCallsAdapter = new RecentInfoAdapter(getActivity(), recentOutgoingCallsList);
        recentOutgoingCallsList.setAdapter(lastCallsAdapter);

        inviteLayout.setOnClickListener(inviteButtonClickListener);
        clearAllMessagesLayout.setOnClickListener(cleareAllMessagesListener);

        mainLayout = view.findViewById(R.id.main_contact_info_layout);
        progressLayout = (RelativeLayout) view.findViewById(R.id.progress_layout);
        circleProgressLayout = (RelativeLayout) view.findViewById(R.id.circle_progress_layout);
        progressBarCallBack = (ProgressBar) view.findViewById(R.id.progressBar_callBack);
        progressBarCallBack.setProgress(0);
        isTablet(getActivity());
        // Posted so the scroll to the top runs after layout, when the scroll view knows its
        // content height.
        scrollView.post(() -> scrollView.fullScroll(View.FOCUS_UP));
        // Only Lordedex numbers are passed, normalized; ones that fail normalization are dropped.
        // The screen opens even when none remain, as long as the list is non-null.
        sharedMedia.setOnClickListener(v -> {
            String[] arr;
            List<String> numbers = new ArrayList<>();
            String zipCode = LordedexMeEngineUtils.getZipCode();
            if (lordedexMeContact != null && lordedexMeContact.getOnlyLordedexMeNumbersList() != null) {
                for (int i = 0; i < lordedexMeContact.getOnlyLordedexMeNumbersList().size(); i++) {
                    String number = LordedexMeEngineUtils.getE164WithoutPlus(lordedexMeContact.getOnlyLordedexMeNumbersList().get(i).getNumber(), zipCode, false);
                    if (number != null) {
                        numbers.add(number);
                    }
                }
                arr = numbers.toArray(new String[0]);
                Intent i = new Intent(getActivity(), SharedMediaFragmentActivity.class);
                i.putExtra(LordedexMeConstants.USER_PHONE_NUMBER_FOR_MEDIA, arr);
                startActivity(i);
            }
        });


        // Opens the full profile image only when the contact has a display image to show.
        avatar.setOnClickListener(v -> {
            if (lordedexMeContact != null && haveUserDisplayImage(lordedexMeContact, lordedexMeContact.getName())) {
                final Intent intent = new Intent(getActivity(), ProfileImageActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("com.zalrebex.lordedex.PROFILE_CONTACT_EXT_ID", lordedexMeContact.getExtId());
                startActivity(intent);
            }
        });

        muteLayout.setOnClickListener(view1 -> {
            showMuteDialogList(currentConv);
        });

        createGroup.setOnClickListener(v -> {
            createGroupClickFunctional();
        });

        // The mute row appears only with a conversation; an existing mute fills its "till" text
        // before the first broadcast arrives.
        if (currentConv != null) {
            Mute mute = getLordedexMeMuteService().getMute(currentConv);
            if (mute != null) {
                formatMuteTillText(mute.getMuteType(), mute.getWhenMuteEnding(), muteTillText);
            }
            muteLayout.setVisibility(View.VISIBLE);
        } else {
            muteLayout.setVisibility(View.GONE);
        }

        // Reads the new mute type and end time; a missing end time defaults to 0.
        muteReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Mute.MuteType muteType = (Mute.MuteType) intent.getSerializableExtra("com.zalrebex.lordedex.MUTE_CHANGED_TYPE");
                Long tillWhen = intent.getLongExtra("com.zalrebex.lordedex.MUTE_CHANGED_TILL_WHEN", 0L);
                formatMuteTillText(muteType, tillWhen, muteTillText);
            }
        };
        // Same handling through NotificationCenter; a payload that is not an Intent is ignored.
        // Unit.INSTANCE is returned because the observer is a Kotlin function type.
        NotificationCenter.INSTANCE.addObserver(this,NotificationCenter.NotificationType.MUTE_CHANGED, (data) -> {
            Intent intent = data instanceof Intent ? (Intent) data : null;
            if(intent == null) return Unit.INSTANCE;
            formatMuteTillText((Mute.MuteType) intent.getSerializableExtra("com.zalrebex.lordedex.MUTE_CHANGED_TYPE"), intent.getLongExtra("com.zalrebex.lordedex.MUTE_CHANGED_TILL_WHEN", 0L), muteTillText);
            return Unit.INSTANCE;
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        // Removes the mute observer added in onCreateView, keeping the add/remove pair tied to the
        // view's lifetime.
        NotificationCenter.INSTANCE.removeObserver(this,NotificationCenter.NotificationType.MUTE_CHANGED);
        super.onDestroyView();
    }

    /**
     * On OK the screen navigates back first and then clearing starts with the numbers known at
     * that moment; Cancel only dismisses. The dialog is recorded as the current dialog with
     * AlertDialogUtils.
     */
    public void clearAllMessageDialog() {
        if (getActivity() == null) {
            return;
        }
        AlertDialog.Builder builder = AlertDialogUtils.getAlertDialog(getActivity());
        builder.setMessage(R.string.clear_all_messages_text);
        builder.setCancelable(true);

        builder.setPositiveButton(R.string.ok, (dialog, id) -> {
            back();
            clearContactAllMessages(allNumbersArray);
        });

        builder.setNegativeButton(R.string.cancel, (dialog, id) -> {

        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        AlertDialogUtils.setCurrentDialog(alertDialog);
    }

    /**
     * Runs in three phases: onPreExecute shows a progress dialog and finishes any open
     * conversation screen, doInBackground deletes on the server and then locally, and
     * onPostExecute dismisses the dialog and refreshes the SMS-tab badge for each cleared chat.
     */
    private void clearContactAllMessages(String[] allNumbersArray) {
        new AsyncTask<Void, Void, List<String>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ProgressDialogUtils.showDialog(getActivity(), "", "", true);
                if (ConversationActivity.getInstance() != null) {
                    ConversationActivity.getInstance().finish();
                }
            }

            @Override
            protected List<String> doInBackground(Void... voids) {
                List<String> chatJids = new ArrayList<>();
                if (allNumbersArray == null) {
                    return chatJids;
                }
                for (String n : allNumbersArray) {
                    // Each number is normalized; a number that fails or is empty is skipped
                    // without a server call.
                    String number = LordedexMeEngineUtils.getE164WithoutPlus(n, LordedexMeEngineUtils.getZipCode(), false);
                    if (number != null && !number.isEmpty()) {
                        // Only numbers whose server deletion succeeds go further, and then only if
                        // local storage returns a non-null message list, even an empty one.
                        ServiceResult<String> result = getHTTPService().deleteConversation(number);
                        if (result != null && result.isOk()) {
                            List<LordedexMeMessage> msgs = Engine.getInstance().getStorageService().getMessages(number, 1, 0);
                            if (msgs != null) {
                                chatJids.add(number);
                            }
                        }
                    }
                }

                // Sync the deletion to other devices, then drop the local conversation
                for (String chat : chatJids) {
                    // The conversation type is derived from the jid string itself, and each type
                    // builds a different sync model.
                    LordedexMeEngineUtils.ConversationType conversationType = LordedexMeEngineUtils.getConversationType(chat);
                    if (conversationType == LordedexMeEngineUtils.ConversationType.SINGLE_CONVERSATION) {
                        String localDeleteTime = "";
                        String sm = "";
                        String id = SynchronizationManager.INSTANCE.generateSyncId();
                        // Single chats pass 0 as the second argument where private chats pass 1,
                        // with empty local-delete-time and device fields.
                        SingleDeleteModel sdm = new SingleDeleteModel(chat, 0, 1, localDeleteTime, sm, id);
                        String json = SynchronizationManager.INSTANCE.toJson(sdm);
                        SynchronizationManager.INSTANCE.sendAndSaveSyncRequest(json);
                    } else if (conversationType == LordedexMeEngineUtils.ConversationType.PRIVATE_CONVERSATION) {
                        String localDeleteTime = "";
                        // The limit -1 keeps trailing empty parts, so "a/b/" gives three parts and
                        // still qualifies; part 0 becomes the jid and part 2 the device id. With
                        // fewer than three parts no sync request is sent, but the local deletion
                        // below still runs.
                        String[] convJidData = chat.split("/", -1);
                        if (convJidData.length >= 3) {
                            String id = SynchronizationManager.INSTANCE.generateSyncId();
                            String jid = convJidData[0];
                            String deviceId = convJidData[2];
                            SingleDeleteModel sdm = new SingleDeleteModel(jid, 1, 1, localDeleteTime, deviceId, id);
                            String json = SynchronizationManager.INSTANCE.toJson(sdm);
                            SynchronizationManager.INSTANCE.sendAndSaveSyncRequest(json);
                        }
                    } else if (conversationType == LordedexMeEngineUtils.ConversationType.GROUP_CONVERSATION) {
                        String id = SynchronizationManager.INSTANCE.generateSyncId();
                        // Group chats use their own model, with 2 as the second argument and an
                        // empty field in third position.
                        GroupDeleteModel group = new GroupDeleteModel(chat, 2, "", id, false);
                        String json = SynchronizationManager.INSTANCE.toJson(group);
                        SynchronizationManager.INSTANCE.sendAndSaveSyncRequest(json);
                    }
                    // The local conversation is removed for every jid that reached this loop,
                    // whatever its type.
                    LordedexMeConversation currentConv = getStorageService().getConversationItemByChat(chat);
                    if (currentConv != null) {
                        getStorageService().deleteConversation(currentConv);
                    }
                }
                return chatJids;
            }

            @Override
            protected void onPostExecute(List<String> chatJids) {
                super.onPostExecute(chatJids);
                ProgressDialogUtils.dismissCurrentDialog();
                for (String jid : chatJids) {
                    // The broadcast needs an activity and is skipped once the fragment is
                    // detached, which can happen because back() ran first; the NotificationCenter
                    // update is sent in either case.
                    Intent mesCount = new Intent("com.zalrebex.lordedex.ScreenTabSms.badge");
                    mesCount.putExtra("jid", jid);
                    if (getActivity() != null) {
                        getActivity().sendBroadcast(mesCount);
                    }
                    LordedexMeUtils.sendNotificationToObserver(NotificationCenter.NotificationType.SCREEN_TABSMS_BADGE, "com.zalrebex.lordedex.ScreenTabSms.badge", jid);
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void checkandcall(String number, String zipCode) {
        String validavteBlockNumeber = LordedexMeEngineUtils.getE164WithoutPlus(number, zipCode, true);
        LordedexMeBlockNumber lordedexMeBlockNumber = Engine.getInstance().getLordedexMeBlockContactService().getLordedexMeBlockNumber(validavteBlockNumeber);
        if (lordedexMeBlockNumber == null) {
            CallHelper._makeCall(getActivity(), number);
            // Stores the dialed number under the call-number key, with a third argument of true,
            // unlike the video path.
            getConfigurationService().putString("IDENTITI_CALL_NUMBER.com.beint.lordedex.core.c.b", number, true);
        } else {
            CallHelper.blockedContactCallOrSendMessageAlert(getActivity(), validavteBlockNumeber, isBlocked -> {
                if (isBlocked) {
                    blockContact.setText(getActivity().getString(R.string.block_contact));
                    blockContact.setTextColor(getResources().getColor(R.color.block_user_color));
                }
            });
        }
    }

    /**
     * Opens the platform contact editor for the contact's ext id and sets contactEdited, so the
     * resume that follows reloads the detailed name info. A missing contact or ext id does
     * nothing.
     */
    public void editContactClickFunctional() {
        if (lordedexMeContact == null || lordedexMeContact.getExtId() == null) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_EDIT, Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, lordedexMeContact.getExtId() + ""));
        LordedexMeLog.i(TAG, "!!!!Edit contact extId=" + lordedexMeContact.getExtId());
        intent.putExtra("_id", lordedexMeContact.getExtId());
        intent.addFlags(16777216);
        getActivity().startActivity(intent);
        contactEdited = true;
    }

    public static boolean isTablet(Context context) {
        // Masks screenLayout to its size bits and compares with LARGE: a normal-size screen (2) is
        // below large (3) and gives false, while large and xlarge give true.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Unlike checkandcall, the block lookup uses the number as passed, without normalizing. When
     * not blocked, the progress overlay is shown before makeCallBack and hidden at once if it
     * returns false; otherwise it stays until hideCallBackProgress runs, for example from
     * noBalanceAlert.
     */
    public void callBack(String number) {
        LordedexMeBlockNumber lordedexMeBlockNumber = Engine.getInstance().getLordedexMeBlockContactService().getLordedexMeBlockNumber(number);
        if (lordedexMeBlockNumber == null) {
            showCallBackProgress(progressLayout, view, progressBar);
            if (!makeCallBack(number, progressLayout, view)) {
                hideCallBackProgress();
            }
        } else {
            CallHelper.blockedContactCallOrSendMessageAlert(getActivity(), number, isBlocked -> {
                if (isBlocked) {
                    blockContact.setText(getActivity().getString(R.string.block_contact));
                    blockContact.setTextColor(getResources().getColor(R.color.block_user_color));
                }
            });
        }
    }

    /**
     * Matches numbers by exact string equality, so every entry equal to the number gets the flag.
     * The change is stored, announced by broadcast and NotificationCenter, and shown in the list.
     * A fresh copy is then read from the contact service, and that copy, with the contact and its
     * first number marked favorite, is sent for sync.
     */
    private void addFavoriteAction(String number, boolean favorite) {
        if (lordedexMeContact == null) {
            return;
        }
        for (LordedexMeNumber contactNumber : lordedexMeContact.getNumbers()) {
            if (contactNumber.getNumber().equals(number)) {
                contactNumber.setFavorite(favorite);
            }
        }

        Engine.getInstance().getStorageService().updateNumbers(lordedexMeContact, false);
        Intent intent = new Intent("com.zalrebex.lordedex.favoriteAdd");
        LordedexMeApplication.getContext().sendBroadcast(intent);
        NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.ADD_FAVORITE_INTENT, intent);
        // Requires initNumbersAdapter to have run, which updateView does whenever it finds a
        // contact with numbers.
        contactNumbersAdapter.update(lordedexMeContact.getNumbers());
        LordedexMeContact contactFavInDB = LordedexMeContactService.getInstance().getContactByExtId(lordedexMeContact.getExtId());
        if (contactFavInDB != null && contactFavInDB.getNumbers() != null) {
            // Reads the first number, so the stored contact's number list must not be empty; a
            // missing full number is rebuilt from the short number with the current zip code
            // before syncing.
            if (TextUtils.isEmpty(contactFavInDB.getNumbers().get(0).getFullNumber())) {
                String zipCode = LordedexMeEngineUtils.getZipCode();
                String number1 = contactFavInDB.getNumbers().get(0).getNumber();
                number1 = LordedexMeEngineUtils.getFullNumberWithoutPlus(number1, zipCode, false);
                contactFavInDB.getNumbers().get(0).setFullNumber(number1);
            }
        }

        if (contactFavInDB != null && contactFavInDB.getNumbers() != null) {
            contactFavInDB.setFavorite(true);
            contactFavInDB.getNumbers().get(0).setFavorite(true);
            ArrayList<LordedexMeContact> contactsList = new ArrayList<>();
            contactsList.add(contactFavInDB);
            SynchronizationManager.INSTANCE.syncUpdateContacts(contactsList);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The order matters: the mute timer and observers start before updateView, so updates
        // arriving during the reload are not missed, and the contact is reloaded on every resume,
        // which picks up edits made elsewhere.
        getLordedexMeMuteService().startMuteCheckTimer(currentConv);
        registerBroadcastReceivers();
        updateView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes onResume in reverse order, then records tab position 2 in the main activity's
        // shared arguments.
        unRegisterBroadcastReceivers();
        getLordedexMeMuteService().stopMuteCheckTimer();
        MainLordedexMeActivity.getArguments().putInt("com.zalrebex.lordedex.CURRENT_TAB_POSITION", 2);
    }

    private void registerBroadcastReceivers() {

        // The presence observer is added only when the guard field is null, and
        // unRegisterBroadcastReceivers clears it on each pause.
        if (instMsgReceived == null) {
            instMsgReceived = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    InstantMessage mess = (InstantMessage) intent.getSerializableExtra("com.zalrebex.lordedex.INST_MESSAGE_OBJECT");
                    if (mess != null) {
                        LordedexMeContact contact = lordedexMeContact;
                        // Only messages whose sender number, taken from the jid, belongs to this
                        // contact according to containsNumber go further; the status and last
                        // activity go along with it.
                        if (containsNumber(contact, LordedexMeEngineUtils.getNumberFromJid(mess.getFrom()), mess.getStatus(), mess.getLastActivity())) {
                            // Presence is refreshed only while the label shows the unblocked
                            // state.
                            if(blockContact.getText().equals(getActivity().getString(R.string.block_contact))){
                                List<LordedexMeNumber> onlyLordedexMeNumbers = contact.getOnlyLordedexMeNumbersList();
                                if (onlyLordedexMeNumbers != null && !onlyLordedexMeNumbers.isEmpty()) {
                                    LordedexMeNumber currentNumber = onlyLordedexMeNumbers.get(0);
                                    // With one Lordedex number its status fills the header line;
                                    // with several the header is cleared and each number's status
                                    // is shown through the refreshed list instead.
                                    if (onlyLordedexMeNumbers.size() == 1 && currentNumber != null) {
                                        setOnlineState(currentNumber.getStatus(), currentNumber.getLastActivity());
                                    } else {
                                        contactOnlineStatus.setText("");
                                        contactNumbersAdapter.update(lordedexMeContact.getNumbers());
                                    }
                                    // Status 0 or 1 means the sender is a Lordedex user, so the
                                    // invite row is hidden.
                                    if (mess.getStatus() < 2) {
                                        showViewByLordedexMeUser(true);
                                    }
                                }
                                LordedexMeLog.i(TAG, "!!!!!isOnline=" + mess.getStatus());
                            }
                        }
                    }
                }
            };
            // Same presence handling as the receiver above, reached through NotificationCenter; a
            // payload that is not an Intent is ignored.
            NotificationCenter.INSTANCE.addObserver(this,NotificationCenter.NotificationType.INST_MESSAGES_RECEIVED, (data) -> {
                Intent intent = data instanceof Intent ? (Intent)data : null;
                if(intent == null) return Unit.INSTANCE;
                InstantMessage mess = (InstantMessage) intent.getSerializableExtra("com.zalrebex.lordedex.INST_MESSAGE_OBJECT");
                if (mess != null) {
                    LordedexMeContact contact = lordedexMeContact;
                    if (containsNumber(contact, LordedexMeEngineUtils.getNumberFromJid(mess.getFrom()), mess.getStatus(), mess.getLastActivity())) {
                        if (blockContact.getText().equals(getActivity().getString(R.string.block_contact))) {
                            List<LordedexMeNumber> onlyLordedexMeNumbers = contact.getOnlyLordedexMeNumbersList();
                            if (onlyLordedexMeNumbers != null && !onlyLordedexMeNumbers.isEmpty()) {
                                LordedexMeNumber currentNumber = onlyLordedexMeNumbers.get(0);
                                if (onlyLordedexMeNumbers.size() == 1 && currentNumber != null) {
                                    setOnlineState(currentNumber.getStatus(), currentNumber.getLastActivity());
                                } else {
                                    contactOnlineStatus.setText("");
                                    contactNumbersAdapter.update(lordedexMeContact.getNumbers());
                                }
                                if (mess.getStatus() < 2) {
                                    showViewByLordedexMeUser(true);
                                }
                            }
                            LordedexMeLog.i(TAG, "!!!!!isOnline=" + mess.getStatus());
                        }
                    }
                }
                return Unit.INSTANCE;
            });
        }

        // When the contact or its ext id has vanished the screen navigates back; otherwise the
        // existing adapter gets the current contact and a full updateView follows. Nothing is done
        // before an adapter exists.
        NotificationCenter.INSTANCE.addObserver(this,NotificationCenter.NotificationType.UPDATE_CONTACT_LIST_UI_KEY, (data) -> {
            if (lordedexMeContact == null || lordedexMeContact.getExtId() == null) {
                back();
                return Unit.INSTANCE;
            }
            if(contactNumbersAdapter == null) return Unit.INSTANCE;
            contactNumbersAdapter.setLordedexMeContact(lordedexMeContact);
            contactNumbersAdapter.notifyDataSetChanged();
            showViewByLordedexMeUser(lordedexMeContact.isLordedexMe());
            updateView();
            return Unit.INSTANCE;
        });
    }

    /**
     * Nulling the guard field lets the next registerBroadcastReceivers add the presence observer
     * again, matching the removal just below.
     */
    private void unRegisterBroadcastReceivers() {
        if (instMsgReceived != null) {
            instMsgReceived = null;
        }
        NotificationCenter.INSTANCE.removeObserver(this,NotificationCenter.NotificationType.INST_MESSAGES_RECEIVED);
        NotificationCenter.INSTANCE.removeObserver(this,NotificationCenter.NotificationType.UPDATE_CONTACT_LIST_UI_KEY);
        if (contactListUpdateUIReceiver != null) {
            contactListUpdateUIReceiver = null;
        }
    }

    /**
     * Stops at the first blocked number, leaving the field holding that record, or null when none
     * is blocked. The label and colour set here are what the block listener and the presence
     * handlers compare against. This requires a non-null lordedexMeContact with a non-null number
     * list.
     */
    private void checkBlockedNumbers() {
        String zipCode = LordedexMeEngineUtils.getZipCode();

        for (LordedexMeNumber singleNumber : lordedexMeContact.getNumbers()) {
            // Uses the same normalization as the block click listener, so lookups here and block
            // requests there use the same number form.
            String number = LordedexMeEngineUtils.getE164WithoutPlus(singleNumber.getNumber(), zipCode, false);
            lordedexMeBlockNumber = getEngine().getLordedexMeBlockContactService().getLordedexMeBlockNumber(number);
            if(lordedexMeBlockNumber != null){
                break;
            }
        }

        if(lordedexMeBlockNumber == null){
            blockContact.setText(getActivity().getString(R.string.block_contact));
            blockContact.setTextColor(getResources().getColor(R.color.block_user_color));
        } else {
            blockContact.setText(getActivity().getString(R.string.unblock_contact));
            blockContact.setTextColor(getResources().getColor(R.color.unblock_user_color));
        }
    }

    /**
     * Reloads the contact, first from the contact service and then from storage, and rebuilds
     * every part of the screen from it. A contact with no numbers, or none found, leaves the view
     * untouched. Order matters: updateNumberList fills allNumbersArray before the media and
     * message counts read it.
     */
    private void updateView() {

        lordedexMeContact = LordedexMeContactService.getInstance().getContactByExtId(contactID);
        if (lordedexMeContact == null) {
            lordedexMeContact = Engine.getInstance().getStorageService().getContactByExtId(contactID);
        }

        if (lordedexMeContact != null && lordedexMeContact.getNumbers() != null && lordedexMeContact.getNumbers().size() > 0) {
            // Non-Lordedex contacts lose the video row; nothing here shows it again.
            if(!lordedexMeContact.isLordedexMe()) {
                videoCallLayout.setVisibility(View.GONE);
            }
            // History is keyed by the first number's full number, turned into E.164 and then into
            // plus-prefixed form, so only calls to the first number appear.
            String number = lordedexMeContact.getNumbers().get(0).getFullNumber();
            number = LordedexMeEngineUtils.validAndGetE164Number(number);
            number = LordedexMeEngineUtils.getNumberFromJidWithPlus(number);
            List<LordedexMeRecent> lst = getStorageService().getRecentHistoryForNumber(number);
            if (lst != null) {
                // The cached list is replaced only when storage returns a list; a null result
                // keeps the previous rows.
                lastCallsList.clear();
                for (LordedexMeRecent pn : lst) {
                    lastCallsList.add(pn);
                }

                // Only the three latest calls are shown here
                if (lastCallsList != null && lastCallsList.size() > 3) {
                    lastCallsAdapter.update(lastCallsList.subList(0, 3));
                } else {
                    lastCallsAdapter.update(lastCallsList);
                }
            }

            if (lordedexMeContact == null) {
                LordedexMeContact c1 = getContactService().getContactFromPhone(contactID);
                if (c1 != null) {
                    lordedexMeContact = c1;
                }
            }

            if (contactEdited && lordedexMeContact != null) {
                lordedexMeContact = LordedexMeContactUtils.fillContactDetailedNameInfo(LordedexMeApplication.getContext(), lordedexMeContact);
                contactEdited = false;
            }
            if (lordedexMeContact != null && !lordedexMeContact.getNumbers().isEmpty()) {
                // A new adapter is built on every update, so the progress views and block label it
                // holds are wired again each time.
                initNumbersAdapter();
                if (currentConv != null) {
                    // Marks the number used by the open conversation, taken from its jid.
                    contactNumbersAdapter.setRecentNumber(LordedexMeEngineUtils.getNumberFromJid(currentConv.getConversationJid()));
                }
                displayNameTextView.setText(lordedexMeContact.getName());
                updateNumberList(lordedexMeContact);
                hideKeyPad(mainLayout);

                callPhoto(lordedexMeContact, avatar, null, null, displayNameTextView, lordedexMeContact.getName(), R.drawable.default_contact_avatar);

                String zipCode = LordedexMeEngineUtils.getZipCode();
                // Online status is requested for each Lordedex number that normalizes, except the
                // user's own registered id.
                String userNumber = LordedexMeEngineUtils.getCurrentRegisteredUserId();
                List<LordedexMeNumber> lordedexMeNumbers = lordedexMeContact.getOnlyLordedexMeNumbersList();
                if (lordedexMeNumbers != null) {
                    for (LordedexMeNumber listNumber : lordedexMeNumbers) {
                        String number1 = LordedexMeEngineUtils.getE164WithoutPlus(listNumber.getNumber(), zipCode, false);
                        if (number1 != null && number1.length() > 0) {
                            if (!number1.equals(userNumber)) {
                                getMessagingService().requestOnlineStatus(number1);
                            }
                        }
                    }
                }

                // The favorite row shows while some number is not yet favorite, and only for
                // contacts with an ext id.
                if (lordedexMeContact.isAnyNotFavoriteNumber() && lordedexMeContact.getExtId() != null) {
                    addToFavorite.setVisibility(View.VISIBLE);
                } else {
                    addToFavorite.setVisibility(View.GONE);
                }
                checkBlockedNumbers();
                int messCount = 0;
                int countOfMedia = 0;
                // Sums shared media and message counts over all numbers; numbers that fail
                // normalization are skipped. Example: number A has 2 media items and 1 message, B
                // has none, giving media 2 and messages 1, so both rows show.
                if (allNumbersArray != null) {
                    String numZipCode = LordedexMeEngineUtils.getZipCode();
                    for (String n : allNumbersArray) {
                        String numberWithoutZipCode = LordedexMeEngineUtils.getE164WithoutPlus(n, numZipCode, false);
                        if (numberWithoutZipCode == null) {
                            continue;
                        }
                        countOfMedia = countOfMedia + Engine.getInstance().getStorageService().getSharedMediaCount(numberWithoutZipCode);
                        List<LordedexMeMessage> list = Engine.getInstance().getStorageService().getMessages(numberWithoutZipCode, 1, 0);
                        if (list != null) {
                            messCount = list.size() + messCount;
                        }
                    }
                }
                if (countOfMedia > 0) {
                    setViewVisibility(sharedMedia, lordedexMeContact);
                } else {
                    sharedMedia.setVisibility(View.GONE);
                }
                if (messCount > 0) {
                    clearAllMessagesLayout.setVisibility(View.VISIBLE);
                } else {
                    clearAllMessagesLayout.setVisibility(View.GONE);
                }
                // The create-group row follows the same single-number normalization rule as the
                // shared-media row.
                setViewVisibility(createGroup, lordedexMeContact);
            } else {
                getActivity().finish();
            }
        }
    }

    private void initNumbersAdapter() {
        // The adapter receives the progress views and the block label so its own actions can show
        // progress and change the label; a null name gives a one-space title.
        contactNumbersAdapter = new ContactNumbersAdapter(getActivity(), infoNumberListView, lordedexMeContact, this);
        infoNumberListView.setAdapter(contactNumbersAdapter);
        contactNumbersAdapter.setMainView(mainLayout);
        contactNumbersAdapter.setProgressBar(progressBarCallBack);
        contactNumbersAdapter.setProgressLayout(progressLayout);
        contactNumbersAdapter.setBottomSheetTitle((lordedexMeContact.getName() != null ? lordedexMeContact.getName() : " "));
        contactNumbersAdapter.setBlockContactTextView(blockContact);
    }

    // Shows the view only when the contact has Lordedex numbers and a single one is a valid number
    private void setViewVisibility(View v, LordedexMeContact contact){
        int visibility = View.GONE;
        if(contact != null){
            List<LordedexMeNumber> onlyLordedexMeNumbers = contact.getOnlyLordedexMeNumbersList();
            if (onlyLordedexMeNumbers != null && !onlyLordedexMeNumbers.isEmpty()) {
                visibility = View.VISIBLE;
                LordedexMeNumber currentNumber = onlyLordedexMeNumbers.get(0);
                // With two or more Lordedex numbers the view stays visible without checking any of
                // them; only a lone number must normalize.
                if(onlyLordedexMeNumbers.size() == 1){
                    String zipCode = LordedexMeEngineUtils.getZipCode();
                    String number = LordedexMeEngineUtils.getE164WithoutPlus(currentNumber.getNumber(), zipCode, false);
                    if(number == null){
                        visibility = View.GONE;
                    }
                }
            }
        }
        v.setVisibility(visibility);
    }

    /**
     * Status 0 shows a "last seen" string in the default colour, 1 shows the online text in the
     * app colour, and 2 or any other value clears the text.
     */
    private void setOnlineState(int status, long lastActivity) {
        String presence = "";
        int color;
        switch (status) {
            case 0:
                // lastActivity is the number of seconds since the contact was last seen
                if (lastActivity != -1) {
                    // Example: lastActivity 120 gives a time two minutes before now. A value of -1
                    // leaves the text empty.
                    GregorianCalendar notice = new GregorianCalendar();
                    notice.setTime(new Date(System.currentTimeMillis() - lastActivity * 1000));
                    presence = DateTimeUtils.getFriendlyOnlineDateString(notice, false);
                }

                color = ContextCompat.getColor(getContext(), R.color.def_text_color);
                break;
            case 1:
                presence = getResources().getString(R.string.online);
                color = ContextCompat.getColor(getContext(), R.color.app_main_color);
                break;
            case 2:
                color = ContextCompat.getColor(getContext(), R.color.def_text_color);
                break;
            default:
                color = ContextCompat.getColor(getContext(), R.color.def_text_color);
                break;
        }
        contactOnlineStatus.setText(presence);
        contactOnlineStatus.setTextColor(color);
    }

    /**
     * Refills the numbers from the phone's contacts when the list is empty, then rebuilds
     * allNumbersArray and pushes the numbers into the adapter, which must already exist.
     */
    private void updateNumberList(LordedexMeContact contact) {
        int index = 0;
        if (contact.getNumbers() == null || contact.getNumbers().size() == 0) {
            contact = LordedexMeContactUtils.fillContactNumbers(LordedexMeApplication.getContext(), contact);
        }
        allNumbersArray = new String[contact.getNumbers().size()];
        boolean isPNumbers = false;
        for (LordedexMeNumber number : contact.getNumbers()) {
            if (number.getNumber() != null) {
                allNumbersArray[index++] = number.getNumber();
                if (!isPNumbers && !number.isLordedexMe()) {
                    isPNumbers = false;
                } else {
                    isPNumbers = true;
                }
            }
        }
        showViewByLordedexMeUser(contact.isLordedexMe());
        contactNumbersAdapter.update(contact.getNumbers());
    }

    /**
     * Lordedex users do not need an invite, so the row shows only for others.
     */
    private void showViewByLordedexMeUser(boolean isLordedexMe) {
        if (isLordedexMe) {
            inviteLayout.setVisibility(View.GONE);
        } else {
            inviteLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Counterpart of showCallBackProgress: hides the overlay and enables the home tab layout and
     * the main layout again.
     */
    protected void hideCallBackProgress() {
        progressLayout.setVisibility(View.GONE);
        HomeActivity.tabLayout.setEnabled(true);
        enableDisableView(mainLayout, true);
    }

    @Override
    protected void noBalanceAlert(int answer, int minusControll) {
        // Clears the callback progress before the base class shows its balance alert, so the
        // screen is usable while the alert is up.
        hideCallBackProgress();
        super.noBalanceAlert(answer, minusControll);
    }

    /**
     * The clicked index is resolved through the adapter's own number list and sent to
     * bottonSheetAction with this action type. The sheet is shown only when it is not already
     * added and an activity exists.
     */
    private void showBottomSheet(ActionType actionType, String title, NumbersBottomSheetAdapter adapter) {
        NumbersBottomSheet bottomSheet = new NumbersBottomSheet();
        bottomSheet.setOnItemClickListener((int i) -> bottonSheetAction(actionType, adapter.getLordedexMeNumbers().get(i).getNumber()));
        bottomSheet.setAdapter(adapter);
        bottomSheet.setTitle(title);
        if (!bottomSheet.isAdded() && getActivity() != null) {
            bottomSheet.show(getActivity().getSupportFragmentManager(), "Numbers Bottom Sheet");
        }
    }

    /**
     * Central dispatcher for numbers picked from bottom sheets and from executeAction. FREE_CALL
     * and FREE_VIDEO_CALL both go through checkandcall and differ only in the analytics event
     * logged. MESSAGE, ADD_TO_FAVORITE and CREATE_GROUP read lordedexMeContact, so it must be
     * non-null.
     */
    private void bottonSheetAction(ActionType actionType, String number) {
        switch (actionType) {
            case FREE_CALL:
                checkandcall(number, LordedexMeEngineUtils.getZipCode());
                AnalyticsEvents.getInstance().logEvent(AnalyticsEvents.EVENT_CALL.START_OUTGOING_CALL, AnalyticsEvents.CALL_TYPE.VOICE);
                break;
            case FREE_VIDEO_CALL:
                checkandcall(number, LordedexMeEngineUtils.getZipCode());
                AnalyticsEvents.getInstance().logEvent(AnalyticsEvents.EVENT_CALL.START_VIDEO_CALL);
                break;
            case MESSAGE:
                startConversation(number, lordedexMeContact.getName(), lordedexMeContact, false);
                break;
            case CALL_OUT:
                // As in checkandcall, a true result from the block callback resets the label and
                // colour to the "block contact" state.
                CallHelper.pinnglemeOut(getActivity(), number, isBlocked -> {
                    if (isBlocked) {
                        blockContact.setText(getActivity().getString(R.string.block_contact));
                        blockContact.setTextColor(getResources().getColor(R.color.block_user_color));
                    }
                });

                break;
            case CALL_BACK:
                callBack(number);
                break;
            case CHAT_BACKGROUND:
                chatBackground(number);
                break;
            case ADD_TO_FAVORITE:
                addFavoriteAction(number, true);
                // The row hides only once no non-favorite number remains; with other non-favorite
                // numbers left it stays visible.
                if(!lordedexMeContact.isAnyNotFavoriteNumber()){
                    addToFavorite.setVisibility(View.GONE);
                }
                break;
            case INVITE:
                inviteBySMS(getActivity(), number);
                break;
            case CREATE_GROUP:
                showGroupCreationScreen(number, lordedexMeContact.getExtId());
                break;
            default:
                break;
        }
    }

    /**
     * Requires the storage permission, checked through LordedexPermissionUtils, and rejects short
     * numbers with a toast; otherwise it opens the background chooser for that number.
     */
    private void chatBackground(String number) {
        if (!LordedexPermissionUtils.hasPermission(this.getContext(), LordedexPermissionUtils.Z_PERMISSIONS_REQUEST_STORAGE, true, null)) {
            return;
        }
        if (LordedexMeEngineUtils.isShortNumber(number)) {
            showCustomToast(getActivity(), R.string.invalid_number);
            return;
        }
        Intent intent = new Intent(getActivity(), ScreenChooseBackground.class);
        intent.putExtra(LordedexMeConstants.USER_INDIVIDUAL_BACKGROUND, number);
        startActivity(intent);
    }
}
