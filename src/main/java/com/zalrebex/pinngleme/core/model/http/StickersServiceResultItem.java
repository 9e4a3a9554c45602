/*
 * Groups the sticker service response: banner ids, tab info and the sticker list, plus a
 * smsPaymentSupported flag that starts false.
 */
package com.zalrebex.pinngleme.core.model.http;

import java.util.List;

public class StickersServiceResultItem {
    List<Integer> banners;
    List<StickersTabInfoItem> tabInfo;
    List<StickerListItem> stickers;
    private boolean smsPaymentSupported = false;

    /**
     * These two accessors have package access, so only classes in this package can set or read
     * smsPaymentSupported.
     */
    void setSmsPaymentSupported(boolean smsPaymentSupported) {
        this.smsPaymentSupported = smsPaymentSupported;
    }

    boolean isSmsPaymentSupported() {
        return smsPaymentSupported;
    }

    public void setBanners(List<Integer> banners) {
        this.banners = banners;
    }

    public void setTabInfo(List<StickersTabInfoItem> tabInfo) {
        this.tabInfo = tabInfo;
    }

    public void setStickers(List<StickerListItem> stickers) {
        this.stickers = stickers;
    }

    public List<Integer> getBanners() {
        return banners;
    }

    public List<StickersTabInfoItem> getTabInfo() {
        return tabInfo;
    }

    public List<StickerListItem> getStickers() {
        return stickers;
    }

}
