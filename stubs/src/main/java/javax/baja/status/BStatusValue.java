// Stand-in for the host framework's javax.baja.status.BStatusValue: written from the project's calls.
package javax.baja.status;

import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A value with a status; subclasses declare the "value" property. */
public abstract class BStatusValue extends BStruct
{
	public static final Property status = newProperty(0, BStatus.ok, null);

	public BStatus getStatus() { return (BStatus)get(status); }
	public void setStatus(BStatus v) { set(status, v, null); }

	public String toString() { return get("value") + " " + getStatus(); }

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BStatusValue.class);
}
