package com.zalrebex.pinngleme.core.model.http;

/**
 * The account balance the backend's getuserbalance returns.
 */
public class LordedexMeUserBalance {

    private Double balance;
    private String currencyCode;

    public Double getBalance() {
        return balance;
    }

    public void setBalance(Double balance) {
        this.balance = balance;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

}
