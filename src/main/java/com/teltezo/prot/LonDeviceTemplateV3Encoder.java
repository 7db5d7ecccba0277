/*
 * Builds the view of a LonWorks device that the Bce display uses: its CPs, NVs and NCIs, with
 * names, types, flags and formatted values. The static make factory reads the device's template
 * and info, may first run a component build, and returns either a full encoder or a fallback whose
 * template is null; every public accessor checks that case first and returns empty or null
 * results. Names come from a per-program-id map file when one exists, otherwise they are derived
 * from the component name, offset and constant flag. A static table of value formatters, keyed by
 * CP name, handles special read and write formatting.
 */
package com.teltezo.prot;

import com.teltezo.devices.CpFormatter;
import com.teltezo.devices.FormattedField;
import com.teltezo.v3.ax.server.BcpServerParameters;
import com.teltezo.v3.ax.server.datatypes.BcpException;
import com.teltezo.v3.ax.server.datatypes.BcpLonException;
import com.teltezo.v3.ax.server.devices.lonworks.BBcpConfigParameter;
import com.teltezo.v3.ax.server.devices.lonworks.BBcpLonworksDevice;
import com.teltezo.v3.ax.server.devices.lonworks.BBcpNetworkConfig;
import com.teltezo.v3.ax.server.devices.lonworks.BBcpSupportLonworksDevice;
import com.teltezo.v3.ax.server.devices.lonworks.BCpContainer;
import com.teltezo.v3.ax.server.devices.lonworks.BCreateComponentsBits;
import com.teltezo.v3.ax.server.devices.lonworks.BcpNetworkVariable;
import com.teltezo.v3.ax.server.devices.lonworks.BuildSignature;
import com.teltezo.v3.ax.server.devices.lonworks.Components;
import com.teltezo.v3.ax.server.devices.lonworks.CpData;
import com.teltezo.v3.ax.server.devices.lonworks.DrfType;
import com.teltezo.v3.ax.server.devices.lonworks.LonDeviceInfo;
import com.teltezo.v3.ax.server.devices.lonworks.LonDeviceTemplate;
import com.teltezo.v3.ax.server.devices.lonworks.LonDeviceTemplateManager;
import com.teltezo.v3.ax.server.devices.lonworks.NvData;
import com.teltezo.v3.ax.server.enums.BBcpEnumErrorCode;
import com.teltezo.v3.ax.server.services.BBcpService;
import com.teltezo.v3.ax.server.util.BcpLonworksUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.lonworks.BConfigParameter;
import javax.baja.lonworks.BLonComponent;
import javax.baja.lonworks.BLonDevice;
import javax.baja.lonworks.BNetworkConfig;
import javax.baja.lonworks.BNetworkVariable;
import javax.baja.lonworks.datatypes.BModifyFlags;
import javax.baja.lonworks.datatypes.BProgramId;
import javax.baja.lonworks.enums.BLonConfigScope;
import javax.baja.lonworks.londata.BLonData;
import javax.baja.nre.util.Array;
import javax.baja.nre.util.TextUtil;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;

/**
 * ONLY CALL MAKE()
 */
public class LonDeviceTemplateV3Encoder implements IFieldEncoder
{
	/**
	 * LonDeviceTemplate
	 */
	private LonDeviceTemplate template;
	
	/**
	 * LonDevice
	 */
	private BLonDevice device;
	
	/**
	 * BCP version
	 */
	private int bcpVersion;
	
	/**
	 * Shared with the getFields call that renders each CP value as text.
	 */
	private BceDevice bceDevice;
	
	/**
	 * true if the map file (pid.map) exists in the template directory
	 */
	private boolean mapFileExists;

	/**
	 * Device info
	 */
	private LonDeviceInfo deviceInfo;
	
	/**
	 * CP array
	 */
	private BConfigParameter[] cpArray;	
	
