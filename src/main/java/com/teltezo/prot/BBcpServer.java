/*
 * Runs a station service that listens on a TCP port, accepts clients and hands each one to a
 * ClientThread, which reads the service's settings through the inner ServerThread. updateStatus
 * starts the listener thread when the service is enabled and stops it when disabled, and a port
 * change restarts it; the status shows whether the port opened. A periodic timer rotates a random
 * code, and authenticate accepts a client only if it sends the current or the previous code. After
 * steady state, executeVerifyInstall renames and moves services so that this one sits under a
 * BBcpService as WizardService_LonLegacy.
 */
package com.teltezo.prot;

import com.teltezo.v3.ax.server.services.BBcpService;
import com.teltezo.v3.ax.server.services.BBcpWizardSettings;
import com.teltezo.v3.ax.server.services.IPermissionHolder;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

import javax.baja.lonworks.enums.BLonRepeatTimer;
import javax.baja.nre.util.ByteBuffer;
import javax.baja.status.BStatus;
import javax.baja.sys.Action;
import javax.baja.sys.BAbstractService;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BServiceContainer;

public class BBcpServer extends BAbstractService  implements IPermissionHolder  {

	/**
	 * Writes the read-only, transient licensed flag, so the value is not kept across restarts and
	 * starts false each time.
	 */
	public void setLicensed(boolean val){
		setBoolean(licensed, val, null);
	}

	/*
	 * Logger
	 */
	private static final Logger log = Logger.getLogger("bcs.prot");
	private static final boolean DEBUG = false;
	private final static int DEFAULT_PORT = 1930;
	private final static String DEFAULT_MINIDIRECTOR_PATH = "C:\\LonWorks\\Apps\\Bcs\\bin\\";
	private final static int DEFAULT_MAX_CLIENTS = 5;
	public final static String VERSION = "2.7";

	////////////////////////////////////////////////////////////////
	// BServiceConfig - ServerThread
	////////////////////////////////////////////////////////////////

	// Accepts client connections and gives the client threads access to the service settings
	private class ServerThread implements Runnable, IServerUpdates {

		/**
		 * Any tag other than METRIC, including IMPERIAL, makes this return false.
		 */
		public boolean isMetric() {
			return getUnits().getTag().equals(METRIC);
		}

		/**
		 * Stores a new BDynamicEnum built from the ordinal that baseRange holds for the chosen
		 * tag, so the units property always uses baseRange as its range.
		 */
		public void setMetric(boolean val) {
			if (val)
				setUnits(BDynamicEnum.make(baseRange.get(METRIC).getOrdinal(), baseRange));
			else
				setUnits(BDynamicEnum.make(baseRange.get(IMPERIAL).getOrdinal(), baseRange));
		}

		public void refreshNbClients(int n) {
			setNumberConnections(n);
		}

		public BLonRepeatTimer getTempTimer() {
			return getTempTransmitTimer();
		}

		/**
		 * Marks the thread as running, so run keeps accepting until exitServerThread clears the
		 * flag or an accept fails.
		 */
		public ServerThread(ServerSocket s) {
			setServerSocket(s);
			m_serverRunning = true;
		}

		private void setServerSocket(ServerSocket s) {
			m_serverSocket = s;
		}

		private ServerSocket getServerSocket() {
			return m_serverSocket;
		}

		/**
		 * Exceptions from close are ignored, including the one thrown when the socket is null
		 * because the port could not be opened.
		 */
		private void closeServerSocket() {
			synchronized (lock) {
				try {
					getServerSocket().close();
				} catch (Exception ex) {
				}
			}
		}

		public void exitServerThread() {
			// The flag is cleared before the socket is closed, so the accept that fails on the
			// closed socket ends the loop instead of being retried.
			m_serverRunning = false;
			resetConnections();
			closeServerSocket();
		}

