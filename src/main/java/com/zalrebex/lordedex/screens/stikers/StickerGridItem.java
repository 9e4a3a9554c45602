package com.zalrebex.lordedex.screens.stikers;

/**
 * One sticker image of a sticker pack's grid: its file and its cell position and size in grid units.
 */
public class StickerGridItem {
    private String filePath;
    private int posX;
    private int posY;
    private int filewidht;
    private int fileHeight;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getPosX() {
        return posX;
    }

    public void setPosX(int posX) {
        this.posX = posX;
    }

    public int getPosY() {
        return posY;
    }

    public void setPosY(int posY) {
        this.posY = posY;
    }

    public int getFilewidht() {
        return filewidht;
    }

    public void setFilewidht(int filewidht) {
        this.filewidht = filewidht;
    }

    public int getFileHeight() {
        return fileHeight;
    }

    public void setFileHeight(int fileHeight) {
        this.fileHeight = fileHeight;
    }
}
