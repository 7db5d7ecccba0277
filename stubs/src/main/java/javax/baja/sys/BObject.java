// Stand-in for the host framework's javax.baja.sys.BObject: written from the project's calls.
package javax.baja.sys;

public abstract class BObject implements BIObject
{
	public abstract Type getType();

	public boolean isNull() { return false; }
	public boolean isComponent() { return false; }
	public BComponent asComponent() { return (BComponent)this; }
	public BComplex asComplex() { return (BComplex)this; }

	public String toString(Context cx) { return toString(); }

	public BIcon getIcon() { return null; }
}
