/*
 * Describes the Rio 301 to the shared LON device code through static tables returned by getters,
 * in the same way as BBcpPfcua but with far fewer entries. The unit and hex tables are empty,
 * drfMap covers the eight HwOutOptions keys, and the only formatter, SCPTsndDelta, handles the
 * eight SndDelta groups.
 */
package com.teltezo.devices;

import java.util.HashMap;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Rio 301 configuration.
 */
public class BBcpRio301
   extends BBcpRemoteIo
{
   @Override
   public Type getType() { return TYPE; }

   protected String getLnmlDeviceName() { return "Rio301"; }
   protected String getLnmlBaseName() { return "module://bcs/lnml/"; }

   /**
    * These empty arrays replace the new arrays BBcpRemoteIo returns, so the same object comes back
    * on every call.
    */
   private static final String[][] hexFields = {
      // none in this case
   };

   private static final String[][] unitFields = {
      // none in this case
   };

   /**
    * Unlike BBcpPfcua, OverValue here uses "0" with "*" in both type columns.
    */
   private static final String[][] cpFormatNameMap = {
      {"MinRng", "MinRnge", "0", "*", "*"},
      {"MaxRng", "MaxRnge", "0", "*", "*"},
      {"OverValue", "OvrValue", "0", "*", "*"},
      {"ValidOutSigTypes", "ValidOutputSignalTypes", "0", "*", "*"},
      {"ValidInSigTypes", "ValidInputSignalTypes", "0", "*", "*"},
      {"InSigInterpret", "InputSignalInterpretation", "0", "*", "*"},
      {"Default_", "defOutput", "0", "*", "*"},
      {"OffsetFixFmt", "Offset", "0", "*", "*"}
   };

   private static HashMap<String, SCPTsndDelta> valueFormatMap = new HashMap<>();
   private static HashMap<String, DrfPointer> drfMap = new HashMap<>();

   static
   {
      // All eight HwOutOptions keys share the pair (3, 102); other names get null from
      // getDrfPointer.
      drfMap.put("HwOutOptions_0", new DrfPointer(3, 102));
      drfMap.put("HwOutOptions_1", new DrfPointer(3, 102));
      drfMap.put("HwOutOptions_2", new DrfPointer(3, 102));
      drfMap.put("HwOutOptions_3", new DrfPointer(3, 102));
      drfMap.put("HwOutOptions_4", new DrfPointer(3, 102));
      drfMap.put("HwOutOptions_5", new DrfPointer(3, 102));
      drfMap.put("HwOutOptions_6", new DrfPointer(3, 102));
      drfMap.put("HwOutOptions_7", new DrfPointer(3, 102));

      valueFormatMap.put("SndDelta_0", new SCPTsndDelta());
      valueFormatMap.put("SndDelta_1", new SCPTsndDelta());
      valueFormatMap.put("SndDelta_2", new SCPTsndDelta());
      valueFormatMap.put("SndDelta_3", new SCPTsndDelta());
      valueFormatMap.put("SndDelta_4", new SCPTsndDelta());
      valueFormatMap.put("SndDelta_5", new SCPTsndDelta());
      valueFormatMap.put("SndDelta_6", new SCPTsndDelta());
      valueFormatMap.put("SndDelta_7", new SCPTsndDelta());
   }

   public static final Type TYPE = Sys.loadType(BBcpRio301.class);

   @Override
   protected String[][] getUnitFields()
   {
      return unitFields;
   }

   /**
    * Returns the hex fields.
    */
   @Override
   protected String[][] getHexFields()
   {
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
   protected HashMap<String, SCPTsndDelta> getValueFormatMap()
   {
      return valueFormatMap;
   }


   /**
    * Reads pass through unchanged; on write, an occupancy value of "0" becomes "ocNul".
    */
   public static class SCPTsndDelta extends CpFormatter
   {
      @Override
      protected String[][] getMap()
      {
         return null;
      }

      @Override
      public FormattedField formatR(String fieldName, String val)
      {
         return new FormattedField(val);
      }

      @Override
      public FormattedField formatW(String fieldName, String val)
      {
         String result = val;
         // The match is exact and case-sensitive on both strings. formatR does not turn "ocNul"
         // back into "0".
         if (fieldName.equals("occupancy") && val.equals("0"))
         {
            result = "ocNul";
         }
         return new FormattedField(result);
      }
   }
}
