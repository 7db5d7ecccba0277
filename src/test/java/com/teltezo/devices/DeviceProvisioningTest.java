package com.teltezo.devices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import javax.baja.lonworks.BLonComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BStation;
import javax.baja.sys.Sys;
import javax.baja.units.BUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.teltezo.TestStations;

class DeviceProvisioningTest
{
	@TempDir
	Path home;

	@AfterEach
	void stop()
	{
		Sys.stopStation();
	}

	private static BFacets facets(BBcpLonDevice dev, String cp, String field)
	{
		BLonComponent c = (BLonComponent)dev.get(cp);
		return c.getSlotFacets(c.getSlot(field));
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

		assertEquals(BUnit.getUnit("celsius"), facets(vav, "nciSetPts", "occupiedCool").get("units"));
		assertEquals(2, facets(vav, "nciSetPts", "occupiedCool").geti("precision", 0));
		assertEquals(16, facets(vav, "UsedComModule_0", "usedComModule").geti("radix", 10));
		assertEquals(BUnit.getUnit("percent per degree celsius"), facets(vav, "TempPIDparam", "ProportionalGain").get("units"));
	}
}
