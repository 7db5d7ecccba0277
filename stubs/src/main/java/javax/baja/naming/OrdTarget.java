// Stand-in for the host framework's javax.baja.naming.OrdTarget: written from the project's calls.
package javax.baja.naming;

import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;

/** What an ord resolved to. */
public class OrdTarget
{
	OrdTarget(BOrd ord, BObject object)
	{
		this.ord = ord;
		this.object = object;
	}

	public BOrd getOrd() { return ord; }
	public BObject get() { return object; }
	public BComponent getComponent() { return object instanceof BComponent ? (BComponent)object : null; }

	private final BOrd ord;
	private final BObject object;
}
