// Stand-in for the host framework's javax.baja.lonworks.datatypes.BConfigProps: written from the project's calls.
package javax.baja.lonworks.datatypes;

import javax.baja.lonworks.enums.BLonConfigScope;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * What a configuration parameter is: its config (SCPT/UCPT) index, what it applies to (scope:
 * node, object or nv) and which ones (select: "-1" for the node, else an index, a range "a-b" or
 * a list "a.b.c"), its modify flags, and its offset. Text form "Object.2 scpt:60 offset:4
 * flags:const" (the scope as BLonConfigScope.toString()), so a BQL filter
 * "configProps like '%Object.%'" selects the parameters of functional blocks.
 */
public class BConfigProps extends BStruct
{
	public static final Property configIndex = newProperty(0, 0, null);
	public static final Property select = newProperty(0, "-1", null);
	public static final Property scope = newProperty(0, BLonConfigScope.node, null);
	public static final Property modifyFlag = newProperty(0, BModifyFlags.DEFAULT, null);
	public static final Property offset = newProperty(0, 0, null);

	public BConfigProps() {}

	public BConfigProps(int configIndex, BLonConfigScope scope, String select, BModifyFlags modifyFlag, int offset)
	{
		setInt(BConfigProps.configIndex, configIndex);
		set(BConfigProps.scope, scope);
		setString(BConfigProps.select, select);
		set(BConfigProps.modifyFlag, modifyFlag);
		setInt(BConfigProps.offset, offset);
	}

	public int getConfigIndex() { return getInt(configIndex); }
	public String getSelect() { return getString(select); }
	public BLonConfigScope getScope() { return (BLonConfigScope)get(scope); }
	public BModifyFlags getModifyFlag() { return (BModifyFlags)get(modifyFlag); }
	public int getOffset() { return getInt(offset); }

	public String toString()
	{
		return getScope() + "." + getSelect() + " scpt:" + getConfigIndex() + " offset:" + getOffset() + " flags:" + getModifyFlag();
	}

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BConfigProps.class);
}
