/*
 * Supplies the fixed tables that the BBcpLonDevice base reads for the Pfcu device, together with
 * four formatter classes that rewrite values as they pass between device and station. The same
 * indexed names tie the tables together: UsedModules_0 to _5 and LearnedModules_0 to _11 appear in
 * hexFields, drfMap and valueFormatMap (with HexNumberTransFunc), and the LearnedModules names
 * also appear in flagsMap. ComInputCfg_n and PfcuOutputCfg_n appear in unitFields and
 * valueFormatMap. All tables are static and shared by every instance, and the static block fills
 * the three maps during class loading. Adding a module or channel slot therefore means adding its
 * name to each table that lists its siblings.
 */
package com.teltezo.devices;

import java.util.HashMap;

import javax.baja.nre.util.TextUtil;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BBcpPfcu device class.
 *
 */
public class BBcpPfcu extends BBcpLonDevice {
    
//////////////////////////////////////////////////////////////////
// Type
//////////////////////////////////////////////////////////////////

    public Type getType() { return TYPE; }

    /**
     * The module name "bcs" is spelled again inside the LNML base path, so both strings have to
     * change together.
     */
    protected String getBogModuleName() { return "bcs"; }
    protected String getLnmlDeviceName() { return "Pfcu"; }
    protected String getLnmlBaseName() { return "module://bcs/lnml/"; }
    
    public static final Type TYPE = Sys.loadType(BBcpPfcu.class);
    /**
     * Each row pairs an indexed name with a second name shared by its group: the six UsedModules
     * slots share usedComModule and the twelve LearnedModules slots share learnedComModule. Each
     * first-column name also has a HexNumberTransFunc in valueFormatMap and an entry in drfMap.
     */
    private static final String[][] hexFields = {
        {"UsedModules_0","usedComModule"},{"UsedModules_1","usedComModule"},{"UsedModules_2","usedComModule"},{"UsedModules_3","usedComModule"},{"UsedModules_4","usedComModule"},{"UsedModules_5","usedComModule"},
        {"LearnedModules_0","learnedComModule"},{"LearnedModules_1","learnedComModule"},{"LearnedModules_2","learnedComModule"},{"LearnedModules_3","learnedComModule"},{"LearnedModules_4","learnedComModule"},{"LearnedModules_5","learnedComModule"},
        {"LearnedModules_6","learnedComModule"},{"LearnedModules_7","learnedComModule"},{"LearnedModules_8","learnedComModule"},{"LearnedModules_9","learnedComModule"},{"LearnedModules_10","learnedComModule"},{"LearnedModules_11","learnedComModule"}
    };
    
