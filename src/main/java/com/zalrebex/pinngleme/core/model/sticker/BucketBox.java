package com.zalrebex.pinngleme.core.model.sticker;

import java.util.List;

/**
 * A grid box of a sticker bucket with its images.
 */
public class BucketBox {

    private int id;
    private int bucketId;
    private int rowCount;
    private int columnCount;
    private List<BucketBoxImage> images;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getBucketId() {
        return bucketId;
    }

    public void setBucketId(int bucketId) {
        this.bucketId = bucketId;
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public List<BucketBoxImage> getImages() {
        return images;
    }

    public void setImages(List<BucketBoxImage> images) {
        this.images = images;
    }

}
