/*
 * Declares sticker management on the base service: seen, downloaded, show, fake and sort updates
 * keyed by int bucket id, lookups of buckets, boxes and images, downloads of buckets and single
 * stickers that accept an AwsEventCallback, local path and File lookups, recent-sticker and
 * downloading-item lists, and fetching and parsing of the market list. Buckets are addressed by
 * int ids or String keys, and one delete call takes a long id.
 */
package com.zalrebex.pinngleme.core.services;

import android.app.Activity;
import android.content.Context;

import me.lordedex.core.utils.arch.ServiceResult;
import com.zalrebex.pinngleme.core.model.http.StickerListItem;
import com.zalrebex.pinngleme.core.model.http.StickersServiceResultItem;
import com.zalrebex.pinngleme.core.model.sticker.Bucket;
import com.zalrebex.pinngleme.core.model.sticker.BucketBox;
import com.zalrebex.pinngleme.core.model.sticker.BucketBoxImage;
import com.zalrebex.pinngleme.core.model.sticker.BucketImage;
import com.zalrebex.pinngleme.core.model.sticker.DownloadingItem;
import com.zalrebex.pinngleme.core.model.sticker.RecentStickersItem;
import com.zalrebex.pinngleme.core.services.aws.interfaces.AwsEventCallback;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStickerServiceImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Some return types come from LordedexMeStickerServiceImpl, so this interface depends on its own
 * implementation class.
 */
public interface LordedexMeStickerService extends ILordedexMeBaseService {

    /**
     * The int key here is named id, while the other update calls name it bucketId; both are int.
     */
    void setBucketSeenByKey(int id, boolean isSeen);

    void updateBucketIsDownloaded(int bucketId, boolean isDouwnloaded);

    void updateBucketIsShow(int bucketId, boolean isShow);

    void updateBucketIsFake(int bucketId, boolean isFake);

    void updateBucketSortId(int bucketId, int sortId);

    /**
     * Overloaded with updateBucket(Bucket): this form takes an int id and a String key, the other
     * a whole Bucket object.
     */
    void updateBucket(int bucketId, String bucketKey);

    Bucket getBucketByKey(int id);

    /**
     * Needs an Activity and an AwsEventCallback besides the bucket key, two thumbnails and an int
     * sort id; final on these parameters does not bind implementations.
     */
    void loadStickersBucket(final String bucketKey, final String bucketAvatarThumbNail, final String bucketThumbNail, final int bucketSortId, Activity a, AwsEventCallback cb);

    /**
     * Overloaded for int and String keys: a key of 5 selects the int form, while the String "5"
     * selects the String form.
     */
    void registerAwsCallback(int key, AwsEventCallback callback);

    void registerAwsCallback(String key, AwsEventCallback callback);

    void deleteBanners();

    void deleteAllBuckets();

    boolean isBucketDownloaded(String bucketKey);

    void loadFeaturedStickers();

    ArrayList<RecentStickersItem> getRecentStickersItemArrayList();

    void addRecentStickerListItem(RecentStickersItem stickerListItem, boolean isListAdded);

    String getDovnloadedBanersPath(String bannerUrl);

    String getDownloadedBucketAvatarPath(String bannerAvatarUrl);

    String getDownloadedBucketIconPath(String iconUrl);

    BucketImage getBucketImageById(int id);

    List<BucketBox> getAllBucketBoxesByBucketId(int id);

    List<BucketImage> getAllBucketImagesByBucketId(int id);

    List<Bucket> getAllBuckets();

    List<BucketBox> getAllBucketBoxes();

    List<BucketBoxImage> getAllBucketBoxImagesByBoxId(int boxId);

    void downloadProgress();

    /**
     * Returns an int transfer id for a String key; the value for a key with no downloading item is
     * left to the implementation.
     */
    int getTransferIdFromDownloadingItems(String key);

    ArrayList<DownloadingItem> getDownloadingItems();

    boolean IsStickerInDownQueue(String url);

    /**
     * The returned type is nested in LordedexMeStickerServiceImpl, so callers compile against that
     * class.
     */
    LordedexMeStickerServiceImpl.StickerMarketData getStickerDataFromInfo(String info);

    String getBucketAvatarPath(String bucketName);

    /**
     * The five-argument form adds a callback and an isGif flag; the three-argument form takes only
     * a name, a category id and a url.
     */
    void downloadSingleSticker(String stickerName, String categoryId, String url, AwsEventCallback cb, boolean isGif);

    void downloadSingleSticker(String stickerName, String categoryId, String url);

    /**
     * Both this and searchDefaultSingleSticker need a Context and return a File for a sticker
     * name.
     */
    File searchSingleSticker(String stickerName, Context mContext);

    void updateBucket(final Bucket bucket);

    void saveBucket(final Bucket bucket);

    void saveBucketWithAllData(final Bucket bucket);

    /**
     * Returns a ServiceResult wrapping StickersServiceResultItem; the first String parameter is
     * named GET_MARKET and the second lang.
     */
    ServiceResult<StickersServiceResultItem> downloadMarketList(String GET_MARKET, String lang);

    File searchDefaultSingleSticker(String stickerName, Context mContext);

    /**
     * Uses raw LinkedHashMap and HashMap types, so key and value types are unchecked and callers
     * must cast what they read.
     */
    LinkedHashMap sortHashMapByValuesD(HashMap passedMap);

    StickerListItem getMarketListItem(int id);

    /**
     * Takes a long where the other bucket calls take int; an int bucketId such as 7 widens to long
     * with no cast.
     */
    void deleteBucketByBucketID(long id);

    /**
     * Turns a JSON string plus a String id into a list of BucketBoxImage.
     */
    List<BucketBoxImage> parsJson(String json, String id);
}
