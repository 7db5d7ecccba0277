/*
 * Supplies BBcpStatRtHp's tables to its BBcpStat200 base class and, on start, sets the element3
 * and element5 fields of nciMultOpt to two decimals in celsius. The format name table and value
 * formatter map here belong to each instance, unlike the static tables of the other device classes
 * in this package. The formatter map is filled only when getValueFormatMap is called. The drf
 * pointer and must-read maps are static and shared.
 */
package com.teltezo.devices;

import java.util.HashMap;
import java.util.logging.Logger;

import javax.baja.lonworks.BNetworkConfig;
import javax.baja.nre.util.TextUtil;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.Property;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.BUnit;

public class BBcpStatRtHp extends BBcpStat200 {
    /**
     * Instance logger on the bcs.devices channel, used for exceptions from updateMultiOptFields.
     */
    public final Logger log = Logger.getLogger("bcs.devices");

    @Override
    public Type getType() {
        return TYPE;
    }

    protected String getLnmlDeviceName() {
        return "StatRtHp";
    }
    protected String getLnmlBaseName() {
        return "module://bcs/lnml/";
    }

    public static final Type TYPE = Sys.loadType(BBcpStatRtHp.class);

    /**
     * super.started() runs before the facet adjustment, so the base start-up completes first.
     */
    @Override
    public void started() throws Exception {
        super.started();
        updateMultiOptFields();
    }

