/*
 * One fragment serves as the contacts tab and as a contact picker, with the mode in forWhichScreen
 * deciding what taps, the confirm item and the list contents do. onTextChangedAsync is the single
 * path that rebuilds the list: a background thread queries storage with the query and
 * selectedContactFilterType, adds header, favourite and recent rows, marks picks and posts the
 * result to the adapter through currentHandler. Picks go through contactItemClickFunctional into
 * fillSelectedContactList, which keeps selectedContactList and the avatar strip in
 * groupChatMembersLayout in step. NotificationCenter observers trigger reloads and are removed in
 * onPause and onDestroy, while helpers swap the invite, permission, not-found and list layouts on
 * the UI thread.
 */
package com.zalrebex.lordedex.screens.contacts;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.LordedexMeMainApplication;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.AledtDialogAdapter;
import com.zalrebex.lordedex.adapter.ContactTabAdapter;
import com.zalrebex.lordedex.adapter.NumbersBottomSheetAdapter;
import com.zalrebex.lordedex.adapter.new_adapters.glide.loaders.AvatarLoader;
import com.zalrebex.lordedex.enums.MultySelectType;
import com.zalrebex.lordedex.interfaces.BaseClickListeners;
import com.zalrebex.lordedex.interfaces.ClickCallBacksObj;
import com.zalrebex.lordedex.screens.BaseFragmentActivity;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.CallingFragmentActivity;
import com.zalrebex.lordedex.screens.ConversationActivity;
import com.zalrebex.lordedex.screens.GroupMembersActivity;
import com.zalrebex.lordedex.screens.sms.ScreenChat;
import com.zalrebex.lordedex.utils.AlertDialogUtils;
import com.zalrebex.lordedex.utils.AnalyticsEvents;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.enums.SearchFilterType;
import com.zalrebex.pinngleme.core.model.contact.ContactWrapper;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeFavoriteNumber;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeNumber;
import me.lordedex.core.utils.arch.ServiceResult;
import com.zalrebex.pinngleme.core.model.sms.GroupChatMember;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeGroup;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeHTTPServices;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeMessagingService;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.LordedexMeTimer;
import com.zalrebex.pinngleme.core.utils.LordedexPermissionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;

import org.json.JSONObject;

/**
 * Row taps from the adapter arrive through the BaseClickListeners callbacks, and long presses are
 * ignored.
 */
public class ScreenTabContacts extends BaseScreen implements BaseClickListeners {
    /**
     * Package-visible so FavoriteContactUpdateThread logs under the same tag.
     */
    static String TAG = ScreenTabContacts.class.getCanonicalName();
    /**
     * When set through setChannelJid, a number whose E.164 form is contained in the number derived
     * from this id is refused as the owner in fillSelectedContactList.
     */
    private String channelJid;
    /**
     * Supplies keys for selectedContactList and ids for the avatar views in the strip. It is only
     * incremented, so the first key is 1 and a removed pick's key is never handed out again.
     */
    private AtomicInteger index = new AtomicInteger();
    /**
     * Current picks. Each key is also the id of that pick's avatar view in groupChatMembersLayout,
     * which is how a deselection finds the view to remove.
     */
    private Map<Integer, LordedexMeNumber> selectedContactList;
    /**
     * Numbers already in the group or call, appended by setActualContactList. GROUP_INFO and
     * CREATE_CONF_CALL drop their contacts from the list, and INVITE_CONF_CALL shows them as
     * recent rows, counts them against the limit of 4 and refuses them as new picks.
     */
    private List<LordedexMeNumber> actualContactList;
    /**
     * Appended by setLiveContactList, and INVITE_CONF_CALL refuses any number contained here.
     */
    private List<LordedexMeNumber> liveContactList;
    private TextView tvNoFound;
    private TextView letter;
    private RelativeLayout letterParent;
    /**
     * When registered, taps outside the picker modes hand their value to this callback instead of
     * opening a chat or contact screen.
     */
    ClickCallBacksObj mClickCallBacksObj;
    private ContactTabAdapter mAdapter;
    /**
     * Cap on the number of picks, set to 50 in onCreateView. Reaching it makes further additions
     * return false without a message, and it is the denominator of the picker subtitle.
     */
    int zContCount;
    /**
     * Read by the permission button handler: when true, permission is requested only while a
     * ConversationActivity instance exists.
     */
    private boolean mIsForChat;
    /**
     * Conversation made by createNewGroupForConfCall. The GROUP_CHAT_CREATED_FOR_CALL observer
     * compares incoming groups against it.
     */
    LordedexMeConversation zConversation;

    private ProgressBar progressBar;
    private RelativeLayout progressLayout;
    private LinearLayout loaderBar;
    private RecyclerView recyclerView;
    private LinearLayout permissionLayout;
    private LinearLayout inviteLayout;
    private LinearLayout groupChatMembersLayout;
    private HorizontalScrollView groupChatMembersScrollView;
    private View mainView;
    private TextView pinnglemeContactPlace;
    private TextView pinnglemeContactTitle;
    private TextView pinnglemeContactText;
    /**
     * Replaced on each onTextChangedAsync call, and the search thread posts its finished list
     * through it.
     */
    Handler currentHandler;

    /**
     * Mode of the screen. CONTACTS_TAB is the browsing tab, and the other modes turn the list into
     * a picker whose confirm item acts on selectedContactList.
     */
    public enum ForWhichScreen {
        CONTACTS_TAB,
        FORWARD_SCREEN,
        SINGLE_CHAT,
        GROUP_CHAT,
        GROUP_INFO,
        ADD_ADMIN,
        ADD_FOLLOWERS,
        INVITE,
        CREATE_CONF_CALL,
        INVITE_CONF_CALL
    }

    /**
     * Which list is on screen, set when a search result is applied. An empty query gives all or
     * pinngleme from the filter, and any other query gives search. Reload handlers recheck the
     * invite layout only for pinngleme.
     */
    private enum ScreenState {
        all,
        pinngleme,
        favorite,
        search
    }

    /**
     * Default mode, replaced by setForWhichScreen or by the FOR_WHICH_SCREEN launch extra.
     */
    private ForWhichScreen forWhichScreen = ForWhichScreen.CONTACTS_TAB;
    /**
     * Context for the picker modes, usually a LordedexMeConversation: the confirm handler, the
     * member lookups and setActualContactList cast it to that type.
     */
    private Object additionalObjForScreen = null;

    private LinearLayoutManager linearLayoutManager;
    /**
     * Starts as pinngleme to match the initial filter value 1.
     */
    private ScreenState currentScreen = ScreenState.pinngleme;
    /**
     * 0 lists all contacts and 1 lists only LordedexMe contacts. The value is passed straight to
     * searchContactsByKey.
     */
    private int selectedContactFilterType = 1;

    /**
     * -1 means no preselected contact. Otherwise the matching contact is marked as added each time
     * getContactWrappers builds rows.
     */
    private Long mSelectedContactId = -1L;
    /**
     * Number passed at launch to be picked right away; it is normalised to E.164 in onCreateView.
     */
    private String mSelectedNumber = null;

    /**
     * Receives the picker title and the "picks / cap" subtitle from setTitleSubtitle; when null,
     * no title is set.
     */
    private ConversationActivity.ChatScreenListener mChatScreenListener;
    /**
     * Receives the call-invite title and subtitle; when null, setTitleSubtitleInviteConferanceCall
     * does nothing.
     */
    private CallingFragmentActivity.ConferanceCallListener mConfCallListener;

    /**
     * Pending delayed invite check. A new schedule cancels the old one, and switching to all
     * contacts cancels it.
     */
    private LordedexMeTimer lordedexMeTimer;
    /**
     * Shown while a conference group is being created, and dismissed by the 5 s timer or by
     * onPause.
     */
    private ProgressDialog working_dialog;
    /**
     * Latest search. A new search interrupts it, and the interrupt flag makes the old thread drop
     * its result instead of applying it.
     */
    private Thread searchThread;
    /**
     * Added to the current pick count in the ADD_ADMIN limit check of 50.
     */
    private int adminsCount = 0;

    /**
     * Running count of LordedexMe contacts. A new count cancels the old one, and so does
     * onDestroy.
     */
    private AsyncTask pinnglemeContactCountAsync;
    /**
     * Sent as callId when members are invited to a running conference call.
     */
    private String actualCallId;
    /**
     * Null until onCreateOptionsMenu runs, so every search helper checks it first.
     */
    private MenuItem searchItem;

    /**
     * The collections exist from construction, so setActualContactList and setLiveContactList work
     * before the view is created.
     */
    public ScreenTabContacts() {
        super();
        LordedexMeLog.custom("START_APPLICATION", this.getClass().getSimpleName() + " | ScreenTabContacts() : 1");
        setScreenId(TAG);
        setScreenType(SCREEN_TYPE.TAB_CONTACTS);
        selectedContactList = new HashMap<Integer, LordedexMeNumber>();
        actualContactList = new ArrayList<>();
        liveContactList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LordedexMeLog.i(TAG, "OnCreateView");
        // Without this the fragment's onCreateOptionsMenu is not called, and neither the search
        // field nor the confirm item would exist.
        setHasOptionsMenu(true);
        LordedexMeLog.custom("START_APPLICATION", this.getClass().getSimpleName() + " | onCreateView() : 1");
        View view = inflater.inflate(R.layout.screen_tab_contacts, container, false);
        loaderBar = (LinearLayout) view.findViewById(R.id.loader_bar);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_contacts);
        letter = (TextView) view.findViewById(R.id.abc_letter);
        letterParent = (RelativeLayout) view.findViewById(R.id.abc_letter_conteiner);
        inviteLayout = (LinearLayout) view.findViewById(R.id.invite_layout);
        permissionLayout = (LinearLayout) view.findViewById(R.id.contacts_permission_layout);
        Button permissionSettingsButton = (Button) view.findViewById(R.id.permission_settings_button);
        groupChatMembersLayout = (LinearLayout) view.findViewById(R.id.group_chat_members_layout);
        groupChatMembersScrollView = (HorizontalScrollView) view.findViewById(R.id.members_horizontal_scroll_view);
        mainView = view.findViewById(R.id.contact_tab_main_layout);
        progressLayout = (RelativeLayout) view.findViewById(R.id.progress_layout);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        pinnglemeContactPlace = (TextView) view.findViewById(R.id.pinngleme_contact_place);
        pinnglemeContactTitle = (TextView) view.findViewById(R.id.pinngleme_contact_invite_title);
        pinnglemeContactText = (TextView) view.findViewById(R.id.pinngleme_contact_invite_text);
        tvNoFound = (TextView) view.findViewById(R.id.tv_no_found);
        // Requests contacts permission, then after 5 s calls checkWithoutChanges on the contact
        // service on the main looper so that a grant made in the meantime is picked up.
        permissionSettingsButton.setOnClickListener(v -> {
            if (!mIsForChat) {
                LordedexPermissionUtils.hasPermission(v.getContext(), LordedexPermissionUtils.Z_PERMISSIONS_REQUEST_CONTACTS, true, null);
                checkReadContacts(5000);
            } else {
                if (ConversationActivity.getInstance() != null) {
                    LordedexPermissionUtils.hasPermission(v.getContext(), LordedexPermissionUtils.Z_PERMISSIONS_REQUEST_CONTACTS, true, null);
                    checkReadContacts(5000);
                }
            }
        });

