// Stand-in for the host framework's javax.baja.lonworks.datatypes.BDeviceData: written from the project's calls.
package javax.baja.lonworks.datatypes;

import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** What the station knows of a device: ids, address, node state, working domain index and self-documentation. */
public class BDeviceData extends BStruct
{
	/** Node states; ordinal 2 is the state of a configured device that runs its application. */
	public static final BEnumRange NODE_STATES = BEnumRange.make(new String[] { "unknown", "unconfigured", "configuredOnline", "applicationless", "hardOffline", "configuredOffline" });
	public static final int CONFIGURED_ONLINE = 2;

	public static final Property programId = newProperty(0, BProgramId.DEFAULT, null);
	public static final Property neuronId = newProperty(0, BNeuronId.DEFAULT, null);
	public static final Property subnetNodeId = newProperty(0, BSubnetNode.DEFAULT, null);
	public static final Property workingDomain = newProperty(0, 0, null);
	public static final Property nodeState = newProperty(0, BDynamicEnum.make(0, NODE_STATES), null);
	public static final Property selfDoc = newProperty(0, "", null);

	public BDeviceData() {}

	public BProgramId getProgramId() { return (BProgramId)get(programId); }
	public BNeuronId getNeuronId() { return (BNeuronId)get(neuronId); }
	public BSubnetNode getSubnetNodeId() { return (BSubnetNode)get(subnetNodeId); }
	/** The index (0 or 1) of the domain-table entry the device works in. */
	public int getWorkingDomain() { return getInt(workingDomain); }
	public BDynamicEnum getNodeState() { return (BDynamicEnum)get(nodeState); }
	public String getSelfDoc() { return getString(selfDoc); }
	public void setSelfDoc(String v) { setString(selfDoc, v, null); }

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BDeviceData.class);
}
