/*
 * Decodes one framed BCP request and runs it against this connection's device context.
 * processInput first reads the command and argument type from the header, at offsets chosen by the
 * header index. It then blocks unauthenticated commands when login is enforced and unpacks the
 * argument, optionally prefixed by a device handle. Finally it dispatches to BceDevice,
 * LinkManagerV2 or NetworkTree, which write into the response buffer. Authentication state, the
 * challenge login and the negotiated BCP version live on the handler and its device across calls.
 * The returned header index tells the caller which header layout to use next.
 */
package com.teltezo.prot;

import com.teltezo.v3.ax.server.datatypes.BcpException;
import com.teltezo.v3.ax.server.enums.BBcpEnumTreeRoot;
import com.teltezo.v3.ax.server.stack.BcpLogin;
import com.teltezo.v3.ax.server.tree.NetworkTree;
import com.teltezo.v3.ax.server.util.BcpDatabaseUtil;

import java.io.IOException;
import java.util.List;
import java.util.ListIterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.nre.util.ByteBuffer;
import javax.baja.nre.util.TextUtil;
import javax.baja.security.AuthenticationException;
import javax.baja.sys.BString;
import javax.baja.sys.Sys;

/**
 * One instance serves one client session. It keeps that session's device, its authentication flag
 * and its header format, and shares the handler list with the other sessions so it can enforce the
 * client limit and plugin uniqueness.
 */
public class BcpHandler {

  /**
   * Per-session device context; created in the constructor and never replaced, so every command in
   * the session works against it.
   */
  private BceDevice m_device;
  /**
   * Client limit; SET_PLUGIN_CONTEXT reports an error when the shared handler list holds more
   * entries than this.
   */
  private int m_maxDevice;
  /**
   * Shared list of active handlers; every element is cast to BcpHandler, so it must hold only
   * handlers.
   */
  private List<?> m_handlers;
  /**
   * Starts false and becomes true only after CMD_AUTHENTICATE or CMD_AUTHENTICATE_DIGEST completes
   * without throwing; it is never reset here.
   */
  private boolean m_authenticated;
  /**
   * Selects column 0 (standard) or 1 (extended) of the POS_* tables; an int field defaults to 0.
   */
  private int m_headerIndex;
  /**
   * Created by the first CMD_GET_CHALLENGE and needed by CMD_AUTHENTICATE_DIGEST to check the
   * digest against that challenge.
   */
  private BcpLogin bcpLogin;

  static final private String baseOrd = "station:|slot:/Drivers";
  private final static Logger log = Logger.getLogger("bcs.prot");

  /**
   * Each POS_* table gives a header field's byte offset for header index 0 and index 1. With index
   * 0 the fields are two bytes apart: command 2, sequence 4, param 6, type 8, length 10, value 12.
   * Index 1 moves each field after the length two bytes later, and the value to 24.
   */
  static public final int[] POS_MSGLEN = new int[]
          { 0, 0 };
  static public final int[] POS_CMD = new int[]
          { 2, 4 };
  static public final int[] POS_SEQ = new int[]
          { 4, 6 };
  static public final int[] POS_PARAM = new int[]
          { 6, 8 };
  static public final int[] POS_ARGTYPE = new int[]
          { 8, 10 };
  static public final int[] POS_ARGLEN = new int[]
          { 10, 12 };
  static public final int[] POS_ARGVAL = new int[]
          { 12, 24 };

  /**
   * Always uses the standard layout (index 0), giving 10, whatever header index an instance has
   * chosen.
   */
  static public int getDefaultPosArgLen() {
    return POS_ARGLEN[0];
  }

  static public int getDefaultPosArgVal() {
    return POS_ARGVAL[0];
  }

  public int getPosMsgLen() {
    return POS_MSGLEN[getHeaderIndex()];
  }

  public int getPosCmd() {
    return POS_CMD[getHeaderIndex()];
  }

  public int getPosSeq() {
    return POS_SEQ[getHeaderIndex()];
  }

  public int getPosParam() {
    return POS_PARAM[getHeaderIndex()];
  }

  public int getPosArgType() {
    return POS_ARGTYPE[getHeaderIndex()];
  }

  public int getPosArgLen() {
    return POS_ARGLEN[getHeaderIndex()];
  }

