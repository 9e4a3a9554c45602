/*
 * Serves a channel catalogue that SQLiteAssetHelper ships as a bundled asset database, reading it
 * page by page for channel search and updating names and follower counts from fetched info.
 * getChannels ranks rows by their sort column plus a regional priority for the device's network
 * country, then by priority for the 'Other' region and by follower count. Both addChannelInfo
 * overloads only update existing rows matched by pid. The list overload opens and closes its own
 * writable database, while the single-object overload uses one the caller supplies and leaves it
 * open. onUpgrade replaces the file from the asset when the version rises.
 */
package com.zalrebex.lordedex.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zalrebex.pinngleme.core.model.sms.ChannelInfoObject;
import com.zalrebex.pinngleme.core.model.sms.ChannelSearchObject;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ChannelsDataBase extends SQLiteAssetHelper {


    /**
     * Name of both the bundled asset and the database file, and is passed to the helper.
     */
    static final String CHANNELS = "channels.db";
    final String CHANNELS_BK = "channels_bk.db";
    private static final String SP_KEY_DB_VER = "db_ver";
    /**
     * Raising this value makes existing installs run onUpgrade.
     */
    static int CHANNELS_DATABASE_VERSION = 6;

    final String TABLE_channels = "channels";
    final String COLUMN_country = "country";
    final String COLUMN_category = "category";
    final String COLUMN_pid = "pid";
    final String COLUMN_name = "name";
    final String COLUMN_followers = "followers";
    final String COLUMN_imgPath = "imgPath";
    final String COLUMN_sort = "sort";
    /**
     * The string value must match the column name in the bundled schema exactly.
     */
    final String COLUMN_follower_text="folower_text";

    private static String DB_PATH = "/data/data/com.zalrebex.lordedex/databases/";

    Context mContext;

    public ChannelsDataBase(Context context){
        super(context, CHANNELS, null, CHANNELS_DATABASE_VERSION);
        this.mContext=context;
        context.getDatabasePath(CHANNELS);
    }

    /**
     * Streams the asset into DB_PATH plus the file name in 1 KB chunks until read returns -1 at
     * the end.
     */
    private void copyDataBase() throws IOException {

        //Open your local db as the input stream
        InputStream myInput = mContext.getAssets().open(CHANNELS);
        // Path to the just created empty db
        String outFileName = DB_PATH + CHANNELS;
        //Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);
        //transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer))>0){
            myOutput.write(buffer, 0, length);
        }
        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }



    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only when the version increases, the database is deleted and recopied from the asset; an
        // IOException is only printed, not rethrown.
        if(newVersion > oldVersion){
            mContext.deleteDatabase(CHANNELS);
            try {
                copyDataBase();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * scrollCount is the row offset and countRow the page size (LIMIT offset, count); each object
     * gets id i + scrollCount, so ids continue across pages, e.g. offset 20 yields ids 20, 21 and
     * so on.
     */
    public List<ChannelSearchObject> getChannels(int countRow, int scrollCount,Context context) {

        String upper = new String("alex").toUpperCase();
        Log.d("DATA_CHANNEL", "DB: Start"+upper);

        ArrayList<ChannelSearchObject> channelsList=new ArrayList<>();

        ChannelSearchObject channel;

        SQLiteDatabase db = getReadableDatabase();

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // ISO country code of the current network; when no regions row matches it, the rp columns
        // are null and ifnull counts the priority as 0.
        String locale = tm.getNetworkCountryIso();


        Log.d("DATA_CHANNEL", "LOCALE: "+" "+locale);

        // Rank is sort * 100 + regional priority; e.g. sort 2 with priority 5 scores 205 and beats
        // sort 1 with priority 99 at 199. GROUP BY pid collapses rows duplicated by the joins.
        String selectQuery = "select c.* from channels c " +
                "left join reg_priority rp " +
                "on rp.region=(select region from regions where country='" + locale + "' limit 1) " +
                "and rp.pid=c.pid " +
                "left join reg_priority ro " +
                "on ro.region='Other' " +
                "and ro.pid=c.pid " +
                "group by c.pid " +
                "order by (sort * 100 + ifnull(rp.priority,0)) desc, ro.priority desc, " +
                "followers desc limit " + String.valueOf(scrollCount)+" , "+String.valueOf(countRow)+"";

        Cursor cursor = db.rawQuery(selectQuery, null);
        Log.d("DATA_CHANNEL", "CURSOR: "+" "+cursor.toString());

        // On an empty result getCount is 0, so the loop body never runs.
        cursor.moveToFirst();
        for (int i = 0; i <cursor.getCount() ; i++) {
            String pid=cursor.getString(cursor.getColumnIndex(COLUMN_pid));
            String name=cursor.getString(cursor.getColumnIndex(COLUMN_name));
            int followersCount=cursor.getInt(cursor.getColumnIndex(COLUMN_followers));
            String followerText=cursor.getString(cursor.getColumnIndex(COLUMN_follower_text));
            Log.d("DATA_CHANNEL", "DB: "+(i+scrollCount)+"__"+pid+"__"+name);
            channel = new ChannelSearchObject((long) i + scrollCount, pid, name, followersCount,followerText);

            channelsList.add(channel);
            cursor.moveToNext();
        }
        // Closing the database here means the next call reopens it.
        cursor.close();
        db.close();
        return channelsList;
    }

    /**
     * Digits are stripped out of the count text, so "1,234 followers" gives 1234 while followers
     * keeps the original text; no digits or zero give 0 and "". A digit string beyond int range
     * makes Integer.decode throw NumberFormatException.
     */
    public void addChannelInfo(List<ChannelInfoObject> infoObjectList) {

        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        int count = 0;
        String followers="";
        for (ChannelInfoObject infoObject : infoObjectList) {
            if (!infoObject.getCount().replaceAll("\\D","").isEmpty() && Integer.decode(infoObject.getCount().replaceAll("\\D","")) > 0) {
                count = Integer.decode(infoObject.getCount().replaceAll("\\D",""));
                followers=infoObject.getCount();
            } else {
                count = 0;
                followers="";
            }
            // Objects with an empty subject are skipped. The shared ContentValues is safe to reuse
            // because each update overwrites all three keys.
            if (infoObject.getSubject().length() >= 1) {
                values.put(COLUMN_name, infoObject.getSubject());
                values.put(COLUMN_followers, count);
                values.put(COLUMN_follower_text,followers);
                db.update(TABLE_channels, values, COLUMN_pid + "= ?", new String[]{String.valueOf(infoObject.getRoomName())});
            }
        }
        db.close();


    }

    /**
     * Uses the caller's open database and does not close it. Unlike the list overload, there is no
     * empty-digit check, so a count with no digits makes Integer.decode("") throw
     * NumberFormatException. A zero count leaves the follower text empty.
     */
    public void addChannelInfo(ChannelInfoObject infoObject, SQLiteDatabase db) {

        ContentValues values = new ContentValues();
        int count = 0;
        String followers="";
        Log.d("DB_USE","DATA: "+infoObject.getRoomName()+"__"+infoObject.getSubject()+"__"+infoObject.getCount());
        if (Integer.decode(infoObject.getCount().replaceAll("\\D","")) > 0) {
            count = Integer.decode(infoObject.getCount().replaceAll("\\D",""));
            followers=infoObject.getCount();
        } else {
            count = 0;
        }
        if (infoObject.getSubject().length() >= 1) {
            values.put(COLUMN_name, infoObject.getSubject());
            values.put(COLUMN_followers, count);
            values.put(COLUMN_follower_text,followers);
            db.update(TABLE_channels, values, COLUMN_pid + "= ?", new String[]{String.valueOf(infoObject.getRoomName())});
        }

    }

}
