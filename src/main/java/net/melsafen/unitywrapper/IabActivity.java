/*
 * Activity that hosts a single billing purchase. It reads the SKU, item type and extra data from
 * its starting intent, launches the helper's purchase flow with request code 10001, and routes the
 * returned result into IabHelper.handleActivityResult. The helper then calls the purchase
 * listener, which hands the result to the callback stored in InAppPurchase and finishes the
 * activity.
 */
package net.melsafen.unitywrapper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.util.IabHelper;
import com.android.billingclient.util.IabResult;
import com.android.billingclient.util.Purchase;

public class IabActivity extends Activity {
	public static final String EXTRA_DATA = "ID#extraData";
	public static final String ITEM_TYPE = "ID#itemType";
	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String ITEM_TYPE_SUBS = "subs";
	public static final String SKU = "ID#sku";

	static private final String TAG = "IabActivity";
	private static final int RC_REQUEST = 10001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String sku = intent.getStringExtra(SKU);
		String itemType = intent.getStringExtra(ITEM_TYPE);
		String extraData = intent.getStringExtra(EXTRA_DATA);

		try {
			// If another async billing operation is still running, the activity closes at once and
			// the stored callback is never called.
			InAppPurchase.getInstance().getHelper().launchPurchaseFlow(this, sku, itemType, RC_REQUEST, mPurchaseFinishedListener, extraData);
		} catch (IabHelper.IabAsyncInProgressException e) {
			Log.e(TAG, "Error launchPurchase. Another async operation in progress.");

			finish();
			return;
		}
	}

	// Callback for when a purchase is finished
	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			// After destroyHelper the helper is null, and the result is dropped without calling
			// back.
			if (InAppPurchase.getInstance().getHelper() == null)
				return;

			if (InAppPurchase.getInstance().getOnPurchaseFinishedCallback() != null) {
				InAppPurchase.getInstance().getOnPurchaseFinishedCallback().onPurchaseFinished(result, purchase);
			}

			finish();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

		if (InAppPurchase.getInstance().getHelper() == null)
			return;

		// Results the helper does not claim, such as other request codes, go to the default
		// handling.
		if (!InAppPurchase.getInstance().getHelper().handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d(TAG, "onActivityResult handled by IABUtil.");
		}
	}

}
