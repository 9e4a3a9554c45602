/*
 * Reads the device's shared media store and turns its rows into gallery model objects: a flat,
 * newest-first list of photos and videos, or sorted lists of photo albums and video albums. Each
 * album loader walks one cursor, groups rows by bucket id in a SparseArray, and fills a shared
 * list field in which an "All" album and a camera-folder album are moved to the front. The public
 * album getters lock the matching list, empty it, refill it and return the field itself. The one
 * instance comes from getInstance, and clearCache empties both lists under the same locks.
 */
package com.zalrebex.lordedex.screens.sms.gallery;

import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.SparseArray;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.sms.gallery.interfaces.ILordedexMeGalleryService;
import com.zalrebex.lordedex.screens.sms.gallery.model.AlbumEntry;
import com.zalrebex.lordedex.screens.sms.gallery.model.PhotoEntry;
import com.zalrebex.lordedex.screens.sms.gallery.model.VideoEntry;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.utils.ObjectType;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.LordedexPermissionUtils;

import java.util.ArrayList;

class LordedexMeGalleryServiceImpl implements ILordedexMeGalleryService {
    /**
     * Built lazily by getInstance; the constructor is private, so getInstance is the only source.
     */
    private static LordedexMeGalleryServiceImpl sInstance;

    /**
     * Filled only by loadAllImagesAlbums, inside getAllImagesAlbums' lock; callers receive this
     * same list object, so a later reload or clearCache also empties what they hold.
     */
    private final ArrayList<AlbumEntry> mImagesAlbumsSorted = new ArrayList<>();
    /**
     * Video counterpart of mImagesAlbumsSorted, filled by loadGalleryVideoAlbums under
     * getAllVideosAlbums' lock and handed out uncopied.
     */
    private final ArrayList<VideoFilesFoldersFragment.AlbumEntry> mVideosAlbumsSorted = new ArrayList<>();

    /**
     * Columns read by loadAllImagesAlbums; DATE_TAKEN is also the sort key there, newest first.
     */
    private static final String[] projectionPhotos = {
            MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.BUCKET_ID,
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.Images.ImageColumns.ORIENTATION
    };

    /**
     * Columns for loadGalleryVideoAlbums' cursor.
     */
    private static final String[] projectionVideos = {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.BUCKET_ID,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DATE_TAKEN,
            MediaStore.Video.Media.MINI_THUMB_MAGIC
    };

