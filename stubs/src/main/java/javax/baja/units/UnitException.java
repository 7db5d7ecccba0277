// Stand-in for the host framework's javax.baja.units.UnitException: written from the project's calls.
package javax.baja.units;

import javax.baja.sys.BajaRuntimeException;

/** An unknown unit name, or a conversion between units of different dimensions. Unchecked. */
public class UnitException extends BajaRuntimeException
{
	public UnitException(String msg) { super(msg); }
}
