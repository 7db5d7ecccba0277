// Stand-in for the host framework's javax.baja.lonworks.londata.BLonInteger: written from the project's calls.
package javax.baja.lonworks.londata;

import javax.baja.lonworks.io.LonInputStream;
import javax.baja.lonworks.io.LonOutputStream;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A whole number of 1, 2 or 4 bytes, signed or unsigned. */
public final class BLonInteger extends BLonPrimitive
{
	public static final BLonInteger DEFAULT = new BLonInteger(0, 2, true);

	/** A value that must fit the size and sign; otherwise it is refused. */
	public static BLonInteger make(int value, int byteLength, boolean signed) { return new BLonInteger(value, byteLength, signed); }

	static long checkRange(long value, int byteLength, boolean signed)
	{
		if (byteLength != 1 && byteLength != 2 && byteLength != 4)
			throw new BajaRuntimeException("byte length must be 1, 2 or 4: " + byteLength);
		long span = 1L << (8 * byteLength);
		long min = signed ? -span / 2 : 0, max = signed ? span / 2 - 1 : span - 1;
		if (value < min || value > max)
			throw new BajaRuntimeException("value " + value + " outside " + min + ".." + max);
		return value;
	}

	private BLonInteger(long value, int byteLength, boolean signed)
	{
		this.value = checkRange(value, byteLength, signed);
		this.byteLength = byteLength;
		this.signed = signed;
	}

	public int getInt() { return (int)value; }
	public long getLong() { return value; }
	public boolean isSigned() { return signed; }

	public int getByteLength() { return byteLength; }
	public void encode(LonOutputStream out) { out.writeInteger(value, byteLength); }
	public BLonPrimitive decode(LonInputStream in) { return new BLonInteger(in.readInteger(byteLength, signed), byteLength, signed); }
	public String getDataAsString() { return String.valueOf(value); }
	public double getDataAsDouble() { return value; }
	public BLonPrimitive decodeFromString(String s) { return new BLonInteger(Long.parseLong(s.trim()), byteLength, signed); }

	public boolean equals(Object o)
	{
		if (!(o instanceof BLonInteger)) return false;
		BLonInteger x = (BLonInteger)o;
		return x.value == value && x.byteLength == byteLength && x.signed == signed;
	}
	public int hashCode() { return Long.hashCode(value) * 31 + byteLength; }

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BLonInteger.class);

	private final long value;
	private final int byteLength;
	private final boolean signed;
}
