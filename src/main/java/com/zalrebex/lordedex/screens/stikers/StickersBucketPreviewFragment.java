/*
 * Shows a preview screen for one sticker pack whose id comes from configuration. It fetches the
 * pack's details over HTTP, shows its preview and avatar images from local storage or requests
 * their download, and switches the buttons between buy, download, delete and purchased states. A
 * purchase starts with a country lookup that picks either a balance-only dialog or a
 * balance-or-SMS dialog; a successful balance purchase broadcasts a purchase event and starts the
 * pack download. NotificationCenter observers are added in onResume and removed in onPause; they
 * refresh the screen when the preview file arrives, when the pack finishes, fails or is deleted,
 * or when a text message mentioning payment arrives. Three AsyncTask fields hold the in-flight
 * network calls so onPause can cancel them.
 */
package com.zalrebex.lordedex.screens.stikers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Telephony;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.LordedexMeMainApplication;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.utils.AlertDialogUtils;
import com.zalrebex.lordedex.utils.AnalyticsEvents;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.model.country.Country;
import me.lordedex.core.utils.arch.ServiceResult;
import me.lordedex.core.utils.arch.ServiceResultEnum;
import com.zalrebex.pinngleme.core.model.http.StickerListItem;
import com.zalrebex.pinngleme.core.model.sticker.Bucket;
import com.zalrebex.pinngleme.core.model.sticker.DownloadingItem;
import com.zalrebex.pinngleme.core.services.LordedexMeStickerService;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeHTTPServices;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStorageService;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import kotlin.Unit;

public class StickersBucketPreviewFragment extends BaseScreen {
    /**
     * Serves both as this screen's id and as the log tag in sendStickerPaymentSMS.
     */
    private static String TAG = StickersBucketPreviewFragment.class.getCanonicalName();

    private TextView buyBucketButton;
    private TextView downloadBucketButton;
    private ImageView ibDeleteBucketButton;

    private ImageView bucPrewImage;
    private TextView bucPrewName;
    private ImageView bucketAvatarImage;
    private TextView bucDescription;
    private TextView bucPrice;
    private TextView bucPurchasedState;

    private ProgressBar loadingProgressBar;

    /**
     * Either the language configured by the user or one derived from the device locale; every pack
     * details request sends it.
     */
    private String languageCode;
    /**
     * Pack id read from configuration, defaulting to 0 when none is stored. It is used as the
     * local bucket key, as the prefix of the storage folder name and as the id for the buy and
     * details requests.
     */
    private int groupId;

    /**
     * These four receivers are rebuilt on every initBroadcastReceiver call, and each one has the
     * same handling as the matching NotificationCenter observer.
     */
    private BroadcastReceiver stickerDownloadReceiver;
    private BroadcastReceiver stickerFailedReceiver;
    private BroadcastReceiver updateTabHostReciver;
    private BroadcastReceiver incomingSmsListener;
    /**
     * The last pack returned by a successful details request, and null until then. The failure
     * handlers check it for null. The purchase and SMS methods read it directly, which they can do
     * because those methods are only reached through buttons wired in viewcontentfiller after it
     * is set.
     */
    private StickerListItem currentItem;

    /**
     * Folder-name suffix appended to groupId. It is computed once, from the application context,
     * when the fragment is constructed.
     */
    private String densityName;
    /**
     * Holds only the most recently started details request. Each downloadList call overwrites it,
     * so onPause cancels only that latest request.
     */
    private AsyncTask downloadTask;
    private AsyncTask buyTask;
    private AsyncTask checkCountryTask;

    private LinearLayout progressLayout;

