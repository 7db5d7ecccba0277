/*
 * Subclasses BBcpFreeProg with no added behaviour, only a Type registered through Sys.loadType.
 */
package com.teltezo.devices;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * ECP103 marker class
 */
public class BBcpEcp103 extends BBcpFreeProg 
{ 
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBcpEcp103.class); 
}
