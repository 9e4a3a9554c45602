/*
 * Describes one sticker package entry: its id, name, description, author, category, count,
 * position, country, price, product id, URL and purchase state. Plain getters and setters only,
 * with no checks or derived values. Serializable, so an entry can travel inside an Intent or
 * Bundle.
 */
package com.zalrebex.pinngleme.core.model.http;

import java.io.Serializable;

public class StickerListItem implements Serializable {
    /**
     * Most fields are package-private and readable directly within this package; purchased and
     * featured are private and reachable only through their accessors.
     */
    String desc;
    int stickerPackageId;
    String author;
    int count;
    String name;
    /**
     * Price is kept as the text received, not as a number, so no arithmetic is done on it here.
     */
    String price;
    int position;
    String country;
    /**
     * free, purchased and featured are Boolean wrappers and start null, so each can be true, false
     * or unset, and unboxing a null one throws.
     */
    Boolean free;
    String stickerCategory;
    String url;
    String prodId;
    private Boolean purchased;
    private Boolean featured;

    public String getProdId() {
        return prodId;
    }

    public Boolean getFree() {
        return free;
    }

    public void setFree(Boolean free) {
        this.free = free;
    }

    public String getCountry() {
        return country;
    }

    public void setProdId(String prodId) {
        this.prodId = prodId;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setStickerPackageId(int stickerPackageId) {
        this.stickerPackageId = stickerPackageId;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setStickerCategory(String stickerCategory) {
        this.stickerCategory = stickerCategory;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getStickerPackageId() {
        return stickerPackageId;
    }

    public String getAuthor() {
        return author;
    }

    public String getPrice() {
        return price;
    }

    public String getStickerCategory() {
        return stickerCategory;
    }

    public String getDesc() {
        return desc;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public String getUrl() {
        return url;
    }

    public int getPosition() {
        return position;
    }

    public Boolean getPurchased() {
        return purchased;
    }

    public void setPurchased(Boolean purchased) {
        this.purchased = purchased;
    }

    public Boolean getFeatured() {
        return featured;
    }

    public void setFeatured(Boolean featured) {
        this.featured = featured;
    }
}
