/*
 * Frozen Baja enum for a comfort or economy mode, with a separate Null member at ordinal 255. The
 * constructor is private, so the three static instances are the only members, and both make
 * factories look values up in the enum range those instances share.
 */
package com.teltezo.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BBcsModeEnum
  extends BFrozenEnum
{

  public static final int NULL = 255;
  public static final int COMFORT = 0;
  public static final int ECONOMY = 1;

  public static final BBcsModeEnum Null                        = new BBcsModeEnum(NULL);
  public static final BBcsModeEnum Comfort                     = new BBcsModeEnum(COMFORT);
  public static final BBcsModeEnum Economy                     = new BBcsModeEnum(ECONOMY);

////////////////////////////////////////////////////////////////
// Factory constructors
////////////////////////////////////////////////////////////////

  public static BBcsModeEnum make(int ordinal)
  {
    // Null is used only to reach the range that all members share, so make(0) returns Comfort,
    // make(1) returns Economy and make(255) returns Null.
    return (BBcsModeEnum)Null.getRange().get(ordinal, false);
  }

  public static BBcsModeEnum make(String tag)
  {
    return (BBcsModeEnum)Null.getRange().get(tag);
  }

////////////////////////////////////////////////////////////
// BEnum overrides
////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }

  /**
   * getType returns this for every member, tying each instance to the registered Baja type.
   */
  public static final Type TYPE = Sys.loadType(BBcsModeEnum.class);

////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////

  private BBcsModeEnum(int ordinal)
  {
    super(ordinal);
  }

}
