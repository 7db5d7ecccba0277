/*
 * Tests reading and writing device values through a BCP session in three forms. NV values go as
 * text, CP and NCI values go as text that follows the unit system and the model's formatting, and
 * raw values go as bytes. Each test opens a session the way a plug-in starts. It then writes
 * through the protocol and checks the device image, or writes the image and reads back through the
 * protocol. Answers are parsed by hand: sh() reads a little-endian signed short, and records()
 * splits CP records into "name|value" strings.
 */
package com.teltezo.prot;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.baja.lonworks.BConfigParameter;
import javax.baja.lonworks.BLonDevice;
import javax.baja.lonworks.BNetworkVariable;
import javax.baja.lonworks.datatypes.BConfigProps;
import javax.baja.lonworks.datatypes.BModifyFlags;
import javax.baja.lonworks.datatypes.BNvProps;
import javax.baja.lonworks.enums.BLonConfigScope;
import javax.baja.lonworks.londata.BLonBoolean;
import javax.baja.lonworks.londata.BLonInteger;
import javax.baja.lonworks.londata.BLonString;
import javax.baja.nre.util.ByteBuffer;
import javax.baja.sys.BStation;
import javax.baja.sys.Sys;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.teltezo.TestStations;
import com.teltezo.devices.BBcpFcuL101;
import com.teltezo.devices.BBcpStatRtHp;

/** Commands 4, 5, 37 (NV text values), 6, 7, 9, 10 (CP/NCI text values) and 18, 19, 39 (raw values). */
class ProtocolValuesTest
{
	@TempDir
	Path home;

	private BStation station;
	private BcpSession s;

	@AfterEach
	void stop()
	{
		if (s != null)
			s.close();
		Sys.stopStation();
	}

	/** A session on a device (commands 1 and 2, as a plug-in starts). */
	private BLonDevice open(String path) throws Exception
	{
		station = TestStations.start(home.toFile(), false);
		s = new BcpSession(BcpSession.server(station)).login(false);
		String[] p = path.split("/");
		// A one-segment path means a device directly under LonNetwork, so "EcpVavGfx" is sent as
		// "LonNetwork . EcpVavGfx".
		s.sendString(BcpHandler.CMD_SET_CURDEVICE, 0, "LonNetwork " + (p.length == 2 ? p[0] + " " + p[1] : ". " + p[0]));
		s.sendString(BcpHandler.CMD_GET_DEVICE, 0, "");
		return (BLonDevice)TestStations.get(station, "Drivers/LonNetwork/" + path);
	}

	private static int sh(byte[] r, int at)
	{
		// The short cast keeps the sign, so ff ff gives -1 and 00 01 gives 256.
		return (short)((r[at] & 0xff) | r[at + 1] << 8);
	}

	/** Command 4: the value text of the NV record (BCP version 0: 9 shorts, then the value). */
	private String nv(int addressing, String arg) throws Exception
	{
		// The value text starts at byte 18, after the 9 shorts, and its length is the short at
		// byte 14.
		byte[] r = s.sendString(BcpHandler.CMD_GET_NV_VALUE, addressing, arg).getBytes("ISO-8859-1");
		return new String(r, 18, sh(r, 14), "ISO-8859-1");
	}

	private int nvProperty(int prop, int nvIndex) throws Exception
	{
		// The NV index goes as a big-endian short payload, and the property value is the first
		// short of the answer.
		return sh(s.send(BcpHandler.CMD_GET_NV_PROPERTY, prop, BcpHandler.TYPE_SHORT, new byte[] { 0, (byte)nvIndex }), 0);
	}

	/** CP records of commands 6 and 10 as "name|value". */
	private static List<String> records(byte[] r) throws Exception
	{
		List<String> l = new ArrayList<>();
		// Each record is a 10-byte header with three lengths at offsets 4, 6 and 8, followed by
		// that many bytes each. Only the first two parts are used, so lengths 4, 3, 0 make a
		// 17-byte record.
		for (int at = 0; at < r.length; at += 10 + sh(r, at + 4) + sh(r, at + 6) + sh(r, at + 8))
			l.add(new String(r, at + 10, sh(r, at + 4), "ISO-8859-1") + "|" + new String(r, at + 10 + sh(r, at + 4), sh(r, at + 6), "ISO-8859-1"));
		return l;
	}

