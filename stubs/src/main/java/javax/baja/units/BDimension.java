// Stand-in for the host framework's javax.baja.units.BDimension: written from the project's calls.
package javax.baja.units;

import java.util.Arrays;

import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The exponents of the base quantities, in this order: length (m), mass (kg), time (s),
 * electric current (A), temperature (K), amount of substance (mol), luminous intensity (cd),
 * and one spare.
 */
public final class BDimension extends BSimple
{
	public static BDimension make(int length, int mass, int time, int current, int temperature, int amount, int luminous, int spare)
	{
		return new BDimension(new int[] { length, mass, time, current, temperature, amount, luminous, spare });
	}

	private BDimension(int[] exps) { this.exps = exps; }

	public boolean equals(Object o) { return o instanceof BDimension && Arrays.equals(exps, ((BDimension)o).exps); }
	public int hashCode() { return Arrays.hashCode(exps); }

	public String toString()
	{
		StringBuilder sb = new StringBuilder("(");
		for (int i = 0; i < exps.length; i++)
			sb.append(i == 0 ? "" : ",").append(exps[i]);
		return sb.append(')').toString();
	}

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BDimension.class);

	private final int[] exps;
}