		/**
		 * Each accepted socket gets its own named client thread, which receives the maxClients
		 * value current at accept time and this thread for status callbacks.
		 */
		public void run() {
			while (m_serverRunning) {
				Socket cs = null;
				if ((cs = createClientSocket(getServerSocket())) != null) {
					(new Thread(
							new ClientThread(cs, getMaxClients(), true, this),
							"bcs:BcpClient-" + iclient)).start();
					// Keeps thread names within 0 to 1000: when iclient is 1000, 1000 + 1 equals
					// 1001, so the next value is 0.
					iclient = (iclient + 1) == 1001 ? 0 : iclient + 1;
					try {
						// Throttles accepting: after each connection no new client is accepted for
						// six seconds, and an interrupt only cuts the pause short.
						Thread.sleep(6000);
					} catch (Exception ex) {
					}
				} else {
					// A failed accept ends this thread for good, and only stopServer followed by
					// startServer creates a new one.
					m_serverRunning = false;
				}
			}
			log.fine("Server thread exits");
		}

		public void resetConnections() {
			// The reset is delegated to a ClientThread built around this server thread, not to the
			// client threads started in run.
			ClientThread ct = new ClientThread(this);
			ct.resetConnections();
		}

		private int iclient = 0;
		private ServerSocket m_serverSocket = null;
		private boolean m_serverRunning;
	}

	/**
	 * Blocks until a client connects. Any exception, such as the socket being closed by stopServer
	 * or being null, returns null, and run treats null as the signal to stop.
	 */
	private Socket createClientSocket(ServerSocket ss) {
		Socket clientSocket = null;
		try {
			clientSocket = ss.accept();
			return clientSocket;
		} catch (Exception e) {
			log.fine("BCS accept failed");
			return null;
		}
	}

	/**
	 * Serialises socket closing with stopServer and restartServer, so a restart cannot interleave
	 * with a stop running on another thread.
	 */
	private final Object lock = new Object();


	public boolean getLicensed() {
		return getBoolean(licensed);
	}
	public static final Property licensed = newProperty(Flags.READONLY|Flags.TRANSIENT, false, null);

	public int getPort() {
		return getInt(port);
	}
	public void setPort(int v) {
		setInt(port, v, null);
	}
	/**
	 * Changes are handled in changed, which restarts the listener only for ports above 1024.
	 */
	public static final Property port = newProperty(0, DEFAULT_PORT, null);

	public int getMaxClients() {
		return getInt(maxClients);
	}
	public void setMaxClients(int v) {
		setInt(maxClients, v, null);
	}
	/**
	 * Read when a client is accepted, so a change affects only clients that connect later.
	 */
	public static final Property maxClients = newProperty(0, DEFAULT_MAX_CLIENTS, null);

	public BLonRepeatTimer getTempTransmitTimer() {
		return (BLonRepeatTimer)get(tempTransmitTimer);
	}
	public void setTempTransmitTimer(BLonRepeatTimer v) {
		set(tempTransmitTimer, v, null);
	}
	public static final Property tempTransmitTimer = newProperty(0, BLonRepeatTimer.milliSec512, null);

	public long getCode() {
		return getLong(code);
	}
	public void setCode(long v) {
		setLong(code, v, null);
	}
	/**
	 * Hidden property mirroring codeArray[0]; generateCode rewrites it every period.
	 */
	public static final Property code = newProperty(Flags.HIDDEN, 0L, null);
	
	public String getClientPath() {
		return getString(clientPath);
	}
	public void setClientPath(String v) {
		setString(clientPath, v, null);
	}
	public static final Property clientPath = newProperty(0, DEFAULT_MINIDIRECTOR_PATH, null);

	public String getVersion() {
		return getString(version);
	}
	public void setVersion(String v) {
		setString(version, v, null);
	}
	public static final Property version = newProperty(Flags.READONLY, "0", null);

