/*
 * Exercises BFpPointExt and BFpPointCmd on the example station's FP50020. The tests write NV bytes
 * straight into the device image and then watch the commands' values, modes and status, plus the
 * extension's link target text. The polling test uses a 2 s poll rate. The command tests use 600
 * s, so no poll falls within them and only explicit writes and reads happen. modify checks the
 * first five nviModify bytes that reached the device.
 */
package com.teltezo.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import javax.baja.lonworks.BLonDevice;
import javax.baja.lonworks.BNetworkVariable;
import javax.baja.lonworks.LonDeviceImage;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BLink;
import javax.baja.sys.BStation;
import javax.baja.sys.Sys;
import javax.baja.util.BFolder;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.teltezo.TestStations;
import com.teltezo.devices.BBcpFP30020;

class FpPointTest
{
	@TempDir
	Path home;

	@AfterEach
	void stop()
	{
		Sys.stopStation();
	}

	/**
	 * Set by ext, which each test must call first; image, modify and the tests all act on it.
	 */
	private BLonDevice fp;

	/** The FP50020 of the example station with an extension polling every pollRate seconds. */
	private BFpPointExt ext(int pollRate) throws Exception
	{
		BStation station = TestStations.start(home.toFile(), false);
		fp = (BLonDevice)TestStations.get(station, "Drivers/LonNetwork/Floor1/FP50020");
		BFpPointExt ext = new BFpPointExt();
		ext.setPollRate(pollRate);
		fp.add("FreeProgramming", ext);
		return ext;
	}

	/** A running command for the point (type ordinal, index) added to the parent. */
	private static BFpPointCmd cmd(BComponent parent, String name, int type, int index)
	{
		BFpPointCmd c = new BFpPointCmd();
		parent.add(name, c);
		// Rebuilding the enum with the command's own range keeps the type choices and changes only
		// the ordinal.
		c.setTypeSelect(BDynamicEnum.make(type, c.getTypeSelect().getRange()));
		c.setIndexSelect(index);
		return c;
	}

	/** Puts a 16-bit field value (or a 1-byte mode) into an NV's bytes on the device. */
	private static void image(BLonDevice dev, int nv, int offset, int size, int value)
	{
		LonDeviceImage img = dev.getDeviceImage();
		byte[] b = img.read("nv:" + nv);
		// When the image holds no bytes yet for the NV, the NV's current network bytes are used,
		// so the other fields keep their values.
		if (b == null)
			b = ((BNetworkVariable)dev.getNetworkVariable(nv)).toNetBytes();
		// Two-byte values go high byte first, e.g. 1600 = 0x0640 writes 0x06 then 0x40. A size of
		// 1 writes only the low byte, as for a mode.
		if (size == 2)
			b[offset++] = (byte)(value >> 8);
		b[offset] = (byte)value;
		img.write("nv:" + nv, b);
	}

	/**
	 * A command counts as ok while its value status is not down.
	 */
	private static boolean ok(BFpPointCmd c) { return !c.getValue().getStatus().isDown(); }

	/** A reply has been shown in full: the mode is set last. */
	private static boolean shown(BFpPointCmd c) { return !c.getMode().isEmpty(); }

	@Test
	void extensionPollsTheLinkedAndHeldPointsInTurnAndShowsThemLater() throws Exception
	{
		BFpPointExt ext = ext(2);
		BFpPointCmd v3 = cmd(ext, "v3", 0, 3);
		BFolder folder = new BFolder();
		ext.add("folder", folder);
		BFpPointCmd i14 = cmd(folder, "i14", 2, 14);
		BFolder elsewhere = new BFolder();
		fp.getParent().asComponent().add("Cmds", elsewhere);
		// v5 sits in a folder beside the device and reaches the extension only through the link
		// added next, yet it is polled like the others.
		BFpPointCmd v5 = cmd(elsewhere, "v5", 0, 5);
		ext.add("link", new BLink(v5, "linkSource", "linkTarget"));
		image(fp, 2, 4, 2, 42);    // nvoV115.IntVar3
		image(fp, 2, 8, 2, -7);    // nvoV115.IntVar5
		image(fp, 10, 2, 2, 1600); // nvoI1316.Input14
		image(fp, 17, 2, 1, 1);    // nvoMode.mode2: V3 manual
		image(fp, 17, 63, 1, 1);   // nvoMode.mode63: I14 manual on an FP50020
		// another FreeProg model has no I13..16, and its outputs' modes start at mode62
		BLonDevice fp3 = new BBcpFP30020();
		fp.getParent().asComponent().add("FP30020", fp3);
		BFpPointExt ext3 = new BFpPointExt();
		ext3.setPollRate(2);
		fp3.add("FreeProgramming", ext3);
		cmd(ext3, "i14", 2, 14);
		BFpPointCmd o1 = cmd(ext3, "o1", 3, 1);
		image(fp3, 17, 62, 1, 1);

		BNetworkVariable nvoV115 = (BNetworkVariable)fp.get("nvoV115");
		// Waits until a poll has copied IntVar3 = 42 from the image into the station's NV.
		TestStations.waitFor(() -> nvoV115.getPrimitives()[2].getDataAsString().equals("42.0"));
		assertEquals(4, ext.getRefreshRate());
		// The NV already holds 42 but v3 is still not ok, because commands are shown only some
		// time after the poll.
		assertFalse(ok(v3));
		// Waiting on the mode, which is set last, ensures every value checked below is complete.
		TestStations.waitFor(() -> shown(v3) && shown(v5) && shown(i14) && shown(o1));
		assertTrue(ok(v3) && ok(v5) && ok(i14));
		assertEquals(42, v3.getIntValue());
		assertEquals("Manual", v3.getMode());
		assertEquals(-7.0, v5.getValue().getValue());
		assertEquals("Auto", v5.getMode());
		assertEquals(1600, i14.getIntValue());
		assertTrue(i14.getModeBool());
		assertEquals(2, ext3.getRefreshRate());
		assertEquals("Manual", o1.getMode());

		// Marking the device absent and pinging it brings all three commands down.
		fp.getDeviceImage().setPresent(false);
		fp.doPing();
		TestStations.waitFor(() -> !ok(v3) && !ok(v5) && !ok(i14));
	}

