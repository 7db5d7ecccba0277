/*
 * Tests device commands whose results show up on the device or on a job. Changing an NV's type
 * answers a job handle. The other commands cover slot display names, the device application text
 * and the reset command. Each test opens a session with a current device, and stop() closes it and
 * stops the station. changeType builds the extended argument by hand, resolves the returned handle
 * to a BJob through a station ord and waits for the job to complete, so the asserts see its final
 * state and effects.
 */
package com.teltezo.prot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;

import javax.baja.job.BJob;
import javax.baja.lonworks.BLonDevice;
import javax.baja.lonworks.BNetworkVariable;
import javax.baja.naming.BOrd;
import javax.baja.nre.util.ByteBuffer;
import javax.baja.sys.BStation;
import javax.baja.sys.Sys;
import javax.baja.units.BUnit;
import javax.baja.util.BNameMap;
import javax.baja.util.Lexicon;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.teltezo.TestStations;

class ProtocolJobsTest
{
	@TempDir
	Path home;

	private BStation station;
	private BcpSession s;

	@AfterEach
	void stop()
	{
		// s stays null when a test failed before open() created the session, so only an existing
		// session is closed.
		if (s != null)
			s.close();
		Sys.stopStation();
	}

	/** Starts the station and a session whose current device (command 1) is the given one. */
	private BLonDevice open(String folder, String dev) throws Exception
	{
		station = TestStations.start(home.toFile(), false);
		s = new BcpSession(BcpSession.server(station)).login(false);
		s.sendString(BcpHandler.CMD_SET_CURDEVICE, 0, "LonNetwork " + folder + " " + dev);
		// Folder "." names a device directly under LonNetwork, so no folder segment is added to
		// the path.
		return (BLonDevice)TestStations.get(station, "Drivers/LonNetwork/" + (folder.equals(".") ? "" : folder + "/") + dev);
	}

	/** Command 35 on the Gfx device by its handle (extended argument); answers the job, run to its end. */
	private BJob changeType(String arg) throws Exception
	{
		// The target is named by its handle, not taken from the current device, so Vav101 can stay
		// current while EcpVavGfx is changed.
		String h = TestStations.get(station, "Drivers/LonNetwork/EcpVavGfx").getHandle().toString();
		ByteBuffer a = new ByteBuffer();
		// The argument is a 2-byte length of the handle, the handle text, then the space-separated
		// argument text with no terminator. It is sent with type TYPE_STRING + TYPE_OFFSET_EXT.
		a.writeShort(h.length());
		a.writeBytes(h);
		a.writeBytes(arg);
		byte[] r = s.send(BcpHandler.CMD_CHANGE_NV_TYPE, 0, BcpHandler.TYPE_STRING + BcpHandler.TYPE_OFFSET_EXT, a.toByteArray());
		// An empty answer means no job was started, as with the argument one number short in the
		// refusal test.
		if (r.length == 0)
			return null;
		// The answer opens with a little-endian length of the handle text that follows, so a
		// 3-character handle gives a 5-byte answer that starts with 3, 0.
		assertEquals(r.length - 2, (r[0] & 0xff) | r[1] << 8);
		BJob job = (BJob)BOrd.make("station:|h:" + new String(r, 2, r.length - 2, "ISO-8859-1")).resolve().get();
		// The wait lets callers check the job's final state and its effects directly.
		TestStations.waitFor(() -> job.getJobState().isComplete());
		return job;
	}

	private short jobState(String handle) throws Exception
	{
		byte[] r = s.sendString(BcpHandler.CMD_GET_JOB_STATE, 0, handle).getBytes("ISO-8859-1");
		// Reads the first two answer bytes as a signed little-endian short, so ff ff gives -1.
		return (short)((r[0] & 0xff) | r[1] << 8);
	}

