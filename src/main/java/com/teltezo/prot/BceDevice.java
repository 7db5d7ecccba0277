/*
 * Answers client protocol requests about LonWorks devices in the station, reading request payloads
 * and appending replies to byte buffers. A device is addressed by handle or, when the handle is
 * empty, by the current device chosen through setCurrentDevice. Device, LMO, CP, NCI and NV
 * templates come from BQL queries over the device's components, or from a
 * LonDeviceTemplateV3Encoder cached per handle for V3-store devices. Values travel as
 * space-separated text: getFields renders component properties and setFields parses tokens into a
 * copy of the data before updating the component. File transfer and explicit messages temporarily
 * raise the network transmit timer to the server's value.
 */
package com.teltezo.prot;

import com.teltezo.devices.BBcpFreeProg;
import com.teltezo.devices.BBcpLonDevice;
import com.teltezo.devices.BceExtensions;
import com.teltezo.devices.DrfPointer;
import com.teltezo.devices.FormattedField;
import com.teltezo.messages.ExplicitMessage;
import com.teltezo.v3.ax.server.datatypes.BcpException;
import com.teltezo.v3.ax.server.devices.lonworks.BBcpLonworksDevice;
import com.teltezo.v3.ax.server.devices.lonworks.BBcpSupportLonworksDevice;
import com.tridium.lonworks.datatypes.BChangeNvTypeParameter;
import com.tridium.lonworks.local.BLocalNv;
import com.tridium.lonworks.netmgmt.BChangeNvTypeAction;
import com.tridium.lonworks.netmgmt.BLonChangeNvTypeJob;
import com.tridium.sys.schema.NActionProperty;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.collection.BITable;
import javax.baja.collection.Column;
import javax.baja.collection.ColumnList;
import javax.baja.collection.TableCursor;
import javax.baja.collection.Tables;
import javax.baja.driver.BDevice;
import javax.baja.job.BJob;
import javax.baja.job.BJobService;
import javax.baja.job.BJobState;
import javax.baja.lonworks.BConfigParameter;
import javax.baja.lonworks.BINetworkVariable;
import javax.baja.lonworks.BLocalLonDevice;
import javax.baja.lonworks.BLonComponent;
import javax.baja.lonworks.BLonDevice;
import javax.baja.lonworks.BLonLink;
import javax.baja.lonworks.BNetworkConfig;
import javax.baja.lonworks.BNetworkVariable;
import javax.baja.lonworks.LonException;
import javax.baja.lonworks.datatypes.BConfigProps;
import javax.baja.lonworks.datatypes.BDeviceData;
import javax.baja.lonworks.datatypes.BModifyFlags;
import javax.baja.lonworks.datatypes.BNcProps;
import javax.baja.lonworks.datatypes.BNeuronId;
import javax.baja.lonworks.datatypes.BNvConfigData;
import javax.baja.lonworks.datatypes.BNvProps;
import javax.baja.lonworks.datatypes.BProgramId;
import javax.baja.lonworks.enums.BLonConfigScope;
import javax.baja.lonworks.enums.BLonNvDirection;
import javax.baja.lonworks.enums.BLonRepeatTimer;
import javax.baja.lonworks.londata.BLonByteArray;
import javax.baja.lonworks.londata.BLonData;
import javax.baja.lonworks.londata.BLonEnum;
import javax.baja.lonworks.londata.BLonFloat;
import javax.baja.lonworks.util.LonFile;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdTarget;
import javax.baja.nre.util.ByteBuffer;
import javax.baja.nre.util.IntHashMap;
import javax.baja.nre.util.TextUtil;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BEnum;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLink;
import javax.baja.sys.BNumber;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Knob;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.BUnit;
import javax.baja.units.BUnitConversion;
import javax.baja.util.BNameMap;

/**
 * State kept per instance: the current device set by path, the client protocol version, the metric
 * flag used for name conversion, the request NV index of the current device, the encoders cached
 * per device handle, and the extension store for the station-wide parent type. Most requests start
 * by resolving the device through getTransactionDevice, so an empty handle always means the device
 * from the last setCurrentDevice call.
 */
public class BceDevice {
	/** logger */
	private static final Logger log = Logger.getLogger("bcs.prot");

	/** lonworks name for network variable addresssing via index */
	private static final int NV_ADDRESS_INDEX = 0x1;
	/** lonworks name for network variable addressing via lmo identifier. */
	private static final int NV_ADDRESS_OBJECTMEMBER = 0x2;

	/**
	 * First token of a getDevices argument that selects a search by program id.
	 */
	private static final String DEVICE_SEARCH_TYPE_PID = "pid";
	/**
	 * First token of a getDevices argument that selects a search by folder path under the network.
	 */
	private static final String DEVICE_SEARCH_TYPE_SUBSYSTEM = "sub";
	/**
	 * Name of the one CP reported for a free-programmable LMO in a definitions-only request; it is
	 * matched case-insensitively against the device's CP slots.
	 */
	private static final String FPVALIDIOTYPE_CPNAME = "FpValidIOType";
	/**
	 * Size of the CP list built for that LMO: entries 0 to 4 are placeholders and the named CP
	 * goes in the last entry, index 5.
	 */
	private static final int FPVALIDIOTYPE_CPINDEX = 6;
	/**
	 * Slot on the device holding the BNameMap of display names; changeSlotDisplayName adds it on
	 * first use.
	 */
	private static final String DISPLAY_NAME_SLOT = "displayNames";

	/** dummy bcp extension id for device provided by commissioning server */
	public static final int OBJECT_SERVER_EXTENSION_ID = 1001;

	/** plungin name (BcpXXX) */
	private String m_pluginName;
	/** protocol index */
	private String m_lmoIndex;
	/** default nvi for reading values and fail status */
	private String m_nviRequestIndex;

	/** n2 device as set by last set path */
	private BLonDevice m_dev;

	/** T= metric, F=English, default is english */
	private boolean m_metric;

	/** interface for handling server updates */
	private final IServerUpdates m_serverUpdates;
	/** client bcp version (218 test before 214, etc) */
	private int m_bcpVersion;

	/** list of objectserver built in document */
	private HashMap<Integer, BceExtensions> m_objectServerExtensions = new HashMap<Integer, BceExtensions>();

	/**
	 * @param server
	 *            interface for handling server updates
	 */
	public BceDevice(IServerUpdates server) {
		// The plugin name stays null until setPluginReference is called, so equals hits a
		// NullPointerException in its first comparison and returns false through its catch.
		m_pluginName = null;
		m_serverUpdates = server;
		m_bcpVersion = 0;
	}

