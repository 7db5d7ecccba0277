// Stand-in for the host framework's javax.baja.lonworks.io.LonOutputStream: written from the project's calls.
package javax.baja.lonworks.io;

import java.util.Arrays;

/** Collects the bytes of a LonWorks message or data value; multi-byte values are big endian (network order). */
public class LonOutputStream
{
	public LonOutputStream() {}

	/** Writes the low byteLength bytes of v, most significant first. */
	public void writeInteger(long v, int byteLength)
	{
		for (int i = byteLength - 1; i >= 0; i--)
			put((int)(v >>> (8 * i)));
	}

	public void writeUnsigned8(int v) { check(v, 0, 0xff); put(v); }
	public void writeFloat(float v) { writeInteger(Float.floatToIntBits(v), 4); }
	public void writeDouble(double v) { writeInteger(Double.doubleToLongBits(v), 8); }

	/** Writes the bytes as they are, with no length before them; null writes nothing. */
	public void writeByteArray(byte[] b)
	{
		if (b == null)
			return;
		ensure(b.length);
		System.arraycopy(b, 0, buf, count, b.length);
		count += b.length;
	}

	/** The number of bytes written. */
	public int size() { return count; }

	/** A copy of the bytes written. */
	public byte[] toByteArray() { return Arrays.copyOf(buf, count); }

	private static void check(long v, long min, long max)
	{
		if (v < min || v > max)
			throw new IllegalArgumentException("value " + v + " outside " + min + ".." + max);
	}

	private void put(int b)
	{
		ensure(1);
		buf[count++] = (byte)b;
	}

	private void ensure(int n)
	{
		if (count + n > buf.length)
			buf = Arrays.copyOf(buf, Math.max(count + n, buf.length * 2));
	}

	private byte[] buf = new byte[32];
	private int count;
}
