/*
 * Maps a point group (the ordinal of a dynamic enum) and a 1-based index on a controller device to
 * a shared InternalPointDetail, and reports how many indexes each group allows for that device. A
 * static table built once at class load holds one detail per group or band. getInternalPoint
 * dispatches on the ordinal to a private lookup per group, which picks the table entry from the
 * device's type and the index range, then returns a copy that carries the requested index.
 * getMaximumIndex gives the upper index bound per group and device type, or 0 when nothing
 * applies. Nothing changes the table after the static block runs.
 */
package com.teltezo.controls;

import com.teltezo.devices.BBcpEcp103Gfx;
import com.teltezo.devices.BBcpEcp203Gfx;
import com.teltezo.devices.BBcpEcp300Gfx;
import com.teltezo.devices.BBcpEcp4x0Gfx;
import com.teltezo.devices.BBcpEcp4x3Gfx;
import com.teltezo.devices.BBcpEcp5x0Gfx;
import com.teltezo.devices.BBcpEcpPtuGfx;
import com.teltezo.devices.BBcpEcpPtuaGfx;
import com.teltezo.devices.BBcpEcpVavGfx;
import com.teltezo.devices.BBcpEcpVavsGfx;
import com.teltezo.devices.BBcpGfx;
import com.teltezo.devices.BBcpLonDevice;

import java.util.HashMap;

import javax.baja.sys.BDynamicEnum;

public class InternalPointManager {
	/**
	 * Keys are lookup names and are not always the detail's own name. For example, nvoHwI1516sm
	 * and the five nvoHwIsmI15_n keys all build details named nvoHwI1516SmI15, told apart only by
	 * their label. The map is filled only in the static block and only read afterwards. A lookup
	 * on an absent key yields null, which callers pass on as no point.
	 */
	private static HashMap<String, InternalPointDetail> points = new HashMap<String, InternalPointDetail>();
	
