// Stand-in for the host framework's com.tridium.lonworks.netmgmt.BLonChangeNvTypeJob: written from the project's calls.
package com.tridium.lonworks.netmgmt;

import javax.baja.job.BJob;
import javax.baja.lonworks.BDynamicDevice;
import javax.baja.lonworks.BINetworkVariable;
import javax.baja.lonworks.BLonDevice;
import javax.baja.lonworks.BNetworkVariable;
import javax.baja.lonworks.LonException;
import javax.baja.lonworks.datatypes.BNvProps;
import javax.baja.lonworks.io.LonOutputStream;
import javax.baja.lonworks.londata.BLonByteArray;
import javax.baja.lonworks.londata.BLonData;
import javax.baja.lonworks.londata.BLonEnum;
import javax.baja.lonworks.londata.BLonFloat;
import javax.baja.lonworks.londata.BLonInteger;
import javax.baja.lonworks.londata.BLonPrimitive;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import com.tridium.lonworks.datatypes.BChangeNvTypeParameter;

/**
 * Changes the type of a network variable whose type is changeable. Run: the device's
 * checkChangeNvType (a BDynamicDevice may refuse, which fails the job); the new type is written
 * to the device (its image gets the new type's bytes, all zero); the NV's data fields are replaced
 * by one field "value" of the new type and its snvtType set (the type index for scope 0, else 0);
 * finally changeNvTypeComplete, also after a failure past the check.
 * Categories (LonMark type categories): 1/2 signed/unsigned char, 3/4 short, 5/6 long (an
 * integer of 1, 2 or 4 bytes, or a scaled real number when the scaling factors A, B give a scale
 * other than 1 and C is 0), 7 enum (1 byte), 12 float (4 bytes); array, struct, union, bitfield,
 * quad and reference become bytes of the type length. Category 0 (back to the initial type) is
 * refused: the stand-in keeps no record of the initial type.
 */
public class BLonChangeNvTypeJob extends BJob
{
	public BLonChangeNvTypeJob() {}

	public BLonChangeNvTypeJob(BLonDevice device, BChangeNvTypeParameter param, BChangeNvTypeAction action)
	{
		this.device = device;
		this.param = param;
		this.action = action;
	}

	public void run(Context cx) throws Exception
	{
		if (device == null || param == null)
			throw new LonException("No device or parameter to change an NV type");
		BDynamicDevice dyn = device instanceof BDynamicDevice ? (BDynamicDevice)device : null;
		if (dyn != null)
			dyn.checkChangeNvType();
		try
		{
			change();
		}
		finally
		{
			if (dyn != null)
				dyn.changeNvTypeComplete();
		}
	}

	private void change()
	{
		int index;
		try { index = Integer.parseInt(param.getNvIndex().trim()); }
		catch (NumberFormatException e) { throw new LonException("Bad NV index: " + param.getNvIndex()); }
		BINetworkVariable x = device.getNetworkVariable(index);
		if (!(x instanceof BNetworkVariable))
			throw new LonException("No network variable " + index + " on " + device.getName());
		BNetworkVariable nv = (BNetworkVariable)x;
		if (!nv.getNvProps().getChangeableType())
			throw new LonException("The type of " + nv.getName() + " cannot be changed");
		BLonPrimitive field = newField();
		for (Property p : nv.getPropertiesArray())
			if (p.isFrozen() && isData(nv.get(p)))
				throw new LonException("The data of " + nv.getName() + " is fixed");
		LonOutputStream out = new LonOutputStream();
		field.encode(out);
		device.getDeviceImage().write(nv.getImageKey(), out.toByteArray());
		for (Property p : nv.getPropertiesArray())
			if (isData(nv.get(p)))
				nv.remove(p);
		nv.add("value", field);
		nv.getNvProps().setInt(BNvProps.snvtType, param.getTypeScope() == 0 ? param.getTypeIndex() : 0);
	}

	private static boolean isData(BValue v) { return v instanceof BLonPrimitive || v instanceof BLonData; }

	/** The field of the new type, zero. */
	private BLonPrimitive newField()
	{
		int cat = param.getTypeCategory(), len = param.getTypeLength();
		switch (cat)
		{
			case 1: case 2: case 3: case 4: case 5: case 6:
			{
				int size = cat <= 2 ? 1 : cat <= 4 ? 2 : 4;
				boolean signed = cat % 2 == 1;
				if (len != size)
					throw new LonException("Length " + len + " does not fit type category " + cat);
				int a = param.getScalingFactorA(), b = param.getScalingFactorB(), c = param.getScalingFactorC();
				if (a != 0 && c == 0 && !(a == 1 && b == 0))
					return BLonFloat.makeScaled(0, size, signed, a * Math.pow(10, b));
				return BLonInteger.make(0, size, signed);
			}
			case 7:
				if (len != 1)
					throw new LonException("Length " + len + " does not fit an enum");
				return BLonEnum.make(BEnumRange.DEFAULT, 0);
			case 12:
				if (len != 4)
					throw new LonException("Length " + len + " does not fit a float");
				return BLonFloat.make(0f);
			case 8: case 9: case 10: case 11: case 13: case 14:
				if (len <= 0)
					throw new LonException("Bad length " + len);
				return BLonByteArray.make(new byte[len]);
			case 0:
				throw new LonException("Back to the initial type is not supported");
			default:
				throw new LonException("Unknown type category " + cat);
		}
	}

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BLonChangeNvTypeJob.class);

	private BLonDevice device;
	private BChangeNvTypeParameter param;
	private BChangeNvTypeAction action; // the action the job runs for; it holds nothing
}
