// Stand-in for the host framework's javax.baja.lonworks.londata.BLonByteArray: written from the project's calls.
package javax.baja.lonworks.londata;

import java.util.Arrays;

import javax.baja.lonworks.io.LonInputStream;
import javax.baja.lonworks.io.LonOutputStream;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Raw bytes; their number is the value's byte length. The text form is the bytes in hex separated
 * by blanks, e.g. "0a ff 00".
 */
public final class BLonByteArray extends BLonPrimitive
{
	public static final BLonByteArray DEFAULT = new BLonByteArray(new byte[0]);

	public static BLonByteArray make(byte[] b) { return new BLonByteArray(b.clone()); }

	private BLonByteArray(byte[] b) { this.bytes = b; }

	public byte[] getByteArray() { return bytes.clone(); }

	/**
	 * The bytes of a text: tokens separated by blanks, each one byte in hex ("a", "0a") or several
	 * bytes of two hex digits each ("0aff"). The number of bytes is taken from the text.
	 */
	public BLonByteArray makeFromString(String s)
	{
		LonOutputStream out = new LonOutputStream();
		for (String tok : s.trim().split("\\s+"))
		{
			if (tok.isEmpty())
				continue;
			if (tok.length() > 2 && tok.length() % 2 != 0)
				throw new BajaRuntimeException("bad hex bytes: " + tok);
			try
			{
				for (int i = 0; i < tok.length(); i += 2)
					out.writeUnsigned8(Integer.parseInt(tok.substring(i, Math.min(i + 2, tok.length())), 16));
			}
			catch (NumberFormatException e)
			{
				throw new BajaRuntimeException("bad hex bytes: " + tok);
			}
		}
		return new BLonByteArray(out.toByteArray());
	}

	public int getByteLength() { return bytes.length; }
	public void encode(LonOutputStream out) { out.writeByteArray(bytes); }
	public BLonPrimitive decode(LonInputStream in) { return new BLonByteArray(in.readByteArray(bytes.length)); }

	public String getDataAsString()
	{
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes)
			sb.append(sb.length() == 0 ? "" : " ").append(String.format("%02x", b & 0xff));
		return sb.toString();
	}

	/** Bytes are no number. */
	public double getDataAsDouble() { throw new BajaRuntimeException("a byte array has no number value"); }

	/** As makeFromString: the number of bytes is taken from the text. */
	public BLonPrimitive decodeFromString(String s) { return makeFromString(s); }

	public boolean equals(Object o) { return o instanceof BLonByteArray && Arrays.equals(((BLonByteArray)o).bytes, bytes); }
	public int hashCode() { return Arrays.hashCode(bytes); }

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BLonByteArray.class);

	private final byte[] bytes;
}
