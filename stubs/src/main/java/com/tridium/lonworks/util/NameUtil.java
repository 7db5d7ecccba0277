// Stand-in for the host framework's com.tridium.lonworks.util.NameUtil: written from the project's calls.
package com.tridium.lonworks.util;

/** Turns LonWorks names into Java identifiers. */
public final class NameUtil
{
	/**
	 * Drops the characters that cannot be in a Java name and starts each following word with a
	 * capital ("occupancy_t" -> "occupancyT", "hvac mode" -> "hvacMode"); the first letter is made
	 * lower case when decapitalize is true and upper case otherwise. A leading digit gets a '_'.
	 */
	public static String toJavaName(String name, boolean decapitalize)
	{
		StringBuilder sb = new StringBuilder();
		boolean up = false;
		for (char c : name.trim().toCharArray())
		{
			if (!Character.isLetterOrDigit(c))
			{
				up = sb.length() > 0;
				continue;
			}
			sb.append(up ? Character.toUpperCase(c) : c);
			up = false;
		}
		if (sb.length() == 0)
			return "_";
		sb.setCharAt(0, decapitalize ? Character.toLowerCase(sb.charAt(0)) : Character.toUpperCase(sb.charAt(0)));
		if (Character.isDigit(sb.charAt(0)))
			sb.insert(0, '_');
		return sb.toString();
	}

	private NameUtil() {}
}
