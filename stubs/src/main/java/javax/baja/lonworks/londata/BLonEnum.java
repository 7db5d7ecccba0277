// Stand-in for the host framework's javax.baja.lonworks.londata.BLonEnum: written from the project's calls.
package javax.baja.lonworks.londata;

import javax.baja.lonworks.io.LonInputStream;
import javax.baja.lonworks.io.LonOutputStream;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A 1-byte enumeration value with its range. LonWorks enums are signed bytes (-1 is often the
 * null value): a byte read from the network is taken unsigned when the range has that ordinal,
 * signed otherwise. An ordinal outside the range is kept and answered as its number.
 */
public final class BLonEnum extends BLonPrimitive
{
	public static final BLonEnum DEFAULT = new BLonEnum(BEnumRange.DEFAULT, 0);

	public static BLonEnum make(BEnumRange range, int ordinal) { return new BLonEnum(range, ordinal); }

	private BLonEnum(BEnumRange range, int ordinal)
	{
		if (ordinal < Byte.MIN_VALUE || ordinal > 0xff)
			throw new IllegalArgumentException("enum ordinal does not fit one byte: " + ordinal);
		this.range = range == null ? BEnumRange.DEFAULT : range;
		this.ordinal = ordinal;
	}

	public int getOrdinal() { return ordinal; }
	public BEnumRange getRange() { return range; }

	/** The enum of the ordinal in the field's range. */
	public BEnum getEnum() { return range.isOrdinal(ordinal) ? range.get(ordinal) : BDynamicEnum.make(ordinal, range); }

	public BFacets getEnumFacets() { return BFacets.makeEnum(range); }

	public int getByteLength() { return 1; }
	public void encode(LonOutputStream out) { out.writeUnsigned8(ordinal & 0xff); }

	public BLonPrimitive decode(LonInputStream in)
	{
		int u = in.readUnsigned8();
		return new BLonEnum(range, range.isOrdinal(u) ? u : (byte)u);
	}

	/** The tag, or the ordinal's number when the range has no such ordinal. */
	public String getDataAsString() { return range.getTag(ordinal); }
	public double getDataAsDouble() { return ordinal; }

	/** A tag of the range, or an ordinal's number. */
	public BLonPrimitive decodeFromString(String s)
	{
		String t = s.trim();
		if (range.isTag(t))
			return new BLonEnum(range, range.tagToOrdinal(t));
		try
		{
			return new BLonEnum(range, Integer.parseInt(t));
		}
		catch (NumberFormatException e)
		{
			throw new BEnumRange.InvalidEnumException(t);
		}
	}

	public boolean equals(Object o) { return o instanceof BLonEnum && ((BLonEnum)o).ordinal == ordinal && ((BLonEnum)o).range.equals(range); }
	public int hashCode() { return ordinal; }

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BLonEnum.class);

	private final BEnumRange range;
	private final int ordinal;
}
