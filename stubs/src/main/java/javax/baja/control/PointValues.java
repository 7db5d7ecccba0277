// Stand-in for the host framework's control points: helpers shared by the points (not a host class).
package javax.baja.control;

import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BValue;
import javax.baja.sys.Clock;
import javax.baja.sys.Slot;

/**
 * Status value conversions and the priority logic of the writable points: inputs in1 (highest)
 * to in16, then fallback. Emergency actions use in1, override actions use in8, set uses
 * fallback. Out is the highest-priority input whose status is not null, else fallback, and is
 * marked overridden while in1 or in8 is the active level.
 */
final class PointValues
{
	static final int EMERGENCY = 1, OVERRIDE = 8, FALLBACK = 17;

	/** in1..in16 or fallback, frozen. */
	static boolean isInput(Slot s)
	{
		if (!s.isProperty() || !s.isFrozen())
			return false;
		String n = s.getName();
		if (n.equals("fallback"))
			return true;
		if (!n.startsWith("in") || n.length() < 3 || n.length() > 4)
			return false;
		try
		{
			int i = Integer.parseInt(n.substring(2));
			return i >= 1 && i <= 16 && n.equals("in" + i);
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

	static boolean isValueSlot(Slot s)
	{
		String n = s.getName();
		return isInput(s) || n.equals("out") || n.equals("set") || n.equals("override") || n.equals("emergencyOverride");
	}

	static String slotName(int level) { return level >= FALLBACK ? "fallback" : "in" + level; }

	/** The highest-priority level whose status is not null; FALLBACK when there is none. */
	static int activeLevel(BControlPoint p)
	{
		for (int i = 1; i <= 16; i++)
			if (!((BStatusValue)p.get(slotName(i))).getStatus().isNull())
				return i;
		return FALLBACK;
	}

	/** The writable's execute: hands the active value to the proxy extension, then sets out. */
	static void executeWritable(BControlPoint p, BStatusValue out)
	{
		boolean force = p.writePending;
		p.writePending = false;
		int level = activeLevel(p);
		BStatusValue active = (BStatusValue)p.get(slotName(level));
		BAbstractProxyExt ext = p.getProxyExt();
		if (!active.getStatus().isNull() && (force || !active.equivalent(ext.getWriteValue())))
			ext.setWriteValue(active, null);
		BStatusValue rv = ext.getReadValue();
		BStatusValue src = rv != null ? rv : active;
		copy(src, out, p.getFacets());
		out.setStatus(BStatus.makeOverridden(src.getStatus(), level == EMERGENCY || level == OVERRIDE));
	}

	/** Puts a value with status ok in a level (FALLBACK for the fallback). */
	static void setLevel(BControlPoint p, int level, BValue value)
	{
		BStatusValue sv = (BStatusValue)p.get(slotName(level)).newCopy();
		sv.set("value", value);
		sv.setStatus(BStatus.ok);
		setInput(p, level, sv);
	}

	/** Gives a level the null status. */
	static void clearLevel(BControlPoint p, int level)
	{
		BStatusValue sv = (BStatusValue)p.get(slotName(level)).newCopy();
		sv.setStatus(BStatus.nullStatus);
		setInput(p, level, sv);
	}

	/** Override: in8 at once; a duration above zero invokes "auto" when it has passed. */
	static void override(BControlPoint p, BValue value, BRelTime duration)
	{
		cancelTimer(p);
		setLevel(p, OVERRIDE, value);
		if (duration != null && duration.getMillis() > 0)
			p.overrideTicket = Clock.schedule(p, duration, p.getAction("auto"), null);
	}

	static void auto(BControlPoint p)
	{
		cancelTimer(p);
		clearLevel(p, OVERRIDE);
	}

	private static void cancelTimer(BControlPoint p)
	{
		Clock.Ticket t = p.overrideTicket;
		p.overrideTicket = null;
		if (t != null)
			t.cancel();
	}

	/** A running point executes on the change itself; a stopped one is executed here. */
	private static void setInput(BControlPoint p, int level, BStatusValue sv)
	{
		p.set(slotName(level), sv);
		if (!p.isRunning())
		{
			p.writePending = true;
			p.execute();
		}
	}

////////////////////////////////////////////////////////////////
// Conversions
////////////////////////////////////////////////////////////////

	/** A numeric value, 1/0 for a boolean, the ordinal for an enum; NaN for anything else. */
	static double toDouble(BStatusValue v)
	{
		if (v instanceof BStatusNumeric) return ((BStatusNumeric)v).getValue();
		if (v instanceof BStatusBoolean) return ((BStatusBoolean)v).getValue() ? 1 : 0;
		if (v instanceof BStatusEnum) return ((BStatusEnum)v).getValue().getOrdinal();
		return Double.NaN;
	}

	/** Copies status and value into a status value of any kind, converting the value. */
	static void copy(BStatusValue from, BStatusValue to, BFacets facets)
	{
		to.setStatus(from.getStatus());
		if (to instanceof BStatusNumeric)
			((BStatusNumeric)to).setValue(toDouble(from));
		else if (to instanceof BStatusBoolean)
			((BStatusBoolean)to).setValue(toDouble(from) != 0);
		else if (to instanceof BStatusEnum)
		{
			if (from instanceof BStatusEnum)
				((BStatusEnum)to).setValue(((BStatusEnum)from).getValue());
			else
				((BStatusEnum)to).setValue(BDynamicEnum.make((int)Math.round(toDouble(from)), range(facets)));
		}
		else if (from.getClass() == to.getClass())
			to.set("value", from.get("value"));
	}

	/** The "range" facet, or null. */
	static BEnumRange range(BFacets f)
	{
		BObject r = f == null ? null : f.get(BFacets.RANGE);
		return r instanceof BEnumRange ? (BEnumRange)r : null;
	}

	private PointValues() {}
}
