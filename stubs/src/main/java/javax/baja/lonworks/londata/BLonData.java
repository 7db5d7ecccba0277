// Stand-in for the host framework's javax.baja.lonworks.londata.BLonData: written from the project's calls.
package javax.baja.lonworks.londata;

import java.util.ArrayList;
import java.util.List;

import javax.baja.lonworks.LonException;
import javax.baja.lonworks.io.LonInputStream;
import javax.baja.lonworks.io.LonOutputStream;
import javax.baja.sys.BComponent;
import javax.baja.sys.BEnum;
import javax.baja.sys.BValue;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A LonWorks data structure. Its fields are its own properties whose values are BLonPrimitive or
 * nested BLonData, in property order; other properties (e.g. the settings of a subclass) are not
 * data. The network form is the fields' encodings one after the other.
 */
public class BLonData extends BComponent
{
	public BLonData() {}

	/** The properties that are data fields, in order. */
	private Property[] dataProperties()
	{
		List<Property> l = new ArrayList<>();
		for (Property p : getPropertiesArray())
		{
			BValue v = get(p);
			if (v instanceof BLonPrimitive || v instanceof BLonData)
				l.add(p);
		}
		return l.toArray(new Property[0]);
	}

////////////////////////////////////////////////////////////////
// Network form
////////////////////////////////////////////////////////////////

	public int getByteLength()
	{
		int n = 0;
		for (Property p : dataProperties())
		{
			BValue v = get(p);
			n += v instanceof BLonPrimitive ? ((BLonPrimitive)v).getByteLength() : ((BLonData)v).getByteLength();
		}
		return n;
	}

	public byte[] toNetBytes()
	{
		LonOutputStream out = new LonOutputStream();
		encode(out);
		return out.toByteArray();
	}

	private void encode(LonOutputStream out)
	{
		for (Property p : dataProperties())
		{
			BValue v = get(p);
			if (v instanceof BLonPrimitive) ((BLonPrimitive)v).encode(out);
			else ((BLonData)v).encode(out);
		}
	}

	/**
	 * Decodes every field from exactly getByteLength() bytes, then sets the fields that changed
	 * (so changed() fires for them). Bytes of another length are refused and nothing is set.
	 */
	public void fromNetBytes(byte[] b)
	{
		int n = getByteLength();
		if (b == null || b.length != n)
			throw new LonException("fromNetBytes: " + (b == null ? 0 : b.length) + " bytes given, " + n + " expected by " + getType());
		List<Object[]> sets = new ArrayList<>();
		decode(new LonInputStream(b), sets);
		for (Object[] s : sets)
			((BLonData)s[0]).set((Property)s[1], (BValue)s[2]);
	}

	/** Collects {data, property, new value} for each primitive field, nested data included. */
	private void decode(LonInputStream in, List<Object[]> sets)
	{
		for (Property p : dataProperties())
		{
			BValue v = get(p);
			if (v instanceof BLonPrimitive) sets.add(new Object[] { this, p, ((BLonPrimitive)v).decode(in) });
			else ((BLonData)v).decode(in, sets);
		}
	}

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

	/** The primitive fields in network order, the fields of nested data included. */
	public BLonPrimitive[] getPrimitives()
	{
		List<BLonPrimitive> l = new ArrayList<>();
		collect(l);
		return l.toArray(new BLonPrimitive[0]);
	}

	private void collect(List<BLonPrimitive> l)
	{
		for (Property p : dataProperties())
		{
			BValue v = get(p);
			if (v instanceof BLonPrimitive) l.add((BLonPrimitive)v);
			else ((BLonData)v).collect(l);
		}
	}

	/**
	 * A detached copy of the same class that holds only the data fields: frozen fields are set,
	 * dynamic fields are added with their flags and facets, nested data is copied the same way.
	 */
	public BLonData copyData()
	{
		BLonData c;
		try
		{
			java.lang.reflect.Constructor<? extends BLonData> k = getClass().getDeclaredConstructor();
			k.setAccessible(true);
			c = k.newInstance();
		}
		catch (Exception e)
		{
			throw new BajaRuntimeException("Cannot copy " + getType(), e);
		}
		for (Property p : dataProperties())
		{
			BValue v = get(p);
			BValue cv = v instanceof BLonData ? ((BLonData)v).copyData() : v;
			if (p.isFrozen()) c.set(p, cv);
			else c.add(p.getName(), cv, getFlags(p), p.getFacets(), null);
		}
		return c;
	}

