// Stand-in for the host framework's javax.baja.lonworks.LonListener: written from the project's calls.
package javax.baja.lonworks;

/** Receives the unsolicited messages of the codes it registered for with LonComm.registerLonListener. */
public interface LonListener
{
	void receiveLonMessage(LonMessage msg);
}
