/*
 * Gives BBcpRemoteIo the Rio520 description as shared static tables: empty hex and unit field
 * arrays, eight five-string name rows, a SndDelta_0 to SndDelta_7 formatter map and an empty
 * pointer map. Table getters return the static objects directly, not copies. The nested
 * SCPTsndDelta leaves reads alone and, on write, sends "ocNul" in place of an occupancy of "0".
 */
package com.teltezo.devices;

import java.util.HashMap;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBcpRio520 extends BBcpRemoteIo
{               
   public Type getType() { return TYPE; }

   protected String getLnmlDeviceName() { return "Rio520"; }
   protected String getLnmlBaseName() { return "module://bcs/lnml/"; }
   
   protected String[][] getUnitFields() {return unitFields;}
   
   protected String[][] getHexFields() {return hexFields;}
   
   public String[][] getCpFormatNameMap() {return cpFormatNameMap; }
   
   /**
    * drfMap receives no entries in this class, so this returns null whatever ucpName is passed.
    */
   public DrfPointer getDrfPointer(String ucpName) {return drfMap.get(ucpName);}
   
   /**
    * The static map itself is returned, so changes made through it reach every instance.
    */
   protected HashMap<String, SCPTsndDelta> getValueFormatMap(){return valueFormatMap;}
   
   /**
    * Both field tables are empty arrays, never null.
    */
   private static final String[][] hexFields = new String[][]
      {
   };
   
   private static final String[][] unitFields = new String[][]
      {
   };
   
   /**
    * Only the first two strings differ between rows; the remaining three are "0", "*" and "*"
    * throughout.
    */
   private static final String[][] cpFormatNameMap = new String[][]{
      new String[] {"MinRng"             , "MinRnge"                        , "0"     , "*"    , "*"},
      new String[] {"MaxRng"             , "MaxRnge"                        , "0"     , "*"    , "*"},
      new String[] {"OverValue"          , "OvrValue"                       , "0"     , "*"    , "*"},      
      new String[] {"ValidOutSigTypes"   , "ValidOutputSignalTypes"         , "0"     , "*"    , "*"},
      new String[] {"ValidInSigTypes"    , "ValidInputSignalTypes"          , "0"     , "*"    , "*"},
      new String[] {"InSigInterpret"     , "InputSignalInterpretation"      , "0"     , "*"    , "*"},                       
      new String[] {"Default_"           , "defOutput"                      , "0"     , "*"    , "*"},
      new String[] {"OffsetFixFmt"       , "Offset"                         , "0"     , "*"    , "*"},                       
   };

   // cp daisy chain formatter handlers for fields that display differently.
   private static HashMap<String, SCPTsndDelta> valueFormatMap = new HashMap<String, SCPTsndDelta>();
   /**
    * Placed after the map's declaration because putting into the field earlier would be an illegal
    * forward reference; the eight keys each get a separate SCPTsndDelta.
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
       * No table is supplied; formatR and formatW handle values directly.
       */
      protected String[][] getMap() {return null;}

      public FormattedField formatR(String fieldName, String val)
      {
         // Read values are wrapped unchanged; nothing maps "ocNul" back to "0".
         return new FormattedField(val);
      }

      /**
       * Writing "0" to the "occupancy" field sends "ocNul" instead. Every other value or field
       * goes out as given. A null fieldName throws.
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

   public static final Type TYPE = Sys.loadType(BBcpRio520.class);
}
