/*
 * Struct of the V3 service's LonWorks settings, which gives the build signature expected for a
 * device from its template.
 */
package com.teltezo.v3.ax.server.devices.lonworks;

import javax.baja.sys.BStruct;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The LonWorks settings of the V3 service (its lonworksSettings property).
 */
public class BBcpLonworksSettings extends BStruct {

	public BBcpLonworksSettings() {
	}

	/**
	 * The build signature that the device's template gives: what the device holds once built from
	 * it. Null when the device has no template.
	 */
	public BuildSignature getDeviceTemplateBuildSignature(BBcpLonworksDevice device) {
		// Any missing link yields null rather than an exception: no parameters or no template.
		// getDeviceTemplate also returns null when the template cannot be read.
		BBcpSupportLonworksDevice params = device.getBcpParameters();
		LonDeviceTemplate template = params == null ? null : params.getDeviceTemplate();
		return template == null ? null : template.getBuildSignature();
	}

	@Override
	public Type getType() {
		return TYPE;
	}
	public static final Type TYPE = Sys.loadType(BBcpLonworksSettings.class);
}
