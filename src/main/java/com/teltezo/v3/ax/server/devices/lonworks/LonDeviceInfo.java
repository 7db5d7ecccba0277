/*
 * Holds the template's deviceInfo values and never changes them. The generic NV index array is
 * copied on the way in and on the way out, so no caller can alter it after construction.
 */
package com.teltezo.v3.ax.server.devices.lonworks;

/**
 * What a device template says of the device as a whole: its model name, whether the V3 server
 * may trim the device (remove or rebuild the NVs, NCIs and CPs that differ from the template),
 * and the indexes of its generic NVs (NVs whose type the user chooses; each has a SCPTnvType CP,
 * type index 254, that tells the chosen type). Read from the template's deviceInfo element (see
 * LonDeviceTemplate).
 */
public class LonDeviceInfo {

	public LonDeviceInfo(String model, boolean allowTrim, int[] genNvIndex) {
		this.model = model;
		this.allowTrim = allowTrim;
		// A null array becomes empty, so getGenNvIndex never returns null.
		this.genNvIndex = genNvIndex == null ? new int[0] : genNvIndex.clone();
	}

	/**
	 * The model name, e.g. "EcpVavGfx"; "" when the template gives none.
	 */
	public String getModel() {
		return model;
	}

	public boolean isAllowTrim() {
		return allowTrim;
	}

	/**
	 * The NV indexes of the generic NVs, possibly none.
	 */
	public int[] getGenNvIndex() {
		return genNvIndex.clone();
	}

	private final String model;
	private final boolean allowTrim;
	private final int[] genNvIndex;
}
