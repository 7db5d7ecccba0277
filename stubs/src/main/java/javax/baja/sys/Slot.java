// Stand-in for the host framework's javax.baja.sys.Slot: written from the project's calls.
package javax.baja.sys;

/**
 * A named member of a complex: a property or an action. Frozen slots are static fields of a
 * class and are named after their field by Sys.loadType; dynamic slots are added to one instance.
 */
public abstract class Slot
{
	protected Slot(String name, int flags, BFacets facets)
	{
		this.name = name;
		this.flags = flags;
		this.facets = facets == null ? BFacets.NULL : facets;
	}

	public String getName() { return name; }
	void setName(String n) { name = n; }

	public int getDefaultFlags() { return flags; }
	public BFacets getFacets() { return facets; }

	public boolean isFrozen() { return frozen; }
	public boolean isDynamic() { return !frozen; }

	public boolean isProperty() { return false; }
	public boolean isAction() { return false; }
	public Property asProperty() { return (Property)this; }

	public String toString() { return name; }

	String name;
	int flags;
	BFacets facets;
	boolean frozen;
}
