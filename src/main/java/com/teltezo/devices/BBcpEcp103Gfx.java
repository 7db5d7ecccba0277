/*
 * Subclasses BBcpGfx with no added behaviour, only a Type registered through Sys.loadType.
 */
package com.teltezo.devices;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * ECP103 GFX marker class
 */
public class BBcpEcp103Gfx extends BBcpGfx 
{ 
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBcpEcp103Gfx.class); 
}
