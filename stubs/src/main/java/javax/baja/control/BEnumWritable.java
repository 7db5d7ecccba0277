// Stand-in for the host framework's javax.baja.control.BEnumWritable: written from the project's calls.
package javax.baja.control;

import javax.baja.control.util.BEnumOverride;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Action;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * An enum point with priority inputs in1 (highest) to in16 and a fallback, worked out as in
 * BNumericWritable. Actions: emergencyOverride/emergencyAuto (in1), override/auto (in8, marked
 * overridden), set (fallback).
 */
public class BEnumWritable extends BEnumPoint
{
	public static final Property in1 = input(), in2 = input(), in3 = input(), in4 = input();
	public static final Property in5 = input(), in6 = input(), in7 = input(), in8 = input();
	public static final Property in9 = input(), in10 = input(), in11 = input(), in12 = input();
	public static final Property in13 = input(), in14 = input(), in15 = input(), in16 = input();
	public static final Property fallback = input();

	public static final Action emergencyOverride = newAction(Flags.OPERATOR, BDynamicEnum.DEFAULT, null);
	public static final Action emergencyAuto = newAction(Flags.OPERATOR, null);
	public static final Action override = newAction(Flags.OPERATOR, new BEnumOverride(), null);
	public static final Action auto = newAction(Flags.OPERATOR, null);
	public static final Action set = newAction(Flags.OPERATOR, BDynamicEnum.DEFAULT, null);

	private static Property input() { return newProperty(0, new BStatusEnum(BDynamicEnum.DEFAULT, BStatus.nullStatus), null); }

	public BEnumWritable() {}

	/**
	 * Only in8 and fallback get typed getters in this stub, unlike the host class, which has one
	 * for each input; other inputs are read with get(in1) and the like.
	 */
	public BStatusEnum getIn8() { return (BStatusEnum)get(in8); }
	public BStatusEnum getFallback() { return (BStatusEnum)get(fallback); }

	public void onExecute(BStatusValue out, Context cx) { PointValues.executeWritable(this, out); }

	public void doEmergencyOverride(BDynamicEnum v) { PointValues.setLevel(this, PointValues.EMERGENCY, v); }
	public void doEmergencyAuto() { PointValues.clearLevel(this, PointValues.EMERGENCY); }
	public void doOverride(BEnumOverride v) { PointValues.override(this, v.getValue(), v.getDuration()); }
	public void doAuto() { PointValues.auto(this); }
	public void doSet(BDynamicEnum v) { PointValues.setLevel(this, PointValues.FALLBACK, v); }

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BEnumWritable.class);
}
