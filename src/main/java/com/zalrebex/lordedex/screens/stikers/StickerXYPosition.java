/*
 * Plain holder of four int values, an x and y position and an x and y count, each with its own
 * getter and setter and no other logic.
 */
package com.zalrebex.lordedex.screens.stikers;

public class StickerXYPosition
{
    int xCount;
    int xPositoin;
    int yCount;
    int yPosition;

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
}
