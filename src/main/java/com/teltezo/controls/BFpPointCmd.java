/*
 * Niagara component that turns operator actions on one free-programming point into text commands
 * and shows the value reported back. Type and index selection builds the point name (for example
 * "V07"). The set and setLabel actions write a "W…M…" command, automatic writes "W…A…" and
 * readPoint writes "R…", each ending in a rolling sequence digit. Each command goes to the
 * enclosing BFpPointExt's link target or, without one, to linkSource. Values come back through the
 * public modifyIntValue(int,int), which marks the point up, while a 120-second poll marks it down
 * when linkSource has no links.
 */
package com.teltezo.controls;

import java.util.logging.Logger;

import javax.baja.data.BIDataValue;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusString;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BValue;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Knob;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.BUnit;
import javax.baja.util.BFolder;

/**
 * Free-programming point command: builds read/write link commands for the
 * selected point and displays the value reported back for it.
 */
public class BFpPointCmd extends BComponent
{

  // Declared first: the slot defaults below depend on them.
  private final static double DATA_MIN = (double)-32768;
  /**
   * The signed 16-bit range that changeValue clamps outgoing values to, also used as the value
   * facets' min and max.
   */
  private final static double DATA_MAX = (double)32767;
  /**
   * Tag order fixes the ordinals that changed() and hasMode() switch on: 0 Variable through 5
   * Timer.
   */
  private static String[] m_typeTags              = {"Variable", "Constant", "Input", "Output", "Controller", "Timer"};
  private static BEnumRange m_typeRange           = BEnumRange.make(m_typeTags);
  private static String[] m_valueFacetKeys        = {"units", "precision", "min", "max"};
  /**
   * Matched to m_valueFacetKeys by position: default units, precision 1, and the 16-bit min and
   * max.
   */
  private static BIDataValue[] m_valueFacetValues = {BUnit.DEFAULT, BInteger.make(1), BDouble.make(DATA_MIN), BDouble.make(DATA_MAX)};

public String getLinkSource() { return getString(linkSource); }
public void setLinkSource(String v) { setString(linkSource, v, null); }
/**
 * Receives the command string only when no BFpPointExt encloses this component; checkLink counts
 * the links on this slot.
 */
public static final Property linkSource = newProperty(Flags.READONLY | Flags.TRANSIENT, "", null);

public BStatusString getLinkedPoint() {return (BStatusString)get(linkedPoint); }
public void setLinkedPoint(BStatusString v) { set(linkedPoint, v, null); }
/**
 * Status is nullStatus when the index is out of range for the type, and otherwise down until a
 * value arrives.
 */
public static final Property linkedPoint = newProperty(Flags.READONLY, new BStatusString("", BStatus.ok), null);

public BStatusNumeric getValue() { return (BStatusNumeric)get(value); }
public void setValue(BStatusNumeric v) { set(value, v, null); }
/**
 * The received raw integer divided by scaling, shown with valueFacets.
 */
public static final Property value = newProperty(Flags.OPERATOR | Flags.SUMMARY | Flags.READONLY, new BStatusNumeric(), null);

public BFacets getValueFacets() { return (BFacets)get(valueFacets); }
public void setValueFacets(BFacets v) { set(valueFacets, v, null); }
public static final Property valueFacets = newProperty(0, BFacets.make(m_valueFacetKeys, m_valueFacetValues), null);

public BStatusEnum getEnumValue() { return (BStatusEnum)get(enumValue); }
public void setEnumValue(BStatusEnum v) { set(enumValue, v, null); }
public static final Property enumValue = newProperty(Flags.OPERATOR | Flags.READONLY, new BStatusEnum(), null);

public BFacets getEnumValueFacets() { return (BFacets)get(enumValueFacets); }
public void setEnumValueFacets(BFacets v) { set(enumValueFacets, v, null); }
public static final Property enumValueFacets = newProperty(0, BFacets.makeEnum(), null);

public int getIntValue() { return getInt(intValue); }
public void setIntValue(int v) { setInt(intValue, v, null); }
public static final Property intValue = newProperty(Flags.OPERATOR | Flags.READONLY, 0, null);

public String getStrValue() { return getString(strValue); }
public void setStrValue(String v) { setString(strValue, v, null); }
/**
 * Raw value right-aligned in six characters; doAutomatic sends nothing while it is empty.
 */
public static final Property strValue = newProperty(Flags.HIDDEN | Flags.READONLY, "", null);

public String getMode() { return getString(mode); }
public void setMode(String v) { setString(mode, v, null); }
public static final Property mode = newProperty(Flags.OPERATOR | Flags.READONLY, "", null);

public boolean getModeBool() { return getBoolean(modeBool); }
public void setModeBool(boolean v) { setBoolean(modeBool, v, null); }
/**
 * True when the reported mode is Manual, false for Auto.
 */
public static final Property modeBool = newProperty(Flags.OPERATOR | Flags.READONLY, false, null);

public double getScaling() { return getDouble(scaling); }
public void setScaling(double v) { setDouble(scaling, v, null); }
/**
 * Multiplies outgoing set values and divides incoming raw values; with 0 an incoming value divides
 * to an infinite or NaN display.
 */
public static final Property scaling = newProperty(0, 1.0, null);

public BDynamicEnum getTypeSelect() { return (BDynamicEnum)get(typeSelect); }
public void setTypeSelect(BDynamicEnum v) { set(typeSelect, v, null); }
public static final Property typeSelect = newProperty(0, BDynamicEnum.make(0, m_typeRange), null);

public int getIndexSelect() { return getInt(indexSelect); }
public void setIndexSelect(int v) { setInt(indexSelect, v, null); }
/**
 * Starts at -1, so the linked point name stays out of range until an index is chosen.
 */
public static final Property indexSelect = newProperty(0, -1, null);

public void set(BDouble arg) { invoke(set, arg, null); }
/**
 * The dialog default comes from getActionParameterDefault, not from this zero.
 */
public static final Action set = newAction(Flags.OPERATOR, BDouble.make(0.0), null);

public void setLabel(BDynamicEnum arg) { invoke(setLabel, arg, null); }
public static final Action setLabel = newAction(Flags.OPERATOR, BDynamicEnum.DEFAULT, null);

public void automatic() { invoke(automatic, null, null); }
public static final Action automatic = newAction(Flags.OPERATOR, null);

public void readPoint() { invoke(readPoint, null, null); }
public static final Action readPoint = newAction(Flags.OPERATOR, null);

public void timerExpired() { invoke(timerExpired, null, null); }
/**
 * Hidden, because only the periodic clock ticket from startTimer invokes it.
 */
public static final Action timerExpired = newAction(Flags.HIDDEN, null);

//////////////////////////////////////////////////////////////////
// Type
//////////////////////////////////////////////////////////////////

@Override
public Type getType() { return TYPE; }
public static final Type TYPE = Sys.loadType(BFpPointCmd.class);

/////////////////////////////////////////////////////////////////
// Variables
/////////////////////////////////////////////////////////////////

