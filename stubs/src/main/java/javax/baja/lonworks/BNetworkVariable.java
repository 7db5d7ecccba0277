// Stand-in for the host framework's javax.baja.lonworks.BNetworkVariable: written from the project's calls.
package javax.baja.lonworks;

import javax.baja.lonworks.datatypes.BNvConfigData;
import javax.baja.lonworks.datatypes.BNvProps;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A network variable of a device: what it is (nvProps), its NV configuration (nvConfigData), and
 * its data fields as further properties. Its bytes are kept in the device image under "nv:<index>".
 */
public class BNetworkVariable extends BLonComponent implements BINetworkVariable
{
	public static final Property nvProps = newProperty(0, new BNvProps(), null);
	public static final Property nvConfigData = newProperty(0, new BNvConfigData(), null);

	public BNetworkVariable() {}

	public BNvProps getNvProps() { return (BNvProps)get(nvProps); }
	public BNvConfigData getNvConfigData() { return (BNvConfigData)get(nvConfigData); }

	public int getNvIndex() { return getNvProps().getNvIndex(); }
	public int getSnvtType() { return getNvProps().getSnvtType(); }

	public String getImageKey() { return "nv:" + getNvIndex(); }

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BNetworkVariable.class);
}
