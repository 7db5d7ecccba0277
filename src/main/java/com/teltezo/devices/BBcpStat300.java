/*
 * Describes the Stat300 device to its BBcpLonDevice parent: the hex, unit and name tables and the
 * formatter map are all empty, and two static maps carry the data. flagsMap is what
 * getMustReadFromDeviceMap returns, and drfMap gives each named value a pointer built from two
 * integers. Both names in flagsMap also have drfMap entries.
 */
package com.teltezo.devices;

import java.util.HashMap;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBcpStat300 extends BBcpLonDevice
{               
   public Type getType() { return TYPE; }   

   protected String getBogModuleName() { return "bcs"; }
   protected String getLnmlDeviceName() { return "Stat300"; }
   protected String getLnmlBaseName() { return "module://bcs/lnml/"; }

   public static final Type TYPE = Sys.loadType(BBcpStat300.class);

   protected String[][] getHexFields() {return new String[][] {};}

   protected String[][] getUnitFields() {return unitFields;}
    
   private static final String[][] unitFields = new String[][]
      {
      };

   /**
    * This and the next method build new empty objects on each call, so nothing is shared or kept
    * between calls.
    */
   public String[][] getCpFormatNameMap() {return new String[][] {} ;}
 
   protected HashMap<?, ?> getValueFormatMap(){return new HashMap<>();}
   
   /**
    * Returns the shared static map; its two keys each map to 0.
    */
   protected HashMap<String, Integer> getMustReadFromDeviceMap(){return flagsMap;}
   
   private static HashMap<String,Integer> flagsMap = new HashMap<String,Integer>();
   static
   {
      flagsMap.put("nciHvacType",   new Integer(0));
      flagsMap.put("nciSccModel",   new Integer(0));
   }
   
   // dsrf pointer map for fields that must be read from the device   
   private static HashMap<String,DrfPointer> drfMap = new HashMap<String,DrfPointer>();
   /**
    * Exact-key lookup: "nciGenOpt" gives the pointer (4, 7) and "nciGenOpts" gives (4, 5), while
    * an unlisted name gives null.
    */
   public DrfPointer getDrfPointer(String ucpName) {return drfMap.get(ucpName);}   
   static
   {   
      // Keys are distinct, but pointers are not: nciDaySched and nciDaySched_0 through _7 all get
      // (4, 4), and nciCfg2FcuZn and nvoRHStatus share (4, 16). Each put still makes its own
      // DrfPointer object.
      drfMap.put("nciDaySched_1", new DrfPointer(4, 4));
      drfMap.put("nciDaySched_2", new DrfPointer(4, 4));
      drfMap.put("nciDaySched_3", new DrfPointer(4, 4));
      drfMap.put("nciDaySched_4", new DrfPointer(4, 4));
      drfMap.put("nciDaySched_5", new DrfPointer(4, 4));
      drfMap.put("nciDaySched_6", new DrfPointer(4, 4));
      drfMap.put("nciDaySched_7", new DrfPointer(4, 4));
      drfMap.put("nciDaySched",   new DrfPointer(4, 4));
      drfMap.put("nciSccModel",   new DrfPointer(4, 8));                       
      drfMap.put("nciCfg1RtuHp",  new DrfPointer(4, 12));
      drfMap.put("nciCfg2RtuHp",  new DrfPointer(4, 13));
      drfMap.put("nciCfg3RtuHp",  new DrfPointer(4, 14));
      drfMap.put("nciCfg1FcuZn",  new DrfPointer(4, 15));
      drfMap.put("nciCfg2FcuZn",  new DrfPointer(4, 16));
      drfMap.put("nvoRHStatus",   new DrfPointer(4, 16));
      drfMap.put("nciLocation",   new DrfPointer(0, 17));
      drfMap.put("nciSetPts",     new DrfPointer(0, 60));
      drfMap.put("nciSndHrtBt",   new DrfPointer(0, 49));
      drfMap.put("nciMinOutTm",   new DrfPointer(0, 52));                      
      drfMap.put("nciRcvHrtBt",   new DrfPointer(0, 48));  
      drfMap.put("nvoSccStatus",  new DrfPointer(0, 165));
      drfMap.put("nciMajVer",     new DrfPointer(0, 167)); 
      drfMap.put("nciMinVer",     new DrfPointer(0, 168)); 
      drfMap.put("nciHvacType",   new DrfPointer(0, 169));
      drfMap.put("nciGenOpts",    new DrfPointer(4,   5));   
      drfMap.put("nciRHmodel",    new DrfPointer(4,   6));  
      drfMap.put("nciMultOpt",    new DrfPointer(4,   3));
      drfMap.put("nciDaySched_0", new DrfPointer(4, 4)); 
      drfMap.put("nciGenOpt",     new DrfPointer(4, 7));
   }
}
