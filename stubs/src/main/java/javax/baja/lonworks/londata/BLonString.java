// Stand-in for the host framework's javax.baja.lonworks.londata.BLonString: written from the project's calls.
package javax.baja.lonworks.londata;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.baja.lonworks.io.LonInputStream;
import javax.baja.lonworks.io.LonOutputStream;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A text in a fixed number of bytes (ISO 8859-1, one byte a character), zero padded. A longer
 * text is cut to maxLength characters; decoding stops at the first zero byte.
 */
public final class BLonString extends BLonPrimitive
{
	public static BLonString make(String value, int maxLength) { return new BLonString(value, maxLength); }

	private BLonString(String value, int maxLength)
	{
		if (maxLength < 0)
			throw new IllegalArgumentException("maxLength < 0: " + maxLength);
		String v = value == null ? "" : value;
		this.value = v.length() > maxLength ? v.substring(0, maxLength) : v;
		this.maxLength = maxLength;
	}

	public String getString() { return value; }
	public int getMaxLength() { return maxLength; }

	public int getByteLength() { return maxLength; }
	public void encode(LonOutputStream out) { out.writeByteArray(Arrays.copyOf(value.getBytes(StandardCharsets.ISO_8859_1), maxLength)); }

	public BLonPrimitive decode(LonInputStream in)
	{
		byte[] b = in.readByteArray(maxLength);
		int n = 0;
		while (n < b.length && b[n] != 0)
			n++;
		return new BLonString(new String(b, 0, n, StandardCharsets.ISO_8859_1), maxLength);
	}

	public String getDataAsString() { return value; }
	/** The text read as a number; a text that is no number throws NumberFormatException. */
	public double getDataAsDouble() { return Double.parseDouble(value.trim()); }
	public BLonPrimitive decodeFromString(String s) { return new BLonString(s, maxLength); }

	public boolean equals(Object o) { return o instanceof BLonString && ((BLonString)o).value.equals(value) && ((BLonString)o).maxLength == maxLength; }
	public int hashCode() { return value.hashCode(); }

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BLonString.class);

	private final String value;
	private final int maxLength;
}
