// Stand-in for the host framework's javax.baja.nre.util.TextUtil: written from the project's calls.
package javax.baja.nre.util;

import java.util.ArrayList;

/** Small static string helpers. */
public final class TextUtil
{
	private TextUtil()
	{
	}

	/**
	 * Splits on every occurrence of sep and keeps every field, empty ones included (also a
	 * trailing one): n separators give n+1 fields, "" gives {""}.
	 */
	public static String[] split(String s, char sep)
	{
		ArrayList<String> parts = new ArrayList<>();
		int start = 0;
		for (int i = 0; i < s.length(); i++)
		{
			if (s.charAt(i) == sep)
			{
				parts.add(s.substring(start, i));
				start = i + 1;
			}
		}
		parts.add(s.substring(start));
		return parts.toArray(new String[parts.size()]);
	}

	/** Joins the values with sep between them; null values appear as "null". */
	public static String join(String[] values, char sep)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++)
		{
			if (i > 0)
				sb.append(sep);
			sb.append(values[i]);
		}
		return sb.toString();
	}

	/** Replaces every occurrence of from by to, scanning left to right; an empty from changes nothing. */
	public static String replace(String s, String from, String to)
	{
		if (from.isEmpty())
			return s;
		int i = s.indexOf(from);
		if (i < 0)
			return s;
		StringBuilder sb = new StringBuilder(s.length());
		int start = 0;
		while (i >= 0)
		{
			sb.append(s, start, i).append(to);
			start = i + from.length();
			i = s.indexOf(from, start);
		}
		sb.append(s, start, s.length());
		return sb.toString();
	}

	/** The string with its first char in upper case. */
	public static String capitalize(String s)
	{
		if (s.isEmpty())
			return s;
		return Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}

	/** The string with its first char in lower case. */
	public static String decapitalize(String s)
	{
		if (s.isEmpty())
			return s;
		return Character.toLowerCase(s.charAt(0)) + s.substring(1);
	}

	/** Upper case, char by char (same length, independent of the default locale). */
	public static String toUpperCase(String s)
	{
		char[] c = s.toCharArray();
		for (int i = 0; i < c.length; i++)
			c[i] = Character.toUpperCase(c[i]);
		return new String(c);
	}

	public static char toUpperCase(char c)
	{
		return Character.toUpperCase(c);
	}

	/** Lower case, char by char (same length, independent of the default locale). */
	public static String toLowerCase(String s)
	{
		char[] c = s.toCharArray();
		for (int i = 0; i < c.length; i++)
			c[i] = Character.toLowerCase(c[i]);
		return new String(c);
	}

	/** The first len chars of s, or s itself when it is not longer than len. */
	public static String truncate(String s, int len)
	{
		if (s.length() <= len)
			return s;
		return s.substring(0, Math.max(len, 0));
	}

	/** Index of the first occurrence of s in sb, or -1. */
	public static int indexOf(StringBuffer sb, String s)
	{
		return sb.indexOf(s);
	}
}
