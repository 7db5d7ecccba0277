// Stand-in for the host framework's javax.baja.lonworks.BDynamicDevice: written from the project's calls.
package javax.baja.lonworks;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.baja.file.BAbstractFile;
import javax.baja.lonworks.datatypes.BConfigProps;
import javax.baja.lonworks.datatypes.BDeviceData;
import javax.baja.lonworks.datatypes.BImportParameters;
import javax.baja.lonworks.datatypes.BModifyFlags;
import javax.baja.lonworks.datatypes.BNcProps;
import javax.baja.lonworks.datatypes.BNvConfigData;
import javax.baja.lonworks.datatypes.BNvProps;
import javax.baja.lonworks.datatypes.BProgramId;
import javax.baja.lonworks.enums.BLonConfigScope;
import javax.baja.lonworks.enums.BLonNvDirection;
import javax.baja.lonworks.londata.BLonBoolean;
import javax.baja.lonworks.londata.BLonByteArray;
import javax.baja.lonworks.londata.BLonDouble;
import javax.baja.lonworks.londata.BLonEnum;
import javax.baja.lonworks.londata.BLonFloat;
import javax.baja.lonworks.londata.BLonInteger;
import javax.baja.lonworks.londata.BLonLong;
import javax.baja.lonworks.londata.BLonPrimitive;
import javax.baja.lonworks.londata.BLonString;
import javax.baja.naming.BOrd;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.BUnit;
import javax.baja.xml.XElem;

import com.tridium.lonworks.netmgmt.BChangeNvTypeAction;
import com.tridium.sys.schema.NActionProperty;

/**
 * A LonWorks device whose interface (NVs, NCIs, CPs, message tags) is built from an interface
 * file: importXml reads the file that xmlFile names (e.g. "module://bcs/lnml/Vav101.lnml"),
 * replaces the device's dynamic LON components and message tags by new ones, then calls
 * fireDynamicOpComplete; trim removes those the file does not define. Also: learnNv (reads every
 * NV, NCI and CP from the device), upload (reads NCIs and CPs from the device) and download
 * (writes them), each between the hooks checkXxx / endXxx that subclasses override; the
 * ChangeNvTypeAction slot for BLonChangeNvTypeJob, which calls checkChangeNvType and
 * changeNvTypeComplete.
 *
 * <h3>Interface file (the stand-in's own plain "lnml" form)</h3>
 * <pre>
 * &lt;lnml programId="80 00 0C 50 3C 03 04 1A" selfDoc="&amp;3.4@0NodeObject,1[2]Vav;"&gt;   both optional
 *   &lt;nv name="nviSpaceTemp" index="0" snvt="105" dir="in" obj="1" member="0" selector="0x3fff" changeable="false"&gt;
 *     &lt;field name="value" type="float" size="2" scale="0.01" unit="celsius" precision="1" value="21.5"/&gt;
 *   &lt;/nv&gt;
 *   &lt;nci name="nciSetpoints" index="7" snvt="60" scope="object" select="1" config="60" flags="const" selector="..."&gt;fields&lt;/nci&gt;
 *   &lt;cp name="UCPTmode" index="12" scope="node|object|nv" select="-1" offset="0" flags="const,offline"&gt;fields&lt;/cp&gt;
 *   &lt;tag name="msgOut" index="0"/&gt;
 * &lt;/lnml&gt;
 * </pre>
 * <ul>
 * <li>nv: index (NV index) required; snvt (SNVT id) 0; dir in|out (input|output) in; obj
 * (functional block, -1 for a node NV) -1; member 0; selector 0x3fff - index; changeable
 * (type may be changed) false.</li>
 * <li>nci: an input NV holding configuration. index (NV index) required; snvt 0; config
 * (SCPT/UCPT index) 0; scope node; select "-1" for node scope, else "0" (an index, "a-b" or
 * "a.b.c"); flags none; selector 0x3fff - index.</li>
 * <li>cp: index (SCPT/UCPT index) 0; scope, select, flags as for nci; offset 0.</li>
 * <li>flags: comma-separated disabled, offline, const, reset, mfgOnly.</li>
 * <li>tag: a message tag; index 0.</li>
 * <li>field (in nv, nci, cp; at least one; in order = network order): name; type float | int |
 * long | double | enum | bool | string | bytes. float: 4-byte IEEE, or with scale a scaled whole
 * number of size (1, 2, 4; default 2) bytes; int: size 1, 2 or 4 (default 2); signed (true)
 * for float-with-scale, int, long; enum: range "tag,tag,..." (ordinals 0, 1, ...) or
 * "tag=ordinal,...", 1 byte, starts at its first ordinal; string and bytes: size required.
 * value (or default): the initial value in the field's text form (number, enum tag or ordinal,
 * true|false|1|0, text, hex bytes "0a ff"). unit (a unit name) and precision become the
 * property's facets.</li>
 * <li>Names are slot names: unique in the file, not the name of a frozen slot, and not the name
 * of a dynamic slot that is no LON component or message tag. Any error fails the import before
 * the device is touched.</li>
 * </ul>
 */
