// Stand-in for the host framework's files (javax.baja.file): a file or module resource that an ord names.
package javax.baja.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BAbstractFile extends BObject
{
	/**
	 * This stub builds a file straight from a java.io.File or a URL, while the host's
	 * BAbstractFile wraps a file store of the host's own file space.
	 */
	public BAbstractFile(File file)
	{
		this.file = file;
		this.url = null;
	}

	public BAbstractFile(URL url)
	{
		this.file = null;
		this.url = url;
	}

	public String getFileName()
	{
		if (file != null)
			return file.getName();
		String p = url.getPath();
		return p.substring(p.lastIndexOf('/') + 1);
	}

	public InputStream getInputStream() throws IOException
	{
		return file != null ? new FileInputStream(file) : url.openStream();
	}

	public String toString() { return file != null ? file.getPath() : url.toString(); }

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BAbstractFile.class);

	private final File file;
	private final URL url;
}