	// --------------------------------------------------------------------------------------------
	// Creation
	// --------------------------------------------------------------------------------------------
	
	
	/**
	 * Create and initialize to assist BCE in displaying Device and associated CPs and NCIs 
	 * 
	 * @param device LonDevice to encode
	 * @param bcpVersion BCP version
	 * @return encoder
	 * @throws BcpException error
	 */
	static public LonDeviceTemplateV3Encoder make(BceDevice bceDevice, BLonDevice device, int bcpVersion, boolean buildNvs, boolean buildCps) throws BcpException {
		// Any exception in this block, including one thrown by the full constructor, lands in the
		// catch below, so callers get a fallback encoder rather than an exception.
		try {
			LonDeviceTemplate template = BBcpSupportLonworksDevice.getBcpLonworksDeviceParameters(device).getDeviceTemplate();
			LonDeviceInfo info = BBcpSupportLonworksDevice.getBcpLonworksDeviceParameters(device).getDeviceInfo();
			// A missing template or info sends control to the catch through the bare exception,
			// producing the uninitialized encoder.
			if ((template == null) || (info == null))
			{
				template = null;
				info = null;
				throw new Exception();
			}
			
			// Only devices that allow trimming compare the stored template build signature with
			// one made from the live device, and may rebuild components.
			if (info.isAllowTrim())
			{
				BuildSignature templateSignature = BBcpService.getLonworksSettingsInstance().getDeviceTemplateBuildSignature((BBcpLonworksDevice)device);
				
				int compare = (templateSignature.compare(BuildSignature.makeFromDevice((BBcpLonworksDevice)device)));
				
				log.fine("Compare: "+compare);
				// Starts at 1 and adds 8 for CPs and 2 + 4 for NVs when the comparison result
				// lacks the matching bit. For example, with both builds requested and neither bit
				// set, bits is 1 + 8 + 6 = 15; with none added it stays 1 and no build runs.
				int bits = 1;
				if (buildCps)
					if ((compare & BuildSignature.COMPARE_CPS) == 0)
						bits += 8;
				if (buildNvs)
					if ((compare & BuildSignature.COMPARE_NVS) == 0)
						bits += 2 + 4;
				
				if (bits > 1)
				{
					BBcpSupportLonworksDevice.getBcpLonworksDeviceParameters(device).executeBuild(BCreateComponentsBits.make(bits), null, true);
				}
			}
		    
		    return new LonDeviceTemplateV3Encoder(bceDevice, template, info, device, bcpVersion);
		} catch (Exception e) {
			if (log.isLoggable(Level.FINE)) e.printStackTrace();
			// Fallback encoder: template stays null, so isDeviceNotInitialized is true for its
			// whole life.
			return new LonDeviceTemplateV3Encoder(bceDevice, device);
		}
	}
	
	/**
	 * Fallback constructor; leaves template, deviceInfo, the map tables and bcpVersion at their
	 * defaults.
	 */
	private LonDeviceTemplateV3Encoder(BceDevice bceDevice, BLonDevice device) {
		this.device = device;
		this.bceDevice = bceDevice;
	}
	
	/**
	 * Template is set only by the full constructor, so a null template marks the fallback encoder.
	 */
	private boolean isDeviceNotInitialized() {
		return template == null;
	}
	
	/**
	 * Create and initialize to assist BCE in displaying Device and associated CPs and NCIs 
	 * 
	 * @param template device template
	 * @param bcpVersion BCP version
	 * @throws BcpException error
	 */
	private LonDeviceTemplateV3Encoder(BceDevice bceDevice, LonDeviceTemplate template, LonDeviceInfo deviceInfo, BLonDevice device, int bcpVersion)
	throws BcpException, BcpLonException {
		// Fields are assigned before readMapFile and verifyGenericTypeCpsCreated, which both use
		// them.
		this.template = template;
		this.device = device;
		this.bcpVersion = bcpVersion;
		this.bceDevice = bceDevice;
		this.deviceInfo = deviceInfo;
			
		// Must run before any accessor uses mapFileExists or the two map tables.
		readMapFile(device.getDeviceData().getProgramId());
		
		// Special case for Generic NVs, implemented as a CP.
		// Check device to see if bcsv3 had already created CPs to represent generic nv types. If not, create them.
		if (deviceInfo.getGenNvIndex()!=null && (deviceInfo.getGenNvIndex().length > 0))
			verifyGenericTypeCpsCreated(device);
	}
	
	/**
	 * Overload of equals taking a device, not an override of Object.equals; two encoders match
	 * when their devices have equal handles.
	 */
	public boolean equals(BLonDevice device) {
		return this.device.getHandle().equals(device.getHandle());
	}
	
	/**
	 * Return true if NV of parameter index represents a Generic NV type.
	 *
	 */
	public boolean isGenericIndex(int index) {
		// Uninitialized encoders have no device info, so no index counts as generic.
		if(isDeviceNotInitialized()) return false;
		
		int nvIndexes[] = deviceInfo.getGenNvIndex();
		if (nvIndexes != null)
			for (int i=0; i < nvIndexes.length; i++) 
				if (index == nvIndexes[i]) 
					return true;
		return false;
	}
	
