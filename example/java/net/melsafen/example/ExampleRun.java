package net.melsafen.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import net.melsafen.amaroidsdk.TrackHelper;
import net.melsafen.amaroidsdk.server.AnalyticsServer;
import net.melsafen.jhub.CharkhoneSdkApp;
import net.melsafen.unitywrapper.IabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Runs the example under Robolectric, which plays Android: it starts ExampleApp and ExampleActivity,
 * starts the activities the SDK asks for and answers for the store. The analytics server of stubs/
 * is started for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        AnalyticsServer server = new AnalyticsServer();
        // Set before the app sends anything. The client reads the address on each request, so
        // every call goes to this server.
        System.setProperty("amaroid.server", server.getAddress());
        Application app = RuntimeEnvironment.getApplication();
        // The app's own manifest gives its amaroidId.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putInt("net.melsafen.amaroidsdk.amaroidId", 1);
        System.out.println("SDK started: version " + CharkhoneSdkApp.getSdkVersion() + ", key of "
                + CharkhoneSdkApp.privateKey.getModulus().bitLength() + " bits, app version " + CharkhoneSdkApp.getVersionCode());

        Robolectric.setupActivity(ExampleActivity.class);
        // Robolectric records started activities without running them, so the IabActivity that the
        // purchase flow asked for is built here from its intent.
        Intent purchase = shadowOf(app).getNextStartedActivity();
        Activity iabActivity = Robolectric.buildActivity(IabActivity.class, purchase).setup().get();
        // No real store runs under Robolectric, so the run answers the store request itself: as
        // cancelled, with no data intent.
        Intent store = shadowOf(iabActivity).getNextStartedActivityForResult().intent;
        System.out.println("store asked to sell " + store.getStringExtra("sku") + " to " + store.getStringExtra("msisdn"));
        shadowOf(iabActivity).receiveResult(store, Activity.RESULT_CANCELED, null);

        // The session, then the view, the event and the auto-tracked activity.
        for (int i = 0; i < 4; i++) {
            // Each call takes the next request that the server received.
            server.next();
        }
        System.out.println("session id from the server: " + TrackHelper.getSessionId());
        server.stop();
    }
}
