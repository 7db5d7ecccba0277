// Stand-in for the host framework's javax.baja.sys.BSimple: written from the project's calls.
package javax.baja.sys;

public abstract class BSimple extends BValue
{
	public BValue newCopy() { return this; }

	/** The text form used by ords, facets and documents. */
	public String encodeToString() throws java.io.IOException { return toString(); }
}
