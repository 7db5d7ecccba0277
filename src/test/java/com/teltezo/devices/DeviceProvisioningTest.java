/*
 * Starts the example station in a fresh temporary home for each test and checks how the BBcpVav101
 * and BBcpFP50020 models provision themselves. It covers the lnml each model imports, the facets
 * their CP fields take from the model's tables, and default values read from bog files placed in
 * the home before start. It also covers what importXml, learnNv and unitsChgType do on a device
 * that is already running. The two helpers read one field of a named child component, returning
 * either its slot facets or its value as a double.
 */
package com.teltezo.devices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.baja.lonworks.BDynamicDevice;
import javax.baja.lonworks.BLonComponent;
import javax.baja.lonworks.datatypes.BImportParameters;
import javax.baja.lonworks.londata.BLonFloat;
import javax.baja.lonworks.londata.BLonPrimitive;
import javax.baja.naming.BOrd;
import javax.baja.status.BStatus;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BStation;
import javax.baja.sys.Sys;
import javax.baja.units.BUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.teltezo.TestStations;
import com.teltezo.v3.ax.server.services.BBcpService;

class DeviceProvisioningTest
{
	/**
	 * JUnit gives each test a new empty directory as the station home, so bog files copied in one
	 * test are never seen by another.
	 */
	@TempDir
	Path home;

	@AfterEach
	void stop()
	{
		Sys.stopStation();
	}

	private static BFacets facets(BBcpLonDevice dev, String cp, String field)
	{
		// If cp names no child, c is null and the next line throws, so a wrong name ends the test
		// with an exception rather than a failed assertion.
		BLonComponent c = (BLonComponent)dev.get(cp);
		return c.getSlotFacets(c.getSlot(field));
	}

	private static double value(BBcpLonDevice dev, String cp, String field)
	{
		// getDataAsDouble lets one helper read any numeric field, so the expectations below are
		// written as doubles such as 23.5 or 300.
		return ((BLonPrimitive)((BLonComponent)dev.get(cp)).get(field)).getDataAsDouble();
	}

	@Test
	void modelsImportTheirLnmlAndTakeTheFacetsOfTheirTables() throws Exception
	{
		BStation station = TestStations.start(home.toFile(), false);
		BBcpVav101 vav = (BBcpVav101)TestStations.get(station, "Drivers/LonNetwork/Floor1/Vav101");
		BBcpFP50020 fp = (BBcpFP50020)TestStations.get(station, "Drivers/LonNetwork/Floor1/FP50020");

		assertEquals("module://bcs/lnml/Vav101.lnml", vav.getXmlFile().encodeToString());
		assertEquals("module://bcs/lnml/FreeProg.lnml", fp.getXmlFile().encodeToString());
		assertTrue(vav.getNetworkVariables().length > 0);
		assertTrue(fp.getNetworkVariables().length > 0);

		// The geti defaults differ from the expected values (0 against 2, 10 against 16), so a
		// missing facet fails instead of passing by chance.
		assertEquals(BUnit.getUnit("celsius"), facets(vav, "nciSetPts", "occupiedCool").get("units"));
		assertEquals(2, facets(vav, "nciSetPts", "occupiedCool").geti("precision", 0));
		assertEquals(16, facets(vav, "UsedComModule_0", "usedComModule").geti("radix", 10));
		assertEquals(BUnit.getUnit("percent per degree celsius"), facets(vav, "TempPIDparam", "ProportionalGain").get("units"));
	}

