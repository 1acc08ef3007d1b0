/*
 * Receives the result and purchase when IabActivity's purchase flow ends.
 */
package net.melsafen.unitywrapper;

import com.android.billingclient.util.IabResult;
import com.android.billingclient.util.Purchase;

public interface OnPurchaseFinishedCallback {
	public void onPurchaseFinished(IabResult result, Purchase purchase);

}
