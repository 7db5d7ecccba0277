// Stand-in for the host framework's javax.baja.lonworks.util.LonFile: written from the project's calls.
package javax.baja.lonworks.util;

import java.util.Arrays;

import javax.baja.lonworks.LonDeviceImage;
import javax.baja.lonworks.LonException;

/** An open file of a device, by index, read and written on the device's image until closed. */
public class LonFile
{
	public LonFile(LonDeviceImage image, int index)
	{
		this.image = image;
		this.index = index;
	}

	/** Writes the bytes at the start offset; the file grows (zero filled) as needed. */
	public void write(byte[] data, int start) throws LonException
	{
		check();
		if (start < 0)
			throw new LonException("Bad file offset " + start);
		byte[] f = image.getFile(index);
		if (f == null)
			f = new byte[0];
		if (f.length < start + data.length)
			f = Arrays.copyOf(f, start + data.length);
		System.arraycopy(data, 0, f, start, data.length);
		image.setFile(index, f);
	}

	/** Reads up to len bytes from the start offset; fewer at the end of the file. */
	public byte[] read(int start, int len) throws LonException
	{
		check();
		byte[] f = image.getFile(index);
		if (f == null)
			throw new LonException("No file " + index + " on " + image.getDevice().getName());
		if (start < 0 || len < 0 || start > f.length)
			throw new LonException("Bad file range " + start + "+" + len + " in file " + index + " of " + f.length + " bytes");
		return Arrays.copyOfRange(f, start, Math.min(f.length, start + len));
	}

	public void close() throws LonException
	{
		closed = true;
	}

	private void check() throws LonException
	{
		if (closed)
			throw new LonException("File " + index + " is closed");
		if (!image.isPresent())
			throw new LonException("No response from " + image.getDevice().getName());
	}

	private final LonDeviceImage image;
	private final int index;
	private boolean closed;
}
