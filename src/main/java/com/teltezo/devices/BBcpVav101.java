/*
 * Holds the lookup tables and value formatters for one device model, reached through getters such
 * as getUnitFields, getCpFormatNameMap, getDrfPointer and getValueFormatMap. Every table is a
 * static field filled once when the class loads, so all instances share the same arrays and maps,
 * and the getters hand out those objects rather than copies. Indexed CP names such as
 * VAVinputType_0 to VAVinputType_9 get one key per index, and several indexed families appear in
 * more than one table under the same spelling. The nested CpFormatter subclasses turn one field's
 * value string into another on read (formatR) and on write (formatW), or carry a two-column name
 * table returned by getMap.
 */
package com.teltezo.devices;

import java.util.HashMap;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBcpVav101 extends BBcpLonDevice
{
  
    /**
     * Columns are the CP name, then the field name. Each name here also has a HexNumberTransFunc
     * in valueFormatMap and a drfMap entry: 108 for UsedComModule and 104 for LearnedComModule.
     * When adding an index, add it to all three tables, and for LearnedComModule also to flagsMap.
     */
    private static final String[][] hexFields = {
      {"UsedComModule_0", "usedComModule"},
      {"UsedComModule_1", "usedComModule"},
      {"UsedComModule_2", "usedComModule"},
      {"UsedComModule_3", "usedComModule"},
      {"UsedComModule_4", "usedComModule"},
      {"UsedComModule_5", "usedComModule"},
      
      {"LearnedComModule_0", "learnedComModule"},
      {"LearnedComModule_1", "learnedComModule"},
      {"LearnedComModule_2", "learnedComModule"},
      {"LearnedComModule_3", "learnedComModule"},
      {"LearnedComModule_4", "learnedComModule"},
      {"LearnedComModule_5", "learnedComModule"},      
      {"LearnedComModule_6", "learnedComModule"},
      {"LearnedComModule_7", "learnedComModule"},
      {"LearnedComModule_8", "learnedComModule"},
      {"LearnedComModule_9", "learnedComModule"},
      {"LearnedComModule_10", "learnedComModule"},
      {"LearnedComModule_11", "learnedComModule"},            
    };
    
    /**
     * Rows are a unit label, then a CP name, then a field name within that CP. Each of the four
     * SndDelta2 indexes is listed once per field (tempF, tempP, temp), giving twelve rows, and
     * each ComInputCfg index 0 to 5 is listed once each for Offset, MinRange and MaxRange. A CP
     * with several unit-bearing fields, such as TempPIDparam, needs one row per field, and fields
     * of one CP may carry different labels, as DeadBand does against the three gains.
     */
    private static final String[][] unitFields = {
      {"celsius degrees",            "SndDelta2_0",           "tempF"},
      {"celsius degrees",            "SndDelta2_1",           "tempF"},
      {"celsius degrees",            "SndDelta2_2",           "tempF"},
      {"celsius degrees",            "SndDelta2_3",           "tempF"},

      {"celsius degrees",            "SndDelta2_0",           "tempP"},
      {"celsius degrees",            "SndDelta2_1",           "tempP"},
      {"celsius degrees",            "SndDelta2_2",           "tempP"},
      {"celsius degrees",            "SndDelta2_3",           "tempP"},

      {"celsius degrees",            "SndDelta2_0",           "temp"},
      {"celsius degrees",            "SndDelta2_1",           "temp"},
      {"celsius degrees",            "SndDelta2_2",           "temp"},
      {"celsius degrees",            "SndDelta2_3",           "temp"},

      {"celsius",           "nciSetPts",                      "occupiedCool"},//setpoints 
      {"celsius",           "nciSetPts",                      "occupiedHeat"},
      {"celsius",           "nciSetPts",                      "unoccupiedCool"},
      {"celsius",           "nciSetPts",                      "unoccupiedHeat"},
      {"celsius",           "nciSetPts",                      "standbyCool"},
      {"celsius",           "nciSetPts",                      "standbyHeat"},
      
      {"celsius degrees",       "SpaceTempAlarm",                 "Delta"},       //alarms
      {"celsius degrees",       "TempPIDparam",                  "DeadBand"},     //TempPidparam
      {"percent per degree celsius",          "TempPIDparam",                  "ProportionalGain"}, 
      {"percent per degree celsius",          "TempPIDparam",                  "IntegralGain"},     
      {"percent per degree celsius",          "TempPIDparam",                  "DerivativeGain"},   
      {"liters per second",              "FlowAlarm",                     "Delta"},    
      
      {"second",        "SpaceTempAlarm",                 "Delay"},        //Delays
      {"second",        "FlowAlarm",                      "Delay"},      
      {"second",        "CO2LimitAlarm",                  "Delay"},                
      {"parts per million",         "CO2LimitAlarm",              "Limit"},         

      {"celsius degrees",            "ComInputCfg_0",            "Offset"}, 
      {"celsius degrees",            "ComInputCfg_1",            "Offset"}, 
      {"celsius degrees",            "ComInputCfg_2",            "Offset"}, 
      {"celsius degrees",            "ComInputCfg_3",            "Offset"}, 
      {"celsius degrees",            "ComInputCfg_4",            "Offset"}, 
      {"celsius degrees",            "ComInputCfg_5",            "Offset"}, 
      
      {"celsius degrees",            "ComInputCfg_0",            "MinRange"}, 
      {"celsius degrees",            "ComInputCfg_1",            "MinRange"}, 
      {"celsius degrees",            "ComInputCfg_2",            "MinRange"}, 
      {"celsius degrees",            "ComInputCfg_3",            "MinRange"}, 
      {"celsius degrees",            "ComInputCfg_4",            "MinRange"}, 
      {"celsius degrees",            "ComInputCfg_5",            "MinRange"}, 
      
      {"celsius degrees",            "ComInputCfg_0",            "MaxRange"}, 
      {"celsius degrees",            "ComInputCfg_1",            "MaxRange"}, 
      {"celsius degrees",            "ComInputCfg_2",            "MaxRange"}, 
      {"celsius degrees",            "ComInputCfg_3",            "MaxRange"}, 
      {"celsius degrees",            "ComInputCfg_4",            "MaxRange"}, 
      {"celsius degrees",            "ComInputCfg_5",            "MaxRange"}, 
    };
    
  /**
   * Five-column rows whose first column is a CP name as used in the other tables. The third column
   * holds only "0", "100" or "110", and the fourth is "*" on every row except the three SndDelta1
   * rows, which hold a name starting SNVT_. Every "100" row except OverValue ends its fifth column
   * in "#US". The ten VAVinputType and eight VAVoutputCfg rows repeat one second- and fifth-column
   * value per family, but SndDelta1_2 differs from _0 and _1 in both type columns, so indexed rows
   * here are not always copies of each other.
   */
  private static final String[][] cpFormatNameMap = {
  {"MinRng", "MinRnge",                                "0", "*", "*"},
  {"MaxRng", "MaxRnge",                                "0", "*", "*"},
  {"OverValue", "OvrValue",                            "100", "*", "SNVT_switch"},
  {"SpaceCO2Lim", "LimitCO2",                          "0", "*", "*"},
  {"CO2LimitAlarm", "CO2limitAlarm",                   "0", "*", "CO2limitAlarm"},
  
  
  {"VAVinputType_0", "vavInputType",                   "0", "*", "vavInputType"},
  {"VAVinputType_1", "vavInputType",                   "0", "*", "vavInputType"},
  {"VAVinputType_2", "vavInputType",                   "0", "*", "vavInputType"},
  {"VAVinputType_3", "vavInputType",                   "0", "*", "vavInputType"},
  {"VAVinputType_4", "vavInputType",                   "0", "*", "vavInputType"},
  {"VAVinputType_5", "vavInputType",                   "0", "*", "vavInputType"},
  {"VAVinputType_6", "vavInputType",                   "0", "*", "vavInputType"},
  {"VAVinputType_7", "vavInputType",                   "0", "*", "vavInputType"},
  {"VAVinputType_8", "vavInputType",                   "0", "*", "vavInputType"},
  {"VAVinputType_9", "vavInputType",                   "0", "*", "vavInputType"},  
  
  {"VAVoutputCfg_0", "vavOutputCfg",                   "0", "*", "vavOutputCfg"},
  {"VAVoutputCfg_1", "vavOutputCfg",                   "0", "*", "vavOutputCfg"},
  {"VAVoutputCfg_2", "vavOutputCfg",                   "0", "*", "vavOutputCfg"},
  {"VAVoutputCfg_3", "vavOutputCfg",                   "0", "*", "vavOutputCfg"},
  {"VAVoutputCfg_4", "vavOutputCfg",                   "0", "*", "vavOutputCfg"},
  {"VAVoutputCfg_5", "vavOutputCfg",                   "0", "*", "vavOutputCfg"},
  {"VAVoutputCfg_6", "vavOutputCfg",                   "0", "*", "vavOutputCfg"},
  {"VAVoutputCfg_7", "vavOutputCfg",                   "0", "*", "vavOutputCfg"},
  
  {"MinOutTm", "MinSendTime",                          "0", "*", "*"},  
  {"VAVoptions", "VavOptions",                         "0", "*", "*"},
  {"ValidOutSigTypes", "ValidOutputSignalTypes",       "0", "*", "*"},
  {"ValidInSigTypes", "ValidInputSignalTypes",         "0", "*", "*"},
  {"InSigInterpret", "InputSignalInterpretation",      "0", "*", "*"},
  {"Default_", "defOutput",                            "0", "*", "*"},
  {"OffsetFixFmt", "Offset",                           "0", "*", "*"},
  
  {"nciSetPts", "SetPnts",                             "100", "*", "SetPnts#US"},
  {"MinFlowHeat", "MinFlowHeat",                       "100", "*", "MinFlowHeat#US"},
  {"MinFlow", "MinFlow",                               "100", "*", "MinFlow#US"},
  {"MaxFlow", "MaxFlow",                               "100", "*", "MaxFlow#US"},
  {"NomFlow", "NomAirFlow",                            "100", "*", "NomAirFlow#US"},
  {"MinDeltaTemp", "MinDeltaTemp",                     "100", "*", "MinDeltaTemp#US"},
  {"SpaceTempAlarm", "SpaceTempAlarm",                 "100", "*", "SpaceTempAlarm#US"},
  {"FlowAlarm", "FlowAlarm",                           "100", "*", "FlowAlarm#US"},
  {"VAVheatOutdoorLimits", "VavHeatOutdoorLimits",     "100", "*", "VavHeatOutdoorLimits#US"},
  {"TempPIDparam", "TempPIDparam",                     "100", "*", "TempPIDparam#US"},
  {"CtrlTempWeighting", "ControlTemperatureWeighting", "0", "*", "*"},
  
  
  {"SndDelta1_0", "SndDelta",                          "110", "SNVT_flow", "SNVT_flow#US"},
  {"SndDelta1_1", "SndDelta",                          "110", "SNVT_flow", "SNVT_flow#US"},
  {"SndDelta1_2", "SndDelta",                          "110", "SNVT_lev_percent", "SNVT_lev_percent"}

  
  
  };
    
  /**
   * One formatter per exact CP name; each key gets its own instance even within a family, though
   * none of the formatters below keep instance fields. The map is returned as it is by
   * getValueFormatMap, so a put or remove by any caller would change formatting for every
   * BBcpVav101. Names with no entry give null from HashMap.get.
   */
  private static HashMap<String, CpFormatter> valueFormatMap = new HashMap<>();
  static
  {
    // Ten VAVinputType indexes, matching the ten rows in cpFormatNameMap and the ten drfMap
    // entries that all use DrfPointer(3, 100).
    valueFormatMap.put("VAVinputType_0",  new UCPTvavInputType());
    valueFormatMap.put("VAVinputType_1",  new UCPTvavInputType());
    valueFormatMap.put("VAVinputType_2",  new UCPTvavInputType());
    valueFormatMap.put("VAVinputType_3",  new UCPTvavInputType());
    valueFormatMap.put("VAVinputType_4",  new UCPTvavInputType());
    valueFormatMap.put("VAVinputType_5",  new UCPTvavInputType());
    valueFormatMap.put("VAVinputType_6",  new UCPTvavInputType());
    valueFormatMap.put("VAVinputType_7",  new UCPTvavInputType());
    valueFormatMap.put("VAVinputType_8",  new UCPTvavInputType());
    valueFormatMap.put("VAVinputType_9",  new UCPTvavInputType());
    
    // The eight VAVoutputCfg indexes likewise match cpFormatNameMap and drfMap, where all eight
    // use DrfPointer(3, 99).
    valueFormatMap.put("VAVoutputCfg_0",  new UCPTvavOutputCfg());
    valueFormatMap.put("VAVoutputCfg_1",  new UCPTvavOutputCfg());
    valueFormatMap.put("VAVoutputCfg_2",  new UCPTvavOutputCfg());
    valueFormatMap.put("VAVoutputCfg_3",  new UCPTvavOutputCfg());
    valueFormatMap.put("VAVoutputCfg_4",  new UCPTvavOutputCfg());
    valueFormatMap.put("VAVoutputCfg_5",  new UCPTvavOutputCfg());
    valueFormatMap.put("VAVoutputCfg_6",  new UCPTvavOutputCfg());
    valueFormatMap.put("VAVoutputCfg_7",  new UCPTvavOutputCfg());
    
    valueFormatMap.put("UsedComModule_0",            new HexNumberTransFunc());
    valueFormatMap.put("UsedComModule_1",            new HexNumberTransFunc());
    valueFormatMap.put("UsedComModule_2",            new HexNumberTransFunc());
    valueFormatMap.put("UsedComModule_3",            new HexNumberTransFunc());
    valueFormatMap.put("UsedComModule_4",            new HexNumberTransFunc());
    valueFormatMap.put("UsedComModule_5",            new HexNumberTransFunc());
    
    valueFormatMap.put("LearnedComModule_0",            new HexNumberTransFunc());
    valueFormatMap.put("LearnedComModule_1",            new HexNumberTransFunc());
    valueFormatMap.put("LearnedComModule_2",            new HexNumberTransFunc());
    valueFormatMap.put("LearnedComModule_3",            new HexNumberTransFunc());
    valueFormatMap.put("LearnedComModule_4",            new HexNumberTransFunc());
    valueFormatMap.put("LearnedComModule_5",            new HexNumberTransFunc());
    valueFormatMap.put("LearnedComModule_6",            new HexNumberTransFunc());
    valueFormatMap.put("LearnedComModule_7",            new HexNumberTransFunc());
    valueFormatMap.put("LearnedComModule_8",            new HexNumberTransFunc());
    valueFormatMap.put("LearnedComModule_9",            new HexNumberTransFunc());
    valueFormatMap.put("LearnedComModule_10",            new HexNumberTransFunc());
    valueFormatMap.put("LearnedComModule_11",            new HexNumberTransFunc());
    
    // SndDelta2 has four indexes here and twelve rows in unitFields, but no drfMap entry;
    // SndDelta1 is set up only through cpFormatNameMap and has no formatter entry.
    valueFormatMap.put("SndDelta2_0",            new SCPTsndDelta());
    valueFormatMap.put("SndDelta2_1",            new SCPTsndDelta());
    valueFormatMap.put("SndDelta2_2",            new SCPTsndDelta());
    valueFormatMap.put("SndDelta2_3",            new SCPTsndDelta());
    
    // Mapped to a formatter whose isWritable returns false; these six names appear in no other
    // table of this class.
    valueFormatMap.put("NvType_0", new NvTypeTransFunc());
    valueFormatMap.put("NvType_1", new NvTypeTransFunc());
    valueFormatMap.put("NvType_2", new NvTypeTransFunc());
    valueFormatMap.put("NvType_3", new NvTypeTransFunc());
    valueFormatMap.put("NvType_4", new NvTypeTransFunc());
    valueFormatMap.put("NvType_5", new NvTypeTransFunc());
    
    // ComInputCfg indexes 0 to 5 also appear in drfMap at (3, 106) and in unitFields for Offset,
    // MinRange and MaxRange, so a new index has to be added in all three.
    valueFormatMap.put("ComInputCfg_0", new ComInputCfgMap());
    valueFormatMap.put("ComInputCfg_1", new ComInputCfgMap());
    valueFormatMap.put("ComInputCfg_2", new ComInputCfgMap());
    valueFormatMap.put("ComInputCfg_3", new ComInputCfgMap());
    valueFormatMap.put("ComInputCfg_4", new ComInputCfgMap());
    valueFormatMap.put("ComInputCfg_5", new ComInputCfgMap());
    
    // The only entry using nviFlowOverrideMap, the one formatter here that reads with
    // SEPARATOR_COMMA; like the NvType names, it has no drfMap entry.
    valueFormatMap.put("nviFlowOverride", new nviFlowOverrideMap());
    
  }

  /**
   * Only the twelve LearnedComModule indexes are keys, each mapped to 0, and
   * getMustReadFromDeviceMap returns this same map. A name missing here gives null from get rather
   * than 0, and UsedComModule, though also hex-formatted, has no entry.
   */
  private static HashMap<String, Integer> flagsMap= new HashMap<>();
  static
  {      
   flagsMap.put("LearnedComModule_0", new Integer(0));
   flagsMap.put("LearnedComModule_1", new Integer(0));
   flagsMap.put("LearnedComModule_2", new Integer(0));
   flagsMap.put("LearnedComModule_3", new Integer(0));
   flagsMap.put("LearnedComModule_4", new Integer(0));
   flagsMap.put("LearnedComModule_5", new Integer(0));
   flagsMap.put("LearnedComModule_6", new Integer(0));
   flagsMap.put("LearnedComModule_7", new Integer(0));
   flagsMap.put("LearnedComModule_8", new Integer(0));
   flagsMap.put("LearnedComModule_9", new Integer(0));
   flagsMap.put("LearnedComModule_10", new Integer(0));
   flagsMap.put("LearnedComModule_11", new Integer(0));
  }

  /**
   * Maps each CP name to a DrfPointer, looked up by getDrfPointer. Indexed families use the same
   * two arguments for every index, e.g. all twelve LearnedComModule names get (3, 104), but each
   * put builds its own DrfPointer object.
   */
  private static HashMap<String, DrfPointer> drfMap = new HashMap<>();
  static
  {
    drfMap.put("DefaultValue_0", new DrfPointer(3, 55));
    drfMap.put("DefaultValue_1", new DrfPointer(3, 55));
    drfMap.put("DefaultValue_2", new DrfPointer(3, 55));
    drfMap.put("DefaultValue_3", new DrfPointer(3, 55));
    drfMap.put("DefaultOccupancy", new DrfPointer(3, 112));
    drfMap.put("LockFlowCalib", new DrfPointer(3, 14));
    drfMap.put("ChngeOverDelay", new DrfPointer(3, 15));
    drfMap.put("DamperResponse", new DrfPointer(3, 38));
    drfMap.put("DamperDriveTime", new DrfPointer(3, 1));
    drfMap.put("HeatOrder", new DrfPointer(3, 7));
    drfMap.put("LightOffDelay", new DrfPointer(3, 109));
    drfMap.put("LightOffCycleTime", new DrfPointer(3, 110));
    drfMap.put("TempPIDparam", new DrfPointer(3, 8));
    drfMap.put("CO2PIDparam", new DrfPointer(3, 9));
    drfMap.put("SpaceTempAlarm", new DrfPointer(3, 78));
    drfMap.put("FlowAlarm", new DrfPointer(3, 98));
    drfMap.put("CO2LimitAlarm", new DrfPointer(3, 111));
    // All ten VAVinputType names share one pointer pair, while cpFormatNameMap and valueFormatMap
    // still give each index its own row and formatter instance.
    drfMap.put("VAVinputType_0", new DrfPointer(3, 100));
    drfMap.put("VAVinputType_1", new DrfPointer(3, 100));
    drfMap.put("VAVinputType_2", new DrfPointer(3, 100));
    drfMap.put("VAVinputType_3", new DrfPointer(3, 100));
    drfMap.put("VAVinputType_4", new DrfPointer(3, 100));
    drfMap.put("VAVinputType_5", new DrfPointer(3, 100));
    drfMap.put("VAVinputType_6", new DrfPointer(3, 100));
    drfMap.put("VAVinputType_7", new DrfPointer(3, 100));
    drfMap.put("VAVinputType_8", new DrfPointer(3, 100));
    drfMap.put("VAVinputType_9", new DrfPointer(3, 100));
    drfMap.put("VAVoutputCfg_0", new DrfPointer(3, 99));
    drfMap.put("VAVoutputCfg_1", new DrfPointer(3, 99));
    drfMap.put("VAVoutputCfg_2", new DrfPointer(3, 99));
    drfMap.put("VAVoutputCfg_3", new DrfPointer(3, 99));
    drfMap.put("VAVoutputCfg_4", new DrfPointer(3, 99));
    drfMap.put("VAVoutputCfg_5", new DrfPointer(3, 99));
    drfMap.put("VAVoutputCfg_6", new DrfPointer(3, 99));
    drfMap.put("VAVoutputCfg_7", new DrfPointer(3, 99));
    drfMap.put("UsedComModule_0", new DrfPointer(3, 108));
    drfMap.put("UsedComModule_1", new DrfPointer(3, 108));
    drfMap.put("UsedComModule_2", new DrfPointer(3, 108));
    drfMap.put("UsedComModule_3", new DrfPointer(3, 108));
    drfMap.put("UsedComModule_4", new DrfPointer(3, 108));
    drfMap.put("UsedComModule_5", new DrfPointer(3, 108));
    drfMap.put("ComModuleType_0", new DrfPointer(3, 105));
    drfMap.put("ComModuleType_1", new DrfPointer(3, 105));
    drfMap.put("ComModuleType_2", new DrfPointer(3, 105));
    drfMap.put("ComModuleType_3", new DrfPointer(3, 105));
    drfMap.put("ComModuleType_4", new DrfPointer(3, 105));
    drfMap.put("ComModuleType_5", new DrfPointer(3, 105));
    drfMap.put("ComInputCfg_0", new DrfPointer(3, 106));
    drfMap.put("ComInputCfg_1", new DrfPointer(3, 106));
    drfMap.put("ComInputCfg_2", new DrfPointer(3, 106));
    drfMap.put("ComInputCfg_3", new DrfPointer(3, 106));
    drfMap.put("ComInputCfg_4", new DrfPointer(3, 106));
    drfMap.put("ComInputCfg_5", new DrfPointer(3, 106));
    drfMap.put("ComPassword", new DrfPointer(3, 103));
    drfMap.put("VAVoptions", new DrfPointer(3, 68));
    drfMap.put("VAVheatOutdoorLimits", new DrfPointer(3, 114));
    drfMap.put("ExtraConfig", new DrfPointer(3, 87));
    // InputSignalType, InSigInterpret, OffsetFixFmt, ThermistorType, HwInOptions, TransTable and
    // ValidInSigTypes run from index 0 to 3, while OutputSignalType, HwOutOptions and
    // ValidOutSigTypes run 0 to 5; these counts do not follow the ten VAVinputType or eight
    // VAVoutputCfg indexes.
    drfMap.put("InputSignalType_0", new DrfPointer(3, 53));
    drfMap.put("InputSignalType_1", new DrfPointer(3, 53));
    drfMap.put("InputSignalType_2", new DrfPointer(3, 53));
    drfMap.put("InputSignalType_3", new DrfPointer(3, 53));
    drfMap.put("InSigInterpret_0", new DrfPointer(3, 65));
    drfMap.put("InSigInterpret_1", new DrfPointer(3, 65));
    drfMap.put("InSigInterpret_2", new DrfPointer(3, 65));
    drfMap.put("InSigInterpret_3", new DrfPointer(3, 65));
    drfMap.put("OffsetFixFmt_0", new DrfPointer(3, 113));
    drfMap.put("OffsetFixFmt_1", new DrfPointer(3, 113));
    drfMap.put("OffsetFixFmt_2", new DrfPointer(3, 113));
    drfMap.put("OffsetFixFmt_3", new DrfPointer(3, 113));
    drfMap.put("ThermistorType_0", new DrfPointer(3, 54));
    drfMap.put("ThermistorType_1", new DrfPointer(3, 54));
    drfMap.put("ThermistorType_2", new DrfPointer(3, 54));
    drfMap.put("ThermistorType_3", new DrfPointer(3, 54));
    drfMap.put("HwInOptions_0", new DrfPointer(3, 97));
    drfMap.put("HwInOptions_1", new DrfPointer(3, 97));
    drfMap.put("HwInOptions_2", new DrfPointer(3, 97));
    drfMap.put("HwInOptions_3", new DrfPointer(3, 97));
    drfMap.put("TransTable_0", new DrfPointer(3, 62));
    drfMap.put("TransTable_1", new DrfPointer(3, 62));
    drfMap.put("TransTable_2", new DrfPointer(3, 62));
    drfMap.put("TransTable_3", new DrfPointer(3, 62));
    drfMap.put("OutputSignalType_0", new DrfPointer(3, 58));
    drfMap.put("OutputSignalType_1", new DrfPointer(3, 58));
    drfMap.put("OutputSignalType_2", new DrfPointer(3, 58));
    drfMap.put("OutputSignalType_3", new DrfPointer(3, 58));
    drfMap.put("OutputSignalType_4", new DrfPointer(3, 58));
    drfMap.put("OutputSignalType_5", new DrfPointer(3, 58));
    drfMap.put("HwOutOptions_0", new DrfPointer(3, 102));
    drfMap.put("HwOutOptions_1", new DrfPointer(3, 102));
    drfMap.put("HwOutOptions_2", new DrfPointer(3, 102));
    drfMap.put("HwOutOptions_3", new DrfPointer(3, 102));
    drfMap.put("HwOutOptions_4", new DrfPointer(3, 102));
    drfMap.put("HwOutOptions_5", new DrfPointer(3, 102));
    drfMap.put("PwmPeriod", new DrfPointer(3, 51));
    drfMap.put("HardwareInfo", new DrfPointer(3, 107));
    drfMap.put("LearnedComModule_0", new DrfPointer(3, 104));
    drfMap.put("LearnedComModule_1", new DrfPointer(3, 104));
    drfMap.put("LearnedComModule_2", new DrfPointer(3, 104));
    drfMap.put("LearnedComModule_3", new DrfPointer(3, 104));
    drfMap.put("LearnedComModule_4", new DrfPointer(3, 104));
    drfMap.put("LearnedComModule_5", new DrfPointer(3, 104));
    drfMap.put("LearnedComModule_6", new DrfPointer(3, 104));
    drfMap.put("LearnedComModule_7", new DrfPointer(3, 104));
    drfMap.put("LearnedComModule_8", new DrfPointer(3, 104));
    drfMap.put("LearnedComModule_9", new DrfPointer(3, 104));
    drfMap.put("LearnedComModule_10", new DrfPointer(3, 104));
    drfMap.put("LearnedComModule_11", new DrfPointer(3, 104));
    drfMap.put("ValidInSigTypes_0", new DrfPointer(3, 69));
    drfMap.put("ValidInSigTypes_1", new DrfPointer(3, 69));
    drfMap.put("ValidInSigTypes_2", new DrfPointer(3, 69));
    drfMap.put("ValidInSigTypes_3", new DrfPointer(3, 69));
    drfMap.put("ValidOutSigTypes_0", new DrfPointer(3, 60));
    drfMap.put("ValidOutSigTypes_1", new DrfPointer(3, 60));
    drfMap.put("ValidOutSigTypes_2", new DrfPointer(3, 60));
    drfMap.put("ValidOutSigTypes_3", new DrfPointer(3, 60));
    drfMap.put("ValidOutSigTypes_4", new DrfPointer(3, 60));
    drfMap.put("ValidOutSigTypes_5", new DrfPointer(3, 60));
    // The only entry whose first DrfPointer argument is not 3; its second argument, 60, equals
    // that of the ValidOutSigTypes entries, so the second number alone is not unique across the
    // table.
    drfMap.put("nciSetPts", new DrfPointer(0, 60));
  }

  /**
   * Returns the Type held in TYPE, which static initialization sets before any instance of the
   * class can exist.
   */
  public Type getType() { return TYPE; } 

  /**
   * The same module name appears inside the URI returned by getLnmlBaseName, so the two strings
   * have to change together.
   */
  protected String getBogModuleName() { return "bcs"; }
  protected String getLnmlDeviceName() { return "Vav101"; }
  /**
   * The base URI ends in a slash and names the bcs module; the device name from getLnmlDeviceName
   * is a separate string with no path of its own.
   */
  protected String getLnmlBaseName() { return "module://bcs/lnml/"; }
  /**
   * Registers this class with the Baja type system through Sys.loadType; getType returns this
   * value.
   */
  public static final Type TYPE = Sys.loadType(BBcpVav101.class);


  /**
   * Hands back the static unitFields array itself; writing into its rows would change the table
   * for every instance.
   */
  protected String[][] getUnitFields()
  {
    return unitFields;
  }
  
  /**
   * As with getUnitFields, the array returned is the static table, not a copy.
   */
  protected String[][] getHexFields()
  {
    return hexFields;
  }
  
  /**
   * Public, unlike getUnitFields and getHexFields, and likewise returns the static array directly.
   */
  public String[][] getCpFormatNameMap()
  {
    return cpFormatNameMap;
  }
  
  /**
   * Plain HashMap lookup: a name with no entry, such as "NvType_0" or "SndDelta2_0", or a null
   * cpName, gives null, so callers have to handle a missing pointer. For example "VAVinputType_7"
   * gives the DrfPointer built with (3, 100).
   */
  public DrfPointer getDrfPointer(String cpName)
  {
    return  drfMap.get(cpName);
  }
  
  /**
   * Returns flagsMap, whose keys are the twelve LearnedComModule names; for any other CP name get
   * gives null.
   */
  protected HashMap<String, Integer> getMustReadFromDeviceMap()
  {   
    return flagsMap;
  }
  
  /**
   * Returns the shared formatter map; keys are exact CP names such as "ComInputCfg_3", so a
   * different case or an unlisted index finds nothing.
   */
  protected HashMap<String, CpFormatter> getValueFormatMap()
  {
    return valueFormatMap;
  }
  
  /**
   * Converts a field between a decimal string and lowercase hex, keeping 32 bits in each
   * direction.
   */
  public static class HexNumberTransFunc extends CpFormatter
  {
    public FormattedField formatR(String fieldName, String val)
    {
      // Parses as decimal; a null, empty or non-numeric string, or one past long range, throws
      // NumberFormatException. Bits above 32 are dropped, so "4294967551" casts to 255 and shows
      // "ff".
      long lval = Long.parseLong(val);
      // Only the low 32 bits are shown, as formatW keeps them, so "-1" reads as eight f digits.
      String str = Integer.toHexString((int)lval);
      return new FormattedField(str);
    }

    public FormattedField formatW(String fieldName, String val)
    {
      // Parses val as base-16, then keeps the low 32 bits as a signed int, so "ff" gives "255" and
      // "ffffffff" gives "-1". Either digit case is accepted, and values above 7fffffffffffffff
      // throw NumberFormatException. Up to eight hex digits round-trip through formatR, coming
      // back lowercase without leading zeros: "00FF" writes "255" and reads back as "ff".
      String str = Integer.toString(Long.valueOf(val, 16).intValue());
      return new FormattedField(str);
    }
  
    /**
     * No name table; this formatter's conversion lives wholly in formatR and formatW.
     */
    protected  String[][] getMap()
    {
      return null;
    }
  }


  /**
   * Formatter registered for the four SndDelta2 indexes.
   */
  public static class SCPTsndDelta extends CpFormatter
  {
    /**
     * Read values pass through unchanged.
     */
    public FormattedField formatR(String fieldName, String val)
    {
      return new FormattedField(val);
    }

    public FormattedField formatW(String fieldName, String val)
    {  
      String str = val;
      // Only the exact pair fieldName "occupancy" with value "0" is rewritten to "ocNul"; any
      // other field or value, including "00", is written as given. fieldName must be non-null,
      // since equals is called on it, and formatR does no reverse mapping.
      if (fieldName.equals("occupancy"))
        if (val.equals("0"))
          str = "ocNul";

      return new FormattedField(str);  
    }
  
    protected  String[][] getMap()
    {
      return null;
    }
  }

  /**
   * Read-only formatter for NvType_0 to _5: isWritable returns false and formatW passes values
   * through untouched.
   */
  public static class NvTypeTransFunc extends CpFormatter
  {
    /**
     * Each known field gets its own label and punctuation, and every return uses SEPARATOR_NONE.
     * For example typeScope "1" gives "Scope 1, ", typeLength "2" gives ", 2 bytes, ", and
     * scalingFactorC "0" gives "C= 0" with nothing after it. Field names not listed pass through
     * bare.
     */
    public FormattedField formatR(String fieldName, String val)
    {
      // The exact checks for typeProgramID0 and typeProgramID7 must stay ahead of the startsWith
      // test, or both would fall into it and get only a trailing colon. With values "90", "00"
      // through "01" for IDs 0 to 7, the pieces read "PID 90:", "00:" and so on up to "01, ". Any
      // other name starting typeProgramID, such as typeProgramID12, also gets ":".
      if (fieldName.equals("typeProgramID0")) 
        val = "PID " + val+":";
      else if (fieldName.equals("typeProgramID7")) 
        val = val+", " ;
      else if (fieldName.startsWith("typeProgramID")) 
        val = val +":";
      else if (fieldName.equals("typeScope")) 
        val = "Scope " + val+", " ;      
      else if (fieldName.equals("typeIndex")) 
          val = "Index " + val+", " ;
      else if (fieldName.equals("typeCategory")) 
        return new FormattedField(val, true, true, FormattedField.SEPARATOR_NONE);
      else if (fieldName.equals("typeLength")) 
        val = ", " + val +" bytes, " ;
      else if (fieldName.equals("scalingFactorA")) 
        val = "A= " + val +", " ;
      else if (fieldName.equals("scalingFactorB")) 
        val = "B= " + val +", " ;
      else if (fieldName.equals("scalingFactorC")) 
        val = "C= " + val ;               
      // typeCategory returns early with the third constructor argument true and its value
      // unchanged; every other field, matched or not, reaches this return with it false.
      return new FormattedField(val, true, false, FormattedField.SEPARATOR_NONE);
    }

    /**
     * Writes pass through unchanged, though isWritable returns false for this formatter.
     */
    public FormattedField formatW(String fieldName, String val)
    {  
      return new FormattedField(val);  
    }
  
    protected  String[][] getMap()
    {
      return null;
    }
    
    public boolean isWritable()
    {
      return false;
    }
  }
  
  /**
   * Formatter for VAVinputType_0 to _9 that overrides only getMap; reading and writing use the
   * formatR and formatW it inherits from CpFormatter.
   */
  public static class UCPTvavInputType extends CpFormatter
  {
    /**
     * Pairs an upper-case token with a camel-case name; both columns are unique, so either column
     * identifies one row. Being static, the table is shared by all ten instances registered in
     * valueFormatMap.
     */
    private static String[][] map = { 
        {"SPACE_TEMP_ROOM1", "spaceTempRoom1"},
        {"SPACE_TEMP_ROOM2", "spaceTempRoom2"},
        {"SETPOINT_ROOM1", "setpointRoom1"},
        {"SETPOINT_ROOM2", "setpointRoom2"},
        {"SETPOINT_OFFSET_ROOM1", "setpointOffsetRoom1"},
        {"SETPOINT_OFFSET_ROOM2", "setpointOffsetRoom2"},
        {"LIGHT_SWITCH_ROOM1", "lightSwitchRoom1"},
        {"LIGHT_SWITCH_ROOM2", "lightSwitchRoom2"}
        };    
      
    protected  String[][] getMap() {return map;}
  }
  
  /**
   * Formatter for the VAVoutputCfg indexes, shaped like UCPTvavInputType.
   */
  public static class UCPTvavOutputCfg extends CpFormatter
  {
    /**
     * The second column is unique, but "NONE" appears five times in the first, paired with none
     * and output7 to output10. A lookup from the first column to the second therefore has several
     * candidates for NONE, while each second-column name leads to exactly one token; which NONE
     * row wins depends on the inherited code, so keep row order in mind when editing.
     */
    private static String[][] map = { 
        {"LIGHT_ROOM1", "lightRoom1"},
        {"LIGHT_ROOM2", "lightRoom2"},
        {"PERIM_HEAT_ROOM1", "perimHeatRoom1"},
        {"PERIM_HEAT_ROOM2", "perimHeatRoom2"},
        {"OUTPUT1", "output1"},
        {"OUTPUT2", "output2"},
        {"OUTPUT3", "output3"},
        {"OUTPUT4", "output4"},
        {"OUTPUT5", "output5"},
        {"OUTPUT6", "output6"},
        {"NONE", "none"},
        {"NONE", "output7"},
        {"NONE", "output8"},
        {"NONE", "output9"},
        {"NONE", "output10"}
        };    
      
    protected  String[][] getMap() {return map;}
  }
  
  /**
   * Formatter for ComInputCfg_0 to _5; it has no name table.
   */
  public static class ComInputCfgMap extends CpFormatter
  {
    /**
     * Reads keep the value and always pass true as the third constructor argument.
     */
    public FormattedField formatR(String fieldName, String val)
    {
      return new FormattedField(val, true, true);
    }

    public FormattedField formatW(String fieldName, String val)
    {  
      // Only DataSelect with the exact value "SWITCH" is rewritten, to "Switch", and that is the
      // only case built with the third argument false; "switch" or any other field keeps its text
      // and true. The && short-circuits, so val is only dereferenced for DataSelect, but a null
      // fieldName throws.
      if (fieldName.equals("DataSelect") && val.equals("SWITCH"))
      {
        val = "Switch";
        return new FormattedField(val, true, false); 
      }
      else
        return new FormattedField(val, true, true); 
    }
  
    protected  String[][] getMap()
    {
      return null;
    }
    
    
  }
  


  /**
   * Formatter for nviFlowOverride; it has no name table.
   */
  public static class nviFlowOverrideMap extends CpFormatter
  {
    /**
     * The only formatter shown that reads with SEPARATOR_COMMA.
     */
    public FormattedField formatR(String fieldName, String val)
    {
      return new FormattedField(val, true, true, FormattedField.SEPARATOR_COMMA);
    }

    /**
     * Unlike formatR, passes no separator argument.
     */
    public FormattedField formatW(String fieldName, String val)
    {  
      return new FormattedField(val, true, true); 
    }
  
    protected  String[][] getMap()
    {
      return null;
    }
  }
  
}
