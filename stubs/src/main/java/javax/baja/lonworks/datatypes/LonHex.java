// Stand-in helper for the host framework's LonWorks datatypes: hex text of ids (not a host class).
package javax.baja.lonworks.datatypes;

/** Hex text of byte ids: upper-case pairs separated by single blanks. */
final class LonHex
{
	static String format(byte[] b, int len)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len; i++)
			sb.append(i > 0 ? " " : "").append(String.format("%02X", b[i] & 0xff));
		return sb.toString();
	}

	/** Reads hex text with or without blanks; the result has exactly n bytes when n >= 0. */
	static byte[] parse(String s, int n)
	{
		String h = s.replaceAll("\\s", "");
		if (h.length() % 2 != 0 || (n >= 0 && h.length() != 2 * n) || !h.matches("[0-9A-Fa-f]*"))
			throw new IllegalArgumentException("Bad hex id: " + s);
		byte[] b = new byte[h.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte)Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	private LonHex() {}
}
