// Stand-in for the host framework's javax.baja.lonworks.londata.BLonBoolean: written from the project's calls.
package javax.baja.lonworks.londata;

import javax.baja.lonworks.io.LonInputStream;
import javax.baja.lonworks.io.LonOutputStream;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A 1-byte boolean: 1 true, 0 false; any non-zero byte read is true. */
public final class BLonBoolean extends BLonPrimitive
{
	public static final BLonBoolean TRUE = new BLonBoolean(true);
	public static final BLonBoolean FALSE = new BLonBoolean(false);
	public static final BLonBoolean DEFAULT = FALSE;

	public static BLonBoolean make(boolean value) { return value ? TRUE : FALSE; }

	private BLonBoolean(boolean value) { this.value = value; }

	public boolean getBoolean() { return value; }

	public int getByteLength() { return 1; }
	public void encode(LonOutputStream out) { out.writeUnsigned8(value ? 1 : 0); }
	public BLonPrimitive decode(LonInputStream in) { return make(in.readUnsigned8() != 0); }
	public String getDataAsString() { return String.valueOf(value); }
	public double getDataAsDouble() { return value ? 1 : 0; }

	/** "true" or "1", "false" or "0". */
	public BLonPrimitive decodeFromString(String s)
	{
		String t = s.trim();
		if (t.equalsIgnoreCase("true") || t.equals("1")) return TRUE;
		if (t.equalsIgnoreCase("false") || t.equals("0")) return FALSE;
		throw new BajaRuntimeException("not a boolean: " + s);
	}

	public boolean equals(Object o) { return o instanceof BLonBoolean && ((BLonBoolean)o).value == value; }
	public int hashCode() { return value ? 1 : 0; }

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BLonBoolean.class);

	private final boolean value;
}
