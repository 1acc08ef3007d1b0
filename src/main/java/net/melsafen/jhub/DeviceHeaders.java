/*
 * Gathers device identifiers and hardware traits into one static map of string values and copies
 * them onto a ReqClientData. initIdentifiers reads the IMEI and the network operator name through
 * the context held by CharkhoneSdkApp, so that context must be set first. getHeaderParams builds
 * the map and caches it, and calls reload when the identifiers are still missing. Feature, ABI and
 * density lists go to FeatureMask to become numeric masks, which the map stores as decimal
 * strings.
 */
package net.melsafen.jhub;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.melsafen.jhub.json.ReqClientData;
import net.melsafen.jhub.util.DeviceIdentity;

public class DeviceHeaders {
    /**
     * Shared cache. Mask values are kept as strings, so fillDeviceInfo has to parse them back with
     * Long.parseLong.
     */
    private static HashMap<String, Object> headerParams;

    /**
     * These stay null until initIdentifiers runs. After it runs, netIdent is at least "Unknown"
     * and imei falls back to DeviceIdentity.getFallbackImei.
     */
    private static String imei = null;
    private static String netIdent = null;

    /**
     * fetches all params and set default map
     *
     * @param forceAddActiveId if true, the params are rebuilt even when already cached
     * @return default header params
     */
    public static Map<String, Object> getHeaderParams(boolean forceAddActiveId) {
        if (imei == null || netIdent == null) {
            DeviceHeaders.reload();
        }
        // getGpuMask returns -1, so a complete build stores "-1" and later unforced calls reuse
        // the cache. If an exception stops the build before gpuMask is stored, that key is null
        // and the next call rebuilds.
        if (forceAddActiveId || headerParams == null || headerParams.get("gpuMask") == null || headerParams.get("gpuMask").equals("0")) {
            headerParams = new HashMap<>();
            // Entries go in one by one. An exception partway through is logged and leaves a
            // partial map, which is still returned.
            try {
                headerParams.put("layout", getScreenLayout());
                headerParams.put("imei", imei);
                headerParams.put("netIdent", netIdent);
                headerParams.put("nativeMask", String.valueOf(getNativeMask()));
                headerParams.put("densityMask", String.valueOf(getDensityMask()));
                headerParams.put("featureMask", String.valueOf(getFeatureMask()));


                headerParams.put("macAddress", getMacAddress());
                headerParams.put("gpuMask", String.valueOf(getGpuMask()));
            } catch (Exception e) {
                Log.e(CharkhoneSdkApp.TAG, "unable to getHeaderParams", e);
            }
        }
        return headerParams;
    }

    public static void initIdentifiers() {
        try {
            imei = DeviceIdentity.getImei();
            final TelephonyManager telephonyManager = (TelephonyManager) CharkhoneSdkApp.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            netIdent = telephonyManager.getNetworkOperatorName();
        } catch (Exception e) {
            Log.w(CharkhoneSdkApp.TAG, "unable to get info from telephonyManager", e);
        }
        // A null IMEI or the all-zero string is replaced by the fallback value.
        imei = (imei != null) && !"000000000000000".equals(imei) ? imei : DeviceIdentity.getFallbackImei();
        netIdent = netIdent == null ? "Unknown" : netIdent;
    }

    public static void fillDeviceInfo(ReqClientData reqClientData) {
        // Called only for its side effect of making sure headerParams exists. The return value is
        // read back through the static field.
        DeviceHeaders.getHeaderParams(false);
        try {
            // The Build fields are set first, so they are kept even if a later mask parse fails.
            reqClientData.setBrand(Build.BRAND);
            reqClientData.setModel(Build.MODEL);
            reqClientData.setFingerprint(Build.FINGERPRINT);
            reqClientData.setApiLevel(Build.VERSION.SDK_INT);

            reqClientData.setLayout((String) headerParams.get("layout"));
            reqClientData.setImei((String) headerParams.get("imei"));
            reqClientData.setNetIdent((String) headerParams.get("netIdent"));
            // If a key is missing, parseLong gets null and throws NumberFormatException. The catch
            // below logs it, and none of the remaining setters run.
            reqClientData.setNativeMask(Long.parseLong((String) headerParams.get("nativeMask")));
            reqClientData.setDensityMask(Long.parseLong((String) headerParams.get("densityMask")));
            reqClientData.setFeatureMask(Long.parseLong((String) headerParams.get("featureMask")));

            reqClientData.setMacAddress((String) headerParams.get("macAddress"));
            reqClientData.setGpuMask(Long.parseLong((String) headerParams.get("gpuMask")));
        } catch (Exception e) {
            Log.e(CharkhoneSdkApp.TAG, "unable to setDeviceInfo", e);
        }
    }