	@Test
	void defaultValuesComeFromTheSharedBogsAndTheServiceHearsOfLaterDevices() throws Exception
	{
		// The bogs are copied before TestStations.start, so they are in place when the devices are
		// provisioned during start.
		Path dir = Files.createDirectories(home.resolve("OEMFiles/bcsv2DefaultValues"));
		Path shipped = Path.of("example/station/shared/OEMFiles/bcsv2DefaultValues");
		Files.copy(shipped.resolve("Vav101.bog"), dir.resolve("Vav101.bog"));
		// FreeProg.bog goes in under a .b1 name; the check below expects a FreeProg.bog
		// afterwards, which only the started station can have written.
		Files.copy(shipped.resolve("FreeProg.bog"), dir.resolve("FreeProg.b1"));
		BStation station = TestStations.start(home.toFile(), false);
		BBcpVav101 vav = (BBcpVav101)TestStations.get(station, "Drivers/LonNetwork/Floor1/Vav101");
		BBcpFP50020 fp = (BBcpFP50020)TestStations.get(station, "Drivers/LonNetwork/Floor1/FP50020");

		assertEquals(23.5, value(vav, "nciSetPts", "occupiedCool"));
		assertEquals(300, value(vav, "SpaceTempAlarm", "Delay"));
		assertEquals(50, value(fp, "WeightAvgParam", "weightAvgParam"));
		assertTrue(Files.exists(dir.resolve("FreeProg.bog")));

		BBcpService v3 = (BBcpService)TestStations.get(station, "Services/WizardService");
		// Devices present at start are not counted as modifications; only the device added after
		// steady state raises the count to 1.
		assertEquals(0, v3.getStationModifications());
		Sys.reachSteadyState();
		BBcpVav101 added = new BBcpVav101();
		((BComponent)vav.getParent()).add("Vav102", added);
		// The added device takes its default from the shared bog as soon as it is added.
		assertEquals(16, value(added, "nciSetPts", "unoccupiedHeat"));
		assertEquals(1, v3.getStationModifications());
	}

	@Test
	void importXmlLearnNvAndUnitsChgTypeOnAStartedDevice() throws Exception
	{
		BStation station = TestStations.start(home.toFile(), false);
		BBcpVav101 vav = (BBcpVav101)TestStations.get(station, "Drivers/LonNetwork/Floor1/Vav101");
		BOrd lnml = vav.getXmlFile();
		((BLonComponent)vav.get("SpaceTempAlarm")).set("Delta", BLonFloat.make(4f));
		vav.setStatus(BStatus.makeFault(vav.getStatus(), true));
		vav.setFaultCause("broken");
		vav.invoke(BDynamicDevice.importXml, new BImportParameters(), null);
		assertEquals(0, value(vav, "SpaceTempAlarm", "Delta"));
		assertFalse(vav.getStatus().isFault());
		assertEquals("", vav.getFaultCause());
		assertEquals(0, vav.getDeviceJobState());

		// An already imported device does not take another lnml: after the import it reports its
		// first one again.
		vav.setXmlFile(BOrd.make("module://bcs/lnml/Vavs.lnml"));
		vav.invoke(BDynamicDevice.importXml, new BImportParameters(), null);
		assertEquals(lnml, vav.getXmlFile());
		assertEquals(0, vav.getDeviceJobState());

		// A job state of 3 set beforehand shows learnNv replacing it with 1.
		vav.setDeviceJobState(3);
		vav.invoke(BDynamicDevice.learnNv, null, null);
		assertEquals(1, vav.getDeviceJobState());

		BLonComponent delta = (BLonComponent)vav.get("SndDelta2_0");
		// Clearing the facets first shows unitsChgType rebuilding them: celsius degrees with
		// precision 2 on tempF, and radix 16 on usedComModule.
		delta.setFacets(delta.getSlot("tempF"), BFacets.NULL);
		BLonComponent used = (BLonComponent)vav.get("UsedComModule_0");
		used.setFacets(used.getSlot("usedComModule"), BFacets.NULL);
		vav.unitsChgType();
		assertEquals(BUnit.getUnit("celsius degrees"), facets(vav, "SndDelta2_0", "tempF").get("units"));
		assertEquals(2, facets(vav, "SndDelta2_0", "tempF").geti("precision", 0));
		assertEquals(16, facets(vav, "UsedComModule_0", "usedComModule").geti("radix", 10));
	}

	@Test
	void anotherLnmlImportedAfterARestartTakesTheDefaultOne() throws Exception
	{
		BStation station = TestStations.start(home.toFile(), false);
		BBcpVav101 vav = (BBcpVav101)TestStations.get(station, "Drivers/LonNetwork/Floor1/Vav101");
		// a copy holds the imported NVs but no recorded lnml, as a device after a restart
		BBcpVav101 restarted = (BBcpVav101)vav.newCopy();
		((BComponent)vav.getParent()).add("Vav102", restarted);
		restarted.setXmlFile(BOrd.make("module://bcs/lnml/Vavs.lnml"));
		restarted.invoke(BDynamicDevice.importXml, new BImportParameters(), null);
		// The copy ends with the original's lnml, not the one set just before the import.
		assertEquals(vav.getXmlFile(), restarted.getXmlFile());
		assertEquals(0, restarted.getDeviceJobState());
	}
}
