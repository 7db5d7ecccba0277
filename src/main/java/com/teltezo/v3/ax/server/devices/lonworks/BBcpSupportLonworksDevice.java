/*
 * Control runs from checkInitialized or the actions, through loadTemplate, to build, and build
 * runs buildDeviceLevel and then buildNvCps. build wraps that work in beginStructureChange and
 * endStructureChange. same decides, by exact class and BuildSignature entry, whether an existing
 * component is kept or replaced. Two transient fields hold shared state: the cached template,
 * reused while the device's program id matches, and the V2 extension map. checkInitialized and
 * build are synchronized on these parameters, so for one parameters instance a check and a build,
 * or two builds, never overlap.
 */
package com.teltezo.v3.ax.server.devices.lonworks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.baja.lonworks.BConfigParameter;
import javax.baja.lonworks.BLonComponent;
import javax.baja.lonworks.BLonDevice;
import javax.baja.lonworks.BNetworkConfig;
import javax.baja.lonworks.BNetworkVariable;
import javax.baja.lonworks.datatypes.BProgramId;
import javax.baja.lonworks.enums.BLonConfigScope;
import javax.baja.sys.Action;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BInteger;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import com.teltezo.v3.ax.server.datatypes.BcpException;
import com.teltezo.v3.ax.server.datatypes.BcpLonException;
import com.teltezo.v3.ax.server.devices.BBcpSupportDevice;
import com.teltezo.v3.ax.server.enums.BBcpEnumErrorCode;

/**
 * The V3 parameters of a LonWorks device (BBcpLonworksDevice), held by the device (a Gfx device
 * keeps them as its "BcpParameters" property). They tie the device to the device template of its
 * program id (LonDeviceTemplate), from which the V3 server builds the device's NVs, NCIs and CPs
 * and reads its point list.
 * <p>
 * checkInitialized, called when the device starts, finds the template: with one the parameters
 * are initialized and the device is built when it has none of the template's components yet, or
 * rebuilt when it differs from the template and the template allows trimming. Without a template
 * the parameters stay uninitialized and nothing is built; the BCP server then shows the device
 * empty.
 * <p>
 * A build adds the NVs, NCIs and CPs of the template that the device lacks and replaces those
 * that differ (name, index, type or length; see BuildSignature); a trim removes those that the
 * template does not hold. Values of the components that stay are kept. A device may guard its
 * LonWorks components against removal except while it imports its interface (the bcs devices:
 * bit 0x2 of their deviceJobState property); a build is such an import, so that bit is set while
 * it runs.
 */
public class BBcpSupportLonworksDevice extends BBcpSupportDevice {

	private static final Logger log = Logger.getLogger("bcsv3.devices");

	/**
	 * True when the device template of the device's program id was found.
	 */
	public boolean getInitialized() {
		return getBoolean(initialized);
	}
	public void setInitialized(boolean v) {
		setBoolean(initialized, v, null);
	}
	/**
	 * Transient, so it is not saved with the station. After a restart it reads false until
	 * checkInitialized runs again.
	 */
	public static final Property initialized = newProperty(Flags.READONLY | Flags.TRANSIENT, false, null);

	/**
	 * Builds the device's NVs, NCIs and CPs from its template: adds those it lacks, replaces those
	 * that differ.
	 */
	public static final Action build = newAction(0, null);

	/**
	 * Removes the device's NVs, NCIs and CPs that its template does not hold; refused when the
	 * template does not allow trimming.
	 */
	public static final Action trim = newAction(0, null);

	/**
	 * Forgets the template that was read and the V2 extension map, then looks the template up
	 * again (nothing is built).
	 */
	public static final Action resetParameters = newAction(0, null);

	public void doBuild() throws BcpException, BcpLonException {
		// Runs with add true and trim false, so the action adds and replaces components but
		// removes nothing the template lacks.
		executeBuild(BCreateComponentsBits.make(BCreateComponentsBits.ALL), null, false);
	}

	public void doTrim() throws BcpException, BcpLonException {
		// Checks the template before anything changes, so a refused trim leaves the device
		// untouched. The caller gets internalError, and only the warning log says why.
		LonDeviceInfo info = getDeviceInfo();
		if (info == null || !info.isAllowTrim()) {
			log.warning(deviceName() + ": the device template does not allow trimming");
			throw new BcpException(BBcpEnumErrorCode.internalError);
		}
		// Runs with add false, so build only removes. Components that differ from the template
		// stay as they are, nothing missing is added, and the self-documentation is not copied.
		build(BCreateComponentsBits.make(BCreateComponentsBits.ALL), null, false, true);
	}

