/*
 * Stand-in for the in-app billing helper library (not rebuilt here). It answers unpaid: setup
 * succeeds, an inventory holds no purchase, a purchase flow fails and a consume finds the item not
 * owned. See the README.
 */
package com.android.billingclient.util;

import java.util.ArrayList;
import java.util.List;

public class Inventory {
    private final List<Purchase> purchases = new ArrayList<Purchase>();

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(purchases);
    }
}
