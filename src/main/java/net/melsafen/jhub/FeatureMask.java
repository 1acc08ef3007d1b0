package net.melsafen.jhub;

import java.util.HashMap;
import java.util.List;

import net.melsafen.amaroidsdk.DeviceFlags;

/**
 * Device masks for the payment headers: features and ABIs use the analytics SDK's DeviceFlags,
 * and each known screen density dpi owns a single bit.
 */
public class FeatureMask {

	/**
	 * Keys are the dpi as a decimal string. Each value is a distinct bit, so any set of densities
	 * ORs into its own mask.
	 */
	public static HashMap<String, Long> densityFlags = new HashMap<String, Long>();

	static {
		densityFlags.put("120", 1L);
		densityFlags.put("160", 2L);
		densityFlags.put("213", 4L);
		densityFlags.put("240", 8L);
		densityFlags.put("320", 16L);
		densityFlags.put("480", 32L);
		densityFlags.put("640", 64L);
	}

	public static long fromFeatures(List<String> supportedFeatures) {
		return DeviceFlags.featureBitmask(supportedFeatures);
	}

	public static long fromAbis(List<String> supportedAbis) {
		return DeviceFlags.abiBitmask(supportedAbis);
	}

	/**
	 * Unknown densities are skipped; an empty list yields 0.
	 */
	public static long fromDensities(List<String> densities) {

		long bitmask = 0;

		for (String density : densities) {
			Long flag = densityFlags.get(density);

			if (flag == null) {
				continue;
			}

			// For example, ["160", "480", "999"] gives 2 | 32 = 34: "999" is unknown and skipped,
			// and duplicates change nothing.
			bitmask = bitmask | flag;
		}

		return bitmask;
	}
}