    /**
     * Each facet change builds on an f that is already updated, so when both precision and units
     * change, the second setFacets still carries precision 2. A NullPointerException ends the
     * method without logging; other exceptions are logged at fine level and printed.
     */
    protected void updateMultiOptFields() {
        try {
            // Updates nciMultOpt Element3 and Element5 to use SI heat cool temperatures.
            BNetworkConfig nc = (BNetworkConfig) super.get("nciMultOpt");

            SlotCursor<?> cursor = nc.getProperties();
            while (cursor.nextObject()) {
                Property prop = cursor.property();
                if ((prop.getName().equals("element3")) || (prop.getName().equals("element5"))) {
                    BFacets f = prop.getFacets();

                    // Ensure two-decimal precision
                    if (!(f.getFacet("precision").toString().equals("2"))) {
                        // BFacets.make returns a new facets object with the key set; reassigning f
                        // carries the precision into the units step below.
                        f = BFacets.make(f, "precision", BInteger.make(2));
                        nc.setFacets(prop, f);
                    }

                    BUnit tempUnit = BUnit.getUnit("celsius");
                    BUnit unit = (BUnit) f.getFacet("units");
                    // Three cases: a non-null unit other than celsius is replaced, celsius itself
                    // is left as it is, and a missing or null unit is set to celsius.
                    if ((unit != null) && (!unit.isNull())) {
                        if (!unit.equals(tempUnit)) {
                            unit = null;
                            f = BFacets.make(f, "units", tempUnit);
                            nc.setFacets(prop, f);
                        }
                    } else {
                        f = BFacets.make(f, "units", tempUnit);
                        nc.setFacets(prop, f);
                    }
                }
            }
        } catch (java.lang.NullPointerException npe) {
        } catch (Exception e) {
            log.fine("updateMultiOptFields exception:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Uses nciGenOpt, without the s, matching the keys in cpFormatNameMap, valueFormatMap and the
     * nciGenOpt entry of drfMap.
     */
    private final String[][] unitFields = { { "celsius degrees", "nciGenOpt", "deadBand" } };

    /**
     * Rows are keyed by network variable name in the first column; nciMultOpt is the only row
     * whose fourth column is not *.
     */
    private final String[][] cpFormatNameMap = { { "nciDaySched", "UCPTdaySched", "010", "*", "UCPTdaySched" },
            { "nciSetPts", "SetPnts", "100", "*", "SetPnts#US" },
            { "nciGenOpt", "UCPTgenOpts2", "110", "*", "UCPTgenOpts2#US" },
            { "nciSccModel", "ModelInfo2", "0", "*", "UCPTmodelInfo2" },
            { "nciHvacType", "HvacType", "0", "*", "*" }, { "nciSndHrtBt", "MaxSendTime", "0", "*", "*" },
            { "nciMinOutTm", "MinSendTime", "0", "*", "*" }, { "nciRcvHrtBt", "MaxRcvTime", "0", "*", "*" },
            { "nciMajVer", "ObjMajVer", "0", "*", "*" }, { "nciMinVer", "ObjMinVer", "0", "*", "*" },
            { "nciMultOpt", "UCPTmultiOpts", "110", "UNVT_hp_opts", "UNVT_hp_opts#US" },
            { "nciLocation", "Location", "0", "*", "*" }, };

    private static HashMap<String, Integer> flagsMap = new HashMap<String, Integer>();

    /**
     * Holds both nciGenOpts and nciGenOpt with different pointers, and nciDaySched_0 to _6 each
     * with the same pointer as nciDaySched; lookups use exact names.
     */
    private static HashMap<String, DrfPointer> drfMap = new HashMap<String, DrfPointer>();
    /**
     * Empty until loadFormatMaps runs from getValueFormatMap.
     */
    private final HashMap<String, CpFormatter> valueFormatMap = new HashMap<String, CpFormatter>();

    static {
        drfMap.put("nciSetPts", new DrfPointer(0, 60));
        drfMap.put("nciGenOpts", new DrfPointer(4, 5));
        drfMap.put("nciSccModel", new DrfPointer(4, 8));
        drfMap.put("nciHvacType", new DrfPointer(0, 169));
        drfMap.put("nciSndHrtBt", new DrfPointer(0, 49));
        drfMap.put("nciMinOutTm", new DrfPointer(0, 52));
        drfMap.put("nciRcvHrtBt", new DrfPointer(0, 48));
        drfMap.put("nciMajVer", new DrfPointer(0, 167));
        drfMap.put("nciMinVer", new DrfPointer(0, 168));
        drfMap.put("nciDaySched", new DrfPointer(4, 4));
        drfMap.put("nciMultOpt", new DrfPointer(4, 3));
        drfMap.put("nciLocation", new DrfPointer(0, 17));
        drfMap.put("nvoSccStatus", new DrfPointer(0, 165));

        drfMap.put("nciDaySched_0", new DrfPointer(4, 4));
        drfMap.put("nciDaySched_1", new DrfPointer(4, 4));
        drfMap.put("nciDaySched_2", new DrfPointer(4, 4));
        drfMap.put("nciDaySched_3", new DrfPointer(4, 4));
        drfMap.put("nciDaySched_4", new DrfPointer(4, 4));
        drfMap.put("nciDaySched_5", new DrfPointer(4, 4));
        drfMap.put("nciDaySched_6", new DrfPointer(4, 4));

        drfMap.put("nciGenOpt", new DrfPointer(4, 7));

        flagsMap.put("nciHvacType", new Integer(0));
        flagsMap.put("nciSccModel", new Integer(0));
    }

    /**
     * Each call puts fresh formatter instances under the same three keys, so repeated calls
     * replace the entries and the map stays at three.
     */
    private void loadFormatMaps() {
        valueFormatMap.put("nciSetPts", new BBcpVavs.CSV());
        valueFormatMap.put("nciGenOpt", new nciGenOptsMap());
        valueFormatMap.put("nciSccModel", new nciSccModelMap());

    }

    /**
     * Only Reheat is translated on read, and formatW passes every value through, so di1, di2 and
     * aiDi3 are not mapped for this device. Example: heatPump2 becomes heat_Pump2, then
     * heat_Pump_2, then HEAT_PUMP_2.
     */
    private class nciGenOptsMap extends CpFormatter {
        @Override
        public FormattedField formatR(String fieldName, String val) {
            String str;
            if (fieldName.equals("Reheat")) {
                // Split camel case and digit runs with underscores, then upper-case
                StringBuffer strBuf = new StringBuffer(val);
                int len = strBuf.length();
                for (int i = 0; i < len; i++) {
                    if (i > 0) {
                        char c = strBuf.charAt(i);
                        if (('A' <= c) && (c <= 'Z')) {
                            // Stepping past the underscore stops the same capital from being found
                            // again; index 0 never gets an underscore.
                            strBuf.insert(i, '_');
                            i++;
                            len++;
                        }
                    }
                }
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
     * Changes only thermostatModel, and only on read: underscores are removed and the rest is
     * upper-cased; writes are unchanged.
     */
    private class nciSccModelMap extends CpFormatter {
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

    @Override
    protected String[][] getUnitFields() {
        return unitFields;
    }

    @Override
    public String[][] getCpFormatNameMap() {
        return cpFormatNameMap;
    }

    /**
     * Fills the map on every call before returning it, so callers of this getter never see it
     * empty.
     */
    @Override
    protected HashMap<String, CpFormatter> getValueFormatMap() {
        loadFormatMaps();
        return valueFormatMap;
    }

    @Override
    protected HashMap<String, Integer> getMustReadFromDeviceMap() {
        return flagsMap;
    }

    /**
     * Returns null for names absent from drfMap, such as nciRHmodel.
     */
    @Override
    public DrfPointer getDrfPointer(String cpName) {
        return drfMap.get(cpName);
    }

}
