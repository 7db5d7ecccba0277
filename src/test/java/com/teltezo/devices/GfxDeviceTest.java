/*
 * Checks that every BBcpGfx device gets its BcpParameters initialized and its template's network
 * variables, with the point actions hidden. This holds both for the device present when the
 * example station starts and for one added to the running network. It also checks that
 * createPoints only faults the BBcpService while the service refuses actions.
 */
package com.teltezo.devices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import javax.baja.control.BControlPoint;
import javax.baja.lonworks.BLonNetwork;
import javax.baja.lonworks.BNetworkVariable;
import javax.baja.lonworks.datatypes.BDeviceData;
import javax.baja.lonworks.datatypes.BProgramId;
import javax.baja.sys.Action;
import javax.baja.sys.BStation;
import javax.baja.sys.Flags;
import javax.baja.sys.Sys;
import javax.baja.util.Lexicon;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.teltezo.TestStations;
import com.teltezo.v3.ax.server.devices.BBcpSupportDevice;
import com.teltezo.v3.ax.server.devices.lonworks.BBcpSupportLonworksDevice;
import com.teltezo.v3.ax.server.services.BBcpService;

class GfxDeviceTest
{
	@TempDir
	Path home;

	@AfterEach
	void stop()
	{
		Sys.stopStation();
	}

	private static final Action[] POINT_ACTIONS = { BBcpSupportDevice.createPoints, BBcpSupportDevice.updatePoints,
		BBcpSupportDevice.verifyPoints, BBcpSupportLonworksDevice.build, BBcpSupportLonworksDevice.trim,
		BBcpSupportLonworksDevice.resetParameters };

	/** The parameters are checked (template found, device built) and the point actions hidden, keeping their other flags. */
	private static void checkedAndHidden(BBcpGfx gfx, int otherFlags)
	{
		BBcpSupportLonworksDevice p = gfx.getBcpParameters();
		assertTrue(p.getInitialized());
		assertTrue(gfx.get("nviFP01") instanceof BNetworkVariable);
		for (Action a : POINT_ACTIONS)
			assertEquals(otherFlags | Flags.HIDDEN, p.getFlags(a), a.getName());
		// The device's own trim action is masked to its hidden bit, so its other flags are not
		// checked.
		assertEquals(Flags.HIDDEN, gfx.getFlags(BBcpGfx.trim) & Flags.HIDDEN);
	}

	@Test
	void parametersAreCheckedAndPointActionsHiddenAtStationStartAndWhenAddedLater() throws Exception
	{
		BStation station = TestStations.start(home.toFile(), false);
		checkedAndHidden((BBcpGfx)TestStations.get(station, "Drivers/LonNetwork/EcpVavGfx"), 0);

		BBcpEcpVavGfx later = new BBcpEcpVavGfx();
		// The program id is set before the device is added so its template can be found;
		// checkedAndHidden then expects nviFP01 to exist.
		later.getDeviceData().set(BDeviceData.programId, BProgramId.make("9000B10C0A120401"));
		// Giving the actions OPERATOR beforehand lets the check prove that their other flags are
		// kept.
		for (Action a : POINT_ACTIONS)
			later.getBcpParameters().setFlags(a, Flags.OPERATOR);
		((BLonNetwork)TestStations.get(station, "Drivers/LonNetwork")).add("Later", later);
		checkedAndHidden(later, Flags.OPERATOR);
	}

	@Test
	void createPointsIsRefusedWhileTheLicenceCheckRefuses() throws Exception
	{
		BStation station = TestStations.start(home.toFile(), false);
		BBcpGfx gfx = (BBcpGfx)TestStations.get(station, "Drivers/LonNetwork/EcpVavGfx");
		BBcpService v3 = BBcpService.getInstance();
		// The service starts without a fault, so the fault asserted after createPoints comes from
		// it.
		assertFalse(v3.getStatus().isFault());
		BCreatePointsParameters args = new BCreatePointsParameters();
		args.setUseTemporaryFolder(true);
		gfx.createPoints(args);
		assertEquals(Lexicon.make("bcsv3").getText("service.canNotExecuteAction"), v3.getFaultCause());
		assertTrue(v3.getStatus().isFault());
		// Neither a CreatedPoints folder nor any control point may be left under the points
		// folder.
		assertNull(gfx.getPoints().get("CreatedPoints"));
		assertEquals(0, gfx.getPoints().getChildren(BControlPoint.class).length);
	}
}
