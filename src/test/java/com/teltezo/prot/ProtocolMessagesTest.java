/*
 * Tests explicit LON messages through a BCP session. It covers requests and unacknowledged
 * messages sent to a device image, and listeners that queue incoming messages per session until
 * CMD_GET_RESPONSE_MSGS drains them. It also covers linking a device's message tag to the local
 * LON device. Each test starts the example station, selects a device and drives its image directly
 * to send or inspect messages. Requests and answers use little-endian shorts, while listener codes
 * are sent big-endian.
 */
package com.teltezo.prot;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Path;

import javax.baja.lonworks.BLocalLonDevice;
import javax.baja.lonworks.BLonDevice;
import javax.baja.lonworks.BLonLink;
import javax.baja.lonworks.BLonNetwork;
import javax.baja.lonworks.LonDeviceImage;
import javax.baja.sys.BStation;
import javax.baja.sys.Sys;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.teltezo.TestStations;
import com.teltezo.devices.BBcpLonDevice;
import com.teltezo.messages.ExplicitMessage;
import com.teltezo.messages.MessageBuffer;
import com.tridium.lonworks.enums.BLonLinkStatus;

class ProtocolMessagesTest
{
	@TempDir
	Path home;

	private BStation station;

	@AfterEach
	void stop()
	{
		Sys.stopStation();
	}

	/** Starts the example station and opens a session on the device ("folder name", cmd 1). */
	private BcpSession open(String device) throws Exception
	{
		station = TestStations.start(home.toFile(), false);
		BcpSession s = new BcpSession(BcpSession.server(station)).login(false);
		s.sendString(BcpHandler.CMD_SET_CURDEVICE, 0, "LonNetwork " + device);
		return s;
	}

	private BBcpLonDevice dev(String path)
	{
		return (BBcpLonDevice)TestStations.get(station, "Drivers/LonNetwork/" + path);
	}

	/** Cmd 27 argument: LE code, flag, length, then the data. */
	private static byte[] msg(int code, int flag, int... data)
	{
		// Trace for msg(0x42, 1, 7, 8, 9): 42 00, 01 00, 03 00, then 07 08 09.
		ByteBuffer b = ByteBuffer.allocate(6 + data.length).order(ByteOrder.LITTLE_ENDIAN);
		b.putShort((short)code).putShort((short)flag).putShort((short)data.length);
		for (int d : data)
			b.put((byte)d);
		return b.array();
	}

	private static void listen(BcpSession s, short cmd, int code) throws Exception
	{
		// The code goes out as a big-endian TYPE_SHORT, so 0x40 is sent as 00 40.
		s.send(cmd, 0, BcpHandler.TYPE_SHORT, new byte[] { (byte)(code >> 8), (byte)code });
	}

	private static ByteBuffer drain(BcpSession s) throws Exception
	{
		// The drained answer is a message count followed, per message, by its code, its data
		// length and its data.
		return ByteBuffer.wrap(s.send(BcpHandler.CMD_GET_RESPONSE_MSGS, 0, BcpHandler.TYPE_NONE, null)).order(ByteOrder.LITTLE_ENDIAN);
	}

	@Test
	void explicitRequestIsAnsweredAndUnackedMessageAnswersCodeAndZero() throws Exception
	{
		BcpSession s = open("Floor1 Vav101");
		LonDeviceImage img = dev("Floor1/Vav101").getDeviceImage();

		// Flag 1 gets a reply of code 0x42, a length of 3 and three data bytes. Flag 0 gets only
		// code 0x43 and length 0.
		assertArrayEquals(new byte[] { 0x42, 0, 3, 0, 7, 8, 9 }, s.send(BcpHandler.CMD_SEND_EXPLICIT_MSG, 0, BcpHandler.TYPE_RAW, msg(0x42, 1, 7, 8, 9)));
		assertArrayEquals(new byte[] { 0x43, 0, 0, 0 }, s.send(BcpHandler.CMD_SEND_EXPLICIT_MSG, 0, BcpHandler.TYPE_RAW, msg(0x43, 0, 5)));
		// Both messages reached the image, and the second is stored as its code byte followed by
		// its data.
		assertEquals(2, img.getReceived().size());
		assertArrayEquals(new byte[] { 0x43, 5 }, img.getReceived().get(1));
	}

	@Test
	void registeredMessagesAreQueuedUpTo100AndDrained20AtATime() throws Exception
	{
		BcpSession s = open("Floor1 Vav101");
		LonDeviceImage img = dev("Floor1/Vav101").getDeviceImage();
		listen(s, BcpHandler.CMD_REGISTER_LON_LISTENER, 0x40);
		// 105 messages go into a queue that keeps 100.
		for (int i = 0; i < 105; i++)
			img.send(0x40, new byte[] { (byte)i });

		ByteBuffer r = drain(s);
		// Each drain answers at most 20 messages. This first entry has code 0x40 and a 1-byte
		// payload.
		assertEquals(20, r.getShort());
		assertEquals(0x40, r.getShort());
		assertEquals(1, r.getShort());
		assertEquals(5, r.get()); // the oldest five were dropped
		// Four more full drains take the remaining 80 messages, and the next drain finds the queue
		// empty.
		for (int i = 0; i < 4; i++)
			assertEquals(20, drain(s).getShort());
		assertEquals(0, drain(s).getShort());

		listen(s, BcpHandler.CMD_UNREGISTER_LON_LISTENER, 0x40);
		img.send(0x40, new byte[] { 1 });
		// After unregistering, new messages with the code are no longer queued.
		assertEquals(0, drain(s).getShort());
	}

