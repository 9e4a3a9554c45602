/*
 * Reads and writes sticker buckets and their parts across four tables: bucket, bucket_images,
 * bucket_box and box_images. Reads rebuild nested objects by chaining queries: a box read loads
 * that box's box images through getAllBucketBoxImagesByBoxId, and each box image then loads its
 * BucketImage through getBucketImageById. Bucket reads return only the bucket row, without images
 * or boxes. saveBucketWithAllData writes the children in the order images, boxes, box images, so
 * each generated id is ready to serve as a foreign key, and then rewrites the bucket row. Readers
 * return null when no database is available, and most writers log errors and carry on.
 */
package com.zalrebex.pinngleme.core.dataaccess.dao;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.dataaccess.DBConnector;
import com.zalrebex.pinngleme.core.model.sticker.Bucket;
import com.zalrebex.pinngleme.core.model.sticker.BucketBox;
import com.zalrebex.pinngleme.core.model.sticker.BucketBoxImage;
import com.zalrebex.pinngleme.core.model.sticker.BucketImage;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.util.ArrayList;
import java.util.List;

public class StickerMarketDAO {

    private static final String TAG = StickerMarketDAO.class.getSimpleName();


    private Context context;

    public StickerMarketDAO(Context context) {
        this.context = context;
    }

    /**
     * Projection for bucket reads; cursorToBucket reads each column by name, so every column it
     * reads must appear here, in any order.
     */
    public final static String[] bucketColumns = {"id"
            , "key"
            , "title"
            , "path"
            , "downloaded"
            , "fake"
            , "show"
            , "sort_id"
            , "is_sticker_seen"
            , "is_for_info"};

    public final static String[] bucketImagesColumns = {"id"
            , "bucket_id"
            , "title"
            , "path"};

    public final static String[] boxColumns = {"id"
            , "bucket_id"
            , "row_count"
            , "column_count"};

    /**
     * Box images have no id column of their own; a row is tied to its box and its image through
     * box_id and image_id.
     */
    public final static String[] boxImagesColumns = {"box_id"
            , "image_id"
            , "x_count"
            , "y_count"
            , "x_position"
            , "y_position"
            , "file_path"};

    /**
     * Returns null when no database is available, and an empty list when the table has no rows.
     * Rows are ordered by BUCKET_ORDER_BY. Query exceptions are not caught, but the finally block
     * still closes the cursor.
     */
    public List<Bucket> getAllBuckets() {
        List<Bucket> result = new ArrayList<>();
        SQLiteDatabase db = GetDBHelper.getReadableDb(context);
        Cursor readBucketCursor = null;
        if (db == null) {
            return null;
        }
        try {
            readBucketCursor = db.query("bucket", bucketColumns, null, null, null, null, BUCKET_ORDER_BY);
            result = fillBucketsWithQuery(result, readBucketCursor);
        } finally {
            if (readBucketCursor != null) {
                readBucketCursor.close();
            }
        }

        return result;
    }

    /**
     * Deletes every row of bucket; this code does not touch rows in the three child tables.
     */
    public void deleteAllBucket() {
        try {
            SQLiteDatabase db = GetDBHelper.getWritableDb(context);
            if (db != null) {
                db.delete("bucket", null, null);
            }
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        }
    }

    /**
     * Rows are matched on the key column using the given value. The STICKER_DELETED notification
     * is posted after the delete, and it is posted even when no database was returned.
     */
    public void deleteBucketByBucketID(long id) {
		try {
			DBConnector dbConnector = DBConnector.getDbConnector(context);
			SQLiteDatabase db = dbConnector.getWritableDatabase();
			if (db != null) {
				db.delete("bucket", "key = '" + id + "'", null);
			}
			Intent intent = new Intent("STICKER_DELETED");
			NotificationCenter.INSTANCE.
					postNotificationName(NotificationCenter.NotificationType.STICKER_DELETED, intent);
		} catch (Exception e) {
			LordedexMeLog.e(TAG, e.getMessage());
		}
	}

    /**
     * Inserts just the bucket row. The id generated by the insert is not stored on the Bucket, so
     * bucket.getId() keeps its old value.
     */
    public void saveBucket(Bucket bucket) {
        try {
            SQLiteDatabase db = GetDBHelper.getWritableDb(context);
            if (db == null) {
                return;
            }
            ContentValues constructBucketContentValues = constructBucketContentValues(bucket);
            db.insert("bucket", null, constructBucketContentValues);
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        }
    }

