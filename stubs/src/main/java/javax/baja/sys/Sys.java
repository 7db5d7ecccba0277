// Stand-in for the host framework's javax.baja.sys.Sys: written from the project's calls.
package javax.baja.sys;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The running station and the loaded types. The program that hosts the station (here the
 * example, or a test) sets the home folders and boots a station with {@link #startStation}.
 */
public final class Sys
{
	public static Type loadType(Class<?> cls)
	{
		synchronized (types)
		{
			Type t = types.get(cls);
			if (t == null)
			{
				t = new Type(cls);
				types.put(cls, t);
			}
			return t;
		}
	}

	public static BStation getStation() { return station; }

	/** The host's licence check; see javax.baja.license.LicenseManager. */
	public static javax.baja.license.LicenseManager getLicenseManager() { return licenseManager; }

	public static boolean isStationStarted() { return stationStarted; }

	public static boolean atSteadyState() { return steadyState; }

	public static File getStationHome() { return stationHome; }

	public static File getNiagaraSharedUserHome() { return sharedHome; }

	/** The first component under the station's services that is of the given type. */
	public static BComponent getService(Type type)
	{
		BStation st = station;
		if (st != null)
		{
			BComponent found = st.findService(type);
			if (found != null)
				return found;
		}
		throw new ServiceNotFoundException(String.valueOf(type));
	}

	/** Sets the station's own home and the shared home (files that "file:~" and "file:~shared" name). */
	public static void setHomes(File stationHomeDir, File sharedHomeDir)
	{
		stationHome = stationHomeDir;
		sharedHome = sharedHomeDir;
	}

	/**
	 * Boots a station: mounts and starts its tree depth-first, calls stationStarted, lets the
	 * services update their status, and after the given delay (ms) reaches steady state.
	 */
	public static void startStation(BStation st, long steadyStateDelay)
	{
		station = st;
		stationStarted = false;
		steadyState = false;
		st.mount(null, null);
		st.start();
		stationStarted = true;
		st.fireStationStarted();
		st.updateServices();
		if (steadyStateDelay <= 0)
			reachSteadyState();
		else
		{
			Thread t = new Thread(() -> {
				try { Thread.sleep(steadyStateDelay); } catch (InterruptedException e) { return; }
				if (station == st) reachSteadyState();
			}, "SteadyState");
			t.setDaemon(true);
			t.start();
		}
	}

	/** Marks the station at steady state and calls atSteadyState on every component. */
	public static void reachSteadyState()
	{
		BStation st = station;
		steadyState = true;
		if (st != null)
			st.fireAtSteadyState();
	}

	/** Stops the running station: services are stopped, the tree is stopped and unmounted. */
	public static void stopStation()
	{
		BStation st = station;
		if (st != null)
			st.stop();
		station = null;
		stationStarted = false;
		steadyState = false;
	}

	static final Map<Class<?>, Type> types = new HashMap<>();
	private static final javax.baja.license.LicenseManager licenseManager = new javax.baja.license.LicenseManager();
	private static volatile BStation station;
	private static volatile boolean stationStarted;
	private static volatile boolean steadyState;
	/**
	 * Both homes are the working folder until setHomes runs, unlike the real Sys, which gives the
	 * station's own folder and the shared user home.
	 */
	private static File stationHome = new File(".");
	private static File sharedHome = new File(".");

	private Sys() {}
}
