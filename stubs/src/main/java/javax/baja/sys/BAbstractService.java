// Stand-in for the host framework's javax.baja.sys.BAbstractService: written from the project's calls.
package javax.baja.sys;

import javax.baja.status.BStatus;

/**
 * A service: enabled, with a status and a fault cause. The station calls updateStatus at start
 * and whenever enabled changes.
 */
public abstract class BAbstractService extends BComponent
{
	public static final Property enabled = newProperty(0, true, null);
	public static final Property status = newProperty(Flags.READONLY | Flags.TRANSIENT, BStatus.ok, null);
	public static final Property faultCause = newProperty(Flags.READONLY | Flags.TRANSIENT, "", null);

	public boolean getEnabled() { return getBoolean(enabled); }
	public void setEnabled(boolean v) { setBoolean(enabled, v, null); }
	public BStatus getStatus() { return (BStatus)get(status); }
	public void setStatus(BStatus v) { set(status, v, null); }
	public String getFaultCause() { return getString(faultCause); }
	public void setFaultCause(String v) { setString(faultCause, v, null); }

	public Type[] getServiceTypes() { return new Type[] { getType() }; }

	public void changed(Property p, Context cx)
	{
		super.changed(p, cx);
		if (p == enabled && Sys.isStationStarted())
			updateStatus();
	}

	/** Sets the status from enabled; subclasses start or stop their work here. */
	public void updateStatus()
	{
		if (getEnabled())
		{
			if (getStatus().isDisabled())
				setStatus(BStatus.ok);
		}
		else
			setStatus(BStatus.makeDisabled(getStatus(), true));
	}

	public void started() throws Exception { serviceStarted(); }
	public void stopped() throws Exception { serviceStopped(); }

	public void serviceStarted() throws Exception {}
	public void serviceStopped() throws Exception {}

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BAbstractService.class);
}
