// Stand-in for the host framework's javax.baja.lonworks.enums.BLonRepeatTimer: written from the project's calls.
package javax.baja.lonworks.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A LonTalk repeat (or transmit) timer: the protocol's 4-bit code is the ordinal, and the
 * timeout grows with it, from 16 ms (0) to 3072 ms (15).
 */
public final class BLonRepeatTimer extends BFrozenEnum
{
	public static final BLonRepeatTimer milliSec16 = new BLonRepeatTimer(0);
	public static final BLonRepeatTimer milliSec24 = new BLonRepeatTimer(1);
	public static final BLonRepeatTimer milliSec32 = new BLonRepeatTimer(2);
	public static final BLonRepeatTimer milliSec48 = new BLonRepeatTimer(3);
	public static final BLonRepeatTimer milliSec64 = new BLonRepeatTimer(4);
	public static final BLonRepeatTimer milliSec96 = new BLonRepeatTimer(5);
	public static final BLonRepeatTimer milliSec128 = new BLonRepeatTimer(6);
	public static final BLonRepeatTimer milliSec192 = new BLonRepeatTimer(7);
	public static final BLonRepeatTimer milliSec256 = new BLonRepeatTimer(8);
	public static final BLonRepeatTimer milliSec384 = new BLonRepeatTimer(9);
	public static final BLonRepeatTimer milliSec512 = new BLonRepeatTimer(10);
	public static final BLonRepeatTimer milliSec768 = new BLonRepeatTimer(11);
	public static final BLonRepeatTimer milliSec1024 = new BLonRepeatTimer(12);
	public static final BLonRepeatTimer milliSec1536 = new BLonRepeatTimer(13);
	public static final BLonRepeatTimer milliSec2048 = new BLonRepeatTimer(14);
	public static final BLonRepeatTimer milliSec3072 = new BLonRepeatTimer(15);

	public static BLonRepeatTimer make(int ordinal) { return (BLonRepeatTimer)milliSec16.getRange().get(ordinal, false); }
	public static BLonRepeatTimer make(String tag) { return (BLonRepeatTimer)milliSec16.getRange().get(tag); }

	private BLonRepeatTimer(int ordinal) { super(ordinal); }

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BLonRepeatTimer.class);
}
