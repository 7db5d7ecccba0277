// Stand-in for the host framework's javax.baja.lonworks.proxy.BLonFloatProxyExt: written from the project's calls.
package javax.baja.lonworks.proxy;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** The LON proxy extension of a numeric point. */
public class BLonFloatProxyExt extends BLonProxyExt
{
	public BLonFloatProxyExt() {}

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BLonFloatProxyExt.class);
}
