/*
 * Records purchases in the "purchases" table and tracks whether each one is still pending, using
 * its purchase token as the key for status changes. insert writes a new row built by
 * insertPurchaseValues. updatePendingStatus changes the is_pending value of the row that matches a
 * token. getPendingTransactions turns every row whose is_pending equals 1 into a Purchase object.
 */
package com.zalrebex.pinngleme.core.dataaccess.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrebex.pinngleme.core.model.Purchase;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.util.ArrayList;
import java.util.List;

public class PurchasesDao {
    private static final String TAG = PurchasesDao.class.getSimpleName();

    private Context context;
    public PurchasesDao(Context context) {
        this.context = context;
    }

    public void insert(Purchase purchase) {
        try {
            SQLiteDatabase db = GetDBHelper.getWritableDb(context);
            if (db == null) {
                return;
            }
            db.insert("purchases", null, insertPurchaseValues(purchase));
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        }
    }

    public List<Purchase> getPendingTransactions() {
        List<Purchase> list = new ArrayList<>();

        // The database is fetched outside the try block, so an exception thrown while getting it
        // is not caught by this method.
        SQLiteDatabase db = GetDBHelper.getReadableDb(context);
        if (db == null) {
            return list;
        }
        // Only rows whose stored is_pending equals 1 are returned. A pending value written as
        // anything other than 1 is not listed.
        String statement = "SELECT * FROM purchases WHERE is_pending = 1";

        Cursor c = null;
        try {
            c = db.rawQuery(statement,null);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        Purchase purchase = new Purchase(c);
                        list.add(purchase);
                    } while (c.moveToNext());
                }
            }

        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        }finally {
            if (c != null) {
                c.close();
            }
        }

        return list;
    }

    public void updatePendingStatus(String purchaseToken, int pending) {
        try {
            SQLiteDatabase db = GetDBHelper.getWritableDb(context);
            if (db == null) {
                return;
            }
            ContentValues cvValues = new ContentValues();
            cvValues.put("is_pending", pending);

            // The pending int is written straight into the SQL text, while the token is passed as
            // a bound argument. String.valueOf turns a null token into the text "null".
            String statement = "UPDATE purchases  SET is_pending = " + pending +
                    " WHERE google_purchase_token = ?";
            db.execSQL(statement, new Object[]{String.valueOf(purchaseToken)});
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        }
    }

    /**
     * Maps a Purchase to four columns. The row id and any other columns are left to the table's
     * defaults.
     */
    private ContentValues insertPurchaseValues(Purchase purchase) {
        ContentValues values = new ContentValues();
        values.put("developer_payload", purchase.getDeveloperPayload());
        values.put("is_pending", purchase.isPending());
        values.put("purchase_sku", purchase.getSku());
        values.put("google_purchase_token", purchase.getPurchaseToken());
        return values;
    }

}
