// Stand-in for the host framework's javax.baja.sys.BDouble: written from the project's calls.
package javax.baja.sys;

public final class BDouble extends BNumber
{
	public static final BDouble DEFAULT = new BDouble((double)0);

	public static BDouble make(double v) { return new BDouble(v); }

	private BDouble(double v) { this.value = v; }

	public double getDouble() { return value; }

	public String toString() { return String.valueOf(value); }

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BDouble.class);

	private final double value;
}
