// Stand-in for the host framework's javax.baja.lonworks.enums.BLonConfigScope: written from the project's calls.
package javax.baja.lonworks.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * What a configuration property applies to, with the LonMark scope codes: the node 0, a
 * functional block (object) 1, a network variable 2. toString() is the capitalised tag ("Node",
 * "Object", "Nv"), which the project compares with its parent type names.
 */
public final class BLonConfigScope extends BFrozenEnum
{
	public static final BLonConfigScope node = new BLonConfigScope(0);
	public static final BLonConfigScope object = new BLonConfigScope(1);
	public static final BLonConfigScope nv = new BLonConfigScope(2);

	public static BLonConfigScope make(int ordinal) { return (BLonConfigScope)node.getRange().get(ordinal, false); }

	/** A tag ("node", "object", "nv") or its toString() form ("Node", "Object", "Nv"). */
	public static BLonConfigScope make(String tag)
	{
		String t = tag.isEmpty() || node.getRange().isTag(tag) ? tag : Character.toLowerCase(tag.charAt(0)) + tag.substring(1);
		return (BLonConfigScope)node.getRange().get(t);
	}

	private BLonConfigScope(int ordinal) { super(ordinal); }

	public String toString() { String t = getTag(); return Character.toUpperCase(t.charAt(0)) + t.substring(1); }
	public String encodeToString() { return getTag(); }

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BLonConfigScope.class);
}