	@Test
	void changeNvTypeRunsAsAJobWhoseStateIsAsked() throws Exception
	{
		open("Floor1", "Vav101");
		BLonDevice gfx = (BLonDevice)TestStations.get(station, "Drivers/LonNetwork/EcpVavGfx");
		// The asserts below show the effect: nvoFP02 gets SNVT type 63, a 4-byte image value, and
		// nviFlowCalib's Percent slot gets percent units.
		BJob job = changeType("2 SCPTnvType 0 12 63 4 1 0 0");
		String h = job.getHandle().toString();

		BNetworkVariable nv = (BNetworkVariable)gfx.get("nvoFP02");
		assertEquals(63, nv.getNvProps().getSnvtType());
		assertEquals(4, gfx.getDeviceImage().read(nv.getImageKey()).length);
		BNetworkVariable calib = (BNetworkVariable)gfx.get("nviFlowCalib");
		assertEquals(BUnit.getUnit("percent"), calib.getSlotFacets(calib.getSlot("Percent")).get("units"));
		// The first query after completion answers 4. A second query answers -1, the same answer
		// as an unknown handle at the end of the refusal test.
		assertEquals(4, jobState(h));
		assertEquals(-1, jobState(h));
	}

	@Test
	void displayNamesOfTwoSlotsAreBothKept() throws Exception
	{
		BLonDevice vav = open("Floor1", "Vav101");
		// The argument is the slot name and the display name separated by '|'. The second call
		// must keep the first name.
		s.sendString(BcpHandler.CMD_CHANGE_SLOT_DISPLAY_NAME, 0, "nviFlowOverride|Flow override");
		s.sendString(BcpHandler.CMD_CHANGE_SLOT_DISPLAY_NAME, 0, "nciSetPts|Setpoints");
		BNameMap names = (BNameMap)vav.get("displayNames");
		assertEquals("Flow override", names.get("nviFlowOverride"));
		assertEquals("Setpoints", names.get("nciSetPts"));

		// Setting a display name equal to its slot name removes the entry rather than storing it.
		s.sendString(BcpHandler.CMD_CHANGE_SLOT_DISPLAY_NAME, 0, "nciSetPts|nciSetPts");
		assertNull(((BNameMap)vav.get("displayNames")).get("nciSetPts"));
	}

	@Test
	void deviceApplicationIsReadAndWrittenOnAGfxDeviceOnly() throws Exception
	{
		open(".", "EcpVavGfx");
		// The Gfx device stores the text and reads it back. Vav101 answers Err to both commands
		// below.
		assertEquals("Ok", s.sendString(BcpHandler.CMD_SET_DEVICE_APPLICATION, 0, "VAV north"));
		assertEquals("VAV north", s.sendString(BcpHandler.CMD_GET_DEVICE_APPLICATION, 0, ""));

		s.sendString(BcpHandler.CMD_SET_CURDEVICE, 0, "LonNetwork Floor1 Vav101");
		assertEquals("Err", s.sendString(BcpHandler.CMD_SET_DEVICE_APPLICATION, 0, "VAV north"));
		assertEquals("Err", s.sendString(BcpHandler.CMD_GET_DEVICE_APPLICATION, 0, ""));
	}

	@Test
	void deviceCommandResetsTheDevice() throws Exception
	{
		BLonDevice vav = open("Floor1", "Vav101");
		// The command argument is 1 and there is no payload; the image then counts exactly one
		// reset.
		s.send(BcpHandler.CMD_DEVICE_COMMAND, 1, BcpHandler.TYPE_NONE, null);
		assertEquals(1, vav.getDeviceImage().getResetCount());
	}

	@Test
	void changeNvTypeIsRefusedWhileOpenOnFixedNvsAndOnBadArguments() throws Exception
	{
		BLonDevice gfx = open(".", "EcpVavGfx");
		// With EcpVavGfx itself current, the job ends with state ordinal 5 and the lexicon's
		// changetypenotallowed1 text, and nvoFP02 keeps type 9.
		BJob job = changeType("2 SCPTnvType 0 12 63 4 1 0 0");
		assertEquals(5, job.getJobState().getOrdinal());
		assertEquals(Lexicon.make("bcs").getText("plugins.changetypenotallowed1"), job.getFailureCause());
		assertEquals(9, ((BNetworkVariable)gfx.get("nvoFP02")).getNvProps().getSnvtType());

		// With Vav101 current the next refusals come from the arguments: NV 1 gives a failed job,
		// and an argument one number short starts no job at all.
		s.sendString(BcpHandler.CMD_SET_CURDEVICE, 0, "LonNetwork Floor1 Vav101");
		assertEquals(5, changeType("1 SCPTnvType 0 12 63 4 1 0 0").getJobState().getOrdinal());
		assertNull(changeType("2 SCPTnvType 0 12 63 4 1 0"));
		assertEquals(-1, jobState("nojob"));
	}
}
