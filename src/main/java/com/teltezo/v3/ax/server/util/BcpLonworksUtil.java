/*
 * Resolves a station handle by building a "station:|h:" ord and casting what it resolves to; a
 * component of another type fails the cast.
 */
package com.teltezo.v3.ax.server.util;

import javax.baja.lonworks.BLonDevice;
import javax.baja.naming.BOrd;

/**
 * LonWorks helpers of the BCP server.
 */
public class BcpLonworksUtil {

	/** The LonWorks device with that station handle; the lookup throws when there is none. */
	public static BLonDevice getLonDeviceFromHandle(String handle) {
		return (BLonDevice) BOrd.make("station:|h:" + handle).get();
	}
}
