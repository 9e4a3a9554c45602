package stubs.contacts;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import stubs.StandInProvider;

/**
 * Stand-in for the phone's contacts provider (ContactsContract; Robolectric has none): the people
 * a test adds, one phone number each, in one table whose columns carry the provider's names, so
 * that the contacts, raw contacts, data, phone and lookup URIs are answered with their
 * projection, selection and order. A filter URI's last segment matches names and numbers.
 */
public class PhoneContacts extends StandInProvider {

    private final SQLiteDatabase people = SQLiteDatabase.create(null);

    public PhoneContacts() {
        people.execSQL("CREATE TABLE people (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT,"
                + " display_name_source INTEGER DEFAULT 40, has_phone_number INTEGER DEFAULT 1,"
                + " contact_last_updated_timestamp INTEGER, photo_thumb_uri TEXT, photo_uri TEXT, sort_key TEXT,"
                + " lookup TEXT, data1 TEXT, data2 INTEGER DEFAULT 2, data4 TEXT, starred INTEGER DEFAULT 0,"
                + " mimetype TEXT DEFAULT '" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "',"
                + " version INTEGER DEFAULT 1, deleted INTEGER DEFAULT 0, dirty INTEGER DEFAULT 0, data15 BLOB)");
    }

    /** Registers an empty address book as the phone's contacts provider. */
    public static PhoneContacts install() {
        PhoneContacts contacts = new PhoneContacts();
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, contacts);
        return contacts;
    }

    /** Adds a person with a number (as typed, e.g. "+1 201 555 0100") and tells the observers. */
    public void add(String name, String number) {
        ContentValues row = new ContentValues();
        long id = people.compileStatement("SELECT count(*) FROM people").simpleQueryForLong() + 1;
        row.put("_id", id);
        row.put("contact_id", id);
        row.put("display_name", name);
        row.put("sort_key", name);
        row.put("lookup", "lookup" + id);
        row.put("data1", number);
        row.put("data4", number.replaceAll("[^+0-9]", ""));
        row.put("contact_last_updated_timestamp", System.currentTimeMillis());
        people.insert("people", null, row);
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        SQLiteQueryBuilder query = new SQLiteQueryBuilder();
        query.setTables("people");
        if (uri.getPathSegments().contains("filter") || uri.getPathSegments().contains("phone_lookup")) {
            String key = uri.getLastPathSegment().replace("'", "''");
            query.appendWhere("(display_name LIKE '%" + key + "%' OR data1 LIKE '%" + key + "%' OR data4 LIKE '%" + key + "%')");
        }
        return query.query(people, projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }
}
