/*
 * Walks a device's children to find its NVs, NCIs and CPs, including the CPs held in each NV's
 * BCpContainer, and filters them by NV index, CP offset, scope and select. parseSelect reads a
 * select string into an index array, which isIndexSelected and firstSelected then interpret;
 * CpData uses the same two helpers, so the template and the device read selects alike. Every
 * lookup is a linear scan that returns the first match.
 */
package com.teltezo.v3.ax.server.devices.lonworks;

import java.util.ArrayList;
import java.util.List;

import javax.baja.lonworks.BConfigParameter;
import javax.baja.lonworks.BLonComponent;
import javax.baja.lonworks.BLonDevice;
import javax.baja.lonworks.BNetworkConfig;
import javax.baja.lonworks.BNetworkVariable;
import javax.baja.lonworks.datatypes.BNcProps;
import javax.baja.lonworks.enums.BLonConfigScope;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;

/**
 * Finders over the LonWorks components of a device, as the V3 server places them: NVs, NCIs and
 * the CPs of the node and of functional blocks are children of the device; the CPs of an NV are
 * in the NV's "ConfigurationProperties" container (BCpContainer). Lists are in slot order, the
 * CPs of the device first, then those of each NV in NV order.
 */
public class Components {

	/**
	 * The NV (nv true) or the NCI (nv false) with the NV index, or null.
	 */
	public static BLonComponent findNvNci(BLonDevice dev, int nvIndex, boolean nv) {
		// NVs and NCIs are separate child types that each carry an NV index, so the flag picks
		// which list is searched.
		if (nv) {
			BNetworkVariable[] nvs = getNvs(dev);
			for (int i = 0; i < nvs.length; i++)
				if (nvs[i].getNvIndex() == nvIndex)
					return nvs[i];
			return null;
		}
		return findNci(dev, nvIndex);
	}

	/**
	 * The NCI with the NV index, or null.
	 */
	public static BNetworkConfig findNci(BLonDevice dev, int nvIndex) {
		BNetworkConfig[] ncis = getNcis(dev);
		for (int i = 0; i < ncis.length; i++)
			if (ncis[i].getNvIndex() == nvIndex)
				return ncis[i];
		return null;
	}

	/**
	 * The CP at the offset in the device's const CP values (isConst true) or in its writable CP
	 * values (isConst false), or null.
	 */
	public static BConfigParameter findCp(BLonDevice dev, int offset, boolean isConst) {
		BConfigParameter[] cps = getCps(dev);
		for (int i = 0; i < cps.length; i++)
			if (cps[i].getConfigProps().getOffset() == offset && cps[i].getConfigProps().getModifyFlag().isConst() == isConst)
				return cps[i];
		return null;
	}

	/**
	 * All CPs of the device.
	 */
	public static BConfigParameter[] getCps(BLonDevice dev) {
		List<BConfigParameter> l = new ArrayList<BConfigParameter>();
		addAll(l, dev.getChildren(BConfigParameter.class));
		BNetworkVariable[] nvs = getNvs(dev);
		for (int i = 0; i < nvs.length; i++) {
			// An NV without a container adds no CPs.
			BCpContainer container = getCpContainer(nvs[i]);
			if (container != null)
				addAll(l, container.getChildren(BConfigParameter.class));
		}
		return l.toArray(new BConfigParameter[l.size()]);
	}

	/**
	 * The CPs of a scope that apply to the parent index: all node CPs for the node scope; for the
	 * object and nv scopes, those whose select names the index of the functional block or NV.
	 */
	public static BConfigParameter[] getCps(BLonDevice dev, BLonConfigScope scope, int parentIndex) {
		BConfigParameter[] cps = getCps(dev);
		List<BConfigParameter> l = new ArrayList<BConfigParameter>();
		for (int i = 0; i < cps.length; i++) {
			if (!cps[i].getConfigProps().getScope().equals(scope))
				continue;
			// Node CPs skip the select test. Example: an object CP with select "0-3" is returned
			// for parentIndex 2 but not for 4.
			if (scope.equals(BLonConfigScope.node) || isIndexSelected(cps[i].getConfigProps().getSelect(), parentIndex))
				l.add(cps[i]);
		}
		return l.toArray(new BConfigParameter[l.size()]);
	}

	/**
	 * All NVs of the device (not its NCIs).
	 */
	public static BNetworkVariable[] getNvs(BLonDevice dev) {
		return dev.getChildren(BNetworkVariable.class);
	}

	/**
	 * The NVs of a parent: for the node scope those of no functional block, for the object scope
	 * those of the functional block with the index, for the nv scope the NV with the index.
	 */
	public static BNetworkVariable[] getNvs(BLonDevice dev, BLonConfigScope scope, int parentIndex) {
		BNetworkVariable[] nvs = getNvs(dev);
		List<BNetworkVariable> l = new ArrayList<BNetworkVariable>();
		for (int i = 0; i < nvs.length; i++) {
			boolean match;
			// Any scope other than node and object is handled as nv and matched on the NV index,
			// not the object index.
			if (scope.equals(BLonConfigScope.node))
				match = nvs[i].getNvProps().getObjectIndex() == -1;
			else if (scope.equals(BLonConfigScope.object))
				match = nvs[i].getNvProps().getObjectIndex() == parentIndex;
			else
				match = nvs[i].getNvIndex() == parentIndex;
			if (match)
				l.add(nvs[i]);
		}
		return l.toArray(new BNetworkVariable[l.size()]);
	}

