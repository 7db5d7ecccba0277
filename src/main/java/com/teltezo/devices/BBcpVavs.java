/*
 * Supplies one LON device's lookup tables and value formatters to BBcpLonDevice through overridden
 * getters: unit labels per property field, fields shown in hex, a format-name table, device
 * resource pointers, a must-read set and one CpFormatter per property name. Every table is static
 * and filled once, at class load, by the two static blocks, so all instances share the same arrays
 * and maps. Each nested formatter turns a field's text in two directions, formatR on read and
 * formatW on write, and wraps the result in a FormattedField whose flags and separator differ per
 * formatter. Property names are the join key across all tables, so one name such as
 * "ComInputCfg_3" can have units, a resource pointer and a formatter.
 */
package com.teltezo.devices;

import java.util.HashMap;

import javax.baja.nre.util.TextUtil;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * VAV device with its configuration property tables and field formatters.
 */
public class BBcpVavs extends BBcpLonDevice {
/**
 * Units of configuration property fields
 */
    private static final String[][] unitFields = {
        { "celsius degrees", "ComInputCfg_0", "Offset" },
        { "celsius degrees", "ComInputCfg_1", "Offset" },
        { "celsius degrees", "ComInputCfg_2", "Offset" },
        { "celsius degrees", "ComInputCfg_3", "Offset" },
        { "celsius degrees", "ComInputCfg_4", "Offset" },
        { "celsius degrees", "ComInputCfg_5", "Offset" },
        { "celsius degrees", "SndDelta2_0", "tempF" },
        { "celsius degrees", "SndDelta2_1", "tempF" },
        { "celsius degrees", "SndDelta2_0", "tempP" },
        { "celsius degrees", "SndDelta2_1", "tempP" },
        { "celsius degrees", "SndDelta2_0", "temp" },
        { "celsius degrees", "SndDelta2_1", "temp" },
        { "celsius", "nciSetPts", "occupiedCool" },
        { "celsius", "nciSetPts", "occupiedHeat" },
        { "celsius", "nciSetPts", "unoccupiedCool" },
        { "celsius", "nciSetPts", "unoccupiedHeat" },
        { "celsius", "nciSetPts", "standbyCool" },
        { "celsius", "nciSetPts", "standbyHeat" },
        { "celsius degrees", "ComInputCfg_0", "MinRange" },
        { "celsius degrees", "ComInputCfg_1", "MinRange" },
        { "celsius degrees", "ComInputCfg_2", "MinRange" },
        { "celsius degrees", "ComInputCfg_3", "MinRange" },
        { "celsius degrees", "ComInputCfg_4", "MinRange" },
        { "celsius degrees", "ComInputCfg_5", "MinRange" },
        { "celsius degrees", "ComInputCfg_0", "MaxRange" },
        { "celsius degrees", "ComInputCfg_1", "MaxRange" },
        { "celsius degrees", "ComInputCfg_2", "MaxRange" },
        { "celsius degrees", "ComInputCfg_3", "MaxRange" },
        { "celsius degrees", "ComInputCfg_4", "MaxRange" },
        { "celsius degrees", "ComInputCfg_5", "MaxRange" },
        { "celsius degrees", "SpaceTempAlarm", "Delta" },
        { "celsius degrees", "TempPIDparam", "DeadBand" },
        { "percent per degree celsius", "TempPIDparam", "ProportionalGain" },
        { "percent per degree celsius", "TempPIDparam", "IntegralGain" },
        { "percent per degree celsius", "TempPIDparam", "DerivativeGain" },
        { "liters per second", "FlowAlarm", "Delta" },
    };
    /**
     * Fields shown in hexadecimal
     */
    private static final String[][] hexFields = 
    {
        { "UsedComModule_0", "usedComModule" },
        { "UsedComModule_1", "usedComModule" },
        { "UsedComModule_2", "usedComModule" },
        { "UsedComModule_3", "usedComModule" },
        { "UsedComModule_4", "usedComModule" },
        { "UsedComModule_5", "usedComModule" },
        { "LearnedComModule_0", "learnedComModule" },
        { "LearnedComModule_1", "learnedComModule" },
        { "LearnedComModule_2", "learnedComModule" },
        { "LearnedComModule_3", "learnedComModule" },
        { "LearnedComModule_4", "learnedComModule" },
        { "LearnedComModule_5", "learnedComModule" },
        { "LearnedComModule_6", "learnedComModule" },
        { "LearnedComModule_7", "learnedComModule" },
        { "LearnedComModule_8", "learnedComModule" },
        { "LearnedComModule_9", "learnedComModule" },
        { "LearnedComModule_10", "learnedComModule" },
        { "LearnedComModule_11", "learnedComModule" },
    };
    
