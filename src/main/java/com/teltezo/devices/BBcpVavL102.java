/*
 * Configures the BBcpVavL102 device on BBcpLonDevice with only a unit table. The format name and
 * hex field tables are empty arrays, and TYPE is set in a static block.
 */
package com.teltezo.devices;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBcpVavL102 extends BBcpLonDevice {
    /**
     * Empty, not null: this device has no format name rows.
     */
    private static String[][] cpFormatMap = new String[0][];

    /**
     * The VAV input offsets and ranges, the set point offset, the alarm offset and the PID
     * deadband use celsius degrees; the three PID gains use percent per degree celsius.
     */
    private static final String[][] unitFields = { { "celsius degrees", "VavInputSettings", "Input0OffsetTemp" },
            { "celsius degrees", "VavInputSettings", "Input1OffsetTemp" },
            { "celsius degrees", "VavInputSettings", "Input2OffsetTemp" },
            { "celsius degrees", "VavInputSettings", "Input3OffsetTemp" },
            { "celsius degrees", "nvoSetPtOffset", "tempP" },
            { "celsius degrees", "SpaceTempAlOffs", "spaceTempAlarmOffset" },
            { "celsius degrees", "VavInputSettings", "Input0RangeTemp" },
            { "celsius degrees", "VavInputSettings", "Input1RangeTemp" },
            { "celsius degrees", "VavInputSettings", "Input2RangeTemp" },
            { "celsius degrees", "VavInputSettings", "Input3RangeTemp" },
            { "percent per degree celsius", "TempPIDparam", "ProportionalGain" },
            { "percent per degree celsius", "TempPIDparam", "IntegralGain" },
            { "percent per degree celsius", "TempPIDparam", "DerivativeGain" },
            { "celsius degrees", "TempPIDparam", "DeadBand" } };
  
    /**
     * Blank final, assigned once in the static block below.
     */
    public static final Type TYPE;
 
    @Override
    public Type getType() { return TYPE; };

    protected String getBogModuleName() { return "bcs"; }
    protected String getLnmlDeviceName() { return "VavL102"; }
    protected String getLnmlBaseName() { return "module://bcs/lnml/"; }
    
    static {    
      TYPE = Sys.loadType(BBcpVavL102.class);
    }
    
    @Override
  protected String[][] getHexFields() {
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
}