public class BDynamicDevice extends BLonDevice
{
	public static final Property xmlFile = newProperty(0, BOrd.NULL, null);
	public static final Property ChangeNvTypeAction = new NActionProperty(Flags.HIDDEN, new BChangeNvTypeAction(), null);

	public static final Action importXml = newAction(0, new BImportParameters(), null);
	public static final Action learnNv = newAction(0, null);
	public static final Action trim = newAction(0, null);
	public static final Action upload = newAction(0, null);
	public static final Action download = newAction(0, null);

	public BDynamicDevice() {}

	public BOrd getXmlFile() { return (BOrd)get(xmlFile); }
	public void setXmlFile(BOrd v) { set(xmlFile, v, null); }

////////////////////////////////////////////////////////////////
// Import
////////////////////////////////////////////////////////////////

	/** Rebuilds the device's interface from the file that xmlFile names (see the class comment). */
	public void doImportXml(BImportParameters p)
	{
		XElem root = lnml();
		List<String> names = new ArrayList<>();
		List<BComponent> items = new ArrayList<>();
		for (XElem e : root.elems())
		{
			String name = req(e, "name");
			Slot s = getSlot(name);
			if (names.contains(name))
				throw bad(e, "the name is used twice");
			if (s != null && (s.isFrozen() || !isInterface(get(s.asProperty()))))
				throw bad(e, "the name is taken by the slot " + name + " of the device");
			names.add(name);
			items.add(item(e));
		}
		BProgramId pid;
		try { pid = root.get("programId", null) == null ? null : BProgramId.make(root.get("programId")); }
		catch (RuntimeException x) { throw new BajaRuntimeException(getXmlFile() + ": bad programId: " + x.getMessage(), x); }

		for (Property prop : getPropertiesArray())
			if (prop.isDynamic() && isInterface(get(prop)))
				remove(prop);
		for (int i = 0; i < items.size(); i++)
			add(names.get(i), items.get(i));
		if (pid != null)
			getDeviceData().set(BDeviceData.programId, pid);
		if (root.get("selfDoc", null) != null)
			getDeviceData().setSelfDoc(root.get("selfDoc"));
		fireDynamicOpComplete(BString.make("importXml"));
	}

	/** Removes the dynamic LON components and message tags whose names the interface file (xmlFile) does not define. */
	public void doTrim()
	{
		List<String> names = new ArrayList<>();
		for (XElem e : lnml().elems())
			names.add(e.get("name", ""));
		for (Property prop : getPropertiesArray())
			if (prop.isDynamic() && isInterface(get(prop)) && !names.contains(prop.getName()))
				remove(prop);
	}

	/** Called at the end of an import or learn; the stand-in has no listeners to tell. */
	public void fireDynamicOpComplete(BValue event) {}

	private static boolean isInterface(BValue v) { return v instanceof BLonComponent || v instanceof BMessageTag; }

	/** The root of the interface file that xmlFile names. */
	private XElem lnml()
	{
		BOrd ord = getXmlFile();
		if (ord == null || ord.isNull())
			throw new BajaRuntimeException(getName() + ": no xmlFile");
		XElem root = read(ord);
		if (!root.getName().equals("lnml"))
			throw new BajaRuntimeException(ord + ": the root element is <" + root.getName() + ">, not <lnml>");
		return root;
	}

	private static XElem read(BOrd ord)
	{
		BObject f = ord.get();
		if (!(f instanceof BAbstractFile))
			throw new BajaRuntimeException(ord + " is no file");
		try (InputStream in = ((BAbstractFile)f).getInputStream())
		{
			return XElem.parse(in);
		}
		catch (IOException e)
		{
			throw new BajaRuntimeException("Cannot read " + ord + ": " + e.getMessage(), e);
		}
	}

