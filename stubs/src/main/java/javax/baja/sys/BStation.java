// Stand-in for the host framework's javax.baja.sys.BStation: written from the project's calls.
package javax.baja.sys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The root of a station's component tree. It hands out the handles of mounted components and
 * finds services below its "Services" container.
 */
public class BStation extends BComponent
{
	public BStation() {}

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BStation.class);

	/** The mounted component with the given handle, or null. */
	public BComponent getComponentByHandle(String h)
	{
		synchronized (handles) { return handles.get(h); }
	}

	String register(BComponent c)
	{
		synchronized (handles)
		{
			String h = Integer.toHexString(nextHandle++);
			handles.put(h, c);
			return h;
		}
	}

	void unregister(BComponent c)
	{
		synchronized (handles) { handles.values().remove(c); }
	}

	BComponent findService(Type type)
	{
		BValue services = get("Services");
		if (!(services instanceof BComponent))
			return null;
		return find((BComponent)services, type);
	}

	private static BComponent find(BComponent c, Type type)
	{
		for (BComponent k : c.getChildComponents())
		{
			if (k.getType().is(type))
				return k;
			BComponent f = find(k, type);
			if (f != null)
				return f;
		}
		return null;
	}

	List<BAbstractService> services()
	{
		List<BAbstractService> l = new ArrayList<>();
		BValue services = get("Services");
		if (services instanceof BComponent)
			collect((BComponent)services, l);
		return l;
	}

	private static void collect(BComponent c, List<BAbstractService> l)
	{
		for (BComponent k : c.getChildComponents())
		{
			if (k instanceof BAbstractService)
				l.add((BAbstractService)k);
			collect(k, l);
		}
	}

	void updateServices()
	{
		for (BAbstractService s : services())
			s.updateStatus();
	}

	void stop()
	{
		super.stop();
		unmount(this);
	}

	private final Map<String, BComponent> handles = new HashMap<>();
	private int nextHandle = 1;
}
