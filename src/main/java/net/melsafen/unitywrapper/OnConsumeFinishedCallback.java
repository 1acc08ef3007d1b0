/*
 * Receives the result and purchase once a consume request completes.
 */
package net.melsafen.unitywrapper;

import com.android.billingclient.util.IabResult;
import com.android.billingclient.util.Purchase;

public interface OnConsumeFinishedCallback {
	public void onConsumeFinished(IabResult result, Purchase purchase);

}
