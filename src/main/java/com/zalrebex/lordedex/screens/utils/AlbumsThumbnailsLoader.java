/*
 * Produces gallery thumbnails for PhotoEntry items. It asks the media store for its small cached
 * thumbnail, falls back to scaling the file on disk, and rotates the result by the image's EXIF
 * orientation when the entry reports a non-zero orientation. Fade-in is turned on by both
 * constructors.
 */
package com.zalrebex.lordedex.screens.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.zalrebex.lordedex.screens.sms.gallery.model.PhotoEntry;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.io.File;
import java.io.IOException;

public class AlbumsThumbnailsLoader extends ImageLoader {

    private int photoSize = LordedexMeFileUtils.THUMBNAIL_SIZE;

    public AlbumsThumbnailsLoader(Context context) {
        super(context, true, false);
        setImageFadeIn(true);
    }

    /**
     * photoSize only affects the file fallback, not the media-store thumbnail.
     */
    public AlbumsThumbnailsLoader(Context context, int photoSize) {
        super(context, true, false);
        this.photoSize = photoSize;
        setImageFadeIn(true);
    }

    @Override
    protected Bitmap processBitmap(Object data) {
        Bitmap bm = null;
        PhotoEntry photo = (PhotoEntry)data;
        bm = MediaStore.Images.Thumbnails.getThumbnail(mContext.getContentResolver(), photo.imageId, MediaStore.Images.Thumbnails.MINI_KIND, (BitmapFactory.Options) null);
        if (bm == null) {
            // Reached when the media store has no thumbnail. A missing file leaves bm null, and a
            // scaling failure is logged and also yields null.
            if ((new File(photo.path)).exists()) {
                try {
                    bm = LordedexMeFileUtils.scaleImage(photo.path, photoSize);
                } catch (IOException e) {
                    LordedexMeLog.e("AlbumsThumbnailsLoader", "Ex = " + e.toString());
                }
            }
        }
        // photo.orientation only decides whether to rotate; the angle itself comes from the EXIF
        // tag read in getOrientation.
        if (bm != null && photo.orientation != 0) {
            try {
                bm = getOrientation(mContext, bm, photo.imageId);
            } catch (IOException e) {
                LordedexMeLog.e("AlbumsThumbnailsLoader", "Ex = " + e.toString());
            }
        }
        return bm;
    }

    /**
     * Looks up the file path for imageId in external media, reads its EXIF orientation, and
     * returns a copy of bitmap rotated to match. When the row is missing, orientation stays 0 and
     * the copy is unrotated.
     */
    public static Bitmap getOrientation(Context context, Bitmap bitmap, int imageId) throws IOException {
        int orientation = 0;
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = contentResolver.query(uri,
                new String[]{
                        MediaStore.MediaColumns.DATA
                },
                MediaStore.MediaColumns._ID + "=?",
                new String[]{
                        ""+imageId
                },
                null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            String imagePath = cursor.getString(0);
            cursor.close();

            ExifInterface exif = new ExifInterface(imagePath);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } else if (cursor != null) {
            cursor.close();
        }
        Matrix matrix = new Matrix();
        // Standard EXIF codes: 6 turns 90 degrees, 3 turns 180, and 8 turns 270, so a 640x480
        // bitmap with code 6 comes out 480x640. Any other code leaves the matrix as identity.
        if (orientation == 6) {
            matrix.postRotate(90);
        } else if (orientation == 3) {
            matrix.postRotate(180);
        } else if (orientation == 8) {
            matrix.postRotate(270);
        }
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return bitmap;
    }
}
