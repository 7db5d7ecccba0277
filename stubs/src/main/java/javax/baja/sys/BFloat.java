// Stand-in for the host framework's javax.baja.sys.BFloat: written from the project's calls.
package javax.baja.sys;

public final class BFloat extends BNumber
{
	public static final BFloat DEFAULT = new BFloat((float)0);

	public static BFloat make(float v) { return new BFloat(v); }

	private BFloat(float v) { this.value = v; }

	public float getFloat() { return value; }
	public double getDouble() { return value; }

	public String toString() { return String.valueOf(value); }

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BFloat.class);

	private final float value;
}
