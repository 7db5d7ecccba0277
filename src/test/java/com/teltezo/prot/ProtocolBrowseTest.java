/*
 * Starts the example station for each test and opens sessions whose plug-in context fixes the
 * device and the protocol version. ext prefixes a device handle for extended arguments, and tree
 * lays out command 42's little-endian argument. Rec parses each answer field by field in
 * little-endian order and asserts nothing is left over. A field added, dropped or resized in a
 * record therefore fails the test even when the checked values match.
 */
package com.teltezo.prot;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.baja.lonworks.BLonDevice;
import javax.baja.lonworks.datatypes.BDeviceData;
import javax.baja.nre.util.ByteBuffer;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BStation;
import javax.baja.sys.Sys;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.teltezo.TestStations;

/** Commands 2, 3, 23 (device and LMO records) and 21, 22, 34, 42 (browsing the network). */
class ProtocolBrowseTest
{
	@TempDir
	Path home;

	private BStation station;

	@BeforeEach
	void start() throws Exception
	{
		station = TestStations.start(home.toFile(), false);
	}

	@AfterEach
	void stop()
	{
		Sys.stopStation();
	}

	/** A session with a plug-in context on the device ("folder dev") at the version. */
	private BcpSession session(String device, int version) throws Exception
	{
		BcpSession s = new BcpSession(BcpSession.server(station)).login(false);
		s.sendString(BcpHandler.CMD_SET_PLUGIN_CONTEXT, 0, "LonNetwork " + device + " 1 BcpTest " + version);
		return s;
	}

	private BLonDevice dev(String path)
	{
		return (BLonDevice)TestStations.get(station, "Drivers/LonNetwork/" + path);
	}

	/** An extended argument: the device's handle, length-prefixed (big-endian), before the value. */
	private static ByteBuffer ext(BComponent dev)
	{
		ByteBuffer a = new ByteBuffer();
		// With a null device the buffer stays empty, so lmo writes only the index and leaves
		// TYPE_OFFSET_EXT out of the type.
		if (dev != null)
		{
			a.writeShort(dev.getHandle().toString().length());
			a.writeBytes(dev.getHandle().toString());
		}
		return a;
	}

	/** Command 3 or 23 for the LMO, on the current device or (extended) on another one. */
	private static Rec lmo(BcpSession s, short cmd, BComponent dev, int index) throws Exception
	{
		ByteBuffer a = ext(dev);
		a.writeShort(index);
		return new Rec(s.send(cmd, 0, BcpHandler.TYPE_SHORT + (dev == null ? 0 : BcpHandler.TYPE_OFFSET_EXT), a.toByteArray()));
	}

	private static int state(BcpSession s, BComponent dev) throws Exception
	{
		byte[] r = dev == null ? s.send(BcpHandler.CMD_GET_DEVICE_STATE, 0, BcpHandler.TYPE_NONE, null)
			: s.send(BcpHandler.CMD_GET_DEVICE_STATE, 0, BcpHandler.TYPE_OFFSET_EXT, ext(dev).toByteArray());
		// The state is the first short of the answer; the rest is not read.
		return new Rec(r).b.getShort();
	}

	/** Command 21: the names in the device records, each read to its end. */
	private static List<String> devices(BcpSession s, String arg) throws Exception
	{
		// The answer is a count, then each device record behind its own length. Field 5 of
		// device() is the name, after state, commissioned, LMO count, subnet.node and pid; lists()
		// only consumes the rest.
		Rec r = new Rec(s.sendString(BcpHandler.CMD_GET_DEVICES, 0, arg).getBytes(StandardCharsets.ISO_8859_1));
		List<String> names = new ArrayList<>();
		for (int n = r.b.getShort(); n > 0; n--)
		{
			Rec d = new Rec(r.str(r.b.getShort()).getBytes(StandardCharsets.ISO_8859_1));
			names.add(d.device().split(" ")[5]);
			d.lists();
		}
		// Nothing may follow the last record.
		assertFalse(r.b.hasRemaining());
		return names;
	}

