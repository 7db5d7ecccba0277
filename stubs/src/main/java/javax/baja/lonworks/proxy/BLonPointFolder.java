// Stand-in for the host framework's javax.baja.lonworks.proxy.BLonPointFolder: written from the project's calls.
package javax.baja.lonworks.proxy;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BFolder;

/** A folder of proxy points under a LonWorks device's points container (folders may nest). */
public class BLonPointFolder extends BFolder
{
	public BLonPointFolder() {}

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BLonPointFolder.class);
}
