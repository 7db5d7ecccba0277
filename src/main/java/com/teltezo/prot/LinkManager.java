/*
 * Finds LonWorks links that touch a device's network variable, adds or removes such links, and
 * queues the matching connection-table entries for binding. Link endpoints travel as LinkNode
 * pairs, with index 0 as the source and index 1 as the destination. A batch runs resetLinks, then
 * makeLink once per link, then processLinks, which starts one bind job for every queued index. The
 * linkMap and netmgmt fields carry that state between the calls.
 */
package com.teltezo.prot;

import com.tridium.lonworks.netmgmt.BLonNetmgmt;
import com.tridium.lonworks.netmgmt.Connection;
import com.tridium.lonworks.netmgmt.ConnectionTable;
import com.tridium.lonworks.netmgmt.LonPoint;

import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Logger;

import javax.baja.job.BJobService;
import javax.baja.lonworks.BLonDevice;
import javax.baja.lonworks.BLonLink;
import javax.baja.lonworks.BNetworkVariable;
import javax.baja.lonworks.enums.BLonLinkType;
import javax.baja.naming.BOrd;
import javax.baja.nre.util.Array;
import javax.baja.sys.BLink;
import javax.baja.sys.BString;
import javax.baja.sys.Knob;

public class LinkManager 
{
	/**
	 * Keeps the device's links whose target slot has the same name as nv and returns their source
	 * ends. Links that fail to resolve, or are unbound when includeUnbound is false, give null and
	 * are skipped.
	 */
	public Array getSourceNodes(BLonDevice lonDev, BNetworkVariable nv, boolean includeUnbound) 
	{
		BLink[] allLinks = lonDev.getLinks();
		log.fine("Looking for node: " +lonDev.getName()+ ", nv:" + nv.getName());
		Array linkArray = new Array(LinkNode.class); 
		
		for(int i=0; i<allLinks.length; i++)
		{
			log.fine("Source node nv:" + allLinks[i].getTargetSlot().getName());
			if(allLinks[i].getTargetSlot().getName().equals(nv.getName()))
			{
				LinkNode node = getLinkNodes((BLonLink)allLinks[i], includeUnbound)[0];  
				log.fine("Found source node : " + node );
				if(node != null)
					linkArray.add(node);
			}
		}
		
		return linkArray;
	}

	/**
	 * Runs the same scan over the device's knobs, matching on the source slot name, and returns
	 * the destination ends.
	 */
	public Array getDestinationNodes(BLonDevice lonDev, BNetworkVariable nv, boolean includeUnbound) 
	{
		Knob[] allKnobs = lonDev.getKnobs();	
		log.fine("Looking for node: " +lonDev.getName()+ ", nv:" + nv.getName());
		Array linkArray = new Array(LinkNode.class); 
		
		for(int i=0; i<allKnobs.length; i++)
		{
			log.fine("Source node nv:" + allKnobs[i].getSourceSlot().getName()); 
			if(allKnobs[i].getSourceSlot().getName().equals(nv.getName()))
			{
				LinkNode node = getLinkNodes((BLonLink)allKnobs[i].getLink(), includeUnbound)[1];
				log.fine("Found destination node: " + node);
				if(node != null)
					linkArray.add(node);
			}
		}
		
		return linkArray;
	}

	/**
	 * Lists the sources linked to the destination's variable and returns the link of the first one
	 * equal to nodes[0] by device handle and nv index, or null if none matches.
	 */
	public BLonLink getExistingLink(LinkNode[] nodes, boolean includeUnbound) 
	{
		Array sourceNodes = getSourceNodes(nodes[1].getLonDevice(), nodes[1].getNv(), includeUnbound);
		
		for(Iterator<?> it = sourceNodes.iterator(); it.hasNext();)
		{
			LinkNode sourceNode = (LinkNode)it.next();
	
			if(sourceNode.equals(nodes[0]))
			{
				log.fine("Found existing link!");
				return sourceNode.getLink();
			}
		}

		return null;	
	}

	public boolean isLinkExist(LinkNode[] nodes, boolean includeUnbound)
	{
		return getExistingLink(nodes, includeUnbound) != null;
	}

	public void makeLink(LinkNode src, LinkNode dst, BLonLinkType linkType) 
	{
		makeLink(new LinkNode[]{src, dst}, linkType);
	}

