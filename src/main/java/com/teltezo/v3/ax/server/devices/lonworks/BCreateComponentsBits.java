/*
 * An immutable value that selects which parts of a device a build handles, tested through isNvs,
 * isNcis and isCps. The constructor is private, so only make and DEFAULT create instances, and
 * DEVICE is set in every one. equals and hashCode both depend on the bits alone.
 */
package com.teltezo.v3.ax.server.devices.lonworks;

import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The parts of a device that a build creates from the device template (see
 * BBcpSupportLonworksDevice.executeBuild). The bits: DEVICE (1) is always set, NVS (2) the
 * network variables, NCIS (4) the network configuration inputs, CPS (8) the configuration
 * properties. Example: 15 builds everything, 9 only the CPs.
 */
public final class BCreateComponentsBits extends BSimple {

	public static final int DEVICE = 0x01;
	public static final int NVS = 0x02;
	public static final int NCIS = 0x04;
	public static final int CPS = 0x08;
	public static final int ALL = DEVICE | NVS | NCIS | CPS;

	/**
	 * Built directly with the private constructor, so it holds DEVICE alone (1), which builds no
	 * NVs, NCIs or CPs.
	 */
	public static final BCreateComponentsBits DEFAULT = new BCreateComponentsBits(DEVICE);

	/**
	 * The bits of the mask; DEVICE is added when missing, bits above CPS are dropped.
	 */
	public static BCreateComponentsBits make(int bits) {
		// Masks, then adds DEVICE. For example, make(6) gives 6 & 15 = 6, then 6 | 1 = 7;
		// make(0x12) drops 0x10 and gives 0x3.
		return new BCreateComponentsBits((bits & ALL) | DEVICE);
	}

	private BCreateComponentsBits(int bits) {
		this.bits = bits;
	}

	public int getBits() {
		return bits;
	}

	public boolean isNvs() {
		return (bits & NVS) != 0;
	}

	public boolean isNcis() {
		return (bits & NCIS) != 0;
	}

	public boolean isCps() {
		return (bits & CPS) != 0;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof BCreateComponentsBits && ((BCreateComponentsBits) o).bits == bits;
	}

	@Override
	public int hashCode() {
		// The hash is the bit value itself, which agrees with equals comparing only bits.
		return bits;
	}

	@Override
	public String toString() {
		// Prints lowercase hex without padding, so ALL shows as 0xf and DEFAULT as 0x1.
		return "0x" + Integer.toHexString(bits);
	}

	@Override
	public Type getType() {
		return TYPE;
	}
	public static final Type TYPE = Sys.loadType(BCreateComponentsBits.class);

	private final int bits;
}
