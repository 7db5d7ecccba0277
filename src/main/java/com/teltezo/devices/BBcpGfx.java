/*
 * Defines an abstract LonWorks device component that supplies per-device lookup tables to its base
 * class: DRF pointer locations keyed by control-point name, a five-column name/format table, and
 * value formatters for the "Dst" and "nvoTimeDate" points. When started, it asks its embedded
 * BcpParameters component to initialize, ignoring BCP failures. It then ORs flag bit 4 into
 * several of that component's actions and into its own trim action. getAgents may hide one
 * main-view agent when run outside a station. The createPoints action checks the wizard licence,
 * runs a ControlPointReader over this device, and raises a notification with the number of points
 * created.
 */
package com.teltezo.devices;

import com.teltezo.controls.ControlPointReader;
import com.teltezo.v3.ax.server.datatypes.BcpException;
import com.teltezo.v3.ax.server.datatypes.BcpLonException;
import com.teltezo.v3.ax.server.devices.BBcpSupportDevice;
import com.teltezo.v3.ax.server.devices.lonworks.BBcpSupportLonworksDevice;
import com.teltezo.v3.ax.server.services.BBcpService;
import com.teltezo.v3.ax.server.util.BBcpNotification;

import java.util.HashMap;

import javax.baja.agent.AgentInfo;
import javax.baja.agent.AgentList;
import javax.baja.lonworks.BLonDeviceFolder;
import javax.baja.lonworks.BLonNetwork;
import javax.baja.nre.util.TextUtil;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.LocalizableException;
import javax.baja.sys.Property;
import javax.baja.sys.ServiceNotFoundException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

/**
 * The static tables below are shared by every instance and every subclass. Subclasses still have
 * to be concrete types, since this class is abstract.
 */
public abstract class BBcpGfx extends BBcpLonDevice implements com.teltezo.v3.ax.server.devices.lonworks.BBcpLonworksDevice
{
  /**
   * Keyed by control-point name and filled once in the static block. Only "Dst" and "nvoTimeDate"
   * have entries, so any other name finds no formatter here.
   */
  private static HashMap<String,CpFormatter> valueFormatMap = new HashMap();
  /**
   * Several names share one location. ValidOutSigTypes_0 through _11 all map to (3, 60), and
   * nvoHwI17, nvoHwI16, nvoHwI12 and nvoHwI14 all map to (4, 29).
   */
  private static HashMap<String,DrfPointer> drfMap = new HashMap();
  /**
   * String property with an empty default. It is read and written only through the accessors
   * below.
   */
  public static final Property deviceApplication = newProperty(5, "", null);

  public String getDeviceApplication()
  {
    return getString(deviceApplication);
  }

  public void setDeviceApplication(String v) {
    setString(deviceApplication, v, null); } 
  /**
   * Holds the BBcpSupportLonworksDevice that started, stationStarted and getAgents work with.
   * getAgents also fetches it by the name "BcpParameters".
   */
  public static final Property BcpParameters = newProperty(0, new BBcpSupportLonworksDevice(), null); 
  public BBcpSupportLonworksDevice getBcpParameters() { return (BBcpSupportLonworksDevice)get(BcpParameters); } 
  public void setBcpParameters(BBcpSupportLonworksDevice v) { set(BcpParameters, v, null); } 
  /**
   * Calling createPoints goes through invoke, and the framework dispatches that to doCreatePoints
   * with the same parameters object.
   */
  public static final Action createPoints = newAction(0, new BCreatePointsParameters(), null);

  public void createPoints(BCreatePointsParameters objParams)
  {
    invoke(createPoints, objParams, null);
  }

  public Type getType()
  {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BBcpGfx.class);
  /**
   * Empty and final, so getUnitFields always returns a table with zero rows.
   */
  private static final String[][] unitFields;
  /**
   * Each row has five strings. The first is the control-point name, and many of these are also
   * drfMap keys. The second is an alternate name, followed by a numeric string ("0", "10" or
   * "110"), then "*" or a type name, then "*" or that name with "#US".
   */
  private static String[][] cpFormatMap;

