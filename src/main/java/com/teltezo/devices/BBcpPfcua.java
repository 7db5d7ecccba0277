/*
 * Describes the Pfcu-A device to the shared LON device code by building static lookup tables and
 * returning them through overridden getters: hex fields, per-field units, a five-column name map,
 * DRF pointers, value formatters and a must-read set. Every table is filled once when the class
 * loads, is shared by all instances, and each getter returns the same object on every call. The
 * nested CpFormatter subclasses each convert one field value, with formatR and formatW working in
 * opposite directions, as HexNumberTransFunc shows. Keys such as UsedModules_0 appear in several
 * tables, so renaming one means changing it in each table.
 */
package com.teltezo.devices;

import java.util.HashMap;

import javax.baja.nre.util.TextUtil;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Pfcu-A configuration and status management.
 */
public class BBcpPfcua extends BBcpLonDevice
{
   @Override
   public Type getType() { return TYPE; }

   /**
    * These three strings are fixed for the class; BBcpRio301 uses the same module and base string
    * but its own device name.
    */
   protected String getBogModuleName() { return "bcs"; }
   protected String getLnmlDeviceName() { return "Pfcua"; }
   protected String getLnmlBaseName() { return "module://bcs/lnml/"; }
   public static final Type TYPE = Sys.loadType(BBcpPfcua.class);

   /**
    * Each row pairs a group key with a second name: the six UsedModules rows all share
    * usedComModule and the twelve LearnedModules rows all share learnedComModule. The same keys
    * are registered with HexNumberTransFunc in valueFormatMap and with a DRF pointer in drfMap, so
    * a key added here should be added there as well.
    */
   private static final String[][] hexFields = {
      {"UsedModules_0", "usedComModule"}, {"UsedModules_1", "usedComModule"},
      {"UsedModules_2", "usedComModule"}, {"UsedModules_3", "usedComModule"},
      {"UsedModules_4", "usedComModule"}, {"UsedModules_5", "usedComModule"},
      {"LearnedModules_0", "learnedComModule"}, {"LearnedModules_1", "learnedComModule"},
      {"LearnedModules_2", "learnedComModule"}, {"LearnedModules_3", "learnedComModule"},
      {"LearnedModules_4", "learnedComModule"}, {"LearnedModules_5", "learnedComModule"},
      {"LearnedModules_6", "learnedComModule"}, {"LearnedModules_7", "learnedComModule"},
      {"LearnedModules_8", "learnedComModule"}, {"LearnedModules_9", "learnedComModule"},
      {"LearnedModules_10", "learnedComModule"}, {"LearnedModules_11", "learnedComModule"},
   };