    /**
     * Format names of configuration properties
     */
    private static final String[][] cpFormatNameMap = {
        { "MinRng", "MinRnge", "0", "*", "*" },
        { "MaxRng", "MaxRnge", "0", "*", "*" },
        { "OverValue", "OvrValue", "100", "*", "SNVT_switch" },
        { "MinOutTm", "MinSendTime", "0", "*", "*" },
        { "VAVoptions", "VavOptions", "0", "*", "*" },
        { "ValidOutSigTypes", "ValidOutputSignalTypes", "0", "*", "*" },
        { "ValidInSigTypes", "ValidInputSignalTypes", "0", "*", "*" },
        { "InSigInterpret", "InputSignalInterpretation", "0", "*", "*" },
        { "Default_", "defOutput", "0", "*", "*" },
        { "OffsetFixFmt", "Offset", "0", "*", "*" },

        { "nciSetPts", "SetPnts", "100", "*", "SetPnts#US" },
        { "MinFlowHeat", "MinFlowHeat", "100", "*", "MinFlowHeat#US" },
        { "MinFlow", "MinFlow", "100", "*", "MinFlow#US" },
        { "MaxFlow", "MaxFlow", "100", "*", "MaxFlow#US" },
        { "NomFlow", "NomAirFlow", "100", "*", "NomAirFlow#US" },
        { "MinDeltaTemp", "MinDeltaTemp", "100", "*", "MinDeltaTemp#US" },
        { "SpaceTempAlarm", "SpaceTempAlarm", "100", "*", "SpaceTempAlarm#US" },
        { "FlowAlarm", "FlowAlarm", "100", "*", "FlowAlarm#US" },
        { "VAVheatOutdoorLimits", "VavHeatOutdoorLimits", "100", "*", "VavHeatOutdoorLimits#US" },
        { "TempPIDparam", "TempPIDparam", "100", "*", "TempPIDparam#US" },
        { "CtrlTempWeighting", "ControlTemperatureWeighting", "0", "*", "*" },
        
        { "SndDelta1_0", "SndDelta", "110", "SNVT_flow", "SNVT_flow#US" },
        { "SndDelta1_1", "SndDelta", "110", "SNVT_flow", "SNVT_flow#US" },
        { "SndDelta1_2", "SndDelta", "110", "SNVT_lev_percent", "SNVT_lev_percent" },
        
    };
    
    /**
     * Keyed by property name, with a separate formatter instance per key; it is filled by the
     * second static block, not the first, and a name without an entry makes get return null.
     */
    private static HashMap<String, CpFormatter> valueFormatMap = new HashMap<String, CpFormatter>();
    
