// Stand-in for the host framework's javax.baja.sys.BComponent: written from the project's calls.
package javax.baja.sys;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.baja.agent.AgentList;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;

/**
 * A complex with dynamic slots, a place in the station tree (handle and slot path), a lifecycle
 * (started, stopped, station started, steady state), actions dispatched to doXxx(arg) methods,
 * and links: a BLink property on the target copies the source slot's value on every change.
 */
public class BComponent extends BComplex
{
	public BComponent() {}

	public boolean isComponent() { return true; }

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BComponent.class);

////////////////////////////////////////////////////////////////
// Dynamic slots
////////////////////////////////////////////////////////////////

	public Property add(String name, BValue value) { return add(name, value, 0, null, null); }
	public Property add(String name, BValue value, int flags) { return add(name, value, flags, null, null); }
	public Property add(String name, BValue value, int flags, Context cx) { return add(name, value, flags, null, cx); }

	public Property add(String name, BValue value, int flags, BFacets facets, Context cx)
	{
		ensureSlots();
		if (name == null)
			name = uniqueName(value.getType().getTypeName());
		if (getSlot(name) != null)
			throw new BajaRuntimeException("Duplicate name: " + name);
		if (value instanceof BComponent && !((BComponent)value).isParentLegal(this))
			throw new BajaRuntimeException("Illegal parent " + getType() + " for " + value.getType());
		checkAdd(name, value, flags, facets, cx);
		if (value instanceof BComplex && ((BComplex)value).parent != null)
			throw new BajaRuntimeException("Value is already parented: " + name);
		Property p = new Property(name, flags, value, facets);
		synchronized (this)
		{
			slots.add(p);
			values.put(name, value);
			adopt(value, p);
		}
		attach(value);
		if (isRunning())
			added(p, cx);
		return p;
	}

	private String uniqueName(String base)
	{
		String n = base;
		for (int i = 1; getSlot(n) != null; i++)
			n = base + i;
		return n;
	}

	public void remove(String name) { remove(getProperty(name), null); }
	public void remove(Property p) { remove(p, null); }

	public void remove(BComponent child)
	{
		if (child.parent != this)
			throw new BajaRuntimeException("Not a child: " + child.getName());
		remove(child.propInParent, null);
	}

	public void remove(Property p, Context cx)
	{
		if (p == null || p.isFrozen())
			throw new BajaRuntimeException("Cannot remove " + p);
		checkRemove(p, cx);
		BValue old;
		synchronized (this)
		{
			old = values.remove(p.getName());
			slots.remove(getSlot(p.getName()));
			flagMap.remove(p.getName());
		}
		detach(old);
		if (old instanceof BComplex)
		{
			((BComplex)old).parent = null;
			((BComplex)old).propInParent = null;
		}
		if (isRunning())
			removed(p, old, cx);
	}

	public void rename(Property p, String newName) { rename(p, newName, null); }

	public void rename(Property p, String newName, Context cx)
	{
		if (p.isFrozen())
			throw new BajaRuntimeException("Cannot rename frozen slot " + p.getName());
		if (getSlot(newName) != null)
			throw new BajaRuntimeException("Duplicate name: " + newName);
		checkRename(p, newName, cx);
		String oldName = p.getName();
		synchronized (this)
		{
			BValue v = values.remove(oldName);
			Integer f = flagMap.remove(oldName);
			p.setName(newName);
			values.put(newName, v);
			if (f != null)
				flagMap.put(newName, f);
		}
		if (isRunning())
			renamed(p, oldName, cx);
	}

	/** Puts the dynamic properties in the given order; frozen slots keep their places. */
	public void reorder(Property[] order) { reorder(order, null); }

	public void reorder(Property[] order, Context cx)
	{
		checkReorder(order, cx);
		synchronized (this)
		{
			List<Slot> dyn = new ArrayList<>();
			for (Property p : order)
			{
				Slot s = getSlot(p.getName());
				if (s != null && s.isDynamic())
					dyn.add(s);
			}
			for (Slot s : slots)
				if (s.isDynamic() && !dyn.contains(s))
					dyn.add(s);
			List<Slot> all = new ArrayList<>();
			for (Slot s : slots)
				if (s.isFrozen())
					all.add(s);
			all.addAll(dyn);
			slots = all;
		}
		if (isRunning())
			reordered(cx);
	}

	public BComponent[] getChildComponents()
	{
		List<BComponent> l = new ArrayList<>();
		for (Property p : getPropertiesArray())
			if (get(p) instanceof BComponent)
				l.add((BComponent)get(p));
		return l.toArray(new BComponent[0]);
	}

	/** The property values that are instances of the class, as an array of that class. */
	@SuppressWarnings("unchecked")
	public <T> T[] getChildren(Class<T> cls)
	{
		List<Object> l = new ArrayList<>();
		for (Property p : getPropertiesArray())
			if (cls.isInstance(get(p)))
				l.add(get(p));
		return l.toArray((T[])java.lang.reflect.Array.newInstance(cls, l.size()));
	}

