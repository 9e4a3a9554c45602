/*
 * Mutable entry for a recently used sticker: its image file, a name, a market flag, three counts
 * and a last-used time, each reached through a plain getter and setter.
 */
package com.zalrebex.pinngleme.core.model.sticker;

import java.io.File;

public class RecentStickersItem {

    boolean isMarketSticker;
    File imageFile;
    /**
     * Starts with a non-null value, unlike imageFile, which stays null until setImageFile is
     * called.
     */
    String fileName = "";

    /**
     * These fields have package access like the ones above; only lastUsedTime is private.
     */
    int xCount, yCount, count;
    /**
     * Defaults to 0 until set; the class enforces no unit.
     */
    private long lastUsedTime;

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }

    public void setIsMarketSticker(boolean isMarketSticker) {
        this.isMarketSticker = isMarketSticker;
    }
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setxCount(int xCount) {
        this.xCount = xCount;
    }
    public void setyCount(int yCount) {
        this.yCount = yCount;
    }
    public void setCount(int count) {
        this.count = count;
    }
    public File getImageFile() {
        return imageFile;
    }
    public boolean isMarketSticker() {
        return isMarketSticker;
    }
	public String getFileName() {
		return fileName;
	}
	public int getxCount() {
		return xCount;
	}
	public int getyCount() {
		return yCount;
	}
	public int getCount() {
		return count;
	}

    public long getLastUsedTime() {
        return lastUsedTime;
    }

    public void setLastUsedTime(long lastUsedTime) {
        this.lastUsedTime = lastUsedTime;
    }
}
