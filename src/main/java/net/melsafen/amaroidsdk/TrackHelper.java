/*
 * Static entry points that forward application calls to the Tracker singleton. trackViewSubject
 * first turns a String, Activity or Fragment into a view name, taken from a TrackName annotation
 * when present and otherwise from the simple class name. trackViewSubject, trackEvent and
 * trackPush catch and log exceptions thrown by the Tracker call; the setters, trackFatalException
 * and getSessionId pass everything through.
 */
package net.melsafen.amaroidsdk;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.util.Log;

public class TrackHelper {

	
	
	/**
	 * True registers the ActivityLifecycleTracker singleton on the application; false unregisters
	 * the same instance.
	 */
	public static void setAutoTrackViewActivity(Application application,boolean autoTrackViewActivity) {
		Tracker.getInstance().setAutoTrackViewActivity(application, autoTrackViewActivity);
	}

	
	public static boolean isAutoTrackViewActivityEnable(){
		return Tracker.getInstance().isAutoTrackViewActivityEnabled();
	}
	
	/**
	 * Replaces the process-wide default uncaught exception handler, so a later call installs a new
	 * handler over the previous one.
	 */
	public static void enableExceptionTracker(Application application){
		Tracker.getInstance().enableExceptionTracker(application);
	}
	
	/**
	 * The tags are only stored here; Tracker sends them when it next requests a new session.
	 */
	public static void setTags(String tag1,String tag2,String tag3){
		Tracker.getInstance().setTags(tag1,tag2,tag3);
	}
	
	/**
	 * Examples: "Home" stays "Home"; an unannotated MainActivity gives "MainActivity"; a
	 * ListFragment inside MainActivity gives "MainActivity#ListFragment". A fragment with no
	 * attached activity matches no branch and throws IllegalArgumentException before the try
	 * below. A null subject reaches the same branch and fails with NullPointerException on
	 * getClass().
	 */
	public static void trackViewSubject(Context context,Object trackSubject){
		
		String viewName = null;
		
		if (trackSubject instanceof String) {
			viewName = (String)trackSubject;
        } else if (trackSubject instanceof Activity && trackSubject.getClass() != null) {
        	
			TrackName trackName = trackSubject.getClass().getAnnotation(TrackName.class);
			if (trackName != null)
				viewName = trackName.value();
			else 
				viewName = trackSubject.getClass().getSimpleName();
				
        } else if (trackSubject instanceof Fragment 
        		&& ((Fragment)trackSubject).getActivity() != null
        		&& ((Fragment)trackSubject).getActivity().getClass() != null){
        	
        	// The activity part comes first and is resolved with the same
        	// annotation-or-simple-name rule as the Activity branch.
        	TrackName trackActivityName = ((Fragment)trackSubject).getActivity().getClass().getAnnotation(TrackName.class);
    		String trackActivityNameStr;
    		if (trackActivityName !=null)
    			trackActivityNameStr = trackActivityName.value();
    		else
    			trackActivityNameStr = ((Fragment)trackSubject).getActivity().getClass().getSimpleName();
    		
    		
    		TrackName trackFragmentName = trackSubject.getClass().getAnnotation(TrackName.class);
    		String trackFragmentNameStr;
    		if (trackFragmentName !=null)
    			trackFragmentNameStr = trackFragmentName.value();
    		else
    			trackFragmentNameStr = trackSubject.getClass().getSimpleName();
    		
    		viewName = trackActivityNameStr +"#"+ trackFragmentNameStr;
    		
        } else if (trackSubject instanceof android.support.v4.app.Fragment
        		&& ((android.support.v4.app.Fragment)trackSubject).getActivity() != null
        		&& ((android.support.v4.app.Fragment)trackSubject).getActivity().getClass() != null){
        	
        	// Mirrors the platform Fragment branch for support-library fragments and produces the
        	// same "activity#fragment" form.
        	TrackName trackActivityName = ((android.support.v4.app.Fragment)trackSubject).getActivity().getClass().getAnnotation(TrackName.class);
    		String trackActivityNameStr;
    		if (trackActivityName !=null)
    			trackActivityNameStr = trackActivityName.value();
    		else
    			trackActivityNameStr = ((android.support.v4.app.Fragment)trackSubject).getActivity().getClass().getSimpleName();
    		
    		
    		TrackName trackFragmentName = trackSubject.getClass().getAnnotation(TrackName.class);
    		String trackFragmentNameStr;
    		if (trackFragmentName !=null)
    			trackFragmentNameStr = trackFragmentName.value();
    		else
    			trackFragmentNameStr = trackSubject.getClass().getSimpleName();
    		
    		viewName = trackActivityNameStr +"#"+ trackFragmentNameStr;
        }
        else
            throw new IllegalArgumentException("Invalid trackSubject type: " + trackSubject.getClass().getName());
		
		// Only the argument checks and the task submission run on this thread, because
		// Tracker.trackView does the network work on its executor.
		try {
			Tracker.getInstance().trackView(context, viewName);
		} catch (Exception e) {
			Log.e("Amaroid", "Unable to Track View", e);
		}
		
	}

	public static void trackEvent(Context context, String category,Long value, String eventActionId, String eventTargetId) {
		try {
			Tracker.getInstance().trackEvent(context, category,value,eventActionId, eventTargetId);
		} catch (Exception e) {
			Log.e("Amaroid", "Unable to Track Event", e);
		}
	}
	
	public static void trackPush(Context context,Long pushMessageId,String userAction,String eventTargetId,String uuid){
		try {
			Tracker.getInstance().trackPush(context,pushMessageId,userAction, eventTargetId,uuid);
		} catch (Exception e) {
			Log.e("Amaroid", "Unable to Track Event", e);
		}
	}

	/**
	 * Unlike the other tracking methods, this call has no try/catch around it.
	 */
	public static void trackFatalException(Context context, Throwable fatalException) {
		Tracker.getInstance().trackException(context, fatalException);
	}

	/**
	 * Returns the cached id only: null before any background task has loaded or created a session,
	 * and null right after a session is cleared.
	 */
	public static Long getSessionId(){
		return Tracker.getInstance().getSessionId();
	}
}
