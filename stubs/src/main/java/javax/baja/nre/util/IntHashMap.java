// Stand-in for the host framework's javax.baja.nre.util.IntHashMap: written from the project's calls.
package javax.baja.nre.util;

import java.util.HashMap;

/** A map from int keys to objects. */
public class IntHashMap
{
	private final HashMap<Integer, Object> map = new HashMap<>();

	/** The value stored for key, or null. */
	public Object get(int key)
	{
		return map.get(key);
	}

	/** Stores value for key and returns the value it replaces, or null. */
	public Object put(int key, Object value)
	{
		return map.put(key, value);
	}
}
