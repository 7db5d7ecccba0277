/*
 * Parses a deviceTemplate element into lists of NV, NCI and CP definitions plus device info and
 * checks them. It then builds every component once through LonDeviceTemplateManager to get the
 * build signature a device is compared against. parse is the only way in: read fills all fields in
 * one pass, so either a complete template comes back or IllegalArgumentException is thrown. The
 * static attribute helpers turn missing or malformed attributes into that exception, naming the
 * element. After parse nothing changes the lists, and getCps answers which CPs apply to the node,
 * a block or an NV.
 */
package com.teltezo.v3.ax.server.devices.lonworks;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.baja.lonworks.BLonComponent;
import javax.baja.lonworks.BNetworkVariable;
import javax.baja.lonworks.datatypes.BModifyFlags;
import javax.baja.lonworks.datatypes.BProgramId;
import javax.baja.lonworks.enums.BLonConfigScope;
import javax.baja.xml.XElem;

/**
 * The device template of a program id: what the V3 server builds on a device of that program id
 * (its NVs, NCIs and CPs) and the point list the device's points are created from. One XML file
 * per program id, named after the program id's 16 hex digits (DrfType.pidToUntokenizedString),
 * found by LonDeviceTemplateManager.
 *
 * <pre>
 * &lt;deviceTemplate programId="90 00 B1 0C 0A 12 04 01"&gt;
 *   &lt;deviceInfo model="EcpVavGfx" allowTrim="true" genNvIndex="2"/&gt;
 *   &lt;lnml selfDoc="&amp;3.4@0NodeObject,8010Vav;"&gt;
 *     &lt;nv name="nvoFP02" index="2" snvt="9" dir="out" obj="1" changeable="true"&gt;
 *       &lt;field name="value" type="int" size="2"/&gt;
 *     &lt;/nv&gt;
 *     &lt;nci name="nciCn17" index="3" config="2" drf="4:2" scope="object" select="1"&gt;fields&lt;/nci&gt;
 *     &lt;cp name="SCPTnvType" index="254" scope="nv" select="2" offset="4"&gt;fields&lt;/cp&gt;
 *   &lt;/lnml&gt;
 *   &lt;Points measurement="SI"&gt;...&lt;/Points&gt;
 *   &lt;Enumerations&gt;...&lt;/Enumerations&gt;
 * &lt;/deviceTemplate&gt;
 * </pre>
 * <ul>
 * <li>programId: the program id (blank-separated pairs or 16 digits); it must be the file's.</li>
 * <li>deviceInfo (optional): model; allowTrim (false): the V3 server may rebuild the NVs, NCIs
 * and CPs of a device that differ from the template and remove those the template does not
 * hold; genNvIndex: the NV indexes of the generic NVs (separated by blanks or commas), each of
 * which needs an nv-scope CP of type index 254 (SCPTnvType).</li>
 * <li>lnml: selfDoc (optional), the device's self-documentation, set on the device data by the
 * build; the nv, nci and cp elements with their field children, in the form and with the
 * defaults of the host's lnml interface file (see the class comment of BDynamicDevice). One
 * attribute is added: drf="scope:index" gives a user type (UNVT, UCPT) of a resource-file scope
 * 1-6; without it the type is standard: snvt for an nv or nci, index for a cp. The index of a cp
 * is its config index; for a cp with drf it defaults to the drf index. tag elements are ignored
 * (the V3 server builds no message tags). Names of NVs, NCIs and CPs of the node and of
 * functional blocks are unique; a CP of an NV is kept in the container of the first NV its select
 * names, so its name is unique there. A CP without fields whose type is a standard type inherited
 * from its NV (SCPTmaxRnge, SCPTminRnge, SCPTsndDelta) takes the fields of the NV.</li>
 * <li>Points and Enumerations: the point list that ControlPointReader reads (getRootNode).</li>
 * </ul>
 * Every NV, NCI and CP is built once when the template is read, so a template with an error is
 * refused as a whole.
 */
