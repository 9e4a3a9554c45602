package stubs.media;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;

import java.io.File;

import org.robolectric.shadows.ShadowContentResolver;
import stubs.StandInProvider;

/**
 * Stand-in for the phone's media store (MediaStore's provider; Robolectric has none): the files a
 * test inserts, in one table whose columns carry the store's names, so that the images, video and
 * files URIs are answered with their projection, selection and order (images and video are the
 * rows of their media type). An inserted image or video without a bucket is in the bucket of its
 * folder, added now.
 */
public class PhoneMedia extends StandInProvider {

    private final SQLiteDatabase files = SQLiteDatabase.create(null);

    public PhoneMedia() {
        files.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, mime_type TEXT,"
                + " media_type INTEGER DEFAULT 0, bucket_id INTEGER, bucket_display_name TEXT, date_added INTEGER,"
                + " datetaken INTEGER, orientation INTEGER DEFAULT 0, duration INTEGER DEFAULT 0, mini_thumb_magic INTEGER)");
    }

    /** Registers an empty media store as the phone's. */
    public static PhoneMedia install() {
        PhoneMedia media = new PhoneMedia();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
        return media;
    }

    /** The media type of the rows a URI names (images, video), or null for all files. */
    private static Integer mediaTypeOf(Uri uri) {
        if (uri.getPathSegments().contains("images")) {
            return FileColumns.MEDIA_TYPE_IMAGE;
        }
        if (uri.getPathSegments().contains("video")) {
            return FileColumns.MEDIA_TYPE_VIDEO;
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        SQLiteQueryBuilder query = new SQLiteQueryBuilder();
        query.setTables("files");
        Integer type = mediaTypeOf(uri);
        if (type != null) {
            query.appendWhere(FileColumns.MEDIA_TYPE + " = " + type);
        }
        return query.query(files, projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        Integer type = mediaTypeOf(uri);
        if (type != null) {
            row.put(FileColumns.MEDIA_TYPE, type);
        }
        File folder = new File(row.getAsString(FileColumns.DATA)).getParentFile();
        if (!row.containsKey(FileColumns.BUCKET_ID)) {
            row.put(FileColumns.BUCKET_ID, folder.getAbsolutePath().toLowerCase().hashCode());
            row.put(FileColumns.BUCKET_DISPLAY_NAME, folder.getName());
        }
        if (!row.containsKey(FileColumns.DATE_ADDED)) {
            row.put(FileColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        }
        return ContentUris.withAppendedId(uri, files.insert("files", null, row));
    }
}
