package com.zalrebex.lordedex.extended.dragview;

import android.graphics.Bitmap;

/**
 * A row of a drag list: its icon and label, whether its sticker pack is shown, and the pack's key.
 */
public class DragItem {

    private final Bitmap itemBitmap;
    private final String itemString;
    private boolean isShown = true;
    private int bucketId;

    public DragItem(Bitmap itemBitmap, String itemString) {
        this.itemBitmap = itemBitmap;
        this.itemString = itemString;
    }

    public Bitmap getItemBitmap() {
        return itemBitmap;
    }

    public String getItemString() {
        return itemString;
    }

    public boolean isShown() {
        return isShown;
    }

    public void setIsShown(boolean isShown) {
        this.isShown = isShown;
    }

    public int getBucketId() {
        return bucketId;
    }

    public void setBucketId(int bucketId) {
        this.bucketId = bucketId;
    }
}
