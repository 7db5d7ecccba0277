/*
 * Subclasses BBcpGfx, registering its Type through Sys.loadType and supplying one unit mapping
 * through getUnitFields.
 */
package com.teltezo.devices;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * VAV Application Gfx
 */
public class BBcpEcpVavGfx extends BBcpGfx 
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBcpEcpVavGfx.class);

  /**
   * One row pairing percent with nviFlowCalib and Percent; getUnitFields returns this array
   * itself.
   */
  private static final String[][] unitFields =
  {
    {"percent",           "nviFlowCalib", "Percent"},
  };

  /** 
   * Return an array of units mappings
   */
  protected String[][] getUnitFields() { return unitFields; }
 
}
