/*
 * Runs a sticker store screen made of three parts: an auto-advancing ViewFlipper of banner images
 * that reacts to swipes and taps, a sticker list fragment, and an options menu whose first item
 * holds a country submenu. onCreateOptionsMenu fetches the country list on a background executor.
 * buildStickerCountryesSubMenu then fills the submenu and calls downloadList for the chosen
 * country. downloadList fetches the market list off the UI thread and, on success, passes the
 * banner ids to loadBaners and installs the list fragment. Banners not yet on disk are requested,
 * and the observers registered in onResume (removed in onPause) add them as they arrive or reload
 * the list after a payment message.
 */
package com.zalrebex.lordedex.screens.stikers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.LordedexMeMainApplication;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.StickerMarketActivity;
import com.zalrebex.lordedex.billing.utils.IabHelper;
import com.zalrebex.lordedex.extended.dragndrop.DragNDropListActivity;
import com.zalrebex.lordedex.screens.sms.AppModeNotifierActivity;
import com.zalrebex.lordedex.utils.AlertDialogUtils;
import com.zalrebex.lordedex.utils.EngineServices;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.NotificationCenter;
import me.lordedex.core.utils.arch.ServiceResult;
import com.zalrebex.pinngleme.core.model.http.StickersServiceResultItem;
import com.zalrebex.pinngleme.core.model.http.StickersTabInfoItem;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeHTTPServices;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;

public class StickersTabActivity extends AppModeNotifierActivity implements EngineServices {

    /**
     * Static, so it is shared by every instance of the screen; it is true only between onStart and
     * onStop, and showAlertWithMessage shows its dialog only while it is true.
     */
    private static boolean active;

    /**
     * Minimum horizontal travel between the down and up events for onFling to count a swipe, in
     * MotionEvent coordinates.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    /**
     * Minimum absolute horizontal fling velocity, as GestureDetector reports it, for a swipe to
     * count; vertical velocity is never checked.
     */
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    private ViewFlipper mViewFlipper;
    /**
     * Receives every touch on the flipper and turns taps and flings into calls on
     * SwipeGestureDetector.
     */
    private final GestureDetector detector = new GestureDetector(new SwipeGestureDetector());
    /**
     * Attached to each fling's in-animation; all of its callbacks are empty.
     */
    private Animation.AnimationListener mAnimationListener;
    private Context mContext;
    private LinearLayout progressLayout;
    /**
     * Appended to, never cleared, on each successful list download, so repeated loads add the tabs
     * again.
     */
    ArrayList<StickersTabInfoItem> mStickersTabInfo = new ArrayList<StickersTabInfoItem>();
    /**
     * Holds the most recent market-list task; each downloadList call replaces it, and onDestroy
     * cancels only the latest one.
     */
    AsyncTask downloadMarketList;
    private BroadcastReceiver banersDownloadeListener;
    private BroadcastReceiver incomingSmsListener;
    /**
     * Banner ids from the latest response, replaced on each load; loadBaners compares its size
     * with the flipper's child count.
     */
    ArrayList<Integer> bannersList = new ArrayList<Integer>();
    /**
     * Set in onCreateOptionsMenu; until then every menu helper below does nothing because it
     * checks for null.
     */
    private Menu stickersMenu;

    static final String TAG = "TrivialDrive";

    static final String SKU_PREMIUM = "premium";
    static final String SKU_GAS = "gas";
    static final String SKU_INFINITE_GAS = "infinite_gas";

    static final int TANK_MAX = 4;

    boolean mIsPremium = false;

    boolean mSubscribedToInfiniteGas = false;

    int mTank;

    IabHelper mHelper;

