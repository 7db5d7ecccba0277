// Stand-in for the host framework's javax.baja.naming.OrdTarget: written from the project's calls.
package javax.baja.naming;

import javax.baja.sys.BObject;

/** What an ord resolved to. */
public class OrdTarget
{
	OrdTarget(BObject object)
	{
		this.object = object;
	}

	public BObject get() { return object; }

	private final BObject object;
}
