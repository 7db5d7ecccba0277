// Stand-in for the host framework's javax.baja.sys.BIcon: written from the project's calls.
package javax.baja.sys;

/** The ord of an image, kept as text. */
public final class BIcon extends BSimple
{
	public static BIcon make(String ord) { return new BIcon(ord); }

	private BIcon(String ord) { this.ord = ord; }

	public boolean equals(Object o) { return o instanceof BIcon && ((BIcon)o).ord.equals(ord); }
	public int hashCode() { return ord.hashCode(); }
	public String toString() { return ord; }

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BIcon.class);

	private final String ord;
}
