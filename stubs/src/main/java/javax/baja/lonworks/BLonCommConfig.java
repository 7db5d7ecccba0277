// Stand-in for the host framework's LonWorks comm configuration of a network: written from the project's calls.
package javax.baja.lonworks;

import javax.baja.lonworks.enums.BLonRepeatTimer;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** The network adapter's name and the transmit timer of the network's messages. */
public class BLonCommConfig extends BStruct
{
	public static final Property deviceName = newProperty(0, "", null);
	public static final Property transmitTimer = newProperty(0, BLonRepeatTimer.make(0), null);

	public BLonCommConfig() {}

	public String getDeviceName() { return getString(deviceName); }
	public BLonRepeatTimer getTransmitTimer() { return (BLonRepeatTimer)get(transmitTimer); }
	public void setTransmitTimer(BLonRepeatTimer v) { set(transmitTimer, v, null); }

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BLonCommConfig.class);
}