    /**
     * Columns for getImagesAndVideos' query over the combined files table; DURATION is read only
     * for video rows and ORIENTATION only for image rows.
     */
    final String[] video_and_image_projection = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.DATE_ADDED,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.Files.FileColumns.BUCKET_ID,
            MediaStore.Files.FileColumns.ORIENTATION,
            MediaStore.Files.FileColumns.DURATION};

    private LordedexMeGalleryServiceImpl() {
    }

    /**
     * The lock and second null check stop two threads that both see null on a first call from each
     * building an instance.
     */
    public static ILordedexMeGalleryService getInstance() {
        if (sInstance == null) {
            synchronized (LordedexMeGalleryServiceImpl.class) {
                if (sInstance == null) {
                    sInstance = new LordedexMeGalleryServiceImpl();
                }
            }
        }
        return sInstance;
    }

    @Override
    public ArrayList<ObjectType> getImagesAndVideos() {
        String selectionArgs;
        // Start of the timing that is logged once the cursor has been read.
        long startTime = System.currentTimeMillis();
        final Uri contentUri = MediaStore.Files.getContentUri("external");
        ArrayList<ObjectType> objectArrayList = new ArrayList<>();
        // Without storage permission the method returns an empty list and never queries the store.
        if (!LordedexPermissionUtils.hasPermission(LordedexMeApplication.getContext(), LordedexPermissionUtils.Z_PERMISSIONS_REQUEST_STORAGE, false, null)) {
            return objectArrayList;
        }

        // Limits the files table to image and video rows, so the switch below receives only those
        // two types.
        selectionArgs = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                + " OR " +
                MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;

        // DATE_ADDED DESC puts the newest rows first, and the result keeps that order. A null
        // cursor yields an empty list.
        Cursor cursor = LordedexMeApplication.getContext().getContentResolver().query(contentUri, video_and_image_projection, selectionArgs,
                null, MediaStore.Files.FileColumns.DATE_ADDED + " DESC");

        try {
            if (cursor != null) {

                int imageIDColNum = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
                int imageDataColNum = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                int imageDateColNum = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_ADDED);
                int mediaType = cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE);
                int bucketID = cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_ID);
                int imageOrientationColNum = cursor.getColumnIndex(MediaStore.Files.FileColumns.ORIENTATION);
                int videoDuration = cursor.getColumnIndex(MediaStore.Files.FileColumns.DURATION);

                while (cursor.moveToNext()) {
                    int id = cursor.getInt(imageIDColNum);
                    // getColumnIndex returns -1 for a missing column, so bucket id falls back to
                    // -1 and orientation to 0 rather than reading a bad index.
                    int bucketId = bucketID == -1 ? -1 : cursor.getInt(bucketID);
                    int mediaT = cursor.getInt(mediaType);
                    int orientation = imageOrientationColNum == -1 ? 0 : cursor.getInt(imageOrientationColNum);
                    long dateAdded = cursor.getLong(imageDateColNum);
                    String data = cursor.getString(imageDataColNum);

                    // Rows with no file path are skipped and never become entries.
                    if (data == null || data.length() == 0) {
                        continue;
                    }

                    switch (mediaT) {
                        case MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE:
                            // DATE_ADDED is stored in seconds, so it is scaled to milliseconds:
                            // 1700000000 becomes 1700000000000.
                            objectArrayList.add(new PhotoEntry(bucketId, id, dateAdded * 1000L, data, orientation));
                            break;
                        case MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO:
                            // Duration is read only in the video branch, as image rows carry no
                            // duration.
                            long duration = cursor.getLong(videoDuration);
                            objectArrayList.add(new VideoEntry(bucketId, id, dateAdded * 1000L, data, duration));
                            break;
                    }
                }
            }

            long endTime = System.currentTimeMillis();
            LordedexMeLog.d("____IMAGE_AND_VIDEO___", "DURATION = " + (endTime - startTime));

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return objectArrayList;
    }

    /**
     * Builds the photo albums into mImagesAlbumsSorted, which the caller must have emptied and
     * locked. Rows come newest first by DATE_TAKEN, so each album's first photo, and its cover, is
     * its newest photo.
     */
    private void loadAllImagesAlbums() {
        // Camera albums are recognised by this path prefix under the public DCIM folder.
        String cameraDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera/";

        Integer cameraAlbumId = null;
        AlbumEntry allPhotosAlbum = null;
        // Maps each bucket id to its album so that every bucket yields exactly one AlbumEntry.
        SparseArray<AlbumEntry> albumsMap = new SparseArray<>();
        Cursor cursor = null;
        try {
            cursor = MediaStore.Images.Media.query(LordedexMeApplication.getContext().getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projectionPhotos, "", null, MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");

            if (cursor != null) {
                int imageIdColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                int bucketIdColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
                int bucketNameColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
                int dataColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                int dateColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
                int orientationColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);

                // Each photo goes into the "All" album and into its own bucket's album, so one
                // PhotoEntry object sits in two lists.
                while (cursor.moveToNext()) {
                    int image_Id = cursor.getInt(imageIdColumn);
                    int bucketId = cursor.getInt(bucketIdColumn);
                    String bucketName = cursor.getString(bucketNameColumn);
                    String path = cursor.getString(dataColumn);
                    // DATE_TAKEN is already in milliseconds, so unlike getImagesAndVideos it is
                    // not scaled.
                    long dateTaken = cursor.getLong(dateColumn);
                    int orientation = cursor.getInt(orientationColumn);

                    if (path == null || path.length() == 0) {
                        continue;
                    }
                    LordedexMeLog.d("ILordedexMeGalleryService", " _LOAD_GALLERY_  bucketName = " + bucketName);
                    PhotoEntry photoEntry = new PhotoEntry(bucketId, image_Id, dateTaken, path, orientation);

                    // The "All" album is made from the first usable row, takes that row as its
                    // cover and bucket id 0, and is put at index 0.
                    if (allPhotosAlbum == null) {
                        allPhotosAlbum = new AlbumEntry(0, LordedexMeApplication.getContext().getResources().getString(R.string.AllPhotos), photoEntry);
                        mImagesAlbumsSorted.add(0, allPhotosAlbum);
                    }

                    // A bucket id not yet in the map marks a new album, whose cover is the current
                    // row.
                    AlbumEntry albumEntry = albumsMap.get(bucketId);
                    if (albumEntry == null) {
                        albumEntry = new AlbumEntry(bucketId, bucketName, photoEntry);
                        albumsMap.put(bucketId, albumEntry);

                        // The first album found in the camera folder is moved to the front of the list
                        if (cameraAlbumId == null && cameraDir != null && path != null && path.startsWith(cameraDir)) {
                            // Inserting at 0 pushes "All" down one place. Example: rows from
                            // bucket 5, then camera bucket 7, give [All, 5] and then [7, All, 5].
                            mImagesAlbumsSorted.add(0, albumEntry);
                            cameraAlbumId = bucketId;
                        } else {
                            mImagesAlbumsSorted.add(albumEntry);
                        }
                    }

                    allPhotosAlbum.addPhoto(photoEntry);
                    albumEntry.addPhoto(photoEntry);
                }
            }
        } catch (Exception e) {
            LordedexMeLog.e("ILordedexMeGalleryService", "" + e);
        } finally {
            if (cursor != null) {
                try {
                    LordedexMeLog.e("ILordedexMeGalleryService", "CLOSE DB");
                    cursor.close();
                } catch (Exception e) {
                    LordedexMeLog.e("ILordedexMeGalleryService", "" + e);
                }
            }
        }
    }

    /**
     * Same grouping as loadAllImagesAlbums for videos, filling mVideosAlbumsSorted with
     * VideoFilesFoldersFragment.AlbumEntry items. No selection or sort order is passed, so rows
     * arrive in the provider's order and covers are whichever video in a bucket comes first.
     */
    private void loadGalleryVideoAlbums() {
        // Camera videos are recognised by a "Camera" folder under the public Movies directory
        // rather than DCIM.
        String cameraDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath() + "/Camera/";


        Integer cameraAlbumId = null;
        VideoFilesFoldersFragment.AlbumEntry allPhotosAlbum = null;
        SparseArray<VideoFilesFoldersFragment.AlbumEntry> albumsMap = new SparseArray<>();
        Cursor cursor = null;
        try {
            cursor = MediaStore.Video.query(LordedexMeApplication.getContext().getContentResolver(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projectionVideos);
            if (cursor != null) {
                int imageIdColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                int bucketIdColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
                int bucketNameColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
                int dataColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                int dateColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);

                while (cursor.moveToNext()) {
                    int image_Id = cursor.getInt(imageIdColumn);
                    int bucketId = cursor.getInt(bucketIdColumn);
                    String bucketName = cursor.getString(bucketNameColumn);
                    String path = cursor.getString(dataColumn);
                    long dateTaken = cursor.getLong(dateColumn);

                    if (path == null || path.length() == 0) {
                        continue;
                    }

                    // No duration is read here, so entries are built with the four-argument
                    // VideoEntry constructor.
                    VideoEntry videoEntry = new VideoEntry(bucketId, image_Id, dateTaken, path);

                    if (allPhotosAlbum == null) {
                        // As with photos, the "All" album takes bucket id 0 and the first usable
                        // row as cover.
                        allPhotosAlbum = new VideoFilesFoldersFragment.AlbumEntry(0, LordedexMeApplication.getContext().getResources().getString(R.string.AllVideos), videoEntry);

                        mVideosAlbumsSorted.add(0, allPhotosAlbum);
                    }

                    VideoFilesFoldersFragment.AlbumEntry albumEntry = albumsMap.get(bucketId);
                    if (albumEntry == null) {
                        albumEntry = new VideoFilesFoldersFragment.AlbumEntry(bucketId, bucketName, videoEntry);
                        albumsMap.put(bucketId, albumEntry);

                        if (cameraAlbumId == null && cameraDir != null && path != null && path.startsWith(cameraDir)) {
                            // The first camera-folder album goes in front of "All", exactly as in
                            // the photo loader.
                            mVideosAlbumsSorted.add(0, albumEntry);
                            cameraAlbumId = bucketId;
                        } else {
                            mVideosAlbumsSorted.add(albumEntry);
                        }
                    }

                    allPhotosAlbum.addVideo(videoEntry);
                    albumEntry.addVideo(videoEntry);
                }
            }
        } catch (Exception e) {
            LordedexMeLog.e("ILordedexMeGalleryService", "" + e);
        } finally {
            if (cursor != null) {
                try {
                    LordedexMeLog.e("ILordedexMeGalleryService", "CLOSE DB");
                    cursor.close();
                } catch (Exception e) {
                    LordedexMeLog.e("ILordedexMeGalleryService", "" + e);
                }
            }
        }
    }

    @Override
    public ArrayList<AlbumEntry> getAllImagesAlbums() {
        // Holding the list's lock for clear, reload and return keeps a clearCache or a second call
        // from interleaving with the refill.
        synchronized (mImagesAlbumsSorted) {
            if (!mImagesAlbumsSorted.isEmpty()) {
                mImagesAlbumsSorted.clear();
            }
            loadAllImagesAlbums();
            // Returns the field itself, which the next call will clear and refill.
            return mImagesAlbumsSorted;
        }
    }

    @Override
    public ArrayList<VideoFilesFoldersFragment.AlbumEntry> getAllVideosAlbums() {
        // Same clear-reload-return sequence for video albums, under that list's own lock.
        synchronized (mVideosAlbumsSorted) {
            if (!mVideosAlbumsSorted.isEmpty()) {
                mVideosAlbumsSorted.clear();
            }
            loadGalleryVideoAlbums();
            return mVideosAlbumsSorted;
        }
    }

    @Override
    public void clearCache() {
        synchronized (mImagesAlbumsSorted) {
            mImagesAlbumsSorted.clear();
        }
        synchronized (mVideosAlbumsSorted) {
            mVideosAlbumsSorted.clear();
        }
    }
}
