/*
 * Parameter component for the link manager's actions. It holds a primary source and destination
 * pair, an optional second pair, and a service type. Every field defaults to an empty string, 0 or
 * unacked. The link manager reads these values through the getters when it builds its request
 * buffers.
 */
package com.teltezo.prot;

import javax.baja.lonworks.enums.BLonServiceType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBcpLinkParams
  extends BComponent
{
  /**
   * The primary source handle is always written to the request, even when it is left as the empty
   * default.
   */
  public static final Property srcDeviceHandle = newProperty(0, "", null);
  public String getSrcDeviceHandle() { return getString(srcDeviceHandle); }
  public void setSrcDeviceHandle(String v) { setString(srcDeviceHandle, v, null); }

  /**
   * The link manager writes NV indices as 16-bit shorts, and the hub and target queries cast the
   * source index to short.
   */
  public static final Property srcNvIndex = newProperty(0, 0, null);
  public int getSrcNvIndex() { return getInt(srcNvIndex); }
  public void setSrcNvIndex(int v) { setInt(srcNvIndex, v, null); }

  public static final Property dstDeviceHandle = newProperty(0, "", null);
  public String getDstDeviceHandle() { return getString(dstDeviceHandle); }
  public void setDstDeviceHandle(String v) { setString(dstDeviceHandle, v, null); }
  
  public static final Property dstNvIndex = newProperty(0, 0, null);
  public int getDstNvIndex() { return getInt(dstNvIndex); }
  public void setDstNvIndex(int v) { setInt(dstNvIndex, v, null); }

  
  public static final Property srcDeviceHandle1 = newProperty(0, "", null);
  public String getSrcDeviceHandle1() { return getString(srcDeviceHandle1); }
  public void setSrcDeviceHandle1(String v) { setString(srcDeviceHandle1, v, null); }

  public static final Property srcNvIndex1 = newProperty(0, 0, null);
  public int getSrcNvIndex1() { return getInt(srcNvIndex1); }
  public void setSrcNvIndex1(int v) { setInt(srcNvIndex1, v, null); }

  /**
   * A non-empty value here is the only thing that makes the link manager add the second link. The
   * other three fields ending in 1 are then written alongside it.
   */
  public static final Property dstDeviceHandle1 = newProperty(0, "", null);
  public String getDstDeviceHandle1() { return getString(dstDeviceHandle1); }
  public void setDstDeviceHandle1(String v) { setString(dstDeviceHandle1, v, null); }
  
  public static final Property dstNvIndex1 = newProperty(0, 0, null);
  public int getDstNvIndex1() { return getInt(dstNvIndex1); }
  public void setDstNvIndex1(int v) { setInt(dstNvIndex1, v, null); }
  
  /**
   * Add requests write this value's ordinal once per link. Remove requests and the hub and target
   * queries do not use it.
   */
  public static final Property serviceType = newProperty(0, BLonServiceType.unacked, null);
  public BLonServiceType getServiceType() { return (BLonServiceType) get(serviceType); }
  public void setServiceType(BLonServiceType v) { set(serviceType, v, null); }
  
////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBcpLinkParams.class);
}
