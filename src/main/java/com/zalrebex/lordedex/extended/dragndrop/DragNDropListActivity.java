/*
 * Screen that lists downloaded sticker buckets for reordering, hiding and deletion, and offers to
 * restore purchased buckets that are not yet on the device. onCreate fills the list from the
 * sticker service, attaches the adapter and drag listeners, and then fetches purchased bucket keys
 * in the background. That result decides whether the restore controls or a no-stickers message
 * appear. Restore creates or updates placeholder buckets and starts their downloads. A broadcast
 * receiver registered in onResume rebuilds the list as downloads finish. onPause saves every
 * listed bucket, broadcasts the ready event and unregisters the receiver.
 */
package com.zalrebex.lordedex.extended.dragndrop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.LordedexMeMainApplication;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.sms.AppModeNotifierActivity;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.NotificationCenter;
import me.lordedex.core.utils.arch.ServiceResult;
import com.zalrebex.pinngleme.core.model.sticker.Bucket;
import com.zalrebex.pinngleme.core.services.LordedexMeStickerService;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeHTTPServices;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;

import java.util.ArrayList;
import java.util.List;

public class DragNDropListActivity extends AppModeNotifierActivity {
	/**
	 * Replaced by a new adapter each time updateStickersList runs.
	 */
	private DragNDropAdapter dragNDropAdapter;
	/**
	 * Created once in onCreate, then cleared and refilled in place; each adapter shares this same
	 * list.
	 */
	private List<Bucket> bucketsList;
    private BroadcastReceiver updateDragNDropList;
    private LinearLayout progressLayout;
    private ListView listView;
    /**
     * These three are the restore controls in the activity layout itself, as opposed to the
     * same-id copies inside the list footer.
     */
    private ImageView firstLineIdGoneList;
    private ImageView secondLineIdGoneList;
    private RelativeLayout restorePurchaseGoneList;
    private LinearLayout infoTextView;
    /**
     * Null until the purchased-list request returns a body.
     */
    private List<Integer> purchasedBucketList;
    /**
     * Purchased keys minus the keys of buckets already listed; set only when the purchased-list
     * request returns a body.
     */
    private List<Integer> notYetDownloadedBucketList;
    private ImageView firstLineId;
    private ImageView secondLineId;
    private RelativeLayout restorePurchase;

