/*
 * Loads LonWorks device templates from XML, caches them by program id, and turns their nv, nci and
 * cp elements into station components. findTemplate checks the cache, reads the file through
 * readTemplate, parses it with LonDeviceTemplate.parse and checks its program id before caching
 * it. An instance wraps one template. createNv, createNci and createCp each set the component's
 * descriptive properties and then call addFields, which turns every field child into a typed
 * LonWorks primitive through field, range and facets. createCpsFromArray places new CPs under
 * their parents, using cpContainer and addCpContainer for NV parents, and can read them from the
 * device afterwards.
 */
package com.teltezo.v3.ax.server.devices.lonworks;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

import javax.baja.file.BAbstractFile;
import javax.baja.lonworks.BLonComponent;
import javax.baja.lonworks.BNetworkVariable;
import javax.baja.lonworks.datatypes.BConfigProps;
import javax.baja.lonworks.datatypes.BNcProps;
import javax.baja.lonworks.datatypes.BNvConfigData;
import javax.baja.lonworks.datatypes.BNvProps;
import javax.baja.lonworks.datatypes.BProgramId;
import javax.baja.lonworks.enums.BLonNvDirection;
import javax.baja.lonworks.londata.BLonBoolean;
import javax.baja.lonworks.londata.BLonByteArray;
import javax.baja.lonworks.londata.BLonData;
import javax.baja.lonworks.londata.BLonDouble;
import javax.baja.lonworks.londata.BLonEnum;
import javax.baja.lonworks.londata.BLonFloat;
import javax.baja.lonworks.londata.BLonInteger;
import javax.baja.lonworks.londata.BLonLong;
import javax.baja.lonworks.londata.BLonPrimitive;
import javax.baja.lonworks.londata.BLonString;
import javax.baja.lonworks.util.ScptUtil;
import javax.baja.naming.BOrd;
import javax.baja.naming.UnresolvedException;
import javax.baja.sys.BComponent;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.units.BUnit;
import javax.baja.xml.XElem;

import com.teltezo.v3.ax.server.BcpServerParameters;
import com.teltezo.v3.ax.server.datatypes.BcpException;
import com.teltezo.v3.ax.server.datatypes.BcpLonException;
import com.teltezo.v3.ax.server.enums.BBcpEnumErrorCode;

/**
 * Finds the device templates (see LonDeviceTemplate) and builds the components they define.
 * <p>
 * The template of a program id is the file "&lt;16 hex digits&gt;.xml" (DrfType.pidToUntokenizedString):
 * first in the station's template folder (BcpServerParameters.getLonworksTemplatePath(), below
 * the station home), then among the templates shipped with the module
 * ("module://bcs/templates/&lt;pid&gt;.xml"). A template read once is kept until forgetTemplate.
 * <p>
 * An instance builds the NVs (plain network variables with their BBcpNvProps), NCIs
 * (BBcpNetworkConfig) and CPs (BBcpConfigParameter) of one template, with the fields that the
 * template gives in the lnml form.
 */
public class LonDeviceTemplateManager {

	private static final Logger log = Logger.getLogger("bcsv3.devices");

	/**
	 * The module folder of the shipped templates.
	 */
	public static final String MODULE_TEMPLATES = "module://bcs/templates/";

	// --------------------------------------------------------------------------------------------
	// Templates
	// --------------------------------------------------------------------------------------------

	/**
	 * The template of the program id, or null when there is none. A template that cannot be read
	 * or holds an error throws BcpException (fileError); the error is logged.
	 */
	public static LonDeviceTemplate findTemplate(BProgramId pid) throws BcpException {
		String name = DrfType.pidToUntokenizedString(pid);
		// Only the lookup holds the lock; the file is read and parsed outside it, so two threads
		// asking for the same uncached template may both read it, and the later put replaces the
		// earlier entry.
		synchronized (templates) {
			LonDeviceTemplate t = templates.get(name);
			if (t != null)
				return t;
		}
		// A one-element array lets readTemplate report which file it used, for the messages below,
		// next to its return value.
		String[] source = new String[1];
		XElem root = readTemplate(name, source);
		// A missing template is not cached, so every later call looks for the file again.
		if (root == null)
			return null;
		LonDeviceTemplate t;
		// Parse errors arrive as runtime exceptions and become fileError, so callers see one error
		// code for any bad template.
		try {
			t = LonDeviceTemplate.parse(root);
		} catch (RuntimeException e) {
			log.warning("Device template " + source[0] + ": " + e.getMessage());
			throw new BcpException(BBcpEnumErrorCode.fileError);
		}
		// A file named after one program id but declaring another is rejected rather than cached
		// under the wrong key.
		if (!t.getProgramId().equals(pid)) {
			log.warning("Device template " + source[0] + " is for the program id " + t.getProgramId() + ", not " + pid);
			throw new BcpException(BBcpEnumErrorCode.fileError);
		}
		log.fine("Device template " + source[0] + " read: " + t.getBuildSignature());
		synchronized (templates) {
			templates.put(name, t);
		}
		return t;
	}

