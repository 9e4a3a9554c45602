/*
 * Manages the app's shared SQLite database, which holds a country lookup table and a users table,
 * through the SQLiteOpenHelper create and upgrade callbacks. getDbConnector lazily builds one
 * shared instance. Before that first construction it moves or removes an older database file and
 * its journal in the app's databases directory. onCreate builds both tables and fills countries
 * from CountryListConstants, while onUpgrade runs version-gated steps in order.
 */
package com.zalrebex.pinngleme.core.dataaccess;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalrebex.pinngleme.core.model.country.Country;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.io.File;

public class CommonDbConnector extends SQLiteOpenHelper {

    private static final String TAG = CommonDbConnector.class.getSimpleName();

    /**
     * SQLiteOpenHelper compares this with the version stored in the file, and a higher value here
     * makes it call onUpgrade with the stored value.
     */
    private static final int DB_VERSION = 5;
    private static final String DB_NAME = "pinngleme_common";
    /**
     * Being volatile, this lets the unsynchronized first check in getDbConnector see only a fully
     * constructed instance.
     */
    private static volatile CommonDbConnector dbConnector = null;

    private static volatile Object lock = new Object();

    public CommonDbConnector(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static CommonDbConnector getDbConnector(Context context) {
        if (dbConnector == null) {
          // The second null check inside the lock stops two threads that both passed the first
          // check from each creating an instance and repeating the file migration.
          synchronized (lock) {
           if (dbConnector == null) {
            File appdb = new File("/data/data/" + context.getPackageName() + "/databases/"+DB_NAME);
            File old_appdb = new File("/data/data/" + context.getPackageName() + "/databases/zangi_common");
            File old_appdb_j = new File("/data/data/" + context.getPackageName() + "/databases/zangi_common-journal");

            // Migrate the legacy database file to the new name, or drop it if the new one already exists
            if (old_appdb.exists()) {
                LordedexMeLog.i(TAG, "!!!!!App.db exist " + old_appdb.exists());
                if (!appdb.exists()) {
                    LordedexMeLog.e(TAG, "!!!!!newDbFile.getName " + appdb.getName());
                    LordedexMeLog.i(TAG, "!!!!!App.db exist " + appdb.exists());
                    // A rename happens only when no file exists under the current name, so an
                    // existing current database is never overwritten.
                    old_appdb.renameTo(appdb);
                } else if (appdb.exists()) {
                    old_appdb.delete();
                }
                old_appdb.delete();
            }
            // The journal is removed whether or not the main old file was present.
            if (old_appdb_j.exists()) {
                old_appdb_j.delete();
            }

            dbConnector = new CommonDbConnector(context);
           }
          }
        }

        return dbConnector;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createCountryTable(db);
        initCountryTableData(db);
        createUsersDB(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A database at version 1 runs all three blocks, so the country table is rebuilt twice and
        // users is created once. A database at version 3 runs only the last block.
        if (oldVersion < 2) {
            deleteCountryTable(db);
            createCountryTable(db);
            initCountryTableData(db);
        }
        if (oldVersion < 3) {
            createUsersDB(db);
        }
        if (oldVersion < 4) {
            deleteCountryTable(db);
            createCountryTable(db);
            initCountryTableData(db);
        }
    }

    private void deleteCountryTable(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS countries");
    }

    private void createCountryTable(SQLiteDatabase sqLiteDatabase) {
        // Because there is no IF NOT EXISTS clause, upgrade paths drop the table before calling
        // this.
        sqLiteDatabase.execSQL("CREATE TABLE countries (id INTEGER PRIMARY KEY AUTOINCREMENT, iso TEXT, title TEXT, p_number TEXT, dynamic_number TEXT, code INT);");
    }

    private void initCountryTableData(SQLiteDatabase sqLiteDatabase) {
        // This inserts one row per country entry, binding the text columns as strings and leaving
        // code as its own value.
        for (Country country : CountryListConstants.countries) {
            sqLiteDatabase.execSQL("Insert into countries (iso, title, p_number, dynamic_number, code) Values (? , ?, ? , ?, ? );",
                    new Object[]{
                            String.valueOf(country.getIso()),
                            String.valueOf(country.getTitle()),
                            String.valueOf(country.getPhoneNumber()),
                            String.valueOf(country.getDynamicText()),
                            country.getCode()
                    });
        }
    }

    /**
     * Called on a fresh install and on upgrades from below version 3.
     */
    private void createUsersDB(SQLiteDatabase sqLiteDatabase) {
        LordedexMeLog.d("COMMON_DB", "createUsersDB");
        sqLiteDatabase.execSQL("CREATE TABLE users (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, user_password TEXT, user_country TEXT, is_generated_password INT);");
    }
}