	/**
	 * Verify a CP exists that represents this NV of generic types.
	 * 
	 * @param device to verify
	 */
	private void verifyGenericTypeCpsCreated(BLonDevice device) throws BcpLonException, BcpException {

		// For each generic NV index, makes sure the NV holds a "ConfigurationProperties" container
		// with an "SCPTnvType" CP, creating either piece when missing. Existing CPs are left
		// alone, so repeated calls add nothing.
		LonDeviceTemplateManager templateManager = BBcpSupportLonworksDevice.getBcpLonworksDeviceParameters(device).getDeviceTemplateManager();
		int nvIndexes[] = deviceInfo.getGenNvIndex();
		if (nvIndexes != null) {
			for (int i=0; i < nvIndexes.length; i++) {
				
				int nvIndex = nvIndexes[i];
				
				// if no "SCPTnvType" .. add it.
				BNetworkVariable nv = (BNetworkVariable)Components.findNvNci(device, nvIndex, true);
				// The container is created and attached under the same name the lookup uses, so
				// later lookups find it.
				BCpContainer container =  (BCpContainer)nv.get("ConfigurationProperties");
				if (container == null) {
					container = new BCpContainer();
					nv.add("ConfigurationProperties", container);
				}
				BBcpConfigParameter nvTypeCp = (BBcpConfigParameter)container.get("SCPTnvType");
				if (nvTypeCp==null) {
					
					// get the NvData
					NvData nvData = template.getNv(nvIndex);
			        CpData[] cpDatas = template.getCps(BLonConfigScope.nv, nvIndex, false);
			        
			        // get the generic cp definition from the template
			        CpData cpdata = null;
					// Picks the template CP whose type index is NV_TYPE_CP_INDEX; if several
					// match, the last one wins.
					for (int j = 0; j < cpDatas.length; j++) 
						if (cpDatas[j].getDrfType().getTypeIndex() == LonDeviceTemplate.NV_TYPE_CP_INDEX)
							cpdata = cpDatas[j];
					
					// A generic NV with no such CP in the template cannot be represented, so
					// construction fails, and make then returns the fallback encoder.
					if (cpdata == null) {
						throw new BcpException(BBcpEnumErrorCode.internalError);
					}

					// create a BBcpConfigParameter 
					templateManager.createCpsFromArray( new CpData[] { cpdata }, nv, nvData, true, new BComponent[] {nv});
					
				} // if SCPTnvType
			
			}
		}
	}
	
	// --------------------------------------------------------------------------------------------
	// Accessors
	// --------------------------------------------------------------------------------------------

	/**
	 * Get and format CPs of given parent.
	 * 
	 * @param lonParent parent
	 * @param strParentType parent type
	 * @param parentIndex parent index
	 */
	public void getConfigProps(Iconfigurable lonParent, String strParentType, int parentIndex, boolean nvDefsOnly) {
		// Fills lonParent with a ConfigProps holding the parent's CPs, one entry per CP. With
		// nvDefsOnly set, only a generic NV parent gets anything: a single entry for its NV-type
		// CP.
		if(isDeviceNotInitialized()) {
			lonParent.setCPs(new ConfigProps(0, bcpVersion));
			return;
		}
		
		boolean genericNvs = false;
		if (nvDefsOnly) {
			// With nvDefsOnly, any parent other than a generic NV gets an empty set.
			if (! (normalizeParentType(strParentType).equals("nv") && (isGenericIndex(parentIndex)) ) ) { 
				lonParent.setCPs(new ConfigProps(0, bcpVersion));
				return;
			}
			genericNvs = true;
		}

		log.fine("!CPS*******************************");
		log.fine("!BCE CPs (v3) for " + strParentType + ":" + parentIndex);
		
		BConfigParameter[] cps  = Components.getCps(device, BLonConfigScope.make(normalizeParentType(strParentType)), parentIndex);
		int n = cps.length;
		// In generic mode only one slot is allocated, however many CPs the NV has.
		lonParent.setCPs(new ConfigProps(genericNvs ? 1 : n, bcpVersion));
		
		for (int i=0; i<n; i++) {
			log.fine("CP*******************************");
			ConfigProp cprop=null;
			BBcpConfigParameter cp = (BBcpConfigParameter)cps[i];
			if (genericNvs) {
				// when "true" (genericNVs) number of used cprops is 1, and corresponds to the cprop representing the generic nv 
				if (cp.getConfigProps().getConfigIndex()!=LonDeviceTemplate.NV_TYPE_CP_INDEX)
					continue;
				
				// All NV-type CPs write into slot 0, so with several the last one processed
				// decides the contents.
				cprop=lonParent.getCPs().getCP(0); // cprop to use 
				
			} else {
				cprop = lonParent.getCPs().getCP(i);
			}
			
			// With a map file, names and format names come from the entry keyed by constant flag
			// and offset; otherwise the name is derived, e.g. "nciTemp" at offset 12, constant,
			// becomes "nciTemp_12_1", and format names are empty.
			if (mapFileExists) {
				CpMapElement cpMapElement = findCpMapElement(cp.getConfigProps().getModifyFlag(), cp.getConfigProps().getOffset());
				cprop.setName(cpMapElement.name);
				cprop.setBcsName(cpMapElement.bcsName);
				cprop.setFormatName(cpMapElement.formatName);
				cprop.setDefaultFormatName(cpMapElement.defaultFormatName);
			}
			else {
				cprop.setName(cp.getName());
				cprop.setBcsName(toBcsCpName(cp.getName(), cp.getConfigProps().getOffset(), cp.getConfigProps().getModifyFlag()));
				cprop.setFormatName("");
				cprop.setDefaultFormatName("");
			}
			
			cprop.setFlagsByte(BBcpConfigParameter.modifyFlagsToInt(cp.getConfigProps().getModifyFlag()));
			
			// Type index and scope are decoded from the compressed CP type together with the
			// config index.
			DrfType drfType = DrfType.decodeFromCompressedType(cp.getBcpCpProps().getCpType(),cp.getConfigProps().getConfigIndex());
			cprop.setTypeIndex(drfType.getTypeIndex());
			cprop.setTypeMode(drfType.getTypeScope());
			cprop.setRawValue(cp.toNetBytes());
			BLonData lonData = cp.getData();
			
			// The display string comes from bceDevice, while the raw bytes set just above keep the
			// network form.
			String outStr = bceDevice.getFields(device,(BConfigParameter)lonData);			
			cprop.setValue(outStr);
			
			// Every CP handled is also collected in cpsArray, which grows across calls.
			cpsArray.add(cp);
			log.fine("CP-------------------------------");
		}

		log.fine("!BCE " + n + " CPs found in " + strParentType + ":" + parentIndex + ", Values read from v3 device template");
		log.fine("!CPS-------------------------------");
	}

