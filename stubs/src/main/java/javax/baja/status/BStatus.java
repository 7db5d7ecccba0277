// Stand-in for the host framework's javax.baja.status.BStatus: written from the project's calls.
package javax.baja.status;

import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** Status bits of a point or a component. */
public final class BStatus extends BSimple
{
	public static final int DISABLED   = 0x0001;
	public static final int FAULT      = 0x0002;
	public static final int DOWN       = 0x0004;
	public static final int ALARM      = 0x0008;
	public static final int STALE      = 0x0010;
	public static final int OVERRIDDEN = 0x0020;
	public static final int NULL       = 0x0040;

	public static final BStatus ok = new BStatus(0);
	public static final BStatus DEFAULT = ok;
	public static final BStatus disabled = new BStatus(DISABLED);
	public static final BStatus fault = new BStatus(FAULT);
	public static final BStatus down = new BStatus(DOWN);
	public static final BStatus stale = new BStatus(STALE);
	public static final BStatus overridden = new BStatus(OVERRIDDEN);
	public static final BStatus nullStatus = new BStatus(NULL);

	public static BStatus make(int bits) { return new BStatus(bits); }

	/** The status with the fault bit set or cleared. */
	public static BStatus makeFault(BStatus s, boolean set) { return make(set ? s.bits | FAULT : s.bits & ~FAULT); }
	public static BStatus makeDown(BStatus s, boolean set) { return make(set ? s.bits | DOWN : s.bits & ~DOWN); }
	public static BStatus makeDisabled(BStatus s, boolean set) { return make(set ? s.bits | DISABLED : s.bits & ~DISABLED); }
	public static BStatus makeOverridden(BStatus s, boolean set) { return make(set ? s.bits | OVERRIDDEN : s.bits & ~OVERRIDDEN); }

	private BStatus(int bits) { this.bits = bits; }

	public int getBits() { return bits; }
	public boolean isOk() { return bits == 0; }
	public boolean isDisabled() { return (bits & DISABLED) != 0; }
	public boolean isFault() { return (bits & FAULT) != 0; }
	public boolean isDown() { return (bits & DOWN) != 0; }
	public boolean isStale() { return (bits & STALE) != 0; }
	public boolean isOverridden() { return (bits & OVERRIDDEN) != 0; }
	public boolean isNull() { return (bits & NULL) != 0; }
	/** Valid when not disabled, fault, down, stale or null. */
	public boolean isValid() { return (bits & (DISABLED | FAULT | DOWN | STALE | NULL)) == 0; }

	public boolean equals(Object o) { return o instanceof BStatus && ((BStatus)o).bits == bits; }
	public int hashCode() { return bits; }

	public String toString()
	{
		if (bits == 0)
			return "{ok}";
		StringBuilder sb = new StringBuilder("{");
		// Only the seven low bits have names here, so a status whose only bit is 0x80 prints as
		// "{}". The framework's BStatus also defines an unacked-alarm bit at 0x80 and names it in
		// its text.
		String[] names = { "disabled", "fault", "down", "alarm", "stale", "overridden", "null" };
		for (int i = 0; i < names.length; i++)
			if ((bits & (1 << i)) != 0)
				sb.append(sb.length() > 1 ? "," : "").append(names[i]);
		return sb.append('}').toString();
	}

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BStatus.class);

	private final int bits;
}
