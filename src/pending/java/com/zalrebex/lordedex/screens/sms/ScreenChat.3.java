package com.zalrebex.lordedex.screens.sms;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.zalrebex.lordedex.AbstractLordedexMeActivity;
import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.call.CallHelper;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.CallingFragmentActivity;
import com.zalrebex.lordedex.screens.ConversationActivity;
import com.zalrebex.lordedex.screens.MediaPlayer.MediaPlayerFragment;
import com.zalrebex.lordedex.screens.contacts.ScreenTabContacts;
import com.zalrebex.lordedex.screens.sms.gallery.ChatGalleryFragment;
import com.zalrebex.lordedex.utils.AnalyticsEvents;
import com.zalrebex.lordedex.utils.SearchUtils;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeNumber;
import com.zalrebex.pinngleme.core.model.sms.GroupChatMember;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.services.UpdateChatListener;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeMessagingService;
import com.zalrebex.pinngleme.core.signal.LordedexMeAVSession;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.LordedexMeTimer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

import shared.ui.actionscontentview.ActionsContentView;

/**
 * Chat screen: options menu with voice and video calls, in-chat search with up and down
 * navigation, add contact and a file transfer panel.
 */
public class ScreenChat extends BaseScreen implements ActionsContentView.OnActionsContentListener, ConversationActivity.ActivityKeyEventListener, ChatGalleryFragment.ChatGalleryCallback, UpdateChatListener {

    private final String TAG = ScreenChat.class.getCanonicalName();

    private View mView;
    private LordedexMeConversation lordedexMeConversation;
    public EditText messageInput;
    
    private ActionsContentView viewActionsContentView;
    private RelativeLayout bottomViewContainer;
    private RelativeLayout listLayout;

    
    private ProgressDialog working_dialog;

    boolean enableContentView = true;
    private MediaPlayerFragment mediaPlayerFragment;

    private MenuItem fileTransferMenuItem;
    private MenuItem searchItem;
    private boolean searchiconvisibility = false;

    private MenuItem callItem;
    private boolean calliconvisibility = false;
    
    private boolean fileTransferVisible = true;
    private MenuItem videoCallMenuItem;

    
    private MenuItem addItem;
    private boolean addcontactvisibility = false;
    private MenuItem searchUpItem;
    private MenuItem searchDownItem;

    private boolean isMenuActive = true;
    private LinearLayout fileTransverLayout;
    private long lastCallTime = 0;

    private ScreenTabSMS mHistoryListFragment = null;

    private List<LordedexMeMessage> searchedMessages = new ArrayList<>();
    private IChatSearchHolder chatSearchHolder;

    private int currentSearchedMessage = 0;
    public boolean isOwner = false;

