// Stand-in for the host framework's javax.baja.sys.Type: written from the project's calls.
package javax.baja.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The type of a BObject: its module, its name (the class name less the leading "B") and, for a
 * complex, its frozen slots in declaration order (inherited ones first).
 */
public final class Type
{
	Type(Class<?> cls)
	{
		this.cls = cls;
		this.module = BModule.make(moduleName(cls.getName()));
		String n = cls.getSimpleName();
		this.typeName = n.length() > 1 && n.charAt(0) == 'B' && Character.isUpperCase(n.charAt(1)) ? n.substring(1) : n;
	}

	/**
	 * Here the module is picked from the package prefix of the class name, and any other class
	 * falls back to "baja"; in the host framework a type's module is the module that registers the
	 * class.
	 */
	static String moduleName(String className)
	{
		if (className.startsWith("com.teltezo.v3.")) return "bcsv3";
		if (className.startsWith("com.teltezo.")) return "bcs";
		if (className.startsWith("javax.baja.lonworks.") || className.startsWith("com.tridium.lonworks.")) return "lonworks";
		if (className.startsWith("javax.baja.control.")) return "control";
		if (className.startsWith("javax.baja.driver.")) return "driver";
		if (className.startsWith("javax.baja.job.")) return "baja";
		return "baja";
	}

	public String getTypeName() { return typeName; }
	public BModule getModule() { return module; }
	public String getTypeSpec() { return module.getModuleName() + ":" + typeName; }

	public Type getSuperType()
	{
		Class<?> s = cls.getSuperclass();
		return s == null || !BObject.class.isAssignableFrom(s) ? null : Sys.loadType(s);
	}

	public boolean is(Type t) { return t != null && t.cls.isAssignableFrom(cls); }

	/** A new instance made by the no-argument constructor. */
	public BObject getInstance()
	{
		try
		{
			java.lang.reflect.Constructor<?> c = cls.getDeclaredConstructor();
			c.setAccessible(true);
			return (BObject)c.newInstance();
		}
		catch (Exception e)
		{
			throw new BajaRuntimeException("Cannot make an instance of " + getTypeSpec(), e);
		}
	}

	/** The frozen slots of this type, inherited ones first, named after their static fields. */
	public synchronized Slot[] getSlots()
	{
		if (slots == null)
		{
			Map<String, Slot> map = new LinkedHashMap<>();
			Type st = getSuperType();
			if (st != null)
				for (Slot s : st.getSlots())
					map.put(s.getName(), s);
			for (Field f : cls.getDeclaredFields())
			{
				if (!Modifier.isStatic(f.getModifiers()) || !Slot.class.isAssignableFrom(f.getType()))
					continue;
				try
				{
					f.setAccessible(true);
					Slot s = (Slot)f.get(null);
					if (s == null)
						continue;
					if (s.name == null)
						s.setName(f.getName());
					s.frozen = true;
					// A subclass that declares a slot of the same name takes its place.
					map.put(s.getName(), s);
				}
				catch (IllegalAccessException e)
				{
					throw new BajaRuntimeException(e);
				}
			}
			slots = map.values().toArray(new Slot[0]);
		}
		return slots;
	}

	public String toString() { return getTypeSpec(); }

	private final Class<?> cls;
	private final BModule module;
	private final String typeName;
	private Slot[] slots;
}