    /**
     * Expects bucket.getId() to already be the id of a stored bucket row, because it is used as
     * the foreign key and as the selection in the final updateBucket. It does not insert the
     * bucket row itself. The inserts run without a transaction here, so if an exception is thrown
     * part way, the rows already inserted stay and the exception is only logged.
     */
    public void saveBucketWithAllData(Bucket bucket) {
        try {
            SQLiteDatabase db = GetDBHelper.getWritableDb(context);
            if (db == null) {
                return;
            }

            int bucketId = bucket.getId();
            List<BucketImage> images = bucket.getImages();
            for (BucketImage bi : images) {
                bi.setBucketId(bucketId);
                // The generated id is written back onto the image, so box images below can refer
                // to it. A failed insert returns -1, and the image then gets -1 as its id.
                long id = db.insert("bucket_images", null, constructBucketImageContentValues(bi));
                bi.setId((int) id);
            }

            List<BucketBox> boxes = bucket.getBoxes();
            for (BucketBox box : boxes) {
                box.setBucketId(bucketId);
                // The box id is assigned before its images are written, because each box image
                // stores it as box_id.
                long boxId = db.insert("bucket_box", null, constructBucketBoxContentValues(box));
                box.setId((int) boxId);

                List<BucketBoxImage> boxImagess = box.getImages();
                for (BucketBoxImage boxImage : boxImagess) {
                    boxImage.setBoxId(box.getId());

                    BucketImage image = boxImage.getImage();
                    // This picks up the id set in the image loop above only if getImage() returns
                    // one of the objects from bucket.getImages(). Any other object keeps whatever
                    // id it held before.
                    boxImage.setImageId(image.getId());

                    db.insert("box_images", null, constructBoxImageContentValues(boxImage));
                }
            }

            updateBucket(bucket);
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        }
    }

    /**
     * Rewrites every column produced by constructBucketContentValues on the row whose id equals
     * bucket.getId(). The id itself is never written.
     */
    public void updateBucket(Bucket bucket) {
        try {
            String selection = "id=" + bucket.getId();
            SQLiteDatabase db = GetDBHelper.getWritableDb(context);
            if (db == null) {
                return;
            }
            db.update("bucket", constructBucketContentValues(bucket), selection, null);
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        }
    }

    /**
     * Booleans are stored as 1 or 0, which cursorToBucket maps back by testing for 1. Unlike
     * saveBucket, exceptions are not caught here.
     */
    public void updateBucketIsDownloaded(int bucketId, boolean isDownloaded) {
        SQLiteDatabase db = GetDBHelper.getWritableDb(context);
        if (db == null) {
            return;
        }
        ContentValues constructBucketContentValues = new ContentValues();
        constructBucketContentValues.put("downloaded", isDownloaded ? 1 : 0);
        db.update("bucket", constructBucketContentValues, "id=" + bucketId, null);
    }

    public void updateBucketIsFake(int bucketId, boolean isFake) {
        SQLiteDatabase db = GetDBHelper.getWritableDb(context);
        if (db == null) {
            return;
        }
        ContentValues constructBucketContentValues = new ContentValues();
        constructBucketContentValues.put("fake", isFake ? 1 : 0);
        db.update("bucket", constructBucketContentValues, "id=" + bucketId, null);

    }

    public void updateBucketIsShow(int bucketId, boolean isShow) {
        SQLiteDatabase db = GetDBHelper.getWritableDb(context);
        if (db == null) {
            return;
        }
        ContentValues constructBucketContentValues = new ContentValues();
        constructBucketContentValues.put("show", isShow ? 1 : 0);
        db.update("bucket", constructBucketContentValues, "id=" + bucketId, null);
    }

    /**
     * Returns the first row whose key equals the argument, or null when no row matches or no
     * database is available.
     */
    public Bucket getBucketByKey(int key) {
        Bucket bucket = null;
        String selection = "(key = " + key + ")";
        SQLiteDatabase db = GetDBHelper.getReadableDb(context);
        if (db == null) {
            return null;
        }
        Cursor readBucketCursor = db.query("bucket", bucketColumns,
                selection, null, null, null, null);
        if (readBucketCursor.moveToFirst()) {
            bucket = cursorToBucket(readBucketCursor);
        }
        readBucketCursor.close();
        return bucket;
    }

    public void updateBucketSortId(int bucketId, int sortId) {
        SQLiteDatabase db = GetDBHelper.getWritableDb(context);
        if (db == null) {
            return;
        }
        ContentValues constructBucketContentValues = new ContentValues();
        constructBucketContentValues.put("sort_id", sortId);
        db.update("bucket", constructBucketContentValues, "id=" + bucketId, null);
    }

