// Stand-in for the host framework's javax.baja.sys.BComplex: written from the project's calls.
package javax.baja.sys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.baja.nre.util.Array;

/**
 * A value made of named slots. Each instance holds its own property values, copied from the
 * frozen defaults on first use; components add dynamic slots on top.
 */
public abstract class BComplex extends BValue
{
////////////////////////////////////////////////////////////////
// Frozen slot declarations
////////////////////////////////////////////////////////////////

	protected static Property newProperty(int flags, BValue def, BFacets facets) { return new Property(null, flags, def, facets); }
	protected static Property newProperty(int flags, BValue def) { return newProperty(flags, def, null); }
	protected static Property newProperty(int flags, boolean def, BFacets facets) { return newProperty(flags, BBoolean.make(def), facets); }
	protected static Property newProperty(int flags, int def, BFacets facets) { return newProperty(flags, BInteger.make(def), facets); }
	protected static Property newProperty(int flags, long def, BFacets facets) { return newProperty(flags, BLong.make(def), facets); }
	protected static Property newProperty(int flags, float def, BFacets facets) { return newProperty(flags, BFloat.make(def), facets); }
	protected static Property newProperty(int flags, double def, BFacets facets) { return newProperty(flags, BDouble.make(def), facets); }
	protected static Property newProperty(int flags, String def, BFacets facets) { return newProperty(flags, BString.make(def), facets); }

	protected static Action newAction(int flags, BFacets facets) { return new Action(null, flags, null, facets); }
	protected static Action newAction(int flags, BValue paramDefault, BFacets facets) { return new Action(null, flags, paramDefault, facets); }

////////////////////////////////////////////////////////////////
// Tree
////////////////////////////////////////////////////////////////

	public BComplex getParent() { return parent; }
	public Property getPropertyInParent() { return propInParent; }
	public String getName() { return propInParent == null ? null : propInParent.getName(); }

	public String getDisplayName(Context cx)
	{
		return parent == null || propInParent == null ? getName() : parent.getDisplayName(propInParent, cx);
	}

	/**
	 * The slot name is returned as it is. The framework instead looks up a display name and
	 * otherwise falls back to a friendly, spaced form of the name.
	 */
	public String getDisplayName(Slot slot, Context cx) { return slot.getName(); }

	/** The nearest component at or above this complex. */
	BComponent getComponentAbove()
	{
		BComplex c = this;
		while (c != null && !(c instanceof BComponent))
			c = c.parent;
		return (BComponent)c;
	}

////////////////////////////////////////////////////////////////
// Slots
////////////////////////////////////////////////////////////////

	final synchronized void ensureSlots()
	{
		if (slots != null)
			return;
		slots = new ArrayList<>();
		values = new HashMap<>();
		flagMap = new HashMap<>();
		facetMap = new HashMap<>();
		for (Slot s : getType().getSlots())
		{
			slots.add(s);
			if (s.isProperty())
			{
				BValue d = ((Property)s).defaultValue;
				BValue v = d == null ? null : d.newCopy();
				values.put(s.getName(), v);
				adopt(v, (Property)s);
			}
		}
	}

	void adopt(BValue v, Property p)
	{
		if (v instanceof BComplex)
		{
			((BComplex)v).parent = this;
			((BComplex)v).propInParent = p;
		}
	}

	public Slot getSlot(String name)
	{
		ensureSlots();
		synchronized (this)
		{
			for (Slot s : slots)
				if (s.getName().equals(name))
					return s;
		}
		return null;
	}

	public Property getProperty(String name)
	{
		Slot s = getSlot(name);
		return s != null && s.isProperty() ? (Property)s : null;
	}

	public Action getAction(String name)
	{
		Slot s = getSlot(name);
		return s != null && s.isAction() ? (Action)s : null;
	}

	public Slot[] getSlotsArray()
	{
		ensureSlots();
		synchronized (this) { return slots.toArray(new Slot[0]); }
	}

