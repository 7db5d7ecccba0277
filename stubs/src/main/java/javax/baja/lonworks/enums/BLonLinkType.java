// Stand-in for the host framework's javax.baja.lonworks.enums.BLonLinkType: written from the project's calls.
package javax.baja.lonworks.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** The kind of a LonWorks binding. Ordinals follow the service types the link uses: critical (acked) 0, reliable (unacked repeated) 1, standard (unacked) 2; unknown 3. */
public final class BLonLinkType extends BFrozenEnum
{
	public static final BLonLinkType critical = new BLonLinkType(0);
	public static final BLonLinkType reliable = new BLonLinkType(1);
	public static final BLonLinkType standard = new BLonLinkType(2);
	public static final BLonLinkType unknown = new BLonLinkType(3);

	private static final BLonLinkType DEFAULT = standard;

	public static BLonLinkType make(int ordinal) { return (BLonLinkType)DEFAULT.getRange().get(ordinal, false); }
	public static BLonLinkType make(String tag) { return (BLonLinkType)DEFAULT.getRange().get(tag); }

	private BLonLinkType(int ordinal) { super(ordinal); }

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BLonLinkType.class);
}
