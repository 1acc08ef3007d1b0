/*
 * Receives the result and inventory after an asynchronous inventory query finishes.
 */
package net.melsafen.unitywrapper;

import com.android.billingclient.util.IabResult;
import com.android.billingclient.util.Inventory;

public interface QueryInventoryFinishedCallback {
	public void onQueryInventoryFinished(IabResult result, Inventory inventory);
}
