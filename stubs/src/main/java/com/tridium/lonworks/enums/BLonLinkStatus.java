// Stand-in for the host framework's com.tridium.lonworks.enums.BLonLinkStatus: written from the project's calls.
package com.tridium.lonworks.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** The binding state of a LonWorks link: 1 unbound (to be bound), 2 bound, 3 bind failed. */
public final class BLonLinkStatus extends BFrozenEnum
{
	public static final int UNKNOWN = 0;
	public static final int UNBOUND = 1;
	public static final int BOUND = 2;
	public static final int FAILED = 3;

	public static final BLonLinkStatus unknown = new BLonLinkStatus(UNKNOWN);
	public static final BLonLinkStatus unbound = new BLonLinkStatus(UNBOUND);
	public static final BLonLinkStatus bound = new BLonLinkStatus(BOUND);
	public static final BLonLinkStatus failed = new BLonLinkStatus(FAILED);

	public static BLonLinkStatus make(int ordinal) { return (BLonLinkStatus)unknown.getRange().get(ordinal, false); }

	private BLonLinkStatus(int ordinal) { super(ordinal); }

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BLonLinkStatus.class);
}
