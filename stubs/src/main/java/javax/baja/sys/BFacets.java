// Stand-in for the host framework's javax.baja.sys.BFacets: written from the project's calls.
package javax.baja.sys;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.baja.data.BIDataValue;
import javax.baja.units.BUnit;

/** An immutable map of named values (units, precision, radix, range...); it is also a Context. */
public final class BFacets extends BSimple implements Context
{
	public static final String UNITS = "units";
	public static final String PRECISION = "precision";
	public static final String RADIX = "radix";
	public static final String MIN = "min";
	public static final String MAX = "max";
	public static final String RANGE = "range";
	public static final String TRUE_TEXT = "trueText";
	public static final String FALSE_TEXT = "falseText";

	public static final BFacets NULL = new BFacets(new LinkedHashMap<>());
	public static final BFacets DEFAULT = NULL;

	public static BFacets make(String k, BObject v) { return make(NULL, k, v); }
	public static BFacets make(String k1, BObject v1, String k2, BObject v2) { return make(make(k1, v1), k2, v2); }
	public static BFacets make(String k1, BObject v1, String k2, BObject v2, String k3, BObject v3) { return make(make(k1, v1, k2, v2), k3, v3); }

	public static BFacets make(String[] keys, BIDataValue[] values)
	{
		Map<String, BObject> m = new LinkedHashMap<>();
		for (int i = 0; i < keys.length; i++)
			m.put(keys[i], (BObject)values[i]);
		return new BFacets(m);
	}

	/** The facets with one key added or replaced. */
	public static BFacets make(BFacets base, String k, BObject v)
	{
		Map<String, BObject> m = new LinkedHashMap<>(base == null ? NULL.map : base.map);
		m.put(k, v);
		return new BFacets(m);
	}

	/** The first facets with the keys of the second added or replaced. */
	public static BFacets make(BFacets a, BFacets b)
	{
		Map<String, BObject> m = new LinkedHashMap<>(a == null ? NULL.map : a.map);
		if (b != null)
			m.putAll(b.map);
		return new BFacets(m);
	}

	public static BFacets makeNumeric(BUnit units, int precision, double min, double max)
	{
		return make(make(make(UNITS, units, PRECISION, BInteger.make(precision)), MIN, BDouble.make(min)), MAX, BDouble.make(max));
	}

	public static BFacets makeEnum() { return make(RANGE, BEnumRange.DEFAULT); }
	public static BFacets makeEnum(BEnumRange range) { return make(RANGE, range); }
	public static BFacets makeBoolean(String trueText, String falseText) { return make(TRUE_TEXT, BString.make(trueText), FALSE_TEXT, BString.make(falseText)); }

	private BFacets(Map<String, BObject> map) { this.map = map; }

	public BObject get(String k) { return map.get(k); }
	public BObject getFacet(String k) { return map.get(k); }
	public BFacets getFacets() { return this; }
	public String[] list() { return map.keySet().toArray(new String[0]); }
	public boolean isNull() { return map.isEmpty(); }

	public int geti(String k, int def)
	{
		BObject v = map.get(k);
		return v instanceof BNumber ? ((BNumber)v).getInt() : def;
	}

	public boolean equals(Object o) { return o instanceof BFacets && ((BFacets)o).map.equals(map); }
	public int hashCode() { return map.hashCode(); }

	/**
	 * Joins entries as key=value with commas and untyped values, and encodeToString from BSimple
	 * returns this same text, whereas the real BFacets encodes entries separated by '|' with a
	 * type code before each value, such as precision=i:1.
	 */
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, BObject> e : map.entrySet())
			sb.append(sb.length() == 0 ? "" : ",").append(e.getKey()).append('=').append(e.getValue());
		return sb.toString();
	}

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BFacets.class);

	private final Map<String, BObject> map;
}