    /**
     * Device resource pointers of the configuration properties.
     */
    private static HashMap<String, DrfPointer> drfMap = new HashMap<String, DrfPointer>();
    static {
        // Static blocks run in text order, so drfMap must stay declared above this block. Indexed
        // copies of a property share one pointer: all six ComInputCfg_0 to ComInputCfg_5 map to
        // the same (3, 106), and all twelve LearnedComModule entries to (3, 104).
        drfMap.put("DefaultValue_0", new DrfPointer(3, 55));
        drfMap.put("DefaultValue_1", new DrfPointer(3, 55));
        drfMap.put("DefaultOccupancy", new DrfPointer(3, 112));
        drfMap.put("LockFlowCalib", new DrfPointer(3, 14));
        drfMap.put("ChngeOverDelay", new DrfPointer(3, 15));
        drfMap.put("DamperResponse", new DrfPointer(3, 38));
        drfMap.put("DamperDriveTime", new DrfPointer(3, 1));
        drfMap.put("HeatOrder", new DrfPointer(3, 7));
        drfMap.put("LightOffDelay", new DrfPointer(3, 109));
        drfMap.put("LightOffCycleTime", new DrfPointer(3, 110));
        drfMap.put("TempPIDparam", new DrfPointer(3, 8));
        drfMap.put("FlowAlarm", new DrfPointer(3, 98));
        drfMap.put("VavsInputTypes_0", new DrfPointer(3, 116));
        drfMap.put("VavsInputTypes_1", new DrfPointer(3, 116));
        drfMap.put("VavsInputTypes_2", new DrfPointer(3, 116));
        drfMap.put("VavsInputTypes_3", new DrfPointer(3, 116));
        drfMap.put("VavsInputTypes_4", new DrfPointer(3, 116));
        drfMap.put("VavsInputTypes_5", new DrfPointer(3, 116));
        drfMap.put("VavsInputTypes_6", new DrfPointer(3, 116));
        drfMap.put("VavsInputTypes_7", new DrfPointer(3, 116));
        drfMap.put("VavsOutputCfg_0", new DrfPointer(3, 117));
        drfMap.put("VavsOutputCfg_1", new DrfPointer(3, 117));
        drfMap.put("VavsOutputCfg_2", new DrfPointer(3, 117));
        drfMap.put("VavsOutputCfg_3", new DrfPointer(3, 117));
        drfMap.put("UsedComModule_0", new DrfPointer(3, 108));
        drfMap.put("UsedComModule_1", new DrfPointer(3, 108));
        drfMap.put("UsedComModule_2", new DrfPointer(3, 108));
        drfMap.put("UsedComModule_3", new DrfPointer(3, 108));
        drfMap.put("UsedComModule_4", new DrfPointer(3, 108));
        drfMap.put("UsedComModule_5", new DrfPointer(3, 108));
        drfMap.put("ComModuleType_0", new DrfPointer(3, 105));
        drfMap.put("ComModuleType_1", new DrfPointer(3, 105));
        drfMap.put("ComModuleType_2", new DrfPointer(3, 105));
        drfMap.put("ComModuleType_3", new DrfPointer(3, 105));
        drfMap.put("ComModuleType_4", new DrfPointer(3, 105));
        drfMap.put("ComModuleType_5", new DrfPointer(3, 105));
        drfMap.put("ComInputCfg_0", new DrfPointer(3, 106));
        drfMap.put("ComInputCfg_1", new DrfPointer(3, 106));
        drfMap.put("ComInputCfg_2", new DrfPointer(3, 106));
        drfMap.put("ComInputCfg_3", new DrfPointer(3, 106));
        drfMap.put("ComInputCfg_4", new DrfPointer(3, 106));
        drfMap.put("ComInputCfg_5", new DrfPointer(3, 106));
        drfMap.put("ComPassword", new DrfPointer(3, 103));
        drfMap.put("VAVoptions", new DrfPointer(3, 68));
        drfMap.put("VAVheatOutdoorLimits", new DrfPointer(3, 114));
        drfMap.put("ExtraConfig", new DrfPointer(3, 87));
        drfMap.put("InputSignalType_0", new DrfPointer(3, 53));
        drfMap.put("InputSignalType_1", new DrfPointer(3, 53));
        drfMap.put("InSigInterpret_0", new DrfPointer(3, 65));
        drfMap.put("InSigInterpret_1", new DrfPointer(3, 65));
        drfMap.put("OffsetFixFmt_0", new DrfPointer(3, 113));
        drfMap.put("OffsetFixFmt_1", new DrfPointer(3, 113));
        drfMap.put("ThermistorType_0", new DrfPointer(3, 54));
        drfMap.put("ThermistorType_1", new DrfPointer(3, 54));
        drfMap.put("HwInOptions_0", new DrfPointer(3, 97));
        drfMap.put("HwInOptions_1", new DrfPointer(3, 97));
        drfMap.put("TransTable_0", new DrfPointer(3, 62));
        drfMap.put("TransTable_1", new DrfPointer(3, 62));
        drfMap.put("OutputSignalType_0", new DrfPointer(3, 58));
        drfMap.put("OutputSignalType_1", new DrfPointer(3, 58));
        drfMap.put("HwOutOptions_0", new DrfPointer(3, 102));
        drfMap.put("HwOutOptions_1", new DrfPointer(3, 102));
        drfMap.put("PwmPeriod", new DrfPointer(3, 51));
        drfMap.put("HardwareInfo", new DrfPointer(3, 107));
        drfMap.put("LearnedComModule_0", new DrfPointer(3, 104));
        drfMap.put("LearnedComModule_1", new DrfPointer(3, 104));
        drfMap.put("LearnedComModule_2", new DrfPointer(3, 104));
        drfMap.put("LearnedComModule_3", new DrfPointer(3, 104));
        drfMap.put("LearnedComModule_4", new DrfPointer(3, 104));
        drfMap.put("LearnedComModule_5", new DrfPointer(3, 104));
        drfMap.put("LearnedComModule_6", new DrfPointer(3, 104));
        drfMap.put("LearnedComModule_7", new DrfPointer(3, 104));
        drfMap.put("LearnedComModule_8", new DrfPointer(3, 104));
        drfMap.put("LearnedComModule_9", new DrfPointer(3, 104));
        drfMap.put("LearnedComModule_10", new DrfPointer(3, 104));
        drfMap.put("LearnedComModule_11", new DrfPointer(3, 104));
        drfMap.put("ValidInSigTypes_0", new DrfPointer(3, 69));
        drfMap.put("ValidInSigTypes_1", new DrfPointer(3, 69));
        drfMap.put("ValidInSigTypes_2", new DrfPointer(3, 69));
        drfMap.put("ValidOutSigTypes_0", new DrfPointer(3, 60));
        drfMap.put("ValidOutSigTypes_1", new DrfPointer(3, 60));
        // The only entry whose first argument is 0 rather than 3.
        drfMap.put("nciSetPts", new DrfPointer(0, 60));
    }
    
