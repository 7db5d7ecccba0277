/*
 * Station service that holds the BCP server's settings as Baja properties and offers static
 * helpers to find it, check its licence, add it to a station and count configuration changes.
 * getInstantiatedService is the lenient lookup and gives null when there is no station or no
 * service, while getInstance and getLonworksSettingsInstance let ServiceNotFoundException through.
 * checkAdded creates the service when a running station has none. stationModified raises a
 * modification counter and proxyUpdated only logs at finest level.
 */
package com.teltezo.v3.ax.server.services;

import java.util.logging.Logger;

import javax.baja.driver.point.BProxyExt;
import javax.baja.license.FeatureNotLicensedException;
import javax.baja.status.BStatus;
import javax.baja.sys.Action;
import javax.baja.sys.BAbstractService;
import javax.baja.sys.BComponent;
import javax.baja.sys.BString;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.ServiceNotFoundException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BServiceContainer;

import com.teltezo.v3.ax.server.devices.lonworks.BBcpLonworksSettings;

/**
 * The V3 service ("WizardService"). The LonWorks BCP server of the bcs module runs under it as
 * "WizardService_LonLegacy". Its use by plug-ins is subject to the host's licence for the bcsv3
 * feature.
 */
public class BBcpService extends BAbstractService {

	private static final Logger log = Logger.getLogger("bcsv3.services");
	/**
	 * Vendor and feature names passed to the licence manager by isWizardServiceLicensed.
	 */
	private static final String LICENSE_VENDOR = "teltezo";
	private static final String LICENSE_FEATURE = "bcsv3";
	public static final String SERVICE_NAME = "WizardService";

	public int getPort() {
		return getInt(port);
	}
	public void setPort(int v) {
		setInt(port, v, null);
	}
	/**
	 * Port of the server, 1931 by default; maxConnections below defaults to 5.
	 */
	public static final Property port = newProperty(0, 1931, null);

	public boolean getCleanDeviceFiles() {
		return getBoolean(cleanDeviceFiles);
	}
	public void setCleanDeviceFiles(boolean v) {
		setBoolean(cleanDeviceFiles, v, null);
	}
	public static final Property cleanDeviceFiles = newProperty(0, false, null);

	public int getMaxConnections() {
		return getInt(maxConnections);
	}
	public void setMaxConnections(int v) {
		setInt(maxConnections, v, null);
	}
	public static final Property maxConnections = newProperty(0, 5, null);

	public BBcpBacnetSettings getBacnetSettings() {
		return (BBcpBacnetSettings) get(bacnetSettings);
	}
	public static final Property bacnetSettings = newProperty(0, new BBcpBacnetSettings(), null);

	public BBcpLonworksSettings getLonworksSettings() {
		return (BBcpLonworksSettings) get(lonworksSettings);
	}
	public static final Property lonworksSettings = newProperty(0, new BBcpLonworksSettings(), null);

	/** Debug features switched on, names separated by commas (see BcpDatabaseUtil). */
	public String getDebugFeatures() {
		return getString(debugFeatures);
	}
	public void setDebugFeatures(String v) {
		setString(debugFeatures, v, null);
	}
	/**
	 * Hidden from normal property views; the empty default switches no debug feature on.
	 */
	public static final Property debugFeatures = newProperty(Flags.HIDDEN, "", null);

	/** Counts the changes of the station's configuration reported since the service started. */
	public int getStationModifications() {
		return getInt(stationModifications);
	}
	/**
	 * Read-only and transient, so it is not saved and starts at 0 on each station start; in the
	 * code shown only stationModified changes it.
	 */
	public static final Property stationModifications = newProperty(Flags.READONLY | Flags.TRANSIENT, 0, null);

	/** Puts the service in fault with the given text as its cause. */
	public static final Action checkServiceFault = newAction(Flags.HIDDEN, BString.DEFAULT, null);

	public void doCheckServiceFault(BString cause) {
		log.warning(cause.getString());
		// The fault cause is set first; makeFault(getStatus(), true) keeps the status bits already
		// set and adds fault.
		setFaultCause(cause.getString());
		setStatus(BStatus.makeFault(getStatus(), true));
	}

	@Override
	public Type getType() {
		return TYPE;
	}
	public static final Type TYPE = Sys.loadType(BBcpService.class);

	public BBcpService() {
	}

	/** The V3 service of the running station, or null when there is none. */
	public static BBcpService getInstantiatedService() {
		// Without a running station Sys.getService is not called at all.
		if (Sys.getStation() == null)
			return null;
		try {
			return (BBcpService) Sys.getService(TYPE);
		} catch (ServiceNotFoundException e) {
			return null;
		}
	}

	/** The V3 service of the running station; throws ServiceNotFoundException when there is none. */
	public static BBcpService getInstance() {
		return (BBcpService) Sys.getService(TYPE);
	}

	/** The LonWorks settings of the V3 service; throws ServiceNotFoundException when there is none. */
	public static BBcpLonworksSettings getLonworksSettingsInstance() {
		return getInstance().getLonworksSettings();
	}

	/** True when the host's licence grants the bcsv3 feature. */
	public static boolean isWizardServiceLicensed() {
		try {
			// checkFeature returns normally when the feature is licensed and throws
			// FeatureNotLicensedException otherwise; the reason is logged only at fine level.
			Sys.getLicenseManager().checkFeature(LICENSE_VENDOR, LICENSE_FEATURE);
			return true;
		} catch (FeatureNotLicensedException e) {
			log.fine(e.getMessage());
			return false;
		}
	}

	/**
	 * Called when a device starts: a running station without a V3 service gets one, named
	 * "WizardService", in its service container.
	 */
	public static void checkAdded() {
		// Returns early when there is no station or the service already exists, so repeated device
		// starts add at most one service.
		if (Sys.getStation() == null || getInstantiatedService() != null)
			return;
		BServiceContainer[] containers = Sys.getStation().getChildren(BServiceContainer.class);
		// Only the first service container is used; a station without one gets no service.
		if (containers.length == 0)
			return;
		log.info("Adding the V3 service " + SERVICE_NAME);
		containers[0].add(SERVICE_NAME, new BBcpService());
	}

	/** Called when the station's configuration changed (a device or a point was changed). */
	public static void stationModified() {
		BBcpService service = getInstantiatedService();
		// The counter rises by one per call, from 0 at station start.
		if (service != null)
			service.setInt(stationModifications, service.getStationModifications() + 1, null);
	}

	/** Called on each execution of a point whose proxy extension reads a device. */
	public static void proxyUpdated(BProxyExt proxyExt) {
		// The level check avoids building the slot path string on every execution when finest
		// logging is off.
		if (log.isLoggable(java.util.logging.Level.FINEST))
			log.finest("Proxy updated: " + ((BComponent) proxyExt).getSlotPath());
	}
}
