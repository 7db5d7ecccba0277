/*
 * Serves byte-buffer requests on top of LinkManager: listing the hubs or targets linked to one
 * network variable, and adding or removing batches of links. Add and remove requests are read
 * little-endian. Responses write counts and indexes as shorts, and strings as a short length
 * followed by ISO-8859-1 bytes. Each add or remove batch resets the queued connection entries,
 * applies makeLink per link and replies with the handle from processLinks.
 */
package com.teltezo.prot;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import javax.baja.lonworks.BLonDevice;
import javax.baja.lonworks.BNetworkVariable;
import javax.baja.lonworks.enums.BLonLinkType;
import javax.baja.lonworks.enums.BLonReceiveTimer;
import javax.baja.lonworks.enums.BLonRepeatTimer;
import javax.baja.lonworks.enums.BLonServiceType;
import javax.baja.nre.util.Array;
import javax.baja.nre.util.ByteBuffer;

public class LinkManagerV2 extends LinkManager
{	
	public void getNetworkVariableHubsWithIndex(String devHandle, short index, ByteBuffer rsp) throws IOException
	{
		getNetworkVariableNodesWithIndex(devHandle, index, rsp, true);
	}

	public void getNetworkVariableTargetsWithIndex(String devHandle, short index, ByteBuffer rsp) throws IOException
	{
		getNetworkVariableNodesWithIndex(devHandle, index, rsp, false);
	}

	/**
	 * Response layout: a short count, then for each node its subnet id, node id, nv name and nv
	 * index. Unbound links are left out. An unknown handle raises IOException before anything is
	 * written.
	 */
	private void getNetworkVariableNodesWithIndex(String devHandle, short nvIndex, ByteBuffer rsp, boolean hubs) throws IOException
	{
		BLonDevice lonDev = BceDevice.getTransactionDeviceFromHandle(devHandle);

		if(lonDev == null)
			throw new IOException();

		log.fine("NvIndex:" + nvIndex);
		BNetworkVariable nv = (BNetworkVariable) lonDev.getNetworkVariable(nvIndex);

		Array linkArray = null;	

		// Hubs are the sources feeding this variable; targets are the destinations it feeds.
		if(hubs)
			linkArray = getSourceNodes(lonDev, nv, false);
		else
			linkArray = getDestinationNodes(lonDev, nv, false);

		rsp.writeShort(linkArray.size());
		LinkNode ln = null;
		
		for(Iterator<?> it = linkArray.iterator(); it.hasNext();)
		{
			ln = (LinkNode)it.next();

			System.out.println("adding to link node: "+ ln.getNodeAddress() +","+ ln.getNvName() +"," +ln.getNvIndex());

			rsp.writeShort(ln.getNodeAddress().getSubnetId());
			rsp.writeShort(ln.getNodeAddress().getNodeId());
			writeString(ln.getNvName(), rsp);
			rsp.writeShort(ln.getNvIndex());

			System.out.println("adding done");
		}
	}