    /**
     * Rows are unit text followed by a group name and a field name. Each of the eight ComInputCfg
     * groups gets Offset, MinRange and MaxRange in "celsius degrees", and each of the eight
     * PfcuOutputCfg groups gets MinPulseOn and MinPulseOff in "second". Alarm limits use "celsius"
     * and alarm deltas use "celsius degrees", and these are distinct strings.
     */
    private static final String[][] unitFields = {
        {"celsius degrees", "ComInputCfg_0","Offset"},
        {"celsius degrees", "ComInputCfg_1","Offset"},
        {"celsius degrees", "ComInputCfg_2","Offset"},
        {"celsius degrees", "ComInputCfg_3","Offset"},
        {"celsius degrees", "ComInputCfg_4","Offset"},
        {"celsius degrees", "ComInputCfg_5","Offset"},
        {"celsius degrees", "ComInputCfg_6","Offset"},
        {"celsius degrees", "ComInputCfg_7","Offset"},
        {"celsius degrees", "ComInputCfg_0","MinRange"},
        {"celsius degrees", "ComInputCfg_1","MinRange"},
        {"celsius degrees", "ComInputCfg_2","MinRange"},
        {"celsius degrees", "ComInputCfg_3","MinRange"},
        {"celsius degrees", "ComInputCfg_4","MinRange"},
        {"celsius degrees", "ComInputCfg_5","MinRange"},
        {"celsius degrees", "ComInputCfg_6","MinRange"},
        {"celsius degrees", "ComInputCfg_7","MinRange"},
        {"celsius degrees", "ComInputCfg_0","MaxRange"},
        {"celsius degrees", "ComInputCfg_1","MaxRange"},
        {"celsius degrees", "ComInputCfg_2","MaxRange"},
        {"celsius degrees", "ComInputCfg_3","MaxRange"},
        {"celsius degrees", "ComInputCfg_4","MaxRange"},
        {"celsius degrees", "ComInputCfg_5","MaxRange"},
        {"celsius degrees", "ComInputCfg_6","MaxRange"},
        {"celsius degrees", "ComInputCfg_7","MaxRange"},
        {"second",          "HumidityAlarm", "Delay"},
        {"second",          "SpaceTempAlarm","Delay"},
        {"celsius degrees", "SpaceTempAlarm", "Delta"},
        {"second",          "SupplyTempAlarm","Delay"},
        {"celsius",         "SupplyTempAlarm","LoLimit"},
        {"celsius",         "SupplyTempAlarm","HiLimit"},
        {"second",          "ReturnTempAlarm","Delay"},
        {"celsius degrees", "ReturnTempAlarm", "Delta"},
        {"percent per degree celsius", "SpaceTempPID", "ProportionalGain"},
        {"percent per degree celsius", "SpaceTempPID", "IntegralGain"},
        {"percent per degree celsius", "SpaceTempPID", "DerivativeGain"},
        {"celsius degrees", "SpaceTempPID", "DeadBand"},
        {"percent per degree celsius", "DischTempPID", "ProportionalGain"},
        {"percent per degree celsius", "DischTempPID", "IntegralGain"},
        {"percent per degree celsius", "DischTempPID", "DerivativeGain"},
        {"celsius degrees", "DischTempPID", "DeadBand"},
        {"percent", "MinFanSpeedInHeating", "minFanSpeedInHeating"},
        {"minute", "FanOffDelay", "fanOffDelay"},
        {"second", "PfcuOutputCfg_0", "MinPulseOn"},
        {"second", "PfcuOutputCfg_0", "MinPulseOff"},
        {"second", "PfcuOutputCfg_1", "MinPulseOn"},
        {"second", "PfcuOutputCfg_1", "MinPulseOff"},
        {"second", "PfcuOutputCfg_2", "MinPulseOn"},
        {"second", "PfcuOutputCfg_2", "MinPulseOff"},
        {"second", "PfcuOutputCfg_3", "MinPulseOn"},
        {"second", "PfcuOutputCfg_3", "MinPulseOff"},
        {"second", "PfcuOutputCfg_4", "MinPulseOn"},
        {"second", "PfcuOutputCfg_4", "MinPulseOff"},
        {"second", "PfcuOutputCfg_5", "MinPulseOn"},
        {"second", "PfcuOutputCfg_5", "MinPulseOff"},
        {"second", "PfcuOutputCfg_6", "MinPulseOn"},
        {"second", "PfcuOutputCfg_6", "MinPulseOff"},
        {"second", "PfcuOutputCfg_7", "MinPulseOn"},
        {"second", "PfcuOutputCfg_7", "MinPulseOff"},
        {"minute","PrimToSecDelay", "primToSecDelay"},
        {"celsius degrees","PrimToSecHyst", "primToSecHyst"}        
        
    };
    protected String[][] getUnitFields() {
        return unitFields;
    }

    protected String[][] getHexFields() {
        return hexFields;
    }
    
