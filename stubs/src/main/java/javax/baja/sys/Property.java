// Stand-in for the host framework's javax.baja.sys.Property: written from the project's calls.
package javax.baja.sys;

public class Property extends Slot
{
	protected Property(String name, int flags, BValue defaultValue, BFacets facets)
	{
		super(name, flags, facets);
		this.defaultValue = defaultValue;
	}

	public BValue getDefaultValue() { return defaultValue; }

	/** The type of the default value. */
	public Type getType() { return defaultValue == null ? null : defaultValue.getType(); }

	public boolean isProperty() { return true; }

	final BValue defaultValue;
}
