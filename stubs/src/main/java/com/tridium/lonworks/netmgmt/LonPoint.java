// Stand-in for the host framework's com.tridium.lonworks.netmgmt.LonPoint: written from the project's calls.
package com.tridium.lonworks.netmgmt;

import javax.baja.lonworks.BLonDevice;

/** One end of a connection: a device and the index of its network variable. */
public class LonPoint
{
	public LonPoint(BLonDevice device, int nvIndex)
	{
		this.device = device;
		this.nvIndex = nvIndex;
	}

	public BLonDevice getLonDevice() { return device; }
	public int getNvIndex() { return nvIndex; }

	public String toString() { return device.getName() + "[" + nvIndex + "]"; }

	private final BLonDevice device;
	private final int nvIndex;
}