////////////////////////////////////////////////////////////////
// Callbacks
////////////////////////////////////////////////////////////////

	public void checkAdd(String name, BValue value, int flags, BFacets facets, Context cx) {}
	public void checkRemove(Property p, Context cx) {}
	public void checkRename(Property p, String newName, Context cx) {}
	public void checkReorder(Property[] order, Context cx) {}

	public void added(Property p, Context cx) {}
	public void removed(Property p, BValue oldValue, Context cx) {}
	public void renamed(Property p, String oldName, Context cx) {}
	public void reordered(Context cx) {}

	public void changed(Property p, Context cx) {}

	public boolean isParentLegal(BComponent parent) { return true; }

	public void started() throws Exception {}
	public void stopped() throws Exception {}
	public void stationStarted() throws Exception {}
	public void atSteadyState() throws Exception {}

	public void subscribed() {}
	public void unsubscribed() {}

	public void lease() {}
	public void lease(int depth) {}

	/**
	 * This stub always answers an empty list; the framework's BComponent answers the agents
	 * registered for the component's type.
	 */
	public AgentList getAgents(Context cx) { return new AgentList(); }

	public BValue getActionParameterDefault(Action a)
	{
		BValue d = a.getParameterDefault();
		return d == null ? null : d.newCopy();
	}

////////////////////////////////////////////////////////////////
// Actions
////////////////////////////////////////////////////////////////

	public BValue invoke(Action a, BValue arg) { return invoke(a, arg, null); }

	public BValue invoke(Action a, BValue arg, Context cx)
	{
		try
		{
			return doInvoke(a, arg, cx);
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new BajaRuntimeException(e);
		}
	}

	/** Calls the doXxx method named after the action, with the argument when it takes one. */
	public BValue doInvoke(Action a, BValue arg, Context cx) throws Exception
	{
		String n = "do" + Character.toUpperCase(a.getName().charAt(0)) + a.getName().substring(1);
		for (Class<?> c = getClass(); c != null; c = c.getSuperclass())
		{
			for (Method m : c.getDeclaredMethods())
			{
				if (!m.getName().equals(n) || m.getParameterCount() > 2)
					continue;
				Object[] args;
				Class<?>[] pt = m.getParameterTypes();
				if (pt.length == 0)
					args = new Object[0];
				else if (pt.length == 1 && (arg == null || pt[0].isInstance(arg)))
					args = new Object[] { arg };
				else if (pt.length == 2 && (arg == null || pt[0].isInstance(arg)) && pt[1] == Context.class)
					args = new Object[] { arg, cx };
				else
					continue;
				m.setAccessible(true);
				try
				{
					Object r = m.invoke(this, args);
					return r instanceof BValue ? (BValue)r : null;
				}
				catch (InvocationTargetException e)
				{
					if (e.getCause() instanceof Exception)
						throw (Exception)e.getCause();
					throw new BajaRuntimeException(e.getCause());
				}
			}
		}
		throw new BajaRuntimeException("No handler " + n + " on " + getType());
	}

////////////////////////////////////////////////////////////////
// Changes and links
////////////////////////////////////////////////////////////////

	void fireChanged(Property p, Context cx)
	{
		if (!isRunning())
			return;
		changed(p, cx);
		for (Knob k : getKnobs(p))
			k.getLink().propagate(get(p));
	}

	void childReplaced(BValue oldValue, BValue newValue)
	{
		detach(oldValue);
		attach(newValue);
	}

	/** The links into this component. */
	public BLink[] getLinks() { return getChildren(BLink.class); }

	/** The links out of this component. */
	public Knob[] getKnobs()
	{
		synchronized (knobs) { return knobs.toArray(new Knob[0]); }
	}

	/** The links out of one slot of this component. */
	public Knob[] getKnobs(Slot slot)
	{
		List<Knob> l = new ArrayList<>();
		synchronized (knobs)
		{
			for (Knob k : knobs)
				if (k.getSourceSlotName().equals(slot.getName()))
					l.add(k);
		}
		return l.toArray(new Knob[0]);
	}

	void addKnob(Knob k) { synchronized (knobs) { knobs.add(k); } }
	void removeKnob(Knob k) { synchronized (knobs) { knobs.remove(k); } }

