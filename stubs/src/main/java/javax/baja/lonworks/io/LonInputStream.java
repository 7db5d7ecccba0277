// Stand-in for the host framework's javax.baja.lonworks.io.LonInputStream: written from the project's calls.
package javax.baja.lonworks.io;

import java.util.Arrays;

import javax.baja.lonworks.LonException;

/**
 * Reads the bytes of a LonWorks message or data value; multi-byte values are big endian (network
 * order). A read past the end throws LonException.
 */
public class LonInputStream
{
	public LonInputStream(byte[] b) { this(b, 0, b.length); }

	public LonInputStream(byte[] b, int off, int len)
	{
		if (off < 0 || len < 0 || off + len > b.length)
			throw new IndexOutOfBoundsException("off=" + off + " len=" + len + " size=" + b.length);
		this.buf = b;
		this.pos = off;
		this.end = off + len;
	}

	/** Reads byteLength bytes, most significant first, as a signed or unsigned number. */
	public long readInteger(int byteLength, boolean signed)
	{
		need(byteLength);
		long v = 0;
		for (int i = 0; i < byteLength; i++)
			v = (v << 8) | (buf[pos++] & 0xff);
		if (signed && byteLength < 8 && (v & (1L << (8 * byteLength - 1))) != 0)
			v -= 1L << (8 * byteLength);
		return v;
	}

	public int readUnsigned8() { return (int)readInteger(1, false); }
	public float readFloat() { return Float.intBitsToFloat((int)readInteger(4, false)); }
	public double readDouble() { return Double.longBitsToDouble(readInteger(8, false)); }

	/** Reads all the bytes that are left. */
	public byte[] readByteArray() { return readByteArray(available()); }

	/** Reads exactly n bytes. */
	public byte[] readByteArray(int n)
	{
		need(n);
		byte[] b = Arrays.copyOfRange(buf, pos, pos + n);
		pos += n;
		return b;
	}

	/** The number of bytes left to read. */
	public int available() { return end - pos; }

	private void need(int n)
	{
		if (n < 0 || n > available())
			throw new LonException("read of " + n + " bytes with " + available() + " left");
	}

	private final byte[] buf;
	private int pos;
	private final int end;
}
