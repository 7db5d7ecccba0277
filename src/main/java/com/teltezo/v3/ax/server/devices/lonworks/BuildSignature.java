/*
 * Reduces a device, or the components built from a template, to two sets of text entries: one for
 * NVs and NCIs, one for CPs. make sorts each component into its set and asks entry for its line;
 * the constructor keeps the lines in TreeSets, so component order does not matter and identical
 * lines collapse into one. compare sets one bit per equal set, and equals needs both bits, which
 * lets a device be checked against its template part by part.
 */
package com.teltezo.v3.ax.server.devices.lonworks;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.baja.lonworks.BConfigParameter;
import javax.baja.lonworks.BLonComponent;
import javax.baja.lonworks.BLonDevice;
import javax.baja.lonworks.BNetworkConfig;
import javax.baja.lonworks.BNetworkVariable;
import javax.baja.lonworks.datatypes.BConfigProps;
import javax.baja.lonworks.datatypes.BNcProps;

/**
 * What a build makes of a device: one entry per NV, NCI and CP, telling its kind, name, index,
 * component type, DRF type and byte length (a CP also its scope, select, offset and whether it
 * is const). The entries of a generic NV leave out its type and length, which the user may
 * change. A device's signature (makeFromDevice) and its template's signature
 * (LonDeviceTemplate.getBuildSignature) are made the same way, so they compare part by part.
 */
public final class BuildSignature {

	/**
	 * compare bit: the NVs and NCIs are equal.
	 */
	public static final int COMPARE_NVS = 0x01;

	/**
	 * compare bit: the CPs are equal.
	 */
	public static final int COMPARE_CPS = 0x02;

	/**
	 * The signature of the device's current NVs, NCIs and CPs. The generic NVs are those of the
	 * device's template, if it has one.
	 */
	public static BuildSignature makeFromDevice(BBcpLonworksDevice device) {
		if (!(device instanceof BLonDevice))
			throw new IllegalArgumentException("Not a LonWorks device: " + device.getType());
		BLonDevice dev = (BLonDevice) device;
		// A device without BCP parameters or device info counts as having no generic NVs, so each
		// of its NV entries then carries its DRF type and length.
		LonDeviceInfo info = device.getBcpParameters() == null ? null : device.getBcpParameters().getDeviceInfo();
		return make(Components.getAll(dev), null, info == null ? new int[0] : info.getGenNvIndex());
	}

	/**
	 * The signature of the components; names are their names (null: their slot names),
	 * genNvIndex holds the NV indexes of the generic NVs.
	 */
	static BuildSignature make(BLonComponent[] components, String[] names, int[] genNvIndex) {
		List<String> nvs = new ArrayList<String>();
		List<String> cps = new ArrayList<String>();
		for (int i = 0; i < components.length; i++) {
			BLonComponent c = components[i];
			// When names are given they must line up with the components index by index; the
			// template passes them in the same nv, nci, cp order in which it builds the
			// components.
			String name = names == null ? c.getName() : names[i];
			if (c instanceof BConfigParameter)
				cps.add(entry(c, name, genNvIndex));
			else if (c instanceof BNetworkVariable || c instanceof BNetworkConfig)
				nvs.add(entry(c, name, genNvIndex));
		}
		return new BuildSignature(nvs, cps);
	}

	/**
	 * The entry of an NV, NCI or CP of that name; e.g. "nv 2 nvoFP02 NetworkVariable generic",
	 * "nci 3 nciCn17 BcpNetworkConfig 4:2 scpt 2 Object.1 len 14" or
	 * "cp Node.-1 UCPTdst BcpConfigParameter 3:52 offset 0 var len 4".
	 */
	static String entry(BLonComponent c, String name, int[] genNvIndex) {
		String type = c.getType().getTypeName();
		if (c instanceof BNetworkVariable) {
			BNetworkVariable nv = (BNetworkVariable) c;
			String head = "nv " + nv.getNvIndex() + " " + name + " " + type;
			// A generic NV is matched by NV index, and its entry stops after the type name, so a
			// type the user chooses does not change the signature.
			for (int i = 0; i < genNvIndex.length; i++)
				if (genNvIndex[i] == nv.getNvIndex())
					return head + " generic";
			// The NV's compressed type wins; when it is 0 the SNVT index fills in, e.g. compressed
			// 0 with SNVT 9 prints "0:9".
			DrfType drf = DrfType.decodeFromCompressedType(BcpNetworkVariable.getBcpProps(nv).getNvType(), nv.getSnvtType());
			return head + " " + drf + " len " + c.getByteLength();
		}
		if (c instanceof BNetworkConfig) {
			BNetworkConfig nci = (BNetworkConfig) c;
			BNcProps p = nci.getNcProps();
			// An NCI that is not a BBcpNetworkConfig counts as a standard type and takes its index
			// from the SNVT index.
			int compressed = nci instanceof BBcpNetworkConfig ? ((BBcpNetworkConfig) nci).getBcpNciProps().getCpType() : 0;
			DrfType drf = DrfType.decodeFromCompressedType(compressed, p.getSnvtType());
			return "nci " + nci.getNvIndex() + " " + name + " " + type + " " + drf + " scpt " + p.getConfigIndex() + " " + p.getScope() + "." + p.getSelect()
				+ " len " + c.getByteLength();
		}
		BConfigParameter cp = (BConfigParameter) c;
		BConfigProps p = cp.getConfigProps();
		int compressed = cp instanceof BBcpConfigParameter ? ((BBcpConfigParameter) cp).getBcpCpProps().getCpType() : 0;
		// For a CP the standard index is the config index, e.g. a plain CP with config index 254
		// prints "0:254".
		DrfType drf = DrfType.decodeFromCompressedType(compressed, p.getConfigIndex());
		return "cp " + p.getScope() + "." + p.getSelect() + " " + name + " " + type + " " + drf + " offset " + p.getOffset()
			+ (p.getModifyFlag().isConst() ? " const" : " var") + " len " + c.getByteLength();
	}

	private BuildSignature(List<String> nvs, List<String> cps) {
		this.nvs = new TreeSet<String>(nvs);
		this.cps = new TreeSet<String>(cps);
	}

	/**
	 * The parts that are equal in both signatures: COMPARE_NVS when the NVs and NCIs are,
	 * COMPARE_CPS when the CPs are. 0 means both differ.
	 */
	public int compare(BuildSignature other) {
		int r = 0;
		// A null other leaves both bits clear, so compare(null) is 0.
		if (other != null && nvs.equals(other.nvs))
			r |= COMPARE_NVS;
		if (other != null && cps.equals(other.cps))
			r |= COMPARE_CPS;
		return r;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof BuildSignature && compare((BuildSignature) o) == (COMPARE_NVS | COMPARE_CPS);
	}

	@Override
	public int hashCode() {
		// Built from the same two sets that equals compares, so equal signatures hash alike.
		return nvs.hashCode() * 31 + cps.hashCode();
	}

	@Override
	public String toString() {
		return nvs.size() + " NVs/NCIs, " + cps.size() + " CPs";
	}

	private final TreeSet<String> nvs;
	private final TreeSet<String> cps;
}
