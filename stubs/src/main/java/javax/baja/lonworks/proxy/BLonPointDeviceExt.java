// Stand-in for the host framework's javax.baja.lonworks.proxy.BLonPointDeviceExt: written from the project's calls.
package javax.baja.lonworks.proxy;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** The "points" container of a LonWorks device: it holds the device's proxy points and point folders. */
public class BLonPointDeviceExt extends BComponent
{
	public BLonPointDeviceExt() {}

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BLonPointDeviceExt.class);
}
