// Stand-in for the host framework's javax.baja.lonworks.BMessageTag: written from the project's calls.
package javax.baja.lonworks;

import javax.baja.sys.BComponent;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A message tag of a device: the source of explicit-message links, known by its index on the device. */
public class BMessageTag extends BComponent
{
	public static final Property index = newProperty(Flags.READONLY, 0, null);

	public BMessageTag() {}

	public BMessageTag(int index) { setInt(BMessageTag.index, index); }

	public int getIndex() { return getInt(index); }

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BMessageTag.class);
}
