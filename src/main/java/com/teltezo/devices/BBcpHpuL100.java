/*
 * Supplies the fixed tables that the BBcpLonDevice base reads for the HpuL100 device: module and
 * LNML names, unit rows, an empty hex-field table, a five-column name map and a value formatter
 * map. Each getter returns a static table shared by every instance of the class, so editing an
 * entry changes it for all HpuL100 devices at once. OutputSignalTypeFormat, registered under
 * OutputSignalType1 to OutputSignalType7, rewrites two known read values as upper-case constants
 * and passes every write through unchanged. The static maps are filled during class loading,
 * before any instance exists to call a getter.
 */
package com.teltezo.devices;

import java.util.HashMap;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BBcpHpuL100 device class.
 *
 */
public class BBcpHpuL100 extends BBcpLonDevice {
    @Override
    public Type getType() { return TYPE; }

    /**
     * The module name "bcs" is spelled again inside the LNML base path, so renaming the module
     * means editing both strings.
     */
    protected String getBogModuleName() { return "bcs"; }
    protected String getLnmlDeviceName() { return "HpuL100"; }
    protected String getLnmlBaseName() { return "module://bcs/lnml/"; }
    
    /**
     * Returns an empty but non-null array, so code iterating it sees zero rows instead of failing
     * on null.
     */
    protected String[][] getHexFields() {
        return hexFields;
    }

    protected String[][] getUnitFields() {
        return unitFields;
    }
    
    public String[][]  getCpFormatNameMap() {
       return cpFormatMap;
    }

    public static class OutputSignalTypeFormat extends CpFormatter {
        public FormattedField formatR(String fieldName, String val) {
            boolean formatted = false;
            
            // Matching uses equals, so it is exact and case-sensitive: "analog010V" becomes
            // "ANALOG_0_10V" and "analog420Ma" becomes "ANALOG_4_20MA", while "Analog010V" or any
            // other value is returned unchanged. A null val throws NullPointerException here.
            if(val.equals("analog010V")){
                val = "ANALOG_0_10V";
                formatted = true;
            }
            else if(val.equals("analog420Ma")){
                val = "ANALOG_4_20MA";
                formatted = true;
            }
           // The two flags are formatted and its negation, so exactly one of them is true: (true,
           // false) for a rewritten value and (false, true) for one left as is.
           return new FormattedField(val, formatted, !formatted);
        }

        /**
         * Writes never translate back, so a value read as "ANALOG_0_10V" is passed on unchanged if
         * written.
         */
        public FormattedField formatW(String fieldName, String val) {
            return new FormattedField(val, false, true);
        }
        
        protected String[][] getMap() {
            return null;
        }    
    }
    
    protected HashMap<String, OutputSignalTypeFormat> getValueFormatMap() {
        return valueFormatMap;
    }
    
    /**
     * Each row holds five strings read through getCpFormatNameMap; all three rows here use "0" in
     * the third column and "*" in the last two.
     */
    private static String[][] cpFormatMap = {        
        {"MinRng",        "MinRnge",           "0",   "*", "*"},
        {"MaxRng",        "MaxRnge",           "0",   "*", "*"},
        {"OverValue",     "OvrValue",          "0",   "*", "*"}
    };
    
    /**
     * Rows are unit text, then two names. SndDelta2 to SndDelta7 each appear three times with
     * tempF, tempP and temp as the third name, so only the pair of names tells the rows apart.
     * Limits use the unit "celsius" while offsets, deltas and dead bands use "celsius degrees",
     * and these are different strings.
     */
    private static final String[][] unitFields = {
        {"celsius degrees", "SpaceTempAlarm",     "Delta"},
        {"celsius degrees", "Offset1",            "tempF"},
        {"celsius degrees", "Offset2",            "tempF"},
        {"celsius degrees", "Offset3",            "tempF"},
        {"celsius degrees", "Offset4",            "tempF"},
        {"celsius degrees", "Offset5",            "tempF"},
        {"celsius degrees", "Offset6",            "tempF"},
        {"celsius degrees", "SndDelta2",          "tempF"},
        {"celsius degrees", "SndDelta3",          "tempF"},
        {"celsius degrees", "SndDelta4",          "tempF"},
        {"celsius degrees", "SndDelta5",          "tempF"},
        {"celsius degrees", "SndDelta6",          "tempF"},
        {"celsius degrees", "SndDelta7",          "tempF"},
        {"celsius degrees", "SndDelta2",          "tempP"},
        {"celsius degrees", "SndDelta3",          "tempP"},
        {"celsius degrees", "SndDelta4",          "tempP"},
        {"celsius degrees", "SndDelta5",          "tempP"},
        {"celsius degrees", "SndDelta6",          "tempP"},
        {"celsius degrees", "SndDelta7",          "tempP"},
        {"celsius degrees", "SndDelta2",          "temp"},
        {"celsius degrees", "SndDelta3",          "temp"},
        {"celsius degrees", "SndDelta4",          "temp"},
        {"celsius degrees", "SndDelta5",          "temp"},
        {"celsius degrees", "SndDelta6",          "temp"},
        {"celsius degrees", "SndDelta7",          "temp"},
        {"celsius degrees", "SpaceTempPIDparam",  "DeadBand"},
        {"celsius degrees", "DischargeTempPIDparam","DeadBand"},
        {"celsius",         "SupplyTempAlarm",    "LoLimit"},
        {"celsius",         "SupplyTempAlarm",    "HiLimit"},
        {"percent per degree celsius", "SpaceTempPIDparam", "ProportionalGain"},
        {"percent per degree celsius", "SpaceTempPIDparam", "IntegralGain"},
        {"percent per degree celsius", "SpaceTempPIDparam", "DerivativeGain"},
        {"percent per degree celsius", "DischargeTempPIDparam", "ProportionalGain"},
        {"percent per degree celsius", "DischargeTempPIDparam", "IntegralGain"},
        {"percent per degree celsius", "DischargeTempPIDparam", "DerivativeGain"}    
    };
    
    private static final String[][] hexFields = new String[0][];

    /**
     * Declared with its initializer before the static block, so the map already exists when the
     * block fills it. Each of the seven keys gets its own formatter object.
     */
    private static HashMap<String, OutputSignalTypeFormat> valueFormatMap = new HashMap<String, OutputSignalTypeFormat>();
    static {        
        valueFormatMap.put("OutputSignalType1", new OutputSignalTypeFormat());
        valueFormatMap.put("OutputSignalType2", new OutputSignalTypeFormat());
        valueFormatMap.put("OutputSignalType3", new OutputSignalTypeFormat());
        valueFormatMap.put("OutputSignalType4", new OutputSignalTypeFormat());        
        valueFormatMap.put("OutputSignalType5", new OutputSignalTypeFormat());        
        valueFormatMap.put("OutputSignalType6", new OutputSignalTypeFormat());        
        valueFormatMap.put("OutputSignalType7", new OutputSignalTypeFormat());        
    }
    
//////////////////////////////////////////////////////////////////
// Type
//////////////////////////////////////////////////////////////////
   
    public static final Type TYPE = Sys.loadType(BBcpHpuL100.class);
}
