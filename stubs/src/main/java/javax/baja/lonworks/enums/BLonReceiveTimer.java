// Stand-in for the host framework's javax.baja.lonworks.enums.BLonReceiveTimer: written from the project's calls.
package javax.baja.lonworks.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A LonTalk receive timer: the protocol's 4-bit code is the ordinal, and the timeout grows with
 * it, from 128 ms (0) to 24576 ms (15).
 */
public final class BLonReceiveTimer extends BFrozenEnum
{
	public static final BLonReceiveTimer milliSec128 = new BLonReceiveTimer(0);
	public static final BLonReceiveTimer milliSec192 = new BLonReceiveTimer(1);
	public static final BLonReceiveTimer milliSec256 = new BLonReceiveTimer(2);
	public static final BLonReceiveTimer milliSec384 = new BLonReceiveTimer(3);
	public static final BLonReceiveTimer milliSec512 = new BLonReceiveTimer(4);
	public static final BLonReceiveTimer milliSec768 = new BLonReceiveTimer(5);
	public static final BLonReceiveTimer milliSec1024 = new BLonReceiveTimer(6);
	public static final BLonReceiveTimer milliSec1536 = new BLonReceiveTimer(7);
	public static final BLonReceiveTimer milliSec2048 = new BLonReceiveTimer(8);
	public static final BLonReceiveTimer milliSec3072 = new BLonReceiveTimer(9);
	public static final BLonReceiveTimer milliSec4096 = new BLonReceiveTimer(10);
	public static final BLonReceiveTimer milliSec6144 = new BLonReceiveTimer(11);
	public static final BLonReceiveTimer milliSec8192 = new BLonReceiveTimer(12);
	public static final BLonReceiveTimer milliSec12288 = new BLonReceiveTimer(13);
	public static final BLonReceiveTimer milliSec16384 = new BLonReceiveTimer(14);
	public static final BLonReceiveTimer milliSec24576 = new BLonReceiveTimer(15);

	public static BLonReceiveTimer make(int ordinal) { return (BLonReceiveTimer)milliSec128.getRange().get(ordinal, false); }
	public static BLonReceiveTimer make(String tag) { return (BLonReceiveTimer)milliSec128.getRange().get(tag); }

	private BLonReceiveTimer(int ordinal) { super(ordinal); }

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BLonReceiveTimer.class);
}
