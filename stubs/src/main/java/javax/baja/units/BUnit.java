// Stand-in for the host framework's javax.baja.units.BUnit: written from the project's calls.
package javax.baja.units;

import java.util.HashMap;
import java.util.Map;

import javax.baja.data.BIDataValue;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A named unit of a dimension. A value v in this unit is v * scale + offset in the base unit of
 * the dimension (the SI unit: kelvin, pascal, cubic meter per second...). Units are shared
 * instances, taken from a built-in table by name.
 */
public final class BUnit extends BSimple implements BIDataValue
{
	/** The null unit: no unit at all. */
	public static final BUnit NULL = new BUnit("null", BDimension.make(0, 0, 0, 0, 0, 0, 0, 0), 1, 0);
	public static final BUnit DEFAULT = NULL;

	/** The unit of the table with this name, or NULL for "null"; else a UnitException. */
	public static BUnit getUnit(String name)
	{
		BUnit u = name == null ? null : BY_NAME.get(name);
		if (u == null)
			throw new UnitException("Unknown unit: " + name);
		return u;
	}

	private BUnit(String name, BDimension dimension, double scale, double offset)
	{
		this.name = name;
		this.dimension = dimension;
		this.scale = scale;
		this.offset = offset;
	}

	public String getUnitName() { return name; }
	public BDimension getDimension() { return dimension; }
	public boolean isNull() { return this == NULL; }

	/** The value, given in this unit, expressed in the other one. Both must have the same dimension. */
	public double convertTo(BUnit to, double value)
	{
		if (to == this)
			return value;
		if (to == null || isNull() || to.isNull() || !dimension.equals(to.dimension))
			throw new UnitException("Cannot convert " + this + " to " + to);
		return (value * scale + offset - to.offset) / to.scale;
	}

	public boolean equals(Object o) { return o instanceof BUnit && ((BUnit)o).name.equals(name); }
	public int hashCode() { return name.hashCode(); }
	public String toString() { return name; }

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BUnit.class);

	private final String name;
	private final BDimension dimension;
	private final double scale;
	private final double offset;