	/**
	 * Each link record holds the source handle and nv index and the destination handle and nv
	 * index. These are followed by eight shorts: service type, the authentication and priority
	 * flags (non-zero means true), the repeat, receive and transmit timer ordinals, and retries.
	 */
	public void addNetworkVariableLinks(String devHandle, ByteBuffer arg, ByteBuffer rsp) throws IOException
	{
		arg.setBigEndian(false);
		int n = arg.readShort();	   
		log.fine("Number of links:" + n);

		resetLinks();

		for(int i=0; i<n; i++)
		{
			//SourceDevice
			String srcHandle = BceDevice.readStringElement(arg);
			log.fine("Src nvHandle:" + srcHandle);
			
			int srcNvIndex = arg.readShort();
			log.fine("Src nv index:" + srcNvIndex);

			//TargetDevice
			String dstHandle = BceDevice.readStringElement(arg);
			log.fine("Dst nvHandle:" + dstHandle);

			int dstNvIndex = arg.readShort();
			log.fine("Dst nv index:" + dstNvIndex);

			//ClientLinkServiceType
			int serviceTypeOrdinal = arg.readShort();
			BLonServiceType serviceType = BLonServiceType.make(serviceTypeOrdinal);
			log.fine("Service type:" + serviceType.getTag());

			//AddressAuthenticated
			boolean authenticated = (arg.readShort() != 0x0000);
			log.fine("authenticated:" + authenticated);

			//Priority
			boolean priority = (arg.readShort() != 0x0000);
			log.fine("priority:" + priority);

			//RepeatTimer
			int repeatTimerOrdinal = arg.readShort();
			BLonRepeatTimer repeatTimer = BLonRepeatTimer.make(repeatTimerOrdinal);
			log.fine("repeatTimer:" + repeatTimer.getTag());

			//ReceiveTimer
			int receiveTimerOrdinal = arg.readShort();
			BLonReceiveTimer receiveTimer = BLonReceiveTimer.make(receiveTimerOrdinal);
			log.fine("receiveTimer:" + receiveTimer.getTag());

			//TransmitTimer
			int transmitTimerOrdinal = arg.readShort();
			BLonRepeatTimer transmitTimer = BLonRepeatTimer.make(transmitTimerOrdinal);
			log.fine("transmitTimer:" + transmitTimer.getTag());

			//Retries
			int retries = arg.readShort();
			log.fine("retries:" + retries);
			
			//Link type
			BLonLinkType linkType = BLonLinkType.unknown;
			// Service type picks the link type: acked gives critical, unacked gives standard and
			// unackedRpt gives reliable. Any other type ends the request with an empty string
			// reply before processLinks, so no bind job starts for links made earlier in the
			// batch.
			if(serviceType.equals(BLonServiceType.acked))
				linkType = BLonLinkType.critical;
			else if(serviceType.equals(BLonServiceType.unacked))
				linkType = BLonLinkType.standard;
			else if(serviceType.equals(BLonServiceType.unackedRpt))
				linkType = BLonLinkType.reliable;
			else
			{
				writeString("", rsp);
				return;
			}
				
			// Nodes start without a link; makeLink fills it in.
			makeLink(new LinkNode(null, srcHandle, srcNvIndex), new LinkNode(null, dstHandle, dstNvIndex), linkType);	
		}

		arg.setBigEndian(true);
		writeString(processLinks(), rsp);
		
	}

	/**
	 * Reads the same record as addNetworkVariableLinks, but only up to the destination nv index. A
	 * null link type makes makeLink remove each link.
	 */
	public void removeNetworkVariableLinks(String devHandle, ByteBuffer arg, ByteBuffer rsp) throws IOException
	{
		arg.setBigEndian(false);
		int n = arg.readShort();
		log.fine("Number of links:" + n);

		resetLinks();

		for(int i=0; i<n; i++)
		{
			String srcHandle = BceDevice.readStringElement(arg);
			log.fine("Src nvHandle:" + srcHandle);
			int srcNvIndex =  arg.readShort();
			log.fine("Src nv index:" + srcNvIndex);
			String dstHandle = BceDevice.readStringElement(arg);
			log.fine("Dst nvHandle:" + dstHandle);
			int dstNvIndex =  arg.readShort();
			log.fine("Dst nv index:" + dstNvIndex);

			makeLink(new LinkNode(null, srcHandle, srcNvIndex), new LinkNode(null, dstHandle, dstNvIndex), null);	
		}

		arg.setBigEndian(true);
		writeString(processLinks(), rsp);
	}
	
	/**
	 * Writes a short byte count and then the ISO-8859-1 bytes, one byte per character; for example
	 * "ab" becomes length 2 followed by two bytes. If the charset is unsupported, nothing is
	 * written.
	 */
	private void writeString(String s, ByteBuffer buf)
	{
		byte b[];
		try 
		{
			b = s.getBytes("ISO-8859-1");
			int lbuf = b.length;
			buf.writeShort(lbuf);
			buf.write(b, 0, lbuf);
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
	}
}
