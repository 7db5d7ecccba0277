// Stand-in for the host framework's javax.baja.lonworks.LonException: written from the project's calls.
package javax.baja.lonworks;

import javax.baja.sys.BajaRuntimeException;

/**
 * A failed LonWorks operation: a message that could not be sent, answered or read. Unchecked, so
 * that the project's catch blocks compile whatever their try blocks call.
 */
public class LonException extends BajaRuntimeException
{
	public LonException() { super(); }
	public LonException(String msg) { super(msg); }
	public LonException(String msg, Throwable cause) { super(msg, cause); }
}
