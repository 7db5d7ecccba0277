// Stand-in for the host framework's javax.baja.sys.BRelTime: written from the project's calls.
package javax.baja.sys;

import javax.baja.data.BIDataValue;

/** A relative time in milliseconds. */
public final class BRelTime extends BSimple implements BIDataValue
{
	public static final BRelTime DEFAULT = new BRelTime(0);

	public static BRelTime make(long millis) { return new BRelTime(millis); }
	public static BRelTime makeSeconds(int seconds) { return new BRelTime(seconds * 1000L); }

	private BRelTime(long millis) { this.millis = millis; }

	public long getMillis() { return millis; }
	public int getSeconds() { return (int)(millis / 1000); }

	public boolean equals(Object o) { return o instanceof BRelTime && ((BRelTime)o).millis == millis; }
	public int hashCode() { return Long.hashCode(millis); }
	/**
	 * Encodes as 1500ms here, since BSimple.encodeToString returns this text; the real BRelTime
	 * encodes bare milliseconds, 1500.
	 */
	public String toString() { return millis + "ms"; }

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BRelTime.class);

	private final long millis;
}
