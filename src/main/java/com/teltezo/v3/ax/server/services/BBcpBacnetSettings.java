/*
 * Struct of BACnet options kept by the V3 service: a temporary APDU timeout, 10000 ms by default,
 * and the text property bcpDeviceDef, empty by default.
 */
package com.teltezo.v3.ax.server.services;

import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BACnet settings of the V3 service.
 */
public class BBcpBacnetSettings extends BStruct {

	public int getTemporaryApduTimeout() {
		return getInt(temporaryApduTimeout);
	}
	public void setTemporaryApduTimeout(int v) {
		setInt(temporaryApduTimeout, v, null);
	}
	/** APDU timeout in milliseconds used while a plug-in talks to a device. */
	public static final Property temporaryApduTimeout = newProperty(0, 10000, null);

	public String getBcpDeviceDef() {
		return getString(bcpDeviceDef);
	}
	public void setBcpDeviceDef(String v) {
		setString(bcpDeviceDef, v, null);
	}
	public static final Property bcpDeviceDef = newProperty(0, "", null);

	@Override
	public Type getType() {
		return TYPE;
	}
	public static final Type TYPE = Sys.loadType(BBcpBacnetSettings.class);
}
