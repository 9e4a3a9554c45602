package com.zalrebex.lordedex.billing.utils;

/**
 * A purchase of a product: the product's id (sku) and the purchase token the server validates.
 */
public class Purchase {
    private final String mSku;
    private final String mToken;

    public Purchase(String sku, String token) {
        mSku = sku;
        mToken = token;
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }
}
