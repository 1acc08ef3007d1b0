/*
 * Robolectric tests of the SDK's start-up and device reporting. The test application's onCreate
 * must start the SDK with its RSA secrets. initSdk must reject malformed secrets and a wrong or
 * missing SDK version in the manifest metadata. The device headers, and the ReqClientData filled
 * from them, must agree with each other and with the telephony values set on the shadow.
 */
package net.melsafen.jhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Map;

import net.melsafen.jhub.json.ReqClientData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkCoreTest {
    /**
     * Manifest meta-data key whose integer initSdk checks; the test sets it to 501, then removes
     * it, to make initSdk throw.
     */
    private static final String SDK_VERSION = "net.melsafen.jhub.charkhune.sdk.VERSION";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the shadowed package info's own mutable metaData bundle, so puts and removes here
     * change what the SDK reads from the manifest on later calls in the same test.
     */
    private Bundle metaData() {
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    }

    @Test
    public void appClassStartsTheSdk() {
        // The key is static and could be left over from another test, so it is cleared first to
        // prove that onCreate sets it.
        CharkhoneSdkApp.privateKey = null;
        app.onCreate();

        assertSame(app, CharkhoneSdkApp.getAppContext());
        // The first secret is read as the decimal RSA modulus and the second as the private
        // exponent.
        assertEquals(new BigInteger(SdkTestApp.SECRETS[0]), CharkhoneSdkApp.privateKey.getModulus());
        assertEquals(new BigInteger(SdkTestApp.SECRETS[1]), CharkhoneSdkApp.privateKey.getPrivateExponent());
    }

    @Test
    public void initSdkRejectsBadSecretsAndVersions() {
        // A non-digit character must surface as a RuntimeException whose message starts with a
        // fixed prefix, so the exception must come from initSdk's own error handling.
        RuntimeException notNumeric = assertThrows(RuntimeException.class,
                () -> CharkhoneSdkApp.initSdk(app, new String[] { "12x4", SdkTestApp.SECRETS[1] }));
        assertTrue(notNumeric.getMessage().startsWith("Could not parse secret keys"));
        // A one-element array and a null array both give IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> CharkhoneSdkApp.initSdk(app, new String[] { SdkTestApp.SECRETS[0] }));
        assertThrows(IllegalArgumentException.class, () -> CharkhoneSdkApp.initSdk(app, (String[]) null));

        // With valid secrets the manifest version alone decides: 501 is refused, and so is an
        // absent key.
        metaData().putInt(SDK_VERSION, 501);
        assertThrows(IllegalArgumentException.class, () -> CharkhoneSdkApp.initSdk(app, SdkTestApp.SECRETS));
        metaData().remove(SDK_VERSION);
        assertThrows(IllegalArgumentException.class, () -> CharkhoneSdkApp.initSdk(app, SdkTestApp.SECRETS));
    }

    @Test
    public void sdkInfo() {
        // getVersionCode is expected to give 135 in this build; getAppSize only has to be
        // positive.
        assertEquals(Integer.valueOf(135), CharkhoneSdkApp.getVersionCode());
        assertTrue(CharkhoneSdkApp.getAppSize() > 0);

        // Robolectric grants no permission by default, so READ_PHONE_STATE is granted here and
        // CAMERA is left ungranted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertTrue(CharkhoneSdkApp.hasPermission(Manifest.permission.READ_PHONE_STATE));
        assertFalse(CharkhoneSdkApp.hasPermission(Manifest.permission.CAMERA));
    }

    @Test
    public void deviceHeaders() {
        // Without READ_PHONE_STATE the telephony id can't be read: the fallback stands in.
        Map<String, Object> headers = DeviceHeaders.getHeaderParams(true);
        // Eight entries are expected. Only the imei format and three fixed values are pinned; the
        // masks and MAC address are compared with ReqClientData below.
        assertEquals(8, headers.size());
        // The fallback imei is fifteen digits starting with 35; its other digits are not fixed.
        assertTrue(((String) headers.get("imei")).matches("35[0-9]{13}"));
        assertEquals("NORMAL", headers.get("layout"));
        assertEquals("2", headers.get("densityMask"));
        assertEquals("-1", headers.get("gpuMask"));

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId("356938035643809");
        shadowOf(telephony).setNetworkOperatorName("Operator");
        // reload makes DeviceHeaders read the device again, so the permission and shadow telephony
        // values set above are picked up.
        DeviceHeaders.reload();

        ReqClientData data = new ReqClientData();
        DeviceHeaders.fillDeviceInfo(data);
        assertEquals("356938035643809", data.getImei());
        assertEquals("Operator", data.getNetIdent());
        assertEquals(Build.MODEL, data.getModel());
        assertEquals(Integer.valueOf(Build.VERSION.SDK_INT), data.getApiLevel());
        assertEquals(Long.valueOf(2), data.getDensityMask());
        assertEquals(Long.valueOf(-1), data.getGpuMask());
        // The masks travel as strings in the headers and as Long fields in ReqClientData, so each
        // is parsed before comparing.
        assertEquals(Long.valueOf((String) headers.get("featureMask")), data.getFeatureMask());
        assertEquals(Long.valueOf((String) headers.get("nativeMask")), data.getNativeMask());
        assertEquals(headers.get("macAddress"), data.getMacAddress());
        // An unknown density takes no bit.
        assertEquals(2L | 32L, FeatureMask.fromDensities(Arrays.asList("160", "999", "480")));
    }
}
