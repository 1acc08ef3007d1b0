/*
 * Lazily created singleton that owns the billing helper and the pending purchase callback shared
 * with IabActivity. initIabHelper sets up the SDK and the helper. setMsisdn, setDelayPayment,
 * queryInventoryAsync, launchPurchaseFlow and consume all need that helper; when it is null they
 * throw an Exception that their own catch turns into a log line. Purchases run through
 * IabActivity, which reads the callback stored here, and destroyHelper ends the cycle by disposing
 * of and clearing the helper.
 */
package net.melsafen.unitywrapper;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.billingclient.util.IabHelper;
import com.android.billingclient.util.IabResult;
import com.android.billingclient.util.Inventory;
import com.android.billingclient.util.MarketIntentFactorySDK;
import com.android.billingclient.util.Purchase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.melsafen.jhub.CharkhoneSdkApp;

public class InAppPurchase {
	private static final String TAG = "InAppPurchase";

	private static InAppPurchase instance;

	private IabHelper mHelper;
	private OnPurchaseFinishedCallback onPurchaseFinishedCallback;

	public IabHelper getHelper() {
		return mHelper;
	}

	public OnPurchaseFinishedCallback getOnPurchaseFinishedCallback() {
		return onPurchaseFinishedCallback;
	}

	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static InAppPurchase getInstance() {
		if (instance == null)
			instance = new InAppPurchase();
		return instance;
	}

	public void initIabHelper(final Context context, final String base64EncodedPublicKey, final String secretOne, final String secretTwo,
			boolean forceToUseSDK, final OnSetupFinishedCallback onSetupFinishedCallback) {
		try {
            CharkhoneSdkApp.setPlatform("Unity-Native");
            // The platform tag is set before the SDK starts, and both secrets go to initSdk as one
            // two-entry array.
            CharkhoneSdkApp.initSdk(context, new String[] { secretOne, secretTwo });
			mHelper = new IabHelper(context, base64EncodedPublicKey, new MarketIntentFactorySDK(forceToUseSDK));
			// Setup finishes asynchronously, and the caller's callback, if any, receives the
			// IabResult. An exception thrown while the SDK or the helper is being created is only
			// logged, and the callback is then not called.
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					if (onSetupFinishedCallback != null)
						onSetupFinishedCallback.onSetupFinished(result);
				}
			});
		} catch (Exception e) {
			Log.e(TAG, "unable to initIabHelper", e);
		}
	}

	public void setMsisdn(final String msisdn, final boolean editable) {
		try {
			if (mHelper == null) {
				throw new Exception("Error setting msisdn (call InAppHelper.initHelper(...) first).");
			}

			// Each call adds one more fill-in intent to the helper carrying these two extras.
			Intent fillInIntent = new Intent();
			fillInIntent.putExtra("msisdn", msisdn);
			fillInIntent.putExtra("editAble", editable);

			mHelper.addFillInIntent(fillInIntent);

		} catch (Exception e) {
			Log.e(TAG, "unable to setMsisdn", e);
		}
	}

	public void setDelayPayment(final int delayPayment) {
		try {
			if (mHelper == null) {
				throw new Exception("Error setting delayPayment (call InAppHelper.initHelper(...) first).");
			}

			Intent fillInIntent = new Intent();
			fillInIntent.putExtra("delayPayment", delayPayment);

			mHelper.addFillInIntent(fillInIntent);

		} catch (Exception e) {
			Log.e(TAG, "unable to setDelayPayment", e);
		}
	}

	public void queryInventoryAsync(final String[] additionalSkuList, final QueryInventoryFinishedCallback queryInventoryFinishedCallback) {
		try {
			if (mHelper == null) {
				throw new Exception("Error refreshing inventory (call InAppHelper.initHelper(...) first).");
			}

			try {
				// A null array becomes an empty list. The same list fills both SKU-list arguments,
				// so {"gold"} is sent once in each.
				List<String> additionalSkuListArrayList = new ArrayList<String>();
				if (additionalSkuList != null) {
					additionalSkuListArrayList.addAll(Arrays.asList(additionalSkuList));
				}

				mHelper.queryInventoryAsync(true, additionalSkuListArrayList, additionalSkuListArrayList, new IabHelper.QueryInventoryFinishedListener() {
					@Override
					public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
						if (queryInventoryFinishedCallback != null)
							queryInventoryFinishedCallback.onQueryInventoryFinished(result, inventory);
					}
				});
			} catch (IabHelper.IabAsyncInProgressException e) {
				// A busy helper is logged here rather than by the outer catch; in both cases the
				// callback is not called.
				Log.e(TAG, "Another async operation in progress.");
			}

		} catch (Exception e) {
			Log.e(TAG, "unable to queryInventoryAsync", e);
		}
	}

	public void launchPurchaseFlow(final Context context, final String sku, final String itemType,
			final String extraData, final OnPurchaseFinishedCallback onPurchaseFinishedCallback) {
		try {
			if (mHelper == null) {
				throw new Exception("Error launching purchase (call InAppHelper.initHelper(...) first).");
			}

			// Stored before the activity starts because IabActivity reads it back from this
			// singleton; a second launch replaces the first callback.
			this.onPurchaseFinishedCallback = onPurchaseFinishedCallback;

			Intent i = new Intent(context, IabActivity.class);
			i.putExtra(IabActivity.SKU, sku);
			i.putExtra(IabActivity.ITEM_TYPE, itemType);
			i.putExtra(IabActivity.EXTRA_DATA, extraData);
			// Needed when context is not an Activity, such as an application context.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} catch (Exception e) {
			Log.e(TAG, "unable to launchPurchaseFlow", e);
		}
	}

	public void consume(final Purchase purchase, final OnConsumeFinishedCallback onConsumeFinishedCallback) {
		try {
			if (mHelper == null) {
				throw new Exception("Error consuming purchase (call InAppHelper.initHelper(...) first).");
			}

			try {
				mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
					@Override
					public void onConsumeFinished(Purchase purchase, IabResult result) {
						// The helper reports (purchase, result), and the callback receives them
						// swapped to (result, purchase).
						if (onConsumeFinishedCallback != null)
							onConsumeFinishedCallback.onConsumeFinished(result, purchase);
					}
				});
			} catch (IabHelper.IabAsyncInProgressException e) {
				Log.e(TAG, "Another async operation in progress.");
			}
		} catch (Exception e) {
			Log.e(TAG, "unable to consume", e);
		}
	}

	public void destroyHelper() {
		if (mHelper != null) {
			// Clearing the field makes later calls fail their null check until initIabHelper runs
			// again; a second destroy does nothing.
			mHelper.disposeWhenFinished();
			mHelper = null;
		}
	}

}
