// Stand-in for the host framework's station users: the service that holds them.
package javax.baja.user;

import javax.baja.sys.BAbstractService;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** Holds the station's users as children named after them. */
public class BUserService extends BAbstractService
{
	/** The user of that name, or null. */
	public BUser getUser(String name)
	{
		Object u = get(name);
		return u instanceof BUser ? (BUser)u : null;
	}

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BUserService.class);
}
