/*
 * Runs message search within one conversation (mJid) on a background executor and reports results
 * to a ChatSearchListener on the main thread. setCurrentSearchKey resets index and state when the
 * key changes, and can start a query. Each query shows a cancelable progress dialog, flags the
 * previous runnable as canceled, and submits a new CancelableRunnable. Cancellation is
 * cooperative: the runnable checks its flag before and after the storage query and again in the
 * posted UI runnables. A canceled search therefore never reaches the listener. State moves
 * READY_TO_SEARCH → IN_PROGRESS → COMPLETED, and navigation calls reach the listener only while
 * the state is IN_PROGRESS or COMPLETED.
 */
package com.zalrebex.lordedex.screens.sms;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.utils.ProgressDialogUtils;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.util.List;

class ChatSearchHolder implements IChatSearchHolder {

    private final String TAG = ChatSearchHolder.class.getCanonicalName();

    private List<LordedexMeMessage> searchedMessages;
    private Context mContext;
    private ChatSearchListener mListener;
    private int currentSearchIndex;
    private String mJid;
    private String mCurrentSearchKey;
    private SearchStateEnum searchStateEnum = SearchStateEnum.READY_TO_SEARCH;
    /**
     * The most recently submitted search; cancelSearch flags it, and replacing it here lets only
     * the newest query deliver results.
     */
    private CancelableRunnable cancelableRunnable;

    ChatSearchHolder(Context context, String jid, ChatSearchListener searchListener) {
        mContext = context;
        mListener = searchListener;
        mJid = jid;
    }

    public String getCurrentSearchKey() {
        return mCurrentSearchKey;
    }

    /**
     * Setting the flag does not interrupt run(); the body must poll isCanceled at each point where
     * it could act on stale data.
     */
    abstract class CancelableRunnable implements Runnable {
        boolean mIsCanceled = false;

        public boolean isCanceled() {
            return mIsCanceled;
        }

        public void setIsCanceled(boolean isCanceled) {
            mIsCanceled = isCanceled;
        }
    }

    private enum SearchStateEnum {
        READY_TO_SEARCH, IN_PROGRESS, COMPLETED;
    }


    @Override
    public void setCurrentSearchKey(String searchKey, boolean _withQuery) {
        LordedexMeLog.d(TAG, "setCurrentSearchKey = " + searchKey + " _withQuery = " + _withQuery);
        // TextUtils.equals treats two nulls as equal, so repeating the same key keeps index and
        // state. With _withQuery true the query still runs again.
        if (!TextUtils.equals(mCurrentSearchKey, searchKey)) {
            mCurrentSearchKey = searchKey;
            onSearchKeyChange();
        }
        if (_withQuery) {
            getHistoryListBySearchKey(getCurrentSearchKey(), false);
        }
    }

    /**
     * Cancelling comes first so a search for the old key cannot post results after the index and
     * state are reset.
     */
    private void onSearchKeyChange() {
        //current runnable state already not valid
        cancelSearch();

        //set state READY_TO_SEARCH
        setSearchState(SearchStateEnum.READY_TO_SEARCH);

        //reset currentSearchIndex
        setCurrentSearchIndex(0);
        if (mListener != null) {
            mListener.setSearchKey(getCurrentSearchKey());
        }
    }

    public boolean isSearchQueried() {
        return searchStateEnum == SearchStateEnum.COMPLETED || searchStateEnum == SearchStateEnum.IN_PROGRESS;
    }

    public void setSearchState(SearchStateEnum stateEnum) {
        searchStateEnum = stateEnum;
        LordedexMeLog.d(TAG, "setSearchState = " + searchStateEnum.toString());
    }

    public int getCurrentSearchIndex() {
        return currentSearchIndex;
    }

    public void setCurrentSearchIndex(int currentSearchIndex) {
        this.currentSearchIndex = currentSearchIndex;
    }

    public List<LordedexMeMessage> getSearchedMessages() {
        return searchedMessages;
    }

    public void setSearchedMessages(List<LordedexMeMessage> searchedMessages) {
        this.searchedMessages = searchedMessages;
    }

    private boolean canMoveToPrev() {
        boolean canMoveToPrev = false;
        if (getSearchedMessages() != null && !getSearchedMessages().isEmpty()) {
            currentSearchIndex--;
            if (currentSearchIndex >= 0 && currentSearchIndex < getSearchedMessages().size()) {
                canMoveToPrev = true;
            } else {
                currentSearchIndex = 0;
            }
        }
        return canMoveToPrev;
    }

