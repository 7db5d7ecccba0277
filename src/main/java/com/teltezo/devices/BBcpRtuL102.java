/*
 * Describes the RtuL102 device to its BBcpLonDevice parent: module and device name strings, an
 * empty hex field table, a three-row name table, a unit table, and a formatter map for
 * OutputSignalType1 to OutputSignalType7. Each unit row holds a unit string followed by two names,
 * so one name such as SndDelta3 can appear in several rows. The nested formatter renames two raw
 * signal-type values when read and leaves writes as given.
 */
package com.teltezo.devices;

import java.util.HashMap;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBcpRtuL102 extends BBcpLonDevice
{               
   public Type getType() { return TYPE; }

   protected String getBogModuleName() { return "bcs"; }
   protected String getLnmlDeviceName() { return "RtuL102"; }
   protected String getLnmlBaseName() { return "module://bcs/lnml/"; }

   /**
    * Builds a new empty array on each call instead of sharing a static one; callers get zero rows
    * either way.
    */
   protected String[][] getHexFields() 
   {
      return new String[][]  {
      };   
   }

   protected String[][] getUnitFields() {return unitFields;}      

   public String[][] getCpFormatNameMap() {return cpFormatNameMap; }

   /**
    * Returns the live static map shared by all instances, not a copy.
    */
   protected HashMap<String, OutputSignalTypeFormat> getValueFormatMap(){return valueFormatMap;}

   /**
    * Three rows of five strings; in each, the third column is "0" and the last two are "*".
    */
   private static final String[][] cpFormatNameMap = new String[][]
      {      
      new String[] {"MinRng"     , "MinRnge"       , "0"                , "*"           , "*"},
      new String[] {"MaxRng"     , "MaxRnge"       , "0"                , "*"           , "*"},
      new String[] {"OverValue"  , "OvrValue"      , "0"                , "*"           , "*"},
      };   

         /**
          * Rows are three strings: a unit, then two names. The first name repeats across rows, so
          * SndDelta3 alone has rows for tempF, tempP and temp, and only the pair of names tells
          * such rows apart. Unit strings are exact text: the Delta, Offset, SndDelta and DeadBand
          * rows use "celsius degrees", while the SupplyTempAlarm and MixAirTempAlarm limits use
          * "celsius".
          */
         private static final String[][] unitFields = new String[][]  {
         // Read from controller fields.  Will be converted to engineering units.
         new String[] {"celsius degrees", "WeightAvgMaxInOffset",      "weightAvgMaxInOffset"     },   
         new String[] {"celsius degrees", "SpaceTempAlarm",            "Delta"                    },
         new String[] {"celsius degrees", "ReturnTempAlarm",           "Delta"                    },
         new String[] {"celsius degrees", "Offset1",                   "tempF"                    },   
         new String[] {"celsius degrees", "Offset2",                   "tempF"                    },
         new String[] {"celsius degrees", "Offset3",                   "tempF"                    },
         new String[] {"celsius degrees", "Offset4",                   "tempF"                    },   
         new String[] {"celsius degrees", "Offset5",                   "tempF"                    },
         new String[] {"celsius degrees", "Offset6",                   "tempF"                    },
         new String[] {"celsius degrees", "SndDelta3",                 "tempF"                    },  
         new String[] {"celsius degrees", "SndDelta4",                 "tempF"                    }, 
         new String[] {"celsius degrees", "SndDelta5",                 "tempF"                    }, 
         new String[] {"celsius degrees", "SndDelta6",                 "tempF"                    },  
         new String[] {"celsius degrees", "SndDelta7",                 "tempF"                    }, 
         new String[] {"celsius degrees", "SndDelta8",                 "tempF"                    },    
         new String[] {"celsius degrees", "SndDelta3",                 "tempP"                    },  
         new String[] {"celsius degrees", "SndDelta4",                 "tempP"                    },
         new String[] {"celsius degrees", "SndDelta5",                 "tempP"                    },
         new String[] {"celsius degrees", "SndDelta6",                 "tempP"                    },
         new String[] {"celsius degrees", "SndDelta7",                 "tempP"                    },
         new String[] {"celsius degrees", "SndDelta8",                 "tempP"                    },     
         new String[] {"celsius degrees", "SndDelta3",                 "temp"                     },
         new String[] {"celsius degrees", "SndDelta4",                 "temp"                     },
         new String[] {"celsius degrees", "SndDelta5",                 "temp"                     },
         new String[] {"celsius degrees", "SndDelta6",                 "temp"                     },
         new String[] {"celsius degrees", "SndDelta7",                 "temp"                     },
         new String[] {"celsius degrees", "SndDelta8",                 "temp"                     },
         // Misc Parameters
         new String[] {"celsius degrees", "SpaceTempPIDparam",        "DeadBand"                 },   
         new String[] {"celsius degrees", "DischargeTempPIDparam",    "DeadBand"                 }, 
         new String[] {"celsius", "SupplyTempAlarm",                  "LoLimit"                  },
         new String[] {"celsius", "SupplyTempAlarm",                  "HiLimit"                  },
         new String[] {"celsius", "MixAirTempAlarm",                  "LoLimit"                  },   
         new String[] {"celsius", "MixAirTempAlarm",                  "HiLimit"                  }, 
         new String[] {"pascal", "SupplyPressureAlarm",               "LoLimit"                  },
         new String[] {"pascal", "SupplyPressureAlarm",               "HiLimit"                  },
         new String[] {"pascal", "DuctPressureAlarm",                 "Delta"                    },   
         new String[] {"percent per degree celsius", "SpaceTempPIDparam",        "ProportionalGain"         },   
         new String[] {"percent per degree celsius", "SpaceTempPIDparam",        "IntegralGain"             }, 
         new String[] {"percent per degree celsius", "SpaceTempPIDparam",        "DerivativeGain"           },
         new String[] {"percent per degree celsius", "DischargeTempPIDparam",    "ProportionalGain"         },
         new String[] {"percent per degree celsius", "DischargeTempPIDparam",    "IntegralGain"             },
         new String[] {"percent per degree celsius", "DischargeTempPIDparam",    "DerivativeGain"           },   
         new String[] {"percent per pascal", "PressurePIDparam",      "ProportionalGain"         },   
         new String[] {"percent per pascal", "PressurePIDparam",      "IntegralGain"             }, 
         new String[] {"percent per pascal", "PressurePIDparam",      "DerivativeGain"           },
   };

   // cp daisy chain formatter handlers for fields that display differently.
   private static HashMap<String, OutputSignalTypeFormat> valueFormatMap = new HashMap<String, OutputSignalTypeFormat>();
   /**
    * Runs after the map initializer above; each of the seven keys gets its own formatter object,
    * and any key outside OutputSignalType1 to 7 has no entry.
    */
   static
   {
      valueFormatMap.put("OutputSignalType1",      new OutputSignalTypeFormat());
      valueFormatMap.put("OutputSignalType2",      new OutputSignalTypeFormat());
      valueFormatMap.put("OutputSignalType3",      new OutputSignalTypeFormat());
      valueFormatMap.put("OutputSignalType4",      new OutputSignalTypeFormat());
      valueFormatMap.put("OutputSignalType5",      new OutputSignalTypeFormat());  
      valueFormatMap.put("OutputSignalType6",      new OutputSignalTypeFormat());
      valueFormatMap.put("OutputSignalType7",      new OutputSignalTypeFormat());
   }

   /**
    * Set during static initialization, after the maps above are filled.
    */
   public static final Type TYPE = Sys.loadType(BBcpRtuL102.class);

   /**
    * Formatter for the OutputSignalType1 to OutputSignalType7 fields.
    * 
    */
   public static class OutputSignalTypeFormat extends CpFormatter
   {
      /**
       * Returns null in place of a table; formatR and formatW do all the mapping themselves.
       */
      protected String[][] getMap() {return null;}

      public FormattedField formatR(String fieldName, String val)
      {
         // Records whether one of the two known values was renamed; it decides both flags of the
         // result.
         boolean formatted = false;
         // Matches are exact and case-sensitive, so "analog420MA" or "Analog010V" pass through
         // untouched; a null val throws here.
         if(val.equals("analog010V")) {
            val = "ANALOG_0_10V";
            formatted = true;
         }
         else if(val.equals("analog420Ma")) {
            val = "ANALOG_4_20MA";
            formatted = true;
         } 

         // The two flags are always opposites: "analog010V" gives ("ANALOG_0_10V", true, false),
         // while any other value, say "digital", gives ("digital", false, true).
         return new FormattedField(val, formatted, !formatted);
      }

      public FormattedField formatW(String fieldName, String val)
      {
         // No reverse mapping: a written "ANALOG_0_10V" goes out as given, with the same flags as
         // an unmatched read.
         return new FormattedField(val,false,true);
      }
   }
}
