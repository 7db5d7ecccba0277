/*
 * Tests session-level commands. These select the current device, set the plug-in context (which
 * also selects a device and negotiates the session's protocol version), and read or override that
 * version. A station starts before each test and stops after it, and every BcpSession is opened on
 * it through BcpSession.server. Some tests keep several sessions open at once, because plug-in
 * instance and client limits count across sessions.
 */
package com.teltezo.prot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import javax.baja.sys.BStation;
import javax.baja.sys.Sys;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.teltezo.TestStations;
import com.teltezo.devices.BBcpLonDevice;

/** Commands 1, 8 and 24-26: current device, plug-in context and the session's protocol version. */
class ProtocolSessionTest
{
	@TempDir
	Path home;

	private BStation station;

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

	private BcpSession session() throws Exception
	{
		return new BcpSession(BcpSession.server(station)).login(false);
	}

	private static String context(BcpSession s, String arg) throws Exception
	{
		return s.sendString(BcpHandler.CMD_SET_PLUGIN_CONTEXT, 0, arg);
	}

	private static String version(BcpSession s) throws Exception
	{
		return s.sendString(BcpHandler.CMD_GET_VERSION_BCP_SESSION, 0, "");
	}

	@Test
	void currentDevicePluginContextAndVersions() throws Exception
	{
		BcpSession s = session();
		// The server answers its own version. A fresh session reports version 0 until a plug-in
		// context sets one.
		assertEquals("207", s.sendString(BcpHandler.CMD_GET_VERSION_BCP_SERVER, 0, ""));
		assertEquals("", s.sendString(BcpHandler.CMD_SET_CURDEVICE, 0, "LonNetwork Floor1 Vav101"));
		assertSame(TestStations.get(station, "Drivers/LonNetwork/Floor1/Vav101"), s.handler.getBceDevice().getCurrentBcpDevice());
		assertEquals("0", version(s));

		// The context text is network, folder, device, a number, the plug-in name and an optional
		// requested version. "OK 205" accepts the requested version and also makes EcpVavGfx
		// current.
		assertEquals("OK 205", context(s, "LonNetwork . EcpVavGfx 1 BcpEcpVavGfx 205"));
		assertSame(TestStations.get(station, "Drivers/LonNetwork/EcpVavGfx"), s.handler.getBceDevice().getCurrentBcpDevice());
		assertEquals("205", version(s));
		// The version travels in the command argument, with no payload.
		s.send(BcpHandler.CMD_SET_VERSION_BCP_SESSION, 203, BcpHandler.TYPE_NONE, null);
		assertEquals("203", version(s));
		// later contexts keep the session's version; up to 203 the answer names none
		assertEquals("OK", context(s, "LonNetwork Floor1 FP50020 1 BcpFP50020 207"));
		assertEquals("203", version(s));
	}

	@Test
	void firstContextNegotiatesTheVersion() throws Exception
	{
		// Each case is {suffix, answer, resulting version}: no version or 0 gives 202, 1 gives
		// 203, 204 is kept, and 300 is capped at 207. A new session per case makes each context
		// the session's first.
		String[][] cases = { { "", "OK", "202" }, { " 0", "OK", "202" }, { " 1", "OK", "203" }, { " 204", "OK 204", "204" },
			{ " 300", "OK 207", "207" } };
		for (String[] c : cases)
			try (BcpSession s = session())
			{
				// The suffix is the assertion message, so a failure names the case that broke.
				assertEquals(c[1], context(s, "LonNetwork Floor1 Vav101 1 BcpVav101" + c[0]), c[0]);
				assertEquals(c[2], version(s), c[0]);
			}
	}

	@Test
	void secondInstanceTooManyClientsAndUnknownDeviceAreRefused() throws Exception
	{
		BcpSession a = session(), b = session();
		assertEquals("OK 207", context(a, "LonNetwork Floor1 Vav101 1 BcpVav101 207"));
		// A second session with the same device and plug-in is refused with number 1. It is
		// accepted with number 0 or for another device.
		assertEquals("ERROR_PLUGIN_INSTANCE 207", context(b, "LonNetwork Floor1 Vav101 1 BcpVav101 207"));
		assertEquals("OK 207", context(b, "LonNetwork Floor1 Vav101 0 BcpVav101"));
		assertEquals("OK 207", context(b, "LonNetwork Floor1 FP50020 1 BcpVav101"));

		// With the limit at 2 and sessions already open, a new session's context is refused.
		BcpSession.server(station).setMaxClients(2);
		assertEquals("ERROR_MAX_CLIENTS 207", context(session(), "LonNetwork Floor1 FP50020 1 BcpFP50020 207"));
		// An unknown device makes the command throw rather than answer.
		assertThrows(Exception.class, () -> session().sendString(BcpHandler.CMD_SET_CURDEVICE, 0, "LonNetwork Floor1 Vav999"));
	}

	@Test
	void aDeviceWithAPlugInOpenIsSeenAsOpenedBesideIdleSessions() throws Exception
	{
		// The idle session with no context shows that only the session with a plug-in context
		// marks its device as opened.
		session();
		context(session(), "LonNetwork Floor1 Vav101 1 BcpVav101 207");
		assertTrue(((BBcpLonDevice)TestStations.get(station, "Drivers/LonNetwork/Floor1/Vav101")).isWizardOpened());
		assertFalse(((BBcpLonDevice)TestStations.get(station, "Drivers/LonNetwork/Floor1/FP50020")).isWizardOpened());
	}
}
