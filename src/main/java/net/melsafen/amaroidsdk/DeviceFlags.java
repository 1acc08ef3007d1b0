/*
 * Maps Android feature names and CPU ABI names to single-bit long flags, and folds a list of names
 * into one bitmask by OR-ing the bits of the names it knows. The two static maps are filled by
 * static initializers when the class loads, and featureBitmask and abiBitmask only read them.
 * Names missing from a map add nothing to the result. Tracker uses both methods to describe the
 * device as two numbers when it requests a session.
 */
package net.melsafen.amaroidsdk;

import java.util.HashMap;
import java.util.List;

public class DeviceFlags {

	/**
	 * Each value is a distinct power of two, so every set bit in a mask traces back to exactly one
	 * feature name. Bits run from 0x1 up to 0x4000000000000000 (bit 62). Bit 1 (0x2) is not
	 * assigned, and the sign bit is never used, so a mask built only from this map is never
	 * negative.
	 */
	public static HashMap<String, Long> featureFlags = new HashMap<String, Long>();
	static {
		featureFlags.put("android.hardware.audio.low_latency", 0x00000001L);
		featureFlags.put("android.hardware.bluetooth", 0x00000004L);
		featureFlags.put("android.hardware.camera", 0x00000008L);
		featureFlags.put("android.hardware.camera.autofocus", 0x00000010L);
		featureFlags.put("android.hardware.camera.flash", 0x00000020L);
		featureFlags.put("android.hardware.camera.front", 0x00000040L);
		featureFlags.put("android.hardware.location", 0x00000080L);
		featureFlags.put("android.hardware.location.network", 0x00000100L);
		featureFlags.put("android.hardware.location.gps", 0x00000200L);
		featureFlags.put("android.hardware.microphone", 0x00000400L);
		featureFlags.put("android.hardware.nfc", 0x00000800L);
		featureFlags.put("android.hardware.sensor.accelerometer", 0x00001000L);
		featureFlags.put("android.hardware.sensor.barometer", 0x00002000L);
		featureFlags.put("android.hardware.sensor.compass", 0x00004000L);
		featureFlags.put("android.hardware.sensor.gyroscope", 0x00008000L);
		featureFlags.put("android.hardware.sensor.light", 0x00010000L);
		featureFlags.put("android.hardware.sensor.proximity", 0x00020000L);

		// featureBitmask sets these two screen bits on every call, whether or not the device
		// reports them.
		featureFlags.put("android.hardware.screen.landscape", 0x00040000L);
		featureFlags.put("android.hardware.screen.portrait", 0x00080000L);
		featureFlags.put("android.hardware.telephony", 0x00100000L);
		featureFlags.put("android.hardware.telephony.cdma", 0x00200000L);
		featureFlags.put("android.hardware.telephony.gsm", 0x00400000L);
		featureFlags.put("android.hardware.type.television", 0x00800000L);
		featureFlags.put("android.hardware.faketouch", 0x01000000L);
		featureFlags.put("android.hardware.faketouch.multitouch.distinct",
				0x02000000L);
		featureFlags.put("android.hardware.faketouch.multitouch.jazzhand",
				0x04000000L);
		featureFlags.put("android.hardware.touchscreen", 0x08000000L);

		featureFlags.put("android.hardware.touchscreen.multitouch",
				0x10000000L);
		featureFlags.put("android.hardware.touchscreen.multitouch.distinct",
				0x20000000L);
		featureFlags.put("android.hardware.touchscreen.multitouch.jazzhand",
				0x40000000L);
		// The L suffix matters here: an int literal 0x80000000 is negative and would widen to
		// 0xFFFFFFFF80000000, setting all of the upper 32 bits.
		featureFlags.put("android.hardware.usb.host", 0x80000000L);

		// From here on the values no longer fit in 32 bits, which is why the map holds Long values
		// and the masks are long.
		featureFlags.put("android.hardware.usb.accessory", 0x100000000L);
		featureFlags.put("android.hardware.wifi", 0x200000000L);
		featureFlags.put("android.software.live_wallpaper", 0x400000000L);
		featureFlags.put("android.software.sip", 0x800000000L);
		featureFlags.put("android.software.sip.voip", 0x1000000000L);

		featureFlags.put("android.hardware.audio.output", 0x2000000000L);
		featureFlags.put("android.hardware.audio.pro", 0x4000000000L);
		featureFlags.put("android.hardware.bluetooth_le", 0x8000000000L);
		featureFlags.put("android.hardware.camera.any", 0x10000000000L);
		featureFlags.put("android.hardware.camera.capability.manual_post_processing", 0x20000000000L);
		featureFlags.put("android.hardware.camera.capability.manual_sensor", 0x40000000000L);
		featureFlags.put("android.hardware.camera.capability.raw", 0x80000000000L);
		featureFlags.put("android.hardware.camera.external", 0x100000000000L);

		featureFlags.put("android.hardware.camera.level.full", 0x200000000000L);
		 featureFlags.put("android.hardware.type.automotive",	0x400000000000L);
		 featureFlags.put("android.hardware.type.watch",		0x800000000000L);
		 featureFlags.put("android.hardware.fingerprint",		0x1000000000000L);
		 featureFlags.put("android.hardware.gamepad",				0x2000000000000L);
		 featureFlags.put("android.hardware.consumerir",			0x4000000000000L);

		 featureFlags.put("android.hardware.nfc.hce",					0x8000000000000L);
		 featureFlags.put("android.hardware.opengles.aep",				0x10000000000000L);
		 featureFlags.put("android.hardware.sensor.ambient_temperature",0x20000000000000L);
		 featureFlags.put("android.hardware.sensor.hifi_sensors",		0x40000000000000L);
		 featureFlags.put("android.hardware.sensor.heartrate",			0x80000000000000L);
		 featureFlags.put("android.hardware.sensor.heartrate.ecg",		0x100000000000000L);

		 featureFlags.put("android.hardware.sensor.relative_humidity",	0x200000000000000L);
		 featureFlags.put("android.hardware.sensor.stepcounter", 		0x400000000000000L);
		 featureFlags.put("android.hardware.sensor.stepdetector",		0x800000000000000L);
		 featureFlags.put("android.hardware.wifi.direct",				0x1000000000000000L);
		 featureFlags.put("android.software.webview",					0x2000000000000000L);
		 featureFlags.put("android.software.input_methods",				0x4000000000000000L);
	}

