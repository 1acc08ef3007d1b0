/*
 * Sends page views, events, push actions and exceptions to AnalyticsClient, running every network
 * call as a task on one background thread so the calls execute in submission order. Each public
 * track method first checks manifest meta-data (SDK version, enable flag, amaroidId) on the
 * caller's thread. The queued task then gets a session id from memory, from SharedPreferences or
 * from a new createSession request that carries device details. When the server answers with error
 * code 100 or 101, the task clears the session and sends the same call once more with a fresh
 * session. Clearing stores the old id as the previous session id, which the next createSession
 * sends along.
 */
package net.melsafen.amaroidsdk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings.Secure;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.melsafen.amaroidsdk.client.AdvertisingIdHelper;
import net.melsafen.amaroidsdk.client.AnalyticsClient;
import net.melsafen.amaroidsdk.crash.CrashHandlerFactory;
import net.melsafen.amaroidsdk.dto.ResSession;
import net.melsafen.amaroidsdk.dto.ResSuccess;

public class Tracker {

	/**
	 * Created by the first getInstance call and shared afterwards by TrackHelper and all tracking
	 * calls.
	 */
	private static Tracker instance = null;
	/**
	 * With a single worker, queued tasks never overlap, so getOrCreateSessionId and clearSessionId
	 * run one task at a time against the shared sessionId field.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();

	private boolean autoTrackViewActivity = false;

	/**
	 * The tags are read only by requestSessionId, so a change takes effect only when the next
	 * session is created.
	 */
	private String tag1;
	private String tag2;
	private String tag3;
	/**
	 * In-memory copy of the stored MELSAFEN_ANALYTICS_SESSION_ID; null means no session has been
	 * loaded or created yet.
	 */
	private Long sessionId;
	/**
	 * Manifest amaroidId cached as a decimal string after the first successful read.
	 */
	private String amaroidId;
	private String advertisingId;

	public static Tracker getInstance() {
		if (instance == null) {
			instance = new Tracker();
		}
		return instance;
	}

	public void enableExceptionTracker(Application application) {
		Thread.setDefaultUncaughtExceptionHandler(CrashHandlerFactory.create(application));
	}

	/**
	 * Registration and unregistration use the same ActivityLifecycleTracker singleton, which is
	 * what lets the unregister call find the registered callbacks.
	 */
	public void setAutoTrackViewActivity(Application application, boolean autoTrackViewActivity) {
		this.autoTrackViewActivity = autoTrackViewActivity;

		if (this.autoTrackViewActivity) {
			application.registerActivityLifecycleCallbacks(ActivityLifecycleTracker.getInstance());
		} else {
			application.unregisterActivityLifecycleCallbacks(ActivityLifecycleTracker.getInstance());
		}

	}

	public boolean isAutoTrackViewActivityEnabled() {
		return autoTrackViewActivity;
	}

	public void setTags(String tag1, String tag2, String tag3) {
		this.tag1 = tag1;
		this.tag2 = tag2;
		this.tag3 = tag3;
	}

	public void trackPush(final Context context, final Long pushMessageId,
			final String userAction, final String eventTarget,
			final String uuid) {

		if (!isTrackingEnabled(context)) {
			return;
		}

		executor.submit(new Runnable() {
			@Override
			public void run() {
				try {

					// getOrCreateSessionId may issue a createSession request first. If that fails
					// it throws, the catch below logs the error, and no push is sent.
					ResSuccess successResponse = AnalyticsClient
							.getInstance()
							.submitPush(getOrCreateSessionId(context), pushMessageId,
									userAction, eventTarget, uuid,
									getAmaroidId(context));

					// on error code 100 or 101 the stored session is dropped and the call is sent again
					if (successResponse.getErrorCode() == 101
							|| successResponse.getErrorCode() == 100) {
						// Clearing must come before the second getOrCreateSessionId; otherwise
						// that call would return the cached, rejected id. The retry's response is
						// not checked, so there is at most one resend.
						clearSessionId(context);
						AnalyticsClient
								.getInstance()
								.submitPush(getOrCreateSessionId(context),
										pushMessageId, userAction,
										eventTarget, uuid,
										getAmaroidId(context));
					}

				} catch (Exception e) {
					Log.e("Amaroid", "Unable to submitEvent", e);
				}
			}
		});

	}