    /**
     * Returned by getMustReadFromDeviceMap; it holds only the twelve LearnedComModule names, each
     * mapped to 0, and must stay declared above the block that fills it.
     */
    private static HashMap<String, Integer> flagsMap = new HashMap<String, Integer>();
    static {
        // These eighteen hex formatters cover exactly the names listed in hexFields, so a new hex
        // field must be added in both places.
        valueFormatMap.put("UsedComModule_0", new HexNumberTransFunc());
        valueFormatMap.put("UsedComModule_1", new HexNumberTransFunc());
        valueFormatMap.put("UsedComModule_2", new HexNumberTransFunc());
        valueFormatMap.put("UsedComModule_3", new HexNumberTransFunc());
        valueFormatMap.put("UsedComModule_4", new HexNumberTransFunc());
        valueFormatMap.put("UsedComModule_5", new HexNumberTransFunc());
        valueFormatMap.put("LearnedComModule_0", new HexNumberTransFunc());
        valueFormatMap.put("LearnedComModule_1", new HexNumberTransFunc());
        valueFormatMap.put("LearnedComModule_2", new HexNumberTransFunc());
        valueFormatMap.put("LearnedComModule_3", new HexNumberTransFunc());
        valueFormatMap.put("LearnedComModule_4", new HexNumberTransFunc());
        valueFormatMap.put("LearnedComModule_5", new HexNumberTransFunc());
        valueFormatMap.put("LearnedComModule_6", new HexNumberTransFunc());
        valueFormatMap.put("LearnedComModule_7", new HexNumberTransFunc());
        valueFormatMap.put("LearnedComModule_8", new HexNumberTransFunc());
        valueFormatMap.put("LearnedComModule_9", new HexNumberTransFunc());
        valueFormatMap.put("LearnedComModule_10", new HexNumberTransFunc());
        valueFormatMap.put("LearnedComModule_11", new HexNumberTransFunc());
        // Both SndDelta2 copies also carry tempF, tempP and temp units in unitFields.
        valueFormatMap.put("SndDelta2_0", new SCPTsndDelta());
        valueFormatMap.put("SndDelta2_1", new SCPTsndDelta());
        // nciSetPts is also listed in drfMap, in cpFormatNameMap and in unitFields for its six
        // setpoint fields.
        valueFormatMap.put("nciSetPts", new CSV());
        valueFormatMap.put("VavsOutputCfg_0", new VavsOutputCfgMap());
        valueFormatMap.put("VavsOutputCfg_1", new VavsOutputCfgMap());
        valueFormatMap.put("VavsOutputCfg_2", new VavsOutputCfgMap());
        valueFormatMap.put("VavsOutputCfg_3", new VavsOutputCfgMap());
        valueFormatMap.put("ComInputCfg_0", new ComInputCfgMap());
        valueFormatMap.put("ComInputCfg_1", new ComInputCfgMap());
        valueFormatMap.put("ComInputCfg_2", new ComInputCfgMap());
        valueFormatMap.put("ComInputCfg_3", new ComInputCfgMap());
        valueFormatMap.put("ComInputCfg_4", new ComInputCfgMap());
        valueFormatMap.put("ComInputCfg_5", new ComInputCfgMap());
        valueFormatMap.put("NvType_0", new NvTypeTransFunc());
        valueFormatMap.put("NvType_1", new NvTypeTransFunc());
        valueFormatMap.put("NvType_2", new NvTypeTransFunc());
        valueFormatMap.put("NvType_3", new NvTypeTransFunc());
        // Unlike the other keys, nviFlowOverride has no entry in drfMap, so getDrfPointer returns
        // null for it.
        valueFormatMap.put("nviFlowOverride", new nviFlowOverrideMap());

        // Every entry holds 0, so a caller can learn only whether a name is present, not any other
        // flag value.
        flagsMap.put("LearnedComModule_0", new Integer(0));
        flagsMap.put("LearnedComModule_1", new Integer(0));
        flagsMap.put("LearnedComModule_2", new Integer(0));
        flagsMap.put("LearnedComModule_3", new Integer(0));
        flagsMap.put("LearnedComModule_4", new Integer(0));
        flagsMap.put("LearnedComModule_5", new Integer(0));
        flagsMap.put("LearnedComModule_6", new Integer(0));
        flagsMap.put("LearnedComModule_7", new Integer(0));
        flagsMap.put("LearnedComModule_8", new Integer(0));
        flagsMap.put("LearnedComModule_9", new Integer(0));
        flagsMap.put("LearnedComModule_10", new Integer(0));
        flagsMap.put("LearnedComModule_11", new Integer(0));
    }
    