  public int getPosArgVal() {
    return POS_ARGVAL[getHeaderIndex()];
  }

  /**
   * Read by every getPos* accessor, so changing it changes where all header fields are read from.
   */
  public int getHeaderIndex() {
    return m_headerIndex;
  }

  public void setHeaderIndex(int val) {
    m_headerIndex = val;
  }

  // BCP commands
  public final static short CMD_AUTHENTICATE = 0;
  public final static short CMD_SET_CURDEVICE = 1;
  public final static short CMD_GET_DEVICE = 2;
  public final static short CMD_GET_LMO = 3;
  public final static short CMD_GET_NV_VALUE = 4;
  public final static short CMD_SET_NV_VALUE = 5;
  public final static short CMD_GET_CP_VALUE = 6;
  public final static short CMD_SET_CP_VALUE = 7;
  public final static short CMD_SET_PLUGIN_CONTEXT = 8;
  public final static short CMD_SET_UNITS_IMPERIAL = 9;
  public final static short CMD_GET_REFRESH_CPS = 10;
  public final static short CMD_GET_NCI_VALUE = 11;
  public final static short CMD_SET_NCI_VALUE = 12;
  public final static short CMD_FTP_WRITE = 13;
  public final static short CMD_FTP_READ = 14;
  public final static short CMD_EXT_WRITE = 15;
  public final static short CMD_EXT_READ = 16;
  public final static short CMD_EXT_GETKEYS = 17;
  public final static short CMD_SET_RAW_VALUE = 18;
  public final static short CMD_GET_RAW_VALUE = 19;
  public final static short CMD_DEVICE_COMMAND = 20;
  public final static short CMD_GET_DEVICES = 21;
  public final static short CMD_GET_FOLDERS = 22;
  public final static short CMD_GET_LMO_INTERFACE = 23;
  public final static short CMD_GET_VERSION_BCP_SERVER = 24;
  public final static short CMD_GET_VERSION_BCP_SESSION = 25;
  public final static short CMD_SET_VERSION_BCP_SESSION = 26;
  public final static short CMD_SEND_EXPLICIT_MSG = 27;
  public final static short CMD_REGISTER_LON_LISTENER = 28;
  public final static short CMD_UNREGISTER_LON_LISTENER = 29;
  public final static short CMD_LINK_TO_LOCAL_LON_DEVICE = 30;
  public final static short CMD_GET_RESPONSE_MSGS = 31;
  public final static short CMD_GET_NV_HUBS = 32;
  public final static short CMD_GET_NV_TARGETS = 33;
  public final static short CMD_GET_DEVICE_STATE = 34;
  public final static short CMD_CHANGE_NV_TYPE = 35;
  public final static short CMD_GET_JOB_STATE = 36;
  public final static short CMD_GET_NV_PROPERTY = 37;
  public final static short CMD_CHANGE_SLOT_DISPLAY_NAME = 38;
  public final static short CMD_FORCE_GET_RAW_VALUE = 39;
  public final static short CMD_GET_CHALLENGE = 40;
  public final static short CMD_AUTHENTICATE_DIGEST = 41;
  public final static short CMD_GET_NETWORK_TREE = 42;
  public final static short CMD_GET_DEVICE_APPLICATION = 44;
  public final static short CMD_SET_DEVICE_APPLICATION = 45;
  public final static short CMD_GET_RAW_VALUES = 46;
  public final static short CMD_SET_RAW_VALUES = 47;
  public final static short CMD_EXT_REMOVE = 48;
  public final static short CMD_LINKS_ADD = 49;
  public final static short CMD_LINKS_REMOVE = 50;
  public final static short CMD_GET_NV_HUBS_WITH_INDEX = 51;
  public final static short CMD_GET_NV_TARGETS_WITH_INDEX = 52;

  public final static short TYPE_NONE = 0;
  public final static short TYPE_STRING = 1;
  public final static short TYPE_SHORT = 2;
  public final static short TYPE_RAW = 3;
  public final static short TYPE_OFFSET_EXT = 100;