    protected LordedexMeStickerService getLordedexMeStickerService() {
        return Engine.getInstance().getLordedexMeStickerService();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dragndroplistview);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setShowHideAnimationEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(R.string.title_stickers_settings);
        listView =  findViewById(android.R.id.list);
        // The footer holds one set of restore controls; the same ids are found again in the
        // activity layout below, and they resolve to different views.
        LinearLayout restorePurchaseLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.footer_layout,
                null);
        infoTextView = (LinearLayout) findViewById(R.id.info_text_view);
        firstLineId = (ImageView)restorePurchaseLayout.findViewById(R.id.first_line_id);
        secondLineId = (ImageView) restorePurchaseLayout.findViewById(R.id.second_line_id);
        restorePurchase = (RelativeLayout) restorePurchaseLayout.findViewById(R.id.restore_purchase);
        firstLineIdGoneList = (ImageView)findViewById(R.id.first_line_id);
        secondLineIdGoneList = (ImageView) findViewById(R.id.second_line_id);
        restorePurchaseGoneList = (RelativeLayout) findViewById(R.id.restore_purchase);
        progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
        bucketsList = new ArrayList<>();
        // Must run after bucketsList is created and listView is found, because it fills the former
        // and sets the adapter on the latter.
        updateStickersList();
        // On KitKat and later the restore controls ride in the list footer; below that, the footer
        // is not added to the list and its controls are only marked visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            listView.addFooterView(restorePurchaseLayout, null, false);
        } else {
            firstLineId.setVisibility(View.VISIBLE);
            secondLineId.setVisibility(View.VISIBLE);
            restorePurchase.setVisibility(View.VISIBLE);
        }
        // Drag, drop and remove callbacks are wired only when the layout supplies a
        // DragNDropListView.
        if (listView instanceof DragNDropListView) {
            ((DragNDropListView) listView).setDropListener(mDropListener);
            ((DragNDropListView) listView).setRemoveListener(mRemoveListener);
            ((DragNDropListView) listView).setDragListener(mDragListener);
        }
        // Runs after the list is filled, so the result is compared against the downloaded buckets.
        getPurchasedStickersList();
        // The footer controls and the in-layout controls share one click handler.
        restorePurchase.setOnClickListener(restoreClickListener);
        restorePurchaseGoneList.setOnClickListener(restoreClickListener);
    }

    private View.OnClickListener restoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            restoreClickhangler(v);
        }
    };

    /**
     * Shows progress and disables the tapped control, then for each missing key saves a
     * placeholder bucket and starts its download. If any missing key is already in the service's
     * downloading items, the method returns at once, leaving progress shown and the control
     * disabled.
     */
    private void restoreClickhangler(View v) {
        progressLayout.setVisibility(View.VISIBLE);
        v.setEnabled(false);
        for (int i = 0; i < notYetDownloadedBucketList.size(); i++) {
            int notYetDownloadedBucketKey = notYetDownloadedBucketList.get(i);
            // stop as soon as a purchased bucket is already being downloaded
            for (int j = 0; j < getLordedexMeStickerService().getDownloadingItems().size(); j++) {
                if (getLordedexMeStickerService().getDownloadingItems().get(j).getGroupId() == notYetDownloadedBucketKey) {
                    return;
                }
            }
            // A bucket the service already knows is updated with saveBucketWithAllData; an unknown
            // key gets a new bucket saved with saveBucket.
            Bucket bucket = getLordedexMeStickerService().getBucketByKey(notYetDownloadedBucketKey);
            if (bucket != null){
                bucket.setDownloaded(false);
                bucket.setForInfoOnly(true);
                bucket.setFake(false);
                bucket.setKey(notYetDownloadedBucketKey);
                bucket.setShow(true);
                bucket.setTitle(notYetDownloadedBucketKey + "");
                // The path is the key, then the density name, then the key again.
                bucket.setPath(notYetDownloadedBucketKey + LordedexMeFileUtils.getDensityName(LordedexMeMainApplication.getContext()) + notYetDownloadedBucketKey);
                getLordedexMeStickerService().saveBucketWithAllData(bucket);
            } else {
                Bucket bucketForLoad = new Bucket();
                bucketForLoad.setDownloaded(false);
                bucketForLoad.setForInfoOnly(true);
                bucketForLoad.setFake(false);
                bucketForLoad.setKey(notYetDownloadedBucketKey);
                bucketForLoad.setShow(true);
                bucketForLoad.setTitle(notYetDownloadedBucketKey + "");
                bucketForLoad.setPath(notYetDownloadedBucketKey + LordedexMeFileUtils.getDensityName(LordedexMeMainApplication.getContext()) + notYetDownloadedBucketKey);
                getLordedexMeStickerService().saveBucket(bucketForLoad);
            }
            // Requests the key plus density name as the bucket name and the key plus ".zip" as the
            // file; for example, key 3005 asks for "3005.zip".
            getLordedexMeStickerService().loadStickersBucket(String.valueOf(notYetDownloadedBucketList.get(i)) + LordedexMeFileUtils.getDensityName(LordedexMeMainApplication.getContext()), notYetDownloadedBucketList.get(i) + ".zip", "", notYetDownloadedBucketList.get(i), this, null);
        }
    }

    private DropListener mDropListener = new DropListener() {
        @Override
        public void onDrop(int from, int to) {
            // The adapter only changes the list, so the rows are redrawn here.
            dragNDropAdapter.onDrop(from, to);
            listView.invalidateViews();
        }
    };

    private RemoveListener mRemoveListener = new RemoveListener() {
        @Override
        public void onRemove(int which) {
            dragNDropAdapter.onRemove(which);
            listView.invalidateViews();
        }
    };

    /**
     * Builds a new receiver on every resume, paired with the unregister in onPause. It acts only
     * when the ready extra is true. While downloads remain, it only rebuilds the list. Once none
     * remain, it also hides progress and the footer controls and fetches the purchase list again
     * to recompute what is missing.
     */
    private void initBroadcastListener() {
        updateDragNDropList = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                boolean isReady = intent.getBooleanExtra(LordedexMeConstants.UPDATE_VIEW_AFTER_DOWNLOAD, false);
                if (isReady) {
                    if (getLordedexMeStickerService().getDownloadingItems().size() > 0) {
                        updateStickersList();
                    } else {
                        updateStickersList();
                        progressLayout.setVisibility(View.GONE);
                        firstLineId.setVisibility(View.GONE);
                        secondLineId.setVisibility(View.GONE);
                        restorePurchase.setVisibility(View.GONE);
                        getPurchasedStickersList();
                    }
                }
            }
        };
        registerReceiver(updateDragNDropList, new IntentFilter(LordedexMeConstants.STICKER_BUCKET_IS_READY));
    }

    /**
     * Keeps only buckets marked downloaded, then attaches a fresh adapter over the refilled list.
     */
    private void updateStickersList() {
        List<Bucket> allBucketsList = getLordedexMeStickerService().getAllBuckets();
        bucketsList.clear();
        for (int j = 0; j < allBucketsList.size(); j++) {
            Bucket bucket = allBucketsList.get(j);
            if(bucket.isDownloaded())
                bucketsList.add(allBucketsList.get(j));
        }
        dragNDropAdapter = new DragNDropAdapter(this, bucketsList);
        listView.setAdapter(dragNDropAdapter);
    }

    private void getPurchasedStickersList() {
        // The request runs on the sticker executor; onPostExecute runs on the UI thread, where
        // views may be touched.
        new AsyncTask<Void, Void, ServiceResult<List<Integer>>>() {

            @Override
            protected ServiceResult<List<Integer>> doInBackground(Void... params) {
                ServiceResult<List<Integer>> result = LordedexMeHTTPServices.getInstance().getPurchasedStickersList(false);
                return result;
            }

            protected void onPostExecute(ServiceResult<List<Integer>> response) {
                super.onPostExecute(response);
                // A missing response or body leaves both key lists as they were, so they are null
                // if no earlier request succeeded.
                if (response == null || response.getBody() == null) return;
                purchasedBucketList = response.getBody();
                notYetDownloadedBucketList = new ArrayList<Integer>(purchasedBucketList);
                if (purchasedBucketList != null) {
                    if (purchasedBucketList.size() > 0) {
                        for (int i = 0; i < bucketsList.size(); i++) {
                            // With purchased keys [10,20,30] and listed bucket keys 10 and 30, the
                            // missing list becomes [20], and the restore controls are shown.
                            if (purchasedBucketList.contains(bucketsList.get(i).getKey())) {
                                // Boxing with Integer.valueOf selects remove(Object), which
                                // removes by value, instead of remove(int), which would remove by
                                // index.
                                notYetDownloadedBucketList.remove(Integer.valueOf(bucketsList.get(i).getKey()));
                            }
                        }
                        if (notYetDownloadedBucketList.size() > 0) {
                            showRestorePurchased();
                        } else {
                            firstLineIdGoneList.setVisibility(View.GONE);
                            secondLineIdGoneList.setVisibility(View.GONE);
                            restorePurchaseGoneList.setVisibility(View.GONE);
                        }
                    } else if (bucketsList == null) {
                        showNoStickersPurchased();
                    } else if (bucketsList.size() == 0) {
                        showNoStickersPurchased();
                    }
                }
            }
        }.executeOnExecutor(LordedexMeApplication.getInstance().getExecutorSticker());
    }

    /**
     * Hides the footer restore controls and shows the informational text.
     */
    private void showNoStickersPurchased() {
        firstLineId.setVisibility(View.GONE);
        secondLineId.setVisibility(View.GONE);
        restorePurchase.setVisibility(View.GONE);
        infoTextView.setVisibility(View.VISIBLE);
    }

    private void showRestorePurchased() {
        // ListView.getCount includes footer rows, so on KitKat and later the footer alone makes
        // the count at least 1, and the in-layout copies are hidden.
        if (listView.getCount() == 0) {
            firstLineIdGoneList.setVisibility(View.VISIBLE);
            secondLineIdGoneList.setVisibility(View.VISIBLE);
            restorePurchaseGoneList.setVisibility(View.VISIBLE);
        } else {
            firstLineIdGoneList.setVisibility(View.GONE);
            secondLineIdGoneList.setVisibility(View.GONE);
            restorePurchaseGoneList.setVisibility(View.GONE);
        }
        // On KitKat and later the footer copy is shown; below that, the in-layout copy is shown
        // regardless of the check above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            firstLineId.setVisibility(View.VISIBLE);
            secondLineId.setVisibility(View.VISIBLE);
            restorePurchase.setVisibility(View.VISIBLE);
        } else {
            firstLineIdGoneList.setVisibility(View.VISIBLE);
            secondLineIdGoneList.setVisibility(View.VISIBLE);
            restorePurchaseGoneList.setVisibility(View.VISIBLE);
        }
        infoTextView.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration happens on each resume because onPause always unregisters.
        initBroadcastListener();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Re-reads each listed bucket from the service by key and saves it with all its data.
        for (int i = 0; i < bucketsList.size(); i++) {
            Bucket bucket = getLordedexMeStickerService().getBucketByKey(bucketsList.get(i).getKey());
            getLordedexMeStickerService().saveBucketWithAllData(bucket);
        }
        // Announces that the bucket list is ready, both as a system broadcast and through
        // NotificationCenter, before this screen's own receiver is unregistered.
        Intent intent = new Intent(LordedexMeConstants.STICKER_BUCKET_IS_READY);
        intent.putExtra(LordedexMeConstants.UPDATE_VIEW_AFTER_DOWNLOAD, true);
        LordedexMeApplication.getContext().sendBroadcast(intent);
        NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.STICKER_BUCKET_IS_READY, intent);
        unregisterReceiver(updateDragNDropList);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar home arrow closes the screen.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The fields keep the row background between onStartDrag and onStopDrag, so the two calls must
     * come in that order.
     */
    private DragListener mDragListener = new DragListener() {
        int backgroundColor = 0;
        int defaultBackgroundColor;
        Drawable defaultBDrawable;
        @Override
        public void onStartDrag(View itemView) {
            // The original row is hidden while it is dragged.
            itemView.setVisibility(View.INVISIBLE);
            defaultBDrawable = itemView.getBackground();
            // Sets the background's alpha to 200 out of 255 for the drag; onStopDrag restores 255.
            defaultBDrawable.setAlpha(200);
            defaultBackgroundColor = itemView.getDrawingCacheBackgroundColor();
            backgroundColor = Color.argb(220, Color.red(defaultBackgroundColor), Color.green(defaultBackgroundColor), Color.blue(defaultBackgroundColor));
            // setBackground exists only from Jelly Bean on, so older versions use
            // setBackgroundDrawable.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                itemView.setBackgroundDrawable(defaultBDrawable);
            } else {
                itemView.setBackground(defaultBDrawable);
            }
        }

        @Override
        public void onDrag(int x, int y, ListView listView) {
        }

        @Override
        public void onStopDrag(View itemView) {
            itemView.setVisibility(View.VISIBLE);
            // Relies on defaultBDrawable having been set by onStartDrag.
            defaultBDrawable.setAlpha(255);
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                itemView.setBackgroundDrawable(defaultBDrawable);
            } else {
                itemView.setBackground(defaultBDrawable);
            }
        }
    };
}