	public void doResetParameters() throws BcpException, BcpLonException {
		BLonDevice dev = getLonDevice();
		// Forgets both the device's current program id and the cached template's id, since the
		// program id may have changed after the template was read.
		if (dev != null)
			LonDeviceTemplateManager.forgetTemplate(dev.getDeviceData().getProgramId());
		if (template != null)
			LonDeviceTemplateManager.forgetTemplate(template.getProgramId());
		// Clearing the cache makes checkInitialized look the template up again instead of reusing
		// the old one.
		template = null;
		v2ExtensionMap.clear();
		// buildComponents is false here, so only the initialized flag is refreshed and nothing is
		// built.
		checkInitialized(false);
	}

	public BBcpSupportLonworksDevice() {
	}

	@Override
	public Type getType() {
		return TYPE;
	}
	public static final Type TYPE = Sys.loadType(BBcpSupportLonworksDevice.class);

	// --------------------------------------------------------------------------------------------
	// Device
	// --------------------------------------------------------------------------------------------

	/**
	 * The V3 parameters of the device: those of a BBcpLonworksDevice, else the first child of
	 * this type; null when it has none.
	 */
	public static BBcpSupportLonworksDevice getBcpLonworksDeviceParameters(BLonDevice dev) {
		// A device of the interface answers with its own parameters, even null. Only other devices
		// are searched among their children, and when several children match, the first one wins.
		if (dev instanceof BBcpLonworksDevice)
			return ((BBcpLonworksDevice) dev).getBcpParameters();
		BBcpSupportLonworksDevice[] params = dev.getChildren(BBcpSupportLonworksDevice.class);
		return params.length == 0 ? null : params[0];
	}

	/**
	 * True when the V3 server keeps the device's NVs, NCIs and CPs (from its device template):
	 * the device is a BBcpLonworksDevice.
	 */
	public static boolean useV3Store(BLonDevice dev) {
		return dev instanceof BBcpLonworksDevice;
	}

	/**
	 * The device that holds these parameters, or null.
	 */
	public BLonDevice getLonDevice() {
		// Walks up any number of parents, so the parameters may sit below a direct child. The cast
		// never fails, because the loop stops only on null or a BLonDevice.
		BComplex p = getParent();
		while (p != null && !(p instanceof BLonDevice))
			p = p.getParent();
		return (BLonDevice) p;
	}

	/**
	 * Looks up the device template of the device's program id. With one, the parameters become
	 * initialized and, with buildComponents, the device is built (executeBuild) when it has none of
	 * the template's NVs, NCIs and CPs yet, or when its build signature differs from the
	 * template's and the template allows trimming (then only the parts that differ are rebuilt,
	 * and what the template does not hold is removed). Without a template the parameters are not
	 * initialized and nothing is built.
	 *
	 * @throws BcpException the template cannot be read (fileError)
	 * @throws BcpLonException the device refused a change of its components
	 */
	public synchronized void checkInitialized(boolean buildComponents) throws BcpException, BcpLonException {
		BLonDevice dev = getLonDevice();
		LonDeviceTemplate t;
		try {
			// A missing device gives no template rather than an error, so it ends in the
			// uninitialized branch below.
			t = dev == null ? null : loadTemplate(dev);
		} catch (BcpException e) {
			// Clears the flag before rethrowing, so a failed read never leaves the parameters
			// marked initialized.
			setInitialized(false);
			throw e;
		}
		if (t == null) {
			if (dev != null)
				log.fine(dev.getName() + ": no device template for " + dev.getDeviceData().getProgramId());
			setInitialized(false);
			return;
		}
		setInitialized(true);
		if (!buildComponents)
			return;

		// A device that holds none of the template's names counts as never built and gets a full
		// build without trim. Any single match sends it down the comparison path instead.
		if (!hasTemplateComponents(dev, t)) {
			log.info(dev.getName() + ": building from the " + t);
			executeBuild(BCreateComponentsBits.make(BCreateComponentsBits.ALL), null, false);
			return;
		}
		// Without allowTrim, a device that already holds template components is never rebuilt
		// here, even when it differs from the template.
		if (t.getDeviceInfo().isAllowTrim()) {
			// A set COMPARE_NVS or COMPARE_CPS bit in the mask that compare returns leaves that
			// part alone, and a clear bit adds it to the rebuild. NVs and NCIs share COMPARE_NVS.
			// For example, if only COMPARE_CPS is clear, bits becomes DEVICE | CPS = 9 and only
			// the CPs are rebuilt, with trim.
			int compare = t.getBuildSignature().compare(BuildSignature.make(Components.getAll(dev), null, t.getDeviceInfo().getGenNvIndex()));
			int bits = BCreateComponentsBits.DEVICE;
			if ((compare & BuildSignature.COMPARE_NVS) == 0)
				bits |= BCreateComponentsBits.NVS | BCreateComponentsBits.NCIS;
			if ((compare & BuildSignature.COMPARE_CPS) == 0)
				bits |= BCreateComponentsBits.CPS;
			// When bits still equals DEVICE, both parts match and no build runs.
			if (bits != BCreateComponentsBits.DEVICE) {
				log.info(dev.getName() + ": differs from the " + t + ", rebuilding " + BCreateComponentsBits.make(bits));
				executeBuild(BCreateComponentsBits.make(bits), null, true);
			}
		}
	}

