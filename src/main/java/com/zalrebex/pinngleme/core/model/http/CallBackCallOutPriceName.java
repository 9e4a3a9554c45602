package com.zalrebex.pinngleme.core.model.http;

import me.lordedex.core.utils.data.models.server.CallBackItem;

/**
 * Pricing for one country, with rate and currency kept as strings and separate items for call-back
 * and outgoing calls. All fields are null until set, and nothing is parsed here.
 */
public class CallBackCallOutPriceName {
    String rate;
    String currencyCode;
    CallBackItem callBack;
    CallBackItem outCall;
    String phoneCode;
    String countryName;
    double freeMinutes;

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public CallBackItem getCallBack() {
        return callBack;
    }

    public void setCallBack(CallBackItem callBack) {
        this.callBack = callBack;
    }

    public CallBackItem getOutCall() {
        return outCall;
    }

    public void setOutCall(CallBackItem outCall) {
        this.outCall = outCall;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public double getFreeMinutes() {
        return freeMinutes;
    }
}