	/**
	 * return true if the other device is the same
	 */
	/**
	 * @param dev
	 *            bceDevice to compare
	 * @return boolean true if same device
	 */
	public boolean equals(BceDevice dev) {
		// This overloads rather than overrides Object.equals, so collections and equals(Object)
		// calls never reach it. Two instances match when plugin name, LMO index and current device
		// path are all equal; any exception, such as a null plugin name or no current device,
		// yields false.
		try {
			if (!this.getPluginName().equals(dev.getPluginName())) {
				return false;
			}
			if (!this.getLmoIndex().equals(dev.getLmoIndex())) {
				return false;
			}

			if (this.getCurrentBcpDevicePath().equals(dev.getCurrentBcpDevicePath())) {
				return true;
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * set bcpVersion
	 * 
	 * @param version
	 *            client protocol version
	 */
	public void setBcpVersion(int version) {
		// The version gates the encoding: getDeviceData appends node-level CPs, NCIs and NVs only
		// from 205 on, and Device, NetworkVar, ConfigProps and the V3 encoders all receive it.
		m_bcpVersion = version;
	}

	/**
	 * get bcpVersion
	 * 
	 * @return version client protocol version
	 */
	public int getBcpVersion() {
		return m_bcpVersion;
	}

	/**
	 * set bceDevice identifier
	 * 
	 * @param lmo
	 *            lmo index as returned by open job
	 * @param name
	 *            plugin name (BcpXXX)
	 */
	public void setPluginReference(String lmo, String name) {
		// Both values are only stored here; equals compares them between instances.
		m_pluginName = name;
		m_lmoIndex = lmo;
	}

	/**
	 * return plugin name
	 * 
	 * @return String plugin name
	 */
	public String getPluginName() {
		return m_pluginName;
	}

	/**
	 * return lmo index
	 * 
	 * @return String lmo index as returned by open job
	 */
	public String getLmoIndex() {
		return m_lmoIndex;
	}

	/**
	 * @param dev
	 *            lon device
	 * @return String Ord device
	 */
	public static String getDevicePath(BLonDevice dev) {
		// Prefixes station:| so the string resolves as an absolute ord and can be extended with a
		// |bql: query, as the template and find methods do.
		return "station:|" + dev.getSlotPathOrd();
	}

	/**
	 * @return String current Ord device
	 */
	public String getCurrentBcpDevicePath() {
		// Throws a NullPointerException when no current device has been set.
		return getDevicePath(this.getCurrentBcpDevice());
	}

	/**
	 * @param dev
	 *            lon device
	 * @return String Ord device path relative to driver
	 */
	public String getDevicePathRelative(BLonDevice dev) {
		String retStr = "";
		String[] elements = TextUtil.split(dev.getSlotPathOrd().toString(), '/');
		// the 3 first elements identify the driver, the last one is the device
		int count = elements.length;
		// Only paths with more than four elements have a folder part. The first three elements and
		// the final device name are dropped and the rest joined with '/': elements slot:, Drivers,
		// Net, A, B, Dev give A/B. A device directly under the network yields an empty string.
		if (count > 4) {
			for (int i = 3; i < count - 1; i++) {
				if (i > 3) {
					retStr += "/";
				}
				retStr += elements[i];
			}
		}

		return retStr;
	}

	/**
	 * @return BLonDevice current lon device
	 */
	public BLonDevice getCurrentBcpDevice() {
		return m_dev;
	}

	/** hashmap of encoders per device, key is the handle. */
	private HashMap<String, LonDeviceTemplateV3Encoder> v3EncoderMap;

	/**
	 * First device seen by getV3Encoder or getDeviceData. It is only assigned while null, so it
	 * stays the first device even after setCurrentDevice moves to another one, and only its
	 * encoder is made with both build flags true.
	 */
	private BLonDevice initialDevice;

	private LonDeviceTemplateV3Encoder getV3Encoder(BLonDevice device) throws BcpException {
		// The map is created lazily and keyed by the handle string, so each device gets one
		// encoder, reused by every later template, name and lookup call in this instance.
		if (v3EncoderMap == null) {
			this.v3EncoderMap = new HashMap<String, LonDeviceTemplateV3Encoder>();
		}
		String handle = device.getHandle().toString();
		LonDeviceTemplateV3Encoder encoder = v3EncoderMap.get(handle);
		if (encoder == null) {
			log.fine("Creating v2 encoder");
			boolean buildDevice = false;
			// a v3 list asked before any command 2 (e.g. command 3 first): this device is the first one seen
			if (initialDevice == null) {
				initialDevice = device;
			}
			// Handles are compared as strings; the two build flags passed to make are true only
			// for the initial device and false for every other device.
			if (this.initialDevice.getHandle().toString().equals(device.getHandle().toString())) {
				buildDevice = true;
			}
			encoder = LonDeviceTemplateV3Encoder.make(this, device, m_bcpVersion, buildDevice, buildDevice);
			this.v3EncoderMap.put(handle, encoder);
		}
		return encoder;
	}

	/**
	 * Set the current Bcp device relative to the Tridium driver hierarchie
	 * 
	 * @param base
	 *            String base like local: or station:|local:
	 * @param netName
	 *            String network name
	 * @param folder
	 *            String folder path relative to network
	 * @param devName
	 *            String device name
	 */
	public void setCurrentDevice(String base, String netName, String folder, String devName, int bcpVersion) {
		// The client version is stored first so every encoder or template built after this call
		// uses it.
		this.setBcpVersion(bcpVersion);
		String strDevice;
		// A folder of '.' means the device sits directly under the network; otherwise the ord is
		// base/net/folder/device, for example base/LonNet/A/D.
		if (folder.equals(".")) {
			strDevice = base + "/" + netName + "/" + devName;
		} else {
			strDevice = base + "/" + netName + "/" + folder + "/" + devName;
		}

		BOrd ord = BOrd.make(strDevice);
		// Resolution or the cast can throw, and the exception propagates; in that case the current
		// device keeps its old value although the version was already changed.
		m_dev = (BLonDevice) ord.resolve().get();
		// Cleared before the search so a device without a request NV never keeps the previous
		// device's index.
		m_nviRequestIndex = null;
		try {
			// Looks up the request NV by SNVT type. findComponent throws when no row matches,
			// which the catch treats as absent; the index then stays null and enableLmo sends
			// nothing.
			String search = strDevice
					+ "|bql:select slotPath from lonworks:NetworkVariable where nvProps.snvtType like '92'";

			BNetworkVariable nv = (BNetworkVariable) findComponent(search);
			m_nviRequestIndex = String.valueOf(nv.getNvIndex());
		} catch (Exception e) {
			// do nothing, NVI request looks like nonexistent
		}
		// Runs on every device change, after the new device and request index are in place.
		new BceExtensions().gcAllExtensions();
	}

	/**
	 * Reset the device
	 * 
	 * @param devHandle
	 *            handle to the device or empty to keep last path
	 * @exception IOException
	 *                if the device is not found
	 */
	public void resetDevice(String devHandle) throws IOException {
		// An empty handle with no current device gives null here and ends as an IOException
		// without a message.
		BLonDevice dev = this.getTransactionDevice(devHandle);
		if (dev == null) {
			throw new IOException();
		}
		dev.reset();
	}

	/**
	 * Write bytes to lmo file
	 * 
	 * @param arg
	 *            rx payload
	 * @exception IOException
	 *                case of error while reading payload
	 */
	public void ftpWrite(String devHandle, ByteBuffer arg) throws IOException {
		BLonDevice dev = this.getTransactionDevice(devHandle);
		if (dev == null) {
			throw new IOException();
		}
		// The 18-byte request header is little-endian: start offset and length as ints, then file
		// index, three timeouts and retry count as shorts (4 + 4 + 5 * 2 = 18). The timeouts and
		// retry count are only logged.
		arg.setBigEndian(false);
		int startPosition = arg.readInt();
		int bufferLenght = arg.readInt();
		int fileIndex = arg.readShort();
		int txTimeOut = arg.readShort();
		int rxTimeOut = arg.readShort();
		int hostTimeOut = arg.readShort();
		int retryCount = arg.readShort();

		log.fine("Device:" + dev.getName() + " index:" + fileIndex + " tout (tx,rx,h):" + txTimeOut + "," + rxTimeOut
				+ "," + hostTimeOut + " Start,len:" + startPosition + "," + bufferLenght + " Retry:" + retryCount);

		// revert to big endian
		arg.setBigEndian(true);
		LonFile lf = null;
		// The transmit timer is captured before any change so both the inline branch and the
		// finally block can restore it.
		BLonRepeatTimer tmr = dev.getLonNetwork().getLonCommConfig().getTransmitTimer();
		try {
			// Everything after the 18 header bytes is file data and sizes the buffer; a 30-byte
			// payload gives a 12-byte write, whatever the length field says.
			byte[] buf = new byte[arg.getLength() - 18];
			lf = ftpOpenFile(dev, fileIndex);
			if (lf == null) {
				throw new IOException();
			}
			log.fine("FTP Write begins");
			if (buf.length < 10) {
				for (int i = 0; i < buf.length; i++) {
					log.fine(" buf(" + i + ")=" + buf[i]);
				}
			}
			arg.read(buf);

			// set timeout
			if (tmr.getOrdinal() < m_serverUpdates.getTempTimer().getOrdinal()) {
				log.fine("FTP : " + tmr.getTag() + " setting min value");
				dev.getLonNetwork().getLonCommConfig().setTransmitTimer(m_serverUpdates.getTempTimer());

				// Data lands at the requested file offset, startPosition.
				lf.write(buf, startPosition);
				// restore timeout
				dev.getLonNetwork().getLonCommConfig().setTransmitTimer(tmr);
			} else {
				log.fine("FTP : " + tmr.getTag() + " NOT setting min value");
				lf.write(buf, startPosition);
			}
			log.fine("FTP Write ends");
		}

		catch (LonException e) {
			System.out.println("Ftp write lon error");
			e.printStackTrace();
			throw new IOException();
		} catch (Exception e) {
			System.out.println("Ftp write error");
			throw new IOException();
		}
		// Close even in case exception
		finally {
			// Closing and restoring run on every path; the identity check restores the timer when
			// the write threw before the inline restore ran.
			this.ftpCloseFile(dev, lf);
			if (tmr != dev.getLonNetwork().getLonCommConfig().getTransmitTimer())
				dev.getLonNetwork().getLonCommConfig().setTransmitTimer(tmr);
		}
	}

	/**
	 * Read bytes to lmo file, send response as defined in NL Interface
	 * specification.
	 * 
	 * @see NL Interface specification
	 * @param arg
	 *            rx payload
	 * @param rsp
	 *            tx payload to fill
	 * @exception IOException
	 *                case of error while reading payload
	 */
	public void ftpRead(String devHandle, ByteBuffer arg, ByteBuffer rsp) throws IOException {
		BLonDevice dev = this.getTransactionDevice(devHandle);
		LonFile lf = null;
		if (dev == null) {
			throw new IOException();
		}

		for (int i = 0; i < arg.getLength(); i++) {
			log.fine("arg[i] " + i + "  " + arg.toByteArray()[i]);
		}

		// Same 18-byte little-endian header as ftpWrite; here bufferLenght is the number of bytes
		// read from startPosition.
		arg.setBigEndian(false);
		int startPosition = arg.readInt();
		int bufferLenght = arg.readInt();
		int fileIndex = arg.readShort();
		int txTimeOut = arg.readShort();
		int rxTimeOut = arg.readShort();
		int hostTimeOut = arg.readShort();
		int retryCount = arg.readShort();

		log.fine("Device:" + dev.getName() + " index:" + fileIndex + " tout (tx,rx,h):" + txTimeOut + "," + rxTimeOut
				+ "," + hostTimeOut + " Start,len:" + startPosition + "," + bufferLenght + " Retry:" + retryCount);

		// revert to big endian
		arg.setBigEndian(true);

		// store timer for restoring
		BLonRepeatTimer tmr = dev.getLonNetwork().getLonCommConfig().getTransmitTimer();

		try {
			lf = ftpOpenFile(dev, fileIndex);
			if (lf == null) {
				throw new IOException();
			}
			log.fine("FTP Read begins");
			byte[] img;
			
			// set timeout
			if (tmr.getOrdinal() < m_serverUpdates.getTempTimer().getOrdinal()) {
				// set minimal timeout
				dev.getLonNetwork().getLonCommConfig().setTransmitTimer(m_serverUpdates.getTempTimer());
				// The read runs with the raised timer, which is put back before the branch ends.
				img = lf.read(startPosition, bufferLenght);

				// reset timeout
				dev.getLonNetwork().getLonCommConfig().setTransmitTimer(tmr);
			} else {
				img = lf.read(startPosition, bufferLenght);
			}

			log.fine("Read len : " + img.length);

			// The reply carries only the file bytes with no length prefix, appended after anything
			// already in rsp.
			rsp.write(img);

			log.fine("FTP Read ends");

			// At most the first ten bytes are logged.
			for (int i = 0; i < Math.min(img.length, 10); i++) {
				log.fine("value(" + i + ")= " + Byte.toString(img[i]));
			}
		}

		catch (LonException e) {
			System.out.println("Ftp read lon error");
			e.printStackTrace();
			throw new IOException();
		} catch (Exception e) {
			System.out.println("Ftp read error");
			e.printStackTrace();
			throw new IOException();
		}
		// Close even in case exception
		finally {
			log.fine("finally");
			// Closing can change the transmit timer, so the captured value is compared and written
			// back after the close.
			this.ftpCloseFile(dev, lf);
			// close might set timeout to max value, reset initial value
			if(tmr != dev.getLonNetwork().getLonCommConfig().getTransmitTimer()) {
				dev.getLonNetwork().getLonCommConfig().setTransmitTimer(tmr);				
			}
		}
	}

	/**
	 * Open the requested file
	 * 
	 * @param dev
	 *            the current implied lmo
	 * @param index
	 *            file index
	 * 
	 * @return LonFile the opened file, null otherwise
	 */
	private LonFile ftpOpenFile(BLonDevice dev, int index) {
		// A null return means the file could not be opened; both transfer methods turn it into an
		// IOException.
		return dev.getLonFileOpen(index);
	}

	/**
	 * Close the current file
	 * 
	 * @param dev
	 *            the current lmo
	 * @param lf
	 *            the file, null when error
	 */
	private void ftpCloseFile(BLonDevice dev, LonFile lf) {
		// A null file means opening failed and there is nothing to close. Close errors are only
		// printed, so they never replace an exception already leaving the transfer method.
		try {
			if (lf != null) {
				lf.close();
			}
		} catch (LonException e) {
			e.printStackTrace();
		}
	}

	/*
	 * ------------------------------------------------------------------------------------------------------------------
	 * What follows relate to the Bcp Extension support.
	 * ------------------------------------------------------------
	 * --------------------------------------------------------------------
	 */

	/**
	 * @param rsp
	 *            the response to build
	 */
	public void extensionGetKeys(String devHandle, int parentType, ByteBuffer rsp) throws IOException {
		// All four extension operations share getExtensions, which picks the store from parentType
		// and the device, then hand payload parsing and reply building to BceExtensions.
		getExtensions(devHandle, parentType).getKeys(rsp);
	}

	/**
	 * @param arg
	 *            the raw payload
	 * @param rsp
	 *            the response to build
	 */
	public void extensionRead(String devHandle, int parentType, ByteBuffer arg, ByteBuffer rsp) throws IOException {

		getExtensions(devHandle, parentType).read(arg, rsp);
	}

	/**
	 * @param arg
	 *            the raw payload
	 * @param rsp
	 *            the response to build
	 */
	public void extensionRemove(String devHandle, int parentType, ByteBuffer arg, ByteBuffer rsp) throws IOException {

		getExtensions(devHandle, parentType).remove(arg, rsp);
	}

	/**
	 * @param arg
	 *            the raw payload
	 * @param rsp
	 *            the response to build
	 */
	public void extensionWrite(String devHandle, int parentType, ByteBuffer arg, ByteBuffer rsp) throws IOException {

		getExtensions(devHandle, parentType).write(arg, rsp);
	}

	/** search all devices for extension management */
	private BceExtensions getExtensions(String devHandle, int parentType) throws IOException {
		// Selection order: parentType 1001 uses the station-wide store and ignores the handle;
		// otherwise a BBcpLonDevice opens its own store, a BBcpLonworksDevice gets one from its
		// parameter map, and any other device type is refused with an IOException.
		BceExtensions exts = null;

		if (parentType == OBJECT_SERVER_EXTENSION_ID) {
			exts = extensionDeviceOpen();
		} else {
			BLonDevice dev = this.getTransactionDevice(devHandle);
			if (dev == null) {
				throw new IOException();
			}
			if (dev instanceof BBcpLonDevice) {
				exts = ((BBcpLonDevice) dev).extensionOpen(parentType);
			} else if (dev.getType().is(BBcpLonworksDevice.TYPE)) {
				exts = extensionOpenV3Device((BBcpLonworksDevice) dev, parentType);
			} else {
				throw new IOException();
			}
		}

		return exts;
	}

	/** we keep a parent type per device, use this class to perform access */
	private BceExtensions extensionOpenV3Device(BBcpLonworksDevice v3Device, int parentType) {

		// Stores live in the V3 device's own map keyed by parentType, so they belong to the device
		// object rather than to this instance. The first access creates one tagged with the device
		// handle and the key text; parentType 7 gives key "7".
		Integer key = new Integer(parentType);

		HashMap<Integer, Object> extensions = v3Device.getBcpParameters().getV2ExtensionMap();

		BceExtensions exts = (BceExtensions) extensions.get(key);
		if (exts == null) {
			String handle = v3Device.getHandle().toString();
			exts = new BceExtensions(handle, key.toString());
			extensions.put(key, exts);
		}

		return exts;
	}

	/** do the same for device pseudo extension, not related to any device can be viewed by anyone */
	private BceExtensions extensionDeviceOpen() {

		// Created once per instance and tagged with the station handle, so every request with
		// parentType 1001 shares this single store whatever device handle it names.
		Integer key = new Integer(OBJECT_SERVER_EXTENSION_ID);

		// only one alloc
		BceExtensions exts = m_objectServerExtensions.get(key);
		if (exts == null) {
			// create it
			exts = new BceExtensions(Sys.getStation().getHandle().toString(), key.toString());
			m_objectServerExtensions.put(key, exts);
		}
		return exts;
	}

	/***************************************************************************
	 * Misc
	 **************************************************************************/

	/**
	 * Returns device either from bcp path or handle, then there is an override in case no handle
	 * 
	 * @param devHandle
	 *            the device handle if not empty
	 * @return the xpected device
	 */
	BLonDevice getTransactionDevice(String devHandle) {
		// no handle indicate to use cached device from set path
		if (devHandle.equals("")) {
			// An empty string selects the device from setCurrentDevice, which is null until one
			// has been set; a null handle throws a NullPointerException in the comparison above.
			return this.getCurrentBcpDevice();
		}
		// direct handle
		return getTransactionDeviceFromHandle(devHandle);
	}

	/**
	 * Returns device identified via a handle
	 * 
	 * @param devHandle
	 *            the device handle
	 * @return the xpected device
	 */
	public static BLonDevice getTransactionDeviceFromHandle(String devHandle) {
		// Handles resolve through the station's h: scheme; the cast throws ClassCastException when
		// the handle names something other than a LonDevice.
		String search = "station:|h:" + devHandle;
		log.fine("Searching devices: " + search);
		BOrd ordSearch = BOrd.make(search);
		BLonDevice dev = (BLonDevice) ordSearch.resolve().get();
		return dev;
	}

	private String[][] getCpFormatNameMap(BLonDevice dev) {
		String[][] map = null;
		// Only BBcpLonDevice supplies a format name map; for any other device the null map is
		// handed on to NameCpNv.
		if (dev instanceof BBcpLonDevice) {
			map = ((BBcpLonDevice) dev).getCpFormatNameMap();
		}
		return map;
	}

	/**
	 * convenient function
	 * 
	 * @param devHandle
	 *            the device handle, empty to use the current path based one
	 * @param propertyName
	 *            not null
	 */
	public BValue getPropertyValue(String devHandle, String propertyName) {
		// No null check is made, so a missing current device throws a NullPointerException.
		return getTransactionDevice(devHandle).get(propertyName);
	}

	/**
	 * convenient function
	 * 
	 * @param devHandle
	 *            the device handle, empty to use the current path based one
	 * @param propertyName
	 *            not null
	 */
	public void setPropertyValue(String devHandle, String propertyName, BValue value) {
		getTransactionDevice(devHandle).set(propertyName, value);
	}

	/***************************************************************************
	 * Device query
	 **************************************************************************/

	/**
	 * Send Lmo Template
	 * 
	 * @param index
	 *            lmo index
	 * @param rsp
	 *            tx payload to fill
	 */
	public void getLmoData(String devHandle, int index, boolean nvDefsOnly, ByteBuffer rsp) throws IOException {
		/** get the dev object from path info */
		BLonDevice dev = this.getTransactionDevice(devHandle);
		if (dev == null) {
			throw new IOException();
		}

		Lmo lmo = new Lmo();

		log.fine("BCE getting LMO data for device " + getDevicePath(dev) + ", index = " + index);

		// One NameCpNv is built per request and shared by the three collectors so CP, NCI and NV
		// names are formatted the same way.
		NameCpNv nameCpNv = getNameCpNv(dev);

		// The collectors fill the LMO in CP, NCI, NV order, each switching to the V3 encoder when
		// the device uses the V3 store; the NV query matches parent type text obj while the other
		// two use Object.
		this.getConfigProps(dev, lmo, getDevicePath(dev), "Object", index, nameCpNv, nvDefsOnly);
		this.getNCIs(dev, lmo, getDevicePath(dev), "Object", index, nameCpNv, nvDefsOnly);
		this.getNetworkVars(dev, lmo, getDevicePath(dev), "obj", index, nameCpNv, nvDefsOnly);
		String[][] lmoDesc;
		// Descriptions give the LMO name in column 0 and its type index as text in column 1, and
		// index must lie within the array. Without descriptions the LMO is named Fb plus the
		// index, for example Fb3, with type index 0.
		if ((lmoDesc = BBcpLonDevice.getLmoDescriptions(dev)) != null) {
			lmo.setName(lmoDesc[index][0]);
			lmo.setTypeIndex(Integer.parseInt(lmoDesc[index][1]));
		} else {
			lmo.setName("Fb" + index);
			lmo.setTypeIndex(0x0000);
		}

		lmo.serialize(rsp);
	}

	/**
	 * Send Device Template
	 * 
	 * @param arg
	 *            search criteria product id or the subsystem list
	 * @param rsp
	 *            tx payload to fill
	 */
	public void getDevices(String arg, ByteBuffer rsp) throws IOException {
		boolean parsed = false;

		// The argument is space separated: pid followed by program ids, or sub followed by a
		// folder path. pid with no ids, or an unknown keyword, leaves parsed false and fails
		// below.
		String[] elem = TextUtil.split(arg, ' ');
		String searchType = elem[0];
		// The network comes from the current device, so setCurrentDevice must have run before any
		// device search.
		String netName = m_dev.getLonNetwork().getName();
		String search = "";
		String slotPath = "";

		if (searchType.equals(DEVICE_SEARCH_TYPE_PID)) {

			slotPath = "slot:/Drivers/" + netName;

			search = "station:|" + slotPath
					+ "|bql:select slotPath,parent from lonworks:LonDevice";
			if (elem.length > 1) {
				parsed = true;
				search += " where ";
				for (int i = 1; i < elem.length; i++) {
					// Inserts run from the highest position down so earlier insert points are not
					// shifted: 0123456789ABCDEF becomes 01 23 45 67 89 AB CD EF, the spaced form
					// compared against deviceData.programId. An id shorter than 14 characters
					// makes the first insert throw.
					StringBuffer pid = new StringBuffer(elem[i]);
					// space digit to form program id
					pid.insert(14, ' ');
					pid.insert(12, ' ');
					pid.insert(10, ' ');
					pid.insert(8, ' ');
					pid.insert(6, ' ');
					pid.insert(4, ' ');
					pid.insert(2, ' ');
					// Several ids are OR-ed into one where clause, so a device matching any of
					// them is returned.
					if (i > 1) {
						search += " OR ";
					}
					search += "deviceData.programId = '" + pid.toString() + "'";
				}
			}
		} else if (searchType.equals(DEVICE_SEARCH_TYPE_SUBSYSTEM)) {
			String path = elem[1];
			// A path of '/' means the network root; other paths are appended as given, so they
			// must start with '/'. Only devices whose direct parent is that slot are selected.
			if (path.equals("/")) {
				path = "";
			}
			slotPath = "slot:/Drivers/" + netName + path;
			search = "station:|" + slotPath + "|bql:select slotPath from lonworks:LonDevice where parent.slotPath='"
					+ slotPath + "'";
			parsed = true;
		}

		if (!parsed) {
			throw new IOException("Impossible to parse getTemplate request argument");
		}

		log.fine("Searching devices: " + search);
		BOrd ordSearch = BOrd.make(search);
		BITable<?> result = (BITable<?>) ordSearch.resolve().get();
		// The table is slurped once only for the leading row count, then walked again with a fresh
		// cursor.
		int ncntrows = Tables.slurp(result).size();
		rsp.writeShort(ncntrows);

		ColumnList cols = result.getColumns();
		TableCursor<?> c = result.cursor();
		while (c.next()) {
			ncntrows++;
			// Column 0 is the slot path, resolved to the device. Each device is serialized into
			// its own little-endian buffer, with nvDefsOnly true, so its byte length can be
			// written before it.
			BString bstr = (BString) c.row().cell(cols.get(0));
			// big endian buffer to ISO char for name
			ByteBuffer buf = new ByteBuffer();
			buf.setBigEndian(false);
			// find the corresponding device using an absolute ord
			OrdTarget ot = findOrdTargetFromBqlSlotPath(bstr);
			BLonDevice ldev = (BLonDevice) ot.get();
			getDeviceData(buf, ldev, true);
			int lbuf = buf.getLength();
			rsp.writeShort(lbuf);
			rsp.write(buf.getBytes(), 0, lbuf);
		}
	}

	/**
	 * Send Folder names from net/
	 * 
	 * @param arg
	 *            the search path as relative path from net/ without Drivers/neName/
	 * @param rsp
	 *            tx payload to fill
	 */
	public void getFolders(String arg, ByteBuffer rsp) throws IOException {
		// Same network and path rules as the sub search of getDevices; only folders that are
		// direct children of the path are listed.
		String netName = m_dev.getLonNetwork().getName();
		String path = arg;
		if (path.equals("/")) {
			path = "";
		}

		String slotPath = "slot:/Drivers/" + netName + path;
		String search = "station:|" + slotPath
				+ "|bql:select name from lonworks:LonDeviceFolder where parent.slotPath='" + slotPath + "'";

		log.fine("Searching folders in  " + path + "(bql=" + search + ")");
		BOrd ordSearch = BOrd.make(search);
		BITable<?> result = (BITable<?>) ordSearch.resolve().get();
		int ncntrows = Tables.slurp(result).size();
		rsp.writeShort(ncntrows);

		ColumnList cols = result.getColumns();
		TableCursor<?> c = result.cursor();
		while (c.next()) {
			ncntrows++;
			BString bstr = (BString) c.row().cell(cols.get(0));
			String folName = bstr.getString();
			log.fine("Found folder " + folName);
			// After the leading short count, each name goes out as a short byte length followed by
			// its ISO-8859-1 bytes.
			byte[] binDevName = folName.getBytes("ISO-8859-1");
			int lbuf = binDevName.length;
			rsp.writeShort(lbuf);
			rsp.write(binDevName, 0, lbuf);
		}
	}

	/**
	 * Send Device Template
	 * 
	 * @param rsp
	 *            tx payload to fill
	 * @param device
	 *            the device, null to use the current one
	 * @param nvDefsOnly
	 *            True if only definitions, otherwise False
	 */
	public void getDeviceData(ByteBuffer rsp, BLonDevice device, boolean nvDefsOnly) throws IOException {
		// A null device means the current one; the first device seen here also becomes
		// initialDevice if getV3Encoder has not already set it.
		BLonDevice dev = (device == null) ? this.getCurrentBcpDevice() : device;

		if (dev == null) {
			throw new IOException();
		}
		if (initialDevice == null) {
			initialDevice = dev;
		}

		log.fine("BCE getting device data for device " + dev.getName());
		BDeviceData devData = (BDeviceData) dev.get("deviceData");

		Device d = new Device(m_bcpVersion);

		d.setName(dev.getName());
		BProgramId progId = devData.getProgramId();

		// remove blank chars
		try {
			// The program id text is stripped of spaces, so 01 23 becomes 0123; any failure aborts
			// the whole template with an IOException.
			String pid = progId.encodeToString();
			d.setProgramId(this.removeBlanks(pid));
		} catch (Exception e) {
			throw new IOException();
		}
		int nbLmos;
		try {
			// Devices without LMO descriptions, or any failure while reading them, report zero
			// LMOs.
			nbLmos = BBcpLonDevice.getLmoDescriptions(dev).length;
		} catch (Exception e) {
			nbLmos = 0;
		}
		d.setNbLMOs(nbLmos);
		// Node state ordinals map to protocol state codes. Ordinal 2 is the only case that depends
		// on the device, giving 4 when reachable and 6 otherwise; ordinals 0, 4 and unknown values
		// give 3. getDeviceState uses the same table.
		switch (devData.getNodeState().getOrdinal()) {
		case 0:
			d.setState(3);
			break;
		case 1:
			d.setState(2);
			break;
		case 2:
			// For devices other than BBcpLonDevice this check invokes the ping action first.
			if (isDeviceReachable(dev)) {
				d.setState(4);
			} else {
				d.setState(6);
			}

			break;
		case 3:
			d.setState(12);
			break;
		case 4:
			d.setState(3);
			break;
		case 5:
			d.setState(6);
			break;
		default:
			d.setState(3);
		}
		// A neuron id equal to the default marks the device as not commissioned.
		if (devData.getNeuronId().equals(BNeuronId.DEFAULT)) {
			d.setCommissioned(false);
		} else {
			d.setCommissioned(true);
		}

		String nid = devData.getNeuronId().toString();
		d.setNeuronId(this.removeBlanks(nid));

		d.setHandle(dev.getHandle().toString());
		d.setPath(this.getDevicePathRelative(dev));
		d.setNodeId(dev.getDeviceData().getSubnetNodeId().getNodeId());
		d.setSubnetId(dev.getDeviceData().getSubnetNodeId().getSubnetId());

		// Clients below version 205 get only the header fields; from 205 on, the node-level CPs,
		// NCIs and NVs (parent index -1) are appended.
		if (m_bcpVersion >= 205) {
			NameCpNv nameCpNv = getNameCpNv(dev);
			String devPath = getDevicePath(dev);
			this.getConfigProps(dev, d, devPath, "Node", -1, nameCpNv, nvDefsOnly);
			this.getNCIs(dev, d, devPath, "Node", -1, nameCpNv, nvDefsOnly);
			this.getNetworkVars(dev, d, devPath, "Node", -1, nameCpNv, nvDefsOnly);
		}
		d.serialize(rsp);
	}

	/**
	 * Remove blanks chars from string e.g. 00 0B 0C 00 01 00 2A 00 01 => 000B0C0001002A0001
	 * 
	 * @param str
	 *            string to trim
	 * @return the trimmed string
	 */
	private String removeBlanks(String str) {
		String[] str_elements = TextUtil.split(str, ' ');
		String joined = "";

		for (int i = 0; i < str_elements.length; i++) {
			joined = joined + str_elements[i];
		}
		return joined;
	}

	/**
	 * Split a string with some separator, suppressing leading and trailing blanks.
	 * 
	 * @param str
	 *            string to split
	 * @param delim
	 *            separator char
	 * @return result of split as array of strings
	 */
	private static String[] trimAndSplit(String str, char delim) {
		// Collects runs of non-space characters, so leading, trailing and repeated spaces produce
		// no empty tokens: "  12  3 " gives 12 and 3. Only ' ' separates tokens.
		StringBuffer sb = new StringBuffer(str);
		ArrayList<String> list = new ArrayList<String>(10);

		boolean oblank = true;
		int istart = 0;
		for (int i = 0; i < sb.length(); i++) {
			boolean cblank = false;
			if (sb.charAt(i) == ' ') {
				if (!oblank) {
					list.add(sb.substring(istart, i));
				}

				cblank = true;
			} else {
				if (oblank) {
					istart = i;
				}

				// A token running to the end of the string has no trailing space to close it, so
				// it is added here.
				if (i == sb.length() - 1) {
					list.add(sb.substring(istart, i + 1));
				}
				cblank = false;
			}
			oblank = cblank;
		}
		list.trimToSize();
		String[] s = new String[list.size()];
		list.toArray(s);
		return s;
	}

	/**
	 * Send NV Value
	 * 
	 * @param nvAddressing
	 *            addressing mode
	 * @param strArg
	 *            Nv index/objectindex for mor info see NL interface specification
	 * @param rsp
	 *            tx payload to fill
	 * @exception IOException
	 *                problem accessing NV value
	 */
	public void getValueNv(String devHandle, short nvAddressing, String strArg,
			ByteBuffer rsp) throws IOException {
		boolean deviceRead = true;
		// Bit 0x10 of the addressing word asks for type information only; the low four bits select
		// index addressing (1) or object/member addressing (2).
		boolean ignoreValue = (nvAddressing & 0x10) != 0;
		/** get the dev object from path info */
		BLonDevice dev = this.getTransactionDevice(devHandle);
		if (dev == null) {
			throw new IOException();
		}
		String strDevice = getDevicePath(dev);
		BLonComponent nvObject = null;
		NetworkVar nvData = new NetworkVar(m_bcpVersion);
		/* try get NV type, length, value */
		int nvIndex, objectIndex, memberIndex;
		String[] nvArguments = trimAndSplit(strArg, ' ');
		for (int i = 0; i < nvArguments.length; i++) {
			log.fine("Argument = " + nvArguments[i]);
		}
		try {
			// With any other low nibble neither case runs and nvObject stays null.
			switch (nvAddressing & 0xf) {
			case NV_ADDRESS_INDEX:
				nvIndex = Integer.parseInt(nvArguments[0]);
				nvObject = findNvNciObject(strDevice, nvIndex);
				break;
			case NV_ADDRESS_OBJECTMEMBER:
				objectIndex = Integer.parseInt(nvArguments[0]);
				memberIndex = Integer.parseInt(nvArguments[1]);
				nvObject = findNvObject(strDevice, objectIndex, memberIndex);
				break;
			}
		} catch (Exception e) {
			// In type-only mode a failed lookup is not an error: a record with SNVT id 0 and
			// selector 0 is sent instead.
			if (ignoreValue) {
				nvData.setSnvtId(0);
				nvData.setSelector(0);
				nvData.serialize(rsp);
				e.printStackTrace();
				return;
			}
			e.printStackTrace();
			throw new IOException();
		}

		if (!ignoreValue) {
			// Try to read from device
			try {
				// The value is refreshed from the device only when it is reachable. A skipped or
				// failed read falls back to the station image, which getFields reads next.
				if (isDeviceReachable(nvObject)) {
					nvObject.doForceRead();
				} else {
					deviceRead = false;
				}

			} catch (Exception e) {
				e.printStackTrace();
				/*
				 * continue because we ll read the local image if the read from device fails
				 */}
			String outStr = getFields(dev, nvObject);
			log.fine("BCE NV Value read from " + (deviceRead ? "device" : "station image") + " = " + outStr);

			/* set value in nv object for immediate reseerialize */
			nvData.setValue(outStr);
		}

		/* set value, type, length in nv object for immediate reseerialize */
		nvData.setLength(nvObject.getData().getByteLength());

		// SNVT id and selector come from different property groups for an NV and an NCI; anything
		// else is taken to be a local NV.
		if (nvObject instanceof BNetworkVariable) {
			BNetworkVariable nv = (BNetworkVariable) nvObject;
			nvData.setSnvtId(nv.getNvProps().getSnvtType());
			nvData.setSelector(nv.getNvConfigData().getSelector());
		} else if (nvObject instanceof BNetworkConfig) {
			BNetworkConfig nci = (BNetworkConfig) nvObject;
			nvData.setSnvtId(nci.getNcProps().getSnvtType());
			nvData.setSelector(nci.getNvConfigData().getSelector());
		} else {
			BLocalNv nv = (BLocalNv) nvObject;
			nvData.setSnvtId(nv.getNvProps().getSnvtType());
			nvData.setSelector(nv.getNvConfigData().getSelector());
		}
		nvData.serialize(rsp);
	}

	/**
	 * Send Configuration Property
	 * 
	 * @param devHandle
	 *            lon device handle
	 * @param propName
	 *            name of the Lon Configuration Property visible from a BCS palette
	 * @param rsp
	 *            tx payload to fill
	 * @exception IOException
	 *                if problem accessing CP
	 */
	public void getValueCp(String devHandle, String propName, ByteBuffer rsp) throws IOException {
		/** get the dev object from path info */
		BLonDevice dev = this.getTransactionDevice(devHandle);
		if (dev == null) {
			throw new IOException();
		}
		BLonComponent cp;
		try {
			// findCpObject throws ClassCastException when no CP matches, which is the cue to look
			// for an NCI of that name.
			cp = findCpObject(dev, propName);
		} catch (ClassCastException e) {
			cp = findNciObject(dev, propName);
		}
		NameCpNv nameCpNv = getNameCpNv(dev);
		// Lookup index 1000 includes every select entry, and the raw network bytes are appended
		// after the text value.
		this.getConfigValue(dev, cp, rsp, 1000, true, nameCpNv);
	}

	/**
	 * Strip number elements from the head of the array
	 * 
	 * @param arg
	 *            input array
	 * @param nb
	 *            number of elements to remove
	 * @return array modified
	 */
	private String[] stripFirstArgs(String[] arg, int nb) {
		// nb must not exceed arg.length; [3, 21.5, 1] with nb 1 gives [21.5, 1].
		int len = arg.length - nb;
		String[] values = new String[len];
		System.arraycopy(arg, nb, values, 0, len);

		for (int i = 0; i < values.length; i++) {
			log.fine(i + ": " + values[i]);
		}
		return values;
	}

	/**
	 * Write an Nv from its string representation
	 * 
	 * @param nvAddressing
	 *            addressing mode
	 * @param strArg
	 *            nv index or object/member indexes followed by the values
	 * 
	 */

	public void setValueNv(String devHandle, short nvAddressing, String strArg) throws IOException {
		/** get the dev object from path info */
		BLonDevice dev = this.getTransactionDevice(devHandle);
		if (dev == null) {
			throw new IOException();
		}
		String strDevice = getDevicePath(dev);

		// Tokens are the address (an index, or object then member) followed by the value fields
		// consumed by setFields; "5 21.5 1" with index addressing writes 21.5 and 1 into NV or NCI
		// 5.
		String[] nvArguments = trimAndSplit(strArg, ' ');
		int nvIndex, objectIndex, memberIndex;
		String[] values;

		// Only the exact values 1 and 2 select a mode; any other addressing word, including one
		// with flag bits set, writes nothing.
		switch (nvAddressing) {
		case NV_ADDRESS_INDEX:
			nvIndex = Integer.parseInt(nvArguments[0]);
			values = stripFirstArgs(nvArguments, 1);
			log.fine("Writing NV with index adressing, index = " + nvIndex + ", " + values.length + " elements");
			setFields(dev, findNvNciObject(strDevice, nvIndex), values);
			break;
		case NV_ADDRESS_OBJECTMEMBER:
			objectIndex = Integer.parseInt(nvArguments[0]);
			memberIndex = Integer.parseInt(nvArguments[1]);
			values = stripFirstArgs(nvArguments, 2);
			log.fine("Writing NV with object/member addressing, object = " + objectIndex + "  Member= " + memberIndex
					+ ", " + values.length + " elements");
			setFields(dev, findNvObject(strDevice, objectIndex, memberIndex), values);
			break;
		}
	}

	/**
	 * Read Lon data in raw format
	 * 
	 * @param arg
	 *            request argument containing the Lon Component name
	 * @param rsp
	 *            the response to build
	 * @param forceReadNciCp
	 *            Set this option to true from non-commissioning wizard functions to perform a Read From Device for Network Configuration
	 *            Inputs or Configuration Parameters
	 */
	public void getValueLonDataRaw(String devHandle, ByteBuffer arg, ByteBuffer rsp, boolean forceReadNciCp)
			throws IOException {
		/** get the dev object from path info */
		BLonDevice dev = this.getTransactionDevice(devHandle);
		if (dev == null) {
			throw new IOException();
		}
		try {
			// The whole request is the component name, decoded with the platform default charset
			// and mapped by getBcsName to the slot name.
			String ldName = getBcsName(dev, new String(arg.toByteArray()));
			BValue ldValue = dev.get(ldName);

			// NVs are always refreshed from the device; CPs and NCIs only when forceReadNciCp is
			// set.
			if (ldValue instanceof BNetworkVariable || (ldValue instanceof BConfigParameter && forceReadNciCp)
					|| (ldValue instanceof BNetworkConfig && forceReadNciCp)) {
				this.ForceReadNetworkElement(dev, ldName, ldValue.getClass());
			}
			BLonData ld = (BLonData) ldValue;
			// The reply is a short byte count followed by the network-format bytes; a missing slot
			// or a value that is not LonData ends as an IOException.
			rsp.writeShort((short) ld.toNetBytes().length);
			rsp.write(ld.toNetBytes());
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException();
		}

	}

	/**
	 * Read from Device for any type of network element (Network Variable, Configuration Parameter, Network Configuration Input)
	 * 
	 * @param device
	 *            container of the network element
	 * @param elementName
	 *            the name of the network element
	 * @param elementClass
	 *            the class of the network element. Acceptable values are instances of BNetworkVariable, BConfigParameter and
	 *            BNetworkConfig, all other element classes will be ignored
	 */
	private void ForceReadNetworkElement(BLonDevice device, String elementName, Class<? extends BValue> elementClass) {
		try {
			// Exact runtime classes are compared, so subclasses of the three types are not
			// refreshed. A lookup miss arrives as ClassCastException from findComponent and is
			// ignored; other failures are printed and the station image is read as is.
			if (elementClass == BNetworkVariable.class) {
				BNetworkVariable nv = this.findNvObject(device, elementName);
				if (nv != null)
					nv.doForceRead();
			} else if (elementClass == BConfigParameter.class) {
				BConfigParameter cp = this.findCpObject(device, elementName);
				if (cp != null)
					cp.doForceRead();
			} else if (elementClass == BNetworkConfig.class) {
				BNetworkConfig nci = this.findNciObject(device, elementName);
				if (nci != null)
					nci.doForceRead();
			}
		} catch (ClassCastException e) {
			// Cannot perform read from device for non-valid class, ignoring
		}
		/*
		 * continue because we ll read the local image if the read from device fails
		 */
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set raw Lon Data
	 * 
	 * @param devHandle
	 *            handle to the device or empty to keep last path
	 * @param arg
	 *            request argument containing the Lon Component name, followed by the the Lon Data in network bytes format
	 */
	public void setValueLonDataRaw(String devHandle, ByteBuffer arg) throws IOException {
		ByteBuffer buf = new ByteBuffer();

		/** get the dev object from path info */
		BLonDevice dev = this.getTransactionDevice(devHandle);
		if (dev == null) {
			throw new IOException();
		}
		byte[] raw = null;
		String ldName = "";
		try {
			// Isolate ld name and raw data.
			int c;
			// The payload is the name bytes, a form feed (12), then the raw network bytes. Since i
			// counts the bytes read from the start, the raw part begins at i + 1 in the backing
			// array; name, 0x0C, 0x01, 0x02 sets a two-byte value.
			for (int i = 0; i < arg.getLength();) {
				c = (int) arg.readByte();
				// Search first occurrence of Form Feed
				if (c != 12) {
					buf.writeByte(c);
				} else {
					// Found Form Feed, store ldName and break search
					ldName = getBcsName(dev, new String(buf.toByteArray()));
					log.fine("Setting raw value for " + ldName);
					int len = arg.getLength() - i - 1;
					raw = new byte[len];
					System.arraycopy(arg.getBytes(), i + 1, raw, 0, len);
					break;
				}
				i++;
			}
			// Without a form feed ldName stays empty and raw null; that failure, like any other
			// here, is printed and the method returns normally.
			BLonData ld = (BLonData) dev.get(ldName);
			ld.fromNetBytes(raw);

			// If the device is reachable, force write the network variable to the device
			if (isDeviceReachable(dev))
				((BLonComponent) ld).doForceWrite();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Configure the Configuration Parameter identified by its name see BCP protocol specification
	 * 
	 * @param devHandle
	 *            handle to the device or empty to keep last path
	 * @param strArg
	 *            Cp name and data Cp Name followed by value
	 * @exception IOException
	 *                Exception
	 */

	public void setValueCp(String devHandle, String strArg) throws IOException {
		/** get the dev object from path info */
		BLonDevice dev = this.getTransactionDevice(devHandle);
		if (dev == null) {
			throw new IOException();
		}
		
		// The first token is the CP or NCI name and the rest are its values; at least one value is
		// expected, since values[0] is logged.
		String[] fields = trimAndSplit(strArg, ' ');

		int len = fields.length;
		String[] values = new String[len - 1];
		System.arraycopy(fields, 1, values, 0, len - 1);

		log.fine("BCE Setting CP value id = " + fields[0] + ",  Value = " + values[0]);

		BLonComponent cp;
		try {
			cp = findCpObject(dev, fields[0]);
		} catch (ClassCastException e) {
			cp = findNciObject(dev, fields[0]);
		}
		setFields(dev, cp, values);
		// After the write, a CP whose modify flags mark it disabled triggers an enable request to
		// its LMO.
		enableLmo(devHandle, dev, cp);
	}

	private void enableLmo(String devHandle, BLonDevice dev, BLonComponent lc) throws IOException {
		// Applies only to CPs with the disabled flag. With request NV index 5 and the CP in LMO 2
		// it writes "5 2 RQ_ENABLE" by index, and setFields turns RQ_ENABLE into the enum tag
		// rqEnable. Nothing is sent when the LMO is unknown or the device has no request NV.
		if (lc instanceof BConfigParameter) {
			BConfigProps confProps = ((BConfigParameter) lc).getConfigProps();
			if (confProps.getModifyFlag().isDisabled()) {
				int cpLmo = getCPLmoIndex(dev, (BConfigParameter) lc);
				if (cpLmo != -1 && m_nviRequestIndex != null) {
					setValueNv(devHandle, (short) NV_ADDRESS_INDEX, m_nviRequestIndex + " " + cpLmo + " RQ_ENABLE");
				}
			}
		}
	}

	private int getCPLmoIndex(BLonDevice dev, BConfigParameter cp) {

		BConfigProps cParam = cp.getConfigProps();
		String select = cParam.getSelect();
		BLonConfigScope cfgScope = cParam.getScope();
		int iLmo = -1;

		// Object-scoped CPs name their LMO in the select; NV-scoped ones name an NV index whose
		// object index is looked up. A range or list select such as 0-3 is not numeric and yields
		// -1, as does any other scope.
		try {
			int iSelect = Integer.parseInt(select);
			if (cfgScope == BLonConfigScope.object) {
				iLmo = iSelect;
			} else if (cfgScope == BLonConfigScope.nv) {
				iLmo = getNVLmoIndex(dev, iSelect);
			}
		} catch (NumberFormatException e) {
		}
		return iLmo;
	}

	private boolean isIndexSelected(String sel, int index) {
		// Selects can be single value, sequential (i.e 0-3) or non-sequential (1.3.5)
		if (sel.indexOf('-') != -1) { // sequential
			String[] select = TextUtil.split(sel, '-');
			int imin = Integer.parseInt(select[0]), imax = imin;
			if (select.length == 2) {
				imax = Integer.parseInt(select[1]);
			}
			if (index >= imin && index <= imax) {
				return true;
			}
		} else if (sel.indexOf('.') != -1) { // non-sequential
			String[] select = TextUtil.split(sel, '.');
			for (int i = 0; i < select.length; i++) {
				if (Integer.parseInt(select[i]) == index) {
					return true;
				}
			}
		} else if (Integer.parseInt(sel) == index) { // single
			return true;
		}
		return false;
	}

	/**
	 * Collects the modify flags of a CP or NCI in a bit mask
	 * 
	 * @param dev
	 *            the lon device
	 * @param cpName
	 *            the CP or NCI name
	 * @param flags
	 *            the modify flags
	 * @return the bit mask
	 */
	private int getAllModifyFlags(BLonDevice dev, String cpName, BModifyFlags flags) {
		// Bit layout: 1 disabled, 2 offline, 4 const, 8 reset, 0x10 manufacturer only, 0x20 must
		// read from device; a disabled const CP gives 5. cpName is used only for the last bit,
		// which only BBcpLonDevice can set.
		int retFlags = 0;
		if (flags.isDisabled()) {
			retFlags |= 1;
		}
		if (flags.isOffline()) {
			retFlags |= 2;
		}
		if (flags.isConst()) {
			retFlags |= 4;
		}
		if (flags.isReset()) {
			retFlags |= 8;
		}
		if (flags.isMfgOnly()) {
			retFlags |= 0x10;
		}
		if (dev instanceof BBcpLonDevice && ((BBcpLonDevice) dev).isMustReadFromDevice(cpName)) {
			retFlags |= 0x20;
		}

		return retFlags;
	}

	private DrfPointer getDrfPointer(String propName, BLonDevice dev) {
		// Null for devices other than BBcpLonDevice; callers then fall back to the config index or
		// SNVT id with mode 0.
		DrfPointer drfP = null;
		if (dev instanceof BBcpLonDevice) {
			drfP = ((BBcpLonDevice) dev).getDrfPointer(propName);
		}
		return drfP;
	}

	/**
	 * Get the Configuration Parameters for the selected device/LMO
	 * 
	 * @param dev
	 *            the lon device
	 * @param lonParent
	 *            the parent node
	 * @param strDevice
	 *            path O Rd
	 * @param strParentType
	 *            the string for the parent type
	 * @param parentIndex
	 *            the parent index (0, 1, x for lmo, or folder depth for folder)
	 * @param nameCpNv
	 *            object with methods to format property names
	 * @param nvDefsOnly
	 *            True if only defaults, otherwise False
	 */
	private void getConfigProps(BLonDevice dev, Iconfigurable lonParent, String strDevice, String strParentType,
			int parentIndex, NameCpNv nameCpNv, boolean nvDefsOnly) {

		// V3-store devices are answered entirely by the encoder; an encoder failure reports zero
		// CPs instead of propagating.
		if (BBcpSupportLonworksDevice.useV3Store(dev)) {

			try {
				this.getV3Encoder(dev).getConfigProps(lonParent, strParentType, parentIndex, nvDefsOnly);
			} catch (BcpException e) {
				if (log.isLoggable(Level.FINE)) {
					e.printStackTrace();
				}
				lonParent.setCPs(new ConfigProps(0, m_bcpVersion));
			}
			return;
		}

		int ind = 1;

		// Definitions-only requests report no CPs, except for a free-programmable device's Object
		// LMO whose type text is 20100. That LMO gets six entries: placeholders dummy0 to dummy4
		// and, at index 5, the FpValidIOType CP with its current value.
		if (nvDefsOnly) {
			boolean freeProgLmo = false;
			if (dev.getType().is(BBcpFreeProg.TYPE) && strParentType.equals("Object")) {
				String[][] lmoDesc = BBcpLonDevice.getLmoDescriptions(dev);
				// FIXME, hard coded lmo type
				if (lmoDesc[parentIndex][1].equals("20100")) {
					// fill the first 5 entries with a dummy object
					log.fine("*** Free prog Lmo detected, CP 6 added ***");
					lonParent.setCPs(new ConfigProps(FPVALIDIOTYPE_CPINDEX, m_bcpVersion));
					for (int i = 0; i < FPVALIDIOTYPE_CPINDEX - 1; i++) {
						ConfigProp cp = lonParent.getCPs().getCP(i);

						cp.setName("dummy" + i);
						cp.setBcsName("dummy" + i);
					}

					// create an entry 5
					ConfigProp cp = lonParent.getCPs().getCP(FPVALIDIOTYPE_CPINDEX - 1);

					// learn the CP directly from the device component
					SlotCursor<?> cur = dev.getProperties();
					BConfigParameter configParameter = null;
					// Walks the device's CP properties and stops at the first whose name equals
					// FpValidIOType ignoring case.
					while (cur.next(BConfigParameter.class)) {
						configParameter = (BConfigParameter) cur.get();
						if (configParameter.getName().toLowerCase()
								.equals(FPVALIDIOTYPE_CPNAME.toLowerCase())) {
							break;
						}
					}

					// Value text and raw bytes come from the station image; no device read is
					// made.
					BLonData lonData = configParameter.getData();
					String outStr = getFields(dev, (BConfigParameter) lonData);
					cp.setValue(outStr);
					cp.setRawValue(lonData.toNetBytes());
					cp.setName(FPVALIDIOTYPE_CPNAME);
					cp.setBcsName(FPVALIDIOTYPE_CPNAME);
					freeProgLmo = true;
				}
			}
			if (!freeProgLmo) {
				lonParent.setCPs(new ConfigProps(0, m_bcpVersion));
			}

			return;
		}

		// Parent index -1 queries node-scoped NCIs; otherwise CPs whose configProps text contains
		// the parent type followed by a dot, such as Nv. for NV parents. The select filter below
		// then narrows rows to parentIndex.
		String search;
		// Find how many CPs on device or parent type.
		if (parentIndex == -1) {
			// search the node level nci's
			search = strDevice
					+ "|bql:select name,ncProps,nvConfigData,data from lonworks:NetworkConfig where configProps.scope='node'";
		} else { // search local configs for this device or parent type
			search = strDevice
					+ "|bql:select name,configProps,data from lonworks:ConfigParameter where configProps like '%"
					+ strParentType + ".%'";
		}
		log.fine("CP*******************************");
		log.fine("!BCE CPs for " + strParentType + ":" + parentIndex);
		BOrd ordSearch = BOrd.make(search);
		BITable<?> result = (BITable<?>) ordSearch.resolve().get();
		int ncntrows = 0;
		ColumnList cols = result.getColumns();
		// assume column 1 is the configProps
		TableCursor<?> c = result.cursor();
		// The first pass only counts rows whose select covers parentIndex, to size ConfigProps;
		// the second pass, on a new cursor, fills the same rows in the same order.
		while (c.next()) {
			// get all rows related the query
			BConfigProps configProps = (BConfigProps) c.row().cell(cols.get(1));
			if (isIndexSelected(configProps.getSelect(), parentIndex)) {
				ncntrows++;
			}
		}

		// Check if there are any CPs for this device or parent and iterate through them if so.
		if (ncntrows > 0) {

			// This will be needed for the number of CPs for ALL configs
			lonParent.setCPs(new ConfigProps(ncntrows, m_bcpVersion));
			c = result.cursor();
			int iCP = 0;
			while (c.next()) {
				// get all rows related the query
				BConfigProps configProps = (BConfigProps) c.row().cell(cols.get(1));
				if (isIndexSelected(configProps.getSelect(), parentIndex)) {
					int configIndex = configProps.getConfigIndex();

					ConfigProp cp = lonParent.getCPs().getCP(iCP++);

					// Get the name and format for this CP
					String propName = ((BString) c.row().cell(cols.get(0))).toString();
					// convert loads the name and format strings for this property into nameCpNv,
					// and the getters below read them, so it must run first for each CP.
					nameCpNv.convert((BLonComponent) dev.get(propName), propName, configIndex, m_metric);
					cp.setName(nameCpNv.getCpNVName());
					cp.setBcsName(nameCpNv.getBcsName());
					cp.setFormatName(nameCpNv.getFormatName());
					cp.setDefaultFormatName(nameCpNv.getDefaultFormatName());

					int flags = getAllModifyFlags(dev, propName, configProps.getModifyFlag());
					cp.setFlagsByte(flags);

					// A DRF pointer overrides type index and mode; without one the config index is
					// sent with mode 0.
					DrfPointer drfP = getDrfPointer(propName, dev);
					if (drfP == null) {
						cp.setTypeIndex(configProps.getConfigIndex());
						cp.setTypeMode(0);
					} else {
						cp.setTypeIndex(drfP.getIndex());
						cp.setTypeMode(drfP.getMode());
					}

					// Get the value and format
					BLonData lonData = (BLonData) c.row().cell(cols.get(2));
					String outStr = getFields(dev, (BConfigParameter) lonData);

					// Both the text and the raw network bytes are recorded, together with the CP
					// offset and its parent index.
					cp.setValue(outStr);
					cp.setRawValue(lonData.toNetBytes());
					cp.setOffset(configProps.getOffset());

					cp.setParentIndex(parentIndex);

					log.fine("\t!" + ind++ + "\t!Name : " + (((BString) c.row().cell(cols.get(0))).toString())
							+ "!\tIndex : " + configIndex + "\tValue = " + outStr);
				}
			}
		} else {
			lonParent.setCPs(new ConfigProps(0, m_bcpVersion));
		}
		log.fine("!BCE " + ncntrows + " CPs found in " + strParentType + ":" + parentIndex);
		log.fine("CP-------------------------------");

	}

	/**
	 * Get the Nvs for the selected device/LMO
	 * 
	 * @param dev
	 *            the lon device
	 * @param lonParent
	 *            the parent node
	 * @param strDevice
	 *            path O Rd
	 * @param strParentType
	 *            the string for the parent type
	 * @param parentIndex
	 *            the parent index (0, 1, x for lmo)
	 * @param nameCpNv
	 *            object used to format property names
	 * @param nvDefsOnly
	 *            True if only defaults, otherwise False
	 */
	private void getNetworkVars(BLonDevice dev, Ioperable lonParent, String strDevice, String strParentType,
			int parentIndex, NameCpNv nameCpNv, boolean nvDefsOnly) {
		// Same encoder delegation as for CPs; a failure reports zero NVs.
		if (BBcpSupportLonworksDevice.useV3Store(dev)) {

			try {
				this.getV3Encoder(dev).getNetworkVars(lonParent, strParentType, parentIndex, nvDefsOnly);
			} catch (BcpException e) {
				if (log.isLoggable(Level.FINE)) {
					e.printStackTrace();
				}
				lonParent.setNVs(new NetworkVars(0, m_bcpVersion));
			}
			return;
		}

		boolean deviceRead = true;

		String nvType = "NetworkVariable";
		// The local device's NVs are LocalNv components, so the BQL type and the type filter
		// switch to that name.
		if (dev instanceof BLocalLonDevice) {
			nvType = "LocalNv";
		}

		// Find how many Nvs on device or parent type.
		String search;
		// Node level (-1) selects NVs with object index -1; otherwise the nvProps text must
		// contain parentType:index followed by a dot, such as obj:3. for LMO 3.
		if (parentIndex == -1) {
			search = strDevice
					+ "|bql:select nvIndex,name,snvtType,byteLength,data,slotPath,nvProps.memberIndex,nvProps.objectIndex,nvConfigData.selector,nvConfigData.direction,nvProps.changeableType from lonworks:"
					+ nvType + " where nvProps.objectIndex=-1 and type like 'lonworks:" + nvType + "'";
		} else {
			search = strDevice
					+ "|bql:select nvIndex,name,snvtType,byteLength,data,slotPath,nvProps.memberIndex,nvProps.objectIndex,nvConfigData.selector,nvConfigData.direction,nvProps.changeableType from lonworks:"
					+ nvType + " where nvProps like '%" + strParentType + ":" + parentIndex
					+ ".%' and type like 'lonworks:" + nvType + "'";
		}
		log.fine("!NVS*******************************");
		log.fine("!BCE NVs for " + strParentType + ":" + parentIndex);
		BOrd ordSearch = BOrd.make(search);
		BITable<?> result = (BITable<?>) ordSearch.resolve().get();
		int ncntrows = 0;
		ColumnList cols;

		// The cursor runs once to count rows so NetworkVars can be allocated, then a second cursor
		// fills entries in order.
		TableCursor<?> countCursor = result.cursor();
		while (countCursor.next()) {
			ncntrows++;
		}

		// Check if any Nvs exist and process them if so.
		if (ncntrows > 0) {
			cols = result.getColumns();
			TableCursor<?> c = result.cursor();
			lonParent.setNVs(new NetworkVars(ncntrows, m_bcpVersion));
			int iNV = 0;
			while (c.next()) {
				log.fine("NV*******************************");
				NetworkVar nv = lonParent.getNVs().getNV(iNV++);
				// Each NV carries its own CPs, fetched with parent type Nv and its NV index before
				// the NV's own fields are set.
				int nvIndex = ((BInteger) c.row().cell(cols.get(0))).getInt();

				// Get all the properties for the NV from the device/LMO.
				this.getConfigProps(dev, nv, strDevice, "Nv", nvIndex, nameCpNv, nvDefsOnly);

				nv.setIndex(nvIndex);

				// Columns follow the select list: 0 nvIndex, 1 name, 2 snvtType, 3 byteLength, 4
				// data, 5 slotPath, 6 memberIndex, 7 objectIndex, 8 selector, 9 direction, 10
				// changeableType.
				nv.setLength(((BInteger) c.row().cell(cols.get(3))).getInt());

				// Get the name and format for this NV
				String propName = ((BString) c.row().cell(cols.get(1))).toString();

				// Config index -1 is passed because an NV has none; the session's metric flag
				// drives the name conversion.
				nameCpNv.convert((BLonComponent) dev.get(propName), propName, -1, this.isMetric());

				nv.setName(nameCpNv.getCpNVName());
				DrfPointer drfP = getDrfPointer(propName, dev);
				// With a DRF pointer the SNVT id and scope come from it and a maximum length is
				// also set; otherwise the SNVT type column is used with scope 0.
				if (drfP == null) {
					nv.setSnvtId(((BInteger) c.row().cell(cols.get(2))).getInt());
					nv.setSnvtScope(0);
				} else {
					nv.setSnvtId(drfP.getIndex());
					nv.setSnvtScope(drfP.getMode());
					nv.setMaxLength(drfP.getMaxLength());
				}
				nv.setMemberIndex(((BInteger) c.row().cell(cols.get(6))).getInt());
				nv.setObjectIndex(((BInteger) c.row().cell(cols.get(7))).getInt());
				nv.setSelector(((BInteger) c.row().cell(cols.get(8))).getInt());
				nv.setDirection(((BLonNvDirection) c.row().cell(cols.get(9))).getOrdinal());
				nv.setChangeableType(((BBoolean) c.row().cell(cols.get(10))).getOrdinal());
				nv.setTemplateLenght(100);

				// Get the value from the station image
				BObject selectedObj = (BObject) c.row().cell(cols.get(4));
				// Value text and raw bytes are filled only for full requests and only when the
				// data cell is a lonworks NetworkVariable; otherwise the value is empty.
				if (!nvDefsOnly
						&& (selectedObj.getType().getTypeName().equals("NetworkVariable") && selectedObj.getType()
								.getModule().getModuleName().equals("lonworks"))) {
					String outStr = getFields(dev, (BNetworkVariable) selectedObj);
					nv.setValue(outStr);
					BLonData lonData = (BLonData) c.row().cell(cols.get(4));
					nv.setRawValue(lonData.toNetBytes());
					log.fine("\t!Name : " + (((BString) c.row().cell(cols.get(1))).toString()) + "\t!!Snvt Id : "
							+ (((BInteger) c.row().cell(cols.get(2))).getInt()) + "\tValue = " + outStr);
				} else {
					nv.setValue("");
				}

				log.fine("NV-------------------------------");
			}
		} else {
			lonParent.setNVs(new NetworkVars(ncntrows, m_bcpVersion));
		}

		log.fine("!BCE " + ncntrows + " NVs found in " + strParentType + ":" + parentIndex + ", "
				+ (deviceRead ? "All values read from device" : "Some values read from station image"));
		log.fine("!NVS-------------------------------");

	}

	/**
	 * Process the Ncis and add to TX packet.
	 * 
	 * @param dev
	 *            the device
	 * @param lonParent
	 *            the parent
	 * @param strDevice
	 *            device ord path
	 * @param strParentType
	 *            parent type desc
	 * @param parentIndex
	 *            if lmo parent, the lmo index
	 * @param nameCpNv
	 *            object to get formatted names
	 */
	private void getNCIs(BLonDevice dev, Ioperable lonParent, String strDevice, String strParentType, int parentIndex,
			NameCpNv nameCpNv, boolean nvDefsOnly) {
		// Same encoder delegation; a failure reports zero NCIs.
		if (BBcpSupportLonworksDevice.useV3Store(dev)) {

			try {
				this.getV3Encoder(dev).getNCIs(lonParent, strParentType, parentIndex, nvDefsOnly);
			} catch (BcpException e) {
				if (log.isLoggable(Level.FINE)) {
					e.printStackTrace();
				}
				lonParent.setNcis(new NetworkNcis(0, m_bcpVersion));
			}
			return;
		}

		List<BNetworkConfig> networkConfigs = new ArrayList<BNetworkConfig>();

		log.fine("!NCIs*******************************");
		log.fine("!BCE Ncis for " + strParentType + ":" + parentIndex);

		// Walks the device's NV array instead of querying: Node-scope NCIs are kept only at node
		// level (-1), others when their scope text equals the parent type and their select covers
		// parentIndex. Null entries are skipped.
		BINetworkVariable[] nvs = dev.getNetworkVariables();
		for (int i = 0; i < nvs.length; i++) {
			BINetworkVariable nv = nvs[i];
			if (nv != null) {
				if (nv.isNetworkConfig()) {
					BNetworkConfig networkConfig = (BNetworkConfig) nv;
					BNcProps ncProps = networkConfig.getNcProps();
					String scope = ncProps.getScope().toString();
					if (scope.equals("Node")) {
						if (parentIndex == -1) {
							networkConfigs.add(networkConfig);
						}
					} else if (scope.equals(strParentType)
							&& isIndexSelected(ncProps.getSelect(), parentIndex)) {
						networkConfigs.add(networkConfig);
					}
				}
			}
		}

		int nrows = networkConfigs.size();
		// Check if device has any NCIs.
		if (nrows > 0) {
			lonParent.setNcis(new NetworkNcis(nrows, m_bcpVersion));

			for (int i = 0; i < nrows; i++) {
				NetworkNci nci = lonParent.getNcis().getNci(i);
				BNetworkConfig networkConfig = networkConfigs.get(i);

				// Get all the properties for the from the device/LMO.
				BNcProps ncProps = networkConfig.getNcProps();
				BNvConfigData cfgData = networkConfig.getNvConfigData();

				// Get the name and format for this NV
				String name = networkConfig.getName();
				// Definitions-only requests pass config index -1 to convert.
				int configIndex = -1;
				if (!nvDefsOnly) {
					configIndex = ncProps.getConfigIndex();
				}
				nameCpNv.convert((BLonComponent) dev.get(name), name, configIndex, this.isMetric());
				// Set NCI name
				nci.setName(nameCpNv.getCpNVName());
				nci.setBcsName(nameCpNv.getBcsName());
				nci.setFormatName(nameCpNv.getFormatName());
				nci.setDefaultFormatName(nameCpNv.getDefaultFormatName());

				nci.setIndex(ncProps.getNvIndex());
				nci.setSnvtId(ncProps.getSnvtType());

				nci.setScope(ncProps.getScope().getOrdinal());
				nci.setParentIndex(parentIndex);

				// The select is sent only when it is a plain number; an empty, range or list
				// select leaves it unset.
				if (!ncProps.getSelect().equals("")) {
					try {
						nci.setSelect(Integer.parseInt(ncProps.getSelect()));
					} catch (NumberFormatException e) {
						/*
						 * a non numeric select is not set
						 */
					}
				}

				nci.setSelector(cfgData.getSelector());

				int flags = getAllModifyFlags(dev, name, ncProps.getModifyFlag());
				nci.setFlagsByte(flags);

				// Without a DRF pointer type index and mode are 0 and object and member index -1;
				// with one they come from the pointer, tying the NCI to an LMO member.
				DrfPointer drfP = getDrfPointer(name, dev);
				if (drfP == null) {
					nci.setTypeIndex(0);
					nci.setTypeMode(0);
					nci.setObjectIndex(-1);
					nci.setMemberIndex(-1);
				} else {
					nci.setTypeIndex(drfP.getIndex());
					nci.setTypeMode(drfP.getMode());
					nci.setObjectIndex(drfP.getLmoObjectIndex());
					nci.setMemberIndex(drfP.getLmoMemberIndex());
				}

				// Try to get the value and format for this NV
				BObject selectedObj = networkConfig.getData();
				// As for NVs, the value is filled only for full requests whose data is a lonworks
				// NetworkConfig.
				if (!nvDefsOnly
						&& (selectedObj.getType().getTypeName().equals("NetworkConfig") && selectedObj.getType()
								.getModule().getModuleName().equals("lonworks"))) {
					String outStr = getFields(dev, (BNetworkConfig) selectedObj);
					nci.setValue(outStr);

					log.fine("\t!Name : " + (name) + "\t!!Snvt Id : " + (ncProps.getSnvtType()) + "\tValue = "
							+ outStr);
				} else {
					nci.setValue("");
				}
				log.fine("NCI-------------------------------");
			}
		} else {
			lonParent.setNcis(new NetworkNcis(nrows, m_bcpVersion));
		}
		log.fine("!BCE " + nrows + " Ncis found in " + strParentType + ":" + parentIndex);
		log.fine("!NCIs-------------------------------");

	}

	/**
	 * convert a bcp enum string to the native lonworks tag
	 * 
	 * @param strBcp
	 *            like FEEDBACK_RING in BCP
	 * @return like feedbackRing
	 */
	private String formatEnumBcpToNative(String strBcp) {
		String str = "";
		// Lowercases, splits on '_' and camel-cases the parts: FEEDBACK_RING becomes feedbackRing.
		// A first part of true, false or null is capitalized too, so NULL becomes Null.
		String[] subStrings = TextUtil.split(strBcp.toLowerCase(), '_');
		for (int i = 0; i < subStrings.length; i++) {
			if ((i <= 0) && !subStrings[i].equals("false") && !subStrings[i].equals("true")
					&& !subStrings[i].equals("null")) {
				str = str + subStrings[i];
			} else {
				String sstr = TextUtil.capitalize(subStrings[i]);
				str = str + sstr;
			}
		}

		// Capitalize the char following digits in enum string (i.e., _4hz)
		boolean numberDetect = false;
		char[] c = str.toCharArray();
		// Any letter right after a digit is uppercased, so FREQ_4HZ goes from freq4hz to freq4Hz.
		for (int i = 0; i < str.length(); i++) {
			if (c[i] >= '0' && c[i] <= '9') {
				numberDetect = true;
			} else if (numberDetect) {
				numberDetect = false;
				c[i] = TextUtil.toUpperCase(c[i]);
			}
		}
		return new String(c);
	}

	/**
	 * convert lon word string contained in enum to a string suitable for bcp
	 * 
	 * @param strNative
	 *            like feedbackRing in lon word
	 * @return like FEEDBACK_RING
	 */
	private String formatEnumNativeToBcp(String strNative) {
		StringBuffer strBuf = new StringBuffer(strNative);
		int len = strBuf.length();

		/*
		 * special spellings for the 0-10V and 4-20mA tags
		 */
		if (strNative.equals("voltage010V")) {
			return "VOLTAGE_0_10V";
		} else if (strNative.equals("miliamps420Ma")) {
			return "MILIAMPS_4_20MA";
		}

		// find where to separate from upper case char, but not first one
		for (int i = 0; i < len; i++) {
			// Each uppercase letter after the first character gets an underscore before it; i and
			// len step past the insertion so the same letter is not handled twice.
			if (i > 0) {
				char c = strBuf.charAt(i);
				if ('A' <= c && c <= 'Z') {
					strBuf.insert(i, '_');
					i++;
					len++;
				}
			}
		}
		// find where to separate from digit trigger
		boolean parsingNumber = false;
		// Only a trailing run of digits is split off: speed10 becomes speed_10, while digits
		// inside the name stay attached.
		for (int i = len - 1; i >= 0; i--) {
			char c = strBuf.charAt(i);
			if ('0' <= c && c <= '9') {
				parsingNumber = true;
				continue;
			} else {
				if (parsingNumber) {
					strBuf.insert(i + 1, '_');
				}
				break;
			}
		}

		String str;
		// set the case
		str = TextUtil.toUpperCase(strBuf.substring(0));
		return str;
	}

	/** return target designated by a file string */
	private OrdTarget findOrdTargetFromBqlSlotPath(BString str) {
		// Prefixes station:| to the slot path text from a BQL row so it resolves as an absolute
		// ord.
		String ordPath = "station:|" + str.toString();
		BOrd ord = BOrd.make(ordPath);
		OrdTarget ordTarget = ord.resolve();
		return ordTarget;
	}

	/** return the bql embedded ord based component */
	private BLonComponent findComponent(String search) {
		log.fine("BCE searching Lon component : " + search);

		BOrd ordSearch = BOrd.make(search);
		BITable<?> result = (BITable<?>) ordSearch.resolve().get();

		// Only the first row's first column is used, so a query matching several components
		// returns the first. An empty result or a non-string cell is rethrown as
		// ClassCastException, which callers treat as not found.
		Column pathColumn = result.getColumns().get(0);
		TableCursor<?> cursor = result.cursor();
		BString str = null;
		try {
			cursor.next();
			str = (BString) cursor.row().cell(pathColumn);
		} catch (Exception e) {
			throw new ClassCastException();
		}

		OrdTarget ordTarget = findOrdTargetFromBqlSlotPath(str);
		BLonComponent comp = (BLonComponent) ordTarget.get();
		return comp;
	}

	/**
	 * Find a Network Variable for the current device or LMO
	 * 
	 * @param strDevice
	 *            the name of the device as per BCP protocol etc DO1
	 * @param objectIndex
	 *            LMO index
	 * @param memberIndex
	 *            index of the member within an lmo
	 * @return the found freshly nv object
	 */
	private BLonComponent findNvObject(String strDevice, int objectIndex, int memberIndex) {
		log.fine("BCE findNV " + strDevice + ", obj index = " + objectIndex + "  member index=" + memberIndex);
		// Matches by LMO object and member index among lonworks NetworkVariable components only.
		String search = strDevice
				+ "|bql:select slotPath from lonworks:LonComponent where nvProps.objectIndex = " + objectIndex
				+ " and nvProps.memberIndex = " + memberIndex
				+ " and (type like 'lonworks:NetworkVariable')";
		return findComponent(search);
	}

	/**
	 * Find a Network Variable for the current device or LMO using index
	 * 
	 * @param strDevice
	 *            the name of the device as per BCP protocol etc DO1
	 * @param nvIndex
	 *            Nv index
	 * @return the found freshly nv object
	 */
	private BLonComponent findNvNciObject(String strDevice, int nvIndex) {
		log.fine("BCE findNV " + strDevice + ", nv index = " + nvIndex);
		// Index lookup spans NVs, NCIs, local NVs and bcsv3 NCIs, so one index can address any of
		// the four kinds.
		String search = strDevice + "|bql:select slotPath from lonworks:LonComponent where nvIndex = " + nvIndex
				+ " and (type like 'lonworks:NetworkVariable' or type like 'lonworks:NetworkConfig' or type like 'lonworks:LocalNv' or type like 'bcsv3:BcpNetworkConfig')";
		return findComponent(search);
	}

	/**
	 * Find a Network Variable for the given device using name
	 * 
	 * @param dev
	 *            the lon device
	 * @param nvName
	 *            the name of the nv to find
	 * @return the found freshly nv object
	 */
	private BNetworkVariable findNvObject(BLonDevice dev, String nvName) {
		// Matches the slot name exactly among lonworks NetworkVariable components.
		String strDevice = getDevicePath(dev);
		log.fine("BCE findNV " + strDevice + ", nv name = " + nvName);
		String search = strDevice + "|bql:select slotPath from lonworks:NetworkVariable where name = '"
				+ nvName + "'";
		return (BNetworkVariable) findComponent(search);
	}

	/**
	 * Find a Config Parameter for the given device
	 * 
	 * @param dev
	 *            the lon device
	 * @param cpName
	 *            the name of the cp to find
	 * @return the configuration property
	 */
	private BConfigParameter findCpObject(BLonDevice dev, String cpName) {
		// V3-store devices ask the encoder; a miss or an encoder failure becomes
		// ClassCastException, as with findComponent, so getValueCp and setValueCp fall back to the
		// NCI.
		if (BBcpSupportLonworksDevice.useV3Store(dev)) {
			BConfigParameter cp = null;
			try {
				cp = this.getV3Encoder(dev).findCpObject(dev, cpName);
			} catch (Exception e) {
			}
			if (cp == null) {
				// not found: as findComponent, so that callers fall back to the NCI
				throw new ClassCastException();
			}
			return cp;
		}
		String strDevice = getDevicePath(dev);
		log.fine("BCE findCP " + strDevice + ", cp name = " + cpName);
		String search = strDevice + "|bql:select slotPath from lonworks:ConfigParameter where name = '"
				+ cpName + "'";
		return (BConfigParameter) findComponent(search);
	}

	/**
	 * Find a Network Configuration Input for the given device
	 * 
	 * @param dev
	 *            the lon device
	 * @param ncName
	 *            the name of the NCI to find
	 * @return the found NCI
	 */
	private BNetworkConfig findNciObject(BLonDevice dev, String ncName) {
		// For V3-store devices any failure returns null rather than throwing.
		if (BBcpSupportLonworksDevice.useV3Store(dev)) {
			try {
				return this.getV3Encoder(dev).findNciObject(dev, ncName);
			} catch (Exception e) {
				return null;
			}
		}
		String strDevice = getDevicePath(dev);
		log.fine("BCE findNci " + strDevice + ", nci name = " + ncName);
		String search = strDevice + "|bql:select slotPath from lonworks:NetworkConfig where name = '"
				+ ncName + "'";
		return (BNetworkConfig) findComponent(search);
	}

	/**
	 * Performs a final convert from native to display value for facets passed in from the caller.
	 * 
	 * @param value
	 *            the value to convert
	 * @param context
	 *            context with facets, or null
	 * @param currentUnits
	 *            unit conversion to use if none in context
	 * @return the display string
	 */
	public String toStringConverted(double value, Context context, BUnitConversion currentUnits) {
		// Defaults are one decimal, base 10 and the caller's conversion; the precision, units,
		// radix and unitConversion facets of context override them.
		int prec = 1;
		BUnit units = null;
		int radix = 10;
		int convert = currentUnits.getOrdinal();
		if (context != null) {
			BNumber precFacet = (BNumber) context.getFacet("precision");
			if (precFacet != null) {
				prec = precFacet.getInt();
			}

			units = (BUnit) context.getFacet("units");
			if (units != null && units.isNull()) {
				units = null;
			}

			BNumber radixFacet = (BNumber) context.getFacet("radix");
			if (radixFacet != null) {
				radix = radixFacet.getInt();
			}

			convert = context.getFacets().geti("unitConversion", convert);
		}

		// Conversion needs both a unit and a conversion ordinal other than 0, and the value
		// changes only when the conversion picks a different unit.
		if (convert != 0 && units != null) {

			BUnit desired = units;
			BUnitConversion c = BUnitConversion.make(convert);
			desired = c.getDesiredUnit(units);

			if (desired != units) {
				value = units.convertTo(desired, value);
				units = desired;
				// Inches of water are rounded to two decimals and shown with two, so 1.23456
				// becomes 1.23.
				if (desired.getUnitName().equals("inches of water")) {
					value = (double) Math.round(value * (double) 100) / (double) 100; // 2 decimals
					prec = 2;
				}
			}
		}

		String s;
		if (radix != 10) {
			// A non-decimal radix prints the truncated integer: 255.7 in radix 16 gives ff.
			s = Integer.toString((int) value, radix);
		} else {
			if (value == Double.POSITIVE_INFINITY) {
				s = "+inf";
			} else if (value == Double.NEGATIVE_INFINITY) {
				s = "-inf";
			} else if (Double.isNaN(value)) {
				s = "nan";
			} else {
				// A comma decimal separator from the default locale is turned into a dot, so 21,5
				// goes out as 21.5.
				s = getFormatter(prec).format(value).replace(',', '.');
			}
		}

		// At precision 0 the pattern has no decimal part; the replace removes any .0 that remains.
		if (prec == 0) {
			s = TextUtil.replace(s, ".0", "");
		}

		return s;
	}

	/**
	 * Get number formatter for specified precision.
	 */
	static synchronized DecimalFormat getFormatter(int precision) {
		// The pattern is #0 plus a dot and one zero per decimal, #0.00 for 2. Formats are cached
		// per precision under the class lock, and a clone is handed out because DecimalFormat
		// instances are not thread-safe.
		DecimalFormat formatter = (DecimalFormat) formatters.get(precision);
		if (formatter == null) {
			StringBuffer pattern = new StringBuffer(16);
			pattern.append("#0");
			if (precision > 0) {
				pattern.append('.');
				for (int i = 0; i < precision; ++i)
					pattern.append('0');
			}
			formatter = new DecimalFormat(pattern.toString());
			formatters.put(precision, formatter);
		}
		return (DecimalFormat) formatter.clone();
	}

	// Cache of number formatters
	private static IntHashMap formatters = new IntHashMap();

	/**
	 * Set all the fields in a Network Variable or Configuration Parameter to the new value found in "values".
	 * 
	 * @param nv_cp
	 *            The Object to set
	 * @param values
	 *            Array of String values to be renterpreted into the internal format for the object
	 */
	private void setFields(BLonDevice dev, BLonComponent nv_cp, String[] values) throws IOException {
		SlotCursor<?> cursor = nv_cp.getProperties();
		int iElem = 0;
		int iValue = 0;
		String propNameString = null;
		String propNameArray = null;
		int iFirstText = 0; // the token where the string or array value starts
		try {
			// Changes go into a copy of the data, applied in a single updateData call at the end;
			// on failure the component keeps its old data.
			BLonData ld = nv_cp.copyData();

			BBcpLonDevice bcpDevice = null;
			boolean isFormatted = false;
			// For BBcpLonDevice, a formatted CP that the device marks as not writable is skipped
			// silently.
			if (dev instanceof BBcpLonDevice) {
				bcpDevice = (BBcpLonDevice) dev;
				isFormatted = bcpDevice.isCpFormat(nv_cp.getName());
				{
					if (isFormatted && !bcpDevice.isWrittable(nv_cp.getName())) {
						return;
					}
				}

			}
			log.fine("isFormatted : " + isFormatted);

			// Only lonworks-module properties other than the NvProps, NvConfigData, ConfigProps
			// and NcProps groups hold value fields, and each takes the next token in property
			// order.
			while (cursor.nextObject()) {
				Property prop = cursor.property();
				Type type = prop.getType();
				if (type.getModule().getModuleName().equals("lonworks")) {
					String typeName = type.getTypeName();
					if (!typeName.equals("NvProps") && !typeName.equals("NvConfigData")
							&& !typeName.equals("ConfigProps") && !typeName.equals("NcProps")) {
						String propName = prop.getName();
						/*
						 * String and array are only accepted as single element
						 */
						if ((propNameString != null) && (iElem > 0)) {
							throw new Exception("String in multiple field CP not supported for setting");
						}
						if ((propNameArray != null) && (iElem > 0)) {
							throw new Exception("Array in multiple field CP not supported for setting");
						}
						String strElem = values[iValue++];
						log.fine(
								"strElem(" + iValue
										+ ") = "
										+ strElem);
						if (typeName.equals("LonBoolean")) {
							boolean val;
							// "1" or any case of "true" gives true; everything else gives false.
							if (strElem.trim().equals("1")) {
								val = true;
							} else {
								val = Boolean.parseBoolean(strElem);
							}
							ld.setLonBoolean(propName, val, null);
						} else if (typeName.equals("LonByteArray")) {
							propNameArray = propName;
							// A byte array takes every token from this one on; iValue jumps to the
							// end so the count check below passes.
							iFirstText = iValue - 1;
							iValue = values.length; // USE ALL ELEMENTS FOR ARRAY
						} else if (typeName.equals("LonEnum")) {
							log.fine("BCE Setting LonEnum, property=" + propName + "  value =" + strElem);
							String nativeStr = "";
							// Device-specific formatting may replace the text and may also ask for
							// the generic BCP-to-native spelling on top.
							if (isFormatted) {

								FormattedField ffield = bcpDevice.formatValueWrite(nv_cp.getName(), propName, strElem);
								if (ffield.isDoneSpecificFormat()) {
									nativeStr = ffield.getVal();
								} else {
									nativeStr = strElem;
								}
								if (ffield.isExecuteGenericFormat()) {
									nativeStr = formatEnumBcpToNative(nativeStr);
								}
							} else {
								BEnum enumVal = ((BLonEnum) nv_cp.get(prop)).getEnum();
								// Enums with a stateOff tag travel as ordinals, so the token is an
								// index into the range; others are converted from BCP spelling,
								// FEEDBACK_RING to feedbackRing.
								boolean isSnvtSwitch = enumVal.getRange().isTag("stateOff");
								if (isSnvtSwitch) {
									log.fine("Snvt_switch");
									nativeStr = enumVal.getRange().getTag(Integer.parseInt(strElem));
								} else {
									nativeStr = formatEnumBcpToNative(strElem);
								}
							}

							/* Use enum from range */
							BEnum oldEnum = ld.getLonEnum(propName, null);

							log.fine("Final enum value = " + nativeStr);

							// The new enum is taken from the range of the value already in the
							// copy, so the tag must belong to that range.
							BEnum newEnum = oldEnum.getRange().get(nativeStr);
							ld.setLonEnum(propName, newEnum, null);
						} else if (typeName.equals("LonFloat")) {
							String str = "";

							log.fine("BCE Setting LonFloat, property=" + propName + "  value =" + strElem);
							Double dval;
							if (isFormatted) {
								str = bcpDevice.formatValueWrite(nv_cp.getName(), propName, strElem).getVal();
								dval = new Double(str);
							} else {
								dval = new Double(strElem);
							}

							// In English mode the token is in English units: the facets are
							// rebuilt with the English unit and toStringConverted with metric
							// conversion turns the number back into a metric unit, rounded by the
							// precision facet.
							if (!m_serverUpdates.isMetric()) {

								BFacets f = prop.getFacets();
								BUnit localUnits = (BUnit) f.getFacet("units");
								if (localUnits != null && !localUnits.isNull()) {

									BUnitConversion c = BUnitConversion.english;
									BUnit bcsUnits = c.getDesiredUnit(localUnits);

									BFacets bcsUnitFacets = BFacets.make(f, "units", bcsUnits);
									BFacets bcsFacets = BFacets.make(f, bcsUnitFacets);
									BUnitConversion unitConversion = BUnitConversion.metric;

									str = this.toStringConverted(dval, bcsFacets, unitConversion);
									dval = new Double(str);
								}
							}

							ld.setLonFloat(propName, dval.floatValue(), null);
						} else if (typeName.equals("LonInteger")) {

							if (isFormatted) {
								strElem = bcpDevice.formatValueWrite(nv_cp.getName(), propName, strElem).getVal();
							}
							ld.setLonInt(propName, Integer.parseInt(strElem), null);
						} else if (typeName.equals("LonLong")) {
							ld.setLonInt(propName, Integer.parseInt(strElem), null);
						} else if (typeName.equals("LonSimple")) {

							throw new Exception("Type LonSimple not supported");
						} else if (typeName.equals("LonString")) {
							/* MUST BE LAST ELEMENT */
							propNameString = propName;
							iFirstText = iValue - 1;
							iValue = values.length; // USE ALL ELEMENTS FOR STRING
						} else {
							throw new Exception("Type unknown");
						}
						iElem++;
					}
				}
			}
			// The token count must match exactly; a two-field CP given three tokens fails here.
			if (iValue != values.length) {
				throw new Exception("Number of elements do not match, received:" + values.length + "  expected:"
						+ iValue);
			}

			// Test for string and array
			if (propNameString != null) {

				String strVal = TextUtil.join(stripFirstArgs(values, iFirstText), ' ');
				// A lone form feed encodes an empty string, mirroring what getFields sends.
				if (strVal.equals("\f")) {
					strVal = "";
				}

				else if (isFormatted) {
					strVal = bcpDevice.formatValueWrite(nv_cp.getName(), propNameString, strVal).getVal();
				}

				log.fine("BCE setting string cp " + nv_cp.getName() + ", " + strVal);
				ld.setLonString(propNameString, strVal, null);
			} else if (propNameArray != null) {
				String strArray = TextUtil.join(stripFirstArgs(values, iFirstText), ' ').trim();

				if (isFormatted) {
					strArray = bcpDevice.formatValueWrite(nv_cp.getName(), propNameArray, strArray).getVal();
				}

				log.fine("BCE setting array cp " + nv_cp.getName() + ",  Array = " + strArray);
				// The joined, trimmed text is parsed into bytes by BLonByteArray.makeFromString.
				ld.set(propNameArray, BLonByteArray.DEFAULT.makeFromString(strArray));
			}

			// For an unreachable device a CP marks its device stale before the update; the
			// reachability flag is passed on to updateData.
			boolean deviceReachable = isDeviceReachable(nv_cp);
			if (!deviceReachable && (nv_cp instanceof BConfigParameter)) {
				this.setSync(nv_cp.getDevice(), false);
			}
			nv_cp.updateData(ld, deviceReachable);
		} catch (Exception e) {
			// Any failure marks a CP's device stale and surfaces as an IOException without a
			// message.
			if (nv_cp instanceof BConfigParameter) {
				this.setSync(nv_cp, false);
			}
			e.printStackTrace();
			throw new IOException();
		}
	}

	/**
	 * Scan all the components in the device for the matching NV index. Return with the LMO index for that NV.
	 * 
	 * @param dev
	 *            The implied device
	 * @param nvIndex
	 *            The implied NV index
	 * @return int The LMO index
	 */
	private int getNVLmoIndex(BLonDevice dev, int nvIndex) {

		// V3-store devices answer from the encoder's NV data; others scan child components for the
		// NV with this index. -1 means not found.
		if (BBcpSupportLonworksDevice.useV3Store(dev)) {
			try {
				return this.getV3Encoder(dev).findNvData(nvIndex).getObjectIndex();
			} catch (BcpException e) {
				return -1;
			}
		}

		SlotCursor<?> scur = dev.getSlots();
		while (scur.nextComponent()) {
			BValue comp = dev.get(scur.property());
			if (comp instanceof BNetworkVariable) {
				BNetworkVariable nv = (BNetworkVariable) comp;
				BNvProps nvProps = nv.getNvProps();
				if (nvIndex == nvProps.getNvIndex()) {
					return nvProps.getObjectIndex();
				}
			}
		}
		return -1; // not found
	}

	/**
	 * @param dev
	 *            Lonworks device
	 * @param nci_cp
	 *            Network configuration input of CP to fill
	 * @param bbuf
	 *            accumulator for result
	 * @param lmoIndex
	 *            matching lmo index, 1000 for all lmos, -1 for node level configurations
	 * @param extractRaw
	 *            do raw extraction
	 * @param nameCpNv
	 *            name formatter
	 */
	public void getConfigValue(BLonDevice dev, BLonComponent nci_cp, ByteBuffer bbuf, int lmoIndex, boolean extractRaw,
			NameCpNv nameCpNv) {
		/** get the ncp config, can be nci or cp */
		int configIndex;
		BLonConfigScope cfgScope;
		String selectRange;

		// CPs that BBcpLonDevice flags as must-read are refreshed from the device before encoding.
		if (dev instanceof BBcpLonDevice) {
			if (((BBcpLonDevice) dev).isMustReadFromDevice(nci_cp.getName())) {
				nci_cp.forceRead();
			}
		}

		if (nci_cp.isNetworkConfig()) {
			BNcProps cParam = ((BNetworkConfig) nci_cp).getNcProps();
			configIndex = cParam.getConfigIndex();
			cfgScope = cParam.getScope();
			selectRange = cParam.getSelect();
		} else {
			BConfigProps cParam = ((BConfigParameter) nci_cp).getConfigProps();
			configIndex = cParam.getConfigIndex();
			cfgScope = cParam.getScope();
			selectRange = cParam.getSelect();
		}

		int scope = cfgScope.getOrdinal();
		String propName = nci_cp.getName();

		// For BBcpLonworksDevice the encoder maps the slot name to the protocol name, using the NV
		// index for NCIs and modify flags plus offset for CPs; on failure the slot name is kept.
		if (dev.getType().is(BBcpLonworksDevice.TYPE)) {
			try {
				LonDeviceTemplateV3Encoder encoder = this.getV3Encoder(dev);

				if (nci_cp.isNetworkConfig()) {
					propName = encoder.getBcsNciName(propName, ((BNetworkConfig) nci_cp).getNvIndex());
				} else {
					BConfigParameter cp = (BConfigParameter) nci_cp;
					propName = encoder.getBcsCpName(propName, cp.getConfigProps().getModifyFlag(), cp.getConfigProps()
							.getOffset());
				}
			} catch (BcpException e) {
				e.printStackTrace();
			}
		}
		nameCpNv.convert(nci_cp, propName, configIndex, this.isMetric());

		String name = nameCpNv.getCpNVName();
		int selMin = 0;
		int selMax = 0;
		boolean sequential = false;
		String[] select = new String[] { "-1" };
		// The select text becomes an iteration: -1 gives one pass with i = -1; 2-5 gives i = 2 to
		// 5; 1.3.5 iterates positions 0 to 2 giving i = 1, 3, 5; a single 4 gives i = 4.
		if (selectRange.equals("-1")) {
			selMin = 0;
			selMax = 0;
		} else {
			select = TextUtil.split(selectRange, '-');
			sequential = true;
			if (select.length == 2) {
				selMin = Integer.parseInt(select[0]);
				selMax = Integer.parseInt(select[1]);
			} else {
				select = TextUtil.split(selectRange, '.');
				if (select.length > 1) {
					sequential = false;
					selMin = 0;
					selMax = select.length - 1;
				} else {
					selMin = selMax = Integer.parseInt(select[0]);
				}
			}
		}

		for (int iter = selMin; iter <= selMax; iter++) {
			boolean inLmo = false;
			int pos5 = 0;
			int i;
			if (sequential) {
				i = iter;
			} else {
				i = Integer.parseInt(select[iter]);
			}
			// inLmo is true if:
			// 1. we are getting data for ALL lmos (lmoIndex==1000),
			// or 2. the current lmoIndex matches the nci select
			if (lmoIndex == 1000) {
				inLmo = true;
			} else {
				if (cfgScope == BLonConfigScope.object) { // it's an LMO config
					if (lmoIndex == i) {
						inLmo = true;
					}
				} else if (cfgScope == BLonConfigScope.nv) { // nv or node config
					if (lmoIndex == getNVLmoIndex(dev, i)) {
						inLmo = true;
					}
				} else if (cfgScope == BLonConfigScope.node || i == -1) { // node level config
					if (lmoIndex == -1) { // we're getting all node data
						inLmo = true;
					}
				}
			}
			// If we are not getting all LMOs or if the LMO index matches get the CP data.
			if (inLmo) {
				log.fine("CP: " + name + " Select: " + scope + "," + i);

				// Write header bit
				bbuf.writeShort(scope);
				bbuf.writeShort(i);
				int pos1 = bbuf.getLength();
				bbuf.writeInt(0);
				bbuf.writeShort(0);

				// write name
				int pos2 = bbuf.getLength();
				bbuf.writeBytes(name);

				// get value bits
				int pos3 = bbuf.getLength();
				getFields(dev, nci_cp, bbuf);

				// get raw data
				int pos4 = bbuf.getLength();
				if (extractRaw) {
					bbuf.write(nci_cp.toNetBytes());
				}
				pos5 = bbuf.getLength();

				// Update lengths in packet.
				byte[] buf = bbuf.getBytes();
				// The placeholders are patched low byte first with the lengths of name, value and
				// raw parts; name Foo, value 12.5 and 2 raw bytes give 03 00 04 00 02 00.
				int v = pos3 - pos2;
				buf[pos1++] = (byte) ((v >>> 0) & 0xff);
				buf[pos1++] = (byte) ((v >>> 8) & 0xff);
				v = pos4 - pos3;
				buf[pos1++] = (byte) ((v >>> 0) & 0xff);
				buf[pos1++] = (byte) ((v >>> 8) & 0xff);
				v = pos5 - pos4;
				buf[pos1++] = (byte) ((v >>> 0) & 0xff);
				buf[pos1++] = (byte) ((v >>> 8) & 0xff);
			}
		}
	}

	/**
	 * @param dev
	 *            BLonDevice
	 * @return NameCpNv protocol string generator
	 */
	private NameCpNv getNameCpNv(BLonDevice dev) {

		// BBcpLonworksDevice names come from its encoder, and an encoder failure returns null;
		// other devices get a NameCpNv over their format map.
		if (dev.getType().is(BBcpLonworksDevice.TYPE)) {
			try {
				LonDeviceTemplateV3Encoder encoder = this.getV3Encoder(dev);
				return encoder.getNameCpNv(dev);
			} catch (BcpException e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return new NameCpNv(getCpFormatNameMap(dev), m_bcpVersion, dev);
		}
	}

	/**
	 * Send LMO Properties and Raw Data
	 * 
	 * @param bbuf
	 *            tx payload to fill
	 */
	public void getLmoCPValues(String devHandle, ByteBuffer bbuf, int lmoIndex) {
		log.fine("BCE getting device data");
		BLonDevice dev = this.getTransactionDevice(devHandle);
		NameCpNv nameCpNv = getNameCpNv(dev);

		// For BBcpLonworksDevice the encoder lists the CPs and NCIs; for others every CP or NCI
		// child is visited. Each is encoded by getConfigValue with raw bytes and appended in that
		// order.
		if (dev.getType().is(BBcpLonworksDevice.TYPE)) {
			try {
				LonDeviceTemplateV3Encoder encoder = this.getV3Encoder(dev);
				BLonComponent[] comps = encoder.getDeviceCpsNcis();
				for (int i = 0; i < comps.length; i++) {
					getConfigValue(dev, comps[i], bbuf, lmoIndex, true, nameCpNv);
				}

			} catch (BcpException e) {
				if (log.isLoggable(Level.FINE)) {
					e.printStackTrace();
				}
			}

		} else {
			SlotCursor<?> scur = dev.getSlots();
			while (scur.nextComponent()) {
				BValue comp = dev.get(scur.property());
				if (comp instanceof BConfigParameter || comp instanceof BNetworkConfig) {
					BLonComponent nci_cp = (BLonComponent) comp;

					this.getConfigValue(dev, nci_cp, bbuf, lmoIndex, true, nameCpNv);
				}
			}
		}
	}

	/**
	 * Send Nv or CP Data in string format.
	 * 
	 * @param nv_cp
	 *            The Object to return data from
	 * @param bbuf
	 *            Payload to update
	 */
	private void getFields(BLonDevice dev, BLonComponent nv_cp, ByteBuffer bbuf) {
		SlotCursor<?> cursor = nv_cp.getProperties();
		// The separator picked while writing one property is emitted at the start of the next loop
		// pass, so the first value has none and formatted fields can choose blank, comma or colon
		// for what follows.
		int separator = FormattedField.SEPARATOR_NONE;
		try {
			IFieldEncoder encoder = null;
			boolean isFormatted = false;

			// The encoder is the device itself when it implements IFieldEncoder, otherwise the V3
			// encoder for V3-store devices; only then can fields be formatted.
			if (dev instanceof IFieldEncoder) {
				encoder = (IFieldEncoder) dev;
				isFormatted = encoder.isCpFormat(nv_cp.getName());

			} else if (BBcpSupportLonworksDevice.useV3Store(dev)) {
				try {
					encoder = this.getV3Encoder(dev);
				} catch (BcpException e) {
				}
				isFormatted = encoder.isCpFormat(nv_cp.getName());

			}

			while (cursor.nextObject()) {
				Property prop = cursor.property();
				Type type = prop.getType();
				switch (separator) {
				case FormattedField.SEPARATOR_BLANK:
					bbuf.writeBytes(" ");
					break;
				case FormattedField.SEPARATOR_COMMA:
					bbuf.writeBytes(",");
					break;
				case FormattedField.SEPARATOR_DDOT:
					bbuf.writeBytes(":");
					break;
				}
				if (type.getModule().getModuleName().equals("lonworks")) {
					String typeName = type.getTypeName();
					if (!typeName.equals("NvProps") && !typeName.equals("NvConfigData")
							&& !typeName.equals("ConfigProps") && !typeName.equals("NcProps")) {
						separator = FormattedField.SEPARATOR_BLANK;
						String propName = prop.getName();
						if (typeName.equals("LonFloat")) {
							/* we apply all bcs facets for conversion */
							BFacets f = prop.getFacets();

							// Floats are rendered through the property facets with metric or
							// English conversion according to the server's mode.
							BUnitConversion unitConversion = m_serverUpdates.isMetric() ? BUnitConversion.metric
									: BUnitConversion.english;
							String str = this
									.toStringConverted(((BLonFloat) nv_cp.get(prop)).getDataAsDouble(), f,
											unitConversion);

							if (isFormatted) {

								FormattedField ff = encoder.formatValueRead(nv_cp.getName(), propName, str);
								str = ff.getVal();
								separator = ff.getSeparator();

							}
							bbuf.writeBytes(str);
							log.fine("BCE Getting LonFloat, property=" + propName + "  value =" + str);
						} else if (typeName.equals("LonEnum")) {
							BEnum enumVal = ((BLonEnum) nv_cp.get(prop)).getEnum();

							// Enums with a stateOff tag are sent as their ordinal, matching how
							// setFields reads them back.
							boolean isSnvtSwitch = enumVal.getRange().isTag("stateOff");
							if (isSnvtSwitch) {
								bbuf.writeBytes(Integer.toString(enumVal.getOrdinal()));
								log.fine("BCE Getting LonEnum, property=" + propName);
							} else {
								// Other enums are read as the native tag and converted to BCP
								// spelling, feedbackRing to FEEDBACK_RING, unless a specific
								// format replaces it.
								String nativeStr = nv_cp.getLonString(propName);
								String netStr = ""; // Raw bcp translated value

								if (isFormatted) {
									FormattedField ffield = encoder.formatValueRead(nv_cp.getName(), propName,
											nativeStr);
									if (ffield.isDoneSpecificFormat()) {
										netStr = ffield.getVal();
										separator = ffield.getSeparator();
									} else {
										netStr = nativeStr;
									}
									if (ffield.isExecuteGenericFormat()) {
										netStr = formatEnumNativeToBcp(netStr);
									}
								} else {
									netStr = formatEnumNativeToBcp(nativeStr);
								}
								bbuf.writeBytes(netStr);
								log.fine("BCE Getting LonEnum, property=" + propName + " local=" + nativeStr
										+ " net=" + netStr);
							}
						} else if (typeName.equals("LonBoolean")) {
							// Booleans travel as 1 or 0.
							String str = String.valueOf((nv_cp.getLonBoolean(propName)) ? 1 : 0);
							bbuf.writeBytes(str);
						} else if (typeName.equals("LonString")) {
							String str = nv_cp.getLonString(propName);
							if (str.length() == 0) {
								// An empty string is sent as a form feed so it still forms a token
								// between separators; setFields turns it back into an empty
								// string.
								str = "\f"; /* form feed */
							}

							else if (isFormatted) {
								str = encoder.formatValueRead(nv_cp.getName(), propName, str).getVal();
							}
							bbuf.writeBytes(str);
						} else if (typeName.equals("LonInteger")) {
							String val = Integer.toString(nv_cp.getLonInt(propName));

							if (isFormatted) {
								FormattedField ff = encoder.formatValueRead(nv_cp.getName(), propName, val);
								val = ff.getVal();
								separator = ff.getSeparator();
							}

							bbuf.writeBytes(val);
							log.fine("BCE Getting LonInteger, property=" + propName + " val= " + val);
						} else if (typeName.equals("LonLong")) {
							String val = Integer.toString(nv_cp.getLonInt(propName));
							bbuf.writeBytes(val);
							log.fine("BCE Getting LonLong, property=" + propName + " val= " + val);
						} else if (typeName.equals("LonSimple")) {
							throw new Exception("Type LonSimple not supported");
						} else if (typeName.equals("LonByteArray")) {
							String byteArray = nv_cp.getLonString(propName);

							if (isFormatted) {
								byteArray = encoder.formatValueRead(nv_cp.getName(),propName,byteArray).getVal();
							}
							bbuf.writeBytes(byteArray);
							log.fine("BCE Getting LonByteArray, property=" + propName);
						} else {
							throw new Exception("Type unknown");
						}
					}
				}
			}
		} catch (Exception e) {
			// Errors are printed and whatever was already written stays in the buffer.
			e.printStackTrace();
		}
	}

	/**
	 * Send Nv or CP Data in string format.
	 * 
	 * @param nv_cp
	 *            The Object to return data from
	 * @return String value
	 */
	public String getFields(BLonDevice dev, BLonComponent nv_cp) {

		// The collected bytes are decoded with the platform default charset.
		ByteBuffer bbuf = new ByteBuffer();
		getFields(dev, nv_cp, bbuf);
		return new String(bbuf.toByteArray());
	}

	/**
	 * @param nv_cp
	 *            BConfig parameter
	 * @param val
	 *            true when is ok, false when cp read has returned one error
	 */
	private void setSync(BLonComponent nv_cp, boolean val) {
		this.setSync(nv_cp.getDevice(), val);
	}

	/**
	 * @param d
	 *            BLonDevice
	 * @param val
	 *            true when is ok, false when cp read has returned one error
	 */
	private void setSync(BLonDevice d, boolean val) {
		// Only BBcpLonDevice tracks staleness: false marks it stale and true clears it.
		if (d instanceof BBcpLonDevice) {
			((BBcpLonDevice) d).setStale(!val);
		}
	}

	/**
	 * return true if device found reachable Note for local objects, status is ok for reachable
	 */
	private boolean isDeviceReachable(BLonComponent nv_cp) {
		return this.isDeviceReachable(nv_cp.getDevice());
	}

	/** as above with device instead */
	private boolean isDeviceReachable(BLonDevice dev) {
		// BBcpLonDevice answers from its own state; any other device is pinged first and its
		// resulting status judged by BBcpLonDevice.isReachableStatus.
		boolean isReachable = false;
		if (dev instanceof BBcpLonDevice) {
			isReachable = ((BBcpLonDevice) dev).isDeviceReachable();
		} else {
			dev.doInvoke(BDevice.ping, null, null);
			isReachable = BBcpLonDevice.isReachableStatus(dev.getStatus());
		}
		return isReachable;
	}

	/**
	 * @param dev
	 *            BLonDevice device
	 * @return true if wizard is opened for the given device
	 */
	public static boolean isDeviceWizardOpened(BLonDevice dev) {
		// Checks the current device of every client handler; devices are compared by the hash code
		// of their handles.
		List<?> list = ClientThread.getHandlers();
		ListIterator<?> listItr = list.listIterator();
		while (listItr.hasNext()) {
			BcpHandler handler = (BcpHandler) listItr.next();
			BLonDevice wizDev = handler.getBceDevice().getCurrentBcpDevice();
			if (wizDev == null) {
				continue; // a session with no current device yet
			}
			log.fine("Wizard opened for device " + wizDev.getName());
			if (dev.getHandle().hashCode() == wizDev.getHandle().hashCode()) {
				log.fine("Wizard opened for this device!");
				return true;
			}

		}
		return false;
	}

	/**
	 * set metric mode
	 * 
	 * @param val
	 *            the externally supplied data will be in metric if true
	 */
	public void setMetric(boolean val) {
		// This flag drives name conversion through nameCpNv.convert; value conversion in getFields
		// and setFields reads the server's metric flag instead.
		m_metric = val;
	}

	/**
	 * return metric mode
	 * 
	 * @return metric mode if true
	 */
	public boolean isMetric() {
		return m_metric;
	}

	/**
	 * direct way to send explicit message on the device
	 * 
	 * @param devHandle
	 * @param arg
	 *            see specification for payload structure
	 * @param rsp
	 *            the response
	 */
	public void sendExplicitMsg(String devHandle, ByteBuffer arg, ByteBuffer rsp) throws IOException {

		/** get the dev object from path info */
		BLonDevice lonDev = this.getTransactionDevice(devHandle);
		if (lonDev == null) {
			throw new IOException();
		}
		// Explicit messages need a BBcpLonDevice; any other device type fails the cast with
		// ClassCastException.
		BBcpLonDevice dev = (BBcpLonDevice) lonDev;

		boolean setTimerBack = false;
		// set timeout
		BLonRepeatTimer tmr = dev.getLonNetwork().getLonCommConfig().getTransmitTimer();
		// Same timer raising as in file transfer; the flag records whether a restore is needed
		// afterwards.
		if (tmr.getOrdinal() < m_serverUpdates.getTempTimer().getOrdinal()) {
			// set minimal timeout
			dev.getLonNetwork().getLonCommConfig().setTransmitTimer(m_serverUpdates.getTempTimer());
			log.fine("Transmit timer temporarly changed to " + m_serverUpdates.getTempTimer().encodeToString());

			setTimerBack = true;
		}

		// The device fills rsp from the request payload wrapped as an ExplicitMessage.
		dev.sendExplicitMessage(new ExplicitMessage(arg), rsp);
		if (setTimerBack) {
			// restore initial timeout setting
			dev.getLonNetwork().getLonCommConfig().setTransmitTimer(tmr);
			log.fine("Transmit timer changed back to " + tmr.encodeToString());
		}

	}

	/**
	 * register the device with the provided code that will be used to enxchange explicit messages with this device
	 * 
	 * @param devHandle
	 * @param code
	 */
	public void registerListener(String devHandle, int code) throws IOException {
		log.fine("registerListener");

		/** get the dev object from path info */
		BLonDevice lonDev = this.getTransactionDevice(devHandle);
		if (lonDev == null) {
			throw new IOException();
		}
		// The code is registered on the device for later explicit message exchange; a
		// BBcpLonDevice is required.
		BBcpLonDevice dev = (BBcpLonDevice) lonDev;

		dev.registerLonListener(code);

	}

	/**
	 * unregister the provided code
	 * 
	 * @param devHandle
	 * @param code
	 */
	public void unregisterListener(String devHandle, int code) throws IOException {
		log.fine("unregisterListener");

		/** get the dev object from path info */
		BLonDevice lonDev = this.getTransactionDevice(devHandle);
		if (lonDev == null) {
			throw new IOException();
		}
		// Removes the code registered by registerListener; a BBcpLonDevice is required.
		BBcpLonDevice dev = (BBcpLonDevice) lonDev;

		dev.unregisterLonListener(code);

	}

	/**
	 * creates a local wiresheet and returns its id, and links the target device to the wiresheet
	 * 
	 * @param devHandle
	 *            handle of the device, will be replaced by current BCP device if it is empty
	 * @param tagName
	 *            tag user data associated with the local wire sheet and persistent
	 * @param rsp
	 *            the response
	 */
	public void linkToLocalLonDevice(String devHandle, String tagName, ByteBuffer rsp) throws IOException {
		/** get the dev object from path info */
		BLonDevice lonDev = this.getTransactionDevice(devHandle);
		if (lonDev == null) {
			throw new IOException();
		}
		// The device builds the wire sheet and writes its id into rsp; a BBcpLonDevice is
		// required.
		BBcpLonDevice dev = (BBcpLonDevice) lonDev;

		dev.linkToLocalLonDevice(tagName, rsp);
	}

	/**
	 * return the current list fo network messages received from the external device and not read
	 * 
	 * @param devHandle
	 * @param rsp
	 *            list of the network messages, with the following content (see NL doc)
	 */
	public void getResponseMessages(String devHandle, ByteBuffer rsp) throws IOException {
		/** get the dev object from path info */
		BLonDevice lonDev = this.getTransactionDevice(devHandle);
		if (lonDev == null) {
			throw new IOException();
		}
		// Unread messages are written into rsp by the device; a BBcpLonDevice is required.
		BBcpLonDevice dev = (BBcpLonDevice) lonDev;

		dev.getResponseMessages(rsp);
	}

	/**
	 * Returns a list of sources hubed on the target when attached to px editor
	 * 
	 * @param devHandle
	 *            the device id
	 * @param targetName
	 *            the target name
	 * @param rsp
	 *            the list of sources return as
	 * @throws IOException
	 *             if invalid handle
	 */
	public void getNetworkVariableHubs(String devHandle, String targetName, ByteBuffer rsp) throws IOException {
		/** get the dev object from path info */
		BLonDevice lonDev = this.getTransactionDevice(devHandle);
		if (lonDev == null) {
			throw new IOException();
		}
		/** get BBcpLonDevice to return x/y info */
		BBcpLonDevice dev = (BBcpLonDevice) lonDev;
		/** build a nameCpNv to get the formatted name */
		NameCpNv nameMap = getNameCpNv(dev);
		/** get back the str in bcs name */
		String bcsName = nameMap.getFormatedName(targetName);
		/** Fill */
		BLink[] allLinks = dev.getLinks();
		// The first pass counts Lon links targeting the slot named by the formatted name; the
		// second writes, for each Lon link, the source's subnet and node when it is a Lon device,
		// then the original NV name with a short length.
		int count = 0;
		/** firstly counts */
		for (int i = 0; i < allLinks.length; i++) {
			if (allLinks[i].getTargetSlot().getName().equals(bcsName) && allLinks[i].getType().equals(BLonLink.TYPE)) {
				count++;
			}
		}
		/** then fill */
		rsp.writeShort(count);
		for (int i = 0; i < allLinks.length; i++) {
			if (allLinks[i].getTargetSlot().getName().equals(bcsName)) {
				this.sourceLinkToByteBuffer(nameMap, allLinks[i], rsp);
			}
		}

	}

	/**
	 * Returns a list of targets hubed on the source when attached to px editor
	 * 
	 * @param devHandle
	 *            the device id
	 * @param sourceName
	 *            the targat name
	 * @param rsp
	 *            the list of targets return as
	 * @throws IOException
	 *             if invalid handle
	 */
	public void getNetworkVariableTargets(String devHandle, String sourceName, ByteBuffer rsp) throws IOException {
		/** get the dev object from path info */
		BLonDevice lonDev = this.getTransactionDevice(devHandle);
		if (lonDev == null) {
			throw new IOException();
		}
		/** get BBcpLonDevice to return x/y info */
		BBcpLonDevice dev = (BBcpLonDevice) lonDev;
		/** build a nameCpNv to get the formatted name */
		NameCpNv nameMap = getNameCpNv(dev);
		/** get back the str in bcs name */
		String bcsName = nameMap.getFormatedName(sourceName);
		/** Fill array of knobs to get all links */
		Knob[] allKnobs = dev.getKnobs();
		log.fine("all knobs=" + allKnobs.length);
		// Mirror of getNetworkVariableHubs: knobs whose source slot matches are counted if their
		// link is a Lon link, and each link's target is written.
		int count = 0;
		/** firstly count links */
		for (int i = 0; i < allKnobs.length; i++) {
			/** get related knob */
			if (allKnobs[i].getSourceSlotName().equals(bcsName) && allKnobs[i].getLink().getType().equals(BLonLink.TYPE)) {
				count++;
			}
		}
		log.fine("our knobs=" + count);
		/** then fill buffer with list of knob */
		rsp.writeShort(count);
		for (int i = 0; i < allKnobs.length; i++) {
			/** get related knob */
			if (allKnobs[i].getSourceSlotName().equals(bcsName)) {
				this.targetLinkToByteBuffer(nameMap, allKnobs[i].getLink(), rsp);
			}
		}

	}

	/**
	 * extract a String element in a byte buffer
	 * 
	 * @param arg
	 * @return the String
	 */
	public static String readStringElement(ByteBuffer arg) {
		// Reads a short length, then that many ISO-8859-1 bytes; a read error is printed and an
		// empty string returned.
		String str = "";
		try {
			int n = arg.readShort();
			byte[] bytes = new byte[n];
			arg.read(bytes);
			str = new String(bytes, "ISO-8859-1");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Return the device state as an integer
	 * 
	 * @param devHandle
	 *            the device id
	 * @param rsp
	 *            the reply build
	 */
	public void getDeviceState(String devHandle, ByteBuffer rsp) throws IOException {
		/** get the dev object from path info */
		BLonDevice lonDev = this.getTransactionDevice(devHandle);
		if (lonDev == null)
			throw new IOException();

		// Uses the same ordinal-to-state table as getDeviceData, written as a single short.
		BDeviceData devData = (BDeviceData) lonDev.get("deviceData");
		switch (devData.getNodeState().getOrdinal()) {
		case 0:
			rsp.writeShort(3);
			break;
		case 1:
			rsp.writeShort(2);
			break;
		case 2:
			if (isDeviceReachable(lonDev)) {
				rsp.writeShort(4);
			} else {
				rsp.writeShort(6);
			}
			break;
		case 3:
			rsp.writeShort(12);
			break;
		case 4:
			rsp.writeShort(3);
			break;
		case 5:
			rsp.writeShort(6);
			break;
		default:
			rsp.writeShort(3);
		}
	}

	/**
	 * Changes the type of a network variable.
	 * 
	 * @param devHandle
	 *            the device handle referencing a BceDevice
	 * @param arg
	 *            String with all parameters for changing NV type.
	 * @param rsp
	 *            returns the handle to the job object.
	 */
	public void changeNvType(String devHandle, String arg, ByteBuffer rsp) throws IOException {
		/** get the dev object from path info */
		BLonDevice lonDev = this.getTransactionDevice(devHandle);
		if (lonDev == null) {
			throw new IOException();
		}
		// A BBcpLonDevice is required, and an argument that does not parse writes nothing to the
		// reply.
		BBcpLonDevice dev = (BBcpLonDevice) lonDev;
		BChangeNvTypeParameter param = getParameterFromArgument(getDevicePath(lonDev), arg);
		if (param == null) {
			log.fine("Unable to create BChangeNvTypeParameter from the argument string.");
			return;
		}
		// The job uses the device's ChangeNvTypeAction slot and is submitted to the station job
		// service; submission failure becomes an IOException.
		Slot changeAction = dev.getSlot("ChangeNvTypeAction");
		NActionProperty property = (NActionProperty) changeAction;
		BChangeNvTypeAction nvAct = (BChangeNvTypeAction) dev.get(property);
		BLonChangeNvTypeJob job = new BLonChangeNvTypeJob(dev, param, nvAct);
		try {
			((BJobService) Sys.getService(BJobService.TYPE)).submitAction(job);
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException();
		}

		// The reply is the job handle length as a short followed by its bytes, for polling through
		// getJobState.
		log.fine("Change NV type job submited with the handle: " + job.getHandle().toString());

		/**
		 * Crafting the response return the handle for the new job
		 */
		rsp.writeShort(job.getHandle().toString().length());
		if (job.getHandle().toString().length() > 0)
			rsp.writeBytes(job.getHandle().toString());

	}

	/**
	 * Builds an BChangeNvTypeParameter instance based on the given argument
	 * 
	 * @param strDevice
	 *            the device path
	 * @param arg
	 *            String as delimited from ChangeNvTypeExtension.
	 * @return BChangeNvTypeParameter instance. returns null if the argument is not valid
	 */
	private BChangeNvTypeParameter getParameterFromArgument(String strDevice, String arg) {

		// Expects nine space-separated fields: NV index, SCPT type, type scope, category, index,
		// length and scaling factors A, B, C. Fewer fields or a non-integer among the last seven
		// returns null.
		BChangeNvTypeParameter param = new BChangeNvTypeParameter();
		String str[] = TextUtil.split(arg, ' ');
		try {
			param.setNvIndex(str[0]);
			param.setNvTypeScpt(str[1]);
			param.setTypeScope(Integer.valueOf(str[2]));
			param.setTypeCategory(Integer.valueOf(str[3]));
			param.setTypeIndex(Integer.valueOf(str[4]));
			param.setTypeLength(Integer.valueOf(str[5]));
			param.setScalingFactorA(Integer.valueOf(str[6]));
			param.setScalingFactorB(Integer.valueOf(str[7]));
			param.setScalingFactorC(Integer.valueOf(str[8]));
			return param;
		} catch (Exception e) {
			/*
			 * one of the arguments is not valid, ignore the whole request
			 */
			return null;
		}
	}

	/**
	 * @param jobHandle
	 * @param rsp
	 *            the response
	 */
	public void getJobState(String jobHandle, ByteBuffer rsp) {
		// Writes the state ordinal, or -1 when the handle does not resolve to a job; a complete or
		// inactive job is disposed after its state is reported.
		BJob myJob = this.getJobFromHandle(jobHandle);

		if (myJob != null) {
			BJobState state = myJob.getJobState();

			rsp.writeShort(state.getOrdinal());

			if (state.isComplete() || !state.isActive()) {
				myJob.dispose();
			}
		} else
			rsp.writeShort(-1);
	}

	/**
	 * Returns the job object given it's handle
	 * 
	 * @param jobHandle
	 *            the job handle
	 * @return the BJob if found, null otherwise
	 */
	private BJob getJobFromHandle(String jobHandle) {
		// Jobs resolve through the h: scheme like devices; any failure is logged and gives null.
		String search = "station:|h:" + jobHandle;
		BOrd ordSearch = BOrd.make(search);
		try {
			return (BJob) ordSearch.resolve().get();
		} catch (Exception e) {
			log.fine("Could not find a job with handle: " + jobHandle);
		}
		return null;
	}

	/**
	 * Returns snvt type or selector of a network variable
	 * 
	 * @param devHandle
	 *            the devive handle
	 * @param propertyId
	 *            the requested property (0 snvt type, 1 selector)
	 * @param nvIndex
	 *            the network variable
	 * @param rsp
	 *            int containing the requested property
	 * @throws IOException
	 */
	public void getNvProperty(String devHandle, int propertyId, int nvIndex, ByteBuffer rsp) throws IOException {
		/** get the dev object from path info */
		BLonDevice lonDev = this.getTransactionDevice(devHandle);
		if (lonDev == null) {
			throw new IOException();
		}

		// The cast requires a plain NetworkVariable; propertyId 0 writes the SNVT type, 1 the
		// selector, and any other value writes nothing.
		BNetworkVariable nv = (BNetworkVariable) this.findNvNciObject(getDevicePath(lonDev), nvIndex);
		switch (propertyId) {
		case 0:
			rsp.writeShort(nv.getNvProps().getSnvtType());
			break;
		case 1:
			rsp.writeShort(nv.getNvConfigData().getSelector());
			break;
		}
	}

	public void changeSlotDisplayName(String devHandle, String slotName, String displayName) throws IOException {
		// The client slot name is mapped to the device slot name, and names with no matching slot
		// are ignored.
		BLonDevice dev = this.getTransactionDevice(devHandle);
		if (dev == null) {
			throw new IOException();
		}

		// Has slot been renamed or just resetting to original display name
		String bcsSlotName = getBcsName(dev, slotName);
		Slot bcsSlot = dev.getSlot(bcsSlotName);
		if (bcsSlot != null) {
			Slot displayNamesSlot = dev.getSlot(DISPLAY_NAME_SLOT);
			if (displayNamesSlot == null) {
				// The display names slot is added on first use.
				displayNamesSlot = dev.add(DISPLAY_NAME_SLOT, BNameMap.DEFAULT, 261);
			}

			BNameMap nameMap = (BNameMap) dev.get(displayNamesSlot.asProperty());
			// removing name from map equals to revert slot to original display name
			BNameMap newNameMap;
			// A display name equal to the slot name removes the entry, restoring the default;
			// otherwise an entry is added, and the resulting map replaces the stored one.
			if (slotName.equals(displayName)) {
				newNameMap = BNameMap.remove(nameMap, bcsSlotName);
			} else {
				newNameMap = BNameMap.make(nameMap, bcsSlotName, displayName);
			}

			dev.set(displayNamesSlot.asProperty(), newNameMap);
		}

	}

	/** extract bcs name from string slot by making a conversion */
	private String getBcsName(BLonDevice dev, String name) {
		// Always builds a fresh NameCpNv from the format map, even for devices whose names
		// getNameCpNv would take from the V3 encoder.
		NameCpNv nameCpNv = new NameCpNv(getCpFormatNameMap(dev), m_bcpVersion, dev);
		return nameCpNv.getFormatedName(name);
	}

	/**
	 * fill the byte buffer with the source information about the wire sheet
	 * 
	 * @param nameMap
	 *            method to get the orignal name part
	 * @param link
	 * @param rsp
	 */
	private void sourceLinkToByteBuffer(NameCpNv nameMap, BLink link, ByteBuffer rsp) {
		// Non-Lon links write nothing. Subnet and node are written only when the source is a Lon
		// device, then the source NV name as a short length plus bytes, mapped back to its
		// original name when a name map exists.
		if (link != null && link.getType().equals(BLonLink.TYPE)) {
			/** in case source box is network */
			if (link.getSourceComponent().getType().is(BLonDevice.TYPE)) {
				/** being 2 device's addresses but source must be the device */
				rsp.writeShort(((BLonDevice) link.getSourceComponent()).getSubnetNodeAddress().getSubnetId());
				rsp.writeShort(((BLonDevice) link.getSourceComponent()).getSubnetNodeAddress().getNodeId());
			}
			/** filter the name */
			String sourceNV;
			/** get this info from external device */
			if (nameMap != null) {
				sourceNV = nameMap.getOriginalName(link.getSourceSlotName());
			}
			/** get this info as link itself */
			else {
				sourceNV = link.getSourceSlotName();
			}
			rsp.writeShort(sourceNV.length());
			if (sourceNV.length() > 0) {
				rsp.writeBytes(sourceNV);
			}
		}
	}

	/** fill the byte buffer with the target information about the wire sheet */
	private void targetLinkToByteBuffer(NameCpNv nameMap, BLink link, ByteBuffer rsp) {
		// Mirror of sourceLinkToByteBuffer for the target end of the link.
		if (link != null && link.getType().equals(BLonLink.TYPE)) {
			/** in case target box is network */
			if (link.getTargetComponent().getType().is(BLonDevice.TYPE)) {
				/** being 2 device's addresses */
				rsp.writeShort(((BLonDevice) link.getTargetComponent()).getSubnetNodeAddress().getSubnetId());
				rsp.writeShort(((BLonDevice) link.getTargetComponent()).getSubnetNodeAddress().getNodeId());
			}
			/** filter the name */
			String targetNV;
			/** get this info from external device */
			if (nameMap != null) {
				targetNV = nameMap.getOriginalName(link.getTargetSlotName());
			}
			/** get this info as link itself */
			else {
				targetNV = link.getTargetSlotName();
			}
			rsp.writeShort(targetNV.length());
			if (targetNV.length() > 0) {
				rsp.writeBytes(targetNV);
			}
		}
	}

}