	private BLonPrimitive field(String name)
	{
		BValue v = get(name);
		if (!(v instanceof BLonPrimitive))
			throw new BajaRuntimeException("No LonWorks primitive field " + name + " on " + getType());
		return (BLonPrimitive)v;
	}

	/** A whole number: an integer's value, an enum's ordinal, a boolean's 1 or 0, a real number truncated. */
	public int getLonInt(String name) { return getLonInt(name, null); }

	public int getLonInt(String name, Context cx)
	{
		BLonPrimitive v = field(name);
		if (v instanceof BLonInteger) return ((BLonInteger)v).getInt();
		if (v instanceof BLonLong) return ((BLonLong)v).getInt();
		return (int)v.getDataAsDouble();
	}

	public boolean getLonBoolean(String name) { return getLonBoolean(name, null); }

	public boolean getLonBoolean(String name, Context cx)
	{
		BLonPrimitive v = field(name);
		return v instanceof BLonBoolean ? ((BLonBoolean)v).getBoolean() : v.getDataAsDouble() != 0;
	}

	/** The field's text: a number, an enum tag, a string, or hex bytes. */
	public String getLonString(String name) { return getLonString(name, null); }

	public String getLonString(String name, Context cx) { return field(name).getDataAsString(); }

	public BEnum getLonEnum(String name) { return getLonEnum(name, null); }

	public BEnum getLonEnum(String name, Context cx)
	{
		BLonPrimitive v = field(name);
		if (!(v instanceof BLonEnum))
			throw new BajaRuntimeException("Field " + name + " is no LonEnum: " + v.getType());
		return ((BLonEnum)v).getEnum();
	}

	/** Sets a numeric, enum (ordinal) or boolean (non-zero) field, keeping its kind. */
	public void setLonInt(String name, int value, Context cx)
	{
		BLonPrimitive v = field(name);
		BLonPrimitive n;
		if (v instanceof BLonInteger) n = BLonInteger.make(value, v.getByteLength(), ((BLonInteger)v).isSigned());
		else if (v instanceof BLonLong) n = BLonLong.make(value, ((BLonLong)v).isSigned());
		else if (v instanceof BLonFloat) n = ((BLonFloat)v).remake(value);
		else if (v instanceof BLonDouble) n = BLonDouble.make(value);
		else if (v instanceof BLonEnum) n = BLonEnum.make(((BLonEnum)v).getRange(), value);
		else if (v instanceof BLonBoolean) n = BLonBoolean.make(value != 0);
		else n = v.decodeFromString(String.valueOf(value));
		set(name, n, cx);
	}

	/** Sets a real-number field, keeping its kind; an integer field takes the rounded value. */
	public void setLonFloat(String name, float value, Context cx)
	{
		BLonPrimitive v = field(name);
		BLonPrimitive n;
		if (v instanceof BLonFloat) n = ((BLonFloat)v).remake(value);
		else if (v instanceof BLonDouble) n = BLonDouble.make(value);
		else if (v instanceof BLonInteger || v instanceof BLonLong) n = v.decodeFromString(String.valueOf(Math.round(value)));
		else n = v.decodeFromString(String.valueOf(value));
		set(name, n, cx);
	}

	public void setLonBoolean(String name, boolean value, Context cx)
	{
		BLonPrimitive v = field(name);
		set(name, v instanceof BLonBoolean ? BLonBoolean.make(value) : v.decodeFromString(value ? "1" : "0"), cx);
	}

	/** Sets any field from its text (see getLonString); a string field is cut to its length. */
	public void setLonString(String name, String value, Context cx) { set(name, field(name).decodeFromString(value), cx); }

	/** Sets an enum field to the enum's ordinal, in the field's own range. */
	public void setLonEnum(String name, BEnum value, Context cx)
	{
		BLonPrimitive v = field(name);
		if (!(v instanceof BLonEnum))
			throw new BajaRuntimeException("Field " + name + " is no LonEnum: " + v.getType());
		set(name, BLonEnum.make(((BLonEnum)v).getRange(), value.getOrdinal()), cx);
	}

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BLonData.class);
}