////////////////////////////////////////////////////////////////
// Place in the station
////////////////////////////////////////////////////////////////

	public Object getHandle() { return handle; }

	public BOrd getHandleOrd() { return handle == null ? BOrd.NULL : BOrd.make("station:|h:" + handle); }

	public SlotPath getSlotPath()
	{
		if (parent == null)
			return mounted ? new SlotPath("/") : null;
		List<String> names = new ArrayList<>();
		BComplex c = this;
		while (c.parent != null)
		{
			names.add(0, SlotPath.escape(c.getName()));
			c = c.parent;
		}
		return new SlotPath("/" + String.join("/", names));
	}

	/** The ord "slot:/a/b" of this component in its station. */
	public BOrd getSlotPathOrd()
	{
		SlotPath sp = getSlotPath();
		return sp == null ? BOrd.NULL : BOrd.make(sp.toString());
	}

	public BOrd getOrdInHost() { return getSlotPathOrd(); }

	public boolean isMounted() { return mounted; }
	public boolean isRunning() { return running; }

	/** Gives this component and every component below it a handle in the station. */
	void mount(BComponent parentComponent, BStation st)
	{
		if (st == null && this instanceof BStation)
			st = (BStation)this;
		if (st == null || mounted)
			return;
		handle = st.register(this);
		mounted = true;
		for (BComponent c : childrenBelow())
			c.mount(this, st);
	}

	void unmount(BStation st)
	{
		for (BComponent c : childrenBelow())
			c.unmount(st);
		if (mounted && st != null)
			st.unregister(this);
		mounted = false;
	}

	/** Starts this component, then its children, then activates its links. */
	void start()
	{
		if (running)
			return;
		running = true;
		try
		{
			started();
		}
		catch (Exception e)
		{
			java.util.logging.Logger.getLogger("sys").log(java.util.logging.Level.WARNING, "started failed: " + getSlotPath(), e);
		}
		for (BComponent c : childrenBelow())
			c.start();
		for (BLink l : getLinks())
			l.activate();
	}

	void stop()
	{
		if (!running)
			return;
		for (BLink l : getLinks())
			l.deactivate();
		for (BComponent c : childrenBelow())
			c.stop();
		running = false;
		try
		{
			stopped();
		}
		catch (Exception e)
		{
			java.util.logging.Logger.getLogger("sys").log(java.util.logging.Level.WARNING, "stopped failed", e);
		}
	}

	void fireStationStarted()
	{
		try { stationStarted(); } catch (Exception e) { java.util.logging.Logger.getLogger("sys").log(java.util.logging.Level.WARNING, "stationStarted failed", e); }
		for (BComponent c : childrenBelow())
			c.fireStationStarted();
	}

	void fireAtSteadyState()
	{
		try { atSteadyState(); } catch (Exception e) { java.util.logging.Logger.getLogger("sys").log(java.util.logging.Level.WARNING, "atSteadyState failed", e); }
		for (BComponent c : childrenBelow())
			c.fireAtSteadyState();
	}

	/** The components held by this component's properties, also inside structs. */
	List<BComponent> childrenBelow()
	{
		List<BComponent> l = new ArrayList<>();
		collect(this, l);
		return l;
	}

	private static void collect(BComplex c, List<BComponent> l)
	{
		for (Property p : c.getPropertiesArray())
		{
			BValue v = c.get(p);
			if (v instanceof BComponent)
				l.add((BComponent)v);
			else if (v instanceof BComplex)
				collect((BComplex)v, l);
		}
	}

	/** The component itself, or the components held inside a struct. */
	private static List<BComponent> componentsOf(BComplex v)
	{
		List<BComponent> comps = new ArrayList<>();
		if (v instanceof BComponent)
			comps.add((BComponent)v);
		else
			collect(v, comps);
		return comps;
	}

	private void attach(BValue v)
	{
		if (v instanceof BComplex && mounted)
		{
			BStation st = Sys.getStation();
			for (BComponent c : componentsOf((BComplex)v))
			{
				c.mount(this, st);
				if (running)
					c.start();
			}
		}
		if (v instanceof BLink && running)
			((BLink)v).activate();
	}

	private void detach(BValue v)
	{
		if (v instanceof BLink)
			((BLink)v).deactivate();
		if (v instanceof BComplex)
		{
			for (BComponent c : componentsOf((BComplex)v))
			{
				c.stop();
				c.unmount(Sys.getStation());
			}
		}
	}

	void copyFrom(BComplex from)
	{
		super.copyFrom(from);
		if (!(from instanceof BComponent))
			return;
		for (Property p : from.getPropertiesArray())
			if (p.isDynamic())
			{
				BValue v = from.get(p);
				add(p.getName(), v == null ? null : v.newCopy(), from.getFlags(p), p.getFacets(), null);
			}
	}

	private final List<Knob> knobs = new ArrayList<>();
	private volatile String handle;
	private volatile boolean mounted;
	private volatile boolean running;
}