	public int getNumberConnections() {
		return getInt(numberConnections);
	}
	public void setNumberConnections(int v) {
		setInt(numberConnections, v, null);
	}
	/**
	 * Updated by client threads through refreshNbClients; transient, so it is not persisted.
	 */
	public static final Property numberConnections = newProperty(Flags.READONLY|Flags.TRANSIENT, 0, null);

	public BBcpWizardSettings getWizardSettings() {
		return (BBcpWizardSettings)get(wizardSettings);
	}
	public void setWizardSettings(BBcpWizardSettings v) {
		set(wizardSettings, v, null);
	}
	public static final Property wizardSettings = newProperty(0, new BBcpWizardSettings(), null);	
	
	public boolean getDebug() {
		return getBoolean(debug);
	}
	public void setDebug(boolean v) {
		setBoolean(debug, v, null);
	}
	public static final Property debug = newProperty(Flags.HIDDEN, false, null);	
	
	// Enum
	private static final String METRIC = "Metric";
	private static final String IMPERIAL = "Imperial";
	/**
	 * Ordinals follow the array order, so METRIC is 0 and IMPERIAL is 1.
	 */
	private static BEnumRange baseRange = BEnumRange.make(new String[]{ METRIC, IMPERIAL });

	public BDynamicEnum getUnits() {  // metric or imperial
		return (BDynamicEnum)get(units);
	}
	public void setUnits(BDynamicEnum v) {  // metric or imperial
		set(units, v, null);
	}
	/**
	 * Ordinal 0 makes Metric the default unit.
	 */
	public static final Property units = newProperty(0, BDynamicEnum.make(0, baseRange), null);

	public BBcpLinkManager getLinkManager() {
		return (BBcpLinkManager)get(linkManager);
	}
	public void setLinkManager(BBcpLinkManager v) {
		set(linkManager, v, null);
	}
	public static final Property linkManager = newProperty(Flags.HIDDEN, new BBcpLinkManager(), null);

	// Action
	public void resetConnections() {
		invoke(resetConnections, null, null);
	}
	public static final Action resetConnections = newAction(0, null);
	public void timerExpired() {
		invoke(timerExpired, null, null);
	}
	/**
	 * Hidden action fired by the periodic clock ticket; the framework dispatches it to
	 * doTimerExpired.
	 */
	public static final Action timerExpired = newAction(Flags.HIDDEN, null);

	@Override
	public Type getType() {
		return TYPE;
	}
	public static final Type TYPE = Sys.loadType(BBcpServer.class);

	/**
	 * Set by indicatePortOpened and indicatePortClosed, and read by updateStatus to choose the
	 * status shown.
	 */
	private boolean m_portOpened;
	private ServerThread m_sThread;
	/**
	 * Records whether startServer has run for the current enabled state, so repeated updateStatus
	 * calls don't start or stop the server twice.
	 */
	private boolean m_enabled;
	/**
	 * True from construction until the first updateStatus, which suppresses the port handling in
	 * changed while properties load.
	 */
	private boolean m_starting;

	public BBcpServer() {
		m_starting = true;
	}

	/**
	 * Without a station any parent is accepted; otherwise the parent must be a service container
	 * or a BBcpService that holds no slot of this class yet.
	 */
	public boolean isParentLegal(BComponent parent) {
		// allowed without station, otherwise only under a service container or the V3 service, and only once
		if (Sys.getStation() == null)
			return true;
		else 
			return (((parent instanceof BServiceContainer) 
					|| (parent.getType().is(BBcpService.TYPE)))
					&& (parent.getSlotCount(this.getClass()) <= 0));						
	}
	
	@Override
	public void changed(Property prop, Context ctx) {
		super.changed(prop, ctx);

		// Example: with the service enabled, setting the port to 1930 stops and restarts the
		// listener, while setting it to 80 only shows a fault and leaves the current listener
		// running.
		if (!m_starting && getEnabled() && prop == port)  // if not enabled don't check
			if (getPort() > 1024)
				restartServer();
			else
				indicatePortClosed();
	}

