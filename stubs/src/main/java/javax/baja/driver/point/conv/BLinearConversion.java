// Stand-in for the host framework's javax.baja.driver.point.conv.BLinearConversion: written from the project's calls.
package javax.baja.driver.point.conv;

import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** Point value = device value * scale + offset. */
public final class BLinearConversion extends BSimple
{
	public static final BLinearConversion DEFAULT = new BLinearConversion(1, 0);

	public static BLinearConversion make(double scale, double offset) { return new BLinearConversion(scale, offset); }

	private BLinearConversion(double scale, double offset)
	{
		this.scale = scale;
		this.offset = offset;
	}

	public double getScale() { return scale; }
	public double getOffset() { return offset; }

	/** The point value of a device value. */
	public double toPoint(double device) { return device * scale + offset; }

	/** The device value of a point value (a scale of 0 counts as 1). */
	public double toDevice(double point) { return (point - offset) / (scale == 0 ? 1 : scale); }

	public boolean equals(Object o)
	{
		return o instanceof BLinearConversion && Double.compare(((BLinearConversion)o).scale, scale) == 0
			&& Double.compare(((BLinearConversion)o).offset, offset) == 0;
	}
	public int hashCode() { return Double.hashCode(scale) * 31 + Double.hashCode(offset); }
	public String toString() { return "scale=" + scale + ",offset=" + offset; }

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BLinearConversion.class);

	private final double scale, offset;
}