	/**
	 * Eight ABI names on bits 0 to 7, so an ABI mask always fits in the low byte; "arm64" and
	 * "arm64-v8a" are separate entries with separate bits.
	 */
	public static HashMap<String, Long> abiFlags = new HashMap<String, Long>();

	static {
		abiFlags.put("armeabi", 1L);
		abiFlags.put("armeabi-v7a", 2L);
		abiFlags.put("mips", 4L);
		abiFlags.put("x86", 8L);
		abiFlags.put("arm64", 16L);
		abiFlags.put("arm64-v8a", 32L);
		abiFlags.put("mips64", 64L);
		abiFlags.put("x86_64", 128L);

	}
	
	/**
	 * Example: ["android.hardware.camera", "android.hardware.wifi", "foo"] gives 0x8 | 0x200000000
	 * = 0x200000008, and OR-ing the two screen bits (0xC0000) afterwards returns 0x2000C0008. An
	 * empty list returns 0xC0000. A null list throws NullPointerException at the for-each.
	 */
	public static long featureBitmask(List<String> supportedFeatures){

		long bitmask = 0;

		for (String feature : supportedFeatures) {
			Long flag = featureFlags.get(feature);

			// Unknown names are skipped, and so is a null entry, since the map has no null key.
			// Repeated names are harmless because OR-ing the same bit twice changes nothing.
			if (flag == null) {
				continue;
			}

			bitmask = bitmask | flag;
		}

		// android.hardware.screen.landscape
		bitmask = bitmask|0x40000L;

		// android.hardware.screen.portrait
		bitmask = bitmask|0x80000L;

		return bitmask;
	}
	
	/**
	 * Same OR fold as featureBitmask, with no bits added afterwards. Example: ["armeabi-v7a",
	 * "armeabi", "x86", "", "armeabi"] gives 2 | 1 | 8 = 11, because the empty string and the
	 * duplicate add nothing. An empty list returns 0.
	 */
	public static long abiBitmask(List<String> supportedAbis){

		long bitmask = 0;

		for (String abi : supportedAbis) {
			Long flag = abiFlags.get(abi);

			if (flag == null) {
				continue;
			}

			bitmask = bitmask | flag;
		}

		return bitmask;
	}
	
}