	/**
	 * A non-null linkType adds the link unless one already exists, and an existing link keeps its
	 * type. A null linkType removes the link. Both nodes then get the resulting link, which is
	 * null after a removal, and the connection-table entries joining the two endpoints are queued.
	 */
	public void makeLink(LinkNode[] nodes, BLonLinkType linkType)
	{
		BLonDevice srcDevice = nodes[0].getLonDevice();
		BLonDevice dstDevice = nodes[1].getLonDevice();

		netmgmt = srcDevice.getLonNetwork().getLonNetmgmt();
		log.fine("Updating link for srcDevice:" +srcDevice.getName()+", " + nodes[0].getNvName() + ", dstDevice" +dstDevice.getName() + ", " + nodes[1].getNvName());

		// Unbound links are counted, so an add never duplicates one and a remove can delete one.
		BLonLink link = getExistingLink(nodes, true);
		
		if(linkType == null)
		{
			if(link != null)
			{
				log.fine("Removing link, old link detected");
				dstDevice.remove(link.getPropertyInParent());
			}
			else
				log.fine("Removing link, old link not detected");
		}
		else if(link == null)
		{
			log.fine("Adding link, old link nor detected");
			link = new BLonLink(BOrd.make("h:" + nodes[0].getDeviceHandle()), nodes[0].getNvName(), nodes[1].getNvName(), true);
			link.setLinkType(linkType);
			dstDevice.add(null, link);
		}
		else
			log.fine("Adding link, old link detected");
		
		nodes[0].setLink(link);
		nodes[1].setLink(link);
		
		log.fine("Source device:" +srcDevice.getName());
		ConnectionTable connTable = new ConnectionTable(srcDevice.getLonNetwork());
		Connection[] connection = connTable.getConnectionArray();
		log.fine("Number of connections:" + connection.length);

		for(int i=0; i<connection.length; i++)
		{
			Connection entry = connection[i];
			if(entry != null) 
			{
				log.fine("Connection: (" +i+")=" + entry.toString());

				// A matching entry has the source device and nv index as its hub and the
				// destination pair among its targets. Its position in the table is what gets
				// queued.
				if(entry.getHub().getLonDevice().getHandle().equals(nodes[0].getDeviceHandle()) && entry.getHub().getNvIndex() == nodes[0].getNvIndex()) 
				{
					LonPoint[] targetPoints = entry.getTargets();

					for(int j=0; j<targetPoints.length; j++)					
						if(targetPoints[j].getLonDevice().getHandle().equals(nodes[1].getDeviceHandle()) && targetPoints[j].getNvIndex() == nodes[1].getNvIndex())
						{
							addLink(i);
							break;
						}
				}
			}			
		}
	}

	/**
	 * Joins the queued indexes with commas and returns the component handle of the resulting bind
	 * job. For example, 3 and 7 give "3,7" or "7,3", because HashMap order is not insertion order.
	 * With nothing queued it returns an empty string and starts no job.
	 */
	public String processLinks()
	{	
		String links="";

		for(Iterator<Integer> it = linkMap.values().iterator(); it.hasNext();)
		{
			Integer value = it.next();

			if(!links.equals(""))
				links += ",";

			links += value.toString();
		}

		if(!links.equals(""))
		{
			log.fine("Binding:" + links);
			BOrd jobOrd = netmgmt.bindLinkEntry(BString.make(links));
			log.fine("Binding JobOrd:" + jobOrd);
			// netmgmt is set at this point, because a non-empty linkMap means makeLink ran at
			// least once.
			return (String) jobOrd.resolve(BJobService.getService()).get().asComponent().getHandle();
		}
		return "";
	}

	private void addLink(int i) 
	{
		Integer val = new Integer(i);
		if(!linkMap.containsValue(val))
		{
			linkMap.put(val,val);
		}		
	}

	public void resetLinks() 
	{
		linkMap.clear();
	}


	/**
	 * Any exception while casting or resolving, or an unbound link when includeUnbound is false,
	 * gives {null, null}, so callers can index the result without checking its length.
	 */
	public LinkNode[] getLinkNodes(BLonLink link, boolean includeUnbound)
	{
		try
		{
			BLonDevice src_dev = (BLonDevice) link.getSourceComponent();
			BLonDevice dst_dev = (BLonDevice) link.getTargetComponent();
			BNetworkVariable srcNv = (BNetworkVariable) src_dev.get(link.getSourceSlot().asProperty());
			BNetworkVariable dstNv = (BNetworkVariable) dst_dev.get(link.getTargetSlot().asProperty());

			if(includeUnbound || link.isBound(srcNv))
			{
				LinkNode src = new LinkNode(link, (String) src_dev.getHandle(), srcNv.getNvIndex());
				LinkNode dst = new LinkNode(link, (String) dst_dev.getHandle(), dstNv.getNvIndex());
				return new LinkNode[]{src, dst};
			}

		}
		catch (Exception e)
		{
		}

		return new LinkNode[]{null, null};
	}	

	private HashMap<Integer, Integer> linkMap = new HashMap<>();
	private BLonNetmgmt netmgmt;
	
	protected static final Logger log = Logger.getLogger("bcs.prot");
}
