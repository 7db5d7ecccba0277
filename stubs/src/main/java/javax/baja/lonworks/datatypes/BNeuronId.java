// Stand-in for the host framework's javax.baja.lonworks.datatypes.BNeuronId: written from the project's calls.
package javax.baja.lonworks.datatypes;

import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** The 6-byte unique id of a Neuron chip; text form "00 0B 0C 00 01 00". DEFAULT (all zeros) means none. */
public final class BNeuronId extends BSimple
{
	public static final BNeuronId DEFAULT = new BNeuronId(new byte[6]);

	public static BNeuronId make(byte[] bytes)
	{
		if (bytes == null || bytes.length != 6)
			throw new IllegalArgumentException("A neuron id has 6 bytes");
		return new BNeuronId(bytes.clone());
	}

	/** From hex text with or without blanks (12 digits). */
	public static BNeuronId make(String s) { return make(LonHex.parse(s, 6)); }

	private BNeuronId(byte[] bytes) { this.bytes = bytes; }

	public byte[] getBytes() { return bytes.clone(); }

	public String toString() { return LonHex.format(bytes, bytes.length); }

	public boolean equals(Object o) { return o instanceof BNeuronId && java.util.Arrays.equals(((BNeuronId)o).bytes, bytes); }
	public int hashCode() { return java.util.Arrays.hashCode(bytes); }

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BNeuronId.class);

	private final byte[] bytes;
}
