// Stand-in for the host framework's javax.baja.job.BJobService: written from the project's calls.
package javax.baja.job;

import javax.baja.naming.BOrd;
import javax.baja.sys.BAbstractService;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** Holds submitted jobs as children and runs each on its own thread. */
public class BJobService extends BAbstractService
{
	public static BJobService getService() { return (BJobService)Sys.getService(TYPE); }

	/** Adds the job under this service, starts it, and answers its handle ord. */
	public BOrd submit(BJob job)
	{
		add(null, job);
		Thread t = new Thread(job::runJob, "Job:" + job.getType().getTypeName());
		t.setDaemon(true);
		t.start();
		return job.getHandleOrd();
	}

	public BOrd submitAction(BJob job) { return submit(job); }

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BJobService.class);
}
