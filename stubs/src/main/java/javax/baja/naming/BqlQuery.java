// Stand-in for the host framework's BQL evaluator (ord scheme "bql:"): written from the project's calls.
package javax.baja.naming;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.baja.collection.BITable;
import javax.baja.collection.ColumnList;
import javax.baja.collection.Row;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BEnum;
import javax.baja.sys.BIObject;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLong;
import javax.baja.sys.BNumber;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;

/**
 * Evaluates "select p1,p2.q,... from module:Type [where cond]" over the components below a base
 * (depth-first in slot order, base excluded) whose class or a superclass has that type spec.
 * A cond joins "path = 'text'" (an enum also equals its tag), "path = number" and "path like 'pat%'"
 * with and, or, parentheses.
 */
final class BqlQuery
{
	static BObject run(BObject base, String body)
	{
		BqlQuery q = new BqlQuery(body);
		q.parse();
		List<BComponent> found = new ArrayList<>();
		if (base instanceof BComplex)
			walk((BComplex)base, q.typeSpec, found);
		List<Row<BComponent>> rows = new ArrayList<>();
		for (BComponent c : found)
		{
			if (q.where != null && !q.where.test(c))
				continue;
			BIObject[] cells = new BIObject[q.columns.size()];
			for (int i = 0; i < cells.length; i++)
				cells[i] = eval(c, q.columns.get(i));
			rows.add(new Row<>(c, cells));
		}
		return new BITable<>(new ColumnList(q.columns), rows);
	}

////////////////////////////////////////////////////////////////
// Rows
////////////////////////////////////////////////////////////////

	private static void walk(BComplex c, String spec, List<BComponent> out)
	{
		for (Property p : c.getPropertiesArray())
		{
			BValue v = c.get(p);
			if (v instanceof BComponent && isOf(v.getClass(), spec))
				out.add((BComponent)v);
			if (v instanceof BComplex)
				walk((BComplex)v, spec, out);
		}
	}

	private static boolean isOf(Class<?> cls, String spec)
	{
		for (Class<?> k = cls; k != null && BObject.class.isAssignableFrom(k); k = k.getSuperclass())
			if (Sys.loadType(k).getTypeSpec().equals(spec))
				return true;
		return false;
	}

////////////////////////////////////////////////////////////////
// Paths
////////////////////////////////////////////////////////////////

	private static BIObject eval(BObject row, String path)
	{
		Object v = row;
		for (String step : path.split("\\."))
		{
			v = step(v, step);
			if (v == null)
				return null;
		}
		return (BIObject)v;
	}

	private static Object step(Object v, String n)
	{
		if (v instanceof BComponent)
		{
			BComponent c = (BComponent)v;
			if (n.equals("slotPath")) return BString.make(c.getSlotPathOrd().toString());
			if (n.equals("handle")) return c.getHandle() == null ? null : BString.make(c.getHandle().toString());
		}
		if (v instanceof BComplex)
		{
			BComplex c = (BComplex)v;
			if (n.equals("name")) return c.getName() == null ? null : BString.make(c.getName());
			if (n.equals("parent")) return c.getParent();
		}
		if (v instanceof BObject && n.equals("type"))
			return BString.make(((BObject)v).getType().getTypeSpec());
		if (v instanceof BComplex)
		{
			Property p = ((BComplex)v).getProperty(n);
			if (p != null)
				return ((BComplex)v).get(p);
		}
		String cap = Character.toUpperCase(n.charAt(0)) + n.substring(1);
		for (String m : new String[] { "get" + cap, "is" + cap })
		{
			try
			{
				Method meth = v.getClass().getMethod(m);
				if (meth.getReturnType() == void.class)
					continue;
				meth.setAccessible(true);
				return wrap(meth.invoke(v));
			}
			catch (NoSuchMethodException e) { }
			catch (Exception e) { return null; }
		}
		return null;
	}

	private static Object wrap(Object o)
	{
		if (o == null || o instanceof BObject) return o;
		if (o instanceof Integer || o instanceof Short || o instanceof Byte) return BInteger.make(((Number)o).intValue());
		if (o instanceof Long) return BLong.make((Long)o);
		if (o instanceof Float || o instanceof Double) return BDouble.make(((Number)o).doubleValue());
		if (o instanceof Boolean) return BBoolean.make((Boolean)o);
		return BString.make(o.toString());
	}

////////////////////////////////////////////////////////////////
// Conditions
////////////////////////////////////////////////////////////////

	private interface Cond { boolean test(BObject row); }

