/*
 * Shows one tab of sticker packs. onCreateView reads the tab id from the arguments and starts
 * downloadList, which fetches the tab on a background executor, sorts it by position and refills
 * the list the adapter shares once back on the main thread. NotificationCenter observers
 * registered with this fragment as owner refresh rows when a sticker downloads, a pack is deleted,
 * becomes ready or is purchased; onDestroyView removes all four. A row click stores the pack id in
 * configuration, sets screen state 3 and opens StickerMarketActivity.
 */
package com.zalrebex.lordedex.screens.stikers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.StickerMarketActivity;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.NotificationCenter;
import me.lordedex.core.utils.arch.ServiceResult;
import com.zalrebex.pinngleme.core.model.http.StickerListItem;
import com.zalrebex.pinngleme.core.model.http.StickersServiceResultItem;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeHTTPServices;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;

public class StickersListFragment extends BaseScreen {

    /**
     * Argument key under which the caller passes the tab id; onCreateView reads it with getString.
     */
    public static final String SELECTION_TAB_LIST = "SELECTION_TAB_LIST";
    private final static String TAG = StickersListFragment.class.getCanonicalName();
    private String tabId;
    /**
     * The very list instance handed to the adapter, so refilling it changes what the RecyclerView
     * shows; it is only changed in onPostExecute on the main thread, followed by a notify.
     */
    private ArrayList<StickerListItem> mStickersList;
    private ListView stickersListView;
    private StickersListRecyclerViewAdapter stickersListRecyclerViewAdapter;
    private RecyclerView rvStickerList;
    private BroadcastReceiver stickerDownloadReciver;
    private BroadcastReceiver stickerBucketIsReady;
    private BroadcastReceiver stickerBucketIsPurchased;
    private FrameLayout progressLayout;


    /**
     * The canonical class name doubles as the screen id.
     */
    public StickersListFragment() {
        super();
        setScreenType(SCREEN_TYPE.STICKERS_LIST);
        setScreenId(TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.stickers_list_fragment, container, false);
        Bundle args = getArguments();
        // The list must exist before the adapter is built, because the adapter keeps this
        // reference rather than a copy.
        mStickersList = new ArrayList<>();


        progressLayout = view.findViewById(R.id.progress_layout_id);
        stickersListView = view.findViewById(R.id.stickers_list_view);
        rvStickerList = view.findViewById(R.id.stickers_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rvStickerList.setLayoutManager(layoutManager);
        stickersListRecyclerViewAdapter = new StickersListRecyclerViewAdapter(getContext(), mStickersList);
        rvStickerList.setAdapter(stickersListRecyclerViewAdapter);
        // Assumes the arguments Bundle was supplied; getArguments returns null otherwise.
        this.tabId = args.getString(SELECTION_TAB_LIST);

        // progressLayout is already assigned here, which downloadList needs because it shows the
        // spinner at once.
        downloadList(tabId);

        // Refreshes every row, but only when the "download_complite" extra is true; a missing
        // extra counts as false.
        stickerDownloadReciver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean isSave = intent.getBooleanExtra("download_complite", false);
                if (!isSave) {
                    return;
                }
                if (stickersListRecyclerViewAdapter != null) {
                    stickersListRecyclerViewAdapter.notifyDataSetChanged();
                }
            }
        };

