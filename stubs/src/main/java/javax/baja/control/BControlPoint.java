// Stand-in for the host framework's javax.baja.control.BControlPoint: written from the project's calls.
package javax.baja.control;

import javax.baja.status.BStatus;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A point: a component whose "out" status value (declared by each kind of point) is worked out
 * by an execute cycle. Whenever an input (a priority input of a writable, the proxy extension)
 * changes, or the proxy extension reads a new value, execute() hands a copy of out to
 * onExecute and sets out when the result differs. A plain point shows what its proxy
 * extension read; it keeps out as it is while it has none.
 */
public abstract class BControlPoint extends BComponent
{
	public static final Property facets = newProperty(0, BFacets.NULL, null);
	public static final Property proxyExt = newProperty(0, new BNullProxyExt(), null);

	public BFacets getFacets() { return (BFacets)get(facets); }
	public void setFacets(BFacets v) { set(facets, v, null); }
	public BAbstractProxyExt getProxyExt() { return (BAbstractProxyExt)get(proxyExt); }
	public void setProxyExt(BAbstractProxyExt v) { set(proxyExt, v, null); }

	public BStatusValue getOutStatusValue() { return (BStatusValue)get("out"); }
	public BStatus getStatus() { return getOutStatusValue().getStatus(); }

	/**
	 * Runs onExecute on a copy of out and sets out when it changed. A call made while an execute
	 * runs (a write that reads back at once) makes the running one go round again.
	 */
	public void execute()
	{
		synchronized (executeLock)
		{
			if (executing)
			{
				again = true;
				return;
			}
			executing = true;
			try
			{
				do
				{
					again = false;
					BStatusValue cur = getOutStatusValue();
					BStatusValue work = (BStatusValue)cur.newCopy();
					onExecute(work, null);
					if (!work.equivalent(cur))
						set(getProperty("out"), work, null);
				}
				while (again);
			}
			finally
			{
				executing = false;
			}
		}
	}

	/** Works out the new out value; a plain point copies the value its proxy extension read. */
	public void onExecute(BStatusValue out, Context cx)
	{
		BStatusValue rv = getProxyExt().getReadValue();
		if (rv != null)
			PointValues.copy(rv, out, getFacets());
	}

	public void started() throws Exception { execute(); }

	public void changed(Property p, Context cx)
	{
		if (PointValues.isInput(p))
		{
			writePending = true;
			execute();
		}
		else if (p == proxyExt)
			execute();
	}

	/** The value slots and the value actions show the point's facets. */
	public BFacets getSlotFacets(Slot s)
	{
		if (PointValues.isValueSlot(s))
			return getFacets();
		return super.getSlotFacets(s);
	}

	private final Object executeLock = new Object();
	private boolean executing, again;
	/** Set when an input changed: a writable then hands its active value to the extension. */
	boolean writePending;
	/** The timer that ends a timed override. */
	Clock.Ticket overrideTicket;

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BControlPoint.class);
}
