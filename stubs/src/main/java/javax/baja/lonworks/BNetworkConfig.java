// Stand-in for the host framework's javax.baja.lonworks.BNetworkConfig: written from the project's calls.
package javax.baja.lonworks;

import javax.baja.lonworks.datatypes.BNcProps;
import javax.baja.lonworks.datatypes.BNvConfigData;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A network configuration input (NCI): a configuration value held in an input network variable.
 * ncProps says what it configures and which NV it is, nvConfigData holds the NV configuration,
 * the data fields follow. Its bytes are kept in the device image under "nv:<index>".
 */
public class BNetworkConfig extends BLonComponent implements BINetworkVariable
{
	public static final Property ncProps = newProperty(0, new BNcProps(), null);
	public static final Property nvConfigData = newProperty(0, new BNvConfigData(), null);

	public BNetworkConfig() {}

	public BNcProps getNcProps() { return (BNcProps)get(ncProps); }
	public BNvConfigData getNvConfigData() { return (BNvConfigData)get(nvConfigData); }

	public int getNvIndex() { return getNcProps().getNvIndex(); }

	public boolean isNetworkConfig() { return true; }

	public String getImageKey() { return "nv:" + getNvIndex(); }

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BNetworkConfig.class);
}
