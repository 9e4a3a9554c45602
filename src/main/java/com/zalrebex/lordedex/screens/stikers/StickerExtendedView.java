/*
 * Shows one sticker bucket in one of two modes. If the bucket is downloaded and not info-only,
 * each of its boxes becomes a row of StickerGridItem shown by StickersAdapter in a ListView.
 * Otherwise an info panel shows the title, a preview image and a download button that swaps with a
 * progress display. createView builds the whole view tree in code and must run first in
 * onCreateView, because it assigns every view field the rest uses. Progress reaches the panel
 * through one AwsEventCallback, and a click first asks the server whether the pack is free or
 * purchased before downloading or opening the sticker market.
 */
package com.zalrebex.lordedex.screens.stikers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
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

import androidx.appcompat.widget.AppCompatButton;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.LordedexMeMainApplication;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.StickerMarketActivity;
import com.zalrebex.lordedex.adapter.StickersAdapter;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.utils.ImageLoader;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.lordedex.utils.UIUtils;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.NotificationCenter;
import me.lordedex.core.utils.arch.ServiceResult;
import com.zalrebex.pinngleme.core.model.http.StickerListItem;
import com.zalrebex.pinngleme.core.model.sticker.Bucket;
import com.zalrebex.pinngleme.core.model.sticker.BucketBox;
import com.zalrebex.pinngleme.core.model.sticker.BucketBoxImage;
import com.zalrebex.pinngleme.core.services.aws.interfaces.AwsEventCallback;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeHTTPServices;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStorageService;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;
import com.zalrebex.pinngleme.core.utils.LordedexPermissionUtils;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;

public class StickerExtendedView extends BaseScreen {
    private static final String TAG = StickerExtendedView.class.getSimpleName();

    private ImageLoader imageLoader;
    /**
     * Density suffix appended to the bucket key to form the per-density sticker folder, both for
     * the preview path and for the transfer lookup.
     */
    private String densityName;
    /**
     * Filled in onCreateView from getRealSize; its first entry is the size that the image loader
     * passes to scaleImageMinimum.
     */
    private int[] realSizes;

    private ListView stikersListView;
    private LinearLayout forInfoContainer;

    private AppCompatButton download_btn;
    private ImageView prev_img_v;

    private ProgressBar download_progress_bar;
    private TextView stickerName;
    private TextView download_progress;

    private BroadcastReceiver stickerDownloadReciver;

    /**
     * Sticker id handed to StickersAdapter; newInstance also stores it under "id" in the arguments
     * Bundle.
     */
    private int id;
    /**
     * Bucket shown by this screen; when it is null, onCreateView skips both modes and the adapter
     * gets an empty list.
     */
    private Bucket bucket;


    /**
     * The id goes into both the arguments Bundle and the field, while the bucket is kept only in
     * the field.
     */
    public static StickerExtendedView newInstance(int stickerId, Bucket bucket) {
        StickerExtendedView stickerExtendedView = new StickerExtendedView();
        Bundle args = new Bundle();
        args.putInt("id", stickerId);
        stickerExtendedView.setArguments(args);
        stickerExtendedView.setStickerId(stickerId);
        stickerExtendedView.setStickerBucket(bucket);

        return stickerExtendedView;
    }

    public StickerExtendedView() {
        // Computed from the application context, so it is ready before any view or activity
        // exists.
        densityName = LordedexMeFileUtils.getDensityName(LordedexMeMainApplication.getContext());
        // processBitmap takes a file path, scales it using realSizes[0] and returns null if
        // scaling throws IOException; it relies on onCreateView having set realSizes.
        imageLoader = new ImageLoader(LordedexMeApplication.getContext(), false) {
            protected Bitmap processBitmap(Object data) {
                Bitmap bitmap = null;
                try {
                    bitmap = LordedexMeFileUtils.scaleImageMinimum((String) data, realSizes[0]);
                } catch (IOException e) {
                }
                return bitmap;
            }
        };
    }

    public void setStickerId(int id) {
        this.id = id;
    }

    public int getStickerId() {
        return id;
    }

    /**
     * true is the idle state: the button is shown and the progress text and bar are hidden. false
     * is the downloading state, the reverse. The text and the button sit centred in the same
     * RelativeLayout, so only one of them is visible at a time.
     */
    private void setDownloadAndProgressVisibility(boolean flag) {
        if (flag) {
            download_progress.setVisibility(View.GONE);
            download_progress_bar.setVisibility(View.GONE);
            download_btn.setVisibility(View.VISIBLE);
        } else {
            download_progress.setVisibility(View.VISIBLE);
            download_progress_bar.setVisibility(View.VISIBLE);
            download_btn.setVisibility(View.GONE);
        }
    }


