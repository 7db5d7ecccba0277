/*
 * Resolves which internal network variable of a graphical controller backs a chosen point. It
 * works from three inputs: the controller's device type, a select type given as a dynamic enum
 * ordinal, and a one-based select index. A static map filled once at class load holds the shared
 * InternalPointDetail entries. getInternalPoint dispatches on the ordinal to one private lookup
 * per kind; each lookup tests the controller type and the index range and returns a map entry or
 * null. getMaximumIndex reports an upper index bound for the same controller and select type.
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

public class GfxInternalPointManager {

	//core internal point definitions
	private static HashMap<String, InternalPointDetail> points = new HashMap<String, InternalPointDetail>();
	static
	{
		// Constructor arguments in order are nvName, min index, max index, target name,
		// includeIndex, conversion scale and conversion offset. Entries with includeIndex true get
		// the select index appended to their target name.
		points.put("nvoVn17",  new InternalPointDetail("nvoVn17",  1, 35, "VariableNum",  true, .01, 0.0));
		points.put("nvoVn814", new InternalPointDetail("nvoVn814", 1, 35, "VariableNum",  true, .01, 0.0));
		points.put("nvoVn1521",new InternalPointDetail("nvoVn1521",1, 35, "VariableNum",  true, .01, 0.0));
		points.put("nvoVn2228",new InternalPointDetail("nvoVn2228",1, 35, "VariableNum",  true, .01, 0.0));
		points.put("nvoVn2935",new InternalPointDetail("nvoVn2935",1, 35, "VariableNum",  true, .01, 0.0));
		points.put("nvoVe127", new InternalPointDetail("nvoVe127", 1, 27, "VariableEnum", true, 1,   0.0));
		
		points.put("nvoHwI17",   new InternalPointDetail("nvoHwI17",   1, 16, "HwInput", true,      .01, 0.0));
		points.put("nvoHwI16",   new InternalPointDetail("nvoHwI16",   1, 16, "HwInput", true,      .01, 0.0));
		points.put("nvoHwI14",   new InternalPointDetail("nvoHwI14",   1, 16, "HwInput", true,      .01, 0.0));
		points.put("nvoHwI12",   new InternalPointDetail("nvoHwI12",   1, 16, "HwInput", true,      .01, 0.0));
		points.put("nvoHwI814",  new InternalPointDetail("nvoHwI814",  1, 16, "HwInput", true,      .01, 0.0));
		points.put("nvoHwI812",  new InternalPointDetail("nvoHwI812",  1, 16, "HwInput", true,      .01, 0.0));
		points.put("nvoHwI810",  new InternalPointDetail("nvoHwI810",  1, 16, "HwInput", true,      .01, 0.0));
		
		// Key nvoHwI1516sm maps to nvName nvoHwI1516SmI15, which the next five smart-sensor
		// entries also use. Those five have includeIndex false, so their target names stay fixed
		// (SpaceTemp, Setpoint, FanSpeed, HVACmode, SmInput5) with no index suffix.
		points.put("nvoHwI1516sm",  new InternalPointDetail("nvoHwI1516SmI15",  1,  16, "HwInput",    true, .01, 0.0));
		points.put("nvoHwIsmI15_1", new InternalPointDetail("nvoHwI1516SmI15",  1,   5, "SpaceTemp",  false,    1, 0.0));
		points.put("nvoHwIsmI15_2", new InternalPointDetail("nvoHwI1516SmI15",  1,   5, "Setpoint",   false,    1, 0.0));
		points.put("nvoHwIsmI15_3", new InternalPointDetail("nvoHwI1516SmI15",  1,   5, "FanSpeed",   false,    1, 0.0));
		points.put("nvoHwIsmI15_4", new InternalPointDetail("nvoHwI1516SmI15",  1,   5, "HVACmode",   false,    1, 0.0));
		points.put("nvoHwIsmI15_5", new InternalPointDetail("nvoHwI1516SmI15",  1,   5, "SmInput5",   false,    1, 0.0));
		
		points.put("nvoWrI114", new InternalPointDetail("nvoWrI114",  1, 14, "WrInput", true, 1, 0.0));
		
		// These use the same five fixed target names as the entries above, but on nvName nvoSmI15.
		// getSmartSensorInput reaches this group only when the BBcpEcp5x0Gfx test fails and the
		// BBcpGfx test passes.
		points.put("nvoSmI15_1",    new InternalPointDetail("nvoSmI15",  1, 5, "SpaceTemp",  false, 1, 0.0));
		points.put("nvoSmI15_2",    new InternalPointDetail("nvoSmI15",  1, 5, "Setpoint",   false, 1, 0.0));
		points.put("nvoSmI15_3",    new InternalPointDetail("nvoSmI15",  1, 5, "FanSpeed",   false, 1, 0.0));
		points.put("nvoSmI15_4",    new InternalPointDetail("nvoSmI15",  1, 5, "HVACmode",   false, 1, 0.0));
		points.put("nvoSmI15_5",    new InternalPointDetail("nvoSmI15",  1, 5, "SmInput5",   false, 1, 0.0));
		
		points.put("nvoHwO112", new InternalPointDetail("nvoHwO112", 1, 12, "HwOutput", true, .01, 0.0));
		points.put("nvoHwO110", new InternalPointDetail("nvoHwO110", 1, 12, "HwOutput", true, .01, 0.0));
		points.put("nvoHwO18",  new InternalPointDetail("nvoHwO18",  1, 12, "HwOutput", true, .01, 0.0));
		points.put("nvoHwO16",  new InternalPointDetail("nvoHwO16",  1, 12, "HwOutput", true, .01, 0.0));
		points.put("nvoHwO12",  new InternalPointDetail("nvoHwO12",  1, 12, "HwOutput", true, .01, 0.0));
		
		points.put("nciCn17",  new InternalPointDetail("nciCn17",  1, 28, "ConstantNum",  true, .01, 0.0));
		points.put("nciCn814", new InternalPointDetail("nciCn814", 1, 28, "ConstantNum",  true, .01, 0.0));
		points.put("nciCn1521",new InternalPointDetail("nciCn1521",1, 28, "ConstantNum",  true, .01, 0.0));
		points.put("nciCn2228",new InternalPointDetail("nciCn2228",1, 28, "ConstantNum",  true, .01, 0.0));
		points.put("nciCe131", new InternalPointDetail("nciCe131", 1, 31, "ConstantEnum", true,    1, 0.0));
	}
	
	/**
	 * Returns null for a null controller or select type, for an ordinal outside 0-7, or when the
	 * chosen lookup finds nothing for this controller and index. Example: a BBcpEcp300Gfx
	 * controller with ordinal 0 and index 9 goes to getHardwareInput. Its first check in the 8-14
	 * group matches, giving nvoHwI814's neighbour nvoHwI810. The copy is then given index 9, so
	 * getTargetName returns HwInput9.
	 */
	public static InternalPointDetail getInternalPoint(BBcpLonDevice controller, BDynamicEnum selectType, int selectIndex)
	{
		if (controller == null || selectType == null)
			return null;
		
		InternalPointDetail point = null;
		
		// Ordinals 0 to 7 select, in order: hardware input, wireless input, smart sensor input,
		// hardware output, numeric variable, enum variable, numeric constant and enum constant.
		// Any other ordinal leaves point null.
		switch(selectType.getEnum().getOrdinal())
		{
		case 0 :
			point = getHardwareInput(controller, selectIndex);
			break;
			
		case 1 :
			point = getWirelessInput(controller, selectIndex);
			break;
			
		case 2 :
			point = getSmartSensorInput(controller, selectIndex);
			break;
			
		case 3 :
			point = getHardwareOutput(controller, selectIndex);
			break;
			
		case 4 :
			point = getNumericVariable(controller, selectIndex);
			break;
			
		case 5 :
			point = getEnumVariable(controller, selectIndex);
			break;
			
		case 6 :
			point = getNumConstant(controller, selectIndex);
			break;
			
		case 7 :
			point = getEnumConstant(controller, selectIndex);
			break;
		}

		// The caller gets a copy of the shared map entry holding this index, which decides the
		// suffix getTargetName appends.
		if (point != null) {
			point = point.copy();
			point.setSelectIndex(selectIndex);
		}
		
		return point;
	}

	/**
	 * Indexes come in groups 1-7, 8-14 and 15-16, and within a group the controller type picks the
	 * entry. An index outside 1-16, or a type with no branch in its group, ends at the null below.
	 * Only the BBcpEcp5x0Gfx check exists for 15-16.
	 */
	private static InternalPointDetail getHardwareInput(BBcpLonDevice controller, int selectIndex) {
		switch(selectIndex)
		{
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			// The branches are tried in order and the first one whose is test passes returns. This
			// order decides the entry for any controller that passes more than one of these tests.
			if (controller.getType().is(BBcpEcpVavsGfx.TYPE)) {
				return points.get("nvoHwI12");
			}
			else if (controller.getType().is(BBcpEcp103Gfx.TYPE) ||
					 controller.getType().is(BBcpEcpVavGfx.TYPE)) {
				return points.get("nvoHwI14");
			}
			else if (controller.getType().is(BBcpEcp203Gfx.TYPE) ||
					 controller.getType().is(BBcpEcpPtuGfx.TYPE) ||
					 controller.getType().is(BBcpEcpPtuaGfx.TYPE)) {
				return points.get("nvoHwI16");
			}
			else if (controller.getType().is(BBcpEcp300Gfx.TYPE) ||
				     controller.getType().is(BBcpEcp4x0Gfx.TYPE) ||
				     controller.getType().is(BBcpEcp4x3Gfx.TYPE) ||
					 controller.getType().is(BBcpEcp5x0Gfx.TYPE)) {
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
			if (controller.getType().is(BBcpEcp300Gfx.TYPE)) {
				return points.get("nvoHwI810");
			}
			else if (controller.getType().is(BBcpEcp4x0Gfx.TYPE) ||
					 controller.getType().is(BBcpEcp4x3Gfx.TYPE)) {
				return points.get("nvoHwI812");				
			}
			else if (controller.getType().is(BBcpEcp5x0Gfx.TYPE)) {
				return points.get("nvoHwI814");
			}
			break;
		case 15:
		case 16:
			if (controller.getType().is(BBcpEcp5x0Gfx.TYPE)) {
				return points.get("nvoHwI1516sm");
			}
			break;
		}
		
		return null;
	}

	/**
	 * Every wireless index from 1 to 14 maps to the single nvoWrI114 entry. The index only shows
	 * up in the suffix added after the copy.
	 */
	private static InternalPointDetail getWirelessInput(BBcpLonDevice controller, int selectIndex) {
		if (controller.getType().is(BBcpGfx.TYPE)) {
			if (selectIndex >= 1 && selectIndex <= 14) {
				return points.get("nvoWrI114");
			}
		}
		return null;
	}

	/**
	 * BBcpEcp5x0Gfx is tested first, so a controller passing both tests gets the nvoHwI1516SmI15
	 * entries. Index 1-5 picks one fixed-name entry; any other index falls out of the switch to
	 * null.
	 */
	private static InternalPointDetail getSmartSensorInput(BBcpLonDevice controller, int selectIndex) {
		if (controller.getType().is(BBcpEcp5x0Gfx.TYPE)) {
			switch(selectIndex)
			{
			case 1 : return points.get("nvoHwIsmI15_1");
			case 2 : return points.get("nvoHwIsmI15_2");
			case 3 : return points.get("nvoHwIsmI15_3");
			case 4 : return points.get("nvoHwIsmI15_4");
			case 5 : return points.get("nvoHwIsmI15_5");
			}
		}
		else if (controller.getType().is(BBcpGfx.TYPE)){
			switch(selectIndex)
			{
			case 1 : return points.get("nvoSmI15_1");
			case 2 : return points.get("nvoSmI15_2");
			case 3 : return points.get("nvoSmI15_3");
			case 4 : return points.get("nvoSmI15_4");
			case 5 : return points.get("nvoSmI15_5");
			}
		}
		return null;
	}	

	/**
	 * Each branch pairs device types with an index range starting at 1. Example: a BBcpEcpPtuaGfx
	 * controller at index 9 is beyond the 1-2, 1-6 and 1-8 ranges, passes the 1-10 branch and gets
	 * nvoHwO110.
	 */
	private static InternalPointDetail getHardwareOutput(BBcpLonDevice controller, int selectIndex) {
		if (controller.getType().is(BBcpEcpVavsGfx.TYPE) && (selectIndex >= 1 && selectIndex <= 2))
		{
			return points.get("nvoHwO12");
		}
		else if ((controller.getType().is(BBcpEcpVavGfx.TYPE) && (selectIndex >= 1 && selectIndex <= 6)) ||
				 (controller.getType().is(BBcpEcp103Gfx.TYPE) && (selectIndex >= 1 && selectIndex <= 6)))
		{
			return points.get("nvoHwO16");
		}
		else if ((controller.getType().is(BBcpEcp203Gfx.TYPE) && (selectIndex >= 1 && selectIndex <= 8)) ||
				 (controller.getType().is(BBcpEcp300Gfx.TYPE) && (selectIndex >= 1 && selectIndex <= 8)) ||
				 (controller.getType().is(BBcpEcpPtuGfx.TYPE) && (selectIndex >= 1 && selectIndex <= 8)))
		{
			return points.get("nvoHwO18");
		}
		else if (controller.getType().is(BBcpEcpPtuaGfx.TYPE) && (selectIndex >= 1 && selectIndex <= 10))
		{
			return points.get("nvoHwO110");
		}
		else if ((controller.getType().is(BBcpEcp4x0Gfx.TYPE) && (selectIndex >= 1 && selectIndex <= 12)) ||
				 (controller.getType().is(BBcpEcp4x3Gfx.TYPE) && (selectIndex >= 1 && selectIndex <= 12)) ||
				 (controller.getType().is(BBcpEcp5x0Gfx.TYPE) && (selectIndex >= 1 && selectIndex <= 12)))
		{
			return points.get("nvoHwO112");
		}
		
		return null;
	}
	
	/**
	 * Requires a controller that passes the BBcpGfx test. Indexes 1-35 fall into five groups of
	 * seven, each with its own entry, and any other index gives null.
	 */
	private static InternalPointDetail getNumericVariable(BBcpLonDevice controller, int selectIndex) {
		if (!controller.getType().is(BBcpGfx.TYPE)){
			return null;
		}
		
		switch(selectIndex)
		{
		case 1 :
		case 2 :
		case 3 :
		case 4 :
		case 5 :
		case 6 :
		case 7 : return points.get("nvoVn17");

		case 8 :
		case 9 :
		case 10:
		case 11:
		case 12:
		case 13:
		case 14: return points.get("nvoVn814");

		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21: return points.get("nvoVn1521");

		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28: return points.get("nvoVn2228");

		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35: return points.get("nvoVn2935");
		}
		
		return null;
	}

	/**
	 * Indexes 1-27 all share the single nvoVe127 entry; 27 is also the bound getMaximumIndex gives
	 * for ordinal 5.
	 */
	private static InternalPointDetail getEnumVariable(BBcpLonDevice controller, int selectIndex) {
		if (controller.getType().is(BBcpGfx.TYPE) && selectIndex >= 1 && selectIndex <= 27){
			return points.get("nvoVe127");
		}
		
		return null;
	}

	/**
	 * Groups indexes in sevens like getNumericVariable, but over the nciCn keys; other indexes
	 * give null.
	 */
	private static InternalPointDetail getNumConstant(BBcpLonDevice controller, int selectIndex) {
		if (!controller.getType().is(BBcpGfx.TYPE)){
			return null;
		}
		
		switch(selectIndex)
		{
		case 1 :
		case 2 :
		case 3 :
		case 4 :
		case 5 :
		case 6 :
		case 7 : return points.get("nciCn17");

		case 8 :
		case 9 :
		case 10:
		case 11:
		case 12:
		case 13:
		case 14: return points.get("nciCn814");

		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21: return points.get("nciCn1521");

		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28: return points.get("nciCn2228");

		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35: return points.get("nciCn2935");
		}
		
		return null;
	}

	/**
	 * Indexes 1-31 all share the single nciCe131 entry.
	 */
	private static InternalPointDetail getEnumConstant(BBcpLonDevice controller, int selectIndex) {
		if (controller.getType().is(BBcpGfx.TYPE) && selectIndex >= 1 && selectIndex <= 31){
			return points.get("nciCe131");
		}

		return null;
	}

	/**
	 * Returns 0 for null input, for an ordinal outside 0-7, or when no check accepts the
	 * controller. Example: a controller passing the BBcpGfx test with ordinal 4 gets 35.
	 */
	public static int getMaximumIndex(BBcpLonDevice controller, BDynamicEnum selectType) 
	{
		if (controller == null || selectType == null)
			return 0;
		
		// each case falls through to the following checks when no device type matches, except
		// hardware inputs and outputs, which give 0 for a BBcpGfx type not listed here
		switch(selectType.getEnum().getOrdinal())
		{
		case 0 :
			// As in getHardwareInput, the first is test that passes sets the result, so the order
			// of these checks matters for a type that passes more than one.
			if (controller.getType().is(BBcpEcpVavsGfx.TYPE)) {
				return 2;
			}
			else if (controller.getType().is(BBcpEcp103Gfx.TYPE) ||
					 controller.getType().is(BBcpEcpVavGfx.TYPE)) {
				return 4;
			}
			else if (controller.getType().is(BBcpEcp203Gfx.TYPE) ||
					 controller.getType().is(BBcpEcpPtuGfx.TYPE) ||
					 controller.getType().is(BBcpEcpPtuaGfx.TYPE)) {
				return 6;
			}
			else if (controller.getType().is(BBcpEcp300Gfx.TYPE)) {
				return 10;			 
			}
			else if (controller.getType().is(BBcpEcp4x0Gfx.TYPE) ||
					 controller.getType().is(BBcpEcp4x3Gfx.TYPE)) {
				return 12;
			}
			else if (controller.getType().is(BBcpEcp5x0Gfx.TYPE)) {
				return 16;
			}
			break;
			
		case 1 :
			if (controller.getType().is(BBcpGfx.TYPE)) {
				return 14;
			}
			
		case 2 :
			if (controller.getType().is(BBcpGfx.TYPE)) {
				return 5;
			}
			
		case 3 :
			if (controller.getType().is(BBcpEcpVavsGfx.TYPE)) {
				return 2;
			}
			else if (controller.getType().is(BBcpEcp103Gfx.TYPE) ||
					 controller.getType().is(BBcpEcpVavGfx.TYPE)) {
				return 6;
			}
			else if (controller.getType().is(BBcpEcp203Gfx.TYPE) ||
					 controller.getType().is(BBcpEcp300Gfx.TYPE) ||
					 controller.getType().is(BBcpEcpPtuGfx.TYPE)) {
				return 8;
			}
			else if (controller.getType().is(BBcpEcpPtuaGfx.TYPE)) {
				return 10;
			}
			else if (controller.getType().is(BBcpEcp4x0Gfx.TYPE) ||
					 controller.getType().is(BBcpEcp4x3Gfx.TYPE) ||
					 controller.getType().is(BBcpEcp5x0Gfx.TYPE)) {
				return 12;
			}
			break;
			
		case 4 :
			if (controller.getType().is(BBcpGfx.TYPE)) {
				return 35;
			}
			
		case 5 :
			if (controller.getType().is(BBcpGfx.TYPE)) {
				return 27;
			}
			
		case 6 :
			if (controller.getType().is(BBcpGfx.TYPE)) {
				return 28;
			}
			
		case 7 :
			if (controller.getType().is(BBcpGfx.TYPE)) {
				return 31;
			}
		}
		
		return 0;
	}
}