	/**
	 * get CP Array
	 */
	public BLonComponent[] getDeviceCpsNcis(){
		// Returns all CPs of the device, fetched on the first call and cached in cpArray.
		if(isDeviceNotInitialized()) {
			return new BConfigParameter[0];
		}
		
		if (cpArray == null)
			cpArray = Components.getCps(device);
		return cpArray;
	}

	/**
	 * Find nvData for this index
	 * 
	 * @param nvIndex NV index
	 * @return nv data
	 */
	public NvData findNvData(int nvIndex) {
		if(isDeviceNotInitialized()) return null;
		
		return template.getNv(nvIndex);
	}
	
	/**
	 * getBcsCpName, get unique bcsName for this CP
	 */
	public String getBcsCpName(String name, BModifyFlags flags, int offset) {
		// Without a template the given name is returned unchanged.
		if(isDeviceNotInitialized()) return name;
		
		if (mapFileExists) 	return findCpMapElement(flags, offset).bcsName;
		else return toBcsCpName(name, offset, flags);
	}
	
	/**
	 * getBcsNciName : get bcsName for this NCI
	 */
	public String getBcsNciName(String name, int index) {
		// NCI names are passed through as given; the index is not used.
		return name;
	}
	
	//--------------
	/**
     * finds a  mapEntry using offset value
     * @param offset offset
     * @return cpmapelement or null
     */
	private CpMapElement findCpMapElement(BModifyFlags flags, int offset)
	{
		// element type 1 = constant CP, 0 = variable CP
		return deviceCpMapOffsetKey.get(offsetKey(flags.isConst()?1:0, offset));
	}
	
	/**
     * finds a  mapEntry nv index value
     * @param index nv index
     * @return cpmapelement or null
     */
	private CpMapElement findNciMapElement(int index)
	{
		// element type 2 = NCI
		return deviceCpMapOffsetKey.get(offsetKey(2, index));
	}
	
	/**
     * finds a  mapEntry for cp using name
     * @param name bcsname
     * @return cpmapelement or null
     */
	private CpMapElement findCpMapElement(String name)
	{
		// Name keys prefix the bcs name with "true" for CPs, e.g. "trueTemp_12_1".
		return deviceCpMapBcsNameKey.get(nameKey(true, name));
	}
	
	/**
     * finds a  mapEntry using name
     * @param name name
     * @return cpmapelement or null
     */
	private CpMapElement findNciMapElement(String name)
	{
		// NCI name keys use the "false" prefix, so a CP and an NCI with the same bcs name do not
		// collide.
		return deviceCpMapBcsNameKey.get(nameKey(false, name));
	}
	
	/**
	 * Resolves an NCI by bcs name: through the map file's NV index when present, else by matching
	 * component names. Returns null when nothing matches.
	 */
	public BNetworkConfig findNciObject(BLonDevice dev, String nciName) {
		if(isDeviceNotInitialized()) return null;
		
		if (mapFileExists) {
			CpMapElement cpMapElement = findNciMapElement(nciName);
			if (cpMapElement == null) return null;
			// The name table only holds type 2 entries under a "false" key, so any other type here
			// ends in a RuntimeException.
			if (cpMapElement.elementType != 2)
				throw new RuntimeException();
			return Components.findNci(dev, cpMapElement.offset_index);
		}
		else {
			BNetworkConfig[] ncis= Components.getNcis(dev);
			for (int i=0; i<ncis.length; i++) if (ncis[i].getName().equals(nciName)) return ncis[i];
			return null;
		}
	}
	
