/*
 * Checks that LonWorks Gfx devices get built from the template for their program id, at station
 * start and when added to a running station. A built device has its initialized flag set, the
 * slots in BUILT, and an SCPTnvType property on nvoFP02. It then drives the template encoder
 * through a version-207 BCP session to check when the encoder rebuilds a device and when it only
 * restores the NV type property. LonDeviceTemplateManager keeps templates by program id, so each
 * test drops PID's template afterwards.
 */
package com.teltezo.v3.ax.server.devices.lonworks;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.baja.lonworks.BLonDevice;
import javax.baja.lonworks.BNetworkVariable;
import javax.baja.lonworks.datatypes.BDeviceData;
import javax.baja.lonworks.datatypes.BNvProps;
import javax.baja.lonworks.datatypes.BProgramId;
import javax.baja.lonworks.londata.BLonInteger;
import javax.baja.nre.util.ByteBuffer;
import javax.baja.sys.BComponent;
import javax.baja.sys.BStation;
import javax.baja.sys.Sys;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.teltezo.TestStations;
import com.teltezo.devices.BBcpEcpVavGfx;
import com.teltezo.devices.BBcpEcpVavsGfx;
import com.teltezo.prot.BcpHandler;
import com.teltezo.prot.BcpSession;
import com.teltezo.v3.ax.server.BcpServerParameters;

/** Gfx devices built from their V3 template (checkInitialized, executeBuild) and served by the template encoder. */
class TemplateBuildTest
{
	/**
	 * Matches the file name of the template resource that the second test copies.
	 */
	private static final BProgramId PID = BProgramId.make("9000B10C0A120401");
	/**
	 * The slots every built device must have, including NVs the template adds that the test device
	 * never had.
	 */
	private static final String[] BUILT = { "nviFP01", "nvoFP01", "nvoFP02", "nviFlowCalib", "nvoHwI14", "nvoVn17", "nciCn17", "UCPTdst", "Kfactor" };

	@TempDir
	Path home;

	/**
	 * Set by session() to the reply to the device request, so the caller can check it after the
	 * session is closed.
	 */
	private byte[] record;

	@AfterEach
	void stop()
	{
		// Dropping the template means the next test loads it again instead of reusing one read
		// here, such as the allowTrim=false copy.
		LonDeviceTemplateManager.forgetTemplate(PID);
		Sys.stopStation();
	}

	private static BLonDevice gfx(BLonDevice dev, String pid)
	{
		// The program id set here is what selects the template, or selects none.
		dev.getDeviceData().set(BDeviceData.programId, BProgramId.make(pid));
		return dev;
	}

	private static void assertBuilt(BLonDevice dev)
	{
		assertTrue(((BBcpLonworksDevice)dev).getBcpParameters().getInitialized());
		for (String n : BUILT)
			assertTrue(dev.get(n) != null, n);
		assertTrue(((BComponent)((BComponent)dev.get("nvoFP02")).get("ConfigurationProperties")).get("SCPTnvType") != null);
	}

	/** A v207 session on the device ("folder name") after its command 2 (record): the session's first device, whose encoder may build it. */
	private BcpSession session(BStation station, String folderAndName) throws Exception
	{
		// The context names the network, the folder and the device, which makes that device the
		// session's first one, and asks for version 207.
		BcpSession s = new BcpSession(BcpSession.server(station)).login(false);
		s.sendString(BcpHandler.CMD_SET_PLUGIN_CONTEXT, 0, "LonNetwork " + folderAndName + " 1 BcpTest 207");
		record = s.send(BcpHandler.CMD_GET_DEVICE, 0, BcpHandler.TYPE_NONE, null);
		return s;
	}

