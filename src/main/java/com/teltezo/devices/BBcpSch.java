package com.teltezo.devices;

import java.util.HashMap;

import javax.baja.nre.util.TextUtil;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * ===========================================================================
 * UCPTfield formatters
 * ===========================================================================
 */
public class BBcpSch extends BBcpLonDevice
{               
   public Type getType() { return TYPE; }

   protected String getBogModuleName() { return "bcs"; }
   protected String getLnmlDeviceName() { return "Sch"; }
   protected String getLnmlBaseName() { return "module://bcs/lnml/"; }
   
   protected String[][] getUnitFields() {return unitFields;}
   
   protected String[][] getHexFields() {return new String[][] {};}
   
   public String[][] getCpFormatNameMap() {return cpFormatNameMap; }
   
   /**
    * Only "dst" and "DisplayLocation" have entries. Any other field name, including "nvoTimeDate",
    * returns null.
    */
   public DrfPointer getDrfPointer(String ucpName) {return drfMap.get(ucpName);}
   
   protected HashMap<String, CpFormatter> getValueFormatMap(){return valueFormatMap;}

   private static final String[][] unitFields = new String[][]  {};
   
   /**
    * A single row, whose last two columns both name UCPTdisplayLocation.
    */
   private static final String[][] cpFormatNameMap = new String[][]
   {
      new String[] {"DisplayLocation"   , "DisplayLocation"         , "0"           , "UCPTdisplayLocation"    , "UCPTdisplayLocation"},    
   };
   
   // dsrf pointer map for fields that must be read from the device   
   private static HashMap<String,DrfPointer> drfMap = new HashMap<String,DrfPointer>();
   /**
    * Keys here match entries in valueFormatMap below. Both pointers share the first number 3.
    */
   static
   {
      drfMap.put("dst",             new DrfPointer(3, 52));
      drfMap.put("DisplayLocation", new DrfPointer(3, 90));
   }
   
   // cp daisy chain formatter handlers for fields that display differently.
   private static HashMap<String, CpFormatter> valueFormatMap = new HashMap<String, CpFormatter>();
   static
   {
      // Three formatters. "nvoTimeDate" has a formatter but no drf pointer.
      valueFormatMap.put("DisplayLocation",  new LocationFormat());
      valueFormatMap.put("dst",              new UCPTdstFormat());
      valueFormatMap.put("nvoTimeDate",      new NVOTimeDateFormat());
   }

   public static final Type TYPE = Sys.loadType(BBcpSch.class);
   
   /**
    * LocationFormat replaces '|' with a blank when the location is written.
    * 
    */
   public static class LocationFormat extends CpFormatter
   {
      protected String[][] getMap() {return null;}
      
      public FormattedField formatR(String fieldName, String val)
      {
         // Reads are returned unchanged, flagged true and false.
         return new FormattedField(val, true, false);
      }
      
      public FormattedField formatW(String fieldName, String val)
      {
         // replace | with blank
         val = TextUtil.replace(val, "|", " ");     
         return new FormattedField(val, true, false);
      }
   }
   
   /**
    * UCPTdstFormat is used to remove .0 on the dst field.
    * 
    */
   public static class UCPTdstFormat extends CpFormatter
   {
      protected String[][] getMap() {return null;}
      
      public FormattedField formatR(String fieldName, String val)
      {
         // convert 'NULL' to -1
         val = TextUtil.replace(val, "NULL", "-1");         
         // strip out .0
         val = TextUtil.replace(val, ".0","");  
         return new FormattedField(val, true, true);
      }
      
      public FormattedField formatW(String fieldName, String val)
      {
         // Writes go out unchanged. They are flagged like this class's reads only in the second
         // flag.
         return new FormattedField(val,false,true);      
      }
   }
   
   /**
    * Formats the nvoTimeDate fields.
    * 
    */
   public static class NVOTimeDateFormat extends CpFormatter
   {
      protected String[][] getMap() {return null;}
      
      public FormattedField formatR(String fieldName, String val)
      {
         // year and month get '/' appended, and hour and minute get ':'. Every other name, such as
         // second, gets a blank separator.
         int separator = FormattedField.SEPARATOR_NONE;
         
         // Logged at fine level on every read, so this is quiet unless fine logging is on.
         BBcpLonDevice.log.fine("nvoTimeDateFormat field: " + fieldName + "  val : " + val);

         // Names must match exactly. "Year" falls through to the blank-separator branch. For example,
         // month "7" reads as "7/".
         if( fieldName.equals("year") || fieldName.equals("month"))
            val += '/';
         else if(fieldName.equals("hour") || fieldName.equals("minute"))
            val += ':';
         else 
            separator = FormattedField.SEPARATOR_BLANK;
         
         return new FormattedField(val, true, false, separator);
      }
      
      public FormattedField formatW(String fieldName, String val)
      {
         return new FormattedField(val,false,true);      
      }
   }
   
}