	/** Command 42 (little-endian arguments). */
	private static String tree(BcpSession s, int root, String start, String include, String vendors, int local, int depth)
		throws Exception
	{
		ByteBuffer a = new ByteBuffer();
		a.setBigEndian(false);
		a.writeShort(root);
		for (String t : new String[] { start, include, vendors })
		{
			a.writeShort(t.length());
			a.writeBytes(t);
		}
		a.writeShort(local);
		a.writeShort(depth);
		return new String(s.send(BcpHandler.CMD_GET_NETWORK_TREE, 0, BcpHandler.TYPE_RAW, a.toByteArray()), StandardCharsets.ISO_8859_1);
	}

	/** "level name" of each tree line. */
	private static List<String> levels(String tree)
	{
		List<String> l = new ArrayList<>();
		for (String line : tree.split("\n"))
			l.add(line.split("\f")[0] + " " + line.split("\f", -1)[3]);
		return l;
	}

	@Test
	void deviceRecordHasTheFieldsOfTheSessionVersion() throws Exception
	{
		// A version 1 session gets this older layout: little-endian shorts followed by the strings
		// back to back, with no separators.
		ByteBuffer v203 = new ByteBuffer();
		v203.setBigEndian(false);
		for (int v : new int[] { 4, 1, 2, 16, 6, 12 })
			v203.writeShort(v);
		v203.writeBytes("9000010A01040101Vav10104000000010A");
		assertArrayEquals(v203.toByteArray(), session("Floor1 Vav101", 1).send(BcpHandler.CMD_GET_DEVICE, 0, BcpHandler.TYPE_NONE, null));

		// from 205 on: subnet/node, path, handle and the node's CPs, NCIs and NVs (here from the V3 template)
		Rec g = new Rec(session(". EcpVavGfx", 207).send(BcpHandler.CMD_GET_DEVICE, 0, BcpHandler.TYPE_NONE, null));
		// The path is empty here, which leaves two spaces before the handle.
		assertEquals("3 1 2 1.12 9000B10C0A120401 EcpVavGfx 04000000010C  " + dev("EcpVavGfx").getHandle(), g.device());
		assertEquals(List.of("cp:UCPTdst=3 25 10 25", "nv:nvoHwI14=", "nv:nvoVn17=", "nv:nviModify=", "nv:nvoWrI114=", "nv:nvoSmI15=", "nv:nvoHwO16=",
			"nv:nvoVn814=", "nv:nvoVn1521=", "nv:nvoVn2228=", "nv:nvoVn2935=", "nv:nvoVe127="), g.lists());
	}

	@Test
	void lmoRecordsOfGfxOtherModelAndFreeProg() throws Exception
	{
		BcpSession s = session(". EcpVavGfx", 207);
		// command 3 before any command 2; the LMO is named by the template's self-doc
		Rec g = lmo(s, BcpHandler.CMD_GET_LMO, null, 1);
		assertEquals("8010 Vav", g.lmo());
		assertEquals(List.of("cp:Kfactor=1.0", "nci:nciCn17=", "nci:nciCn814=", "nci:nciCn1521=", "nci:nciCn2228=", "nci:nciCe131=", "nv:nviFP01=",
			"nv:nvoFP01=", "nvcp:SCPTnvType", "nv:nvoFP02=", "nv:nviFlowCalib="), g.lists());

		Rec v = lmo(s, BcpHandler.CMD_GET_LMO, dev("Floor1/Vav101"), 1);
		assertEquals("8010 Vav", v.lmo());
		List<String> all = v.lists();
		// Vav101's LMO 1 has 144 entries: entry 20 is a CP with value 0, and the last two are an
		// NCI and the NV.
		assertEquals(144, all.size());
		assertEquals("cp:UCPTlearnedComModule=0", all.get(20));
		assertTrue(all.get(142).startsWith("nci:SCPTsetPnts="));
		assertEquals("nv:nviFlowOverride=0", all.get(143));
		// the interface alone: no values, and CPs only for a free-programming LMO
		Rec vi = lmo(s, BcpHandler.CMD_GET_LMO_INTERFACE, dev("Floor1/Vav101"), 1);
		assertEquals("8010 Vav", vi.lmo());
		assertEquals(List.of("nci:SetPnts=", "nv:nviFlowOverride="), vi.lists());
		Rec f = lmo(s, BcpHandler.CMD_GET_LMO_INTERFACE, dev("Floor1/FP50020"), 1);
		assertEquals("20100 FreeProg", f.lmo());
		List<String> fl = f.lists();
		assertEquals(List.of("cp:dummy0=", "cp:dummy1=", "cp:dummy2=", "cp:dummy3=", "cp:dummy4=", "cp:FpValidIOType=0", "nv:nvoTimeDate="),
			fl.subList(0, 7));
		// FreeProg's interface starts with its CPs, some carrying a value, and has 24 entries in
		// all.
		assertEquals(24, fl.size());
	}

