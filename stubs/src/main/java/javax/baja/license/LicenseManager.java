// Stand-in for the host framework's licence check: it holds no licence and refuses every feature.
package javax.baja.license;

/**
 * The host's licence check. This stand-in has no licence file and no way to get one, so every
 * feature is refused.
 */
public final class LicenseManager
{
	/** Throws FeatureNotLicensedException: no feature of any vendor is licensed here. */
	public void checkFeature(String vendor, String feature)
	{
		// Always throws; the host's check passes licensed features.
		throw new FeatureNotLicensedException(vendor + ":" + feature + " is not licensed");
	}
}
