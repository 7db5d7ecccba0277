// Stand-in for the host framework's javax.baja.sys.BValue: written from the project's calls.
package javax.baja.sys;

public abstract class BValue extends BObject
{
	/** Simples are immutable and share themselves; complexes make a deep copy. */
	public abstract BValue newCopy();

	public BValue newCopy(boolean exact) { return newCopy(); }
}
