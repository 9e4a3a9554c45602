/*
 * Copies a packed planar YUV 4:2:0 byte array and exposes its Y, U and V planes as separate
 * ByteBuffer views over that one copy.
 */
package com.zalrebex.pinngleme.core.media.video;

import java.nio.ByteBuffer;

public class YUVFrame {
    private ByteBuffer Y = null;
    private ByteBuffer U = null;
    private ByteBuffer V = null;
    private int frameWidth;
    private int frameHeight;

    public YUVFrame(byte[] yuvData, int frameWidth, int frameHeight) {
        // Because the planes wrap a private copy, later writes to the caller's array do not change
        // them.
        byte[] tempData = new byte[yuvData.length];
        System.arraycopy(yuvData, 0, tempData, 0, yuvData.length);
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        int ySize = this.frameWidth * this.frameHeight;
        this.Y = ByteBuffer.wrap(tempData, 0, ySize).slice();
        // Each chroma plane is a quarter of the luma size. For 640x480: ySize 307200, uvSize
        // 76800, U starts at 307200, and V starts at 384000 (ySize times 1.25).
        int uvSize = ySize / 4;
        this.U = ByteBuffer.wrap(tempData, ySize, uvSize).slice();
        double d = (double) ySize;
        Double.isNaN(d);
        this.V = ByteBuffer.wrap(tempData, (int) (d * 1.25d), uvSize).slice();
    }

    public ByteBuffer getY() {
        return this.Y;
    }

    public ByteBuffer getU() {
        return this.U;
    }

    public ByteBuffer getV() {
        return this.V;
    }

    /**
     * Any index other than 0 or 1 returns the V plane.
     */
    public ByteBuffer getPlane(int i) {
        return i == 0 ? this.Y : i == 1 ? this.U : this.V;
    }

    public int getFrameWidth() {
        return this.frameWidth;
    }

    public int getFrameHeight() {
        return this.frameHeight;
    }
}