	/**
	 * True when the device holds one of the template's NVs, NCIs or CPs of the node or of a
	 * functional block (by name).
	 */
	private static boolean hasTemplateComponents(BLonDevice dev, LonDeviceTemplate t) {
		// NV-scoped CPs are left out because they live in an NV's container, where dev.get by name
		// would not find them.
		List<String> names = new ArrayList<String>();
		NvData[] nvs = t.getNvs();
		for (int i = 0; i < nvs.length; i++)
			names.add(nvs[i].getName());
		NvData[] ncis = t.getNcis();
		for (int i = 0; i < ncis.length; i++)
			names.add(ncis[i].getName());
		CpData[] cps = t.getCps();
		for (int i = 0; i < cps.length; i++)
			if (cps[i].getScope() != BLonConfigScope.nv)
				names.add(cps[i].getName());
		// Only a BLonComponent counts as a match; a non-LonWorks child with the same name does
		// not.
		for (int i = 0; i < names.size(); i++)
			if (dev.get(names.get(i)) instanceof BLonComponent)
				return true;
		return false;
	}

	// --------------------------------------------------------------------------------------------
	// Template
	// --------------------------------------------------------------------------------------------

	/**
	 * The device template of the device's program id; null when there is none or it cannot be
	 * read.
	 */
	public LonDeviceTemplate getDeviceTemplate() {
		BLonDevice dev = getLonDevice();
		if (dev == null)
			return null;
		try {
			return loadTemplate(dev);
		} catch (BcpException e) {
			// The read error is dropped here. checkInitialized and build call loadTemplate
			// directly so they can see it.
			return null;
		}
	}

	/**
	 * The device info of the template; null when the device has no template.
	 */
	public LonDeviceInfo getDeviceInfo() {
		LonDeviceTemplate t = getDeviceTemplate();
		return t == null ? null : t.getDeviceInfo();
	}

	/**
	 * The builder of the template's components; null when the device has no template.
	 */
	public LonDeviceTemplateManager getDeviceTemplateManager() {
		LonDeviceTemplate t = getDeviceTemplate();
		// Creates a new manager on every call; none is kept.
		return t == null ? null : new LonDeviceTemplateManager(t);
	}

	/**
	 * What the device's points are made from: its template, whose root node holds the point list
	 * (Points, Enumerations); null when the device has no template.
	 */
	public LonDeviceTemplate getFactory() {
		return getDeviceTemplate();
	}

	/**
	 * The template of the device's program id, kept while the program id stays the same.
	 */
	private LonDeviceTemplate loadTemplate(BLonDevice dev) throws BcpException {
		BProgramId pid = dev.getDeviceData().getProgramId();
		// Reads the field once into t, so the check and the return use the same template even if
		// another call replaces the field in between.
		LonDeviceTemplate t = template;
		// Reuses the cache only while its program id equals the device's. A changed program id
		// leads to a fresh lookup.
		if (t != null && t.getProgramId().equals(pid))
			return t;
		t = LonDeviceTemplateManager.findTemplate(pid);
		// The result is stored even when it is null. The check above needs a non-null template to
		// reuse it, so a device without a template looks one up on every call.
		template = t;
		return t;
	}

