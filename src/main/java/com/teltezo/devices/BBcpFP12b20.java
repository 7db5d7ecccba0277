/*
 * Subclasses BBcpFreeProg with no added behaviour, only a Type registered through Sys.loadType.
 */
package com.teltezo.devices;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * FP12b20 marker class
 */
public class BBcpFP12b20 extends BBcpFreeProg 
{ 
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBcpFP12b20.class); 
}
