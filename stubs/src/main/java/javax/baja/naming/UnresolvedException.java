// Stand-in for the host framework's javax.baja.naming.UnresolvedException: written from the project's calls.
package javax.baja.naming;

import javax.baja.sys.BajaRuntimeException;

/** An ord that names nothing. */
public class UnresolvedException extends BajaRuntimeException
{
	public UnresolvedException(String msg) { super(msg); }
}
