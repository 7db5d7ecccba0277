// Stand-in for the host framework's javax.baja.io.ValueDocDecoder: written from the project's calls.
package javax.baja.io;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.BSimple;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.xml.XElem;

import com.tridium.file.types.bog.BBogFile;

/**
 * Decodes a ".bog" document in this stand-in's own plain XML form:
 * <pre>
 * &lt;bog&gt;
 *   &lt;p n="root"&gt;                                             the one root: the answered component
 *     &lt;p n="Vav" t="com.teltezo.devices.BBcpVav101"&gt;          a new child, made by its no-arg constructor
 *       &lt;p n="deviceData"&gt;                                   an existing value, decoded in place
 *         &lt;p n="selfDoc" v="Vav controller"/&gt;                  a simple value from text
 *       &lt;/p&gt;
 *       &lt;p n="nciSetpoint" t="javax.baja.lonworks.BNetworkConfig" f="4"&gt;...&lt;/p&gt;
 *     &lt;/p&gt;
 *   &lt;/p&gt;
 * &lt;/bog&gt;
 * </pre>
 * Each {@code <p>} is one property of its parent: {@code n} the slot name; {@code t} the fully
 * qualified Java class of the value (needed for a new slot; for an existing slot it defaults to
 * the class of the value there); {@code v} the text of a simple value; {@code f} the slot flags
 * (a number for Integer.decode). The root {@code <p>} answers a component of its class {@code t}
 * (a plain BComponent when there is none) holding the decoded children.
 * <ul>
 * <li>A complex (component or struct) is made with its class's no-arg constructor and its child
 * {@code <p>}s are decoded into it; when the slot already holds a value of that class, the
 * children are decoded into that value.</li>
 * <li>A simple is decoded from {@code v}: when the slot already holds a simple of that class with
 * a public decodeFromString(String), that method is called on it; otherwise the class's public
 * static make(String); otherwise a public static make of a double, float, long, int or boolean,
 * with the text parsed; otherwise (a frozen enum) the static instance named by the text;
 * otherwise decodeFromString(String) on the class's public static DEFAULT. Without {@code v} the
 * value already in the slot is kept.</li>
 * <li>A slot that exists is set; a missing one is added to the parent component (add(name,
 * value)) after its value has been decoded.</li>
 * </ul>
 */
public class ValueDocDecoder
{
	public ValueDocDecoder(BBogFile file) throws IOException
	{
		this.in = file.getInputStream();
	}

	/** Reads the document and answers its root component. */
	public BValue decodeDocument() throws IOException
	{
		XElem doc = XElem.parse(in);
		XElem[] roots = doc.elems("p");
		if (!doc.getName().equals("bog") || roots.length != 1)
			throw new IOException("A bog document is <bog> holding one root <p>");
		XElem r = roots[0];
		String t = r.get("t", null);
		BValue root = t == null ? new BComponent() : (BValue)newInstance(load(t));
		if (!(root instanceof BComponent))
			throw new IOException("The root is not a component: " + t);
		decodeChildren((BComplex)root, r);
		return root;
	}

	public void close() throws IOException
	{
		in.close();
	}

////////////////////////////////////////////////////////////////
// Decoding
////////////////////////////////////////////////////////////////

	private void decodeChildren(BComplex parent, XElem e) throws IOException
	{
		for (XElem k : e.elems("p"))
			decodeProperty(parent, k);
	}

	private void decodeProperty(BComplex parent, XElem e) throws IOException
	{
		String name = e.get("n", null);
		if (name == null)
			throw new IOException("<p> without n in " + parent.getType());
		Slot slot = parent.getSlot(name);
		if (slot != null && !slot.isProperty())
			throw new IOException("Not a property: " + name);
		Property p = (Property)slot;
		BValue cur = p == null ? null : parent.get(p);
		String t = e.get("t", null);
		Class<?> cls = t != null ? load(t) : cur != null ? cur.getClass() : null;
		if (cls == null)
			throw new IOException("No class for new slot " + name);

		BValue value;
		if (BSimple.class.isAssignableFrom(cls))
			value = decodeSimple(cls, cur, e.get("v", null));
		else if (BComplex.class.isAssignableFrom(cls))
		{
			value = cur != null && cur.getClass() == cls ? cur : (BValue)newInstance(cls);
			decodeChildren((BComplex)value, e);
		}
		else
			throw new IOException("Not a value class: " + cls.getName());

		if (p == null)
		{
			if (!(parent instanceof BComponent))
				throw new IOException("No property " + name + " on " + parent.getType());
			p = ((BComponent)parent).add(name, value);
		}
		else if (value != cur)
			parent.set(p, value);
		String f = e.get("f", null);
		if (f != null)
			parent.setFlags(p, Integer.decode(f.trim()));
	}