  /**
   * Runs once when the class loads, so both maps and both tables are filled before any instance
   * method can read them.
   */
  static
  {
    // Entries that use the two-argument DrfPointer form take two numbers. The schedule and FP
    // entries further down use a three-argument form.
    drfMap.put("Dst", new DrfPointer(3, 52));
    drfMap.put("ObjectOption", new DrfPointer(3, 68));
    drfMap.put("HardwareInfo", new DrfPointer(3, 107));
    drfMap.put("ValidOutSigTypes_0", new DrfPointer(3, 60));
    drfMap.put("ValidOutSigTypes_1", new DrfPointer(3, 60));
    drfMap.put("ValidOutSigTypes_2", new DrfPointer(3, 60));
    drfMap.put("ValidOutSigTypes_3", new DrfPointer(3, 60));
    drfMap.put("ValidOutSigTypes_4", new DrfPointer(3, 60));
    drfMap.put("ValidOutSigTypes_5", new DrfPointer(3, 60));
    drfMap.put("ValidOutSigTypes_6", new DrfPointer(3, 60));
    drfMap.put("ValidOutSigTypes_7", new DrfPointer(3, 60));
    drfMap.put("ValidOutSigTypes_8", new DrfPointer(3, 60));
    drfMap.put("ValidOutSigTypes_9", new DrfPointer(3, 60));
    drfMap.put("ValidOutSigTypes_10", new DrfPointer(3, 60));
    drfMap.put("ValidOutSigTypes_11", new DrfPointer(3, 60));
    drfMap.put("ObjectFileIndex", new DrfPointer(3, 71));

    drfMap.put("Kfactor", new DrfPointer(4, 7));
    drfMap.put("DamperResponse", new DrfPointer(3, 38));
    drfMap.put("nvoVn17", new DrfPointer(4, 23));
    drfMap.put("nvoVn814", new DrfPointer(4, 24));
    drfMap.put("nvoVn1521", new DrfPointer(4, 25));
    drfMap.put("nvoVn2228", new DrfPointer(4, 26));
    drfMap.put("nvoVn2935", new DrfPointer(4, 27));
    drfMap.put("nvoVe127", new DrfPointer(4, 28));
    drfMap.put("nvoHwI17", new DrfPointer(4, 29));
    drfMap.put("nvoHwI814", new DrfPointer(4, 30));
    drfMap.put("nvoHwI1516SmI15", new DrfPointer(4, 31));
    drfMap.put("nvoWrI114", new DrfPointer(4, 17));
    drfMap.put("nvoHwO112", new DrfPointer(4, 33));

    drfMap.put("nvoHwI16", new DrfPointer(4, 29));
    drfMap.put("nvoSmI15", new DrfPointer(4, 32));
    drfMap.put("nvoHwO110", new DrfPointer(4, 33));
    drfMap.put("nvoHwO18", new DrfPointer(4, 33));
    drfMap.put("nvoHwI812", new DrfPointer(4, 30));
    drfMap.put("nvoHwI810", new DrfPointer(4, 30));
    drfMap.put("nvoHwI12", new DrfPointer(4, 29));
    drfMap.put("nvoHwO12", new DrfPointer(4, 33));
    drfMap.put("nvoHwI14", new DrfPointer(4, 29));
    drfMap.put("nvoHwO16", new DrfPointer(4, 33));

    // Both schedule outputs share one location, and so do the three schedule inputs below.
    drfMap.put("nvoSchedule1", new DrfPointer(0, 128, 2));
    drfMap.put("nvoSchedule2", new DrfPointer(0, 128, 2));

    // nvoFP01 through nvoFP17 all resolve to the same (0, 9, 2) pointer, and the nviFP entries do
    // the same.
    drfMap.put("nvoFP01", new DrfPointer(0, 9, 2));
    drfMap.put("nvoFP02", new DrfPointer(0, 9, 2));
    drfMap.put("nvoFP03", new DrfPointer(0, 9, 2));
    drfMap.put("nvoFP04", new DrfPointer(0, 9, 2));
    drfMap.put("nvoFP05", new DrfPointer(0, 9, 2));
    drfMap.put("nvoFP06", new DrfPointer(0, 9, 2));
    drfMap.put("nvoFP07", new DrfPointer(0, 9, 2));
    drfMap.put("nvoFP08", new DrfPointer(0, 9, 2));
    drfMap.put("nvoFP09", new DrfPointer(0, 9, 2));
    drfMap.put("nvoFP10", new DrfPointer(0, 9, 2));
    drfMap.put("nvoFP11", new DrfPointer(0, 9, 2));
    drfMap.put("nvoFP12", new DrfPointer(0, 9, 2));
    drfMap.put("nvoFP13", new DrfPointer(0, 9, 2));
    drfMap.put("nvoFP14", new DrfPointer(0, 9, 2));
    drfMap.put("nvoFP15", new DrfPointer(0, 9, 2));
    drfMap.put("nvoFP16", new DrfPointer(0, 9, 2));
    drfMap.put("nvoFP17", new DrfPointer(0, 9, 2));

    drfMap.put("nviModify", new DrfPointer(4, 34));
    drfMap.put("nviFlowCalib", new DrfPointer(4, 35));

    drfMap.put("nviSchedule", new DrfPointer(0, 128, 2));

    drfMap.put("nviSchedule1", new DrfPointer(0, 128, 2));
    drfMap.put("nviSchedule2", new DrfPointer(0, 128, 2));

    drfMap.put("nviFP01", new DrfPointer(0, 9, 2));
    drfMap.put("nviFP02", new DrfPointer(0, 9, 2));
    drfMap.put("nviFP03", new DrfPointer(0, 9, 2));
    drfMap.put("nviFP04", new DrfPointer(0, 9, 2));
    drfMap.put("nviFP05", new DrfPointer(0, 9, 2));
    drfMap.put("nviFP06", new DrfPointer(0, 9, 2));
    drfMap.put("nviFP07", new DrfPointer(0, 9, 2));
    drfMap.put("nviFP08", new DrfPointer(0, 9, 2));
    drfMap.put("nviFP09", new DrfPointer(0, 9, 2));
    drfMap.put("nviFP10", new DrfPointer(0, 9, 2));
    drfMap.put("nviFP11", new DrfPointer(0, 9, 2));
    drfMap.put("nviFP12", new DrfPointer(0, 9, 2));
    drfMap.put("nviFP13", new DrfPointer(0, 9, 2));
    drfMap.put("nviFP14", new DrfPointer(0, 9, 2));
    drfMap.put("nviFP15", new DrfPointer(0, 9, 2));
    drfMap.put("nviFP16", new DrfPointer(0, 9, 2));
    drfMap.put("nviFP17", new DrfPointer(0, 9, 2));

    drfMap.put("nciCn17", new DrfPointer(4, 2));
    drfMap.put("nciCn814", new DrfPointer(4, 3));
    drfMap.put("nciCn1521", new DrfPointer(4, 4));
    drfMap.put("nciCn2228", new DrfPointer(4, 5));
    drfMap.put("nciCe131", new DrfPointer(4, 6));

    // Other names get no formatter from this map.
    valueFormatMap.put("Dst", new UCPTdstFormat());
    valueFormatMap.put("nvoTimeDate", new NVOTimeDateFormat());
    unitFields = new String[0][];
    // For example, the "Kfactor" row maps to "UCPTkfactor" with "110", and its last column is
    // "UCPTkfactor#US". The "nviFlowCalib" row is the only one that names a type in the fourth
    // column.
    cpFormatMap = new String[][] { { "ObjectMajorVersion", "objMajVer", "0", "*", "*" }, { "ObjMajVer_0", "objMajVer", "0", "*", "*" }, { "ObjMajVer_1", "objMajVer", "0", "*", "*" }, { "ObjectMinorVersion", "objMinVer", "0", "*", "*" }, { "ObjMinVer_0", "objMinVer", "0", "*", "*" }, { "ObjMinVer_1", "objMinVer", "0", "*", "*" }, { "ObjectFileIndex", "associatedFileIndex", "0", "*", "*" }, { "ValidOutSigTypes_0", "validOutputSignalTypes", "0", "*", "*" }, { "ValidOutSigTypes_1", "validOutputSignalTypes", "0", "*", "*" }, { "ValidOutSigTypes_2", "validOutputSignalTypes", "0", "*", "*" }, { "ValidOutSigTypes_3", "validOutputSignalTypes", "0", "*", "*" }, { "ValidOutSigTypes_4", "validOutputSignalTypes", "0", "*", "*" }, { "ValidOutSigTypes_5", "validOutputSignalTypes", "0", "*", "*" }, { "ValidOutSigTypes_6", "validOutputSignalTypes", "0", "*", "*" }, { "ValidOutSigTypes_7", "validOutputSignalTypes", "0", "*", "*" }, { "ValidOutSigTypes_8", "validOutputSignalTypes", "0", "*", "*" }, { "ValidOutSigTypes_9", "validOutputSignalTypes", "0", "*", "*" }, { "ValidOutSigTypes_10", "validOutputSignalTypes", "0", "*", "*" }, { "ValidOutSigTypes_11", "validOutputSignalTypes", "0", "*", "*" }, { "Kfactor", "UCPTkfactor", "110", "*", "UCPTkfactor#US" }, { "nvoV115", "nvoV1_15", "10", "*", "*" }, { "nvoV1630", "nvoV16_30", "10", "*", "*" }, { "nvoV3145", "nvoV31_45", "10", "*", "*" }, { "nvoV4650C110", "nvoV46_50_C1_10", "10", "*", "*" }, { "nvoC1125", "nvoC11_25", "10", "*", "*" }, { "nvoC2640", "nvoC26_40", "10", "*", "*" }, { "nvoC4150", "nvoC41_50", "10", "*", "*" }, { "nvoI112", "nvoI1_12", "10", "*", "*" }, { "nvoI1316", "nvoI13_16", "10", "*", "*" }, { "nvoO112", "nvoO1_12", "10", "*", "*" }, { "nvoCO110OS14", "nvoCO1_10_OS1_4", "10", "*", "*" }, { "nvoT115", "nvoT1_15", "10", "*", "*" }, { "nvoHwOutOvr112", "nvoHwOutOvr1_12", "10", "*", "*" }, { "nvoVn17", "nvoVn1_7", "10", "*", "*" }, { "nvoVn814", "nvoVn8_14", "10", "*", "*" }, { "nvoVn1521", "nvoVn15_21", "10", "*", "*" }, { "nvoVn2228", "nvoVn22_28", "10", "*", "*" }, { "nvoVn2935", "nvoVn29_35", "10", "*", "*" }, { "nvoVe127", "nvoVe1_27", "10", "*", "*" }, { "nvoHwI17", "nvoHwI1_7", "10", "*", "*" }, { "nvoHwI814", "nvoHwI8_14", "10", "*", "*" }, { "nvoHwI1516SmI15", "nvoHwI1516_SmI15", "10", "*", "*" }, { "nvoWrI114", "nvoWrI1_14", "10", "*", "*" }, { "nvoHwO112", "nvoHwO1_12", "10", "*", "*" }, { "nvoFP01", "nvoFP_01", "10", "*", "*" }, { "nvoFP02", "nvoFP_02", "10", "*", "*" }, { "nvoFP03", "nvoFP_03", "10", "*", "*" }, { "nvoFP04", "nvoFP_04", "10", "*", "*" }, { "nvoFP05", "nvoFP_05", "10", "*", "*" }, { "nvoFP06", "nvoFP_06", "10", "*", "*" }, { "nvoFP07", "nvoFP_07", "10", "*", "*" }, { "nvoFP08", "nvoFP_08", "10", "*", "*" }, { "nvoFP09", "nvoFP_09", "10", "*", "*" }, { "nvoFP10", "nvoFP_10", "10", "*", "*" }, { "nvoFP11", "nvoFP_11", "10", "*", "*" }, { "nvoFP12", "nvoFP_12", "10", "*", "*" }, { "nvoFP13", "nvoFP_13", "10", "*", "*" }, { "nvoFP14", "nvoFP_14", "10", "*", "*" }, { "nvoFP15", "nvoFP_15", "10", "*", "*" }, { "nvoFP16", "nvoFP_16", "10", "*", "*" }, { "nvoFP17", "nvoFP_17", "10", "*", "*" }, { "nvoHwO18", "nvoHwO1_8", "10", "*", "*" }, { "nvoHwI16", "nvoHwI1_6", "10", "*", "*" }, { "nvoHwI810", "nvoHwI8_10", "10", "*", "*" }, { "nvoHwI812", "nvoHwI8_12", "10", "*", "*" }, { "nvoSmI15", "nvoSmI1_5", "10", "*", "*" }, { "nvoHwO110", "nvoHwO1_10", "10", "*", "*" }, { "nvoHwO16", "nvoHwO1_6", "10", "*", "*" }, { "nvoHwI14", "nvoHwI1_4", "10", "*", "*" }, { "nvoHwO12", "nvoHwO1_2", "10", "*", "*" }, { "nvoHwI12", "nvoHwI1_2", "10", "*", "*" }, { "nviFP01", "nviFP_01", "10", "*", "*" }, { "nviFP02", "nviFP_02", "10", "*", "*" }, { "nviFP03", "nviFP_03", "10", "*", "*" }, { "nviFP04", "nviFP_04", "10", "*", "*" }, { "nviFP05", "nviFP_05", "10", "*", "*" }, { "nviFP06", "nviFP_06", "10", "*", "*" }, { "nviFP07", "nviFP_07", "10", "*", "*" }, { "nviFP08", "nviFP_08", "10", "*", "*" }, { "nviFP09", "nviFP_09", "10", "*", "*" }, { "nviFP10", "nviFP_10", "10", "*", "*" }, { "nviFP11", "nviFP_11", "10", "*", "*" }, { "nviFP12", "nviFP_12", "10", "*", "*" }, { "nviFP13", "nviFP_13", "10", "*", "*" }, { "nviFP14", "nviFP_14", "10", "*", "*" }, { "nviFP15", "nviFP_15", "10", "*", "*" }, { "nviFP16", "nviFP_16", "10", "*", "*" }, { "nviFP17", "nviFP_17", "10", "*", "*" }, { "nviFlowCalib", "nviFlowCalib", "10", "UNVT_flow_calib", "UNVT_flow_calib#US" }, { "nciCn17", "nciCn1_7", "10", "*", "*" }, { "nciCn814", "nciCn8_14", "10", "*", "*" }, { "nciCn1521", "nciCn15_21", "10", "*", "*" }, { "nciCn2228", "nciCn22_28", "10", "*", "*" }, { "nciCe131", "nciCe1_31", "10", "*", "*" } };
  }

