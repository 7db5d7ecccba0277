// Stand-in for the host framework's javax.baja.lonworks.enums.BLonServiceType: written from the project's calls.
package javax.baja.lonworks.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** The LonTalk message service, with the protocol's codes: acknowledged 0, unacknowledged-repeated 1, unacknowledged 2, request/response 3. */
public final class BLonServiceType extends BFrozenEnum
{
	public static final BLonServiceType acked = new BLonServiceType(0);
	public static final BLonServiceType unackedRpt = new BLonServiceType(1);
	public static final BLonServiceType unacked = new BLonServiceType(2);
	public static final BLonServiceType request = new BLonServiceType(3);

	private static final BLonServiceType DEFAULT = acked;

	public static BLonServiceType make(int ordinal) { return (BLonServiceType)DEFAULT.getRange().get(ordinal, false); }
	public static BLonServiceType make(String tag) { return (BLonServiceType)DEFAULT.getRange().get(tag); }

	private BLonServiceType(int ordinal) { super(ordinal); }

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BLonServiceType.class);
}