  /**
   * The static m_serverUpdates is overwritten by every new handler, so setMetric on any handler
   * reaches the most recently supplied server object. The header index stays at its default of 0
   * until setHeaderIndex is called.
   */
  public BcpHandler(List<?> handlers, int maxDevice, IServerUpdates server) {
    m_device = new BceDevice(server);
    m_maxDevice = maxDevice;
    m_handlers = handlers;
    m_authenticated = false;
    m_serverUpdates = server;

  }

  /**
   * Returns false as soon as another handler, skipped by identity, has a device that equals this
   * one's. An empty list, or one holding only this handler, yields true.
   */
  private boolean isPluginUnique() {

    ListIterator<?> listItr = m_handlers.listIterator();
    while (listItr.hasNext()) {
      BcpHandler handler = (BcpHandler) listItr.next();
      if ((handler != this) && handler.getBceDevice().equals(getBceDevice())) {
        return false;
      }
    }
    return true;
  }

  public BceDevice getBceDevice() {
    return m_device;
  }

  /**
   * Reads a two-byte length and then that many bytes, decoded as ISO-8859-1. A zero length gives
   * an empty string, and a negative one makes the array allocation throw. IO errors are printed
   * and rethrown.
   */
  private String readStringElement(ByteBuffer arg) throws IOException {
    String result = "";
    try {
      int length = arg.readShort();
      byte[] bytes = new byte[length];
      arg.read(bytes);
      result = new String(bytes, "ISO-8859-1");
    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    }
    return result;
  }

