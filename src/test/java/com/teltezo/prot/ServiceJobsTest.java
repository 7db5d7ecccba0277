/*
 * Drives a BBcpServer inside a test station started in a fresh temporary home, checking its
 * listening socket, its move under the V3 service, client resets, and the code and digest logins
 * made through BcpSession. Every test starts its own station and the AfterEach hook stops it.
 * Connection counts still go through the static ClientThread.getHandlers list, so that test works
 * from the count it finds first. The listens helper decides whether a port is open by connecting
 * to it from IPv4 loopback.
 */
package com.teltezo.prot;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;

import javax.baja.security.AuthenticationException;
import javax.baja.sys.BComponent;
import javax.baja.sys.BStation;
import javax.baja.sys.Sys;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.teltezo.TestStations;
import com.teltezo.v3.ax.server.services.BBcpService;

class ServiceJobsTest
{
	/**
	 * JUnit creates a new directory for each test, so every station starts from an empty home.
	 */
	@TempDir
	Path home;

	@AfterEach
	void stop()
	{
		// Stopping the station after each test lets the next TestStations.start begin with no
		// station running.
		Sys.stopStation();
	}

	@Test
	void serverListensOnItsPortFollowsPortChangesAndStopsWhenDisabled() throws Exception
	{
		BBcpServer server = BcpSession.server(TestStations.start(home.toFile(), false));
		int first = server.getPort();
		assertTrue(server.getStatus().isOk());
		assertTrue(listens(first));

		// A port the server cannot open must put it in fault with exactly this cause text. The
		// text is the same one checked below for a port that is already taken.
		server.setPort(1000);
		assertTrue(server.getStatus().isFault());
		assertEquals("Server port closed or invalid", server.getFaultCause());
		int second = TestStations.freePort();
		// Moving to a free port must open the new listener and close the old one, as the two
		// listens checks that follow require.
		server.setPort(second);
		assertTrue(server.getStatus().isOk());
		assertTrue(listens(second));
		assertFalse(listens(first));

		// Disabling must both close the listener and report the disabled status, not a fault.
		server.setEnabled(false);
		assertTrue(server.getStatus().isDisabled());
		assertFalse(listens(second));
		// ServerSocket(0) holds an ephemeral port open for the whole block. Enabling the server on
		// that port must therefore fail to bind.
		try (ServerSocket taken = new ServerSocket(0))
		{
			// The port is changed while the server is disabled, so the bind is tried only when it
			// is enabled on the next line.
			server.setPort(taken.getLocalPort());
			server.setEnabled(true);
			assertTrue(server.getStatus().isFault());
			assertEquals("Server port closed or invalid", server.getFaultCause());
		}
	}

	@Test
	void upgradeAddsOrRenamesTheV3ServiceAndReplacesTheServerUnderIt() throws Exception
	{
		BStation station = TestStations.start(home.toFile(), false);
		BComponent services = (BComponent)station.get("Services");
		BBcpServer first = (BBcpServer)services.get("BcpServer");
		// Without its WizardService the station has no V3 service. At steady state it must create
		// one and move the existing BcpServer instance, not a copy, into its
		// WizardService_LonLegacy slot.
		services.remove("WizardService");
		Sys.reachSteadyState();
		// The upgrade does not finish within reachSteadyState, so the test polls for it.
		TestStations.waitFor(() -> services.get("WizardService") instanceof BBcpService
			&& ((BComponent)services.get("WizardService")).get("WizardService_LonLegacy") == first);

		// a server started at steady state upgrades at once
		BBcpService v3 = (BBcpService)services.get("WizardService");
		// After this rename the assertions expect the same v3 object back under the name
		// WizardService. The upgrade renames the existing service rather than adding a second one.
		services.rename(v3.getPropertyInParent(), "Wizard3");
		BBcpServer second = new BBcpServer();
		second.setPort(TestStations.freePort());
		// No wait follows this add, so the upgrade must run during the add itself. It puts the new
		// server under v3, removes the BcpServer slot from Services and stops the old listener.
		services.add("BcpServer", second);
		assertSame(v3, services.get("WizardService"));
		assertSame(second, v3.get("WizardService_LonLegacy"));
		assertNull(services.get("BcpServer"));
		assertFalse(listens(first.getPort()));
		assertTrue(listens(second.getPort()));
	}

