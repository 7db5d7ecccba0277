/*
 * Checks the device-job rules of BBcpVav101. Renaming, removing and reordering its slots is
 * refused unless the job state allows it, and a rename reported in a job state that forbids it
 * faults the device until rstFault. Uploads, downloads and NV type changes are refused while a BCP
 * plug-in context names the device, when commissioning does not match, or when the device is down.
 * refused checks that the exception comes from module "bcs" with the expected lexicon key.
 */
package com.teltezo.devices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import javax.baja.lonworks.LonDeviceImage;
import javax.baja.status.BStatus;
import javax.baja.sys.BStation;
import javax.baja.sys.LocalizableRuntimeException;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

import com.teltezo.TestStations;
import com.teltezo.prot.BcpHandler;
import com.teltezo.prot.BcpSession;
import com.tridium.lonworks.datatypes.BChangeNvTypeParameter;
import com.tridium.lonworks.netmgmt.BChangeNvTypeAction;
import com.tridium.lonworks.netmgmt.BLonChangeNvTypeJob;

class DeviceJobsTest
{
	@TempDir
	Path home;

	@AfterEach
	void stop()
	{
		Sys.stopStation();
	}

	private static void refused(String key, Executable job)
	{
		LocalizableRuntimeException e = assertThrows(LocalizableRuntimeException.class, job);
		assertEquals("bcs", e.getModule());
		assertEquals(key, e.getKey());
	}

	private static BBcpVav101 vav(BStation station)
	{
		return (BBcpVav101)TestStations.get(station, "Drivers/LonNetwork/Floor1/Vav101");
	}

	@Test
	void structureChangesAreRefusedOutsideImportsAndFaultTheDeviceUntilRstFault() throws Exception
	{
		BBcpVav101 vav = vav(TestStations.start(home.toFile(), false));
		Property alarm = vav.getProperty("SpaceTempAlarm");
		Property[] order = { vav.getProperty("nciSetPts"), vav.getProperty("nviRequest") };
		refused("Rename CP/NV not allowed", () -> vav.rename(alarm, "Alarm"));
		refused("Remove CP/NV not allowed", () -> vav.remove(alarm));
		refused("Reorder CP/NV not allowed", () -> vav.reorder(order));

		// Job state 2 allows reorder and remove but still refuses rename.
		vav.setDeviceJobState(2);
		refused("Rename CP/NV not allowed", () -> vav.rename(alarm, "Alarm"));
		vav.reorder(order);
		vav.remove(alarm);
		assertFalse(vav.getStatus().isFault());

		// A rename reported in state 7 leaves the status alone, while the same report in state 5
		// faults the device with the cause below.
		vav.setDeviceJobState(7);
		vav.renamed(vav.getProperty("nciSetPts"), "nciSetPoints", null);
		assertFalse(vav.getStatus().isFault());
		vav.setDeviceJobState(5);
		vav.renamed(vav.getProperty("nciSetPts"), "nciSetPoints", null);
		assertTrue(vav.getStatus().isFault());
		assertEquals("BCS : Property renaming not allowed for BCS devices : Reimport lnml", vav.getFaultCause());

		// The device is made absent first, so rstFault clears the fault, empties the cause and
		// sets job state 1, and the status shows down instead.
		vav.getDeviceImage().setPresent(false);
		vav.rstFault();
		assertFalse(vav.getStatus().isFault());
		assertTrue(vav.getStatus().isDown());
		assertEquals("", vav.getFaultCause());
		assertEquals(1, vav.getDeviceJobState());
	}

	@Test
	void loadsAndTypeChangesAreGatedByCommissioningPlugInsAndStatus() throws Exception
	{
		BStation station = TestStations.start(home.toFile(), false);
		BBcpVav101 vav = vav(station);
		BLonChangeNvTypeJob change = new BLonChangeNvTypeJob(vav, new BChangeNvTypeParameter(), (BChangeNvTypeAction)vav.get("ChangeNvTypeAction"));
		// checkUpload sets job state 1 and endUpload returns it to 0 with data sync ok;
		// checkChangeNvType sets 4 and changeNvTypeComplete returns it to 0.
		vav.checkUpload();
		assertEquals(1, vav.getDeviceJobState());
		vav.endUpload();
		assertEquals(0, vav.getDeviceJobState());
		assertEquals(BStatus.ok, vav.getDataSync());
		vav.checkChangeNvType();
		assertEquals(4, vav.getDeviceJobState());
		vav.changeNvTypeComplete();
		assertEquals(0, vav.getDeviceJobState());

		// While this logged-in session's plug-in context names Vav101, upload, download and type
		// change are refused and the job state stays 0. The try block closes the session
		// afterwards.
		try (BcpSession s = new BcpSession(BcpSession.server(station)).login(false))
		{
			s.sendString(BcpHandler.CMD_SET_CURDEVICE, 0, "LonNetwork Floor1 Vav101");
			assertTrue(s.sendString(BcpHandler.CMD_SET_PLUGIN_CONTEXT, 0, "LonNetwork Floor1 Vav101 Vav VavPlugin").startsWith("OK"));
			refused("plugins.uploadnotallowed", () -> vav.invoke(BBcpVav101.upload, null, null));
			refused("plugins.downloadnotallowed", () -> vav.invoke(BBcpVav101.download, null, null));
			refused("plugins.changetypenotallowed1", () -> change.run(null));
			assertEquals(0, vav.getDeviceJobState());
		}

		LonDeviceImage img = vav.getDeviceImage();
		// Changing the last domain argument from 10 to 99 makes upload fail as bad commissioning,
		// and restoring 10 lifts that.
		img.setDomain(0, img.getDomainId(0), 1, 99);
		refused("plugins.badcommissioning", () -> vav.invoke(BBcpVav101.upload, null, null));
		img.setDomain(0, img.getDomainId(0), 1, 10);
		// Absent and pinged, the device is down, and the type change is refused with the key that
		// has no trailing 1.
		img.setPresent(false);
		vav.pingDevice();
		refused("plugins.changetypenotallowed", () -> change.run(null));
		assertEquals(0, vav.getDeviceJobState());
	}
}
