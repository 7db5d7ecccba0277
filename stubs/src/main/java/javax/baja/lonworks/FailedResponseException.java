// Stand-in for the host framework's javax.baja.lonworks.FailedResponseException: written from the project's calls.
package javax.baja.lonworks;

/** A device answered a request with a failure response, or did not answer at all. */
public class FailedResponseException extends LonException
{
	public FailedResponseException() { super(); }
	public FailedResponseException(String msg) { super(msg); }
	public FailedResponseException(String msg, Throwable cause) { super(msg, cause); }
}
