/*
 * Shared helpers so that each test runs its own example station in its own folder. start clears
 * BCP handlers left over from an earlier station, points the Baja homes at the test's folder,
 * builds the station on a free port and starts it. get follows a slash-separated slot path, and
 * waitFor polls a condition until it holds or fails the test. The tests stop the station in their
 * AfterEach.
 */
package com.teltezo;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import javax.baja.sys.BComponent;
import javax.baja.sys.BStation;
import javax.baja.sys.Sys;

import com.teltezo.example.ExampleStation;

/** Starts the example station for a test, in a home folder of the test's own. */
public final class TestStations
{
	/** Starts the example station; it reaches steady state only when asked. */
	public static BStation start(File home, boolean steadyState) throws Exception
	{
		// a new station has no BCP session of an earlier one
		com.teltezo.prot.ClientThread.getHandlers().clear();
		Sys.setHomes(home, home);
		BStation station = ExampleStation.build(freePort(), "plugin", "secret");
		// A delay of 0 reaches steady state at once, while 3600000 ms holds it off for the length
		// of any test.
		Sys.startStation(station, steadyState ? 0 : 3600000);
		return station;
	}

	/** The component at a slot path below the station, e.g. "Drivers/LonNetwork/Floor1/Vav101". */
	public static BComponent get(BStation station, String path)
	{
		BComponent c = station;
		for (String n : path.split("/"))
			c = (BComponent)c.get(n);
		return c;
	}

	public static int freePort() throws Exception
	{
		// Port 0 makes the OS pick a free port, which is read before the socket closes.
		try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
	}

	public static void waitFor(BooleanSupplier cond) throws InterruptedException
	{
		// Polls up to 200 times, 50 ms apart (about 10 seconds). The final check runs once more so
		// that a timeout fails the test.
		for (int i = 0; i < 200 && !cond.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(cond.getAsBoolean());
	}

	private TestStations() {}
}