public class LonDeviceTemplate {

	/**
	 * The standard type index of SCPTnvType, the CP that tells the type of a generic NV.
	 */
	public static final int NV_TYPE_CP_INDEX = 254;

	/**
	 * Reads a template; throws IllegalArgumentException telling the first error.
	 */
	static LonDeviceTemplate parse(XElem root) {
		// Any other root name is refused before a single attribute is read.
		if (!root.getName().equals("deviceTemplate"))
			throw new IllegalArgumentException("the root element is <" + root.getName() + ">, not <deviceTemplate>");
		LonDeviceTemplate t = new LonDeviceTemplate(root);
		t.read();
		return t;
	}

	private LonDeviceTemplate(XElem root) {
		this.root = root;
	}

	private void read() {
		// A malformed program id makes BProgramId.make fail, and that failure becomes the usual
		// IllegalArgumentException naming the root element.
		String pid = req(root, "programId");
		try {
			programId = BProgramId.make(pid);
		} catch (RuntimeException e) {
			throw bad(root, "programId=\"" + pid + "\" is no program id");
		}

		XElem infoElem = root.elem("deviceInfo");
		// Without deviceInfo the model is "", trimming is off and there are no generic NVs.
		if (infoElem == null)
			deviceInfo = new LonDeviceInfo("", false, new int[0]);
		else
			deviceInfo = new LonDeviceInfo(infoElem.get("model", ""), boolAttr(infoElem, "allowTrim", false), indexList(infoElem, "genNvIndex"));

		XElem lnml = root.elem("lnml");
		if (lnml == null)
			throw bad(root, "needs an <lnml> element");
		selfDoc = lnml.get("selfDoc", null);
		// NVs, NCIs and node or object CPs share one namespace on the device; NV CPs are checked
		// later, against their NV's container.
		Set<String> deviceNames = new HashSet<String>();
		XElem[] elems = lnml.elems();
		for (int i = 0; i < elems.length; i++) {
			XElem e = elems[i];
			String kind = e.getName();
			// tag elements are skipped; any other unknown element rejects the whole template.
			if (kind.equals("tag"))
				continue;
			if (!kind.equals("nv") && !kind.equals("nci") && !kind.equals("cp"))
				throw bad(e, "unknown element");
			String name = req(e, "name");
			if (kind.equals("cp")) {
				BLonConfigScope scope = scope(e);
				int configIndex;
				DrfType drf;
				// With drf, the config index defaults to the drf index, e.g. drf="3:52" without
				// index gives config index 52. Without drf, the CP is a standard type whose index
				// is its config index, which defaults to 0.
				if (e.get("drf", null) != null) {
					drf = drf(e);
					configIndex = intAttr(e, "index", drf.getTypeIndex());
				} else {
					configIndex = intAttr(e, "index", 0);
					drf = new DrfType(DrfType.SCOPE_STANDARD, configIndex);
				}
				CpData cp = new CpData(e, name, drf, scope, select(e, scope), flags(e), intAttr(e, "offset", 0));
				// A name may repeat within the nv scope because each NV CP lives in its own NV's
				// container.
				if (scope != BLonConfigScope.nv && !deviceNames.add(name))
					throw bad(e, "the name is used twice");
				cps.add(cp);
			} else {
				boolean nci = kind.equals("nci");
				// index has no default, so an NV or NCI without it is refused.
				int index = intAttr(e, "index", null);
				int snvt = intAttr(e, "snvt", 0);
				DrfType drf = e.get("drf", null) != null ? drf(e) : new DrfType(DrfType.SCOPE_STANDARD, snvt);
				// NCIs belong to no functional block, so their object index is always -1; an NV
				// without obj is also -1, the node.
				NvData nv = new NvData(e, nci, name, index, nci ? -1 : intAttr(e, "obj", -1), drf);
				if (!deviceNames.add(name))
					throw bad(e, "the name is used twice");
				// NVs and NCIs share one index space, because getNv searches both lists.
				if (getNv(index) != null)
					throw bad(e, "the NV index " + index + " is used twice");
				if (nci)
					ncis.add(nv);
				else
					nvs.add(nv);
			}
		}

		// NV CPs: each needs its NV, and a name that is unique in that NV's container
		Set<String> nvCpNames = new HashSet<String>();
		// This runs after all elements are read, so a CP may come before its NV in the lnml. The
		// key "nvIndex/name" lets two NVs each hold a CP of the same name, e.g. "2/SCPTnvType" and
		// "5/SCPTnvType".
		for (int i = 0; i < cps.size(); i++) {
			CpData cp = cps.get(i);
			if (cp.getScope() != BLonConfigScope.nv)
				continue;
			// Only the first selected NV counts, since the CP is built there; e.g. select "2-4"
			// needs NV 2.
			NvData nv = getNv(cp.getFirstSelected());
			if (nv == null || nv.isNci())
				throw bad(cp.getElem(), "select=\"" + cp.getSelect() + "\" names no NV of the template");
			if (!nvCpNames.add(nv.getNvIndex() + "/" + cp.getName()))
				throw bad(cp.getElem(), "the name is used twice for the NV " + nv.getName());
		}
		int[] gen = deviceInfo.getGenNvIndex();
		for (int i = 0; i < gen.length; i++) {
			// infoElem is non-null whenever gen has entries, since a template without deviceInfo
			// has no generic NVs.
			NvData nv = getNv(gen[i]);
			if (nv == null || nv.isNci())
				throw bad(infoElem, "the generic NV index " + gen[i] + " is no NV of the template");
			boolean typeCp = false;
			// Any nv-scope CP whose select names the NV counts, not only one held in its
			// container. The type must be the standard index 254, so a user type with index 254
			// does not qualify.
			CpData[] nvCps = getCps(BLonConfigScope.nv, gen[i], false);
			for (int j = 0; j < nvCps.length; j++)
				typeCp |= nvCps[j].getDrfType().getTypeScope() == DrfType.SCOPE_STANDARD && nvCps[j].getDrfType().getTypeIndex() == NV_TYPE_CP_INDEX;
			if (!typeCp)
				throw bad(infoElem, "the generic NV " + nv.getName() + " has no CP of type index " + NV_TYPE_CP_INDEX + " (SCPTnvType)");
		}

		// build everything once: field errors show here, and the build signature is known
		List<String> names = new ArrayList<String>();
		// Names are collected in the order in which makeComponents returns components (NVs, NCIs,
		// CPs), which BuildSignature.make relies on to pair them by position.
		for (int i = 0; i < nvs.size(); i++)
			names.add(nvs.get(i).getName());
		for (int i = 0; i < ncis.size(); i++)
			names.add(ncis.get(i).getName());
		for (int i = 0; i < cps.size(); i++)
			names.add(cps.get(i).getName());
		// Building here makes field errors show during parse, and the signature uses the
		// template's names instead of slot names.
		buildSignature = BuildSignature.make(makeComponents(), names.toArray(new String[names.size()]), deviceInfo.getGenNvIndex());
	}

