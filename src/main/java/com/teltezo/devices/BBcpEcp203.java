/*
 * Subclasses BBcpFreeProg, adding nothing except its own Type from Sys.loadType for getType.
 */
package com.teltezo.devices;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * ECP203 marker class
 */
public class BBcpEcp203 extends BBcpFreeProg 
{ 
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBcpEcp203.class); 
}
