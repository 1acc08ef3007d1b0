/*
 * Reports a page view for each activity that resumes while these callbacks are registered, and
 * ignores every other lifecycle step. A single instance, built on first request, is shared.
 */
package net.melsafen.amaroidsdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tracks a view of each activity when it resumes, once registered by
 * Tracker.setAutoTrackViewActivity.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

	private static ActivityLifecycleTracker instance = null;

	public static ActivityLifecycleTracker getInstance() {
		if (instance == null) {
			instance = new ActivityLifecycleTracker();
		}
		return instance;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		// The activity serves as both context and subject, and is named by its TrackName or else
		// by its simple class name, as TrackingTest shows.
		TrackHelper.trackViewSubject(activity, activity);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
