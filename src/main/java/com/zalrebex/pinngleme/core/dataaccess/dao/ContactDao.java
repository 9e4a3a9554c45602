/*
 * Stores and loads contacts and their phone numbers in two SQLite tables, contacts and numbers,
 * linked by numbers.contact_id holding the contact's extId. Each reader gets a database from
 * GetDBHelper, walks a cursor and builds contacts with get(cursor, bind); when bind is true, get()
 * runs getContactNumbers for that contact, so such reads cost one extra query per row. The writers
 * insert, multiInsert and update all write the numbers first through insertContactNumbers, then
 * store the chosen profile's number in the contact's contact_pp_uri column. Methods that catch
 * exceptions log them and return an empty collection, null or nothing, so callers see missing data
 * rather than an error.
 */
package com.zalrebex.pinngleme.core.dataaccess.dao;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import androidx.core.content.ContextCompat;

import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.enums.SearchFilterType;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeFavoriteNumber;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeNumber;
import com.zalrebex.pinngleme.core.model.contact.Profile;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Data access for LordedexMeContact and LordedexMeNumber rows; every method opens its database
 * through GetDBHelper with the stored context instead of holding a connection.
 */
public class ContactDao extends BaseDao<LordedexMeContact> {

    private static final String TAG = ContactDao.class.getSimpleName();

    /**
     * LIKE wildcards that searchContactsWithNumbers looks for in a search key; when the key
     * contains one, it escapes them so they match literally.
     */
    private static final String SQL_WILDCARD_ALL = "%";
    private static final String SQL_WILDCARD_ONE = "_";

    /**
     * Passed to GetDBHelper on each call; the permission checks use the engine's main context
     * instead.
     */
    private Context context;
    /**
     * Columns read from contacts by the query()-based lookups. get() looks up each of these by
     * name, so a cursor without one of them makes get() fail, and the surrounding catch then ends
     * the read early.
     */
    private final String[] returnColumns = {
            "extId",
            "id",
            "name",
            "name_prefix",
            "name_suffix",
            "name_middle",
            "firstName",
            "lastName",
            "modifyDate",
            "version",
            "status",
            "contact_pp_uri",
            "pinngleme"
    };

    /**
     * Columns of the numbers table; is_pinngleme and is_favorite hold 0 or 1, and readers turn
     * them into booleans by comparing with 1.
     */
    private final String[] numberColumns = {
            "id",
            "display_number",
            "e164number",
            "label",
            "contact_id",
            "is_pinngleme",
            "is_favorite"
    };

    public ContactDao(Context context) {
        super();
        this.context = context;
    }

