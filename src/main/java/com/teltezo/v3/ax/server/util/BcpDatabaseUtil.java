/*
 * Reads a debug switch from the running V3 service. The comma-separated setting is split again on
 * every call, and each name is trimmed and compared exactly.
 */
package com.teltezo.v3.ax.server.util;

import javax.baja.nre.util.TextUtil;

import com.teltezo.v3.ax.server.services.BBcpService;

/**
 * Settings kept by the V3 service.
 */
public class BcpDatabaseUtil {

	/**
	 * True when the feature is listed in the V3 service's debugFeatures setting (names separated
	 * by commas). False when there is no V3 service.
	 */
	public static boolean isDebugFeatureActive(String feature) {
		BBcpService service = BBcpService.getInstantiatedService();
		if (service == null)
			return false;
		String[] features = TextUtil.split(service.getDebugFeatures(), ',');
		for (int i = 0; i < features.length; i++)
			if (features[i].trim().equals(feature))
				return true;
		return false;
	}
}
