package com.zalrebex.pinngleme.core.model.http;

import java.util.List;

/**
 * Call prices of a country, as the backend's country info returns them.
 */
public class CountryPriceItem {

    private String country;
    private String mobile;
    private String landline;
    private String currency;
    private List<CountryPricesListItem> price;
    private double currenciesRate;

    public List<CountryPricesListItem> getPrice() {
        return price;
    }

    public void setPrice(List<CountryPricesListItem> price) {
        this.price = price;
    }

    /** US dollars to the asked currency: a price times this rate is the price in that currency. */
    public double getCurrenciesRate() {
        return currenciesRate;
    }

    public void setCurrenciesRate(double currenciesRate) {
        this.currenciesRate = currenciesRate;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getLandline() {
        return landline;
    }

    public void setLandline(String landline) {
        this.landline = landline;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

}