	/**
	 * New components for every NV, NCI and CP of the template; an NV CP is given its NV.
	 */
	private BLonComponent[] makeComponents() {
		LonDeviceTemplateManager m = new LonDeviceTemplateManager(this);
		List<BLonComponent> l = new ArrayList<BLonComponent>();
		for (int i = 0; i < nvs.size(); i++)
			l.add(m.createNv(nvs.get(i)));
		for (int i = 0; i < ncis.size(); i++)
			l.add(m.createNci(ncis.get(i)));
		for (int i = 0; i < cps.size(); i++) {
			CpData cp = cps.get(i);
			BNetworkVariable nv = null;
			if (cp.getScope() == BLonConfigScope.nv)
				nv = (BNetworkVariable) l.get(nvs.indexOf(getNv(cp.getFirstSelected())));
			l.add(m.createCp(cp, nv, null));
		}
		return l.toArray(new BLonComponent[l.size()]);
	}

	// --------------------------------------------------------------------------------------------
	// Access
	// --------------------------------------------------------------------------------------------

	public BProgramId getProgramId() {
		return programId;
	}

	public LonDeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	/**
	 * The device's self-documentation (the lnml element's selfDoc), or null.
	 */
	public String getSelfDoc() {
		return selfDoc;
	}

	/**
	 * The template's root element; it holds the Points and Enumerations that ControlPointReader
	 * reads.
	 */
	public XElem getRootNode() {
		return root;
	}

