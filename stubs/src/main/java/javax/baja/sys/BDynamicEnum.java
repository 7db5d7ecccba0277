// Stand-in for the host framework's javax.baja.sys.BDynamicEnum: written from the project's calls.
package javax.baja.sys;

/** An ordinal with a range given at run time. */
public final class BDynamicEnum extends BEnum
{
	public static final BDynamicEnum DEFAULT = new BDynamicEnum(0, BEnumRange.DEFAULT);

	public static BDynamicEnum make(int ordinal) { return new BDynamicEnum(ordinal, BEnumRange.DEFAULT); }
	public static BDynamicEnum make(int ordinal, BEnumRange range) { return new BDynamicEnum(ordinal, range == null ? BEnumRange.DEFAULT : range); }
	public static BDynamicEnum make(BEnum e) { return new BDynamicEnum(e.getOrdinal(), e.getRange()); }

	private BDynamicEnum(int ordinal, BEnumRange range)
	{
		this.ordinal = ordinal;
		this.range = range;
	}

	public int getOrdinal() { return ordinal; }
	public BEnumRange getRange() { return range; }

	public boolean equals(Object o) { return o instanceof BDynamicEnum && ((BDynamicEnum)o).ordinal == ordinal && ((BDynamicEnum)o).range.equals(range); }
	public int hashCode() { return ordinal; }

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BDynamicEnum.class);

	private final int ordinal;
	private final BEnumRange range;
}
