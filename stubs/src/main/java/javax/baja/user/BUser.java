// Stand-in for the host framework's station users: a user with a password and the service types it may use.
package javax.baja.user;

import javax.baja.sys.BComponent;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A station user; the user's name is its slot name under the user service. */
public class BUser extends BComponent
{
	public static final Property enabled = newProperty(0, true, null);
	/**
	 * A plain hidden string in this stub; in the host framework a user's password is held as a
	 * BPassword.
	 */
	public static final Property password = newProperty(Flags.HIDDEN, "", null);
	/** Comma-separated type specs of the services this user may use, or "*" for all. */
	public static final Property permissions = newProperty(0, "", null);

	public BUser() {}

	public boolean getEnabled() { return getBoolean(enabled); }
	public void setEnabled(boolean v) { setBoolean(enabled, v, null); }
	public String getPassword() { return getString(password); }
	public void setPassword(String v) { setString(password, v, null); }
	public String getPermissions() { return getString(permissions); }
	public void setPermissions(String v) { setString(permissions, v, null); }

	/** True when the user may use a service of the given type. */
	public boolean hasPermission(Type serviceType)
	{
		for (String p : getPermissions().split(","))
			if (p.trim().equals("*") || p.trim().equals(serviceType.getTypeSpec()))
				return true;
		return false;
	}

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BUser.class);
}
