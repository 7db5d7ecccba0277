// Stand-in for the host framework's com.tridium.lonworks.netmgmt.BChangeNvTypeAction: written from the project's calls.
package com.tridium.lonworks.netmgmt;

import javax.baja.sys.BStruct;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The value of a device's ChangeNvTypeAction slot: the action on whose behalf a
 * BLonChangeNvTypeJob runs. It holds nothing; the job does the work.
 */
public class BChangeNvTypeAction extends BStruct
{
	public BChangeNvTypeAction() {}

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BChangeNvTypeAction.class);
}