	public void trackView(final Context context, final String pageViewId) {

		if (!isTrackingEnabled(context)) {
			return;
		}

		executor.submit(new Runnable() {
			@Override
			public void run() {
				try {
					ResSuccess successResponse = AnalyticsClient
							.getInstance()
							.submitPageView(getOrCreateSessionId(context), pageViewId,
									getAmaroidId(context));
					// Same single retry as in trackPush: drop the session, get a new one, resend
					// once.
					if (successResponse.getErrorCode() == 101
							|| successResponse.getErrorCode() == 100) {
						clearSessionId(context);
						AnalyticsClient.getInstance().submitPageView(getOrCreateSessionId(context),
								pageViewId, getAmaroidId(context));
					}

				} catch (Exception e) {
					Log.e("Amaroid", "Unable to submitEventPageView", e);
				}
			}
		});

	}

	public void trackEvent(final Context context, final String category,
			final Long value, final String eventActionId, final String eventTargetId) {

		if (!isTrackingEnabled(context)) {
			return;
		}

		executor.submit(new Runnable() {
			@Override
			public void run() {
				try {
					ResSuccess successResponse = AnalyticsClient
							.getInstance()
							.submitEvent(getOrCreateSessionId(context), category, value,
									eventActionId, eventTargetId,
									getAmaroidId(context));

					if (successResponse.getErrorCode() == 101
							|| successResponse.getErrorCode() == 100) {
						clearSessionId(context);
						AnalyticsClient
								.getInstance()
								.submitEvent(getOrCreateSessionId(context),
										category, value, eventActionId,
										eventTargetId, getAmaroidId(context));
					}

				} catch (Exception e) {
					Log.e("Amaroid", "Unable to submitEvent", e);

				}
			}
		});

	}

	/**
	 * Formats the throwable and its causes into text on the worker thread, then submits that text
	 * with its hash and applies the same 100/101 retry as the other tracking calls.
	 */
	public void trackException(final Context context,final Throwable exception) {

		if (!isTrackingEnabled(context)) {
			return;
		}

		executor.submit(new Runnable() {
			@Override
			public void run() {
				try {
					StringWriter detailStringWriter = new StringWriter();

					PrintWriter detailPrintWriter = new PrintWriter(
							detailStringWriter);

					StringWriter titleStringWriter = new StringWriter();

					PrintWriter titlePrintWriter = new PrintWriter(
							titleStringWriter);

					printException(detailPrintWriter, titlePrintWriter,exception);

					String exceptionDetail = detailStringWriter.toString();

					// String.hashCode of the full detail text, so identical traces always produce
					// the same number.
					Integer exceptionHashCode = exceptionDetail.hashCode();

					ResSuccess successResponse = AnalyticsClient
							.getInstance()
							.submitException(getOrCreateSessionId(context), exceptionDetail,
									exceptionHashCode, getAmaroidId(context));
					if (successResponse.getErrorCode() == 101
							|| successResponse.getErrorCode() == 100) {
						clearSessionId(context);
						AnalyticsClient
								.getInstance()
								.submitException(getOrCreateSessionId(context),
										exceptionDetail, exceptionHashCode,
										getAmaroidId(context));
					}

				} catch (Exception e) {
					Log.e("Amaroid", "Unable to submitEventException", e);
				}
			}
		});

	}