	static {
		// Each numeric variable entry covers seven consecutive indexes (1-7, 8-14, 15-21, 22-28,
		// 29-35), matching the case bands in getNumericVariable.
		points.put("nvoVn17", new InternalPointDetail("nvoVn17", 1, 35, "VariableNum", true, 0.01d, 0.0f));
		points.put("nvoVn814", new InternalPointDetail("nvoVn814", 1, 35, "VariableNum", true, 0.01d, 0.0f));
		points.put("nvoVn1521", new InternalPointDetail("nvoVn1521", 1, 35, "VariableNum", true, 0.01d, 0.0f));
		points.put("nvoVn2228", new InternalPointDetail("nvoVn2228", 1, 35, "VariableNum", true, 0.01d, 0.0f));
		points.put("nvoVn2935", new InternalPointDetail("nvoVn2935", 1, 35, "VariableNum", true, 0.01d, 0.0f));
		
		points.put("nvoVe127", new InternalPointDetail("nvoVe127", 1, 27, "VariableEnum", true, 1.0d, 0.0f));
		
		points.put("nvoHwI17", new InternalPointDetail("nvoHwI17", 1, 16, "HwInput", true, 0.01d, 0.0f));
		points.put("nvoHwI16", new InternalPointDetail("nvoHwI16", 1, 16, "HwInput", true, 0.01d, 0.0f));
		points.put("nvoHwI14", new InternalPointDetail("nvoHwI14", 1, 16, "HwInput", true, 0.01d, 0.0f));
		points.put("nvoHwI12", new InternalPointDetail("nvoHwI12", 1, 16, "HwInput", true, 0.01d, 0.0f));
		points.put("nvoHwI814", new InternalPointDetail("nvoHwI814", 1, 16, "HwInput", true, 0.01d, 0.0f));
		points.put("nvoHwI812", new InternalPointDetail("nvoHwI812", 1, 16, "HwInput", true, 0.01d, 0.0f));
		points.put("nvoHwI810", new InternalPointDetail("nvoHwI810", 1, 16, "HwInput", true, 0.01d, 0.0f));
		points.put("nvoHwI1516sm", new InternalPointDetail("nvoHwI1516SmI15", 1, 16, "HwInput", true, 0.01d, 0.0f));
		
		// There is one smart-sensor key per index 1-5, chosen directly by getSmartSensorInput. The
		// five entries differ only in their label argument.
		points.put("nvoHwIsmI15_1", new InternalPointDetail("nvoHwI1516SmI15", 1, 5, "SpaceTemp", false, 1.0d, 0.0f));
		points.put("nvoHwIsmI15_2", new InternalPointDetail("nvoHwI1516SmI15", 1, 5, "Setpoint", false, 1.0d, 0.0f));
		points.put("nvoHwIsmI15_3", new InternalPointDetail("nvoHwI1516SmI15", 1, 5, "FanSpeed", false, 1.0d, 0.0f));
		points.put("nvoHwIsmI15_4", new InternalPointDetail("nvoHwI1516SmI15", 1, 5, "HVACmode", false, 1.0d, 0.0f));
		points.put("nvoHwIsmI15_5", new InternalPointDetail("nvoHwI1516SmI15", 1, 5, "SmInput5", false, 1.0d, 0.0f));
		
		points.put("nvoWrI114", new InternalPointDetail("nvoWrI114", 1, 14, "WrInput", true, 1.0d, 0.0f));
		
		points.put("nvoSmI15_1", new InternalPointDetail("nvoSmI15", 1, 5, "SpaceTemp", false, 1.0d, 0.0f));
		points.put("nvoSmI15_2", new InternalPointDetail("nvoSmI15", 1, 5, "Setpoint", false, 1.0d, 0.0f));
		points.put("nvoSmI15_3", new InternalPointDetail("nvoSmI15", 1, 5, "FanSpeed", false, 1.0d, 0.0f));
		points.put("nvoSmI15_4", new InternalPointDetail("nvoSmI15", 1, 5, "HVACmode", false, 1.0d, 0.0f));
		points.put("nvoSmI15_5", new InternalPointDetail("nvoSmI15", 1, 5, "SmInput5", false, 1.0d, 0.0f));
		
		points.put("nvoHwO112", new InternalPointDetail("nvoHwO112", 1, 12, "HwOutput", true, 0.01d, 0.0f));
		points.put("nvoHwO110", new InternalPointDetail("nvoHwO110", 1, 12, "HwOutput", true, 0.01d, 0.0f));
		points.put("nvoHwO18", new InternalPointDetail("nvoHwO18", 1, 12, "HwOutput", true, 0.01d, 0.0f));
		points.put("nvoHwO16", new InternalPointDetail("nvoHwO16", 1, 12, "HwOutput", true, 0.01d, 0.0f));
		points.put("nvoHwO12", new InternalPointDetail("nvoHwO12", 1, 12, "HwOutput", true, 0.01d, 0.0f));
		
		// Four numeric constant bands are registered here, covering indexes 1-28, which is also
		// the bound getMaximumIndex gives for this group.
		points.put("nciCn17", new InternalPointDetail("nciCn17", 1, 28, "ConstantNum", true, 0.01d, 0.0f));
		points.put("nciCn814", new InternalPointDetail("nciCn814", 1, 28, "ConstantNum", true, 0.01d, 0.0f));
		points.put("nciCn1521", new InternalPointDetail("nciCn1521", 1, 28, "ConstantNum", true, 0.01d, 0.0f));
		points.put("nciCn2228", new InternalPointDetail("nciCn2228", 1, 28, "ConstantNum", true, 0.01d, 0.0f));
		
		points.put("nciCe131", new InternalPointDetail("nciCe131", 1, 31, "ConstantEnum", true, 1.0d, 0.0f));
	}
	
