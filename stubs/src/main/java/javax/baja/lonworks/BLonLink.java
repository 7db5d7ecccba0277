// Stand-in for the host framework's javax.baja.lonworks.BLonLink: written from the project's calls.
package javax.baja.lonworks;

import javax.baja.lonworks.enums.BLonLinkType;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.BLink;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import com.tridium.lonworks.enums.BLonLinkStatus;

/**
 * A LonWorks binding between two devices: from an output NV (or a message tag) of the source
 * device to an input NV (or messageIn) of the target device, which holds the link. It is bound by
 * a bind job of the network's BLonNetmgmt. Values travel on the wire, so unlike a plain link it
 * copies nothing in the station.
 */
public class BLonLink extends BLink
{
	public static final Property linkType = newProperty(0, BLonLinkType.unknown, null);
	public static final Property messageTag = newProperty(0, false, null);
	public static final Property linkStatus = newProperty(0, BLonLinkStatus.unbound, null);

	public BLonLink() {}

	public BLonLink(BOrd source, String sourceSlot, String targetSlot, boolean enabled)
	{
		super(source, sourceSlot, targetSlot, enabled);
	}

	public BLonLinkType getLinkType() { return (BLonLinkType)get(linkType); }
	public void setLinkType(BLonLinkType v) { set(linkType, v, null); }
	public boolean getMessageTag() { return getBoolean(messageTag); }
	public BLonLinkStatus getLinkStatus() { return (BLonLinkStatus)get(linkStatus); }
	public void setLinkStatus(BLonLinkStatus v) { set(linkStatus, v, null); }

	/** True when this link is bound and the network variable is one of its ends. */
	public boolean isBound(BNetworkVariable nv)
	{
		if (!getLinkStatus().equals(BLonLinkStatus.bound))
			return false;
		BComponent s = getSourceComponent(), t = getTargetComponent();
		return (s != null && s.get(getSourceSlotName()) == nv) || (t != null && t.get(getTargetSlotName()) == nv);
	}

	/** A binding copies nothing in the station (activate still hooks the link onto its source). */
	public void propagate(BValue value) {}

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BLonLink.class);
}
