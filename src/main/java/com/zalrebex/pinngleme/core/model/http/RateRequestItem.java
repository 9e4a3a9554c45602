/*
 * Holds rate data: a list of strings called top, a list of per-country RatesListItem entries, and
 * one currency rate with its code. The setters store the passed lists as is.
 */
package com.zalrebex.pinngleme.core.model.http;

import java.util.List;

public class RateRequestItem {
    List<String> top;
    List<RatesListItem> countries;
    /**
     * Defaults to 0.0 and currenciesCode to null until set.
     */
    double currenciesRate;
    String currenciesCode;

    public List<String> getTop() {
        return top;
    }

    public void setTop(List<String> top) {
        this.top = top;
    }

    public List<RatesListItem> getCountries() {
        return countries;
    }

    public void setCountries(List<RatesListItem> countries) {
        this.countries = countries;
    }

    public double getCurrenciesRate() {
        return currenciesRate;
    }

    public void setCurrenciesRate(double currenciesRate) {
        this.currenciesRate = currenciesRate;
    }

    public String getCurrenciesCode() {
        return currenciesCode;
    }

    public void setCurrenciesCode(String currenciesCode) {
        this.currenciesCode = currenciesCode;
    }
}
