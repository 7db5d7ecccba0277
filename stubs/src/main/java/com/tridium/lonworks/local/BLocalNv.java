// Stand-in for the host framework's com.tridium.lonworks.local.BLocalNv: written from the project's calls.
package com.tridium.lonworks.local;

import javax.baja.lonworks.BNetworkVariable;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A network variable of the station's own node (BLocalLonDevice); otherwise a plain network variable. */
public class BLocalNv extends BNetworkVariable
{
	public BLocalNv() {}

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BLocalNv.class);
}
