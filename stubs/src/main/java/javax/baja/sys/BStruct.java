// Stand-in for the host framework's javax.baja.sys.BStruct: written from the project's calls.
package javax.baja.sys;

/** A complex with frozen properties only. */
public abstract class BStruct extends BComplex
{
}
