/*
 * Shows a chat's messages in a pull-to-refresh list that pages older history into the adapter. A
 * refresh reads the current chat from the messaging service and first asks local storage for the
 * next 50 rows after those already shown. Only when none are found does it fetch from the server
 * on an AsyncTask, store the results, update the conversation's last message and read storage
 * again. While scrolling it shows the date of the top visible message in the parent's header text,
 * and touches or drags tell the parent to hide its open panels. The parent fragment must be a
 * ScreenChat, and setAdapter must run before the view is created.
 */
package com.zalrebex.lordedex.swipe;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.ConversationAdapter;
import com.zalrebex.lordedex.screens.CallingFragmentActivity;
import com.zalrebex.lordedex.screens.sms.ScreenChat;
import com.zalrebex.lordedex.utils.DateTimeUtils;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import me.lordedex.core.utils.arch.ServiceResult;
import com.zalrebex.pinngleme.core.model.sms.ChannelMessage;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeOfflineMessageItem;
import com.zalrebex.pinngleme.core.services.ILordedexMeStorageService;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeHTTPServices;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStorageService;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.LordedexMeTimer;

import java.util.List;

public class SwipeRefreshConversationListFragment extends SwipeRefreshListFragment implements AbsListView.OnScrollListener, View.OnTouchListener {

    private ConversationAdapter mAdapter;
    private static final String LOG_TAG = SwipeRefreshConversationListFragment.class.getSimpleName();
    private static final String TAG = SwipeRefreshConversationListFragment.class.getCanonicalName();
    private static final int LIST_ITEM_COUNT = 20;
    private boolean mIsLoading = false;
    private TextView dateText;
    /**
     * A value of -1 means no scroll target is pending; setScrollMsgID arms it and scrollByMsgId
     * consumes it.
     */
    private long mScrollMsgID = -1;
    public int defaultPaddingAdapter = 5;
    public int paddingForMessageInpute = 50;
    public int paddingForMusicPlayer = 90;
    private boolean viewCreated = false;
    /**
     * Computed once at construction from the initial field values, for example 5 + 90 = 95 dp, and
     * 145 dp with the message input; later changes to the public padding fields do not update
     * these sums.
     */
    int paddingWithPlayer = defaultPaddingAdapter + paddingForMusicPlayer;
    int paddingWithPlayerMessageinpute = defaultPaddingAdapter + paddingForMusicPlayer + paddingForMessageInpute;

