/*
 * Shows the media or files shared with the numbers in the activity intent as a thumbnail grid,
 * with a search box for the FILE type. onCreateView picks the type from the fragment arguments and
 * starts a first query with no search key. getSharedMedia runs each query on a new worker thread:
 * it posts a progress dialog, collects conversation files for every number, then posts a new grid
 * adapter and the empty-state views. The volatile isRunning flag and the main-thread
 * queryGeneration counter let a posted result drop itself after onDestroy or when a newer query
 * has started. Tapping an item opens images and videos in the gallery browser and opens files and
 * voice notes as documents.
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.LordedexMeMainApplication;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.SharedMediaGridAdapter;
import com.zalrebex.lordedex.mediabrowser.ApplicationGalleryBrowser;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.utils.ProgressDialogUtils;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.enums.SharedMediaTypes;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.util.ArrayList;
import java.util.List;

public class SharedMediaFragment extends BaseScreen {
    private final String TAG = SharedMediaFragment.class.getCanonicalName();
    /**
     * Bound to the main looper so worker threads can hand dialog and grid updates back to the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private GridView sharedMediaGridView;
    /**
     * Taken from the activity intent; when null, each query returns an empty list and the
     * empty-state layout is shown.
     */
    private String[] numbersArray;
    private LinearLayout noMediaLayout;
    private LinearLayout noFileLayout;
    private SharedMediaTypes mediaType;
    /**
     * Cancelling the progress dialog only leaves the screen through back(); the worker thread
     * still finishes its query.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {  // Define cancel listener
        public void onCancel(DialogInterface dialog) {
            // Cancel action
            back();
        }

    };
    /**
     * Written on the main thread and read by worker threads, hence volatile. Results are
     * posted to the views only while it is true.
     */
    private volatile boolean isRunning = false;
    /**
     * Counts started queries on the main thread. Only the latest query updates the grid.
     */
    private int queryGeneration = 0;

    SharedMediaFragment sharedMediaFragment;

    /**
     * Registers this screen with BaseScreen under its canonical class name as the id.
     */
    public SharedMediaFragment() {
        setScreenId(TAG);
        setScreenType(BaseScreen.SCREEN_TYPE.SHARED_MEDIA_FRAGMENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shared_media_fragment, container, false);
        sharedMediaGridView = (GridView) view.findViewById(R.id.items_tumbnails_grid);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sharedMediaGridView.setNestedScrollingEnabled(true);
        }
        noMediaLayout = (LinearLayout) view.findViewById(R.id.no_media_layout);
        noFileLayout = (LinearLayout) view.findViewById(R.id.no_file_layout);
        Intent intent = getActivity().getIntent();
        numbersArray = intent.getStringArrayExtra(LordedexMeConstants.USER_PHONE_NUMBER_FOR_MEDIA);

        Bundle bundle = getArguments();
        // With no arguments, or no "MEDIA_TYPE_BUNDLE_KEY" entry, the screen falls back to MEDIA.
        if (bundle != null && bundle.containsKey("MEDIA_TYPE_BUNDLE_KEY")) {
            mediaType = (SharedMediaTypes) bundle.getSerializable("MEDIA_TYPE_BUNDLE_KEY");
        } else {
            mediaType = SharedMediaTypes.MEDIA;
        }
        setHasMenu(mediaType);

        // The first load passes a null search key; later loads come from the search box.
        getSharedMedia(mediaType, numbersArray, null);
        sharedMediaGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is replaced on every query, so the current one is looked up at click
                // time, not captured once.
                SharedMediaGridAdapter sharedMediaAdapter = (SharedMediaGridAdapter) sharedMediaGridView.getAdapter();
                LordedexMeMessage message = sharedMediaAdapter.getItem(position);
                // Only IMAGE, VIDEO, FILE and VOICE react to a tap; other message types are
                // ignored.
                switch (message.getMsgType()) {
                    case IMAGE:
                    case VIDEO:


                        String message_jid = message.getChat();
                        String message_id = message.getMsgId();
                        // The gallery browser gets the chat and message id rather than a file
                        // path.
                        Intent intent = new Intent(getActivity(), ApplicationGalleryBrowser.class);
                        intent.putExtra("message_jid", message_jid);
                        intent.putExtra("message_id", message_id);
                        getActivity().startActivity(intent);


                        break;
                    case FILE:
                    case VOICE:
                        LordedexMeFileUtils.openDocument(message.getFilePath(), getActivity());
                        break;
                }
            }
        });
        return view;
    }

    /**
     * Only FILE enables the options menu; MEDIA, null and every other type disable it, so the
     * search box exists only on FILE screens.
     */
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
        // The edit frame may not be found; when it is, its horizontal margins are cleared, its
        // vertical ones are kept, and its params are put on the text field.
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
                // Each change in the search text starts a new worker query. If "a" then "ab" start
                // generations 2 and 3 and generation 2 finishes last, its post sees 2 != 3 and
                // returns, so the grid keeps the "ab" result.
                getSharedMedia(mediaType, numbersArray, newText);
                return false;
            }
        });
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Must be called on the main thread, because queryGeneration is incremented here and compared
     * later in a main-thread post without any other synchronisation.
     */
    private void getSharedMedia(final SharedMediaTypes mediaType, final String[] numbersArray, final String searchKey) {
        // Set before the thread starts, so this query's own posts see true unless onDestroy runs
        // first.
        isRunning = true;
        // Each query keeps the generation number it started with, to compare when its result is
        // posted.
        final int generation = ++queryGeneration;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the fragment was destroyed before this post runs, no dialog is shown.
                        if (!isRunning) {
                            return;
                        }
                        ProgressDialogUtils.showDialog(getActivity(), "", LordedexMeApplication.getContext().getResources().getString(R.string.default_progress_dialog_text), true, true, cancelListener);
                    }
                });

                final List<LordedexMeMessage> currentContactFileMessages = new ArrayList<LordedexMeMessage>();
                if (numbersArray != null) {
                    for (String number : numbersArray) {
                        if (number.toLowerCase().startsWith("gid")){
                        } else if(number.toLowerCase().startsWith("pid")){
                        }
                        // Queries every number with the same key and type; results are
                        // concatenated in array order, and nothing removes duplicates across
                        // numbers.
                        List<LordedexMeMessage> messages = Engine.getInstance().getStorageService().getConversationFiles(
                                number, searchKey, mediaType);
                        currentContactFileMessages.addAll(messages);
                    }
                }
                // getLordedexMeFileInfo is called for each message here, on the worker thread,
                // before the list reaches the adapter on the main thread.
                for (LordedexMeMessage m : currentContactFileMessages) {
                    m.getLordedexMeFileInfo();
                }
                // This check skips the post once the fragment is gone; the flag is checked again
                // inside, because onDestroy can run between posting and running.
                if (isRunning) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isRunning || generation != queryGeneration) {
                                return;
                            }
                            // A new adapter built with the application context replaces the
                            // previous one on every accepted result.
                            SharedMediaGridAdapter sharedMediaAdapter = new SharedMediaGridAdapter(LordedexMeMainApplication.getContext(), currentContactFileMessages);
                            sharedMediaGridView.setAdapter(sharedMediaAdapter);
                            // MEDIA toggles noMediaLayout and FILE toggles noFileLayout; any other
                            // type leaves both as they are.
                            switch (mediaType) {
                                case MEDIA:
                                    if (sharedMediaAdapter.getCount() > 0) {
                                        noMediaLayout.setVisibility(View.GONE);
                                    } else {
                                        noMediaLayout.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                case FILE:
                                    if (sharedMediaAdapter.getCount() > 0) {
                                        noFileLayout.setVisibility(View.GONE);
                                    } else {
                                        noFileLayout.setVisibility(View.VISIBLE);
                                    }
                                    break;
                            }
                            // Reached only by the latest query while the fragment is alive; a
                            // superseded or late query returns above without dismissing.
                            ProgressDialogUtils.dismissCurrentDialog();
                        }
                    });
                }
            }
        });
        thread.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared on the main thread after super.onDestroy; any posted result that runs later
        // returns without touching the views.
        isRunning = false;
        LordedexMeLog.d(TAG, "onDestroy");

    }
}
