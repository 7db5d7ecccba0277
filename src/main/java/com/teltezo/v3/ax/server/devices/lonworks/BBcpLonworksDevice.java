/*
 * Marks a device type whose NVs, NCIs and CPs the V3 server manages, and exposes its V3 parameters
 * and its station handle. useV3Store and getBcpLonworksDeviceParameters test for this interface.
 */
package com.teltezo.v3.ax.server.devices.lonworks;

import javax.baja.sys.BIObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A LonWorks device whose NVs, NCIs and CPs the V3 server keeps itself, from the device template
 * of its program id (see BBcpSupportLonworksDevice). The class implementing it is a BLonDevice.
 */
public interface BBcpLonworksDevice extends BIObject {

	Type TYPE = Sys.loadType(BBcpLonworksDevice.class);

	/**
	 * The device's V3 parameters.
	 */
	BBcpSupportLonworksDevice getBcpParameters();

	/**
	 * The device's handle in the station.
	 */
	Object getHandle();
}