	/**
	 * The per-device store of the V2 protocol's extensions (BceExtensions by parent type). It lives
	 * as long as these parameters in the station and is not saved.
	 */
	public HashMap<Integer, Object> getV2ExtensionMap() {
		// Returns the live map rather than a copy, so every caller of these parameters sees the
		// same entries.
		return v2ExtensionMap;
	}

	// --------------------------------------------------------------------------------------------
	// Build
	// --------------------------------------------------------------------------------------------

	/**
	 * Builds the parts of the device that bits names (BCreateComponentsBits) from its template:
	 * adds the NVs, NCIs and CPs that the device lacks and replaces those that differ from the
	 * template. With trim, those parts' NVs, NCIs and CPs that the template does not hold are
	 * removed too. When NVs are replaced and CPs are not built, a replaced NV's CPs move to the
	 * new NV. The device data takes the template's self-documentation.
	 *
	 * @param cx context of the changes, may be null
	 * @throws BcpException the device has no template (internalError) or it cannot be read
	 * @throws BcpLonException the device refused a change of its components
	 */
	public void executeBuild(BCreateComponentsBits bits, Context cx, boolean trim) throws BcpException, BcpLonException {
		// add is always true on this path; only doTrim reaches build with add false.
		build(bits, cx, true, trim);
	}

	private synchronized void build(BCreateComponentsBits bits, Context cx, boolean add, boolean trim) throws BcpException, BcpLonException {
		BLonDevice dev = getLonDevice();
		// A BcpException from loadTemplate passes through unchanged. Only a missing device or a
		// missing template becomes internalError.
		LonDeviceTemplate t = dev == null ? null : loadTemplate(dev);
		if (t == null)
			throw new BcpException(BBcpEnumErrorCode.internalError);
		LonDeviceTemplateManager m = new LonDeviceTemplateManager(t);
		// gen comes from the template's device info and goes to every signature check, so device
		// and template entries are computed the same way.
		int[] gen = t.getDeviceInfo().getGenNvIndex();
		// count[0] counts additions and count[1] removals over both passes. A replacement counts
		// once in each.
		int[] count = new int[2];

		// The import bit is set before any removal, so a device that guards its components lets
		// the build change them. The finally block clears it again even when the build throws.
		int jobState = beginStructureChange(dev);
		try {
			// The self-documentation is copied only on an adding build and only when the template
			// has one, so a trim leaves the device data unchanged.
			if (add && t.getSelfDoc() != null)
				dev.getDeviceData().setSelfDoc(t.getSelfDoc());
			buildDeviceLevel(dev, t, m, bits, cx, add, trim, gen, count);
			// NV-scoped CPs run after the device level, so NVs that were just added or replaced
			// can already be found by their index.
			if (bits.isCps())
				buildNvCps(dev, t, m, cx, add, trim, gen, count);
		} catch (RuntimeException e) {
			// Runtime exceptions are wrapped with the device name in the message and kept as the
			// cause. The closing log line is written only when the build succeeds.
			throw new BcpLonException(dev.getName() + ": the build failed: " + e.getMessage(), e);
		} finally {
			endStructureChange(dev, jobState);
		}
		log.info(dev.getName() + ": built " + bits + " from the " + t + ": " + count[0] + " added, " + count[1] + " removed");
	}

