/*
 * Shows one conversation's messages in a RecyclerView and acts as the view that
 * ConversationPresenter reports back to. Each onStart runs createSwipeRefresh on a new worker
 * thread. It reads the current chat and requests either the newest page or a window around a
 * searched message. It then installs, on the main thread, a scroll listener that asks for older
 * messages at the top and newer ones at the bottom. Results arrive through showMessages (pages)
 * and showMessage (a single pushed message), which build or extend
 * NewConversationRecyclerViewAdapter and reset the pagination, isLoadingTwoWays and
 * isShouldClearAdapter flags that keep requests from overlapping. Per-message actions and the
 * selection menu given to setChatMenu are routed to the presenter, ScreenChat, dialogs or system
 * intents; setScreenChat must be called before those actions or new-message handling run.
 */
package com.zalrebex.lordedex.swipe.conversation;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.new_adapters.NewConversationRecyclerViewAdapter;
import com.zalrebex.lordedex.adapter.new_adapters.glide.loaders.ImageChatLoader;
import com.zalrebex.lordedex.call.CallHelper;
import com.zalrebex.lordedex.dialog.ChatMessageActionDialog;
import com.zalrebex.lordedex.dialog.ReportMessageDialog;
import com.zalrebex.lordedex.mediabrowser.ApplicationGalleryBrowser;
import com.zalrebex.lordedex.mediabrowser.adapter.ApplicationGalleryBrowserAdapter;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.sms.ForwardMessageFragment;
import com.zalrebex.lordedex.screens.sms.ScreenChat;
import com.zalrebex.lordedex.screens.sms.ScreenMap;
import com.zalrebex.lordedex.screens.sms.chat.ChatMessageFactory;
import com.zalrebex.lordedex.screens.utils.ChatThumbnailLoader;
import com.zalrebex.lordedex.screens.utils.ChatThumbnailLoaderResised;
import com.zalrebex.lordedex.swipe.SwipeRefreshRecyclerViewFragment;
import com.zalrebex.lordedex.utils.AlertDialogUtils;
import com.zalrebex.lordedex.utils.ChatUtils;
import com.zalrebex.lordedex.utils.DateTimeUtils;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.lordedex.utils.ResoursesUtils;
import com.zalrebex.lordedex.utils.SearchUtils;
import com.zalrebex.lordedex.utils.UIUtils;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.model.sms.enums.SAVE_OPTIONS;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeMessagingService;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeProfileServiceImpl;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SwipeRefreshConversationFragment extends SwipeRefreshRecyclerViewFragment implements ConversationView, View.OnClickListener {
    private static final String TAG = SwipeRefreshConversationFragment.class.getSimpleName();

    /**
     * Created in the constructor, bound to this fragment in onViewCreated and unbound in
     * onDestroyView, so load requests are made only between those two calls.
     */
    private ConversationPresenter presenter;
    /**
     * Assigned on the worker thread in createSwipeRefresh from the messaging service's current
     * chat; while it is null, loadMessages and loadMessagesNewer return at once.
     */
    private LordedexMeConversation conversation;
    /**
     * Host screen set through setScreenChat; many actions dereference it without a null check, so
     * it has to be set before messages arrive or are acted on.
     */
    private ScreenChat screenChat;
    /**
     * True while an older-page request started by scrolling to the top is outstanding; showMessage
     * and showMessages clear it, so at most one upward request is in flight.
     */
    private boolean pagination = false;

    private ChatThumbnailLoader thumbnailLoader;
    private ChatThumbnailLoaderResised thumbnailLoaderResised;
    /**
     * Incoming message that arrived while the user was scrolled up; when the bottom is reached and
     * this message is the adapter's last one, the new-message banner is hidden.
     */
    private LordedexMeMessage tmpLordedexMeMessage;
    /**
     * Display density, filled in createSwipeRefresh and used by setBigImageViewPrivate to turn 260
     * dp into pixels; it is 0 until that runs.
     */
    private float scale;
    /**
     * Bottom padding in dp that loadMessages and loadMessagesNewer apply to channel conversations.
     */
    public int defaultPaddingAdapter = 5;
    /**
     * Optional label set through setHeaderText that shows the date of the first visible message;
     * every use checks it for null.
     */
    private TextView headerText = null;
    private long loadingMsgId = -1;
    /**
     * Id of the message to centre after loading; an empty string means no target. It is cleared
     * once scrolled to, and also when the user pages upward, so a later page does not jump back to
     * it.
     */
    private String loadingMsgStringId = "";
    /**
     * Permits a single newer-page request when the bottom is reached. The scroll listener clears
     * it when sending that request, and showMessages or loadMessageAndPaginate set it again.
     */
    private boolean isLoadingTwoWays = true;
    /**
     * Tracks whether ScreenChat's new-message banner is currently shown, so the scroll listener
     * only tries to hide it when it was raised.
     */
    private boolean isNewMsgInfoShown = false;
    /**
     * Asks the next showMessage or showMessages call to empty the adapter before adding; set by
     * clearRecyclerView or by showMessage when an outgoing message lands while the user is
     * scrolled up.
     */
    private boolean isShouldClearAdapter = false;
    /**
     * Last listener installed, kept so each createSwipeRefresh call can remove it before adding
     * the new one instead of stacking listeners on every onStart.
     */
    private RecyclerView.OnScrollListener scrollListener;

    public SwipeRefreshConversationFragment() {
        presenter = new ConversationPresenter();
    }

    public void setLoadingMsgId(long id){
        loadingMsgId = id;
    }
    /**
     * Because onCreate overwrites this from the arguments whenever arguments exist, a value set
     * before onCreate survives only when the fragment has no arguments.
     */
    public void setLoadingMsgStringId(String id){
        loadingMsgStringId = id;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments()!= null) {
            // Defaults of -1 and the empty string both mean "no message to scroll to".
            loadingMsgId = getArguments().getLong("com.zalrebex.lordedex.SCROLL_TO_MESSAGE" , -1);
            loadingMsgStringId = getArguments().getString("SCROLL_TO_MESSAGE_ID" , "");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens here, before onStart triggers the first load, so presenter results have
        // a view to reach.
        presenter.bindView(this);

        // A layout manager is only created when none exists, so a recreated view keeps the one
        // already set. Stacking from the end makes a short conversation sit at the bottom and
        // opens it at the newest message.
        if (getRecyclerView().getLayoutManager() == null) {
            LinearLayoutManager lm = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            lm.setStackFromEnd(true);
            setRecyclerViewLayoutManager(lm);
        }

        RecyclerView.ItemAnimator itemAnimator = getRecyclerView().getItemAnimator();
        // Disabling change animations makes updateMessage and updateMessages redraw a bound item
        // in place instead of cross-fading old and new views.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
    }

    /**
     * Storage reads and presenter requests run on a fresh Thread each call, while header and
     * listener changes are posted to the main looper; onStart calls this every time the fragment
     * starts.
     */
    public void createSwipeRefresh() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                scale = LordedexMeApplication.getContext().getResources().getDisplayMetrics().density;
                thumbnailLoader = new ChatThumbnailLoader(getContext());
                thumbnailLoaderResised = new ChatThumbnailLoaderResised(getContext());

                // Re-read on every start, so the fragment follows whichever chat the messaging
                // service currently marks as open.
                conversation = Engine.getInstance().getMessagingService().getCurrChat();
                final LinearLayoutManager lm = (LinearLayoutManager) getRecyclerView().getLayoutManager();
                // Captured before any load is requested; 0 means the list is still empty, which
                // selects both the initial load and the header fallback below.
                final int totalItemCount = lm.getItemCount();

                // A target message takes precedence and loads the window around it even when the
                // list already has items. Otherwise the newest page is requested only for an empty
                // list, so returning to a filled list does not reload it.
                if(!loadingMsgStringId.equals("")){
                    loadMessageAndPaginate();
                } else if (conversation != null && totalItemCount == 0) {
                    // Blocks a newer-page request while the first page is still loading;
                    // showMessages turns it back on when the page arrives.
                    isLoadingTwoWays = false;
                    loadMessages(0);
                }

                if (headerText != null){
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // An empty list shows today's date. Otherwise the header uses the time
                            // of the item at the last position, and any failure (no adapter, wrong
                            // adapter type) falls back to the current time.
                            if(totalItemCount == 0){
                                headerText.setText(DateTimeUtils.getDateForRecentHistory(new Date().getTime()));
                            }else {
                                try {
                                    long messageTime = ((NewConversationRecyclerViewAdapter) getRecyclerView().getAdapter()).getMessageTimeById(lm.getItemCount()- 1);
                                    headerText.setText(DateTimeUtils.getDateForRecentHistory(messageTime));
                                }catch (Exception e){
                                    headerText.setText(DateTimeUtils.getDateForRecentHistory(new Date().getTime()));
                                }
                            }
                        }
                    });

                }

                // Keeps the header on the first visible message's date and triggers paging:
                // scrolling up onto position 0 loads older messages, and scrolling down onto the
                // last position loads newer ones and may hide the banner.
                final RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        int totalItemCount = layoutManager.getItemCount();

                        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

                        if (firstVisibleItemPosition > -1) {
                            long messageTime = ((NewConversationRecyclerViewAdapter) getRecyclerView().getAdapter()).getMessageTimeById(firstVisibleItemPosition);
                            if (headerText != null) {
                                headerText.setText(DateTimeUtils.getDateForRecentHistory(messageTime));
                            }

                            // A negative dy means the content moved toward older messages; the
                            // request fires only once the very first item is visible and no
                            // older-page request is pending.
                            if (dy < 0) {
                                if (firstVisibleItemPosition == 0) {
                                    if (!pagination) {
                                        // Dropping the target id stops showMessages from treating
                                        // this older page as a jump-to-message result and
                                        // scrolling away from where the user is reading.
                                        loadingMsgStringId = "";
                                        pagination = true;
                                        // Passing the current count (for example 40) makes
                                        // loadMessages anchor the request on the adapter's first
                                        // message id instead of starting from the newest.
                                        SwipeRefreshConversationFragment.this.loadMessages(totalItemCount);
                                    }
                                }
                            }
                        }
                        LordedexMeLog.d(TAG, "lastVisibleItemPosition = " + lastVisibleItemPosition);
                        if (lastVisibleItemPosition > -1) {
                            if (dy > 0) {
                                if (lastVisibleItemPosition == layoutManager.getItemCount() - 1) {
                                    // The banner is dismissed only when the stored incoming
                                    // message is now the adapter's last message, meaning the user
                                    // has reached it; otherwise it stays visible.
                                    if(isNewMsgInfoShown) {
                                        String lastMessageId = ((NewConversationRecyclerViewAdapter) getRecyclerView().getAdapter()).getLastMessageId();
                                        if(tmpLordedexMeMessage !=null && tmpLordedexMeMessage!= null &&
                                                tmpLordedexMeMessage.getMsgId().equals(lastMessageId)) {
                                            screenChat.setNewMsgInfoViewVisibility(false);
                                            isNewMsgInfoShown = false;
                                        }
                                    }
                                    // Only one newer-page request is sent per arrival at the
                                    // bottom; showMessages re-enables it, and the anchor becomes
                                    // the adapter's last message id.
                                    if (isLoadingTwoWays) {
                                        isLoadingTwoWays = false;
                                        loadMessagesNewer(layoutManager.getItemCount());
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                    }
                };
                // Listener changes are posted to the main thread because this runnable runs on the
                // worker thread; removing the previous listener first keeps exactly one installed
                // after repeated starts.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (scrollListener != null) getRecyclerView().removeOnScrollListener(scrollListener);
                        scrollListener = listener;
                        getRecyclerView().addOnScrollListener(listener);
                    }
                });

            }
        };

        Thread gettingThread = new Thread(runnable);
        gettingThread.start();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start hides the selection menu and then reloads the conversation, so selection
        // state does not carry over a stop and start.
        if (chatMenu != null)
            chatMenu.setVisibility(View.GONE);
        createSwipeRefresh();
    }

    /**
     * Reads the messages around the target synchronously from storage and hands them to
     * ChatMessageFactory, which reports back to this view. Setting isLoadingTwoWays lets scrolling
     * down fetch messages after that window.
     */
    private void loadMessageAndPaginate(){
        List<LordedexMeMessage> messages =  Engine.getInstance().getStorageService().getMessagesNearMsg(conversation.getConversationJid(), loadingMsgStringId );
        convertToChatMessages(messages);
        isLoadingTwoWays = true;
    }

    /**
     * itemCount 0 requests the newest page with no anchor. A positive itemCount anchors on the
     * adapter's first message id, or, with no adapter yet, on the target message read from storage
     * while an empty adapter is installed. The request then goes to the presenter method for the
     * conversation kind.
     */
    public void loadMessages(int itemCount) {
        if (conversation == null) return;
        String messageId = null;
        if (itemCount > 0) {
            if (getRecyclerView().getAdapter() != null) {
                messageId = ((NewConversationRecyclerViewAdapter) getRecyclerView().getAdapter()).getFirstMessageId();
            } else {
                if(!loadingMsgStringId.equals("")){
                    // Reached only with no adapter and a non-empty target id; the stored message
                    // supplies the anchor id.
                    messageId = Engine.getInstance().getStorageService().getMessageById(loadingMsgStringId).getMsgId();
                }
                // Installing an empty adapter here means the arriving page takes showMessages' add
                // path instead of its create path.
                setRecyclerViewAdapter(new NewConversationRecyclerViewAdapter(getContext(), new ArrayList<>(), this, this));
            }
        }


        // Channels and groups share loadChannelMessages and differ by its last flag (false for
        // channels, true for groups); only channels also get the bottom padding.
        if (conversation.isChannel()) {
            setRecyclerViewPadding(defaultPaddingAdapter);
            presenter.loadChannelMessages(conversation.getConversationJid(), messageId, itemCount, false);
        } else if (conversation.isGroup()) {
            presenter.loadChannelMessages(conversation.getConversationJid(), messageId, itemCount, true);
        } else if (conversation.getSID() == 1) {
            String contactNumber = LordedexMeEngineUtils.getNumberFromSid(conversation.getConversationJid());
            String contactSID = LordedexMeEngineUtils.getPidFromSid(conversation.getConversationJid());
            // The overload is chosen by whether the pid part of the conversation jid contains the
            // current username: if not, the whole jid is sent; if so, the number and pid are sent
            // separately.
            if (!contactSID.contains(SearchUtils.getUsername())) {
                presenter.loadSingleConversationMessages(conversation.getConversationJid(), messageId, itemCount);
            } else {
                presenter.loadSingleConversationMessages(contactNumber, contactSID, messageId, itemCount);
            }
        } else {
            // A personal conversation always sends the literal anchor "personal", replacing any
            // message id, even on the first page.
            if(conversation.isPersonal()) {
                messageId = "personal";
            }
            presenter.loadSingleConversationMessages(conversation.getConversationJid(), messageId, itemCount);
        }
    }

    /**
     * Mirror of loadMessages for the newer direction: it anchors on the adapter's last message id,
     * and falls back to the stored target message's id when that id is empty or no adapter exists.
     * Channels and groups share one presenter call, while the other conversations use
     * loadSingleConversationMessagesAfterMessage.
     */
    public void loadMessagesNewer(int itemCount) {
        if (conversation == null) return;
        String messageId = null;
        if (itemCount > 0) {
            if (getRecyclerView().getAdapter() != null) {
                messageId = ((NewConversationRecyclerViewAdapter) getRecyclerView().getAdapter()).getLastMessageId();
                if(messageId !=null && messageId.equals("")){
                    LordedexMeMessage lastMSg = Engine.getInstance().getStorageService().getMessageById(loadingMsgStringId);
                    if(lastMSg!= null){
                        messageId = lastMSg.getMsgId();
                    }
                }
            } else {
                LordedexMeMessage lastMSg = Engine.getInstance().getStorageService().getMessageById(loadingMsgStringId);
                if(lastMSg!= null){
                    messageId = lastMSg.getMsgId();
                }
                setRecyclerViewAdapter(new NewConversationRecyclerViewAdapter(getContext(), new ArrayList<>(), this, this));
            }
        }
        if (conversation.isChannel()) {
            setRecyclerViewPadding(defaultPaddingAdapter);
            presenter.loadChannelMessagesAfterSpecifiedMessage(conversation.getConversationJid(), messageId, itemCount);
        } else if (conversation.isGroup()) {
            presenter.loadChannelMessagesAfterSpecifiedMessage(conversation.getConversationJid(), messageId, itemCount);
        } else if (conversation.getSID() == 1) {
            String contactSID = LordedexMeEngineUtils.getPidFromSid(conversation.getConversationJid());
            if (!contactSID.contains(SearchUtils.getUsername())) {
                presenter.loadSingleConversationMessagesAfterMessage(conversation.getConversationJid(), messageId, itemCount );
            }else {
                // When the pid contains the current username, an empty string is sent in place of
                // the conversation jid.
                presenter.loadSingleConversationMessagesAfterMessage("", messageId, itemCount );
            }
        }  else {
            presenter.loadSingleConversationMessagesAfterMessage(conversation.getConversationJid(), messageId, itemCount);
        }
    }

    @Override
    public void onDestroyView() {
        // Releases the binding made in onViewCreated before the base class tears the view down.
        presenter.unBindView();
        super.onDestroyView();
    }

    /**
     * Converts dp to pixels and posts the padding change to the UI thread, since loadMessages can
     * run on the worker thread; nothing happens while the fragment is detached.
     */
    private void setRecyclerViewPadding(int value) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> getRecyclerView().setPadding(0, 0, 0, LordedexMeUtils.dpToPx(value)));
        }
    }

    public void findMessage() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showProgress() {

    }

    @Override
    public void showError(int message) {
        // The argument is a string resource id, shown as a long toast.
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    public void setScreenChat(ScreenChat screenChat) {
        this.screenChat = screenChat;
    }

    /**
     * Handles a single pushed message and expects a non-empty list, since it reads element 0. Near
     * the bottom the message is appended and the list scrolled to the end. Further up, an outgoing
     * message clears and reloads the newest page, while an incoming one raises the banner or
     * updates its existing row.
     */
    @Override
    public void showMessage(List<LordedexMeMessage> messages) {
        if (getRecyclerView().getAdapter() == null) {
            setRecyclerViewAdapter(new NewConversationRecyclerViewAdapter(getContext(), messages, this, this));
        } else {
            if(isShouldClearAdapter){
               ((NewConversationRecyclerViewAdapter) getRecyclerView().getAdapter()).clear();
                isShouldClearAdapter = false;
            }
            LinearLayoutManager layoutManager = (LinearLayoutManager) getRecyclerView().getLayoutManager();
            if (layoutManager == null) return;
            if (getRecyclerView().getAdapter() == null) return;
            int itemPos = layoutManager.findLastVisibleItemPosition();
            // "Near the bottom" means the last visible position is at least count - 2. With 50
            // items, position 47 counts as scrolled up (47 < 48), while position 48 appends and
            // follows the new message.
            if (itemPos < getRecyclerView().getAdapter().getItemCount() - 2) {
                // An own message sent while the user is reading history jumps back to the latest
                // page: the clear flag makes the reload replace the list instead of adding to it.
                if(!messages.get(0).isIncoming()){
                    isShouldClearAdapter = true;
                    loadMessages(0);
                }else {
                    tmpLordedexMeMessage = messages.get(0);
                    if (!((NewConversationRecyclerViewAdapter) getRecyclerView().getAdapter()).existInList(tmpLordedexMeMessage)) {
                        screenChat.setNewMsgInfoViewVisibility(true);
                        isNewMsgInfoShown = true;
                    } else {
                        updateMessage(tmpLordedexMeMessage);
                    }
                }

            } else {
                ((NewConversationRecyclerViewAdapter) getRecyclerView().getAdapter()).addMessage(messages.get(0));
                getRecyclerView().scrollToPosition(getRecyclerView().getAdapter().getItemCount() - 1);
            }
        }
        pagination = false;
    }

    /**
     * Receives a page from the presenter. Date separators are computed first. With no adapter, one
     * is created, the last message is marked last-in-chat, and a pending target is centred. With
     * an adapter, an optional clear runs before addMessages, and its false result leads to a
     * target scroll or a scroll to the end.
     */
    @Override
    public void showMessages(List<LordedexMeMessage> messages) {
        messages = setShowDates(messages);
        if (getRecyclerView().getAdapter() == null) {
            if(messages.size() > 0) {
                LordedexMeMessage lastMessage = messages.get(messages.size() - 1);
                lastMessage.setLastInChat(true);
            }
            setRecyclerViewAdapter(new NewConversationRecyclerViewAdapter(getContext(), messages, this, this));
            if (!loadingMsgStringId.equals("")){
                scrollToSearchItem(loadingMsgStringId);
                loadingMsgStringId = "";
            }
        } else {
            if (isShouldClearAdapter) {
                ((NewConversationRecyclerViewAdapter) getRecyclerView().getAdapter()).clear();
            }
            if ((getRecyclerView().getAdapter() instanceof NewConversationRecyclerViewAdapter)) {
                if (!((NewConversationRecyclerViewAdapter) getRecyclerView().getAdapter()).addMessages(messages)) {
                    if (!loadingMsgStringId.equals("")){
                        // The scroll to the target runs 700 ms later on the current thread's
                        // looper and then clears the id.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollToSearchItem(loadingMsgStringId);
                                loadingMsgStringId = "";
                            }
                        }, 700);
                    } else if(isShouldClearAdapter){
                        scrollToLastMsg();
                        isShouldClearAdapter = false;
                    }
                }
            }
        }
        // Every page resets the three loading flags: no pending clear, upward paging allowed
        // again, and one more newer-page request permitted.
        isShouldClearAdapter = false;
        pagination = false;
        isLoadingTwoWays = true;
        hideProgress();
    }

    /**
     * Mutates and returns the same list. Each message is compared with the one before it, and the
     * first is compared with the adapter's last message, or left unchanged when no adapter exists.
     * For example, adapter last at 23:50 on day 4 and page [00:10 day 5, 00:20 day 5] gives [true,
     * false].
     */
    private List<LordedexMeMessage> setShowDates(List<LordedexMeMessage> messages) {
        LordedexMeMessage firstItem = null;
        if (getRecyclerView().getAdapter() != null) {
            firstItem = ((NewConversationRecyclerViewAdapter) getRecyclerView().getAdapter()).getLastMessage();
        }
        for (int i = 0; i < messages.size(); i++) {
            if (i == 0) {
                if(firstItem != null)
                    messages.get(0).setShowDate(shouldShowDate(messages.get(0), firstItem));
            } else
                messages.get(i).setShowDate(shouldShowDate(messages.get(i), messages.get(i - 1)));
        }
        return messages;
    }

    /**
     * The year and day-of-year fields are compared, in the default calendar and zone. For example,
     * 23:59 on the 4th against 00:01 on the 5th returns true.
     */
    public boolean shouldShowDate(LordedexMeMessage firstMsg, LordedexMeMessage secondMsg){
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(firstMsg.getTime());
        // year * 1000 + day-of-year gives each calendar day its own number, because day-of-year
        // never exceeds 366; for example, day 35 of year Y becomes Y*1000 + 35.
        int firstSent = c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR);
        c.setTimeInMillis(secondMsg.getTime());
        int secondSent = c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR);

        return firstSent != secondSent;
    }

    /**
     * Uses the same threshold as showMessage: the banner appears when the last visible position is
     * below count - 2, otherwise the list scrolls to the last item.
     */
    public void showNewMessagesView() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) getRecyclerView().getLayoutManager();
        if (layoutManager == null) return;
        if (getRecyclerView().getAdapter() == null) return;
        int itemPos = layoutManager.findLastVisibleItemPosition();
        if (itemPos < getRecyclerView().getAdapter().getItemCount() - 2) {
            isNewMsgInfoShown = true;
            screenChat.setNewMsgInfoViewVisibility(true);
        } else {
            getRecyclerView().scrollToPosition(getRecyclerView().getAdapter().getItemCount() - 1);
        }
    }
    public void scrollToSearchItem(String messageId) {
        NewConversationRecyclerViewAdapter conversationRecyclerViewAdapter =
                (NewConversationRecyclerViewAdapter) getRecyclerView().getAdapter();
        int position = conversationRecyclerViewAdapter.findItem(messageId);
        // Places the target about three tenths of the way down: a height of 1000 px gives 500 -
        // 200 = 300 px from the top, with each division rounded down separately.
        int topOffset = getRecyclerView().getHeight() / 2 - (getRecyclerView().getHeight() / 5);

        LinearLayoutManager mLayoutManager =
                (LinearLayoutManager) getRecyclerView().getLayoutManager();
        mLayoutManager.scrollToPositionWithOffset(position, topOffset);
    }

    @Override
    public boolean updateMessage(LordedexMeMessage message) {
        if (!(getRecyclerView().getAdapter() instanceof NewConversationRecyclerViewAdapter))
            return false;
        return ((NewConversationRecyclerViewAdapter) getRecyclerView().getAdapter()).updateMessage(message, true);
    }

    @Override
    public void convertToChatMessages(List<LordedexMeMessage> messages) {
        ChatMessageFactory.createFromList(getActivity(), messages, this);
    }

    @Override
    public void updateConvertToChatMessages(LordedexMeMessage message) {
        ChatMessageFactory.updateFromList(getActivity(), message, this);
    }

    @Override
    public void updateMessages(List<LordedexMeMessage> messages) {
        if (getRecyclerView().getAdapter() != null && messages!= null && messages.size()>0 )
            ((NewConversationRecyclerViewAdapter) getRecyclerView().getAdapter()).updateMessages(messages);
    }

    @Override
    public void openContentInGallery(String conversationId, String messageId) {
        if (getContext() != null) {
            Intent intent = new Intent(getContext(), ApplicationGalleryBrowser.class);
            intent.putExtra("message_jid", conversationId);
            intent.putExtra("message_id", messageId);
            getContext().startActivity(intent);
        }
    }

    @Override
    public void openLocation(String latLng) {
        try {
            String[] latLongString_;
            String latLongString = latLng;
            final float latitude;
            final float longitude;

            latLongString_ = latLongString.split("\\*");

            latitude = Float.parseFloat(latLongString_[0]);
            longitude = Float.parseFloat(latLongString_[1]);
            Intent intent = new Intent(getActivity(),ScreenMap.class);
            intent.putExtra("latitude", latitude);
            intent.putExtra("longitude", longitude);
            getActivity().startActivity(intent);
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void showMessageMenuDialog(LordedexMeMessage message) {
        // The dialog also gets whether the current user owns the chat, as ScreenChat reports it.
        new ChatMessageActionDialog(getContext(), message, this, screenChat.isOwner).show();
    }

    @Override
    public void copyMessage(LordedexMeMessage message) {
        // Stream-file messages copy the text extracted from their XML body, and every other type
        // copies the raw message; an empty result copies nothing and shows no toast.
        String pathBase64;
        if(message.getMsgType() == LordedexMeMessage.MessageType.STREAM_FILE) {
            pathBase64 = message.getTextFromXmlMSG();
        }else {
            pathBase64 = message.getMsg();
        }
        if (!pathBase64.isEmpty()) {
            CallHelper.CopyToClipboard(getActivity(), "conversation_text", pathBase64);
            BaseScreen.showCustomToast(getContext(), ResoursesUtils.getString(getContext(), R.string.chanel_link_toast_text));
        }
    }    @Override
    public void deleteMessage(LordedexMeMessage message) {
        // Channel messages always go to the delete-everywhere confirmation. Elsewhere, a message
        // in a personal conversation or an incoming message is deleted through the presenter at
        // once, while an outgoing message in a normal chat offers the for-me or everywhere choice.
        // Nothing happens while conversation is null.
        List<LordedexMeMessage> selectedItems = new ArrayList<>();
        selectedItems.add(message);
        if (conversation != null) {
            if (!conversation.isChannel()) {
                if (conversation.isPersonal() || message.isIncoming()) {
                    presenter.deleteMessage(message);
                } else showSuggestionDeleteMessage(selectedItems);
            } else deleteEverywhere(selectedItems);
        }
    }
    /**
     * Confirmation dialog: cancel does nothing, while delete passes the whole list to the
     * presenter in one call and closes the selection menu.
     */
    private void deleteEverywhere(final List<LordedexMeMessage> selectedItems){
        AlertDialog mDialog = new AlertDialog.Builder(getContext()).create();
        mDialog.setTitle(getContext().getResources().getString(R.string.delete_message_everywhere));
        mDialog.setMessage(getContext().getResources().getString(R.string.delete_every_where_message));
        mDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getContext().getResources().getString(R.string.cancel), (dialog, which) -> { });
        mDialog.setButton(AlertDialog.BUTTON_POSITIVE, getContext().getResources().getString(R.string.delete), (dialog, which) -> {
            presenter.deleteEverywhere(selectedItems);
            showTopMenu(false);
        });
        mDialog.show();
    }

    /**
     * Offers two choices by index. 0 deletes each message through the presenter and closes the
     * menu unless a video call is active. 1 opens the delete-everywhere confirmation. The shown
     * dialog is registered with AlertDialogUtils as the current one.
     */
    private void showSuggestionDeleteMessage(final List<LordedexMeMessage> selectedItems) {
        AlertDialog.Builder alertDialog = AlertDialogUtils.getAlertDialog(getContext());
        View title = LayoutInflater.from(this.getContext()).inflate(R.layout.title_bar, null);
        ((TextView) (title.findViewById(R.id.title_id))).setText(R.string.delete);
        alertDialog.setCancelable(true);
        alertDialog.setCustomTitle(title);

        String[] items = {getContext().getResources().getString(R.string.delete_for_me), getContext().getResources().getString(R.string.delete_message_everywhere)};

        alertDialog.setItems(items, (dialog, which) -> {
            switch (which) {
                case 0:
                     for (LordedexMeMessage message : selectedItems) {
                        presenter.deleteMessage(message);
                     }
                    boolean isInVideoCallMode = screenChat.isInVideoCall();
                    if (isInVideoCallMode) {
                        return;
                    }
                    showTopMenu(false);
                    break;
                case 1:
                    deleteEverywhere(selectedItems);
                    break;
            }

        });
        AlertDialog mDialog = alertDialog.create();
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
        AlertDialogUtils.setCurrentDialog(mDialog);
    }

    @Override
    public void forwardMessage(LordedexMeMessage message) {
        Intent intent = new Intent();
        intent.putExtra(LordedexMeConstants.FORWARD_MESSAGE_OBJECT, message);
        intent.putExtra(LordedexMeConstants.FORWARD_MESSAGE_TITLE, R.string.forward_title);
        ((Engine) Engine.getInstance()).getScreenService().showFragment(ForwardMessageFragment.class, intent, null, false);
    }

    @Override
    public void replyMessage(LordedexMeMessage message) {
        screenChat.setEditOrReplyMode(ScreenChat.ReplyEditEnum.REPLY_MODE, message);
    }

    @Override
    public void editMessage(LordedexMeMessage message) {
        screenChat.setEditOrReplyMode(ScreenChat.ReplyEditEnum.EDIT_MODE, null);
        EditText text =  screenChat.messageInput;
        screenChat.setEditedMsg(message);
        String msg = message.getMsg();
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if (msg != null && getContext() != null) {
            boolean has_emoji = ChatUtils.parseEmojisResult(msg, ssb, getContext().getResources());
            if (has_emoji)
                LordedexMeUtils.highlightText(text, ssb, null, TextView.BufferType.SPANNABLE);
            else {
                text.setText(msg);
                text.setSelection(msg.length());
            }
            screenChat.hideOpened();
            screenChat.openKeyBoard();
        }
    }

    @Override
    public void saveFileToGallery(LordedexMeMessage message) {
        if (message == null) return;
        if (message.getFrom().equals(LordedexMeConstants.LORDEDEX_SYSTEM_CONVERSATION_NAME)) {
            new ApplicationGalleryBrowserAdapter.DownloadServiceMessageImgFile(message, null).executeOnExecutor(LordedexMeApplication.getInstance().getExecutorLinks());
        } else {
            message.setSaveOptions(SAVE_OPTIONS.STORAGE);
            LordedexMeMessagingService.getInstance().downloadFile(message);
        }
    }

    @Override
    public void shareFile(LordedexMeMessage message) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        try {
            if (message.getMsgType() == LordedexMeMessage.MessageType.TXT) {
                shareIntent.putExtra(Intent.EXTRA_TEXT, message.getMsg());
                shareIntent.setType("text/plain");
            } else {
                File sendFile = new File(message.getFilePath());
                Uri imageUri = FileProvider.getUriForFile(
                        getContext(),
                        "com.zalrebex.lordedex.LordedexFileProvider",
                        sendFile);
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

                // strict message types grouped by the MIME type they are shared with
                switch (message.getMsgStrictType(false)) {
                    case 1:
                    case 102:
                    case 103:
                        shareIntent.setType("image/jpeg");
                        break;
                    case 4:
                    case 108:
                    case 109:
                        shareIntent.setType("audio/mpeg");
                        break;
                    case 2:
                    case 104:
                    case 105:
                        shareIntent.setType("video/mp4");
                        break;
                    case 6:
                    case 112:
                    case 113:
                        if (message.isMP3File()) {
                            shareIntent.setType("audio/mp3");
                        } else {
                            shareIntent.setType("*/*");
                        }
                }
            }
            // The chooser is created with an empty title.
            getActivity().startActivity(Intent.createChooser(shareIntent, ""));
        } catch (IllegalArgumentException e) {
            LordedexMeLog.e(TAG, "File not found in to shareFile, bad file path", e);
        }
    }

    @Override
    public void openFile(LordedexMeMessage message) {
        LordedexMeFileUtils.openDocument(message.getFilePath(), getActivity());
    }

    @Override
    public void playStreamFile(LordedexMeMessage message) {
        screenChat.playVideoFromChat(message);
    }

    @Override
    public void playVideoLikeStreamFile(LordedexMeMessage message) {
        screenChat.playVideoMSGFromChat(message);
    }

    @Override
    public void playMusic(LordedexMeMessage message) {
        screenChat.playSongFromChat(message);
    }

    @Override
    public void openInnerLink(String link) {
        // Offline, only a toast is shown. Online, the link is stored on ScreenChat before the
        // channel-info request for it goes out.
        if (!LordedexMeApplication.isNetworkConnected()) {
            BaseScreen.showCustomToast(getContext(), R.string.not_connected);
            return;
        }
        screenChat.setInnerLink(link);
        Engine.getInstance().getMessagingService().sendGetChannelInfo(link);
    }

    @Override
    public void openLink(String link) {
        // Offline, only a toast is shown. Online, the link opens in whatever app handles
        // ACTION_VIEW, started with FLAG_ACTIVITY_NEW_TASK.
        if (!LordedexMeApplication.isNetworkConnected()) {
            BaseScreen.showCustomToast(getContext(), R.string.not_connected);
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().startActivity(i);
    }

    @Override
    public void showTopMenu(boolean isShow) {
        if(screenChat.isInVideoCall()){
            return;
        }
        if(chatMenu == null){
            return;
        }
        if(isShow){
            chatMenu.setVisibility(View.VISIBLE);
            computeFunctionalityBasedOnTypes(((NewConversationRecyclerViewAdapter)getRecyclerView().getAdapter()).getSelectedItems());
            for(LordedexMeMessage message: ((NewConversationRecyclerViewAdapter)getRecyclerView().getAdapter()).getSelectedItems()){
                if(message.isMP3File()){
                    forwardMessage.setVisibility(View.GONE);
                    break;
                }
                if(message.getMsgStatus() == -3){
                    forwardMessage.setVisibility(View.GONE);
                    break;
                }
                forwardMessage.setVisibility(View.VISIBLE);
            }
        }else{
            chatMenu.setVisibility(View.GONE);
            ((NewConversationRecyclerViewAdapter)getRecyclerView().getAdapter()).clearSelection();
        }
    }

    /**
     * Views of the selection menu, found in setChatMenu; they stay null until it runs.
     */
    private TextView countOfSelectedMessages;
    private ImageView closeMenu;
    private ImageView copyMessage;
    private ImageView msgStatusInfo;
    private ImageView forwardMessage;
    private ImageView clearMessage;
    private LinearLayout chatMenu;


    /**
     * Looks up the menu's five buttons and makes this fragment their click listener, so every
     * button goes through onClick.
     */
    public void setChatMenu(LinearLayout menu){
        this.chatMenu = menu;
        closeMenu = (ImageView) chatMenu.findViewById(R.id.close_menu);
        countOfSelectedMessages = (TextView) chatMenu.findViewById(R.id.count_of_selected_tv);
        copyMessage  = (ImageView) chatMenu.findViewById(R.id.copy_message);
        msgStatusInfo = (ImageView) chatMenu.findViewById(R.id.msg_status_info);
        forwardMessage = (ImageView) chatMenu.findViewById(R.id.forward_message);
        clearMessage = (ImageView) chatMenu.findViewById(R.id.clear_message);
        closeMenu.setOnClickListener(this);
        copyMessage.setOnClickListener(this);
        msgStatusInfo.setOnClickListener(this);
        forwardMessage.setOnClickListener(this);
        clearMessage.setOnClickListener(this);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.close_menu:
                showTopMenu(false);
                break;
            case R.id.forward_message:
                List<LordedexMeMessage> selectedItems = ((NewConversationRecyclerViewAdapter) getRecyclerView().getAdapter()).getSelectedItems();
                ArrayList<String> msgIds = new ArrayList<>(selectedItems.size());
                for (LordedexMeMessage message: selectedItems) {
                    msgIds.add(message.getMsgId());
                }
                forwardMessages(msgIds);
                showTopMenu(false);
                break;
            case R.id.clear_message:
                 // The selection is copied because showTopMenu(false), reached from the delete
                 // paths, clears the adapter's selection. When every message is outgoing in a
                 // non-personal, non-channel chat, one choice dialog covers all of them; otherwise
                 // each goes through deleteMessage's per-message rules.
                 List<LordedexMeMessage> selectedItemsC = new ArrayList<>(((NewConversationRecyclerViewAdapter) getRecyclerView().getAdapter()).getSelectedItems());
                    if (!conversation.isChannel()) {
                        if (!selectedItemsHasIncoming(selectedItemsC) && !conversation.isPersonal()) {
                            showSuggestionDeleteMessage(selectedItemsC);
                        } else {
                            for (LordedexMeMessage message : selectedItemsC) {
                                deleteMessage(message);
                            }
                        }
                    } else {
                        for (LordedexMeMessage message : selectedItemsC) {
                            deleteMessage(message);
                        }
                    }
                break;
            case R.id.copy_message:
                copySelectedMessages();
                break;
        }
    }
    /**
     * Stops at the first incoming message; an empty list gives false.
     */
    private boolean selectedItemsHasIncoming(List<LordedexMeMessage> selectedItemsC) {
        boolean hasIncoming = false;

        for (LordedexMeMessage message : selectedItemsC) {
            if (message.isIncoming()) {
                hasIncoming = true;
                break;
            }

        }

        return hasIncoming;
    }

    /**
     * Forwards by id list only, so the forward screen resolves the messages itself.
     */
    private void forwardMessages(ArrayList<String> msgIds){
        Intent intent = new Intent();
        intent.putStringArrayListExtra(LordedexMeConstants.FORWARD_MESSAGE_OBJECT_IDS_LIST, msgIds);
        intent.putExtra(LordedexMeConstants.FORWARD_MESSAGE_TITLE, R.string.forward_title);
        ((Engine) Engine.getInstance()).getScreenService().showFragment(ForwardMessageFragment.class, intent, null, false);
    }

    @Override
    public void setSelectedMessagesCount(int count) {
        if (countOfSelectedMessages != null)
            countOfSelectedMessages.setText(String.valueOf(count));
    }

    @Override
    public void loadImageFromBase64(LordedexMeMessage mMessage, ImageView imageView, int folderId) {
        if (!mMessage.isFromChanel()) {
            ImageChatLoader.getInstance().loadImage(mMessage, imageView, null, false, null, false);
        } else {
            ImageChatLoader.getInstance().loadImage(mMessage, imageView, null, true, null, false);
        }
    }


    @Override
    public void loadImageFromDrawable(LordedexMeMessage mMessage, ImageView imageView, int folderId) {
        if (!mMessage.isFromChanel()) {
            ImageChatLoader.getInstance().loadImageFromDrawable(imageView, folderId, false);
        } else {
            ImageChatLoader.getInstance().loadImageFromDrawable(imageView, folderId, true);
        }
    }


    @Override
    public void showReportDialog(LordedexMeMessage mReportMessage) {
        new ReportMessageDialog(getContext(), mReportMessage);
    }

    @Override
    public void linkClicked() {
        screenChat.linkClicked();
    }

    /**
     * Full width with wrapped height; adjustViewBounds lets the ImageView resize its height to
     * keep the drawable's aspect ratio.
     */
    private void setBigImageView(ImageView image) {
        ViewGroup.LayoutParams vlp = image.getLayoutParams();
        vlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        vlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        image.setLayoutParams(vlp);
        image.setAdjustViewBounds(true);
    }

    @Override
    public void setBigImageViewPrivate(ImageView image) {
        ViewGroup.LayoutParams vlp = image.getLayoutParams();
        // Converts 260 dp to pixels and rounds to nearest by adding 0.5 before truncating; density
        // 2.625 gives 682.5 + 0.5 = 683 px.
        vlp.width = (int) (scale * 260.0f + 0.5f);
        vlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        image.setLayoutParams(vlp);
        image.setAdjustViewBounds(true);
    }
    @Override
    public void computeFunctionalityBasedOnTypes(List<LordedexMeMessage> selectedItems) {
        if (conversation != null && LordedexMeEngineUtils.isPrivateConversation(conversation.getConversationJid())) {
            copyMessage.setVisibility(View.GONE);
            return;
        }
        if(copyMessage!=null){
            if(!selectedMessagesCanBeCopied(selectedItems)) {
                copyMessage.setVisibility(View.GONE);
            } else  {
                copyMessage.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Any file, voice or location message makes the selection non-copyable; an empty list stays
     * copyable.
     */
    private boolean selectedMessagesCanBeCopied(List<LordedexMeMessage> selectedItems){
        boolean result = true;
        for (LordedexMeMessage lordedexMeMessage: selectedItems) {
            if(lordedexMeMessage.isFileMessage() || lordedexMeMessage.getMsgType() == LordedexMeMessage.MessageType.VOICE || lordedexMeMessage.getMsgType() == LordedexMeMessage.MessageType.LOCATION) {
                result = false;
            }
        }
        return result;
    }
    /**
     * Builds one line per selected message in adapter order: "[time] name:  text", with a double
     * space after the colon. The contact name or a profile-derived name is used for incoming
     * messages, and the local username for outgoing ones. The final newline is dropped, for
     * example "[t1] Contact:  hi\n[t2] Me:  ok". The text goes to the clipboard and the menu
     * closes.
     */
    private void copySelectedMessages(){
        LordedexMeContact sContact = Engine.getInstance().getContactService().getContactByNumber(conversation.getDisplayNumber());
        Engine.getInstance().getContactService().getContactByNumber(conversation.getDisplayNumber());
        String zipCode = LordedexMeEngineUtils.getZipCode();
        List<LordedexMeMessage> selectedItems = ((NewConversationRecyclerViewAdapter) getRecyclerView().getAdapter()).getSelectedItems();
        String userName;
        if(sContact!=null)
            userName = sContact.getName();
        else
            userName = LordedexMeProfileServiceImpl.setNameByProfile(Engine.getInstance().getLordedexMeProfileService().getUserProfile(LordedexMeEngineUtils.getE164WithoutPlus(conversation.getDisplayName() , zipCode, true)) ,conversation.getDisplayName());
        String stringToCopy = "";
        for (LordedexMeMessage messageItem: selectedItems) {
            if (messageItem.isIncoming())
                stringToCopy += "[" + DateTimeUtils.getTimeForConversation(messageItem.getTime(), getContext()) + "]"+ " "+ userName + ": ";
            else
                stringToCopy += "[" + DateTimeUtils.getTimeForConversation(messageItem.getTime(), getContext()) + "]"+ " "+ screenChat.getUsername() + ": ";
            stringToCopy+= " " + messageItem.getMsg() + "\n";
        }
        stringToCopy = UIUtils.removeLastCharacter(stringToCopy, '\n');
            CallHelper.CopyToClipboard(getActivity(), "conversation_text", stringToCopy);
        showTopMenu(false);
    }


    /**
     * Skipped when the message or adapter is null; otherwise the adapter swaps in the deleted form
     * of the message.
     */
    public void swapMessageWithDeleted(LordedexMeMessage deletedMessage) {
        NewConversationRecyclerViewAdapter adapter = ((NewConversationRecyclerViewAdapter) getRecyclerView().getAdapter());
        if((deletedMessage != null) && (adapter != null))
            adapter.swapMessageWithDeleted(deletedMessage);
    }

    public void setHeaderText(TextView headerText) {
        this.headerText = headerText;
    }

    /**
     * Does nothing without an adapter.
     */
    public void scrollToLastMsg(){
        if (getRecyclerView().getAdapter() == null) return;
        getRecyclerView().scrollToPosition(getRecyclerView().getAdapter().getItemCount() - 1);
    }
    /**
     * Empties the adapter immediately, unlike clearRecyclerView, which defers the clear to the
     * next delivered result.
     */
    public void removeAllItems(){
        if(getRecyclerView()!= null && ((NewConversationRecyclerViewAdapter) getRecyclerView().getAdapter()) !=null ) {
            ((NewConversationRecyclerViewAdapter) getRecyclerView().getAdapter()).clear();
        }
    }
    /**
     * Defers the clear: the next showMessage or showMessages empties the adapter before adding,
     * and showMessages then scrolls to the last message when addMessages returns false.
     */
    public void clearRecyclerView(){
        this.isShouldClearAdapter = true;
    }


}
