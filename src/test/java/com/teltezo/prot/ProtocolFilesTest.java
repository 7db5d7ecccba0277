/*
 * Tests the BCP file-transfer and extension-store commands against a test station whose home is a
 * JUnit temporary folder. Each test starts the station, opens a session and selects a device with
 * CMD_SET_CURDEVICE. It then checks the protocol answers and their effects on the station: device
 * image files, the network's transmit timer and the .bxt files under home/extensions. Every test
 * stops its station afterwards. One test also restarts the station partway through to show that
 * extensions survive a restart.
 */
package com.teltezo.prot;

import static com.teltezo.prot.BcpHandler.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.ByteOrder;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.baja.lonworks.BLonCommConfig;
import javax.baja.lonworks.BLonDevice;
import javax.baja.lonworks.BLonNetwork;
import javax.baja.sys.BComponent;
import javax.baja.sys.BLink;
import javax.baja.sys.BStation;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.util.BFolder;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.teltezo.TestStations;
import com.teltezo.devices.BBcpStatFcZn;

/** File transfer (13, 14) and the extension store (15, 16, 17, 48). */
class ProtocolFilesTest
{
	/**
	 * Each test gets its own folder, so the station home and the extensions listing read by
	 * files() never carry over between tests.
	 */
	@TempDir
	Path home;

	@AfterEach
	void stop()
	{
		// Each test starts its own station from home, so the station must be stopped before the
		// next test starts another.
		Sys.stopStation();
	}

	/** The 18-byte little-endian header (start, length, file index, tx/rx/host timeouts, retries), then data. */
	private static byte[] ftp(int start, int len, int index, byte... data)
	{
		// Trace for ftp(2, 3, 5, 7, 8, 9): a 4-byte start of 2, a 4-byte length of 3, a 2-byte
		// index of 5, eight zero bytes for all the timeouts and retries, then the 3 data bytes, 21
		// bytes in all.
		return java.nio.ByteBuffer.allocate(18 + data.length).order(ByteOrder.LITTLE_ENDIAN)
			.putInt(start).putInt(len).putShort((short)index).putLong(0).put(data).array();
	}

	private static BcpSession session(BStation station, String device) throws Exception
	{
		// After the login, the text after "LonNetwork " is the folder and the device name
		// separated by a space.
		BcpSession s = new BcpSession(BcpSession.server(station)).login(false);
		s.sendString(CMD_SET_CURDEVICE, 0, "LonNetwork " + device);
		return s;
	}

	private Set<String> files()
	{
		// File.list gives null when the extensions folder does not exist, and Set.of then throws,
		// so only call this once some extension has been written.
		return Set.of(new File(home.toFile(), "extensions").list());
	}

	@Test
	void ftpWritesAndReadsADeviceFileUnderTheTempTransmitTimer() throws Exception
	{
		BStation station = TestStations.start(home.toFile(), false);
		List<Integer> timers = new ArrayList<>();
		// Records the transmit-timer ordinal on every change of cfg, giving the order of timer
		// values the network went through.
		BComponent probe = new BComponent() {
			public void changed(Property p, Context cx) { timers.add(((BLonCommConfig)get(p)).getTransmitTimer().getOrdinal()); }
		};
		probe.add("cfg", new BLonCommConfig());
		station.add("probe", probe);
		// The link copies the network's lonCommConfig into probe's cfg, so each change on the
		// network fires changed() above.
		probe.add(null, new BLink(TestStations.get(station, "Drivers/LonNetwork"), "lonCommConfig", "cfg"));
		try (BcpSession s = session(station, "Floor1 FP50020"))
		{
			// Writes 3 bytes at offset 2 of file 5, so the file becomes two zero bytes followed by
			// 7, 8, 9, as the next assert shows.
			assertEquals("OK_", new String(s.send(CMD_FTP_WRITE, 0, TYPE_RAW, ftp(2, 3, 5, (byte)7, (byte)8, (byte)9))));
			assertArrayEquals(new byte[] { 0, 0, 7, 8, 9 },
				((BLonDevice)TestStations.get(station, "Drivers/LonNetwork/Floor1/FP50020")).getDeviceImage().getFile(5));
			// Asks for 10 bytes from offset 1 of the 5-byte file and gets only the 4 that exist,
			// without padding.
			assertArrayEquals(new byte[] { 0, 7, 8, 9 }, s.send(CMD_FTP_READ, 0, TYPE_RAW, ftp(1, 10, 5)));
			int temp = s.server.getTempTransmitTimer().getOrdinal();
			// The first 0 is recorded before any transfer. After that, the write and the read each
			// switch to the server's temporary timer and then back to 0, so every transfer
			// restores the timer when it ends.
			assertEquals(List.of(0, temp, 0, temp, 0), timers);
		}
	}

