/*
 * Holds the values parsed for one nv or nci element, together with the element itself, so
 * LonDeviceTemplateManager can build the component from it. All fields are final and set once by
 * the package-private constructor, so only code in this package creates instances.
 */
package com.teltezo.v3.ax.server.devices.lonworks;

import javax.baja.xml.XElem;

/**
 * The template's definition of a network variable or of a network configuration input (NCI):
 * an nv or nci element of the template's lnml part (see LonDeviceTemplate). The fields of its
 * data are the element's field children; LonDeviceTemplateManager builds the component.
 */
public class NvData {

	NvData(XElem elem, boolean nci, String name, int nvIndex, int objectIndex, DrfType drfType) {
		this.elem = elem;
		this.nci = nci;
		this.name = name;
		this.nvIndex = nvIndex;
		this.objectIndex = objectIndex;
		this.drfType = drfType;
	}

	public String getName() {
		return name;
	}

	public int getNvIndex() {
		return nvIndex;
	}

	/**
	 * The functional block (object) of an NV, -1 for an NV of the node; -1 for an NCI.
	 */
	public int getObjectIndex() {
		return objectIndex;
	}

	/**
	 * True for a network configuration input.
	 */
	public boolean isNci() {
		return nci;
	}

	/**
	 * The type of the NV's data (SNVT or UNVT).
	 */
	public DrfType getDrfType() {
		return drfType;
	}

	/**
	 * The template element (nv or nci).
	 */
	public XElem getElem() {
		return elem;
	}

	@Override
	public String toString() {
		// An NCI named setpoint with index 4 prints as "nci setpoint [4]".
		return (nci ? "nci " : "nv ") + name + " [" + nvIndex + "]";
	}

	private final XElem elem;
	private final boolean nci;
	private final String name;
	private final int nvIndex;
	private final int objectIndex;
	private final DrfType drfType;
}
