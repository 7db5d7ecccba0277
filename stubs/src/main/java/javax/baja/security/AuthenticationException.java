// Stand-in for the host framework's javax.baja.security.AuthenticationException: written from the project's calls.
package javax.baja.security;

import javax.baja.sys.BajaRuntimeException;

/** A login that failed. */
public class AuthenticationException extends BajaRuntimeException
{
	public AuthenticationException() { super(); }
	public AuthenticationException(String msg) { super(msg); }
}
