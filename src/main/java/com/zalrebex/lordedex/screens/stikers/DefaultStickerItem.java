/*
 * Mutable holder for a sticker name plus x/y position and x/y count integers, read and written
 * through plain getters and setters.
 */
package com.zalrebex.lordedex.screens.stikers;

public class DefaultStickerItem {
    /**
     * These fields are package-private, so code in this package can also reach them directly;
     * unset ints read 0 and stickerName reads null.
     */
    int xPositoin;
    int yPosition;
    int xCount;
    int yCount;
    String stickerName;

    public void setxPositoin(int xPositoin) {
        this.xPositoin = xPositoin;
    }

    public void setyPosition(int yPosition) {
        this.yPosition = yPosition;
    }

    public void setxCount(int xCount) {
        this.xCount = xCount;
    }

    public void setyCount(int yCount) {
        this.yCount = yCount;
    }

    public void setStickerName(String stickerName) {
        this.stickerName = stickerName;
    }

    public int getxPositoin() {
        return xPositoin;
    }

    public int getyPosition() {
        return yPosition;
    }

    public int getxCount() {
        return xCount;
    }

    public int getyCount() {
        return yCount;
    }

    public String getStickerName() {
        return stickerName;
    }
}
