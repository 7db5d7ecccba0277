// Stand-in for the host framework's javax.baja.lonworks.londata.BLonDouble: written from the project's calls.
package javax.baja.lonworks.londata;

import javax.baja.lonworks.io.LonInputStream;
import javax.baja.lonworks.io.LonOutputStream;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** An 8-byte IEEE 754 double. */
public final class BLonDouble extends BLonPrimitive
{
	public static final BLonDouble DEFAULT = new BLonDouble(0);

	public static BLonDouble make(double value) { return new BLonDouble(value); }

	private BLonDouble(double value) { this.value = value; }

	public double getDouble() { return value; }

	public int getByteLength() { return 8; }
	public void encode(LonOutputStream out) { out.writeDouble(value); }
	public BLonPrimitive decode(LonInputStream in) { return new BLonDouble(in.readDouble()); }
	public String getDataAsString() { return String.valueOf(value); }
	public double getDataAsDouble() { return value; }
	public BLonPrimitive decodeFromString(String s) { return new BLonDouble(Double.parseDouble(s.trim())); }

	public boolean equals(Object o) { return o instanceof BLonDouble && Double.compare(((BLonDouble)o).value, value) == 0; }
	public int hashCode() { return Double.hashCode(value); }

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BLonDouble.class);

	private final double value;
}