    /**
     * TYPE is assigned at class load by Sys.loadType below, so it is set before any instance can
     * call this.
     */
    public Type getType()   {   return TYPE;   }

    /**
     * The module name here, "bcs", is the same one embedded in getLnmlBaseName.
     */
    protected String getBogModuleName() { return "bcs"; }
    protected String getLnmlDeviceName() { return "Vavs"; }
    protected String getLnmlBaseName() { return "module://bcs/lnml/"; }
	/**
	 * These getters return the static arrays and maps themselves, so every instance sees the same
	 * objects and a change made through one return value shows in all.
	 */
	protected String[][] getUnitFields() { return unitFields; }
	protected String[][] getHexFields() { return hexFields; }
	public String[][] getCpFormatNameMap() {    return cpFormatNameMap;  }
	/**
	 * Returns null for a name with no entry, for example "NvType_0", while "ComInputCfg_4" gives
	 * its shared (3, 106) pointer.
	 */
	public DrfPointer getDrfPointer(String cpName) { return drfMap.get(cpName); }
	protected HashMap<String, Integer> getMustReadFromDeviceMap() {    return flagsMap;  }
	protected HashMap<String, CpFormatter> getValueFormatMap() {  return valueFormatMap;  }
    /**
     * Binds the Niagara type for this class; getType returns this field.
     */
    public static final Type TYPE = Sys.loadType(BBcpVavs.class);
	