	// writes at most four levels of the cause chain
	private void printException(PrintWriter detailWriter,
			PrintWriter titlePrintWriter,Throwable throwable) {

		int counter = 4;

		while (throwable != null && counter-- > 0) {

			StackTraceElement[] stes = throwable.getStackTrace();

			// Each level writes "ClassName: message" with an empty string for a null message,
			// followed by one "\tat class.method(file:line)" line per frame, all ending in CRLF.
			// Locale.US keeps the %d digits ASCII whatever the device locale.
			detailWriter.printf(Locale.US, "%s: %s\r\n", throwable.getClass()
					.getName(),
					throwable.getMessage() != null ? throwable.getMessage()
							: "");

			titlePrintWriter.printf(Locale.US, "%s", throwable.getClass()
					.getName());

			for (StackTraceElement stackTraceElement : stes) {
				detailWriter.printf(Locale.US, "\tat %s.%s(%s:%d)\r\n",
						stackTraceElement.getClassName(),
						stackTraceElement.getMethodName(),
						stackTraceElement.getFileName(),
						stackTraceElement.getLineNumber());

				titlePrintWriter
						.printf(Locale.US, "\tat %s.%s(%s:%d)\r\n",
								stackTraceElement.getClassName(),
								stackTraceElement.getMethodName(),
								stackTraceElement.getFileName(),
								stackTraceElement.getLineNumber());

			}
			// Moves down the cause chain; the loop also stops when a throwable has no cause.
			throwable = throwable.getCause();

		}

	}

	/**
	 * The checks run in order: manifest SDK version, the ENABLE flag, then amaroidId. The version
	 * and amaroidId failures throw IllegalArgumentException, which the catch turns into false with
	 * a log entry.
	 */
	private boolean isTrackingEnabled(Context context) {
		try {

			Integer version = getSdkVersion(context);

			// the manifest must declare SDK version 135
			if (version == null || version == -1 || !version.equals(135)) {
				// A missing version key reads as -1 and a failed lookup as null; both, and any
				// value other than 135, disable tracking.
				throw new IllegalArgumentException(
						"Amaroid SDK version must be set in AndroidManifest.xml correctly!");
			}

			if (!isEnabledInManifest(context))
				return false;

			if (getAmaroidId(context).isEmpty()) {
				return false;
			}

			return true;
		} catch (IllegalArgumentException e) {
			Log.e("Amaroid", "AmaroidSDK is disable!", e);
			return false;
		}
	}

	/**
	 * Reads the manifest again on every call until a value has been cached. The
	 * IllegalArgumentException from a failed read reaches the caller.
	 */
	private String getAmaroidId(Context context)
			throws IllegalArgumentException {
		if (amaroidId == null || amaroidId.isEmpty()) {
			amaroidId = getAmaroidIdFromManifest(context);
		}
		return amaroidId;
	}

	/**
	 * Requires sessionId to be set, because putLong unboxes it. Callers reach here only right
	 * after getOrCreateSessionId has filled it. The current id is saved as the previous session
	 * before the field and the stored key are cleared.
	 */
	private void clearSessionId(Context context) {

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		sharedPreferences.edit()
				.putLong("MELSAFEN_ANALYTICS_PRE_SESSION_ID", sessionId)
				.apply();

		sessionId = null;
		sharedPreferences.edit()
				.remove("MELSAFEN_ANALYTICS_SESSION_ID")
				.apply();

	}

	/**
	 * Looks in three places in order: the field, then SharedPreferences, where -1 marks "none",
	 * then a network request. Only a session created by the network request is written back to
	 * preferences.
	 */
	private Long getOrCreateSessionId(Context context) throws IllegalAccessException {

		if (sessionId != null) {
			return sessionId;
		}

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		sessionId = sharedPreferences.getLong("MELSAFEN_ANALYTICS_SESSION_ID", -1);

		if (sessionId == -1) {
			sessionId = null;
		}

		if (sessionId != null) {
			return sessionId;
		}

		// If requestSessionId throws, the field stays null and nothing is stored, so the next task
		// tries again.
		sessionId = requestSessionId(context);

		sharedPreferences.edit()
				.putLong("MELSAFEN_ANALYTICS_SESSION_ID", sessionId)
				.apply();

		return sessionId;

	}

