/*
 * Holds nine int values of promotion data, covering mining, share, rate and gift counts and
 * amounts, each read and written through plain accessors with no checks or derived values. All
 * start at 0 until set, so an unset field cannot be told apart from a real zero.
 */
package com.zalrebex.pinngleme.core.model.http;

public class PromotionData {
    /**
     * The fields are package-private, so classes in this package can read or write them without
     * the accessors. giftCount here is separate from LoginResultItem's giftCount; no code links
     * the two.
     */
    int miningLimit;
    int mining;
    int miningCoef;
    int shareCount;
    int share;
    int rateCount;
    int gift;
    int giftCount;
    int rate;

    public int getMiningLimit() {
        return miningLimit;
    }

    public int getShareCount() {
        return shareCount;
    }

    public int getMining() {
        return mining;
    }

    public int getShare() {
        return share;
    }

    public int getGift() {
        return gift;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public int getRateCount() {
        return rateCount;
    }

    public int getRate() {
        return rate;
    }

    public int getMiningCoef() {
        return miningCoef;
    }

    public void setMiningLimit(int miningLimit) {
        this.miningLimit = miningLimit;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public void setMining(int mining) {
        this.mining = mining;
    }

    public void setShare(int share) {
        this.share = share;
    }

    public void setGift(int gift) {
        this.gift = gift;
    }

    public void setGiftCount(int giftCount) {
        this.giftCount = giftCount;
    }

    public void setRateCount(int rateCount) {
        this.rateCount = rateCount;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public void setMiningCoef(int miningCoef) {
        this.miningCoef = miningCoef;
    }

}
