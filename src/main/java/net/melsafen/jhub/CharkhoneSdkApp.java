package net.melsafen.jhub;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.support.annotation.Keep;
import android.util.Log;

import com.android.billingclient.util.MarketIntentFactorySDK;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.RSAPrivateKeySpec;

import net.melsafen.jhub.listener.StepListener;
import net.melsafen.jhub.util.AppInfoReader;

/**
 * App should extend this class
 */
public abstract class CharkhoneSdkApp extends android.app.Application {
    public static String TAG = "CharkhoneSdkApp";
    public static Typeface iranSansTypeface;
    public static RSAPrivateKey privateKey;
    private static String platform = "android";
    private static Integer versionCode;
    private static Long appSize;
    private static Integer contentIconId;
    private static StepListener stepListener;
    private static Boolean fullscreen;
    private static Context appContext;

    /**
     * Logs an error instead of throwing, so callers before init receive null and fail later with a
     * null pointer.
     */
    public static Context getAppContext() {
        if (appContext == null) {
            Log.e(TAG, "You must initialize CharkhoneSdkApp first. Make sure your Application class extends CharkhoneSdkApp or call initSdk directly.");
        }
        return appContext;
    }

    @Keep
    public abstract String[] getSecrets();

    /**
     * Both strings must be plain decimal integers. Surrounding whitespace is trimmed, but any
     * other character throws, and the error is rethrown unchecked.
     */
    private static RSAPrivateKey parsePrivateKey(String modulusDigits, String privateExponentDigits) {
        try {
            BigInteger modulus = new BigInteger(modulusDigits.trim());
            BigInteger privateExponent = new BigInteger(privateExponentDigits.trim());
            RSAPrivateKeySpec privateKeySpec = new RSAPrivateKeySpec(modulus, privateExponent);
            return (RSAPrivateKey) KeyFactory.getInstance("RSA").generatePrivate(privateKeySpec);
        } catch (Exception e) {
            throw new RuntimeException("Could not parse secret keys. Secret key items should contain numeric characters only.", e);
        }
    }

    private static void setAppContext(Context appContext) {
        CharkhoneSdkApp.appContext = appContext;
    }