   // each entry: unit, group, field
   private static final String[][] unitFields = {
      {"celsius degrees", "ComInputCfg_0", "Offset"},
      {"celsius degrees", "ComInputCfg_1", "Offset"},
      {"celsius degrees", "ComInputCfg_2", "Offset"},
      {"celsius degrees", "ComInputCfg_3", "Offset"},
      {"celsius degrees", "ComInputCfg_4", "Offset"},
      {"celsius degrees", "ComInputCfg_5", "Offset"},
      {"celsius degrees", "ComInputCfg_6", "Offset"},
      {"celsius degrees", "ComInputCfg_7", "Offset"},
      {"celsius degrees", "ComInputCfg_0", "MinRange"},
      {"celsius degrees", "ComInputCfg_1", "MinRange"},
      {"celsius degrees", "ComInputCfg_2", "MinRange"},
      {"celsius degrees", "ComInputCfg_3", "MinRange"},
      {"celsius degrees", "ComInputCfg_4", "MinRange"},
      {"celsius degrees", "ComInputCfg_5", "MinRange"},
      {"celsius degrees", "ComInputCfg_6", "MinRange"},
      {"celsius degrees", "ComInputCfg_7", "MinRange"},
      {"celsius degrees", "ComInputCfg_0", "MaxRange"},
      {"celsius degrees", "ComInputCfg_1", "MaxRange"},
      {"celsius degrees", "ComInputCfg_2", "MaxRange"},
      {"celsius degrees", "ComInputCfg_3", "MaxRange"},
      {"celsius degrees", "ComInputCfg_4", "MaxRange"},
      {"celsius degrees", "ComInputCfg_5", "MaxRange"},
      {"celsius degrees", "ComInputCfg_6", "MaxRange"},
      {"celsius degrees", "ComInputCfg_7", "MaxRange"},
      {"second", "HumidityAlarm", "Delay"},
      {"second", "SpaceTempAlarm", "Delay"},
      {"celsius degrees", "SpaceTempAlarm", "Delta"},
      {"second", "SupplyTempAlarm", "Delay"},
      {"celsius", "SupplyTempAlarm", "LoLimit"},
      {"celsius", "SupplyTempAlarm", "HiLimit"},
      {"second", "ReturnTempAlarm", "Delay"},
      {"celsius degrees", "ReturnTempAlarm", "Delta"},
      {"percent per degree celsius", "SpaceTempPID", "ProportionalGain"},
      {"percent per degree celsius", "SpaceTempPID", "IntegralGain"},
      {"percent per degree celsius", "SpaceTempPID", "DerivativeGain"},
      {"celsius degrees", "SpaceTempPID", "DeadBand"},
      {"percent per degree celsius", "DischTempPID", "ProportionalGain"},
      {"percent per degree celsius", "DischTempPID", "IntegralGain"},
      {"percent per degree celsius", "DischTempPID", "DerivativeGain"},
      {"celsius degrees", "DischTempPID", "DeadBand"},
      {"percent", "MinFanSpeedInHeating", "minFanSpeedInHeating"},
      {"minute", "FanOffDelay", "fanOffDelay"},
      {"second", "PfcuaOutputCfg_0", "MinPulseOn"},
      {"second", "PfcuaOutputCfg_0", "MinPulseOff"},
      {"second", "PfcuaOutputCfg_1", "MinPulseOn"},
      {"second", "PfcuaOutputCfg_1", "MinPulseOff"},
      {"second", "PfcuaOutputCfg_2", "MinPulseOn"},
      {"second", "PfcuaOutputCfg_2", "MinPulseOff"},
      {"second", "PfcuaOutputCfg_3", "MinPulseOn"},
      {"second", "PfcuaOutputCfg_3", "MinPulseOff"},
      {"second", "PfcuaOutputCfg_4", "MinPulseOn"},
      {"second", "PfcuaOutputCfg_4", "MinPulseOff"},
      {"second", "PfcuaOutputCfg_5", "MinPulseOn"},
      {"second", "PfcuaOutputCfg_5", "MinPulseOff"},
      {"second", "PfcuaOutputCfg_6", "MinPulseOn"},
      {"second", "PfcuaOutputCfg_6", "MinPulseOff"},
      {"second", "PfcuaOutputCfg_7", "MinPulseOn"},
      {"second", "PfcuaOutputCfg_7", "MinPulseOff"},
      {"minute", "PrimToSecDelay", "primToSecDelay"},
      {"celsius degrees", "PrimToSecHyst", "primToSecHyst"},
   };