	@Test
	void devicesFoldersAndStatesOfTheNetwork() throws Exception
	{
		BcpSession s = session("Floor1 Vav101", 207);
		// "sub" lists the devices directly in the given folder; "pid" lists those whose program id
		// is among the ones given.
		assertEquals(List.of("Vav101", "FP50020"), devices(s, "sub /Floor1"));
		assertEquals(List.of("localLonDevice", "EcpVavGfx"), devices(s, "sub /"));
		assertEquals(List.of("Vav101", "EcpVavGfx"), devices(s, "pid 9000B10C0A120401 9000010A01040101"));
		// Folders answer a count, then each length-prefixed name: the bytes 1 0 6 0 then Floor1
		// are one folder of six characters, and Floor1 itself answers a zero count.
		assertEquals("\1\0\6\0Floor1", s.sendString(BcpHandler.CMD_GET_FOLDERS, 0, "/"));
		assertEquals("\0\0", s.sendString(BcpHandler.CMD_GET_FOLDERS, 0, "/Floor1"));

		BLonDevice vav = dev("Floor1/Vav101");
		// The current device reports 4 and EcpVavGfx 3. Once Vav101 is marked absent and pinged it
		// reports 6, and a nodeState of 1 turns that into 2.
		assertEquals(4, state(s, null));
		assertEquals(3, state(s, dev("EcpVavGfx")));
		vav.getDeviceImage().setPresent(false);
		vav.doPing();
		assertEquals(6, state(s, null));
		vav.getDeviceData().set(BDeviceData.nodeState, BDynamicEnum.make(1, BDeviceData.NODE_STATES));
		assertEquals(2, state(s, null));
	}

	@Test
	void networkTreeFollowsItsArguments() throws Exception
	{
		BcpSession s = session("Floor1 Vav101", 207);
		// Root 1 at depth 1 gives the root line at level 0 with an empty name, then its children
		// at level 1.
		assertEquals(List.of("0 ", "1 Services", "1 Drivers"), levels(tree(s, 1, "", "", "", 0, 1)));
		String floor = TestStations.get(station, "Drivers/LonNetwork/Floor1").getHandle().toString();
		// Starting at Floor1's handle with the type filter lists only its devices, at level 1.
		assertEquals(List.of("1 Vav101", "1 FP50020"), levels(tree(s, 0, floor, "lonworks:LonDevice", "", 0, 0)));
		// two levels below Drivers: the Gfx device only, the others are one deeper
		assertEquals("2\f" + dev("EcpVavGfx").getHandle() + "\fbcs:BcpEcpVavGfx\fEcpVavGfx\f9000B10C0A120401\n",
			tree(s, 0, "", "lonworks:LonDevice", "", 0, 2));
		assertEquals(List.of("2 localLonDevice", "2 EcpVavGfx"), levels(tree(s, 0, "", "lonworks:LonDevice", "000B1\f00002", 1, 0)));
	}

