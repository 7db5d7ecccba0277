// Stand-in for the host framework's javax.baja.control.BAbstractProxyExt: written from the project's calls.
package javax.baja.control;

import javax.baja.status.BStatusValue;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The extension of a control point that ties it to a value somewhere else (a device). It gives
 * the point the value it read and takes the value a writable point settled on.
 */
public abstract class BAbstractProxyExt extends BComponent
{
	/** The point holding this extension, or null. */
	public BControlPoint getParentPoint()
	{
		BComplex p = getParent();
		return p instanceof BControlPoint ? (BControlPoint)p : null;
	}

	/** The value last read, or null when this extension reads nothing. */
	public BStatusValue getReadValue() { return null; }

	/** The value last handed over for writing, or null when this extension writes nothing. */
	public BStatusValue getWriteValue() { return null; }

	/** Takes the value a writable point wants written; this one drops it. */
	public void setWriteValue(BStatusValue v, Context cx) {}

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BAbstractProxyExt.class);
}
