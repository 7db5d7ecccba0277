// Stand-in for the host framework's javax.baja.lonworks.londata.BLonPrimitive: written from the project's calls.
package javax.baja.lonworks.londata;

import javax.baja.lonworks.io.LonInputStream;
import javax.baja.lonworks.io.LonOutputStream;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * An immutable field value of a LonWorks data structure. Its kind (size, sign, scale, enum
 * range...) fixes its network encoding; decode and decodeFromString answer new values of the same kind.
 */
public abstract class BLonPrimitive extends BSimple
{
	/** The number of bytes of the network encoding. */
	public abstract int getByteLength();

	/** Writes the network encoding (getByteLength() bytes, big endian). */
	public abstract void encode(LonOutputStream out);

	/** Reads getByteLength() bytes and answers a new value of the same kind. */
	public abstract BLonPrimitive decode(LonInputStream in);

	/** The value as text: a number, a tag, a string or hex bytes. decodeFromString reads it back. */
	public abstract String getDataAsString();

	/** The value as a number: an enum gives its ordinal, a boolean 1 or 0. */
	public abstract double getDataAsDouble();

	/** A new value of the same kind from the text form of getDataAsString. */
	public abstract BLonPrimitive decodeFromString(String s);

	public String encodeToString() { return getDataAsString(); }
	public String toString() { return getDataAsString(); }

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BLonPrimitive.class);
}
