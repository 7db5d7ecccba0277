// Stand-in for the host framework's javax.baja.lonworks.datatypes.BNcProps: written from the project's calls.
package javax.baja.lonworks.datatypes;

import javax.baja.lonworks.enums.BLonConfigScope;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * What a network configuration input (NCI) is: the configuration side (scope, select, config
 * index, modify flags, as in BConfigProps) and the NV side (NV index, SNVT id). Text form
 * "Node.-1 nv:7 snvt:105 scpt:60 flags:none".
 */
public class BNcProps extends BStruct
{
	public static final Property scope = newProperty(0, BLonConfigScope.node, null);
	public static final Property select = newProperty(0, "-1", null);
	public static final Property configIndex = newProperty(0, 0, null);
	public static final Property modifyFlag = newProperty(0, BModifyFlags.DEFAULT, null);
	public static final Property nvIndex = newProperty(0, 0, null);
	public static final Property snvtType = newProperty(0, 0, null);

	public BNcProps() {}

	public BNcProps(int nvIndex, int snvtType, int configIndex, BLonConfigScope scope, String select, BModifyFlags modifyFlag)
	{
		setInt(BNcProps.nvIndex, nvIndex);
		setInt(BNcProps.snvtType, snvtType);
		setInt(BNcProps.configIndex, configIndex);
		set(BNcProps.scope, scope);
		setString(BNcProps.select, select);
		set(BNcProps.modifyFlag, modifyFlag);
	}

	public BLonConfigScope getScope() { return (BLonConfigScope)get(scope); }
	public String getSelect() { return getString(select); }
	public int getConfigIndex() { return getInt(configIndex); }
	public BModifyFlags getModifyFlag() { return (BModifyFlags)get(modifyFlag); }
	public int getNvIndex() { return getInt(nvIndex); }
	public int getSnvtType() { return getInt(snvtType); }

	public String toString()
	{
		return getScope() + "." + getSelect() + " nv:" + getNvIndex() + " snvt:" + getSnvtType() + " scpt:" + getConfigIndex() + " flags:" + getModifyFlag();
	}

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BNcProps.class);
}
