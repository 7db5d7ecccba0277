// Stand-in for the host framework's javax.baja.control.BBooleanPoint: written from the project's calls.
package javax.baja.control;

import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A boolean point: out shows what its proxy extension read. */
public class BBooleanPoint extends BControlPoint
{
	public static final Property out = newProperty(Flags.READONLY | Flags.TRANSIENT | Flags.SUMMARY, new BStatusBoolean(false, BStatus.nullStatus), null);

	public BBooleanPoint() {}

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BBooleanPoint.class);
}
