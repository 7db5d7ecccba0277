/*
 * Subclasses BBcpGfx with no added behaviour, only a Type registered through Sys.loadType.
 */
package com.teltezo.devices;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * ECP-PTUA GFX marker class
 */
public class BBcpEcpPtuaGfx extends BBcpGfx 
{ 
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBcpEcpPtuaGfx.class); 
}