    /**
     * Converts between decimal device values and hex display text in code; getMap returns null, so
     * there is no lookup table.
     */
    public static class HexNumberTransFunc extends CpFormatter {
        protected String[][] getMap() {
            return null;
        }
        /**
         * Parses the value as a decimal long and shows lowercase hex with no prefix, so "255"
         * becomes "ff". A negative value shows its 32-bit two's complement, as formatW reads it
         * back, so "-1" becomes "ffffffff". Text that is not a decimal number throws
         * NumberFormatException.
         */
        public FormattedField formatR(String fieldName, String val) {
            long lval = Long.parseLong(val);
            // The cast keeps only the low 32 bits, so "4294967295" shows as "ffffffff" and
            // "4294967296" shows as "0".
            String str = Integer.toHexString((int)lval);
            return new FormattedField(str);
        }
        /**
         * Parses the text as hex and keeps only the low 32 bits through intValue. "ff" gives
         * "255", while "ffffffff" gives "-1". A 16-digit value above the long range throws
         * NumberFormatException.
         */
        public FormattedField formatW(String fieldName, String val) { 
            // Parsing as a long first lets eight-digit values above 7fffffff through; "1ffffffff"
            // (8589934591) also drops to its low 32 bits and gives "-1".
            String str = Integer.toString(Long.valueOf(val, 16).intValue());
            return new FormattedField(str); 
        }
    }
    
    /**
     * Reads pass the value through unchanged; on write only one field and value are rewritten.
     */
    public static class SCPTsndDelta extends CpFormatter {
        protected String[][] getMap() {
            return null;
        }
        public FormattedField formatR(String fieldName, String val) {
            return new FormattedField(val);
        }
      public FormattedField formatW(String fieldName, String val) {
         
         String str = val;
         
         // The match is on the whole field name, so a field called "Occupancy" or "occupancy_1" is
         // not changed.
         if (fieldName.equals("occupancy")) {
            // Only the exact text "0" is replaced; "00" or " 0" is written as it came.
            if (val.equals("0")) str = "ocNul";
         }
         
         return new FormattedField(str);
        }
    }
    
    /**
     * Reads and writes build the same comma-separated FormattedField with both flags true, so the
     * value's text is not changed in either direction.
     */
    public static class CSV extends CpFormatter {
        protected String[][] getMap() {
            return null;
        }
        public FormattedField formatR(String fieldName, String val) {
            return new FormattedField(val,true,true,FormattedField.SEPARATOR_COMMA); 
        }
        public FormattedField formatW(String fieldName, String val) { 
            return new FormattedField(val,true,true,FormattedField.SEPARATOR_COMMA); 
        }
    }
    
    /**
     * Read output gets the comma separator, but write uses the three-argument constructor with no
     * separator given, so the two directions are not symmetric.
     */
    public static class nviFlowOverrideMap extends CpFormatter {
        protected String[][] getMap() {
            return null;
        }
        public FormattedField formatR(String fieldName, String val) {
            return new FormattedField(val,true,true,FormattedField.SEPARATOR_COMMA); 
        }
        public FormattedField formatW(String fieldName, String val) { 
            return new FormattedField(val,true,true); 
        }
    }
    