    /**
     * Returns every numbers row whose contact_id equals the contact's extId, in table order. With
     * bind, it also ORs each number's flag into the contact, so the contact ends up flagged if any
     * number is; for example, numbers flagged 0 and 1 set the contact to true, and a contact
     * already true stays true.
     */
    public List<LordedexMeNumber> getContactNumbers(LordedexMeContact contact, boolean bind) {
        Cursor cursor = null;
        List<LordedexMeNumber> numbers = new ArrayList<>();
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            // The extId is concatenated into the clause; a null extId gives "contact_id = null",
            // which SQL never treats as true, so the list comes back empty.
            String whereClause = "(contact_id = " + contact.getExtId() + ")";

            if (db != null) {
                cursor = db.query("numbers", numberColumns, whereClause, null, null, null, null);
                // No rows returns the empty list; the finally block still closes the cursor.
                if (cursor == null || !cursor.moveToFirst()) {
                    return numbers;
                }

                LordedexMeNumber number;
                do {
                    number = new LordedexMeNumber();
                    number.setId(cursor.getLong(cursor.getColumnIndex("id")));
                    number.setNumber(cursor.getString(cursor.getColumnIndex("display_number")));
                    number.setFullNumber(cursor.getString(cursor.getColumnIndex("e164number")));
                    number.setLabel(cursor.getString(cursor.getColumnIndex("label")));
                    number.setContactExtId(cursor.getLong(cursor.getColumnIndex("contact_id")));
                    number.setLordedexMe(cursor.getInt(cursor.getColumnIndex("is_pinngleme")) == 1);
                    number.setFavorite(cursor.getInt(cursor.getColumnIndex("is_favorite")) == 1);

                    numbers.add(number);

                    if (bind) {
                        // OR rather than assignment, so the flag can only be raised here and is
                        // never cleared.
                        contact.setLordedexMe(contact.isLordedexMe() || number.isLordedexMe());
                    }
                }
                while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // On failure the method returns whatever numbers were read before the exception.
            LordedexMeLog.e(TAG, e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return numbers;
    }

    /**
     * Returns all numbers rows, or only flagged or only unflagged ones. Any other filter value
     * leaves the where clause null, which selects every row; a null filterType throws in the
     * switch and is caught, giving an empty list.
     */
    public List<LordedexMeNumber> getNumbers(SearchFilterType filterType) {
        Cursor cursor = null;

        List<LordedexMeNumber> numbers = new ArrayList<>();
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if (db != null) {
                String whereClause = null;

                switch (filterType) {
                    case PINNGLEME:
                        whereClause = "(is_pinngleme = 1)";
                        break;
                    case NON_PINNGLEME:
                        whereClause = "(is_pinngleme = 0)";
                        break;
                    default:
                        break;
                }

                cursor = db.query("numbers", numberColumns, whereClause, null, null, null, null);
                if (cursor == null || !cursor.moveToFirst()) {
                    return numbers;
                }

                LordedexMeNumber number;
                do {
                    number = new LordedexMeNumber();
                    number.setId(cursor.getLong(cursor.getColumnIndex("id")));
                    number.setNumber(cursor.getString(cursor.getColumnIndex("display_number")));
                    number.setFullNumber(cursor.getString(cursor.getColumnIndex("e164number")));
                    number.setLabel(cursor.getString(cursor.getColumnIndex("label")));
                    number.setContactExtId(cursor.getLong(cursor.getColumnIndex("contact_id")));
                    number.setLordedexMe(cursor.getInt(cursor.getColumnIndex("is_pinngleme")) == 1);
                    number.setFavorite(cursor.getInt(cursor.getColumnIndex("is_favorite")) == 1);
                    numbers.add(number);
                }
                while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return numbers;
    }

    /**
     * Looks up the contact that owns a number by exact match on e164number. Every '+' in the input
     * is removed first, so "+4412" is searched as "4412". Returns null for null input or no match.
     */
    public LordedexMeContact getContactByE164Number(String number) {
        Cursor cursor = null;

        if (number == null) {
            return null;
        }

        if (number.startsWith("+")) {
            number = number.replace("+", "");
        }

        LordedexMeContact contact = null;

        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if (db != null) {
                // The join can yield one row per matching number; GROUP BY e164number collapses
                // them, since all rows share that value, and only the first row is turned into a
                // contact, with its numbers bound.
                cursor = db.rawQuery("SELECT contacts.* FROM contacts, numbers WHERE contacts.extId = numbers.contact_id AND numbers.e164number = ? GROUP BY e164number", new String[]{number});
                if (cursor != null && cursor.moveToFirst()) {
                    contact = get(cursor);
                } else {
                    return null;
                }
            }
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return contact;
    }

    /**
     * Substring search over firstName, name and lastName. radioType 1 keeps only rows whose number
     * is flagged; any other value keeps all. The inner GROUP BY extId leaves one row per contact,
     * the outer GROUP BY e164number one row per number, ordered by name. The key is wrapped in '%'
     * without escaping, so '%' or '_' typed into it keep their LIKE meaning.
     */
    public List<LordedexMeContact> searchContactsByKey(String key, int radioType) {
        Cursor cursor = null;
        List<LordedexMeContact> contactList = new ArrayList<>();
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);

            if (db != null) {

                String selectQuery;
                String[] selectionArgs;
                String likeKey = "%" + key + "%";
                if (radioType == 1) {
                    selectQuery = "SELECT * from (select contacts.*, numbers.*, user_profile.* FROM contacts LEFT JOIN numbers ON contacts.extId = numbers.contact_id  LEFT JOIN user_profile ON numbers.e164number = user_profile.id WHERE (firstName LIKE ? OR name LIKE ? OR lastName LIKE ?) AND numbers.is_pinngleme = 1 GROUP BY extId) tbl1 GROUP BY e164number ORDER BY name ";
                    selectionArgs = new String[]{likeKey, likeKey, likeKey};
                } else {
                    selectQuery = "SELECT * from (select contacts.*, numbers.*, user_profile.* FROM contacts LEFT JOIN numbers ON contacts.extId = numbers.contact_id LEFT JOIN user_profile ON numbers.e164number = user_profile.id WHERE (firstName LIKE ? OR name LIKE ? OR lastName LIKE ?) GROUP BY extId) tbl1 GROUP BY e164number ORDER BY name ";
                    selectionArgs = new String[]{likeKey, likeKey, likeKey};
                }
                cursor = db.rawQuery(selectQuery, selectionArgs);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        // Each row is a joined contact/number/profile row; get() binds the full
                        // number list for every result.
                        LordedexMeContact contact = get(cursor, true);
                        contactList.add(contact);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return contactList;
    }

    /**
     * Prefix search over six name columns and both number columns, one row per matching number.
     * searchFilter 1 keeps flagged numbers, 2 keeps only contacts with no flagged number, any
     * other value applies no filter. With bind, each result carries only the number from its own
     * row; without it, get() has already loaded all of the contact's numbers.
     */
    public List<LordedexMeContact> searchContactsWithNumbers(String key, int searchFilter, boolean bind) {
        Cursor cursor = null;

        // Results are ordered and de-duplicated by LordedexMeContact's natural ordering. The join
        // yields one row per matching number, and a row that compares equal to one already added
        // is dropped.
        SortedSet<LordedexMeContact> sortedSet = Collections.synchronizedSortedSet(new TreeSet<LordedexMeContact>());
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);

            if (db != null) {
                String operator = " like ? ";

                // Escape LIKE wildcards contained in the key itself
                if (key.contains(SQL_WILDCARD_ALL) || key.contains(SQL_WILDCARD_ONE)) {
                    // Escaping uses '!' as the escape character. '!' is doubled first so the
                    // escapes added for '%' and '_' are not doubled again: "5%_!" becomes "5!!"
                    // after the first step's work on '!', and the full trace is "5%_!" to "5%_!!"
                    // to "5!%_!!" to "5!%!_!!", so the parameter is "5!%!_!!%".
                    operator += " " + "escape" + " '!' ";
                    key = key.replaceAll("!", "!!");
                    key = key.replaceAll(SQL_WILDCARD_ALL, "!" + SQL_WILDCARD_ALL);
                    key = key.replaceAll(SQL_WILDCARD_ONE, "!" + SQL_WILDCARD_ONE);
                }

                // A trailing '%' only, so this is a prefix match: "Ann" matches "Anna" but not
                // "Joanne".
                String param = key + SQL_WILDCARD_ALL;

                // The number's id is aliased number_id so the only "id" column in the row is the
                // contact's, which get() reads; c.* supplies the other contact columns get()
                // needs.
                String selectQuery = "select c.*, n.id AS number_id, n.display_number, n.e164number, n.label, n.contact_id, n.is_pinngleme, n.is_favorite from contacts c INNER JOIN numbers n ON c.extId=n.contact_id"
                        + " where (c.firstName" + operator + " or c.lastName" + operator + " or c.name" + operator + " or c.name_middle" + operator + " or c.name_prefix" + operator + " or c.name_suffix" + operator + " or n.display_number" + operator + " or n.e164number" + operator + " )";

                // Filter 1 narrows the same query to flagged numbers.
                if (searchFilter == 1) {
                    selectQuery += " and n.is_pinngleme=1 ";
                } else if (searchFilter == 2) {
                    // Filter 2 replaces the contact source with a subquery that sums is_pinngleme
                    // per contact and keeps sums of 0. A contact with numbers flagged 0 and 0 has
                    // sum 0 and stays; one with 0 and 1 has sum 1 and is excluded. Contacts with
                    // no numbers drop out at the inner join.
                    selectQuery = "select c.*, n.id AS number_id, n.display_number, n.e164number, n.label, n.contact_id, n.is_pinngleme, n.is_favorite from (SELECT *  from (SELECT c.*, sum(n.is_pinngleme) as ispinngleme FROM contacts as c,numbers as n where c.extId=n.contact_id GROUP BY extId) WHERE ispinngleme=0) as c INNER JOIN numbers n ON c.extId=n.contact_id" +
                            " where (c.firstName" + operator + " or c.lastName" + operator + " or c.name" + operator + " or c.name_middle" + operator + " or c.name_prefix" + operator + " or c.name_suffix" + operator + " or n.display_number" + operator + " or n.e164number" + operator + " )";
                }

                // Eight copies of the parameter, one for each of the eight "like ?" placeholders;
                // searching another column needs one more copy here.
                cursor = db.rawQuery(selectQuery, new String[]{param, param, param, param, param, param, param, param});
                if (cursor == null || !cursor.moveToFirst()) {
                    return new ArrayList<>(sortedSet);
                }

                do {
                    LordedexMeContact contact;
                    // get() runs with bind true and loads all numbers; when the caller's bind is
                    // true they are replaced below by a single-element list holding the matched
                    // row's number.
                    contact = get(cursor, true);
                    if (bind) {
                        LordedexMeNumber number = new LordedexMeNumber();
                        number.setId(cursor.getLong(cursor.getColumnIndex("number_id")));
                        number.setNumber(cursor.getString(cursor.getColumnIndex("display_number")));
                        number.setFullNumber(cursor.getString(cursor.getColumnIndex("e164number")));
                        number.setLabel(cursor.getString(cursor.getColumnIndex("label")));
                        number.setContactExtId(cursor.getLong(cursor.getColumnIndex("contact_id")));
                        number.setLordedexMe(cursor.getInt(cursor.getColumnIndex("is_pinngleme")) == 1);
                        List<LordedexMeNumber> numberList = new ArrayList<>();
                        numberList.add(number);
                        contact.setNumbers(numberList);
                    }
                    // The sorted set drops any contact that compares equal to one already added,
                    // so when two rows compare equal only the first, with its single number, is
                    // kept.
                    sortedSet.add(contact);

                }
                while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return new ArrayList<>(sortedSet);
    }

    /**
     * Returns contacts that have at least one flagged number, or an empty list when READ_CONTACTS
     * is not granted. The query gives one row per flagged e164number; keying the map by extId
     * keeps one contact per extId, so a contact with two flagged numbers appears once. Result
     * order follows the HashMap and is not defined.
     */
    public List<LordedexMeContact> getLordedexMeContactsViaMap() {
        Cursor cursor = null;
        if (ContextCompat.checkSelfPermission(LordedexMeEngine.getInstance().getMainContext(),
                Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            LordedexMeLog.e(TAG, "CANT READ CONTACTS< NO PERMISSION!!!");
            return new ArrayList<>();
        }

        Map<Long, LordedexMeContact> contactHashMap = new HashMap<>();
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if (db != null) {
                cursor = db.rawQuery("SELECT contacts.* FROM contacts, numbers WHERE contacts.extId = numbers.contact_id AND numbers.is_pinngleme = 1  GROUP BY e164number", null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        LordedexMeContact contact = get(cursor, true);
                        contactHashMap.put(contact.getExtId(), contact);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return new ArrayList<>(contactHashMap.values());
    }

    /**
     * searchType 1 returns contacts with a flagged number; 0 returns contacts whose numbers are
     * all unflagged. Any other value runs no query, leaves the cursor null and returns an empty
     * set. The query for 1 yields one row per flagged number; the TreeSet keeps one contact for
     * each group that compares equal.
     */
    public TreeSet<LordedexMeContact> getLordedexMeContactsSet(int searchType) {
        Cursor cursor = null;
        if (ContextCompat.checkSelfPermission(LordedexMeEngine.getInstance().getMainContext(),
                Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            LordedexMeLog.e(TAG, "CANT READ CONTACTS< NO PERMISSION!!!");
            return new TreeSet<>();
        }

        TreeSet<LordedexMeContact> contactList = new TreeSet<>();
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if (db != null) {
                String selectQuery;
                if (searchType == 1) {
                    selectQuery = "SELECT contacts.* FROM contacts, numbers WHERE contacts.extId = numbers.contact_id AND numbers.is_pinngleme = 1 ";
                    cursor = db.rawQuery(selectQuery, null);
                } else if (searchType == 0) {
                    selectQuery = "select * from (SELECT c.*, sum(n.is_pinngleme) as ispinngleme FROM contacts as c,numbers as n where c.extId=n.contact_id GROUP BY extId) WHERE ispinngleme=0";
                    cursor = db.rawQuery(selectQuery, null);
                }
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        LordedexMeContact contact = get(cursor, true);
                        contactList.add(contact);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return contactList;
    }

    /**
     * Same query as searchType 1 of getLordedexMeContactsSet, but into a list with no permission
     * check and no de-duplication, so a contact with two flagged numbers is added twice.
     */
    public List<LordedexMeContact> getLordedexMeContactsList() {
        Cursor cursor = null;
        List<LordedexMeContact> list = new ArrayList<>();
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if (db != null) {
                String selectQuery = "SELECT contacts.* FROM contacts, numbers WHERE contacts.extId = numbers.contact_id AND numbers.is_pinngleme = 1 ";
                cursor = db.rawQuery(selectQuery, null);

                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        list.add(get(cursor));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Returns numbers marked favorite, each with its contact's name, optionally limited to flagged
     * or unflagged numbers. A null filterType throws in the switch and is caught, giving an empty
     * set; ordering and de-duplication follow LordedexMeFavoriteNumber's natural ordering.
     */
    public TreeSet<LordedexMeFavoriteNumber> getFavoriteNumbers(SearchFilterType filterType) {
        Cursor cursor = null;

        TreeSet<LordedexMeFavoriteNumber> numbers = new TreeSet<>();
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if (db != null) {
                String whereClause = "";

                switch (filterType) {
                    case PINNGLEME:
                        // Leading " AND " so the fragment can be appended after the fixed favorite
                        // condition; the empty default appends nothing.
                        whereClause = " AND numbers.is_pinngleme = 1 ";
                        break;
                    case NON_PINNGLEME:
                        whereClause = " AND numbers.is_pinngleme = 0 ";
                        break;
                    default:
                        break;
                }
                String selectQuery = "SELECT contacts.name,numbers.* FROM contacts, numbers WHERE contacts.extId = numbers.contact_id AND numbers.is_favorite = 1 " + whereClause;
                cursor = db.rawQuery(selectQuery, null);

                if (cursor != null && cursor.moveToFirst()) {

                    LordedexMeFavoriteNumber number;
                    do {
                        number = new LordedexMeFavoriteNumber();
                        // "id" comes from numbers.* because only name is taken from contacts, so
                        // this is the number's row id.
                        number.setId(cursor.getLong(cursor.getColumnIndex("id")));
                        number.setNumber(cursor.getString(cursor.getColumnIndex("display_number")));
                        number.setFullNumber(cursor.getString(cursor.getColumnIndex("e164number")));
                        number.setLabel(cursor.getString(cursor.getColumnIndex("label")));
                        number.setContactExtId(cursor.getLong(cursor.getColumnIndex("contact_id")));
                        number.setContactName(cursor.getString(cursor.getColumnIndex("name")));

                        int isFav = cursor.getInt(cursor.getColumnIndex("is_favorite"));
                        number.setFavorite(1 == isFav);
                        number.setLordedexMe(1 == cursor.getInt(cursor.getColumnIndex("is_pinngleme")));
                        numbers.add(number);
                    }
                    while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            LordedexMeLog.e(TAG, "!!!!! Fail load favorites", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return numbers;
    }

    /**
     * Always binds numbers, so each caller of this overload pays one numbers query per row.
     */
    private LordedexMeContact get(Cursor cursor) {
        return get(cursor, true);
    }

    /**
     * Maps the current cursor row to a contact. The cursor must carry every column in
     * returnColumns by name; photo_hash is optional. The flag is set from the row's pinngleme
     * column first, so when bind loads the numbers, a flagged number can still raise it to true.
     */
    private LordedexMeContact get(Cursor cursor, boolean bind) {
        LordedexMeContact contact = new LordedexMeContact();
        contact.setExtId(cursor.getLong(cursor.getColumnIndex("extId")));
        contact.setId(cursor.getLong(cursor.getColumnIndex("id")));
        contact.setName(cursor.getString(cursor.getColumnIndex("name")));
        contact.setFirstName(cursor.getString(cursor.getColumnIndex("firstName")));
        contact.setSuffix(cursor.getString(cursor.getColumnIndex("name_suffix")));
        contact.setPrefix(cursor.getString(cursor.getColumnIndex("name_prefix")));
        contact.setMiddleName(cursor.getString(cursor.getColumnIndex("name_middle")));
        contact.setLastName(cursor.getString(cursor.getColumnIndex("lastName")));
        contact.setModifiedDate(cursor.getLong(cursor.getColumnIndex("modifyDate")));
        contact.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
        contact.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        contact.setPpUriSuffix(cursor.getString(cursor.getColumnIndex("contact_pp_uri")));
        contact.setLordedexMe(cursor.getInt(cursor.getColumnIndex("pinngleme")) == 1);
        contact.setProfile(new Profile(cursor));

        // getColumnIndex returns -1 for a column absent from the query, as with the returnColumns
        // queries, and the hash is then null.
        if (cursor.getColumnIndex("photo_hash") > -1) {
            contact.setProfilePhotoHash(cursor.getString(cursor.getColumnIndex("photo_hash")));
        } else {
            contact.setProfilePhotoHash(null);
        }

        // The numbers come from a separate cursor, so the caller's cursor stays on its current
        // row.
        if (bind) {
            List<LordedexMeNumber> numbers = getContactNumbers(contact, true);
            contact.setNumbers(numbers);
        }
        return contact;
    }

    /**
     * Looks up one contact by its id column and binds its numbers; returns null when nothing
     * matches or on error, and uses the first row if several match.
     */
    @Override
    public LordedexMeContact getById(long pinnglemeId) {
        LordedexMeContact item = null;
        Cursor cursor = null;

        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            String whereClause = "(id = '" + pinnglemeId + "')";
            if (db != null) {
                cursor = db.query("contacts", returnColumns, whereClause, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    item = get(cursor);
                }
            }
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return item;
    }

    /**
     * Returns every contacts row with the given extId, each with its numbers bound.
     */
    public List<LordedexMeContact> getAllByExtId(long extId) {
        Cursor cursor = null;

        List<LordedexMeContact> contacts = new ArrayList<>();
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            String whereClause = "(extId = '" + extId + "')";
            if (db != null) {
                cursor = db.query("contacts", returnColumns, whereClause, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        contacts.add(get(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return contacts;
    }

    /**
     * Like getAllByExtId but returns only the first matching row, or null; multiInsert uses it to
     * decide between update and insert.
     */
    public LordedexMeContact getByExtId(long extId) {
        LordedexMeContact item = null;
        Cursor cursor = null;

        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            String whereClause = "(extId = '" + extId + "')";
            if (db != null) {
                cursor = db.query("contacts", returnColumns, whereClause, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    item = get(cursor);
                }
            }
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return item;
    }

    /**
     * Loads every contact without its numbers, so there is no extra query per row and the flag
     * comes only from the pinngleme column. Contacts are ordered by their natural ordering, and
     * ones that compare equal are dropped.
     */
    public TreeSet<LordedexMeContact> getContactsDisplaySet() {
        Cursor cursor = null;
        TreeSet<LordedexMeContact> contactList = new TreeSet<>();
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if (db != null) {
                cursor = db.query("contacts", returnColumns, null, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        contactList.add(get(cursor, false));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return contactList;
    }

    /**
     * Same as getContactsDisplaySet, but each contact gets its numbers and may have its flag
     * raised by them.
     */
    public TreeSet<LordedexMeContact> getAllContactsSet() {
        Cursor cursor = null;
        TreeSet<LordedexMeContact> contactList = new TreeSet<>();
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if (db != null) {
                cursor = db.query("contacts", returnColumns, null, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        contactList.add(get(cursor, true));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return contactList;
    }

    /**
     * Ordered in SQL by name ignoring case; being a list, rows sharing an extId are all kept.
     */
    public List<LordedexMeContact> getAllContactsList() {
        Cursor cursor = null;
        List<LordedexMeContact> contactList = new ArrayList<>();
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if (db != null) {
                cursor = db.query("contacts", returnColumns, null, null, null, null, "name COLLATE NOCASE");
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        contactList.add(get(cursor));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return contactList;
    }

    /**
     * Filtering happens in Java after each contact and its numbers are loaded, so every contacts
     * row costs a numbers query even when it is dropped; order follows the case-insensitive name
     * sort.
     */
    public List<LordedexMeContact> getAllFavoriteContactsList() {
        Cursor cursor = null;
        List<LordedexMeContact> contactList = new ArrayList<>();
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if (db != null) {
                cursor = db.query("contacts", returnColumns, null, null, null, null, "name COLLATE NOCASE");
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        LordedexMeContact contact = get(cursor);
                        if (contact.isFavorite()) {
                            contact.setFavorite(contact.isFavorite());
                            contactList.add(contact);
                        }
                    }
                    while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return contactList;
    }

    /**
     * Reads only the extId column and skips get(), so no numbers are loaded.
     */
    public List<Long> getAllContactsExtIds() {
        Cursor cursor = null;
        List<Long> contactIds = new ArrayList<>();
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            String[] columns = {"extId"};
            if (db != null) {
                cursor = db.query("contacts", columns, null, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        contactIds.add(cursor.getLong(cursor.getColumnIndex("extId")));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return contactIds;
    }

    /**
     * Writes one contact and its numbers. It first counts numbers rows whose e164number equals the
     * contact's display number and, if any exist, deletes them and their contact. It then inserts
     * the numbers and the contact row; the contacts id column is not written here. A null contact
     * or no writable database does nothing.
     */
    @Override
    public void insert(LordedexMeContact contact) {
        if (contact==null) return;
        SQLiteDatabase db = GetDBHelper.getWritableDb(context);
        if(db==null) return;
        // Zero, also returned on error, skips the delete step.
        int ifContactExist = ifContactExist(contact);
        if (ifContactExist > 0) {
            deleteOldNumbers(contact, ifContactExist);
        }

        ContentValues values = new ContentValues();
        String photo = null;

        // Numbers go in before the contact so the best profile is known; its number, the full
        // number of the number it came from, becomes contact_pp_uri, or null if no profile has a
        // weight above zero.
        Profile profile = insertContactNumbers(contact);
        if (profile != null) {
            LordedexMeLog.d(TAG, "PROF_ILE update() profile!=null");
            photo = profile.getNumber();
        }

        values.put("extId", contact.getExtId());
        values.put("name", contact.getName());
        values.put("firstName", contact.getFirstName());
        values.put("name_prefix", contact.getPrefix());
        values.put("name_suffix", contact.getSuffix());
        values.put("name_middle", contact.getMiddleName());
        values.put("lastName", contact.getLastName());
        values.put("modifyDate", contact.getModifiedDate());
        values.put("version", contact.getVersion());
        values.put("status", contact.getStatus());
        values.put("contact_pp_uri", photo);
        values.put("pinngleme", contact.isLordedexMe() ? 1 : 0);
        // SQLiteDatabase.insert reports failure by returning -1 rather than throwing, and the
        // result is not checked.
        db.insert("contacts", null, values);
        values.clear();
    }

    /**
     * Runs the pair of deletes ifContactExist times, all keyed on the contact's display number.
     * The contacts delete must run first, because its subquery finds the contact through the
     * numbers rows that the second statement removes.
     */
    private void deleteOldNumbers(LordedexMeContact contact, int ifContactExist) {
        SQLiteDatabase db = GetDBHelper.getWritableDb(context);
        if(db==null) return;
        try {
            String sql = " DELETE FROM contacts  where extId = (SELECT contact_id FROM numbers WHERE e164number = ?);";
            String sqlNum = " DELETE FROM numbers  WHERE e164number = ?;";
            Object[] args = new Object[]{contact.getDisplayNumber()};
            for (int i = 0; i < ifContactExist; i++) {
                db.execSQL(sql, args);
                db.execSQL(sqlNum, args);
            }
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        }
    }

    /**
     * Counts numbers rows whose e164number equals the contact's display number. Returns 0 when
     * nothing matches, when the query fails, or when the database is null, since the resulting
     * exception is caught.
     */
    private int ifContactExist(LordedexMeContact contact) {
        Cursor cursor = null;
        int count = 0;
        SQLiteDatabase db = GetDBHelper.getReadableDb(context);
        try {
            String sqlNum = "SELECT count(1) AS numbers_count FROM numbers  WHERE numbers.e164number = ?";
            cursor = db.rawQuery(sqlNum, new String[]{contact.getDisplayNumber()});
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(cursor.getColumnIndex("numbers_count"));
            }
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Inserts all of the contact's numbers in one transaction and writes each new row id back into
     * its LordedexMeNumber. Profiles attached to numbers are collected by weight, and the heaviest
     * is returned when its weight is above zero. Returns null when the contact has no number list,
     * when there is no database, or when an error rolls the batch back.
     */
    public Profile insertContactNumbers(LordedexMeContact contact) {
        SQLiteStatement statement = null;
        TreeMap<Integer, Profile> friendProfiles = new TreeMap<>();
        Profile friendProfile = null;
        try {
            if (contact.getNumbers() == null) {
                return null;
            }
            SQLiteDatabase db = GetDBHelper.getWritableDb(context);

            if(db==null) return null;
            statement = db.compileStatement("INSERT INTO numbers (display_number,e164number,label,contact_id,is_pinngleme,is_favorite) VALUES (?,?,?,?,?,?)");
            if (db.isOpen()) {
                db.beginTransaction();
                try {
                for (LordedexMeNumber number : contact.getNumbers()) {

                    Profile item = number.getProfile();
                    if (item != null) {
                        // The profile's number is replaced by the full number of the number it
                        // belongs to; callers then store that value in contact_pp_uri.
                        item.setNumber(number.getFullNumber());
                        int weight = getweightofProfile(item);
                        // Keyed by weight, so profiles of equal weight overwrite each other and
                        // the later number's profile wins. For example, two profiles of weight 1
                        // leave only the second.
                        friendProfiles.put(weight, item);
                    }

                    // One compiled statement is reused for every number, so bindings are reset
                    // before each row.
                    statement.clearBindings();
                    // bindString rejects null, so every number needs a display number; a null
                    // throws, skips setTransactionSuccessful, rolls back all numbers of this
                    // contact, and ends in the outer catch.
                    statement.bindString(1, number.getNumber());
                    if (number.getE164Number() == null){
                        statement.bindNull(2);
                    }
                    else {
                        statement.bindString(2, number.getE164Number());
                    }
                    if(number.getLabel()==null) {
                        statement.bindNull(3);
                    }
                    else {
                        statement.bindString(3, number.getLabel());
                    }
                    // contact_id is the contact's extId, the key every join and lookup in this
                    // class relies on.
                    statement.bindLong(4, contact.getExtId());
                    statement.bindLong(5, number.isLordedexMe() ? 1 : 0);
                    statement.bindLong(6, number.isFavorite() ? 1 : 0);

                    // executeInsert returns the new row id, or -1 when the insert fails without
                    // throwing.
                    long insertId = statement.executeInsert();
                    number.setId(insertId);
                }
                // Marked successful only after every number is inserted; endTransaction in the
                // finally commits the batch only in that case.
                db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }

            // The profile with the highest weight wins, if it has any data at all
            if (friendProfiles != null && !friendProfiles.isEmpty()) {
                try {
                    int weight = friendProfiles.lastKey();
                    if (weight > 0) {
                        friendProfile = friendProfiles.get(friendProfiles.lastKey());
                    }
                } catch (NoSuchElementException ex) {
                    LordedexMeLog.e(TAG, ex.toString());
                }
            }
        }
        catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage(), e);
        }
        finally {
            if (statement != null){
                statement.close();
            }
        }

        return friendProfile;
    }

    /**
     * Scores how complete a profile is: image 3, first name 1, last name 1, for a range of 0 to 5.
     * An image alone (3) outweighs both names together (2); image plus first name gives 4.
     */
    public int getweightofProfile(Profile item) {
        String img = item.getImg();
        String firstname = item.getFirstName();
        String lastname = item.getLastName();

        int weight = 0;
        if (isnotnullandnotempty(img)) weight += 3;
        if (isnotnullandnotempty(firstname)) weight += 1;
        if (isnotnullandnotempty(lastname)) weight += 1;
        return weight;
    }

    /**
     * Both null and "" count as absent; a string of spaces counts as present.
     */
    private boolean isnotnullandnotempty(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Writes a batch of contacts inside one transaction. Contacts with no extId are skipped;
     * contacts already stored under their extId go through update(contact, skipNumbers); new ones
     * get their numbers inserted, then a contacts row with explicit id and extId. The nested
     * transactions begun by insertContactNumbers and updateNumbers join this one, and one that
     * ends without being marked successful makes the whole batch roll back.
     */
    public void multiInsert(Collection<LordedexMeContact> contactList, boolean skipNumbers) {
        if (contactList==null) return;
        SQLiteDatabase db = GetDBHelper.getWritableDb(context);
        if(db==null) return;
        SQLiteStatement contactStatement = null;
        try {
            contactStatement = db.compileStatement("INSERT INTO contacts (id,extId,name,firstName,lastName,modifyDate,version,status,name_prefix,name_suffix,name_middle,contact_pp_uri,pinngleme) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)");
            if (db.isOpen()) {
                db.beginTransaction();
                try {
                for (LordedexMeContact contact : contactList) {
                    // extId is the key that links numbers to the contact and that update lookups
                    // use, so a contact without it cannot be stored.
                    if (contact.getExtId() == null) {
                        continue;
                    }

                    LordedexMeContact contactFromDB = getByExtId(contact.getExtId());
                    if (contactFromDB != null) {
                        // update() rewrites the stored contact and its numbers, keeping existing
                        // favorite flags, so this statement is not used for it.
                        update(contact, skipNumbers);
                        continue;
                    }

                    // Inserted first, as in insert(), so the chosen profile's number can be bound
                    // into contact_pp_uri below.
                    Profile profile = insertContactNumbers(contact);

                    contactStatement.clearBindings();

                    // A null id is stored as SQL NULL.
                    if (contact.getId() != null) {
                        contactStatement.bindLong(1, contact.getId());
                    }
                    else {
                        contactStatement.bindNull(1);
                    }

                    if (contact.getExtId() != null) {
                        contactStatement.bindLong(2, contact.getExtId());
                    }
                    else {
                        contactStatement.bindNull(2);
                    }
                    String profilePhotoHash = null;
                    if (profile != null) {
                        LordedexMeLog.d(TAG, "PROF_ILE update() profile!=null");
                        profilePhotoHash = profile.getNumber();
                    }

                    // Each optional text column is bound explicitly to a value or NULL, because
                    // bindString rejects null and clearBindings has already reset the previous
                    // contact's values.
                    if (contact.getName() != null) {
                        contactStatement.bindString(3, contact.getName());
                    } else {
                        contactStatement.bindNull(3);
                    }
                    if (contact.getFirstName() != null) {
                        contactStatement.bindString(4, contact.getFirstName());
                    } else {
                        contactStatement.bindNull(4);
                    }
                    if (contact.getLastName() != null) {
                        contactStatement.bindString(5, contact.getLastName());
                    } else {
                        contactStatement.bindNull(5);
                    }
                    contactStatement.bindLong(6, contact.getModifiedDate());
                    contactStatement.bindLong(7, contact.getVersion());
                    contactStatement.bindLong(8, contact.getStatus());

                    if (contact.getPrefix() != null) {
                        contactStatement.bindString(9, contact.getPrefix());
                    } else {
                        contactStatement.bindNull(9);
                    }

                    if (contact.getSuffix() != null) {
                        contactStatement.bindString(10, contact.getSuffix());
                    } else {
                        contactStatement.bindNull(10);
                    }

                    if (contact.getMiddleName() != null) {
                        contactStatement.bindString(11, contact.getMiddleName());
                    } else {
                        contactStatement.bindNull(11);
                    }

                    // Column 12 is contact_pp_uri; it holds the winning profile's number, or NULL
                    // when no profile has a weight above zero.
                    if (profilePhotoHash == null) {
                        contactStatement.bindNull(12);
                    }
                    else {
                        contactStatement.bindString(12, profilePhotoHash);
                    }

                    // Stored as 1 or 0, matching the comparison with 1 in get().
                    contactStatement.bindLong(13, contact.isLordedexMe() ? 1 : 0);

                    contactStatement.executeInsert();
                }
                // Reached only when the loop completes; an exception escaping the loop skips this,
                // and endTransaction then rolls back every contact written in this call.
                db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage(), e);
        }
        finally {
            if (contactStatement != null){
                contactStatement.close();
            }
        }
    }

    /**
     * Deletes by extId, the key used for both the contacts row and its numbers.
     */
    @Override
    public void delete(LordedexMeContact contact){
        Long id = contact.getExtId();
        delete(id);
    }

    /**
     * Removes the contacts rows with this extId and the numbers rows linked to it. The id is
     * concatenated into both clauses; a null id gives "= null", which matches no rows.
     */
    public void delete(Long id) {
        try {
            SQLiteDatabase db = GetDBHelper.getWritableDb(context);

            String whereClause = "extId = " + id;
            String numberQuery = "contact_id = " + id;
            if (db != null) {
                db.delete("contacts", whereClause, null);
                db.delete("numbers", numberQuery, null);
            }
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        }
    }

    /**
     * Empties both tables; there is no catch here, so any exception reaches the caller.
     */
    public void deleteAll() {
        SQLiteDatabase db = GetDBHelper.getWritableDb(context);

        if (db != null) {
            db.delete("contacts", null, null);
            db.delete("numbers", null, null);
        }
    }

    /**
     * Replaces all numbers of a contact and returns the best profile from the new ones. The old
     * numbers are read first, with bind false so the contact's flag is untouched, because the rows
     * are deleted next. With keepFavorites, a new number whose display number matches an old one
     * takes the old favorite flag: old "555" favorite and new "555" gives a favorite "555", while
     * a new "777" keeps its own flag. The re-inserted rows get new ids.
     */
    public Profile updateNumbers(final LordedexMeContact contact, boolean keepFavorites) {
        SQLiteDatabase db = GetDBHelper.getWritableDb(context);

        List<LordedexMeNumber> oldList = getContactNumbers(contact, false);
        // A null number list returns before anything is deleted, so the stored numbers stay.
        if (contact.getNumbers() == null) {
            return null;
        }
        db.beginTransaction();
        try {
            String numberQuery = "contact_id = " + contact.getExtId();
            db.delete("numbers", numberQuery, null);
            db.setTransactionSuccessful();
        }
        catch (Exception e) {
            LordedexMeLog.i(TAG, "!!!!! can't delete contact numbers " +contact.getExtId());
            LordedexMeLog.e(TAG, e.getMessage());
        }
        // Commits only if setTransactionSuccessful ran, so a failed delete is rolled back before
        // the insert below runs.
        db.endTransaction();

        if (keepFavorites) {
            for (LordedexMeNumber oldNumber : oldList) {
                for (LordedexMeNumber number : contact.getNumbers()) {
                    if (oldNumber.getNumber().equals(number.getNumber())) {
                        number.setFavorite(oldNumber.isFavorite());
                    }
                }
            }
        }

        // Inserts the updated list and returns the heaviest profile, which callers store as
        // contact_pp_uri.
        return insertContactNumbers(contact);
    }

    /**
     * Updates a stored contact and always rewrites its numbers, keeping favorite flags. When extId
     * is null or below 1, the row is matched by id and extId is copied from the stored row first,
     * so the numbers are linked to it. When skipNumbers is true, the prefix, suffix and
     * middle-name columns keep their stored values.
     */
    @Override
    public void update(LordedexMeContact contact, boolean skipNumbers) {
        if (contact==null) return;
        String whereCause = null;
        try {
            if ((contact.getExtId() == null || contact.getExtId() < 1)) {
                whereCause = "(id = " + contact.getId() + ")";
                LordedexMeContact byId = getById(contact.getId());
                if (byId != null) {
                    contact.setExtId(byId.getExtId());
                }
            }
            else {
                whereCause = "(extId = " + contact.getExtId() + ")";
            }
            SQLiteDatabase db = GetDBHelper.getWritableDb(context);

            String photo = null;

            // Run before the values are built so the profile's number is known; with no profile
            // above weight zero, contact_pp_uri is overwritten with null.
            Profile profile = updateNumbers(contact, true);
            if (profile != null) {
                LordedexMeLog.d(TAG, "PROF_ILE update() profile!=null");
                photo = profile.getNumber();
            }

            ContentValues values = new ContentValues();
            if (!skipNumbers) {
                values.put("name_prefix", contact.getPrefix());
                values.put("name_suffix", contact.getSuffix());
                values.put("name_middle", contact.getMiddleName());
            }
            values.put("name", contact.getName());
            values.put("firstName", contact.getFirstName());
            values.put("lastName", contact.getLastName());
            values.put("modifyDate", contact.getModifiedDate());
            values.put("version", contact.getVersion());
            values.put("status", contact.getStatus());
            values.put("contact_pp_uri", photo);
            values.put("pinngleme", contact.isLordedexMe() ? 1 : 0);
            // Updates every row matching the clause; if none match, nothing is written and no row
            // is inserted.
            db.update("contacts", values, whereCause, null);
            values.clear();
        }
        catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Reads count(*) by position 0 because the column has no alias; false also covers a null
     * database and errors.
     */
    public boolean hasContacts() {
        Cursor cursor = null;
        boolean hasContacts = false;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if (db != null) {
                cursor = db.rawQuery("SELECT count(*) from contacts", null);
                if (cursor != null && cursor.moveToFirst()) {
                    int count = cursor.getInt(0);
                    hasContacts = count > 0;
                }
            }
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return hasContacts;
    }

    /**
     * Loads every contact with its numbers, keyed by extId; if two rows share an extId, the later
     * one replaces the earlier. Logs the row count and the elapsed milliseconds.
     */
    public HashMap<Long, LordedexMeContact> getAllContactsMap() {
        Cursor cursor = null;
        long start = System.currentTimeMillis();

        HashMap<Long, LordedexMeContact> contactList = new HashMap<>();
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if (db != null) {
                cursor = db.query("contacts", returnColumns, null, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    LordedexMeLog.i(TAG, "!!!!!Contact count="+cursor.getCount());
                    do {
                        LordedexMeContact contact = get(cursor, true);
                        contactList.put(contact.getExtId(), contact);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        LordedexMeLog.i(TAG, "!!!!!getAllContactsSet() duration=" + (System.currentTimeMillis() - start));

        return contactList;
    }

    /**
     * Inserts a single number for the contact given by its own contact ext id and writes the new
     * row id back into it. A null display number makes bindString throw, and a null database makes
     * compileStatement throw; both are caught and logged, and the rollback leaves no row.
     */
    public void insertNumber(LordedexMeNumber number) {
        if (number==null) return;
        SQLiteStatement statement = null;
        try {
            SQLiteDatabase db = GetDBHelper. getWritableDb(context);
            statement = db.compileStatement("INSERT INTO numbers (display_number,e164number,label,contact_id,is_pinngleme,is_favorite) VALUES (?,?,?,?,?,?)");
            if (db.isOpen()) {
                db.beginTransaction();
                try {

                statement.clearBindings();
                statement.bindString(1, number.getNumber());
                if (number.getE164Number() == null){
                    statement.bindNull(2);
                }
                else {
                    statement.bindString(2, number.getE164Number());
                }
                if(number.getLabel()==null) {
                    statement.bindNull(3);
                }
                else {
                    statement.bindString(3, number.getLabel());
                }
                statement.bindLong(4, number.getContactExtId());
                statement.bindLong(5, number.isLordedexMe() ? 1 : 0);
                statement.bindLong(6, number.isFavorite() ? 1 : 0);
                long insertId = statement.executeInsert();
                number.setId(insertId);
                db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage(), e);
        }
        finally {
            if (statement != null){
                statement.close();
            }
        }
    }

    /**
     * Updates every numbers row whose display number equals this number's, which can span several
     * contacts. Numbers without an e164 value are ignored. ContentValues stores the Boolean flags
     * as 1 or 0, matching the comparisons with 1 used by readers.
     */
    public void updateNumber(LordedexMeNumber number) {
        if (number==null || number.getE164Number() == null){
            return;
        }
        try {
            SQLiteDatabase db = GetDBHelper. getWritableDb(context);
            if (db != null) {
                ContentValues values = new ContentValues();
                values.put("display_number", number.getNumber());
                values.put("e164number", number.getE164Number());
                values.put("label", number.getLabel());
                values.put("contact_id", number.getContactExtId());
                values.put("is_pinngleme", number.isLordedexMe());
                values.put("is_favorite", number.isFavorite());

                db.update("numbers", values, "display_number = ?", new String[]{number.getNumber()});
            }
        }
        catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Deletes all rows with this display number, whichever contacts they belong to; null or empty
     * input does nothing.
     */
    public void deleteNumber(String number) {
        if (number == null || number.isEmpty()){
            return;
        }
        try {
            SQLiteDatabase db = GetDBHelper. getWritableDb(context);
            if (db != null) {
                db.delete("numbers", "display_number = ?", new String[]{number});
            }
        }
        catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Returns the first numbers row whose display number matches exactly, limited to one row; null
     * for empty input, no match or an error.
     */
    public LordedexMeNumber getNumber(String number) {
        if (number == null || number.isEmpty()){
            return null;
        }

        LordedexMeNumber pnmnumber = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if(db==null) return null;
            String limit = "1";
            cursor = db.query("numbers", numberColumns, "(display_number = ?)", new String[] {number}, null, null, null, limit);
            if (cursor != null && cursor.moveToFirst()) {
                pnmnumber = new LordedexMeNumber();
                pnmnumber.setId(cursor.getLong(cursor.getColumnIndex("id")));
                pnmnumber.setNumber(cursor.getString(cursor.getColumnIndex("display_number")));
                pnmnumber.setFullNumber(cursor.getString(cursor.getColumnIndex("e164number")));
                pnmnumber.setLabel(cursor.getString(cursor.getColumnIndex("label")));
                pnmnumber.setContactExtId(cursor.getLong(cursor.getColumnIndex("contact_id")));
                pnmnumber.setLordedexMe(cursor.getInt(cursor.getColumnIndex("is_pinngleme")) == 1);
                pnmnumber.setFavorite(cursor.getInt(cursor.getColumnIndex("is_favorite")) == 1);
            }
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return pnmnumber;
    }

    /**
     * Clears the flag on every contact and every number with two separate statements; a null
     * database throws inside the try and is only logged.
     */
    public void makeAllContactsNotLordedex() {
        SQLiteDatabase db = GetDBHelper.getWritableDb(context);
        try {
            db.execSQL("UPDATE contacts SET pinngleme = 0; ");
            db.execSQL("UPDATE numbers SET is_pinngleme = 0 ");
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        }
    }
}
