/*
 * Resolves a point group ordinal and a 1-based index to a shared InternalPointDetail for a second
 * controller family. It uses a static table of details, a dispatch on the enum ordinal to one
 * range check per group, and then copies the chosen detail stamped with the requested index. Most
 * groups decide by index alone and ignore the device. Only hardware inputs 13-16 also require a
 * BBcpFP50020 device.
 */
package com.teltezo.controls;

import com.teltezo.devices.BBcpFP50020;
import com.teltezo.devices.BBcpLonDevice;

import java.util.HashMap;

import javax.baja.sys.BDynamicEnum;

public class LblInternalPointManager {
	/**
	 * Keys and detail names can differ: nvoV4650 and nvoC110 both build details named
	 * nvoV4650C110, and nvoCO110 builds one named nvoCO110OS14. The table is filled once at class
	 * load and only read afterwards.
	 */
	private static HashMap<String, InternalPointDetail> points = new HashMap<String, InternalPointDetail>();
	
	static {
		points.put("nvoV115", new InternalPointDetail("nvoV115", 1, 50, "IntVar", true, 1.0d, 0.0f));
		points.put("nvoV1630", new InternalPointDetail("nvoV1630", 1, 50, "IntVar", true, 1.0d, 0.0f));
		points.put("nvoV3145", new InternalPointDetail("nvoV3145", 1, 50, "IntVar", true, 1.0d, 0.0f));
		points.put("nvoV4650", new InternalPointDetail("nvoV4650C110", 1, 50, "IntVar", true, 1.0d, 0.0f));
		
		points.put("nvoC110", new InternalPointDetail("nvoV4650C110", 1, 50, "Const", true, 1.0d, 0.0f));
		points.put("nvoC1125", new InternalPointDetail("nvoC1125", 1, 50, "Const", true, 1.0d, 0.0f));
		points.put("nvoC2640", new InternalPointDetail("nvoC2640", 1, 50, "Const", true, 1.0d, 0.0f));
		points.put("nvoC4150", new InternalPointDetail("nvoC4150", 1, 50, "Const", true, 1.0d, 0.0f));
		
		points.put("nvoI112", new InternalPointDetail("nvoI112", 1, 12, "Input", true, 1.0d, 0.0f));
		points.put("nvoI1316", new InternalPointDetail("nvoI1316", 1, 16, "Input", true, 1.0d, 0.0f));
		
		points.put("nvoO112", new InternalPointDetail("nvoO112", 1, 12, "Output", true, 1.0d, 0.0f));
		
		points.put("nvoCO110", new InternalPointDetail("nvoCO110OS14", 1, 10, "co", true, 1.0d, 0.0f));
		
		points.put("nvoT115", new InternalPointDetail("nvoT115", 1, 15, "Timer", true, 1.0d, 0.0f));
	}
	
	public static InternalPointDetail getInternalPoint(BBcpLonDevice device, BDynamicEnum type, int index) {
		if (device == null || type == null) {
			return null;
		}
		
		InternalPointDetail ip = null;
		// Ordinals 0-5 select variables, constants, hardware inputs, hardware outputs, controllers
		// and timers. Any other ordinal leaves ip null, so null is returned.
		switch (type.getEnum().getOrdinal()) {
		case 0:
			ip = getVariable(device, index);
			break;
		case 1:
			ip = getConstant(device, index);
			break;
		case 2:
			ip = getHardwareInput(device, index);
			break;
		case 3:
			ip = getHardwareOutput(device, index);
			break;
		case 4:
			ip = getController(device, index);
			break;
		case 5:
			ip = getTimer(device, index);
			break;
		}
		// The detail is shared by all indexes in its group, so the index is stored on a copy of it.
		if (ip != null) {
			ip = ip.copy();
			ip.setSelectIndex(index);
		}
		return ip;
	}
	
	/**
	 * Variable indexes 1-50 split into bands of 15, 15, 15 and 5. For example, index 47 returns
	 * nvoV4650, and 0 or 51 returns null.
	 */
	private static InternalPointDetail getVariable(BBcpLonDevice device, int index) {
		if ((index >= 1) && (index <= 15)) {
			return points.get("nvoV115");
		} else if ((index >= 16) && (index <= 30)) {
			return points.get("nvoV1630");
		} else if ((index >= 31) && (index <= 45)) {
			return points.get("nvoV3145");
		} else if ((index >= 46) && (index <= 50)) {
			return points.get("nvoV4650");
		}
		return null;
	}
	
	/**
	 * Constant bands are 1-10, 11-25, 26-40 and 41-50, so the first band is narrower than in
	 * getVariable.
	 */
	private static InternalPointDetail getConstant(BBcpLonDevice device, int index) {
		if ((index >= 1) && (index <= 10)) {
			return points.get("nvoC110");
		} else if ((index >= 11) && (index <= 25)) {
			return points.get("nvoC1125");
		} else if ((index >= 26) && (index <= 40)) {
			return points.get("nvoC2640");
		} else if ((index >= 41) && (index <= 50)) {
			return points.get("nvoC4150");
		}
		return null;
	}
	
	/**
	 * Indexes 1-12 are accepted for any device. Indexes 13-16 are accepted only for a BBcpFP50020
	 * or a subtype, and anything else returns null.
	 */
	private static InternalPointDetail getHardwareInput(BBcpLonDevice device, int index) {
		if ((index >= 1) && (index <= 12)) {
			return points.get("nvoI112");
		} else if (device.getType().is(BBcpFP50020.TYPE) && (index >= 13) && (index <= 16)) {
			return points.get("nvoI1316");
		}
		return null;
	}
	
	private static InternalPointDetail getHardwareOutput(BBcpLonDevice device, int index) {
		if ((index >= 1) && (index <= 12)) {
			return points.get("nvoO112");
		}
		return null;
	}
	
	private static InternalPointDetail getController(BBcpLonDevice device, int index) {
		if ((index >= 1) && (index <= 10)) {
			return points.get("nvoCO110");
		}
		return null;
	}
	
	private static InternalPointDetail getTimer(BBcpLonDevice device, int index) {
		if ((index >= 1) && (index <= 15)) {
			return points.get("nvoT115");
		}
		return null;
	}
}