  /**
   * The superclass runs first. Initialization failures of either BCP exception type are swallowed
   * so the station start continues.
   */
  public void stationStarted()
    throws Exception
  {
    super.stationStarted();
    try
    {
      getBcpParameters().checkInitialized(true);
    }
    catch (BcpException e)
    {
    }
    catch (BcpLonException e)
    {
    }
  }

  /**
   * If the station is already running, for example when the device is added at runtime,
   * stationStarted will not run for it again, so initialization is attempted here instead.
   */
  public void started()
    throws Exception
  {
    super.started();

    if (Sys.isStationStarted())
    {
      try
      {
        getBcpParameters().checkInitialized(true);
      }
      catch (BcpException e)
      {
      }
      catch (BcpLonException e)
      {
      }
    }

    // Each call ORs bit 4 into the current flags, so the bits already set are kept and repeated
    // starts leave the same result.
    getBcpParameters().setFlags(BBcpSupportDevice.createPoints, 4 | getBcpParameters().getFlags(BBcpSupportDevice.createPoints));
    getBcpParameters().setFlags(BBcpSupportDevice.updatePoints, 4 | getBcpParameters().getFlags(BBcpSupportDevice.updatePoints));
    getBcpParameters().setFlags(BBcpSupportDevice.verifyPoints, 4 | getBcpParameters().getFlags(BBcpSupportDevice.verifyPoints));
    getBcpParameters().setFlags(BBcpSupportLonworksDevice.build, 4 | getBcpParameters().getFlags(BBcpSupportLonworksDevice.build));
    getBcpParameters().setFlags(BBcpSupportLonworksDevice.trim, 4 | getBcpParameters().getFlags(BBcpSupportLonworksDevice.trim));
    getBcpParameters().setFlags(BBcpSupportLonworksDevice.resetParameters, 4 | getBcpParameters().getFlags(BBcpSupportLonworksDevice.resetParameters));
    // Unlike the lines above, this sets the flag on this device's own inherited trim slot, not on
    // the parameters component.
    setFlags(trim, 4 | getFlags(trim));
  }

