/*
 * Starts the example station before each test and reads records and map files through BcpSession.
 * The first test turns the debug feature on between two sessions on Vav101 and checks the map
 * written into the station home. The second writes a map into the template folder before the
 * session and checks the renamed entries in the records of commands 2 and 3.
 */
package com.teltezo.prot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.baja.nre.util.ByteBuffer;
import javax.baja.sys.BComponent;
import javax.baja.sys.BStation;
import javax.baja.sys.Sys;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.teltezo.TestStations;
import com.teltezo.v3.ax.server.BcpServerParameters;
import com.teltezo.v3.ax.server.services.BBcpService;

/** The debug feature "v2ConversionTemplates" (map file written on commands 2 and 3) and a map file read back by the V3 encoder. */
class ConversionMapTest
{
	@TempDir
	Path home;

	private BStation station;
	/**
	 * Holds the command 2 body from the last session call, for the second test's check of the
	 * device record.
	 */
	private byte[] record;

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

	/** A v207 session on the device ("folder name") after its command 2 (record). */
	private BcpSession session(String device) throws Exception
	{
		BcpSession s = new BcpSession(BcpSession.server(station)).login(false);
		s.sendString(BcpHandler.CMD_SET_PLUGIN_CONTEXT, 0, "LonNetwork " + device + " 1 BcpTest 207");
		record = s.send(BcpHandler.CMD_GET_DEVICE, 0, BcpHandler.TYPE_NONE, null);
		return s;
	}

	/** Command 3 for LMO 1 of the device, its handle in an extended argument; the record. */
	private static String lmo(BcpSession s, BComponent dev) throws Exception
	{
		// Big-endian argument: the handle's length, the handle, then LMO index 1.
		ByteBuffer a = new ByteBuffer();
		a.writeShort(dev.getHandle().toString().length());
		a.writeBytes(dev.getHandle().toString());
		a.writeShort(1);
		return new String(s.send(BcpHandler.CMD_GET_LMO, 0, BcpHandler.TYPE_OFFSET_EXT + BcpHandler.TYPE_SHORT, a.toByteArray()),
			StandardCharsets.ISO_8859_1);
	}

	@Test
	void commandsTwoAndThreeAppendTheMapWhenTheFeatureIsOn() throws Exception
	{
		BComponent vav = TestStations.get(station, "Drivers/LonNetwork/Floor1/Vav101");
		// The map is named after the device's program id and is written into the station home.
		Path map = home.resolve("9000010A01040101.map");
		try (BcpSession s = session("Floor1 Vav101"))
		{
			lmo(s, vav);
		}
		// With the feature off, command 3 writes no map.
		assertFalse(Files.exists(map));

		BBcpService.getInstance().setDebugFeatures("trace, v2ConversionTemplates");
		try (BcpSession s = new BcpSession(BcpSession.server(station)).login(false))
		{
			// a v2 session: commands 1 and 2, then 3 with a plain argument (the current device) and with the device's handle
			s.sendString(BcpHandler.CMD_SET_CURDEVICE, 0, "LonNetwork Floor1 Vav101");
			s.send(BcpHandler.CMD_GET_DEVICE, 0, BcpHandler.TYPE_NONE, null);
			s.send(BcpHandler.CMD_GET_LMO, 0, BcpHandler.TYPE_SHORT, new byte[] { 0, 1 });
			lmo(s, vav);
		}
		// each command 3 appends the CPs, then the NCIs, it collected since the last write
		List<String> lines = Files.readAllLines(map);
		// One write holds n lines; two commands 3 on the same device give 2n lines, the second
		// half equal to the first.
		int n = 143;
		assertEquals(2 * n, lines.size());
		assertEquals("1;0;0;UCPTsndDelta;SndDelta2_0;UCPTsndDelta;UCPTsndDelta", lines.get(0));
		assertEquals("1;2;2;SCPTsetPnts;nciSetPts;SCPTsetPnts#US;SetPnts#US", lines.get(n - 1));
		assertTrue(lines.subList(0, n).equals(lines.subList(n, 2 * n)));
		// one key (element type, offset) a line
		assertEquals(n, lines.subList(0, n).stream().map(l -> l.split(";")[1] + ";" + l.split(";")[2]).distinct().count());
	}

	@Test
	void aMapInTheTemplateFolderRenamesTheCpsItLists() throws Exception
	{
		// lmoIndex;elementType (0 CP, 1 const CP, 2 NCI);offset or NV index;name;bcsName;formatName;defaultFormatName
		Path dir = Files.createDirectories(home.resolve(BcpServerParameters.getLonworksTemplatePath()));
		// a map lists every NCI of the device: those of the other internal points (NV indexes 16-19) too
		Files.write(dir.resolve("9000B10C0A120401.map"), List.of("-1;0;0;UCPTdaylight;dstBcs;dstFmt;dstDef", "1;1;0;UCPTkFactor;kBcs;kFmt;kDef",
			"1;0;4;SCPTnvType;typeBcs;tFmt;tDef", "1;2;6;nciConsts;constsBcs;cFmt;cDef", "1;2;16;n16;b16;f16;d16", "1;2;17;n17;b17;f17;d17",
			"1;2;18;n18;b18;f18;d18", "1;2;19;n19;b19;f19;d19"));
		String lmo;
		try (BcpSession s = session(". EcpVavGfx"))
		{
			lmo = lmo(s, TestStations.get(station, "Drivers/LonNetwork/EcpVavGfx"));
		}
		// v207 CP record: name, format name, default format name, bcs name
		assertTrue(new String(record, StandardCharsets.ISO_8859_1).contains("3 25 10 25UCPTdaylightdstFmtdstDefdstBcs"));
		// The const CP (element type 1) keeps its value 1.0 but takes the map's names, so its
		// former name Kfactor no longer appears.
		assertTrue(lmo.contains("1.0UCPTkFactorkFmtkDefkBcs"));
		assertFalse(lmo.contains("Kfactor"));
	}
}
