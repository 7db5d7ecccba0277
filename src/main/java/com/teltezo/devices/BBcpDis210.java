/*
 * Configures a LON device on top of BBcpLonDevice by supplying static tables and formatters. It
 * provides empty unit and hex tables, a one-row CP format name table, a map from CP names to
 * DrfPointer values, and a map from CP names to CpFormatter instances returned by
 * getValueFormatMap. Both maps are filled once in the static initializer and shared by every
 * instance. Three nested formatters rewrite strings: DisplayLocation swaps pipes for spaces on
 * write, Dst rewrites NULL and ".0" text on read, and nvoTimeDate adds separators on read.
 */
package com.teltezo.devices;

import java.util.HashMap;

import javax.baja.nre.util.TextUtil;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BBcpDis210
 */
public class BBcpDis210 extends BBcpLonDevice
{

  /**
   * Empty, so getUnitFields gives this device no unit mappings.
   */
  private static final String[][] unitFields =
  {
  };
  
  /**
   * One five-column row for DisplayLocation; getCpFormatNameMap returns this shared array itself,
   * not a copy.
   */
  private static final String[][] cpFormatNameMap = new String[][]
     {
      {"DisplayLocation", "DisplayLocation", "0", "UCPTdisplayLocation", "UCPTdisplayLocation"}
     };
  
  /**
   * Only Dst and DisplayLocation have entries, so getDrfPointer returns null for any other name,
   * as HashMap.get does for absent keys.
   */
  private static HashMap<String,DrfPointer> drfMap = new HashMap<String,DrfPointer>();
  /**
   * The formatter classes hold no fields, so a single instance per key can serve every device.
   */
  private static HashMap<String,CpFormatter> valueFormatMap = new HashMap<String,CpFormatter>();
  
  static 
  { 
    drfMap.put("Dst", new DrfPointer(3,52));
	drfMap.put("DisplayLocation", new DrfPointer(3, 90));
    valueFormatMap.put("DisplayLocation", new LocationFormat());
    valueFormatMap.put("Dst", new UCPTdstFormat());
    valueFormatMap.put("nvoTimeDate", new NVOTimeDateFormat());
   
  } 
  
  @Override
  public Type getType() { return TYPE; }

  protected String getBogModuleName() { return "bcs"; }
  protected String getLnmlDeviceName() { return "Dis210"; }
  protected String getLnmlBaseName() { return "module://bcs/lnml/"; }
  public static final Type TYPE = Sys.loadType(BBcpDis210.class);

  @Override
  protected String[][] getUnitFields()
  {
    return unitFields;
  }

  @Override
  protected String[][] getHexFields()
  {
    // A new empty array is built on every call, because this device has no hex fields.
    String[][] hexFields =
    {
    };
    return hexFields;
  }
  
  @Override
  public String[][] getCpFormatNameMap()
  {
    return cpFormatNameMap;
  }
  
  @Override
  public DrfPointer getDrfPointer(String cpName)
  {
   return drfMap.get(cpName); 
  }
  
  @Override
  protected HashMap<String,CpFormatter> getValueFormatMap()
  {
    return valueFormatMap;
  }
  
  public static class LocationFormat extends CpFormatter
  {    
    public LocationFormat() {  }
    
    public FormattedField formatR(String fieldName, String val)
    {
      return new FormattedField(val, true, false);  // no change
    }
      
    public FormattedField formatW(String fieldName, String val)
    {
      // A pipe becomes a space before the value is written, e.g. "Room|12" gives "Room 12".
      val = TextUtil.replace(val, "|", " ");
      return new FormattedField(val, true, false); // no change
    }

    @Override
    protected String[][] getMap()
    {
      return null;
    }
  }
  
  public static class UCPTdstFormat extends CpFormatter
  {    
    public UCPTdstFormat() {  }
    
    public FormattedField formatR(String fieldName, String val)
    {
      // Order matters: "NULL" becomes "-1" first and ".0" is stripped after, so "NULL" reads as
      // "-1" and "12.0" reads as "12".
      val = TextUtil.replace(val, "NULL", "-1");
      val = TextUtil.replace(val, ".0", "");
      return new FormattedField(val, true, true); // change 
    }
      
    public FormattedField formatW(String fieldName, String val)
    {
      // Writes pass the value through untouched, with flags false, true rather than formatR's
      // true, true.
      return new FormattedField(val, false, true); // change
    }

    @Override
    protected String[][] getMap()
    {
      return null;
    }
  }
  
  public static class NVOTimeDateFormat extends CpFormatter
  {
    
    public NVOTimeDateFormat() {  }
    
    public FormattedField formatR(String fieldName, String val)
    {
        // Stays SEPARATOR_NONE for year, month, hour and minute, whose separator is appended to
        // the text itself. For example, month "7" becomes "7/". Any other field name gets
        // SEPARATOR_BLANK and keeps its text.
        int separator = FormattedField.SEPARATOR_NONE;
        BBcpLonDevice.log.fine("nvoTimeDateFormat field: " + fieldName + "  val : " + val);
      if(fieldName.equals("year") || fieldName.equals("month"))
        val = val + "/";
      
      else if(fieldName.equals("hour") || fieldName.equals("minute"))
          val = val + ":";
      else separator = FormattedField.SEPARATOR_BLANK;
      return new FormattedField(val, true, false, separator);  // no change
    }
      
    public FormattedField formatW(String fieldName, String val)
    {
      // Writes are passed through unchanged, with none of the separators formatR adds.
      return new FormattedField(val, false, true);
    }

    @Override
    protected String[][] getMap()
    {
      return null;
    }
  } 
  
}