	/**
	 * All NCIs of the device.
	 */
	public static BNetworkConfig[] getNcis(BLonDevice dev) {
		return dev.getChildren(BNetworkConfig.class);
	}

	/**
	 * The index of the functional block an NCI belongs to, -1 for the node: the first index of
	 * its select for the object scope; for the nv scope, the functional block of the first NV it
	 * applies to.
	 */
	public static int getParentIndex(BNetworkConfig nci) {
		BNcProps props = nci.getNcProps();
		if (props.getScope().equals(BLonConfigScope.object))
			return firstSelected(props.getSelect());
		// For the nv scope the NCI's block is the block of the first NV its select names; e.g.
		// select "5.7" looks up NV 5, and NV 5 with object index 1 gives 1.
		if (props.getScope().equals(BLonConfigScope.nv)) {
			BLonDevice dev = nci.getDevice();
			// An NCI that is not attached to a device, or whose first selected NV is missing,
			// falls back to -1, the node.
			BLonComponent nv = dev == null ? null : findNvNci(dev, firstSelected(props.getSelect()), true);
			return nv == null ? -1 : ((BNetworkVariable) nv).getNvProps().getObjectIndex();
		}
		return -1;
	}

	/**
	 * All NVs, NCIs and CPs of the device: NVs and NCIs in slot order, then getCps(dev).
	 */
	public static BLonComponent[] getAll(BLonDevice dev) {
		List<BLonComponent> l = new ArrayList<BLonComponent>();
		Property[] props = dev.getPropertiesArray();
		// Properties are read in the device's slot order, so NVs and NCIs keep their places
		// relative to each other.
		for (int i = 0; i < props.length; i++) {
			BValue v = dev.get(props[i]);
			if (v instanceof BNetworkVariable || v instanceof BNetworkConfig)
				l.add((BLonComponent) v);
		}
		addAll(l, getCps(dev));
		return l.toArray(new BLonComponent[l.size()]);
	}

	/**
	 * The container of the NV's CPs, or null.
	 */
	public static BCpContainer getCpContainer(BNetworkVariable nv) {
		// A value in the slot that is not a BCpContainer is ignored, not cast.
		BValue v = nv.get(BCpContainer.NAME);
		return v instanceof BCpContainer ? (BCpContainer) v : null;
	}

	/**
	 * True when a select names the index. A select is an index ("3", "-1"), a range ("0-3") or a
	 * list ("1.3.5"); one that cannot be read names nothing.
	 */
	static boolean isIndexSelected(String select, int index) {
		int[] range = parseSelect(select);
		if (range == null)
			return false;
		// A two-element result without a dot is a range. A dotted list of two, e.g. "1.3", is
		// checked element by element, so it names 1 and 3 but not 2.
		if (range.length == 2 && select.indexOf('.') < 0)
			return index >= range[0] && index <= range[1];
		for (int i = 0; i < range.length; i++)
			if (range[i] == index)
				return true;
		return false;
	}

	/**
	 * The first index a select names, -1 when it names none.
	 */
	static int firstSelected(String select) {
		int[] range = parseSelect(select);
		// An unreadable select gives -1, the same value as the node.
		return range == null || range.length == 0 ? -1 : range[0];
	}

	/**
	 * A single index as {i}, a range as {min, max}, a list as its indexes; null when unreadable.
	 */
	private static int[] parseSelect(String select) {
		// A missing select is handled like an unreadable one.
		if (select == null)
			return null;
		String s = select.trim();
		try {
			// The search for a dash starts at position 1, so a leading minus is a sign and not a
			// range: "-1" parses as the single index -1, while "0-3" gives {0, 3}.
			int dash = s.indexOf('-', 1);
			if (dash > 0)
				return new int[] { Integer.parseInt(s.substring(0, dash).trim()), Integer.parseInt(s.substring(dash + 1).trim()) };
			// A list such as "1.3.5" gives {1, 3, 5}; a single part that is not a number makes the
			// whole select unreadable.
			if (s.indexOf('.') >= 0) {
				String[] parts = s.split("\\.");
				int[] r = new int[parts.length];
				for (int i = 0; i < parts.length; i++)
					r[i] = Integer.parseInt(parts[i].trim());
				return r;
			}
			return new int[] { Integer.parseInt(s) };
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Lets a CP array be appended to a list of a supertype, such as a list of BLonComponent.
	 */
	private static <T> void addAll(List<? super T> l, T[] a) {
		for (int i = 0; i < a.length; i++)
			l.add(a[i]);
	}

	private Components() {
	}
}