	@Test
	void malformedBrowseRequestsDropTheConnection() throws Exception
	{
		BcpSession s = session("Floor1 Vav101", 207);
		// An unknown selector, "pid" without ids, or a start value that is no handle makes send
		// throw IOException.
		assertThrows(IOException.class, () -> s.sendString(BcpHandler.CMD_GET_DEVICES, 0, "all"));
		assertThrows(IOException.class, () -> s.sendString(BcpHandler.CMD_GET_DEVICES, 0, "pid"));
		assertThrows(IOException.class, () -> tree(s, 0, "zz", "", "", 0, 0));
	}

	/** Reads v207 records: "cp:", "nci:", "nv:" entries as name=value, and "nvcp:name" for an NV's own CP. */
	private static class Rec
	{
		/**
		 * Each reader moves this buffer's position, so calls must follow the record's field order.
		 */
		final java.nio.ByteBuffer b;
		final List<String> items = new ArrayList<>();

		Rec(byte[] r) { b = java.nio.ByteBuffer.wrap(r).order(ByteOrder.LITTLE_ENDIAN); }

		short[] head(int n) { short[] h = new short[n]; for (int i = 0; i < n; i++) h[i] = b.getShort(); return h; }
		String str(int n) { byte[] s = new byte[n]; b.get(s); return new String(s, StandardCharsets.ISO_8859_1); }
		/**
		 * Jumps over the strings whose lengths stand in h from index from on, for fields that are
		 * not checked.
		 */
		void skip(short[] h, int from) { for (int i = from; i < h.length; i++) b.position(b.position() + h[i]); }

		/** "state commissioned lmos subnet.node pid name neuronId path handle" */
		String device()
		{
			// Ten shorts lead: state, commissioned, LMO count, subnet, node, then the lengths of
			// pid, name, neuron id, path and handle, whose strings follow in that order.
			short[] h = head(10);
			return h[0] + " " + h[1] + " " + h[2] + " " + h[3] + "." + h[4] + " " + str(h[5]) + " " + str(h[6]) + " " + str(h[7]) + " "
				+ str(h[8]) + " " + str(h[9]);
		}

		/** "typeIndex name" */
		String lmo() { return b.getShort() + " " + str(b.getShort()); }

		/** The lists that end a record: CPs, NCIs, NVs; nothing may follow. */
		List<String> lists()
		{
			for (int n = b.getShort(); n > 0; n--)
			{
				short[] h = head(10);
				// A CP header has ten shorts: the h[3] bytes before the value are skipped, h[4] is
				// the value length and h[5] the name's. For example, UCPTdst yields cp:UCPTdst=3
				// 25 10 25.
				b.position(b.position() + h[3]);
				String v = str(h[4]);
				items.add("cp:" + str(h[5]) + "=" + v);
				skip(h, 6);
			}
			for (int n = b.getShort(); n > 0; n--)
			{
				short[] h = head(16);
				// An NCI header has sixteen shorts; the value and name, lengths h[10] and h[11],
				// come first in its body, and the strings for h[12] to h[15] are skipped after
				// them.
				String v = str(h[10]);
				items.add("nci:" + str(h[11]) + "=" + v);
				skip(h, 12);
			}
			for (int n = b.getShort(); n > 0; n--)
			{
				// Each NV first lists its own CPs, read like CP entries but with the value skipped
				// too (h[3] + h[4]). Its fourteen-short header follows, with value h[11] and name
				// h[12].
				for (int c = b.getShort(); c > 0; c--)
				{
					short[] h = head(10);
					b.position(b.position() + h[3] + h[4]);
					items.add("nvcp:" + str(h[5]));
					skip(h, 6);
				}
				short[] h = head(14);
				String v = str(h[11]);
				items.add("nv:" + str(h[12]) + "=" + v);
				skip(h, 13);
			}
			assertFalse(b.hasRemaining());
			return items;
		}
	}
}
