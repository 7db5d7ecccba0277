// Stand-in for the host framework's javax.baja.lonworks.datatypes.BImportParameters: written from the project's calls.
package javax.baja.lonworks.datatypes;

import javax.baja.sys.BStruct;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** The argument of a device's importXml action. The project passes null; the stand-in's import takes no options. */
public class BImportParameters extends BStruct
{
	public BImportParameters() {}

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BImportParameters.class);
}
