package com.zalrebex.pinngleme.core.model.http;

/**
 * The call rates of one country, as the backend's rate table returns them.
 */
public class RatesListItem {

    private String description;
    private String lendline;
    private String mobile;
    private String phoneCode;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLendline() {
        return lendline;
    }

    public void setLendline(String lendline) {
        this.lendline = lendline;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }

}
