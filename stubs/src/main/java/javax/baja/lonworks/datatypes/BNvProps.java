// Stand-in for the host framework's javax.baja.lonworks.datatypes.BNvProps: written from the project's calls.
package javax.baja.lonworks.datatypes;

import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * What a network variable is: its NV index, its SNVT id (0 for a non-standard type), the
 * functional block (object) it belongs to (-1 for a node NV) and its member index there, and
 * whether its type may be changed. Text form "nv:5 obj:1.2 snvt:105" (plus " changeable"), so a
 * BQL filter "nvProps like '%obj:1.%'" selects the NVs of object 1.
 */
public class BNvProps extends BStruct
{
	public static final Property nvIndex = newProperty(0, 0, null);
	public static final Property snvtType = newProperty(0, 0, null);
	public static final Property objectIndex = newProperty(0, -1, null);
	public static final Property memberIndex = newProperty(0, 0, null);
	public static final Property changeableType = newProperty(0, false, null);

	public BNvProps() {}

	public BNvProps(int nvIndex, int snvtType, int objectIndex, int memberIndex, boolean changeableType)
	{
		setInt(BNvProps.nvIndex, nvIndex);
		setInt(BNvProps.snvtType, snvtType);
		setInt(BNvProps.objectIndex, objectIndex);
		setInt(BNvProps.memberIndex, memberIndex);
		setBoolean(BNvProps.changeableType, changeableType);
	}

	public int getNvIndex() { return getInt(nvIndex); }
	public int getSnvtType() { return getInt(snvtType); }
	public int getObjectIndex() { return getInt(objectIndex); }
	public int getMemberIndex() { return getInt(memberIndex); }
	public boolean getChangeableType() { return getBoolean(changeableType); }

	public String toString()
	{
		return "nv:" + getNvIndex() + " obj:" + getObjectIndex() + "." + getMemberIndex() + " snvt:" + getSnvtType() + (getChangeableType() ? " changeable" : "");
	}

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BNvProps.class);
}
