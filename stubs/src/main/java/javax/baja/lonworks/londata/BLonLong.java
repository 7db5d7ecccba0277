// Stand-in for the host framework's javax.baja.lonworks.londata.BLonLong: written from the project's calls.
package javax.baja.lonworks.londata;

import javax.baja.lonworks.io.LonInputStream;
import javax.baja.lonworks.io.LonOutputStream;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A 4-byte whole number, signed or unsigned. */
public final class BLonLong extends BLonPrimitive
{
	public static final BLonLong DEFAULT = new BLonLong(0, true);

	/** Unsigned, the int's bits are read as a number 0..2^32-1. */
	public static BLonLong make(int value, boolean signed) { return new BLonLong(signed ? value : value & 0xffffffffL, signed); }

	private BLonLong(long value, boolean signed)
	{
		this.value = BLonInteger.checkRange(value, 4, signed);
		this.signed = signed;
	}

	public int getInt() { return (int)value; }
	public long getLong() { return value; }
	public boolean isSigned() { return signed; }

	public int getByteLength() { return 4; }
	public void encode(LonOutputStream out) { out.writeInteger(value, 4); }
	public BLonPrimitive decode(LonInputStream in) { return new BLonLong(in.readInteger(4, signed), signed); }
	public String getDataAsString() { return String.valueOf(value); }
	public double getDataAsDouble() { return value; }
	public BLonPrimitive decodeFromString(String s) { return new BLonLong(Long.parseLong(s.trim()), signed); }

	public boolean equals(Object o) { return o instanceof BLonLong && ((BLonLong)o).value == value && ((BLonLong)o).signed == signed; }
	public int hashCode() { return Long.hashCode(value); }

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BLonLong.class);

	private final long value;
	private final boolean signed;
}
