/*
 * Turns the source point elements of a Lonworks device into "Pt" destination elements, skipping
 * BACnet points. Each point gets a network variable name from its type, either a fixed name or one
 * built from its index. If no name applies, the point is resolved as an internal point through
 * GfxInternalPointManager. The path taken decides which attributes the point receives.
 * getProxyRootNode supplies the source points root for the device from ControlPointReader.
 */
package com.teltezo.proxy;

import com.teltezo.controls.ControlPointReader;
import com.teltezo.controls.GfxInternalPointManager;
import com.teltezo.controls.InternalPointDetail;
import com.teltezo.devices.BBcpLonDevice;
import com.teltezo.v3.ax.server.proxy.ProxyTranscoder;

import javax.baja.driver.BDevice;
import javax.baja.sys.BDynamicEnum;
import javax.baja.xml.XElem;

public class LonworksProxyTranscoder extends ProxyTranscoder {

	private static final int NETWORK_VARIABLE_INPUT  	  = 1;
	private static final int NETWORK_VARIABLE_OUTPUT 	  = 2;

	private static final int HARDWARE_INPUT 			  = 3;
	private static final int HARDWARE_OUTPUT 			  = 4;
	private static final int GLOBAL_ENUM_CONSTANT 		  = 5;
	private static final int GLOBAL_NUMERIC_CONSTANT	  = 6;
	private static final int ENUM_VARIABLE 				  = 7;
	private static final int NUMERIC_VARIABLE 			  = 8;
	private static final int SMART_SENSOR_OUTPUT 		  = 9;
	private static final int WIRELESS_INPUT				  = 10;

	private static final int PRESSURE_SENSOR			  = 11;
	private static final int FLOW_SENSOR 				  = 12;
	private static final int DAMPER_MOTOR				= 13;

	private static final int UNDEFINED_FORMAT			  = 0;
	private static final int LON_FORMAT 				  = 1;
	private static final int LON_ENUMERATION_FORMAT 	  = 2;
	private static final int ENUMERATION_FORMAT 		  = 3;
	private static final int TEXT_FORMAT = 4;
	private static final int BOOLEAN_FORMAT = 5;

	public LonworksProxyTranscoder(BDevice device, XElem destinationPointNode) {
		super(device, destinationPointNode);
	}

	public LonworksProxyTranscoder() {
		super();
	}

	protected void transcodePoint(XElem srcPt, XElem dstPts) {
    	// don't add bacnet points ...
		if(!srcPt.get("type").equals("BacnetPoint")) {
			XElem dstPoint = new XElem("Pt");
			dstPts.addContent(dstPoint);
			dstPoint.addAttr("n", getName(srcPt));
			int pointType = Integer.parseInt(srcPt.get("typeId"));
			// The stored Index plus one, so 0 becomes 1. This value builds the nv name and is
			// written as "si".
			int index = Integer.parseInt(srcPt.elem("Index").string())+1;
			// A point with no Format element is treated as UNDEFINED_FORMAT (0).
			int formatType = srcPt.elem("Format") != null ? Integer.parseInt(srcPt.elem("Format").get("typeId")) : UNDEFINED_FORMAT;
			String nvType = srcPt.elem("NvType") != null ? srcPt.elem("NvType").string() : null;
			String nvName = null;
			String pointFunction = "";

			switch(pointType) {
				case NETWORK_VARIABLE_INPUT:
					// Padded to two digits: index 3 gives nviFP03, index 12 gives nviFP12.
					nvName = "nviFP" + (index<10 ? "0"+String.valueOf(index) : String.valueOf(index));
					break;
				case NETWORK_VARIABLE_OUTPUT:
					nvName = "nvoFP" + (index<10 ? "0"+String.valueOf(index) : String.valueOf(index));
					break;
				case PRESSURE_SENSOR:
					nvName = "nvoDiffPressure";
					break;
				case FLOW_SENSOR:
					nvName = "nvoAirFlow";
					break;
				case DAMPER_MOTOR:
					nvName = "nvoDamperPos";
					nvType = "SNVT_lev_percent";
					break;
			}

			if(nvName == null) {
				// Hardware inputs, numeric variables and global numeric constants lose an
				// enumeration format, so the lookup below treats them as non-enum.
				if((formatType == LON_ENUMERATION_FORMAT || formatType == ENUMERATION_FORMAT) &&
					(pointType == HARDWARE_INPUT || pointType == NUMERIC_VARIABLE || pointType == GLOBAL_NUMERIC_CONSTANT)) {
					formatType = UNDEFINED_FORMAT;
				}
			}

			if(nvName != null && nvName.startsWith("nvo")) {
				dstPoint.addAttr("w", "f"); // force writes on all nvo points
			}

			// Any point type not matched by the switch takes this path, including unknown typeIds.
			if(nvName == null) {
				pointFunction = "ip";
				boolean isEnum = (formatType == LON_ENUMERATION_FORMAT || formatType == ENUMERATION_FORMAT);
				dstPoint.addAttr("st", String.valueOf(ControlPointReader.getTypeIndex(pointType, isEnum)));
				dstPoint.addAttr("si", String.valueOf(index));

				// The cast means this branch throws ClassCastException unless the device is a
				// BBcpLonDevice.
				InternalPointDetail ip = GfxInternalPointManager.getInternalPoint((BBcpLonDevice)getDevice(),
					BDynamicEnum.make(ControlPointReader.getTypeIndex(pointType, isEnum)), index);

				dstPoint.addAttr("nn", ip.getNvName());
				dstPoint.addAttr("tn", ip.getTargetName());
				// The same conversion scale is written for both "rs" and "ws".
				dstPoint.addAttr("rs", String.valueOf(ip.getConversionScale()));
				dstPoint.addAttr("ws", String.valueOf(ip.getConversionScale()));

			} else {
				pointFunction = "nv";
				dstPoint.addAttr("nn", nvName);
				// nvType is null here when the source has no NvType element and the point is not a
				// damper motor.
				dstPoint.addAttr("nt", nvType);
			}

			dstPoint.addAttr("fct", pointFunction);
			if(srcPt.elem("Format") != null) {
				// The source Format element is copied as a child of the destination point.
				dstPoint.addContent(srcPt.elem("Format").copy());
			}
		}
	}

	protected XElem getProxyRootNode(BDevice dev) {
		try {
			// Any exception, including a failed cast, makes this return null instead of
			// propagating.
			return ControlPointReader.getPointsElemRoot((BBcpLonDevice)dev);
		} catch (Exception e) {
			return null;
		}
	}
}