    private boolean canMoveToNext() {
        boolean canMoveToNext = false;
        if (getSearchedMessages() != null && !getSearchedMessages().isEmpty()) {
            currentSearchIndex++;
            if (currentSearchIndex >= 0 && currentSearchIndex < getSearchedMessages().size()) {
                canMoveToNext = true;
            } else {
                currentSearchIndex = getSearchedMessages().size() - 1;
            }
        }
        return canMoveToNext;
    }


    @Override
    public void goToPrev() {
        if (isSearchQueried()) {
            if (mListener != null) {
                mListener.goNext();
            }
        }
    }

    @Override
    public void getToNext() {
        if (isSearchQueried()) {
            if (mListener != null) {
                mListener.goPrev();
            }
        }
    }

    /**
     * A null or empty key returns before any dialog or state change, so clearing the key leaves
     * the READY_TO_SEARCH state set by onSearchKeyChange.
     */
    private void getHistoryListBySearchKey(final String _searchKey, boolean _withQuery) {
        if (_searchKey == null || _searchKey.isEmpty()) {
            return;
        }
        setSearchState(SearchStateEnum.IN_PROGRESS);
        final CancelableRunnable searchRunnable = new CancelableRunnable() {
            @Override
            public void run() {
                LordedexMeLog.d(TAG, "sleep START");
                if (isCanceled()) {
                    return;
                }
                // Runs on the executor thread, so the storage query never blocks the UI.
                searchedMessages = Engine.getInstance().getStorageService().getSearchConversation(_searchKey, mJid);
                // Posting to the main looper keeps every listener call and dialog dismissal on the
                // UI thread.
                Handler handler = new Handler(Looper.getMainLooper());
                // Null and empty results share one path: the listener's notFounded is called and
                // the dialog dismissed, unless the search was canceled first.
                if (searchedMessages == null || searchedMessages.isEmpty()) {
                    LordedexMeLog.d(TAG, "null searched start");
                    //UI
                    Runnable nullFoundedRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (isCanceled()) {
                                return;
                            }
                            LordedexMeLog.d(TAG, "null searched end");
                            if (mListener != null) {
                                mListener.notFounded();
                            }
                            ProgressDialogUtils.dismissCurrentDialog();
                        }
                    };
                    handler.post(nullFoundedRunnable);
                    return;
                }
                if (isCanceled()) {
                    return;
                }

                if (isCanceled()) {
                    return;
                }
                // The listener receives the key, then the items, then the match count, so onFound
                // can rely on items already set.
                Runnable uiRunnable = new Runnable() {
                    @Override
                    public void run() {
                        LordedexMeLog.d(TAG, "uiR start");
                        if (isCanceled()) {
                            return;
                        }
                        if (mListener != null) {
                            mListener.setSearchKey(_searchKey);
                        }
                        if (mListener != null) {
                            mListener.setItems(searchedMessages);
                        }
                        if (mListener != null) {
                            mListener.onFound(searchedMessages.size());
                        }
                        ProgressDialogUtils.dismissCurrentDialog();
                        LordedexMeLog.d(TAG, "uiR end");
                    }
                };
                // Set on the worker thread before posting, so isSearchQueried may be true before
                // the listener has the items.
                setSearchState(SearchStateEnum.COMPLETED);
                handler.post(uiRunnable);
            }
        };

        // Cancelling the dialog flags this runnable, dismisses the dialog and returns to
        // READY_TO_SEARCH, so the navigation calls stop reaching the listener.
        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                searchRunnable.setIsCanceled(true);
                cancelSearch();
                ProgressDialogUtils.dismissCurrentDialog();
                setSearchState(SearchStateEnum.READY_TO_SEARCH);
            }
        };

        // Shown before submission so that whichever posted runnable finishes can dismiss it.
        ProgressDialogUtils.showDialog(mContext, "", "Loading...", true, true, onCancelListener);

        // The previous search is flagged before the field is replaced; afterwards cancelSearch
        // could no longer reach it.
        cancelSearch();
        this.cancelableRunnable = searchRunnable;
        LordedexMeApplication.getInstance().getExecutorLinks().execute(cancelableRunnable);
        LordedexMeLog.d(TAG, "submit");
    }

    private void cancelSearch() {
        if (this.cancelableRunnable != null) {
            this.cancelableRunnable.setIsCanceled(true);
            LordedexMeLog.d(TAG, "cancelresult");
        }
    }

    /**
     * Clears the listener's key first, then drops the listener; runnables already posted see null
     * and skip every callback.
     */
    @Override
    public void cancelAll() {
        LordedexMeLog.d(TAG, "cancelAll start");
        cancelSearch();
        if (mListener != null) {
            mListener.setSearchKey("");
        }
        mListener = null;
        LordedexMeLog.d(TAG, "cancelAll end");
    }
}