        // Picker cap used by fillSelectedContactList and shown in the subtitle, for example "3 /
        // 50".
        zContCount = 50;
        // Launch extras can set the mode, a number to preselect and its contact ext id. A
        // FOR_WHICH_SCREEN extra replaces any mode given to setForWhichScreen earlier.
        Intent zIntent = getActivity().getIntent();
        Bundle zBundle = null;
        if (zIntent != null) {
            zBundle = zIntent.getExtras();
            if (zBundle != null) {
                if (zBundle.containsKey("FOR_WHICH_SCREEN")) {
                    forWhichScreen = (ForWhichScreen) zBundle.get("FOR_WHICH_SCREEN");
                }

                if (zBundle.containsKey("KEY_SELECTED_NUMBER")) {
                    mSelectedNumber = zBundle.getString("KEY_SELECTED_NUMBER", null);
                }

                if (zBundle.containsKey("com.zalrebex.lordedex.selectedcontactextid")) {
                    mSelectedContactId = zBundle.getLong("com.zalrebex.lordedex.selectedcontactextid", -1L);
                }
            }
        }

        // The adapter is handed the progress views and the main view, and this fragment serves as
        // its click listener.
        mAdapter = new ContactTabAdapter(this, getActivity(), forWhichScreen);
        mAdapter.setProgressBar(progressBar);
        mAdapter.setProgressLayout(progressLayout);
        mAdapter.setMainView(mainView);
        linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        LordedexMeLog.custom("START_APPLICATION", this.getClass().getSimpleName() + " | onCreateView() : 2");
        // First load with an empty query, which on the contacts tab also brings in the header and
        // favourite rows.
        onTextChangedAsync("");
        // Picker modes leave the strip layout as inflated. GROUP_INFO shows the layout but keeps
        // the scroll view of picks hidden until the first pick. CONTACTS_TAB and FORWARD_SCREEN
        // hide it.
        switch (forWhichScreen) {
            case SINGLE_CHAT:
            case GROUP_CHAT:
            case ADD_ADMIN:
            case INVITE:
            case ADD_FOLLOWERS:
            case CREATE_CONF_CALL:
            case INVITE_CONF_CALL:
                break;
            case GROUP_INFO:
                hideSelectedMembers();
                groupChatMembersLayout.setVisibility(View.VISIBLE);
                break;
            default:
                groupChatMembersLayout.setVisibility(View.GONE);
                break;
        }
        LordedexMeLog.custom("START_APPLICATION", this.getClass().getSimpleName() + " | onCreateView() : 3");