    public void setStickerBucket(Bucket bucket) {
        this.bucket = bucket;
    }

    public Bucket getStickerBucket() {
        return this.bucket;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must come first: every view field used below, such as download_btn and stikersListView,
        // is assigned inside createView.
        View stickerExtendedView  = createView();
        realSizes = LordedexMeUtils.getRealSize(getActivity());
        UIUtils.setButtonTintPressed(download_btn, getActivity(), R.color.app_main_color, R.color.app_gray_2);
        // Stays empty unless the bucket is downloaded and not info-only, so in the info mode the
        // hidden list has no rows.
        ArrayList<ArrayList<StickerGridItem>> layers = new ArrayList<>();
        if (getStickerBucket() != null) {
            // A downloaded bucket that is not info-only shows the sticker rows; every other bucket
            // shows the info panel with the download path.
            if (getStickerBucket().isDownloaded() && !getStickerBucket().isForInfoOnly()) {
                forInfoContainer.setVisibility(View.GONE);
                stikersListView.setVisibility(View.VISIBLE);

                List<BucketBox> bucketBoxes = Engine.getInstance().getLordedexMeStickerService().getAllBucketBoxesByBucketId(getStickerBucket().getId());

                // Each box becomes one row. Each image keeps its x and y position, and its xCount
                // and yCount become the item's width and height.
                for (BucketBox bucketBox : bucketBoxes) {
                    List<BucketBoxImage> bucketBoxImages = bucketBox.getImages();
                    ArrayList<StickerGridItem> list = new ArrayList<>();
                    for (BucketBoxImage bucketBoxImage : bucketBoxImages) {
                        StickerGridItem sgi = new StickerGridItem();
                        sgi.setPosX(bucketBoxImage.getxPosition());
                        sgi.setPosY(bucketBoxImage.getyPosition());
                        sgi.setFileHeight(bucketBoxImage.getyCount());
                        sgi.setFilewidht(bucketBoxImage.getxCount());
                        sgi.setFilePath(bucketBoxImage.getFilePath());
                        list.add(sgi);
                        // The row is added once, after its last image, so each box adds exactly
                        // one row and a box with no images adds none.
                        if (list.size() == bucketBoxImages.size()) {
                            layers.add(list);
                        }
                    }
                }
            } else {
                // The preview lives at STICKERS_DIR + key + density + "/preview.jpg". If it is
                // missing, a single-file download is requested and the DOWNLOAD_SINGL_STICKER
                // observer below shows the image once it arrives.
                File prevstickerFile = new File(LordedexMeStorageService.STICKERS_DIR + getStickerBucket().getKey() + densityName + "/preview.jpg");

                if (prevstickerFile.exists()) {
                    Glide.with(getContext()).load(Uri.fromFile(prevstickerFile)).into(prev_img_v);
                }else{
                    LordedexMeEngine.getInstance().getLordedexMeStickerService().
                            downloadSingleSticker(
                                    getStickerBucket().getKey() + densityName,
                                    "preview.jpg",
                                    "");
                }

                stickerName.setText(getStickerBucket().getTitle());

                // The pack's folder key, archive name and empty group name are captured as finals
                // so the click listener and the transfer lookup use the same values.
                final String stikerKey = getStickerBucket().getKey() + LordedexMeFileUtils.getDensityName(getActivity());
                final String sName = getStickerBucket().getKey() + ".zip";
                final String gName = "";

                // Looks up a transfer already running for the object path "android/" + folder key
                // + "/" + key + ".zip", so a re-created screen attaches its callback to a download
                // still in progress.
                int transferId = getStickerService().getTransferIdFromDownloadingItems("android/" + stikerKey + "/" + sName);
                AwsEventCallback awsCallback = new AwsEventCallback() {

                    @Override
                    public void onCreateId(int id) {

                    }

                    @Override
                    public void onProgress(int id, long bytesCurrent) {
                        // bytesCurrent is treated as a percentage and capped at 100. For example,
                        // 5 becomes " 5%" through %2d, and 140 becomes "100%".
                        long progres = bytesCurrent;
                        if (progres > 100) {
                            progres = 100;
                        }
                        String progressTxt = String.format(Locale.getDefault(), "%2d%%", progres);

                        download_progress.setText(progressTxt);

                        download_progress_bar.setProgress((int) progres);

                        // Any progress event switches to the downloading state, including the
                        // onProgress(-1, 0) that checkIsFreeToDownload sends before its server
                        // call.
                        setDownloadAndProgressVisibility(false);
                    }

                    @Override
                    public void onComplete(int id, String statusString) {
                        // Completion and every failure callback return the panel to its idle state
                        // with the button visible again.
                        setDownloadAndProgressVisibility(true);
                    }

                    @Override
                    public void onFailed(int id) {
                        setDownloadAndProgressVisibility(true);
                    }

                    @Override
                    public void onFetchFailed() {
                        setDownloadAndProgressVisibility(true);
                    }

                    @Override
                    public void onError(int id, Object error) {
                        setDownloadAndProgressVisibility(true);
                    }

                    @Override
                    public void onLowMemory(int id) {
                        setDownloadAndProgressVisibility(true);
                    }
                };
                // The same callback is registered for the existing transfer and passed on to a new
                // download, so both update these views.
                getStickerService().registerAwsCallback(transferId, awsCallback);

                // On a click while offline, a not-connected message is shown. Without storage
                // permission the click ends with nothing else done. Otherwise, the server check
                // decides between downloading and opening the market.
                this.download_btn.setOnClickListener(v -> {
                    if (Engine.getInstance().getNetworkService().isOnline()) {
                        if (!LordedexPermissionUtils.hasPermission(getContext(), LordedexPermissionUtils.Z_PERMISSIONS_REQUEST_STORAGE, true, null)) {
                            return;
                        }

                        // The bucket key is passed as the groupId used for the server request and
                        // the market selection.
                        checkIsFreeToDownload(stikerKey, sName, gName, getStickerBucket().getKey(), getActivity(), awsCallback);

                    } else {
                        showInfoMessage(R.string.not_connected);
                    }
                });


                forInfoContainer.setVisibility(View.VISIBLE);
                stikersListView.setVisibility(View.GONE);
            }
        }
        // Built in both modes; in the info mode it receives the empty layers list while the list
        // view stays hidden.
        final StickersAdapter adapter = new StickersAdapter(LordedexMeMainApplication.getContext(), layers, getActivity(), getStickerId());
        stikersListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        stickerDownloadReciver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean downloadComplite = intent.getBooleanExtra("download_complite", false);
                if (downloadComplite) {
                    String fileName = intent.getStringExtra("fileName");
                    if (!fileName.equals("preview.jpg")) {
                        return;
                    }
                    File prevstickerFile = new File(LordedexMeStorageService.STICKERS_DIR + getStickerBucket().getKey() + densityName + "/preview.jpg");
                    if (prevstickerFile.exists()) {
                        Bitmap myBitmap = BitmapFactory.decodeFile(prevstickerFile.getAbsolutePath());
                        prev_img_v.setImageBitmap(myBitmap);
                    }
                }
            }
        };

        // Ignores data that is not an Intent, downloads that are not complete, files other than
        // preview.jpg and a null bucket; otherwise it decodes the preview from disk into
        // prev_img_v.
        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.DOWNLOAD_SINGL_STICKER, data -> {
            Intent intent = null;
            if (data instanceof Intent) {
                intent = (Intent) data;
            }
            if (intent == null) return Unit.INSTANCE;

            boolean downloadComplite = intent.getBooleanExtra("download_complite", false);
            if (downloadComplite) {
                String fileName = intent.getStringExtra("fileName");
                if (!fileName.equals("preview.jpg") || getStickerBucket() == null) {
                    return Unit.INSTANCE;
                }
                File prevstickerFile = new File(LordedexMeStorageService.STICKERS_DIR + getStickerBucket().getKey() + densityName + "/preview.jpg");
                if (prevstickerFile.exists()) {
                    Bitmap myBitmap = BitmapFactory.decodeFile(prevstickerFile.getAbsolutePath());
                    prev_img_v.setImageBitmap(myBitmap);
                }
            }
            return Unit.INSTANCE;
        });

        return stickerExtendedView;
    }

    @SuppressWarnings("deprecation")
    private View createView() {
        RelativeLayout rmainLiayout = new RelativeLayout(this.getContext());
        // From API 23 the theme-aware getColor is used, and older devices use the deprecated form,
        // which is why the method suppresses deprecation warnings.
        if(Build.VERSION.SDK_INT >= 23){
            rmainLiayout.setBackgroundColor(getResources().getColor(R.color.color_white, this.getContext().getTheme()));
        }else {
            rmainLiayout.setBackgroundColor(getResources().getColor(R.color.color_white));
        }

        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT in all the layout params built here.
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(-1, -1);
        rlParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rmainLiayout.setLayoutParams(rlParams);

        //List view
        stikersListView = new ListView(this.getContext());
        stikersListView.setId(R.id.stickers_list_view);
        stikersListView.setClickable(false);
        if(Build.VERSION.SDK_INT >= 21){
            stikersListView.setDivider(getResources().getDrawable(R.color.color_dark_gray_full_trans, this.getContext().getTheme()));
        }else {
            stikersListView.setDivider(getResources().getDrawable(R.color.color_dark_gray_full_trans));
        }
        // Hidden until onCreateView chooses the downloaded mode.
        stikersListView.setVisibility(View.GONE);

        RelativeLayout.LayoutParams stikersListViewLayoutParm = new RelativeLayout.LayoutParams(-1, -1);
        stikersListView.setLayoutParams(stikersListViewLayoutParm);
        rmainLiayout.addView(stikersListView);



        // for information
        forInfoContainer = new LinearLayout(this.getContext());
        forInfoContainer.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams infoContainerLayoutParams = new RelativeLayout.LayoutParams(-1, -1);
        infoContainerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        infoContainerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        forInfoContainer.setLayoutParams(infoContainerLayoutParams);
        rmainLiayout.addView(forInfoContainer);

        //Progress bar
        download_progress_bar = new ProgressBar(this.getContext(), null, android.R.attr.progressBarStyleHorizontal);
        if(Build.VERSION.SDK_INT >= 21){
            download_progress_bar.setProgressDrawable(getResources().getDrawable(R.drawable.custom_progress_bar_horizontal, this.getContext().getTheme()));
        }else {
            download_progress_bar.setProgressDrawable(getResources().getDrawable(R.drawable.custom_progress_bar_horizontal));
        }
        download_progress_bar.setMinimumHeight(LordedexMeUtils.dpToPx(2));
        // A maximum of 100 matches the percentage that onProgress clamps to 100.
        download_progress_bar.setMax(100);
        download_progress_bar.setVisibility(View.GONE);

        RelativeLayout.LayoutParams progress_bar_layout_params = new RelativeLayout.LayoutParams(-1, LordedexMeUtils.dpToPx(2));
        download_progress_bar.setLayoutParams(progress_bar_layout_params);
        forInfoContainer.addView(download_progress_bar);

        // Sticker name
        stickerName = new TextView(this.getContext());
        if(Build.VERSION.SDK_INT >= 23){
            stickerName.setTextColor(getResources().getColor(R.color.color_text_dark, this.getContext().getTheme()));
        }else {
            stickerName.setTextColor(getResources().getColor(R.color.color_text_dark));
        }
        stickerName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        LinearLayout.LayoutParams sticker_name_layout_params = new LinearLayout.LayoutParams(-2, -2);
        sticker_name_layout_params.setMargins(0,LordedexMeUtils.dpToPx(12),0,LordedexMeUtils.dpToPx(2));
        sticker_name_layout_params.gravity = Gravity.CENTER_HORIZONTAL;
        stickerName.setLayoutParams(sticker_name_layout_params);

        forInfoContainer.addView(stickerName);

        // Slot that holds download_progress and download_btn centred on top of each other;
        // setDownloadAndProgressVisibility shows one of them.
        RelativeLayout relativeLayout = new RelativeLayout(this.getContext());
        relativeLayout.setMinimumHeight(LordedexMeUtils.dpToPx(50));
        RelativeLayout.LayoutParams rl_params = new RelativeLayout.LayoutParams(-1, -2);
        rl_params.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayout.setLayoutParams(rl_params);
        forInfoContainer.addView(relativeLayout);

        // Download progress
        download_progress = new TextView(this.getContext());
        if(Build.VERSION.SDK_INT >= 23){
            download_progress.setTextColor(getResources().getColor(R.color.app_main_color, this.getContext().getTheme()));
        }else {
            download_progress.setTextColor(getResources().getColor(R.color.app_main_color));
        }
        download_progress.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        RelativeLayout.LayoutParams pr_layout_params = new RelativeLayout.LayoutParams(-2, -2);
        pr_layout_params.addRule(RelativeLayout.CENTER_IN_PARENT);
        download_progress.setLayoutParams(pr_layout_params);
        relativeLayout.addView(download_progress);

        // Download button
        download_btn = new AppCompatButton(this.getContext());
        if(Build.VERSION.SDK_INT >= 23){
            download_btn.setTextColor(getResources().getColor(R.color.color_white, this.getContext().getTheme()));
        }else {
            download_btn.setTextColor(getResources().getColor(R.color.color_white));
        }
        download_btn.setText(getResources().getString(R.string.download_button_txt).toUpperCase());

        RelativeLayout.LayoutParams download_btn_layout_params = new RelativeLayout.LayoutParams(-2, -2);
        download_btn_layout_params.addRule(RelativeLayout.CENTER_IN_PARENT);
        download_btn.setLayoutParams(download_btn_layout_params);
        relativeLayout.addView(download_btn);

        // Preview image
        ScrollView prev_img_scroll_v = new ScrollView(this.getContext());
        // The scroll view fills the rest of the panel, and the image uses the full width with
        // adjustViewBounds, so a tall preview can be scrolled.
        prev_img_scroll_v.setFillViewport(true);
        LinearLayout.LayoutParams scroll_layout_params = new LinearLayout.LayoutParams(-1, -1);
        prev_img_scroll_v.setLayoutParams(scroll_layout_params);
        forInfoContainer.addView(prev_img_scroll_v);
        prev_img_v = new ImageView(this.getContext());
        prev_img_v.setAdjustViewBounds(true);
        RelativeLayout.LayoutParams prev_img_v_layout_params = new RelativeLayout.LayoutParams(-1, -2);
        prev_img_v.setLayoutParams(prev_img_v_layout_params);
        prev_img_scroll_v.addView(prev_img_v);

        return rmainLiayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with addObserver in onCreateView, so the handler stops setting this screen's image
        // once the view is destroyed.
        NotificationCenter.INSTANCE.removeObserver(this, NotificationCenter.NotificationType.DOWNLOAD_SINGL_STICKER);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Marks the bucket seen the first time the page becomes visible. Both the stored flag and
        // the in-memory bucket change, so later visibility calls skip this step.
        if(isVisibleToUser && getStickerBucket() != null && !getStickerBucket().isStickerSeen()) {
            getStickerService().setBucketSeenByKey(getStickerBucket().getId(), true);
            getStickerBucket().setStickerSeen(true);
        }
    }

    /**
     * Runs the free-or-purchased check for pack groupId off the main thread, then either starts
     * the bucket download with awsCallback or sends the user to the sticker market.
     */
    private void checkIsFreeToDownload(final String stickerKey, final String sName, final String gName,
                                       final int groupId, final Activity activity, final AwsEventCallback awsCallback) {
        // start proccess in backgroud
        new AsyncTask<Void, Void, ServiceResult<StickerListItem>>() {

            @Override
            protected void onPreExecute() {
                if (awsCallback != null) {
                    // Shows the progress display at 0% while the server is being asked.
                    awsCallback.onProgress(-1, 0);
                }
            }

            @Override
            protected ServiceResult<StickerListItem> doInBackground(Void... params) {
                // Uses the stored language code, or, when it is "default", the device language
                // passed through checkLocaleLanguage.
                String lang = getConfigurationService().getString(LordedexMeConstants.LANGUAGE_CODE, "default");
                if ("default".equals(lang)) {
                    String language = Locale.getDefault().getLanguage();
                    language = LordedexMeEngineUtils.checkLocaleLanguage(language);
                    lang = language;
                }
                return LordedexMeHTTPServices.getInstance().getStickerPackage(String.valueOf(groupId), lang, false, "android");
            }

            @Override
            protected void onPostExecute(ServiceResult<StickerListItem> result) {
                super.onPostExecute(result);
                // A null result or empty body counts as a connection or system error. No download
                // starts, and the button is shown again.
                if (result != null && result.getBody() != null) {
                    StickerListItem resstickerListItem = result.getBody();
                    boolean isFree = resstickerListItem.getFree();
                    boolean isPurchased = resstickerListItem.getPurchased();
                    // A free or already purchased pack starts the bucket download, which reports
                    // through the same callback.
                    if (isFree || isPurchased) {
                        getStickerService().loadStickersBucket(stickerKey, sName, gName, groupId, activity, awsCallback);
                    } else {
                        // Otherwise, only while an activity exists and this fragment is visible,
                        // the panel is reset, the pack id is saved under STICKERS_GROUP_ID for the
                        // market and StickerMarketActivity opens in a new task.
                        if (activity != null && StickerExtendedView.this.isVisible()) {
                            if (awsCallback != null) {
                                awsCallback.onFailed(-1);
                            }
                            Engine.getInstance().getConfigurationService().putInt(LordedexMeConstants.STICKERS_GROUP_ID, groupId);
                            Intent intent = new Intent(activity, StickerMarketActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        }
                    }
                } else {
                    if (awsCallback != null) {
                        awsCallback.onFailed(-1);
                    }
                    showCustomAlert(R.string.not_connected_system_error);
                }
            }
        }.executeOnExecutor(LordedexMeApplication.getInstance().getExecutorSticker());
    }
}