	/**
	 * The NV or NCI with the NV index, or null.
	 */
	public NvData getNv(int nvIndex) {
		// NVs are searched before NCIs; read refuses a shared index, so at most one matches.
		for (int i = 0; i < nvs.size(); i++)
			if (nvs.get(i).getNvIndex() == nvIndex)
				return nvs.get(i);
		for (int i = 0; i < ncis.size(); i++)
			if (ncis.get(i).getNvIndex() == nvIndex)
				return ncis.get(i);
		return null;
	}

	/**
	 * The NVs (not the NCIs), in template order.
	 */
	public NvData[] getNvs() {
		// Each call returns a new array, so callers cannot change the template's lists.
		return nvs.toArray(new NvData[nvs.size()]);
	}

	/**
	 * The NCIs, in template order.
	 */
	public NvData[] getNcis() {
		return ncis.toArray(new NvData[ncis.size()]);
	}

	/**
	 * All CPs, in template order.
	 */
	public CpData[] getCps() {
		return cps.toArray(new CpData[cps.size()]);
	}

	/**
	 * The CPs of the scope that apply to the index: all node CPs for the node scope, else those
	 * whose select names the index. With includeParents, the CPs that apply to what holds it are
	 * added: for an NV the CPs of its functional block and of the node, for a functional block
	 * those of the node.
	 */
	public CpData[] getCps(BLonConfigScope scope, int index, boolean includeParents) {
		List<CpData> l = new ArrayList<CpData>();
		for (int i = 0; i < cps.size(); i++) {
			CpData cp = cps.get(i);
			// A direct match needs the same scope and a selected index; a node CP matches any
			// index.
			boolean match = cp.getScope() == scope && cp.isSelected(index);
			if (!match && includeParents) {
				// With includeParents, a node CP joins any object or nv query. An object CP joins
				// an nv query when it selects the NV's block; e.g. NV 2 with obj 1 picks up an
				// object CP with select "1". A node NV (object index -1) or an unknown index gets
				// no object CPs.
				if (cp.getScope() == BLonConfigScope.node)
					match = scope != BLonConfigScope.node;
				else if (cp.getScope() == BLonConfigScope.object && scope == BLonConfigScope.nv) {
					NvData nv = getNv(index);
					match = nv != null && nv.getObjectIndex() >= 0 && cp.isSelected(nv.getObjectIndex());
				}
			}
			if (match)
				l.add(cp);
		}
		return l.toArray(new CpData[l.size()]);
	}

	/**
	 * The signature of a device built from this template.
	 */
	public BuildSignature getBuildSignature() {
		return buildSignature;
	}

	@Override
	public String toString() {
		return "template " + DrfType.pidToUntokenizedString(programId) + " (" + deviceInfo.getModel() + ")";
	}

	// --------------------------------------------------------------------------------------------
	// Attributes
	// --------------------------------------------------------------------------------------------

	static String req(XElem e, String attr) {
		String s = e.get(attr, null);
		// A blank value counts as missing, and the value returned is trimmed.
		if (s == null || s.trim().isEmpty())
			throw bad(e, "needs the attribute " + attr);
		return s.trim();
	}

