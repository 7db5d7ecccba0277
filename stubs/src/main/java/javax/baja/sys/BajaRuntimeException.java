// Stand-in for the host framework's javax.baja.sys.BajaRuntimeException: written from the project's calls.
package javax.baja.sys;

public class BajaRuntimeException extends RuntimeException
{
	public BajaRuntimeException() { super(); }
	public BajaRuntimeException(String msg) { super(msg); }
	public BajaRuntimeException(String msg, Throwable cause) { super(msg, cause); }
	public BajaRuntimeException(Throwable cause) { super(cause); }
}
