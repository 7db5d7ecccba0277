// Stand-in for the host framework's javax.baja.control.BNullProxyExt: written from the project's calls.
package javax.baja.control;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** The proxy extension of a point that is tied to nothing: isNull() answers true. */
public final class BNullProxyExt extends BAbstractProxyExt
{
	public BNullProxyExt() {}

	public boolean isNull() { return true; }

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BNullProxyExt.class);
}