	/**
	 * Calls the hidden android.os.SystemProperties.get(name, default) through reflection; any
	 * failure along the way leaves the default as the result.
	 */
	private String getSystemProperty(String name, String defaultValue) {
		String value = defaultValue;
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class, String.class);
			value = (String) (get.invoke(c, name, defaultValue));

		} catch (Exception e) {
		}

		return value;
	}

	/**
	 * Fallback id built from the device's Build fields. "9" is followed by six digits, each the
	 * length of one Build field mod 10; for example, a BOARD of length 7 adds "7". The UUID takes
	 * that string's hashCode and the serial's hashCode as its two halves, so the same device
	 * always gives the same UUID.
	 */
	private String getDeviceId() {

		StringBuilder rsb = new StringBuilder();

		rsb.append("9").append(Build.BOARD.length() % 10)
				.append(Build.BRAND.length() % 10)
				.append(Build.DEVICE.length() % 10)
				.append(Build.MANUFACTURER.length() % 10)
				.append(Build.MODEL.length() % 10)
				.append(Build.PRODUCT.length() % 10);

		String serial = null;

		try {
			// Tries ro.serialno, and falls back to ril.serialnumber and then to a fixed constant.
			serial = getSystemProperty("ro.serialno",
					getSystemProperty("ril.serialnumber", "00000000"));
		} catch (Exception exception) {

		}

		if (serial == null)
			serial = "00000000";

		return new UUID(rsb.toString().hashCode(), serial.hashCode())
				.toString();
	}

	private String getAndroidId(Context context) {
		String androidId = Secure.getString(context.getContentResolver(),
				Secure.ANDROID_ID);
		// Secure.ANDROID_ID can be null, and in that case the Build-derived UUID is used instead.
		androidId = androidId == null ? getDeviceId() : androidId;

		return androidId;
	}

	/**
	 * Cached once it has been read. A lookup failure is logged and leaves the field unset, so the
	 * next session request tries again and may send null.
	 */
	private String getAdvertisingId(Context context) {

		if (advertisingId == null || advertisingId.isEmpty()) {
			try {
				advertisingId = AdvertisingIdHelper.getInfo(context).getId();
			} catch (Exception e) {
				Log.e("Amaroid", "unble to get Advertising ID",e);
			}
		}

		return advertisingId;

	}

	/**
	 * Returns -1 when the key is absent and null when the lookup itself fails, for example when
	 * the app has no meta-data bundle.
	 */
	private Integer getSdkVersion(Context context) {
		Integer sdkVersion = null;

		try {
			ApplicationInfo app = context
					.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle bundle = app.metaData;
			sdkVersion = bundle.getInt("net.melsafen.amaroidsdk.VERSION", -1);

		} catch (Exception e) {
			Log.e("Amaroid", "unable to get sdkVersion from manifest");

		}
		return sdkVersion;
	}

	/**
	 * Every failure ends as IllegalArgumentException, including a missing key (-1) and a missing
	 * bundle. Bundle.getInt returns the default for a non-integer value, so the id must be
	 * declared as an integer.
	 */
	private String getAmaroidIdFromManifest(Context context)
			throws IllegalArgumentException {
		String amaroidId = null;

		try {

			ApplicationInfo app = context
					.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle bundle = app.metaData;
			int amaroidIdInt = bundle.getInt(
					"net.melsafen.amaroidsdk.amaroidId", -1);

			if (amaroidIdInt == -1) {

				throw new IllegalArgumentException();
			}

			amaroidId = String.valueOf(amaroidIdInt);

		} catch (Exception e) {
			throw new IllegalArgumentException(
					"unable to get amaroidId from manifest");

		}
		return amaroidId;
	}

	private boolean isEnabledInManifest(Context context) {

		// Tracking stays enabled unless the meta-data explicitly sets false; a missing bundle or
		// key keeps the default true.
		boolean enableSDK = true;

		try {

			ApplicationInfo app = context
					.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle bundle = app.metaData;
			enableSDK = bundle.getBoolean("net.melsafen.amaroidsdk.ENABLE",
					true);
		} catch (Exception e) {
		}

		if (!enableSDK) {
			Log.w("Amaroid",
					"AmaroidSDK is disable by 'net.melsafen.amaroidsdk.ENABLE' meta-data");
		}

		return enableSDK;
	}

	/**
	 * Collects the legacy CPU_ABI and CPU_ABI2 values, two more ABIs from system properties, and
	 * SUPPORTED_ABIS on Lollipop and later. Empty strings and repeated names add no bits.
	 */
	private long getAbiFlags() {

		List<String> supportedCpuAbisList = new ArrayList<String>();
		supportedCpuAbisList.add(Build.CPU_ABI);
		supportedCpuAbisList.add(Build.CPU_ABI2);
		supportedCpuAbisList.add(getSystemProperty("ro.product.cpu.abi3", ""));
		supportedCpuAbisList.add(getSystemProperty("ro.product.cpu.abi4", ""));
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.SUPPORTED_ABIS != null)
			supportedCpuAbisList
					.addAll(Arrays.asList(Build.SUPPORTED_ABIS));

		
		return DeviceFlags.abiBitmask(supportedCpuAbisList);
	}

	/**
	 * Collects the names of all available system features; entries with a null name, such as the
	 * OpenGL ES version entry, are skipped by featureBitmask.
	 */
	private Long getFeatureFlags(Context context) {

		FeatureInfo[] features = context.getPackageManager()
				.getSystemAvailableFeatures();
		List<String> supportedFeaturesList = new ArrayList<String>();
		if (features != null)
			for (FeatureInfo info : features) {
				supportedFeaturesList.add(info.name);
			}

		return DeviceFlags.featureBitmask(supportedFeaturesList);
	}

	/**
	 * Produces strings like "1080x1920 normal" from the pixel size and the size class; an
	 * unrecognized size class gives "unknown" plus its raw number, for example "unknown 0".
	 */
	private String getScreenInfo(Context context) {

		String screenType = null;
		int screenLayout = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
		int width = context.getResources().getDisplayMetrics().widthPixels;
		int height = context.getResources().getDisplayMetrics().heightPixels;

		switch (screenLayout) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			screenType = width + "x" + height + " small";
			break;
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			screenType = width + "x" + height + " normal";
			break;
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			screenType = width + "x" + height + " large";
			break;
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			screenType = width + "x" + height + " x-large";
			break;
		default:
			screenType = "unknown " + screenLayout;
			break;
		}
		return screenType;

	}

	/**
	 * Returns the id saved by the last clearSessionId, or null when none has been stored (-1).
	 */
	private Long getPreSessionId(Context context) {

		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		Long lastSessionId = sharedPreferences.getLong(
				"MELSAFEN_ANALYTICS_PRE_SESSION_ID", -1);

		if (lastSessionId == -1) {
			return null;
		}

		return lastSessionId;

	}

	/**
	 * Collects app and device details and calls createSession. A null or 0 error code returns the
	 * new id. Any other error code, and any exception, ends as IllegalArgumentException("unable to
	 * get session") without the original cause.
	 */
	private Long requestSessionId(Context context) throws IllegalAccessException {

		try {

			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);

			String packageName = context.getPackageName();
			String appVersion = packageInfo.versionName;
			Integer appVersionCode = packageInfo.versionCode;

			String brand = Build.BRAND;
			String model = Build.MODEL;
			String androidId = getAndroidId(context);
			String advertisingId = getAdvertisingId(context);
			String screenInfo = getScreenInfo(context);
			Integer screenDpi = context.getResources().getDisplayMetrics().densityDpi;
			Long abi = getAbiFlags();
			Integer sdkVersion = Build.VERSION.SDK_INT;
			Long feature = getFeatureFlags(context);
			String amaroidId = getAmaroidId(context);
			
			// This previous-session id is sent with every new session request and is never removed
			// from preferences here.
			Long lastPreSessionId = getPreSessionId(context);

			ResSession successResponse = AnalyticsClient.getInstance().createSession(packageName,
					appVersion, appVersionCode, tag1, tag2, tag3,

					brand, model, sdkVersion, screenInfo, screenDpi, feature,
					abi, androidId, advertisingId, amaroidId,lastPreSessionId);

			if (successResponse.getErrorCode() == null || successResponse.getErrorCode() == 0)
				return successResponse.getId();

			else
				throw new IllegalAccessException("unable to get session, errorCode: "
						+ successResponse.getErrorCode());

		} catch (Exception e) {

			throw new IllegalArgumentException(
					"unable to get session");
		}

	}
	
	/**
	 * Returns the field only; it does not load the id from SharedPreferences.
	 */
	public Long getSessionId() {
		return sessionId;
	}

}
