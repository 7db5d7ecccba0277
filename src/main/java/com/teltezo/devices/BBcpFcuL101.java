/*
 * Configures a LON device on top of BBcpLonDevice by supplying static tables and a value
 * formatter. The CP format table pairs MinRng, MaxRng and OverValue with second names, unitFields
 * attaches unit strings to offset, delta, dead-band and gain fields, and the hex table is empty. A
 * static initializer registers an OutputSignalTypeFormat for each of OutputSignalType1 to
 * OutputSignalType7. On read, that formatter rewrites the two known analog strings to upper-case
 * constants and leaves anything else as it is. The arrays and maps are static, so every instance
 * shares them.
 */
package com.teltezo.devices;

import java.util.HashMap;

import javax.baja.naming.BOrd;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BBcpFcuL101
 * 
 */

public class BBcpFcuL101 extends BBcpLonDevice
{

  /**
   * Three five-column rows whose second column differs from the first, e.g. OverValue against
   * OvrValue, with "*" in both last columns; getCpFormatNameMap returns this array itself.
   */
  private static String[][] cpFormatMap =
    {
      {"MinRng", "MinRnge", "0", "*", "*"},
      {"MaxRng", "MaxRnge", "0", "*", "*"},
      {"OverValue", "OvrValue", "0", "*", "*"}
  };

  /**
   * SndDelta4 to SndDelta10 each appear three times, once for each third-column name: tempF, tempP
   * and temp.
   */
  private static final String[][] unitFields =
    {
      {"celsius degrees", "SpaceTempAlarmOffset", "spaceTempAlarmOffset"},
      {"celsius degrees", "Offset1", "tempF"},
      {"celsius degrees", "Offset2", "tempF"},
      {"celsius degrees", "Offset3", "tempF"},
      {"celsius degrees", "Offset4", "tempF"},
      {"celsius degrees", "Offset5", "tempF"},
      {"celsius degrees", "Offset6", "tempF"},
      {"celsius degrees", "SndDelta4", "tempF"},
      {"celsius degrees", "SndDelta5", "tempF"},
      {"celsius degrees", "SndDelta6", "tempF"},
      {"celsius degrees", "SndDelta7", "tempF"},
      {"celsius degrees", "SndDelta8", "tempF"},
      {"celsius degrees", "SndDelta9", "tempF"},
      {"celsius degrees", "SndDelta10", "tempF"},
      {"celsius degrees", "SndDelta4", "tempP"},
      {"celsius degrees", "SndDelta5", "tempP"},
      {"celsius degrees", "SndDelta6", "tempP"},
      {"celsius degrees", "SndDelta7", "tempP"},
      {"celsius degrees", "SndDelta8", "tempP"},
      {"celsius degrees", "SndDelta9", "tempP"},
      {"celsius degrees", "SndDelta10", "tempP"},
      {"celsius degrees", "SndDelta4", "temp"},
      {"celsius degrees", "SndDelta5", "temp"},
      {"celsius degrees", "SndDelta6", "temp"},
      {"celsius degrees", "SndDelta7", "temp"},
      {"celsius degrees", "SndDelta8", "temp"},
      {"celsius degrees", "SndDelta9", "temp"},
      {"celsius degrees", "SndDelta10", "temp"},
      {"celsius degrees", "SpaceTempPIDparam", "DeadBand"},
      {"celsius degrees", "DischargeTempPIDparam", "DeadBand"},
      {"percent per degree celsius", "SpaceTempPIDparam", "ProportionalGain"},
      {"percent per degree celsius", "SpaceTempPIDparam", "IntegralGain"},
      {"percent per degree celsius", "SpaceTempPIDparam", "DerivativeGain"},
      {"percent per degree celsius", "DischargeTempPIDparam", "ProportionalGain"},
      {"percent per degree celsius", "DischargeTempPIDparam", "IntegralGain"},
      {"percent per degree celsius", "DischargeTempPIDparam", "DerivativeGain"},
    };
  
  /** 
   * Return an array of Hexadecimal mappings
   */
  protected String[][] getHexFields() 
  {  
    // A new empty array is built on every call, because this device declares no hex fields.
    String[][] hexFields =
    {
    };
    return hexFields;
  }

  /** 
   * Return an array of units mappings
   */
  protected String[][] getUnitFields()
  {
    return unitFields;
  }
  
  /** 
   * Lookup cp format name
   */
  public String[][] getCpFormatNameMap()
  {
    return cpFormatMap;
  }
  
  /**
   * Property slot with flags 0 and a BOrd.NULL default; none of the methods here read it.
   */
  public static final Property xmlFile =
    newProperty(0, BOrd.NULL);

  /**
   * Typed with the subclass as value type, so only OutputSignalTypeFormat instances can be stored;
   * names other than the seven keys give null.
   */
  private static HashMap<String, OutputSignalTypeFormat> valueFormatMap = 
                                                   new HashMap<String, OutputSignalTypeFormat>();
    
  static {
    // Seven separate instances, though the formatter holds no fields, so each behaves identically.
    valueFormatMap.put("OutputSignalType1", new OutputSignalTypeFormat() );
    valueFormatMap.put("OutputSignalType2", new OutputSignalTypeFormat() );
    valueFormatMap.put("OutputSignalType3", new OutputSignalTypeFormat() );
    valueFormatMap.put("OutputSignalType4", new OutputSignalTypeFormat() );
    valueFormatMap.put("OutputSignalType5", new OutputSignalTypeFormat() );
    valueFormatMap.put("OutputSignalType6", new OutputSignalTypeFormat() );
    valueFormatMap.put("OutputSignalType7", new OutputSignalTypeFormat() );
   }  
 
  /**
   * Return map whose key is a CP name and whose
   * values are instances of formatter classes for that CP
   */
  protected HashMap<String, OutputSignalTypeFormat> getValueFormatMap() { return valueFormatMap; }
   
  /**
   * Formatter class for converting values of OutputSignalType CPs. 
   */
  public static class OutputSignalTypeFormat extends CpFormatter
  {
    /**
     * Only exact, case-sensitive matches are converted. "analog010V" gives "ANALOG_0_10V" with
     * flags true, false, while any other value, e.g. "analog420ma", comes back unchanged with
     * flags false, true. A null val throws NullPointerException at equals.
     */
    public FormattedField formatR(String fieldName, String val)
    {      
      boolean formatted = false;
      if(val.equals("analog010V"))
      {
        val = "ANALOG_0_10V";
        formatted = true;
      }
      else if(val.equals("analog420Ma"))
      {
        val = "ANALOG_4_20MA";
        formatted = true;
      }
      // The two flags are always opposites, set by whether a rewrite happened.
      return new FormattedField(val, formatted , !formatted);  
    }
      
    public FormattedField formatW(String fieldName, String val)
    {
      // Writes pass through unconverted, so the upper-case read form is not mapped back here.
      return new FormattedField(val, false, true);
    }

    @Override
    protected String[][] getMap()
    {
      // No lookup table is supplied; the if-chain in formatR does the conversion instead.
      return null;
    }
  }
  
  public Type getType() { return TYPE; }

  protected String getBogModuleName() { return "bcs"; }
  protected String getLnmlDeviceName() { return "FcuL101"; }
  protected String getLnmlBaseName() { return "module://bcs/lnml/"; }
  public static final Type TYPE = Sys.loadType(BBcpFcuL101.class);

}