    /**
     * Each row holds five strings. Three values occur in the third column, and each fixes a
     * pattern checked across every row: "0" rows leave both later columns "*", "100" rows leave
     * the fourth column "*" and fill the fifth (mostly a second-column name plus "#US"), and "110"
     * rows name a type in both. Several first-column keys can share one second-column name, as
     * SndDelta1_0, SndDelta1_1 and SndDelta1_2 all do with "SndDelta".
     */
    private static final String[][] cpFormatNameMap = {        
        {"MinRng",                      "MinRnge",                  "0",        "*",                "*"},
        {"MaxRng",                      "MaxRnge",                  "0",        "*",                "*"},
        {"OverValue",                   "OvrValue",                 "100",      "*",                "SNVT_switch"},
        {"MinOutTm",                    "MinSendTime",              "0",        "*",                "*"},
        {"ValidOutSigTypes",            "ValidOutputSignalTypes",   "0",        "*",                "*"},
        {"ValidInSigTypes",             "ValidInputSignalTypes",    "0",        "*",                "*"},
        {"InSigInterpret",              "InputSignalInterpretation","0",        "*",                "*"},
        {"Default_",                    "defOutput",                "0",        "*",                "*"},
        {"OffsetFixFmt",                "Offset",                   "0",        "*",               "*"},
        {"nciSetPts",                   "SetPnts",                  "100",      "*",               "SetPnts#US"},
        {"MinDeltaTemp",                "MinDeltaTemp",             "100",      "*",               "MinDeltaTemp#US"},
        {"SpaceTempAlarm",              "SpaceTempAlarm",           "100",      "*",               "SpaceTempAlarm#US"},
        {"SndDelta1_0",                 "SndDelta",                 "110",      "SNVT_flow",       "SNVT_flow#US"},
        {"SndDelta1_1",                 "SndDelta",                 "110",      "SNVT_flow",       "SNVT_flow#US"},
        {"SndDelta1_2",                 "SndDelta",                 "110",      "SNVT_lev_percent","SNVT_lev_percent"},
        {"MaxDischTempHeatSP",          "MaxDischargeAirHeatingSetpoint","100", "*",               "MaxDischargeAirHeatingSetpoint#US"},
        {"MinDischTempHeatSP",          "MinDischargeAirHeatingSetpoint","100", "*",               "MinDischargeAirHeatingSetpoint#US"},
        {"MinDischTempCoolSP",          "MinDischargeAirCoolingSetpoint","100", "*",               "MinDischargeAirCoolingSetpoint#US"},
        {"HeatMaxOutdoorTemp",          "HeatMaxOutdoorTemp",       "100",      "*",               "HeatMaxOutdoorTemp#US"},
        {"CoolMinOutdoorTemp",          "CoolMinOutdoorTemp",       "100",      "*",               "CoolMinOutdoorTemp#US"},
        {"SpaceTempPID",                "SpaceTempPIDparam",        "100",      "*",               "SpaceTempPIDparam#US"},
        {"DischTempPID",                "DischargeTempPIDparam",    "100",      "*",               "DischargeTempPIDparam#US"},
        {"HumidityPID",                 "HumidityPIDparam",         "0",        "*",               "*"},
        {"ReturnTempAlarm",             "ReturnTempAlarm",          "100",      "*",               "ReturnTempAlarm#US"},
        {"SupplyTempAlarm",             "SupplyTempAlarm",          "100",      "*",               "SupplyTempAlarm#US"},
        {"PrimToSecHyst",               "PrimToSecHyst",            "100",      "*",               "PrimToSecHyst#US"},
        {"HeatPumpHeatMinOutdoorTemp",  "HeatPumpHeatMinOutdoorTemp","100",     "*",               "HeatPumpHeatMinOutdoorTemp#US"},
        {"BoosterHeatCtrl",             "BoosterHeatCtrl",          "100",      "*",               "BoosterHeatCtrl#US"},
        {"OptStartTime",                "OptimumStartTime",         "0",        "*",               "*"},
        {"OptStopTime",                 "OptimumStopTime",          "0",        "*",               "*"},
        {"HumidityLevelSp",             "HumidityLevelSetpoint",    "0",        "*",               "*"},
        {"HumidifyMaxOatdoorTemp",      "HumMaxOutdoorTemp",        "100",      "*",               "HumMaxOutdoorTemp#US"},
        {"DehumidCoolAmount",           "DehumidCoolingAmount",     "0",        "*",               "*"},
        {"FanAlwaysOnInOcc",            "FanAlwaysOnInOccMode",     "0",        "*",               "*"},
        {"UsedModules",                 "UsedComModule",            "0",        "*",               "*"},
        {"PFCUstate",                   "PFCUstate",                "110",      "UNVT_pfcu_state", "UNVT_pfcu_state"},
        {"PFCUalarm",                   "PFCUalarm",                "110",      "UNVT_pfcu_alarms","UNVT_pfcu_alarms"}
    };

    public String[][]  getCpFormatNameMap() {
       return cpFormatNameMap;
    }
    
