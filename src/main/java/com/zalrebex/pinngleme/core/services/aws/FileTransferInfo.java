/*
 * Holds the description of one transfer: bucket, object key, local file, and a
 * delete-after-download flag that defaults to false.
 */
package com.zalrebex.pinngleme.core.services.aws;

import java.io.File;

public class FileTransferInfo {

    private String mBucket;
    private String mKey;
    private File mFile;
    private boolean mdeleteAfterDownload = false;

    public boolean isDeleteAfterDownload() {
        return mdeleteAfterDownload;
    }

    @Deprecated
    public void setDeleteAfterDownload(boolean deleteAfterDownload) {
        this.mdeleteAfterDownload = deleteAfterDownload;
    }

    public String getBucket() {
        return mBucket;
    }

    public void setBucket(String bucket) {
        this.mBucket = bucket;
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        this.mKey = key;
    }

    public File getFile() {
        return mFile;
    }

    public void setFile(File file) {
        this.mFile = file;
    }

    public boolean isMp3() {
        // A plain substring test, so a name such as "a.mp3.bak" also matches; without a file the
        // result is false.
        return mFile != null && mFile.getName().contains(".mp3");
    }
}