    static final int RC_REQUEST = 10001;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stickers_tab_activity);
        // On API 21 and later the layout's toolbar_shadow view, when present, is hidden.
        if (Build.VERSION.SDK_INT >= 21) {
            View view = findViewById(R.id.toolbar_shadow);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setShowHideAnimationEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(R.string.stickers_store_text);

        progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
        mContext = this;
        mViewFlipper = (ViewFlipper) this.findViewById(R.id.view_flipper);
        // Returning true makes the flipper consume the whole gesture, so the detector also sees
        // the down event it needs before it can report a tap or a fling.
        mViewFlipper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);
                return true;
            }
        });

        // These left animations are only the starting set; each fling installs its own pair, and
        // later automatic flips reuse whichever pair was installed last.
        mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.left_in));
        mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.left_out));
        mViewFlipper.setAutoStart(true);
        // With auto start, the flipper moves to the next banner every 4000 ms on its own.
        mViewFlipper.setFlipInterval(4000);
        mViewFlipper.startFlipping();

        mAnimationListener = new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        active = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When this stored flag is set, it is cleared and the list is reloaded with no country;
        // apart from this, the first download starts from the country submenu, not from onCreate.
        if (Engine.getInstance().getConfigurationService().getBoolean(LordedexMeConstants.IS_FACEBOOK_SHARE_COMPLET_FOR_STICKER, false)) {
            Engine.getInstance().getConfigurationService().putBoolean(LordedexMeConstants.IS_FACEBOOK_SHARE_COMPLET_FOR_STICKER, false, true);
            downloadList(null);
        }
        // Runs on every resume; onPause removes both observers again, so they are registered only
        // while the screen is in the foreground.
        initBroadcastReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        NotificationCenter.INSTANCE.removeObserver(this, NotificationCenter.NotificationType.GENERIC_SMS_RECEIVER);
        NotificationCenter.INSTANCE.removeObserver(this, NotificationCenter.NotificationType.DOWNLOAD_SINGL_STICKER);
    }

    /**
     * The wrapper's id is the bucket id cast to int; the tap handler stores it as the sticker
     * group id and flipperHolds compares it with banner ids. If the file cannot be decoded, an
     * empty ImageView without layout params is still added.
     */
    private View createView(String fileName, long bucketId) {
        ImageView imageView = new ImageView(this);
        RelativeLayout rl = new RelativeLayout(this);
        rl.setId((int) bucketId);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        Bitmap bm = LordedexMeFileUtils.newDecodeFile(fileName);
        if (bm != null) {
            imageView.setImageBitmap(bm);
            imageView.setLayoutParams(params);
        }
        rl.addView(imageView);

        rl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return rl;
    }

    /**
     * Replaces whatever is in the stickersList container with one StickersListFragment for the
     * "Free" list.
     */
    private void setUpTabHost() {
        cleanTabHost();
        Fragment freeStickersFragment = new StickersListFragment();
        Bundle args = new Bundle();
        args.putString("SELECTION_TAB_LIST", "Free");
        freeStickersFragment.setArguments(args);
        try {
            // commit throws IllegalStateException once the activity state is saved, for example
            // when the download finishes after onSaveInstanceState; the fallback commits anyway
            // and accepts that the change may be lost on restore.
            getSupportFragmentManager().beginTransaction().replace(R.id.stickersList, freeStickersFragment).commit();
        } catch (IllegalStateException ex) {
            LordedexMeLog.e(getClass().getCanonicalName(), ex.getMessage());
            getSupportFragmentManager().beginTransaction().replace(R.id.stickersList, freeStickersFragment).commitAllowingStateLoss();
        }
    }


    /**
     * A null country is sent as an empty string. When no language code is stored ("default"), the
     * device locale language is passed to checkLocaleLanguage before the request. The request runs
     * on the sticker executor while the progress layout is shown and the country menu item is
     * disabled.
     */
    private void downloadList(String country) {
        String lag = Engine.getInstance().getConfigurationService().getString(LordedexMeConstants.LANGUAGE_CODE, "default");
        if (lag.equals("default")) {
            LordedexMeEngineUtils.checkLocaleLanguage(Locale.getDefault().getLanguage());
        }
        if (country == null) {
            country = "";
        }

        final String countryCode = country;
        downloadMarketList = new AsyncTask<Void, Void, ServiceResult<StickersServiceResultItem>>() {
            @Override
            protected void onPreExecute() {
                progressLayout.setVisibility(View.VISIBLE);
                enableDisableMenu(false);
            }

            @Override
            protected ServiceResult<StickersServiceResultItem> doInBackground(Void... params) {
                return getStickerService().downloadMarketList("", countryCode);
            }

            @Override
            protected void onPostExecute(ServiceResult<StickersServiceResultItem> result) {
                super.onPostExecute(result);
                // The menu item is re-enabled before the cancel check, so it is enabled again even
                // when the result is dropped.
                enableDisableMenu(true);
                if (isCancelled()) {
                    return;
                }

                // A null result means the request failed, and an error alert is shown; a result
                // with no body or no tab info closes the screen instead.
                if (result != null) {
                    progressLayout.setVisibility(View.GONE);
                    if (result.getBody() == null || result.getBody().getTabInfo() == null) {
                        finish();
                        return;
                    }
                    List<StickersTabInfoItem> list = result.getBody().getTabInfo();
                    mStickersTabInfo.addAll(list);
                    bannersList.clear();
                    // The banner list is replaced, not appended, so loadBaners sees only this
                    // response's banners.
                    bannersList.addAll(result.getBody().getBanners());
                    loadBaners(bannersList);
                    setUpTabHost();
                } else {
                    progressLayout.setVisibility(View.GONE);
                    showAlertWithMessage(R.string.not_connected_system_error);
                }
            }
        }.executeOnExecutor(LordedexMeApplication.getInstance().getExecutorSticker());
    }

    /**
     * Builds a non-cancelable dialog whose OK button only dismisses it. The dialog is created and
     * recorded with AlertDialogUtils only while the screen is started; otherwise the builder is
     * discarded and nothing is shown.
     */
    protected void showAlertWithMessage(int message) {
        AlertDialog.Builder dlgAlert = AlertDialogUtils.getAlertDialog(this);
        dlgAlert.setTitle(R.string.titel_pinngleme);
        dlgAlert.setMessage(message);
        dlgAlert.setCancelable(false);
        dlgAlert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {

            }
        });
        if (active) {
            AlertDialog dialog = dlgAlert.create();
            dialog.show();
            AlertDialogUtils.setCurrentDialog(dialog);
        }
    }

    /**
     * Each banner whose file is already at the sticker service's banner path gets a view right
     * away. For a missing file, a download of bucket_banner.png is requested from
     * "<id>/baners<density name>", and the DOWNLOAD_SINGL_STICKER observer adds the view when it
     * arrives. The count check reads the bannersList field, which is what downloadList passes in.
     */
    private void loadBaners(List<Integer> baners) {
        // If the flipper already has one view for each of these banners, it is left alone.
        // Anything else rebuilds it from scratch. Example: 3 banners and 2 views means banners
        // still downloading, so it is rebuilt.
        if (mViewFlipper.getChildCount() == bannersList.size() && flipperHolds(baners)) {
            return;
        } else if (mViewFlipper.getChildCount() > 0) {
            mViewFlipper.removeAllViews();
        }

        for (int i = 0; i < baners.size(); i++) {
            File file = new File(getStickerService().getDovnloadedBanersPath("" + baners.get(i)));
            if (file.exists()) {
                View view = createView(file.getAbsolutePath(), baners.get(i));
                mViewFlipper.addView(view);
            } else {
                getStickerService().downloadSingleSticker("" + baners.get(i) + "/baners" + LordedexMeFileUtils.getDensityName(LordedexMeMainApplication.getContext()), "bucket_banner.png", "");
            }
        }
    }

    /**
     * Returns true only if every child's id is in the list, and also for an empty flipper.
     * Example: banners [5, 7] with children 5 and 7 gives true, while children 5 and 9 gives
     * false.
     */
    private boolean flipperHolds(List<Integer> baners) {
        for (int i = 0; i < mViewFlipper.getChildCount(); i++) {
            if (!baners.contains(mViewFlipper.getChildAt(i).getId())) {
                return false;
            }
        }
        return true;
    }

    private void initBroadcastReceiver() {
        // This receiver has the same logic as the DOWNLOAD_SINGL_STICKER observer below; in this
        // code it is only assigned to the field.
        banersDownloadeListener = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getBooleanExtra("download_complite", false)) {
                    if (intent.getStringExtra("fileName").equals("bucket_banner.png")) {
                        mViewFlipper.addView(createView(intent.getStringExtra("file_path"), Long.parseLong(intent.getStringExtra("bucket_id"))));
                    }
                }
            }
        };

        // Only completed downloads named bucket_banner.png are handled: the file_path extra is
        // decoded into a new flipper view, and the bucket_id string is parsed as a long to become
        // its id. Data that is not an Intent is ignored.
        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.DOWNLOAD_SINGL_STICKER, data -> {
            Intent intent = data instanceof Intent ? (Intent) data : null;
            if (intent == null) return Unit.INSTANCE;
            if (intent.getBooleanExtra("download_complite", false)) {
                if (intent.getStringExtra("fileName").equals("bucket_banner.png")) {
                    mViewFlipper.addView(createView(intent.getStringExtra("file_path"), Long.parseLong(intent.getStringExtra("bucket_id"))));
                }
            }
            return Unit.INSTANCE;
        });

        // This receiver has the same logic as the GENERIC_SMS_RECEIVER observer below; in this
        // code it is only assigned to the field.
        incomingSmsListener = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String text = intent.getStringExtra("com.zalrebex.lordedex.generic_sms_text");
                if (text != null) {
                    if (text.toLowerCase().contains("payment")) {
                        downloadList(null);
                    }
                }
            }
        };

        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.GENERIC_SMS_RECEIVER, data -> {
            Intent intent = data instanceof Intent ? (Intent) data : null;
            if (intent == null) return Unit.INSTANCE;
            String text = intent.getStringExtra("com.zalrebex.lordedex.generic_sms_text");
            if (text != null) {
                // The check is case-insensitive, so "Payment received" also triggers a reload,
                // which runs with an empty country code.
                if (text.toLowerCase().contains("payment")) {
                    downloadList(null);
                }
            }
            return Unit.INSTANCE;
        });
    }

    public void onDestroy() {
        super.onDestroy();
        if (downloadMarketList != null) {
            // Passing true lets the running background request be interrupted.
            downloadMarketList.cancel(true);
        }
    }

    /**
     * Translates gestures on the banner flipper into navigation: a tap opens the banner's sticker
     * group, and a horizontal fling moves one banner forward or back.
     */
    class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {
        // Method for handling tap events
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (mViewFlipper.getCurrentView() != null) {
                mViewFlipper.getCurrentView().getId();
                // Stores the current banner's bucket id under STICKERS_GROUP_ID before opening
                // StickerMarketActivity; when the flipper is empty, the tap does nothing.
                Engine.getInstance().getConfigurationService().putInt(LordedexMeConstants.STICKERS_GROUP_ID, mViewFlipper.getCurrentView().getId());
                Intent intent = new Intent(StickersTabActivity.this, StickerMarketActivity.class);
                startActivity(intent);
            }
            return super.onSingleTapUp(e);
        }

        // Method for handling sliding events.
        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            try {

                // Example: down at x=400, up at x=250, velocityX=-500 gives 150 > 120 and 500 >
                // 200, so the next banner slides in from the right. The mirrored case, moving
                // right, shows the previous banner. Any exception is printed, and the fling is
                // reported as unhandled.
                if (event1.getX() - event2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.left_in));
                    mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.left_out));
                    mViewFlipper.getInAnimation().setAnimationListener(mAnimationListener);
                    mViewFlipper.showNext();
                    return true;
                } else if (event2.getX() - event1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.right_in));
                    mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.right_out));
                    mViewFlipper.getInAnimation().setAnimationListener(mAnimationListener);
                    mViewFlipper.showPrevious();
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }
    }

    private void cleanTabHost() {
    }

    /**
     * Every country item is added in group 0, so removing group 0 from the first menu item's
     * submenu clears all of them; nothing happens while the menu has no visible items.
     */
    private void cleanCountriesSubMenu() {
        if (stickersMenu != null && stickersMenu.hasVisibleItems()) {
            MenuItem upload = stickersMenu.getItem(0);
            if (upload != null) {
                SubMenu openSubMenu = upload.getSubMenu();
                if (openSubMenu != null) {
                    openSubMenu.removeGroup(0);
                }
            }
        }
    }

    /**
     * The title is lower-cased with its first letter raised, so "UNITED STATES" becomes "United
     * states". A click checks the item, stores the upper-cased title as STICKER_COUNTRY_CODE and
     * reloads the list for that title.
     */
    private void addCountriesSubMenu(int tag, String countryName, boolean isChecked) {
        if (stickersMenu != null && stickersMenu.hasVisibleItems()) {
            MenuItem upload = stickersMenu.getItem(0);
            if (upload != null) {
                SubMenu openSubMenu = upload.getSubMenu();
                if (openSubMenu != null) {
                    String lowerName = countryName.toLowerCase();
                    MenuItem item = openSubMenu.add(0, tag, 0, lowerName.substring(0, 1).toUpperCase() + lowerName.substring(1));
                    item.setCheckable(true);
                    if (isChecked) {
                        item.setChecked(true);
                    }
                    item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            item.setChecked(true);
                            LordedexMeEngine.getInstance().getConfigurationService().putString(LordedexMeConstants.STICKER_COUNTRY_CODE, item.getTitle().toString().toUpperCase());
                            StickersTabActivity.this.downloadList(item.getTitle().toString().toUpperCase());
                            return true;
                        }
                    });
                }
            }
        }
    }

    private void selectCountryItemBy(int tag, String countryName) {
        if (stickersMenu != null && stickersMenu.hasVisibleItems()) {
            MenuItem upload = stickersMenu.getItem(0);
            if (upload != null) {
                upload.getSubMenu();
            }
        }
    }

    /**
     * Enables or disables the first menu item, which holds the country submenu, so the country
     * cannot be changed while a download runs.
     */
    private void enableDisableMenu(boolean isEnable) {
        if (stickersMenu != null && stickersMenu.hasVisibleItems()) {
            MenuItem upload = stickersMenu.getItem(0);
            if (upload != null) {
                upload.setEnabled(isEnable);
            }
        }
    }

    /**
     * Selects the entry that matches the stored identity country name without regard to case, with
     * the last match winning; otherwise it selects "WORLD WIDE". Example: ["World Wide",
     * "Germany"] with identity "germany" checks Germany and calls downloadList("GERMANY"). If no
     * entry matches the selection, no download starts, and duplicate matches start one download
     * each.
     */
    private void buildStickerCountryesSubMenu(List<String> countryes) {
        int value = 0;
        if (stickersMenu == null || countryes == null) {
            return;
        }
        cleanCountriesSubMenu();
        String mCurrentCountryName = LordedexMeEngine.getInstance().getConfigurationService().getString("IDENTITY_COUNTRY_NAME.com.beint.lordedex.core.c.b", "");
        String mCurrentStickersCountry = "WORLD WIDE";

        for (String string : countryes) {
            if (string.toLowerCase().equals(mCurrentCountryName.toLowerCase())) {
                mCurrentStickersCountry = string;
            }
        }

        for (String string : countryes) {
            if (string.toLowerCase().equals(mCurrentStickersCountry.toLowerCase())) {
                addCountriesSubMenu(value, string, true);
                LordedexMeEngine.getInstance().getConfigurationService().putString(LordedexMeConstants.STICKER_COUNTRY_CODE, mCurrentStickersCountry.toUpperCase());
                downloadList(mCurrentStickersCountry.toUpperCase());
            } else {
                addCountriesSubMenu(value, string, false);
            }
            // Item ids are the entries' positions in the list, starting at 0.
            ++value;
        }
        SubMenu upload = stickersMenu.getItem(0).getSubMenu();
        if (upload != null) {
            // Exclusive checkability makes the country items behave like radio buttons, so only
            // one stays checked.
            upload.setGroupCheckable(0, true, true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.stickers_tab_activity, menu);
        this.stickersMenu = menu;

        // Runs on the links executor because getStickersCountry performs a network call. Only an
        // ok response builds the submenu, on the UI thread, with its body treated as a list of
        // country names.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                final ServiceResult resp = LordedexMeHTTPServices.getInstance().getStickersCountry(false);
                if (resp != null && resp.isOk() && stickersMenu != null) {
                    if (StickersTabActivity.this != null) {
                        StickersTabActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                buildStickerCountryesSubMenu((List<String>) resp.getBody());
                            }
                        });
                    }
                }
            }
        };
        LordedexMeApplication.getInstance().getExecutorLinks().execute(task);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up (home) closes the screen, and settings_button opens DragNDropListActivity; every item
        // still goes on to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.settings_button:
                Intent settingsIntent = new Intent(StickersTabActivity.this, DragNDropListActivity.class);
                startActivity(settingsIntent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