	private String cp(String name) throws Exception
	{
		List<String> l = records(s.sendString(BcpHandler.CMD_GET_CP_VALUE, 0, name).getBytes("ISO-8859-1"));
		assertEquals(1, l.size());
		// Exactly one record must come back, and only the text after its first '|' is returned.
		return l.get(0).substring(l.get(0).indexOf('|') + 1);
	}

	private List<String> refreshCps(boolean imperial, int lmo) throws Exception
	{
		// The argument chooses imperial units, and lmo goes as a big-endian short payload.
		return records(s.send(BcpHandler.CMD_GET_REFRESH_CPS, imperial ? 1 : 0, BcpHandler.TYPE_SHORT, new byte[] { (byte)(lmo >> 8), (byte)lmo }));
	}

	@Test
	void nvValuesAreWrittenToAndReadFromTheDevice() throws Exception
	{
		BLonDevice vav = open("Floor1/Vav101");
		// With addressing 1 the text is the NV index followed by the value, and 42 lands in nv:1
		// as the bytes 0, 42.
		s.sendString(BcpHandler.CMD_SET_NV_VALUE, 1, "1 42");
		assertArrayEquals(new byte[] { 0, 42 }, vav.getDeviceImage().read("nv:1"));

		vav.getDeviceImage().write("nv:1", new byte[] { 0, 7 });
		assertEquals("7", nv(1, "1"));
		s.sendString(BcpHandler.CMD_SET_NV_VALUE, 2, "1 1 9");
		assertEquals("9", nv(2, "1 1"));
		// Addressing 0x11 answers empty value text for the same NV.
		assertEquals("", nv(0x11, "1"));

		assertEquals(92, nvProperty(0, 0));
		assertEquals(0x3ffe, nvProperty(1, 1));
	}

	@Test
	void cpAndNciValuesFollowTheUnitsAndTheModelsFormatters() throws Exception
	{
		BLonDevice vav = open("Floor1/Vav101");
		s.sendString(BcpHandler.CMD_SET_CP_VALUE, 0, "SpaceTempAlarm 5 30");
		// In metric the first field shows two decimals and the second shows one.
		assertEquals("5.00 30.0", cp("SpaceTempAlarm"));
		s.sendString(BcpHandler.CMD_SET_UNITS_IMPERIAL, 1, "");
		// In imperial the first field of the same stored value reads 9.00 while the second stays
		// 30.0, so only the first field follows the unit change.
		assertEquals("9.00 30.0", cp("SpaceTempAlarm"));
		// Writes are parsed in the session's units too: 18 and 60 written in imperial read back as
		// 10.00 60.0 in the metric refresh below.
		s.sendString(BcpHandler.CMD_SET_CP_VALUE, 0, "SpaceTempAlarm 18 60");
		assertArrayEquals(new byte[] { 65, 32, 0, 0, 66, 112, 0, 0 }, vav.getDeviceImage().read("cp:SpaceTempAlarm"));
		s.sendString(BcpHandler.CMD_SET_CP_VALUE, 0, "nciSetPts 68 50 86 41 77 59");
		assertEquals("68.00 50.00 86.00 41.00 77.00 59.00", cp("nciSetPts"));

		// Enumerated, hex and mixed fields are written as text. The image asserts show OUTPUT3
		// stored as 6 and ff stored as 0, 255.
		s.sendString(BcpHandler.CMD_SET_CP_VALUE, 0, "VAVoutputCfg_0 OUTPUT3");
		s.sendString(BcpHandler.CMD_SET_CP_VALUE, 0, "UsedComModule_0 ff");
		s.sendString(BcpHandler.CMD_SET_CP_VALUE, 0, "ComInputCfg_0 0 0 0 SWITCH");
		assertArrayEquals(new byte[] { 6 }, vav.getDeviceImage().read("cp:VAVoutputCfg_0"));
		assertArrayEquals(new byte[] { 0, (byte)255 }, vav.getDeviceImage().read("cp:UsedComModule_0"));
		// The metric refresh for lmo 1 lists every CP of the device plus one more record, named by
		// CP type rather than slot name. lmo 2 lists nothing.
		List<String> lmo1 = refreshCps(false, 1);
		assertEquals(vav.getChildren(BConfigParameter.class).length + 1, lmo1.size());
		assertTrue(lmo1.containsAll(List.of("UCPTspaceTempAlarm|10.00 60.0", "SCPTsetPnts|20.00 10.00 30.00 5.00 25.00 15.00",
			"UCPTvavOutputCfg|OUTPUT3", "UCPTusedComModule|ff", "UCPTcomInputCfg|0.00 0.00 0.00 SWITCH")));
		assertEquals(List.of(), refreshCps(false, 2));
	}

