package net.melsafen.amaroidsdk.crash;

import android.app.Application;

import net.melsafen.amaroidsdk.TrackHelper;

/**
 * Builds the handler that Tracker.enableExceptionTracker installs: it reports the uncaught
 * exception, then hands it to the handler that was installed before it, if any.
 */
public class CrashHandlerFactory {

	public static Thread.UncaughtExceptionHandler create(final Application application) {
		// The previous handler is captured when create is called, so a handler installed later is
		// not chained.
		final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();

		return new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable throwable) {
				// The report is made first, since the previous handler may end the process.
				TrackHelper.trackFatalException(application, throwable);

				// With no previous handler, the exception stops here.
				if (previousHandler != null) {
					previousHandler.uncaughtException(thread, throwable);
				}
			}
		};
	}
}
