// Stand-in for the host framework's javax.baja.sys.BInteger: written from the project's calls.
package javax.baja.sys;

public final class BInteger extends BNumber
{
	public static final BInteger DEFAULT = new BInteger((int)0);

	public static final BInteger MAX = new BInteger(Integer.MAX_VALUE);
	public static final BInteger MIN = new BInteger(Integer.MIN_VALUE);

	public static BInteger make(int v) { return new BInteger(v); }

	private BInteger(int v) { this.value = v; }

	public int getInt() { return value; }
	public double getDouble() { return value; }

	public String toString() { return String.valueOf(value); }

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BInteger.class);

	private final int value;
}