	/**
	 * Resolves a CP by bcs name to its offset and constant flag, either from the map file or by
	 * parsing the name built by toBcsCpName.
	 */
	public BConfigParameter findCpObject(BLonDevice dev, String cpName) {
		if(isDeviceNotInitialized()) return null;
			
		if (mapFileExists) {
			CpMapElement cpMapElement = findCpMapElement(cpName);
			if (cpMapElement == null) return null;
			if ((cpMapElement.elementType != 0) && (cpMapElement.elementType != 1) )
				throw new RuntimeException();
			return Components.findCp(dev, cpMapElement.offset_index, cpMapElement.elementType==1);
		}
		else {
			int[] parts = fromBcsCpName(cpName);
			int offset = parts[0];
			// Any value above zero in the last name token means constant, matching the "1" written
			// by toBcsCpName.
			boolean isConstant = (parts[1] > 0);
			return Components.findCp(dev, offset, isConstant);
		}
	}
	
	/**
	 * Lowercases the type and maps "obj" to "object", e.g. "Nv" becomes "nv", before it is passed
	 * to BLonConfigScope.make.
	 */
	private String normalizeParentType(String parentType){
		parentType=parentType.toLowerCase();
		return parentType.equals("obj")?"object":parentType;
	}

	/**
	 * Get and format NVs.
	 * 
	 * @param lonParent parent
	 * @param strParentType parent type
	 * @param parentIndex parent index
	 */
	public void getNetworkVars(Ioperable lonParent, String strParentType, int parentIndex, boolean nvDefsOnly) {
		// Fills lonParent with one NetworkVar per NV in the parent's scope and index; each NV also
		// gets its own CPs through getConfigProps with the same nvDefsOnly setting.
		if(isDeviceNotInitialized()) {
			lonParent.setNVs(new NetworkVars(0, bcpVersion));
			return;
		}
		
		log.fine("!NVS*******************************");
		log.fine("!BCE NVs (v3) for " + strParentType + ":" + parentIndex);
		
		BLonConfigScope scope = BLonConfigScope.make(normalizeParentType(strParentType)); 
		BNetworkVariable[] nvs  = Components.getNvs(device, scope, parentIndex);
		
		int n = nvs.length;
		lonParent.setNVs(new NetworkVars(n, bcpVersion));
		
		for (int i=0; i<n; i++) {
			
			log.fine("NV*******************************");
			BNetworkVariable nv = nvs[i];
		
			log.fine("Name : " + nv.getName());
			NetworkVar nvar = lonParent.getNVs().getNV(i);
			// "Nv" is normalized to "nv", so generic-NV filtering in getConfigProps applies here.
			getConfigProps(nvar, "Nv", nv.getNvIndex(), nvDefsOnly);			
			nvar.setIndex(nv.getNvIndex());
			// Length and max length are both the size of the NV's current network bytes.
			nvar.setLength(nv.toNetBytes().length);
			nvar.setName(nv.getName());
			
			DrfType drfType = DrfType.decodeFromCompressedType(BcpNetworkVariable.getBcpProps(nv).getNvType(),nv.getSnvtType());
			nvar.setSnvtId(drfType.getTypeIndex());
			nvar.setSnvtScope(drfType.getTypeScope());
			
			nvar.setMaxLength(nv.toNetBytes().length);
			nvar.setMemberIndex(nv.getNvProps().getMemberIndex());
			nvar.setObjectIndex(nv.getNvProps().getObjectIndex());
			nvar.setSelector(nv.getNvConfigData().getSelector());
			nvar.setDirection(nv.getNvConfigData().getDirection().getOrdinal());
			nvar.setChangeableType(nv.getNvProps().getChangeableType() ? 1 : 0);
			nvar.setTemplateLenght(100);
			nvar.setValue("");
			log.fine("NV-------------------------------");
		}
		
		log.fine("!BCE " + n + " NVs found in " + strParentType + ":" + parentIndex + ", Values read from v3 device template");
		log.fine("!NVS-------------------------------");
	}

