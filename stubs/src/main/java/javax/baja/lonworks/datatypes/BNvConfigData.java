// Stand-in for the host framework's javax.baja.lonworks.datatypes.BNvConfigData: written from the project's calls.
package javax.baja.lonworks.datatypes;

import javax.baja.lonworks.enums.BLonNvDirection;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** The NV configuration of a network variable: its selector and its direction. Text form "selector:16383 input". */
public class BNvConfigData extends BStruct
{
	public static final Property selector = newProperty(0, 0, null);
	public static final Property direction = newProperty(0, BLonNvDirection.input, null);

	public BNvConfigData() {}

	public BNvConfigData(int selector, BLonNvDirection direction)
	{
		setInt(BNvConfigData.selector, selector);
		set(BNvConfigData.direction, direction);
	}

	public int getSelector() { return getInt(selector); }
	public BLonNvDirection getDirection() { return (BLonNvDirection)get(direction); }

	public String toString() { return "selector:" + getSelector() + " " + getDirection(); }

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BNvConfigData.class);
}
