/*
 * Baja component whose actions create, remove or query links between network variables on two
 * devices. Each action receives a BBcpLinkParams and builds a little-endian request buffer holding
 * one or two links. It passes the buffer to LinkManagerV2, reads a job handle from the response,
 * and then polls that job through the station's job service until the job ends or about ten
 * seconds pass. The hub and target queries hand back the raw response, read past its entries.
 */
package com.teltezo.prot;

import java.io.IOException;

import javax.baja.job.BJob;
import javax.baja.job.BJobService;
import javax.baja.job.BJobState;
import javax.baja.naming.BOrd;
import javax.baja.nre.util.ByteBuffer;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBcpLinkManager
  extends BComponent
{
  public static final Action addLink = newAction(0, new BBcpLinkParams(), null);
  /**
   * Calling the method runs the action through the framework, which dispatches it to doAddLink.
   */
  public void addLink(BBcpLinkParams arg) {  invoke(addLink, arg, null); }

  public static final Action removeLink = newAction(0, new BBcpLinkParams(), null);
  public void removeLink(BBcpLinkParams arg) {  invoke(removeLink, arg, null); }

  public static final Action getHubs = newAction(0, new BBcpLinkParams(), null);
  public void getHubs(BBcpLinkParams arg) {  invoke(getHubs, arg, null); }

  public static final Action getTargets = newAction(0, new BBcpLinkParams(), null);
  public void getTargets(BBcpLinkParams arg) {  invoke(getTargets, arg, null); }

////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBcpLinkManager.class);

////////////////////////////////////////////////////////////
// Actions
////////////////////////////////////////////////////////////
  public void doAddLink(BBcpLinkParams arg)
  {
    // The returned response buffer is not passed on; the action's only visible result is whether
    // it throws.
    executeAddLink(arg);

  }

  public void doRemoveLink(BBcpLinkParams arg)
  {
    executeRemoveLink(arg);
  }

  private ByteBuffer executeAddLink(BBcpLinkParams arg)
  {
    // A second link is included only when dstDeviceHandle1 is non-empty; srcDeviceHandle1 is not
    // checked.
    int n = 1;
    if (!arg.getDstDeviceHandle1().equals(""))
    {
      n = 2;
    }

    ByteBuffer buf = new ByteBuffer();
    buf.setBigEndian(false);

    buf.writeShort(n);

    // Each handle is written as its string length followed by its getBytes output, and then its
    // 16-bit NV index.
    buf.writeShort(arg.getSrcDeviceHandle().length());
    buf.write(arg.getSrcDeviceHandle().getBytes());
    buf.writeShort(arg.getSrcNvIndex());

    buf.writeShort(arg.getDstDeviceHandle().length());
    buf.write(arg.getDstDeviceHandle().getBytes());
    buf.writeShort(arg.getDstNvIndex());

    // The service type is written as its enum ordinal and is shared by both links.
    buf.writeShort(arg.getServiceType().getOrdinal());

    // Six zero shorts follow each link's service type, so every link record in an add request has
    // this fixed tail.
    buf.writeShort(0);
    buf.writeShort(0);
    buf.writeShort(0);
    buf.writeShort(0);
    buf.writeShort(0);
    buf.writeShort(0);

    if (!arg.getDstDeviceHandle1().equals(""))
    {
      buf.writeShort(arg.getSrcDeviceHandle1().length());
      buf.write(arg.getSrcDeviceHandle1().getBytes());
      buf.writeShort(arg.getSrcNvIndex1());

      buf.writeShort(arg.getDstDeviceHandle1().length());
      buf.write(arg.getDstDeviceHandle1().getBytes());
      buf.writeShort(arg.getDstNvIndex1());

      buf.writeShort(arg.getServiceType().getOrdinal());

      buf.writeShort(0);
      buf.writeShort(0);
      buf.writeShort(0);
      buf.writeShort(0);
      buf.writeShort(0);
      buf.writeShort(0);

    }

    ByteBuffer rsp = new ByteBuffer();

    try
    {
      LinkManagerV2 linkManager = new LinkManagerV2();

      linkManager.addNetworkVariableLinks("", buf, rsp);

      // The first string element in the response is taken as the job handle used for polling.
      String jobHandle = BceDevice.readStringElement(rsp);
      // Checks the job once right away, then up to ten more times one second apart. The method
      // returns after that whether or not the job finished.
      getJobState(jobHandle);
      for (int i = 0; i < 10; i++)
      {
        Thread.sleep(1000);
        if (getJobState(jobHandle))
        {
          break;
        }
      }

    }
    catch (Exception e)
    {
      e.printStackTrace();
      // Wrapping the failure makes the add action fail for its caller, unlike removal, which only
      // prints the trace.
      throw new RuntimeException(e);  // the action fails: the link was not created
    }
    return rsp;
  }

  /**
   * Builds the same per-link records as the add request, but without the service type and the six
   * zero shorts.
   */
  private ByteBuffer executeRemoveLink(BBcpLinkParams arg)
  {
    int n = 1;
    if (!arg.getDstDeviceHandle1().equals(""))
    {
      n = 2;
    }

    ByteBuffer buf = new ByteBuffer();
    buf.setBigEndian(false);

    buf.writeShort(n);

    buf.writeShort(arg.getSrcDeviceHandle().length());
    buf.write(arg.getSrcDeviceHandle().getBytes());
    buf.writeShort(arg.getSrcNvIndex());

    buf.writeShort(arg.getDstDeviceHandle().length());
    buf.write(arg.getDstDeviceHandle().getBytes());
    buf.writeShort(arg.getDstNvIndex());

    if (!arg.getDstDeviceHandle1().equals(""))
    {
      buf.writeShort(arg.getSrcDeviceHandle1().length());
      buf.write(arg.getSrcDeviceHandle1().getBytes());
      buf.writeShort(arg.getSrcNvIndex1());

      buf.writeShort(arg.getDstDeviceHandle1().length());
      buf.write(arg.getDstDeviceHandle1().getBytes());
      buf.writeShort(arg.getDstNvIndex1());
    }

    ByteBuffer rsp = new ByteBuffer();

    try
    {
      LinkManagerV2 linkManager = new LinkManagerV2();

      linkManager.removeNetworkVariableLinks("", buf, rsp);

      String jobHandle = BceDevice.readStringElement(rsp);

      getJobState(jobHandle);
      for (int i = 0; i < 10; i++)
      {
        Thread.sleep(1000);
        if (getJobState(jobHandle))
        {
          break;
        }
      }

    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return rsp;
  }

  /**
   * Returns true and disposes the job once it is complete or no longer active. It returns false
   * while the job runs or when the handle does not resolve.
   */
  public boolean getJobState(String jobHandle)
  {
    BJob myJob = getJobFromHandle(jobHandle);
    if (myJob != null)
    {
      BJobState state = myJob.getJobState();
      if (state.isComplete() || !state.isActive())
      {
        myJob.dispose();
        return true;
      }
    }

    return false;
  }

  private BJob getJobFromHandle(String jobHandle)
  {
    // The handle is resolved as an "h:" ord under the station, relative to the job service.
    String search = "station:|h:" + jobHandle;
    BOrd ordSearch = BOrd.make(search);
    BJob result = null;
    BJobService service;
    try
    {
      service = BJobService.getService();
      result = (BJob) ordSearch.resolve(service).get();
      return result;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }

  public void doGetHubs(BBcpLinkParams arg)
  {
    processGetHubsTargets(arg, true);
  }

  public void doGetTargets(BBcpLinkParams arg)
  {
    processGetHubsTargets(arg, false);
  }

  /**
   * Sends the device handle and NV index to the hub or target query and then reads the reply. The
   * reply holds a short count followed by entries, each made of two shorts, a length-prefixed name
   * and a short. Every value read is discarded, so the returned buffer is positioned after the
   * last entry.
   */
  private ByteBuffer processGetHubsTargets(BBcpLinkParams arg, boolean hubs)
  {
    String deviceHandle = arg.getSrcDeviceHandle();
    int nvIndex = arg.getSrcNvIndex();

    ByteBuffer rsp = new ByteBuffer();
    try
    {
      LinkManagerV2 linkManager = new LinkManagerV2();

      if (hubs)
      {
        // The cast keeps the low 16 bits, so an index of 40000 arrives as -25536.
        linkManager.getNetworkVariableHubsWithIndex(deviceHandle, (short) nvIndex, rsp);
      }
      else
      {
        linkManager.getNetworkVariableTargetsWithIndex(deviceHandle, (short) nvIndex, rsp);
      }

      int n = rsp.readShort();

      // walk over each entry: device index, type, name, nv index
      for (int i = 0; i < n; i++)
      {
        rsp.readShort();
        rsp.readShort();
        int length = rsp.readShort();

        byte[] sbuf = new byte[length];
        rsp.read(sbuf);
        new String(sbuf);

        rsp.readShort();
      }

    }
    catch (IOException e)
    {
      e.printStackTrace();
    }

    return rsp;
  }


}
