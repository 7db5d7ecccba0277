// Stand-in for the host framework's javax.baja.control.BNumericWritable: written from the project's calls.
package javax.baja.control;

import javax.baja.control.util.BNumericOverride;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Action;
import javax.baja.sys.BDouble;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A numeric point with priority inputs in1 (highest) to in16 and a fallback. Out is the
 * highest-priority input whose status is not null, else the fallback (with a proxy extension:
 * the value it read, while the active value goes to the extension for writing). Actions:
 * emergencyOverride/emergencyAuto (in1), override/auto (in8, marked overridden), set (fallback).
 */
public class BNumericWritable extends BNumericPoint
{
	public static final Property in1 = input(), in2 = input(), in3 = input(), in4 = input();
	public static final Property in5 = input(), in6 = input(), in7 = input(), in8 = input();
	public static final Property in9 = input(), in10 = input(), in11 = input(), in12 = input();
	public static final Property in13 = input(), in14 = input(), in15 = input(), in16 = input();
	public static final Property fallback = input();

	public static final Action emergencyOverride = newAction(Flags.OPERATOR, BDouble.DEFAULT, null);
	public static final Action emergencyAuto = newAction(Flags.OPERATOR, null);
	public static final Action override = newAction(Flags.OPERATOR, new BNumericOverride(), null);
	public static final Action auto = newAction(Flags.OPERATOR, null);
	public static final Action set = newAction(Flags.OPERATOR, BDouble.DEFAULT, null);

	private static Property input() { return newProperty(0, new BStatusNumeric(0, BStatus.nullStatus), null); }

	public BNumericWritable() {}

	public BStatusNumeric getIn8() { return (BStatusNumeric)get(in8); }
	public BStatusNumeric getFallback() { return (BStatusNumeric)get(fallback); }

	public void onExecute(BStatusValue out, Context cx) { PointValues.executeWritable(this, out); }

	public void doEmergencyOverride(BDouble v) { PointValues.setLevel(this, PointValues.EMERGENCY, v); }
	public void doEmergencyAuto() { PointValues.clearLevel(this, PointValues.EMERGENCY); }
	public void doOverride(BNumericOverride v) { PointValues.override(this, BDouble.make(v.getValue()), v.getDuration()); }
	public void doAuto() { PointValues.auto(this); }
	public void doSet(BDouble v) { PointValues.setLevel(this, PointValues.FALLBACK, v); }

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BNumericWritable.class);
}
