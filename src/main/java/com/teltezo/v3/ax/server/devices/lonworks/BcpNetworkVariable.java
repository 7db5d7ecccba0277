/*
 * Keeps the server's per-NV data in a hidden, read-only dynamic slot on a plain host network
 * variable. Readers get a default when the slot is absent, and only setBcpProps writes the slot,
 * so a default taken from getBcpProps is lost unless it is passed back through setBcpProps.
 */
package com.teltezo.v3.ax.server.devices.lonworks;

import javax.baja.lonworks.BNetworkVariable;
import javax.baja.sys.BValue;
import javax.baja.sys.Flags;

/**
 * The V3 server's part of a network variable. NVs stay plain host network variables; what the
 * server keeps of them (BBcpNvProps) is a dynamic property named BCP_PROPS on the NV.
 */
public class BcpNetworkVariable {

	/**
	 * Name of the NV's dynamic property that holds its BBcpNvProps.
	 */
	public static final String BCP_PROPS = "bcpProps";

	/**
	 * The NV's BBcpNvProps; an NV without them (e.g. one imported from an lnml) gets the default
	 * (a standard type), which is not added to the NV.
	 */
	public static BBcpNvProps getBcpProps(BNetworkVariable nv) {
		BValue v = nv.get(BCP_PROPS);
		return v instanceof BBcpNvProps ? (BBcpNvProps) v : new BBcpNvProps();
	}

	/**
	 * Adds the BBcpNvProps to the NV, or replaces them.
	 */
	static void setBcpProps(BNetworkVariable nv, BBcpNvProps props) {
		// The existing slot is set when it already holds props, and added otherwise, so the slot
		// is created only once.
		if (nv.get(BCP_PROPS) instanceof BBcpNvProps)
			nv.set(BCP_PROPS, props);
		else
			nv.add(BCP_PROPS, props, Flags.READONLY | Flags.HIDDEN);
	}

	private BcpNetworkVariable() {
	}
}