  /**
   * Only a LonWorks network or a LonWorks device folder may hold this device. Any other parent,
   * including null, is rejected.
   */
  public boolean isParentLegal(BComponent parent)
  {
    return ((parent instanceof BLonNetwork)) || ((parent instanceof BLonDeviceFolder));
  }

  /**
   * When a station is running, isv3Server stays false and the superclass list comes back
   * unchanged.
   */
  public AgentList getAgents(Context cx)
  {
    log.fine("getAgents");
    AgentList agents = super.getAgents(cx);

    boolean isv3Server = false;

    // A null station means the code is running outside a station process, where the parameters
    // component must be leased before it is read.
    if (Sys.getStation() == null)
    {
      BBcpSupportLonworksDevice params = (BBcpSupportLonworksDevice)get("BcpParameters");

      // Leases one level deep so its properties are loaded before getInitialized is read.
      params.lease(1);
      isv3Server = params.getInitialized();
    }

    // with initialized parameters, drop the first matching main view agent
    if (isv3Server) {
      AgentInfo[] infos = agents.list();
      for (int i = 0; i < infos.length; i++) {
        AgentInfo info = infos[i];
        if ((info.getAgentId().startsWith("dcMain:")) || (info.getAgentId().startsWith("jciLXMain:")) || (info.getAgentId().startsWith("lcMain:")))
        {
          agents.remove(info);

          // Returning here means at most one agent is removed, even if several IDs have a matching
          // prefix.
          return agents;
        }
      }
    }

    return agents;
  }

