/*
 * Starts the example station for each test and keeps the two devices and their handle strings,
 * which request arguments embed. One test adds a link through command 49 as a job, lists it from
 * both ends by name and by NV index, and removes it. Another does the same through the server's
 * BBcpLinkManager actions, whose listings reach only stdout. The last covers a service type with
 * no link type, a failing bind, and a link that is not a LonLink.
 */
package com.teltezo.prot;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import javax.baja.job.BJob;
import javax.baja.job.BJobService;
import javax.baja.job.BJobState;
import javax.baja.lonworks.BLonDevice;
import javax.baja.lonworks.BLonLink;
import javax.baja.lonworks.enums.BLonLinkType;
import javax.baja.naming.BOrd;
import javax.baja.nre.util.ByteBuffer;
import javax.baja.sys.BLink;
import javax.baja.sys.BStation;
import javax.baja.sys.Sys;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.teltezo.TestStations;
import com.tridium.lonworks.enums.BLonLinkStatus;

/** Links FP50020.nvoFP01 (NV 16, node 1/11) to Vav101.nviFlowOverride (NV 1, node 1/10). */
class NvLinksTest
{
	@TempDir
	Path home;
	BStation station;
	BLonDevice vav, fp;
	String v, f;

	@BeforeEach
	void start() throws Exception
	{
		station = TestStations.start(home.toFile(), true);
		vav = (BLonDevice)TestStations.get(station, "Drivers/LonNetwork/Floor1/Vav101");
		fp = (BLonDevice)TestStations.get(station, "Drivers/LonNetwork/Floor1/FP50020");
		// Handles are strings here; they go into request arguments and, for a BLink, into an ord
		// after h:.
		v = (String)vav.getHandle();
		f = (String)fp.getHandle();
	}

	@AfterEach
	void stop()
	{
		Sys.stopStation();
	}

	/** Shorts (Integer), length-prefixed strings and raw bytes, little-endian as the protocol answers, or big-endian. */
	static byte[] bytes(boolean le, Object... fields)
	{
		// For example, bytes(true, 1, "ab") gives 01 00 02 00 61 62; byte arrays are copied as
		// they are, with no length before them.
		ByteBuffer b = new ByteBuffer();
		b.setBigEndian(!le);
		for (Object o : fields)
		{
			if (o instanceof Integer)
				b.writeShort((Integer)o);
			else if (o instanceof String)
			{
				b.writeShort(((String)o).length());
				b.writeBytes((String)o);
			}
			else
				b.write((byte[])o, 0, ((byte[])o).length);
		}
		return b.toByteArray();
	}

	/** One link entry of command 49 (FP50020 NV 16 to Vav101 NV 1) with a service type. */
	byte[] add(int serviceType)
	{
		// A count of 1 leads the entry: source handle and NV 16, destination handle and NV 1, the
		// service type, then six zero shorts.
		return bytes(true, 1, f, 16, v, 1, serviceType, 0, 0, 0, 0, 0, 0);
	}

	BcpSession session() throws Exception
	{
		BcpSession s = new BcpSession(BcpSession.server(station)).login(false);
		s.sendString(BcpHandler.CMD_SET_PLUGIN_CONTEXT, 0, "LonNetwork Floor1 Vav101 1 plugin 207");
		return s;
	}

	BJob job(byte[] answer) throws Exception
	{
		ByteBuffer b = new ByteBuffer(answer);
		b.setBigEndian(false);
		// The answer starts with a little-endian, length-prefixed job handle; resolved as a
		// station ord it must be a job under the job service. Waiting until it completes makes the
		// link assertions run only after it ends.
		String h = BceDevice.readStringElement(b);
		BJob job = (BJob)BOrd.make("station:|h:" + h).resolve().get();
		assertSame(BJobService.getService(), job.getParent());
		TestStations.waitFor(() -> job.getJobState().isComplete());
		return job;
	}

	@Test
	void addListHubsAndTargetsByNameAndIndexThenRemove() throws Exception
	{
		try (BcpSession s = session())
		{
			BJob job = job(s.send(BcpHandler.CMD_LINKS_ADD, 0, BcpHandler.TYPE_RAW, add(0)));
			assertEquals(BJobState.success, job.getJobState());
			BLonLink link = (BLonLink)vav.getLinks()[0];
			// Service type 0 gives a critical link that ends bound.
			assertEquals(BLonLinkType.critical, link.getLinkType());
			assertEquals(BLonLinkStatus.bound, link.getLinkStatus());

			// Each listing answers a count, then subnet, node and NV name for every entry; the
			// WITH_INDEX commands append the NV index. Their argument puts a big-endian handle
			// before the NV index or the raw name.
			assertArrayEquals(bytes(true, 1, 1, 11, "nvoFP01"), s.send(BcpHandler.CMD_GET_NV_HUBS, 0, BcpHandler.TYPE_STRING, "nviFlowOverride".getBytes()));
			assertArrayEquals(bytes(true, 1, 1, 10, "nviFlowOverride"),
				s.send(BcpHandler.CMD_GET_NV_TARGETS, 0, BcpHandler.TYPE_STRING + 100, bytes(false, f, "nvoFP01".getBytes())));
			assertArrayEquals(bytes(true, 1, 1, 11, "nvoFP01", 16), s.send(BcpHandler.CMD_GET_NV_HUBS_WITH_INDEX, 0, BcpHandler.TYPE_SHORT + 100, bytes(false, v, 1)));
			assertArrayEquals(bytes(true, 1, 1, 10, "nviFlowOverride", 1), s.send(BcpHandler.CMD_GET_NV_TARGETS_WITH_INDEX, 0, BcpHandler.TYPE_SHORT + 100, bytes(false, f, 16)));

			// Removing answers an empty string, which is a single zero short.
			assertArrayEquals(bytes(true, ""), s.send(BcpHandler.CMD_LINKS_REMOVE, 0, BcpHandler.TYPE_RAW, bytes(true, 1, f, 16, v, 1)));
			assertEquals(0, vav.getLinks().length);
		}
	}

