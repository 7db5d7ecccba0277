/*
 * Declares, as a component type, three point actions that subclasses inherit. createPoints takes a
 * BCreatePointsParameters argument, while updatePoints and verifyPoints take none. The class
 * defines no do-methods, so what an action does is up to the subclass or device that carries it.
 */
package com.teltezo.v3.ax.server.devices;

import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import com.teltezo.devices.BCreatePointsParameters;

/**
 * The base of a device's V3 parameters. It is held by the device (a Gfx device keeps it as its
 * "BcpParameters" property) and carries the point actions of the V3 wizard. The device decides
 * whether they are shown: a Gfx device hides them, because it creates its points through its own
 * createPoints action. They have no handler here.
 */
public class BBcpSupportDevice extends BComponent {

	/**
	 * Creates the device's control points from its point list.
	 */
	public static final Action createPoints = newAction(0, new BCreatePointsParameters(), null);

	/**
	 * Brings the device's control points in line with its point list.
	 */
	public static final Action updatePoints = newAction(0, null);

	/**
	 * Checks the device's control points against its point list.
	 */
	public static final Action verifyPoints = newAction(0, null);

	public BBcpSupportDevice() {
	}

	@Override
	public Type getType() {
		return TYPE;
	}
	public static final Type TYPE = Sys.loadType(BBcpSupportDevice.class);
}