	@Test
	void resetConnectionsClosesEveryClientAndTheCountFollows() throws Exception
	{
		BBcpServer server = BcpSession.server(TestStations.start(home.toFile(), false));
		// The private m_sThread field is the IServerUpdates object that a ClientThread reports to.
		// The test needs it to build client threads by hand.
		Field f = BBcpServer.class.getDeclaredField("m_sThread");
		f.setAccessible(true);
		IServerUpdates updates = (IServerUpdates)f.get(server);
		// what ClientThread.run does behind the licence check
		Method handle = ClientThread.class.getDeclaredMethod("handleRequests", Socket.class);
		handle.setAccessible(true);
		// The handler list is static, so the expected counts are relative to what it already
		// holds.
		int before = ClientThread.getHandlers().size();
		Socket[] c = new Socket[3];
		// A loopback ServerSocket with backlog 5 replaces the server's own listener. The test
		// makes both ends of each connection and passes the accepted end to a ClientThread.
		try (ServerSocket ss = new ServerSocket(0, 5, InetAddress.getLoopbackAddress()))
		{
			for (int i = 0; i < c.length; i++)
			{
				c[i] = new Socket(ss.getInetAddress(), ss.getLocalPort());
				// With a five-second read timeout, the reads at the end fail instead of hanging if
				// resetConnections leaves a socket open.
				c[i].setSoTimeout(5000);
				Socket s = ss.accept();
				ClientThread ct = new ClientThread(s, server.getMaxClients(), true, updates);
				// handleRequests blocks for the life of the connection, so each client runs on its
				// own thread.
				new Thread(() -> { try { handle.invoke(ct, s); } catch (Exception e) {} }).start();
				// n is a final copy for the lambda. For example, with before 0 the loop waits for
				// 1, then 2, then 3 connections.
				int n = before + i + 1;
				TestStations.waitFor(() -> server.getNumberConnections() == n);
			}
			// Closing a client end must lower the count once its handler notices; with before 0 it
			// goes from 3 to 2.
			c[2].close();
			TestStations.waitFor(() -> server.getNumberConnections() == before + 2);
			server.resetConnections();
			// read returning -1 means the server side closed the stream. Both remaining clients
			// must see this after resetConnections.
			assertEquals(-1, c[0].getInputStream().read());
			assertEquals(-1, c[1].getInputStream().read());
		}
	}

	@Test
	void codeLoginTakesTheCurrentOrPreviousCodeAndSelectsTheHeaderKind() throws Exception
	{
		BBcpServer server = BcpSession.server(TestStations.start(home.toFile(), false));
		long old = server.getCode();
		// timerExpired rolls the login code. The code before the roll must still be accepted as
		// the previous one.
		server.timerExpired();
		long current = server.getCode();
		assertNotEquals(old, current);
		try (BcpSession s = new BcpSession(server))
		{
			// Before authentication, any command other than authenticate is refused with an
			// IOException.
			assertThrows(IOException.class, () -> s.sendString(BcpHandler.CMD_GET_VERSION_BCP_SERVER, 0, ""));
			assertEquals("Ok", s.sendString(BcpHandler.CMD_AUTHENTICATE, 1, String.valueOf(old)));
			// A login with the previous code selects header index 1, and one with the current code
			// selects index 0.
			assertEquals(1, s.handler.getHeaderIndex());
			assertEquals("Ok", s.sendString(BcpHandler.CMD_AUTHENTICATE, 2, String.valueOf(current)));
			assertEquals(0, s.handler.getHeaderIndex());
		}
		// After a second roll, old is two codes back and must be refused. Text that is not a
		// number surfaces as a NumberFormatException.
		server.timerExpired();
		try (BcpSession s = new BcpSession(server))
		{
			assertThrows(IOException.class, () -> s.sendString(BcpHandler.CMD_AUTHENTICATE, 0, String.valueOf(old)));
			assertThrows(NumberFormatException.class, () -> s.sendString(BcpHandler.CMD_AUTHENTICATE, 0, "12ab"));
		}
	}

	@Test
	void digestLoginChecksTheStationUserOnAFreshChallenge() throws Exception
	{
		BBcpServer server = BcpSession.server(TestStations.start(home.toFile(), false));
		String challenge;
		try (BcpSession s = new BcpSession(server))
		{
			// Asking for a challenge already switches the session to header index 1, before any
			// login.
			challenge = s.sendString(BcpHandler.CMD_GET_CHALLENGE, 0, "");
			assertEquals(1, s.handler.getHeaderIndex());
			// The login payload is the user name, a form feed, and the hex digest. The station
			// must hold user plugin with password secret.
			assertEquals("Ok", s.sendString(BcpHandler.CMD_AUTHENTICATE_DIGEST, 0, "plugin\f" + digest("plugin", challenge, "secret")));
			assertEquals("207", s.sendString(BcpHandler.CMD_GET_VERSION_BCP_SERVER, 0, ""));
			// Once the session is authenticated, a further challenge request is refused.
			assertThrows(IOException.class, () -> s.sendString(BcpHandler.CMD_GET_CHALLENGE, 0, ""));
		}
		// A wrong password and an unknown user are each tried on a new session, and both must fail
		// with AuthenticationException.
		for (String[] bad : new String[][] { { "plugin", "wrong" }, { "nobody", "secret" } })
			try (BcpSession s = new BcpSession(server))
			{
				String c = s.sendString(BcpHandler.CMD_GET_CHALLENGE, 0, "");
				// Each session must receive a challenge different from the first, so a digest made
				// for one challenge does not carry over.
				assertNotEquals(challenge, c);
				assertThrows(AuthenticationException.class,
					() -> s.sendString(BcpHandler.CMD_AUTHENTICATE_DIGEST, 0, bad[0] + "\f" + digest(bad[0], c, bad[1])));
			}
	}

	private static String digest(String user, String challenge, String password) throws Exception
	{
		// SHA-256 over the UTF-8 bytes of "user:challenge:password" gives 32 bytes. HexFormat.of()
		// writes them as 64 lower-case hex characters.
		byte[] d = MessageDigest.getInstance("SHA-256").digest((user + ":" + challenge + ":" + password).getBytes(StandardCharsets.UTF_8));
		return HexFormat.of().formatHex(d);
	}

	private static boolean listens(int port)
	{
		// Any IOException, such as a refused connection, counts as not listening. The server must
		// therefore accept connections on 127.0.0.1.
		try (Socket s = new Socket("127.0.0.1", port))
		{
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}
}
