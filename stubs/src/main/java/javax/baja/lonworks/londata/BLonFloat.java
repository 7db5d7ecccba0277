// Stand-in for the host framework's javax.baja.lonworks.londata.BLonFloat: written from the project's calls.
package javax.baja.lonworks.londata;

import java.math.BigDecimal;

import javax.baja.lonworks.io.LonInputStream;
import javax.baja.lonworks.io.LonOutputStream;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A real number. Either a 4-byte IEEE 754 float (make), or a scaled whole number of 1, 2 or 4
 * bytes where value = raw * scale (makeScaled; e.g. SNVT_temp_p: 2 bytes signed, scale 0.01).
 */
public final class BLonFloat extends BLonPrimitive
{
	public static final BLonFloat DEFAULT = new BLonFloat(0f);

	public static BLonFloat make(float value) { return new BLonFloat(value); }

	/** The value is rounded to the nearest multiple of scale; a raw number that does not fit is refused. */
	public static BLonFloat makeScaled(double value, int byteLength, boolean signed, double scale)
	{
		return new BLonFloat(Math.round(value / scale), byteLength, signed, scale);
	}

	private BLonFloat(float value)
	{
		this.ieee = value;
		this.raw = 0;
		this.rawLength = 0;
		this.signed = true;
		this.scale = 1;
	}

	private BLonFloat(long raw, int rawLength, boolean signed, double scale)
	{
		if (!(scale > 0))
			throw new IllegalArgumentException("scale must be > 0: " + scale);
		this.ieee = 0;
		this.raw = BLonInteger.checkRange(raw, rawLength, signed);
		this.rawLength = rawLength;
		this.signed = signed;
		this.scale = scale;
	}

	/** A value of the same kind as this one. */
	BLonFloat remake(double value) { return isScaled() ? new BLonFloat(Math.round(value / scale), rawLength, signed, scale) : new BLonFloat((float)value); }

	public boolean isScaled() { return rawLength != 0; }
	public float getFloat() { return (float)getDataAsDouble(); }
	/** The value truncated toward zero. */
	public int getInt() { return (int)getDataAsDouble(); }

	public int getByteLength() { return isScaled() ? rawLength : 4; }

	public void encode(LonOutputStream out)
	{
		if (isScaled()) out.writeInteger(raw, rawLength);
		else out.writeFloat(ieee);
	}

	public BLonPrimitive decode(LonInputStream in)
	{
		return isScaled() ? new BLonFloat(in.readInteger(rawLength, signed), rawLength, signed, scale) : new BLonFloat(in.readFloat());
	}

	public double getDataAsDouble()
	{
		// Decimal arithmetic, so that raw 7 with scale 0.1 gives 0.7 and not 0.7000000000000001.
		return isScaled() ? BigDecimal.valueOf(raw).multiply(BigDecimal.valueOf(scale)).doubleValue() : ieee;
	}

	public String getDataAsString() { return isScaled() ? String.valueOf(getDataAsDouble()) : String.valueOf(ieee); }
	public BLonPrimitive decodeFromString(String s) { return remake(Double.parseDouble(s.trim())); }

	public boolean equals(Object o)
	{
		if (!(o instanceof BLonFloat)) return false;
		BLonFloat x = (BLonFloat)o;
		return isScaled() ? x.raw == raw && x.rawLength == rawLength && x.signed == signed && x.scale == scale
			: !x.isScaled() && Float.compare(x.ieee, ieee) == 0;
	}
	public int hashCode() { return Double.hashCode(getDataAsDouble()); }

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BLonFloat.class);

	private final float ieee;
	private final long raw;
	private final int rawLength;
	private final boolean signed;
	private final double scale;
}
