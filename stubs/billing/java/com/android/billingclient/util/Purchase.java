/*
 * Stand-in for the in-app billing helper library (not rebuilt here). It answers unpaid: setup
 * succeeds, an inventory holds no purchase, a purchase flow fails and a consume finds the item not
 * owned. See the README.
 */
package com.android.billingclient.util;

public class Purchase {
    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
