// Stand-in for the host framework's javax.baja.sys.Action: written from the project's calls.
package javax.baja.sys;

public class Action extends Slot
{
	protected Action(String name, int flags, BValue parameterDefault, BFacets facets)
	{
		super(name, flags, facets);
		this.parameterDefault = parameterDefault;
	}

	public BValue getParameterDefault() { return parameterDefault; }

	public boolean isAction() { return true; }

	final BValue parameterDefault;
}