        // The passed number is normalised to E.164 without plus, using the value from getZipCode.
        // With a contact id, the first of that contact's numbers whose normalised form is equal is
        // picked. Without an id, after 1 s the number is handled as a typed unknown number, which
        // may need a server check.
        if (mSelectedNumber != null) {
            String username = LordedexMeEngineUtils.getZipCode();
            final String e164Number = LordedexMeEngineUtils.getE164WithoutPlus(mSelectedNumber, username, false);
            if (mSelectedContactId != -1L) {
                final LordedexMeContact contact = getContactService().getContactFromPhone(mSelectedContactId);
                LordedexMeNumber pn = null;
                if (contact != null && e164Number != null) {
                    for (LordedexMeNumber inNum : contact.getNumbers()) {
                        if (e164Number.equals(LordedexMeEngineUtils.getE164WithoutPlus(inNum.getNumber(), username, false))) {
                            pn = inNum;
                            break;
                        }
                    }
                }

                if (pn != null) {
                    final LordedexMeNumber zNumber = pn;
                    // Posted so the selection runs once the view is attached, and skipped if the
                    // fragment has lost its activity by then.
                    view.post(() -> {
                        if (getActivity() != null) {
                            ContactWrapper contactWrapper = new ContactWrapper();
                            contactWrapper.setContactObj(contact);
                            boolean isAdd = fillSelectedContactList(contactWrapper, contact, zNumber);
                            setContactSelection(contactWrapper, isAdd);
                        }
                    });
                }
            } else if (e164Number != null) {
                // The 1 s delay puts this pick after the first load and menu setup. The wrapper
                // carries only the raw number string.
                view.postDelayed(() -> {
                    ContactWrapper contactWrapper = new ContactWrapper();
                    contactWrapper.setNotFindedObj(mSelectedNumber);
                    contactItemClickFunctional(contactWrapper);
                }, 1000);
            }
        }
        LordedexMeLog.custom("START_APPLICATION", this.getClass().getSimpleName() + " | onCreateView() : 4");
        initBroadcastReceivers();
        return view;
    }

    /**
     * Indeterminate dialog with a fixed message, dismissed through removeWorkingDialog.
     */
    private void showWorkingDialog() {
        working_dialog = ProgressDialog.show(getContext(), "", "Call processing", true);
    }

    /**
     * Delayed on the main looper; each call schedules its own check.
     */
    private void checkReadContacts(long time) {
        Handler handler =  new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> getContactService().checkWithoutChanges(), time);

    }

    /**
     * Clearing the field makes repeated calls harmless, since onPause and the 5 s timer may both
     * call it.
     */
    private void removeWorkingDialog() {
        if (working_dialog != null) {
            working_dialog.dismiss();
            working_dialog = null;
        }
    }

    /**
     * Reacts when a group created for a call arrives. It continues only if the room id matches
     * zConversation's group uid and both conversation jids are equal. It then finishes the host
     * activity, makes the group the current chat, shows ScreenChat and, 200 ms later, sends the
     * create-conference message with that roomUid.
     */
    private void initBroadcastReceivers() {
        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.GROUP_CHAT_CREATED_FOR_CALL, value -> {
            Intent intent = null;
            if (value instanceof Intent) {
                intent = (Intent) value;
            }
            if (intent == null) {
                return Unit.INSTANCE;
            }
            String groupChatRoomId = intent.getStringExtra("com.zalrebex.lordedex.GROUP_CHAT_ROOMID");
            LordedexMeConversation conversationForGroup = getStorageService().getConversationItemByChat(groupChatRoomId);
            if (conversationForGroup != null) {
                if (zConversation != null && zConversation.getLordedexMeGroup() != null &&
                        zConversation.getLordedexMeGroup().getFiledUid().equals(groupChatRoomId) &&
                        zConversation.getConversationJid().equals(conversationForGroup.getConversationJid())) {

                    getActivity().finish();
                    getMessagingService().setCurrChat(conversationForGroup);
                    Bundle bundle = new Bundle();
                    getScreenService().showFragment(ScreenChat.class, bundle);
                    Map<String, String> jsonMap = new HashMap<>();
                    jsonMap.put("roomUid", zConversation.getConversationJid());
                    JSONObject object = new JSONObject(jsonMap);
                    mainView.postDelayed(() -> LordedexMeMessagingService.getInstance().sendCreateConf(object.toString(), true), 200);
                }
            }
            return Unit.INSTANCE;
        });
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        // Builds the confirm handler and registers the observers that stay for the fragment's life
        // and are removed in onDestroy.
        super.onViewCreated(view, savedInstanceState);
        LordedexMeLog.i(TAG, "!!!!!onViewCreated");
        LordedexMeLog.custom("START_APPLICATION", this.getClass().getSimpleName() + " | onViewCreated() : 1");
        recyclerView.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= 21) {
            recyclerView.setNestedScrollingEnabled(true);
        }
        LordedexMeLog.custom("START_APPLICATION", this.getClass().getSimpleName() + " | onViewCreated() : 2");
        LordedexMeLog.custom("START_APPLICATION", this.getClass().getSimpleName() + " | onViewCreated() : 3");
        // Must be assigned before onCreateOptionsMenu runs, since that method attaches whatever
        // this field holds. Each branch returns false, so the menu item's normal handling still
        // goes on to onOptionsItemSelected.
        confirmClickListener = item -> {
            switch (forWhichScreen) {
                case SINGLE_CHAT:
                case GROUP_CHAT:
                    // One pick goes to the registered callback as a number, or opens a chat and
                    // closes a BaseFragmentActivity host. Several picks open GroupMembersActivity
                    // with the numbers as a Serializable list. No picks gives the enter-number
                    // message.
                    if (selectedContactList.size() == 1) {
                        String value = null;
                        LordedexMeNumber lordedexMeNumbert = selectedContactList.values().iterator().next();
                        value = lordedexMeNumbert.getNumber();
                        if (mClickCallBacksObj != null && value != null) {
                            mClickCallBacksObj.onClick(value);
                        } else {
                            startConversation(value, null, null, false);
                            if (getActivity() instanceof BaseFragmentActivity) {
                                getActivity().finish();
                            }
                        }
                    } else if (selectedContactList.size() > 1) {
                        List<LordedexMeNumber> numbers = new ArrayList<>();
                        for (LordedexMeNumber lordedexMeNumber : selectedContactList.values()) {
                            numbers.add(lordedexMeNumber);
                        }

                        Intent intent = new Intent(LordedexMeMainApplication.getContext(), GroupMembersActivity.class);
                        intent.putExtra("com.zalrebex.lordedex.GET_GROUP_CHAT_NUMBERS", (Serializable) numbers);
                        startActivity(intent);

                        if (getActivity() instanceof BaseFragmentActivity) {
                            getActivity().finish();
                        }
                    } else {
                        showInfoMessage(R.string.enter_contact_number);
                    }
                    break;
                // Each pick is normalised to E.164, added to the group as GROUP_ADMIN with the
                // group's uid and id, stored, and announced with sendAddAdmin. Without a
                // conversation the screen just goes back.
                case ADD_ADMIN:
                    LordedexMeConversation conversationObj = null;
                    Object adminScreenObj = additionalObjForScreen;
                    if (adminScreenObj != null) {
                        conversationObj = (LordedexMeConversation) adminScreenObj;
                    }

                    if (conversationObj == null) {
                        back();
                        return false;
                    }

                    LordedexMeGroup lordedexMeGroup = conversationObj.getLordedexMeGroup();
                    for (LordedexMeNumber lordedexMeNumber : selectedContactList.values()) {
                        String username = LordedexMeEngineUtils.getZipCode();
                        String adminJid = LordedexMeEngineUtils.getE164WithoutPlus(lordedexMeNumber.getNumber(), username, false);
                        GroupChatMember groupChatMember = new GroupChatMember(adminJid, GroupChatMember.GroupMemberType.GROUP_ADMIN);
                        groupChatMember.setGroupUid(lordedexMeGroup.getFiledUid());
                        groupChatMember.setGroupId(lordedexMeGroup.getFiledId());
                        lordedexMeGroup.addToStateSet(LordedexMeGroup.GroupState.MEMBER_ADDED);
                        lordedexMeGroup.addMember(groupChatMember);
                        getStorageService().updatetGroupTable(lordedexMeGroup);
                        getMessagingService().sendAddAdmin(lordedexMeGroup.getFiledUid(), adminJid);
                    }
                    back();
                    break;
                case INVITE:
                    LordedexMeConversation inviteConversation = null;
                    Object inviteScreenObj = additionalObjForScreen;
                    if (inviteScreenObj != null)
                        inviteConversation = (LordedexMeConversation) inviteScreenObj;

                    LordedexMeGroup lordedexMeGroup1 = inviteConversation.getLordedexMeGroup();
                    for (LordedexMeNumber lordedexMeNumber : selectedContactList.values()) {
                        String username = LordedexMeEngineUtils.getZipCode();
                        String e164NumberWithoutPlus = LordedexMeEngineUtils.getE164WithoutPlus(lordedexMeNumber.getNumber(), username, false);
                    }

                    back();
                    break;
                // Sends an add-member request for each pick, by the number's E.164 form, to the
                // group of the passed conversation.
                case ADD_FOLLOWERS:
                    LordedexMeConversation followersConversation = null;
                    Object followersScreenObj = additionalObjForScreen;
                    if (followersScreenObj != null)
                        followersConversation = (LordedexMeConversation) followersScreenObj;

                    LordedexMeGroup lordedexMeGroup2 = followersConversation.getLordedexMeGroup();
                    for (LordedexMeNumber lordedexMeNumber : selectedContactList.values()) {
                        String username = LordedexMeEngineUtils.getZipCode();
                        String memberJid = LordedexMeEngineUtils.getE164WithoutPlus(lordedexMeNumber.getNumber(), username, false);
                        getMessagingService().sendAddMember(lordedexMeGroup2.getFiledUid(), memberJid);
                    }

                    back();
                    break;
                // The caller counts as one member of a call of at most 4. So 3 picks give 3 + 1 =
                // 4 and pass, while 4 picks give 5 and are refused. At least 2 picks are needed,
                // and the rest happens when GROUP_CHAT_CREATED_FOR_CALL arrives.
                case CREATE_CONF_CALL:
                    if (selectedContactList.size() + 1 > 4) {
                        showInfoMessage(R.string.group_call_members_limit_text);
                        break;
                    }
                    if (selectedContactList.size() > 1) {
                        List<LordedexMeNumber> numbers1 = new ArrayList<>();
                        for (LordedexMeNumber lordedexMeNumber : selectedContactList.values()) {
                            numbers1.add(lordedexMeNumber);
                        }
                        createNewGroupForConfCall(numbers1);
                        showWorkingDialog();
                        // The working dialog is removed after 5 s whether or not the group has
                        // arrived.
                        new Handler().postDelayed(() -> removeWorkingDialog(), 5000);
                    } else {
                        showInfoMessage(R.string.enter_contact_number);
                    }
                    break;
                // Sends roomUid, callId and the E.164 forms of the picks. Nothing happens when
                // nothing is picked. The host is cast to CallingFragmentActivity, and its
                // contact-open flag is cleared before going back.
                case INVITE_CONF_CALL:

                    if (selectedContactList.values().size() == 0) {
                        break;
                    }

                    List<String> addedMembers = new ArrayList<>();
                    for (LordedexMeNumber number : selectedContactList.values()) {
                        addedMembers.add(number.getE164Number());
                    }

                    LordedexMeConversation conv = (LordedexMeConversation) additionalObjForScreen;
                    if (conv != null) {
                        Map<String, Object> jsonMap = new HashMap<>();
                        jsonMap.put("roomUid", conv.getConversationJid());
                        jsonMap.put("callId", getActualCallId());
                        jsonMap.put("members", addedMembers.toArray());

                        JSONObject object = new JSONObject(jsonMap);
                        LordedexMeMessagingService.getInstance().sendAddConfMember(object.toString());
                    }
                    ((CallingFragmentActivity) getActivity()).setIsContaactOpen(false);
                    back();
                    break;
                // Only group conversations are handled. Each pick is normalised twice, to E.164
                // without plus and then by the short-number variant, and sent as a join. An
                // invalid number shows a message, but the other picks are still sent.
                case GROUP_INFO:

                    if (additionalObjForScreen != null) {
                        LordedexMeConversation objj = (LordedexMeConversation) additionalObjForScreen;
                        if (!objj.isGroup()) {
                            back();
                            return false;
                        }

                        LordedexMeGroup lordedexMeGroup10 = objj.getLordedexMeGroup();
                        for (LordedexMeNumber lordedexMeNumber : selectedContactList.values()) {
                            String username = LordedexMeEngineUtils.getZipCode();
                            String memberJid = LordedexMeEngineUtils.getE164WithoutPlus(lordedexMeNumber.getNumber(), username, false);

                            if (memberJid != null) {

                                memberJid = LordedexMeEngineUtils.getE164WithoutPlusAndShortNumbers(memberJid, LordedexMeEngineUtils.getZipCode());
                                GroupChatMember groupChatMember = new GroupChatMember(memberJid, GroupChatMember.GroupMemberType.GROUP_USER);
                                groupChatMember.setGroupUid(lordedexMeGroup10.getFiledUid());
                                groupChatMember.setGroupId(lordedexMeGroup10.getFiledId());
                                LordedexMeEngine.getInstance().getMessagingService().sendJoinToGroup(objj, groupChatMember);
                            } else {
                                showInfoMessage(R.string.invalid_number);
                            }
                        }
                        back();
                    }

                    break;
                default:
                    break;
            }
            return false;
        };

        // Reloads with the current query so a new favourite row appears.
        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.ADD_FAVORITE_INTENT, value -> {
            onTextChangedAsync(getSearchText());
            return Unit.INSTANCE;
        });

        // Refreshes the single row for the jid carried in the Intent.
        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.UPDATE_AVATAR_BY_JID, value -> {
            Intent intent = null;
            if (value instanceof Intent) {
                intent = (Intent) value;
            }
            if (intent == null) {
                return Unit.INSTANCE;
            }
            String jid = intent.getStringExtra("jid");
            if (mAdapter != null) {
                mAdapter.updateItem(jid);
            }
            return Unit.INSTANCE;
        });

        // A contact-list change refreshes one avatar when an ext id is given, rechecks the invite
        // layout on the LordedexMe filter, reloads the list and hides the loader bar.
        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.UPDATE_CONTACT_LIST_UI_KEY, value -> {
            Intent intent = null;
            if (value instanceof Intent) {
                intent = (Intent) value;
            }
            if (intent == null) {
                return Unit.INSTANCE;
            }
            // -1 stands for a missing extra, and the avatar refresh is skipped then.
            Long extID = intent.getLongExtra("com.zalrebex.lordedex.updatedcontactextid", -1L);
            LordedexMeLog.i(TAG, "!!!!!UPDATE_CONTACT_LIST_UI_KEY " + extID);
            if (extID > -1) {
                updateAvatar(extID);
            }
            // The invite check only matters on the LordedexMe filter, where an empty list is
            // replaced by the invite layout.
            switch (currentScreen) {
                case pinngleme:
                    inviteLayoutVisibilty(500);
                    break;
                default:
                    break;
            }
            onTextChangedAsync(getSearchText());
            // This redraws the current rows at once; the reload above replaces them later from its
            // thread.
            mAdapter.notifyDataSetChanged();
            loaderBar.setVisibility(View.GONE);
            return Unit.INSTANCE;
        });

        LordedexMeLog.custom("START_APPLICATION", this.getClass().getSimpleName() + " | onViewCreated() : 4");
        // Position 0 holds the header row on the contacts tab, so it is redrawn along with the
        // reload.
        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.PROFILE_PICTURE_INTENT, (value) -> {
            onTextChangedAsync(getSearchText());
            mAdapter.notifyItemChanged(0);
            return Unit.INSTANCE;
        });

        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.UPDATE_IMAGE_CACHE_UI_KEY, (value) -> {
            onTextChangedAsync(getSearchText());
            mAdapter.notifyItemChanged(0);
            return Unit.INSTANCE;
        });
        LordedexMeLog.custom("START_APPLICATION", this.getClass().getSimpleName() + " | onViewCreated() : 5");
    }

    /**
     * Opens a chat with the given jid and closes the host when it is a BaseFragmentActivity.
     */
    public void personalClickFunctionality(final String jit) {
        startConversation(jit, null, null, false);
        if (getActivity() instanceof BaseFragmentActivity) {
            getActivity().finish();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView.setOnTouchListener((v, event) -> {
            hideKeyPad(v);
            return false;
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                ContactWrapper contactWrapper = (ContactWrapper) mAdapter.getItem(linearLayoutManager.findFirstVisibleItemPosition());
                if (contactWrapper != null && contactWrapper.getContactObj() != null) {
                    String strLastName = contactWrapper.getName();
                    if (strLastName.isEmpty() || strLastName.equals(" "))
                        letterParent.setVisibility(View.GONE);
                    else {
                        if (groupChatMembersScrollView.getVisibility() != View.VISIBLE) {
                            letter.setText(strLastName);
                            letterParent.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    letterParent.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Clearing first keeps items from piling up when the menu is rebuilt. The method wires the
     * search field, the confirm item and, per mode, the hint, title and visible items.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (menu.size() > 0)
            menu.clear();
        inflater.inflate(R.menu.tab_contact_menu, menu);
        final SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        LinearLayout.LayoutParams layoutParams;
        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        // Losing focus while expanded collapses the search. Any other focus change, including
        // gaining focus, logs the search analytics event.
        searchView.setOnQueryTextFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus && isSearchViewExpanded()) {
                collapseSearchView();
            } else {
                AnalyticsEvents.getInstance().logEvent(AnalyticsEvents.SEARCH_ACTION.SEARCH_IN_CONTACTS);
            }
        });

        // Drop the horizontal margins of the edit frame
        LinearLayout editFrame = (LinearLayout) searchView.findViewById(R.id.search_edit_frame);
        if (editFrame != null) {
            layoutParams = (LinearLayout.LayoutParams) editFrame.getLayoutParams();
            layoutParams.setMargins(0, layoutParams.topMargin, 0, layoutParams.bottomMargin);
            searchAutoComplete.setLayoutParams(layoutParams);
        }
        searchAutoComplete.setPadding(0, searchAutoComplete.getPaddingTop(), 0, searchAutoComplete.getPaddingBottom());

        searchAutoComplete.setTextColor(getResources().getColor(R.color.color_white));
        searchAutoComplete.setHintTextColor(getResources().getColor(R.color.color_white_trans_9));

        // Text size of 18 in density-independent pixels.
        int unit = TypedValue.COMPLEX_UNIT_DIP;
        searchAutoComplete.setTextSize(unit, 18f);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                onTextChangedAsync(s);
                return false;
            }
        });

        MenuItem confirm = menu.findItem(R.id.confirm_button);
        confirm.setOnMenuItemClickListener(confirmClickListener);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        MenuItem inviteFriends = menu.findItem(R.id.invite_friends);
        // Picker modes other than INVITE_CONF_CALL expand the search at once and show the picker
        // title. INVITE_CONF_CALL shows the call title and keeps the search collapsed.
        // CONTACTS_TAB and FORWARD_SCREEN hide the confirm item, and only they keep invite-friends
        // visible.
        switch (forWhichScreen) {
            case SINGLE_CHAT:
            case GROUP_CHAT:
            case ADD_ADMIN:
            case INVITE:
            case ADD_FOLLOWERS:
            case CREATE_CONF_CALL:
            case GROUP_INFO:
                searchAutoComplete.setHint(R.string.enter_name_or_number);
                setTitleSubtitle();
                expandSearchView();
                inviteFriends.setVisible(false);
                break;
            case INVITE_CONF_CALL:
                setTitleSubtitleInviteConferanceCall();
                inviteFriends.setVisible(false);
                break;
            default:
                confirm.setVisible(false);
                searchAutoComplete.setHint(R.string.search);
                break;
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Adds the load-failed and loader observers, which onPause removes, and rechecks the invite
     * layout 3 s after returning to the LordedexMe filter.
     */
    public void onResume() {
        super.onResume();
        LordedexMeLog.i(TAG, "!!!!!onResume");

        // A failed contact load is handled like a list update: invite recheck on the LordedexMe
        // filter, reload, and loader bar hidden.
        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.INFO_CONTACT_LOAD_FAILED, value -> {
            Intent intent = null;
            if (value instanceof Intent) {
                intent = (Intent) value;
            }
            if (intent == null) {
                return Unit.INSTANCE;
            }
            LordedexMeLog.i(TAG, "!!!!!INFO_CONTACT_LOAD_FAILED");
            switch (currentScreen) {
                case pinngleme:
                    inviteLayoutVisibilty(500);
                    break;
                default:
                    break;
            }
            onTextChangedAsync(getSearchText());
            mAdapter.notifyDataSetChanged();
            loaderBar.setVisibility(View.GONE);
            return Unit.INSTANCE;
        });

        // Shows the loader bar; the load-failed and contact-list update handlers hide it again.
        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.CONTACT_SHOW_LOADER, value -> {
            loaderBar.setVisibility(View.VISIBLE);
            return Unit.INSTANCE;
        });

        // On return to the LordedexMe filter, the invite layout is rechecked after 3 s.
        if (selectedContactFilterType == SearchFilterType.PINNGLEME.getOrdinal()) {
            inviteLayoutVisibilty(3000);
        }
    }

    /**
     * Dismisses any working dialog and collapses the search, which drops focus from the field.
     */
    @Override
    public void onPause() {
        super.onPause();
        removeWorkingDialog();
        if (isSearchViewExpanded()) {
            collapseSearchView();
        }
        NotificationCenter.INSTANCE.removeObserver(this, NotificationCenter.NotificationType.INFO_CONTACT_LOAD_FAILED);
        NotificationCenter.INSTANCE.removeObserver(this, NotificationCenter.NotificationType.CONTACT_SHOW_LOADER);
        LordedexMeLog.i(TAG, "!!! onPause");
    }

    /**
     * Share sends a mail invite, and invite_submenu opens MultiSelectListFragment for
     * INVITE_FRIENDS. Every item then falls through to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.share_submenu:
                inviteByMail(getActivity(), getString(R.string.send_mail));
                break;
            case R.id.invite_submenu:
                Intent intent = new Intent();
                intent.putExtra(LordedexMeConstants.LOAD_ONLY_NOT_PINNGLEME_CONTACTS, MultySelectType.INVITE_FRIENDS);
                getScreenService().showFragment(MultiSelectListFragment.class, intent, null, false);
                break;
            case R.id.search:
                break;
        }
        
        return super.onOptionsItemSelected(item);
    }

    /**
     * False before the menu exists.
     */
    public boolean isSearchViewExpanded() {
        return searchItem != null && MenuItemCompat.isActionViewExpanded(searchItem);
    }

    /**
     * Returns "" before the menu exists or when the action view is not a SearchView, so a reload
     * started then uses an empty query.
     */
    public String getSearchText() {
        String v = "";
        if (searchItem != null && searchItem.getActionView() != null && searchItem.getActionView() instanceof SearchView) {
            v = ((SearchView) searchItem.getActionView()).getQuery().toString();
        }
        return v;
    }

    /**
     * Also resets the item to IF_ROOM with COLLAPSE_ACTION_VIEW. The result is false only when
     * there is no menu item yet.
     */
    public boolean collapseSearchView() {
        if (searchItem != null) {
            MenuItemCompat.collapseActionView(searchItem);
            MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            return true;
        } else {
            return false;
        }
    }

    public boolean expandSearchView() {
        if (searchItem != null) {
            return MenuItemCompat.expandActionView(searchItem);
        } else {
            return false;
        }
    }

    /**
     * Tap and long-press callbacks for favourite rows; this class's implementation is returned by
     * getOnFavoriteClickLsitener.
     */
    public interface onFavoriteClick {
        void onClick(LordedexMeFavoriteNumber number);
        void onLongClick(LordedexMeFavoriteNumber number);
    }

    /**
     * Sets the mode and its context object. The adapter's mode is fixed in onCreateView, so this
     * needs to come before the view is created.
     */
    public void setForWhichScreen(ForWhichScreen forWhichScreen, Object additionalObjForScreen) {
        this.forWhichScreen = forWhichScreen;
        this.additionalObjForScreen = additionalObjForScreen;
    }

    /**
     * cancel(false) does not interrupt a running doInBackground, but a cancelled AsyncTask skips
     * onPostExecute, so a stale count never reaches the layouts.
     */
    private void cancelContactCountAsyncTask() {
        if (pinnglemeContactCountAsync != null && !pinnglemeContactCountAsync.isCancelled()) {
            pinnglemeContactCountAsync.cancel(false);
        }
    }

    /**
     * Counts LordedexMe contacts off the UI thread. The result picks either the invite layout or
     * the list.
     */
    public void getLordedexMeContactCount() {
        cancelContactCountAsyncTask();

        // The count runs on the application's sticker executor, and onPostExecute applies it on
        // the UI thread.
        pinnglemeContactCountAsync = new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... voids) {
                return getContactService().getLordedexMeContactsCount();
            }

            @Override
            protected void onPostExecute(Integer integer) {
                super.onPostExecute(integer);
                showInviteLordedexMeDialog(integer);
            }
        }.executeOnExecutor(LordedexMeApplication.getInstance().getExecutorSticker());
    }

    /**
     * Sets the filter to all contacts and reloads with the current query. Any pending invite check
     * is cancelled first so it cannot show the invite layout over the full list.
     */
    public void allContactClickFunctional() {
        // Stops a pending count check that was scheduled for the LordedexMe filter.
        if (lordedexMeTimer != null) {
            lordedexMeTimer.cancel();
            lordedexMeTimer = null;
        }
        selectedContactFilterType = 0;
        onTextChangedAsync(getSearchText());
    }

    /**
     * Posted to the UI thread because the search thread and the timer thread call it.
     */
    private void showPermissionLayout() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                        permissionLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        inviteLayout.setVisibility(View.GONE);
                        tvNoFound.setVisibility(View.GONE);
                    }
            );
        }
    }

    /**
     * Builds a local group from the picks with an empty name, then replaces zConversation with the
     * stored conversation for that group uid. When storage returns one, every member gets the
     * stored group id, the group and conversation are saved, and the create-group message is sent.
     * If storage returns null, zConversation becomes null and nothing is sent.
     */
    private void createNewGroupForConfCall(List<LordedexMeNumber> numbers) {
        zConversation = new LordedexMeConversation();
        LordedexMeGroup lordedexMeGroup = new LordedexMeGroup();
        lordedexMeGroup.createGroupChat(numbers, "", "");
        zConversation.setConversationJid(lordedexMeGroup.getFiledUid());
        zConversation.setLordedexMeGroup(lordedexMeGroup);
        lordedexMeGroup.setFiledId(zConversation.getLordedexMeGroup().getFiledId());
        for (int i = 0; i < lordedexMeGroup.getAllMembers().size(); ++i) {
            lordedexMeGroup.getAllMembers().get(i).setGroupId(zConversation.getLordedexMeGroup().getFiledId());
        }
        zConversation.setLordedexMeGroup(lordedexMeGroup);
        zConversation.setLastUpdateDate(System.currentTimeMillis());
        zConversation.setGroup(true);
        lordedexMeGroup.setFiledName("");
        zConversation = getStorageService().createOrGetConversationForGroup(lordedexMeGroup.getFiledUid());
        if (zConversation != null) {
            lordedexMeGroup.setFiledId(zConversation.getLordedexMeGroup().getFiledId());
            for (int i = 0; i < lordedexMeGroup.getAllMembers().size(); ++i) {
                lordedexMeGroup.getAllMembers().get(i).setGroupId(zConversation.getLordedexMeGroup().getFiledId());
            }
            getStorageService().updatetGroupTable(lordedexMeGroup);
            zConversation.setLordedexMeGroup(lordedexMeGroup);
            zConversation.setLastUpdateDate(System.currentTimeMillis());
            zConversation.setGroup(true);
            getStorageService().updateLordedexMeConversation(zConversation);
            getMessagingService().sendCreateGroup(zConversation);
        }
    }

    /**
     * Runs on the UI thread and shows the invite texts in place of the list, but only when
     * contacts permission is granted; otherwise nothing changes.
     */
    private void showInviteLayout() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                if (LordedexPermissionUtils.hasPermission(getContext(), LordedexPermissionUtils.Z_PERMISSIONS_REQUEST_CONTACTS, false, null)) {
                    inviteLayout.setVisibility(View.VISIBLE);
                    pinnglemeContactPlace.setVisibility(View.VISIBLE);
                    pinnglemeContactTitle.setVisibility(View.VISIBLE);
                    pinnglemeContactText.setVisibility(View.VISIBLE);
                    permissionLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    tvNoFound.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Shows the list and hides the other layouts. It touches views directly, so callers must be on
     * the UI thread.
     */
    private void hideSecondaryLayouts() {
        recyclerView.setVisibility(View.VISIBLE);
        permissionLayout.setVisibility(View.GONE);
        inviteLayout.setVisibility(View.GONE);
        tvNoFound.setVisibility(View.GONE);
    }

    /**
     * Without permission the permission layout is shown. Once the first sync is done, the count
     * starts at once and the delay is ignored. Otherwise any pending timer is replaced, and the
     * count starts after the delay; 500 means it runs 500 ms from now.
     */
    private void inviteLayoutVisibilty(long delay) {
        if (!LordedexPermissionUtils.hasPermission(getContext(), LordedexPermissionUtils.Z_PERMISSIONS_REQUEST_CONTACTS, false, null)) {
            showPermissionLayout();
        } else if (getConfigurationService().getBoolean(LordedexMeConstants.SYNC_DONE, false)) {
            getLordedexMeContactCount();
        } else {
            if (lordedexMeTimer != null) {
                lordedexMeTimer.cancel();
            }
            lordedexMeTimer = new LordedexMeTimer("CHECKING TIMER");
            lordedexMeTimer.schedule(checkLordedexMeContactSize(), delay);
        }
    }

    private void showInviteLordedexMeDialog(int contactSize) {
        // Invite is shown only when there are no LordedexMe contacts and the list shows the
        // LordedexMe filter. Any other case shows the list.
        boolean isShown = contactSize == 0 & currentScreen == ScreenState.pinngleme;
        if (isShown) {
            showInviteLayout();
        } else {
            hideSecondaryLayouts();
        }
    }

    /**
     * The task runs on the timer's thread: it starts the count, then cancels and clears the timer
     * so the check runs once. A NullPointerException from cancel is logged instead of thrown.
     */
    private TimerTask checkLordedexMeContactSize() {
        return new TimerTask() {
            public void run() {
                getLordedexMeContactCount();
                if (lordedexMeTimer != null) {
                    try {
                        lordedexMeTimer.cancel();
                    } catch (NullPointerException e) {
                        LordedexMeLog.e(TAG, e.getMessage());
                    }
                    lordedexMeTimer = null;
                }
            }
        };
    }

    /**
     * Switches to the LordedexMe filter, reloads, and rechecks the invite layout after 500 ms.
     */
    public void onLordedexMeContactsButtonClickHandler() {
        selectedContactFilterType = 1;
        onTextChangedAsync(getSearchText());
        inviteLayoutVisibilty(500);
    }

    /**
     * interrupt only sets a flag. The old thread's storage query still runs to the end, but the
     * flag stops its result from being applied.
     */
    private void cancelSearchTask() {
        if (searchThread != null && !searchThread.isInterrupted()) {
            searchThread.interrupt();
        }
    }

    /**
     * The list is built off the UI thread and applied through currentHandler, so a handler reused
     * by an older search still applies only that search's own list. Row order from the top on the
     * contacts tab with an empty query and two favourites is: header, favourite divider, fav1,
     * fav2, favourite sub-list marker, ABC row, contacts.
     */
    public void onTextChangedAsync(String searchText) {
        // new Handler() binds to the looper of the calling thread, and the result is applied
        // there.
        currentHandler = new Handler();
        cancelSearchTask();
        searchThread = new Thread(() -> {
            try {
                List<ContactWrapper> contactWrappers = getContactWrappers(Engine.getInstance().getStorageService().searchContactsByKey(searchText, selectedContactFilterType));
                boolean listIsEmpty = contactWrappers.isEmpty();
                boolean searchTestIsEmpty = searchText.isEmpty();
                // True for every mode except CONTACTS_TAB.
                boolean fromSendContactScreen = forWhichScreen.ordinal() == ForWhichScreen.SINGLE_CHAT.ordinal() ||
                        forWhichScreen.ordinal() == ForWhichScreen.GROUP_CHAT.ordinal() ||
                        forWhichScreen.ordinal() == ForWhichScreen.CREATE_CONF_CALL.ordinal() ||
                        forWhichScreen.ordinal() == ForWhichScreen.INVITE_CONF_CALL.ordinal() ||
                        forWhichScreen.ordinal() == ForWhichScreen.GROUP_INFO.ordinal() ||
                        forWhichScreen.ordinal() == ForWhichScreen.FORWARD_SCREEN.ordinal()
                        || forWhichScreen.ordinal() == ForWhichScreen.ADD_ADMIN.ordinal() ||
                        forWhichScreen.ordinal() == ForWhichScreen.ADD_FOLLOWERS.ordinal() ||
                        forWhichScreen.ordinal() == ForWhichScreen.INVITE.ordinal();

                // Runs before any extra rows are inserted, so grouping compares contact names
                // only.
                computeGroup(contactWrappers);
                // A non-empty result gets an ABC row at the top and brings the list back into
                // view. CREATE_CONF_CALL and empty results take the else branch: permission layout
                // without permission, invite check in 3 s for an empty query, and the not-found
                // text otherwise.
                if (!listIsEmpty && forWhichScreen != ForWhichScreen.CREATE_CONF_CALL) {
                    ContactWrapper contactWrapper = new ContactWrapper();
                    contactWrapper.setABCObj();
                    contactWrappers.add(0, contactWrapper);
                    listViewSetVisibility();
                } else {
                    if (!LordedexPermissionUtils.hasPermission(getContext(), LordedexPermissionUtils.Z_PERMISSIONS_REQUEST_CONTACTS, false, null))
                        showPermissionLayout();
                    else if (searchTestIsEmpty) {
                        inviteLayoutVisibilty(3000);
                    } else {
                        noFoundContactSetVisibility();
                    }
                }

                if (searchTestIsEmpty && !fromSendContactScreen) {
                    SearchFilterType filterType;
                    // On the contacts tab this depends only on the filter: 1 gives LordedexMe
                    // favourites, and anything else gives all favourites.
                    if (fromSendContactScreen || selectedContactFilterType == 1) {
                        filterType = SearchFilterType.PINNGLEME;
                    } else {
                        filterType = SearchFilterType.ALL;
                    }

                    SortedSet<LordedexMeFavoriteNumber> sortedSet = Engine.getInstance().getContactService().getFavoriteNumbers(filterType);
                    boolean showFavorite = sortedSet.size() > 0;
                    List<ContactWrapper> listFavorite = new ArrayList<>();
                    for (LordedexMeFavoriteNumber favoriteNumber : sortedSet) {
                        ContactWrapper wrapper = new ContactWrapper();
                        wrapper.setFavoriteObj(favoriteNumber);
                        listFavorite.add(wrapper);
                    }

                    // The sub-list marker is inserted even when there are no favourites; the
                    // divider above the favourites is added only when there are some.
                    ContactWrapper wrapper = new ContactWrapper();
                    wrapper.setSubListFavorite();

                    contactWrappers.add(0, wrapper);
                    contactWrappers.addAll(0, listFavorite);
                    if (showFavorite) {
                        wrapper = new ContactWrapper();
                        wrapper.setFavoriteDivider();
                        contactWrappers.add(0, wrapper);
                    }
                }
                // In conference modes with existing members, CREATE_CONF_CALL discards the contact
                // rows, and both modes put existing members on top as recent rows under a divider.
                // A member is kept when its E.164 form is a substring of the space-joined member
                // jid string. Each row is inserted at index 0, so they appear in reverse order.
                if (forWhichScreen == ForWhichScreen.INVITE_CONF_CALL || forWhichScreen == ForWhichScreen.CREATE_CONF_CALL) {
                    if (actualContactList != null && actualContactList.size() > 0) {
                        if (forWhichScreen == ForWhichScreen.CREATE_CONF_CALL) {
                            contactWrappers.clear();
                        }
                        List<ContactWrapper> usersInGroup = new ArrayList<>();
                        String adminJid;
                        LordedexMeGroup lordedexMeGroup = null;
                        if (additionalObjForScreen instanceof LordedexMeConversation) {
                            lordedexMeGroup = ((LordedexMeConversation) additionalObjForScreen).getLordedexMeGroup();
                        }
                        adminJid = " ";
                        if (lordedexMeGroup != null && lordedexMeGroup.getAllMembers() != null) {
                            for (GroupChatMember groupChatMember : lordedexMeGroup.getAllMembers()) {
                                adminJid += " " + groupChatMember.getMemberJid();
                            }
                        }
                        for (LordedexMeNumber number : actualContactList) {
                            String memberJid = number.getNumber();
                            memberJid.replace("+", "");
                            String userName = LordedexMeEngineUtils.getZipCode();
                            memberJid = LordedexMeEngineUtils.getE164WithoutPlus(memberJid, userName, false);

                            if (!adminJid.contains(memberJid)) {
                                continue;
                            }
                            ContactWrapper recentContactWrapper = new ContactWrapper();
                            recentContactWrapper.setRecentObj(number);
                            recentContactWrapper.setNotFindedObj(number);
                            usersInGroup.add(0, recentContactWrapper);
                        }

                        contactWrappers.addAll(0, usersInGroup);
                        ContactWrapper dividerRecentContactWrapper = new ContactWrapper();
                        dividerRecentContactWrapper.setRecentDivider();
                        contactWrappers.add(0, dividerRecentContactWrapper);
                    }
                }
                // The header row goes first on the contacts tab only.
                if (!fromSendContactScreen) {
                    ContactWrapper zWrapper = new ContactWrapper();
                    zWrapper.setHeaderObj();
                    contactWrappers.add(0, zWrapper);
                }

                selectPrevioslySelected(contactWrappers);
                // Interruption is checked here and again inside the posted task, so a newer search
                // that starts after this post still keeps this stale list off screen.
                // currentScreen changes only when a list is applied.
                final Thread thisThread = Thread.currentThread();
                if (thisThread.isInterrupted() || getActivity() == null || currentHandler == null) {
                    return;
                }
                currentHandler.post(() -> {
                    if (!thisThread.isInterrupted() && getActivity() != null) {
                        updateList(contactWrappers, searchText);
                        if (searchTestIsEmpty) {
                            currentScreen = selectedContactFilterType == 0 ?
                                    ScreenState.all : ScreenState.pinngleme;
                        } else {
                            currentScreen = ScreenState.search;
                        }
                    }
                });

            } catch (Exception e) {
                LordedexMeLog.e(TAG, "SearchContactThread " + e.toString());
            }
        });
        // 10 is Thread.MAX_PRIORITY.
        searchThread.setPriority(10);
        searchThread.setName("SearchContactThread");
        searchThread.start();
    }

    /**
     * The query is read again on the UI thread; if it was cleared in the meantime, nothing
     * changes.
     */
    private void noFoundContactSetVisibility() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                        if (getSearchText().length() != 0) {
                            tvNoFound.setVisibility(View.VISIBLE);
                            inviteLayout.setVisibility(View.GONE);
                            pinnglemeContactPlace.setVisibility(View.GONE);
                            pinnglemeContactTitle.setVisibility(View.GONE);
                            pinnglemeContactText.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.GONE);
                            permissionLayout.setVisibility(View.GONE);
                        }
                    }
            );
        }
    }

    /**
     * Posted because the search thread calls it.
     */
    private void listViewSetVisibility() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> hideSecondaryLayouts());
        }
    }

    /**
     * Marks a row as the first of its group when its name differs, ignoring case, from the row
     * before it. For names Ann, ann and Bob the flags are true, false and true, and an empty list
     * is left untouched.
     */
    public void computeGroup(List<ContactWrapper> list) {
        for (int i = 0; i < list.size(); i++) {
            if (i == 0) {
                list.get(i).setIsFirstInGroup(true);
            } else if (list.get(i - 1).getName().equalsIgnoreCase(list.get(i).getName())) {
                list.get(i).setIsFirstInGroup(false);
            } else {
                list.get(i).setIsFirstInGroup(true);
            }
        }
    }

    /**
     * Long press on a favourite asks before removing. Removal updates the contact service at once
     * and sends the unfavourite request on its own thread. It then rechecks the invite layout on
     * the LordedexMe filter and reloads the list.
     */
    public void itemFavoriteClickFunctional(final LordedexMeFavoriteNumber lordedexMeFavoriteNumber) {
        AlertDialog.Builder alert = AlertDialogUtils.getAlertDialog(getActivity());
        alert.setTitle(R.string.favorites);
        alert.setMessage(R.string.favorite_long_click_text);
        alert.setCancelable(true);

        alert.setPositiveButton(R.string.remove, (dialog, which) -> {
            if (lordedexMeFavoriteNumber != null && lordedexMeFavoriteNumber.getNumber() != null) {
                getContactService().removeFavoriteContact(lordedexMeFavoriteNumber);
                LordedexMeContact contact = getContactService().getContactByExtId(lordedexMeFavoriteNumber.getContactExtId());
                FavoriteContactUpdateThread thread = new FavoriteContactUpdateThread(ScreenTabContacts.this, "ContactFavorite", contact);
                thread.start();
                switch (currentScreen) {
                    case pinngleme:
                        inviteLayoutVisibilty(500);
                        break;
                    default:
                        break;
                }
                onTextChangedAsync(getSearchText());
            }
        });

        alert.setNegativeButton(R.string.close, (dialog, which) -> {
            // Canceled.
        });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
        AlertDialogUtils.setCurrentDialog(alertDialog);
    }

    /**
     * The position comes from the adapter's lookup by contact ext id.
     */
    public void updateAvatar(Long id) {
        int position = mAdapter.getItemPosition(id);
        mAdapter.notifyItemChanged(position);
    }

    /**
     * In picker modes a favourite tap goes through the same selection as a contact row. Otherwise
     * its contact ext id goes to the registered callback, or opens the contact when none is
     * registered.
     */
    onFavoriteClick onFavoriteClick = new onFavoriteClick() {
        @Override
        public void onLongClick(LordedexMeFavoriteNumber number) {
            itemFavoriteClickFunctional(number);
        }

        @Override
        public void onClick(LordedexMeFavoriteNumber number) {
            switch (forWhichScreen) {
                case SINGLE_CHAT:
                case GROUP_CHAT:
                case ADD_ADMIN:
                case INVITE:
                case ADD_FOLLOWERS:
                case CREATE_CONF_CALL:
                case INVITE_CONF_CALL:
                case GROUP_INFO:
                    contactItemClickFunctional(number);
                    break;
                default:
                    Long value = number.getContactExtId();
                    if (mClickCallBacksObj != null) {
                        mClickCallBacksObj.onClick(value);
                    } else {
                        itemContactClickFunctional(value);
                    }
                    break;
            }
        }
    };

    public onFavoriteClick getOnFavoriteClickLsitener() {
        return onFavoriteClick;
    }

    /**
     * Opens the platform invite flow from the base screen.
     */
    public void itemInviteFrinedsClick() {
        inviteFriends(getActivity());
    }

    /**
     * The multi-select screen follows the current filter: LordedexMe favourites for 1, and all
     * contacts for any other value.
     */
    public void itemAddToFavoriteClick() {
        Intent intent = new Intent();
        MultySelectType type = selectedContactFilterType == 1 ?
                MultySelectType.ADD_TO_FAVORITES_PINNGLEME : MultySelectType.ADD_TO_FAVORITES_All;
        intent.putExtra(LordedexMeConstants.LOAD_ONLY_NOT_PINNGLEME_CONTACTS, type);
        ((Engine) Engine.getInstance()).getScreenService().showFragment(MultiSelectListFragment.class, intent, null, false);
    }

    public int getContactFilterType() {
        return selectedContactFilterType;
    }

    /**
     * Setting it changes what taps outside the picker modes do; null restores the default.
     */
    public void registerItemClicksCallBack(ClickCallBacksObj mClickCallBacksObj) {
        this.mClickCallBacksObj = mClickCallBacksObj;
    }

    /**
     * With one number, a LordedexMe contact goes straight to chat and any other contact opens its
     * info screen. With several numbers, a single LordedexMe number goes straight to chat, and
     * otherwise a number chooser is shown.
     */
    private void onContactTabItemClick(LordedexMeContact conractObj) {
        if (conractObj == null || conractObj.getNumbers() == null || conractObj.getNumbers().isEmpty()) {
            return;
        }
        if (conractObj.getNumbers().size() == 1) {
            if (conractObj.isLordedexMe()) {
                startConversation(conractObj.getNumbers().get(0).getNumber(), conractObj.getName(), conractObj, false);
            } else {
                Bundle bundle = new Bundle();
                bundle.putLong("com.zalrebex.lordedex.selectedcontactextid", conractObj.getExtId());
                getScreenService().showFragment(ScreenInfoContact.class, bundle);
            }
        } else {
            List<LordedexMeNumber> lordedexMeNumberList = conractObj.getOnlyLordedexMeNumbersList();
            // Exactly one LordedexMe number goes straight to chat, and zero or several open the
            // chooser.
            if (lordedexMeNumberList != null && !lordedexMeNumberList.isEmpty() && lordedexMeNumberList.size() == 1) {
                startConversation(lordedexMeNumberList.get(0).getNumber(), conractObj.getName(), conractObj, false);
            } else {
                NumbersBottomSheetAdapter adapter = new NumbersBottomSheetAdapter(getActivity(), conractObj, NumbersBottomSheetAdapter.LOAD_TYPE.ALL, conractObj.isLordedexMe());
                AlertDialog.Builder builderSingle = AlertDialogUtils.getAlertDialog(getActivity());
                builderSingle.setTitle(R.string.send_message);
                builderSingle.setAdapter(adapter, (dialog, which) -> {
                    // The tapped position indexes the contact's full number list.
                    startConversation(conractObj.getNumbers().get(which).getNumber(), conractObj.getName(), conractObj, false);
                    dialog.dismiss();
                });
                builderSingle.create().show();
            }
        }
    }

    /**
     * Resolves the tapped wrapper and acts by mode. The contact is reloaded from the phone, or
     * else from storage, but that reloaded object is used only on CONTACTS_TAB. The default branch
     * serves FORWARD_SCREEN.
     */
    private void onItemClickFunctional(int position) {
        ContactWrapper contactWrapper = (ContactWrapper) mAdapter.getItem(position);
        if (contactWrapper != null) {
            LordedexMeContact contactObj = null;
            if (contactWrapper.getContactObj() != null) {
                contactObj = Engine.getInstance().getContactService().getContactFromPhone(contactWrapper.getContactObj().getExtId());
                if (contactObj == null) {
                    contactObj = Engine.getInstance().getStorageService().getContactByExtId(contactWrapper.getContactObj().getExtId());
                }
            }

            switch (forWhichScreen) {
                case SINGLE_CHAT:
                case GROUP_CHAT:
                case INVITE:
                case ADD_FOLLOWERS:
                case CREATE_CONF_CALL:
                case INVITE_CONF_CALL:
                case GROUP_INFO:
                    contactItemClickFunctional(contactWrapper);
                    break;
                case ADD_ADMIN:
                    // With adminsCount 0, a 50th pick is allowed while the list holds 49 (49 <
                    // 50). With 50 already picked, the limit message is shown.
                    if ((selectedContactList.size() + adminsCount) < 50) {
                        contactItemClickFunctional(contactWrapper);
                    } else {
                        showInfoMessage(R.string.admins_limit_text);
                    }
                    break;
                case CONTACTS_TAB:
                    onContactTabItemClick(contactObj);
                    break;
                default:
                    // The value is chosen in order: contact ext id, then favourite contact ext id,
                    // then the unknown number string. Without a callback, only a Long opens a
                    // contact.
                    Object value = null;
                    if (contactWrapper.getContactObj() != null) {
                        value = contactWrapper.getContactObj().getExtId();
                    } else {
                        if (contactWrapper.getFavoriteObj() != null) {
                            value = contactWrapper.getFavoriteObj().getContactExtId();
                        } else {
                            if (contactWrapper.getNotFindedObj() != null) {
                                value = contactWrapper.getNotFindedObj();
                            } else {
                                value = null;
                            }
                        }
                    }
                    if (mClickCallBacksObj != null) {
                        mClickCallBacksObj.onClick(value);
                    } else {
                        if (value instanceof Long) {
                            itemContactClickFunctional((Long) value);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Toggles one number in the picks. It returns true only when the number was added; a removal
     * or any refusal returns false. Refused are the user's own number, numbers that cannot be
     * normalised, the owner of channelJid, existing GROUP_INFO members and numbers beyond the
     * limits. The avatar strip, its visibility and the subtitle are updated to match.
     */
    private Boolean fillSelectedContactList(ContactWrapper contactWrapper, LordedexMeContact conractObj, LordedexMeNumber number) {
        boolean isAdd = false;
        // Compared with getUsername twice: by the full number here, and by the normalised E.164
        // form below.
        if (number.getFullNumber() != null && number.getFullNumber().equals(getUsername())) {
            switch (forWhichScreen) {
                case ADD_ADMIN:
                case ADD_FOLLOWERS:
                    showCustomAlert(R.string.you_can_not_add_yourself_txt);
                    break;
                default:
                    showCustomAlert(R.string.send_message_same_number);
                    break;
            }
            return false;
        }

        if (number.getNumber() != null) {
            String userName = LordedexMeEngineUtils.getZipCode();
            String e164Number = LordedexMeEngineUtils.getE164WithoutPlus(number.getNumber(), userName, false);
            if (e164Number == null) {
                BaseScreen.showCustomToast(getActivity(), R.string.invalid_number_for_message);
                return false;
            }

            if (e164Number.equals(getUsername())) {
                switch (forWhichScreen) {
                    case ADD_ADMIN:
                    case ADD_FOLLOWERS:
                        showCustomAlert(R.string.you_can_not_add_yourself_txt);
                        break;
                    default:
                        showCustomAlert(R.string.send_message_same_number);
                        break;
                }
                return false;
            }

            if (channelJid != null) {
                if (!LordedexMeEngineUtils.getE164NumberFromPid(channelJid).contains(e164Number)) {
                } else {
                    showCustomAlert(R.string.you_cant_add_owner_text);
                    return false;
                }
            }

            switch (forWhichScreen) {
                case GROUP_INFO:
                    if (additionalObjForScreen != null) {
                        LordedexMeGroup lordedexMeGroup = ((LordedexMeConversation) additionalObjForScreen).getLordedexMeGroup();
                        if (lordedexMeGroup != null) {
                            if (lordedexMeGroup.containsMember(e164Number)) {
                                showCustomAlert(R.string.already_exists_in_group_text);
                                return false;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        int currentSize = selectedContactList.size();
        // Membership uses LordedexMeNumber.equals; a second pick of the same number removes it
        // together with its avatar view.
        if (selectedContactList.values().contains(number)) {
            int key = mapGetIndexOfValue(selectedContactList, number);

            View view = groupChatMembersLayout.findViewById(key);
            groupChatMembersLayout.removeView(view);
            selectedContactList.remove(key);
        } else {
            // At the zContCount cap the number is dropped with no message.
            if (selectedContactList.size() == zContCount) {
                return false;
            }
            // Existing members count too. With 2 in the call and 1 picked, one more pick gives 1 +
            // 1 + 2 = 4 and is allowed, while the next gives 2 + 1 + 2 = 5 and is refused.
            if (forWhichScreen == ForWhichScreen.INVITE_CONF_CALL) {
                LordedexMeLog.i("CURRENT_USERS_SIZE", "SIZEN =========== " + (selectedContactList.size() + 1 + actualContactList.size()));
                if (selectedContactList.size() + 1 + actualContactList.size() > 4) {
                    showInfoMessage(R.string.group_call_members_limit_text);
                    return false;
                } else if (actualContactList.contains(number) || liveContactList.contains(number)) {
                    showInfoMessage(R.string.can_not_add_number);
                    return false;
                }
            }

            if (forWhichScreen != null && forWhichScreen.equals(ForWhichScreen.CREATE_CONF_CALL)) {
                // With 2 picks, 2 + 1 = 3 is below 4 and the third pick is added. With 3 picks the
                // check gives 4 and refuses, so at most 3 fit, matching the confirm check.
                if (selectedContactList.size() + 1 >= 4) {
                    showInfoMessage(R.string.group_call_members_limit_text);
                } else {
                    selectedContactList.put(index.addAndGet(1), number);
                    View view = createNewView(contactWrapper, conractObj, number, index.get());
                    groupChatMembersLayout.addView(view);
                    isAdd = true;
                }
            } else {
                selectedContactList.put(index.addAndGet(1), number);
                View view = createNewView(contactWrapper, conractObj, number, index.get());
                groupChatMembersLayout.addView(view);
                isAdd = true;
            }
        }
        // The strip appears on the first pick and hides when the last pick is removed.
        if (selectedContactList.size() == 0 && currentSize == 1) {
            hideSelectedMembers();
        } else if (selectedContactList.size() == 1 && currentSize == 0) {
            showSelectedMembers();
        }
        setTitleSubtitle();
        return isAdd;
    }

    /**
     * The letter bubble would overlap the strip, so it is hidden while picks are shown.
     */
    private void showSelectedMembers() {
        groupChatMembersScrollView.setVisibility(View.VISIBLE);
        letterParent.setVisibility(View.GONE);
    }

    private void hideSelectedMembers() {
        groupChatMembersScrollView.setVisibility(View.GONE);
        letterParent.setVisibility(View.VISIBLE);
    }

    /**
     * Linear scan for the key of an equal number. It returns 0 when none matches, which cannot
     * clash with a real key since keys start at 1.
     */
    private static int mapGetIndexOfValue(Map<Integer, LordedexMeNumber> map, LordedexMeNumber element) {
        int result = 0;
        for (Map.Entry<Integer, LordedexMeNumber> entry : map.entrySet()) {
            if (element.equals(entry.getValue())) {
                result = entry.getKey();
                break;
            }
        }
        return (result);
    }

    /**
     * Avatar chip for one pick, with its view id set to the pick's key. The first tap reveals the
     * delete icon, and a second tap toggles the pick off through fillSelectedContactList. An
     * unknown number shows the number itself as the name.
     */
    private RelativeLayout createNewView(final ContactWrapper wrapper, final LordedexMeContact lordedexMeContact, final LordedexMeNumber lordedexMeNumber, int index) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(R.layout.group_chat_round_avatar, null);
        relativeLayout.setId(index);
        relativeLayout.setClickable(true);

        ImageView avatarImage = (ImageView) relativeLayout.findViewById(R.id.avatar_image);
        ImageView deleteImage = (ImageView) relativeLayout.findViewById(R.id.delete_image);
        TextView nameText = (TextView) relativeLayout.findViewById(R.id.contact_name);
        String avatar_url = null;
        if (lordedexMeContact == null) {
            nameText.setText(lordedexMeNumber.getNumber());
        } else {
            nameText.setText(lordedexMeContact.getName());
            avatar_url = lordedexMeContact.getAnyNumber();
        }

        String transformedNumber = LordedexMeEngineUtils.validAndGetE164Number(avatar_url);
        Long contactExtId = lordedexMeContact != null ? lordedexMeContact.getExtId() : null;
        AvatarLoader.getInstance().loadAvatar(transformedNumber, avatarImage, nameText.getText().toString(), contactExtId);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteImage.getVisibility() == View.GONE) {
                    deleteImage.setVisibility(View.VISIBLE);
                } else {
                    boolean isAdded = fillSelectedContactList(wrapper, lordedexMeContact, lordedexMeNumber);
                    setContactSelection(wrapper, isAdded);
                }
            }
        });
        return relativeLayout;
    }

    /**
     * Clearing a non-empty query fires the text listener, which reloads the list. Only contact
     * rows get their added flag and redraw; favourite and unknown-number picks skip this.
     */
    private void setContactSelection(ContactWrapper contactWrapper, boolean isAddGroup) {
        if (isSearchViewExpanded()) {
            ((SearchView) searchItem.getActionView()).setQuery("", true);
        }
        if (contactWrapper != null) {
            if (contactWrapper.getContactObj() != null) {
                if (!isAddGroup) {
                    contactWrapper.getContactObj().setAddGroup(false);
                } else {
                    contactWrapper.getContactObj().setAddGroup(true);
                }
                int pos = mAdapter.getItemPosition(contactWrapper.getExtId());
                mAdapter.notifyItemChanged(pos);
            }
        }
    }

    /**
     * GROUP_INFO and CREATE_CONF_CALL drop rows whose contact has an existing member. Other modes
     * mark the contacts of current picks as added. Matching is by contact ext id, so favourite and
     * unknown-number rows are left as they are.
     */
    private void selectPrevioslySelected(List<ContactWrapper> list) {
        if (forWhichScreen.ordinal() == ForWhichScreen.GROUP_INFO.ordinal() || forWhichScreen.ordinal() == ForWhichScreen.CREATE_CONF_CALL.ordinal()) {
            for (LordedexMeNumber number : actualContactList) {
                ListIterator<ContactWrapper> iterator = list.listIterator();
                while (iterator.hasNext()) {
                    ContactWrapper wrapper = iterator.next();
                    if ((wrapper.getContactObj() != null) && wrapper.getContactObj().getExtId().equals(number.getContactExtId())) {
                        iterator.remove();
                    }
                }
            }
        } else {
            for (LordedexMeNumber number : selectedContactList.values()) {
                for (ContactWrapper contactWrapper : list) {
                    LordedexMeContact contactObj = contactWrapper.getContactObj();
                    if (number != null) {
                        if (contactObj != null && contactObj.getExtId().equals(number.getContactExtId())) {
                            contactObj.setAddGroup(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sent as callId when picks are added to a running call.
     */
    public void setActualCallId(String id) {
        actualCallId = id;
    }

    public String getActualCallId() {
        return actualCallId;
    }

    /**
     * Needs additionalObjForScreen to be set first, because members are taken from its group. It
     * keeps only LordedexMe numbers of contacts that have an ext id and whose E.164 form appears in
     * the member JIDs. Results are appended to the list, not put in its place. An empty list
     * leaves everything unchanged.
     */
    public void setActualContactList(List<LordedexMeContact> contacts) {
        if (contacts != null) {
            if (contacts.size() == 0) {
                return;
            }
            LordedexMeGroup lordedexMeGroup = null;
            if (additionalObjForScreen != null) {
                if (additionalObjForScreen instanceof LordedexMeConversation) {
                    lordedexMeGroup = ((LordedexMeConversation) additionalObjForScreen).getLordedexMeGroup();
                }
            }
            // Member jids joined with spaces; each number is then kept or dropped by a substring
            // test against this string.
            String adminJid = " ";
            if (lordedexMeGroup != null && lordedexMeGroup.getAllMembers() != null) {
                for (GroupChatMember groupChatMember : lordedexMeGroup.getAllMembers()) {
                    adminJid += " " + groupChatMember.getMemberJid();
                }
            }
            for (LordedexMeContact lordedexMeContact : contacts) {
                for (LordedexMeNumber lordedexMeNumber : lordedexMeContact.getNumbers()) {
                    if (lordedexMeContact.getExtId() != null) {
                        if (lordedexMeNumber.isLordedexMe()) {
                            if (lordedexMeNumber.getNumber() != null) {
                                if (adminJid != null) {
                                    String userName = LordedexMeEngineUtils.getZipCode();
                                    String member = LordedexMeEngineUtils.getE164WithoutPlus(lordedexMeNumber.getNumber(), userName, false);
                                    if (adminJid.contains(member)) {
                                        lordedexMeNumber.setContactExtId(lordedexMeContact.getExtId());
                                        lordedexMeNumber.setName(lordedexMeContact.getName());
                                        actualContactList.add(lordedexMeNumber);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Appends every LordedexMe number, tagged with its contact ext id. INVITE_CONF_CALL refuses
     * these numbers.
     */
    public void setLiveContactList(List<LordedexMeContact> contacts) {
        if (contacts != null) {
            if (contacts.size() == 0) {
                return;
            }
            for (LordedexMeContact lordedexMeContact : contacts) {
                for (LordedexMeNumber lordedexMeNumber : lordedexMeContact.getNumbers()) {
                    if (lordedexMeNumber.isLordedexMe()) {
                        lordedexMeNumber.setContactExtId(lordedexMeContact.getExtId());
                        liveContactList.add(lordedexMeNumber);
                    }
                }
            }
        }
    }

    /**
     * A null id is ignored. Otherwise it behaves like a contacts-tab tap whatever the mode: chat,
     * contact info or number chooser.
     */
    public void itemContactClickFunctional(Long contactExtId) {
        if (contactExtId == null)
            return;
        LordedexMeContact contact = getContactService().getContactByExtId(contactExtId);
        onContactTabItemClick(contact);
    }

    /**
     * The adapter also receives the query.
     */
    public void updateList(List<ContactWrapper> list, String getSearchText) {
        mAdapter.update(list, getSearchText);
    }

    /**
     * Wraps each contact in its own row. When a contact was preselected at launch, every rebuild
     * marks it as added again.
     */
    public List<ContactWrapper> getContactWrappers(List<LordedexMeContact> listContact) {
        List<ContactWrapper> listLordedexMeContactWrapper = new ArrayList<ContactWrapper>();
        for (LordedexMeContact contact : listContact) {
            ContactWrapper wrapper = new ContactWrapper();
            wrapper.setContactObj(contact);
            if (mSelectedContactId != null && mSelectedContactId != -1L) {
                if (contact.getExtId().equals(mSelectedContactId)) {
                    contact.setAddGroup(true);
                }
            }
            listLordedexMeContactWrapper.add(wrapper);
        }
        return listLordedexMeContactWrapper;
    }

    /**
     * Accepts a LordedexMeFavoriteNumber or a ContactWrapper. Any other object is ignored. Only
     * LordedexMe numbers can be picked.
     */
    private void contactItemClickFunctional(Object extId) {
        if (extId == null) {
            return;
        }
        if (extId instanceof LordedexMeFavoriteNumber) {
            LordedexMeFavoriteNumber lordedexMeFavoriteNumber = (LordedexMeFavoriteNumber) extId;
            // Non-LordedexMe favourites and favourites whose contact cannot be found are ignored.
            if (extId != null && lordedexMeFavoriteNumber.isLordedexMe()) {
                LordedexMeContact lordedexMeContact = getContactService().getContactByExtId(lordedexMeFavoriteNumber.getContactExtId());
                if (lordedexMeContact != null) {
                    boolean isAdd = fillSelectedContactList(null, lordedexMeContact, lordedexMeFavoriteNumber);
                    setContactSelection(null, isAdd);
                }
            }
        } else if (extId instanceof ContactWrapper) {
            ContactWrapper wrapper = (ContactWrapper) extId;
            if (wrapper.getContactObj() != null) {
                LordedexMeContact contact = wrapper.getContactObj();

                LordedexMeContact lordedexMeContact = getContactService().getContactByExtId(contact.getExtId());
                List<LordedexMeNumber> lordedexMeNumberList = lordedexMeContact.getNumbers();
                // A single-number contact is picked only when that number is LordedexMe; otherwise
                // the tap does nothing.
                if (lordedexMeNumberList.size() == 1) {
                    if (lordedexMeNumberList.get(0).isLordedexMe()) {
                        boolean isAdd = fillSelectedContactList(wrapper, lordedexMeContact, lordedexMeNumberList.get(0));
                        setContactSelection(wrapper, isAdd);
                    }
                } else if (lordedexMeNumberList.size() > 1) {
                    // Counts LordedexMe numbers and remembers the last one found. Exactly one is
                    // picked directly, none does nothing, and several open a chooser.
                    int lordedexMeNumberListSize = 0;
                    int index = -1;
                    for (LordedexMeNumber itemNumber : lordedexMeNumberList) {
                        if (itemNumber.isLordedexMe()) {
                            lordedexMeNumberListSize++;
                            index = lordedexMeNumberList.indexOf(itemNumber);
                        }
                    }
                    if (lordedexMeNumberListSize == 1) {
                        boolean isAdd = fillSelectedContactList(wrapper, lordedexMeContact, lordedexMeNumberList.get(index));
                        setContactSelection(wrapper, isAdd);
                    } else if (lordedexMeNumberListSize == 0) {

                    } else {
                        AledtDialogAdapter adapter = new AledtDialogAdapter(getActivity(), lordedexMeContact, AledtDialogAdapter.LOAD_TYPE.PINNGLEME_CONTACTS);
                        AlertDialog.Builder builderSingle = AlertDialogUtils.getAlertDialog(getActivity());
                        builderSingle.setTitle(R.string.choose_number);
                        builderSingle.setAdapter(adapter, (dialog, which) -> {
                            boolean isAdd1 = fillSelectedContactList(wrapper, lordedexMeContact, lordedexMeContact.getOnlyLordedexMeNumbersList().get(which));
                            setContactSelection(wrapper, isAdd1);
                        });

                        AlertDialog alertDialog = builderSingle.create();
                        alertDialog.setCanceledOnTouchOutside(true);
                        alertDialog.show();
                        AlertDialogUtils.setCurrentDialog(alertDialog);
                    }
                }
            } else if (wrapper.getFavoriteObj() != null) {
                LordedexMeFavoriteNumber favoriteNumber = wrapper.getFavoriteObj();
                if ((favoriteNumber == null) || !favoriteNumber.isLordedexMe()) {
                    return;
                }
                LordedexMeContact lordedexMeContact = getContactService().getContactByExtId(favoriteNumber.getContactExtId());
                if (lordedexMeContact != null) {
                    boolean isAdd = fillSelectedContactList(wrapper, lordedexMeContact, favoriteNumber);
                    setContactSelection(wrapper, isAdd);
                }
            } else if (wrapper.getNotFindedObj() != null) {
                String number = wrapper.getNotFindedObj();
                LordedexMeNumber lordedexMeNumber = getStorageService().getNumber(number);
                if (lordedexMeNumber == null) {
                    String userName = LordedexMeEngineUtils.getZipCode();
                    String checkNumber = LordedexMeEngineUtils.getE164WithoutPlus(number, userName, false);
                    if (forWhichScreen == ForWhichScreen.INVITE_CONF_CALL) {
                        for (LordedexMeNumber number1 : actualContactList) {
                            if (checkNumber != null && checkNumber.equals(LordedexMeEngineUtils.getE164WithoutPlus(number1.getNumber(), userName, false))) {
                                showInfoMessage(R.string.can_not_add_number);
                                return;
                            }
                        }
                    }


                    if (checkNumber != null) {
                        progressLayout.setVisibility(View.VISIBLE);
                        // Network work runs off the UI thread, and every view change goes back
                        // through runOnUiThread.
                        new Thread(() -> {
                            List<String> arraySelected = new ArrayList<>();
                            arraySelected.add(checkNumber);
                            ServiceResult<List<String>> result = LordedexMeHTTPServices.getInstance().checkNumbersIsLordedexMe(arraySelected, false);
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(() -> progressLayout.setVisibility(View.GONE));
                            }
                            if (result != null && result.isOk()) {
                                if (result.getBody().equals("INVALID")) {
                                    getActivity().runOnUiThread(() -> showInfoMessage(R.string.invalid_number));
                                } else {
                                    if (result.getBody().size() > 0) {
                                        LordedexMeNumber lordedexMeNumber1 = new LordedexMeNumber();
                                        lordedexMeNumber1.setNumber(number);
                                        lordedexMeNumber1.setLordedexMe(true);
                                        lordedexMeNumber1.setFullNumber(checkNumber);
                                        if (getActivity() != null) {
                                            getActivity().runOnUiThread(() -> {
                                                boolean isAdd = fillSelectedContactList(wrapper, null, lordedexMeNumber1);
                                                setContactSelection(wrapper, isAdd);
                                            });
                                        }

                                        List<String> sync = new ArrayList<>();
                                        sync.add(checkNumber);
                                        getContactService().importUnknownNumbers(sync);
                                    } else {
                                        if (getActivity() != null) {
                                            getActivity().runOnUiThread(() -> showInfoMessage(R.string.titel_not_pinngleme_number));
                                        }
                                    }
                                }

                            } else {
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(() -> showInfoMessage(R.string.not_connected_system_error));
                                }
                            }
                        }).start();
                    } else {
                        showInfoMessage(R.string.invalid_number);
                    }
                } else {
                    if (lordedexMeNumber.isLordedexMe()) {
                        boolean isAdd = fillSelectedContactList(wrapper, null, lordedexMeNumber);
                        setContactSelection(wrapper, isAdd);
                    }
                }
            }
        }
    }

    public void setListener(ConversationActivity.ChatScreenListener l) {
        mChatScreenListener = l;
    }

    /**
     * The subtitle is picks over the cap, for example "2 / 50".
     */
    private void setTitleSubtitle() {
        if (mChatScreenListener == null) {
            return;
        }

        String subtitle = String.format("%s / %s", selectedContactList.size(), zContCount);
        String title = getString(R.string.chat_members_text);
        mChatScreenListener.setTitle(title);
        mChatScreenListener.setOnlineStatus(ScreenChat.OnlineStatusEnum.GROUP, subtitle);
    }

    /**
     * Assigned in onViewCreated and attached to the confirm item in onCreateOptionsMenu.
     */
    MenuItem.OnMenuItemClickListener confirmClickListener;

    public void setConferanceCallListener(CallingFragmentActivity.ConferanceCallListener mConfCallListener) {
        this.mConfCallListener = mConfCallListener;
    }

    /**
     * The subtitle counts existing call members against a fixed maximum of 4, for example "2 / 4".
     */
    private void setTitleSubtitleInviteConferanceCall() {
        if (mConfCallListener == null) {
            return;
        }
        int maxSize = 4;
        String subtitle = String.format("%s / %s", actualContactList.size(), maxSize);
        String title = "Call members";
        mConfCallListener.setTitle(title);
        mConfCallListener.setSubTitle(subtitle);
    }

    /**
     * Stops the running search and count, and removes the observers added in onCreateView and
     * onViewCreated; the onResume ones are removed in onPause.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelSearchTask();
        cancelContactCountAsyncTask();
        NotificationCenter.INSTANCE.removeObserver(this, NotificationCenter.NotificationType.ADD_FAVORITE_INTENT);
        NotificationCenter.INSTANCE.removeObserver(this, NotificationCenter.NotificationType.UPDATE_AVATAR_BY_JID);
        NotificationCenter.INSTANCE.removeObserver(this, NotificationCenter.NotificationType.UPDATE_IMAGE_CACHE_UI_KEY);
        NotificationCenter.INSTANCE.removeObserver(this, NotificationCenter.NotificationType.UPDATE_CONTACT_LIST_UI_KEY);
        NotificationCenter.INSTANCE.removeObserver(this, NotificationCenter.NotificationType.PROFILE_PICTURE_INTENT);
        NotificationCenter.INSTANCE.removeObserver(this, NotificationCenter.NotificationType.GROUP_CHAT_CREATED_FOR_CALL);
    }

    @Override
    public void OnClickListener(View view, int position) {
        onItemClickFunctional(position);
    }

    @Override
    public void OnLongClickListener(View view, int position) {

    }

    /**
     * Enables the owner check in fillSelectedContactList.
     */
    public void setChannelJid(String channelJid) {
        this.channelJid = channelJid;
    }
}