	/**
	 * Get and format NCIs.
	 * 
	 * @param lonParent parent
	 * @param strParentType parent type
	 * @param parentIndex parent index
	 */
	public void getNCIs(Ioperable lonParent, String strParentType, int parentIndex, boolean nvDefsOnly) {
		// Picks the device's NCIs that belong to parentIndex, then fills one NetworkNci per match.
		if(isDeviceNotInitialized()) {
			lonParent.setNcis(new NetworkNcis(0, bcpVersion));
			return;
		}
		
		log.fine("!NCIs*******************************");
		log.fine("!BCE Ncis (v3) for " + strParentType + ":" + parentIndex);

		Array matchedNcis = new Array(BNetworkConfig.class);
		BNetworkConfig[] ncis  = Components.getNcis(device);

		// With a map file, membership comes from each entry's lmoIndex; otherwise from the
		// component's parent index.
		if (mapFileExists) {
			for (int i=0; i<ncis.length; i++) {
				CpMapElement cpMapElement = findNciMapElement(ncis[i].getNvIndex());
				if (cpMapElement.lmoIndex == parentIndex)
					matchedNcis.add(ncis[i]);
			}
		}
		else {
			for (int i=0; i<ncis.length; i++)
				if (Components.getParentIndex(ncis[i]) == parentIndex)
					matchedNcis.add(ncis[i]);
		}
		
		int n = matchedNcis.size();
		// The iterator advances once per loop pass, so slot i holds the i-th matched NCI; n is the
		// list size, so it never runs past the end.
		Iterator<?> it = matchedNcis.iterator();
		
		lonParent.setNcis(new NetworkNcis(n, bcpVersion));
		for (int i=0; i<n; i++) {
			log.fine("NCI*******************************");			
			BBcpNetworkConfig nci = (BBcpNetworkConfig)it.next();
			log.fine("Name : " + nci.getName());
			NetworkNci ncivar = lonParent.getNcis().getNci(i);
			if (mapFileExists) {
				CpMapElement cpMapElement = findNciMapElement(nci.getNvIndex());
				ncivar.setName(cpMapElement.name);
				ncivar.setBcsName(cpMapElement.bcsName);
				ncivar.setFormatName(cpMapElement.formatName);
				ncivar.setDefaultFormatName(cpMapElement.defaultFormatName);
				ncivar.setObjectIndex(cpMapElement.lmoIndex);
			}
			else {
				ncivar.setName(nci.getName());
				ncivar.setBcsName(toBcsNciName(nci.getName(), nci.getNvIndex()));
				ncivar.setFormatName("");
				ncivar.setDefaultFormatName("");
				ncivar.setObjectIndex(Components.getParentIndex(nci));
			}
			ncivar.setIndex(nci.getNvIndex());
			DrfType drfType = DrfType.decodeFromCompressedType(nci.getBcpNciProps().getCpType(), nci.getSnvtType());
			ncivar.setSnvtId(drfType.getTypeIndex());
			ncivar.setScope(drfType.getTypeScope());
			// The select field records the parent index the NCIs were requested for.
			ncivar.setSelect(parentIndex);
			ncivar.setSelector(nci.getNvConfigData().getSelector());
			ncivar.setFlagsByte(BBcpConfigParameter.modifyFlagsToInt(nci.getNcProps().getModifyFlag()));
			ncivar.setTypeIndex(drfType.getTypeIndex());
			ncivar.setTypeMode(drfType.getTypeScope());
			ncivar.setMemberIndex(-1);
			ncivar.setValue("");
			// NCIs join the CPs in the shared cpsArray list.
			cpsArray.add(nci);
			log.fine("NCI-------------------------------");
		}
		
		log.fine("!BCE " + n + " Ncis found in " + strParentType + ":" + parentIndex);
		log.fine("!NCIs-------------------------------");
	}

	
	/**
	 * Static table shared by all encoders, keyed by CP or NV name; filled once by the static block
	 * below.
	 */
	private static HashMap<String, CpFormatter> valueFormatMap = new HashMap<String, CpFormatter>();
	private HashMap<String, CpFormatter> getValueFormatMap() {
		return valueFormatMap;
	}
	
	static {
		valueFormatMap.put("UCPTdst",new UCPTdstFormat());
		valueFormatMap.put("nvoTimeDate",new NVOTimeDateFormat());
	}
	
	/**
	 * True only for names with an entry in the formatter table, currently "UCPTdst" and
	 * "nvoTimeDate".
	 */
	public boolean isCpFormat(String cpName) {
		CpFormatter formatter=null;
		HashMap<String, CpFormatter> map = getValueFormatMap();
		if (map != null)
			formatter =  getValueFormatMap().get(cpName);
		return formatter != null;
	}
	
