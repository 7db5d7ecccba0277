// Stand-in for the host framework's LonWorks comm object (what lonComm() answers): written from the project's calls.
package javax.baja.lonworks;

import java.util.ArrayList;
import java.util.List;

import javax.baja.lonworks.datatypes.BNeuronId;
import javax.baja.lonworks.io.LonInputStream;
import javax.baja.lonworks.io.LonOutputStream;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;

/**
 * The wire of one LonWorks network. A message addressed to a neuron id goes to the device image
 * (see LonDeviceImage) of the device under the network whose image has that neuron id; images
 * send unsolicited messages to the listeners registered for their code.
 */
public class LonComm
{
	LonComm(BLonNetwork network) { this.network = network; }

	/** Sends a request and answers the device's response; FailedResponseException when no device answers. */
	public LonMessage sendRequest(BNeuronId address, LonMessage request) throws LonException
	{
		LonDeviceImage img = find(address);
		if (img == null || !img.isPresent())
			throw new FailedResponseException("No response from " + address);
		byte[] rsp = img.answer(toBytes(request));
		LonMessage m = request.toResponse(new LonInputStream(rsp));
		m.setSourceAddress(img.getSubnetNode());
		return m;
	}

	/** Sends a message that expects no acknowledgement: a message to an absent or unknown device is lost. */
	public void sendUnacknowledged(BNeuronId address, LonMessage msg) throws LonException
	{
		byte[] b = toBytes(msg);
		LonDeviceImage img = find(address);
		if (img != null && img.isPresent())
			img.receive(b);
	}

	/** Registers a listener for the messages of a code; a non-null device only lets that device's messages through. */
	public void registerLonListener(LonListener listener, int code, BLonDevice device, Context cx)
	{
		synchronized (regs) { regs.add(new Reg(listener, code, device)); }
	}

	public void unregisterLonListener(LonListener listener, int code, BLonDevice device)
	{
		synchronized (regs) { regs.removeIf(r -> r.listener == listener && r.code == code && r.device == device); }
	}

	/** Hands an unsolicited message of a device image to the listeners of its code. */
	void deliver(LonDeviceImage from, LonMessage msg)
	{
		List<Reg> l;
		synchronized (regs) { l = new ArrayList<>(regs); }
		for (Reg r : l)
			if (r.code == msg.getMessageCode() && (r.device == null || r.device == from.getDevice()))
				r.listener.receiveLonMessage(msg);
	}

	private static byte[] toBytes(LonMessage msg)
	{
		LonOutputStream out = new LonOutputStream();
		msg.toOutputStream(out);
		return out.toByteArray();
	}

	/** The image with the neuron id among the devices under the network (folders included). */
	private LonDeviceImage find(BNeuronId address)
	{
		for (BLonDevice d : devicesBelow(network, new ArrayList<>()))
			if (d.getDeviceImage().getNeuronId().equals(address))
				return d.getDeviceImage();
		return null;
	}

	/** The LonWorks devices below a component, in folders too. */
	public static List<BLonDevice> devicesBelow(BComponent c, List<BLonDevice> out)
	{
		for (BComponent k : c.getChildComponents())
		{
			if (k instanceof BLonDevice)
				out.add((BLonDevice)k);
			else
				devicesBelow(k, out);
		}
		return out;
	}

	private static final class Reg
	{
		Reg(LonListener listener, int code, BLonDevice device)
		{
			this.listener = listener;
			this.code = code;
			this.device = device;
		}

		final LonListener listener;
		final int code;
		final BLonDevice device;
	}

	private final BLonNetwork network;
	private final List<Reg> regs = new ArrayList<>();
}
