/*
 * Abstract BBcpLonDevice subclass that returns module name "bcs", its own Type, and empty hex and
 * unit field tables.
 */
package com.teltezo.devices;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BBcpStat200 extends BBcpLonDevice
{               
   public Type getType() { return TYPE; }

   protected String getBogModuleName() { return "bcs"; }

   public static final Type TYPE = Sys.loadType(BBcpStat200.class);

   protected String[][] getHexFields() {return new String[][] {};}

   protected String[][] getUnitFields() {return unitFields;}
    
   private static final String[][] unitFields = new String[][]
      {
      };


}
