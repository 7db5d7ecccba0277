/*
 * Produces a text listing of the components below a start component. The constructor fixes the
 * filters and resolves the start component once. It throws internalError when there is no station
 * or no start component. getTreeString then walks depth-first from the start, so each component's
 * line comes right after its parent's and before its siblings. isListed decides only whether a
 * line is written; the walk still descends through components that are not listed. Nothing changes
 * after construction, so repeated calls reflect the station's current children.
 */
package com.teltezo.v3.ax.server.tree;

import javax.baja.lonworks.BLocalLonDevice;
import javax.baja.lonworks.BLonDevice;
import javax.baja.sys.BComponent;
import javax.baja.sys.BStation;
import javax.baja.sys.Sys;

import com.teltezo.v3.ax.server.datatypes.BcpException;
import com.teltezo.v3.ax.server.enums.BBcpEnumErrorCode;
import com.teltezo.v3.ax.server.enums.BBcpEnumTreeRoot;

/**
 * The component tree below a start point, as text for a BCP client: one line per listed
 * component, "level\fhandle\ftype\fname\fprogramId" ending with '\n' (the program id only for
 * LonWorks devices). The start is the component of the start handle, or else the root (Drivers
 * or the station); it is listed at level 0.
 * <ul>
 * <li>include: type specs ("lonworks:LonDevice"...); only components of these types (or of
 * subtypes) are listed, all when the list is empty. Components that are not listed are still
 * walked.</li>
 * <li>vendor filter: manufacturer ids (5 hex digits of the program id); LonWorks devices of
 * other vendors are not listed. No filter when empty.</li>
 * <li>the station's local LonWorks device is listed only when accepted.</li>
 * <li>depth: the number of levels walked below the start, no limit when 0 or less.</li>
 * </ul>
 */
public class NetworkTree {

	private final String[] include;
	private final String[] vendorFilter;
	private final boolean acceptLocalDevice;
	private final int depth;
	private final BComponent start;

	public NetworkTree(String[] include, String[] vendorFilter, BBcpEnumTreeRoot root, boolean acceptLocalDevice,
			String startHandle, int depth) throws BcpException {
		// nonEmpty trims each entry and drops blank ones, so a list such as {" ", ""} behaves as
		// no filter at all.
		this.include = nonEmpty(include);
		this.vendorFilter = nonEmpty(vendorFilter);
		this.acceptLocalDevice = acceptLocalDevice;
		this.depth = depth;
		BStation station = Sys.getStation();
		if (station == null)
			throw new BcpException(BBcpEnumErrorCode.internalError);
		// An empty start handle counts as no handle, so the root choice is used instead.
		if (startHandle != null && startHandle.length() > 0)
			start = station.getComponentByHandle(startHandle);
		else if (root.getOrdinal() == BBcpEnumTreeRoot.STATION)
			start = station;
		else
			start = (BComponent) station.get("Drivers");
		if (start == null)
			throw new BcpException(BBcpEnumErrorCode.internalError);
	}

	private static String[] nonEmpty(String[] list) {
		java.util.List<String> l = new java.util.ArrayList<String>();
		if (list != null)
			for (int i = 0; i < list.length; i++)
				if (list[i].trim().length() > 0)
					l.add(list[i].trim());
		return l.toArray(new String[0]);
	}

	public String getTreeString() {
		StringBuilder sb = new StringBuilder();
		walk(start, 0, sb);
		return sb.toString();
	}

	private void walk(BComponent c, int level, StringBuilder sb) {
		if (isListed(c)) {
			sb.append(level).append('\f').append(c.getHandle()).append('\f').append(c.getType().getTypeSpec())
					.append('\f').append(c.getName() == null ? "" : c.getName()).append('\f');
			if (c instanceof BLonDevice)
				sb.append(programId((BLonDevice) c));
			sb.append('\n');
		}
		// The depth check comes after the line is written. With depth 2, components at levels 0, 1
		// and 2 are listed, but the children of level-2 components are never visited.
		if (depth > 0 && level >= depth)
			return;
		BComponent[] children = c.getChildComponents();
		for (int i = 0; i < children.length; i++)
			walk(children[i], level + 1, sb);
	}

	private boolean isListed(BComponent c) {
		// The local device is rejected before the include check, so naming its type in include
		// does not bring it back.
		if (c instanceof BLocalLonDevice && !acceptLocalDevice)
			return false;
		if (include.length > 0 && !isIncluded(c))
			return false;
		// The vendor filter only touches non-local LonWorks devices; every other component that
		// got this far is listed.
		if (c instanceof BLonDevice && !(c instanceof BLocalLonDevice) && vendorFilter.length > 0) {
			String pid = programId((BLonDevice) c);
			// Digits 2 to 6 of the program id are the vendor, e.g. "80001A..." gives "0001A". An
			// id shorter than 6 gives "", which matches no filter entry because nonEmpty removed
			// blank ones.
			String vendor = pid.length() >= 6 ? pid.substring(1, 6) : "";
			for (int i = 0; i < vendorFilter.length; i++)
				if (vendorFilter[i].equalsIgnoreCase(vendor))
					return true;
			return false;
		}
		return true;
	}

	private boolean isIncluded(BComponent c) {
		// Climbs the Java class chain from the component's class and compares each class's type
		// spec, so including a base type also lists its subtypes. The climb stops once a class is
		// no longer a BComponent.
		for (Class<?> k = c.getClass(); k != null && BComponent.class.isAssignableFrom(k); k = k.getSuperclass()) {
			String spec = Sys.loadType(k).getTypeSpec();
			for (int i = 0; i < include.length; i++)
				if (include[i].equals(spec))
					return true;
		}
		return false;
	}

	/** The program id as 16 hex digits. */
	private static String programId(BLonDevice dev) {
		// The program id's text form contains spaces, which are removed to give one unbroken hex
		// string.
		return dev.getDeviceData().getProgramId().toString().replace(" ", "");
	}
}
