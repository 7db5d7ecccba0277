// Stand-in for the host framework's javax.baja.lonworks.util.SnvtUtil: written from the project's calls.
package javax.baja.lonworks.util;

import java.util.HashMap;
import java.util.Map;

import javax.baja.lonworks.londata.BLonEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BajaRuntimeException;

/** Standard LonMark enumeration types; tags are the C names in camel case (OC_NUL gives ocNul). */
public final class SnvtUtil
{
	/**
	 * A value (ordinal 0) of the standard enumeration of that name. The name is matched without
	 * case, '_' or other separators, with or without its "_t" suffix: "occup_t", "OccupT" and
	 * "occup" all name occup_t. An unknown name throws.
	 */
	public static BLonEnum getStandardEnum(String name)
	{
		String k = name == null ? "" : name.toLowerCase().replaceAll("[^a-z0-9]", "");
		BEnumRange r = ENUMS.get(k);
		if (r == null)
			r = ENUMS.get(k + "t");
		if (r == null)
			throw new BajaRuntimeException("No standard LonWorks enumeration " + name);
		return BLonEnum.make(r, 0);
	}

	private static final Map<String, BEnumRange> ENUMS = new HashMap<>();
	static
	{
		// This stub fills in only occup_t and hvac_t, so the name of any other LonMark standard
		// enumeration throws in getStandardEnum, although the LonMark standard types define many
		// more enumerations.
		ENUMS.put("occupt", BEnumRange.make(new int[] { -1, 0, 1, 2, 3 },
			new String[] { "ocNul", "ocOccupied", "ocUnoccupied", "ocBypass", "ocStandby" }));
		ENUMS.put("hvact", BEnumRange.make(new int[] { -1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20 },
			new String[] { "hvacNul", "hvacAuto", "hvacHeat", "hvacMrngWrmup", "hvacCool", "hvacNightPurge", "hvacPreCool", "hvacOff",
				"hvacTest", "hvacEmergHeat", "hvacFanOnly", "hvacFreeCool", "hvacIce", "hvacMaxHeat", "hvacEconomy", "hvacDehumid",
				"hvacCalibrate", "hvacEmergCool", "hvacEmergSteam", "hvacMaxCool", "hvacHvcLoad", "hvacNoLoad" }));
	}

	private SnvtUtil() {}
}
