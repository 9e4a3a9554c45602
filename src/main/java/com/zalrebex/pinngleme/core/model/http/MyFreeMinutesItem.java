package com.zalrebex.pinngleme.core.model.http;

/**
 * Free minutes the user holds for one country.
 */
public class MyFreeMinutesItem {

    private String country;
    private Double count;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public Double getCount() {
        return count;
    }

    public void setCount(Double count) {
        this.count = count;
    }
}
