// Stand-in for the host framework's javax.baja.lonworks.proxy.BLonBooleanProxyExt: written from the project's calls.
package javax.baja.lonworks.proxy;

import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** The LON proxy extension of a boolean point: a converted field value other than 0 is true. */
public class BLonBooleanProxyExt extends BLonProxyExt
{
	public BLonBooleanProxyExt() { super(new BStatusBoolean()); }

	protected BStatusValue toReadValue(double v) { return new BStatusBoolean(v != 0, BStatus.ok); }

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BLonBooleanProxyExt.class);
}
