// Stand-in for the host framework's javax.baja.lonworks.proxy.BLonEnumProxyExt: written from the project's calls.
package javax.baja.lonworks.proxy;

import javax.baja.control.BControlPoint;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The LON proxy extension of an enum point: the converted field value is the ordinal, with the
 * range of the device facets, else of the point's facets.
 */
public class BLonEnumProxyExt extends BLonProxyExt
{
	public BLonEnumProxyExt() { super(new BStatusEnum()); }

	protected BStatusValue toReadValue(double v)
	{
		BEnumRange r = range(getDeviceFacets());
		BControlPoint p = getParentPoint();
		if (r == null && p != null)
			r = range(p.getFacets());
		return new BStatusEnum(BDynamicEnum.make((int)Math.round(v), r), BStatus.ok);
	}

	private static BEnumRange range(BFacets f)
	{
		BObject r = f == null ? null : f.get(BFacets.RANGE);
		return r instanceof BEnumRange ? (BEnumRange)r : null;
	}

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BLonEnumProxyExt.class);
}
