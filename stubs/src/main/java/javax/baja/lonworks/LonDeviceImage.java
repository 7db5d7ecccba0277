// Stand-in for a LonWorks device on the wire (the host talks to real devices): written for the project's calls.
package javax.baja.lonworks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.baja.lonworks.datatypes.BDeviceData;
import javax.baja.lonworks.datatypes.BDomainId;
import javax.baja.lonworks.datatypes.BNeuronId;
import javax.baja.lonworks.datatypes.BProgramId;
import javax.baja.lonworks.datatypes.BSubnetNode;

/**
 * What a device holds on the wire: NV/CP bytes by key ("nv:<index>", "cp:<name>"), files by
 * index, a two-entry domain table (domain id, subnet, node), neuron id, program id, node state
 * and presence. A device that is absent answers nothing: reads, writes and requests throw
 * LonException. It answers an explicit request with a response of the request's code and data,
 * and can send unsolicited messages to the listeners of its network.
 * Made by BLonDevice.getDeviceImage from the station's record of the device.
 */
public class LonDeviceImage
{
	LonDeviceImage(BLonDevice device)
	{
		this.device = device;
		BDeviceData dd = device.getDeviceData();
		neuronId = dd.getNeuronId();
		programId = dd.getProgramId();
		int st = dd.getNodeState().getOrdinal();
		// The node state is taken from the station's record, and ordinal 0 is imaged as configured
		// online, whereas a real device reports the state it is actually in.
		nodeState = st == 0 ? BDeviceData.CONFIGURED_ONLINE : st;
		BLonNetwork net = device.getLonNetwork();
		domainIds[0] = net == null ? BDomainId.DEFAULT : net.getLonNetmgmt().getDomainId();
		domainIds[1] = BDomainId.DEFAULT;
		subnets[0] = dd.getSubnetNodeId().getSubnetId();
		nodes[0] = dd.getSubnetNodeId().getNodeId();
	}

	public BLonDevice getDevice() { return device; }

	public synchronized boolean isPresent() { return present; }
	public synchronized void setPresent(boolean v) { present = v; }

////////////////////////////////////////////////////////////////
// Values
////////////////////////////////////////////////////////////////

	/** A copy of the bytes of an NV or CP, or null when the image has no entry for the key. */
	public synchronized byte[] read(String key) throws LonException
	{
		check();
		byte[] b = values.get(key);
		return b == null ? null : b.clone();
	}

	public synchronized void write(String key, byte[] data) throws LonException
	{
		check();
		values.put(key, data.clone());
	}

////////////////////////////////////////////////////////////////
// Files
////////////////////////////////////////////////////////////////

	/** A copy of the file with the index, or null when there is none. */
	public synchronized byte[] getFile(int index)
	{
		byte[] b = files.get(index);
		return b == null ? null : b.clone();
	}

	public synchronized void setFile(int index, byte[] data) { files.put(index, data.clone()); }

////////////////////////////////////////////////////////////////
// Identity and address
////////////////////////////////////////////////////////////////

	public synchronized BNeuronId getNeuronId() { return neuronId; }
	public synchronized void setNeuronId(BNeuronId v) { neuronId = v; }
	public synchronized BProgramId getProgramId() { return programId; }
	public synchronized void setProgramId(BProgramId v) { programId = v; }
	public synchronized int getNodeState() { return nodeState; }
	public synchronized void setNodeState(int v) { nodeState = v; }

	/** Entry 0 or 1 of the domain table. */
	public synchronized BDomainId getDomainId(int i) { return domainIds[i]; }
	public synchronized int getSubnetId(int i) { return subnets[i]; }
	public synchronized int getNodeId(int i) { return nodes[i]; }

	public synchronized void setDomain(int i, BDomainId id, int subnet, int node)
	{
		domainIds[i] = id;
		subnets[i] = subnet;
		nodes[i] = node;
	}

	/** The source address of this device's messages: its subnet/node in domain entry 0. */
	public synchronized BSubnetNode getSubnetNode() { return BSubnetNode.make(subnets[0], nodes[0]); }

////////////////////////////////////////////////////////////////
// Messages
////////////////////////////////////////////////////////////////

	/** The number of resets since the image was made. */
	public synchronized int getResetCount() { return resets; }

	synchronized void reset() throws LonException
	{
		check();
		resets++;
	}

	/** Answers a request (code byte + data) with a response of the same code and data. */
	byte[] answer(byte[] request) throws LonException
	{
		receive(request);
		// A real device builds its own response. To a network-management request it answers with a
		// success or failure code that differs from the request code. Here every answered request
		// comes back unchanged under its own code.
		int code = request[0] & 0xff;
		byte[] rsp = new byte[request.length];
		rsp[0] = (byte)code;
		System.arraycopy(request, 1, rsp, 1, request.length - 1);
		return rsp;
	}

	/** Takes a message (code byte + data) off the wire. */
	synchronized void receive(byte[] msg) throws LonException
	{
		check();
		if (msg.length == 0)
			throw new LonException("Empty message to " + device.getName());
		received.add(msg.clone());
	}

	/** The messages received so far, each as code byte + data. */
	public synchronized List<byte[]> getReceived() { return new ArrayList<>(received); }

	/**
	 * Sends an unsolicited message from this device to the listeners of its network registered for
	 * the code. An absent device sends nothing; answers whether the message went out.
	 */
	public boolean send(int code, byte[] data)
	{
		BLonNetwork net = device.getLonNetwork();
		if (!isPresent() || net == null)
			return false;
		LonMessage m = new LonMessage(code, data == null ? new byte[0] : data.clone());
		m.setSourceAddress(getSubnetNode());
		net.lonComm().deliver(this, m);
		return true;
	}

	private void check() throws LonException
	{
		if (!present)
			throw new LonException("No response from " + device.getName());
	}

	private final BLonDevice device;
	private boolean present = true;
	private final Map<String, byte[]> values = new HashMap<>();
	private final Map<Integer, byte[]> files = new HashMap<>();
	private BNeuronId neuronId;
	private BProgramId programId;
	private int nodeState;
	private final BDomainId[] domainIds = new BDomainId[2];
	private final int[] subnets = new int[2], nodes = new int[2];
	private int resets;
	private final List<byte[]> received = new ArrayList<>();
}
