package com.teltezo.devices;

import com.teltezo.messages.ExplicitMessage;
import com.teltezo.messages.ExplicitMessageRequest;
import com.teltezo.messages.ExplicitMessageResponse;
import com.teltezo.messages.MessageBuffer;
import com.teltezo.prot.BceDevice;
import com.teltezo.prot.IFieldEncoder;
import com.teltezo.v3.ax.server.devices.lonworks.BBcpSupportLonworksDevice;
import com.teltezo.v3.ax.server.services.BBcpService;
import com.tridium.file.types.bog.BBogFile;
import com.tridium.lonworks.datatypes.BTagLinkEntry;
import com.tridium.lonworks.enums.BLonLinkStatus;
import com.tridium.lonworks.netmessages.QueryDomainResponse;
import com.tridium.lonworks.netmgmt.BLonNetmgmt;
import com.tridium.lonworks.netmgmt.ConnectionTable;
import com.tridium.lonworks.util.NmUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.agent.AgentList;
import javax.baja.driver.BDevice;
import javax.baja.io.ValueDocDecoder;
import javax.baja.lonworks.BConfigParameter;
import javax.baja.lonworks.BDynamicDevice;
import javax.baja.lonworks.BLocalLonDevice;
import javax.baja.lonworks.BLonComponent;
import javax.baja.lonworks.BLonDevice;
import javax.baja.lonworks.BLonDeviceFolder;
import javax.baja.lonworks.BLonLink;
import javax.baja.lonworks.BLonNetwork;
import javax.baja.lonworks.BMessageTag;
import javax.baja.lonworks.BNetworkConfig;
import javax.baja.lonworks.FailedResponseException;
import javax.baja.lonworks.LonException;
import javax.baja.lonworks.LonListener;
import javax.baja.lonworks.LonMessage;
import javax.baja.lonworks.datatypes.BDomainId;
import javax.baja.lonworks.datatypes.BImportParameters;
import javax.baja.lonworks.datatypes.BSubnetNode;
import javax.baja.lonworks.londata.BLonData;
import javax.baja.lonworks.londata.BLonDouble;
import javax.baja.lonworks.londata.BLonInteger;
import javax.baja.lonworks.londata.BLonLong;
import javax.baja.lonworks.londata.BLonPrimitive;
import javax.baja.naming.BOrd;
import javax.baja.nre.util.ByteBuffer;
import javax.baja.nre.util.TextUtil;
import javax.baja.status.BStatus;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLink;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BValue;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Knob;
import javax.baja.sys.LocalizableRuntimeException;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.BDimension;
import javax.baja.units.BUnit;
import javax.baja.util.Lexicon;

public abstract class BBcpLonDevice extends BDynamicDevice implements LonListener, IFieldEncoder
{
    private Clock.Ticket ticket;
	private String m_currentLnml 	= null;
    private boolean   m_startRefused = false;
    private static final int PING_THROTTLE             = 10000; // 10 seconds
    private static final int PRECISION_TEMPERATURE      = 2;
    /**
     * Bit flags kept in the deviceJobState property. Several can be set at once.
     */
    private static final int DEVJOBST_DOWNUPLOAD        = 0x0001;
    private static final int DEVJOBST_IMPORT            = 0x0002;  
    private static final int DEVJOBST_NVCHANGE          = 0x0004; 
    private static final String FAULT_RENAMED          = "BCS : Property renaming not allowed for BCS devices : Reimport lnml";
    private static final String FAULT_REMOVED          = "BCS : Property removing not allowed for BCS devices : Reimport lnml";
    private static final String FAULT_REORDERED          = "BCS : Property reordering not allowed for BCS devices : Reimport lnml";
    /**
     * Bit masks for the entries returned by getCpFormatNameMap.
     */
    public static final int MASK_FORMATNAME_KEEPSUFFIX  = 0x0001;
    public static final int MASK_FORMATNAME_NOCPFORMAT  = 0x0002;
    public static final int MASK_FORMATNAME_ADDUNITS    = 0x0004;
    protected static final String BOG_PATH = "/bog/";

    public static final String METRIC_DIFFTEMP   = "celsius degrees";
    public static final String METRIC_TEMP   = "celsius";
    public static final String METRIC_PRESSURE = "pascal";
    public static final String METRIC_TEMP_RATIO = "percent per degree celsius";
    public static final String METRIC_PRESSURE_RATIO = "percent per pascal";
    public static final String IMPERIAL_DIFFTEMP   = "fahrenheit degrees";
    public static final String IMPERIAL_TEMP   = "fahrenheit";
    public static final String IMPERIAL_PRESSURE = "inches of water";

    public static final String IMPERIAL_TEMP_RATIO = "percent per degree fahrenheit";
    public static final String IMPERIAL_PRESSURE_RATIO = "percent per inch of water";
    public static final String METRIC_AIR_FLOW = "liters per second";

  
   
    /**
	 * The extensions associated with this device.
	 */
	private HashMap<Integer, BceExtensions> m_extensions = new HashMap<Integer, BceExtensions>();

	/**
	 * The lon listeners
	 */
	private List<Integer> m_listeners = new ArrayList<Integer>();
	
	/**
	 * The lon messages.
	 */
	protected MessageBuffer m_messages = new MessageBuffer();
	
    public static final Logger log = Logger.getLogger("bcs.devices");

   /*-
   relevant device properties
   -*/

  ////////////////////////////////////////////////////////////////
  // Property "dataSync"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>dataSync</i> property.
   * @see #getDataSync
   * @see #setDataSync
   */
  public static final Property dataSync = newProperty(9, BStatus.stale, null);
  
  /**
   * Get the <i>dataSync</i> property.
   * @see #dataSync
   */
  public BStatus getDataSync() { return (BStatus)get(dataSync); }
  
