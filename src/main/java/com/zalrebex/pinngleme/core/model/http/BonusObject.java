package com.zalrebex.pinngleme.core.model.http;

/**
 * Bonus amount with its currency code. The balance is 0.0 until set.
 */
public class BonusObject {
    double balance;
    String currencyCode;

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }
}
