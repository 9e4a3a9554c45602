/*
 * Holds a SmileType together with an optional Bucket and a star-visibility flag; no field has a
 * setter, and getSmileType reads the type through the private getter.
 */
package com.zalrebex.lordedex.screens.sms.smile.model;

import com.zalrebex.lordedex.screens.sms.smile.interfaces.ISmileItem;
import com.zalrebex.pinngleme.core.model.sticker.Bucket;

public class SmileItem implements ISmileItem {
    private Bucket mBucket;
    private boolean isStarVisible;
    private SmileType mType;

    /**
     * Type-only form: the bucket stays null and the star flag stays false.
     */
    public SmileItem(SmileType mType) {
        this.mType = mType;
    }

    public SmileItem(SmileType mType, Bucket mBucket, boolean isStarVisible) {
        this.mType = mType;
        this.mBucket = mBucket;
        this.isStarVisible = isStarVisible;
    }

    public Bucket getBucket() {
        return mBucket;
    }

    private SmileType getType() {
        return mType;
    }

    public boolean getStarVisible() {
        return isStarVisible;
    }

    @Override
    public SmileType getSmileType() {
        return getType();
    }
}
