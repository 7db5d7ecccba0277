// Stand-in for the host framework's com.tridium.lonworks.netmgmt.ConnectionTable: written from the project's calls.
package com.tridium.lonworks.netmgmt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.baja.lonworks.BLonDevice;
import javax.baja.lonworks.BLonLink;
import javax.baja.lonworks.BLonNetwork;
import javax.baja.lonworks.BMessageTag;
import javax.baja.lonworks.BNetworkConfig;
import javax.baja.lonworks.BNetworkVariable;
import javax.baja.lonworks.LonComm;
import javax.baja.sys.BLink;
import javax.baja.sys.BValue;

import com.tridium.lonworks.datatypes.BTagLinkEntry;

/**
 * The links of a network as the wire sees them, read from the BLonLinks held by the network's
 * devices (in tree and slot order): one Connection per hub (source device and NV index) with its
 * targets, and a table of the message-tag links. An index into getConnectionArray() names a
 * connection for BLonNetmgmt.bindLinkEntry as long as the links do not change.
 */
public class ConnectionTable
{
	public ConnectionTable(BLonNetwork network)
	{
		Map<String, Connection> hubs = new LinkedHashMap<>();
		for (BLonDevice target : LonComm.devicesBelow(network, new ArrayList<>()))
			for (BLink l : target.getLinks())
			{
				if (!(l instanceof BLonLink) || !(l.getSourceComponent() instanceof BLonDevice))
					continue;
				BLonLink link = (BLonLink)l;
				BLonDevice src = (BLonDevice)link.getSourceComponent();
				BValue out = src.get(link.getSourceSlotName());
				if (link.getMessageTag())
				{
					if (out instanceof BMessageTag)
						tags.add(new BTagLinkEntry(link.getLinkStatus(), src.getName(), link.getSourceSlotName() + " (" + ((BMessageTag)out).getIndex() + ")",
							target.getName(), link.getTargetSlotName()), link);
					continue;
				}
				int si = nvIndex(out), ti = nvIndex(target.get(link.getTargetSlotName()));
				if (si < 0 || ti < 0)
					continue;
				Connection c = hubs.computeIfAbsent(src.getHandle() + ":" + si, k -> new Connection(new LonPoint(src, si)));
				c.add(new LonPoint(target, ti), link);
			}
		connections = hubs.values().toArray(new Connection[0]);
	}

	public Connection[] getConnectionArray() { return connections.clone(); }

	public LonMessageTagTable getLonMessageTagTable() { return tags; }

	private static int nvIndex(BValue v)
	{
		if (v instanceof BNetworkVariable)
			return ((BNetworkVariable)v).getNvIndex();
		if (v instanceof BNetworkConfig)
			return ((BNetworkConfig)v).getNvIndex();
		return -1;
	}

	private final Connection[] connections;
	private final LonMessageTagTable tags = new LonMessageTagTable();
}
