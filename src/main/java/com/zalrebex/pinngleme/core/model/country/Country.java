package com.zalrebex.pinngleme.core.model.country;

import java.io.Serializable;

/**
 * A country of the dialing list: ISO code, name, calling code and a sample number.
 */
public class Country implements Serializable {

    private long id;
    private String iso;
    private String title;
    private int code;
    private String phoneNumber;
    private String dynamicText;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getIso() {
        return iso;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getDynamicText() {
        return dynamicText;
    }

    public void setDynamicText(String dynamicText) {
        this.dynamicText = dynamicText;
    }

    public Country() {
    }

    public Country(String iso, String title, int code, String phoneNumber, String dynamicText) {
        this.iso = iso;
        this.title = title;
        this.code = code;
        this.phoneNumber = phoneNumber;
        this.dynamicText = dynamicText;
    }

}
