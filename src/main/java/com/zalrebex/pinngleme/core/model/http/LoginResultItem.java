/*
 * Carries values from a login response: optional PromotionData, a gift count and gift flag, a
 * dummy flag and a username, each with a plain getter and setter.
 */
package com.zalrebex.pinngleme.core.model.http;

public class LoginResultItem {
    /**
     * The fields are package-private, so classes in this package can read them directly.
     * promotionData and username stay null until set.
     */
    PromotionData promotionData;
    int giftCount;
    boolean dummy;
    String username;
    boolean gift;

    public void setGiftCount(int giftCount) {
        this.giftCount = giftCount;
    }

    public void setDummy(boolean dummy) {
        this.dummy = dummy;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPromotionData(PromotionData promotionData) {
        this.promotionData = promotionData;
    }

    public void setGift(boolean gift) {
        this.gift = gift;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public boolean isDummy() {
        return dummy;
    }

    public String getUsername() {
        return username;
    }

    public PromotionData getPromotionData() {
        return promotionData;
    }

    public boolean isGift() {
        return gift;
    }

}
