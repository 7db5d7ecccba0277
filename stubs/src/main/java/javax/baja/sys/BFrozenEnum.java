// Stand-in for the host framework's javax.baja.sys.BFrozenEnum: written from the project's calls.
package javax.baja.sys;

/** An enum whose range is made of the static instances of its class. */
public abstract class BFrozenEnum extends BEnum
{
	protected BFrozenEnum(int ordinal) { this.ordinal = ordinal; }

	public int getOrdinal() { return ordinal; }

	public BEnumRange getRange()
	{
		if (range == null)
			range = BEnumRange.makeFrozen(getClass());
		return range;
	}

	public boolean equals(Object o) { return o != null && o.getClass() == getClass() && ((BFrozenEnum)o).ordinal == ordinal; }
	public int hashCode() { return ordinal; }

	private final int ordinal;
	private BEnumRange range;
}