	public Property[] getPropertiesArray()
	{
		List<Property> l = new ArrayList<>();
		for (Slot s : getSlotsArray())
			if (s.isProperty())
				l.add((Property)s);
		return l.toArray(new Property[0]);
	}

	public SlotCursor<Slot> getSlots() { return new SlotCursor<>(this, getSlotsArray()); }
	public SlotCursor<Property> getProperties() { return new SlotCursor<>(this, getPropertiesArray()); }

	/** Adds this complex's properties to the given array and answers it. */
	public Array getProperties(Array a)
	{
		for (Property p : getPropertiesArray())
			a.add(p);
		return a;
	}

	/** The number of properties whose value is an instance of the class. */
	public int getSlotCount(Class<?> cls)
	{
		int n = 0;
		for (Property p : getPropertiesArray())
			if (cls.isInstance(get(p)))
				n++;
		return n;
	}

	public int getFlags(Slot slot)
	{
		ensureSlots();
		synchronized (this)
		{
			Integer f = flagMap.get(slot.getName());
			return f != null ? f : slot.getDefaultFlags();
		}
	}

	public void setFlags(Slot slot, int flags) { setFlags(slot, flags, null); }

	/**
	 * The context is ignored and no flags-changed event is fired. The framework reports flag
	 * changes on a component to that component and its listeners.
	 */
	public void setFlags(Slot slot, int flags, Context cx)
	{
		ensureSlots();
		synchronized (this) { flagMap.put(slot.getName(), flags); }
	}

	public BFacets getSlotFacets(Slot slot)
	{
		ensureSlots();
		synchronized (this)
		{
			BFacets f = facetMap.get(slot.getName());
			return f != null ? f : slot.getFacets();
		}
	}

	/** Gives a slot of this instance other facets; a dynamic slot, this instance's own, answers them itself. */
	public void setFacets(Slot slot, BFacets facets)
	{
		ensureSlots();
		BFacets f = facets == null ? BFacets.NULL : facets;
		if (slot.isDynamic())
			slot.facets = f;
		else
			synchronized (this) { facetMap.put(slot.getName(), f); }
	}

////////////////////////////////////////////////////////////////
// Values
////////////////////////////////////////////////////////////////

	public BValue get(Property p)
	{
		ensureSlots();
		synchronized (this)
		{
			if (!values.containsKey(p.getName()))
				throw new BajaRuntimeException("No property " + p.getName() + " on " + getType());
			return values.get(p.getName());
		}
	}

	public BValue get(String name)
	{
		ensureSlots();
		synchronized (this) { return values.get(name); }
	}

	public boolean getBoolean(Property p) { return ((BBoolean)get(p)).getBoolean(); }
	public int getInt(Property p) { return ((BNumber)get(p)).getInt(); }
	public long getLong(Property p) { return ((BNumber)get(p)).getLong(); }
	public float getFloat(Property p) { return ((BNumber)get(p)).getFloat(); }
	public double getDouble(Property p) { return ((BNumber)get(p)).getDouble(); }
	public String getString(Property p) { return get(p).toString(); }

	public void set(String name, BValue v) { set(name, v, null); }

	public void set(String name, BValue v, Context cx)
	{
		Property p = getProperty(name);
		if (p == null)
			throw new BajaRuntimeException("No property " + name + " on " + getType());
		set(p, v, cx);
	}

	public void set(Property p, BValue v) { set(p, v, null); }

	public void set(Property p, BValue v, Context cx)
	{
		ensureSlots();
		BValue old;
		synchronized (this)
		{
			if (!values.containsKey(p.getName()))
				throw new BajaRuntimeException("No property " + p.getName() + " on " + getType());
			old = values.get(p.getName());
			if (old == v || (old instanceof BSimple && old.equals(v)))
				return;
			values.put(p.getName(), v);
			// A complex value that already has a parent is silently moved under this one, and the
			// old parent still holds it in its map. The framework's set rejects a value that is
			// already parented.
			adopt(v, getProperty(p.getName()));
		}
		if (old instanceof BComplex && ((BComplex)old).parent == this)
		{
			((BComplex)old).parent = null;
			((BComplex)old).propInParent = null;
		}
		childReplaced(old, v);
		fireChanged(getProperty(p.getName()), cx);
	}

