/*
 * Holds a single read-only integer, cpType, as a struct property that defaults to 0. The int
 * constructor sets it when the struct is created, and the getter and setter read and write it with
 * no context. Its read-only flag limits user edits, while code still writes it through setCpType.
 */
package com.teltezo.v3.ax.server.devices.lonworks;

import javax.baja.sys.BStruct;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * What the V3 server keeps of a configuration property beside the host's own properties: its type in the
 * compressed form of DrfType (0 for a standard type). See BBcpConfigParameter.
 */
public class BBcpCpProps extends BStruct {

	public int getCpType() {
		return getInt(cpType);
	}
	public void setCpType(int v) {
		setInt(cpType, v, null);
	}
	public static final Property cpType = newProperty(Flags.READONLY, 0, null);

	public BBcpCpProps() {
	}

	public BBcpCpProps(int cpType) {
		setCpType(cpType);
	}

	@Override
	public Type getType() {
		return TYPE;
	}
	public static final Type TYPE = Sys.loadType(BBcpCpProps.class);
}