	@Test
	void linkManagerActionsOfTheServer() throws Exception
	{
		BBcpLinkManager lm = BcpSession.server(station).getLinkManager();
		BBcpLinkParams p = new BBcpLinkParams();
		p.setSrcDeviceHandle(f);
		p.setSrcNvIndex(16);
		p.setDstDeviceHandle(v);
		p.setDstNvIndex(1);
		p.setSrcDeviceHandle1(f);
		p.setSrcNvIndex1(16);
		p.setDstDeviceHandle1(f);
		p.setDstNvIndex1(15);
		// Two pairs: FP50020 NV 16 to Vav101 NV 1, and FP50020 NV 16 to its own NV 15, seen as
		// nviFP01; the action binds directly, so no job is left.
		lm.addLink(p);
		BLonLink link = (BLonLink)vav.getLinks()[0];
		assertEquals(BLonLinkType.standard, link.getLinkType());
		assertEquals(BLonLinkStatus.bound, link.getLinkStatus());
		assertEquals("nviFP01", fp.getLinks()[0].getTargetSlotName());
		assertEquals(0, BJobService.getService().getChildren(BJob.class).length);

		PrintStream out = System.out;
		ByteArrayOutputStream seen = new ByteArrayOutputStream();
		// getHubs and getTargets only print their results, so stdout is captured and then restored
		// in finally even if an action throws.
		System.setOut(new PrintStream(seen, true));
		try
		{
			BBcpLinkParams t = new BBcpLinkParams();
			t.setSrcDeviceHandle(v);
			t.setSrcNvIndex(1);
			lm.getHubs(t);
			t.setSrcDeviceHandle(f);
			t.setSrcNvIndex(16);
			lm.getTargets(t);
		}
		finally
		{
			System.setOut(out);
		}
		assertTrue(seen.toString().contains("adding to link node: 1/11,nvoFP01,16"), seen.toString());
		assertTrue(seen.toString().contains("adding to link node: 1/10,nviFlowOverride,1"), seen.toString());
		assertTrue(seen.toString().contains("adding to link node: 1/11,nviFP01,15"), seen.toString());

		// removeLink takes away both links added from the same params.
		lm.removeLink(p);
		assertEquals(0, vav.getLinks().length + fp.getLinks().length);
	}

	@Test
	void unknownServiceTypeUnboundLinksAndLinksThatAreNoLonLinks() throws Exception
	{
		try (BcpSession s = session())
		{
			// request/response (3) has no link type
			assertArrayEquals(bytes(true, ""), s.send(BcpHandler.CMD_LINKS_ADD, 0, BcpHandler.TYPE_RAW, add(3)));
			assertEquals(0, vav.getLinks().length + BJobService.getService().getChildren(BJob.class).length);

			// FP50020 is off the wire: the bind fails, and by index only bound links are listed
			fp.getDeviceImage().setPresent(false);
			// With FP50020 not present, the add still starts a job, which ends as failed.
			assertEquals(BJobState.failed, job(s.send(BcpHandler.CMD_LINKS_ADD, 0, BcpHandler.TYPE_RAW, add(2))).getJobState());
			assertArrayEquals(bytes(true, 0), s.send(BcpHandler.CMD_GET_NV_HUBS_WITH_INDEX, 0, BcpHandler.TYPE_SHORT + 100, bytes(false, v, 1)));

			// by name every LonLink is listed, and a plain link is neither written nor counted
			vav.add(null, new BLink(BOrd.make("h:" + f), "nviFP01", "nviFlowOverride", false));
			assertArrayEquals(bytes(true, 1, 1, 11, "nvoFP01"), s.send(BcpHandler.CMD_GET_NV_HUBS, 0, BcpHandler.TYPE_STRING, "nviFlowOverride".getBytes()));
			// The plain BLink runs from FP50020.nviFP01, so the targets listed for that NV count
			// 0.
			assertArrayEquals(bytes(true, 0), s.send(BcpHandler.CMD_GET_NV_TARGETS, 0, BcpHandler.TYPE_STRING + 100, bytes(false, f, "nviFP01".getBytes())));
		}
	}
}
