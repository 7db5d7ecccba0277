/*
 * Starts a test station with its second flag set to true and waits until the BcpServer sits under
 * a V3 BBcpService named WizardService and reports an ok status. It then checks that the server
 * reports version 2.7 and that a client connecting to its port is closed at once. Last, the V3
 * service must be in fault with the bcsv3 lexicon's canNotExecuteAction text as its cause.
 */
package com.teltezo.prot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.Socket;
import java.nio.file.Path;

import javax.baja.sys.BComponent;
import javax.baja.sys.BStation;
import javax.baja.sys.Sys;
import javax.baja.util.Lexicon;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.teltezo.TestStations;
import com.teltezo.v3.ax.server.services.BBcpService;

class StationStartTest
{
	@TempDir
	Path home;

	@AfterEach
	void stop()
	{
		Sys.stopStation();
	}

	@Test
	void stationUpgradesAtSteadyStateAndTheLicenceRefusesClients() throws Exception
	{
		BStation station = TestStations.start(home.toFile(), true);
		BComponent services = (BComponent)station.get("Services");
		// The upgrade at steady state finishes some time after start returns, so the test polls
		// for it.
		TestStations.waitFor(() -> services.get("WizardService") instanceof BBcpService
			&& ((BBcpService)services.get("WizardService")).get("WizardService_LonLegacy") instanceof BBcpServer);
		BBcpService v3 = (BBcpService)services.get("WizardService");
		BBcpServer server = (BBcpServer)v3.get("WizardService_LonLegacy");
		TestStations.waitFor(() -> server.getStatus().isOk());
		assertEquals("2.7", server.getVersion());

		try (Socket client = new Socket("127.0.0.1", server.getPort()))
		{
			// The timeout makes the read fail instead of hanging if the server keeps the
			// connection open.
			client.setSoTimeout(5000);
			InputStream in = client.getInputStream();
			assertEquals(-1, in.read());
		}
		// The expected cause is read from the lexicon at run time, so a change to that text does
		// not break the test.
		assertEquals(Lexicon.make("bcsv3").getText("service.canNotExecuteAction"), v3.getFaultCause());
		assertTrue(v3.getStatus().isFault());
	}
}