   /**
    * Each row has five columns: a short name, a longer name, a numeric string, and two type
    * columns. Rows with "0" have "*" in both type columns, rows with "100" have "*" then a name
    * (mostly ending in #US), and rows with "110" name a type in both. The mapping is not one to
    * one, since SndDelta1_0, SndDelta1_1 and SndDelta1_2 all map to SndDelta.
    */
   private static final String[][] cpFormatNameMap = {
      {"MinRng", "MinRnge", "0", "*", "*"},
      {"MaxRng", "MaxRnge", "0", "*", "*"},
      {"OverValue", "OvrValue", "100", "*", "SNVT_switch"},
      {"MinOutTm", "MinSendTime", "0", "*", "*"},
      {"ValidOutSigTypes", "ValidOutputSignalTypes", "0", "*", "*"},
      {"ValidInSigTypes", "ValidInputSignalTypes", "0", "*", "*"},
      {"InSigInterpret", "InputSignalInterpretation", "0", "*", "*"},
      {"Default_", "defOutput", "0", "*", "*"},
      {"OffsetFixFmt", "Offset", "0", "*", "*"},
      {"nciSetPts", "SetPnts", "100", "*", "SetPnts#US"},
      {"MinDeltaTemp", "MinDeltaTemp", "100", "*", "MinDeltaTemp#US"},
      {"SpaceTempAlarm", "SpaceTempAlarm", "100", "*", "SpaceTempAlarm#US"},
      {"SndDelta1_0", "SndDelta", "110", "SNVT_flow", "SNVT_flow#US"},
      {"SndDelta1_1", "SndDelta", "110", "SNVT_flow", "SNVT_flow#US"},
      {"SndDelta1_2", "SndDelta", "110", "SNVT_lev_percent", "SNVT_lev_percent"},
      {"MaxDischTempHeatSP", "MaxDischargeAirHeatingSetpoint", "100", "*", "MaxDischargeAirHeatingSetpoint#US"},
      {"MinDischTempHeatSP", "MinDischargeAirHeatingSetpoint", "100", "*", "MinDischargeAirHeatingSetpoint#US"},
      {"MinDischTempCoolSP", "MinDischargeAirCoolingSetpoint", "100", "*", "MinDischargeAirCoolingSetpoint#US"},
      {"HeatMaxOutdoorTemp", "HeatMaxOutdoorTemp", "100", "*", "HeatMaxOutdoorTemp#US"},
      {"CoolMinOutdoorTemp", "CoolMinOutdoorTemp", "100", "*", "CoolMinOutdoorTemp#US"},
      {"SpaceTempPID", "SpaceTempPIDparam", "100", "*", "SpaceTempPIDparam#US"},
      {"DischTempPID", "DischargeTempPIDparam", "100", "*", "DischargeTempPIDparam#US"},
      {"HumidityPID", "HumidityPIDparam", "0", "*", "*"},
      {"ReturnTempAlarm", "ReturnTempAlarm", "100", "*", "ReturnTempAlarm#US"},
      {"SupplyTempAlarm", "SupplyTempAlarm", "100", "*", "SupplyTempAlarm#US"},
      {"PrimToSecHyst", "PrimToSecHyst", "100", "*", "PrimToSecHyst#US"},
      {"HeatPumpHeatMinOutdoorTemp", "HeatPumpHeatMinOutdoorTemp", "100", "*", "HeatPumpHeatMinOutdoorTemp#US"},
      {"BoosterHeatCtrl", "BoosterHeatCtrl", "100", "*", "BoosterHeatCtrl#US"},
      {"OptStartTime", "OptimumStartTime", "0", "*", "*"},
      {"OptStopTime", "OptimumStopTime", "0", "*", "*"},
      {"HumidityLevelSp", "HumidityLevelSetpoint", "0", "*", "*"},
      {"HumidifyMaxOatdoorTemp", "HumMaxOutdoorTemp", "100", "*", "HumMaxOutdoorTemp#US"},
      {"DehumidCoolAmount", "DehumidCoolingAmount", "0", "*", "*"},
      {"FanAlwaysOnInOcc", "FanAlwaysOnInOccMode", "0", "*", "*"},
      {"UsedModules", "UsedComModule", "0", "*", "*"},
      {"PFCUstate", "PFCUstate", "110", "UNVT_pfcua_state", "UNVT_pfcua_state"},
      {"PFCUalarm", "PFCUalarm", "110", "UNVT_pfcua_alarms", "UNVT_pfcua_alarms"}
   };

   /**
    * Maps a group key to the formatter for its values; each key gets its own formatter instance
    * even where the class repeats.
    */
   private static HashMap<String, CpFormatter> valueFormatMap = new HashMap<>();
   /**
    * Maps a configuration property name to its DRF pointer; only the used and learned module keys
    * are present.
    */
   private static HashMap<String, DrfPointer> drfMap = new HashMap<>();
   /**
    * Holds the keys returned by getMustReadFromDeviceMap; only the twelve LearnedModules keys are
    * present, each with the value 0.
    */
   private static HashMap<String, Integer> flagsMap = new HashMap<>();