	@Test
	void aHexCpWithTheTopBitSetIsShownAsItIsWrittenBack() throws Exception
	{
		BLonDevice vav = open("Floor1/Vav101");
		// A hex value wider than the 2-byte field is shown as ffffffff, and that text must be
		// accepted when written back.
		s.sendString(BcpHandler.CMD_SET_CP_VALUE, 0, "UsedComModule_0 ffffffff");
		String shown = cp("UsedComModule_0");
		assertEquals("ffffffff", shown);
		// Clearing the image first proves that the write-back itself stored ff ff.
		vav.getDeviceImage().write("cp:UsedComModule_0", new byte[] { 0, 0 });
		s.sendString(BcpHandler.CMD_SET_CP_VALUE, 0, "UsedComModule_0 " + shown);
		assertArrayEquals(new byte[] { -1, -1 }, vav.getDeviceImage().read("cp:UsedComModule_0"));
	}

	@Test
	void aStatRtHpShowsItsHeatAndCoolOptionsAsCelsiusTemperatures() throws Exception
	{
		open("Floor1/Vav101");
		TestStations.get(station, "Drivers/LonNetwork").add("Stat", new BBcpStatRtHp());
		s.sendString(BcpHandler.CMD_SET_CURDEVICE, 0, "LonNetwork . Stat");
		// Stat sits directly under LonNetwork. Its nciMultOpt values show as Celsius with two
		// decimals, and in imperial as Fahrenheit: 21.25 becomes 70.25 and 23.5 becomes 74.30.
		s.sendString(BcpHandler.CMD_SET_CP_VALUE, 0, "nciMultOpt 21.25 23.5");
		assertEquals("21.25 23.50", cp("nciMultOpt"));
		s.sendString(BcpHandler.CMD_SET_UNITS_IMPERIAL, 1, "");
		assertEquals("70.25 74.30", cp("nciMultOpt"));
	}

	@Test
	void fieldsOfEachTypeWithAStringLast() throws Exception
	{
		BLonDevice vav = open("Floor1/Vav101");
		BConfigParameter label = new BConfigParameter();
		label.add("on", BLonBoolean.make(false));
		label.add("count", BLonInteger.make(0, 2, true));
		label.add("text", BLonString.make("", 12));
		vav.add("Label", label);
		// Fields are filled in slot order, and the string field, added last, takes the rest of the
		// text, so "hall 2" stays one value.
		s.sendString(BcpHandler.CMD_SET_CP_VALUE, 0, "Label 1 300 hall 2");
		assertEquals("1 300 hall 2", cp("Label"));
		assertEquals("hall 2", label.getLonString("text"));
	}

