// Stand-in for the host framework's LonWorks bind job: written from the project's calls.
package com.tridium.lonworks.netmgmt;

import java.util.ArrayList;
import java.util.List;

import javax.baja.job.BJob;
import javax.baja.lonworks.BLonDevice;
import javax.baja.lonworks.BLonLink;
import javax.baja.lonworks.BLonNetwork;
import javax.baja.lonworks.LonException;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import com.tridium.lonworks.datatypes.BTagLinkEntry;
import com.tridium.lonworks.enums.BLonLinkStatus;

/**
 * Binds links on the wire: every link of the listed connections (or the one message-tag link)
 * becomes bound when both its devices answer, and bind-failed otherwise; the job fails when a
 * link could not be bound or an index names no connection.
 */
public class BLonBindJob extends BJob
{
	BLonBindJob() {}

	BLonBindJob(BLonNetwork network, int[] indices, BTagLinkEntry tag)
	{
		this.network = network;
		this.indices = indices;
		this.tag = tag;
	}

	public void run(Context cx) throws Exception
	{
		ConnectionTable table = new ConnectionTable(network);
		List<String> failures = new ArrayList<>();
		if (tag == null)
		{
			Connection[] a = table.getConnectionArray();
			for (int i : indices)
			{
				if (i < 0 || i >= a.length || a[i] == null)
				{
					failures.add("no connection " + i);
					continue;
				}
				LonPoint[] targets = a[i].getTargets();
				for (int t = 0; t < targets.length; t++)
					bind(a[i].getHub().getLonDevice(), targets[t].getLonDevice(), a[i].getLinks().get(t), failures);
			}
		}
		else
		{
			BLonLink link = table.getLonMessageTagTable().findLink(tag);
			if (link == null)
				failures.add("no message tag link " + tag);
			else
				bind((BLonDevice)link.getSourceComponent(), (BLonDevice)link.getTargetComponent(), link, failures);
		}
		if (!failures.isEmpty())
			throw new LonException("Bind failed: " + String.join("; ", failures));
	}

	private static void bind(BLonDevice hub, BLonDevice target, BLonLink link, List<String> failures)
	{
		boolean ok = hub.getDeviceImage().isPresent() && target.getDeviceImage().isPresent();
		link.setLinkStatus(ok ? BLonLinkStatus.bound : BLonLinkStatus.failed);
		if (!ok)
			failures.add(hub.getName() + "." + link.getSourceSlotName() + " -> " + target.getName() + "." + link.getTargetSlotName() + ": no response");
	}

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BLonBindJob.class);

	private BLonNetwork network;
	private int[] indices;
	private BTagLinkEntry tag;
}
