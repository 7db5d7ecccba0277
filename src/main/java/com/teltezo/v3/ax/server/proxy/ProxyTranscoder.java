/*
 * Base class that converts a device's point description into a destination XML node: transcode
 * finds the source root through getProxyRootNode, then hands each Point to the subclass's
 * transcodePoint.
 */
package com.teltezo.v3.ax.server.proxy;

import javax.baja.driver.BDevice;
import javax.baja.xml.XElem;

/**
 * Writes a proxy description of a device's points: {@link #transcode()} walks the points of the
 * device's point description ({@link #getProxyRootNode}) and lets the driver-specific subclass
 * write each one under the destination node ({@link #transcodePoint}).
 */
public abstract class ProxyTranscoder {

	private BDevice device;
	private XElem destinationPointNode;

	/**
	 * Leaves device and destination null, so transcode passes null to getProxyRootNode and
	 * transcodePoint.
	 */
	public ProxyTranscoder() {
	}

	public ProxyTranscoder(BDevice device, XElem destinationPointNode) {
		this.device = device;
		this.destinationPointNode = destinationPointNode;
	}

	public BDevice getDevice() {
		return device;
	}

	/** The name of a Point element: the text of its Name child. */
	public String getName(XElem point) {
		return point.elem("Name").string();
	}

	/** Transcodes every Point of the device's point description and answers how many were read. */
	public int transcode() {
		// A missing root or Points element counts as zero points; otherwise every Point child is
		// counted, whatever transcodePoint did with it.
		XElem root = getProxyRootNode(device);
		if (root == null)
			return 0;
		XElem points = root.elem("Points");
		if (points == null)
			return 0;
		XElem[] list = points.elems("Point");
		for (int i = 0; i < list.length; i++)
			transcodePoint(list[i], destinationPointNode);
		return list.length;
	}

	protected abstract void transcodePoint(XElem sourcePoint, XElem destinationPoints);

	protected abstract XElem getProxyRootNode(BDevice device);
}
