/*
 * Holds a single read-only integer, nvType, for a network variable, as a struct property that
 * defaults to 0. The int constructor sets it when the struct is created, and the getter and setter
 * read and write it with no context. Its read-only flag limits user edits, while code still writes
 * it through setNvType.
 */
package com.teltezo.v3.ax.server.devices.lonworks;

import javax.baja.sys.BStruct;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * What the V3 server keeps of a network variable beside the host's own properties: its type in the
 * compressed form of DrfType (0 for a standard type). See BcpNetworkVariable.getBcpProps.
 */
public class BBcpNvProps extends BStruct {

	public int getNvType() {
		return getInt(nvType);
	}
	public void setNvType(int v) {
		setInt(nvType, v, null);
	}
	public static final Property nvType = newProperty(Flags.READONLY, 0, null);

	public BBcpNvProps() {
	}

	public BBcpNvProps(int nvType) {
		setNvType(nvType);
	}

	@Override
	public Type getType() {
		return TYPE;
	}
	public static final Type TYPE = Sys.loadType(BBcpNvProps.class);
}