  /**
   * Returns null, as do the two name getters below.
   */
  protected String getBogModuleName()
  {
    return null;
  }

  protected String getLnmlDeviceName()
  {
    return null;
  }

  protected String getLnmlBaseName()
  {
    return null;
  }

  /**
   * Read values are normalized: every "NULL" becomes "-1" and every ".0" is removed. For example,
   * "12.0" becomes "12" and "NULL" becomes "-1".
   */
  public static class UCPTdstFormat extends CpFormatter
  {
    public FormattedField formatR(String fieldName, String val)
    {
      val = TextUtil.replace(val, "NULL", "-1");
      val = TextUtil.replace(val, ".0", "");
      return new FormattedField(val, true, true);
    }

    /**
     * Values being written pass through unchanged, with different boolean flags than on reads.
     */
    public FormattedField formatW(String fieldName, String val)
    {
      return new FormattedField(val, false, true);
    }

    /**
     * Returns no name map, as NVOTimeDateFormat does too.
     */
    protected String[][] getMap() {
      return null;
    }
  }

  /**
   * Builds a date and time string field by field. A month value "7" reads as "7/" and an hour "9"
   * reads as "9:". Any other field name gets a blank separator and no suffix.
   */
  public static class NVOTimeDateFormat extends CpFormatter
  {
    public FormattedField formatR(String fieldName, String val)
    {
      int separator = FormattedField.SEPARATOR_NONE;
      BBcpLonDevice.log.fine("nvoTimeDateFormat field: " + fieldName + "  val : " + val);

      // Field names are compared with equals, so the match is case-sensitive. A null fieldName
      // would throw here.
      if ((fieldName.equals("year")) || (fieldName.equals("month")))
      {
        val = val + "/";
      }
      else {
        if ((fieldName.equals("hour")) || (fieldName.equals("minute")))
        {
          val = val + ":";
        } else {
          separator = FormattedField.SEPARATOR_BLANK;
        }
      }
      return new FormattedField(val, true, false, separator);
    }

