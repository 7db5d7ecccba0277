/*
 * Frozen Baja enum for a valve configuration that is either normally heat or normally cool, plus a
 * Null member at ordinal 255. The private constructor limits the enum to these three static
 * instances, and the two make factories resolve an ordinal or a tag string through the range they
 * share.
 */
package com.teltezo.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BBcsRevValveCfgEnum
  extends BFrozenEnum
{

  public static final int NULL = 255;
  public static final int NORMALLY_HEAT = 0;
  public static final int NORMALLY_COOL = 1;

  public static final BBcsRevValveCfgEnum Null                        = new BBcsRevValveCfgEnum(NULL);
  public static final BBcsRevValveCfgEnum NormallyHeat                = new BBcsRevValveCfgEnum(NORMALLY_HEAT);
  public static final BBcsRevValveCfgEnum NormallyCool                = new BBcsRevValveCfgEnum(NORMALLY_COOL);

////////////////////////////////////////////////////////////////
// Factory constructors
////////////////////////////////////////////////////////////////

  public static BBcsRevValveCfgEnum make(int ordinal)
  {
    // Null serves only as a handle to the common range, so make(0) gives NormallyHeat, make(1)
    // gives NormallyCool and make(255) gives Null.
    return (BBcsRevValveCfgEnum)Null.getRange().get(ordinal, false);
  }

  public static BBcsRevValveCfgEnum make(String tag)
  {
    return (BBcsRevValveCfgEnum)Null.getRange().get(tag);
  }

////////////////////////////////////////////////////////////
// BEnum overrides
////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }

  /**
   * Registered type that getType returns for all three members.
   */
  public static final Type TYPE = Sys.loadType(BBcsRevValveCfgEnum.class);

////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////

  private BBcsRevValveCfgEnum(int ordinal)
  {
    super(ordinal);
  }

}
