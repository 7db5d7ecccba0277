// Stand-in for the host framework's javax.baja.lonworks.BINetworkVariable: written from the project's calls.
package javax.baja.lonworks;

import javax.baja.sys.BIObject;

/** A network variable of a device: a plain NV (BNetworkVariable) or a network configuration input (BNetworkConfig). */
public interface BINetworkVariable extends BIObject
{
	/** True for a network configuration input. */
	boolean isNetworkConfig();
}
