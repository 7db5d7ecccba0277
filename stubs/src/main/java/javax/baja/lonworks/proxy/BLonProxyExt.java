// Stand-in for the host framework's javax.baja.lonworks.proxy.BLonProxyExt: written from the project's calls.
package javax.baja.lonworks.proxy;

import javax.baja.driver.BDevice;
import javax.baja.driver.point.BProxyExt;
import javax.baja.driver.point.conv.BLinearConversion;
import javax.baja.lonworks.BLonComponent;
import javax.baja.lonworks.enums.BLonLinkType;
import javax.baja.lonworks.londata.BLonPrimitive;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Action;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BLink;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The proxy extension of a point on a LonWorks device. targetComp names a LON component (NV, NCI,
 * CP) that is a child of the point's device; targetName names one of its fields (a property
 * holding a BLonPrimitive). renew() (also run when the extension starts) finds them and links the
 * field to this extension (the hidden link "targetLink" invokes the hidden action
 * "targetChanged"), so each change of the field is read: point value = field value * scale +
 * offset. A write of a writable point sets the field to (value - offset) / scale, made by the
 * field's own decodeFromString, and writes the component to the device.
 */
public class BLonProxyExt extends BProxyExt
{
	public static final Property targetComp = newProperty(0, "", null);
	public static final Property targetName = newProperty(0, "", null);
	public static final Property linkType = newProperty(0, BLonLinkType.standard, null);
	public static final Property conversion = newProperty(0, BLinearConversion.DEFAULT, null);
	public static final Property deviceFacets = newProperty(0, BFacets.NULL, null);
	public static final Property targetLink = newProperty(Flags.HIDDEN | Flags.TRANSIENT, new BLink(), null);
	public static final Action targetChanged = newAction(Flags.HIDDEN, null);

	public BLonProxyExt() {}

	protected BLonProxyExt(BStatusValue kind) { super(kind); }

	public String getTargetComp() { return getString(targetComp); }
	public void setTargetComp(String v) { setString(targetComp, v, null); }
	public String getTargetName() { return getString(targetName); }
	public void setTargetName(String v) { setString(targetName, v, null); }
	public BLonLinkType getLinkType() { return (BLonLinkType)get(linkType); }
	public void setLinkType(BLonLinkType v) { set(linkType, v, null); }
	public BLinearConversion getConversion() { return (BLinearConversion)get(conversion); }
	public void setConversion(BLinearConversion v) { set(conversion, v, null); }
	public BFacets getDeviceFacets() { return (BFacets)get(deviceFacets); }
	public void setDeviceFacets(BFacets v) { set(deviceFacets, v, null); }

	/** Finds the target again, links its field to this extension and reads it. */
	public void renew()
	{
		BComponent target = findTarget();
		if (target == null)
		{
			set(targetLink, new BLink(), null);
			readFail("No LON component '" + getTargetComp() + "' on the device");
			return;
		}
		set(targetLink, new BLink(target, getTargetName(), targetChanged.getName()), null);
		read(target.get(getTargetName()));
	}

	/** The field changed (through targetLink). */
	public void doTargetChanged(BValue field) { read(field); }

	public void readSubscribed(Context cx) throws Exception { renew(); }

	/** Sets the target field to the device value of getWriteValue(). */
	public boolean write(Context cx) throws Exception
	{
		BComponent target = findTarget();
		Property p = target == null ? null : target.getProperty(getTargetName());
		if (p == null || !(target.get(p) instanceof BLonPrimitive))
			throw new Exception("No field '" + getTargetName() + "' on '" + getTargetComp() + "'");
		BLonPrimitive cur = (BLonPrimitive)target.get(p);
		double raw = getConversion().toDevice(toDouble(getWriteValue()));
		String whole = Long.toString(Math.round(raw));
		BLonPrimitive v;
		try
		{
			v = cur.decodeFromString(raw == Math.rint(raw) ? whole : Double.toString(raw));
		}
		catch (RuntimeException e)
		{
			v = cur.decodeFromString(whole); // kinds that take whole numbers only
		}
		target.set(p, v, cx);
		((BLonComponent)target).doForceWrite();
		return true;
	}

	/** The point value of a field value; the kind follows the extension. */
	protected BStatusValue toReadValue(double v) { return new BStatusNumeric(v, BStatus.ok); }

	private void read(BValue field)
	{
		if (field instanceof BLonPrimitive)
			readOk(toReadValue(getConversion().toPoint(((BLonPrimitive)field).getDataAsDouble())));
		else
			readFail("No field '" + getTargetName() + "' on '" + getTargetComp() + "'");
	}

	/** The LON component named targetComp under the nearest device above the point, or null. */
	private BComponent findTarget()
	{
		BComplex c = getParent();
		while (c != null && !(c instanceof BDevice))
			c = c.getParent();
		BValue v = c == null ? null : c.get(getTargetComp());
		return v instanceof BLonComponent ? (BComponent)v : null;
	}

	private static double toDouble(BStatusValue v)
	{
		if (v instanceof BStatusNumeric) return ((BStatusNumeric)v).getValue();
		if (v instanceof BStatusBoolean) return ((BStatusBoolean)v).getValue() ? 1 : 0;
		if (v instanceof BStatusEnum) return ((BStatusEnum)v).getValue().getOrdinal();
		return 0;
	}

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BLonProxyExt.class);
}
