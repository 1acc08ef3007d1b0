/*
 * Builds a vertical screen from the SDK's views, then makes the UnityHelper tracking calls and the
 * InAppHelper billing calls in the order a Unity game makes them. Billing results come back
 * through the lambdas, which print them to standard output. Under ExampleRun, the purchase flow
 * starts the activity that ExampleRun runs as IabActivity, and the tracking calls become requests
 * to its analytics server.
 */
package net.melsafen.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import net.melsafen.jhub.view.CHSDKButton;
import net.melsafen.jhub.view.CHSDKCompatProgressBar;
import net.melsafen.jhub.view.CHSDKEditText;
import net.melsafen.jhub.view.CHSDKTextView;
import net.melsafen.jhub.view.justifytext.CHSDKJustifyTextView;
import net.melsafen.unitywrapper.InAppHelper;
import net.melsafen.wrapper.UnityHelper;

/** Shows the SDK's views and makes the calls that a Unity game makes, printing what comes back. */
public class ExampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        CHSDKButton button = new CHSDKButton(this);
        button.setText("Buy coins");
        button.applyBackground(0xff2e7d32, 0xff1b5e20, 0xff9e9e9e);
        layout.addView(button);
        CHSDKEditText phone = new CHSDKEditText(this);
        phone.setHint("Phone number");
        layout.addView(phone);
        CHSDKTextView title = new CHSDKTextView(this);
        title.setText("Coin shop");
        layout.addView(title);
        CHSDKJustifyTextView terms = new CHSDKJustifyTextView(this);
        terms.setText("Coins bought here are yours to keep on this device, and a purchase that is not paid is not charged.");
        layout.addView(terms);
        layout.addView(new CHSDKCompatProgressBar(this));
        setContentView(layout);

        // Tags must be set before the first tracked call, because they travel in the session
        // request as tag1 to tag3, as TrackingTest's unityCallsArrive checks.
        UnityHelper.setTags("unity", "example", "none");
        // The first tracked call opens a session, so the server sees the session request before
        // this view and before the event below.
        UnityHelper.trackView(this, "Shop");
        UnityHelper.trackEvent(this, "shop", 100L, "open", "coins");

        // The two SECRETS entries passed here are the same ones ExampleApp.getSecrets returns.
        InAppHelper.initIabHelper(getApplicationContext(), "public-key", ExampleApp.SECRETS[0], ExampleApp.SECRETS[1], false,
                result -> System.out.println("billing setup: " + result));
        InAppHelper.setMsisdn("09120000000", true);
        InAppHelper.queryInventory(new String[] { "coins" },
                (result, inventory) -> System.out.println("billing inventory: " + result + ", purchases " + inventory.getAllPurchases().size()));
        InAppHelper.launchPurchaseFlow(this, "coins", "order-1",
                (result, purchase) -> System.out.println("billing purchase: " + result + ", purchase " + purchase));
    }
}
