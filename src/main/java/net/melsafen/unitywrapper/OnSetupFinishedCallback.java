/*
 * Receives the IabResult once the billing helper's setup completes.
 */
package net.melsafen.unitywrapper;

import com.android.billingclient.util.IabResult;

public interface OnSetupFinishedCallback {
	public void onSetupFinished(IabResult result);

}