	@Test
	void builtAtStationStartAndWhenAdded() throws Exception
	{
		BStation station = TestStations.start(home.toFile(), false);
		assertBuilt((BLonDevice)TestStations.get(station, "Drivers/LonNetwork/EcpVavGfx"));

		// added to the running station, holding one template NV of another type and one NV the template lacks
		BLonDevice added = gfx(new BBcpEcpVavGfx(), "9000B10C0A120401");
		BNetworkVariable old = new BNetworkVariable();
		old.set(BNetworkVariable.nvProps, new BNvProps(0, 8, 1, 0, false));
		old.add("value", BLonInteger.make(0, 4, true));
		// nviFP01 is added with a value of another type. After the build it must be a new object,
		// and nvoExtra, which the template lacks, must be gone.
		added.add("nviFP01", old);
		added.add("nvoExtra", new BNetworkVariable());
		TestStations.get(station, "Drivers/LonNetwork").add("Gfx2", added);
		assertBuilt(added);
		assertNotSame(old, added.get("nviFP01"));
		assertNull(added.get("nvoExtra"));

		// no template for its program id: nothing built, and the encoder serves empty lists
		BBcpEcpVavsGfx bare = new BBcpEcpVavsGfx();
		gfx(bare, "9000B10C0A130401");
		TestStations.get(station, "Drivers/LonNetwork").add("Gfx3", bare);
		// With no template the device keeps its flag unset and has no NVs.
		assertFalse(bare.getBcpParameters().getInitialized());
		assertEquals(0, bare.getNetworkVariables().length);
		session(station, ". Gfx3").close();
		// Only the last six bytes of the device reply are checked, and they must all be zero.
		assertArrayEquals(new byte[6], Arrays.copyOfRange(record, record.length - 6, record.length));
	}

	@Test
	void encoderRebuildsAllowedDevicesAndAddsTheNvTypeCp() throws Exception
	{
		BStation station = TestStations.start(home.toFile(), false);
		BBcpEcpVavGfx gfx = (BBcpEcpVavGfx)TestStations.get(station, "Drivers/LonNetwork/EcpVavGfx");
		BNetworkVariable generic = (BNetworkVariable)gfx.get("nvoFP02");
		// Removing the property set from nvoFP02 and adding nvoExtra make the device differ from
		// its template.
		generic.remove("ConfigurationProperties");
		gfx.add("nvoExtra", new BNetworkVariable());

		// another device first: the Gfx encoder does not build, it only adds the generic NV's type CP
		try (BcpSession s = session(station, "Floor1 Vav101"))
		{
			// The payload is a 16-bit length, the handle text, and a short 1. It asks for the Gfx
			// device by handle while the session's first device is Floor1 Vav101.
			ByteBuffer a = new ByteBuffer();
			a.writeShort(gfx.getHandle().toString().length());
			a.writeBytes(gfx.getHandle().toString());
			a.writeShort(1);
			s.send(BcpHandler.CMD_GET_LMO, 0, BcpHandler.TYPE_OFFSET_EXT + BcpHandler.TYPE_SHORT, a.toByteArray());
		}
		// Here the encoder restores the NV type property as a BBcpConfigParameter but keeps
		// nvoExtra, so it did not rebuild.
		assertTrue(((BComponent)generic.get("ConfigurationProperties")).get("SCPTnvType") instanceof BBcpConfigParameter);
		assertTrue(gfx.get("nvoExtra") != null);

		// the Gfx device first: it differs from its template, which allows trimming, so it is rebuilt
		session(station, ". EcpVavGfx").close();
		// Now the device differs from its template and trimming is allowed, so the rebuild removes
		// nvoExtra.
		assertNull(gfx.get("nvoExtra"));

		// a station template that does not allow trimming: the device stays as it is
		Path dir = Files.createDirectories(home.resolve(BcpServerParameters.getLonworksTemplatePath()));
		String t = new String(getClass().getResourceAsStream("/templates/9000B10C0A120401.xml").readAllBytes(), "UTF-8");
		// Only the allowTrim attribute is changed. If the resource lacked that exact text, replace
		// would leave it as it is and the last assertion would fail.
		Files.writeString(dir.resolve("9000B10C0A120401.xml"), t.replace("allowTrim=\"true\"", "allowTrim=\"false\""));
		// Parameters are reset and nvoExtra is added again before a new session. With trimming
		// refused, the slot must then survive.
		gfx.getBcpParameters().invoke(BBcpSupportLonworksDevice.resetParameters, null);
		gfx.add("nvoExtra", new BNetworkVariable());
		session(station, ". EcpVavGfx").close();
		assertTrue(gfx.get("nvoExtra") != null);
	}
}