	////////////////////////////////////////////////////////////////
	// Implements IPermissionHolder interface
	////////////////////////////////////////////////////////////////

	private Type[] serviceTypes = { getType() };

	/**
	 * Returns the single-element array holding this service's own type.
	 */
	public Type[] getServiceTypes() { return serviceTypes; }

	////////////////////////////////////////////////////////////////
	// Station/Service Lifecycle
	////////////////////////////////////////////////////////////////

	@Override
	public void started() throws Exception {

		super.started();

		// Overwrites the read-only version property on each start.
		setVersion(VERSION);

		// Starts code rotation before any client can authenticate.
		initCodeTimer();

		log.fine("BCS service running");
		
		// to verify bcs service upgrade on existing stations
		if (Sys.atSteadyState()) {
			// When the service starts in an already running station, atSteadyState will not be
			// called for it, so the install check runs here directly.
			executeVerifyInstall();			
		}
	}

	/**
	 * Defers the install check by one second onto the timer thread instead of running it in the
	 * steady-state callback.
	 */
	public void atSteadyState() {
		// do the actual work in a timer task, one second later
		verifyInstallTimer.schedule(new VerifyInstallTimerTask(), 1000);
	}
	
	/**
	 * A daemon timer, so a pending task does not keep the JVM alive.
	 */
	private Timer verifyInstallTimer = new Timer(true);
	
	class VerifyInstallTimerTask extends TimerTask {
		public void run() {
			executeVerifyInstall();
		}
	}
	
	public void executeVerifyInstall() {
		log.fine("verifyInstall");
		// if no V3 service found then
		//		add a default WizardService
		// else
		//		if the existing V3 service is a DcWizardService then
		//			create a new V3 service, copy its settings and replace the old one
		//		else rename the existing V3 service to WizardService if needed
		// rename this V2 service to WizardService_LonLegacy if needed
		// if the V2 service parent is not a V3 service then
		//		if a V3 service is found then
		//			delete any V2 service under it and move this V2 service under it

		BServiceContainer serviceContainer = Sys.getStation().getChildren(BServiceContainer.class)[0];
		
		// check if V3 service exists
		BBcpService currentV3Service = BBcpService.getInstantiatedService();
		// With no BBcpService instantiated, a default one named WizardService is added, and a
		// failing add is ignored.
		if (currentV3Service == null) {
			try {
				// no V3 BCS Service, add a new default one
				serviceContainer.add("WizardService", new BBcpService());
			} catch (Exception e) {}
			
		} 
		// V3 Service found
		else  {
			log.fine("Upgrading, typeName:"+ currentV3Service.getType().getTypeName());	
			
			// V3 service is a DcWizardService: replace it with a new WizardService
			if (currentV3Service.getType().getTypeName().equals("DcWizardService")) {
				// Only the port, clean-device-files, max-connections and the two BACnet settings
				// are copied; everything else on the new service keeps its defaults.
				BBcpService v3Service = new BBcpService();
				
				// copy configuration properties from the old service to the new one
				v3Service.setPort(currentV3Service.getPort());
				v3Service.setCleanDeviceFiles(currentV3Service.getCleanDeviceFiles());
				v3Service.setMaxConnections(currentV3Service.getMaxConnections());
				
				v3Service.getBacnetSettings().setTemporaryApduTimeout(currentV3Service.getBacnetSettings().getTemporaryApduTimeout());
				v3Service.getBacnetSettings().setBcpDeviceDef(currentV3Service.getBacnetSettings().getBcpDeviceDef());
				
				// The old service is removed before the new one is added, so the name
				// WizardService is free for it.
				serviceContainer.remove(currentV3Service);
				
				serviceContainer.add("WizardService", v3Service);
				
			} 
			else if (!currentV3Service.getName().equals("WizardService")) {
				log.fine("renaming v3 service");
				serviceContainer.rename(currentV3Service.getPropertyInParent(), "WizardService");
			} // already named WizardService, do nothing
		}
		
		// rename V2 service
		if (!getName().equals("WizardService_LonLegacy")) {
			// The rename goes through the parent component because slot names belong to the
			// parent.
			log.fine("renaming v2 service");
			getParent().asComponent().rename(getPropertyInParent(), "WizardService_LonLegacy");
		}
		
		// if V2 is not under V3 service, move it
		if (!getParent().getType().is(BBcpService.TYPE)) {
			// Only direct children of the service container are searched.
			log.fine("Parent of v2 service is not v3 service: try to find v3 service");
			// look for the V3 service under the service container
			BComponent[] comps = serviceContainer.getChildComponents();
			// move V2 service under V3
			for (int i=0; i<comps.length; i++) {
				BComponent comp = comps[i];
				if (comp.getType().is(BBcpService.TYPE)) {
					log.fine("v3 service found");
					
					// delete existing BCS service if it exists under the V3 service
					BComponent[] compChildren = comp.getChildComponents();
					for (int j=0; j<compChildren.length; j++) {
						// Only the first BBcpServer child found is removed, so it does not clash
						// with the name this service takes next.
						if (compChildren[j].getType().is(BBcpServer.TYPE)) {
							log.fine("delete v2 service found under v3 service");
							comp.remove(compChildren[j]);
							break;
						}
					}
				
					// move v2 service under v3
					log.fine("moving v2 service under v3 service");
					// This component is detached from its parent before being added under the
					// BBcpService; the listener is then restarted with a stop followed by a start.
					getParent().asComponent().remove(this);
					comp.add("WizardService_LonLegacy", this);
					
					// restart the server after the move
					restartServer();
					// Only the first BBcpService found receives this service.
					break;
				}
			}
		}
	}
	

