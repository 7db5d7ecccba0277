// Stand-in for the host framework's javax.baja.sys.BIObject: written from the project's calls.
package javax.baja.sys;

public interface BIObject
{
	Type getType();
}