    public static void reload() {
        initIdentifiers();
        // Forces a rebuild so the map picks up the identifiers just refreshed.
        DeviceHeaders.getHeaderParams(true);
    }

    public static String getMacAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : interfaces) {
                // Only the interface named wlan0, compared case-insensitively, is used. Every
                // other interface is skipped.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder macText = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two uppercase hex digits plus a colon. A negative byte is
                    // formatted unsigned, so the bytes {0x0A, (byte) 0xFF} give "0A:FF:" here.
                    macText.append(String.format(Locale.US, "%02X:", b));
                }

                // Drops the trailing colon. An empty address array stays "".
                if (macText.length() > 0) {
                    macText.deleteCharAt(macText.length() - 1);
                }
                return macText.toString();
            }
        } catch (Exception e) {
            Log.w(CharkhoneSdkApp.TAG, "unable to getMacAddress", e);
        }
        // Returned when there is no wlan0 interface or the lookup threw an exception.
        return "02:00:00:00:00:00";
    }

    private static String getDensityDpi() {
        DisplayMetrics metrics = CharkhoneSdkApp.getAppContext().getResources().getDisplayMetrics();
        int density = metrics.densityDpi;
        // Example: a densityDpi of 480 gives "480".
        return density + "";
    }

    private static String getScreenLayout() {
        String ret = "";
        // Masking with SCREENLAYOUT_SIZE_MASK keeps only the size bits, so the size cases below
        // are the ones that match. A size of 0 falls to "UNDEFINED".
        int screenInfo = CharkhoneSdkApp.getAppContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (screenInfo) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                ret = "SMALL";
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                ret = "NORMAL";
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                ret = "LARGE";
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                ret = "XLARGE";
                break;
            case Configuration.SCREENLAYOUT_LONG_NO:
                ret = "LONG_NO";
                break;
            case Configuration.SCREENLAYOUT_LONG_YES:
                ret = "LONG_YES";
                break;
            case Configuration.SCREENLAYOUT_LONG_MASK:
                ret = "LONG_MASK";
                break;
            default:
                ret = "UNDEFINED";
        }
        return ret;
    }

    private static long getFeatureMask() {
        FeatureInfo[] fis = CharkhoneSdkApp.getAppContext().getPackageManager().getSystemAvailableFeatures();
        List<String> features = new ArrayList<String>();
        // A null feature array yields an empty list, which is still passed on to FeatureMask.
        if (fis != null) {
            for (FeatureInfo fi : fis) {
                features.add(fi.name);
            }
        }
        return FeatureMask.fromFeatures(features);
    }

    private static long getNativeMask() {
        List<String> nativeLibs = new ArrayList<String>();

        // The list can contain duplicates and empty strings: CPU_ABI2 may be empty, and a missing
        // system property gives "". They are passed to FeatureMask as they are.
        nativeLibs.add(Build.CPU_ABI);
        nativeLibs.add(Build.CPU_ABI2);
        nativeLibs.add(DeviceIdentity.getSystemProperty("ro.product.cpu.abi3", ""));
        nativeLibs.add(DeviceIdentity.getSystemProperty("ro.product.cpu.abi4", ""));
        // Build.SUPPORTED_ABIS exists only from API 21, so it is read only on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String[] abis = Build.SUPPORTED_ABIS;
            if (abis != null) {
                for (String abi : abis) {
                    nativeLibs.add(abi);
                }
            }
        }
        return FeatureMask.fromAbis(nativeLibs);
    }

    private static long getGpuMask() {
        // This constant is what makes the cached gpuMask "-1", which the check in getHeaderParams
        // treats as a complete build.
        return -1;
    }

    private static long getDensityMask() {
        List<String> densities = new ArrayList<String>();
        // The list holds a single entry: the current densityDpi as a string.
        densities.add(getDensityDpi());

        return FeatureMask.fromDensities(densities);
    }

}