	@Override
	public void serviceStopped() throws Exception {
		super.serviceStopped();

		log.fine("Service stopped");
		stopServer();
		// Cancelling stops code rotation while the service is down.
		if (codeTicket != null) codeTicket.cancel();  // started() schedules it again
	}

	////////////////////////////////////////////////////////////////
	// Status
	////////////////////////////////////////////////////////////////

	@Override
	public void updateStatus() {
		// Runs once: the first status update resets the listener state before the enabled check
		// below.
		if (m_starting) {
			m_starting = false;

			// Reset enabled status
			m_portOpened = false;
			m_sThread = null;
			m_enabled = false;
		}

		if (getEnabled()) {
			if (!m_enabled) {
				startServer();
				m_enabled = true;
			}

			// The status comes from the last socket attempt, so a port that failed to open keeps
			// the fault until a restart succeeds.
			if (m_portOpened)
				indicatePortOpened();
			else
				indicatePortClosed();

		} else {
			// When disabled, the base class sets the status first, and the listener is stopped
			// only if this service started it.
			super.updateStatus();

			if (m_enabled) {
				stopServer();
				m_enabled = false;
			}
		}
	}

	////////////////////////////////////////////////////////////////
	// TimerExpired
	////////////////////////////////////////////////////////////////
	
	private Clock.Ticket codeTicket;
	private static final int CODE_DELAY_SECONDS = 60; // code timer period in seconds
	/**
	 * Static, so it is shared by every instance, and the static authenticate reads it without an
	 * instance.
	 */
	private static long codeArray[];
	
	private void initCodeTimer() {
		// The array is filled before the ticket is scheduled, so the first tick never finds it
		// unset.
		initCodeArray();
		if (codeTicket != null) codeTicket.cancel();  // stop old code timer
		codeTicket = Clock.schedulePeriodically(this, BRelTime.makeSeconds(CODE_DELAY_SECONDS), timerExpired, null); // periodic code timer
	}
	
