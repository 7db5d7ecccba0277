// Stand-in for the host framework's javax.baja.sys.BEnum: written from the project's calls.
package javax.baja.sys;

import javax.baja.data.BIDataValue;

/** An ordinal with a tag taken from its range. */
public abstract class BEnum extends BSimple implements BIDataValue
{
	public abstract int getOrdinal();
	public abstract BEnumRange getRange();

	public String getTag() { return getRange().getTag(getOrdinal()); }

	/** The tag split into words, e.g. "milliSec512" becomes "milli Sec 512". */
	public String getDisplayTag(Context cx) { return BEnumRange.toDisplay(getTag()); }

	public BEnum getEnum() { return this; }

	public boolean isActive() { return getOrdinal() != 0; }

	public String toString() { return getTag(); }
}
