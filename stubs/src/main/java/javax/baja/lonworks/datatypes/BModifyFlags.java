// Stand-in for the host framework's javax.baja.lonworks.datatypes.BModifyFlags: written from the project's calls.
package javax.baja.lonworks.datatypes;

import javax.baja.sys.BSimple;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * When a configuration value may be changed: a set of bits disabled 0x01, offline 0x02, const
 * 0x04, reset 0x08, mfgOnly 0x10. Text form: the set tags joined by commas ("const,offline"), or
 * "none".
 */
public final class BModifyFlags extends BSimple
{
	public static final int DISABLED = 0x01;
	public static final int OFFLINE = 0x02;
	public static final int CONST = 0x04;
	public static final int RESET = 0x08;
	public static final int MFG_ONLY = 0x10;

	private static final String[] TAGS = { "disabled", "offline", "const", "reset", "mfgOnly" };

	public static final BModifyFlags DEFAULT = new BModifyFlags(0);

	public static BModifyFlags make(int bits) { return bits == 0 ? DEFAULT : new BModifyFlags(bits & 0x1f); }

	/** From the text form: tags separated by commas or blanks; "" and "none" are no bits. */
	public static BModifyFlags make(String s)
	{
		int bits = 0;
		for (String t : s.trim().split("[,\\s]+"))
		{
			if (t.isEmpty() || t.equals("none"))
				continue;
			int i = java.util.Arrays.asList(TAGS).indexOf(t);
			if (i < 0)
				throw new BajaRuntimeException("Unknown modify flag: " + t);
			bits |= 1 << i;
		}
		return make(bits);
	}

	private BModifyFlags(int bits) { this.bits = bits; }

	public int getBits() { return bits; }
	public boolean isDisabled() { return (bits & DISABLED) != 0; }
	public boolean isOffline() { return (bits & OFFLINE) != 0; }
	public boolean isConst() { return (bits & CONST) != 0; }
	public boolean isReset() { return (bits & RESET) != 0; }
	public boolean isMfgOnly() { return (bits & MFG_ONLY) != 0; }

	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < TAGS.length; i++)
			if ((bits & (1 << i)) != 0)
				sb.append(sb.length() == 0 ? "" : ",").append(TAGS[i]);
		return sb.length() == 0 ? "none" : sb.toString();
	}

	public String encodeToString() { return toString(); }

	public boolean equals(Object o) { return o instanceof BModifyFlags && ((BModifyFlags)o).bits == bits; }
	public int hashCode() { return bits; }

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BModifyFlags.class);

	private final int bits;
}
