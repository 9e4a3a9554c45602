/*
 * Mutable sticker bucket model built on BaseTitledObject. It holds a numeric key, a path, display
 * and download flags, a sort id, and lists of images and boxes, all reached through plain get and
 * set pairs.
 */
package com.zalrebex.pinngleme.core.model.sticker;

import java.util.Collections;
import java.util.List;

public class Bucket extends BaseTitledObject{
	private int key;
    private String path;
    private boolean downloaded;
    private boolean fake;
    private boolean show;
    /**
     * A boxed Long, so getSortId returns null until setSortId is called.
     */
    private Long sortId;
    /**
     * The two flags here start with set values, false and true, while downloaded, fake and show
     * start at the Java default of false.
     */
    private boolean isForInfoOnly=false;
    private boolean stickerSeen = true;
    /**
     * Both lists start as Collections.emptyList(), which cannot be modified, so adding to
     * getImages() or getBoxes() before a set call throws UnsupportedOperationException.
     */
    private List<BucketImage> images = Collections.emptyList();
    private List<BucketBox> boxes = Collections.emptyList();
	

	public Bucket() {
		super();
	}


	public int getKey() {
		return key;
	}


	public void setKey(int key) {
		this.key = key;
	}


	public String getPath() {
		return path;
	}


	public void setPath(String path) {
		this.path = path;
	}


	public boolean isDownloaded() {
		return downloaded;
	}


	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}


	public boolean isFake() {
		return fake;
	}


	public void setFake(boolean fake) {
		this.fake = fake;
	}


	public boolean isShow() {
		return show;
	}


	public void setShow(boolean show) {
		this.show = show;
	}


	public Long getSortId() {
		return sortId;
	}


	public void setSortId(Long sortId) {
		this.sortId = sortId;
	}


	public List<BucketImage> getImages() {
		return images;
	}


	/**
	 * Stores the given list reference directly; a null argument is accepted and later returned by
	 * getImages.
	 */
	public void setImages(List<BucketImage> images) {
		this.images = images;
	}


	public List<BucketBox> getBoxes() {
		return boxes;
	}


	public void setBoxes(List<BucketBox> boxes) {
		this.boxes = boxes;
	}


	public boolean isForInfoOnly() {
		return isForInfoOnly;
	}


	public void setForInfoOnly(boolean isForInfoOnly) {
		this.isForInfoOnly = isForInfoOnly;
	}


	public boolean isStickerSeen() {
		return stickerSeen;
	}


	public void setStickerSeen(boolean stickerSeen) {
		this.stickerSeen = stickerSeen;
	}
}
