// Stand-in for the host framework's javax.baja.naming.BOrd: written from the project's calls.
package javax.baja.naming;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.baja.file.BAbstractFile;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.BStation;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import com.tridium.file.types.bog.BBogFile;

/**
 * An object name made of "scheme:body" segments joined by '|', resolved left to right:
 * local: and station: (the station), slot:/a/b (a path from the station root, or from the
 * current component when relative), h:<handle>, file:~path (station home) and file:~shared/path
 * (shared home), module://<module>/path (a resource of the module), and bql:select ... (a query
 * over the components below the current one).
 */
public final class BOrd extends BSimple
{
	public static final BOrd NULL = new BOrd("null");
	public static final BOrd DEFAULT = NULL;

	public static BOrd make(String s) { return s == null || s.isEmpty() || s.equals("null") ? NULL : new BOrd(s); }
	public static BOrd make(BOrd a, BOrd b) { return make(a + "|" + b); }

	private BOrd(String s) { this.text = s; }

	public boolean isNull() { return this == NULL; }

	public String encodeToString() { return text; }
	public String toString() { return text; }

	public BObject get() { return resolve().get(); }
	public BObject get(BObject base) { return resolve(base).get(); }

	public OrdTarget resolve() { return resolve(null); }

	public OrdTarget resolve(BObject base)
	{
		if (isNull())
			throw new UnresolvedException("null ord");
		BObject cur = base;
		for (String seg : segments(text))
		{
			int c = seg.indexOf(':');
			String scheme = c < 0 ? seg.trim() : seg.substring(0, c).trim();
			String body = c < 0 ? "" : seg.substring(c + 1);
			switch (scheme)
			{
				// local: keeps the current object as it is, so an ord of just "local:" with no
				// base ends unresolved; in Niagara it resolves to the local host.
				case "local":
					break;
				case "station":
					cur = station();
					break;
				case "slot":
					cur = slot(body.startsWith("/") ? station() : (BComponent)cur, body);
					break;
				case "h":
					cur = station().getComponentByHandle(body);
					if (cur == null)
						throw new UnresolvedException(text);
					break;
				case "file":
					cur = file(body);
					break;
				case "module":
					cur = module(body);
					break;
				case "bql":
					cur = BqlQuery.run(cur == null ? station() : cur, body);
					break;
				default:
					throw new UnresolvedException("Unknown scheme " + scheme + " in " + text);
			}
		}
		if (cur == null)
			throw new UnresolvedException(text);
		return new OrdTarget(cur);
	}

	/** The segments between '|' characters that stand outside quotes. */
	static List<String> segments(String s)
	{
		List<String> l = new ArrayList<>();
		boolean quoted = false;
		int start = 0;
		for (int i = 0; i < s.length(); i++)
		{
			char ch = s.charAt(i);
			if (ch == '\'')
				quoted = !quoted;
			else if (ch == '|' && !quoted)
			{
				l.add(s.substring(start, i));
				start = i + 1;
			}
		}
		l.add(s.substring(start));
		return l;
	}

	private static BStation station()
	{
		BStation st = Sys.getStation();
		if (st == null)
			throw new UnresolvedException("No station");
		return st;
	}

	private BComponent slot(BComponent from, String body)
	{
		BObject cur = from;
		// A ".." name is looked up here as an ordinary child and so fails; Niagara's relative slot
		// paths use ".." to step up to the parent.
		for (String n : new SlotPath(body.startsWith("/") ? body : "/" + body).getNames())
		{
			if (n.isEmpty())
				continue;
			Object v = cur instanceof BComponent ? ((BComponent)cur).get(n) : null;
			if (!(v instanceof BComponent))
				throw new UnresolvedException(text);
			cur = (BComponent)v;
		}
		return (BComponent)cur;
	}

	private BObject file(String body)
	{
		File f;
		if (body.startsWith("~shared/"))
			f = new File(Sys.getNiagaraSharedUserHome(), body.substring("~shared/".length()));
		else if (body.startsWith("~"))
			f = new File(Sys.getStationHome(), body.substring(1));
		else
			f = new File(body);
		if (!f.exists())
			throw new UnresolvedException(text);
		return f.getName().endsWith(".bog") ? new BBogFile(f) : new BAbstractFile(f);
	}

	/** module://<module>/path is the class path resource "path". */
	private BObject module(String body)
	{
		// The module name between "//" and the next '/' is dropped, and the path is looked up on
		// this class loader's class path, so a resource of that name in any module may be found;
		// Niagara looks only inside the named module.
		String b = body.startsWith("//") ? body.substring(2) : body;
		int s = b.indexOf('/');
		String path = s < 0 ? "" : b.substring(s + 1);
		java.net.URL url = BOrd.class.getClassLoader().getResource(path);
		if (url == null)
			throw new UnresolvedException(text);
		return path.endsWith(".bog") ? new BBogFile(url) : new BAbstractFile(url);
	}

	public boolean equals(Object o) { return o instanceof BOrd && ((BOrd)o).text.equals(text); }
	public int hashCode() { return text.hashCode(); }

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BOrd.class);

	private final String text;
}
