package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;

/**
 * What the stand-ins of the phone's content providers (PhoneContacts, PhoneMedia) answer alike:
 * ready at once, no MIME types, nothing deleted or updated.
 */
public abstract class StandInProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
