// Stand-in for the host framework's javax.baja.util.BNameMap: written from the project's calls.
package javax.baja.util;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** An immutable map from slot names to display names. */
public final class BNameMap extends BSimple
{
	public static final BNameMap DEFAULT = new BNameMap(new LinkedHashMap<>());
	public static final BNameMap NULL = DEFAULT;

	/** The map with one name added or replaced. */
	public static BNameMap make(BNameMap base, String name, String displayName)
	{
		Map<String, String> m = new LinkedHashMap<>(base.map);
		m.put(name, displayName);
		return new BNameMap(m);
	}

	/** The map without one name. */
	public static BNameMap remove(BNameMap base, String name)
	{
		Map<String, String> m = new LinkedHashMap<>(base.map);
		m.remove(name);
		return new BNameMap(m);
	}

	private BNameMap(Map<String, String> map) { this.map = map; }

	/** The display name of a slot name, or null. */
	public String get(String name) { return map.get(name); }

	public String[] list() { return map.keySet().toArray(new String[0]); }

	public boolean equals(Object o) { return o instanceof BNameMap && ((BNameMap)o).map.equals(map); }
	public int hashCode() { return map.hashCode(); }
	public String toString() { return map.toString(); }

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BNameMap.class);

	private final Map<String, String> map;
}
