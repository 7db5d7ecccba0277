// Stand-in for the host framework's javax.baja.naming.SlotPath: written from the project's calls.
package javax.baja.naming;

/** A path of slot names from the station root, "/a/b"; its text form is "slot:/a/b". */
public class SlotPath
{
	public SlotPath(String body) { this.body = body; }

	/** The names of the path, unescaped. */
	public String[] getNames()
	{
		String b = body.startsWith("/") ? body.substring(1) : body;
		if (b.isEmpty())
			return new String[0];
		String[] n = b.split("/");
		for (int i = 0; i < n.length; i++)
			n[i] = unescape(n[i]);
		return n;
	}

	/** Escapes every character that is not a letter, a digit or '_' as "$xx" (hex). */
	public static String escape(String s)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9' && i > 0) || c == '_')
				sb.append(c);
			else if (c < 0x100)
				sb.append('$').append(String.format("%02x", (int)c));
			else
				sb.append("$u").append(String.format("%04x", (int)c));
		}
		return sb.toString();
	}

	public static String unescape(String s)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c == '$' && i + 1 < s.length() && s.charAt(i + 1) == 'u' && i + 5 < s.length())
			{
				sb.append((char)Integer.parseInt(s.substring(i + 2, i + 6), 16));
				i += 5;
			}
			else if (c == '$' && i + 2 < s.length())
			{
				sb.append((char)Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			}
			else
				sb.append(c);
		}
		return sb.toString();
	}

	public boolean equals(Object o) { return o instanceof SlotPath && ((SlotPath)o).body.equals(body); }
	public int hashCode() { return body.hashCode(); }
	public String toString() { return "slot:" + body; }

	private final String body;
}
