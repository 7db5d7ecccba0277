// Stand-in for the host framework's javax.baja.sys.ServiceNotFoundException: written from the project's calls.
package javax.baja.sys;

public class ServiceNotFoundException extends BajaRuntimeException
{
	public ServiceNotFoundException(String msg) { super(msg); }
}
