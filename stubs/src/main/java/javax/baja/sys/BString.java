// Stand-in for the host framework's javax.baja.sys.BString: written from the project's calls.
package javax.baja.sys;

import javax.baja.data.BIDataValue;

public final class BString extends BSimple implements BIDataValue
{
	public static final BString DEFAULT = new BString("");

	public static BString make(String s) { return s == null || s.isEmpty() ? DEFAULT : new BString(s); }

	private BString(String s) { this.value = s; }

	public String getString() { return value; }

	public boolean equals(Object o) { return o instanceof BString && ((BString)o).value.equals(value); }
	public int hashCode() { return value.hashCode(); }
	public String toString() { return value; }

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BString.class);

	private final String value;
}