	/**
	 * Returns a fresh detail for the group and index. It returns null when device or type is null,
	 * when the ordinal is outside 0-7, or when the device type and index have no entry. Example:
	 * an Ecp203 device with ordinal 0 and index 3 resolves to the nvoHwI16 entry, which is copied
	 * and given select index 3.
	 */
	public static InternalPointDetail getInternalPoint(BBcpLonDevice device, BDynamicEnum type, int index) {
		if (device == null || type == null) {
			return null;
		}
		InternalPointDetail ip = null;
		// The ordinals map, in order, to hardware inputs, wireless inputs, smart-sensor inputs,
		// hardware outputs, numeric variables, enum variables, numeric constants and enum
		// constants. getMaximumIndex uses the same order.
		switch (type.getEnum().getOrdinal()) {
		case 0:
			ip = getHardwareInput(device, index);
			break;
		case 1:
			ip = getWirelessInput(device, index);
			break;
		case 2:
			ip = getSmartSensorInput(device, index);
			break;
		case 3:
			ip = getHardwareOutput(device, index);
			break;
		case 4:
			ip = getNumericVariable(device, index);
			break;
		case 5:
			ip = getEnumVariable(device, index);
			break;
		case 6:
			ip = getNumConstant(device, index);
			break;
		case 7:
			ip = getEnumConstant(device, index);
			break;
		}
		// The same detail instance is held for every index in its group, so the index is stored on
		// a copy of it.
		if (ip != null) {
			ip = ip.copy();
			ip.setSelectIndex(index);
		}
		return ip;
	}
	
