// Stand-in for the host framework's licence check: the refusal of a feature.
package javax.baja.license;

import javax.baja.sys.BajaRuntimeException;

public class FeatureNotLicensedException extends BajaRuntimeException
{
	public FeatureNotLicensedException(String msg) { super(msg); }
}