    /**
     * Reads pass every field through with both flags true; writes differ for a single field and
     * value.
     */
    public static class ComInputCfgMap extends CpFormatter {
        protected String[][] getMap() {
            return null;
        }
        public FormattedField formatR(String fieldName, String val) {
            return new FormattedField(val,true,true); 
        }
        /**
         * The test is case sensitive, so "switch" or "Switch" keeps its text and both flags true;
         * only "SWITCH" also gets the second flag set to false.
         */
        public FormattedField formatW(String fieldName, String val) { 
            // DataSelect SWITCH is written as 'Switch'
            if (fieldName.equals("DataSelect") && val.equals("SWITCH"))
            return new FormattedField("Switch",true,false); 
            else return new FormattedField(val,true,true); 
        }
    }
    
    /**
     * Uppercases selected output values on read; writes pass every value through with both flags
     * true.
     */
    public static class VavsOutputCfgMap extends CpFormatter {
        protected String[][] getMap() {
            return null;
        }
        /**
         * Both tests must hold, and the value test is case sensitive, so "Output_1" is not matched
         * while "output_1" is. A field name only needs to contain "OutSelect", so a longer name
         * such as "OutSelect2" also qualifies.
         */
        public FormattedField formatR(String fieldName, String val) {
            // OutSelect values containing 'output' are shown in upper case
            if ( ( TextUtil.indexOf(new StringBuffer(fieldName),"OutSelect") >= 0 )
                && ( TextUtil.indexOf(new StringBuffer(val),"output") >= 0 ) ) {
                // The whole value is uppercased, so "output_2" becomes "OUTPUT_2", and that case
                // alone returns with the second flag false.
                val = TextUtil.toUpperCase(val);
            return new FormattedField(val,true,false); 
            }
            else return new FormattedField(val,true,true); 
        }
        /**
         * Writes do not undo the uppercasing done in formatR; the value is written exactly as
         * given.
         */
        public FormattedField formatW(String fieldName, String val) { 
            return new FormattedField(val,true,true); 
        }
    }
    
    /**
     * Decorates each part of a network variable type description with its own label and
     * punctuation on read, using no separator; isWritable reports false, and formatW passes values
     * through unchanged.
     */
    public static class NvTypeTransFunc extends CpFormatter {
        protected String[][] getMap() {
            return null;
        }
        public FormattedField formatR(String fieldName, String val) {
            // The exact names typeProgramID0 and typeProgramID7 are tested before the startsWith
            // test; moved after it, they would only get ":" appended. Example: ID0 "9F" gives "PID
            // 9F:", ID3 "00" gives "00:", ID7 "01" gives "01, ".
            if (fieldName.equals("typeProgramID0")) val = "PID " + val + ":";
            else if (fieldName.equals("typeProgramID7")) val+= ", ";
            else if (fieldName.startsWith("typeProgramID")) val += ":";
            else if (fieldName.equals("typeScope")) val = "Scope " + val + ", ";
            else if (fieldName.equals("typeIndex")) val = "Index " + val + ", ";
            else if (fieldName.equals("typeCategory")) return new FormattedField(val,true,true,FormattedField.SEPARATOR_NONE); 
            else if (fieldName.equals("typeLength")) val = ", " + val + " bytes, ";
            else if (fieldName.equals("scalingFactorA")) val = "A= " + val + ", ";
            else if (fieldName.equals("scalingFactorB")) val = "B= " + val + ", ";
            else if (fieldName.equals("scalingFactorC")) val = "C= " + val;
            // Any field name not matched above, apart from typeCategory which returned early with
            // both flags true, reaches here with its text unchanged and the second flag false.
            return new FormattedField(val,true,false,FormattedField.SEPARATOR_NONE); 
        }
        /**
         * Returns false, while formatW still returns its input unchanged.
         */
        public boolean isWritable() { return false; }
        public FormattedField formatW(String fieldName, String val) { 
            return new FormattedField(val);
        }
    }
    
}