    /**
     * SQL max over an empty table yields NULL, not 0.
     */
    private static final String NEW_SORT_ID_SQL = "Select max(sort_id) from bucket";
    /**
     * Rows with is_for_info 0 come first, each group sorted by ascending sort_id. For example, a
     * row with is_for_info 1 and sort_id 1 is listed after a row with is_for_info 0 and sort_id 5.
     */
    private static final String BUCKET_ORDER_BY = "is_for_info ASC , sort_id ASC";

    /**
     * Returns null when no image has this id or no database is available.
     * fillBucketBoxImagesWithQuery relies on this method to attach the image to each box image.
     */
    public BucketImage getBucketImageById(int id) {
        BucketImage bucketImage = null;
        String selection = "(id = " + id + ")";
        SQLiteDatabase db = GetDBHelper.getReadableDb(context);
        if (db == null) {
            return null;
        }
        Cursor readBucketImageCursor = db.query("bucket_images", bucketImagesColumns,
                selection, null, null, null, null);
        if (readBucketImageCursor.moveToFirst()) {
            bucketImage = cursorToBucketImage(readBucketImageCursor);
        }
        readBucketImageCursor.close();
        return bucketImage;
    }

    /**
     * Each box comes back with its box images and their BucketImage objects filled in through
     * fillBucketBoxesWithQuery.
     */
    public List<BucketBox> getAllBucketBoxes() {
        List<BucketBox> result = new ArrayList<>();
        SQLiteDatabase db = GetDBHelper.getReadableDb(context);
        if (db == null) {
            return null;
        }
        Cursor readBucketBoxCursor = null;
        try {
            readBucketBoxCursor = db.query("bucket_box", boxColumns, null, null, null, null, null);
            result = fillBucketBoxesWithQuery(result, readBucketBoxCursor);
        } finally {
            if (readBucketBoxCursor != null) {
                readBucketBoxCursor.close();
            }
        }
        return result;
    }

    /**
     * Images are read flat, with no box data attached. Returns null when no database is available,
     * and an empty list when no image matches.
     */
    public List<BucketImage> getAllBucketImagesByBucketId(int bucketId) {
        String selection = "(bucket_id = " + bucketId + ")";
        List<BucketImage> result = new ArrayList<>();
        SQLiteDatabase db = GetDBHelper.getReadableDb(context);
        if (db == null) {
            return null;
        }
        Cursor readBucketImageCursor = null;
        try {
            readBucketImageCursor = db.query("bucket_images", bucketImagesColumns,
                    selection, null, null, null, null);
            result = fillBucketImagesWithQuery(result, readBucketImageCursor);
        } finally {
            if (readBucketImageCursor != null) {
                readBucketImageCursor.close();
            }
        }
        return result;
    }

    public List<BucketBox> getAllBucketBoxesByBucketId(int bucketId) {
        String selection = "(bucket_id = " + bucketId + ")";
        List<BucketBox> result = new ArrayList<>();
        SQLiteDatabase db = GetDBHelper.getReadableDb(context);
        if (db == null) {
            return null;
        }
        Cursor readBucketBoxCursor = null;
        try {
            readBucketBoxCursor = db.query("bucket_box", boxColumns,
                    selection, null, null, null, null);
            result = fillBucketBoxesWithQuery(result, readBucketBoxCursor);
        } finally {
            if (readBucketBoxCursor != null) {
                readBucketBoxCursor.close();
            }
        }
        return result;
    }

    public List<BucketBoxImage> getAllBucketBoxImagesByBoxId(int boxId) {
        List<BucketBoxImage> result = new ArrayList<>();
        SQLiteDatabase db = GetDBHelper.getReadableDb(context);
        if (db == null) {
            return null;
        }
        Cursor readBoxesImagesCursor = null;
        try {
            String selection = "(box_id = " + boxId + ")";
            readBoxesImagesCursor = db.query("box_images", boxImagesColumns, selection, null, null, null, null);
            result = fillBucketBoxImagesWithQuery(result, readBoxesImagesCursor);
        } finally {
            if (readBoxesImagesCursor != null) {
                readBoxesImagesCursor.close();
            }
        }
        return result;
    }

    /**
     * Expects an open cursor positioned anywhere: moveToFirst rewinds it, and an empty cursor
     * leaves the list unchanged. The same list passed in is filled and returned.
     */
    private List<Bucket> fillBucketsWithQuery(List<Bucket> result, Cursor readBucketCursor) {
        if (readBucketCursor.moveToFirst()) {
            while (!readBucketCursor.isAfterLast()) {
                Bucket bucket = cursorToBucket(readBucketCursor);
                result.add(bucket);
                readBucketCursor.moveToNext();
            }
        }
        return result;
    }

