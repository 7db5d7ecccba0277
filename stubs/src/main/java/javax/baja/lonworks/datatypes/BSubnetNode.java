// Stand-in for the host framework's javax.baja.lonworks.datatypes.BSubnetNode: written from the project's calls.
package javax.baja.lonworks.datatypes;

import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A subnet/node address in a domain: subnet 1-255, node 1-127 (0 means not assigned). Text form "subnet/node". */
public final class BSubnetNode extends BSimple
{
	public static final BSubnetNode DEFAULT = new BSubnetNode(0, 0);

	public static BSubnetNode make(int subnetId, int nodeId)
	{
		if (subnetId < 0 || subnetId > 255 || nodeId < 0 || nodeId > 127)
			throw new IllegalArgumentException("Bad subnet/node " + subnetId + "/" + nodeId);
		return new BSubnetNode(subnetId, nodeId);
	}

	private BSubnetNode(int subnetId, int nodeId)
	{
		this.subnetId = subnetId;
		this.nodeId = nodeId;
	}

	public int getSubnetId() { return subnetId; }
	public int getNodeId() { return nodeId; }

	public String toString() { return subnetId + "/" + nodeId; }

	public boolean equals(Object o) { return o instanceof BSubnetNode && ((BSubnetNode)o).subnetId == subnetId && ((BSubnetNode)o).nodeId == nodeId; }
	public int hashCode() { return subnetId * 256 + nodeId; }

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BSubnetNode.class);

	private final int subnetId, nodeId;
}