    // Arrays and Classes for handling CP additional formatting.
    private static HashMap<String, CpFormatter> valueFormatMap = new HashMap<String, CpFormatter>();
    /**
     * Reads always pass the value through with both flags true. Writes change exactly one case,
     * described below.
     */
    public static class ComInputCfgMap extends CpFormatter {
        public FormattedField formatR(String fieldName, String val) {
            return new FormattedField(val, true, true);
        }

        public FormattedField formatW(String fieldName, String val) {
            // Both tests use exact, case-sensitive equals: field "DataSelect" with value "SWITCH"
            // is written as "Switch" with flags (true, false). "Switch" itself, or "SWITCH" under
            // any other field name, stays as is with (true, true). A null fieldName throws
            // NullPointerException, while val is tested only once the field name has matched.
            if(fieldName.equals("DataSelect") && val.equals("SWITCH")){
                val = "Switch";
                return new FormattedField(val, true, false);
            } 
            else {
                return new FormattedField(val, true, true);
            }
        }
        
        protected String[][] getMap() {
            return null;
        }
    };
    /**
     * Reads turn a decimal string into lowercase hex, so "255" becomes "ff". A negative value
     * comes out as 8 digits of two's complement, as writes read it back, so "-1" becomes
     * "ffffffff". Input that does not parse, or null, throws NumberFormatException.
     */
    public static class HexNumberTransFunc extends CpFormatter {
        /**
         * The cast keeps only the low 32 bits of the parsed long, so "4294967296" reads as "0" and
         * "4294967295" reads as "ffffffff".
         */
        public FormattedField formatR(String fieldName, String val) {
            long lval = Long.parseLong(val);
            String str = Integer.toHexString((int)lval);
            return new FormattedField(str);
        }

        public FormattedField formatW(String fieldName, String val) {
            // The hex text is parsed as a long and then cut to an int, so "ff" gives "255", "FF"
            // gives the same, and "ffffffff" gives "-1".
            String str = Integer.toString(Long.valueOf(val, 16).intValue());
            return new FormattedField(str);
        }
        
        protected String[][] getMap() {
            return null;
        }
    };
    /**
     * Reads change only OutSelect fields whose value contains "output"; every other field and
     * every write passes through with both flags true.
     */
    public static class PfcuOutputCfgMap extends CpFormatter {
        public FormattedField formatR(String fieldName, String val) {
            // Both conditions must hold. A fieldName containing "OutSelect" with value "output1"
            // is read as "OUTPUT1" and returned with flags (true, false). The same value under a
            // field without "OutSelect" is left unchanged.
            if ((TextUtil.indexOf(new StringBuffer(fieldName), "OutSelect")) >= 0 &&
                    (TextUtil.indexOf(new StringBuffer(val), "output") >= 0)) {
                
                val = TextUtil.toUpperCase(val);
                
                return new FormattedField(val, true, false);
            } else {
                return new FormattedField(val, true, true);
            }
        }

        public FormattedField formatW(String fieldName, String val) {
            return new FormattedField(val, true, true);
        }
        
        protected String[][] getMap() {
            return null;
        }    
    }
    /**
     * Reads turn the separate parts of a type record into labelled fragments with their
     * punctuation built in. Every returned field carries SEPARATOR_NONE, and the class reports
     * itself not writable.
     */
    public static class NvTypeTransFunc extends CpFormatter {
         public FormattedField formatR(String fieldName, String val) {
          
            // The exact checks for typeProgramID0 and typeProgramID7 must come before the
            // startsWith branch, or those two fields would only get ":" added. With the order as
            // it stands, typeProgramID0 "90" gives "PID 90:", typeProgramID3 "0A" gives "0A:", and
            // typeProgramID7 "01" gives "01, ".
            if (fieldName.equals("typeProgramID0")) {
                val = "PID " + val + ":";
            } else if (fieldName.equals("typeProgramID7")) {
                val += ", ";
            } else if (fieldName.startsWith("typeProgramID")) {
                val += ":";
            } else if (fieldName.equals("typeScope")) {
                val = "Scope " + val + ", ";
            } else if (fieldName.equals("typeIndex")) {
                val = "Index " + val + ", ";
            } else if (fieldName.equals("typeCategory")) {
                // typeCategory is the only case that returns early, keeping its value unchanged
                // with flags (true, true) instead of the (true, false) used for the other fields.
                return new FormattedField(val, true, true, FormattedField.SEPARATOR_NONE);
            } else if (fieldName.equals("typeLength")) {
                val = ", " + val + " bytes, ";
            } else if (fieldName.equals("scalingFactorA")) {
                val = "A= " + val + ", ";
            } else if (fieldName.equals("scalingFactorB")) {
                val = "B= " + val + ", ";
            } else if (fieldName.equals("scalingFactorC")){
                val ="C= " + val;
            }
            // Field names matched by no branch fall through unchanged but still get (true, false)
            // and SEPARATOR_NONE. For example typeLength "2" becomes ", 2 bytes, " and
            // scalingFactorC "0" becomes "C= 0" with no trailing comma.
            return new FormattedField(val, true, false, FormattedField.SEPARATOR_NONE);
        }