	public void setBoolean(Property p, boolean v) { set(p, BBoolean.make(v), null); }
	public void setBoolean(Property p, boolean v, Context cx) { set(p, BBoolean.make(v), cx); }
	public void setInt(Property p, int v) { set(p, BInteger.make(v), null); }
	public void setInt(Property p, int v, Context cx) { set(p, BInteger.make(v), cx); }
	public void setLong(Property p, long v) { set(p, BLong.make(v), null); }
	public void setLong(Property p, long v, Context cx) { set(p, BLong.make(v), cx); }
	public void setFloat(Property p, float v) { set(p, BFloat.make(v), null); }
	public void setFloat(Property p, float v, Context cx) { set(p, BFloat.make(v), cx); }
	public void setDouble(Property p, double v) { set(p, BDouble.make(v), null); }
	public void setDouble(Property p, double v, Context cx) { set(p, BDouble.make(v), cx); }
	public void setString(Property p, String v) { set(p, BString.make(v), null); }
	public void setString(Property p, String v, Context cx) { set(p, BString.make(v), cx); }

	/** Lets a component mount, start or stop a component value that replaced another. */
	void childReplaced(BValue oldValue, BValue newValue) {}

	/** A change inside a struct is a change of the struct's property in its parent. */
	void fireChanged(Property p, Context cx)
	{
		if (parent != null && propInParent != null)
			parent.fireChanged(propInParent, cx);
	}

////////////////////////////////////////////////////////////////
// Copy and compare
////////////////////////////////////////////////////////////////

	public BValue newCopy()
	{
		BComplex c;
		try
		{
			java.lang.reflect.Constructor<?> k = getClass().getDeclaredConstructor();
			k.setAccessible(true);
			c = (BComplex)k.newInstance();
		}
		catch (Exception e)
		{
			throw new BajaRuntimeException("Cannot copy " + getType(), e);
		}
		c.copyFrom(this);
		return c;
	}

	/** Copies the property values (deep) and the flags of another complex of the same type. */
	void copyFrom(BComplex from)
	{
		ensureSlots();
		for (Property p : from.getPropertiesArray())
		{
			BValue v = from.get(p);
			BValue cv = v == null ? null : v.newCopy();
			synchronized (this)
			{
				// Only property names the copy already has receive values, so a dynamic property
				// that exists only on the source is not carried into the copy. The framework's
				// newCopy copies dynamic properties as well.
				if (values.containsKey(p.getName()))
				{
					values.put(p.getName(), cv);
					adopt(cv, getProperty(p.getName()));
				}
			}
		}
		synchronized (from)
		{
			if (from.flagMap != null)
				flagMap.putAll(from.flagMap);
			if (from.facetMap != null)
				facetMap.putAll(from.facetMap);
		}
	}

	/** Two complexes are equivalent when they have the same type and equivalent property values. */
	public boolean equivalent(Object o)
	{
		if (!(o instanceof BComplex) || o.getClass() != getClass())
			return false;
		BComplex x = (BComplex)o;
		Property[] a = getPropertiesArray(), b = x.getPropertiesArray();
		if (a.length != b.length)
			return false;
		for (int i = 0; i < a.length; i++)
		{
			BValue va = get(a[i]), vb = x.get(b[i]);
			if (!a[i].getName().equals(b[i].getName()))
				return false;
			if (va instanceof BComplex ? !((BComplex)va).equivalent(vb) : !java.util.Objects.equals(va, vb))
				return false;
		}
		return true;
	}

	BComplex parent;
	Property propInParent;
	List<Slot> slots;
	Map<String, BValue> values;
	Map<String, Integer> flagMap;
	Map<String, BFacets> facetMap;
}
