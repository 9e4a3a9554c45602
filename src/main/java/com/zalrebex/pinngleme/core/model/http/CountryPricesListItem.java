package com.zalrebex.pinngleme.core.model.http;

/**
 * One destination of a country's price list (an operator or number range): its name, the number
 * prefix it covers and its price per minute in US dollars.
 */
public class CountryPricesListItem {

    private String destination;
    private String code;
    private double price;

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
