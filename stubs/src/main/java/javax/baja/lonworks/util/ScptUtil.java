// Stand-in for the host framework's javax.baja.lonworks.util.ScptUtil: written from the project's calls.
package javax.baja.lonworks.util;

/** Standard configuration property types (SCPT), by their LonMark index. */
public final class ScptUtil
{
	/**
	 * True for an SCPT whose data type is inherited from the network variable it applies to:
	 * SCPTmaxRnge (22), SCPTminRnge (23) and SCPTsndDelta (27).
	 */
	public static boolean isInheritedType(int scptIndex)
	{
		return scptIndex == 22 || scptIndex == 23 || scptIndex == 27;
	}

	private ScptUtil() {}
}