	private static Cond compare(String path, String op, String lit, boolean quoted)
	{
		if (op.equals("like"))
		{
			StringBuilder re = new StringBuilder();
			String[] parts = lit.split("%", -1);
			for (int i = 0; i < parts.length; i++)
				re.append(i > 0 ? ".*" : "").append(parts[i].isEmpty() ? "" : Pattern.quote(parts[i]));
			Pattern pat = Pattern.compile(re.toString(), Pattern.DOTALL);
			return row -> { BIObject v = eval(row, path); return v != null && pat.matcher(v.toString()).matches(); };
		}
		if (quoted)
			return row -> {
				BIObject v = eval(row, path);
				return v != null && (v.toString().equals(lit) || v instanceof BEnum && ((BEnum)v).getTag().equals(lit));
			};
		double num;
		try { num = Double.parseDouble(lit); }
		catch (NumberFormatException e) { throw new UnresolvedException("bql: bad number " + lit); }
		return row -> {
			BIObject v = eval(row, path);
			if (v instanceof BNumber)
				return ((BNumber)v).getDouble() == num;
			return v != null && v.toString().equals(lit);
		};
	}

////////////////////////////////////////////////////////////////
// Parser: tokens are words, numbers, 'strings' and the marks , . : ( ) =
////////////////////////////////////////////////////////////////

	private BqlQuery(String body)
	{
		this.text = body;
		int i = 0, n = body.length();
		while (i < n)
		{
			char ch = body.charAt(i);
			int s = i;
			if (Character.isWhitespace(ch))
				i++;
			else if (ch == '\'')
			{
				StringBuilder b = new StringBuilder();
				for (i++; ; i++)
				{
					if (i >= n)
						throw bad("unclosed quote");
					if (body.charAt(i) == '\'')
					{
						if (i + 1 < n && body.charAt(i + 1) == '\'') { b.append('\''); i++; }
						else break;
					}
					else
						b.append(body.charAt(i));
				}
				i++;
				tokens.add("'" + b);
			}
			else if (Character.isDigit(ch) || (ch == '-' && i + 1 < n && Character.isDigit(body.charAt(i + 1))))
			{
				for (i++; i < n && (Character.isDigit(body.charAt(i)) || body.charAt(i) == '.'); i++) { }
				tokens.add("#" + body.substring(s, i));
			}
			else if (Character.isJavaIdentifierStart(ch))
			{
				for (i++; i < n && Character.isJavaIdentifierPart(body.charAt(i)); i++) { }
				tokens.add(body.substring(s, i));
			}
			else if (",.:()=".indexOf(ch) >= 0)
			{
				tokens.add(String.valueOf(ch));
				i++;
			}
			else
				throw bad("unexpected '" + ch + "'");
		}
	}

	private void parse()
	{
		expectWord("select");
		do columns.add(path()); while (accept(","));
		expectWord("from");
		typeSpec = word() + expect(":") + word();
		if (isWord("where"))
		{
			pos++;
			where = or();
		}
		if (pos < tokens.size())
			throw bad("unexpected " + tokens.get(pos));
	}

	private Cond or()
	{
		Cond c = and();
		while (isWord("or"))
		{
			pos++;
			Cond a = c, b = and();
			c = row -> a.test(row) || b.test(row);
		}
		return c;
	}

	private Cond and()
	{
		Cond c = primary();
		while (isWord("and"))
		{
			pos++;
			Cond a = c, b = primary();
			c = row -> a.test(row) && b.test(row);
		}
		return c;
	}

	private Cond primary()
	{
		if (accept("("))
		{
			Cond c = or();
			expect(")");
			return c;
		}
		String path = path();
		// Only = and like are parsed; other comparisons that Niagara's BQL accepts, such as != or
		// <, fail here with an UnresolvedException.
		String op = accept("=") ? "=" : isWord("like") ? "like" : null;
		if (op == null)
			throw bad("expected = or like after " + path);
		if (op.equals("like"))
			pos++;
		String lit = next();
		if (!lit.startsWith("'") && !(lit.startsWith("#") && op.equals("=")))
			throw bad("expected a literal after " + op);
		return compare(path, op, lit.substring(1), lit.startsWith("'"));
	}

	private String path()
	{
		StringBuilder b = new StringBuilder(word());
		while (accept("."))
			b.append('.').append(word());
		return b.toString();
	}

	private String word()
	{
		String t = next();
		if (!Character.isJavaIdentifierStart(t.charAt(0)))
			throw bad("expected a name, found " + t);
		return t;
	}

	private boolean isWord(String w) { return pos < tokens.size() && tokens.get(pos).equalsIgnoreCase(w); }

	private void expectWord(String w)
	{
		if (!isWord(w))
			throw bad("expected " + w);
		pos++;
	}

	private boolean accept(String t)
	{
		if (pos < tokens.size() && tokens.get(pos).equals(t)) { pos++; return true; }
		return false;
	}

	private String expect(String t)
	{
		if (!accept(t))
			throw bad("expected " + t);
		return t;
	}

	private String next()
	{
		if (pos >= tokens.size())
			throw bad("unexpected end");
		return tokens.get(pos++);
	}

	private UnresolvedException bad(String why) { return new UnresolvedException("bql: " + why + " in \"" + text + "\""); }

	private final String text;
	private final List<String> tokens = new ArrayList<>();
	private int pos;
	private final List<String> columns = new ArrayList<>();
	private String typeSpec;
	private Cond where;
}
