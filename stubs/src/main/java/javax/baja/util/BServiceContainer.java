// Stand-in for the host framework's javax.baja.util.BServiceContainer: written from the project's calls.
package javax.baja.util;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** The station's "Services" folder. */
public class BServiceContainer extends BComponent
{
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BServiceContainer.class);
}
