package com.zalrebex.pinngleme.core.model.http;

import java.util.List;

/**
 * A tab of the sticker market, as the backend's sticker list returns it.
 */
public class StickersTabInfoItem {

    private String name;
    private List<Integer> stickers;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Integer> getStickers() {
        return stickers;
    }

    public void setStickers(List<Integer> stickers) {
        this.stickers = stickers;
    }

}
