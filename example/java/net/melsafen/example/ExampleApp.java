/*
 * Supplies the SDK's secrets through getSecrets. Once the base application has started, it turns
 * on view tracking of resumed activities and the uncaught exception handler.
 */
package net.melsafen.example;

import net.melsafen.amaroidsdk.TrackHelper;
import net.melsafen.jhub.CharkhoneSdkApp;

/** The app's part: it extends CharkhoneSdkApp, gives its secrets and turns on the trackers. */
public class ExampleApp extends CharkhoneSdkApp {
    /**
     * Shared with ExampleActivity, which passes the first and second entries to
     * InAppHelper.initIabHelper.
     */
    static final String[] SECRETS = {
            "10112347815250545526746225580210203900626584118785202322666491438839521231466136851100100535240950562261647986542591010333764813097291076444845229792377009",
            "5129389175921599782498814058668047183553252908445252007452312051228194825787297243717089200426939869618036539657608517693974462727618905530423566743225297" };

    @Override
    public String[] getSecrets() {
        return SECRETS;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        TrackHelper.setAutoTrackViewActivity(this, true);
        TrackHelper.enableExceptionTracker(this);
    }
}
