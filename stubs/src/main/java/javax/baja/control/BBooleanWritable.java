// Stand-in for the host framework's javax.baja.control.BBooleanWritable: written from the project's calls.
package javax.baja.control;

import javax.baja.control.util.BOverride;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Action;
import javax.baja.sys.BBoolean;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A boolean point with priority inputs in1 (highest) to in16 and a fallback, worked out as in
 * BNumericWritable. Actions: emergencyActive/emergencyInactive/emergencyAuto (in1),
 * active/inactive/auto (in8, marked overridden), set (fallback).
 */
public class BBooleanWritable extends BBooleanPoint
{
	/**
	 * Unlike the host class, no minActiveTime or minInactiveTime slots are declared here, so out
	 * follows a change of the active input at once, with no minimum on or off time.
	 */
	public static final Property in1 = input(), in2 = input(), in3 = input(), in4 = input();
	public static final Property in5 = input(), in6 = input(), in7 = input(), in8 = input();
	public static final Property in9 = input(), in10 = input(), in11 = input(), in12 = input();
	public static final Property in13 = input(), in14 = input(), in15 = input(), in16 = input();
	public static final Property fallback = input();

	public static final Action emergencyActive = newAction(Flags.OPERATOR, null);
	public static final Action emergencyInactive = newAction(Flags.OPERATOR, null);
	public static final Action emergencyAuto = newAction(Flags.OPERATOR, null);
	public static final Action active = newAction(Flags.OPERATOR, new BOverride(), null);
	public static final Action inactive = newAction(Flags.OPERATOR, new BOverride(), null);
	public static final Action auto = newAction(Flags.OPERATOR, null);
	public static final Action set = newAction(Flags.OPERATOR, BBoolean.FALSE, null);

	private static Property input() { return newProperty(0, new BStatusBoolean(false, BStatus.nullStatus), null); }

	public BBooleanWritable() {}

	/**
	 * Only in8 and fallback get typed getters in this stub; the host class has one for each input.
	 */
	public BStatusBoolean getIn8() { return (BStatusBoolean)get(in8); }
	public BStatusBoolean getFallback() { return (BStatusBoolean)get(fallback); }

	public void onExecute(BStatusValue out, Context cx) { PointValues.executeWritable(this, out); }

	public void doEmergencyActive() { PointValues.setLevel(this, PointValues.EMERGENCY, BBoolean.TRUE); }
	public void doEmergencyInactive() { PointValues.setLevel(this, PointValues.EMERGENCY, BBoolean.FALSE); }
	public void doEmergencyAuto() { PointValues.clearLevel(this, PointValues.EMERGENCY); }
	public void doActive(BOverride v) { PointValues.override(this, BBoolean.TRUE, v.getDuration()); }
	public void doInactive(BOverride v) { PointValues.override(this, BBoolean.FALSE, v.getDuration()); }
	public void doAuto() { PointValues.auto(this); }
	public void doSet(BBoolean v) { PointValues.setLevel(this, PointValues.FALLBACK, v); }

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BBooleanWritable.class);
}