	/**
	 * The NVs, NCIs and the CPs of the node and of functional blocks: children of the device.
	 */
	private static void buildDeviceLevel(BLonDevice dev, LonDeviceTemplate t, LonDeviceTemplateManager m, BCreateComponentsBits bits, Context cx,
		boolean add, boolean trim, int[] gen, int[] count) {
		// LinkedHashMap keeps template order, so missing components are added in the order the
		// template lists them. A later entry with the same name overwrites an earlier one, for
		// example an NCI that shares an NV's name.
		Map<String, BLonComponent> wanted = new LinkedHashMap<String, BLonComponent>();
		if (bits.isNvs()) {
			NvData[] nvs = t.getNvs();
			// The manager creates fresh components for every entry, including those already
			// present. For those, the new instance serves only for comparison and is dropped when
			// the existing one matches.
			for (int i = 0; i < nvs.length; i++)
				wanted.put(nvs[i].getName(), m.createNv(nvs[i]));
		}
		if (bits.isNcis()) {
			NvData[] ncis = t.getNcis();
			for (int i = 0; i < ncis.length; i++)
				wanted.put(ncis[i].getName(), m.createNci(ncis[i]));
		}
		if (bits.isCps()) {
			CpData[] cps = t.getCps();
			for (int i = 0; i < cps.length; i++)
				if (cps[i].getScope() != BLonConfigScope.nv)
					wanted.put(cps[i].getName(), m.createCp(cps[i], null, null));
		}

		// what is there: keep what matches, replace what differs, trim what is not wanted
		Property[] props = dev.getPropertiesArray();
		for (int i = 0; i < props.length; i++) {
			BValue v = dev.get(props[i]);
			// Static properties are never touched, and neither are components of parts outside
			// bits. For example, a build with bits 9 leaves every NV and NCI alone.
			if (!props[i].isDynamic() || !isBuilt(v, bits))
				continue;
			BLonComponent want = wanted.get(props[i].getName());
			// A component of a built part whose name the template lacks is kept unless trim is
			// set.
			if (want == null) {
				if (trim) {
					dev.remove(props[i], cx);
					count[1]++;
				}
			} else if (add && !same((BLonComponent) v, want, props[i].getName(), gen)) {
				// A name match that differs in class or signature is removed here and added again
				// by the loop below. When CPs are not part of this build, the old NV's CP
				// container first moves to the replacement so its CPs survive. With CPs in the
				// build, buildNvCps recreates them instead.
				if (v instanceof BNetworkVariable && want instanceof BNetworkVariable && !bits.isCps())
					moveCps((BNetworkVariable) v, (BNetworkVariable) want);
				dev.remove(props[i], cx);
				count[1]++;
			}
		}
		// A trim-only pass stops after the removals.
		if (!add)
			return;

		// what is missing
		for (Map.Entry<String, BLonComponent> e : wanted.entrySet()) {
			// The name is looked up after the removals, so a component replaced above now reads as
			// null and is added.
			BValue there = dev.get(e.getKey());
			if (there == null) {
				dev.add(e.getKey(), e.getValue(), 0, null, cx);
				count[0]++;
			} else if (!(there instanceof BLonComponent) || !same((BLonComponent) there, e.getValue(), e.getKey(), gen)) {
				// Reached only for a name held by a static property, a non-LonWorks value, or a
				// component of a part outside bits, none of which the first loop removes. The
				// existing value stays, and the template entry is skipped.
				log.warning(dev.getName() + ": " + e.getKey() + " of the template is not built, the name is taken by a " + there.getType());
			}
		}
	}

	/**
	 * The CPs of NVs: in the container of the first NV that their select names.
	 */
	private static void buildNvCps(BLonDevice dev, LonDeviceTemplate t, LonDeviceTemplateManager m, Context cx, boolean add, boolean trim, int[] gen,
		int[] count) {
		// Holds the nvName/cpName pair of every template CP whose NV exists, even when add is
		// false, so the trim below spares those CPs.
		Set<String> kept = new HashSet<String>();
		CpData[] cps = t.getCps();
		for (int i = 0; i < cps.length; i++) {
			if (cps[i].getScope() != BLonConfigScope.nv)
				continue;
			// Only the first selected NV index is used, so a CP that selects several NVs is placed
			// under one NV only.
			int nvIndex = cps[i].getFirstSelected();
			BNetworkVariable nv = (BNetworkVariable) Components.findNvNci(dev, nvIndex, true);
			// A CP whose NV is missing is skipped with a warning and is never added to kept.
			if (nv == null) {
				log.warning(dev.getName() + ": the CP " + cps[i].getName() + " of the template is not built, the device has no NV " + nvIndex);
				continue;
			}
			kept.add(nv.getName() + "/" + cps[i].getName());
			if (!add)
				continue;
			BBcpConfigParameter want = m.createCp(cps[i], nv, t.getNv(nvIndex));
			BCpContainer container = LonDeviceTemplateManager.cpContainer(nv);
			BValue there = container.get(cps[i].getName());
			// An existing matching CP stays with its value. Otherwise any old CP is removed and a
			// fresh one added, which counts once in each counter.
			if (there instanceof BLonComponent && same((BLonComponent) there, want, cps[i].getName(), gen))
				continue;
			if (there != null) {
				container.remove(cps[i].getName());
				count[1]++;
			}
			container.add(cps[i].getName(), want, 0, null, cx);
			count[0]++;
		}
		// Trim walks every NV of the device, not only those the template names, and removes each
		// CP whose NV/name pair is not in kept.
		if (!trim)
			return;
		BNetworkVariable[] nvs = Components.getNvs(dev);
		for (int i = 0; i < nvs.length; i++) {
			BCpContainer container = Components.getCpContainer(nvs[i]);
			// NVs without a CP container have nothing to trim.
			if (container == null)
				continue;
			BConfigParameter[] there = container.getChildren(BConfigParameter.class);
			for (int j = 0; j < there.length; j++) {
				if (!kept.contains(nvs[i].getName() + "/" + there[j].getName())) {
					container.remove(there[j].getName());
					count[1]++;
				}
			}
		}
	}

