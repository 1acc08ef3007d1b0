/*
 * Stand-in for the in-app billing helper library (not rebuilt here). It answers unpaid: setup
 * succeeds, an inventory holds no purchase, a purchase flow fails and a consume finds the item not
 * owned. See the README.
 */
package com.android.billingclient.util;

import android.content.Intent;

public class MarketIntentFactorySDK {
    public static final String ACTION_PURCHASE = "com.android.billingclient.PURCHASE";
    public static final String EXTRA_FORCE_TO_USE_SDK = "forceToUseSDK";

    private static boolean forceToUseSDKByDefault = false;
    private final boolean forceToUseSDK;

    public MarketIntentFactorySDK(boolean forceToUseSDK) {
        this.forceToUseSDK = forceToUseSDK;
    }

    public static void setForceToUseSDK(boolean forceToUseSDK) {
        forceToUseSDKByDefault = forceToUseSDK;
    }

    /** The store's purchase intent; the flag tells the store to pay through the SDK's own pages. */
    Intent createPurchaseIntent() {
        return new Intent(ACTION_PURCHASE).putExtra(EXTRA_FORCE_TO_USE_SDK, forceToUseSDK || forceToUseSDKByDefault);
    }
}
