// Stand-in for the host framework's javax.baja.data.BIDataValue: written from the project's calls.
package javax.baja.data;

import javax.baja.sys.BIObject;

/** A value that may stand in facets. */
public interface BIDataValue extends BIObject
{
}