        public FormattedField formatW(String fieldName, String val) {
        	return new FormattedField(val);
        }
        
        /**
         * Returns false for every field, whatever formatW would produce.
         */
        public boolean isWritable(){
        	return false;
        }

        protected String[][] getMap() {
            return null;
        }
    }
    
    /**
     * Holds eighteen entries: each UsedModules slot maps to its own DrfPointer(3, 108) and each
     * LearnedModules slot to its own DrfPointer(3, 104), so slots in a group differ only by key.
     */
    private static HashMap<String, DrfPointer> drfMap = new HashMap<String, DrfPointer>();
    /**
     * Returns null for any name not in drfMap, including null, since no null key is ever stored.
     */
    public DrfPointer getDrfPointer(String cpName) {
        return drfMap.get(cpName);
    }

    /**
     * Only the twelve LearnedModules names are keys, each mapped to 0; no UsedModules name
     * appears, so a lookup for those returns null.
     */
    private static HashMap<String, Integer> flagsMap = new HashMap<String, Integer>();
    protected HashMap<String, Integer> getMustReadFromDeviceMap() {
        return flagsMap;
    }    
    
    protected HashMap<String, CpFormatter> getValueFormatMap() {
        return valueFormatMap;
    }

    static {      
        // The three maps are declared with their initializers earlier in the class than this
        // block, so they already exist when it runs. Moving a declaration below the block would
        // make its initializer replace the filled map with an empty one.
        drfMap.put("UsedModules_0",         new DrfPointer(3, 108));
        drfMap.put("UsedModules_1",         new DrfPointer(3, 108));
        drfMap.put("UsedModules_2",         new DrfPointer(3, 108));
        drfMap.put("UsedModules_3",         new DrfPointer(3, 108));
        drfMap.put("UsedModules_4",         new DrfPointer(3, 108));
        drfMap.put("UsedModules_5",         new DrfPointer(3, 108));
        
        drfMap.put("LearnedModules_0",      new DrfPointer(3, 104));
        drfMap.put("LearnedModules_1",      new DrfPointer(3, 104));
        drfMap.put("LearnedModules_2",      new DrfPointer(3, 104));
        drfMap.put("LearnedModules_3",      new DrfPointer(3, 104));
        drfMap.put("LearnedModules_4",      new DrfPointer(3, 104));
        drfMap.put("LearnedModules_5",      new DrfPointer(3, 104));
        drfMap.put("LearnedModules_6",      new DrfPointer(3, 104));
        drfMap.put("LearnedModules_7",      new DrfPointer(3, 104));
        drfMap.put("LearnedModules_8",      new DrfPointer(3, 104));
        drfMap.put("LearnedModules_9",      new DrfPointer(3, 104));
        drfMap.put("LearnedModules_10",     new DrfPointer(3, 104));
        drfMap.put("LearnedModules_11",     new DrfPointer(3, 104));
        
        // Each key gets a new formatter object, although the formatters keep no state between
        // calls.
        valueFormatMap.put("ComInputCfg_0", new ComInputCfgMap());
        valueFormatMap.put("ComInputCfg_1", new ComInputCfgMap());
        valueFormatMap.put("ComInputCfg_2", new ComInputCfgMap());
        valueFormatMap.put("ComInputCfg_3", new ComInputCfgMap());
        valueFormatMap.put("ComInputCfg_4", new ComInputCfgMap());
        valueFormatMap.put("ComInputCfg_5", new ComInputCfgMap());
        valueFormatMap.put("ComInputCfg_6", new ComInputCfgMap());        
        valueFormatMap.put("ComInputCfg_7", new ComInputCfgMap());

        // These keys match the hexFields and drfMap names exactly, so a slot added to one table
        // needs the same name here.
        valueFormatMap.put("UsedModules_0", new HexNumberTransFunc());
        valueFormatMap.put("UsedModules_1", new HexNumberTransFunc());
        valueFormatMap.put("UsedModules_2", new HexNumberTransFunc());
        valueFormatMap.put("UsedModules_3", new HexNumberTransFunc());
        valueFormatMap.put("UsedModules_4", new HexNumberTransFunc());        
        valueFormatMap.put("UsedModules_5", new HexNumberTransFunc());
        
        valueFormatMap.put("LearnedModules_0",  new HexNumberTransFunc());
        valueFormatMap.put("LearnedModules_1",  new HexNumberTransFunc());
        valueFormatMap.put("LearnedModules_2",  new HexNumberTransFunc());
        valueFormatMap.put("LearnedModules_3",  new HexNumberTransFunc());
        valueFormatMap.put("LearnedModules_4",  new HexNumberTransFunc());
        valueFormatMap.put("LearnedModules_5",  new HexNumberTransFunc());
        valueFormatMap.put("LearnedModules_6",  new HexNumberTransFunc());
        valueFormatMap.put("LearnedModules_7",  new HexNumberTransFunc());
        valueFormatMap.put("LearnedModules_8",  new HexNumberTransFunc());
        valueFormatMap.put("LearnedModules_9",  new HexNumberTransFunc());
        valueFormatMap.put("LearnedModules_10", new HexNumberTransFunc());
        valueFormatMap.put("LearnedModules_11", new HexNumberTransFunc());
        
        valueFormatMap.put("PfcuOutputCfg_0",   new PfcuOutputCfgMap());
        valueFormatMap.put("PfcuOutputCfg_1",   new PfcuOutputCfgMap());
        valueFormatMap.put("PfcuOutputCfg_2",   new PfcuOutputCfgMap());
        valueFormatMap.put("PfcuOutputCfg_3",   new PfcuOutputCfgMap());
        valueFormatMap.put("PfcuOutputCfg_4",   new PfcuOutputCfgMap());        
        valueFormatMap.put("PfcuOutputCfg_5",   new PfcuOutputCfgMap());        
        valueFormatMap.put("PfcuOutputCfg_6",   new PfcuOutputCfgMap());        
        valueFormatMap.put("PfcuOutputCfg_7",   new PfcuOutputCfgMap());        
        
        // NvType1 and NvType2_0 to NvType2_5 make seven keys that share the type-record
        // formatting.
        valueFormatMap.put("NvType1",           new NvTypeTransFunc());
        valueFormatMap.put("NvType2_0",         new NvTypeTransFunc());
        valueFormatMap.put("NvType2_1",         new NvTypeTransFunc());
        valueFormatMap.put("NvType2_2",         new NvTypeTransFunc());
        valueFormatMap.put("NvType2_3",         new NvTypeTransFunc());
        valueFormatMap.put("NvType2_4",         new NvTypeTransFunc());        
        valueFormatMap.put("NvType2_5",         new NvTypeTransFunc());        
        
        // Keys match the LearnedModules slots in hexFields and drfMap; a new slot is left out of
        // this map unless its name is added here.
        flagsMap.put("LearnedModules_0",        new Integer(0));
        flagsMap.put("LearnedModules_1",        new Integer(0));
        flagsMap.put("LearnedModules_2",        new Integer(0));
        flagsMap.put("LearnedModules_3",        new Integer(0));
        flagsMap.put("LearnedModules_4",        new Integer(0));
        flagsMap.put("LearnedModules_5",        new Integer(0));
        flagsMap.put("LearnedModules_6",        new Integer(0));
        flagsMap.put("LearnedModules_7",        new Integer(0));
        flagsMap.put("LearnedModules_8",        new Integer(0));
        flagsMap.put("LearnedModules_9",        new Integer(0));
        flagsMap.put("LearnedModules_10",       new Integer(0));
        flagsMap.put("LearnedModules_11",       new Integer(0));
    }
}