	@Test
	void theV3StoreFallsBackToNcisAndPlacesNvCpsInTheNvsObject() throws Exception
	{
		BLonDevice gfx = open("EcpVavGfx");
		// NV text values end with their last field, also on an NV that holds CPs (nvoFP02)
		s.sendString(BcpHandler.CMD_SET_NV_VALUE, 1, "3 55.5");
		assertEquals("55.5", nv(1, "3"));
		s.sendString(BcpHandler.CMD_SET_NV_VALUE, 1, "2 7");
		assertEquals("7", nv(1, "2"));
		// On this device the NCI's seven values land in image key nv:6 as big-endian shorts.
		s.sendString(BcpHandler.CMD_SET_CP_VALUE, 0, "nciCn17 1 2 3 4 5 6 7");
		assertEquals("1 2 3 4 5 6 7", cp("nciCn17"));
		assertArrayEquals(new byte[] { 0, 1, 0, 2, 0, 3, 0, 4, 0, 5, 0, 6, 0, 7 }, gfx.getDeviceImage().read("nv:6"));
		// Kfactor (object 1) and SCPTnvType (NV 2, which is on object 1)
		assertEquals(List.of("1.0", "0 9 0 2 1 0 0"), refreshCps(false, 1).stream().map(r -> r.substring(r.indexOf('|') + 1)).toList());
	}

	@Test
	void writesToAFormattedReadOnlyCpOrWithAWrongFieldCountAreRefused() throws Exception
	{
		BLonDevice vav = open("Floor1/Vav101");
		// NvType_0 is read-only through its formatter, so a full write changes neither its text
		// nor its typeIndex field.
		String nvType = cp("NvType_0");
		s.sendString(BcpHandler.CMD_SET_CP_VALUE, 0, "NvType_0 1 2 3 4 5 6 7 8 0 9 0 2 1 0 0");
		assertEquals(nvType, cp("NvType_0"));
		assertEquals(0, ((BConfigParameter)vav.get("NvType_0")).getLonInt("typeIndex"));

		s.sendString(BcpHandler.CMD_SET_CP_VALUE, 0, "SpaceTempAlarm 5 30");
		// Too few or too many fields make the command throw, and the earlier value stays in place.
		assertThrows(IOException.class, () -> s.sendString(BcpHandler.CMD_SET_CP_VALUE, 0, "SpaceTempAlarm 7"));
		assertThrows(IOException.class, () -> s.sendString(BcpHandler.CMD_SET_CP_VALUE, 0, "SpaceTempAlarm 7 8 9"));
		assertEquals("5.00 30.0", cp("SpaceTempAlarm"));
	}

	@Test
	void rawValuesReachTheDeviceImageAndAreReadBack() throws Exception
	{
		BLonDevice vav = open("Floor1/Vav101");
		byte[] five30 = { 64, -96, 0, 0, 65, -16, 0, 0 };
		ByteBuffer a = new ByteBuffer();
		// The raw write argument is the name, a form feed, then the value bytes with no length.
		a.writeBytes("SpaceTempAlarm\f");
		a.write(five30);
		s.send(BcpHandler.CMD_SET_RAW_VALUE, 0, BcpHandler.TYPE_RAW, a.toByteArray());
		assertArrayEquals(five30, vav.getDeviceImage().read("cp:SpaceTempAlarm"));

		byte[] zero30 = { 0, 0, 0, 0, 65, -16, 0, 0 };
		vav.getDeviceImage().write("cp:SpaceTempAlarm", zero30);
		// GET_RAW_VALUE still answers the bytes written through the protocol, even though the
		// image now holds zero30. FORCE_GET_RAW_VALUE answers the image's bytes. Both start with a
		// little-endian length of 8.
		assertArrayEquals(new byte[] { 8, 0, 64, -96, 0, 0, 65, -16, 0, 0 }, s.send(BcpHandler.CMD_GET_RAW_VALUE, 0, BcpHandler.TYPE_STRING, "SpaceTempAlarm".getBytes()));
		assertArrayEquals(new byte[] { 8, 0, 0, 0, 0, 0, 65, -16, 0, 0 }, s.send(BcpHandler.CMD_FORCE_GET_RAW_VALUE, 0, BcpHandler.TYPE_STRING, "SpaceTempAlarm".getBytes()));
		vav.getDeviceImage().write("nv:1", new byte[] { 1, 2 });
		// An NV is named by its slot name, and its 2 image bytes come back as written.
		assertArrayEquals(new byte[] { 2, 0, 1, 2 }, s.send(BcpHandler.CMD_GET_RAW_VALUE, 0, BcpHandler.TYPE_STRING, "nviFlowOverride".getBytes()));
	}

