package com.zalrebex.lordedex.screens.sms.gallery.model;

/**
 * A request to MultiSizeImageLoader: the image file and the size it is wanted at.
 */
public class MultySizeImageObj {

    private final String imagePath;
    private final int width;
    private final int height;

    public MultySizeImageObj(String imagePath, int width, int height) {
        this.imagePath = imagePath;
        this.width = width;
        this.height = height;
    }

    public String getImagePath() {
        return imagePath;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
