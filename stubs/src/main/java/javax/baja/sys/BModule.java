// Stand-in for the host framework's javax.baja.sys.BModule: written from the project's calls.
package javax.baja.sys;

import java.util.HashMap;
import java.util.Map;

/** A module: a name under which types, lexicons and resources are found. */
public final class BModule extends BObject
{
	public static BModule make(String name)
	{
		synchronized (modules)
		{
			return modules.computeIfAbsent(name, BModule::new);
		}
	}

	private BModule(String name) { this.name = name; }

	public String getModuleName() { return name; }

	public String toString() { return name; }

	private static final Map<String, BModule> modules = new HashMap<>();

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BModule.class);

	private final String name;
}
