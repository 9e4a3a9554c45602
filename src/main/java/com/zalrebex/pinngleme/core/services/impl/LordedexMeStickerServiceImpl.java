/*
 * Keeps the app's sticker catalogue in step with a remote market and local storage, and hands out
 * file paths for sticker images. Featured packages are fetched on a background thread at most once
 * every three days, merged into buckets stored through StickerMarketDAO, and their icon, avatar
 * and preview files are fetched one per thread. Whole packages arrive as zip archives through
 * fileTransferService; the callbacks unpack them, rebuild the bucket from the unpacked folder, and
 * drive one shared progress notification whose builder bucketZipDownload creates. In-flight state
 * lives in downloadingItems, downloadingStickers and the cached marketList. Recently used stickers
 * are kept as a Gson map in SharedPreferences.
 */
package com.zalrebex.pinngleme.core.services.impl;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.zalrebex.R;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.dataaccess.dao.StickerMarketDAO;
import me.lordedex.core.utils.arch.ServiceResult;
import me.lordedex.core.utils.arch.ServiceResultEnum;
import com.zalrebex.pinngleme.core.model.http.StickerListItem;
import com.zalrebex.pinngleme.core.model.http.StickersServiceResultItem;
import com.zalrebex.pinngleme.core.model.sticker.Bucket;
import com.zalrebex.pinngleme.core.model.sticker.BucketBox;
import com.zalrebex.pinngleme.core.model.sticker.BucketBoxImage;
import com.zalrebex.pinngleme.core.model.sticker.BucketImage;
import com.zalrebex.pinngleme.core.model.sticker.DownloadingItem;
import com.zalrebex.pinngleme.core.model.sticker.RecentStickersItem;
import com.zalrebex.pinngleme.core.services.LordedexMeStickerService;
import com.zalrebex.pinngleme.core.services.aws.FileTransferInfo;
import com.zalrebex.pinngleme.core.services.aws.LordedexMeFileTransferServiceImpl;
import com.zalrebex.pinngleme.core.services.aws.interfaces.AwsEventCallback;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LordedexMeStickerServiceImpl extends LordedexMeBaseService implements LordedexMeStickerService {
    /**
     * The tag comes from the interface's simple name, so log lines read "LordedexMeStickerService"
     * rather than the implementation class name.
     */
    private static final String TAG = LordedexMeStickerService.class.getSimpleName();

    /**
     * When true, the next featured load skips the three-day freshness check and goes to the
     * network; the load resets it to false as soon as it decides to fetch.
     */
    public static boolean IS_DELETE_STICKER = false;

    private StickerMarketDAO stickerMarketDAO = null;
    private NotificationCompat.Builder mBuilder;
    /**
     * One id serves every bucket download, so each progress, completion or failure update replaces
     * the same notification instead of stacking new ones.
     */
    private int DOWNLOAD_NOTIFICATION_ID = 19833900;
    private int incr = 0;
    /**
     * Bucket zip downloads in flight: onCreateId adds an item and onComplete or onFailed removes
     * it. downloadProgress averages the progress of whatever items are here.
     */
    private final ArrayList<DownloadingItem> downloadingItems = new ArrayList<>();
    /**
     * Holds the last sorted recent list; it survives a call that finds no saved map in
     * preferences.
     */
    private ArrayList<RecentStickersItem> recentStickersItemArrayList = new ArrayList<>(3);
    /**
     * Guards the body of loadFeaturedStickers so overlapping calls run one after another rather
     * than together.
     */
    private final Object mLockObject = new Object();
    /**
     * Settings key whose value is the wall-clock millis of the last market list fetch that
     * returned a sticker list.
     */
    private final String LAST_SYNC_TIME_FEATURED_STICKERS_FOR_INFO = "LAST_SYNC_TIME_FEATURED_STICKERS_FOR_INFO";

    /**
     * Used as a set of sticker names being fetched; the value stored is always the empty string.
     */
    private HashMap<String, String> downloadingStickers;
    private Handler mainHandler;
    /**
     * Last market list body accepted by downloadMarketList; getMarketListItem searches it.
     */
    private StickersServiceResultItem marketList;

    /**
     * Transfer service keyed by String ids; the subclass below makes the zip path the id and
     * supplies the target file.
     */
    private LordedexMeFileTransferServiceImpl<StickerDownloadingItem, String> fileTransferService;

    /**
     * InstanceHolder builds the single instance the first time this is called, and the JVM's class
     * initialisation makes that thread-safe.
     */
    public static LordedexMeStickerServiceImpl getInstance() {
        return InstanceHolder.instance;
    }

    public LordedexMeStickerServiceImpl() {
        // Transfer callbacks arrive on worker threads, and this handler lets them re-post caller
        // callbacks to the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
        marketList = new StickersServiceResultItem();
        // The DAO is built from the context inherited from the base service, so that context must
        // already be set when the holder builds the instance.
        stickerMarketDAO = new StickerMarketDAO(context);
        downloadingStickers = new HashMap<>();
        fileTransferService = new LordedexMeFileTransferServiceImpl<StickerDownloadingItem, String>() {
            @Override
            public String getId(StickerDownloadingItem item) {
                // Using the zip path as the id means two items that target the same local file
                // share one id.
                return item.getZipFilePath();
            }

            @Override
            public List<FileTransferInfo> fetchTransferInfo(StickerDownloadingItem downloadingItem, boolean isUpload) {
                // Returns one transfer entry whose target is an existing empty file. It creates
                // the bucket folder first, so createNewFile does not fail for want of a parent
                // folder.
                List<FileTransferInfo> result = new ArrayList<>();
                FileTransferInfo info = new FileTransferInfo();

                File downloadingFile = new File(downloadingItem.getZipFilePath());

                File dir = new File(LordedexMeStorageService.STICKERS_DIR + downloadingItem.getStickerBucketName());
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                LordedexMeFileUtils.checkFoldersExisting();

                try {
                    // createNewFile returns false when the file is already there; opening a
                    // FileOutputStream without append then truncates it to zero length, so a retry
                    // starts from an empty file.
                    if (downloadingFile.createNewFile()) {
                        // a new empty file is enough
                    } else {
                        OutputStream outputStream = null;
                        try {
                            outputStream = new BufferedOutputStream(new FileOutputStream(downloadingFile));
                        } catch (Exception e) {
                            LordedexMeLog.e(TAG, e.toString());
                        } finally {
                            if (outputStream != null) {
                                outputStream.close();
                            }
                        }
                    }
                } catch (IOException e) {
                    LordedexMeLog.e(TAG, e.toString());
                }

                // The file is kept on the item so onComplete can delete it if unpacking fails.
                downloadingItem.setDownloadingFile(downloadingFile);
                info.setBucket(downloadingItem.getBucket());
                info.setKey(downloadingItem.getKey());
                LordedexMeLog.d(TAG, downloadingItem.getBucket() + " | " + downloadingItem.getKey());
                info.setFile(downloadingItem.getDownloadingFile());
                result.add(info);
                return result;
            }
        };
        mapGson = new Gson();
    }

    @Override
    public void loadFeaturedStickers() {
        // The work runs on a new plain thread because it makes blocking HTTP calls and disk
        // writes.
        final Runnable normalpriority = new Runnable() {
            @Override
            public void run() {
                synchronized (mLockObject) {
                    if (!IS_DELETE_STICKER) {
                        // A value of -1 means no successful sync has been recorded yet, which
                        // always forces a load.
                        long featuredStickerLongData = LordedexMeEngine.getInstance().getStorageService().getLongSetting(LAST_SYNC_TIME_FEATURED_STICKERS_FOR_INFO, -1L);
                        // Three days in millis is 259,200,000. A sync two days ago skips the
                        // fetch, and one four days ago allows it.
                        long featuredStickerSeconds = TimeUnit.DAYS.toMillis(3);
                        boolean isneedLoad = true;
                        if (featuredStickerLongData != -1 && ((System.currentTimeMillis() - featuredStickerLongData) <= featuredStickerSeconds)) {
                            isneedLoad = false;
                        }
                        LordedexMeLog.d(TAG, " _loadFeaturedStickers_ isneedload = " + isneedLoad);
                        if (!isneedLoad) {
                            return;
                        }
                    }
                    // The flag is cleared once a fetch has been decided on, so a forced reload
                    // happens only once.
                    IS_DELETE_STICKER = false;
                    ServiceResult<List<String>> stickerCountries = LordedexMeHTTPServices.getInstance().getStickersCountry(false);
                    if ((stickerCountries != null) && (stickerCountries.isOk())) {
                        try {
                            // Failures while matching the country or building buckets are logged
                            // and swallowed so the worker thread ends quietly.
                            buildStickerCountries(stickerCountries.getBody());
                        } catch (Exception e) {
                            LordedexMeLog.e(TAG, "buildStickerCountries e = " + e.toString());
                        }
                    } else {
                        LordedexMeLog.d(TAG, " _loadFeaturedStickers_ getStickersCountry NOK ");
                    }
                }
            }
        };
        new Thread(normalpriority).start();
    }

    /**
     * Picks the market country from the list, matching the configured identity country
     * case-insensitively, with "WORLD WIDE" as the fallback; if several entries match, the last
     * one wins. Example: configured "armenia" with the list ["WORLD WIDE", "Armenia"] selects
     * "Armenia", and downloadList receives "ARMENIA".
     */
    private void buildStickerCountries(List<String> countries) {
        if (countries == null) {
            return;
        }

        // An unset value yields the empty string, which matches only an empty entry in the list,
        // so the fallback is normally used.
        String country = LordedexMeEngine.getInstance().getConfigurationService().getString("IDENTITY_COUNTRY_NAME.com.beint.lordedex.core.c.b", "");

        String selCountry = "WORLD WIDE";
        for (String item : countries) {
            if (item.toLowerCase().equals(country.toLowerCase())) {
                selCountry = item;
            }
        }

        for (String item : countries) {
            if (item.toLowerCase().equals(selCountry.toLowerCase())) {
                break;
            }
        }

        downloadList(selCountry.toUpperCase());

    }

    /**
     * Fetches the market list for the chosen language and country, then turns each package into a
     * bucket record. Packages already installed are left out, and the rest are stored as info-only
     * buckets. Their icon, avatar and preview files are fetched when missing, and listeners are
     * told the featured set is complete.
     */
    private void downloadList(String country) {
        String language = LordedexMeEngine.getInstance().getConfigurationService().getString(LordedexMeConstants.LANGUAGE_CODE, "default");
        // "default" means the user chose no language, so the device locale is mapped through
        // checkLocaleLanguage instead.
        if (language.equals("default")) {
            language = LordedexMeEngineUtils.checkLocaleLanguage(Locale.getDefault().getLanguage());
        }

        if (country == null) {
            country = "";
        }
        ServiceResult<StickersServiceResultItem> marketResult = downloadMarketList(language, country);
        if ((marketResult != null)
                && (marketResult.getBody() != null)
                && (marketResult.getBody().getStickers() != null)) {

            // The sync time is written only when a sticker list came back, so a failed fetch is
            // retried on the next call instead of waiting three days.
            LordedexMeEngine.getInstance().getStorageService().setSettings(LAST_SYNC_TIME_FEATURED_STICKERS_FOR_INFO, String.valueOf(System.currentTimeMillis()));

            // The list is copied so that removing entries below does not change the body that
            // downloadMarketList cached in marketList.
            List<StickerListItem> stickersList = new ArrayList<>(marketResult.getBody().getStickers());
            List<Bucket> buckets = getAllBuckets();
            if ((buckets != null) && (!buckets.isEmpty())) {
                for (Bucket b : buckets) {
                    for (Iterator<StickerListItem> iterator = stickersList.iterator(); iterator.hasNext(); ) {
                        StickerListItem next = iterator.next();
                        if (next.getStickerPackageId() == b.getKey()) {
                            // Buckets still marked info-only stay in the list so their titles are
                            // refreshed; installed buckets are dropped and left untouched.
                            if (!b.isForInfoOnly()) {
                                iterator.remove();
                            }
                        }
                    }
                }
            }

            // The density name is appended to the bucket key to form the folder that holds that
            // density's files.
            String density = LordedexMeFileUtils.getDensityName(context);

            Bucket bucket;
            for (StickerListItem bLS : stickersList) {
                bucket = getBucketByKey(bLS.getStickerPackageId());
                if (bucket != null) {
                    bucket.setTitle(bLS.getName());
                    // For an existing bucket only the title is refreshed, and its download, show
                    // and fake flags are kept as stored.
                    updateBucket(bucket);
                } else {
                    bucket = new Bucket();
                    bucket.setTitle(bLS.getName());
                    bucket.setKey(bLS.getStickerPackageId());
                    bucket.setDownloaded(false);
                    bucket.setFake(false);
                    bucket.setShow(true);
                    bucket.setForInfoOnly(true);
                    // For package id 12 and density name D, the stored path is 12D12.
                    bucket.setPath(bLS.getStickerPackageId() + density + bLS.getStickerPackageId());
                    saveBucket(bucket);
                }

                File checkIcon = new File(LordedexMeStorageService.STICKERS_DIR + bucket.getKey() + density + "/" + "icon.png");
                // getBucketAvatarPath resolves to the same key-plus-density folder as the icon and
                // preview checks.
                File checkAvatar = new File(getBucketAvatarPath("" + bucket.getKey()));
                File checkPreview = new File(LordedexMeStorageService.STICKERS_DIR + bucket.getKey() + density + "/" + "preview.jpg");
                if (!checkIcon.exists()) {
                    // No callback and no broadcast are passed, so each missing file is fetched
                    // silently on its own low-priority thread.
                    downloadSingleSticker(bucket.getKey() + density, "icon.png", "", null, false);
                }
                if (!checkAvatar.exists()) {
                    downloadSingleSticker(bucket.getKey() + density, "avatar.png", "", null, false);
                }
                if (!checkPreview.exists()) {
                    downloadSingleSticker(bucket.getKey() + density, "preview.jpg", "", null, false);
                }
            }

            Intent featuredBucketCompleteIntent = new Intent(LordedexMeConstants.STICKER_FEATURED_BUCKET_COMPLETE);
            // The same intent goes out both as a system broadcast and through NotificationCenter,
            // so listeners of either kind are told.
            LordedexMeApplication.getContext().sendBroadcast(featuredBucketCompleteIntent);
            NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.STICKER_FEATURED_BUCKET_COMPLETE, featuredBucketCompleteIntent);
        } else {
            LordedexMeLog.d(TAG, " _loadFeaturedStickers_ downloadMarketList NOK ");
        }
    }

    /**
     * This method and the accessors below pass straight through to StickerMarketDAO, with no
     * caching or checks added here.
     */
    @Override
    public void saveBucket(Bucket bucket) {
        stickerMarketDAO.saveBucket(bucket);
    }

    @Override
    public void updateBucket(Bucket bucket) {
        stickerMarketDAO.updateBucket(bucket);
    }

    @Override
    public void saveBucketWithAllData(Bucket bucket) {
        stickerMarketDAO.saveBucketWithAllData(bucket);
    }

    @Override
    public void updateBucketIsDownloaded(int bucketIndex, boolean value) {
        stickerMarketDAO.updateBucketIsDownloaded(bucketIndex, value);
    }

    @Override
    public void updateBucketIsFake(int bucketIndex, boolean value) {
        stickerMarketDAO.updateBucketIsFake(bucketIndex, value);
    }

    @Override
    public void updateBucketIsShow(int bucketIndex, boolean shown) {
        stickerMarketDAO.updateBucketIsShow(bucketIndex, shown);
    }

    @Override
    public void updateBucketSortId(int bucketIndex, int sortId) {
        stickerMarketDAO.updateBucketSortId(bucketIndex, sortId);
    }

    @Override
    public Bucket getBucketByKey(int key) {
        return stickerMarketDAO.getBucketByKey(key);
    }

    @Override
    public void setBucketSeenByKey(int key, boolean result) {
        stickerMarketDAO.setBucketSeenByKey(key, result);
    }

    @Override
    public List<Bucket> getAllBuckets() {
        return stickerMarketDAO.getAllBuckets();
    }

    @Override
    public void deleteAllBuckets() {
        stickerMarketDAO.deleteAllBucket();
    }

    @Override
    public void deleteBucketByBucketID(long stickerBucketId) {
        stickerMarketDAO.deleteBucketByBucketID(stickerBucketId);
    }

    @Override
    public BucketImage getBucketImageById(int bucketImageId) {
        return stickerMarketDAO.getBucketImageById(bucketImageId);
    }

    @Override
    public List<BucketBox> getAllBucketBoxes() {
        return stickerMarketDAO.getAllBucketBoxes();
    }

    @Override
    public List<BucketBoxImage> getAllBucketBoxImagesByBoxId(int boxId) {
        return stickerMarketDAO.getAllBucketBoxImagesByBoxId(boxId);
    }

    @Override
    public List<BucketImage> getAllBucketImagesByBucketId(int bucketId) {
        return stickerMarketDAO.getAllBucketImagesByBucketId(bucketId);
    }

    @Override
    public List<BucketBox> getAllBucketBoxesByBucketId(int bucketId) {
        return stickerMarketDAO.getAllBucketBoxesByBucketId(bucketId);
    }

    /**
     * Rebuilds a downloaded bucket from its unpacked folder. Top-level .png files become loose
     * images. Each .txt in a "boxes" folder becomes one box layout, and name.txt supplies the
     * title. The bucket is then saved with all its data and listeners are told it is ready. The
     * bucket with this key must already exist, as downloadList creates it.
     */
    @Override
    public void updateBucket(int key, String path) {
        List<BucketImage> images = new ArrayList<>();
        List<BucketBox> boxes = new ArrayList<>();

        Bucket back = getBucketByKey(key);
        // A negative current time gives a newer download a smaller sort id, so it sorts ahead of
        // older ones in ascending order.
        back.setSortId(-System.currentTimeMillis());

        List<File> list = LordedexMeFileUtils.getFileCount(path);

        // A null listing leaves the bucket unchanged and sends no ready broadcast.
        if (list != null) {
            String name = null;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getName().toLowerCase().endsWith(".png")) {
                    BucketImage image = new BucketImage();
                    image.setPath(list.get(i).getAbsolutePath());
                    images.add(image);
                } else {
                    if (list.get(i).getName().equals("boxes")) {

                        String boxPath = list.get(i).getAbsolutePath();
                        List<File> plist = LordedexMeFileUtils.getFileCount(boxPath);
                        // File ordering compares path names as text, so "10.txt" sorts before
                        // "2.txt"; boxes keep that order.
                        Collections.sort(plist);
                        for (int j = 0; j < plist.size(); j++) {

                            if (plist.get(j).getName().toLowerCase().endsWith(".txt")) {
                                // parsJson looks up the array under the file's own name, so a
                                // layout file "1.txt" must hold an object of the form {"1.txt":
                                // [...]}.
                                List<BucketBoxImage> parsed = parsJson(LordedexMeFileUtils.getTextFromFile(plist.get(j).getPath()), plist.get(j).getName());
                                for (int h = 0; h < parsed.size(); h++) {
                                    BucketImage image = new BucketImage();
                                    // path is the unzip folder ending in "/", so a layout entry
                                    // named "a" points to path + "a.png".
                                    image.setPath(path + parsed.get(h).getFilePath() + ".png");
                                    image.setBucketId(key);
                                    parsed.get(h).setFilePath(path + parsed.get(h).getFilePath() + ".png");
                                    parsed.get(h).setImage(image);
                                }
                                BucketBox box = new BucketBox();
                                box.setImages(parsed);
                                boxes.add(box);
                            } else {
                                // Any entry in boxes that is not a .txt file ends the whole
                                // update, so the bucket is not saved and no ready broadcast is
                                // sent.
                                return;
                            }
                        }
                        // The boxes folder is deleted once parsed, since its layouts now live in
                        // the saved bucket.
                        LordedexMeFileUtils.deleteDirectory(list.get(i));
                    }
                    if (list.get(i).getName().equals("name.txt")) {
                        try {
                            FileInputStream fIn = new FileInputStream(list.get(i).getAbsolutePath());
                            BufferedReader myReader = new BufferedReader(
                                    new InputStreamReader(fIn));
                            StringBuilder aDataRowString = new StringBuilder();

                            String aBuffer;
                            // Lines are joined with no separator, so a title split across lines
                            // becomes one run of text.
                            while ((aBuffer = myReader.readLine()) != null) {
                                aDataRowString.append(aBuffer);
                            }
                            myReader.close();
                            name = aDataRowString.toString();
                        } catch (Exception e) {
                            LordedexMeLog.e(TAG, e.getMessage());
                            return;
                        }
                    }
                }
            }
            if (name != null) {
                back.setTitle(name);
            } else {
                // Without name.txt the title is cleared rather than keeping the market title.
                back.setTitle(null);
            }
            back.setDownloaded(true);
            back.setForInfoOnly(false);
            back.setStickerSeen(false);
            back.setImages(images);
            back.setBoxes(boxes);
            saveBucketWithAllData(back);

            Intent intent = new Intent(LordedexMeConstants.STICKER_BUCKET_IS_READY);
            // The bucket id travels as a String extra here, while the failure broadcast sends an
            // int.
            intent.putExtra(LordedexMeConstants.DOWNLOADED_BUCKET_ID, String.valueOf(key));
            intent.putExtra(LordedexMeConstants.UPDATE_VIEW_AFTER_DOWNLOAD, true);
            LordedexMeApplication.getContext().sendBroadcast(intent);
            NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.STICKER_BUCKET_IS_READY, intent);
        }
    }

    @Override
    public List<BucketBoxImage> parsJson(String json, String key) {
        List<BucketBoxImage> parsedJson = new ArrayList<>();
        if (json != null) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONArray jsonArray = jsonObject.getJSONArray(key);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    BucketBoxImage image = new BucketBoxImage();
                    image.setFilePath(object.getString("name"));
                    image.setxPosition(object.getInt("startX"));
                    image.setyPosition(object.getInt("startY"));
                    image.setxCount(object.getInt("xCount"));
                    image.setyCount(object.getInt("yCount"));
                    parsedJson.add(image);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return parsedJson;
    }

    @Override
    public void loadStickersBucket(String bucketName, String zipFileName, String msgId, int groupId, Activity activity, final AwsEventCallback awsEventCallback) {
        // Thin public entry point; all the work happens in bucketZipDownload.
        bucketZipDownload(bucketName, zipFileName, msgId, groupId, activity, awsEventCallback);
    }

    @Override
    public boolean start() {
        return true;
    }

    @Override
    public boolean stop() {
        return true;
    }

    @Override
    public int getTransferIdFromDownloadingItems(String name) {
        if (name == null || name.isEmpty()) {
            return -1;
        }
        synchronized (downloadingItems) {
            int id = -1;
            for (DownloadingItem item : downloadingItems) {
                if (name.equalsIgnoreCase(item.getKey())) {
                    id = item.getId();
                    break;
                }
            }
            return id;
        }
    }

    /**
     * Adds the bucket folder name that fetchTransferInfo needs to create the target folder before
     * the transfer starts.
     */
    private class StickerDownloadingItem extends DownloadingItem {
        private String mStickerBucketName;

        public String getStickerBucketName() {
            return mStickerBucketName;
        }

        public void setStickerBucketName(String stickerBucketName) {
            mStickerBucketName = stickerBucketName;
        }
    }

    /**
     * Starts the transfer of one bucket zip into STICKERS_DIR/bucketName/, then builds the
     * notification builder shared by all bucket downloads. groupId must be the bucket's key,
     * because onComplete passes it to updateBucket and onFailed broadcasts it.
     */
    private void bucketZipDownload(String bucketName, String zipFileName, String msgId, int groupId, Activity activity, final AwsEventCallback awsEventCallback) {

        final String zipFilePath = LordedexMeStorageService.STICKERS_DIR + bucketName + "/" + zipFileName;
        final String outputUnzipFile = LordedexMeStorageService.STICKERS_DIR + bucketName + "/";

        final StickerDownloadingItem downloadingItem = new StickerDownloadingItem();

        // All sticker files come from this one fixed storage bucket, under keys that start with
        // "android/".
        downloadingItem.setBucket("whitel/lordedex/pinnglestickers");
        downloadingItem.setKey("android/" + bucketName + "/" + zipFileName);
        downloadingItem.setZipFilePath(zipFilePath);
        // The unzip folder ends in "/", and updateBucket and onComplete depend on that when they
        // append names to it.
        downloadingItem.setOutputUnzipFile(outputUnzipFile);
        downloadingItem.setGroupId(groupId);
        downloadingItem.setFileName(zipFileName);
        downloadingItem.setStickerBucketName(bucketName);

        fileTransferService.download(downloadingItem, new AwsEventCallback() {
            @Override
            public void onCreateId(final int id) {
                // The item joins downloadingItems only once the transfer has an id, since progress
                // and completion events find items by that id.
                downloadingItem.setId(id);
                downloadingItems.add(downloadingItem);
                if (awsEventCallback != null) {
                    // Caller callbacks are re-posted to the main thread, so callers can update
                    // views directly.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            awsEventCallback.onCreateId(id);
                        }
                    });
                }

            }

            @Override
            public void onProgress(final int id, final long percentDone) {
                if (awsEventCallback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            awsEventCallback.onProgress(id, percentDone);
                        }
                    });
                }

                // Progress is stored on the matching item and then averaged into the shared
                // notification.
                for (int i = 0; i < downloadingItems.size(); i++) {
                    DownloadingItem item = downloadingItems.get(i);
                    if (item != null && item.getId() == id) {
                        item.setProgress((int) percentDone);
                    }
                }
                downloadProgress();
            }

            @Override
            public void onComplete(final int id, final String filePath) {
                if (awsEventCallback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            awsEventCallback.onComplete(id, filePath);
                        }
                    });
                }

                // For a .zip item, the archive is unpacked next to itself and the bucket is
                // rebuilt from the folder. The zip is then deleted, or if unpacking fails the
                // downloaded file is deleted instead. Non-zip items are only removed from the
                // list. Refreshing progress afterwards shows "complete" once the list is empty.
                for (int i = 0; i < downloadingItems.size(); i++) {
                    DownloadingItem item = downloadingItems.get(i);
                    if (item != null) {
                        if (id == item.getId()) {
                            if (item.getFileName().toLowerCase().endsWith(".zip")) {
                                if (LordedexMeFileUtils.mUnpackZipFile(item.getZipFilePath(), item.getOutputUnzipFile())) {
                                    // outputUnzipFile plus fileName is the same path as
                                    // zipFilePath, so this checks that the archive is still in
                                    // place before rebuilding.
                                    File file = new File(item.getOutputUnzipFile() + item.getFileName());
                                    if (file.exists()) {
                                        updateBucket(item.getGroupId(), item.getOutputUnzipFile());
                                        file.delete();
                                    }
                                } else {
                                    item.getDownloadingFile().delete();
                                }
                            }
                            downloadingItems.remove(item);
                        }
                    }
                }

                downloadProgress();
            }

            @Override
            public void onError(final int id, final Object error) {
                if (awsEventCallback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            awsEventCallback.onError(id, error);
                        }
                    });
                }

                // Only the builder's text changes here; it shows up the next time the notification
                // is posted.
                mBuilder.setContentText(context.getText(R.string.download_failed));
            }

            @Override
            public void onFetchFailed() {
                if (awsEventCallback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            awsEventCallback.onFetchFailed();
                        }
                    });
                }
            }

            @Override
            public void onFailed(final int id) {
                if (awsEventCallback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            awsEventCallback.onFailed(id);
                        }
                    });
                }
                // The failure text replaces the progress bar, and the notification stops being
                // ongoing, so the user can dismiss it.
                mBuilder.setContentText(context.getText(R.string.download_failed)).setProgress(0, 0, false).setOngoing(false);
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(DOWNLOAD_NOTIFICATION_ID, mBuilder.build());
                int mgroupId = 0;
                for (int i = 0; i < downloadingItems.size(); i++) {
                    DownloadingItem item = downloadingItems.get(i);
                    if (item != null && id == item.getId()) {
                        mgroupId = item.getGroupId();
                        downloadingItems.remove(item);
                    }
                }


                Intent intent = new Intent(LordedexMeConstants.STICKER_BUCKET_IS_FAILED);
                // The group id is 0 when no in-flight item had this transfer id.
                intent.putExtra(LordedexMeConstants.DOWNLOADED_BUCKET_ID, mgroupId);
                intent.putExtra(LordedexMeConstants.UPDATE_VIEW_AFTER_DOWNLOAD, true);
                LordedexMeApplication.getContext().sendBroadcast(intent);

                if (mainHandler != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            NotificationCenter.INSTANCE.removeObserver(this, NotificationCenter.NotificationType.STICKER_BUCKET_IS_FAILED);
                        }
                    });
                }
            }

            @Override
            public void onLowMemory(final int id) {
                if (awsEventCallback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            awsEventCallback.onLowMemory(id);
                        }
                    });
                }
            }
        });

        // Tapping the notification reopens the caller's activity class. SINGLE_TOP with CLEAR_TOP
        // reuses an existing instance, and FLAG_CANCEL_CURRENT replaces any earlier PendingIntent
        // with request code 0.
        Intent notificationIntent = new Intent(context, activity.getClass());
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pi = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        String CHANNEL_ID = LordedexMeConstants.PINNGLEME_CHANNEL_ID;
        // The builder is replaced on every bucket download, and callbacks from earlier downloads
        // write to this latest one.
        mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);
        mBuilder.setAutoCancel(true);
        mBuilder.setColor(0x1976D1);
        mBuilder.setContentIntent(pi);
        mBuilder.setContentTitle(context.getText(R.string.downloading_sticker)).setSmallIcon(R.drawable.sticker_download_icn_notification);
    }

    /**
     * Registers a silent channel (IMPORTANCE_NONE, no vibration) under the given id and returns
     * the notification manager. NotificationChannel exists only on API 26 and above.
     */
    private NotificationManager createNotificationChannel(String channel_id, Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel mChannel = new NotificationChannel(
                channel_id,
                "My channel",
                NotificationManager.IMPORTANCE_NONE);

        mChannel.setImportance(NotificationManager.IMPORTANCE_NONE);
        mChannel.setDescription("My channel description");
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.RED);
        mChannel.enableVibration(false);
        mNotificationManager.createNotificationChannel(mChannel);
        return mNotificationManager;
    }

    /**
     * Fetches one file into STICKERS_DIR/buckName/stickName on its own thread. It may attach the
     * caller's callback to the transfer, and it may broadcast the result. The three-argument
     * constructor always broadcasts and attaches no callback.
     */
    private class DownloadSingleStickerRunnable implements Runnable {
        private String buckName;
        private String stickName;
        private String msgId;
        private AwsEventCallback mCallback;
        private boolean mSendBroadcast;

        private DownloadSingleStickerRunnable(String buckName, String stickName, String msgId) {
            this.buckName = buckName;
            this.stickName = stickName;
            this.msgId = msgId;
            mSendBroadcast = true;
        }

        private DownloadSingleStickerRunnable(String buckName, String stickName, String msgId, AwsEventCallback callback, boolean sendBroadcast) {
            this.buckName = buckName;
            this.stickName = stickName;
            this.msgId = msgId;
            this.mCallback = callback;
            mSendBroadcast = sendBroadcast;
        }

        @Override
        public void run() {
            File file = new File(LordedexMeStorageService.STICKERS_DIR + buckName + "/" + stickName);
            File fold = new File(LordedexMeStorageService.STICKERS_DIR + buckName);
            if(!fold.exists()){
                fold.mkdirs();
            }

            try {
                LordedexMeFileUtils.checkFoldersExisting();
                // The target file is created up front so the failure path below has a file to
                // delete and the transfer has somewhere to write.
                file.createNewFile();
                final String zipFilePath = LordedexMeStorageService.STICKERS_DIR + buckName + "/" + stickName;
                final String outputUnzipFile = LordedexMeStorageService.STICKERS_DIR + buckName + "/";

                final StickerDownloadingItem downloadingItem = new StickerDownloadingItem();

                downloadingItem.setBucket("whitel/lordedex/pinnglestickers");
                downloadingItem.setKey("android/" + buckName + "/" + stickName);
                downloadingItem.setZipFilePath(zipFilePath);
                downloadingItem.setOutputUnzipFile(outputUnzipFile);
                downloadingItem.setFileName(stickName);
                downloadingItem.setStickerBucketName(buckName);

                fileTransferService.download(downloadingItem, new AwsEventCallback() {
                    @Override
                    public void onCreateId(int id) {
                        downloadingItem.setId(id);
                        if (mCallback != null) {
                            // The caller's callback is attached under the new transfer id, so it
                            // gets every event. This local callback only acts on completion.
                            registerAwsCallback(id, mCallback);
                        }
                    }

                    @Override
                    public void onProgress(int id, long percentDone) {
                    }

                    @Override
                    public void onComplete(int id, String zipFilePath) {
                        if (mSendBroadcast) {
                            Intent intent = new Intent(LordedexMeConstants.DOWNLOAD_SINGL_STICKER);
                            intent.putExtra("download_complite", true);
                            intent.putExtra("msg_id", msgId);
                            intent.putExtra("file_path", file.getAbsolutePath());

                            intent.putExtra("fileName", file.getName() == null ? "" : file.getName());
                            // bucket_id is the part of buckName before the first "/". For
                            // "12/other" it is "12", and a name without a slash is used whole.
                            String bucketKey = buckName.split("/")[0];
                            intent.putExtra("bucket_id", bucketKey);
                            LordedexMeApplication.getContext().sendBroadcast(intent);
                            NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.DOWNLOAD_SINGL_STICKER, intent);
                        }

                    }

                    @Override
                    public void onError(int id, Object error) {
                    }

                    @Override
                    public void onFetchFailed() {
                    }

                    @Override
                    public void onFailed(int id) {
                    }

                    @Override
                    public void onLowMemory(int id) {
                    }
                });

                // The name leaves the queue as soon as download returns. The finally-like removal
                // in the catch keeps a failed start from leaving it queued.
                RemoveStickerFromDownQueue(stickName);
            } catch (Exception e) {
                // On failure, the partly created file is deleted and a broadcast with
                // download_complite false and only the message id is sent.
                RemoveStickerFromDownQueue(stickName);
                e.printStackTrace();
                file.delete();
                if (mSendBroadcast) {
                    Intent intent = new Intent(LordedexMeConstants.DOWNLOAD_SINGL_STICKER);
                    intent.putExtra("download_complite", false);
                    intent.putExtra("msg_id", msgId);
                    LordedexMeApplication.getContext().sendBroadcast(intent);
                    NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.DOWNLOAD_SINGL_STICKER, intent);
                }
            }
        }
    }

    /**
     * Adds the name only when absent, with an empty value; the map serves as a set.
     */
    private void AddStickerToDownQueue(String stickerInfo) {
        synchronized (downloadingStickers) {
            synchronized (downloadingStickers) {
                if (!IsStickerInDownQueue(stickerInfo)) {
                    downloadingStickers.put(stickerInfo, "");
                }
            }
        }
    }

    private void RemoveStickerFromDownQueue(String stickerInfo) {
        synchronized (downloadingStickers) {
            if (IsStickerInDownQueue(stickerInfo)) {
                downloadingStickers.remove(stickerInfo);
            }
        }
    }

    @Override
    public boolean IsStickerInDownQueue(String stickerInfo) {
        // Reads the map without taking its lock.
        return downloadingStickers.containsKey(stickerInfo);
    }

    @Override
    public StickerMarketData getStickerDataFromInfo(String stickerInfo) {
        String[] arr = stickerInfo.split("/");
        String stick = arr[arr.length - 1];
        if (!TextUtils.isEmpty(stick)) {
            // market sticker names start with their numeric bucket id
            int firstDigit = 0;
            try {
                firstDigit = Integer.valueOf(stick.substring(0, 1));
            } catch (NumberFormatException e) {
            }
            if (firstDigit > 0) {
                String bucket = stick.split("_")[0];
                return new StickerMarketData(bucket, stick);
            }
        }
        return null;
    }

    @Override
    public File searchSingleSticker(String stickerInfo, Context context) {
        File result = null;
        String[] arr = stickerInfo.split("/");
        String stick = arr[arr.length - 1];
        if (stick != null) {
            int firstDigit = 0;
            try {
                firstDigit = Integer.valueOf(stick.substring(0, 1));
            } catch (NumberFormatException e) {
            }
            // Skips bucket 1 and names without a leading digit of 1 or more, which is stricter than getStickerDataFromInfo.
            // Example: "1_3.png" gives null, and "12_5.png" maps to STICKERS_DIR + "12" + density
            // + "/12_5.png".
            if (firstDigit >= 2 || (firstDigit == 1 && !stick.split("_")[0].equals("1"))) {
                String bucket = stick.split("_")[0];
                result = new File(LordedexMeStorageService.STICKERS_DIR + bucket + LordedexMeFileUtils.getDensityName(context) + "/" + stick);
            }
        }
        return result;
    }

    @Override
    public File searchDefaultSingleSticker(String stickerInfo, Context context) {
        File result = null;
        String[] arr = stickerInfo.split("/");
        String stick = arr[arr.length - 1];
        if (stick != null) {
            String bucket = stick.split("_")[0];
            result = new File(LordedexMeStorageService.STICKERS_DIR + "missdefaultstickers" + LordedexMeFileUtils.getDensityName(context) + "/" + stick);
        }
        return result;
    }

    @Override
    public boolean isBucketDownloaded(String stickerName) {

        boolean isDownloaded = false;

        String[] stickerNameSplit = stickerName.split("_");
        String bucketId = stickerNameSplit[0];
        Bucket bucket = null;
        if (bucketId != null) {
            bucket = getBucketByKey(Integer.valueOf(bucketId));
        }
        if (bucket != null && !bucket.isForInfoOnly()) {
            isDownloaded = true;
        }

        return isDownloaded;
    }

    @Override
    public void downloadSingleSticker(String buckName, String stickName, String msgId) {
        AddStickerToDownQueue(stickName);
        DownloadSingleStickerRunnable loadRunnable = new DownloadSingleStickerRunnable(buckName, stickName, msgId);
        Thread t = new Thread(loadRunnable, "FileDownloadThread");
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }

    @Override
    public void downloadSingleSticker(String buckName, String stickName, String msgId, final AwsEventCallback callback, boolean sendBroadcast) {
        AddStickerToDownQueue(stickName);
        DownloadSingleStickerRunnable loadRunnable = new DownloadSingleStickerRunnable(buckName, stickName, msgId, callback, sendBroadcast);
        Thread t = new Thread(loadRunnable, "FileDownloadThread");
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }

    @Override
    public void registerAwsCallback(String fileName, AwsEventCallback callback) {
        int id = getTransferIdFromDownloadingItems(fileName);
        registerAwsCallback(id, callback);
    }

    @Override
    public void registerAwsCallback(int requestId, AwsEventCallback callback) {
        fileTransferService.registerAwsCallback(requestId, callback);
    }

    @Override
    public ArrayList<DownloadingItem> getDownloadingItems() {
        // Returns the live list, not a copy, so callers see items come and go as transfers
        // progress.
        return downloadingItems;
    }

    @Override
    public void downloadProgress() {
        int downloadSize = downloadingItems.size();
        if (downloadSize <= 0) {
            mBuilder.setContentText(context.getText(R.string.download_complete)).setProgress(0, 0, false).setOngoing(false);
        } else {
            int size = 0;
            for (int i = 0; i < downloadingItems.size(); i++) {
                DownloadingItem item = downloadingItems.get(i);
                if (item != null) {
                    size += item.getProgress();
                }
            }
            // Integer division truncates, so 99 and 100 average to 99 and the bar stays ongoing.
            size = size / downloadSize;

            if (size == 100) {
                mBuilder.setContentText(context.getText(R.string.download_complete)).setProgress(0, 0, false).setOngoing(false);
            } else {
                mBuilder.setProgress(100, size, false);
                mBuilder.setOngoing(true).setPriority(Notification.PRIORITY_MIN).setCategory(Notification.CATEGORY_SERVICE);
            }
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(DOWNLOAD_NOTIFICATION_ID, mBuilder.build());
    }

    @Override
    public String getBucketAvatarPath(String key) {
        // This is the same density folder that downloadList fills with icon.png, avatar.png and
        // preview.jpg.
        return LordedexMeStorageService.STICKERS_DIR + key + LordedexMeFileUtils.getDensityName(context) + "/" + "avatar.png";
    }

    @Override
    public String getDownloadedBucketIconPath(String key) {
        // Downloaded packages keep their own icon and avatar under an "other" subfolder, apart
        // from the featured preview files.
        return LordedexMeStorageService.STICKERS_DIR + key + LordedexMeFileUtils.getDensityName(context) + "/" + "other/icon.png";
    }

    @Override
    public String getDownloadedBucketAvatarPath(String key) {
        return LordedexMeStorageService.STICKERS_DIR + key + LordedexMeFileUtils.getDensityName(context) + "/" + "other/avatar.png";
    }

    @Override
    public String getDovnloadedBanersPath(String bucketKey) {
        // Unlike the other paths, the density name follows "baners" inside the bucket folder
        // instead of following the key.
        return LordedexMeStorageService.STICKERS_DIR + bucketKey + "/" + "baners" + LordedexMeFileUtils.getDensityName(context) + "/" + "bucket_banner.png";
    }

    @Override
    public void deleteBanners() {
        // Scans each entry of STICKERS_DIR one level deep and deletes any folder named "baners"
        // found there.
        List<File> files = LordedexMeFileUtils.getFileCount(LordedexMeStorageService.STICKERS_DIR);
        if (files != null) {
            for (int i = 0; i < files.size(); i++) {
                List<File> subfiles = LordedexMeFileUtils.getFileCount(files.get(i).getAbsolutePath());
                for (int j = 0; j < subfiles.size(); j++) {
                    if (subfiles.get(j).getName().equals("baners")) {
                        LordedexMeFileUtils.deleteDirectory(subfiles.get(j));
                    }
                }
            }
        }

    }

    @Override
    public StickerListItem getMarketListItem(int id) {
        if ((marketList != null) && (marketList.getStickers() != null)) {
            synchronized (marketList) {
                for (int i = 0; i < marketList.getStickers().size(); ++i) {
                    if (id == marketList.getStickers().get(i).getStickerPackageId()) {
                        return marketList.getStickers().get(i);
                    }
                }
            }
        }
        return null;
    }

    /**
     * One Gson instance serves both saving and loading the recent-sticker map.
     */
    private Gson mapGson;

    @Override
    public LinkedHashMap sortHashMapByValuesD(HashMap passedMap) {
        List mapKeys = new ArrayList(passedMap.keySet());
        List mapValues = new ArrayList(passedMap.values());
        Collections.sort(mapValues, new Comparator<RecentStickersItem>() {
            @Override
            public int compare(RecentStickersItem o1, RecentStickersItem o2) {
                if (o1.getLastUsedTime() > o2.getLastUsedTime()) {
                    return -1;
                } else if (o1.getLastUsedTime() < o2.getLastUsedTime()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        Collections.sort(mapKeys);

        LinkedHashMap sortedMap = new LinkedHashMap();

        Iterator valueIt = mapValues.iterator();
        while (valueIt.hasNext()) {
            Object val = valueIt.next();
            Iterator keyIt = mapKeys.iterator();

            while (keyIt.hasNext()) {
                Object key = keyIt.next();
                String comp1 = passedMap.get(key).toString();
                String comp2 = val.toString();

                if (comp1.equals(comp2)) {
                    passedMap.remove(key);
                    mapKeys.remove(key);
                    sortedMap.put((String) key, (RecentStickersItem) val);
                    break;
                }

            }

        }
        return sortedMap;
    }

    @Override
    public void addRecentStickerListItem(RecentStickersItem recentItem, boolean isUsedSticker) {

        // A missing or empty saved map starts a fresh one, so the first sticker used creates the
        // store.
        HashMap<String, RecentStickersItem> userMap = getHashMapFromSharedPreferance();
        if (userMap == null) {
            userMap = new HashMap();
        }

        // Entries are keyed by file name. Reusing a sticker raises its count and refreshes its
        // time; a new sticker starts at count 1.
        if (userMap.get(recentItem.getFileName()) != null) {

            RecentStickersItem item = userMap.get(recentItem.getFileName());
            item.setCount((item.getCount() + 1));
            item.setLastUsedTime(System.currentTimeMillis());
            userMap.put(item.getFileName(), item);

        } else {
            recentItem.setCount(1);
            recentItem.setLastUsedTime(System.currentTimeMillis());
            userMap.put(recentItem.getFileName(), recentItem);
        }
        sendBroadcastRecentStickerChangeState(LordedexMeConstants.ADD_NEW_RECENT_STICKER);
        saveHashMapInSharedPreferance(userMap);
    }

    private void sendBroadcastRecentStickerChangeState(String key) {
        Intent stickerIntent = new Intent(LordedexMeConstants.UPDATE_RECENT_STICKER_LIST);
        // The given key is sent as a true boolean extra so receivers can tell which change
        // happened.
        stickerIntent.putExtra(key, true);
        LordedexMeApplication.getContext().sendBroadcast(stickerIntent);
        NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.UPDATE_RECENT_STICKER_LIST, stickerIntent);
    }

    private void saveHashMapInSharedPreferance(HashMap<String, RecentStickersItem> userMap) {
        String json = mapGson.toJson(userMap);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        context.getSharedPreferences(LordedexMeConstants.HASH_MAP_FROM_PREFERANCE, Context.MODE_PRIVATE).edit().putString(LordedexMeConstants.HASH_MAP_IN_PREFERANCE, json).apply();

    }

    @Override
    public ArrayList<RecentStickersItem> getRecentStickersItemArrayList() {
        HashMap<String, RecentStickersItem> userMap = getHashMapFromSharedPreferance();
        if (userMap != null) {
            HashMap sortedHash = sortHashMapByValuesD(userMap);
            recentStickersItemArrayList = new ArrayList<RecentStickersItem>(sortedHash.values());
        }

        ArrayList<RecentStickersItem> smallRecentStickersItemArrayList = new ArrayList<>();
        if (recentStickersItemArrayList.size() > 30) {
            for (int i = 0; i < 30; i++) {
                smallRecentStickersItemArrayList.add(recentStickersItemArrayList.get(i));
            }
        } else {
            smallRecentStickersItemArrayList.addAll(recentStickersItemArrayList);
        }
        return smallRecentStickersItemArrayList;
    }

    private HashMap<String, RecentStickersItem> getHashMapFromSharedPreferance() {
        String json = context.getSharedPreferences(LordedexMeConstants.HASH_MAP_FROM_PREFERANCE, Context.MODE_PRIVATE).getString(LordedexMeConstants.HASH_MAP_IN_PREFERANCE, "");
        HashMap<String, RecentStickersItem> userMap = null;

        // Length above 2 skips both an unset value ("") and an empty map ("{}"), and null is
        // returned for either.
        if (json.length() > 2) {
            Type type = new TypeToken<HashMap<String, RecentStickersItem>>() {
            }.getType();
            userMap = mapGson.fromJson(json, type);
        }
        return userMap;
    }

    @Override
    public ServiceResult<StickersServiceResultItem> downloadMarketList(String lang, String country) {
        ServiceResult<StickersServiceResultItem> listResult = LordedexMeHTTPServices.getInstance().getStickersList(lang, country, "android", false);

        if ((listResult != null) && (listResult.getStatus() != ServiceResultEnum.FAILED) && (listResult.getBody() != null)) {
            synchronized (marketList) {
                marketList = listResult.getBody();
            }
        }

        return listResult;
    }

    private void loadDefStickersFromAssets() {
        // Builds the native bucket's boxes from the layout files in the "boxes" asset folder, each
        // parsed under its own file name. Unlike updateBucket, image paths stay as the bare names
        // from the JSON. mImages stays empty, so the bucket gets no loose images. The native
        // bucket must already exist.
        AssetManager assetManager = LordedexMeApplication.getInstance().getAssets();
        List<BucketImage> mImages = new ArrayList<>();
        List<File> mFiles = new ArrayList<>();
        List<BucketBox> mBoxs = new ArrayList<>();
        try {
            String[] boxesFiles = assetManager.list("boxes");
            List<String> list = Arrays.asList(boxesFiles);
            for (int i = 0; i < list.size(); i++) {
                InputStream ims = assetManager.open("boxes/" + list.get(i));
                int size = ims.available();
                byte[] buffer = new byte[size];
                ims.read(buffer);
                ims.close();
                String txt = new String(buffer);
                List<BucketBoxImage> parsed = parsJson(txt, "" + list.get(i));
                for (int j = 0; j < parsed.size(); j++) {
                    BucketImage image = new BucketImage();
                    image.setPath(parsed.get(j).getFilePath());
                    image.setBucketId(LordedexMeConstants.NATIVE_STICKER_BUCKET_KAY);
                    parsed.get(j).setFilePath(parsed.get(j).getFilePath());
                    parsed.get(j).setImage(image);
                }
                BucketBox box = new BucketBox();
                box.setImages(parsed);
                mBoxs.add(box);
            }

            Bucket b = getBucketByKey(LordedexMeConstants.NATIVE_STICKER_BUCKET_KAY);
            b.setDownloaded(true);
            b.setForInfoOnly(false);
            b.setImages(mImages);
            b.setBoxes(mBoxs);
            saveBucketWithAllData(b);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pairs a bucket name with a sticker file name, as getStickerDataFromInfo derives them from a
     * sticker path.
     */
    public class StickerMarketData {
        String buckName;
        String stickName;

        public StickerMarketData(String buckName, String stickName) {
            this.buckName = buckName;
            this.stickName = stickName;
        }

        public String getBuckName() {
            return buckName;
        }

        public void setBuckName(String buckName) {
            this.buckName = buckName;
        }

        /**
         * With ext, returns the name with an extension, adding ".png" when there is no dot.
         * Without ext, returns the text before the first dot. Example: "12_5" with ext gives
         * "12_5.png", and "12_5.png" without ext gives "12_5".
         */
        public String getStickName(boolean ext) {
            if (ext) {
                if (stickName.contains(".")) {
                    return stickName;
                }
                return stickName + ".png";
            }
            if (stickName.contains(".")) {
                return stickName.split("\\.")[0];
            }
            return stickName;
        }

        public void setStickName(String stickName) {
            this.stickName = stickName;
        }

    }

    /**
     * The nested holder delays building the instance until getInstance first touches it.
     */
    private static class InstanceHolder {
        private static final LordedexMeStickerServiceImpl instance = new LordedexMeStickerServiceImpl();
    }
}
