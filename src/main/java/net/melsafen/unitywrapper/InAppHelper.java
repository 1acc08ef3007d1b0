/*
 * Static entry points that forward to the InAppPurchase singleton, so callers need no instance.
 * initIabHelper must run first: any other billing call made before it, or after destroyIabHelper,
 * only logs an error and never reaches its callback. removeAccount and toast work on their own and
 * do not touch the singleton.
 */
package net.melsafen.unitywrapper;

import android.content.Context;
import android.widget.Toast;

import com.android.billingclient.util.Purchase;

import net.melsafen.jhub.util.AccountUtil;

public class InAppHelper {

    /**
     * Delegates to AccountUtil with no link to the billing helper.
     */
    public static void removeAccount() {
        AccountUtil.removeAccount();
    }

    public static void toast(Context context, String text) {
        // Shows a short-duration toast; it must be called from a thread with a Looper, such as the
        // UI thread.
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void initIabHelper(final Context context, final String base64EncodedPublicKey, final String secretOne, final String secretTwo,
            boolean forceToUseSDK, final OnSetupFinishedCallback onSetupFinishedCallback) {

        InAppPurchase.getInstance().initIabHelper(context, base64EncodedPublicKey, secretOne, secretTwo, forceToUseSDK, onSetupFinishedCallback);
    }

    public static void setMsisdn(final String msisdn, final boolean editable) {
        InAppPurchase.getInstance().setMsisdn(msisdn, editable);
    }

    public static void setDelayPayment(final int delayPayment) {
        InAppPurchase.getInstance().setDelayPayment(delayPayment);
    }

    public static void queryInventory(final String[] additionalSkuList,
            final QueryInventoryFinishedCallback queryInventoryFinishedCallback) {
        InAppPurchase.getInstance().queryInventoryAsync(additionalSkuList, queryInventoryFinishedCallback);
    }

    public static void consume(final Purchase purchase, final OnConsumeFinishedCallback onConsumeFinishedCallback) {
        InAppPurchase.getInstance().consume(purchase, onConsumeFinishedCallback);
    }

    public static void launchPurchaseFlow(final Context context, final String sku,
            final String extraData, final OnPurchaseFinishedCallback onPurchaseFinishedCallback) {

        // Same path as a subscription purchase except for the item type: "inapp" here, "subs"
        // below.
        InAppPurchase.getInstance().launchPurchaseFlow(context, sku, IabActivity.ITEM_TYPE_INAPP, extraData, onPurchaseFinishedCallback);
    }

    public static void launchSubscriptionPurchaseFlow(final Context context, final String sku,
            final String extraData, final OnPurchaseFinishedCallback onPurchaseFinishedCallback) {

        InAppPurchase.getInstance().launchPurchaseFlow(context, sku, IabActivity.ITEM_TYPE_SUBS, extraData, onPurchaseFinishedCallback);
    }

    /**
     * Disposes of the helper; a new initIabHelper call is needed before further billing calls.
     */
    public static void destroyIabHelper() {
        InAppPurchase.getInstance().destroyHelper();
    }
}
