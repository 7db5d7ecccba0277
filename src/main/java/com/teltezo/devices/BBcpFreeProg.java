package com.teltezo.devices;

import java.util.HashMap;

import javax.baja.nre.util.TextUtil;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * This is the base class for BCPFreeProg.
 */

public abstract class BBcpFreeProg extends BBcpLonDevice  {
  
   @Override
   public Type getType() { return TYPE; }

   protected String getBogModuleName() { return "bcs"; }
   protected String getLnmlDeviceName() { return "FreeProg"; }
   protected String getLnmlBaseName() { return "module://bcs/lnml/"; }
   /**
    * Shared by every instance and filled once in the static block below; a lookup returns null for
    * names without an entry.
    */
   private static HashMap<String, CpFormatter> valueFormatMap = new HashMap<String, CpFormatter>();
   private static HashMap<String, DrfPointer> drfMap = new HashMap<String, DrfPointer>();
   private static final String[][] unitFields;
   private static String[][] cpFormatMap;   

   static{
      
       // For initializing the map with OCPT name and DrfPointer objects
       drfMap.put("Dst", new DrfPointer(3,52));
       // Lookups are case-sensitive, so each spelling of a name gets its own key. Here both
       // spellings map to the same pointer (3,52).
       drfMap.put("dst", new DrfPointer(3,52));
       drfMap.put("MaxRcvScanTime1", new DrfPointer(3,73));
       drfMap.put("WeightAvgParam", new DrfPointer(3,82));
       drfMap.put("WeightAvgMaxInOffset", new DrfPointer(3,83));
       // Shares pointer (3,73) with MaxRcvScanTime1, so both names resolve to the same address.
       drfMap.put("MaxRcvScanTime2", new DrfPointer(3,73));
       drfMap.put("ObjectOptions", new DrfPointer(3,68));
       drfMap.put("ObjectOption", new DrfPointer(3,68));
       drfMap.put("FileIndex", new DrfPointer(3,71));
       drfMap.put("AssociatedFileIndex", new DrfPointer(3,71));
       drfMap.put("AssociatedFileIndex1", new DrfPointer(3,71));
       drfMap.put("AssociatedFileIndex2", new DrfPointer(3,71));
       drfMap.put("FpValidIOType", new DrfPointer(4,1));
       // Both spellings map to the same pointer (4,1).
       drfMap.put("FPValidIOType", new DrfPointer(4,1));
             
       // For initializing the map with OCPT name and Formatter for some Read/Write Override.
       valueFormatMap.put("Dst", new UCPTdstFormat());
       // Lower-case alias so "dst" gets the same read and write formatting as "Dst".
       valueFormatMap.put("dst", new UCPTdstFormat());
       valueFormatMap.put("nvoTimeDate", new NVOTimeDateFormat());
       
       // For initializing the unit field names map with OCPT name and Unit fields name.
       unitFields = new String[0][0];

       //OCPT names in the left and CPGroupEnum name for that OCPT in the right.
       cpFormatMap = new String[][]{
          {"nvoV115", "nvoV1_15", "10", "*", "*"},//sameas
          {"nvoV1630", "nvoV16_30", "10", "*", "*"},//sameas
          {"nvoV3145", "nvoV31_45", "10", "*", "*"},//sameas
          {"nvoV4650C110", "nvoV46_50_C1_10", "10", "*", "*"},//sameas
          {"nvoC1125", "nvoC11_25", "10", "*", "*"},//sameas
          {"nvoC2640", "nvoC26_40", "10", "*", "*"},//sameas
          {"nvoC4150", "nvoC41_50", "10", "*", "*"},//sameas
          {"nvoI112", "nvoI1_12", "10", "*", "*"},//sameas
          {"nvoI1316", "nvoI13_16", "10", "*", "*"},//sameas
          {"nvoO112", "nvoO1_12", "10", "*", "*"},//sameas
          {"nvoCO110OS14", "nvoCO1_10_OS1_4", "10", "*", "*"},//sameas
          {"nvoT115", "nvoT1_15", "10", "*", "*"},//sameas
          {"nvoHwOutOvr112", "nvoHwOutOvr1_12", "10", "*", "*"},//sameas
          {"nviFP",    "nviFP_", "11", "*", "*"},//samecc
          {"nvoFP",    "nvoFP_", "11", "*", "*"},//samecc
       };
       

   }
   
   
   /**
    * This is a CP Field level formatter class for the UCPT dst value.
    *
    */
   public static class UCPTdstFormat extends CpFormatter {

      /**
       * Returns the read value of the UCPTDst.
       * "NULL" is replaced by "-1" and ".0" is removed.
       *
       * @param fieldName field name
       * @param val input value
       * @return formatted field object
       */
      public FormattedField formatR(String fieldName, String val) {
         // Runs before the ".0" removal, so "NULL" becomes "-1".
         val = TextUtil.replace(val, "NULL", "-1");
         // Removes every occurrence, not only a trailing one; for example, "2.0" becomes "2".
         val = TextUtil.replace(val, ".0", "");
         
         return new FormattedField(val, true, true);
      }

      public FormattedField formatW(String fieldName, String val) {
         return new FormattedField(val, false, true);
      }

      @Override
      protected String[][] getMap() {
         return null;
      }
      
   }
   
   /**
    * This is a CP field level formatter class for NVOTimeDate.
    *
    * 
    */
   public static class NVOTimeDateFormat extends CpFormatter {
      /**
       * This method returns the read value of NVOTimeDate.
       * Year and month get a "/" appended, hour and minute a ":",
       * any other field gets separator 1.
       * @param fieldName field name
       * @param value input value
       * @return formatted field  object
       */
      public FormattedField formatR(String fieldName, String value) {
         // Stays 0 for year, month, hour and minute, which carry their own "/" or ":" suffix.
         // Every other field gets 1.
         int separator = FormattedField.SEPARATOR_NONE;

         log.fine("nvoTimeDateFormat field: " + fieldName + "  val : " + value);
         // fieldName must not be null, or equals throws.
         if (fieldName.equals("year") || (fieldName.equals("month"))) {
            value = value + "/";
         }
         else if(fieldName.equals("hour") || (fieldName.equals("minute"))) {
            value = value + ":";
         }
         else
            separator = FormattedField.SEPARATOR_BLANK;
         
         return new FormattedField(value, true, false, separator);
      }

      public FormattedField formatW(String fieldName, String value) {
        return new FormattedField(value, false, true);
      }
      @Override
      protected String[][] getMap() {
         return null;
      }
   }
   
   @Override
   /**
    * Gets the drf address for the given cp name.
    */
   public DrfPointer getDrfPointer(String cpName) {
      // Exact, case-sensitive match; unknown names give null.
      return drfMap.get(cpName);
   }

   
   @Override
   protected HashMap<String, CpFormatter> getValueFormatMap() {
      return valueFormatMap;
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
   protected String[][] getHexFields() {
      // A new empty array is returned on each call, so there are no hex fields.
      return new String[0][0];
   }

   // Type
   public static final Type TYPE = Sys.loadType(BBcpFreeProg.class);
 }
