// Stand-in for the host framework's javax.baja.lonworks.BLonDeviceFolder: written from the project's calls.
package javax.baja.lonworks;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A folder of devices (and folders) under a LonNetwork. */
public class BLonDeviceFolder extends BComponent
{
	public BLonDeviceFolder() {}

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BLonDeviceFolder.class);
}
