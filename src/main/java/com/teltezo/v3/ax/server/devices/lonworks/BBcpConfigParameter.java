/*
 * Extends the host's configuration parameter with one extra read-only struct that records the CP's
 * DRF type. modifyFlagsToInt packs the host's modify flags into the bit layout the BCP protocol
 * uses.
 */
package com.teltezo.v3.ax.server.devices.lonworks;

import javax.baja.lonworks.BConfigParameter;
import javax.baja.lonworks.datatypes.BModifyFlags;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A configuration property (CP) built by the V3 server from a device template. Besides the host's
 * configProps it keeps its DRF type (bcpCpProps), so a CP of a user type (UCPT) keeps its scope.
 * CPs of the node or of a functional block are children of the device; CPs of a network variable
 * are in the NV's "ConfigurationProperties" container (BCpContainer).
 */
public class BBcpConfigParameter extends BConfigParameter {

	public BBcpCpProps getBcpCpProps() {
		return (BBcpCpProps) get(bcpCpProps);
	}
	public void setBcpCpProps(BBcpCpProps v) {
		set(bcpCpProps, v, null);
	}
	/**
	 * Read-only, and defaults to a struct whose cpType is 0; setBcpCpProps replaces the whole
	 * struct, not just its field.
	 */
	public static final Property bcpCpProps = newProperty(Flags.READONLY, new BBcpCpProps(), null);

	public BBcpConfigParameter() {
	}

	/**
	 * The modify flags as the BCP protocol sends them: disabled 0x01, offline 0x02, const 0x04,
	 * reset 0x08, mfgOnly 0x10.
	 */
	public static int modifyFlagsToInt(BModifyFlags flags) {
		// Each set flag adds its bit on its own, so the result runs from 0 to 0x1F. For example,
		// offline plus const gives 0x02 | 0x04 = 6, and no flags at all gives 0.
		int bits = 0;
		if (flags.isDisabled())
			bits |= 0x01;
		if (flags.isOffline())
			bits |= 0x02;
		if (flags.isConst())
			bits |= 0x04;
		if (flags.isReset())
			bits |= 0x08;
		if (flags.isMfgOnly())
			bits |= 0x10;
		return bits;
	}

	@Override
	public Type getType() {
		return TYPE;
	}
	public static final Type TYPE = Sys.loadType(BBcpConfigParameter.class);
}
