// Stand-in for the host framework's javax.baja.control.util.BEnumOverride: written from the project's calls.
package javax.baja.control.util;

import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** The argument of an enum override: the value and how long it lasts. */
public class BEnumOverride extends BOverride
{
	public static final Property value = newProperty(0, BDynamicEnum.DEFAULT, null);

	public BEnumOverride() {}

	public BEnumOverride(BDynamicEnum value) { setValue(value); }

	public BEnumOverride(BRelTime duration, BDynamicEnum value)
	{
		super(duration);
		setValue(value);
	}

	public BDynamicEnum getValue() { return (BDynamicEnum)get(value); }
	public void setValue(BDynamicEnum v) { set(value, v, null); }

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BEnumOverride.class);
}
