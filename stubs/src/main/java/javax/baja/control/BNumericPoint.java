// Stand-in for the host framework's javax.baja.control.BNumericPoint: written from the project's calls.
package javax.baja.control;

import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A numeric point: out shows what its proxy extension read. */
public class BNumericPoint extends BControlPoint
{
	public static final Property out = newProperty(Flags.READONLY | Flags.TRANSIENT | Flags.SUMMARY, new BStatusNumeric(0, BStatus.nullStatus), null);

	public BNumericPoint() {}

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BNumericPoint.class);
}