	@Test
	void aBufferWhoseReturnCountIsNotBelowItsSizeIsDrained()
	{
		// Both constructor arguments are 5. The two queued messages come out in one call, and the
		// buffer is left empty.
		MessageBuffer buf = new MessageBuffer(5, 5);
		buf.add(new ExplicitMessage(0x40, new byte[] { 1 }));
		buf.add(new ExplicitMessage(0x41, new byte[] { 2 }));
		javax.baja.nre.util.ByteBuffer out = new javax.baja.nre.util.ByteBuffer();
		buf.getMessages(out);
		assertEquals(2, ByteBuffer.wrap(out.toByteArray()).getShort());
		assertEquals(0, buf.size());
	}

	@Test
	void gfxUnregisterPurgesTheQueuedMessagesOfTheCode() throws Exception
	{
		BcpSession s = open(". EcpVavGfx");
		LonDeviceImage img = dev("EcpVavGfx").getDeviceImage();
		listen(s, BcpHandler.CMD_REGISTER_LON_LISTENER, 0x40);
		listen(s, BcpHandler.CMD_REGISTER_LON_LISTENER, 0x41);
		img.send(0x40, new byte[] { 1 });
		img.send(0x41, new byte[] { 2 });
		// On the Gfx device, unregistering 0x40 also drops the 0x40 message already queued,
		// leaving only the 0x41 one.
		listen(s, BcpHandler.CMD_UNREGISTER_LON_LISTENER, 0x40);

		ByteBuffer r = drain(s);
		assertEquals(1, r.getShort());
		assertEquals(0x41, r.getShort());
	}

	@Test
	void messageTagLinkIsAddedAndBoundThenRebound() throws Exception
	{
		BcpSession s = open("Floor1 Vav101");
		BBcpLonDevice vav = dev("Floor1/Vav101");
		BLocalLonDevice local = ((BLonNetwork)TestStations.get(station, "Drivers/LonNetwork")).getLocalLonDevice();
		// The device is absent first, so the new link cannot bind and has to reach failed.
		vav.getDeviceImage().setPresent(false);
		// Links Vav101's msgOut to the local device's messageIn as a message-tag link.
		s.sendString(BcpHandler.CMD_LINK_TO_LOCAL_LON_DEVICE, 0, "msgOut");

		assertEquals(1, local.getLinks().length);
		BLonLink link = (BLonLink)local.getLinks()[0];
		assertTrue(link.getMessageTag());
		assertSame(vav, link.getSourceComponent());
		assertEquals("msgOut", link.getSourceSlotName());
		assertEquals("messageIn", link.getTargetSlotName());
		TestStations.waitFor(() -> link.getLinkStatus().equals(BLonLinkStatus.failed));

		vav.getDeviceImage().setPresent(true);
		// Sending the same tag again reuses the existing link, which now binds, instead of adding
		// a second link.
		s.sendString(BcpHandler.CMD_LINK_TO_LOCAL_LON_DEVICE, 0, "msgOut");
		TestStations.waitFor(() -> link.getLinkStatus().equals(BLonLinkStatus.bound));
		assertEquals(1, local.getLinks().length);
	}

	@Test
	void errorPaths() throws Exception
	{
		BcpSession s = open("Floor1 Vav101");
		BLonDevice fp = dev("Floor1/FP50020");
		LonDeviceImage img = dev("Floor1/Vav101").getDeviceImage();

		// A code registered twice queues a message once; other codes and other devices' messages are not queued.
		listen(s, BcpHandler.CMD_REGISTER_LON_LISTENER, 0x40);
		// Registering the same code twice still queues each message once.
		listen(s, BcpHandler.CMD_REGISTER_LON_LISTENER, 0x40);
		img.send(0x40, new byte[] { 1 });
		img.send(0x41, new byte[] { 2 });
		// The same code from FP50020 is not queued, because this session's device is Vav101.
		fp.getDeviceImage().send(0x40, new byte[] { 3 });
		assertEquals(1, drain(s).getShort());

		// Neither a tag that is not a message tag nor an unknown tag is linked.
		s.sendString(BcpHandler.CMD_LINK_TO_LOCAL_LON_DEVICE, 0, "nviRequest");
		s.sendString(BcpHandler.CMD_LINK_TO_LOCAL_LON_DEVICE, 0, "noTag");
		// Neither call adds a link.
		assertEquals(0, ((BLonNetwork)TestStations.get(station, "Drivers/LonNetwork")).getLocalLonDevice().getLinks().length);

		// An absent device: a request gets no answer, an unacked message is lost.
		img.setPresent(false);
		// A request to an absent device answers zero bytes. An unacked message still answers its
		// code and length 0, but nothing reaches the image.
		assertEquals(0, s.send(BcpHandler.CMD_SEND_EXPLICIT_MSG, 0, BcpHandler.TYPE_RAW, msg(0x42, 1, 7)).length);
		assertArrayEquals(new byte[] { 0x43, 0, 0, 0 }, s.send(BcpHandler.CMD_SEND_EXPLICIT_MSG, 0, BcpHandler.TYPE_RAW, msg(0x43, 0, 5)));
		assertEquals(0, img.getReceived().size());
	}
}
