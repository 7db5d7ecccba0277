/*
 * Subclasses BBcpGfx, adding nothing except its own Type from Sys.loadType for getType.
 */
package com.teltezo.devices;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * ECP4x3 GFX marker class
 */
public class BBcpEcp4x3Gfx extends BBcpGfx 
{ 
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBcpEcp4x3Gfx.class); 
}
