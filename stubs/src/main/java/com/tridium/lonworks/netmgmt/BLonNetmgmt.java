// Stand-in for the host framework's com.tridium.lonworks.netmgmt.BLonNetmgmt: written from the project's calls.
package com.tridium.lonworks.netmgmt;

import javax.baja.job.BJobService;
import javax.baja.lonworks.BLonNetwork;
import javax.baja.lonworks.datatypes.BDomainId;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.BString;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import com.tridium.lonworks.datatypes.BTagLinkEntry;

/** Network management of a LonNetwork (its lonNetmgmt property): the network's domain and binding jobs. */
public class BLonNetmgmt extends BComponent
{
	public static final Property domainId = newProperty(0, BDomainId.DEFAULT, null);

	public BLonNetmgmt() {}

	public BDomainId getDomainId() { return (BDomainId)get(domainId); }

	/**
	 * Binds the connections whose ConnectionTable indices are listed ("3,7"): submits a bind job
	 * under the job service and answers its handle ord.
	 */
	public BOrd bindLinkEntry(BString indices)
	{
		String[] parts = indices.getString().split(",");
		int[] idx = new int[parts.length];
		for (int i = 0; i < parts.length; i++)
		{
			try
			{
				idx[i] = Integer.parseInt(parts[i].trim());
			}
			catch (NumberFormatException e)
			{
				throw new BajaRuntimeException("Bad connection index list: " + indices);
			}
		}
		return BJobService.getService().submit(new BLonBindJob(getLonNetwork(), idx, null));
	}

	/** Binds one message-tag link: submits a bind job under the job service and answers its handle ord. */
	public BOrd bindTagLinkEntry(BTagLinkEntry entry)
	{
		return BJobService.getService().submit(new BLonBindJob(getLonNetwork(), null, (BTagLinkEntry)entry.newCopy()));
	}

	private BLonNetwork getLonNetwork()
	{
		if (!(getParent() instanceof BLonNetwork))
			throw new BajaRuntimeException("LonNetmgmt is not in a LonNetwork");
		return (BLonNetwork)getParent();
	}

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BLonNetmgmt.class);
}