    public static boolean hasPermission(String permission) {
        return CharkhoneSdkApp.getAppContext().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static Boolean isFullscreen() {
        return fullscreen;
    }

    public static Integer getContentIconId() {
        return contentIconId;
    }

    public static StepListener getStepListener() {
        return stepListener;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Subclasses get initialization automatically from getSecrets; each deprecated overload
        // also runs this same two-argument path first.
        initSdk(this, getSecrets());
    }

    /**
     * @return sdk version
     */
    public static int getSdkVersion() {
        return 1000502;
    }

    /**
     * get iran-sans font
     *
     * @return iran-sans Typeface
     */
    public static Typeface getTypeface() {
        // Loaded lazily from the assets on first use and shared across callers; this needs the app
        // context to be set already.
        if (iranSansTypeface == null)
            iranSansTypeface = Typeface.createFromAsset(CharkhoneSdkApp.getAppContext().getAssets(),
                    "font/IRANSans_Light.ttf");
        return iranSansTypeface;
    }

    /**
     * app versionCode
     */
    public static Integer getVersionCode() {
        // Cached after the first successful lookup. On failure it stays null and the lookup is
        // retried on the next call.
        if (versionCode == null) {
            try {
                versionCode = CharkhoneSdkApp.getAppContext().getPackageManager().getPackageInfo(CharkhoneSdkApp.getAppContext().getPackageName(),
                        PackageManager.GET_META_DATA).versionCode;
            } catch (Exception e) {
                Log.e(TAG, "unable to get version code", e);
            }
        }
        return versionCode;
    }

    /**
     * app size
     */
    public static Long getAppSize() {
        // Computed once and then reused; a null result is looked up again on the next call.
        if (appSize == null) {
            appSize = AppInfoReader.getAppSize(CharkhoneSdkApp.getAppContext());
        }
        return appSize;
    }

    /**
     * init sdk with specified params.
     *
     * @param applicationContext context
     * @param secrets            two numeric strings: RSA modulus and private exponent
     * @param startingIconId     content icon resource id
     * @deprecated Please use initSdk(applicationContext, secrets, stepListener) instead.
     */
    @Deprecated
    @Keep
    public static void initSdk(Context applicationContext, String[] secrets, Integer startingIconId) {
        initSdk(applicationContext, secrets);
        setContentIconId(startingIconId);
    }

    /**
     * init sdk with specified params.
     *
     * @param applicationContext context
     * @param secrets            two numeric strings: RSA modulus and private exponent
     * @param stepListener       stepListener
     */
    @Keep
    public static void initSdk(Context applicationContext, String[] secrets, StepListener stepListener) {
        initSdk(applicationContext, secrets);
        setStepListener(stepListener);
    }

    /**
     * init sdk with specified params.
     *
     * @param applicationContext context
     * @param secrets            two numeric strings: RSA modulus and private exponent
     */
    @Keep
    public static void initSdk(Context applicationContext, String[] secrets) {
        setAppContext(applicationContext);

        Integer sdkVersion = AppInfoReader.getMetaDataInt(applicationContext, "net.melsafen.jhub.charkhune.sdk.VERSION");
        // The manifest meta-data value must be exactly 502; a missing entry, -1, or any other
        // number stops startup with an exception.
        if (sdkVersion == null || sdkVersion == -1 || !sdkVersion.equals(502)) {
            throw new IllegalArgumentException("SDK version must be set in AndroidManifest.xml correctly!");
        }
        // Both key parts are required: index 0 becomes the modulus and index 1 the private
        // exponent in parsePrivateKey.
        if (secrets == null || secrets.length != 2) {
            throw new IllegalArgumentException("secrets parameter must be an numeric array of length 2.");
        }

        // The key is parsed before the device identifiers are read, so a bad secret fails init
        // before any telephony lookup happens.
        CharkhoneSdkApp.privateKey = parsePrivateKey(secrets[0], secrets[1]);
        // This must run after setAppContext, because initIdentifiers reads the telephony service
        // through getAppContext.
        DeviceHeaders.initIdentifiers();
    }

    /**
     * init sdk with specified params.
     *
     * @param applicationContext   context
     * @param secrets              two numeric strings: RSA modulus and private exponent
     * @param forceToUseSdkPayment passed to MarketIntentFactorySDK.setForceToUseSDK
     * @param startingIconId       content icon resource id
     * @deprecated Please use initSdk(applicationContext, secrets, stepListener) instead.
     */
    @Keep
    @Deprecated
    public static void initSdk(Context applicationContext, String[] secrets, boolean forceToUseSdkPayment, Integer startingIconId) {
        // The deprecated overloads only layer extra settings on top of the base init, so the key
        // and manifest checks still apply.
        initSdk(applicationContext, secrets, forceToUseSdkPayment);
        setContentIconId(startingIconId);
    }

    /**
     * init sdk with specified params.
     *
     * @param applicationContext   context
     * @param secrets              two numeric strings: RSA modulus and private exponent
     * @param forceToUseSdkPayment passed to MarketIntentFactorySDK.setForceToUseSDK
     */
    @Keep
    @Deprecated
    public static void initSdk(Context applicationContext, String[] secrets, boolean forceToUseSdkPayment) {
        initSdk(applicationContext, secrets);
        MarketIntentFactorySDK.setForceToUseSDK(forceToUseSdkPayment);
    }

    /**
     * Sets the content icon resource id.
     */
    @Keep
    public static void setContentIconId(Integer contentIconId) {
        CharkhoneSdkApp.contentIconId = contentIconId;
    }

    @Keep
    public static void setFullscreen(Boolean fullscreen) {
        CharkhoneSdkApp.fullscreen = fullscreen;
    }

    @Keep
    public static void setPlatform(String platform) {
        CharkhoneSdkApp.platform = platform;
    }

    @Keep
    public static void setStepListener(StepListener stepListener) {
        CharkhoneSdkApp.stepListener = stepListener;
    }
}
