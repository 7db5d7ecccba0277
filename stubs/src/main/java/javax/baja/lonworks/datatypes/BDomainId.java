// Stand-in for the host framework's javax.baja.lonworks.datatypes.BDomainId: written from the project's calls.
package javax.baja.lonworks.datatypes;

import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A LonWorks domain id: 0, 1, 3 or 6 bytes. DEFAULT is the empty (length 0) domain. */
public final class BDomainId extends BSimple
{
	public static final BDomainId DEFAULT = new BDomainId(new byte[0]);

	public static BDomainId make(byte[] id)
	{
		int n = id == null ? -1 : id.length;
		if (n != 0 && n != 1 && n != 3 && n != 6)
			throw new IllegalArgumentException("A domain id has 0, 1, 3 or 6 bytes, not " + n);
		return n == 0 ? DEFAULT : new BDomainId(id.clone());
	}

	/** From hex text with or without blanks. */
	public static BDomainId make(String s) { return make(LonHex.parse(s, -1)); }

	private BDomainId(byte[] id) { this.id = id; }

	/** The id bytes (a copy); getLength() of them. */
	public byte[] getDomainId() { return id.clone(); }
	public int getLength() { return id.length; }

	public String toString() { return LonHex.format(id, id.length); }

	public boolean equals(Object o) { return o instanceof BDomainId && java.util.Arrays.equals(((BDomainId)o).id, id); }
	public int hashCode() { return java.util.Arrays.hashCode(id); }

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BDomainId.class);

	private final byte[] id;
}
