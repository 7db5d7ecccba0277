// Stand-in for the host framework's javax.baja.lonworks.BLonNetwork: written from the project's calls.
package javax.baja.lonworks;

import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import com.tridium.lonworks.netmgmt.BLonNetmgmt;

/** A LonWorks network: its devices and device folders, its own node, net management and the wire (lonComm). */
public class BLonNetwork extends BComponent
{
	/** A context for sets that stay in the station: no propagation, no write to the device. */
	public static final Context lonNoPropagateNoWrite = BFacets.make("lonNoPropagateNoWrite", BBoolean.TRUE);

	public static final Property lonNetmgmt = newProperty(0, new BLonNetmgmt(), null);
	public static final Property lonCommConfig = newProperty(0, new BLonCommConfig(), null);
	public static final Property localLonDevice = newProperty(0, new BLocalLonDevice(), null);

	public BLonNetwork() {}

	public BLonNetmgmt getLonNetmgmt() { return (BLonNetmgmt)get(lonNetmgmt); }
	public BLonCommConfig getLonCommConfig() { return (BLonCommConfig)get(lonCommConfig); }
	public BLocalLonDevice getLocalLonDevice() { return (BLocalLonDevice)get(localLonDevice); }

	public synchronized LonComm lonComm()
	{
		if (comm == null)
			comm = new LonComm(this);
		return comm;
	}

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BLonNetwork.class);

	private LonComm comm;
}
