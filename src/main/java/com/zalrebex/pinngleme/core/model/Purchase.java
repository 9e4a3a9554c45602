/*
 * Holds one purchase record, built either from explicit values or from a database cursor row.
 */
package com.zalrebex.pinngleme.core.model;

import android.database.Cursor;

public class Purchase {

    private int id;
    /**
     * Kept as an int exactly as stored in the is_pending column, not as a boolean; isPending()
     * returns it unchanged.
     */
    private int isPending;
    private String developerPayload;
    private String purchaseToken;
    private String sku;


    /**
     * Leaves id at 0 until setId is called.
     */
    public Purchase(int isPending, String developerPayload, String purchaseToken, String sku) {
        this.isPending = isPending;
        this.developerPayload = developerPayload;
        this.purchaseToken = purchaseToken;
        this.sku = sku;
    }

    /**
     * Each field is read only if its column exists, since getColumnIndex returns -1 for a missing
     * column. A missing column leaves the int at 0 and the strings null. The id is never read from
     * the cursor.
     */
    public Purchase(Cursor cursor) {
        int isPendingColumnIndex = cursor.getColumnIndex("is_pending");
        int devPayloadColumnIndex = cursor.getColumnIndex("developer_payload");
        int purTokenColumnIndex = cursor.getColumnIndex("google_purchase_token");
        int purSkuColumnIndex = cursor.getColumnIndex("purchase_sku");

        if (isPendingColumnIndex > -1) {
            this.isPending = cursor.getInt(isPendingColumnIndex);
        }
        if (devPayloadColumnIndex > -1) {
            this.developerPayload = cursor.getString(devPayloadColumnIndex);
        }
        if (purTokenColumnIndex > -1) {
            this.purchaseToken = cursor.getString(purTokenColumnIndex);
        }
        if (purSkuColumnIndex > -1) {
            this.sku = cursor.getString(purSkuColumnIndex);
        }
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int isPending() {
        return isPending;
    }

    public void setPending(int pending) {
        isPending = pending;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }
}