   /**
    * Runs once at class load, before any instance can call the getters, so the maps are complete
    * by the time they are read.
    */
   static
   {
      // All six UsedModules keys point to the same pair (3, 108), and each put creates a separate
      // DrfPointer object holding it.
      drfMap.put("UsedModules_0", new DrfPointer(3, 108));
      drfMap.put("UsedModules_1", new DrfPointer(3, 108));
      drfMap.put("UsedModules_2", new DrfPointer(3, 108));
      drfMap.put("UsedModules_3", new DrfPointer(3, 108));
      drfMap.put("UsedModules_4", new DrfPointer(3, 108));
      drfMap.put("UsedModules_5", new DrfPointer(3, 108));
      // All twelve LearnedModules keys share the pair (3, 104), just as the UsedModules keys share
      // (3, 108).
      drfMap.put("LearnedModules_0", new DrfPointer(3, 104));
      drfMap.put("LearnedModules_1", new DrfPointer(3, 104));
      drfMap.put("LearnedModules_2", new DrfPointer(3, 104));
      drfMap.put("LearnedModules_3", new DrfPointer(3, 104));
      drfMap.put("LearnedModules_4", new DrfPointer(3, 104));
      drfMap.put("LearnedModules_5", new DrfPointer(3, 104));
      drfMap.put("LearnedModules_6", new DrfPointer(3, 104));
      drfMap.put("LearnedModules_7", new DrfPointer(3, 104));
      drfMap.put("LearnedModules_8", new DrfPointer(3, 104));
      drfMap.put("LearnedModules_9", new DrfPointer(3, 104));
      drfMap.put("LearnedModules_10", new DrfPointer(3, 104));
      drfMap.put("LearnedModules_11", new DrfPointer(3, 104));
      // The eight ComInputCfg groups get ComInputCfgMap, so a DataSelect value of SWITCH is
      // rewritten to Switch in each of them.
      valueFormatMap.put("ComInputCfg_0", new ComInputCfgMap());
      valueFormatMap.put("ComInputCfg_1", new ComInputCfgMap());
      valueFormatMap.put("ComInputCfg_2", new ComInputCfgMap());
      valueFormatMap.put("ComInputCfg_3", new ComInputCfgMap());
      valueFormatMap.put("ComInputCfg_4", new ComInputCfgMap());
      valueFormatMap.put("ComInputCfg_5", new ComInputCfgMap());
      valueFormatMap.put("ComInputCfg_6", new ComInputCfgMap());
      valueFormatMap.put("ComInputCfg_7", new ComInputCfgMap());
      // These keys match hexFields one for one, so every used and learned module value goes
      // through the decimal and hex conversion.
      valueFormatMap.put("UsedModules_0", new HexNumberTransFunc());
      valueFormatMap.put("UsedModules_1", new HexNumberTransFunc());
      valueFormatMap.put("UsedModules_2", new HexNumberTransFunc());
      valueFormatMap.put("UsedModules_3", new HexNumberTransFunc());
      valueFormatMap.put("UsedModules_4", new HexNumberTransFunc());
      valueFormatMap.put("UsedModules_5", new HexNumberTransFunc());
      valueFormatMap.put("LearnedModules_0", new HexNumberTransFunc());
      valueFormatMap.put("LearnedModules_1", new HexNumberTransFunc());
      valueFormatMap.put("LearnedModules_2", new HexNumberTransFunc());
      valueFormatMap.put("LearnedModules_3", new HexNumberTransFunc());
      valueFormatMap.put("LearnedModules_4", new HexNumberTransFunc());
      valueFormatMap.put("LearnedModules_5", new HexNumberTransFunc());
      valueFormatMap.put("LearnedModules_6", new HexNumberTransFunc());
      valueFormatMap.put("LearnedModules_7", new HexNumberTransFunc());
      valueFormatMap.put("LearnedModules_8", new HexNumberTransFunc());
      valueFormatMap.put("LearnedModules_9", new HexNumberTransFunc());
      valueFormatMap.put("LearnedModules_10", new HexNumberTransFunc());
      valueFormatMap.put("LearnedModules_11", new HexNumberTransFunc());
      // The eight output configuration groups get PfcuOutputCfgMap, which uppercases OutSelect
      // values that contain "output".
      valueFormatMap.put("PfcuaOutputCfg_0", new PfcuOutputCfgMap());
      valueFormatMap.put("PfcuaOutputCfg_1", new PfcuOutputCfgMap());
      valueFormatMap.put("PfcuaOutputCfg_2", new PfcuOutputCfgMap());
      valueFormatMap.put("PfcuaOutputCfg_3", new PfcuOutputCfgMap());
      valueFormatMap.put("PfcuaOutputCfg_4", new PfcuOutputCfgMap());
      valueFormatMap.put("PfcuaOutputCfg_5", new PfcuOutputCfgMap());
      valueFormatMap.put("PfcuaOutputCfg_6", new PfcuOutputCfgMap());
      valueFormatMap.put("PfcuaOutputCfg_7", new PfcuOutputCfgMap());
      // NvType1 and NvType2_0 through NvType2_5 share the read-only formatter that joins the type
      // fields into one text line.
      valueFormatMap.put("NvType1", new NvTypeTransFunc());
      valueFormatMap.put("NvType2_0", new NvTypeTransFunc());
      valueFormatMap.put("NvType2_1", new NvTypeTransFunc());
      valueFormatMap.put("NvType2_2", new NvTypeTransFunc());
      valueFormatMap.put("NvType2_3", new NvTypeTransFunc());
      valueFormatMap.put("NvType2_4", new NvTypeTransFunc());
      valueFormatMap.put("NvType2_5", new NvTypeTransFunc());

      // Only the LearnedModules keys are listed; the UsedModules keys are left out of this map,
      // though they appear in drfMap and hexFields.
      flagsMap.put("LearnedModules_0", new Integer(0));
      flagsMap.put("LearnedModules_1", new Integer(0));
      flagsMap.put("LearnedModules_2", new Integer(0));
      flagsMap.put("LearnedModules_3", new Integer(0));
      flagsMap.put("LearnedModules_4", new Integer(0));
      flagsMap.put("LearnedModules_5", new Integer(0));
      flagsMap.put("LearnedModules_6", new Integer(0));
      flagsMap.put("LearnedModules_7", new Integer(0));
      flagsMap.put("LearnedModules_8", new Integer(0));
      flagsMap.put("LearnedModules_9", new Integer(0));
      flagsMap.put("LearnedModules_10", new Integer(0));
      flagsMap.put("LearnedModules_11", new Integer(0));
   }


