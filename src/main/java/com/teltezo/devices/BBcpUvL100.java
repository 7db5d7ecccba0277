/*
 * Configures the BBcpUvL100 device on top of BBcpLonDevice with a three-row format name table, a
 * large unit table, no hex fields, and one value formatter for each output signal type property.
 * The formatter turns two analog output values into upper-case constants on read and leaves every
 * write unchanged.
 */
package com.teltezo.devices;

import java.util.HashMap;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBcpUvL100 extends BBcpLonDevice {
    /**
     * The first and second columns spell the same name differently, such as MinRng and MinRnge.
     */
    private static String[][] cpFormatMap = { { "MinRng", "MinRnge", "0", "*", "*" },
            { "MaxRng", "MaxRnge", "0", "*", "*" }, { "OverValue", "OvrValue", "0", "*", "*" } };

    /**
     * Temperature offsets, deltas and deadbands use celsius degrees, absolute alarm limits use
     * celsius, and the PID gains use percent per degree celsius. SndDelta2 to 7 each appear three
     * times, for tempF, tempP and temp.
     */
    private static final String[][] unitFields = { { "celsius degrees", "SpaceTempAlarm", "Delta" },
            { "celsius degrees", "ReturnTempAlarm", "Delta" }, { "celsius degrees", "Offset1", "tempF" },
            { "celsius degrees", "Offset2", "tempF" }, { "celsius degrees", "Offset3", "tempF" },
            { "celsius degrees", "Offset4", "tempF" }, { "celsius degrees", "Offset5", "tempF" },
            { "celsius degrees", "Offset6", "tempF" }, { "celsius degrees", "SndDelta2", "tempF" },
            { "celsius degrees", "SndDelta3", "tempF" }, { "celsius degrees", "SndDelta4", "tempF" },
            { "celsius degrees", "SndDelta5", "tempF" }, { "celsius degrees", "SndDelta6", "tempF" },
            { "celsius degrees", "SndDelta7", "tempF" }, { "celsius degrees", "SndDelta2", "tempP" },
            { "celsius degrees", "SndDelta3", "tempP" }, { "celsius degrees", "SndDelta4", "tempP" },
            { "celsius degrees", "SndDelta5", "tempP" }, { "celsius degrees", "SndDelta6", "tempP" },
            { "celsius degrees", "SndDelta7", "tempP" }, { "celsius degrees", "SndDelta2", "temp" },
            { "celsius degrees", "SndDelta3", "temp" }, { "celsius degrees", "SndDelta4", "temp" },
            { "celsius degrees", "SndDelta5", "temp" }, { "celsius degrees", "SndDelta6", "temp" },
            { "celsius degrees", "SndDelta7", "temp" },
            { "celsius degrees", "SpaceTempPIDparam", "DeadBand" },
            { "celsius degrees", "DischargeTempPIDparam", "DeadBand" }, { "celsius", "SupplyTempAlarm", "LoLimit" },
            { "celsius", "SupplyTempAlarm", "HiLimit" }, { "celsius", "MixAirTempAlarm", "LoLimit" },
            { "celsius", "MixAirTempAlarm", "HiLimit" },
            { "percent per degree celsius", "SpaceTempPIDparam", "ProportionalGain" },
            { "percent per degree celsius", "SpaceTempPIDparam", "IntegralGain" },
            { "percent per degree celsius", "SpaceTempPIDparam", "DerivativeGain" },
            { "percent per degree celsius", "DischargeTempPIDparam", "ProportionalGain" },
            { "percent per degree celsius", "DischargeTempPIDparam", "IntegralGain" },
            { "percent per degree celsius", "DischargeTempPIDparam", "DerivativeGain" } };

    private static HashMap<String, OutputSignalTypeFormat> valueFormatMap = new HashMap<String, OutputSignalTypeFormat>();

    /**
     * Ignores fieldName, so the seven instances behave alike. On read, analog010V gives
     * (ANALOG_0_10V, true, false) and analog420Ma gives (ANALOG_4_20MA, true, false); any other
     * value gives (value, false, true).
     */
    public static class OutputSignalTypeFormat extends CpFormatter {
        public OutputSignalTypeFormat() {

        }

        @Override
        public FormattedField formatR(String fieldName, String val) {
            boolean formatted = false;
            if (val.equals("analog010V")) {
                val = "ANALOG_0_10V";
                formatted = true;
            } else if (val.equals("analog420Ma")) {
                val = "ANALOG_4_20MA";
                formatted = true;
            }

            return new FormattedField(val, formatted, !formatted);
        }

        @Override
        public FormattedField formatW(String fieldName, String val) {
            // Writes have no reverse mapping: every value goes back as given, with flags false,
            // true.
            return new FormattedField(val, false, true);
        }

        @Override
        protected String[][] getMap() {
            return null;
        }

    }

    static {
        // One formatter for each of OutputSignalType1 to 7; keys not listed get no formatter from
        // this map.
        valueFormatMap.put("OutputSignalType1", new OutputSignalTypeFormat());
        valueFormatMap.put("OutputSignalType2", new OutputSignalTypeFormat());
        valueFormatMap.put("OutputSignalType3", new OutputSignalTypeFormat());
        valueFormatMap.put("OutputSignalType4", new OutputSignalTypeFormat());
        valueFormatMap.put("OutputSignalType5", new OutputSignalTypeFormat());
        valueFormatMap.put("OutputSignalType6", new OutputSignalTypeFormat());
        valueFormatMap.put("OutputSignalType7", new OutputSignalTypeFormat());
    };

    @Override
    public Type getType() {
        return TYPE;
    }

    /**
     * Module name bcs, the same module that the LNML base path points into.
     */
    protected String getBogModuleName() {
        return "bcs";
    }
    protected String getLnmlDeviceName() {
        return "UvL100";
    }
    protected String getLnmlBaseName() {
        return "module://bcs/lnml/";
    }

    public static final Type TYPE = Sys.loadType(BBcpUvL100.class);

    @Override
    protected String[][] getHexFields() {
        // An empty array, not null, so iterating over it finds zero rows.
        return new String[0][];
    }

    @Override
    protected String[][] getUnitFields() {
        return unitFields;
    }

    @Override
    public String[][] getCpFormatNameMap() {
        return cpFormatMap;
    }

    @Override
    protected HashMap<String, OutputSignalTypeFormat> getValueFormatMap() {
        return valueFormatMap;
    }

}
