/*
 * Lists the links shared with the numbers in the activity intent in a vertical RecyclerView.
 * onCreateView builds one adapter that lasts for the life of the fragment and starts a query with
 * no search key. getSharedMedia runs each query on a new worker thread: it shows a progress
 * dialog, collects link messages for every number, then posts the list into that adapter and sets
 * the empty-state layout. The volatile isRunning flag lets the final post skip the views after
 * onDestroy, and overlapping queries are applied in the order they finish.
 */
package com.zalrebex.lordedex.screens.shared.media;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.shared.media.adapter.SharedLinkAdapter;
import com.zalrebex.lordedex.utils.ProgressDialogUtils;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.enums.SharedMediaTypes;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.util.ArrayList;
import java.util.List;

public class SharedMediaLinkFragment extends BaseScreen {
    private final String TAG = SharedMediaLinkFragment.class.getCanonicalName();
    private Handler handler = new Handler(Looper.getMainLooper());
    private String[] numbersArray;
    /**
     * Fixed to LINK; passed both to setHasMenu and to every storage query.
     */
    private SharedMediaTypes mediaType = SharedMediaTypes.LINK;
    private LinearLayout noLinksLayout;
    /**
     * Cancelling the progress dialog only leaves the screen through back(); the worker thread
     * keeps running.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {  // Define cancel listener
        public void onCancel(DialogInterface dialog) {
            // Cancel action
            back();
        }

    };

    private RecyclerView recyclerView;
    SharedLinkAdapter sharedLinkAdapter;
    LinearLayoutManager layoutManager;

    /**
     * Written by the worker thread at the start of each query and by onDestroy on the main thread;
     * read inside the main-thread post.
     */
    private volatile boolean isRunning = false;

    public SharedMediaLinkFragment() {
        setScreenId(TAG);
        setScreenType(BaseScreen.SCREEN_TYPE.SHARED_MEDIA_FRAGMENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shared_media_link_fragment, container, false);

        // Vertical list in normal order, not reversed.
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            recyclerView.setNestedScrollingEnabled(true);
        }
        noLinksLayout = (LinearLayout) view.findViewById(R.id.no_links_layout);
        Intent intent = getActivity().getIntent();
        // getSharedMedia loops over this array directly, so the launching intent has to carry this
        // extra.
        numbersArray = intent.getStringArrayExtra(LordedexMeConstants.USER_PHONE_NUMBER_FOR_MEDIA);

        // A single adapter is created here and kept; every query passes its result to it through
        // SetItems instead of swapping in a new adapter.
        sharedLinkAdapter = new SharedLinkAdapter(getActivity());
        recyclerView.setAdapter(sharedLinkAdapter);

        // LINK matches the default branch, so the options menu is disabled here and the search
        // setup below runs only if the type handed to setHasMenu is FILE.
        setHasMenu(mediaType);
        getSharedMedia(mediaType, numbersArray, null);
        return view;
    }

    private void setHasMenu(SharedMediaTypes mediaType) {
        if (mediaType != null) {
            switch (mediaType) {
                case MEDIA:
                    setHasOptionsMenu(false);
                    break;
                case FILE:
                    setHasOptionsMenu(true);
                    break;
                default:
                    setHasOptionsMenu(false);
                    break;
            }
        } else {
            setHasOptionsMenu(false);
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.shared_media_menu, menu);

        SearchManager searchManager =
                (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView =
                (SearchView) menu.findItem(R.id.search).getActionView();
        SearchView.SearchAutoComplete searchEditText = (SearchView.SearchAutoComplete) searchView
                .findViewById(R.id.search_src_text);
        LinearLayout container = (LinearLayout) searchView
                .findViewById(R.id.search_edit_frame);
        if (container != null) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) container
                    .getLayoutParams();
            layoutParams.setMargins(0, layoutParams.topMargin, 0, layoutParams.bottomMargin);
            searchEditText.setLayoutParams(layoutParams);
        }
        searchEditText.setPadding(0, searchEditText.getPaddingTop(), 0, searchEditText.getPaddingBottom());
        searchEditText.setTextColor(getResources().getColor(R.color.color_white));
        searchEditText.setHintTextColor(getResources().getColor(R.color.color_white_trans_9));
        searchEditText.setHint(R.string.search);


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Starts a new worker query for each text change.
                getSharedMedia(mediaType, numbersArray, newText);
                return false;
            }
        });
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Each call starts its own thread; nothing orders or cancels earlier queries, so the last one
     * to finish decides the list shown.
     */
    private void getSharedMedia(final SharedMediaTypes mediaType, final String[] numbersArray, final String searchKey) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                isRunning = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike the final post, this one does not check isRunning before showing
                        // the dialog.
                        ProgressDialogUtils.showDialog(getActivity(), "", LordedexMeApplication.getContext().getResources().getString(R.string.default_progress_dialog_text), true, true, cancelListener);
                    }
                });

                final List<LordedexMeMessage> lordedexMeMessages = new ArrayList<LordedexMeMessage>();

                for (String number : numbersArray) {
                    if (number.toLowerCase().startsWith("gid")){
                    } else if(number.toLowerCase().startsWith("pid")){
                    }
                    // Every number is queried with the same key and the LINK type, and the results
                    // are concatenated in array order.
                    List<LordedexMeMessage> messages = Engine.getInstance().getStorageService().getConversationFiles(
                            number, searchKey, mediaType);
                    lordedexMeMessages.addAll(messages);

                }
                // Always dismisses the dialog, but skips touching the adapter and layout once
                // onDestroy has cleared the flag.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogUtils.dismissCurrentDialog();
                        if (!isRunning) {
                            return;
                        }
                        // Hands the collected list to the existing adapter; its item count then
                        // chooses between the list and the empty-state layout.
                        sharedLinkAdapter.SetItems(lordedexMeMessages);
                        if (sharedLinkAdapter.getItemCount() > 0) {
                            noLinksLayout.setVisibility(View.GONE);
                        } else {
                            noLinksLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
        thread.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set after super.onDestroy. A query that finishes later only dismisses its dialog.
        isRunning = false;
        LordedexMeLog.d(TAG, "onDestroy");

    }
}