	/**
	 * True for a component of a part that bits names.
	 */
	private static boolean isBuilt(BValue v, BCreateComponentsBits bits) {
		// Selects by part: for example, with bits 9 (DEVICE | CPS) only BConfigParameter values
		// qualify.
		return (v instanceof BNetworkVariable && bits.isNvs()) || (v instanceof BNetworkConfig && bits.isNcis())
			|| (v instanceof BConfigParameter && bits.isCps());
	}

	/**
	 * True when the component is what the template builds: same class and same build signature
	 * entry.
	 */
	private static boolean same(BLonComponent there, BLonComponent want, String name, int[] gen) {
		// The class comparison is exact, so an instance of a subclass of the wanted type counts as
		// different and is replaced.
		return there.getClass() == want.getClass() && BuildSignature.entry(there, name, gen).equals(BuildSignature.entry(want, name, gen));
	}

	/**
	 * Moves the CP container of an NV that is replaced to its replacement.
	 */
	private static void moveCps(BNetworkVariable from, BNetworkVariable to) {
		BCpContainer c = Components.getCpContainer(from);
		// Nothing moves when the old NV has no container or the new NV already has one. In that
		// case the old CPs go away with the old NV.
		if (c == null || to.get(BCpContainer.NAME) != null)
			return;
		// The container is detached from the old NV before it is attached to the new one.
		from.remove(BCpContainer.NAME);
		LonDeviceTemplateManager.addCpContainer(to, c);
	}

	private static final String JOB_STATE = "deviceJobState";
	private static final int JOB_STATE_IMPORT = 0x0002;

	/**
	 * Sets the import bit of a device that has a deviceJobState; answers the state before, or -1.
	 */
	private static int beginStructureChange(BComponent dev) {
		Property p = dev.getProperty(JOB_STATE);
		// A device without an integer deviceJobState gets -1, which endStructureChange treats as
		// nothing to undo.
		if (p == null || !(dev.get(p) instanceof BInteger))
			return -1;
		int old = dev.getInt(p);
		// Writes only when the bit is clear, but always returns the old state, so the end step
		// knows whether the build was the one that set it.
		if ((old & JOB_STATE_IMPORT) == 0)
			dev.setInt(p, old | JOB_STATE_IMPORT, null);
		return old;
	}

	/**
	 * Clears the import bit again, unless it was set before the build.
	 */
	private static void endStructureChange(BComponent dev, int old) {
		// Leaves the bit set when it was already set before the build, so an import already in
		// progress keeps its guard.
		if (old < 0 || (old & JOB_STATE_IMPORT) != 0)
			return;
		Property p = dev.getProperty(JOB_STATE);
		// Clears only the import bit from the current value, so other bits changed during the
		// build are kept.
		dev.setInt(p, dev.getInt(p) & ~JOB_STATE_IMPORT, null);
	}

	private String deviceName() {
		BLonDevice dev = getLonDevice();
		return dev == null ? "(no device)" : dev.getName();
	}

	/**
	 * The cache loadTemplate reads and writes; doResetParameters sets it back to null.
	 */
	private transient LonDeviceTemplate template;
	/**
	 * The map is final and is only ever cleared, never replaced, so references handed out by
	 * getV2ExtensionMap stay current.
	 */
	private final transient HashMap<Integer, Object> v2ExtensionMap = new HashMap<Integer, Object>();
}
