// Stand-in for the host framework's javax.baja.status.BStatusEnum: written from the project's calls.
package javax.baja.status;

import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnum;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BStatusEnum extends BStatusValue
{
	public static final Property value = newProperty(0, BDynamicEnum.DEFAULT, null);

	public BStatusEnum() {}

	public BStatusEnum(BEnum v) { setValue(v); }

	public BStatusEnum(BEnum v, BStatus s)
	{
		setValue(v);
		setStatus(s);
	}

	public BEnum getValue() { return (BEnum)get(value); }
	public void setValue(BEnum v) { set(value, v, null); }

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BStatusEnum.class);
}