	@Test
	void commandsWriteNviModifyAndReadThePointBack() throws Exception
	{
		BFpPointExt ext = ext(600);
		BFpPointCmd o3 = cmd(ext, "o3", 3, 3);
		assertEquals("O03", o3.getLinkedPoint().getValue());
		o3.setScaling(10);
		image(fp, 11, 4, 2, 3000); // what the device shows after the write: Output3 3000, manual
		image(fp, 17, 68, 1, 1);

		// With scaling 10, the value 300 goes out as 3000. The link target reads "WO03M" plus the
		// value right-aligned in six characters and a digit that grows with each write sent: 0
		// here, then 1, 2, 3 and 5 for the read. nviModify carries 3, 3, 1, 0x0B, 0xB8, since
		// 0x0BB8 = 3000.
		o3.set(BDouble.make(300));
		assertEquals("WO03M  30000", ext.getLinkTarget());
		modify(3, 3, 1, 0x0B, 0xB8);
		TestStations.waitFor(() -> shown(o3));
		assertTrue(ok(o3));
		assertEquals(300.0, o3.getValue().getValue());
		assertEquals("Manual", o3.getMode());
		o3.set(BDouble.make(300)); // the value shown, already manual: not sent again
		assertEquals("WO03M  30000", ext.getLinkTarget());

		o3.setLabel(BDynamicEnum.make(2));
		assertEquals("WO03M     21", ext.getLinkTarget());
		o3.automatic();
		assertEquals("WO03A     22", ext.getLinkTarget());
		// After automatic, the mode byte is 0.
		modify(3, 3, 0, 0, 2);
		// 5000 × 10 = 50000 does not fit a signed 16-bit value, so 32767 (0x7FFF) is sent; -5000
		// likewise goes out as -32768 (0x80, 0).
		o3.set(BDouble.make(5000));
		assertEquals("WO03M 327673", ext.getLinkTarget());
		modify(3, 3, 1, 0x7F, 0xFF);
		o3.set(BDouble.make(-5000));
		modify(3, 3, 1, 0x80, 0);

		image(fp, 11, 4, 2, 55);
		o3.readPoint();
		// The read is the sixth message, so its trailing counter is 5.
		assertEquals("RO035", ext.getLinkTarget());
		assertEquals("55.0", ((BNetworkVariable)fp.get("nvoO112")).getPrimitives()[2].getDataAsString());
		// 55 in the image divided by the scaling of 10 shows as 5.5.
		TestStations.waitFor(() -> o3.getValue().getValue() == 5.5);
	}

	@Test
	void commandsGoNowhereForBadPointsModelessTypesOrADownDevice() throws Exception
	{
		BFpPointExt ext = ext(600);
		BFpPointCmd c = cmd(ext, "c", 2, 16);
		assertEquals("I16", c.getLinkedPoint().getValue());
		// Index 17 is beyond I16, so the linked point shows index -1.
		c.setIndexSelect(17);
		assertEquals("I-1", c.getLinkedPoint().getValue());

		c.automatic(); // no value yet
		assertEquals("", ext.getLinkTarget());
		// Type ordinal 1 is a constant, "C" in the link target.
		c.setTypeSelect(BDynamicEnum.make(1, c.getTypeSelect().getRange()));
		c.setIndexSelect(7);
		c.set(BDouble.make(4));
		assertEquals("WC07M     40", ext.getLinkTarget());
		c.automatic(); // constants have no mode
		assertEquals("WC07M     40", ext.getLinkTarget());

		fp.getDeviceImage().setPresent(false);
		fp.doPing();
		// Present again but not pinged, so the device still has the down status from the ping
		// above.
		fp.getDeviceImage().setPresent(true);
		c.set(BDouble.make(5));
		// The link target still changes and the counter moves on to 1, while the bytes on the
		// device do not.
		assertEquals("WC07M     51", ext.getLinkTarget());
		modify(1, 7, 1, 0, 4); // the down device was not written

		// A command outside any extension writes its text to its own linkSource, and its counter
		// starts again at 0.
		BFpPointCmd alone = cmd(fp.getParent().asComponent(), "alone", 0, 1);
		alone.set(BDouble.make(1));
		assertEquals("WV01M     10", alone.getLinkSource());
	}

	/**
	 * Each expected int is cast to byte, so 0xB8 compares equal to the stored -72.
	 */
	private void modify(int... bytes)
	{
		byte[] b = fp.getDeviceImage().read("nv:18");
		for (int i = 0; i < 5; i++)
			assertEquals((byte)bytes[i], b[i], "nviModify byte " + i);
	}
}
