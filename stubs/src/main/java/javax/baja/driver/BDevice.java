// Stand-in for the host framework's javax.baja.driver.BDevice: written from the project's calls.
package javax.baja.driver;

import javax.baja.status.BStatus;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A device of a driver: a status, a fault cause and the action "ping", whose handler doPing is
 * the hook a driver's device fills in. Actions run through doInvoke, which throws no checked
 * exception here (the project calls doInvoke(ping) without a try); a ping that throws marks the
 * device down with the failure as its fault cause.
 */
public abstract class BDevice extends BComponent
{
	public static final Property status = newProperty(Flags.READONLY | Flags.TRANSIENT, BStatus.ok, null);
	public static final Property faultCause = newProperty(Flags.READONLY | Flags.TRANSIENT, "", null);
	public static final Action ping = newAction(0, null);

	public BStatus getStatus() { return (BStatus)get(status); }
	public void setStatus(BStatus v) { set(status, v, null); }
	public String getFaultCause() { return getString(faultCause); }
	public void setFaultCause(String v) { setString(faultCause, v, null); }

	/** Checks that the device answers and sets the status; this one does nothing. */
	public void doPing() throws Exception {}

	public BValue doInvoke(Action a, BValue arg, Context cx)
	{
		try
		{
			return super.doInvoke(a, arg, cx);
		}
		catch (Exception e)
		{
			if (a == ping)
			{
				setStatus(BStatus.makeDown(getStatus(), true));
				setFaultCause("Ping failed: " + e);
				return null;
			}
			if (e instanceof RuntimeException)
				throw (RuntimeException)e;
			throw new BajaRuntimeException(e);
		}
	}

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BDevice.class);
}