    private List<BucketImage> fillBucketImagesWithQuery(List<BucketImage> result,
                                                        Cursor readBucketImageCursor) {
        if (readBucketImageCursor.moveToFirst()) {
            while (!readBucketImageCursor.isAfterLast()) {
                BucketImage bucketImage = cursorToBucketImage(readBucketImageCursor);
                result.add(bucketImage);
                readBucketImageCursor.moveToNext();
            }
        }
        return result;
    }

    /**
     * Runs a nested query for each box while this cursor is still open. For example, 3 boxes with
     * 4 box images each take 1 box query, plus 3 box_images queries, plus 12 bucket_images
     * queries, which is 16 in all. If the nested read finds no database, the box gets null images.
     */
    private List<BucketBox> fillBucketBoxesWithQuery(List<BucketBox> result, Cursor readBucketBoxCursor) {
        if (readBucketBoxCursor.moveToFirst()) {
            while (!readBucketBoxCursor.isAfterLast()) {
                BucketBox box = cursorToBucketBox(readBucketBoxCursor);
                List<BucketBoxImage> images = getAllBucketBoxImagesByBoxId(box.getId());
                box.setImages(images);
                result.add(box);
                readBucketBoxCursor.moveToNext();
            }
        }
        return result;
    }

    private List<BucketBoxImage> fillBucketBoxImagesWithQuery(List<BucketBoxImage> result, Cursor readBoxesImagesCursor) {
        if (readBoxesImagesCursor.moveToFirst()) {
            while (!readBoxesImagesCursor.isAfterLast()) {
                BucketBoxImage boxImage = cursorToBucketBoxImage(readBoxesImagesCursor);
                // The image is null when no bucket_images row has this id.
                BucketImage image = getBucketImageById(boxImage.getImageId());
                boxImage.setImage(image);
                result.add(boxImage);
                readBoxesImagesCursor.moveToNext();
            }
        }
        return result;
    }

    private BucketBox cursorToBucketBox(Cursor readBucketBoxCursor) {
        BucketBox box = new BucketBox();
        int id = readBucketBoxCursor.getInt(readBucketBoxCursor.getColumnIndex("id"));
        int bucketId = readBucketBoxCursor.getInt(readBucketBoxCursor.getColumnIndex("bucket_id"));
        int rowCount = readBucketBoxCursor.getInt(readBucketBoxCursor.getColumnIndex("row_count"));
        int columnCount = readBucketBoxCursor.getInt(readBucketBoxCursor.getColumnIndex("column_count"));
        box.setId(id);
        box.setBucketId(bucketId);
        box.setRowCount(rowCount);
        box.setColumnCount(columnCount);
        return box;
    }

    private BucketBoxImage cursorToBucketBoxImage(Cursor readBoxesImagesCursor) {
        BucketBoxImage boxImage = new BucketBoxImage();
        int boxId = readBoxesImagesCursor.getInt(readBoxesImagesCursor.getColumnIndex("box_id"));
        int imageId = readBoxesImagesCursor.getInt(readBoxesImagesCursor.getColumnIndex("image_id"));
        int x_count = readBoxesImagesCursor.getInt(readBoxesImagesCursor.getColumnIndex("x_count"));
        int y_count = readBoxesImagesCursor.getInt(readBoxesImagesCursor.getColumnIndex("y_count"));
        int x_position = readBoxesImagesCursor.getInt(readBoxesImagesCursor.getColumnIndex("x_position"));
        int y_position = readBoxesImagesCursor.getInt(readBoxesImagesCursor.getColumnIndex("y_position"));
        String filePath = readBoxesImagesCursor.getString(readBoxesImagesCursor.getColumnIndex("file_path"));
        boxImage.setBoxId(boxId);
        boxImage.setImageId(imageId);
        boxImage.setxCount(x_count);
        boxImage.setyCount(y_count);
        boxImage.setxPosition(x_position);
        boxImage.setyPosition(y_position);
        boxImage.setFilePath(filePath);
        return boxImage;
    }

