/*
 * Extends the host's network configuration input with a read-only struct that holds the NCI's DRF
 * type. It also gives direct access to the SNVT index kept in the host's ncProps.
 */
package com.teltezo.v3.ax.server.devices.lonworks;

import javax.baja.lonworks.BNetworkConfig;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A network configuration input (NCI) built by the V3 server from a device template. Besides the
 * host's ncProps it keeps its DRF type (bcpNciProps). Its type spec is "bcsv3:BcpNetworkConfig",
 * which the BCP server's NV queries name.
 */
public class BBcpNetworkConfig extends BNetworkConfig {

	public BBcpNciProps getBcpNciProps() {
		return (BBcpNciProps) get(bcpNciProps);
	}
	public void setBcpNciProps(BBcpNciProps v) {
		set(bcpNciProps, v, null);
	}
	/**
	 * Read-only, and defaults to a struct whose cpType is 0; setBcpNciProps replaces the whole
	 * struct.
	 */
	public static final Property bcpNciProps = newProperty(Flags.READONLY, new BBcpNciProps(), null);

	public BBcpNetworkConfig() {
	}

	/**
	 * The SNVT index of the NCI (0 for a type that is not standard).
	 */
	public int getSnvtType() {
		// Read from the host's ncProps on every call, not from bcpNciProps, so it always follows
		// the host's own data.
		return getNcProps().getSnvtType();
	}

	@Override
	public Type getType() {
		return TYPE;
	}
	public static final Type TYPE = Sys.loadType(BBcpNetworkConfig.class);
}
