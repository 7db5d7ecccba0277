// Stand-in for the host framework's javax.baja.lonworks.BLonDevice: written from the project's calls.
package javax.baja.lonworks;

import javax.baja.driver.BDevice;
import javax.baja.lonworks.datatypes.BDeviceData;
import javax.baja.lonworks.datatypes.BNeuronId;
import javax.baja.lonworks.datatypes.BSubnetNode;
import javax.baja.lonworks.proxy.BLonPointDeviceExt;
import javax.baja.lonworks.util.LonFile;
import javax.baja.status.BStatus;
import javax.baja.sys.BComplex;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A LonWorks device of a network: the station's record of it (deviceData), its NVs/NCIs/CPs as
 * children, its points, and its image on the wire (getDeviceImage) that messages, files, pings
 * and resets go to.
 */
public class BLonDevice extends BDevice
{
	public static final Property deviceData = newProperty(0, new BDeviceData(), null);
	public static final Property points = newProperty(0, new BLonPointDeviceExt(), null);

	public BLonDevice() {}

	public BDeviceData getDeviceData() { return (BDeviceData)get(deviceData); }
	public BLonPointDeviceExt getPoints() { return (BLonPointDeviceExt)get(points); }

	public BSubnetNode getSubnetNodeAddress() { return getDeviceData().getSubnetNodeId(); }
	public BNeuronId getNeuronIdAddress() { return getDeviceData().getNeuronId(); }

	/** The network above this device (through device folders), or null. */
	public BLonNetwork getLonNetwork()
	{
		BComplex p = getParent();
		while (p != null && !(p instanceof BLonNetwork))
			p = p.getParent();
		return (BLonNetwork)p;
	}

	public LonComm lonComm()
	{
		BLonNetwork n = getLonNetwork();
		if (n == null)
			throw new BajaRuntimeException("Device " + getName() + " is not under a LonNetwork");
		return n.lonComm();
	}

	/** The device's image on the wire, made from deviceData on first use. */
	public synchronized LonDeviceImage getDeviceImage()
	{
		if (image == null)
			image = new LonDeviceImage(this);
		return image;
	}

	/** Opens the file with the index on the device; null when the device does not answer. */
	public LonFile getLonFileOpen(int index)
	{
		LonDeviceImage img = getDeviceImage();
		return img.isPresent() ? new LonFile(img, index) : null;
	}

	/** Resets the device; LonException when it does not answer. */
	public void reset() { getDeviceImage().reset(); }

	/** Status down when the device does not answer; otherwise not down, and the node state read from the device. */
	public void doPing()
	{
		LonDeviceImage img = getDeviceImage();
		boolean up = img.isPresent();
		setStatus(BStatus.makeDown(getStatus(), !up));
		if (up)
			getDeviceData().set(BDeviceData.nodeState, BDynamicEnum.make(img.getNodeState(), BDeviceData.NODE_STATES), null);
	}

	/** The direct children that are network variables or network configs, in slot order. */
	public BINetworkVariable[] getNetworkVariables() { return getChildren(BINetworkVariable.class); }

	/** The network variable or config with the NV index, or null. */
	public BINetworkVariable getNetworkVariable(int nvIndex)
	{
		for (BINetworkVariable nv : getNetworkVariables())
			if ((nv instanceof BNetworkVariable && ((BNetworkVariable)nv).getNvIndex() == nvIndex)
				|| (nv instanceof BNetworkConfig && ((BNetworkConfig)nv).getNvIndex() == nvIndex))
				return nv;
		return null;
	}


	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BLonDevice.class);

	private LonDeviceImage image;
}
