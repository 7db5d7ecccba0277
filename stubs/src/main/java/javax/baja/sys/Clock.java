// Stand-in for the host framework's javax.baja.sys.Clock: written from the project's calls.
package javax.baja.sys;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Timers that invoke an action on a component once or periodically. */
public final class Clock
{
	public static long millis() { return System.currentTimeMillis(); }

	public static Ticket schedule(BComponent c, BRelTime delay, Action a, BValue arg)
	{
		Ticket t = new Ticket(false);
		t.future = timer.schedule(() -> t.fire(c, a, arg), delay.getMillis(), TimeUnit.MILLISECONDS);
		return t;
	}

	public static Ticket schedulePeriodically(BComponent c, BRelTime period, Action a, BValue arg)
	{
		Ticket t = new Ticket(true);
		long p = Math.max(1, period.getMillis());
		t.future = timer.scheduleAtFixedRate(() -> t.fire(c, a, arg), p, p, TimeUnit.MILLISECONDS);
		return t;
	}

	/** A scheduled invocation; cancel stops it, and a one-shot ticket expires once it has fired. */
	public static class Ticket
	{
		Ticket(boolean periodic) { this.periodic = periodic; }

		public void cancel()
		{
			expired = true;
			if (future != null)
				future.cancel(false);
		}

		public boolean isExpired() { return expired; }

		void fire(BComponent c, Action a, BValue arg)
		{
			if (!periodic)
				expired = true;
			try
			{
				c.invoke(a, arg == null ? null : arg.newCopy(), null);
			}
			catch (Exception e)
			{
				java.util.logging.Logger.getLogger("sys").log(java.util.logging.Level.FINE, "timer action failed", e);
			}
		}

		private final boolean periodic;
		private volatile boolean expired;
		volatile ScheduledFuture<?> future;
	}

	private static final ScheduledThreadPoolExecutor timer = new ScheduledThreadPoolExecutor(1, r -> {
		Thread t = new Thread(r, "Clock");
		t.setDaemon(true);
		return t;
	});

	private Clock() {}
}