	/**
	 * Names with no formatter are reported as not writable.
	 */
	public boolean isWrittable(String cpName) {
		CpFormatter formatter=null;
		HashMap<String, CpFormatter> map = getValueFormatMap();
		if (map != null)
			formatter =  getValueFormatMap().get(cpName);
		return formatter==null?false:formatter.isWritable();
	}

	
	/**
	 * Unknown names get an empty FormattedField; known ones are formatted by their formatter's
	 * formatR.
	 */
	public FormattedField formatValueRead(String cpName, String fieldName, String val) {
		CpFormatter formatter=null;
		HashMap<String, CpFormatter> map = getValueFormatMap();
		if (map != null)
			formatter =  getValueFormatMap().get(cpName);
		return formatter==null?new FormattedField():formatter.formatR(fieldName, val);
	}
	
	/**
	 * Same lookup as formatValueRead, but uses formatW for values going to the device.
	 */
	public FormattedField formatValueWrite(String cpName, String fieldName, String val) {
		CpFormatter formatter=null;
		HashMap<String, CpFormatter> map = getValueFormatMap();
		if (map != null)
			formatter =  getValueFormatMap().get(cpName);
		return formatter==null?new FormattedField():formatter.formatW(fieldName, val);
	}
	
	/**
	 *  UCPTdstFormat.
	 *  
	 */
	public static class UCPTdstFormat extends CpFormatter {
		
		/**
		 * Turns "NULL" into "-1" and strips ".0", so "3.0" reads as "3" and "NULL" as "-1".
		 */
		public FormattedField formatR(String fieldName,  String val) {
			val = TextUtil.replace(val,"NULL","-1");
			val = TextUtil.replace(val,".0","");
			return new FormattedField(val,true,true);
		}
		
		/**
		 * Write values pass through unchanged.
		 */
		public FormattedField formatW(String fieldName, String val) {
			return new FormattedField(val,false,true);
		}
		
		protected String[][] getMap() {
			return null;
		}
	}; // UCPTdstFormat

	/**
	 *  NVOTimeDateFormat
	 *  
	 */
	public static class NVOTimeDateFormat extends CpFormatter {
		
		/**
		 * Appends a date or time separator by field: year 2020 becomes "2020/", month 5 becomes
		 * "5/", hour 8 becomes "8:". Every other field keeps its value and is marked with a blank
		 * separator.
		 */
		public FormattedField formatR(String fieldName, String val) {
			int separator=FormattedField.SEPARATOR_NONE;
			log.fine("nvoTimeDateFormat field: "+fieldName+"  val : "+val);
			if (fieldName.equals("year") || fieldName.equals("month")) {
				val=val+"/";
			}
			else if (fieldName.equals("hour") || fieldName.equals("minute")) {
				val=val+":";
			}
			else {
				separator=FormattedField.SEPARATOR_BLANK;
			}
			return new FormattedField(val,true,false,separator);
		}
		
		public FormattedField formatW(String fieldName, String val) {
			return new FormattedField(val,false,true);
		}
		
		protected String[][] getMap() {
			return null;
		}
	}; // NVOTimeDateFormat

	private String toBcsNciName(String name, int nvIndex) {
		// uses the plain name
		return name;
	}
	
	private String toBcsCpName(String name, int offset, BModifyFlags flags) {
		// The offset and the constant flag ("1" or "0") are the last two underscore-separated
		// parts; fromBcsCpName relies on this layout.
		return name + "_" + offset + "_" + (flags.isConst()?"1":"0");
	}
	
	/**
	 * Parses bcsName, returns offset & constant flag.
	 * Reverse of toBcsCpName().
	 * 
	 * @param bcsName bcsName
	 * @return offset and constant flag
	 */
	private int [] fromBcsCpName(String bcsName) {
		// Only the last two tokens are read, so a name with its own underscores still parses, e.g.
		// "set_pt_12_0" gives {12, 0}. A name with fewer than two tokens, or non-numeric ones,
		// throws.
		String[] tokens = TextUtil.split(bcsName, '_');

		// assumes only naked CPs will be used for naming (not scope or group)
		int n = tokens.length;
		return new int[] {Integer.parseInt(tokens[n-2]), Integer.parseInt(tokens[n-1])};
	}

	/**
	 * CPs and NCIs found 
	 */
	private Array cpsArray =  new Array(BLonComponent.class);

	/**
	 * Offset-keyed map-file entries, e.g. "1_12"; filled only by readMapFile and empty when no map
	 * file exists.
	 */
	private HashMap<String, CpMapElement> deviceCpMapOffsetKey = new HashMap<String, CpMapElement>();
	
	/**
	 * Name-keyed view of the same entries, using the "true" or "false" prefix from nameKey.
	 */
	private HashMap<String, CpMapElement> deviceCpMapBcsNameKey = new HashMap<String, CpMapElement>();
	
	private String offsetKey(int elementType, int offset_index)
	{
		return elementType+"_"+offset_index; 
	}
	
	private String nameKey(boolean isCp, String bcsName)
	{
		return isCp+bcsName; 
	}
	
