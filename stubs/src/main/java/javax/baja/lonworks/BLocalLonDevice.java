// Stand-in for the host framework's javax.baja.lonworks.BLocalLonDevice: written from the project's calls.
package javax.baja.lonworks;

import javax.baja.sys.Action;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** The station's own node on the network. Message-tag links of devices target its messageIn slot. */
public class BLocalLonDevice extends BLonDevice
{
	public static final Property selfDoc = newProperty(0, "", null);
	public static final Action messageIn = newAction(Flags.HIDDEN, null);

	public BLocalLonDevice() {}

	public String getSelfDoc() { return getString(selfDoc); }

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BLocalLonDevice.class);
}