	/**
	 * Drops the template of the program id that was read, so the next findTemplate reads it again.
	 */
	public static void forgetTemplate(BProgramId pid) {
		synchronized (templates) {
			templates.remove(DrfType.pidToUntokenizedString(pid));
		}
	}

	/**
	 * The root of the template file, or null when there is none; source[0] tells where it was.
	 */
	private static XElem readTemplate(String name, String[] source) throws BcpException {
		String fileName = name + ".xml";
		try {
			// The station folder is tried first, so a station file of the same name takes the
			// place of the shipped template.
			File stationFile = new File(new File(Sys.getStationHome(), BcpServerParameters.getLonworksTemplatePath()), fileName);
			if (stationFile.isFile()) {
				source[0] = stationFile.getPath();
				InputStream in = new FileInputStream(stationFile);
				try {
					return XElem.parse(in);
				} finally {
					in.close();
				}
			}
			BObject file;
			source[0] = MODULE_TEMPLATES + fileName;
			try {
				// An ord that does not resolve means no shipped template and gives null, not an
				// error.
				file = BOrd.make(source[0]).get();
			} catch (UnresolvedException e) {
				return null;
			}
			// Anything that resolves but is not a file is also treated as no template.
			if (!(file instanceof BAbstractFile))
				return null;
			InputStream in = ((BAbstractFile) file).getInputStream();
			try {
				return XElem.parse(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			log.warning("Device template " + source[0] + ": " + e.getMessage());
			throw new BcpException(BBcpEnumErrorCode.fileError);
		}
	}

	/**
	 * Parsed templates keyed by the program id string; every access synchronizes on the map
	 * itself.
	 */
	private static final HashMap<String, LonDeviceTemplate> templates = new HashMap<String, LonDeviceTemplate>();

	// --------------------------------------------------------------------------------------------
	// Components
	// --------------------------------------------------------------------------------------------

	public LonDeviceTemplateManager(LonDeviceTemplate template) {
		this.template = template;
	}

	public LonDeviceTemplate getTemplate() {
		return template;
	}

	/**
	 * Creates the CPs and adds them to the parents: parents[i] receives the CP of cps[i] (the last
	 * parent those beyond the array). A parent that is a network variable receives it in its
	 * "ConfigurationProperties" container, which is added when missing; a parent that already
	 * holds a component of the CP's name keeps it and gets no new one. nv is the NV the CPs apply
	 * to and nvData its template definition (either may be null): a CP of a type inherited from
	 * its NV takes the NV's fields. With read, each new CP is then read from the device; a device
	 * that does not answer gives BcpLonException (the CPs stay).
	 *
	 * @return the new CPs; null for those not added
	 */
	public BBcpConfigParameter[] createCpsFromArray(CpData[] cps, BNetworkVariable nv, NvData nvData, boolean read, BComponent[] parents)
		throws BcpException, BcpLonException {
		// An empty or null parents array is an internal error, raised before anything is created.
		if (parents == null || parents.length == 0)
			throw new BcpException(BBcpEnumErrorCode.internalError);
		BBcpConfigParameter[] made = new BBcpConfigParameter[cps.length];
		for (int i = 0; i < cps.length; i++) {
			// Extra CPs reuse the last parent: with three CPs and two parents, CP 0 goes to
			// parents[0] and CPs 1 and 2 to parents[1].
			BComponent parent = parents[Math.min(i, parents.length - 1)];
			BComponent target = parent instanceof BNetworkVariable ? cpContainer((BNetworkVariable) parent) : parent;
			// The name check runs on the target, which for an NV parent is its CP container, so a
			// CP already there leaves made[i] null and is not read below.
			if (target.get(cps[i].getName()) != null) {
				log.fine("CP " + cps[i].getName() + " is already in " + target.getSlotPath());
				continue;
			}
			BBcpConfigParameter cp;
			// A bad definition surfaces as a runtime exception and becomes internalError; CPs
			// added earlier in this loop stay in place.
			try {
				cp = createCp(cps[i], nv, nvData);
			} catch (RuntimeException e) {
				log.warning("CP " + cps[i].getName() + ": " + e.getMessage());
				throw new BcpException(BBcpEnumErrorCode.internalError);
			}
			try {
				target.add(cps[i].getName(), cp);
			} catch (RuntimeException e) {
				throw new BcpLonException("CP " + cps[i].getName() + " cannot be added to " + target.getSlotPath() + ": " + e.getMessage(), e);
			}
			made[i] = cp;
		}
		// Reads start only after every CP is added, so a read failure never leaves a CP unadded;
		// the first failing read stops the loop and later CPs stay unread.
		if (read) {
			for (int i = 0; i < made.length; i++) {
				if (made[i] == null)
					continue;
				try {
					made[i].forceRead();
				} catch (RuntimeException e) {
					throw new BcpLonException("CP " + made[i].getName() + " cannot be read: " + e.getMessage(), e);
				}
			}
		}
		return made;
	}

	/**
	 * The NV's container of CPs; added when missing.
	 */
	static BCpContainer cpContainer(BNetworkVariable nv) {
		// A new container is made and placed only when Components.getCpContainer gives null, so
		// repeated calls share one container per NV.
		BCpContainer c = Components.getCpContainer(nv);
		if (c == null) {
			c = new BCpContainer();
			addCpContainer(nv, c);
		}
		return c;
	}

	/**
	 * Adds the container of CPs to the NV before its data fields, so that the fields end the NV's
	 * properties (the text value is read in their order).
	 */
	static void addCpContainer(BNetworkVariable nv, BCpContainer c) {
		// Adding puts the container last; the reorder below moves it ahead of the data fields.
		nv.add(BCpContainer.NAME, c);
		Property[] props = nv.getPropertiesArray();
		// The first pass collects dynamic properties that hold neither a LonWorks primitive nor
		// LonWorks data, such as this container; the second appends the remaining dynamic ones in
		// their current order. Example: dynamic f1, f2, ConfigurationProperties become
		// ConfigurationProperties, f1, f2.
		List<Property> order = new ArrayList<Property>();
		for (int i = 0; i < props.length; i++)
			if (props[i].isDynamic() && !(nv.get(props[i]) instanceof BLonPrimitive || nv.get(props[i]) instanceof BLonData))
				order.add(props[i]);
		for (int i = 0; i < props.length; i++)
			if (props[i].isDynamic() && !order.contains(props[i]))
				order.add(props[i]);
		nv.reorder(order.toArray(new Property[order.size()]));
	}

	/**
	 * A new network variable of the template's nv element.
	 */
	public BNetworkVariable createNv(NvData d) {
		XElem e = d.getElem();
		int index = d.getNvIndex();
		BNetworkVariable nv = new BNetworkVariable();
		// Missing attributes fall back to defaults: snvt 0, obj -1, member 0, changeable false.
		nv.set(BNetworkVariable.nvProps, new BNvProps(index, LonDeviceTemplate.intAttr(e, "snvt", 0), LonDeviceTemplate.intAttr(e, "obj", -1),
			LonDeviceTemplate.intAttr(e, "member", 0), LonDeviceTemplate.boolAttr(e, "changeable", false)));
		// Without a selector attribute the selector counts down from 0x3fff by the NV index: index
		// 5 gives 0x3ffa. The direction comes from dir, which defaults to in.
		nv.set(BNetworkVariable.nvConfigData, new BNvConfigData(LonDeviceTemplate.intAttr(e, "selector", 0x3fff - index), direction(e)));
		// before the fields, so that the fields end the NV's properties (the text value is read in their order)
		BcpNetworkVariable.setBcpProps(nv, new BBcpNvProps(d.getDrfType().getCompressedType()));
		// addFields throws when the element has no field children, so an NV made here has at least
		// one data field.
		addFields(nv, e);
		return nv;
	}

	/**
	 * A new NCI of the template's nci element.
	 */
	public BBcpNetworkConfig createNci(NvData d) {
		XElem e = d.getElem();
		int index = d.getNvIndex();
		BBcpNetworkConfig nci = new BBcpNetworkConfig();
		// The scope is read once for the scope argument and again to derive the select value;
		// config defaults to 0.
		nci.set(BBcpNetworkConfig.ncProps, new BNcProps(index, LonDeviceTemplate.intAttr(e, "snvt", 0), LonDeviceTemplate.intAttr(e, "config", 0),
			LonDeviceTemplate.scope(e), LonDeviceTemplate.select(e, LonDeviceTemplate.scope(e)), LonDeviceTemplate.flags(e)));
		// An NCI is always an input; only its selector comes from the template, with the same
		// 0x3fff minus index default as an NV.
		nci.set(BBcpNetworkConfig.nvConfigData, new BNvConfigData(LonDeviceTemplate.intAttr(e, "selector", 0x3fff - index), BLonNvDirection.input));
		nci.setBcpNciProps(new BBcpNciProps(d.getDrfType().getCompressedType()));
		addFields(nci, e);
		return nci;
	}

	/**
	 * A new CP of the template's cp element. A cp element without fields whose type is inherited
	 * from its NV takes the fields of nv, or else those of nvData.
	 */
	public BBcpConfigParameter createCp(CpData d, BNetworkVariable nv, NvData nvData) {
		XElem e = d.getElem();
		BBcpConfigParameter cp = new BBcpConfigParameter();
		cp.set(BBcpConfigParameter.configProps, new BConfigProps(d.getDrfType().getTypeIndex(), d.getScope(), d.getSelect(), d.getModifyFlags(), d.getOffset()));
		cp.setBcpCpProps(new BBcpCpProps(d.getDrfType().getCompressedType()));
		// A CP counts as inherited only when its element has no child elements, its type is in the
		// standard scope and ScptUtil marks the type index as inherited.
		boolean inherited = e.elems().length == 0 && d.getDrfType().getTypeScope() == DrfType.SCOPE_STANDARD
			&& ScptUtil.isInheritedType(d.getDrfType().getTypeIndex());
		// When both nv and nvData are null an inherited CP falls through to its own element, which
		// has no fields, so addFields throws.
		if (inherited && nv != null)
			copyFields(cp, nv);
		else if (inherited && nvData != null)
			addFields(cp, nvData.getElem());
		else
			addFields(cp, e);
		return cp;
	}

	// --------------------------------------------------------------------------------------------
	// Fields (the lnml form, see BDynamicDevice)
	// --------------------------------------------------------------------------------------------

	/**
	 * Adds the field children of the element as data fields of the component, in order.
	 */
	private static void addFields(BLonComponent c, XElem e) {
		XElem[] fs = e.elems();
		if (fs.length == 0)
			throw LonDeviceTemplate.bad(e, "no fields");
		for (int i = 0; i < fs.length; i++) {
			XElem f = fs[i];
			// Only field children are allowed; anything else stops the build, naming the parent
			// element.
			if (!f.getName().equals("field"))
				throw LonDeviceTemplate.bad(f, "unknown element in <" + e.getName() + ">");
			String name = LonDeviceTemplate.req(f, "name");
			// getSlot also sees the component's own slots, so a field cannot reuse the name of a
			// built-in property.
			if (c.getSlot(name) != null)
				throw LonDeviceTemplate.bad(f, "the name is used twice or is a slot of " + c.getType());
			// Each field is added with flags 0 and the facets of its unit and precision
			// attributes, which are null when both are absent.
			c.add(name, field(f), 0, facets(f), null);
		}
	}

	/**
	 * Adds copies of the NV's data fields (with their facets) to the CP.
	 */
	private static void copyFields(BLonComponent cp, BNetworkVariable nv) {
		Property[] props = nv.getPropertiesArray();
		for (int i = 0; i < props.length; i++) {
			// Primitives are added as nv.get returns them, structured LonWorks data through
			// copyData; other values, such as the CP container, are skipped. Each keeps the NV's
			// slot facets.
			BValue v = nv.get(props[i]);
			if (v instanceof BLonPrimitive)
				cp.add(props[i].getName(), v, 0, nv.getSlotFacets(props[i]), null);
			else if (v instanceof BLonData)
				cp.add(props[i].getName(), ((BLonData) v).copyData(), 0, nv.getSlotFacets(props[i]), null);
		}
		// Zero bytes of data means nothing was copied; the runtime exception becomes internalError
		// in createCpsFromArray.
		if (cp.getByteLength() == 0)
			throw new IllegalArgumentException("the NV " + nv.getName() + " has no fields");
	}

	/**
	 * Builds the zero value of a field from its type, then takes the value attribute, or else
	 * default, in its place. signed defaults to true and size to 2 bytes for int and scaled float,
	 * while string and bytes get size with no default. A float without scale is a plain float.
	 */
	private static BLonPrimitive field(XElem f) {
		String type = LonDeviceTemplate.req(f, "type");
		boolean signed = LonDeviceTemplate.boolAttr(f, "signed", true);
		BLonPrimitive v;
		if (type.equals("float")) {
			String scale = f.get("scale", null);
			if (scale == null)
				v = BLonFloat.make(0f);
			else {
				try {
					// A scale that does not parse as a double is reported against the field
					// element instead of as a NumberFormatException.
					v = BLonFloat.makeScaled(0, LonDeviceTemplate.intAttr(f, "size", 2), signed, Double.parseDouble(scale));
				} catch (NumberFormatException e) {
					throw LonDeviceTemplate.bad(f, "scale=\"" + scale + "\" is no number");
				}
			}
		} else if (type.equals("int"))
			v = BLonInteger.make(0, LonDeviceTemplate.intAttr(f, "size", 2), signed);
		else if (type.equals("long"))
			v = BLonLong.make(0, signed);
		else if (type.equals("double"))
			v = BLonDouble.make(0);
		else if (type.equals("enum")) {
			BEnumRange r = range(f);
			int[] ords = r.getOrdinals();
			// An enum starts at the first ordinal of its range, or 0 for an empty range.
			v = BLonEnum.make(r, ords.length == 0 ? 0 : ords[0]);
		} else if (type.equals("bool"))
			v = BLonBoolean.make(false);
		else if (type.equals("string"))
			v = BLonString.make("", LonDeviceTemplate.intAttr(f, "size", null));
		else if (type.equals("bytes"))
			v = BLonByteArray.make(new byte[LonDeviceTemplate.intAttr(f, "size", null)]);
		else
			throw LonDeviceTemplate.bad(f, "unknown type " + type);
		String init = f.get("value", f.get("default", null));
		if (init != null) {
			BLonPrimitive n;
			try {
				n = v.decodeFromString(init);
			} catch (RuntimeException e) {
				throw LonDeviceTemplate.bad(f, "the value \"" + init + "\" is not a " + type);
			}
			// The decoded value must have the byte length of the zero value built from the
			// attributes, so an initializer cannot change the field's size.
			if (n.getByteLength() != v.getByteLength())
				throw LonDeviceTemplate.bad(f, "the value \"" + init + "\" has " + n.getByteLength() + " bytes, not " + v.getByteLength());
			v = n;
		}
		return v;
	}

	/**
	 * "a,b,c" (ordinals 0, 1, 2) or "a=0,b=5"; a tag without ordinal follows the previous one.
	 */
	private static BEnumRange range(XElem f) {
		// Example: "a,b=5,c" gives a=0, b=5, c=6; tokens and tags are trimmed, and explicit
		// ordinals go through LonDeviceTemplate.parseInt.
		String[] toks = LonDeviceTemplate.req(f, "range").split(",");
		int[] ords = new int[toks.length];
		String[] tags = new String[toks.length];
		int next = 0;
		for (int i = 0; i < toks.length; i++) {
			String t = toks[i].trim();
			int eq = t.indexOf('=');
			tags[i] = eq < 0 ? t : t.substring(0, eq).trim();
			ords[i] = eq < 0 ? next : LonDeviceTemplate.parseInt(f, "range", t.substring(eq + 1));
			// next follows the ordinal just used, explicit or implicit, so "a=3,b" gives b=4.
			next = ords[i] + 1;
		}
		return BEnumRange.make(ords, tags);
	}

	/**
	 * Null when the field has neither unit nor precision; with both, the precision is merged into
	 * the unit facets.
	 */
	private static BFacets facets(XElem f) {
		BFacets fs = null;
		if (f.get("unit", null) != null)
			fs = BFacets.make(BFacets.UNITS, BUnit.getUnit(f.get("unit")));
		if (f.get("precision", null) != null)
			fs = BFacets.make(fs, BFacets.PRECISION, BInteger.make(LonDeviceTemplate.intAttr(f, "precision", null)));
		return fs;
	}

	private static BLonNvDirection direction(XElem e) {
		// dir is optional and means input when absent; the short and long spellings are both
		// accepted.
		String d = e.get("dir", "in");
		if (d.equals("in") || d.equals("input"))
			return BLonNvDirection.input;
		if (d.equals("out") || d.equals("output"))
			return BLonNvDirection.output;
		throw LonDeviceTemplate.bad(e, "dir=\"" + d + "\" is neither in nor out");
	}

	/**
	 * Set once in the constructor; in the code shown it is only returned by getTemplate.
	 */
	private final LonDeviceTemplate template;
}
