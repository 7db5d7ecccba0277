// Stand-in for the host framework's com.tridium.lonworks.netmgmt.Connection: written from the project's calls.
package com.tridium.lonworks.netmgmt;

import java.util.ArrayList;
import java.util.List;

import javax.baja.lonworks.BLonLink;

/** The links from one hub (a device's output NV) to their targets. */
public class Connection
{
	Connection(LonPoint hub) { this.hub = hub; }

	public LonPoint getHub() { return hub; }
	public LonPoint[] getTargets() { return targets.toArray(new LonPoint[0]); }

	void add(LonPoint target, BLonLink link)
	{
		targets.add(target);
		links.add(link);
	}

	/** The link of each target, in target order. */
	List<BLonLink> getLinks() { return links; }

	public String toString() { return hub + " -> " + targets; }

	private final LonPoint hub;
	private final List<LonPoint> targets = new ArrayList<>();
	private final List<BLonLink> links = new ArrayList<>();
}