        // Only an Intent payload is handled; anything else returns early. On a completed download,
        // only rows whose pack id, as a string, equals the "bucket_id" extra are rebound.
        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.DOWNLOAD_SINGL_STICKER, o -> {
            Intent intent;
            if (o instanceof Intent) {
                intent = (Intent) o;
            } else {
                intent = null;
            }
            if (intent == null) {
                return Unit.INSTANCE;
            }
            boolean isSave = intent.getBooleanExtra("download_complite", false);
            if (isSave) {
                String id = intent.getStringExtra("bucket_id");
                if (stickersListRecyclerViewAdapter != null) {
                    stickersListRecyclerViewAdapter.updateItemByBucketId(id);
                }
            }
            return Unit.INSTANCE;
        });

        // Refreshes only when the payload Intent carries the action "STICKER_DELETED"; other
        // actions are ignored.
        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.STICKER_DELETED, o -> {
            Intent intent;
            if (o instanceof Intent) {
                intent = (Intent) o;
            } else {
                intent = null;
            }
            if (intent == null) {
                return Unit.INSTANCE;
            }
            String intentFiltrer = intent.getAction();

            if (intentFiltrer.equals("STICKER_DELETED")) {
                if (stickersListRecyclerViewAdapter != null) {
                    stickersListRecyclerViewAdapter.notifyDataSetChanged();
                }
            }
            return Unit.INSTANCE;
        });

        stickerBucketIsReady = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                stickersListRecyclerViewAdapter.notifyDataSetChanged();
            }
        };

        // Any payload triggers a full refresh; the adapter is already set by this point in
        // onCreateView.
        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.STICKER_BUCKET_IS_READY, o -> {
            stickersListRecyclerViewAdapter.notifyDataSetChanged();
            return Unit.INSTANCE;
        });

        stickerBucketIsPurchased = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };

        // A purchase changes price, check mark and get-free visibility, so every row is rebound.
        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.STICKER_BUCKET_PURCHASED, o -> {
            if (stickersListRecyclerViewAdapter != null) {
                stickersListRecyclerViewAdapter.notifyDataSetChanged();
            }
            return Unit.INSTANCE;
        });

        // The clicked position indexes mStickersList directly; state 3 in the activity arguments
        // tells the market screen which view to open.
        stickersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                getConfigurationService().putInt(LordedexMeConstants.STICKERS_GROUP_ID, mStickersList.get(position).getStickerPackageId());
                Intent intent = new Intent(getActivity(), StickerMarketActivity.class);
                getActivityArgs().putInt("com.zalrebex.lordedex.STICKERS_SCREEN_STATE", 3);
                getActivity().startActivity(intent);
            }
        });

        return view;
    }

    /**
     * Shows the progress layout, then runs the fetch on the application's sticker executor rather
     * than the default AsyncTask pool. The result reaches the shared list only in onPostExecute,
     * so the background thread never touches the adapter's data.
     */
    private void downloadList(final String tabName) {
        progressLayout.setVisibility(View.VISIBLE);

        new AsyncTask<Void, Void, ServiceResult<StickersServiceResultItem>>() {
            private List<StickerListItem> loadedList;

            @Override
            protected ServiceResult<StickersServiceResultItem> doInBackground(Void... voids) {
                String countries = "";
                // "default" is a sentinel meaning no language chosen; it is replaced by the device
                // locale's language code after checkLocaleLanguage adjusts it.
                String languageCode = getConfigurationService().getString(LordedexMeConstants.LANGUAGE_CODE, "default");
                // Country filter falls back to an empty string when none is stored.
                countries = getConfigurationService().getString(LordedexMeConstants.STICKER_COUNTRY_CODE, "");
                if (languageCode.equals("default")) {
                    languageCode = Locale.getDefault().getLanguage();
                    languageCode = LordedexMeEngineUtils.checkLocaleLanguage(languageCode);
                }
                ServiceResult<StickersServiceResultItem> result = LordedexMeHTTPServices.getInstance().getStickersTabList(tabName, "android", languageCode, countries, false);
                if (result != null) {
                    List<StickerListItem> list = result.getBody().getStickers();
                    if (list.size() > 0) {
                        // Ascending by position; for example positions 3, 1, 2 come out as 1, 2,
                        // 3. Lists of size 0 skip sorting.
                        Collections.sort(list, new Comparator<StickerListItem>() {
                            @Override
                            public int compare(StickerListItem o1, StickerListItem o2) {
                                return o1.getPosition() - o2.getPosition();
                            }
                        });
                    }
                    // The sorted list is kept here and copied into the shared list on the main
                    // thread in onPostExecute.
                    loadedList = list;
                }
                return result;
            }

            @Override
            protected void onPostExecute(ServiceResult<StickersServiceResultItem> result) {
                super.onPostExecute(result);
                // On a null result the spinner stays visible and the previous list is kept.
                if (result != null) {
                    // Clear then addAll keeps the same list object, so the adapter sees the new
                    // items without a new reference.
                    mStickersList.clear();
                    mStickersList.addAll(loadedList);
                    progressLayout.setVisibility(View.GONE);
                    if (stickersListRecyclerViewAdapter != null) {
                        stickersListRecyclerViewAdapter.notifyDataSetChanged();
                    }
                }
            }
        }.executeOnExecutor(LordedexMeApplication.getInstance().getExecutorSticker());
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Observers were registered with this fragment as owner in onCreateView; removing them
        // here keeps them from touching the adapter of a destroyed view, and the next onCreateView
        // registers them again.
        NotificationCenter.INSTANCE.removeObserver(this, NotificationCenter.NotificationType.DOWNLOAD_SINGL_STICKER);
        NotificationCenter.INSTANCE.removeObserver(this, NotificationCenter.NotificationType.STICKER_BUCKET_IS_READY);
        NotificationCenter.INSTANCE.removeObserver(this, NotificationCenter.NotificationType.STICKER_BUCKET_PURCHASED);
        NotificationCenter.INSTANCE.removeObserver(this, NotificationCenter.NotificationType.STICKER_DELETED);
    }
}