  /**
   * Set the <i>dataSync</i> property.
   * @see #dataSync
   */
  public void setDataSync(BStatus v) { set(dataSync, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "deviceJobState"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>deviceJobState</i> property.
   * @see #getDeviceJobState
   * @see #setDeviceJobState
   */
  public static final Property deviceJobState = newProperty(6, 0, null);
  
  /**
   * Get the <i>deviceJobState</i> property.
   * @see #deviceJobState
   */
  public int getDeviceJobState() { return getInt(deviceJobState); }
  
  /**
   * Set the <i>deviceJobState</i> property.
   * @see #deviceJobState
   */
  public void setDeviceJobState(int v) { setInt(deviceJobState, v, null); }

  ////////////////////////////////////////////////////////////////
  // Action "rstFault"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>rstFault</i> action.
   * @see #rstFault
   */
  public static final Action rstFault = newAction(4, null);
  
  /**
   * Invoke the <i>rstFault</i> action.
   * @see #rstFault
   */
  public void rstFault() { invoke(rstFault, null, null); }

  ////////////////////////////////////////////////////////////////
  // Action "pingTimerExpired"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>pingTimerExpired</i> action.
   * @see #pingTimerExpired
   */
  public static final Action pingTimerExpired = newAction(4, null);
  
  /**
   * Invoke the <i>pingTimerExpired</i> action.
   * @see #pingTimerExpired
   */
  public void pingTimerExpired() { invoke(pingTimerExpired, null, null); }

  ////////////////////////////////////////////////////////////////
  // Action "unitsChgType"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>unitsChgType</i> action.
   * @see #unitsChgType
   */
  public static final Action unitsChgType = newAction(4, null);
  
  /**
   * Invoke the <i>unitsChgType</i> action.
   * @see #unitsChgType
   */
  public void unitsChgType() { invoke(unitsChgType, null, null); }

  ////////////////////////////////////////////////////////////////
  // Action "initTimerExpired"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>initTimerExpired</i> action.
   * @see #initTimerExpired
   */
  public static final Action initTimerExpired = newAction(4, null);
  
  /**
   * Invoke the <i>initTimerExpired</i> action.
   * @see #initTimerExpired
   */
  public void initTimerExpired() { invoke(initTimerExpired, null, null); }

  ////////////////////////////////////////////////////////////////
  // Action "assertCommissionning"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>assertCommissionning</i> action.
   * @see #assertCommissionning
   */
  public static final Action assertCommissionning = newAction(4, null);
  
  /**
   * Invoke the <i>assertCommissionning</i> action.
   * @see #assertCommissionning
   */
  public void assertCommissionning() { invoke(assertCommissionning, null, null); }


////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBcpLonDevice.class);
  
  public void started() throws Exception 
  {
	  BBcpService.checkAdded();

	  // Reset few variables
	  ticket = null;

	  // import the lnml and default values when no network variable exists yet; a device of the
	  // V3 store gets its interface from its template instead
	  if(getNetworkVariables().length == 0 && !BBcpSupportLonworksDevice.useV3Store(this))
	  {
		  setXmlFile(BOrd.make(getLnmlBaseName() + getLnmlDeviceName() + ".lnml"));
		  doImportXml(null); 
		  setCpsDefaultValues();
	  }
	  super.started();
	  
	  // stationModified is called only for devices started after the station reached steady state.
	  if (Sys.atSteadyState())
	  {
		  BBcpService.stationModified();
	  }
  }
  
  public void renamed(Property p, String n, Context c)
  {
	  log.fine("Rename " + p.getType());
	  // A rename of a lon component that gets past checkRename faults the device and does not call
	  // super.
	  if (p.getType().is(BLonComponent.TYPE))
	  {
		  setFault(FAULT_RENAMED);
	  }
	  else
	  {
		  super.renamed(p,n,c);
	  }
  }   

  public void removed(Property p, BValue v, Context c)
  {
	  log.fine("Removed " + p.getType());
  	if (p.getType().is(BLonComponent.TYPE))
  	{
  		setFault(FAULT_REMOVED);
  	}
  	else
  	{
	 super.removed(p,v,c);
  	}
  }
      	
  public void reordered(Context c)
  {
	  super.reordered(c);
	  log.fine("Reordered");
	  // setFault does nothing while importing, so a reorder done during an import leaves the
	  // status alone.
	  setFault(FAULT_REORDERED);
  }

  public void checkReorder(Property[] p, Context c)
  {
	  log.fine("Check Reorder");
	  // Reordering is refused except while an lnml import is flagged.
	  if (!isImporting())
	  {
		  throw new LocalizableRuntimeException("bcs", "Reorder CP/NV not allowed") ;
	  }
  }

  public void checkRename(Property p, String n, Context c)
  {
	  log.fine("Check Rename " + p.getType());
	  if (p.getType().is(BLonComponent.TYPE)) 
	  {
		  throw new LocalizableRuntimeException("bcs", "Rename CP/NV not allowed") ;
	  } 
  }

  public void checkRemove(Property p, Context c)
  {
	  log.fine("Check Remove " + p.getType());
	  // Lon components may be removed only during an import. Renaming them is refused at all
	  // times.
	  if (p.getType().is(BLonComponent.TYPE) && !isImporting()) 
	  {
		  throw new LocalizableRuntimeException("bcs", "Remove CP/NV not allowed") ;
	  }
  }

 

  /**
	 * <code>getAgents</code> overriden so that the BcpDeviceMenuAgent is
	 * available on the menu.
	 * @param cx The context.
	 * @return the AgentList for the device.
	 */
	public AgentList getAgents(Context cx)
	{
		AgentList agents = super.getAgents(cx);
		agents.add("bcsv3:BcpDeviceMenuAgent");
		return agents;
	} 
	
	/** 
	 * Override to determine if the parent is a BLonNetwork or BLonDeviceFolder.
	 * @return true if the parent is BLonNetwork or BLonDeviceFolder.
	 */
	 public boolean isParentLegal(BComponent parent)
	 {
		// Devices may only be placed directly under a lon network or a device folder.
		return (parent instanceof BLonNetwork) || (parent instanceof BLonDeviceFolder);
	 }
        
  public void endUpload()
  {
	log.fine("End upload");
	super.endUpload();	
	// dataSync goes to ok after an upload or download, and precision is reapplied only after an
	// upload.
	setStale(false);
	setCpsTemperaturePrecision();
	setDeviceJobStateLoad(false);
  }    

  public void endDownload() 
  {
	log.fine("End download");
	super.endDownload();	 	
	setStale(false);
	setDeviceJobStateLoad(false);
  }  
  
  /**
   * Perform the nmAssertCommissioning test.
   */
  private boolean isCommissioned() throws LonException
  {
	// Get the subnet node address.
	BSubnetNode snode = getSubnetNodeAddress();

	// Get the BLonNetmgmt and its domain id.
	BLonNetmgmt nmgt       = getLonNetwork().getLonNetmgmt();
	BDomainId   domainId = (BDomainId)nmgt.get(BLonNetmgmt.domainId);
	byte did[] = domainId.getDomainId();

	// query device in a working domain
	QueryDomainResponse wrkg = NmUtil.queryDomain(this, getDeviceData().getWorkingDomain());
	byte []wdid = wrkg.getDomainId();

	log.fine("Object subnet : " + snode.getSubnetId() + "  Device subnet : " + wrkg.getSubnet());
	log.fine("Object node : " + snode.getNodeId() + "  Device node : " + wrkg.getNodeId());
	
	// Verify that the domain id matches between the object and the node.
	if ((did != null) && (wdid != null))
	{
		if (domainId.getLength() != wrkg.getLen())
			return false; 
		
		for (int i=0; i < domainId.getLength(); ++i)
		{
			if (did[i] != wdid[i])
				return false;
		}
		
		if ((snode.getSubnetId() != wrkg.getSubnet()) || (snode.getNodeId() != wrkg.getNodeId()))
			return false;
		
		return true;
	}
	
	return false;
  }     

  public void doAssertCommissionning() throws LocalizableRuntimeException
  {
	  try
	  {
		  if (!isCommissioned()) 
		  {
			  throw new LocalizableRuntimeException("bcs", "plugins.badcommissioning") ;	
		  }
	  }
	  // report the bad commissioning
	  catch(LocalizableRuntimeException e)
	  {
		  throw new LocalizableRuntimeException("bcs", "plugins.badcommissioning") ;
	  }
	  catch(Exception e)
	  {
		  // LonExceptions are not reportable.
	  }
  }

   public void checkUpload()
   {
	super.checkUpload();
	// The load bit is set only after the super check, the commissioning check and the wizard check
	// have all passed. endUpload and endDownload clear it.
	doAssertCommissionning();
	if (isWizardOpened()) throw new LocalizableRuntimeException("bcs", "plugins.uploadnotallowed") ;	 	 
	log.fine("Begin upload");
	setDeviceJobStateLoad(true);
   }

  public void checkDownload()
  {
	super.checkDownload();
	doAssertCommissionning();
	if (isWizardOpened()) throw new LocalizableRuntimeException("bcs", "plugins.downloadnotallowed") ;
	log.fine("Begin download");	 
	setDeviceJobStateLoad(true);
  }
  
  public void checkChangeNvType()
  {
	super.checkChangeNvType();
	doAssertCommissionning();

	// A type change is refused while the device is down, in fault or disabled.
	if (getStatus().isDown() || getStatus().isFault() || getStatus().isDisabled())
		throw new LocalizableRuntimeException("bcs", "plugins.changetypenotallowed") ;

	if(isWizardOpened())
	{
		throw new LocalizableRuntimeException("bcs", "plugins.changetypenotallowed1") ;
	}
	// The NV-change bit makes isStartWizardPermission refuse until changeNvTypeComplete or
	// doRstFault clears it.
	setChangingNV(true);
	log.fine("Start change nv " + this.getName());	
   }

  public void changeNvTypeComplete()
  {
	setChangingNV(false);

	// Unit facets are reapplied once the NV type change completes.
	setUnitFields();
	log.fine("Stop change nv " + this.getName());	 
  }  	
	
  protected abstract String[][] getUnitFields();  	

  public void fireDynamicOpComplete(BValue event)
  {

	super.fireDynamicOpComplete(event);
  	// The end of an import clears the flag and resets any fault raised while it ran.
  	if (isImporting())
  	{
  		setImporting(false);
  		doRstFault(); 	
  	}  	  	
  }
  
  /**
   * <code>doImportXml</code> overriden. Reset the fault first.
   * @param value Anonymous parameter.
   */
  public void doImportXml(BImportParameters value)
  {
	  log.fine("ImportXml");
	  // A null xml file returns before the fault is reset or the import bit is set.
	  if (getXmlFile() == null)
		  return;
	  
	  // doRstFault clears the import bit, so the bit is set again just below.
	  doRstFault();

	  String lnml = getLnmlDeviceName() + ".lnml";

	  // you may try to import an lnml with the same name you currently have or a different name. 

	  String []elem = TextUtil.split(getXmlFile().encodeToString(), '/');

	  // determine what name the user has chosen: either the default (last) or size -1 (compare this to the default)
	  setImporting(true);
	  // Only an import whose last path element is the default name records its full ord. Any other
	  // chosen file is replaced by the last recorded default ord, or by the default ord when none
	  // is recorded yet (the record is not kept over a station restart).
	  if (lnml.equals(elem[elem.length-1])) 
		  m_currentLnml = getXmlFile().encodeToString();
	  else
	  {
		  // replace the name with the default
		  setXmlFile(BOrd.make(m_currentLnml != null ? m_currentLnml : getLnmlBaseName() + lnml));
	  }

	  // The import bit stays set after this call. fireDynamicOpComplete, doLearnNv or doRstFault
	  // clears it.
	  super.doImportXml(null); 	

	  // The import rebuilds the components, so units, radix and precision facets are reapplied
	  // afterwards.
	  setUnitFields();
	  setHexFields();
	  setCpsTemperaturePrecision();
  }
  
  /**
   * <code>doLearnNv</code> clears the importing flag.
   */
  public void doLearnNv()
  {
	  setImporting(false);
  }
    	  	
  /**
   * <code>doInitTimerExpired</code> imports the default lnml file.
   */
  public void doInitTimerExpired()
  {
	  setXmlFile(BOrd.make(getLnmlBaseName() + getLnmlDeviceName() + ".lnml"));
	  doImportXml(null);      	
  }
    
  public boolean isWizardOpened()
  {
	  boolean opened = BceDevice.isDeviceWizardOpened(this);
	  log.fine("Wizard already opened = " + opened);
	  return opened;
  }
      
  private void setDeviceJobBit(boolean val, int bitPos) 
  {
	  // Clears the bit, then sets it again if val is true. With state 0x0003, clearing
	  // DEVJOBST_IMPORT leaves 0x0001.
	  int cval = getDeviceJobState() & (~bitPos);
	  cval |= (val ? bitPos : 0);
	  setDeviceJobState(cval);
  }
  
  private boolean getDeviceJobBit(int bitPos) 
  {
	  return ((getDeviceJobState() & bitPos) != 0);
  }

  private void setDeviceJobStateLoad(boolean val)
  {
	log.fine("Device job load = " + val);
  	setDeviceJobBit(val, DEVJOBST_DOWNUPLOAD);
  }

  private void setDeviceJobStateImport(boolean val)
  {
	log.fine("Device job import = " + val);
    setDeviceJobBit(val, DEVJOBST_IMPORT);
  }

  private void setDeviceJobStateChngNv(boolean val)
  {
	log.fine("Device job change nv = " + val);
	setDeviceJobBit(val, DEVJOBST_NVCHANGE);
  }
  
  /*
   * Can anyone start a wizard - assumes multiple starts don't'harm anything
   */
  public boolean isStartWizardPermission()
  {
      // Returns true only when no NV type change and no upload/download is flagged. Every second
      // consecutive call with neither flag set clears all job bits, including the import bit.
      if(getDeviceJobBit(DEVJOBST_NVCHANGE) || getDeviceJobBit(DEVJOBST_DOWNUPLOAD)) 
    	  m_startRefused = false;
      else
      {
			if(m_startRefused) resetDeviceJobState();			
			m_startRefused = !m_startRefused;
      }

      
      return (!getDeviceJobBit(DEVJOBST_NVCHANGE) && !getDeviceJobBit(DEVJOBST_DOWNUPLOAD)); 
  }
  
  private boolean isImporting()
  {
	return (getDeviceJobBit(DEVJOBST_IMPORT));
  }
  
  private boolean isChangeNVinProgress()
  {
  	return (getDeviceJobBit(DEVJOBST_NVCHANGE));
  }
    
  private void resetDeviceJobState()
  {
	setDeviceJobBit(false, DEVJOBST_DOWNUPLOAD);
	setDeviceJobBit(false, DEVJOBST_IMPORT);
	setDeviceJobBit(false, DEVJOBST_NVCHANGE);
  }
  
  private void refreshDeviceJobState()
  {
	 setDeviceJobStateLoad(isDownLoadInProgress() || isUpLoadInProgress());
  }
  
  private void setImporting(boolean val)
  {
	log.fine("setImporting = " + val);
	setDeviceJobStateImport(val);
  }
  
  private void setChangingNV(boolean val)
  {
	log.fine("setChangingNv = " + val);
	setDeviceJobStateChngNv(val);
  }
  
  public void doPingTimerExpired() 
  { /* nothing to do for us */ }

  /**
   * <code>doUnitsChgType</code> refreshes the units, precision and radix facets.
   */
  public void doUnitsChgType()
  {
  	// Refreshes units, precision and radix facets without a reimport.
  	setUnitFields();
  	setCpsTemperaturePrecision();
  	setHexFields();
  }
  
  /**
   * <code>doRstFault</code> overriden. Reset fault cause and status.
   */
  public void doRstFault()
  {
	log.fine("RstFault");
 	// Clears the fault and its cause, both job flags for import and NV change, then pings to
 	// refresh the status.
 	setStatus(BStatus.makeFault(getStatus(), false));
    setFaultCause("");
     	
  	setImporting(false);
	setChangingNV(false);
	
	pingDevice();
  }
	  
  protected void setCpsDefaultValues()
  {
	log.fine("setCpsDefaultValues");
	ValueDocDecoder bd = null;
	try
	{
		   Lexicon lex = Lexicon.make(getType().getModule(), (Context)null);
		   String oemControlFiles = lex.get("OEMFiles");

		   // change .b1 to .bog when no .bog exists
		   File bogFile = new File(Sys.getNiagaraSharedUserHome() + "/"  + oemControlFiles + "/bcsv2DefaultValues/" + 
				   getDefaultValuesFileName() + ".bog");
		   // A ".b1" copy is renamed to ".bog" only when no ".bog" file exists yet.
		   if (!bogFile.exists()) 
		   {
			   File b1File = new File(Sys.getNiagaraSharedUserHome() + "/"  + oemControlFiles + "/bcsv2DefaultValues/" + 
					   getDefaultValuesFileName() + ".b1");
			   b1File.renameTo(bogFile);
		   }

		   BOrd ord = BOrd.make("file:~shared/" + oemControlFiles + "/bcsv2DefaultValues/" + getDefaultValuesFileName() + ".bog");
		   log.fine("Default value ord: " + ord.toString());
		   BBogFile file = (BBogFile)ord.get();
		   bd = new ValueDocDecoder(file);
		   BComponent folder = bd.decodeDocument().asComponent();

		   Property[] pa = folder.getPropertiesArray();
		   // The first property of the decoded root must be a BBcpLonDevice. Its self-doc and its
		   // CP/NCI values are copied into this device.
		   BBcpLonDevice dev = (BBcpLonDevice) folder.get(pa[0]);
		   getDeviceData().setSelfDoc(dev.getDeviceData().getSelfDoc());
		   
		   log.fine("Self Doc: " + getDeviceData().getSelfDoc());
		   
     	   SlotCursor<?> scur = dev.getSlots();
	  	   while (scur.nextComponent())
	  	   {
		       BValue comp = dev.get(scur.property());
			   if ((comp instanceof BConfigParameter) || (comp instanceof BNetworkConfig))
   	           {		    
    		       log.fine("Property : "+ scur.property().getName());		    	    
			       BLonComponent cp_nci = (BLonComponent)comp;		
			       BLonData ld = cp_nci.copyData();	

			       // Each CP/NCI is matched by slot name. A component missing here or with an
			       // unexpected type throws and ends the whole copy.
			       BLonComponent dest_cp_nci = (BLonComponent)get(scur.property().getName());
				   try
				   {
                       dest_cp_nci.updateData(ld, false);
				   }
				   catch(BajaRuntimeException e)
				   {
					   // try to update again
					   retryUpdateData(ld, dest_cp_nci.getData());
				   }
			   }	    	   
		    }
	    }
	    catch(Exception e)
	    {
  	      // Failures are reported only when FINE logging is on, and no value is rolled back.
  	      if (log.isLoggable(Level.FINE))
  	      {
		    e.printStackTrace();
		    System.out.println("CP default values assignment error");	    
	      }
	    }
		finally
		{
			try
			{
				// bd is still null if decoding never started. The resulting exception is ignored.
				bd.close();
			}
			catch(Exception e) { }
		}
  }   
  
  /**
   * Copies fields pairwise by position, recursing into nested BLonData. Field counts must match. A
   * differing type is allowed only as LonInteger to LonLong or LonInteger to LonDouble, and
   * anything else throws. Same-type fields that are neither primitive nor BLonData are left alone.
   */
  private void retryUpdateData(BLonData src, BLonData dest) throws Exception
  {
	  Property []psrc = src.getPropertiesArray();
	  Property []pdest = dest.getPropertiesArray();
	  
	  if (psrc.length != pdest.length)
		  throw new BajaRuntimeException("Unmatched Type in retryUpdateData " + getDisplayName(null));
	  
	  for(int i=0; i<psrc.length; i++)
	  {
		  if (psrc[i].getType() != pdest[i].getType())
		  {
			  if ((psrc[i].getType() == BLonInteger.TYPE) && (pdest[i].getType().getTypeName().equals("LonLong")))
			  {
				  BLonInteger srcValue = (BLonInteger)src.get(psrc[i]);
				  BLonLong lonLong = BLonLong.make (srcValue.getInt(), false);
				  // lonNoPropagateNoWrite keeps these assignments local to the station.
				  dest.set(pdest[i], lonLong, BLonNetwork.lonNoPropagateNoWrite);
				  log.fine("Assigning Long value: "+ pdest[i].getName()+", "+lonLong);
			  }
			  else if ((psrc[i].getType() == BLonInteger.TYPE) && (pdest[i].getType() == BLonDouble.TYPE))
			  {
				  BLonInteger srcValue = (BLonInteger)src.get(psrc[i]);
				  BLonDouble newValue = BLonDouble.make (srcValue.getDataAsDouble());
				  dest.set(pdest[i], newValue, BLonNetwork.lonNoPropagateNoWrite);
				  log.fine("Assigning Double value: "+ pdest[i].getName()+", "+newValue);
			  }			  
			  else
			  {
				  throw new BajaRuntimeException("Unmatched Type in retryUpdateData " + getDisplayName(null));
			  }
		  }
		  else
		  {	
			  if (psrc[i].getType().is(BLonPrimitive.TYPE))
			  {
				  dest.set(pdest[i], src.get(psrc[i]), BLonNetwork.lonNoPropagateNoWrite);
			  }
			  else if(psrc[i].getType().is(BLonData.TYPE))
			  {
				  retryUpdateData((BLonData)src.get(psrc[i]), (BLonData)dest.get(pdest[i]));
			  }
		  }
	  }	  
  }
  
  /**
   * Returns the leading digits only, so "12],x" gives "12". A string with no leading digit gives
   * "", which makes Integer.parseInt throw.
   */
  private static String extractNumber(String str)
  {
	  String ret = "";
	  for(int j=0; j<str.length(); j++)
	  {
		  char c = str.charAt(j);
		  if (!((c >= '0') && (c <= '9')))
			  break;
		  ret += c;
	  }	  
	  return ret;
  }
  
  /**
   * @return {programmatic_name, type_index}, can be null if not available.
   */
  public static String[][] getLmoDescriptions(BLonDevice device)
  {
	  // Parses the self-documentation string after the first '@' into one row {name, type index}
	  // per functional block. Text up to the first ';' is used, or up to the first '.' when there
	  // is no ';'. Each comma-separated entry is a type index, then an optional "[n]" count, then
	  // an optional name. For "0,5[3],7Foo" the rows are Fb0_0:0, Fb5_1_0:5, Fb5_1_1:5, Fb5_1_2:5
	  // and Foo:7.
	  String[][] lmoProgNames = null;
	  try
	  {	
		  String selfDoc = device.getDeviceData().getSelfDoc();
		  if (device instanceof BLocalLonDevice)
			  selfDoc = ((BLocalLonDevice)device).getSelfDoc().trim();
		  
		  String [] docParts = TextUtil.split(selfDoc, '@');
		  String [] sections = TextUtil.split(docParts[1].trim(), ';');
		  if (sections.length == 1)
			  sections = TextUtil.split(docParts[1].trim(), '.');
		  log.fine("Self doc : " + sections[0]);
		  
		  // Remove number of implemented FBs => [xx]..	  
		  String [] countParts = TextUtil.split(sections[0].trim(), '[');
		  // Every "[n" adds n-1 rows on top of one row per entry. In the example, "[3" gives 2, so
		  // the array holds 3+2=5 rows.
		  int iDimArray = 0;
		  if (countParts.length > 1)
		  {
		      for(int i=1; i<countParts.length; i++)
			      iDimArray += Integer.parseInt(extractNumber(countParts[i].trim()))-1;
		  } 

		  // Split Fbs
		  String [] fbEntries = TextUtil.split(sections[0].trim(), ',');
		  lmoProgNames = new String[fbEntries.length+iDimArray][2];

		  int ifct = 0;
		  for(int i=0; i<fbEntries.length; i++)
		  {	
			  String strTypeIndex = "";
			  int idim = 1;
			  String name = "";
			  String str = fbEntries[i].trim();
			  // imode 0 reads the type index, 1 reads the count inside the brackets, 2 collects
			  // the rest as the name.
			  int imode = 0;
			  
			  String substr = "";
			  for(int j=0; j<str.length(); j++)
			  {
				  char c = str.charAt(j);
				  if (!((c >= '0') && (c <= '9')))
				  {
					  switch(imode)
					  {
					  case 0:
						  strTypeIndex = substr;
						  substr = "";
						  if (c == '[')
						  {
							  imode = 1;
							  continue;
						  }
						  imode = 2;
						  break;
					  case 1:
						  idim = Integer.parseInt(substr);
						  substr = "";
						  imode = 2;
						  //read ']' --> avoid default add substr to continue
						  if (c == ']') continue;
						  break;
					  default:
						  break;
					  }					  
				  }
				  substr = substr + c;				  
			  }
			  if (!substr.equals(""))
			  {	  
				  switch(imode)
				  {
				  case 0:
					  strTypeIndex = substr;
					  break;
				  case 1:
					  idim = Integer.parseInt(substr);
					  break;
				  case 2:
					  name = substr;
					  break;
				  default:
					  break;
				  }
			  }	

			  // A zero type index is accepted only on the first entry. Later ones become index "1"
			  // named "Error".
			  if ((i>0) && (Integer.parseInt(strTypeIndex) == 0))
			  {
				  strTypeIndex = "1";
				  name = "Error";
			  }
			  
			  // The generated name uses ifct, the row index where this entry starts, not the
			  // entry's position.
			  if (name.equals(""))
				  name = "Fb" + strTypeIndex + "_" + String.valueOf(ifct);
				  
			  for(int k=0; k<idim; k++)
			  {
				  lmoProgNames[ifct][1] = strTypeIndex;
				  // The "_k" suffix is added only when the entry has a count above one.
				  lmoProgNames[ifct][0] = name + (idim>1 ? "_"+String.valueOf(k) : "");
				  log.fine("LMO Programmatic name " + lmoProgNames[ifct][0] + ":" + lmoProgNames[ifct][1]);
				  
				  ifct++;
			  }					  
		  }
	  }
	  catch(Exception e)
	  {
	  }

	  return lmoProgNames;
  }   
  
  public void pingDeviceThrottled()
  {
	  // At most one ping per PING_THROTTLE window. The ticket fires pingTimerExpired, which does
	  // nothing, so only the ticket's expiry matters.
	  if ((ticket == null) || (ticket != null && ticket.isExpired()))
	  {
		  if(ticket != null)
			  ticket.cancel();
		  
		  // BRelTime.make takes milliseconds, so 10000 gives 10 seconds.
		  ticket = Clock.schedule(this, BRelTime.make(PING_THROTTLE), pingTimerExpired, null);
		  pingDevice();
		  log.fine("Ping!");
	  }
  }
  
  public void pingDevice()
  {
	  doInvoke(BDevice.ping, null, null);
  }
  
  public boolean isDeviceReachable()
  {
	  // The status is read before the ping, so the result reflects the previous ping.
	  BStatus stat = getStatus();
	  pingDeviceThrottled();
	  return isReachableStatus(stat);
  }
  
  public static boolean isReachableStatus(BStatus stat)
  {
	  // nullStatus counts as unreachable, the same as down, disabled and fault.
	  return !stat.equals(BStatus.nullStatus) && 
	  !stat.isDown() && !stat.isDisabled() && !stat.isFault();
  }
  
  public void setStale(boolean val)
  {
	  // stale when val is true, ok otherwise. The property starts as stale.
	  setDataSync(val ? BStatus.stale : BStatus.ok);
  }  

  // Assign units associated to some CP
  // formats are "unit\component_name\property_name"
  private void setUnitFields()
  { 	
	  log.fine("setUnitFields");
  	  String [][]fields = getUnitFields();
	  try
	  {
		// Each row is {unit name, component name, field name}. A missing field is skipped, but any
		// exception stops the remaining rows.
		for(int i=0; i<fields.length; i++)
	 	{		
			BUnit unit = BUnit.getUnit(fields[i][0]);

  		    BLonComponent param = (BLonComponent)get(fields[i][1]);
			Slot field = param.getProperty(fields[i][2]);
			if (field != null)
			{			
				BFacets f = field.getFacets();
				f = BFacets.make(f, "units", unit);
				param.setFacets(field, f);
  	        }
	 	}
	 }
     catch(Exception e)
     {
	   e.printStackTrace();
	 }  	
  }

  private void setHexFields()
  {
	  log.fine("setHexFields");
	  String[][] fields = getHexFields();
	  try
	  {
		  // Each row is {component name, field name}. Matching fields are shown in base 16.
		  for(int i=0; i<fields.length; i++)
		  {		
			  BLonComponent param = (BLonComponent)get(fields[i][0]);
			  Slot field = param.getProperty(fields[i][1]);
			  if (field != null)
			  {			
				  BFacets f = field.getFacets();
				  f = BFacets.make(f, "radix", BInteger.make(16));
				  param.setFacets(field, f);
			  }
		  }
	  }
	  catch(Exception e)
	  {
		  e.printStackTrace();
	  }
  }
  
  private void setCpsTemperaturePrecision()
  { 	
	  log.fine("setCpsTemperaturePrecision");
	  // run through all components looking for BLonComponents
	  SlotCursor<?> scur = getSlots();
	  while (scur.nextComponent())
	  {		
		  // Only direct properties of each lon component are checked. Nested structures are not
		  // searched.
		  if (scur.property().getType().is(BLonComponent.TYPE))
		  {	
			  BValue comp = get(scur.property());
			  BLonComponent lcomp = (BLonComponent) comp;
			  SlotCursor<?> cursor = lcomp.getProperties();
			  // process all properties and test for the correct units and type
			  while (cursor.nextObject())
			  {
				  Property prop = cursor.property();
				  Type type = prop.getType();
				  String typeName = type.getTypeName();
				  if (typeName.equals("LonFloat"))
				  {
					  BFacets f = prop.getFacets();
					  BUnit units = (BUnit)f.getFacet("units");
					  if (units != null && (!units.isNull()))
					  {
						  BDimension unitDim = units.getDimension();
						  // Only LonFloat fields whose units have exactly this dimension get
						  // PRECISION_TEMPERATURE, which is 2, decimal places.
						  BDimension tempDim = BDimension.make(0,0,0,0,1,0,0,0);
						  if (tempDim.equals(unitDim))
						  {
							  f = BFacets.make(f,"precision", BInteger.make(PRECISION_TEMPERATURE));
							  lcomp.setFacets(prop, f);
						  }
					  }					 				  
				  }
			  }
		  }
	  }
  }

  /**
   * Set the fault status and fault cause
   * @param msg - the fault reason to be set
   */
  private void setFault(String msg)
  {
	// the import flag signifies lnml file loading (not bog file loading)
	if (!isImporting())	 
	{
		setStatus(BStatus.makeFault(getStatus(), true));
		setFaultCause(msg);
		log.fine("Fault : " + msg);
	}
  }
    
  /**
   * <code>extensionOpen</code> is used by the extensions of this device
   * to obtain a reference to the actual topo extension with the same parent button so that 
   * it can be updated.  This reference gets stored in this topo extension.
   * @param parentType The parent button type, which can decipher the actual parent button reference uniquely.
   * @return The associated topo extension.
   */
  public BceExtensions extensionOpen(int parentType)
  {
	  // One BceExtensions per parentType is created on first use and reused afterwards.
	  Integer key = new Integer(parentType);
	  BceExtensions exts = m_extensions.get(key);
	  if (exts == null)
	  {
		  String handle = getHandle().toString();
		  exts = new BceExtensions(handle, key.toString());
		  m_extensions.put(key, exts);
	  }

	  return exts;
  }

  protected abstract String getBogModuleName();

  protected abstract String getLnmlDeviceName();
  
  protected abstract String getLnmlBaseName();

  /** 
   * Get the CP names that requestSubmit filter must block and format.
   * @return Return the list of CP names and their associate masks that must be 
   * formatted for the user and filtered out of the request Submit mechanism.
   */
  public abstract String[][] getCpFormatNameMap();

  /** 
   * Get the names of hex fields for devices which have such fields
   * @return Return the list of hex value names
   */
  protected abstract String[][] getHexFields();

  /** 
   * Get the file name of the default values file process by setCpsDefaultValues,
   * overwrite in subclasses for special file_names differs from program_names
   * @return Return the default values file name
   */
  protected String getDefaultValuesFileName() { return getLnmlDeviceName(); }    

  /** 
   * This method return the master CP names of the formatted CPs belonging to one module.
   * Each name in this list will reference a list of sub display CP
   */
  protected HashMap<?, ?> getMustReadFromDeviceMap(){return null;}
  
  /** 
   * Is the component a master CP of the formatted CPs belonging to one module
   */
  public boolean isMustReadFromDevice(String cpName)
  {
	  HashMap<?, ?> map = getMustReadFromDeviceMap();
	  // No map means no CP is a master read from the device.
	  if (map == null)
		  return false;
	   return getMustReadFromDeviceMap().get(cpName) != null; 
  }

  /**
   * Return drf pointer for components that are in groups, null is a group leader (ex: alarm arrays still in groups, watchdog, schedules ...)
   * 
   * @return Return a DrfPointer
   */
  public DrfPointer getDrfPointer(String cpName) {return null;}

  /** 
   * This method return a map of the CP names blocked in the request submit and their associate filter mask.
   */
  protected HashMap<?, ?> getValueFormatMap(){return null;}
  
  /** 
   * Is the component blocked in the request submit due to formatting
   */
  public boolean isCpFormat(String cpName)
  {
	  CpFormatter formatter = null;
	  HashMap<?, ?> map = getValueFormatMap();
	  // Map values must be CpFormatter. A missing map or entry means the CP is not formatted.
	  if (map != null)
		  formatter = (CpFormatter) getValueFormatMap().get(cpName);
	  return formatter != null;
  }
  
  /** 
   * Is the component Writable or does it provide a special read/write format.
   */
  public boolean isWrittable(String cpName)
  {
	  CpFormatter formatter = null;
	  HashMap<?, ?> map = getValueFormatMap();
	  if (map != null)
		  formatter = (CpFormatter) getValueFormatMap().get(cpName);
	  // A CP counts as writable only when it has a formatter that reports itself writable.
	  return (formatter == null ? false : formatter.isWritable());
  }    
  
  /** 
   * Format the CP value for display if req. Override in concrete classes.
   */
  public FormattedField formatValueRead(String cpName, String fieldName, String val)
  {
	  CpFormatter formatter = null;
	  HashMap<?, ?> map = getValueFormatMap();
	  if (map != null)
		  formatter = (CpFormatter) getValueFormatMap().get(cpName);
	  // Without a formatter, an empty FormattedField is returned.
	  return (formatter == null ? new FormattedField() : formatter.formatR(fieldName, val));
  }

  /** 
   * DeFormat the CP value for RequestSubmit if req. Override in concrete classes.
   */
  public FormattedField formatValueWrite(String cpName, String fieldName, String val)
  {
	  CpFormatter formatter = null;
	  HashMap<?, ?> map = getValueFormatMap();
	  if (map != null)
		  formatter = (CpFormatter) getValueFormatMap().get(cpName);
	  return (formatter == null ? new FormattedField() : formatter.formatW(fieldName, val));
  }
  /**
   * Send explicit lon message to {@link BceDevice}
   * @param msg explicite message (format and data)
   * @param rsp serialized response (if any)
   */
  public void sendExplicitMessage(ExplicitMessage msg, ByteBuffer rsp)
  {
	  try
	  {
		  ExplicitMessageRequest messageRequest = new ExplicitMessageRequest(msg);
		  // A nonzero flag waits for a response and serializes it into rsp. Otherwise the message
		  // is sent unacknowledged and rsp gets the code followed by a zero short.
		  if (msg.getUseRequestResponse() != 0)
		  {
			  log.fine("Sending message request to " + getName());
			  ExplicitMessageResponse messageResponse = (ExplicitMessageResponse)lonComm().sendRequest(getNeuronIdAddress(), messageRequest);
			  log.fine("Received a response message");
			  if (messageResponse.isSuccess())
			  {
				  messageResponse.getResponseMsg().serialize(rsp);
				  log.fine("Serialized response message="+messageResponse.getResponseMsg().toString());
			  }
			  else
			  {
				  // Caught by the generic handler below, so an unsuccessful response is only
				  // logged and rsp is left unwritten.
				  throw new BajaRuntimeException("Unexpected response from: " + getName());
			  }
		  }
		  else
		  {
			  log.fine("Sending unacked message request to " + getName());
			  lonComm().sendUnacknowledged(getNeuronIdAddress(), messageRequest);
			  log.fine("Unacked message send");
			  rsp.writeShort(msg.getCode());
			  rsp.writeShort(0);
		  }
	  }
	  catch(FailedResponseException ex)
	  {
		  log.fine("Failed to receive explicit message response from device: " + getName() + " error msg=" + ex.getMessage());
	  }
	  catch(LonException ex)
	  {
		  log.fine("Lon exception when sending explicit message to: [" + getName() + "], error msg=" + ex.getMessage());
	  }
	  catch(Exception ex)
	  {
		  log.fine("Exception when sending explicit message to: [" + getName() + "], error msg=" + ex.getMessage());
	  }
  }

/**
* <code>receiveLonMessage</code> for processing Lon Messages from 
* BceDevices.
* @see javax.baja.lonworks.LonListener#receiveLonMessage(javax.baja.lonworks.LonMessage)
*/
  public void receiveLonMessage(LonMessage msg)
  {
     log.fine("receiveLonMessage: device source address" + getSubnetNodeAddress() + ", message source address " + msg.getSourceAddress());
     log.fine("lon message:" + msg.toString());

	 // Only messages whose source is this device's subnet/node address are buffered.
	 if (getSubnetNodeAddress().equals(msg.getSourceAddress()))
	 {
		 log.fine("processing message");
		 m_messages.add(msg);
	
	 }
  }

  /**
   * Push the messages serialized through the response stream.
   * @param rsp The response stream.
   */
  public void getResponseMessages(ByteBuffer rsp)
  {
	 log.fine("getResponseMessages");
	 m_messages.getMessages(rsp);
  }

  /**
   * Register a lon listener for the target device and the specified code.
   * @param code The code for the message.
   */
  public void registerLonListener(int code)
  {
	 log.fine("registerLonListener for code:" + code);
	 
	 // Don't re-register the same code.
	 if (!m_listeners.contains(new Integer(code)))
	 {
		log.fine("processing register");
		getLonNetwork().lonComm().registerLonListener(this, code, null, null);
		m_listeners.add(new Integer(code));
	 }
  }

  /**
   * Unregister the lon listener for the targeted device and code.
   * @param code The code for the message.
   */
  public void unregisterLonListener(int code)
  {
	 log.fine("unregisterLonListener for code:" + code);
	 
	 // Unregister unless we dont need to.
	 if (m_listeners.contains(new Integer(code)))
	 {
		 log.fine("processing unregister");
		 getLonNetwork().lonComm().unregisterLonListener(this, code, null);
		 removeCode(code);
	 }
  }
  
  /**
   * Remove a code from the list of registered codes.
   * @param code The code to be removed.
   */
  protected void removeCode(int code)
  {
	 m_listeners.remove(new Integer(code));
  }    
  
	/**
	 * Create a link from the device to the local lon device on the
	 * specified tag name.
	 * @param tagName The tag name.
	 */
	public void linkToLocalLonDevice(String tagName, ByteBuffer rsp)
	{
		// Validate that the there is a message tag in the device with that name.
		if (isMessageTagExists(this, tagName))
		{
			BLink link = new BLonLink(getHandleOrd(), tagName, "messageIn", true);
			// Marks the link as a message-tag link.
			link.setBoolean(link.getProperty("messageTag"), true);
			try
			{
				Knob[] allKnobs = getKnobs();
				boolean linkExists = false;
				for(int i = 0; i < allKnobs.length; i++)
				{
					Knob testKnob = allKnobs[i];
					// An existing link is one whose source is this device's tag slot and whose
					// target slot is "messageIn".
					if (testKnob.getSourceComponent().equals(this) && testKnob.getSourceSlot().equals(getSlot(tagName)) && testKnob.getTargetSlotName().equals("messageIn"))
						linkExists = true;
				}
				if (!linkExists)
				{
					getLonNetwork().getLocalLonDevice().add(null, link);
					log.fine("Link added");
					
					// The bound entry names the output tag as "name (index)".
					String fullTagName = tagName + " (" + ((BMessageTag)get(tagName)).getIndex() + ")";
					BTagLinkEntry entry = new BTagLinkEntry(BLonLinkStatus.make(1), getName(), 
							fullTagName, getLonNetwork().getLocalLonDevice().getName(), "messageIn");
					getLonNetwork().getLonNetmgmt().bindTagLinkEntry(entry);
					log.fine("Link bound");
				}
				else
				{
					log.fine("Link already exists.");
					ConnectionTable connTable = new ConnectionTable(getLonNetwork());
					BTagLinkEntry[] tles = connTable.getLonMessageTagTable().getLinkEntries();
					for(int i = 0; i < tles.length; i++)
					{
						// Only existing entries of this tag ("name (index)") that are not bound are
						// bound again.
						if (tles[i].getOutputDevice().equals(getName()) &&
								tles[i].getOutputTag().equals(tagName + " (" + ((BMessageTag)get(tagName)).getIndex() + ")") &&
								!tles[i].getLinkStatus().equals(BLonLinkStatus.bound))
						{
							log.fine("Binding link entry name="+tles[i].getName()+", input="+tles[i].getInputDevice()+":"+tles[i].getInputTag()+",output="+
									tles[i].getOutputDevice()+":"+tles[i].getOutputTag()+", status="+tles[i].getLinkStatus());
							getLonNetwork().getLonNetmgmt().bindTagLinkEntry(tles[i]);
						}
					}
				}
			}
			catch(Exception ex)
			{
				log.fine("Error in linkToLocalLonDevice().  Ex="+ex.getMessage());
			}
		}
		else
		{
			log.fine("The tag "+ tagName+" does not exists on this device.");
		}	
	}
	/**
	 * Validates whether the a tag name exists a a message tag in the
	 * specified device.
	 * @param device The target device reference.
	 * @param tagName The name of the taget tag.
	 * @return true if the message tag exists, and false otherwise.
	 */
	private boolean isMessageTagExists(BBcpLonDevice device, String tagName)
	{
		Property []props = device.getPropertiesArray();
		if (props.length > 0)
		{
			if(tagName != null)
			{
				for (int i=0; i < props.length; i++)
				{
					Property prop = props[i];
					if (prop.getType().is(BMessageTag.TYPE))
					{
						if (prop.getName().equals(tagName))
						{
							return true;
						}
					}
				}
			}
		}
		return false;	
	}
	
	public static String componentNamePrefix(String name) 
	{
      // Drops trailing digits and underscores and appends "*". For example, "Fb5_12" gives "Fb*".
      // A name without that suffix is returned unchanged. Index 0 is never examined, so "A12" and
      // any one-character name give "".
      for (int i = name.length() - 1; i >= 1; i--) 
      {
          if (!Character.isDigit(name.charAt(i)) && name.charAt(i) != '_') {
              if (i == name.length() - 1) return name;
              return name.substring(0, i + 1) + "*";
          }
      }
      return "";
    }
}
