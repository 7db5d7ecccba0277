// Stand-in for the host framework's javax.baja.sys.BLong: written from the project's calls.
package javax.baja.sys;

public final class BLong extends BNumber
{
	public static final BLong DEFAULT = new BLong((long)0);

	public static BLong make(long v) { return new BLong(v); }

	private BLong(long v) { this.value = v; }

	public long getLong() { return value; }
	public double getDouble() { return value; }

	public String toString() { return String.valueOf(value); }

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BLong.class);

	private final long value;
}