	@Test
	void extensionsOfADeviceAndOfTheStationComeBackInANewHandlerAfterARestart() throws Exception
	{
		BStation station = TestStations.start(home.toFile(), false);
		try (BcpSession s = session(station, "Floor1 FP50020"))
		{
			// The text is key, number and values separated by form feeds. The final assert shows
			// that the second argument becomes part of the file name (12 and key m give
			// fp-12-m-1.bxt), and that 1001 files under the station's handle.
			assertEquals("OK_", s.sendString(CMD_EXT_WRITE, 1, "k\f1\fA\fB"));
			assertEquals("OK_", s.sendString(CMD_EXT_WRITE, 12, "m\f1\fC"));
			assertEquals("OK_", s.sendString(CMD_EXT_WRITE, 1001, "s\f2\fD"));
		}
		// Restarting from the same home means everything read back below must come from the stored
		// files.
		Sys.stopStation();
		station = TestStations.start(home.toFile(), false);
		// The handle is taken after the restart because the final file-name assert is built from
		// it.
		String fp = TestStations.get(station, "Drivers/LonNetwork/Floor1/FP50020").getHandle().toString();
		try (BcpSession s = session(station, "Floor1 FP50020"))
		{
			// A key list ends with END, so an empty list is END alone, as after the remove below.
			assertEquals("k\fEND", s.sendString(CMD_EXT_GETKEYS, 1, ""));
			assertEquals("A\fB", s.sendString(CMD_EXT_READ, 1, "k\f1\f"));
			assertEquals("s\fEND", s.sendString(CMD_EXT_GETKEYS, 1001, ""));
			assertEquals("D", s.sendString(CMD_EXT_READ, 1001, "s\f2\f"));
			assertEquals("OK_", s.sendString(CMD_EXT_REMOVE, 1, "k"));
			assertEquals("END", s.sendString(CMD_EXT_GETKEYS, 1, ""));
		}
		// Removing k deleted its file. m was never read back and is still kept, along with the
		// station's s file.
		assertEquals(Set.of(fp + "-12-m-1.bxt", station.getHandle() + "-1001-s-2.bxt"), files());
	}

	@Test
	void cleanUpKeepsTheStationAndEveryLiveListedDevice() throws Exception
	{
		BStation station = TestStations.start(home.toFile(), false);
		BComponent floor = TestStations.get(station, "Drivers/LonNetwork/Floor1");
		String fp = floor.get("FP50020").asComponent().getHandle().toString();
		// Handles run up to "ff", so the next device's handle ("100") starts with FP50020's ("10").
		BFolder f;
		do station.add(null, f = new BFolder()); while (Integer.parseInt(f.getHandle().toString(), 16) < 0xff);
		floor.add("Stat", new BBcpStatFcZn());
		String stat = floor.get("Stat").asComponent().getHandle().toString();
		// Confirms the handle-prefix clash the test depends on. The final assert then shows that
		// Stat's file outlives the removal of FP50020.
		assertTrue(stat.startsWith(fp));
		String gfx = TestStations.get(station, "Drivers/LonNetwork/EcpVavGfx").getHandle().toString();
		// Each device writes the same station extension (1001, key s, number 1), which ends up as
		// a single file, and its own device extension (3, key k).
		for (String d : new String[] { "Floor1 FP50020", "Floor1 Stat", ". EcpVavGfx" })
			try (BcpSession s = session(station, d)) { s.sendString(CMD_EXT_WRITE, 1001, "s\f1\fS"); s.sendString(CMD_EXT_WRITE, 3, "k\f1\fK"); }

		// FP50020's k file now belongs to no device, and the final set shows it was removed.
		floor.remove("FP50020");
		// Only a session open and close follows the removal, so the clean-up checked below happens
		// on that path.
		session(station, ". EcpVavGfx").close();
		// Three files remain: the shared station file, Stat's file despite its handle starting
		// with FP50020's, and EcpVavGfx's file.
		assertEquals(Set.of(station.getHandle() + "-1001-s-1.bxt", stat + "-3-k-1.bxt", gfx + "-3-k-1.bxt"), files());
	}

	@Test
	void failuresAnswerErr() throws Exception
	{
		BStation station = TestStations.start(home.toFile(), false);
		BLonCommConfig comm = ((BLonNetwork)TestStations.get(station, "Drivers/LonNetwork")).getLonCommConfig();
		try (BcpSession s = session(station, "Floor1 FP50020"))
		{
			// Reading index 6 answers the bytes of "ERR" rather than throwing.
			assertEquals("ERR", new String(s.send(CMD_FTP_READ, 0, TYPE_RAW, ftp(0, 4, 6))));
			// A negative start offset also fails.
			assertEquals("ERR", new String(s.send(CMD_FTP_WRITE, 0, TYPE_RAW, ftp(-1, 1, 5, (byte)1))));
			assertEquals(0, comm.getTransmitTimer().getOrdinal()); // put back after the failed write
			((BLonDevice)TestStations.get(station, "Drivers/LonNetwork/Floor1/FP50020")).getDeviceImage().setPresent(false);
			// With the device image marked absent, even a well-formed write to index 5 fails.
			assertEquals("ERR", new String(s.send(CMD_FTP_WRITE, 0, TYPE_RAW, ftp(0, 1, 5, (byte)1))));
			// A read of a key that was never written answers ERR as text.
			assertEquals("ERR", s.sendString(CMD_EXT_READ, 1, "none\f1\f"));
		}
	}
}
