/*
 * Robolectric tests of the static InAppHelper bridge, run against a billing helper that never
 * reports a paid purchase. Initialisation must succeed only with parseable secrets. Purchases must
 * pass through IabActivity into a store intent carrying SKU, type, payload and msisdn extras.
 * Inventory and consume results must come back, and after destroy the calls must be dropped.
 * Callbacks append to results and items in firing order, so the indices the asserts use follow
 * each test's call sequence.
 */
package net.melsafen.unitywrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.billingclient.util.IabResult;
import com.android.billingclient.util.Inventory;
import com.android.billingclient.util.Purchase;

import java.util.ArrayList;
import java.util.List;

import net.melsafen.jhub.CharkhoneSdkApp;
import net.melsafen.jhub.SdkTestApp;
import net.melsafen.jhub.util.AccountUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InAppHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each IabResult handed to a callback, in arrival order; once init succeeds, index 0 is the
     * setup result.
     */
    private final List<IabResult> results = new ArrayList<IabResult>();
    /**
     * Purchases, inventories and consumed items handed to callbacks, in arrival order, including
     * null for a failed purchase.
     */
    private final List<Object> items = new ArrayList<Object>();

    @Before
    public void setUp() {
        // The helper is process-wide, as for a Unity game: start each test without one.
        InAppHelper.destroyIabHelper();
    }

    /**
     * Initialises with a fixed public key, the given first secret and the valid second secret, and
     * sends the setup result into results.
     */
    private void init(String secretOne) {
        InAppHelper.initIabHelper(app, "public-key", secretOne, SdkTestApp.SECRETS[1], false, results::add);
    }

    /**
     * Records both the result and the purchase, so storeAnswers can read the last entry of each.
     */
    private final OnPurchaseFinishedCallback purchaseCallback = (result, purchase) -> {
        results.add(result);
        items.add(purchase);
    };

    @Test
    public void initSetsUpTheHelperOnlyWithValidSecrets() {
        // An unparseable secret must neither call the setup callback nor create a helper, and
        // initIabHelper must not throw to the caller.
        init("not a number");
        assertTrue(results.isEmpty());
        assertNull(InAppPurchase.getInstance().getHelper());

        // Clearing the static key shows that this init sets it, not an earlier test.
        CharkhoneSdkApp.privateKey = null;
        init(SdkTestApp.SECRETS[0]);
        assertEquals(1, results.size());
        assertTrue(results.get(0).isSuccess());
        assertNotNull(CharkhoneSdkApp.privateKey);
        assertNotNull(InAppPurchase.getInstance().getHelper());
    }

    /**
     * Starts IabActivity as the Unity call does, and checks that it starts the store's purchase intent
     * with the SKU, the type and the payload.
     */
    private Activity startPurchase(Intent started, String sku, String itemType) {
        assertEquals(IabActivity.class.getName(), started.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so the store intent has
        // been started by the time it is peeked.
        Activity iabActivity = Robolectric.buildActivity(IabActivity.class, started).setup().get();
        Intent store = storeIntent(iabActivity);
        assertEquals(sku, store.getStringExtra("sku"));
        assertEquals(itemType, store.getStringExtra("itemType"));
        assertEquals("payload", store.getStringExtra("developerPayload"));
        return iabActivity;
    }

    private Intent storeIntent(Activity iabActivity) {
        // Peeking leaves the intent queued, so it can be read several times and then answered.
        return shadowOf(iabActivity).peekNextStartedActivityForResult().intent;
    }

    /** The store answers; whatever it says, the purchase ends unpaid and IabActivity finishes. */
    private void storeAnswers(Activity iabActivity, int resultCode) {
        // receiveResult finds the request code the peeked intent was started with, and delivers
        // the answer to the activity's onActivityResult.
        shadowOf(iabActivity).receiveResult(storeIntent(iabActivity), resultCode, new Intent());
        assertTrue(results.get(results.size() - 1).isFailure());
        assertNull(items.get(items.size() - 1));
        assertTrue(iabActivity.isFinishing());
    }

    @Test
    public void purchaseFlowsRunThroughIabActivityAndEndUnpaid() {
        // With true the msisdn stays off the in-app intent; with false, below, it goes onto the
        // subscription intent with editAble false.
        InAppHelper.setMsisdn("09120000000", true);
        init(SdkTestApp.SECRETS[0]);
        // The delay reaches the store intent as the delayPayment extra, checked as 5 below.
        InAppHelper.setDelayPayment(5);

        InAppHelper.launchPurchaseFlow(app, "coins", "payload", purchaseCallback);
        Activity inApp = startPurchase(shadowOf(app).getNextStartedActivity(), "coins", IabActivity.ITEM_TYPE_INAPP);
        assertEquals(5, storeIntent(inApp).getIntExtra("delayPayment", 0));
        assertFalse(storeIntent(inApp).hasExtra("msisdn"));
        // While the purchase is pending another call is refused, and its callback never comes.
        InAppHelper.queryInventory(null, (result, inventory) -> items.add(inventory));
        assertTrue(items.isEmpty());
        // Even RESULT_OK ends in failure with a null purchase. Handling the answer clears the
        // pending purchase, so the subscription flow below can start.
        storeAnswers(inApp, Activity.RESULT_OK);

        InAppHelper.setMsisdn("09120000000", false);
        InAppHelper.launchSubscriptionPurchaseFlow(app, "gold", "payload", purchaseCallback);
        Activity subs = startPurchase(shadowOf(app).getNextStartedActivity(), "gold", IabActivity.ITEM_TYPE_SUBS);
        assertEquals("09120000000", storeIntent(subs).getStringExtra("msisdn"));
        assertFalse(storeIntent(subs).getBooleanExtra("editAble", true));
        storeAnswers(subs, Activity.RESULT_CANCELED);
    }

    @Test
    public void inventoryHoldsNoPurchaseAndConsumeFindsNone() {
        init(SdkTestApp.SECRETS[0]);
        InAppHelper.queryInventory(new String[] { "coins" }, (result, inventory) -> {
            results.add(result);
            items.add(inventory);
        });
        // Index 1, because index 0 holds the setup result; the inventory itself is items index 0.
        assertTrue(results.get(1).isSuccess());
        assertTrue(((Inventory) items.get(0)).getAllPurchases().isEmpty());

        Purchase purchase = new Purchase("coins");
        InAppHelper.consume(purchase, (result, consumed) -> {
            results.add(result);
            items.add(consumed);
        });
        // 8 is the item-not-owned response, and the same Purchase object is handed back.
        assertEquals(8, results.get(2).getResponse());
        assertSame(purchase, items.get(1));
    }

    @Test
    public void afterDestroyTheCallsOnlyLog() {
        init(SdkTestApp.SECRETS[0]);
        InAppHelper.destroyIabHelper();

        InAppHelper.queryInventory(null, (result, inventory) -> results.add(result));
        InAppHelper.consume(new Purchase("coins"), (result, purchase) -> results.add(result));
        InAppHelper.launchPurchaseFlow(app, "coins", "payload", purchaseCallback);
        // Only the init result is recorded: after destroy, none of the three calls reaches its
        // callback and no activity is started.
        assertEquals(1, results.size());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void toastAndRemoveAccount() {
        InAppHelper.toast(app, "Purchase saved");
        assertEquals("Purchase saved", ShadowToast.getTextOfLatestToast());

        // Mode 0 is MODE_PRIVATE; removeAccount must clear the username stored under AccountUtil's
        // preferences name.
        SharedPreferences account = app.getSharedPreferences(AccountUtil.PREFERENCES_NAME, 0);
        account.edit().putString("username", "player").commit();
        InAppHelper.removeAccount();
        assertFalse(account.contains("username"));
    }
}
