// Stand-in for the host framework's javax.baja.sys.Flags: written from the project's calls.
package javax.baja.sys;

/** Slot flag bits. */
public final class Flags
{
	public static final int READONLY  = 0x0001;
	public static final int TRANSIENT = 0x0002;
	public static final int HIDDEN    = 0x0004;
	public static final int SUMMARY   = 0x0008;
	public static final int ASYNC     = 0x0010;
	public static final int OPERATOR  = 0x0100;

	private Flags() {}
}
