// Stand-in for the host framework's javax.baja.control.BEnumPoint: written from the project's calls.
package javax.baja.control;

import javax.baja.status.BStatus;
import javax.baja.status.BStatusEnum;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** An enum point: out shows what its proxy extension read. */
public class BEnumPoint extends BControlPoint
{
	public static final Property out = newProperty(Flags.READONLY | Flags.TRANSIENT | Flags.SUMMARY, new BStatusEnum(BDynamicEnum.DEFAULT, BStatus.nullStatus), null);

	public BEnumPoint() {}

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BEnumPoint.class);
}
