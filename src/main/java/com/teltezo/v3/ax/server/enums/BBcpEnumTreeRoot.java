/*
 * Frozen Baja enum with two values, drivers with ordinal 0 and station with ordinal 1, naming
 * where a network tree starts.
 */
package com.teltezo.v3.ax.server.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Where a network tree starts when no start handle is given: the Drivers folder or the station.
 */
public final class BBcpEnumTreeRoot extends BFrozenEnum {

	public static final int DRIVERS = 0;
	public static final int STATION = 1;

	public static final BBcpEnumTreeRoot drivers = new BBcpEnumTreeRoot(DRIVERS);
	public static final BBcpEnumTreeRoot station = new BBcpEnumTreeRoot(STATION);

	public static BBcpEnumTreeRoot make(int ordinal) {
		// Goes through the range of drivers and returns the shared constant for the ordinal rather
		// than creating a new instance.
		return (BBcpEnumTreeRoot) drivers.getRange().get(ordinal, false);
	}

	private BBcpEnumTreeRoot(int ordinal) {
		super(ordinal);
	}

	@Override
	public Type getType() {
		return TYPE;
	}
	public static final Type TYPE = Sys.loadType(BBcpEnumTreeRoot.class);
}
