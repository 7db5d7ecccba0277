/*
 * Supplies the per-device tables that BBcpStatFcZn hands to its BBcpStat200 base class through
 * overridden getters. These are a unit table, a five-column format name table, pointer and
 * must-read maps keyed by network variable name, and two value formatters. The formatters turn
 * device field values into upper-case underscore constants on read and, for some fields, turn them
 * back on write. All tables are static and filled once when the class loads, so every instance
 * shares them.
 */
package com.teltezo.devices;

import java.util.HashMap;
import java.util.logging.Logger;

import javax.baja.nre.util.TextUtil;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBcpStatFcZn extends BBcpStat200 {
    public static final Logger log = Logger.getLogger("bcs.devices");

    @Override
    public Type getType() {
        return TYPE;
    }

    /**
     * Device name returned to the base class; getLnmlBaseName supplies the module path, which the
     * other device classes in this package also return.
     */
    protected String getLnmlDeviceName() {
        return "StatFcZn";
    }
    protected String getLnmlBaseName() {
        return "module://bcs/lnml/";
    }

    /**
     * Type registered with the Baja runtime by Sys.loadType and returned by getType.
     */
    public static final Type TYPE = Sys.loadType(BBcpStatFcZn.class);

    /**
     * Each row is {unit name, property, field}: absolute temperature limits get celsius, while the
     * deadband and calibration differences get celsius degrees.
     */
    private static final String[][] unitFields = { { "celsius", "nciGenOpts", "HeatMax" },
            { "celsius", "nciGenOpts", "CoolMin" }, { "celsius degrees", "nciGenOpts", "Deadband" },
            { "celsius degrees", "nciGenOpts", "CalibRS" } };

    /**
     * Formatter for nciGenOpts: di1, di2 and aiDi3 values map both ways, but Reheat maps only on
     * read, so a Reheat value is written back unchanged. The last two FormattedField arguments are
     * true, false when a mapping applied and true, true on the pass-through path.
     */
    private static class nciGenOptsMap extends CpFormatter {
        @Override
        public FormattedField formatR(String fieldName, String val) {
            String str = new String();
            // Example: elec2Stage gains an underscore before S in the first loop (elec2_Stage) and
            // one before the digit run in the second (elec_2_Stage), then upper-cases to
            // ELEC_2_STAGE.
            if (fieldName.equals("Reheat")) {
                // Split camel case and digit runs with underscores, then upper-case
                StringBuffer strBuf = new StringBuffer(val);
                int len = strBuf.length();
                for (int i = 0; i < len; i++) {
                    if (i > 0) {
                        char c = strBuf.charAt(i);
                        if (('A' <= c) && (c <= 'Z')) {
                            // The index steps past the inserted underscore so the same capital is
                            // not seen again on the next pass; without the i++ the loop would keep
                            // inserting underscores forever. Index 0 is excluded, so a leading
                            // capital gets no underscore.
                            strBuf.insert(i, '_');
                            i++;
                            len++;
                        }
                    }
                }
                // Marks that the previous character was a digit, so a run such as 12 gets a single
                // underscore before it rather than one per digit.
                boolean parsingNumber = false;
                len = strBuf.length();
                for (int i = 0; i < len; i++) {
                    char c = strBuf.charAt(i);
                    if (('0' <= c) && (c <= '9')) {
                        if (!parsingNumber) {
                            parsingNumber = true;
                            strBuf.insert(i, '_');
                            i++;
                            len++;
                        }
                    }
                    else
                        parsingNumber = false;
                }
                str = TextUtil.toUpperCase(strBuf.substring(0));
                return new FormattedField(str, true, false);
            }
            // When the field name matches but the value does not, such as an unlisted di1 value,
            // control falls through to the pass-through return at the end.
            if (fieldName.equals("di1")) {
                if (val.equals("remNsb")) {
                    str = "REM_NIGHT_SETBACK";
                    return new FormattedField(str, true, false);
                }
                if (val.equals("motionNc")) {
                    str = "MOTION_SENSOR_NC";
                    return new FormattedField(str, true, false);
                }
                if (val.equals("motionNo")) {
                    str = "MOTION_SENSOR_NO";
                    return new FormattedField(str, true, false);
                }
                if (val.equals("window")) {
                    str = "WINDOW_CONTACT";
                    return new FormattedField(str, true, false);
                }
            } else if (fieldName.equals("di2")) {
                if (val.equals("doorDry")) {
                    str = "DOOR_CONTACT";
                    return new FormattedField(str, true, false);
                }
                // These three values are upper-cased as they are; formatW lower-cases them, so
                // OVERRIDE round-trips to override.
                if (val.equals("override") || val.equals("filter") || val.equals("service")) {
                    str = TextUtil.toUpperCase(val);
                    return new FormattedField(str, true, false);
                }
            } else if (fieldName.equals("aiDi3")) {
                if (val.equals("cocNh")) {
                    str = "CHG_OVER_NORM_HEAT";
                    return new FormattedField(str, true, false);
                }
                if (val.equals("cocNc")) {
                    str = "CHG_OVER_NORM_COOL";
                    return new FormattedField(str, true, false);
                }
                if (val.equals("cos")) {
                    str = "CHANGE_OVER_SENSOR";
                    return new FormattedField(str, true, false);
                }
                if (val.equals("ss")) {
                    str = "SUPPLY_AIR_SENSOR";
                    return new FormattedField(str, true, false);
                }
            }
            // Unknown field names and unmapped values come back unchanged.
            return new FormattedField(val, true, true);
        }

        @Override
        public FormattedField formatW(String fieldName, String val) {
            // Inverse of formatR for di1, di2 and aiDi3: every constant that formatR produces for
            // those fields maps back to the same device value.
            String str = new String();
            if (fieldName.equals("di1")) {
                if (val.equals("REM_NIGHT_SETBACK")) {
                    str = "remNsb";
                    return new FormattedField(str, true, false);
                }
                if (val.equals("MOTION_SENSOR_NC")) {
                    str = "motionNc";
                    return new FormattedField(str, true, false);
                }
                if (val.equals("MOTION_SENSOR_NO")) {
                    str = "motionNo";
                    return new FormattedField(str, true, false);
                }
                if (val.equals("WINDOW_CONTACT")) {
                    str = "window";
                    return new FormattedField(str, true, false);
                }
            } else if (fieldName.equals("di2")) {
                if (val.equals("DOOR_CONTACT")) {
                    str = "doorDry";
                    return new FormattedField(str, true, false);
                }
                if (val.equals("OVERRIDE") || val.equals("FILTER") || val.equals("SERVICE")) {
                    str = TextUtil.toLowerCase(val);
                    return new FormattedField(str, true, false);
                }
            } else if (fieldName.equals("aiDi3")) {
                if (val.equals("CHG_OVER_NORM_HEAT")) {
                    str = "cocNh";
                    return new FormattedField(str, true, false);
                }
                if (val.equals("CHG_OVER_NORM_COOL")) {
                    str = "cocNc";
                    return new FormattedField(str, true, false);
                }
                if (val.equals("CHANGE_OVER_SENSOR")) {
                    str = "cos";
                    return new FormattedField(str, true, false);
                }
                if (val.equals("SUPPLY_AIR_SENSOR")) {
                    str = "ss";
                    return new FormattedField(str, true, false);
                }
            }
            return new FormattedField(val, true, true);
        }

        /**
         * No lookup table; all translation is coded in formatR and formatW.
         */
        @Override
        protected String[][] getMap() {
            return null;
        }
    }

    /**
     * Only thermostatModel is changed, and only on read: underscores are removed and the rest is
     * upper-cased, so ab_12 reads as AB12, while writes pass through untouched.
     */
    private static class nciSccModelMap extends CpFormatter {

        @Override
        public FormattedField formatR(String fieldName, String val) {
            if (fieldName.equals("thermostatModel")) {
                val = TextUtil.replace(val, "_", "");
                val = TextUtil.toUpperCase(val);
                return new FormattedField(val, true, false);
            }
            return new FormattedField(val, true, true);
        }

        @Override
        public FormattedField formatW(String fieldName, String val) {
            return new FormattedField(val, true, true);
        }

        @Override
        protected String[][] getMap() {
            return null;
        }

    }

    /**
     * Rows are keyed by the network variable name in the first column; the same names key drfMap,
     * which also holds nvoSccStatus with no row here.
     */
    private static final String[][] cpFormatNameMap = { { "nciSetPts", "SetPnts", "100", "*", "SetPnts#US" },
            { "nciRHmodel", "RhModel", "0", "*", "UCPTrhModel" },
            { "nciGenOpts", "UCPTgenOpts2", "110", "*", "UCPTgenOpts2#US" },
            { "nciSccModel", "ModelInfo2", "0", "*", "UCPTmodelInfo2" },
            { "nciHvacType", "HvacType", "0", "*", "*" }, { "nciSndHrtBt", "MaxSendTime", "0", "*", "*" },
            { "nciMinOutTm", "MinSendTime", "0", "*", "*" }, { "nciRcvHrtBt", "MaxRcvTime", "0", "*", "*" },
            { "nciMajVer", "ObjMajVer", "0", "*", "*" }, { "nciMinVer", "ObjMinVer", "0", "*", "*" } };

    /**
     * Only nciGenOpts and nciSccModel get value formatters.
     */
    private static HashMap<String, CpFormatter> valueFormatMap = new HashMap<String, CpFormatter>();

    /**
     * DrfPointer for each network variable name, looked up by getDrfPointer.
     */
    private static HashMap<String, DrfPointer> drfMap = new HashMap<String, DrfPointer>();

    /**
     * Returned as the must-read-from-device map; both entries hold 0.
     */
    private static HashMap<String, Integer> flagsMap = new HashMap<String, Integer>();

    static {
        // Runs once at class load; the getters return these same map objects, so a change made
        // through one of them is seen by every instance.
        drfMap.put("nciSetPts", new DrfPointer(0, 60));
        drfMap.put("nciRHmodel", new DrfPointer(4, 6));
        drfMap.put("nciGenOpts", new DrfPointer(4, 5));
        drfMap.put("nciSccModel", new DrfPointer(4, 8));
        drfMap.put("nciHvacType", new DrfPointer(0, 169));
        drfMap.put("nciSndHrtBt", new DrfPointer(0, 49));
        drfMap.put("nciMinOutTm", new DrfPointer(0, 52));
        drfMap.put("nciRcvHrtBt", new DrfPointer(0, 48));
        drfMap.put("nciMajVer", new DrfPointer(0, 167));
        drfMap.put("nciMinVer", new DrfPointer(0, 168));
        drfMap.put("nvoSccStatus", new DrfPointer(0, 165));
        flagsMap.put("nciHvacType", new Integer(0));
        flagsMap.put("nciSccModel", new Integer(0));

        valueFormatMap.put("nciGenOpts", new nciGenOptsMap());
        valueFormatMap.put("nciSccModel", new nciSccModelMap());

    }

    @Override
    protected String[][] getUnitFields() {
        return unitFields;
    }

    @Override
    public String[][] getCpFormatNameMap() {
        return cpFormatNameMap;
    }

    @Override
    protected HashMap<String, CpFormatter> getValueFormatMap() {
        return valueFormatMap;
    }

    @Override
    protected HashMap<String, Integer> getMustReadFromDeviceMap() {
        return flagsMap;
    }

    /**
     * Returns null for any name not put into drfMap above.
     */
    @Override
    public DrfPointer getDrfPointer(String cpName) {
        return drfMap.get(cpName);
    }
}
