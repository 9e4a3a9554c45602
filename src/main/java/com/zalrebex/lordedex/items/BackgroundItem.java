package com.zalrebex.lordedex.items;

/**
 * One chat background to choose from: the image file's path and its file name.
 */
public class BackgroundItem {
    private String image;
    private String title;

    public BackgroundItem(String image, String title) {
        this.image = image;
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }
}
