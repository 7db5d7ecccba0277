/*
 * Names one endpoint of a LonWorks link by device handle and network-variable index, optionally
 * with the link itself. It resolves the device, the variable and the addresses from the station on
 * demand. Two nodes count as equal when their handle and nv index match.
 */
package com.teltezo.prot;

import javax.baja.lonworks.BLonDevice;
import javax.baja.lonworks.BLonLink;
import javax.baja.lonworks.BNetworkVariable;
import javax.baja.lonworks.datatypes.BDomainId;
import javax.baja.lonworks.datatypes.BSubnetNode;
import javax.baja.naming.BOrd;
import javax.baja.sys.Property;

public class LinkNode
{
	private BLonLink link;
	private int nvIndex;
	private String deviceHandle;
	private BLonDevice londev;

	public LinkNode(BLonLink link, String deviceHandle, int nvIndex)
	{
		this.deviceHandle = deviceHandle;
		this.nvIndex = nvIndex;
		this.link = link;
	}

	protected String getDeviceHandle()
	{
		return deviceHandle;
	}
	
	protected void setDeviceHandle(String deviceHandle)
	{
		// Clears the cached device so the next lookup resolves the new handle.
		londev = null;
		this.deviceHandle = deviceHandle;
	}

	protected int getNvIndex()
	{
		return nvIndex;
	}

	protected void setNvIndex(int nvIndex)
	{
		this.nvIndex = nvIndex;
	}

	public BLonLink getLink()
	{
		return link;
	}

	public BSubnetNode getNodeAddress()
	{
		return getLonDevice().getSubnetNodeAddress();
	}

	public BDomainId getDomainId()
	{
		return getLonDevice().getLonNetwork().getLonNetmgmt().getDomainId();
	}

	public String getNetAdapterName()
	{
		return getLonDevice().getLonNetwork().getLonCommConfig().getDeviceName();
	}

	protected void setLink(BLonLink link)
	{
		this.link = link;
	}

	/**
	 * This is an overload taking LinkNode, not Object, so collections and Object.equals
	 * comparisons do not use it. The link is ignored.
	 */
	public boolean equals(LinkNode node)
	{
		if(nvIndex == node.getNvIndex() && deviceHandle.equals(node.getDeviceHandle()))
			return true;

		return false;
	}

	public BLonDevice getLonDevice()
	{
		// The device is resolved once per handle and cached; the address, domain and nv getters
		// all go through here.
		if(londev == null)
			londev = (BLonDevice) BOrd.make("station:|h:" + deviceHandle).resolve().get();
		
		return londev;
	}
	
	public String getLonDeviceName()
	{
		return getLonDevice().getName();
	}

	public Property getNvProperty()
	{
		return getNv().getPropertyInParent();
	}
	
	public String getNvName()
	{
		return getNv().getName();
	}
	
	/**
	 * The variable is looked up afresh on each call, so setNvIndex takes effect immediately.
	 */
	public BNetworkVariable getNv()
	{
		return (BNetworkVariable)(getLonDevice().getNetworkVariable(nvIndex));
	}
}
