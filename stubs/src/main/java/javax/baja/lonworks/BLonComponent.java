// Stand-in for the host framework's javax.baja.lonworks.BLonComponent: written from the project's calls.
package javax.baja.lonworks;

import java.util.ArrayList;
import java.util.List;

import javax.baja.lonworks.londata.BLonData;
import javax.baja.lonworks.londata.BLonEnum;
import javax.baja.lonworks.londata.BLonPrimitive;
import javax.baja.sys.Action;
import javax.baja.sys.BComplex;
import javax.baja.sys.BValue;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A data item of a LonWorks device (NV, NCI or CP). It is itself the data: its fields are its own
 * properties holding LonWorks primitives (see BLonData), so getData() answers this component.
 * On the wire its bytes live in the device's image under getImageKey(): forceRead copies them
 * into the fields (when the image has no entry yet it is seeded from the fields, so a new device
 * starts with the component's values); forceWrite copies the fields to the image. A device that
 * does not answer makes both throw LonException.
 */
public class BLonComponent extends BLonData
{
	public static final Action forceRead = newAction(0, null);
	public static final Action forceWrite = newAction(0, null);

	public BLonComponent() {}

	/** Invokes the forceRead action. */
	public void forceRead() { invoke(forceRead, null, null); }

	/** The device above this component, or null. */
	public BLonDevice getDevice()
	{
		BComplex p = getParent();
		while (p != null && !(p instanceof BLonDevice))
			p = p.getParent();
		return (BLonDevice)p;
	}

	/** The key of this component's bytes in the device image; components without an NV index are kept by name. */
	public String getImageKey() { return "cp:" + getName(); }

	public boolean isNetworkConfig() { return false; }

	/** The data of this component: the component itself. */
	public BLonData getData() { return this; }

	/** Device image -> fields; an image without an entry for the key is seeded from the fields. */
	public void doForceRead()
	{
		LonDeviceImage img = image();
		String key = getImageKey();
		byte[] b = img.read(key);
		if (b == null)
			img.write(key, toNetBytes());
		else
			fromNetBytes(b);
	}

	/** Fields -> device image. */
	public void doForceWrite() { image().write(getImageKey(), toNetBytes()); }

	/**
	 * Copies the field values of another data of the same layout (the same number of primitive
	 * fields, pairwise of the same class and byte length; otherwise BajaRuntimeException and nothing
	 * is set); an enum field keeps its own range and takes the other's ordinal. With write, the
	 * result is then written to the device (forceWrite).
	 */
	public void updateData(BLonData data, boolean write)
	{
		List<Object[]> to = fields(this), from = fields(data);
		if (to.size() != from.size())
			throw new BajaRuntimeException("Data of " + getName() + " has " + to.size() + " fields, " + from.size() + " given");
		for (int i = 0; i < to.size(); i++)
		{
			BLonPrimitive a = value(to.get(i)), b = value(from.get(i));
			if (a.getClass() != b.getClass() || a.getByteLength() != b.getByteLength())
				throw new BajaRuntimeException("Field " + i + " of " + getName() + " is " + a.getType() + "/" + a.getByteLength() + ", given " + b.getType() + "/" + b.getByteLength());
		}
		for (int i = 0; i < to.size(); i++)
		{
			BLonPrimitive a = value(to.get(i)), b = value(from.get(i));
			BValue v = a instanceof BLonEnum ? BLonEnum.make(((BLonEnum)a).getRange(), ((BLonEnum)b).getOrdinal()) : b;
			((BLonData)to.get(i)[0]).set((Property)to.get(i)[1], v);
		}
		if (write)
			doForceWrite();
	}

	/** {data, property} of each primitive field, the fields of nested data included, in network order. */
	private static List<Object[]> fields(BLonData d)
	{
		List<Object[]> l = new ArrayList<>();
		for (Property p : d.getPropertiesArray())
		{
			BValue v = d.get(p);
			if (v instanceof BLonPrimitive)
				l.add(new Object[] { d, p });
			else if (v instanceof BLonData)
				l.addAll(fields((BLonData)v));
		}
		return l;
	}

	private static BLonPrimitive value(Object[] f) { return (BLonPrimitive)((BLonData)f[0]).get((Property)f[1]); }

	private LonDeviceImage image()
	{
		BLonDevice d = getDevice();
		if (d == null)
			throw new LonException(getName() + " is not on a LonWorks device");
		return d.getDeviceImage();
	}

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BLonComponent.class);
}
