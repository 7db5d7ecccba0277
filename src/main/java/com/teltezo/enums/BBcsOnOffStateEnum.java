/*
 * Frozen Baja enum for an off or on state, with a separate Null member at ordinal 255 that sits
 * outside the 0 and 1 values. Because the constructor is private, Null, Off and On are the only
 * instances, and the factories map an ordinal or a tag onto one of them.
 */
package com.teltezo.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BBcsOnOffStateEnum extends BFrozenEnum
{

  public static final int NULL = 255;
  public static final int OFF = 0;
  public static final int ON = 1;

  public static final BBcsOnOffStateEnum Null = new BBcsOnOffStateEnum(NULL);
  public static final BBcsOnOffStateEnum Off = new BBcsOnOffStateEnum(OFF);
  public static final BBcsOnOffStateEnum On = new BBcsOnOffStateEnum(ON);

  // ////////////////////////////////////////////////////////////////
  // Factory constructors
  // ////////////////////////////////////////////////////////////////

  public static BBcsOnOffStateEnum make(int ordinal)
  {
    // The lookup goes through Null's range, which covers every member, so make(1) returns On and
    // make(255) returns Null.
    return (BBcsOnOffStateEnum) Null.getRange().get(ordinal, false);
  }

  public static BBcsOnOffStateEnum make(String tag)
  {
    return (BBcsOnOffStateEnum) Null.getRange().get(tag);
  }

  // //////////////////////////////////////////////////////////
  // BEnum overrides
  // //////////////////////////////////////////////////////////

  public Type getType() {
    return TYPE;
  }

  /**
   * Every member reports this registered type through getType.
   */
  public static final Type TYPE = Sys.loadType(BBcsOnOffStateEnum.class);

  // //////////////////////////////////////////////////////////
  // Constructor
  // //////////////////////////////////////////////////////////

  private BBcsOnOffStateEnum(int ordinal)
  {
    super(ordinal);
  }

}
