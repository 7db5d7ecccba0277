// Stand-in for the host framework's javax.baja.sys.BBoolean: written from the project's calls.
package javax.baja.sys;

import javax.baja.data.BIDataValue;

public final class BBoolean extends BSimple implements BIDataValue
{
	public static final BBoolean TRUE = new BBoolean(true);
	public static final BBoolean FALSE = new BBoolean(false);
	public static final BBoolean DEFAULT = FALSE;

	public static BBoolean make(boolean b) { return b ? TRUE : FALSE; }
	public static BBoolean make(String s) { return make(Boolean.parseBoolean(s.trim())); }

	private BBoolean(boolean b) { this.value = b; }

	public boolean getBoolean() { return value; }
	public int getOrdinal() { return value ? 1 : 0; }

	public boolean equals(Object o) { return o instanceof BBoolean && ((BBoolean)o).value == value; }
	public int hashCode() { return value ? 1 : 0; }
	public String toString() { return String.valueOf(value); }

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BBoolean.class);

	private final boolean value;
}
