// Stand-in for the host framework's javax.baja.lonworks.enums.BLonNvDirection: written from the project's calls.
package javax.baja.lonworks.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** The direction of a network variable, as in the LonWorks NV configuration (output bit set = output). */
public final class BLonNvDirection extends BFrozenEnum
{
	public static final BLonNvDirection input = new BLonNvDirection(0);
	public static final BLonNvDirection output = new BLonNvDirection(1);

	private static final BLonNvDirection DEFAULT = input;

	public static BLonNvDirection make(int ordinal) { return (BLonNvDirection)DEFAULT.getRange().get(ordinal, false); }
	public static BLonNvDirection make(String tag) { return (BLonNvDirection)DEFAULT.getRange().get(tag); }

	private BLonNvDirection(int ordinal) { super(ordinal); }

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BLonNvDirection.class);
}
