/*
 * Defines the folder type of an NV's CPs and the fixed child name NAME. The build code looks up,
 * adds and moves this container through that name.
 */
package com.teltezo.v3.ax.server.devices.lonworks;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BFolder;

/**
 * The folder of a network variable's configuration properties: the child "ConfigurationProperties"
 * (NAME) of the NV, holding BBcpConfigParameters. The CPs cannot be direct children of the NV,
 * where they would count as fields of its data.
 */
public class BCpContainer extends BFolder {

	public static final String NAME = "ConfigurationProperties";

	public BCpContainer() {
	}

	@Override
	public Type getType() {
		return TYPE;
	}
	public static final Type TYPE = Sys.loadType(BCpContainer.class);
}