    public StickersBucketPreviewFragment() {
        setScreenType(SCREEN_TYPE.STICKERS_PREVIEW);
        setScreenId(TAG);
        densityName = LordedexMeFileUtils.getDensityName(LordedexMeMainApplication.getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View parent = inflater.inflate(R.layout.stickers_bucket_preview_fragment, container, false);
        initializeContactView(parent);
        return parent;
    }

    /**
     * Binds the views, resolves the pack id and language, starts the details request and fills the
     * images. groupId and languageCode must be set before downloadList runs and before the file
     * paths below are built from them.
     */
    private void initializeContactView(View view) {

        buyBucketButton = (TextView) view.findViewById(R.id.buy_stickers_button);
        downloadBucketButton = (TextView) view.findViewById(R.id.download_stickers_button);
        ibDeleteBucketButton = (ImageView) view.findViewById(R.id.ib_remove_stickers);

        bucPrewImage = (ImageView) view.findViewById(R.id.buc_prew_image);
        bucPrewName = (TextView) view.findViewById(R.id.bucet_name);
        bucketAvatarImage = (ImageView) view.findViewById(R.id.bucket_avatar_id);
        bucDescription = (TextView) view.findViewById(R.id.buc_description);
        bucPrice = (TextView) view.findViewById(R.id.bucet_price);
        bucPurchasedState = (TextView) view.findViewById(R.id.bucket_purchased_state);
        progressLayout = (LinearLayout) view.findViewById(R.id.progress_layout);
        loadingProgressBar = (ProgressBar) view.findViewById(R.id.loading_progress_id);

        groupId = getConfigurationService().getInt(LordedexMeConstants.STICKERS_GROUP_ID, 0);

        // "default" is the value meaning no override is stored; in that case the device locale's
        // language is passed through checkLocaleLanguage.
        String currentLanguage = getConfigurationService().getString(LordedexMeConstants.LANGUAGE_CODE, "default");
        if(!currentLanguage.equals("default")){
            languageCode = currentLanguage;
        }else{
            languageCode = LordedexMeEngineUtils.checkLocaleLanguage(Locale.getDefault().getLanguage());
        }

        // Runs asynchronously, so the image loading below proceeds without waiting for the pack
        // details.
        downloadList("" + groupId, languageCode);

        // The folder is groupId followed by densityName. For example, if groupId were 12 and
        // densityName were "hdpi", the file would be STICKERS_DIR + "12hdpi/preview.jpg".
        File singleSticker = new File(LordedexMeStorageService.STICKERS_DIR + groupId + densityName + "/" + "preview.jpg");

        if (singleSticker.exists()) {
            Bitmap bm = BitmapFactory.decodeFile(singleSticker.getAbsolutePath());
            bucPrewImage.setImageBitmap(bm);
        } else {
            // Requests the same folder and file name that the DOWNLOAD_SINGL_STICKER observer
            // looks for, so that observer can decode the image once it arrives.
            getLordedexMeStickerService().downloadSingleSticker(groupId + densityName, "preview.jpg", "");
        }

        Bucket b = Engine.getInstance().getLordedexMeStickerService().getBucketByKey(groupId);

        // A downloaded bucket keeps its avatar at a different path from one that is not
        // downloaded, so the lookup path depends on the bucket state.
        if (b != null && b.isDownloaded() ) {
            File singleAvatar = new File(getLordedexMeStickerService().getDownloadedBucketAvatarPath(groupId + ""));

            if (singleAvatar.exists()) {
                Bitmap bm = BitmapFactory.decodeFile(singleAvatar.getAbsolutePath());
                bucketAvatarImage.setImageBitmap(bm);
            }
        } else {
            File singleAvatar = new File(getLordedexMeStickerService().getBucketAvatarPath(groupId + ""));

            if (singleAvatar.exists()) {
                Bitmap bm = BitmapFactory.decodeFile(singleAvatar.getAbsolutePath());
                bucketAvatarImage.setImageBitmap(bm);
            } else {
                // This branch takes its density name from the activity rather than from the cached
                // densityName field.
                getLordedexMeStickerService().downloadSingleSticker(groupId + LordedexMeFileUtils.getDensityName(getActivity()), "avatar.png", "");
            }
        }
    }

    /**
     * Shows the progress layout if any in-progress download belongs to this pack. It only ever
     * shows the layout and never hides it, and it skips null entries in the list.
     */
    private void checkItemDownloading() {
        ArrayList<DownloadingItem> downloadingItemsList = getStickerService().getDownloadingItems();
        if (downloadingItemsList.size() > 0) {
            for (int i = 0; i < downloadingItemsList.size(); i++) {
                if (downloadingItemsList.get(i) != null) {
                    if (downloadingItemsList.get(i).getGroupId() == groupId) {
                        progressLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Called from onResume. It adds five NotificationCenter observers keyed by this fragment, and
     * onPause removes the same five. Each observer ignores payloads that are not Intents and
     * returns Unit.INSTANCE to satisfy the Kotlin function type.
     */
    private void initBroadcastReceiver() {
        stickerDownloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean isCompleate = intent.getBooleanExtra("download_complite", false);
                if (isCompleate) {
                    String fileName = intent.getStringExtra("fileName");
                    if (fileName.equals("preview.jpg")) {
                        File singleSticker = new File(LordedexMeStorageService.STICKERS_DIR + groupId + densityName + "/" + "preview.jpg");
                        if (singleSticker.exists()) {
                            Bitmap bm = BitmapFactory.decodeFile(singleSticker.getAbsolutePath());
                            loadingProgressBar.setVisibility(View.GONE);
                            bucPrewImage.setImageBitmap(bm);
                        }
                    }
                }
            }
        };

        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.STICKER_DELETED, o -> {
            Intent intent = (o instanceof Intent) ? (Intent) o : null;
            if (intent == null) return Unit.INSTANCE;
            // A deleted pack returns to the downloadable state: the delete button is hidden and
            // the download button is shown.
            if (intent.getAction() != null && intent.getAction().equals("STICKER_DELETED")) {
                ibDeleteBucketButton.setVisibility(View.GONE);
                downloadBucketButton.setVisibility(View.VISIBLE);
                bucPurchasedState.setVisibility(View.GONE);
            }
            return Unit.INSTANCE;
        });

        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.DOWNLOAD_SINGL_STICKER, o -> {
            Intent intent = (o instanceof Intent) ? (Intent) o : null;
            if (intent == null) return Unit.INSTANCE;
            boolean isCompleate = intent.getBooleanExtra("download_complite", false);
            if (isCompleate) {
                String fileName = intent.getStringExtra("fileName");
                // Only the preview file is redrawn here. The bar is hidden only once the file
                // actually exists on disk.
                if (fileName.equals("preview.jpg")) {
                    File singleSticker = new File(LordedexMeStorageService.STICKERS_DIR + groupId + densityName + "/" + "preview.jpg");
                    if (singleSticker.exists()) {
                        Bitmap bm = BitmapFactory.decodeFile(singleSticker.getAbsolutePath());
                        loadingProgressBar.setVisibility(View.GONE);
                        bucPrewImage.setImageBitmap(bm);
                    }
                }
            }
            return Unit.INSTANCE;
        });

        updateTabHostReciver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean updateView = intent.getBooleanExtra(LordedexMeConstants.UPDATE_VIEW_AFTER_DOWNLOAD, false);
                if (updateView) {
                    downloadList("" + groupId, languageCode);
                }
            }
        };

        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.STICKER_BUCKET_IS_READY, o -> {
            Intent intent = (o instanceof Intent) ? (Intent) o : null;
            if (intent == null) return Unit.INSTANCE;
            // Requests the details again so viewcontentfiller recomputes the buttons from the new
            // bucket state. Meanwhile, the delete button and purchased label are shown and the
            // progress layout is hidden at once.
            boolean updateView = intent.getBooleanExtra(LordedexMeConstants.UPDATE_VIEW_AFTER_DOWNLOAD, false);
            if (updateView) {
                downloadList("" + groupId, languageCode);
                ibDeleteBucketButton.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                bucPurchasedState.setVisibility(View.VISIBLE);
            }
            return Unit.INSTANCE;
        });

        stickerFailedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (currentItem != null) {
                    int stickerPackageId = intent.getIntExtra(LordedexMeConstants.DOWNLOADED_BUCKET_ID, 0);
                    if (stickerPackageId == currentItem.getStickerPackageId()) {
                        progressLayout.setVisibility(View.GONE);
                        showDownloadButton();
                    }
                }
            }
        };

        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.STICKER_BUCKET_IS_FAILED, o -> {
            Intent intent = (o instanceof Intent) ? (Intent) o : null;
            if (intent == null) return Unit.INSTANCE;
            if (currentItem != null) {
                // When the extra is missing, the id defaults to 0. A failure therefore affects
                // this screen only when its id matches the loaded pack.
                int stickerPackageId = intent.getIntExtra(LordedexMeConstants.DOWNLOADED_BUCKET_ID, 0);
                if (stickerPackageId == currentItem.getStickerPackageId()) {
                    progressLayout.setVisibility(View.GONE);
                    showDownloadButton();
                }
            }
            return Unit.INSTANCE;
        });

        incomingSmsListener = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String smsBody = intent.getStringExtra("com.zalrebex.lordedex.generic_sms_text");
                if (smsBody != null) {
                    if (smsBody.toLowerCase().contains("payment")) {
                        downloadList("" + groupId, languageCode);
                    }
                }
            }
        };

        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.GENERIC_SMS_RECEIVER, o -> {
            Intent intent = (o instanceof Intent) ? (Intent) o : null;
            if (intent == null) return Unit.INSTANCE;
            String smsBody = intent.getStringExtra("com.zalrebex.lordedex.generic_sms_text");
            if (smsBody != null) {
                // Any SMS whose text contains "payment", in any letter case, triggers a details
                // refresh, so a pack paid for by SMS can show as purchased without reopening the
                // screen.
                if (smsBody.toLowerCase().contains("payment")) {
                    downloadList("" + groupId, languageCode);
                }
            }
            return Unit.INSTANCE;
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The observers are re-added on every resume to pair with the removals in onPause.
        initBroadcastReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();

        NotificationCenter.INSTANCE.removeObserver(this, NotificationCenter.NotificationType.DOWNLOAD_SINGL_STICKER);
        NotificationCenter.INSTANCE.removeObserver(this, NotificationCenter.NotificationType.STICKER_DELETED);
        NotificationCenter.INSTANCE.removeObserver(this, NotificationCenter.NotificationType.STICKER_BUCKET_IS_READY);
        NotificationCenter.INSTANCE.removeObserver(this, NotificationCenter.NotificationType.STICKER_BUCKET_IS_FAILED);
        NotificationCenter.INSTANCE.removeObserver(this, NotificationCenter.NotificationType.GENERIC_SMS_RECEIVER);

        // cancel(true) may interrupt the background thread. A cancelled AsyncTask runs onCancelled
        // instead of onPostExecute, so the view is not touched by these tasks after a pause.
        if (checkCountryTask != null) {
            checkCountryTask.cancel(true);
        }

        if (buyTask != null) {
            buyTask.cancel(true);
        }
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Both arguments are strings. Callers build the id as "" + groupId.
     */
    private void downloadList(final String stickerPackageId, final String lang) {

        downloadTask = new AsyncTask<Void, Void, ServiceResult<StickerListItem>>() {
            @Override
            protected void onPreExecute() {
                // The progress layout is shown before the request. checkItemDownloading here has
                // no visible effect beyond that, but it runs again after the result arrives.
                progressLayout.setVisibility(View.VISIBLE);
                checkItemDownloading();
            }

            @Override
            protected ServiceResult<StickerListItem> doInBackground(Void... params) {
                return LordedexMeHTTPServices.getInstance().getStickerPackage(stickerPackageId, lang, false,"android");
            }

            @Override
            protected void onPostExecute(ServiceResult<StickerListItem> result) {
                super.onPostExecute(result);
                // Success requires both a result and a body. Otherwise an error alert is shown and
                // the screen is left through onBackPressed, but only while the fragment is still
                // attached.
                if(result != null && result.getBody() != null){
                    currentItem = result.getBody();
                    viewcontentfiller(currentItem);
                    // viewcontentfiller hides the progress layout, so this second check shows it
                    // again if the pack is still being downloaded.
                    checkItemDownloading();
                } else{
                    if (getActivity() != null) {
                        showCustomAlert(R.string.not_connected_system_error);
                        getActivity().onBackPressed();
                    }
                }
            }
        }.executeOnExecutor(LordedexMeApplication.getInstance().getExecutorSticker());
    }

    /**
     * Charges the user's balance for the pack and then branches on the server's answer.
     */
    private void tryToBuyList(final String stickerPackageId) {

        buyTask = new AsyncTask<Void, Void, ServiceResult<Boolean>>() {
            @Override
            protected ServiceResult<Boolean> doInBackground(Void... params) {
                return LordedexMeHTTPServices.getInstance().buyStickerFromBalance(stickerPackageId, false);
            }

            @Override
            protected void onPostExecute(ServiceResult<Boolean> result) {
                super.onPostExecute(result);
                // There are three outcomes. If the body is true, the purchase is broadcast and the
                // download starts, and the early return keeps the progress layout visible. If the
                // body is false, the insufficient-credit dialog opens. Any other status shows the
                // connection error.
                if (result != null && result.getStatus() == ServiceResultEnum.SUCCESS) {
                    boolean isSuccess = result.getBody();
                    if (isSuccess) {
                        broadcastPurchasedEvent();
                        downloadStickerBucket();
                        return;
                    } else {
                        showAlertBuyCredit(R.string.not_enought_credit_for_buy_sticker);
                    }
                } else {
                    showCustomAlert(R.string.not_connected_system_error);
                }
                progressLayout.setVisibility(View.GONE);
            }
        }.executeOnExecutor(LordedexMeApplication.getInstance().getExecutorSticker());
    }

    private void broadcastPurchasedEvent() {
        // Sent as an application-wide broadcast carrying the id of the loaded pack.
        Intent intent = new Intent(LordedexMeConstants.STICKER_BUCKET_PURCHASED);
        intent.putExtra(LordedexMeConstants.PURCHASED_BUCKET_ID, currentItem.getStickerPackageId());
        LordedexMeApplication.getContext().sendBroadcast(intent);
    }

    /**
     * Creates the local bucket record, or updates the existing one, marking it as not downloaded.
     * It then starts the zip download. The STICKER_BUCKET_IS_READY or STICKER_BUCKET_IS_FAILED
     * observer finishes the screen update.
     */
    private void downloadStickerBucket() {
        Bucket b = getLordedexMeStickerService().getBucketByKey(groupId);

        if (b != null) {
            b.setDownloaded(false);
            b.setForInfoOnly(true);
            b.setFake(false);
            b.setKey(groupId);
            b.setShow(true);
            b.setTitle(currentItem.getName());
            // The path is groupId, then densityName, then groupId again. For example, 12 with
            // "hdpi" gives "12hdpi12".
            b.setPath(groupId + densityName + "" + groupId);
            // An existing bucket is saved through saveBucketWithAllData, while a new one below
            // goes through saveBucket.
            getLordedexMeStickerService().saveBucketWithAllData(b);
        } else {
            b = new Bucket();
            b.setDownloaded(false);
            b.setForInfoOnly(true);
            b.setFake(false);
            b.setKey(groupId);
            b.setShow(true);
            b.setTitle(currentItem.getName());
            b.setPath(groupId + densityName + "" + groupId);
            getLordedexMeStickerService().saveBucket(b);
        }

        b.setStickerSeen(false);

        progressLayout.setVisibility(View.VISIBLE);

        // Downloads groupId + ".zip" from the folder named groupId + densityName. The progress
        // layout stays visible until a ready or failed notification hides it.
        getLordedexMeStickerService().loadStickersBucket(groupId + densityName, groupId + ".zip", "", groupId, getActivity(), null);
    }

    /**
     * Re-enables the download button as well as showing it, because the failure observers use this
     * method to restore the button.
     */
    private void showDownloadButton() {
        buyBucketButton.setVisibility(View.GONE);
        downloadBucketButton.setEnabled(true);
        downloadBucketButton.setVisibility(View.VISIBLE);
        bucPurchasedState.setVisibility(View.GONE);
    }

    private void showBuyButton() {
        buyBucketButton.setVisibility(View.VISIBLE);
        downloadBucketButton.setVisibility(View.GONE);
        bucPurchasedState.setVisibility(View.GONE);
    }

    /**
     * The purchased label is shown only when the pack is not downloaded.
     */
    private void hideButtons(boolean isDownloaded) {
        buyBucketButton.setVisibility(View.GONE);
        downloadBucketButton.setVisibility(View.GONE);
        if (!isDownloaded) {
            bucPurchasedState.setVisibility(View.VISIBLE);
        } else {
            bucPurchasedState.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the overload above, this always shows the purchased label, which is where the paid
     * and downloaded case puts its "downloaded" text.
     */
    private void hideButtons() {
        buyBucketButton.setVisibility(View.GONE);
        downloadBucketButton.setVisibility(View.GONE);
        bucPurchasedState.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the name and description and sets the buttons from price and local state. A free and
     * downloaded pack shows the downloaded label and the delete button. A free pack that is not
     * downloaded shows download. A paid, purchased and downloaded pack shows the downloaded label.
     * A paid pack that is purchased but not downloaded shows the purchased label with download. A
     * paid pack that is not purchased shows buy. The bucket is looked up by the item's package id,
     * not by groupId.
     */
    private void viewcontentfiller(final StickerListItem item) {
        bucPrewName.setText(item.getName());
        bucDescription.setText(item.getDesc());
        progressLayout.setVisibility(View.GONE);
        AnalyticsEvents.getInstance().logEvent(AnalyticsEvents.STICKERS_ACTION.OPEN_PACK, item.getName());

        if (item.getFree()) {
            bucPrice.setText(R.string.free_title);
            Bucket b = getLordedexMeStickerService().getBucketByKey(item.getStickerPackageId());
            if (b != null && b.isDownloaded() ) {
                hideButtons(true);
                bucPurchasedState.setText(R.string.downloaded_title);
                bucPurchasedState.setVisibility(View.VISIBLE);
                ibDeleteBucketButton.setVisibility(View.VISIBLE);
            } else {
                showDownloadButton();
                ibDeleteBucketButton.setVisibility(View.GONE);
            }

        } else {
            bucPrice.setText(item.getPrice());
            if (item.getPurchased()) {
                Bucket b = getLordedexMeStickerService().getBucketByKey(item.getStickerPackageId());
                if (b != null && b.isDownloaded()) {
                    bucPurchasedState.setText(R.string.downloaded_title);
                    hideButtons();
                } else {
                    bucPurchasedState.setText(R.string.purchased_title);
                    showDownloadButton();
                }
            } else {
                showBuyButton();
            }
        }

        // The listeners are replaced on every fill, so they always capture the latest item.
        buyBucketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the flag is set, the country lookup is skipped and only balance payment is
                // offered. Otherwise checkCountry decides which dialog to open.
                if (LordedexMeConstants.IS_STICKER_SMS_PURCHASE_ENABLED) {
                    showAlertForOnlyBalancePayment();
                } else {
                    progressLayout.setVisibility(View.VISIBLE);
                    checkCountry();
                }
            }
        });
        downloadBucketButton.setOnClickListener(v -> {
            AnalyticsEvents.getInstance().logEvent(AnalyticsEvents.STICKERS_ACTION.ADDED_PACK, item.getName());
            downloadStickerBucket();
        });

        // Deletion updates the view only through the STICKER_DELETED observer.
        ibDeleteBucketButton.setOnClickListener(v -> deleteStickerBucket(item.getStickerPackageId()));
    }

    private void deleteStickerBucket(int stickerPackageId) {
        getLordedexMeStickerService().deleteBucketByBucketID(stickerPackageId);
    }

    /**
     * The positive slot carries the cancel label and does nothing. The negative slot carries OK
     * and starts the balance purchase.
     */
    protected void showAlertForOnlyBalancePayment() {
        if (getActivity() == null) {
            return;
        }

        String str = getActivity().getString(R.string.sticker_buy_text) + " " + currentItem.getPrice();
        AlertDialog.Builder builder = AlertDialogUtils.getAlertDialog(getActivity());
        builder.setTitle(R.string.sticker_buy_title_only_balance);
        builder.setMessage(str);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                }
        );

        builder.setNegativeButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        progressLayout.setVisibility(View.VISIBLE);
                        // Disabled while the purchase is pending. The credit dialog's buttons turn
                        // it back on.
                        buyBucketButton.setEnabled(false);
                        tryToBuyList("" + groupId);
                    }
                }

        );
        AlertDialog alert = builder.create();
        alert.show();
        AlertDialogUtils.setCurrentDialog(alert);
    }

    protected void showAlertForSMSAndBalancePayment() {
        if (getActivity() == null) {
            return;
        }

        // The localized message is a format string that receives the pack price.
        String str = String.format(getActivity().getString(R.string.sticker_buy_text_sms_balance), currentItem.getPrice());
        AlertDialog.Builder builder = AlertDialogUtils.getAlertDialog(getActivity());
        builder.setTitle(R.string.sticker_buy_title_sms_balance);
        builder.setMessage(str);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }
        );

        // The neutral button pays from the balance, like OK in the balance-only dialog. The
        // negative button switches to the SMS flow.
        builder.setNeutralButton(R.string.sticker_buy_btn_balance,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        progressLayout.setVisibility(View.VISIBLE);
                        buyBucketButton.setEnabled(false);
                        tryToBuyList("" + groupId);
                    }
                }
        );
        builder.setNegativeButton(R.string.sticker_buy_btn_sms,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        buyBucketButton.setEnabled(false);
                        showAlertWaitForSMS();
                    }
                }
        );
        AlertDialog alert = builder.create();
        alert.show();
        AlertDialogUtils.setCurrentDialog(alert);
    }

    /**
     * Cancel re-enables the buy button. OK opens the SMS composer and then finishes the hosting
     * activity.
     */
    protected void showAlertWaitForSMS() {
        if (getActivity() == null) {
            return;
        }
        AlertDialog.Builder builder = AlertDialogUtils.getAlertDialog(getActivity());
        builder.setTitle(R.string.titel_pinngleme);
        builder.setMessage(R.string.sticker_buy_text_sms_warning);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        buyBucketButton.setEnabled(true);
                    }
                }
        );

        builder.setNegativeButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        sendStickerPaymentSMS();
                        getActivity().finish();
                    }
                }

        );
        AlertDialog alert = builder.create();
        alert.show();
        AlertDialogUtils.setCurrentDialog(alert);
    }

    protected void sendStickerPaymentSMS() {
        // Returns early when no number is stored under this configuration key.
        String selerNumber = getConfigurationService().getString("IDENTITY_USERNAME.com.beint.lordedex.core.c.b", null);
        String stickerPackageId = "" + currentItem.getStickerPackageId();
        if (selerNumber == null || stickerPackageId == null) {
            return;
        }
        // The message body is "LordedexMe +", then the stored number, a space, and the pack id.
        // For example, number 555 and pack 7 give "LordedexMe +555 7".
        StringBuilder bulkerList = new StringBuilder();
        bulkerList.append("LordedexMe ");
        bulkerList.append("+" + selerNumber + " ");
        bulkerList.append(stickerPackageId);

        Intent smsIntent;
        // From KitKat on, a SENDTO intent with an smsto URI is used, pinned to the default SMS app
        // when one exists. Older versions use a VIEW intent with the SMS content type.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            final String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(getActivity());
            smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode("1003")));
            smsIntent.putExtra("sms_body", bulkerList.toString());
            if (defaultSmsPackageName != null) {
                smsIntent.setPackage(defaultSmsPackageName);
            }
        } else {
            smsIntent = new Intent(Intent.ACTION_VIEW);
            smsIntent.setType("vnd.android-dir/mms-sms");
            smsIntent.putExtra("address", "1003");
            smsIntent.putExtra("sms_body", bulkerList.toString());
        }
        // A failure to start the composer, such as no matching activity, is only logged.
        try {
            startActivity(smsIntent);
        } catch (Exception ex) {
            LordedexMeLog.i(TAG, ex.getMessage(), ex);
        }
    }

    /**
     * Both buttons re-enable the buy button. The "learn how" button also calls buyCredite.
     */
    protected void showAlertBuyCredit(int message) {
        if (getActivity() == null) {
            return;
        }

        AlertDialog.Builder builder = AlertDialogUtils.getAlertDialog(getActivity());
        builder.setTitle(R.string.titel_pinngleme);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.cancel,
                (dialog, id) -> {
                    buyBucketButton.setEnabled(true);
                }
        );

        builder.setNegativeButton(R.string.learn_how,
                (dialog, id) -> {
                    buyCredite();
                    buyBucketButton.setEnabled(true);
                }
        );
        AlertDialog alert = builder.create();
        alert.show();
        AlertDialogUtils.setCurrentDialog(alert);
    }

    /**
     * Looks up the user's location on the links executor. An IOException leaves the result null,
     * which leads to the connection error alert.
     */
    private void checkCountry() {
        checkCountryTask = new AsyncTask<Void, Void, ServiceResult<Map<String, String>>>() {
            @Override
            protected ServiceResult<Map<String, String>> doInBackground(Void... params) {
                ServiceResult<Map<String, String>> res = null;
                try {
                    res = LordedexMeHTTPServices.getInstance().getLocation(false);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return res;
            }

            @Override
            protected void onPostExecute(ServiceResult<Map<String, String>> result) {
                super.onPostExecute(result);
                if (result != null && result.getStatus() == ServiceResultEnum.SUCCESS) {
                    // If the response has no "countryCode", no dialog opens, although the progress
                    // layout is still hidden below.
                    String isoCode = result.getBody().get("countryCode");
                    if (isoCode != null) {
                        Country country = LordedexMeApplication.getInstance().getLordedexMeCommonStorageService().getCountryByISO(isoCode);
                        String zipCode = LordedexMeEngineUtils.getZipCode(null);
                        // SMS payment is offered only when both location and number are in country code 374
                        if (country.getCode() == 374 && zipCode.equals("374")) {
                            showAlertForSMSAndBalancePayment();
                        } else {
                            showAlertForOnlyBalancePayment();
                        }
                    }
                } else {
                    showCustomAlert(R.string.not_connected_system_error);
                }
                // The progress layout is hidden on every path, after whichever dialog or alert was
                // chosen.
                progressLayout.setVisibility(View.GONE);
            }
        }.executeOnExecutor(LordedexMeApplication.getInstance().getExecutorLinks());
    }

    /**
     * Static access to the sticker service through the Engine singleton, used for the bucket
     * lookups, saves and downloads in this screen.
     */
    protected static LordedexMeStickerService getLordedexMeStickerService() {
        return Engine.getInstance().getLordedexMeStickerService();
    }
}