	@Test
	void aWriteWithAnUnparsableNumberFails() throws Exception
	{
		BLonDevice vav = open("Floor1/Vav101");
		s.sendString(BcpHandler.CMD_SET_NV_VALUE, 1, "1 42");
		// A bad number throws, and the image keeps the earlier 0, 42.
		assertThrows(IOException.class, () -> s.sendString(BcpHandler.CMD_SET_NV_VALUE, 1, "1 4x"));
		assertThrows(IOException.class, () -> s.sendString(BcpHandler.CMD_SET_CP_VALUE, 0, "SpaceTempAlarm 5 x"));
		assertArrayEquals(new byte[] { 0, 42 }, vav.getDeviceImage().read("nv:1"));
	}

	@Test
	void aWriteToADisabledCpEnablesItsObjectAgain() throws Exception
	{
		BLonDevice vav = open("Floor1/Vav101");
		BConfigParameter c = (BConfigParameter)vav.get("SpaceTempAlarm");
		BConfigProps p = c.getConfigProps();
		// Rebuilds configProps with only the modify flags changed, to DISABLED.
		c.set("configProps", new BConfigProps(p.getConfigIndex(), p.getScope(), p.getSelect(), BModifyFlags.make(BModifyFlags.DISABLED), p.getOffset()));
		s.sendString(BcpHandler.CMD_SET_CP_VALUE, 0, "SpaceTempAlarm 5 30");
		// The write to the disabled CP also leaves the bytes 0, 1, 7 in nv:0.
		assertArrayEquals(new byte[] { 0, 1, 7 }, vav.getDeviceImage().read("nv:0"));
	}

	@Test
	void anObjectCpTakesTheTypeOfAVariableOfItsOwnObject() throws Exception
	{
		open("Floor1/Vav101");
		BBcpFcuL101 fcu = new BBcpFcuL101();
		TestStations.get(station, "Drivers/LonNetwork").add("Fcu", fcu);
		// a variable of object 10 (SNVT_temp), then one of object 1 (SNVT_temp_p), and a CP of object 1 that takes its variable's type
		BNetworkVariable obj10 = new BNetworkVariable(), obj1 = new BNetworkVariable();
		obj10.set(BNetworkVariable.nvProps, new BNvProps(20, 39, 10, 0, false));
		obj1.set(BNetworkVariable.nvProps, new BNvProps(21, 105, 1, 0, false));
		fcu.add("nvoObj10", obj10);
		fcu.add("nvoObj1", obj1);
		BConfigParameter maxSend = new BConfigParameter();
		// This CP is added after both variables, so the lookup has two candidates and has to take
		// the one of object 1.
		maxSend.set(BConfigParameter.configProps, new BConfigProps(22, BLonConfigScope.object, "1", BModifyFlags.DEFAULT, 200));
		maxSend.add("count", BLonInteger.make(0, 2, true));
		fcu.add("MaxSendT", maxSend);
		s.sendString(BcpHandler.CMD_SET_CURDEVICE, 0, "LonNetwork . Fcu");
		// LMO 1 is requested as a big-endian short, and the answer is searched as text for the
		// name followed by its format.
		String lmo = new String(s.send(BcpHandler.CMD_GET_LMO, 0, BcpHandler.TYPE_SHORT, new byte[] { 0, 1 }), "ISO-8859-1");
		// its name, then its format name
		assertTrue(lmo.contains("SCPTmaxSendTSNVT_temp_p"));
	}
}
