/*
 * Lets protocol tests call a BcpHandler directly, one request at a time, with no socket. The
 * constructor builds and registers the handler, send frames each request and strips the response
 * header, and close unregisters it. A session therefore belongs in try-with-resources.
 */
package com.teltezo.prot;

import java.io.IOException;
import java.lang.reflect.Field;

import javax.baja.nre.util.ByteBuffer;
import javax.baja.sys.BComponent;
import javax.baja.sys.BStation;

/**
 * Drives a BcpHandler the way ClientThread does for one connection (behind the licence check,
 * which refuses every socket here): request headers from ClientThread.makeHeader, the handler
 * registered in ClientThread's handler list, the server's own IServerUpdates.
 */
public class BcpSession implements AutoCloseable
{
	public final BBcpServer server;
	public final BcpHandler handler;
	/**
	 * Numbers the requests in order, one more per send.
	 */
	private short seq = 7018;

	public BcpSession(BBcpServer server) throws Exception
	{
		this.server = server;
		// Reads the server's private m_sThread through reflection; it is the IServerUpdates the
		// handler reports to.
		Field f = BBcpServer.class.getDeclaredField("m_sThread");
		f.setAccessible(true);
		handler = new BcpHandler(ClientThread.getHandlers(), server.getMaxClients(), (IServerUpdates)f.get(server));
		ClientThread.getHandlers().add(handler);
	}

	/** The BBcpServer of a started example station, wherever the upgrade has put it. */
	public static BBcpServer server(BStation station)
	{
		BComponent services = (BComponent)station.get("Services");
		Object s = services.get("BcpServer");
		// A station without Services/BcpServer keeps the server inside the WizardService; if
		// neither exists, null is returned.
		if (s == null)
			s = ((BComponent)services.get("WizardService")).get("WizardService_LonLegacy");
		return (BBcpServer)s;
	}

	/** Logs in with the server's current code (command 0); param bit 0 selects extended headers. */
	public BcpSession login(boolean extended) throws IOException
	{
		send(BcpHandler.CMD_AUTHENTICATE, extended ? 1 : 0, BcpHandler.TYPE_STRING, String.valueOf(server.getCode()).getBytes());
		return this;
	}

	public String sendString(short cmd, int param, String arg) throws IOException
	{
		// ISO-8859-1 maps every byte to one char, so binary counts and lengths in the answer
		// survive for byte-wise comparison.
		return new String(send(cmd, param, BcpHandler.TYPE_STRING, arg.getBytes()), "ISO-8859-1");
	}

	/** Sends one request and answers the response body; the response header is checked. */
	public byte[] send(short cmd, int param, int argType, byte[] arg) throws IOException
	{
		int kind = handler.getHeaderIndex();
		int hdrLen = BcpHandler.POS_ARGVAL[kind];
		ByteBuffer hdr = ClientThread.makeHeader(kind, cmd, seq++, (short)param, (short)argType, arg == null ? 0 : arg.length);
		ByteBuffer rsp = new ByteBuffer();
		rsp.setBigEndian(false);
		// hdrLen zero bytes are reserved at the front of the response for the handler's header; a
		// response of hdrLen + 6 bytes returns a 6-byte body.
		rsp.write(new byte[hdrLen], 0, hdrLen);
		int next = handler.processInput(hdr, arg == null || arg.length == 0 ? null : new ByteBuffer(arg.clone()), true, rsp);
		// The header kind the handler returns is kept for the next request, so a login that
		// selects extended headers changes how every later request is framed.
		handler.setHeaderIndex(next);
		byte[] body = new byte[rsp.getLength() - hdrLen];
		System.arraycopy(rsp.getBytes(), hdrLen, body, 0, body.length);
		return body;
	}

	public void close()
	{
		ClientThread.getHandlers().remove(handler);
	}
}
