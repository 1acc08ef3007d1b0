/*
 * Stand-in for the in-app billing helper library (not rebuilt here). It answers unpaid: setup
 * succeeds, an inventory holds no purchase, a purchase flow fails and a consume finds the item not
 * owned. See the README.
 */
package com.android.billingclient.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_PAYMENT_FAILED = -1002;
    public static final String EXTRA_SKU = "sku";
    public static final String EXTRA_ITEM_TYPE = "itemType";
    public static final String EXTRA_DEVELOPER_PAYLOAD = "developerPayload";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private final MarketIntentFactorySDK marketIntentFactory;
    private final List<Intent> fillInIntents = new ArrayList<Intent>();
    private OnIabPurchaseFinishedListener pendingPurchaseListener;
    private int pendingRequestCode;

    /** The context and the public key are not needed by this stand-in. */
    public IabHelper(Context context, String base64PublicKey, MarketIntentFactorySDK marketIntentFactory) {
        this.marketIntentFactory = marketIntentFactory;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        // Setup reports success at once in this stub, without binding to a billing service as the
        // library's helper does.
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    /** The extras of each fill-in intent are put on every later purchase intent. */
    public void addFillInIntent(Intent fillInIntent) {
        fillInIntents.add(fillInIntent);
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
            QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        checkNotPending("queryInventory");
        // The SKU lists and querySkuDetails are ignored here and the inventory is always empty,
        // whereas the library's helper asks the store for owned items.
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
                new Inventory());
    }

    public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        checkNotPending("launchPurchaseFlow");
        Intent purchaseIntent = marketIntentFactory.createPurchaseIntent();
        for (Intent fillInIntent : fillInIntents) {
            purchaseIntent.putExtras(fillInIntent);
        }
        purchaseIntent.putExtra(EXTRA_SKU, sku);
        purchaseIntent.putExtra(EXTRA_ITEM_TYPE, itemType);
        purchaseIntent.putExtra(EXTRA_DEVELOPER_PAYLOAD, extraData);
        pendingPurchaseListener = listener;
        pendingRequestCode = requestCode;
        activity.startActivityForResult(purchaseIntent, requestCode);
    }

    /** Whatever the store answers, the purchase is reported unpaid. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (pendingPurchaseListener == null || requestCode != pendingRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = pendingPurchaseListener;
        pendingPurchaseListener = null;
        // The data intent is ignored: the library's helper reads the purchase from it on
        // RESULT_OK, while this stub always reports failure with no purchase.
        listener.onIabPurchaseFinished(resultCode == Activity.RESULT_CANCELED
                ? new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled.")
                : new IabResult(IABHELPER_PAYMENT_FAILED, "Payment failed."), null);
        return true;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        checkNotPending("consume");
        listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED,
                "Item not owned: " + purchase.getSku()));
    }

    public void disposeWhenFinished() {
        pendingPurchaseListener = null;
        fillInIntents.clear();
    }

    private void checkNotPending(String operation) throws IabAsyncInProgressException {
        if (pendingPurchaseListener != null) {
            throw new IabAsyncInProgressException("Can't start " + operation + ": a purchase is in progress.");
        }
    }
}
