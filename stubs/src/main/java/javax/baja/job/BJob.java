// Stand-in for the host framework's javax.baja.job.BJob: written from the project's calls.
package javax.baja.job;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** Work that runs on its own thread once submitted to the job service. */
public abstract class BJob extends BComponent
{
	public static final Property jobState = newProperty(Flags.READONLY | Flags.TRANSIENT, BJobState.unknown, null);
	public static final Property failureCause = newProperty(Flags.READONLY | Flags.TRANSIENT, "", null);

	public BJobState getJobState() { return (BJobState)get(jobState); }
	public String getFailureCause() { return getString(failureCause); }

	/** The work; an exception fails the job. */
	public abstract void run(Context cx) throws Exception;

	void runJob()
	{
		set(jobState, BJobState.running, null);
		try
		{
			run(null);
			set(jobState, BJobState.success, null);
		}
		catch (Exception e)
		{
			Logger.getLogger("sys.job").log(Level.FINE, "job failed", e);
			setString(failureCause, String.valueOf(e.getMessage()), null);
			set(jobState, BJobState.failed, null);
		}
	}

	/** Removes a job from the job service. */
	public void dispose()
	{
		if (getParent() instanceof BComponent)
			((BComponent)getParent()).remove(this);
	}

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BJob.class);
}