	static int intAttr(XElem e, String attr, Integer def) {
		String s = e.get(attr, null);
		if (s == null) {
			// A null def marks the attribute as required; any other def is returned when the
			// attribute is absent.
			if (def == null)
				throw bad(e, "needs the attribute " + attr);
			return def.intValue();
		}
		return parseInt(e, attr, s);
	}

	static int parseInt(XElem e, String attr, String s) {
		String t = s.trim();
		try {
			// Accepts decimal, or hex with a 0x prefix: "0x1F" gives 31 and "-1" gives -1.
			// Anything else is refused with the attribute named.
			return t.startsWith("0x") || t.startsWith("0X") ? Integer.parseInt(t.substring(2), 16) : Integer.parseInt(t);
		} catch (NumberFormatException x) {
			throw bad(e, attr + "=\"" + s + "\" is no number");
		}
	}

	static boolean boolAttr(XElem e, String attr, boolean def) {
		String s = e.get(attr, null);
		if (s == null)
			return def;
		// Only the exact words true and false are accepted, after trimming; "yes" and "TRUE" are
		// refused.
		if (s.trim().equals("true"))
			return true;
		if (s.trim().equals("false"))
			return false;
		throw bad(e, attr + "=\"" + s + "\" is neither true nor false");
	}

	static BLonConfigScope scope(XElem e) {
		// A missing scope means node.
		String s = e.get("scope", "node");
		try {
			return BLonConfigScope.make(s.trim());
		} catch (RuntimeException x) {
			throw bad(e, "scope=\"" + s + "\" is not node, object or nv");
		}
	}

	static String select(XElem e, BLonConfigScope scope) {
		// A missing select is "-1" for a node CP and index "0" for any other scope.
		return e.get("select", scope == BLonConfigScope.node ? "-1" : "0").trim();
	}

	static BModifyFlags flags(XElem e) {
		try {
			return BModifyFlags.make(e.get("flags", ""));
		} catch (RuntimeException x) {
			// The library's message becomes the reason.
			throw bad(e, x.getMessage());
		}
	}

	/**
	 * drf="scope:index", scope 1-6.
	 */
	private static DrfType drf(XElem e) {
		String s = e.get("drf");
		// The scope is the text before the first colon; both parts go through parseInt, so
		// "0x3:52" also reads as scope 3, index 52.
		int colon = s.indexOf(':');
		if (colon < 0)
			throw bad(e, "drf=\"" + s + "\" is not scope:index");
		int scope = parseInt(e, "drf", s.substring(0, colon));
		int index = parseInt(e, "drf", s.substring(colon + 1));
		// Scope 0 is refused here because standard types are written without drf.
		if (scope < 1 || scope > 6 || index < 0 || index > 0xffff)
			throw bad(e, "drf=\"" + s + "\" needs a scope 1-6 and an index 0-65535");
		return new DrfType(scope, index);
	}

	private static int[] indexList(XElem e, String attr) {
		String s = e.get(attr, "").trim();
		if (s.isEmpty())
			return new int[0];
		// Blanks and commas may be mixed: "2, 5 7" gives {2, 5, 7}.
		String[] parts = s.split("[,\\s]+");
		int[] r = new int[parts.length];
		for (int i = 0; i < parts.length; i++)
			r[i] = parseInt(e, attr, parts[i]);
		return r;
	}

	static IllegalArgumentException bad(XElem e, String why) {
		// The message names the element and, when it has one, its name attribute, e.g. <cp
		// name="SCPTnvType">: the name is used twice.
		return new IllegalArgumentException("<" + e.getName() + (e.get("name", null) == null ? "" : " name=\"" + e.get("name") + "\"") + ">: " + why);
	}

	private final XElem root;
	private BProgramId programId;
	private LonDeviceInfo deviceInfo;
	private String selfDoc;
	private final List<NvData> nvs = new ArrayList<NvData>();
	private final List<NvData> ncis = new ArrayList<NvData>();
	private final List<CpData> cps = new ArrayList<CpData>();
	/**
	 * Set only at the end of read, after every check has passed.
	 */
	private BuildSignature buildSignature;
}
