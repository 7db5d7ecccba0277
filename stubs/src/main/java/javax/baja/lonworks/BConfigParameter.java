// Stand-in for the host framework's javax.baja.lonworks.BConfigParameter: written from the project's calls.
package javax.baja.lonworks;

import javax.baja.lonworks.datatypes.BConfigProps;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A configuration parameter (CP) kept in the device's configuration memory: configProps says what
 * it configures, the data fields follow. Its bytes are kept in the device image under "cp:<name>".
 */
public class BConfigParameter extends BLonComponent
{
	public static final Property configProps = newProperty(0, new BConfigProps(), null);

	public BConfigParameter() {}

	public BConfigProps getConfigProps() { return (BConfigProps)get(configProps); }

	/** "cp:" and the path of names from the device down to this parameter. */
	public String getImageKey()
	{
		String key = getName();
		for (javax.baja.sys.BComplex c = getParent(); c != null && !(c instanceof BLonDevice); c = c.getParent())
			key = c.getName() + "/" + key;
		return "cp:" + key;
	}

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BConfigParameter.class);
}