    public FormattedField formatW(String fieldName, String val)
    {
      return new FormattedField(val, false, true);
    }

    protected String[][] getMap() {
      return null;
    }
  }

  /**
   * Returns null for any name that is not a drfMap key.
   */
  public DrfPointer getDrfPointer(String cpName)
  {
    return drfMap.get(cpName);
  }

  /**
   * Returns the shared static map itself, so changes made through it affect every instance.
   */
  protected HashMap<String,CpFormatter> getValueFormatMap() {
    return valueFormatMap;
  }

  protected String[][] getUnitFields()
  {
    return unitFields;
  }

  public String[][] getCpFormatNameMap()
  {
    return cpFormatMap;
  }

  /**
   * Allocates a new empty table on each call, unlike getUnitFields, which returns a shared one.
   */
  protected String[][] getHexFields()
  {
    return new String[0][];
  }

  /**
   * The superclass handles the code first. Then every message with that code is dropped from
   * m_messages, and the new size is logged.
   */
  protected void removeCode(int code)
  {
    super.removeCode(code);

    log.fine("code " + code + " removed from the buffer");
    this.m_messages.removeMessages(code);
    log.fine("buffer size=" + this.m_messages.size());
  }

  /**
   * Raises a notification only when the points are read or when the service is missing. The
   * unlicensed path reports through the service's fault action and returns without a notification.
   */
  public void doCreatePoints(BCreatePointsParameters objParams) throws LocalizableException
  {
    BBcpNotification nf = new BBcpNotification();

    try {
      if (!BBcpService.isWizardServiceLicensed()) {
        // Passes the localized "service.canNotExecuteAction" text from the "bcsv3" lexicon to the
        // service's checkServiceFault action.
        BBcpService.getInstance().invoke(BBcpService.checkServiceFault, BString.make(Lexicon.make("bcsv3").getText("service.canNotExecuteAction")));

        return;
      }
      ControlPointReader reader = new ControlPointReader();
      reader.setDevice(this);
      // Passes the caller's temporary-folder choice through to the reader before readPoints runs.
      reader.setUseTemporaryFolder(objParams.getUseTemporaryFolder());
      // The reader returns a count, for example 3, which gives the message "3 points created".
      int n = reader.readPoints();

      nf.setBcpMessage(n + " points created");
    } catch (ServiceNotFoundException e) {
      nf.setBcpMessage("Service not installed");
    }

    nf.raise(false);
  }
}
