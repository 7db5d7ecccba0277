/*
 * Subclasses BBcpGfx, adding nothing except its own Type from Sys.loadType for getType.
 */
package com.teltezo.devices;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * ECP4x0 GFX marker class
 */
public class BBcpEcp4x0Gfx extends BBcpGfx 
{ 
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBcpEcp4x0Gfx.class); 
}
