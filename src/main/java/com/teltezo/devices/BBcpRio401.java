/*
 * Describes the Rio401 device to its BBcpRemoteIo parent through fixed static tables: empty hex
 * and unit field lists, an eight-row name table, a formatter map keyed SndDelta_0 to SndDelta_7,
 * and an empty pointer map. The table getters return the static objects themselves, so every
 * instance shares them. The nested SCPTsndDelta passes read values through unchanged and rewrites
 * an occupancy of "0" on write.
 */
package com.teltezo.devices;

import java.util.HashMap;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBcpRio401 extends BBcpRemoteIo
{               
   public Type getType() { return TYPE; }

   protected String getLnmlDeviceName() { return "Rio401"; }
   protected String getLnmlBaseName() { return "module://bcs/lnml/"; }
   
   protected String[][] getUnitFields() {return unitFields;}
   
   protected String[][] getHexFields() {return hexFields;}
   
   public String[][] getCpFormatNameMap() {return cpFormatNameMap; }
   
   /**
    * Exact-key lookup in drfMap; nothing is put into that map in this class, so any ucpName yields
    * null.
    */
   public DrfPointer getDrfPointer(String ucpName) {return drfMap.get(ucpName);}
   
   /**
    * Hands out the live static map, not a copy, so a put or remove through it alters the
    * formatters seen by all instances.
    */
   protected HashMap<String, SCPTsndDelta> getValueFormatMap(){return valueFormatMap;}
   
   /**
    * Zero-row arrays, so callers get an empty table rather than null.
    */
   private static final String[][] hexFields = new String[][]
      {
   };
   
   private static final String[][] unitFields = new String[][]
      {
   };
   
   /**
    * Every row has five strings; only the first two vary, while the third is always "0" and the
    * last two are "*".
    */
   private static final String[][] cpFormatNameMap = new String[][]
      {      
           new String[] {"MinRng"               , "MinRnge"                     , "0"     , "*"    , "*"},
           new String[] {"MaxRng"               , "MaxRnge"                     , "0"     , "*"    , "*"},
           new String[] {"OverValue"            , "OvrValue"                    , "0"     , "*"    , "*"},
           new String[] {"ValidOutSigTypes"     , "ValidOutputSignalTypes"      , "0"     , "*"    , "*"},
           new String[] {"ValidInSigTypes"      , "ValidInputSignalTypes"       , "0"     , "*"    , "*"},
           new String[] {"InSigInterpret"       , "InputSignalInterpretation"   , "0"     , "*"    , "*"},      
           new String[] {"Default_"             , "defOutput"                   , "0"     , "*"    , "*"},
           new String[] {"OffsetFixFmt"         , "Offset"                      , "0"     , "*"    , "*"},
      };
   
   // cp daisy chain formatter handlers for fields that display differently.
   private static HashMap<String, SCPTsndDelta> valueFormatMap = new HashMap<String, SCPTsndDelta>();
   /**
    * Must stay below the map declaration, since calling put on the field before it is declared
    * would be an illegal forward reference. Each of the eight keys gets its own formatter object.
    */
   static
   {
      valueFormatMap.put("SndDelta_0",      new SCPTsndDelta());
      valueFormatMap.put("SndDelta_1",      new SCPTsndDelta());  
      valueFormatMap.put("SndDelta_2",      new SCPTsndDelta());
      valueFormatMap.put("SndDelta_3",      new SCPTsndDelta());
      valueFormatMap.put("SndDelta_4",      new SCPTsndDelta());  
      valueFormatMap.put("SndDelta_5",      new SCPTsndDelta());
      valueFormatMap.put("SndDelta_6",      new SCPTsndDelta());
      valueFormatMap.put("SndDelta_7",      new SCPTsndDelta());                   
   }
   
   public static class SCPTsndDelta extends CpFormatter
   {
      /**
       * Returns null in place of a table; the two format methods below work without one.
       */
      protected String[][] getMap() {return null;}
      
      public FormattedField formatR(String fieldName, String val)
      {
         // No read-side counterpart to the write rewrite: a value of "ocNul" stays "ocNul".
         return new FormattedField(val);
      }
      
      /**
       * Only the exact pair of field "occupancy" and value "0" is rewritten, so "0.0" passes
       * through. val is only tested once fieldName matches, and a null fieldName throws.
       */
      public FormattedField formatW(String fieldName, String val)
      {
         String dsParm = val;
         // an occupancy of 0 is written as the null occupancy state
         if (fieldName.equals("occupancy") && val.equals("0")) {
            dsParm = "ocNul";
         } 
         return new FormattedField(dsParm);
      }   
   }
   
   private static HashMap<String,DrfPointer> drfMap = new HashMap<String,DrfPointer>();

   /**
    * Declared last, so it is set only after the tables above have been built during static
    * initialization.
    */
   public static final Type TYPE = Sys.loadType(BBcpRio401.class);
}