   @Override
   protected String[][] getUnitFields() { return unitFields; }

   @Override
   protected String[][] getHexFields() { return hexFields; }

   @Override
   public String[][] getCpFormatNameMap() { return cpFormatNameMap; }


   /**
    * HashMap.get returns null for any name not registered in the static block, including all
    * UsedModules and LearnedModules variants past the listed indices.
    */
   @Override
   public DrfPointer getDrfPointer(String cpName) { return drfMap.get(cpName); }

   @Override
   protected HashMap<String, CpFormatter> getValueFormatMap() { return valueFormatMap; }

   /**
    * Returns the shared flagsMap itself, so the same twelve LearnedModules entries are seen by
    * every instance.
    */
   @Override
   protected HashMap<String, Integer> getMustReadFromDeviceMap() { return flagsMap; }


   /**
    * Formats one output configuration field; only formatR changes a value, and only for OutSelect
    * fields.
    */
   public static class PfcuOutputCfgMap extends CpFormatter
   {
      @Override
      protected String[][] getMap()
      {
         // Returns null here, as the other formatters in this file do.
         return null;
      }

      @Override
      public FormattedField formatR(String fieldName, String val)
      {
         String result;
         // TextUtil.indexOf is called with StringBuffer copies of the name and value to run a
         // substring search on each.
         StringBuffer s_fieldName = new StringBuffer(fieldName);
         StringBuffer s_val = new StringBuffer(val);
         // Both tests are case-sensitive substring matches: a field named OutSelect with the value
         // "output3" qualifies and becomes "OUTPUT3", while "Output3" is left as it is.
         if (TextUtil.indexOf(s_fieldName, "OutSelect") >= 0 && TextUtil.indexOf(s_val, "output") >= 0)
         {
            // The whole value is uppercased, not just the matched part, and the returned field has
            // its third flag false, unlike the pass-through case.
            result = TextUtil.toUpperCase(val);
            return new FormattedField(result, true, false);
         }
         else
            return new FormattedField(val, true, true);
      }

      @Override
      public FormattedField formatW(String fieldName, String val)
      {
         // Writes pass the value through unchanged with both flags true, so an uppercased
         // OutSelect value is not converted back.
         return new FormattedField(val, true, true);

      }
   }