  /**
   * Header fields are read by seeking to absolute offsets, so they can be read in any order. The
   * return value is the current header index unless CMD_AUTHENTICATE or CMD_GET_CHALLENGE changes
   * it. This method does not store the new index itself.
   */
  public int processInput(ByteBuffer hdr, ByteBuffer arg, boolean enforceLogin, ByteBuffer rsp) throws IOException {

    String strArg = null, devHandle = "";
    short shortArg = 0;
    int headerIndex = getHeaderIndex();

    hdr.seek(getPosCmd());
    short cmd = hdr.readShort();
    // When login is enforced and the session is not yet authenticated, only the three login
    // commands get past this check. Everything else fails with an IOException before its argument
    // is touched.
    if (enforceLogin && !m_authenticated && (cmd != CMD_AUTHENTICATE) && (cmd != CMD_GET_CHALLENGE)
            && cmd != CMD_AUTHENTICATE_DIGEST) {
      throw new IOException();
    }

    hdr.seek(getPosArgType());
    short argType = hdr.readShort();

    // With no argument buffer, strArg stays null, shortArg 0 and devHandle empty, and each command
    // sees those values.
    if (arg != null) {
      // FIXME - support input raw values
      if (argType >= TYPE_OFFSET_EXT && argType < 200) {
        // Extended arguments include a length-prefixed device string before
        // the original value
        argType -= TYPE_OFFSET_EXT;
        // An argument type from 100 to 199 carries a length-prefixed device handle first. For
        // example, type 101 becomes type 1 (string) once the handle is removed. The remaining
        // bytes are copied into a fresh buffer so later reads and toByteArray start at the real
        // value.
        arg.seek(0);
        devHandle = readStringElement(arg);
        log.fine("Extended argument, device handle =" + devHandle);
        byte[] b = new byte[arg.available()];
        arg.read(b, 0, arg.available());
        arg = new ByteBuffer(b);
      }

      switch (argType) {
      case TYPE_STRING:
        // The whole remaining buffer becomes the string, decoded with the platform default
        // charset, unlike the ISO-8859-1 device handle.
        strArg = new String(arg.toByteArray());
        // authentication arguments carry credentials and are not logged
        if (cmd == CMD_AUTHENTICATE || cmd == CMD_AUTHENTICATE_DIGEST) {
          log.fine("BcpHandler Rx string arg = <hidden>");
        } else {
          log.fine("BcpHandler Rx string arg = " + strArg);
        }
        break;
      case TYPE_SHORT:
        arg.seek(0);
        shortArg = arg.readShort();
        log.fine("BcpHandler Rx short arg = " + shortArg);
        break;
      // Raw arguments are left in arg unchanged; each command reads them itself.
      case TYPE_RAW:
        log.fine("BcpHandler Rx raw");
        break;
      }
    }

    switch (cmd) {
    case CMD_AUTHENTICATE:
      log.fine("BcpHandler authenticate");

      hdr.seek(getPosParam());

      // Only bit 0 of the header param matters: 1 selects the extended header layout for later
      // messages and 0 the standard one.
      headerIndex = hdr.readShort() & 0x01;
      if (headerIndex == 1) {
        log.fine("Using extended headers");
      }

      if (enforceLogin) {
        // The server's authenticate call writes its own reply into rsp. The session counts as
        // authenticated only if that call returns rather than throws.
        BBcpServer.authenticate(strArg, rsp);
      } else {
        log.fine("Debug mode: no authentication required");
        rsp.writeBytes("Ok");
      }
      m_authenticated = true;

      break;

    case CMD_SET_CURDEVICE:

      // Expects at least three space-separated tokens. Version 0 is passed, which leaves
      // SET_PLUGIN_CONTEXT free to negotiate a version later.
      String[] args = TextUtil.split(strArg, ' ');

      log.fine("BcpHandler CMD set current device " + args[0] + "/" + args[1]);

      m_device.setCurrentDevice(baseOrd, args[0], args[1], args[2], 0);
      break;

    case CMD_GET_DEVICE:

      log.fine("BcpHandler CMD get device");
      // With the debug feature on, the encoder map is initialised here. CMD_GET_LMO later writes
      // it to a file, so GET_DEVICE must come first for that file to be filled.
      boolean generateTemplates = BcpDatabaseUtil.isDebugFeatureActive("v2ConversionTemplates");
      if (generateTemplates) {
        LonDeviceTemplateV3Encoder.initMap();
      }

      m_device.getDeviceData(rsp, null, false);
      break;

    case CMD_GET_LMO:
      // Returns lmo with no interface.
      hdr.seek(getPosParam());
      // The lmo index comes from the short argument, not from the header param.
      int lmoIndex = shortArg;
      log.fine("BcpHandler CMD get lmo : index=" + lmoIndex);
      boolean v2ConversionTemplates = BcpDatabaseUtil.isDebugFeatureActive("v2ConversionTemplates");
      m_device.getLmoData(devHandle, lmoIndex, false, rsp);
      if (v2ConversionTemplates) {
        LonDeviceTemplateV3Encoder.writeMapFile(m_device.getTransactionDevice(devHandle).getHandle().toString());
      }
      break;

    case CMD_GET_LMO_INTERFACE:
      // Returns lmo including its interface.
      hdr.seek(getPosParam());
      lmoIndex = shortArg;
      log.fine("BcpHandler CMD get lmo interface : index=" + lmoIndex);
      m_device.getLmoData(devHandle, lmoIndex, true, rsp);
      break;

    case CMD_GET_NV_VALUE:
      log.fine("BcpHandler CMD get network variable value");
      hdr.seek(getPosParam());
      // The header param carries the addressing mode that getValueNv uses to interpret strArg.
      short nvAddressing = hdr.readShort();
      m_device.getValueNv(devHandle, nvAddressing, strArg, rsp);
      break;

    case CMD_SET_NV_VALUE:
      log.fine("BcpHandler CMD set network variable value");
      hdr.seek(getPosParam());
      nvAddressing = hdr.readShort();
      m_device.setValueNv(devHandle, nvAddressing, strArg);
      break;

    case CMD_GET_CP_VALUE:
      log.fine("BcpHandler CMD get confg prop value");
      m_device.getValueCp(devHandle, strArg, rsp);
      break;

    case CMD_SET_CP_VALUE:
      log.fine("BcpHandler CMD set config value");
      m_device.setValueCp(devHandle, strArg);
      break;

    case CMD_SET_PLUGIN_CONTEXT:
      int sessionBCPVersion = 0;

      args = TextUtil.split(strArg, ' ');

      // The version is negotiated only while the device version is still 0. Later calls reuse the
      // stored session version and ignore any version token.
      if (m_device.getBcpVersion() == 0) {
        if (args.length >= 6) {
          // Parse the BCP version (only considered for first call to CMD_SET_PLUGIN_CONTEXT)
          sessionBCPVersion = Integer.parseInt(args[5]);
        }

        // Legacy version values (0 or 1) are mapped into the x.y numbering
        // (x * 100 + y) by adding 202
        if (sessionBCPVersion <= 1)
          sessionBCPVersion += 202;

        // get maximum bcp version the Plugin uses and the Driver knows
        int bcpVersion = getServerBcpVersion();
        // Example: a client sending 0 (or no sixth token) maps to 202. With a server version of
        // 205, min(202, 205) keeps 202. A client sending 204 keeps 204.
        sessionBCPVersion = Math.min(sessionBCPVersion, bcpVersion);
      } else {
        // Subsequent calls
        sessionBCPVersion = m_device.getBcpVersion();
      }

      // Needs at least five space-separated tokens: three device identifiers, then the lmo
      // reference (index 3) and the plugin reference (index 4). An optional sixth token is the
      // version.
      log.fine("BcpHandler plugin init " + args[0] + "/" + args[1] + "/" + args[2] + "  Plugin:" + args[4] + ", lmo:"
              + args[3] + "  bcp=" + sessionBCPVersion);

      m_device.setCurrentDevice(baseOrd, args[0], args[1], args[2], sessionBCPVersion);
      m_device.setPluginReference(args[3], args[4]);

      // The device and plugin reference are already set before these checks, so a rejected client
      // still changes this handler's device state.
      if (m_handlers.size() > m_maxDevice) {
        rsp.writeBytes("ERROR_MAX_CLIENTS");
      } else if (!isPluginUnique()) {
        rsp.writeBytes("ERROR_PLUGIN_INSTANCE");
      } else {
        rsp.writeBytes("OK");
      }

      // compute original response: to keep it compatible with the old versions
      if (sessionBCPVersion <= 203) {
        // Turns the internal 202 and 203 back into the legacy 0 and 1. For example, 202 replies
        // "OK" with no number, while 204 replies "OK 204".
        sessionBCPVersion -= 202;
      }

      // return the session BCP version only from 204 on,
      // this way, we keep compatibility with older versions
      if (sessionBCPVersion >= 204) {
        rsp.writeBytes(" " + String.valueOf(sessionBCPVersion));
      }
      break;

    case CMD_SET_UNITS_IMPERIAL:
      hdr.seek(getPosParam());
      // Any nonzero header param means imperial units.
      boolean imperial = (hdr.readShort() != 0);
      setMetric(!imperial);
      log.fine("BcpHandler CMD set units to " + (imperial ? "imperial" : "metric"));
      break;

    // Here the header param carries the unit flag and the short argument carries the lmo index.
    case CMD_GET_REFRESH_CPS:
      log.fine("BcpHandler CMD get refreshed CPs to Lmo " + shortArg);
      hdr.seek(getPosParam());
      imperial = (hdr.readShort() != 0);
      setMetric(!imperial);
      lmoIndex = shortArg;
      log.fine("BcpHandler CMD set units to " + (imperial ? "imperial" : "metric"));
      m_device.getLmoCPValues(devHandle, rsp, lmoIndex);
      break;

    case CMD_FTP_WRITE:
      log.fine("BcpHandler CMD FTP Write");
      try {
        m_device.ftpWrite(devHandle, arg);
        // Success and failure replies are both three bytes, "OK_" or "ERR". Any exception from the
        // write is turned into "ERR" instead of being thrown.
        rsp.writeBytes("OK_");
      } catch (Exception e) {
        if (log.isLoggable(Level.FINE)) {
          log.fine("FTP write error");
          e.printStackTrace();
        }
        rsp.writeBytes("ERR");
      }
      break;

    case CMD_FTP_READ:
      log.fine("BcpHandler CMD FTP Read");
      try {
        // On success ftpRead fills rsp itself; any exception is reported as "ERR".
        m_device.ftpRead(devHandle, arg, rsp);
      } catch (Exception e) {
        if (log.isLoggable(Level.FINE)) {
          log.fine("FTP write error");
          e.printStackTrace();
        }
        rsp.writeBytes("ERR");
      }
      break;

    case CMD_GET_JOB_STATE:
      log.fine("BcpHandler CMD get job state");
      m_device.getJobState(strArg, rsp);
      break;

    case CMD_EXT_WRITE:
      hdr.seek(getPosParam());
      // For all extension commands the header param carries the parent type that the device uses
      // to locate the extension.
      int parentType = hdr.readShort();
      log.fine("BcpHandler CMD Extension Write " + parentType);
      m_device.extensionWrite(devHandle, parentType, arg, rsp);
      break;
    case CMD_EXT_REMOVE:
      hdr.seek(getPosParam());
      parentType = hdr.readShort();
      log.fine("BcpHandler CMD Extension Remove, parent = " + parentType);
      m_device.extensionRemove(devHandle, parentType, arg, rsp);
      break;
    case CMD_EXT_READ:
      hdr.seek(getPosParam());
      parentType = hdr.readShort();
      log.fine("BcpHandler CMD Extension Read, parent = " + parentType);
      m_device.extensionRead(devHandle, parentType, arg, rsp);
      break;
    case CMD_EXT_GETKEYS:
      hdr.seek(getPosParam());
      parentType = hdr.readShort();
      log.fine("BcpHandler CMD Extension GetKeys, parent =  " + parentType);
      m_device.extensionGetKeys(devHandle, parentType, rsp);
      break;
    case CMD_SET_RAW_VALUE:

      log.fine("BcpHandler CMD set config, nv or nci raw value. Device handle: " + devHandle);

      m_device.setValueLonDataRaw(devHandle, arg);
      break;
    case CMD_GET_RAW_VALUE:

      log.fine("BcpHandler CMD get config, nv or nci raw value. Device handle: " + devHandle);

      // The last flag is false here, while CMD_FORCE_GET_RAW_VALUE passes true to request the
      // value from the network.
      m_device.getValueLonDataRaw(devHandle, arg, rsp, false);
      break;
    case CMD_FORCE_GET_RAW_VALUE:
      log.fine("BcpHandler CMD get config, nv or nci raw value from network. Device handle: " + devHandle);

      m_device.getValueLonDataRaw(devHandle, arg, rsp, true);
      break;
    case CMD_GET_RAW_VALUES:

      log.fine("BcpHandler CMD get config, nv or nci raw values by index. Device handle: " + devHandle);

      break;
    case CMD_SET_RAW_VALUES:

      log.fine("BcpHandler CMD set config, nv or nci raw values by index. Device handle: " + devHandle);

      // Not implemented yet
      break;
    case CMD_DEVICE_COMMAND:

      hdr.seek(getPosParam());
      // The command code is only logged; resetDevice is called whatever its value.
      int devcmd = hdr.readShort();
      log.fine("BcpHandler CMD Device command =  " + devcmd);
      m_device.resetDevice(devHandle);
      break;

    case CMD_GET_DEVICES:
      // strArg contains the full handle of the parent folder
      log.fine("BcpHandler CMD get devices under " + strArg);
      m_device.getDevices(strArg, rsp);
      break;

    case CMD_GET_VERSION_BCP_SERVER:
      String ver = String.valueOf(getServerBcpVersion());
      log.fine("BcpHandler CMD get server version : " + ver);
      rsp.writeBytes(ver);
      break;

    case CMD_GET_VERSION_BCP_SESSION:
      ver = String.valueOf(m_device.getBcpVersion());
      log.fine("BcpHandler CMD get session version : " + ver);
      rsp.writeBytes(ver);
      break;

    case CMD_SET_VERSION_BCP_SESSION:
      hdr.seek(getPosParam());
      // Sets the session version directly from the header param, bypassing the negotiation done in
      // SET_PLUGIN_CONTEXT.
      short version = hdr.readShort();
      log.fine("BcpHandler CMD set session version : " + version);
      m_device.setBcpVersion(version);
      break;

    case CMD_GET_DEVICE_STATE:
      log.fine("BcpHandler CMD get device state");
      m_device.getDeviceState(devHandle, rsp);
      break;

    case CMD_GET_FOLDERS:
      // strArg contains the full handle of the parent folder
      log.fine("BcpHandler CMD get folders under " + strArg);
      m_device.getFolders(strArg, rsp);
      break;

    case CMD_SEND_EXPLICIT_MSG:
      log.fine("BcpHandler CMD explicit message");

      m_device.sendExplicitMsg(devHandle, arg, rsp);
      break;

    case CMD_REGISTER_LON_LISTENER:
      log.fine("BcpHandler CMD register message listener");
      m_device.registerListener(devHandle, shortArg);
      break;

    case CMD_UNREGISTER_LON_LISTENER:
      log.fine("BcpHandler CMD unregister message listener");
      m_device.unregisterListener(devHandle, shortArg);
      break;

    case CMD_LINK_TO_LOCAL_LON_DEVICE:
      log.fine("BcpHandler CMD create message tag link");
      m_device.linkToLocalLonDevice(devHandle, strArg, rsp);
      break;
    case CMD_GET_RESPONSE_MSGS:
      log.fine("BcpHandler CMD get response messages");
      m_device.getResponseMessages(devHandle, rsp);
      break;
    case CMD_GET_NV_HUBS:
      log.fine("BcpHandler CMD get network variable hubs");
      m_device.getNetworkVariableHubs(devHandle, strArg, rsp);
      break;
    case CMD_GET_NV_HUBS_WITH_INDEX:
      log.fine("BcpHandler CMD get network variable hubs using index");
      // A new LinkManagerV2 is made for each request, so no link state is kept between commands in
      // this handler.
      LinkManagerV2 linkManager = new LinkManagerV2();
      linkManager.getNetworkVariableHubsWithIndex(devHandle, shortArg, rsp);
      break;
    case CMD_GET_NV_TARGETS:
      log.fine("BcpHandler CMD get network variable targets");
      m_device.getNetworkVariableTargets(devHandle, strArg, rsp);
      break;
    case CMD_GET_NV_TARGETS_WITH_INDEX:
      log.fine("BcpHandler CMD get network variable targets using index");
      linkManager = new LinkManagerV2();
      linkManager.getNetworkVariableTargetsWithIndex(devHandle, shortArg, rsp);
      break;
    case CMD_GET_NV_PROPERTY:
      hdr.seek(getPosParam());
      int cmdParam = hdr.readShort();
      log.fine("BcpHandler CMD get NV property " + cmdParam);
      m_device.getNvProperty(devHandle, cmdParam, shortArg, rsp);
      break;
    case CMD_CHANGE_SLOT_DISPLAY_NAME:
      log.fine("BcpHandler CMD change slot display name : " + strArg);
      args = TextUtil.split(strArg, '|');
      // strArg must hold two parts split by '|': the slot first, then the new display name.
      m_device.changeSlotDisplayName(devHandle, args[0], args[1]);
      break;
    case CMD_CHANGE_NV_TYPE:
      log.fine("BcpHandler CMD change nv type");
      m_device.changeNvType(devHandle, strArg, rsp);
      break;
    case CMD_GET_CHALLENGE:
      log.fine("Get Challenge");
      // Only one challenge is issued per handler; asking again fails with an IOException.
      if (bcpLogin != null) {
        throw new IOException();
      }

      bcpLogin = new BcpLogin((BBcpServer) Sys.getService(BBcpServer.TYPE));
      String challenge = bcpLogin.generateChallenge();
      rsp.writeBytes(challenge);
      // We also force the extended header format
      headerIndex = 1;
      log.fine("Using extended headers");
      break;
    case CMD_AUTHENTICATE_DIGEST:
      log.fine("Authenticate digest");
      if (enforceLogin) {
        try {
          // The argument is the user name and the digest separated by a form feed. Any failure,
          // including missing parts or no earlier challenge, is rethrown as an
          // AuthenticationException, so the session stays unauthenticated.
          String[] parts = TextUtil.split(strArg, '\f');
          String user = parts[0];
          String digest = parts[1];
          bcpLogin.authenticateDigest(user, digest);
        } catch (Exception e) {
          if (log.isLoggable(Level.FINE)) {
            e.printStackTrace();
          }
          throw new AuthenticationException();
        }
      } else {
        log.fine("Debug mode: no authentication required");
      }
      rsp.writeBytes("Ok");
      m_authenticated = true;
      break;
    case CMD_GET_NETWORK_TREE:
      log.fine("Get Network tree");
      try {
        // Tree arguments are read little-endian, in this order: root ordinal, start handle,
        // include list, vendor filter, local-device flag and depth. Both lists are single strings
        // split on form feeds.
        arg.setBigEndian(false);
        // Parse arguments
        int ordinal = arg.readShort();
        log.fine("tree root ordinal:" + String.valueOf(ordinal));
        BBcpEnumTreeRoot treeRoot = BBcpEnumTreeRoot.make(ordinal);
        String startPointHandle = parseString(arg);
        String[] include = TextUtil.split(parseString(arg), '\f');
        String[] filterVendor = TextUtil.split(parseString(arg), '\f');

        boolean acceptLocalDevice = (arg.readShort() != 0);
        int depth = arg.readShort();
        log.fine("Arguments = treeRoot:" + treeRoot.getTag() + ", startPointHandle:" + startPointHandle + ", include:"
                + include.length + ", filterVendor:" + filterVendor.length + ", acceptLocalDevice:"
                + acceptLocalDevice);
        NetworkTree tree = new NetworkTree(include, filterVendor, treeRoot, acceptLocalDevice, startPointHandle, depth);
        String treeString = tree.getTreeString();
        rsp.writeBytes(treeString);
      } catch (BcpException e) {
        // Only BcpException is converted to an IOException here; other exceptions propagate
        // unchanged.
        throw new IOException();
      }
      break;
    case CMD_GET_DEVICE_APPLICATION:
      log.fine("Get Device application");
      try {
        // A missing property, a non-string value or any other exception is answered with "Err"
        // instead of being thrown.
        BString val = (BString) m_device.getPropertyValue(devHandle, "deviceApplication");
        rsp.writeBytes(val.getString());
      } catch (Exception e) {
        e.printStackTrace();
        rsp.writeBytes("Err");
      }
      break;
    case CMD_SET_DEVICE_APPLICATION:
      log.fine("Set Device application");
      try {
        // The string argument replaces the property value. Success answers "Ok" and any exception
        // answers "Err".
        m_device.setPropertyValue(devHandle, "deviceApplication", BString.make(strArg));
        rsp.writeBytes("Ok");
      } catch (Exception e) {
        e.printStackTrace();
        rsp.writeBytes("Err");
      }
      break;
    case CMD_LINKS_ADD:
      log.fine("BcpHandler CMD Link add");
      linkManager = new LinkManagerV2();
      linkManager.addNetworkVariableLinks(devHandle, arg, rsp);
      break;
    case CMD_LINKS_REMOVE:
      log.fine("BcpHandler CMD Link remove");
      linkManager = new LinkManagerV2();
      linkManager.removeNetworkVariableLinks(devHandle, arg, rsp);
      break;
    }

    // Callers must apply this value themselves (for example through setHeaderIndex) for it to
    // affect how later headers are read.
    return headerIndex;
  }

