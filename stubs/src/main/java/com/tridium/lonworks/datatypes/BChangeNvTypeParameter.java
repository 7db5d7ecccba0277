// Stand-in for the host framework's com.tridium.lonworks.datatypes.BChangeNvTypeParameter: written from the project's calls.
package com.tridium.lonworks.datatypes;

import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * What a change of NV type asks for, in the terms of a LonMark type description: the NV (its
 * index, as text), the name of the NV's type config property (nvTypeScpt), the type's scope (0 =
 * standard SNVT) and index, its category, its length in bytes, and the scaling factors A, B, C
 * (value = A * 10^B * (raw + C)).
 */
public class BChangeNvTypeParameter extends BStruct
{
	public static final Property nvIndex = newProperty(0, "", null);
	public static final Property nvTypeScpt = newProperty(0, "", null);
	public static final Property typeScope = newProperty(0, 0, null);
	public static final Property typeCategory = newProperty(0, 0, null);
	public static final Property typeIndex = newProperty(0, 0, null);
	public static final Property typeLength = newProperty(0, 0, null);
	public static final Property scalingFactorA = newProperty(0, 1, null);
	public static final Property scalingFactorB = newProperty(0, 0, null);
	public static final Property scalingFactorC = newProperty(0, 0, null);

	public BChangeNvTypeParameter() {}

	public String getNvIndex() { return getString(nvIndex); }
	public void setNvIndex(String v) { setString(nvIndex, v); }
	public String getNvTypeScpt() { return getString(nvTypeScpt); }
	public void setNvTypeScpt(String v) { setString(nvTypeScpt, v); }
	public int getTypeScope() { return getInt(typeScope); }
	public void setTypeScope(int v) { setInt(typeScope, v); }
	public int getTypeCategory() { return getInt(typeCategory); }
	public void setTypeCategory(int v) { setInt(typeCategory, v); }
	public int getTypeIndex() { return getInt(typeIndex); }
	public void setTypeIndex(int v) { setInt(typeIndex, v); }
	public int getTypeLength() { return getInt(typeLength); }
	public void setTypeLength(int v) { setInt(typeLength, v); }
	public int getScalingFactorA() { return getInt(scalingFactorA); }
	public void setScalingFactorA(int v) { setInt(scalingFactorA, v); }
	public int getScalingFactorB() { return getInt(scalingFactorB); }
	public void setScalingFactorB(int v) { setInt(scalingFactorB, v); }
	public int getScalingFactorC() { return getInt(scalingFactorC); }
	public void setScalingFactorC(int v) { setInt(scalingFactorC, v); }

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BChangeNvTypeParameter.class);
}
