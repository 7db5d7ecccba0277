// Stand-in for the host framework's com.tridium.lonworks.util.NmUtil: written from the project's calls.
package com.tridium.lonworks.util;

import javax.baja.lonworks.BLonComponent;
import javax.baja.lonworks.BLonDevice;
import javax.baja.lonworks.LonDeviceImage;
import javax.baja.lonworks.LonException;
import javax.baja.lonworks.datatypes.BDomainId;
import javax.baja.lonworks.datatypes.BNvConfigData;

import com.tridium.lonworks.netmessages.QueryDomainResponse;

/** Network-management requests to a device (its image on the wire). */
public final class NmUtil
{
	/** The device's domain-table entry (0 or 1). */
	public static QueryDomainResponse queryDomain(BLonDevice device, int domainIndex) throws LonException
	{
		LonDeviceImage img = device.getDeviceImage();
		if (!img.isPresent())
			throw new LonException("No response from " + device.getName());
		if (domainIndex < 0 || domainIndex > 1)
			throw new LonException("No domain entry " + domainIndex + " on " + device.getName());
		BDomainId d = img.getDomainId(domainIndex);
		return new QueryDomainResponse(d.getDomainId(), d.getLength(), img.getSubnetId(domainIndex), img.getNodeId(domainIndex));
	}

	/**
	 * Writes the bytes to the network variable that owns the config data (its parent): first to
	 * the device, then to the component's fields. Bytes of another length than the NV's are refused.
	 */
	public static void setNvValue(BLonDevice device, BNvConfigData config, byte[] value) throws LonException
	{
		if (!(config.getParent() instanceof BLonComponent) || ((BLonComponent)config.getParent()).getDevice() != device)
			throw new LonException("No network variable of " + device.getName() + " owns " + config);
		BLonComponent nv = (BLonComponent)config.getParent();
		if (value == null || value.length != nv.getByteLength())
			throw new LonException("Cannot set " + nv.getName() + ": " + (value == null ? 0 : value.length) + " bytes given, " + nv.getByteLength() + " expected");
		device.getDeviceImage().write(nv.getImageKey(), value);
		nv.fromNetBytes(value);
	}

	private NmUtil() {}
}