////////////////////////////////////////////////////////////////
// Table
////////////////////////////////////////////////////////////////

	private static BDimension d(int m, int kg, int s, int a, int k) { return BDimension.make(m, kg, s, a, k, 0, 0, 0); }

	private static final Map<String, BUnit> BY_NAME = new HashMap<>();

	/**
	 * Only the units of this table exist in this stub, and any other name gives a UnitException;
	 * the host framework loads its units from its unit database.
	 */
	static
	{
		final double in = 0.0254, ft = 0.3048, lb = 0.45359237, gal = 231 * in * in * in, ft3 = ft * ft * ft;
		final double btu = 1055.05585262, g = 9.80665, inH2O = in * 1000 * g, oz = lb / 16, flOz = gal / 128;
		final double f = 5.0 / 9.0, ck = 273.15;
		BDimension one = d(0, 0, 0, 0, 0), len = d(1, 0, 0, 0, 0), area = d(2, 0, 0, 0, 0), vol = d(3, 0, 0, 0, 0);
		BDimension mass = d(0, 1, 0, 0, 0), time = d(0, 0, 1, 0, 0), freq = d(0, 0, -1, 0, 0), temp = d(0, 0, 0, 0, 1);
		BDimension press = d(-1, 1, -2, 0, 0), flow = d(3, 0, -1, 0, 0), speed = d(1, 0, -1, 0, 0);
		BDimension power = d(2, 1, -3, 0, 0), energy = d(2, 1, -2, 0, 0), amp = d(0, 0, 0, 1, 0);
		BDimension volt = d(2, 1, -3, -1, 0), ohm = d(2, 1, -3, -2, 0);
		Object[][] table = {
			// dimensionless (angles in radians; logarithmic and index units are not converted)
			{ "percent", one, 0.01 }, { "parts per million", one, 1e-6 },
			{ "radian", one, 1.0 }, { "degrees angular", one, Math.PI / 180 },
			{ "decibel", one, 1.0 }, { "db milliVolt", one, 1.0 }, { "pH", one, 1.0 },
			{ "nephelometric turbidity units", one, 1.0 },
			{ "grams per kilogram", one, 1e-3 }, { "grains per pound", one, 1.0 / 7000 },
			// temperature, absolute and differential
			{ "kelvin", temp, 1.0 }, { "celsius", temp, 1.0, ck }, { "fahrenheit", temp, f, ck - 32 * f },
			{ "celsius degrees", temp, 1.0 }, { "fahrenheit degrees", temp, f },
			{ "degrees celsius per minute", d(0, 0, -1, 0, 1), 1.0 / 60 },
			{ "degrees fahrenheit per minute", d(0, 0, -1, 0, 1), f / 60 },
			{ "percent per degree celsius", d(0, 0, 0, 0, -1), 0.01 },
			{ "percent per degree fahrenheit", d(0, 0, 0, 0, -1), 0.01 / f },
			// pressure
			{ "pascal", press, 1.0 }, { "kilopascal", press, 1000.0 },
			{ "inches of water", press, inH2O }, { "milliinches of water", press, inH2O / 1000 },
			{ "pounds per square inch", press, lb * g / (in * in) },
			{ "percent per pascal", d(1, -1, 2, 0, 0), 0.01 },
			{ "percent per inch of water", d(1, -1, 2, 0, 0), 0.01 / inH2O },
			// volume flow
			{ "liters per second", flow, 1e-3 }, { "milliliters per second", flow, 1e-6 },
			{ "cubic meters per hour", flow, 1.0 / 3600 }, { "cubic feet per minute", flow, ft3 / 60 },
			{ "gallons per second", flow, gal }, { "ounces per second", flow, flOz },
			// length, area, volume, speed
			{ "meter", len, 1.0 }, { "kilometer", len, 1000.0 }, { "millimeter", len, 1e-3 },
			{ "micrometer", len, 1e-6 }, { "foot", len, ft }, { "inch", len, in }, { "mile", len, 5280 * ft },
			{ "square meter", area, 1.0 }, { "square foot", area, ft * ft },
			{ "liter", vol, 1e-3 }, { "kiloliter", vol, 1.0 }, { "milliliter", vol, 1e-6 },
			{ "cubic foot", vol, ft3 }, { "gallon", vol, gal }, { "fluid ounce", vol, flOz },
			{ "meters per second", speed, 1.0 }, { "millimeters per second", speed, 1e-3 },
			{ "feet per second", speed, ft },
			// mass and mass ratios
			{ "kilogram", mass, 1.0 }, { "gram", mass, 1e-3 }, { "milligram", mass, 1e-6 },
			{ "metric ton", mass, 1000.0 }, { "pound", mass, lb }, { "ounce", mass, oz },
			{ "short ton", mass, 2000 * lb },
			{ "grams per square meter", d(-2, 1, 0, 0, 0), 1e-3 },
			{ "kilograms per cubic meter", d(-3, 1, 0, 0, 0), 1.0 }, { "pounds per cubic foot", d(-3, 1, 0, 0, 0), lb / ft3 },
			{ "kilojoule per kilogram", d(2, 0, -2, 0, 0), 1000.0 }, { "btu per pound", d(2, 0, -2, 0, 0), btu / lb },
			// time and frequency (frequencies in cycles per second)
			{ "second", time, 1.0 }, { "minute", time, 60.0 }, { "hour", time, 3600.0 },
			{ "hertz", freq, 1.0 }, { "kilohertz", freq, 1000.0 },
			{ "revolutions per minute", freq, 1.0 / 60 }, { "radians per second", freq, 1 / (2 * Math.PI) },
			// power and energy
			{ "watt", power, 1.0 }, { "kilowatt", power, 1000.0 }, { "btus per hour", power, btu / 3600 },
			{ "watt hour", energy, 3600.0 }, { "kilowatt hour", energy, 3.6e6 },
			{ "kilobtu", energy, btu * 1e3 }, { "megabtu", energy, btu * 1e6 },
			// electricity and light
			{ "ampere", amp, 1.0 }, { "milliampere", amp, 1e-3 },
			{ "volt", volt, 1.0 }, { "kilovolt", volt, 1000.0 }, { "millivolt", volt, 1e-3 },
			{ "ohm", ohm, 1.0 }, { "kilohm", ohm, 1000.0 },
			{ "lux", BDimension.make(-2, 0, 0, 0, 0, 0, 1, 0), 1.0 },
		};
		BY_NAME.put(NULL.name, NULL);
		for (Object[] r : table)
			BY_NAME.put((String)r[0], new BUnit((String)r[0], (BDimension)r[1], (Double)r[2], r.length > 3 ? (Double)r[3] : 0));
	}
}