    private Bucket cursorToBucket(Cursor readBucketCursor) {
        Bucket bucket = new Bucket();
        int id = readBucketCursor.getInt(readBucketCursor.getColumnIndex("id"));
        int key = readBucketCursor.getInt(readBucketCursor.getColumnIndex("key"));
        String title = readBucketCursor.getString(readBucketCursor.getColumnIndex("title"));
        String path = readBucketCursor.getString(readBucketCursor.getColumnIndex("path"));
        // Only a stored value of exactly 1 counts as true, so 0 and also 2 read as false.
        boolean downloaded = readBucketCursor.getInt(readBucketCursor.getColumnIndex("downloaded")) == 1;
        boolean isInfo = readBucketCursor.getInt(readBucketCursor.getColumnIndex("is_for_info")) == 1;
        boolean isStickerSeen = readBucketCursor.getInt(readBucketCursor.getColumnIndex("is_sticker_seen")) == 1;
        final boolean fake = readBucketCursor.getInt(readBucketCursor.getColumnIndex("fake")) == 1;
        boolean show = readBucketCursor.getInt(readBucketCursor.getColumnIndex("show")) == 1;
        // sort_id is read as an int and widened to a long, and the round trip through
        // String.valueOf and parseLong leaves the value unchanged.
        long sort = readBucketCursor.getInt(readBucketCursor.getColumnIndex("sort_id"));
        bucket.setId(id);
        bucket.setKey(key);
        bucket.setTitle(title);
        bucket.setPath(path);
        bucket.setDownloaded(downloaded);
        bucket.setForInfoOnly(isInfo);
        bucket.setStickerSeen(isStickerSeen);
        bucket.setFake(fake);
        bucket.setShow(show);
        bucket.setSortId(Long.parseLong(String.valueOf(sort)));
        return bucket;
    }

    private BucketImage cursorToBucketImage(Cursor readBucketImageCursor) {
        BucketImage bucketImage = new BucketImage();
        int id = readBucketImageCursor.getInt(readBucketImageCursor.getColumnIndex("id"));
        int bucketId = readBucketImageCursor.getInt(readBucketImageCursor.getColumnIndex("bucket_id"));
        String title = readBucketImageCursor.getString(readBucketImageCursor.getColumnIndex("title"));
        String path = readBucketImageCursor.getString(readBucketImageCursor.getColumnIndex("path"));
        bucketImage.setId(id);
        bucketImage.setBucketId(bucketId);
        bucketImage.setTitle(title);
        bucketImage.setPath(path);
        return bucketImage;
    }

    /**
     * Leaves out id, so inserts get an id assigned by the database and updates keep the row's
     * existing id.
     */
    private ContentValues constructBucketContentValues(Bucket bucket) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("key", bucket.getKey());
        contentValues.put("title", bucket.getTitle());
        contentValues.put("path", bucket.getPath());
        contentValues.put("downloaded", bucket.isDownloaded() ? 1 : 0);
        contentValues.put("is_for_info", bucket.isForInfoOnly() ? 1 : 0);
        contentValues.put("is_sticker_seen", bucket.isStickerSeen() ? 1 : 0);
        contentValues.put("fake", bucket.isFake() ? 1 : 0);
        contentValues.put("show", bucket.isShow() ? 1 : 0);
        contentValues.put("sort_id", bucket.getSortId());
        return contentValues;
    }

    /**
     * Leaves out id for the same reason. bucket_id must already be set, as saveBucketWithAllData
     * does before it calls this.
     */
    private ContentValues constructBucketImageContentValues(BucketImage bi) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("bucket_id", bi.getBucketId());
        contentValues.put("title", bi.getTitle());
        contentValues.put("path", bi.getPath());
        return contentValues;
    }

    private ContentValues constructBucketBoxContentValues(BucketBox bb) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("bucket_id", bb.getBucketId());
        contentValues.put("row_count", bb.getRowCount());
        contentValues.put("column_count", bb.getColumnCount());
        return contentValues;
    }

    /**
     * Both foreign keys come from the object, so setBoxId and setImageId must run first, as they
     * do in saveBucketWithAllData.
     */
    private ContentValues constructBoxImageContentValues(BucketBoxImage boxImage) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("box_id", boxImage.getBoxId());
        contentValues.put("image_id", boxImage.getImageId());
        contentValues.put("x_count", boxImage.getxCount());
        contentValues.put("y_count", boxImage.getyCount());
        contentValues.put("x_position", boxImage.getxPosition());
        contentValues.put("y_position", boxImage.getyPosition());
        contentValues.put("file_path", boxImage.getFilePath());
        return contentValues;
    }

    @SuppressWarnings("unused")
    public void setBucketSeenByKey(int key, boolean isSeen) {
        try {
            SQLiteDatabase db = GetDBHelper.getWritableDb(context);
            if (db == null) {
                return;
            }
            ContentValues cv = new ContentValues();
            cv.put("is_sticker_seen", isSeen ? 1 : 0);
            db.update("bucket", cv, "id=" + key, null);
        } catch (Exception e) {
            LordedexMeLog.e(TAG, "setBucketSeenByKey e = " + e.toString());
        }
    }
}