    private boolean keyPadWasShowing = false;
    private NumberValidationResult numberValidationResult;
    LordedexMeTimer lordedexMeTimer;
    /**
     * Bound to the main looper, so runnables posted from the history thread update views on the UI
     * thread.
     */
    private Handler currentHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
        }
    };
    boolean isRtl = false;


    enum NumberValidationResult {
        VALID,
        INVALID,
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
        if (menu != null) {
            fileTransferMenuItem = menu.findItem(R.id.file_transver_layout);
            callItem = menu.findItem(R.id.contact_call_button);
            videoCallMenuItem = menu.findItem(R.id.contact_video_call_button);
            addItem = menu.findItem(R.id.add_contact_button);
            searchItem = menu.findItem(R.id.conversation_search);

            searchUpItem = menu.findItem(R.id.arrow_up);
            searchDownItem = menu.findItem(R.id.arrow_down);

            // The visibility flags may have been set before the menu existed, so they are applied
            // as soon as the items are found.
            showCallIcon(calliconvisibility);
            showAdContactIcon(addcontactvisibility);
            showSearchIcon(searchiconvisibility);
            MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    // Collapsing cancels pending work and drops the holder. After that, the query
                    // listeners and the arrow items do nothing until the next expand.
                    if (chatSearchHolder != null) {
                        chatSearchHolder.cancelAll();
                    }
                    chatSearchHolder = null;
                    showSearchMenuItemsGroup(false);
                    return true;
                }

                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    // Each expand builds a new holder bound to the current jid, so no search state
                    // carries over from an earlier expand.
                    chatSearchHolder = new ChatSearchHolder(getContext(), getJid(), new ChatSearchListener() {
                        @Override
                        public void goToMessage(long extId, int searchedCount, int index) {
                        }

                        @Override
                        public void notFounded() {
                            BaseScreen.showCustomToast(getActivity(), R.string.no_results);
                            hideOpened(true);
                        }

                        @Override
                        public void onFound(int count) {
                        }

                        @Override
                        public void setItems(List<LordedexMeMessage> searchedMessages) {
                            // A null or empty result leaves the adapter and the current item
                            // unchanged.
                            if (searchedMessages == null || searchedMessages.size() < 1) {
                                return;
                            }
                            // This reverses the caller's list in place, and element 0 is then
                            // shown first. The parameter shadows the field of the same name.
                            // goNext and goPrev read the field, not this list.
                            Collections.reverse(searchedMessages);
                            setAdapterItems(searchedMessages);
                            updateItemViaSearchItem(searchedMessages.get(0));
                        }
                    
                        @Override
                        public void goNext() {
                            if (searchedMessages == null) {
                                return;
                            }
                            // The index is kept within 0..size-1; at the last result nothing
                            // happens. Example: size 3, current 2 gives 3, which is rejected.
                            int nextIndex = currentSearchedMessage + 1;
                            if (nextIndex > -1 && nextIndex < searchedMessages.size()) {
                                updateItemViaSearchItem(searchedMessages.get(nextIndex));
                                currentSearchedMessage = nextIndex;
                            }
                        }
                        @Override
                        public void goPrev() {
                            if (searchedMessages == null) {
                                return;
                            }
                            // At index 0 the candidate is -1 and is rejected, so going back from
                            // the first result is a no-op.
                            int nextIndex = currentSearchedMessage - 1;
                            if (nextIndex > -1 && nextIndex < searchedMessages.size()) {
                                updateItemViaSearchItem(searchedMessages.get(nextIndex));
                                currentSearchedMessage = nextIndex;
                            }
                        }

                        @Override
                        public void setSearchKey(String key) {
                        }
                    });


                    showSearchMenuItemsGroup(true);

                    return true;
                }

            });
            SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
            SearchView searchView = (SearchView) searchItem.getActionView();
            SearchView.SearchAutoComplete theTextArea = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);

            LinearLayout ll = (LinearLayout) searchView.findViewById(R.id.search_edit_frame);
            if (ll != null) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll.getLayoutParams();
                params.setMargins(0, params.topMargin, 0, params.bottomMargin);
                theTextArea.setLayoutParams(params);
            }

            theTextArea.setPadding(0, theTextArea.getPaddingTop(), 0, theTextArea.getPaddingBottom());
            theTextArea.setTextColor(getResources().getColor(R.color.color_white));
            theTextArea.setHintTextColor(getResources().getColor(R.color.color_white_trans_9));
            theTextArea.setHint(R.string.search);

            searchView.setOnQueryTextFocusChangeListener((final View view, final boolean hasFocus) -> {
                // Losing focus while expanded collapses the view. Every other focus change,
                // including losing focus while collapsed, is logged as a search action.
                if ((!hasFocus && isSearchViewExpanded())) {
                  collapseSearchView();
                } else {
                    AnalyticsEvents.getInstance().logEvent(AnalyticsEvents.SEARCH_ACTION.SEARCH_IN_MESSAGES);
                }
                if (hasFocus) {
                    hideExtraTab();
                }
            });

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String query) {
                    if (chatSearchHolder != null) {
                        chatSearchHolder.setCurrentSearchKey(query, true);
                    }
                    // Returning false lets SearchView run its default submit handling with the
                    // searchable info set below.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String query) {
                    if (chatSearchHolder != null) {
                        chatSearchHolder.setCurrentSearchKey(query, false);
                    }
                    return false;
                }
            });
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

  @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        showFileTransferIcon(fileTransferVisible);
        menu.findItem(R.id.contact_call_button);
        MenuItem addContactButton = menu.findItem(R.id.add_contact_button);
        MenuItem contactFileTransfer = menu.findItem(R.id.file_transver_layout);
        // Channels hide the call and add-contact items, and only the owner sees file transfer.
        // This overrides the showFileTransferIcon call above. lordedexMeConversation must be
        // non-null here.
        if(lordedexMeConversation.isChannel() && addContactButton != null){
            showCallIcon(false);
            addContactButton.setVisible(false);
            if(contactFileTransfer == null) {
                return;
            }
            if(isOwner) {
                contactFileTransfer.setVisible(true);
            } else {
                contactFileTransfer.setVisible(false);
            }
        }
    }
    
    
    private void showWorkingDialog() {
        // The dialog is shown only while the activity is alive and not finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            working_dialog = ProgressDialog.show(getContext(), "", "Call processing", true);
        }
    }

    /**
     * Safe to call repeatedly; the reference is cleared after dismissing.
     */
    private void removeWorkingDialog() {
        LordedexMeLog.i(TAG, "Dialog  -> removeWorkingDialog 1");
        if (working_dialog != null) {
            LordedexMeLog.i(TAG, "Dialog  -> removeWorkingDialog 2");
            working_dialog.dismiss();
            working_dialog = null;
        }
        LordedexMeLog.i(TAG, "Dialog  -> removeWorkingDialog 3");
    }
    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Without a conversation, every item goes straight to the default handling.
        if (lordedexMeConversation == null) {
            return super.onOptionsItemSelected(item);
        }
        switch (item.getItemId()) {
            case R.id.contact_call_button:

                // Call tap gate. If more than 2800 ms have passed since the last accepted tap and
                // a call session exists, the tap is only logged and lastCallTime stays unchanged.
                // Within 2800 ms it falls through to the info message below. Example: a tap at
                // t=1000 ms with a session open shows the message and sets lastCallTime=1000; a
                // tap at t=5000 ms only logs and returns false.
                if ((System.currentTimeMillis() - lastCallTime) > 2800) {
                    if (LordedexMeAVSession.getSize() > 0) {
                        LordedexMeLog.e("CALL_LOG_TRACE", "  Wait please ");
                        return false;
                    }
                }
                // This runs for every tap that passes the gate, so repeated taps keep pushing the
                // 2800 ms window forward.
                lastCallTime = System.currentTimeMillis();
                if (LordedexMeAVSession.getSize() > 0) {
                    LordedexMeLog.e("CALL_LOG_TRACE", " onOptionsItemSelected_log   " + CallingFragmentActivity.chatScreenButtonsState + " ___ " + LordedexMeAVSession.hasActiveSession() + " _ " + LordedexMeAVSession.getSize());
                    showInfoMessage(R.string.is_on_anoter_call);
                } else {
                    if (CallingFragmentActivity.getInstance() != null) {
                        CallingFragmentActivity.getInstance().finish();
                    }
                    // A group conversation while signalling is not registered takes the else
                    // branch and is dialled like a one-to-one chat.
                    if (getLordedexMeConversation().isGroup() && Engine.getInstance().getSignallingService().isRegistered()) {
                        // Groups with at most 4 actual members start a conference straight away,
                        // sending {"roomUid": conversation jid}. Larger groups open a contact
                        // picker prefilled with the members instead.
                        if (getLordedexMeConversation().getLordedexMeGroup().getActualMembers().size() <= 4) {
                            Map<String, String> map = new HashMap<>();
                            map.put("roomUid", getLordedexMeConversation().getConversationJid());
                            JSONObject json = new JSONObject(map);
                            showWorkingDialog();
                            // The progress dialog is removed after 5000 ms regardless of any
                            // reply. This handler is created on the menu callback's thread, which
                            // is the main thread.
                            new Handler().postDelayed(() -> removeWorkingDialog(), 5000);
                            LordedexMeMessagingService.getInstance().sendCreateConf(json.toString(), true);
                        }  else {
                            ScreenTabContacts screenTabContacts = new ScreenTabContacts();
                            screenTabContacts.setForWhichScreen(ScreenTabContacts.ForWhichScreen.CREATE_CONF_CALL, lordedexMeConversation);
                            screenTabContacts.setActualContactList(generateLordedexMeContactFromNumber(new ArrayList<>(), lordedexMeConversation.getLordedexMeGroup().getActualMembers()));
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_layout_general, screenTabContacts).addToBackStack("").commit();
                        }
                    } else {
                        CallHelper.callVideo(false);
                        // The E.164 number is stored without a plus, so one is prepended for
                        // dialling and for the stored config value.
                        CallHelper._makeCall(getActivity(), "+"+ lordedexMeConversation.getE164number());
                        getConfigurationService().putString("IDENTITI_CALL_NUMBER.com.beint.lordedex.core.c.b", "+" + lordedexMeConversation.getE164number());
                        AnalyticsEvents.getInstance().logEvent(AnalyticsEvents.EVENT_CALL.START_OUTGOING_CALL, AnalyticsEvents.CALL_TYPE.VOICE);
                    }
                }
                
                break;
            case R.id.contact_video_call_button:
                // For video, the group check comes before the tap gate, so group video taps are
                // never rate-limited and never update lastCallTime.
                if (getLordedexMeConversation().isGroup() && Engine.getInstance().getSignallingService().isRegistered()) {
                    if (getLordedexMeConversation().getLordedexMeGroup().getActualMembers().size() <= 4) {
                        Map<String, String> map = new HashMap<>();
                        map.put("roomUid", getLordedexMeConversation().getConversationJid());
                        JSONObject json = new JSONObject(map);
                        showWorkingDialog();
                        new Handler().postDelayed(() -> removeWorkingDialog(), 5000);
                        LordedexMeMessagingService.getInstance().sendCreateConf(json.toString(), true);
                    }  else {
                        ScreenTabContacts screenTabContacts = new ScreenTabContacts();
                        screenTabContacts.setForWhichScreen(ScreenTabContacts.ForWhichScreen.CREATE_CONF_CALL, lordedexMeConversation);
                        screenTabContacts.setActualContactList(generateLordedexMeContactFromNumber(new ArrayList<>(), lordedexMeConversation.getLordedexMeGroup().getActualMembers()));
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_layout_general, screenTabContacts).addToBackStack("").commit();
                    }
                } else {
                    if ((System.currentTimeMillis() - lastCallTime) > 2800) {
                        if (LordedexMeAVSession.getSize() > 0) {
                            LordedexMeLog.e("CALL_LOG_TRACE", "Video Call,  Wait please ");
                            return false;
                        }
                    }
                    lastCallTime = System.currentTimeMillis();
                    if (LordedexMeAVSession.getSize() > 0) {
                        showInfoMessage(R.string.is_on_anoter_call);
                        LordedexMeLog.e("CALL_LOG_TRACE", " onOptionsItemSelected_log  contact_video_call_button  " + LordedexMeAVSession.hasActiveSession() + " _ " + LordedexMeAVSession.getSize());
                    } else {
                        if (CallingFragmentActivity.getInstance() != null) {
                            CallingFragmentActivity.getInstance().finish();
                        }
                        // The call is placed only if callVideo(true) returns true. The number is
                        // stored below either way.
                        if (CallHelper.callVideo(true)) {
                            CallHelper._makeCall(getActivity(), "+"+ lordedexMeConversation.getE164number());
                            AnalyticsEvents.getInstance().logEvent(AnalyticsEvents.EVENT_CALL.START_VIDEO_CALL);
                        }
                        getConfigurationService().putString("IDENTITI_CALL_NUMBER.com.beint.lordedex.core.c.b", "+" + lordedexMeConversation.getE164number());
                    }
                }
                break;
            case R.id.add_contact_button:
                AbstractLordedexMeActivity.startNativeContactActivity(getActivity(), lordedexMeConversation.getDisplayNumber());
                break;
            
            case R.id.file_transver_layout:
                    // The panel toggles only when checkNumberIsBlocked returns true for this
                    // number.
                    if (checkNumberIsBlocked(lordedexMeConversation.getE164number())) {
                        fileTransverClickHandler();
                    }
                break;
                case R.id.arrow_up:
                if (chatSearchHolder != null) {
                    chatSearchHolder.goToPrev();
                }
                break;
            case R.id.arrow_down:
                if (chatSearchHolder != null) {
                    chatSearchHolder.getToNext();
                }
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Appends to outList without clearing it and returns that same list. A member with no stored
     * contact gets a synthetic one.
     */
    private List<LordedexMeContact> generateLordedexMeContactFromNumber(List<LordedexMeContact> outList, List<GroupChatMember> members) {
        for (GroupChatMember member:  members) {
            // The number is the part of the member jid before "@". A jid without "@" yields the
            // whole string.
            String number = member.getMemberJid().split("@")[0];
            LordedexMeContact lordedexMeContact = getContactService().getContactByNumber(number);
            if (lordedexMeContact != null) {
                outList.add(lordedexMeContact);
            } else {
                outList.add(createSingleContact(number));
            }
        }

        return outList;
    }

    /**
     * Builds a contact for a number with no stored entry: a single number marked as LordedexMe,
     * with the number as the name and 0 for both ext ids.
     */
    private LordedexMeContact createSingleContact(String number) {
        LordedexMeContact lordedexMeContact = new LordedexMeContact();
        List<LordedexMeNumber> lordedexMeNumbers = new ArrayList<>();
        LordedexMeNumber lordedexMeNumber = new LordedexMeNumber();
        lordedexMeNumber.setNumber(number);
        lordedexMeNumber.setLordedexMe(true);
        lordedexMeNumber.setContactExtId(0L);
        lordedexMeNumber.setFullNumber(number);
        lordedexMeNumbers.add(lordedexMeNumber);
        lordedexMeContact.setExtId(0L);
        lordedexMeContact.setNumbers(lordedexMeNumbers);
        lordedexMeContact.setName(number);
        return lordedexMeContact;
    }

    private void fileTransverClickHandler() {
        // Anything other than VALID, including null, leaves the panel untouched.
        if (numberValidationResult != NumberValidationResult.VALID) {
            return;
        }
        if (fileTransverLayout.isShown()) {
            hideTransverTab();
            // The keypad comes back only if it was open when the panel was opened.
            if (keyPadWasShowing) {
                showKeyPad(messageInput);
            }
        } else{
            // The extra tab is closed first, so only one bottom panel is open at a time.
            if (bottomViewContainer.isShown()) {
                hideExtraTab();
            }

            // The keypad state must be read before hiding it; otherwise it would always be
            // recorded as not showing.
            keyPadWasShowing = isShowingKeyPad(messageInput);
            hideKeyPad(messageInput);

            // The timer is created once and reused on later opens.
            if (lordedexMeTimer == null) {
                lordedexMeTimer = new LordedexMeTimer("set visibility timer");
            }

            fileTransverLayout.setVisibility(View.VISIBLE);
        }
    }
    

    public boolean isTransferTabShown() {
        // A panel 12 px tall or less counts as hidden even when isShown() is true.
        if (fileTransverLayout != null && fileTransverLayout.isShown() && fileTransverLayout.getHeight() > 12) {
            return true;
        }
        return false;
    }

    public void hideTransverTab() {
        fileTransverLayout.setVisibility(View.GONE);
    }

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(isMenuActive);
        initAnimation(true);

    }

    private void updateConversationHistory() {
        // The history query runs off the main thread. The result is applied on the main thread
        // only if the content view is enabled, the fragment is attached, and the list fragment and
        // its adapter exist.
        Thread thread = new Thread(() -> {
            List list;
            if (lordedexMeConversation.isChannel()) {
                list  = SearchUtils.getChannelSearchList("", 3, -1, null);
            } else {
                list = SearchUtils.getChatSearchList(null, false, false, 20, 0);
            }
            currentHandler.post(() -> {
                if (enableContentView && getActivity() != null) {
                    if (ScreenChat.this.mHistoryListFragment == null) {
                        return;
                    }

                    if (ScreenChat.this.mHistoryListFragment.getListAdapter() == null) {
                        return;
                    }
                    ScreenChat.this.mHistoryListFragment.getListAdapter().update(list, "");
                }
            });
        });
        thread.start();
    }
    



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LordedexMeLog.i(TAG, "onCreateView!!!!! ");
        isRtl = getContext().getResources().getBoolean(R.bool.is_rtl);

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // A root view kept from an earlier call is detached from its old parent before a new one
        // is inflated.
        if (mView != null) {
            ViewGroup viewGroup = (ViewGroup) mView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(mView);
            }
        }

        // An InflateException is swallowed. mView then keeps its earlier value or stays null, and
        // the player fragment is added only if mView has a playerFragment container.
        try {
            // Only the container layout sets viewActionsContentView and listLayout. The plain
            // conversation layout leaves them as they were.
            if (enableContentView) {
                mView = inflater.inflate(R.layout.scheenchat_conteiner, container, false);
                viewActionsContentView = (ActionsContentView) mView.findViewById(R.id.chat_with_members_conteiner);
                viewActionsContentView.setOnActionsContentListener(this);
                listLayout = (RelativeLayout) mView.findViewById(R.id.list_layout);
            } else {
                mView = inflater.inflate(R.layout.screen_conversation, container, false);
            }
        } catch (InflateException e) {
        }
        mediaPlayerFragment = new MediaPlayerFragment();
        if (getActivity() != null && getFragmentManager() != null && (mView != null && mView.findViewById(R.id.playerFragment) != null)) {
            getFragmentManager().beginTransaction().replace(R.id.playerFragment, mediaPlayerFragment).commit();
        }
        return mView;
  }  
}
