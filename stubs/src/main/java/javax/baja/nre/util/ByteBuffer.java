// Stand-in for the host framework's javax.baja.nre.util.ByteBuffer: written from the project's calls.
package javax.baja.nre.util;

import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;

/**
 * A growable byte array. Writes append at the end; reads start at a separate read position
 * (see seek). Multi-byte values are big endian unless setBigEndian(false) is called.
 */
public class ByteBuffer
{
	private byte[] data;
	private int length;
	private int readPos;
	private boolean bigEndian = true;

	public ByteBuffer()
	{
		this(256);
	}

	public ByteBuffer(int capacity)
	{
		data = new byte[Math.max(capacity, 0)];
	}

	/** Wraps the given array (not copied): its content is the buffer's content. */
	public ByteBuffer(byte[] data)
	{
		this.data = data;
		this.length = data.length;
	}

	public void setBigEndian(boolean bigEndian)
	{
		this.bigEndian = bigEndian;
	}

	/** Number of bytes written. */
	public int getLength()
	{
		return length;
	}

	/** The live backing array; only the first getLength() bytes are content. */
	public byte[] getBytes()
	{
		return data;
	}

	/** A copy of the first getLength() bytes. */
	public byte[] toByteArray()
	{
		return Arrays.copyOf(data, length);
	}

	/** Empties the buffer: length and read position go back to 0. */
	public void reset()
	{
		length = 0;
		readPos = 0;
	}

	////////////////////////////////////////////////////////////////
	// Writes
	////////////////////////////////////////////////////////////////

	private void ensure(int extra)
	{
		int needed = length + extra;
		if (needed > data.length)
			data = Arrays.copyOf(data, Math.max(needed, Math.max(16, data.length * 2)));
	}

	public void write(byte[] b)
	{
		write(b, 0, b.length);
	}

	public void write(byte[] b, int off, int len)
	{
		if (off < 0 || len < 0 || off + len > b.length)
			throw new IndexOutOfBoundsException("off=" + off + " len=" + len + " size=" + b.length);
		ensure(len);
		System.arraycopy(b, off, data, length, len);
		length += len;
	}

	public void writeByte(int v)
	{
		ensure(1);
		data[length++] = (byte) v;
	}

	public void writeShort(int v)
	{
		writeMulti(v, 2);
	}

	public void writeInt(int v)
	{
		writeMulti(v, 4);
	}

	/** Writes the low byte of each char, with no length prefix. */
	public void writeBytes(String s)
	{
		int n = s.length();
		ensure(n);
		for (int i = 0; i < n; i++)
			data[length++] = (byte) s.charAt(i);
	}

	private void writeMulti(long v, int size)
	{
		ensure(size);
		for (int i = 0; i < size; i++)
		{
			int shift = bigEndian ? 8 * (size - 1 - i) : 8 * i;
			data[length++] = (byte) (v >>> shift);
		}
	}

	////////////////////////////////////////////////////////////////
	// Reads
	////////////////////////////////////////////////////////////////

	/** Moves the read position; 0 is the first byte. */
	public void seek(int pos)
	{
		if (pos < 0 || pos > length)
			throw new IndexOutOfBoundsException("seek " + pos + " outside 0.." + length);
		readPos = pos;
	}

	/** Bytes left between the read position and the end. */
	public int available()
	{
		return length - readPos;
	}

	private void need(int n) throws IOException
	{
		if (n > available())
			throw new EOFException("read of " + n + " bytes at " + readPos + " past end " + length);
	}

	public byte readByte() throws IOException
	{
		need(1);
		return data[readPos++];
	}

	public short readShort() throws IOException
	{
		return (short) readMulti(2);
	}

	public int readUnsignedShort() throws IOException
	{
		return (int) readMulti(2) & 0xffff;
	}

	public int readInt() throws IOException
	{
		return (int) readMulti(4);
	}

	private long readMulti(int size) throws IOException
	{
		need(size);
		long v = 0;
		for (int i = 0; i < size; i++)
		{
			int shift = bigEndian ? 8 * (size - 1 - i) : 8 * i;
			v |= (long) (data[readPos++] & 0xff) << shift;
		}
		return v;
	}

	/** Fills b completely; throws if fewer than b.length bytes are left. Returns b.length. */
	public int read(byte[] b) throws IOException
	{
		return read(b, 0, b.length);
	}

	/** Reads exactly len bytes into b at off; throws if fewer are left. Returns len. */
	public int read(byte[] b, int off, int len) throws IOException
	{
		if (off < 0 || len < 0 || off + len > b.length)
			throw new IndexOutOfBoundsException("off=" + off + " len=" + len + " size=" + b.length);
		need(len);
		System.arraycopy(data, readPos, b, off, len);
		readPos += len;
		return len;
	}
}