  /**
   * Will parse a short (2 bytes) to check the lenght of the string
   * then extract the name and return the string
   * @param buf
   * @return the string to parse 
   * @throws IOException
   */
  private String parseString(ByteBuffer buf) throws IOException {

    // Reads the two-byte length with the buffer's current byte order, so in the network-tree case
    // it is little-endian.
    return parseString(buf, buf.readShort());

  }

  /**
   * Reads the given number of bytes from the buffer as a string.
   * @param buf
   * @param lenght
   * @return a string of lenght 
   * @throws IOException
   */
  private String parseString(ByteBuffer buf, short lenght) throws IOException {

    // A zero length gives an empty string, and a negative length makes the array allocation throw
    // NegativeArraySizeException. The bytes are decoded with the platform default charset.
    byte[] b = new byte[lenght];

    buf.read(b);
    
    return new String(b);

  }

  // reference to server object
  public static IServerUpdates m_serverUpdates;

  /**
   * Updates both the shared static server reference and this session's device, so the unit choice
   * reaches both.
   */
  private void setMetric(boolean val) {
    m_serverUpdates.setMetric(val);
    m_device.setMetric(val);
  }

  /**
   * Turns a "major.minor" string into major * 100 + minor; for example "2.4" gives 204. Any third
   * part is ignored, and fewer than two numeric parts make it throw.
   */
  private int getServerBcpVersion() {
	
    String version = BBcpServer.VERSION;
    String[] parts = TextUtil.split(version, '.');
    int bcpVersion = 100 * Integer.parseInt(parts[0]);
    bcpVersion += Integer.parseInt(parts[1]);
    return bcpVersion;
  }
  
}
