// Stand-in for the host framework's javax.baja.lonworks.LonMessage: written from the project's calls.
package javax.baja.lonworks;

import javax.baja.lonworks.datatypes.BSubnetNode;
import javax.baja.lonworks.io.LonInputStream;
import javax.baja.lonworks.io.LonOutputStream;

/**
 * An explicit LonWorks message: a message code and data. On the wire (its stream form) a message
 * is one unsigned code byte followed by its data. Subclasses change the stream form by overriding
 * toOutputStream, fromInputStream and toResponse.
 */
public class LonMessage
{
	public LonMessage() {}

	public LonMessage(int code, byte[] data)
	{
		this.code = code;
		this.messageData = data;
	}

	/** Marks the message as a request (it expects a response). */
	public void setRequest(boolean request) { this.request = request; }

	public int getMessageCode() { return code; }
	public byte[] getMessageData() { return messageData; }

	/** The subnet/node of the device that sent the message; null for a message built here. */
	public BSubnetNode getSourceAddress() { return sourceAddress; }
	void setSourceAddress(BSubnetNode a) { sourceAddress = a; }

	/** Writes the code byte, then the data. */
	public void toOutputStream(LonOutputStream out)
	{
		out.writeUnsigned8(code);
		out.writeByteArray(messageData == null ? new byte[0] : messageData);
	}

	/** Reads the code byte, then the rest as data. */
	public void fromInputStream(LonInputStream in) throws LonException
	{
		code = in.readUnsigned8();
		messageData = in.readByteArray();
	}

	/** The response to this request, read from the response's stream form. */
	public LonMessage toResponse(LonInputStream in) throws LonException
	{
		LonMessage m = new LonMessage();
		m.fromInputStream(in);
		return m;
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder(getClass().getSimpleName()).append(request ? " request" : "").append(" code=0x").append(Integer.toHexString(code)).append(" data=[");
		if (messageData != null)
			for (int i = 0; i < messageData.length; i++)
				sb.append(i > 0 ? " " : "").append(String.format("%02X", messageData[i] & 0xff));
		sb.append(']');
		if (sourceAddress != null)
			sb.append(" from ").append(sourceAddress);
		return sb.toString();
	}

	protected int code;
	private byte[] messageData;
	private boolean request;
	private BSubnetNode sourceAddress;
}