	public void doTimerExpired() {
		generateCode();
	}
	
	private void initCodeArray() {
		// Generating twice fills both slots with fresh codes before any client checks against
		// them.
		codeArray = new long[2];
		generateCode();
		generateCode();
	}
	
	private void generateCode() {
		Random gen = new SecureRandom();
		long newCode = gen.nextLong();
		// Shifting keeps the previous code valid: with codes A and then B the array holds B and A;
		// the next tick gives C and B, and A is rejected from then on.
		setCode(newCode);
		codeArray[1] = codeArray[0];
		codeArray[0] = newCode;
	}
	
	private static boolean isCodeInArray(long code) { 
		log.fine("Checking client code");
		// A code is accepted until two further codes have been generated, which is about 60 to 120
		// seconds at the set period.
		if ((code == codeArray[0]) || (code == codeArray[1]))
			return true;
		else
			return false;
	}

	
	////////////////////////////////////////////////////////////////
	// Authentication
	////////////////////////////////////////////////////////////////	
	
	public static ByteBuffer authenticate(String clientCode, ByteBuffer rsp) throws IOException {
		String rspCode = "Ok";
		
		// Trimming drops surrounding whitespace before parsing; non-numeric text throws
		// NumberFormatException, not the IOException used for a wrong code.
		if (!isCodeInArray(Long.parseLong(clientCode.trim())))   { // first check
			// send error
			throw new IOException();
		} else { // send ok response
			rsp.writeBytes(rspCode);
		}
			
		return rsp;
	}
		
	////////////////////////////////////////////////////////////////
	// Dispatch
	////////////////////////////////////////////////////////////////

	/**
	 * Starts the Server
	 */
	public void startServer() {
		// Does nothing while a thread exists. If the socket cannot be opened, ss is null and the
		// status shows a fault, but the thread still starts, fails its first accept and exits.
		if (m_sThread == null) {
			log.fine("Starting BCS server");
			ServerSocket ss = createServerSocket(getPort());
			m_sThread = this.new ServerThread(ss);

			(new Thread(m_sThread, "bcs:BcpServer")).start();
		}
	}

	public void stopServer() {
		synchronized (lock) {
			// Stopping twice is harmless, since the second call finds no thread.
			if (m_sThread == null) return;

			m_sThread.exitServerThread();
			m_sThread = null;

			// Let's sleep the thread long enough to have the client thread shutdown
			try {
				// The lock is held during the pause, so a restart from another thread waits until
				// client threads have had two seconds to shut down.
				Thread.sleep(2000);
			}
			catch (Exception ex) {
				log.fine("Stopped BCS server error");
			}
			log.fine("Stopped BCS server");
		}
	}

	public void restartServer() {
		// stopServer takes the same lock again on this thread, which Java's reentrant monitors
		// allow, so stop and start run as one step.
		synchronized (lock) {
			stopServer();
			startServer();
		}
	}

	public void indicatePortOpened() {
		m_portOpened = true;
		setStatus(BStatus.ok);
		setFaultCause("");
	}

	public void indicatePortClosed() {
		m_portOpened = false;
		setStatus(BStatus.fault);
		setFaultCause("Server port closed or invalid");
	}

	public void doResetConnections() throws Exception{
		// Delegates to the server thread's reset, which builds a ClientThread around that thread
		// to do the work.
		m_sThread.resetConnections();
	}

	/**
	 * Initializing a Server Socket
	 */
	private ServerSocket createServerSocket(int portNo) {
		ServerSocket ss = null;

		try {
			// The above-1024 rule in changed does not apply here, so the port stored at start is
			// used as it is.
			ss = new ServerSocket(portNo);
		} catch (IOException e) {
			log.fine("BCS could not listen on port: " + portNo);
			indicatePortClosed();
			return null;
		}

		log.fine("BCS listening on port " + portNo);
		indicatePortOpened();
		return ss;
	}
	

}
