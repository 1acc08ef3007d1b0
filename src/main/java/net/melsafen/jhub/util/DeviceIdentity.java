package net.melsafen.jhub.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

import net.melsafen.jhub.CharkhoneSdkApp;

/**
 * Device identifiers for the payment headers.
 */
public class DeviceIdentity {

    /**
     * Reads a hidden system property by reflection; any failure yields defaultValue.
     */
    public static String getSystemProperty(String name, String defaultValue) {
        String value = defaultValue;
        try {
            // The class is not public in the SDK, so it is reached by reflection. Its get is
            // static, so the first argument to invoke is ignored.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            value = (String) (get.invoke(c, name, defaultValue));
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * The telephony device id; throws where the READ_PHONE_STATE permission is not granted.
     */
    @SuppressWarnings("deprecation")
    public static String getImei() {
        TelephonyManager telephonyManager = (TelephonyManager) CharkhoneSdkApp.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Returns null where the device has no id to give, for example where there is no
        // telephony.
        return telephonyManager.getDeviceId();
    }

    /**
     * A 15-digit id that stays the same on one device: "35" plus the last digit of the length of
     * thirteen Build fields.
     */
    @SuppressWarnings("deprecation")
    public static String getFallbackImei() {
        String[] fields = { Build.BOARD, Build.BRAND, Build.CPU_ABI, Build.DEVICE, Build.DISPLAY, Build.HOST, Build.ID,
                Build.MANUFACTURER, Build.MODEL, Build.PRODUCT, Build.TAGS, Build.TYPE, Build.USER };
        // Thirteen fields give thirteen digits, and 2 + 13 = 15. A field of length 6 gives the
        // digit 6, and a null field gives 0.
        StringBuilder imei = new StringBuilder("35");
        for (String field : fields) {
            imei.append(field == null ? 0 : field.length() % 10);
        }
        return imei.toString();
    }
}
