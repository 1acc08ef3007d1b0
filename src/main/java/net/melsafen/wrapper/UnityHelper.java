/*
 * Exposes static methods that pass tags, screen views, events and fatal exceptions unchanged to
 * TrackHelper, adding no checks or state of their own.
 */
package net.melsafen.wrapper;

import android.content.Context;

import net.melsafen.amaroidsdk.TrackHelper;

public class UnityHelper {

    public static void setTags(String trackTag, String diTag, String dongleSms) {
        TrackHelper.setTags(trackTag, diTag, dongleSms);
    }

    public static void trackView(Context context, String viewName) {
        TrackHelper.trackViewSubject(context, viewName);
    }

    /**
     * The value is a boxed Long, so a caller may pass null; it is handed on as is.
     */
    public static void trackEvent(Context context, String category, Long value, String action, String label) {
        TrackHelper.trackEvent(context, category, value, action, label);
    }

    public static void trackFatalException(Context context, Throwable error) {
        TrackHelper.trackFatalException(context, error);
    }

    /**
     * All methods are static, so an instance carries nothing.
     */
    public UnityHelper() {
    }
}
