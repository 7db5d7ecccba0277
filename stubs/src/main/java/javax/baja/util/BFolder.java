// Stand-in for the host framework's javax.baja.util.BFolder: written from the project's calls.
package javax.baja.util;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A plain component that holds other components. */
public class BFolder extends BComponent
{
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BFolder.class);
}