	private BValue decodeSimple(Class<?> cls, BValue cur, String v) throws IOException
	{
		if (v == null)
		{
			if (cur != null && cur.getClass() == cls)
				return cur;
			throw new IOException("No v for " + cls.getName());
		}
		try
		{
			if (cur != null && cur.getClass() == cls)
			{
				Method m = publicMethod(cls, "decodeFromString", String.class, false);
				if (m != null)
					return (BValue)m.invoke(cur, v);
			}
			Method m = publicMethod(cls, "make", String.class, true);
			if (m != null)
				return (BValue)m.invoke(null, v);
			Class<?>[] kinds = { double.class, float.class, long.class, int.class, boolean.class };
			for (Class<?> k : kinds)
			{
				m = publicMethod(cls, "make", k, true);
				if (m == null)
					continue;
				String s = v.trim();
				Object a = k == double.class ? Double.valueOf(s) : k == float.class ? Float.valueOf(s)
					: k == long.class ? Long.valueOf(s) : k == int.class ? Integer.valueOf(s) : Boolean.valueOf(s);
				return (BValue)m.invoke(null, a);
			}
			if (BFrozenEnum.class.isAssignableFrom(cls))
			{
				Field fl = cls.getField(v.trim());
				if (Modifier.isStatic(fl.getModifiers()) && fl.getType() == cls)
					return (BValue)fl.get(null);
			}
			Method dec = publicMethod(cls, "decodeFromString", String.class, false);
			Object def = dec == null ? null : staticDefault(cls);
			if (def != null)
				return (BValue)dec.invoke(def, v);
		}
		catch (InvocationTargetException ex)
		{
			throw new IOException("Cannot decode '" + v + "' as " + cls.getName() + ": " + ex.getCause(), ex.getCause());
		}
		catch (ReflectiveOperationException | RuntimeException ex)
		{
			throw new IOException("Cannot decode '" + v + "' as " + cls.getName() + ": " + ex, ex);
		}
		throw new IOException("No way to decode " + cls.getName() + " from text");
	}

	private static Method publicMethod(Class<?> cls, String name, Class<?> arg, boolean isStatic)
	{
		try
		{
			Method m = cls.getMethod(name, arg);
			if (Modifier.isStatic(m.getModifiers()) != isStatic || !BValue.class.isAssignableFrom(m.getReturnType()))
				return null;
			m.setAccessible(true);
			return m;
		}
		catch (NoSuchMethodException | RuntimeException e)
		{
			return null;
		}
	}

	/** The class's public static DEFAULT of its own class, or null. */
	private static Object staticDefault(Class<?> cls)
	{
		try
		{
			Field f = cls.getField("DEFAULT");
			return Modifier.isStatic(f.getModifiers()) && f.getType() == cls ? f.get(null) : null;
		}
		catch (ReflectiveOperationException | RuntimeException e)
		{
			return null;
		}
	}

	private static Class<?> load(String name) throws IOException
	{
		try
		{
			return Class.forName(name, true, ValueDocDecoder.class.getClassLoader());
		}
		catch (ClassNotFoundException e)
		{
			try
			{
				return Class.forName(name, true, Thread.currentThread().getContextClassLoader());
			}
			catch (ClassNotFoundException e2)
			{
				throw new IOException("No class " + name, e2);
			}
		}
	}

	private static Object newInstance(Class<?> cls) throws IOException
	{
		try
		{
			Constructor<?> c = cls.getDeclaredConstructor();
			c.setAccessible(true);
			return c.newInstance();
		}
		catch (InvocationTargetException e)
		{
			throw new IOException("Cannot make " + cls.getName() + ": " + e.getCause(), e.getCause());
		}
		catch (ReflectiveOperationException | RuntimeException e)
		{
			throw new IOException("Cannot make " + cls.getName() + ": " + e, e);
		}
	}

	private final InputStream in;
}