  private final static int POLL_DELAY  = 120;  // delay (secs) between periodic point requests
  /**
   * Gates changed() and doAutomatic so that work waits until started() has run.
   */
  private boolean       mStarted  = false;
  /**
   * Last raw value sent or received, compared in changeValue to skip repeated writes.
   */
  private double        mCurrentValue;
  private int           mSequenceNumber = 0;
  private Clock.Ticket pollTicket;

/////////////////////////////////////////////////////////////////
// Framework Methods
/////////////////////////////////////////////////////////////////

public BFpPointCmd()
{
  BFacets.make("units", BUnit.DEFAULT, "precision", BInteger.make(1), "a", BDouble.make(DATA_MIN));
}

public void started() throws Exception
{
  super.started();
  mStarted = true;
  // Marks every point status down until the first reported value, then starts polling.
  networkUp(false);
  startTimer();
}

/**
 * Cancels the periodic poll; started() schedules it again.
 */
public void stopped() throws Exception
{
  super.stopped();
  if ( pollTicket != null )
  {
    pollTicket.cancel();
  }
}
 
public void startTimer()
{
  
  if ( pollTicket != null )
  {
    pollTicket.cancel();
  }
  // Any earlier ticket is cancelled first, so at most one periodic poll runs.
  pollTicket = Clock.schedulePeriodically( this, BRelTime.makeSeconds( POLL_DELAY ), timerExpired, null );
  
}

public void doTimerExpired()
{
  checkLink();
}

public void networkUp(boolean up)
{
  BStatus state;
  if ( up )
     state = BStatus.ok;
  else
     state = BStatus.down;
  
  // Each status value is rebuilt with its current value, so only the status changes.
  setEnumValue(new BStatusEnum(getEnumValue().getValue(),state));
  setValue(new BStatusNumeric(getValue().getValue(),state));
  setLinkedPoint(new BStatusString(getLinkedPoint().getValue(),state));
}

public void doSet(BDouble val)                                // code for the action set
{
  // The user's value is multiplied by scaling, while setLabel sends its enum ordinal with scaling
  // 1.
  changeValue(val.getDouble(), getScaling());  
}

public void doSetLabel(BDynamicEnum value)                    // code for the action setLabel
{
  changeValue(value.getOrdinal(), 1);  
}

public BValue getActionParameterDefault(Action action)
{
  if ( action == BFpPointCmd.set )
  {
    // Pre-fills the set dialog with the currently displayed value.
    return(BDouble.make(getValue().getValue()));
  }
  else
    return super.getActionParameterDefault(action);
}

public BFacets getSlotFacets(Slot slot)
{
  // The set action shares the value facets, so its dialog shows the same units and limits, and
  // setLabel likewise shares the enum facets.
  if ( slot.getName().equals("value") || (slot == BFpPointCmd.set) )
    return getValueFacets();
  else if ( slot.getName().equals("enumValue") || (slot == BFpPointCmd.setLabel) )
    return getEnumValueFacets();
   else
    return super.getSlotFacets(slot);
}

public void changed(Property p, Context context)
{
  synchronized( lock ){
  super.changed(p, context);
  
  // Before start-up, loaded property values do not rebuild the point name or change status.
  if ( !mStarted ) return;

// A type or index change rebuilds the linked point name (type letter plus
// two-digit index, or -1 when the index is out of range for the type)
  
  if ( p == typeSelect || p == indexSelect )
  {
    log.fine("FP cmd : Type/index select change request");
    String strPointSel;
    // Example: Input with index 7 gives "I07"; Input with index 20 gives "I-1" and nullStatus,
    // because inputs only allow 1 to 16.
    int index = getIndexSelect();
    strPointSel = "";
    switch(getTypeSelect().getOrdinal())
    {
      case 0 :  // V Variable
          strPointSel = strPointSel + "V"; 
          if ( index < 1 || index > 50) index = -1;
            break;
      case 1 :  // C Constant
          strPointSel = strPointSel + "C"; 
          if ( index < 1 || index > 50) index = -1;
            break;
      case 2 :  // I Input
          strPointSel = strPointSel + "I"; 
          if ( index < 1 || index > 16) index = -1;
            break;
      case 3 :  // O Output
          strPointSel = strPointSel + "O"; 
          if ( index < 1 || index > 12) index = -1;
            break;
      case 4 :  // N Controller
          strPointSel = strPointSel + "N";
          if ( index < 1 || index > 10) index = -1;
            break;
      case 5 :  // T Timers
          strPointSel = strPointSel + "T"; 
          if ( index < 1 || index > 15) index = -1;
            break;
    }
    // Pads single-digit indexes so the name always has two digits.
    if ( index < 10 && index != -1)
      strPointSel = strPointSel + "0";
    strPointSel = strPointSel + String.valueOf(index);
    if ( index == -1 )
      setLinkedPoint(new BStatusString(strPointSel,BStatus.nullStatus));
    else
      setLinkedPoint(new BStatusString(strPointSel,BStatus.down));
    // A new selection makes the shown value stale, so status goes down until the new point
    // reports.
    networkUp(false);
  }
  // Changing scaling makes the displayed value stale in the same way.
  if ( p == scaling ) networkUp(false);
  }
}

private void setExtension(String val)
{
  // Checks the direct parent first, then a folder directly inside a BFpPointExt, and otherwise
  // falls back to this component's own linkSource.
  if ( getParent().getType().is(BFpPointExt.TYPE ) )
    ((BFpPointExt)getParent()).setLinkTarget(val);
  else if(getParent().getType().is(BFolder.TYPE) && getParent().getParent().getType().is(BFpPointExt.TYPE))
    ((BFpPointExt)getParent().getParent()).setLinkTarget(val);
  else
    setLinkSource(val);
}

public void doAutomatic()
{
  String     strValue = getStrValue().toString();
  // Only Variable, Input, Output and Controller points have a mode, and a value must already be
  // known. Example: "WV07A    42" followed by the sequence digit.
  if (mStarted && !strValue.isEmpty() && hasMode() )
  {
    String linkedPoint = getLinkedPoint().getValue(); 
    String strLinkSource = "W" + linkedPoint + "A" + strValue + newSeqNbr();
    log.fine(" FreeProgCmd Write : " + strLinkSource); 
    setExtension(strLinkSource);
  }
}

public void doReadPoint()
{
  // Builds a read command such as "RI03" plus the sequence digit, then checks the link at once.
  String strLinkSource = "R" + getLinkedPoint().getValue() + newSeqNbr();
  log.fine(" FreeProgCmd Read : " + strLinkSource); 
  setExtension(strLinkSource);
  checkLink();
}

private void checkLink()
{
  // This only ever marks the point down; it goes back up only when modifyIntValue receives a
  // value.
  Knob[] knobs = getKnobs(BFpPointCmd.linkSource);
  if ( knobs.length == 0 )
  {
    networkUp(false);
  }
  return;
}

private void modifyIntValue(int ival, int imode,boolean updateNetwork)
{
  String strValue = String.valueOf(ival);
  // Right-aligns the value to six characters; for example 42 becomes four spaces and "42", while
  // "-32768" already fills all six.
  int    len = strValue.length();
  String strValueNew = "";
  for (int i = 0;i < 6-len; i++)
  {
    strValueNew =  strValueNew + " ";
  }
  strValueNew = strValueNew + strValue;
  setStrValue(strValueNew);
  double scaling = getScaling();
  double dval = (double)ival/scaling;
  // The public overload passes false, so a received value becomes the baseline and a later set to
  // the same value is skipped unless the mode is Auto.
  if ( !updateNetwork )
    mCurrentValue = ival;
  log.fine("FP cmd : Value change from target, value = " + dval);
  setIntValue(ival);
  // The enum display uses the raw integer as its ordinal, without scaling.
  setEnumValue(new BStatusEnum(BDynamicEnum.make(ival),getEnumValue().getStatus()));
  setValue(new BStatusNumeric(dval,getValue().getStatus()));
  displayMode(imode);
}

void displayMode(int imode)
{
  // The value -1 leaves the mode display unchanged, 0 means Auto and any other value means Manual.
  if ( imode != -1 ){
    if ( imode == 0 ){
      setMode("Auto");
      setModeBool(false);
    } else {
      setMode("Manual");
      setModeBool(true);
    }
  }
}

public void modifyIntValue(int ival, int imode)
{
    synchronized( lock ){
  // Each received value marks the point up, then updates the display under the same lock as
  // changed().
  networkUp(true);
  modifyIntValue(ival, imode, false);
    }
}

/**
 * Scales the user value, then clamps it to the 16-bit range. For example, 5000.0 with scaling 10.0
 * becomes 50000 and is clamped to 32767. A label's ordinal is sent with scaling 1.
 */
private void changeValue(double dval, double scaling)
{  
  dval = dval * scaling;
  if (dval > DATA_MAX)
    dval = DATA_MAX;
  if (dval < DATA_MIN)
    dval = DATA_MIN;
  
  // A repeated value is resent only while in Auto, because the "M" command then switches the point
  // to Manual.
  if ( mCurrentValue == dval )
  {
    if ( !getMode().equals("Auto") )
    {
      log.fine("FP cmd : Value changed not processed");
      return;
    }
    else
    {
      log.fine("FP cmd : Value unchanged, processing to change mode to Manual");
    }
  }

  log.fine("FP cmd : Changing output, new = " + dval + "  old = " + mCurrentValue);
  mCurrentValue = dval;
  
  // The fraction is truncated toward zero, so 12.7 sends 12, although mCurrentValue keeps 12.7 for
  // the next comparison.
  int ival = (int)dval;
  String strValue = String.valueOf(ival);
  if ( strValue.length() > 6 ) return;

  int    len = strValue.length();
  String strValueNew = "";
  for (int i = 0;i < 6-len; i++)
  {
    strValueNew =  strValueNew + " ";
  }
  strValueNew = strValueNew + strValue;
  setStrValue(strValueNew);
  String strLinkedPoint = getLinkedPoint().getValue(); 
  // Example: linked point "O03" and value 150 give "WO03M   150" followed by the sequence digit.
  String strLinkSource = "W" + strLinkedPoint + "M" + strValueNew + newSeqNbr();
  log.fine(" FreeProgCmd Write : " + strLinkSource); 
  setExtension(strLinkSource);
}
/**
* Returns the next sequence digit (0 to 9, wrapping) appended
* to each read/write command.
*/
private String newSeqNbr()
{
  // The counter goes 0, 1, … 9, 0, so consecutive commands for the same point still differ.
  String strSequence = String.valueOf(mSequenceNumber);
  mSequenceNumber++;
  if ( mSequenceNumber > 9 )
    mSequenceNumber = 0;
  return strSequence;
}

private boolean hasMode()
{
  // Constant (1) and Timer (5) are excluded, so doAutomatic sends nothing for them.
  int itype = getTypeSelect().getOrdinal();
  return ( itype == 0   // Variable
        || itype == 2    // Input
        || itype == 3    // Output
        || itype == 4 ); // Controller
}
  
  /**
   * Shared by changed() and the public modifyIntValue so that selection changes and incoming
   * values do not interleave.
   */
  private final Object lock = new Object();
  public static final Logger log = Logger.getLogger("bcs.fp");

}
