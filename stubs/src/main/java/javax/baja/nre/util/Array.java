// Stand-in for the host framework's javax.baja.nre.util.Array: written from the project's calls.
package javax.baja.nre.util;

import java.util.ArrayList;
import java.util.Iterator;

/** A growable list of objects of one class; trim() gives them back as an array of that class. */
public class Array
{
	private final Class<?> elementClass;
	private final ArrayList<Object> items = new ArrayList<>();

	public Array(Class<?> elementClass)
	{
		this.elementClass = elementClass;
	}

	/** Appends obj (trim() needs it to be null or an instance of the element class). */
	public void add(Object obj)
	{
		items.add(obj);
	}

	public int size()
	{
		return items.size();
	}

	public Iterator<Object> iterator()
	{
		return items.iterator();
	}

	public void clear()
	{
		items.clear();
	}

	/**
	 * A new array whose runtime type is elementClass[], holding the elements in order (throws
	 * ArrayStoreException if an element is not of that class).
	 */
	public Object[] trim()
	{
		Object[] result = (Object[]) java.lang.reflect.Array.newInstance(elementClass, items.size());
		return items.toArray(result);
	}
}