	/**
	 * Built on the first getNameCpNv call and reused afterwards, even if a different device is
	 * passed later.
	 */
	private NameCpNv nameCpNv;
	public NameCpNv getNameCpNv(BLonDevice dev) {
		if(isDeviceNotInitialized()) return null;
		
		if (nameCpNv == null) {
			
			if (mapFileExists) {
				// Rows follow HashMap iteration order, and include both CP and NCI entries from
				// the map file.
				Iterator<CpMapElement> it = deviceCpMapOffsetKey.values().iterator();
				String[][] rows = new String[deviceCpMapOffsetKey.size()][5];
				int i = 0;
				while (it.hasNext()) {
					CpMapElement cpMapElement = it.next();
					rows[i][0] = cpMapElement.bcsName;
					rows[i][1] = cpMapElement.name;
					rows[i][2] = "10";
					rows[i][3] = cpMapElement.formatName;
					rows[i][4] = cpMapElement.defaultFormatName;
					 i++;
				}
				nameCpNv =  new NameCpNv(rows, bcpVersion, dev);
			}
			else
			{
				BNetworkConfig[] ncis = Components.getNcis(dev);
				String[][] rows = new String[ncis.length][5];
				// Both name columns end up equal here, because toBcsNciName returns the name
				// unchanged.
				for (int i=0; i < ncis.length; i++) {
					rows[i][0] = ncis[i].getName();
					rows[i][1] = toBcsNciName(ncis[i].getName(), ncis[i].getNvIndex());
					rows[i][2] = "10";
					rows[i][3] = "";
					rows[i][4] = "";
				}
				
				nameCpNv = new NameCpNv(rows, bcpVersion, dev);
			}
		}
		return nameCpNv;
	} 
	
	/**
	 * Read the mapFile for this program id.
	 * 
	 * @param pid program id
	 */
	private void readMapFile(BProgramId pid) throws BcpException {
		
		// The map file lives in the template directory under the station home and is named after
		// the program id, with ".map" added.
		File dir = new File(Sys.getStationHome(), BcpServerParameters.getLonworksTemplatePath()); 
		File mapFile = new File(dir, fileName(pid));
		
		// A missing file leaves mapFileExists false, so names are derived from components instead.
		if (!mapFile.exists()) {
			return;
		}
		
		mapFileExists = true;
		
		try (FileReader fr = new FileReader(mapFile); BufferedReader br = new BufferedReader(fr)) {
			
			while (true) {
				
				String line = br.readLine();
				if (line == null) {
					br.close(); 
					break;
				}
				
				// Each line becomes one entry in both tables; a later line with the same key
				// replaces the earlier one.
				CpMapElement cpMapElement = CpMapElement.decode(line);
				deviceCpMapOffsetKey.put(offsetKey(cpMapElement.elementType, cpMapElement.offset_index), cpMapElement);
				// element type 2 = NCI, everything else is a CP
				deviceCpMapBcsNameKey.put(nameKey(cpMapElement.elementType != 2, cpMapElement.bcsName), cpMapElement);
			}
		} catch(IOException e) {
			e.printStackTrace();
			// Read errors are printed and turned into a file-error BcpException, which make's
			// catch converts to a fallback encoder.
			throw new BcpException(BBcpEnumErrorCode.fileError);
		}
	}

	public static void initMap() {
		// Delegates to the NCI and CP classes, which keep the element lists that writeMapFile
		// reads.
		NetworkNci.initNciMap();
		ConfigProp.initCpMap();
	}
	
	
	private static String fileName(BProgramId pid) {
		return DrfType.pidToUntokenizedString(pid) + ".map";
	}
	
	/**
	 * Appends the CP then NCI elements collected by ConfigProp and NetworkNci to "<pid>.map" in
	 * the station home folder, not in the template directory that readMapFile reads. Any failure,
	 * including an unknown handle, is printed and swallowed.
	 */
	public static void writeMapFile(String devHandle) {
		try {
			BLonDevice dev = BcpLonworksUtil.getLonDeviceFromHandle(devHandle);
			String fileName = fileName(dev.getDeviceData().getProgramId());
			File f = new File(Sys.getStationHome(), fileName);
			// Append mode means repeated calls add lines rather than replace the file.
			BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(f, true));
			PrintStream ps = new PrintStream(fos);
			CpMapElement[] cpMapElements= ConfigProp.getCpMapElements();
			for (int i=0;i<cpMapElements.length;i++)
				ps.println(cpMapElements[i].encode());
			
			cpMapElements= NetworkNci.getCpMapElements();
			for (int i=0;i<cpMapElements.length;i++)
				ps.println(cpMapElements[i].encode());
			
			ps.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Static logger, also used by the static nested formatter classes.
	 */
	private static final Logger log = Logger.getLogger("bcsv3.prot");	
}