    private LordedexMeConversation chatData;
    LordedexMeTimer dateHideTimer;
    /**
     * firstTime is reset to -1 when the list scrolls back to its first row; date holds the header
     * text last applied.
     */
    long firstTime = -1;
    String date = "";
    /**
     * Starts at -1 so the first onScroll call does its work for any position.
     */
    int lastVisiablePos = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true); // Used to create Option Menu on ActionBar
        // Requires the parent fragment to be a ScreenChat; otherwise this line throws.
        dateText = ((ScreenChat) getParentFragment()).headerText;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setDividerHeight(0);
        // Normal transcript mode scrolls to new rows only when the list is already at the bottom,
        // so reading older messages is not interrupted.
        getListView().setStackFromBottom(true);
        getListView().setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        getListView().setOnScrollListener(this);
        getListView().setOnTouchListener(this);
        setListAdapter(mAdapter);

        setColorScheme(R.color.color_scheme_1_1,
                R.color.color_scheme_1_2,
                R.color.color_scheme_1_3,
                R.color.color_scheme_1_4);
        // Read again from the parent once the view exists; bringToFront keeps the date label drawn
        // above its sibling views.
        dateText = ((ScreenChat) getParentFragment()).headerText;
        if (dateText != null) {
            dateText.bringToFront();
        }

        // Pull-to-refresh loads older messages through initiateRefresh.
        setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LordedexMeLog.i(TAG, "!!!!!onRefresh called from SwipeRefreshLayout");
                 initiateRefresh();

            }
        });
        // From here on the padding setters may touch the ListView.
        viewCreated = true;

        getListView().setSelector(R.color.color_dark_gray_full_trans);
        // Bottom padding with clipToPadding off lets rows scroll into the padding area instead of
        // being cut at its edge.
        getListView().setPadding(0, 0, 0, LordedexMeUtils.dpToPx(defaultPaddingAdapter));
        getListView().setClipToPadding(false);
        getListView().invalidate();
    }

    /**
     * Reserves room for the music player; a call before onViewCreated or after onDestroyView is
     * ignored.
     */
    public void setPaddingToPlayer() {
        if (viewCreated) {
            getListView().setPadding(0, 0, 0, LordedexMeUtils.dpToPx(paddingWithPlayer));
            getListView().invalidate();
        }
    }

    /**
     * padding is in dp and added to the 5 dp default; for example, 50 gives 55 dp.
     */
    public void setPaddingToChat(int padding) {
        if (viewCreated) {
            getListView().setPadding(0, 0, 0, LordedexMeUtils.dpToPx(defaultPaddingAdapter + padding));
            getListView().invalidate();
        }
    }

    public void scrollByMsgId(final long _id) {
        // Nothing happens unless setScrollMsgID armed a non-negative value. The target row is then
        // found from the _id argument, and the flag is reset even when the list is null, so each
        // arming leads to at most one jump.
        if (mScrollMsgID >= 0) {
            if (getListView() != null) {
                // Posting runs the selection after pending layout, when the adapter's positions
                // reflect its current items.
                getListView().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            getListView().setSelection(mAdapter.getPositionById(_id));
                        } catch (IllegalStateException e) {
                            LordedexMeLog.e(TAG, e.toString());
                        }
                    }
                });
            }
            mScrollMsgID = -1;
        }
    }

    public void setAdapter(ConversationAdapter mAdapter) {
        this.mAdapter = mAdapter;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the flag turns the padding setters into no-ops until a new view is created; the
        // adapter's items are dropped and its onDestroy is called.
        viewCreated = false;
        if (mAdapter != null) {
            mAdapter.setItems(null);
            mAdapter.onDestroy();
        }
    }

    public void initiateRefresh() {
        LordedexMeLog.i(LOG_TAG, "initiateRefresh");

        chatData = Engine.getInstance().getMessagingService().getCurrChat();

        // Channels and groups both use the channel endpoint; everything else, including no current
        // chat, goes through the single-conversation path, where a null chat makes the task return
        // null.
        if (chatData != null && (chatData.isChannel() || chatData.isGroup())) {
            // Local storage is tried first; the network is only used when storage has no further
            // rows.
            if (!loadMessages()) {
                getChannelMessages();
            }
        } else {
            if (!loadMessages()) {
                getSingleConversationMessages();
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void getChannelMessages() {
        // The spinner is switched on before the request and off at the end of onPostExecute,
        // whatever the result.
        new AsyncTask<Void, Void, ServiceResult<List<ChannelMessage>>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                setRefreshing(true);
            }

            @Override
            protected ServiceResult<List<ChannelMessage>> doInBackground(Void... voids) {
                if (chatData == null) {
                    return null;
                }

                // With messages shown, the msg id of adapter item 0 is the cursor and 15 more are
                // requested; with an empty adapter the request carries no cursor.
                return mAdapter.getCount() > 0 ? LordedexMeHTTPServices.getInstance().getChannelMessages(chatData.getConversationJid(), String.valueOf(mAdapter.getItem(0).getMsgId()), String.valueOf(15), false) : LordedexMeHTTPServices.getInstance().getChannelMessages(chatData.getConversationJid(), null, false, null);
            }

            @Override
            protected void onPostExecute(ServiceResult<List<ChannelMessage>> result) {
                super.onPostExecute(result);
                if (result != null && result.getBody() != null) {
                    for (int i = 0; i < result.getBody().size(); i++) {
                        // Each received message is converted and stored before the conversation is
                        // updated, so the storage reads below see them.
                        Engine.getInstance().getMessagingService().convertChannelMessageAndStore(result.getBody().get(i), true, false);
                    }
                    if (chatData != null) {
                        LordedexMeMessage lastMessage;
                        LordedexMeConversation conversationItem;
                        ILordedexMeStorageService storageService = Engine.getInstance().getStorageService();
                        lastMessage = storageService.getChannelLastMessage(chatData.getConversationJid());
                        conversationItem = storageService.getConversationItemByChat(chatData.getConversationJid());
                        if (lastMessage != null) {
                            conversationItem.setLastMessageId(lastMessage.getId());
                            // The conversation's update date only moves forward; an older last
                            // message leaves it unchanged.
                            if (lastMessage.getTime() > conversationItem.getLastUpdateDate()) {
                                conversationItem.setLastUpdateDate(lastMessage.getTime());
                            }
                        }
                        storageService.updateLordedexMeConversation(conversationItem);
                        // The new rows are shown by reading storage again, not by adding the
                        // server results directly.
                        loadMessages();
                    }
                }
                setRefreshing(false);
            }
        }.execute();
    }

    @SuppressLint("StaticFieldLeak")
    private void getSingleConversationMessages() {
        new AsyncTask<Void, Void, ServiceResult<List<LordedexMeOfflineMessageItem>>>() {
            @Override
            protected ServiceResult<List<LordedexMeOfflineMessageItem>> doInBackground(Void... voids) {
                if (chatData == null) {
                    return null;
                }
                // Adapter item 0 supplies the cursor, and 20 messages are asked for.
                LordedexMeMessage lastMessage = mAdapter.getCount() > 0 ? mAdapter.getItem(0) : null;
                // An empty id is sent when this chat has no message shown yet.
                return LordedexMeHTTPServices.getInstance().loadConversationOldMessages(chatData.getConversationJid(), lastMessage == null ? "" : lastMessage.getMsgId(), "20", false);
            }

            @Override
            protected void onPostExecute(ServiceResult<List<LordedexMeOfflineMessageItem>> result) {
                super.onPostExecute(result);
                if (result != null && result.getBody() != null) {
                    for (int i = 0; i < result.getBody().size(); i++) {
                        Engine.getInstance().getMessagingService().convertAndSaveOfflineSyncMessage(result.getBody().get(i));
                    }
                    if (chatData != null) {
                        LordedexMeMessage lastMessage;
                        LordedexMeConversation conversationItem;
                        ILordedexMeStorageService storageService = Engine.getInstance().getStorageService();
                        // Unlike the channel path, only the last message id is updated here, not
                        // the update date; the spinner is cleared inside loadMessages.
                        lastMessage = LordedexMeStorageService.getInstance().getLastMessage(chatData.getConversationJid());
                        conversationItem = storageService.getConversationItemByChat(chatData.getConversationJid());
                        if (lastMessage != null) {
                            conversationItem.setLastMessageId(lastMessage.getId());
                        }
                        storageService.updateLordedexMeConversation(conversationItem);
                        loadMessages();
                    }
                }
            }
        }.execute();
    }

    /**
     * Appends rows and stops the spinner; the list is refocused and repositioned only when the
     * chat buttons state is false and the fragment is attached. With 50 new rows the selection
     * goes to position 47; with none, to the top.
     */
    private void onRefreshComplete(List<LordedexMeMessage> newMessages) {
        mAdapter.addItems(newMessages);
        setRefreshing(false);
        if (!CallingFragmentActivity.chatScreenButtonsState && isAdded()) {
            getListView().requestFocusFromTouch();
            mIsLoading = false;
            if (newMessages.size() > 0) {
                getListView().setSelection(newMessages.size() - 3);
            } else {
                getListView().setSelection(0);
            }
            getListView().onTouchModeChanged(true);
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only a finger-driven scroll, not a fling, asks the parent to close its open panels.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            Fragment fragment = getParentFragment();
            if (fragment != null && fragment instanceof ScreenChat) {
                ((ScreenChat) fragment).hideOpened(false);
            }
        }
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Work is done only when the first visible row changes, not on every scroll step.
        if (lastVisiablePos == firstVisibleItem) return;

        // The header is shown only away from the top and when the list is longer than the screen;
        // for example, with 40 rows, 8 of them visible from position 10, it shows the date of row
        // 10.
        if (firstVisibleItem > 0 && totalItemCount > visibleItemCount) {
            if (mAdapter.getCount() > firstVisibleItem) {
                final String tempdate = DateTimeUtils.getDateForRecentHistory(mAdapter.getItem(firstVisibleItem).getTime());
                // Only a change of day posts an update; date is compared against the value last
                // applied on the UI thread.
                if (!date.equals(tempdate)) {
                    if (dateText != null) {
                        dateText.post(new Runnable() {
                            @Override
                            public void run() {
                                if (dateText == null) {
                                    return;
                                }
                                date = tempdate;
                                dateText.setVisibility(View.VISIBLE);

                                // For channels the label is made visible and then hidden again,
                                // but its text is still updated.
                                if (mAdapter.getIsChanel()) {
                                    dateText.setVisibility(View.INVISIBLE);
                                }

                                dateText.setText(date);
                            }
                        });
                    }
                }
            }
        } else if (firstVisibleItem == 0) {
            // At the top the label is hidden and date is cleared, so scrolling down again re-shows
            // the first date.
            if (dateText != null) {
                dateText.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dateText == null) {
                            return;
                        }
                        dateText.setVisibility(View.INVISIBLE);
                        dateText.setText("");
                        date = "";
                        firstTime = -1;
                    }
                });
            }
        }
        // Stored even when neither branch ran, for example on a list shorter than the screen.
        lastVisiablePos = firstVisibleItem;
    }

    public boolean isloading() {
        return mIsLoading;
    }

    /**
     * Reads up to 50 rows for the current chat from storage, offset by the count already in the
     * adapter; for example, with 50 shown it asks from offset 50. Returns true only when rows came
     * back, which tells initiateRefresh to skip the server. A null chat or an empty result just
     * stops the spinner.
     */
    private boolean loadMessages() {
        mIsLoading = true;
        int listCount = mAdapter.getCount();
        List<LordedexMeMessage> items = null;
         
        chatData = Engine.getInstance().getMessagingService().getCurrChat();
        if (chatData != null) {
            if (chatData.isChannel()) {
                items = Engine.getInstance().getStorageService().getChannelConversation(chatData.getConversationJid(), 50, listCount);
            } else {
                items = Engine.getInstance().getStorageService().getConversation(chatData.getConversationJid(), 50, listCount);
            }

        }

        if (items != null) {
            if (items.size() == 0) {
                setRefreshing(false);
            } else {
                onRefreshComplete(items);
            }
        } else {
            setRefreshing(false);
        }
        // mIsLoading is set and cleared within this one synchronous call.
        mIsLoading = false;
        return (items != null && items.size() > 0);
    }

    public void setScrollMsgID(long pos) {
        mScrollMsgID = pos;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Fragment fragment = getParentFragment();
            if (fragment != null && fragment instanceof ScreenChat) {
                ((ScreenChat) fragment).hideOpened(false);
            }
        }
        // Returning false leaves the event to the ListView, so scrolling and clicks still work.
        return false;
    }

}