	private static BComponent item(XElem e)
	{
		switch (e.getName())
		{
			case "nv":
			{
				int index = intAttr(e, "index", null);
				BNetworkVariable nv = new BNetworkVariable();
				nv.set(BNetworkVariable.nvProps, new BNvProps(index, intAttr(e, "snvt", 0), intAttr(e, "obj", -1), intAttr(e, "member", 0), boolAttr(e, "changeable", false)));
				nv.set(BNetworkVariable.nvConfigData, new BNvConfigData(intAttr(e, "selector", 0x3fff - index), direction(e)));
				fields(nv, e);
				return nv;
			}
			case "nci":
			{
				int index = intAttr(e, "index", null);
				BLonConfigScope scope = scope(e);
				BNetworkConfig nci = new BNetworkConfig();
				nci.set(BNetworkConfig.ncProps, new BNcProps(index, intAttr(e, "snvt", 0), intAttr(e, "config", 0), scope, select(e, scope), flags(e)));
				nci.set(BNetworkConfig.nvConfigData, new BNvConfigData(intAttr(e, "selector", 0x3fff - index), BLonNvDirection.input));
				fields(nci, e);
				return nci;
			}
			case "cp":
			{
				BLonConfigScope scope = scope(e);
				BConfigParameter cp = new BConfigParameter();
				cp.set(BConfigParameter.configProps, new BConfigProps(intAttr(e, "index", 0), scope, select(e, scope), flags(e), intAttr(e, "offset", 0)));
				fields(cp, e);
				return cp;
			}
			case "tag":
				return new BMessageTag(intAttr(e, "index", 0));
			default:
				throw bad(e, "unknown element");
		}
	}

	private static void fields(BLonComponent c, XElem e)
	{
		XElem[] fs = e.elems();
		if (fs.length == 0)
			throw bad(e, "no fields");
		for (XElem f : fs)
		{
			if (!f.getName().equals("field"))
				throw bad(f, "unknown element in <" + e.getName() + ">");
			String name = req(f, "name");
			if (c.getSlot(name) != null)
				throw bad(f, "the name is used twice or is a slot of " + c.getType());
			try
			{
				c.add(name, field(f), 0, facets(f), null);
			}
			catch (RuntimeException x)
			{
				throw x.getMessage() != null && x.getMessage().startsWith("lnml") ? x : bad(f, x.getMessage());
			}
		}
	}

	private static BLonPrimitive field(XElem f)
	{
		String type = req(f, "type");
		boolean signed = boolAttr(f, "signed", true);
		BLonPrimitive v;
		switch (type)
		{
			case "float":
				String scale = f.get("scale", null);
				v = scale == null ? BLonFloat.make(0f) : BLonFloat.makeScaled(0, intAttr(f, "size", 2), signed, Double.parseDouble(scale));
				break;
			case "int": v = BLonInteger.make(0, intAttr(f, "size", 2), signed); break;
			case "long": v = BLonLong.make(0, signed); break;
			case "double": v = BLonDouble.make(0); break;
			case "enum":
				BEnumRange r = range(f);
				int[] ords = r.getOrdinals();
				v = BLonEnum.make(r, ords.length == 0 ? 0 : ords[0]);
				break;
			case "bool": v = BLonBoolean.make(false); break;
			case "string": v = BLonString.make("", intAttr(f, "size", null)); break;
			case "bytes": v = BLonByteArray.make(new byte[intAttr(f, "size", null)]); break;
			default: throw bad(f, "unknown type " + type);
		}
		String init = f.get("value", f.get("default", null));
		if (init != null)
		{
			BLonPrimitive n = v.decodeFromString(init);
			if (n.getByteLength() != v.getByteLength())
				throw bad(f, "the value \"" + init + "\" has " + n.getByteLength() + " bytes, not " + v.getByteLength());
			v = n;
		}
		return v;
	}

	/** "a,b,c" (ordinals 0, 1, 2) or "a=0,b=5"; a tag without ordinal follows the previous one. */
	private static BEnumRange range(XElem f)
	{
		String[] toks = req(f, "range").split(",");
		int[] ords = new int[toks.length];
		String[] tags = new String[toks.length];
		int next = 0;
		for (int i = 0; i < toks.length; i++)
		{
			String t = toks[i].trim();
			int eq = t.indexOf('=');
			tags[i] = eq < 0 ? t : t.substring(0, eq).trim();
			ords[i] = eq < 0 ? next : parseInt(f, "range", t.substring(eq + 1));
			next = ords[i] + 1;
		}
		return BEnumRange.make(ords, tags);
	}

	private static BFacets facets(XElem f)
	{
		BFacets fs = null;
		if (f.get("unit", null) != null)
			fs = BFacets.make(BFacets.UNITS, BUnit.getUnit(f.get("unit")));
		if (f.get("precision", null) != null)
			fs = BFacets.make(fs, BFacets.PRECISION, BInteger.make(intAttr(f, "precision", null)));
		return fs;
	}

