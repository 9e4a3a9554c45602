package com.zalrebex.pinngleme.core.model.http;

/**
 * The call rates of one country, as the backend's rate table returns them: landline and mobile
 * prices per minute in US dollars.
 */
public class RatesListItem {

    private String description;
    private double lendline;
    private double mobile;
    private String phoneCode;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public double getLendline() {
        return lendline;
    }

    public void setLendline(double lendline) {
        this.lendline = lendline;
    }

    public double getMobile() {
        return mobile;
    }

    public void setMobile(double mobile) {
        this.mobile = mobile;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }

}