	/**
	 * Indexes fall into the bands 1-7, 8-14 and 15-16, and within a band the device type picks the
	 * entry. A type not listed for a band breaks out of the switch and gets null. Type.is also
	 * accepts subtypes, so the first matching branch wins. Example: index 9 on a 4x0 device
	 * returns nvoHwI812, while index 15 on anything but a 5x0 returns null.
	 */
	private static InternalPointDetail getHardwareInput(BBcpLonDevice device, int index) {
		switch (index) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			if (device.getType().is(BBcpEcpVavsGfx.TYPE)) {
				return points.get("nvoHwI12");
			} else if (device.getType().is(BBcpEcp103Gfx.TYPE) || device.getType().is(BBcpEcpVavGfx.TYPE)) {
				return points.get("nvoHwI14");
			} else if (device.getType().is(BBcpEcp203Gfx.TYPE) || device.getType().is(BBcpEcpPtuGfx.TYPE) || device.getType().is(BBcpEcpPtuaGfx.TYPE)) {
				return points.get("nvoHwI16");
			} else if (device.getType().is(BBcpEcp300Gfx.TYPE) || device.getType().is(BBcpEcp4x0Gfx.TYPE) || device.getType().is(BBcpEcp4x3Gfx.TYPE) || device.getType().is(BBcpEcp5x0Gfx.TYPE)) {
				return points.get("nvoHwI17");
			}
			break;
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
			if (device.getType().is(BBcpEcp300Gfx.TYPE)) {
				return points.get("nvoHwI810");
			} else if (device.getType().is(BBcpEcp4x0Gfx.TYPE) || device.getType().is(BBcpEcp4x3Gfx.TYPE)) {
				return points.get("nvoHwI812");
			} else if (device.getType().is(BBcpEcp5x0Gfx.TYPE)) {
				return points.get("nvoHwI814");
			}
			break;
		case 15:
		case 16:
			if (device.getType().is(BBcpEcp5x0Gfx.TYPE)) {
				return points.get("nvoHwI1516sm");
			}
			break;
		}
		return null;
	}
	
	/**
	 * One shared entry covers wireless indexes 1-14 on any BBcpGfx device or subtype.
	 */
	private static InternalPointDetail getWirelessInput(BBcpLonDevice device, int index) {
		if (device.getType().is(BBcpGfx.TYPE) && (index >= 1) && (index <= 14)) {
			return points.get("nvoWrI114");
		}
		return null;
	}
	
	/**
	 * The 5x0 test comes before the broader BBcpGfx test, so a 5x0 device gets the nvoHwIsm
	 * entries even if it would also pass the BBcpGfx test. Indexes outside 1-5 leave the switch
	 * and return null.
	 */
	private static InternalPointDetail getSmartSensorInput(BBcpLonDevice device, int index) {
		if (device.getType().is(BBcpEcp5x0Gfx.TYPE)) {
			switch (index) {
			case 1:
				return points.get("nvoHwIsmI15_1");
			case 2:
				return points.get("nvoHwIsmI15_2");
			case 3:
				return points.get("nvoHwIsmI15_3");
			case 4:
				return points.get("nvoHwIsmI15_4");
			case 5:
				return points.get("nvoHwIsmI15_5");
			}
		} else if (device.getType().is(BBcpGfx.TYPE)) {
			switch (index) {
			case 1:
				return points.get("nvoSmI15_1");
			case 2:
				return points.get("nvoSmI15_2");
			case 3:
				return points.get("nvoSmI15_3");
			case 4:
				return points.get("nvoSmI15_4");
			case 5:
				return points.get("nvoSmI15_5");
			}
		}
		return null;
	}
	
	/**
	 * Each branch pairs device types with their own upper index. Example: index 7 on a VavGfx
	 * device fails that branch's 1-6 range and is tried against the later type tests, so it
	 * returns null unless one of them also accepts the device.
	 */
	private static InternalPointDetail getHardwareOutput(BBcpLonDevice device, int index) {
		if (device.getType().is(BBcpEcpVavsGfx.TYPE) && (index >= 1) && (index <= 2)) {
			return points.get("nvoHwO12");
		} else if ((device.getType().is(BBcpEcpVavGfx.TYPE) && (index >= 1) && (index <= 6)) ||
				   (device.getType().is(BBcpEcp103Gfx.TYPE) && (index >= 1) && (index <= 6))) {
			return points.get("nvoHwO16");
		} else if ((device.getType().is(BBcpEcp203Gfx.TYPE) && (index >= 1) && (index <= 8)) ||
				   (device.getType().is(BBcpEcp300Gfx.TYPE) && (index >= 1) && (index <= 8)) ||
				   (device.getType().is(BBcpEcpPtuGfx.TYPE) && (index >= 1) && (index <= 8))) {
			return points.get("nvoHwO18");
		} else if (device.getType().is(BBcpEcpPtuaGfx.TYPE) && (index >= 1) && (index <= 10)) {
			return points.get("nvoHwO110");
		} else if ((device.getType().is(BBcpEcp4x0Gfx.TYPE) && (index >= 1) && (index <= 12)) ||
				   (device.getType().is(BBcpEcp4x3Gfx.TYPE) && (index >= 1) && (index <= 12)) ||
				   (device.getType().is(BBcpEcp5x0Gfx.TYPE) && (index >= 1) && (index <= 12))) {
			return points.get("nvoHwO112");
		}
		return null;
	}
	
	/**
	 * Devices that are not BBcpGfx get null. Otherwise the index picks one of five seven-wide
	 * bands: 17 lies in 15-21 and returns nvoVn1521, while 0 or 36 matches no case and returns
	 * null.
	 */
	private static InternalPointDetail getNumericVariable(BBcpLonDevice device, int index) {
		if (!device.getType().is(BBcpGfx.TYPE)) {
			return null;
		}
		
		switch (index) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			return points.get("nvoVn17");
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
			return points.get("nvoVn814");
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
			return points.get("nvoVn1521");
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
			return points.get("nvoVn2228");
		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
			return points.get("nvoVn2935");
		}
		return null;
	}
	
	/**
	 * All 27 enum variable indexes share one entry.
	 */
	private static InternalPointDetail getEnumVariable(BBcpLonDevice device, int index) {
		if (device.getType().is(BBcpGfx.TYPE) && (index >= 1) && (index <= 27)) {
			return points.get("nvoVe127");
		}
		return null;
	}
	
	/**
	 * Uses the same seven-wide banding as getNumericVariable, with keys using the nciCn prefix.
	 */
	private static InternalPointDetail getNumConstant(BBcpLonDevice device, int index) {
		if (!device.getType().is(BBcpGfx.TYPE)) {
			return null;
		}
		
		switch (index) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			return points.get("nciCn17");
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
			return points.get("nciCn814");
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
			return points.get("nciCn1521");
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
			return points.get("nciCn2228");
		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
			return points.get("nciCn2935");
		}
		return null;
	}
	
	/**
	 * Enum constant indexes 1-31 on a BBcpGfx device share one entry.
	 */
	private static InternalPointDetail getEnumConstant(BBcpLonDevice device, int index) {
		if (device.getType().is(BBcpGfx.TYPE) && (index >= 1) && (index <= 31)) {
			return points.get("nciCe131");
		}
		return null;
	}
	
	/**
	 * Returns the highest valid index for the group on this device. It returns 0 for null input,
	 * for an unknown ordinal, or for a device that no reached case accepts. Example: a 5x0 device
	 * with ordinal 0 returns 16, matching the 15-16 band in getHardwareInput. Because of the
	 * fall-through, a non-BBcpGfx device asked about group 1 or 2 ends up tested against the
	 * hardware output types of group 3.
	 */
	public static int getMaximumIndex(BBcpLonDevice device, BDynamicEnum type) {
		if (device == null || type == null) {
			return 0;
		}
		
		// when no device type matches, each case falls through to the next one, except hardware
		// inputs and outputs, which give 0
		switch (type.getEnum().getOrdinal()) {
		case 0:
			if (device.getType().is(BBcpEcpVavsGfx.TYPE)) {
				return 2;
			} else if (device.getType().is(BBcpEcp103Gfx.TYPE) || device.getType().is(BBcpEcpVavGfx.TYPE)) {
				return 4;
			} else if (device.getType().is(BBcpEcp203Gfx.TYPE) || device.getType().is(BBcpEcpPtuGfx.TYPE) || device.getType().is(BBcpEcpPtuaGfx.TYPE)) {
				return 6;
			} else if (device.getType().is(BBcpEcp300Gfx.TYPE)) {
				return 10;
			} else if (device.getType().is(BBcpEcp4x0Gfx.TYPE) || device.getType().is(BBcpEcp4x3Gfx.TYPE)) {
				return 12;
			} else if (device.getType().is(BBcpEcp5x0Gfx.TYPE)) {
				return 16;
			}
			break;
		case 1:
			if (device.getType().is(BBcpGfx.TYPE)) {
				return 14;
			}
		case 2:
			if (device.getType().is(BBcpGfx.TYPE)) {
				return 5;
			}
		case 3:
			if (device.getType().is(BBcpEcpVavsGfx.TYPE)) {
				return 2;
			} else if (device.getType().is(BBcpEcp103Gfx.TYPE) || device.getType().is(BBcpEcpVavGfx.TYPE)) {
				return 6;
			} else if (device.getType().is(BBcpEcp203Gfx.TYPE) || device.getType().is(BBcpEcp300Gfx.TYPE) || device.getType().is(BBcpEcpPtuGfx.TYPE)) {
				return 8;
			} else if (device.getType().is(BBcpEcpPtuaGfx.TYPE)) {
				return 10;
			} else if (device.getType().is(BBcpEcp4x0Gfx.TYPE) || device.getType().is(BBcpEcp4x3Gfx.TYPE) || device.getType().is(BBcpEcp5x0Gfx.TYPE)) {
				return 12;
			}
			break;
		// Groups 4 to 7 fall through one another, but each repeats the same BBcpGfx test. A device
		// that fails one therefore fails them all and reaches the final return of 0.
		case 4:
			if (device.getType().is(BBcpGfx.TYPE)) {
				return 35;
			}
		case 5:
			if (device.getType().is(BBcpGfx.TYPE)) {
				return 27;
			}
		case 6:
			if (device.getType().is(BBcpGfx.TYPE)) {
				return 28;
			}
		case 7:
			if (device.getType().is(BBcpGfx.TYPE)) {
				return 31;
			}
		}
		return 0;
	}
}
