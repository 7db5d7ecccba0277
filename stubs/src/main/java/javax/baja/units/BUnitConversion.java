// Stand-in for the host framework's javax.baja.units.BUnitConversion: written from the project's calls.
package javax.baja.units;

import java.util.HashMap;
import java.util.Map;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** Which system of units values are shown in: as they are, metric (SI) or english (imperial). */
public final class BUnitConversion extends BFrozenEnum
{
	public static final int NONE = 0;
	public static final int METRIC = 1;
	public static final int ENGLISH = 2;

	public static final BUnitConversion none = new BUnitConversion(NONE);
	public static final BUnitConversion metric = new BUnitConversion(METRIC);
	public static final BUnitConversion english = new BUnitConversion(ENGLISH);

	public static BUnitConversion make(int ordinal) { return (BUnitConversion)none.getRange().get(ordinal, false); }

	private BUnitConversion(int ordinal) { super(ordinal); }

	/**
	 * The unit of this system that stands for u: its metric or its english counterpart, or u itself
	 * when it has none (or for none).
	 */
	public BUnit getDesiredUnit(BUnit u)
	{
		Map<BUnit, BUnit> m = getOrdinal() == METRIC ? TO_METRIC : getOrdinal() == ENGLISH ? TO_ENGLISH : null;
		BUnit d = m == null || u == null ? null : m.get(u);
		return d == null ? u : d;
	}

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BUnitConversion.class);

	private static final Map<BUnit, BUnit> TO_METRIC = new HashMap<>();
	private static final Map<BUnit, BUnit> TO_ENGLISH = new HashMap<>();

	static
	{
		// {metric, english}: both ways.
		String[][] pairs = {
			{ "celsius", "fahrenheit" }, { "celsius degrees", "fahrenheit degrees" },
			{ "degrees celsius per minute", "degrees fahrenheit per minute" },
			{ "percent per degree celsius", "percent per degree fahrenheit" },
			{ "pascal", "inches of water" }, { "kilopascal", "pounds per square inch" },
			{ "percent per pascal", "percent per inch of water" },
			{ "liters per second", "cubic feet per minute" }, { "milliliters per second", "ounces per second" },
			{ "meters per second", "feet per second" },
			{ "meter", "foot" }, { "kilometer", "mile" }, { "millimeter", "inch" }, { "square meter", "square foot" },
			{ "liter", "cubic foot" }, { "milliliter", "fluid ounce" },
			{ "kilogram", "pound" }, { "gram", "ounce" }, { "metric ton", "short ton" },
			{ "watt", "btus per hour" }, { "grams per kilogram", "grains per pound" },
			{ "kilojoule per kilogram", "btu per pound" }, { "kilograms per cubic meter", "pounds per cubic foot" },
		};
		for (String[] p : pairs)
		{
			TO_ENGLISH.put(BUnit.getUnit(p[0]), BUnit.getUnit(p[1]));
			TO_METRIC.put(BUnit.getUnit(p[1]), BUnit.getUnit(p[0]));
		}
		// One way only: the counterpart already has another partner.
		TO_ENGLISH.put(BUnit.getUnit("cubic meters per hour"), BUnit.getUnit("cubic feet per minute"));
		TO_METRIC.put(BUnit.getUnit("milliinches of water"), BUnit.getUnit("pascal"));
		TO_METRIC.put(BUnit.getUnit("gallons per second"), BUnit.getUnit("liters per second"));
		TO_METRIC.put(BUnit.getUnit("gallon"), BUnit.getUnit("liter"));
	}
}