   /**
    * Formats one input configuration field; reads pass through, and only one value is rewritten on
    * write.
    */
   public static class ComInputCfgMap extends CpFormatter
   {
      @Override
      protected String[][] getMap()
      {
         return null;
      }

      @Override
      public FormattedField formatR(String fieldName, String val)
      {
         return new FormattedField(val, true, true);
      }

      @Override
      public FormattedField formatW(String fieldName, String val)
      {
         String result = val;
         // Both comparisons are exact and case-sensitive, so "switch" or "Switch" pass through
         // unchanged; a null fieldName or val throws NullPointerException.
         if (fieldName.equals("DataSelect") && val.equals("SWITCH"))
         {
            result = "Switch";
            return new FormattedField(result, true, false);
         }
         else
            return new FormattedField(result, true, true);
      }
   }

   /**
    * Converts module mask values between the decimal text that formatR receives and the hex text
    * that formatW receives.
    */
   public static class HexNumberTransFunc extends CpFormatter
   {
      @Override
      protected String[][] getMap()
      {
         return null;
      }

      @Override
      public FormattedField formatR(String fieldName, String val)
      {

         // Long.parseLong accepts only decimal text with an optional sign and throws
         // NumberFormatException on empty or hex input such as "ff". The cast to int keeps only
         // the low 32 bits.
         long number = Long.parseLong(val);
         // Output is lowercase without a prefix: "255" becomes "ff". A negative number shows its
         // 32-bit two's complement, as formatW reads it back, so "-1" becomes eight f digits.
         String hex = Integer.toHexString((int)number);
         return new FormattedField(hex);
      }

      @Override
      public FormattedField formatW(String fieldName, String val)
      {
         // Parses the text as base 16 into a Long, then intValue keeps the low 32 bits: "ff" gives
         // "255", and "ffffffff" is parsed as 4294967295 and becomes "-1", matching what formatR
         // produces for -1. Input that is empty or not hex throws NumberFormatException.
         String hex = Integer.toString(Long.valueOf(val, 16).intValue());
         return new FormattedField(hex);
      }
   }


   /**
    * Builds a one-line description of a network variable type by giving each field's value a label
    * or punctuation so the pieces can be joined; the formatter is not writable.
    */
   public static class NvTypeTransFunc extends CpFormatter
   {
      @Override
      protected String[][] getMap() { return null; }

      @Override
      public FormattedField formatR(String fieldName, String val)
      {
         String result = val;
         // Order matters: typeProgramID0 and typeProgramID7 are tested before the startsWith
         // branch, which would otherwise give them the plain ":" suffix. With value "1" for each
         // of IDs 0 to 7, the pieces read "PID 1:", "1:" six times, and "1, ".
         if (fieldName.equals("typeProgramID0"))
            result = "PID " + val + ":";
         else if (fieldName.equals("typeProgramID7"))
            result = val + ", ";
         else if (fieldName.startsWith("typeProgramID"))
            result = val + ":";
         else if (fieldName.equals("typeScope"))
            result = "Scope " + val + ", ";
         else if (fieldName.equals("typeIndex"))
            result = "Index " + val + ", ";
         else if (fieldName.equals("typeCategory"))
            return new FormattedField(result, true, true, FormattedField.SEPARATOR_NONE);
         else if (fieldName.equals("typeLength"))
            result = ", " + val + " bytes, ";
         else if (fieldName.equals("scalingFactorA"))
            result = "A= " + val + ", ";
         else if (fieldName.equals("scalingFactorB"))
            result = "B= " + val + ", ";
         else if (fieldName.equals("scalingFactorC"))
            result = "C= " + val;
         // Fields that match no branch return their value unchanged, and every branch except
         // typeCategory ends here with the third flag false and no separator.
         return new FormattedField(result, true, false, FormattedField.SEPARATOR_NONE);
      }

      @Override
      public FormattedField formatW(String fieldName, String val)
      {
         return new FormattedField(val);
      }

      /**
       * Returns false even though formatW is present, so this formatter is marked as read-only.
       */
      @Override
      public boolean isWritable()
      {
         return false;
      }
   }

}
