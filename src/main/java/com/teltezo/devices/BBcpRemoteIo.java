package com.teltezo.devices;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 *    Remote I/O style class for managing Input and Output remote I/O
 *    configurations.
 */
public abstract class BBcpRemoteIo
   extends BBcpLonDevice
{
   @Override
   public Type getType() { return TYPE; }

   protected String getBogModuleName() { return "bcs"; }
   public static final Type TYPE = Sys.loadType(BBcpRemoteIo.class);

   /**
    * No unit fields by default.
    */
   @Override
   protected String[][] getUnitFields()
   {
      // A new empty array is built on each call, so callers get zero rows. Subclasses supply their
      // own tables.
      return new String[0][];
   }

   /**
    * No hex fields by default.
    */
   @Override
   protected String[][] getHexFields()
   {
      // Same as above: zero rows unless a subclass overrides this.
      return new String[0][];
   }
}
