// Stand-in for the host framework's com.tridium.lonworks.datatypes.BTagLinkEntry: written from the project's calls.
package com.tridium.lonworks.datatypes;

import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import com.tridium.lonworks.enums.BLonLinkStatus;

/**
 * One message-tag link of the network: output device and tag ("name (index)") to input device
 * and slot, with its binding state.
 */
public class BTagLinkEntry extends BStruct
{
	public static final Property linkStatus = newProperty(0, BLonLinkStatus.unbound, null);
	public static final Property outputDevice = newProperty(0, "", null);
	public static final Property outputTag = newProperty(0, "", null);
	public static final Property inputDevice = newProperty(0, "", null);
	public static final Property inputTag = newProperty(0, "", null);

	public BTagLinkEntry() {}

	public BTagLinkEntry(BLonLinkStatus status, String outDevice, String outTag, String inDevice, String inTag)
	{
		set(linkStatus, status, null);
		setString(outputDevice, outDevice, null);
		setString(outputTag, outTag, null);
		setString(inputDevice, inDevice, null);
		setString(inputTag, inTag, null);
	}

	public BLonLinkStatus getLinkStatus() { return (BLonLinkStatus)get(linkStatus); }
	public String getOutputDevice() { return getString(outputDevice); }
	public String getOutputTag() { return getString(outputTag); }
	public String getInputDevice() { return getString(inputDevice); }
	public String getInputTag() { return getString(inputTag); }

	public String toString() { return getOutputDevice() + ":" + getOutputTag() + " -> " + getInputDevice() + ":" + getInputTag() + " " + getLinkStatus(); }

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BTagLinkEntry.class);
}
