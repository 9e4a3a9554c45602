/*
 * Mutable record of one sticker download. It holds bucket and key strings, numeric and group ids,
 * the file name, the zip path and its unzip target, the File being written, and a progress value.
 * Every field is reached through a plain getter and setter with no checks.
 */
package com.zalrebex.pinngleme.core.model.sticker;

import java.io.File;

public class DownloadingItem {

	private String mBucket, mKey;

	public String getBucket() {
		return mBucket;
	}

	public void setBucket(String mBucket) {
		this.mBucket = mBucket;
	}

	public String getKey() {
		return mKey;
	}

	public void setKey(String mKey) {
		this.mKey = mKey;
	}

	/**
	 * Unlike the private mBucket and mKey, these fields have package access, so classes in this
	 * package can read or write them without the setters.
	 */
	int id;
    String fileName;
    String zipFilePath;
    String outputUnzipFile;
    File downloadingFile;
    /**
     * An int with no range enforced by the setter.
     */
    int progress;
    int groupId;
    
    
	public int getProgress() {
		return progress;
	}
	public void setProgress(int progress) {
		this.progress = progress;
	}
	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setZipFilePath(String zipFilePath) {
		this.zipFilePath = zipFilePath;
	}
	public void setOutputUnzipFile(String outputUnzipFile) {
		this.outputUnzipFile = outputUnzipFile;
	}
	public void setDownloadingFile(File downloadingFile) {
		this.downloadingFile = downloadingFile;
	}
	public int getId() {
		return id;
	}
	public int getGroupId() {
		return groupId;
	}
	public String getFileName() {
		return fileName;
	}
	public String getZipFilePath() {
		return zipFilePath;
	}
	public String getOutputUnzipFile() {
		return outputUnzipFile;
	}
	public File getDownloadingFile() {
		return downloadingFile;
	}
    
}