	private static BLonNvDirection direction(XElem e)
	{
		String d = e.get("dir", "in");
		if (d.equals("in") || d.equals("input")) return BLonNvDirection.input;
		if (d.equals("out") || d.equals("output")) return BLonNvDirection.output;
		throw bad(e, "dir=\"" + d + "\" is neither in nor out");
	}

	private static BLonConfigScope scope(XElem e)
	{
		String s = e.get("scope", "node");
		try { return BLonConfigScope.make(s); }
		catch (RuntimeException x) { throw bad(e, "scope=\"" + s + "\" is not node, object or nv"); }
	}

	private static String select(XElem e, BLonConfigScope scope) { return e.get("select", scope == BLonConfigScope.node ? "-1" : "0").trim(); }

	private static BModifyFlags flags(XElem e)
	{
		try { return BModifyFlags.make(e.get("flags", "")); }
		catch (RuntimeException x) { throw bad(e, x.getMessage()); }
	}

	private static String req(XElem e, String attr)
	{
		String s = e.get(attr, null);
		if (s == null || s.trim().isEmpty())
			throw bad(e, "needs the attribute " + attr);
		return s.trim();
	}

	private static int intAttr(XElem e, String attr, Integer def)
	{
		String s = e.get(attr, null);
		if (s == null)
		{
			if (def == null)
				throw bad(e, "needs the attribute " + attr);
			return def;
		}
		return parseInt(e, attr, s);
	}

	private static int parseInt(XElem e, String attr, String s)
	{
		String t = s.trim();
		try { return t.startsWith("0x") || t.startsWith("0X") ? Integer.parseInt(t.substring(2), 16) : Integer.parseInt(t); }
		catch (NumberFormatException x) { throw bad(e, attr + "=\"" + s + "\" is no number"); }
	}

	private static boolean boolAttr(XElem e, String attr, boolean def)
	{
		String s = e.get(attr, null);
		if (s == null) return def;
		if (s.trim().equals("true")) return true;
		if (s.trim().equals("false")) return false;
		throw bad(e, attr + "=\"" + s + "\" is neither true nor false");
	}

	private static BajaRuntimeException bad(XElem e, String why)
	{
		return new BajaRuntimeException("lnml <" + e.getName() + (e.get("name", null) == null ? "" : " name=\"" + e.get("name") + "\"") + ">: " + why);
	}

////////////////////////////////////////////////////////////////
// Learn, upload, download
////////////////////////////////////////////////////////////////

	/** Reads every NV, NCI and CP of the device from the device, then calls fireDynamicOpComplete. */
	public void doLearnNv()
	{
		for (BLonComponent c : getChildren(BLonComponent.class))
			c.doForceRead();
		fireDynamicOpComplete(BString.make("learnNv"));
	}

	/** checkUpload, then every NCI and CP is read from the device, then endUpload (also after a failed read). */
	public void doUpload()
	{
		checkUpload();
		upLoading = true;
		try
		{
			for (BLonComponent c : configComponents())
				c.doForceRead();
		}
		finally
		{
			upLoading = false;
			endUpload();
		}
	}

	/** checkDownload, then every NCI and CP is written to the device, then endDownload (also after a failed write). */
	public void doDownload()
	{
		checkDownload();
		downLoading = true;
		try
		{
			for (BLonComponent c : configComponents())
				c.doForceWrite();
		}
		finally
		{
			downLoading = false;
			endDownload();
		}
	}

	private List<BLonComponent> configComponents()
	{
		List<BLonComponent> l = new ArrayList<>();
		for (BLonComponent c : getChildren(BLonComponent.class))
			if (c instanceof BNetworkConfig || c instanceof BConfigParameter)
				l.add(c);
		return l;
	}

	/** Refuses an upload while an upload or download runs. */
	public void checkUpload() { checkIdle("upload"); }

	/** Refuses a download while an upload or download runs. */
	public void checkDownload() { checkIdle("download"); }

	public void endUpload() {}
	public void endDownload() {}

	public boolean isUpLoadInProgress() { return upLoading; }
	public boolean isDownLoadInProgress() { return downLoading; }

	/** Refuses a change of NV type while an upload or download runs. */
	public void checkChangeNvType() { checkIdle("change of NV type"); }

	public void changeNvTypeComplete() {}

	private void checkIdle(String what)
	{
		if (upLoading || downLoading)
			throw new BajaRuntimeException(getName() + ": no " + what + " while an " + (upLoading ? "upload" : "download") + " runs");
	}

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BDynamicDevice.class);

	private volatile boolean upLoading;
	private volatile boolean downLoading;
}
