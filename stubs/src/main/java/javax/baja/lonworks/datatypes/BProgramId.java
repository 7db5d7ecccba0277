// Stand-in for the host framework's javax.baja.lonworks.datatypes.BProgramId: written from the project's calls.
package javax.baja.lonworks.datatypes;

import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** The 8-byte program id of a device; text form "80 00 0C 50 3C 03 04 29" (upper-case hex pairs, single blanks). */
public final class BProgramId extends BSimple
{
	public static final BProgramId DEFAULT = new BProgramId(new byte[8]);

	public static BProgramId make(byte[] bytes)
	{
		if (bytes == null || bytes.length != 8)
			throw new IllegalArgumentException("A program id has 8 bytes");
		return new BProgramId(bytes.clone());
	}

	/** From the blank-separated text form or from 16 hex digits. */
	public static BProgramId make(String s) { return make(LonHex.parse(s, 8)); }

	private BProgramId(byte[] bytes) { this.bytes = bytes; }

	public byte[] getBytes() { return bytes.clone(); }

	public String toString() { return LonHex.format(bytes, bytes.length); }
	public String encodeToString() { return toString(); }

	public boolean equals(Object o) { return o instanceof BProgramId && java.util.Arrays.equals(((BProgramId)o).bytes, bytes); }
	public int hashCode() { return java.util.Arrays.hashCode(bytes); }

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BProgramId.class);

	private final byte[] bytes;
}
