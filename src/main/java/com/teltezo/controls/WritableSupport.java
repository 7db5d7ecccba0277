/*
 * Binds a writable control point to an internal point of its parent device, chosen by the point's
 * selectType and selectIndex. On a type or index change it finds the internal point detail through
 * the Gfx or Lbl manager, points the Lon proxy extension at that point's network variable with a
 * matching linear conversion, and then reads the point. Override, set and auto commands go out as
 * a packed byte array written to the device's nviModify network variable, and a text summary is
 * returned as the write value. Network components are found by a BQL query under the device's slot
 * path. Slot flags are hidden or shown depending on whether the point is boolean and whether the
 * selected type is a constant.
 */
package com.teltezo.controls;

import com.teltezo.devices.BBcpFreeProg;
import com.teltezo.devices.BBcpGfx;
import com.teltezo.devices.BBcpLonDevice;
import com.tridium.lonworks.util.NmUtil;

import java.util.logging.Logger;

import javax.baja.collection.BITable;
import javax.baja.collection.Column;
import javax.baja.collection.TableCursor;
import javax.baja.control.BControlPoint;
import javax.baja.data.BIDataValue;
import javax.baja.driver.point.conv.BLinearConversion;
import javax.baja.lonworks.BLonComponent;
import javax.baja.lonworks.BNetworkConfig;
import javax.baja.lonworks.BNetworkVariable;
import javax.baja.lonworks.enums.BLonLinkType;
import javax.baja.lonworks.proxy.BLonPointDeviceExt;
import javax.baja.lonworks.proxy.BLonPointFolder;
import javax.baja.lonworks.proxy.BLonProxyExt;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdTarget;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIObject;
import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;

/**
 * Support class for Writable points
 *  
 */
public class WritableSupport {

    /**
     * Shared logger. Every diagnostic here is logged at fine level.
     */
    protected static final Logger log = Logger.getLogger("bcs.controls");

    /**
     * Bounds published as the min and max facets of selectIndex: 0..35 for BBcpGfx devices and
     * 0..50 for any other device.
     */
    private static final int MIN_INDEX = 0;
    private static final int MAX_INDEX_GFX = 35;
    private static final int MAX_INDEX_LBL = 50;

    /**
     * Point this support serves. Every method reaches the control point and its selections through
     * it.
     */
    private IInternalPointProxy proxyPoint;
    /**
     * Type ordinal and index in effect at init or at the last override. changed() passes them to
     * execute_doAuto before retargeting, so the release uses the old selection rather than the new
     * one.
     */
    private int lastOverrideIndex;
    private int lastOverrideType;

    public WritableSupport(IInternalPointProxy proxyPoint) {
        this.proxyPoint = proxyPoint;
    }

    /**
     * Climbs from the point's parent through any number of BLonPointFolder levels to a
     * BLonPointDeviceExt and returns that extension's parent. Any other ancestor type, or a chain
     * that ends, yields null. Example: point, folder, folder, device ext, device returns the
     * device.
     */
    private BBcpLonDevice getDevice() {
        BComplex c = proxyPoint.asControlPoint().getParent();
        while (c != null) {
            if (c.getType().is(BLonPointDeviceExt.TYPE)) {
                // Breaks right after stepping past the device extension, so the device itself is
                // never tested against the folder type.
                c = c.getParent();
                break;
            } else
                if (c.getType().is(BLonPointFolder.TYPE)) {
                    c = c.getParent();
                } else {
                    c = null;
                    break;
                }
        }

        return (BBcpLonDevice) c;
    }

    /**
     * For a BBcpFreeProg device, a type drawn from typeRange or enumTypeRange is replaced by
     * ordinal 0 of lblTypeRange (Variable) and written back to the point. The possibly replaced
     * ordinal and the index then seed the last-override state. Needs a resolvable device, or
     * getDevice() returns null and this throws.
     */
    public void init(BDynamicEnum type, int index) {
        if (getDevice().getType().is(BBcpFreeProg.TYPE) //LBL
         && ((type.getRange().equals(enumTypeRange) || (type.getRange().equals(typeRange))))) {
            type = BDynamicEnum.make(0, lblTypeRange);
            proxyPoint.setSelectType(type);
        }
        lastOverrideType = type.getOrdinal();
        lastOverrideIndex = index;
    }

    public static void createProxyPoint(IInternalPointProxy proxyPoint, BLonProxyExt ext) {
        if (Sys.getStation() == null) {
            // When we are not creating the parts in running station
            // we create point with default values
            if (proxyPoint.asControlPoint().getProxyExt().isNull()) {
                ext.setLinkType(BLonLinkType.standard);
                proxyPoint.asControlPoint().setProxyExt(ext);
            }
            return;
        }
        try {
            BControlPoint cp = proxyPoint.asControlPoint();
            // Hides and locks in1..in16. Each slot must exist; a lookup failure throws, the catch
            // below takes it, and the remaining flags and the extension setup are skipped.
            for (int i = 1; i <= 16; i++) {
                Slot s = cp.getSlot("in" + i);
                cp.setFlags(s, s.getDefaultFlags() | Flags.HIDDEN | Flags.READONLY);
            }
            Slot s = cp.getSlot("out");
            cp.setFlags(s, s.getDefaultFlags() | Flags.READONLY);

            s = cp.getSlot("fallback");
            cp.setFlags(s, s.getDefaultFlags() | Flags.HIDDEN);

            // Boolean points carry emergencyActive and emergencyInactive. Other points carry
            // emergencyOverride instead.
            if (isPointBoolean(proxyPoint)) {
                s = cp.getSlot("emergencyActive");
                cp.setFlags(s, s.getDefaultFlags() | Flags.HIDDEN);

                s = cp.getSlot("emergencyInactive");
                cp.setFlags(s, s.getDefaultFlags() | Flags.HIDDEN);
            } else {
                s = cp.getSlot("emergencyOverride");
                cp.setFlags(s, s.getDefaultFlags() | Flags.HIDDEN);
            }
            s = cp.getSlot("emergencyAuto");
            cp.setFlags(s, s.getDefaultFlags() | Flags.HIDDEN);

            s = cp.getSlot("set");
            cp.setFlags(s, s.getDefaultFlags() | Flags.HIDDEN);

            // An extension is installed only when the point has none, so an existing extension and
            // its target are kept.
            if (cp.getProxyExt().isNull()) {
                ext.setLinkType(BLonLinkType.standard);
                cp.setProxyExt(ext);
            }
        } catch (Exception ex) {
            // A failure is only logged and printed. Flags already changed stay changed.
            log.fine("BFpNumericWritable constructor exception " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Only selectIndex gets facets. Any exception, such as a missing device, returns null, just as
     * for every other slot.
     */
    public BFacets getSlotFacets(Slot slot) {
        if (slot == proxyPoint.asControlPoint().getProperty("selectIndex")) {
            try {
                if (getDevice().getType().is(BBcpGfx.TYPE)) {
                    return BFacets.make(m_indexFacetKeys, m_indexFacetValuesGfx);
                } else {
                    return BFacets.make(m_indexFacetKeys, m_indexFacetValuesLbl);
                }
            } catch (Exception e){
                return null;
            }
        }
        return null;
    }

    public void subscribed() {
        // For constant types, forces a read of the current target variable so the value is fetched
        // as soon as the point is subscribed.
        if (isConstant()) {
            executeReadPoint(((BLonProxyExt) proxyPoint.asControlPoint().getProxyExt()).getTargetComp());
        }

    }

    public void changed(Property prop, Context ctx) {
        // Changes are ignored until the point is running.
        if (!proxyPoint.asControlPoint().isRunning()) {
            return;
        }
        BControlPoint cp = proxyPoint.asControlPoint();
        if (prop == cp.getProperty("selectType")) {
            log.fine("Type changed");
            // Flag toggling happens only when the extension is a BLonProxyExt.
            if (cp.getProxyExt().getType().is(BLonProxyExt.TYPE)) {
                // Constant type: hide override (active and inactive for booleans) and auto, show
                // set. Non-constant type: the reverse. Flags are rebuilt from default flags each
                // time, so repeated toggles don't accumulate.
                if (isConstant()) {
                    Slot s;
                    if (isPointBoolean(proxyPoint)) {
                        Slot s1 = cp.getSlot("active");
                        cp.setFlags(s1, s1.getDefaultFlags() | Flags.HIDDEN);
                        s1 = cp.getSlot("inactive");
                        cp.setFlags(s1, s1.getDefaultFlags() | Flags.HIDDEN);
                    } else {
                        s = cp.getSlot("override");
                        cp.setFlags(s, s.getDefaultFlags() | Flags.HIDDEN);
                    }
                    s = cp.getSlot("set");
                    cp.setFlags(s, s.getDefaultFlags() &~ Flags.HIDDEN);

                    s = cp.getSlot("auto");
                    cp.setFlags(s, s.getDefaultFlags() | Flags.HIDDEN);
                } else {
                    Slot s;
                    if (isPointBoolean(proxyPoint)) {
                        Slot s1 = cp.getSlot("active");
                        cp.setFlags(s1, s1.getDefaultFlags() &~ Flags.HIDDEN);
                        s1 = cp.getSlot("inactive");
                        cp.setFlags(s1, s1.getDefaultFlags() &~ Flags.HIDDEN);
                    } else {
                        s = cp.getSlot("override");
                        cp.setFlags(s, s.getDefaultFlags() &~ Flags.HIDDEN);
                    }

                    s = cp.getSlot("set");
                    cp.setFlags(s, s.getDefaultFlags() | Flags.HIDDEN);

                    s = cp.getSlot("auto");
                    cp.setFlags(s, s.getDefaultFlags() &~ Flags.HIDDEN);

                }
            }

        }
        if (prop == cp.getProperty("selectIndex") || prop == cp.getProperty("selectType")) {
            log.fine("Type or index changed");
            try {
                BLonProxyExt extension = (BLonProxyExt) proxyPoint.asControlPoint().getProxyExt();
                // An active override is released first, addressed with the remembered type and
                // index, before the point is retargeted.
                if (proxyPoint.asControlPoint().getStatus().isOverridden()) {
                    proxyPoint.execute_doAuto(lastOverrideType, lastOverrideIndex);
                }

                // Returns null when the device has no internal point for this type and index.
                InternalPointDetail ip = getInternalPoint(getDevice(), proxyPoint.getSelectType(), proxyPoint.getSelectIndex());
                if (ip != null) {
                    extension.setTargetComp(ip.getNvName());
                    extension.setTargetName(ip.getTargetName());
                    // Enum points keep their existing conversion. Other points take scale and
                    // offset from the internal point detail.
                    if (!isPointEnum()) {
                        BLinearConversion conversion = BLinearConversion.make(ip.getConversionScale(), ip.getConversionOffset());
                        extension.setConversion(conversion);
                    }
                    // Renews the extension for the new target, then reads it so the value reflects
                    // the new mapping.
                    extension.renew();
                    proxyPoint.doReadPoint();
                } else {
                    // With no mapping, both target fields fall back to "value".
                    extension.setTargetComp("value");
                    extension.setTargetName("value");
                }
            } catch (Exception ex) {
                log.fine("changed exception:"+ex.getMessage());
                ex.printStackTrace();
            }
        }
    }

    public void executeOverride() {

        // The override value comes from in8: numeric value, enum ordinal, or 1/0 for a boolean.
        double value = getDoubleValue( proxyPoint.getIn8Value());

        lastOverrideType = proxyPoint.getSelectType().getOrdinal();
        lastOverrideIndex = proxyPoint.getSelectIndex();

        // For enumVariable, wrInput and smInput the value is scaled by 100 before encoding.
        // Example: 3 with scale 1 becomes 300 on the wire.
        if (proxyPoint.getSelectType().getTag().equals(ENUMVARIABLE) ||
                proxyPoint.getSelectType().getTag().equals(WRINPUT) ||
                proxyPoint.getSelectType().getTag().equals(SMINPUT))
            proxyPoint.setWriteValue(writeNviModify(1, value*100, lastOverrideType, lastOverrideIndex, getConversionScale()));
        else
            proxyPoint.setWriteValue(writeNviModify(1, value, lastOverrideType, lastOverrideIndex, getConversionScale()));
        try {
            // Waits 300 ms before reading back. An interrupt is swallowed and the read still runs.
            Thread.sleep(300);
        } catch (Exception e) {
        }
        proxyPoint.doReadPoint();

    }

    public void executeAuto(int type, int index) {

        // Skipped when the current target is a BNetworkConfig. Otherwise it reads the target, then
        // writes mode 0 with the current out value for the given type and index.
        if (!getLonComponent().getType().is(BNetworkConfig.TYPE)) {
            executeReadPoint(((BLonProxyExt) proxyPoint.asControlPoint().getProxyExt()).getTargetComp());
            double value = getDoubleValue( proxyPoint.asControlPoint().getOutStatusValue());

            proxyPoint.setWriteValue(writeNviModify(0, value, type, index, getConversionScale()));
        }
    }

    public void executeSet() {
        // Only the Lbl tag Constant writes the fallback value in manual mode. Any other tag,
        // including numConstant and enumConstant, clears the write value.
        if (proxyPoint.getSelectType().getTag().equals(CONSTANT)) {
            double value = getDoubleValue(proxyPoint.getFallbackValue());

            proxyPoint.setWriteValue(writeNviModify(1, value, proxyPoint.getSelectType().getOrdinal(),
                    proxyPoint.getSelectIndex(), getConversionScale()));
        } else {
            proxyPoint.setWriteValue("");
        }
        try {
            Thread.sleep(300);
        } catch (Exception e) {
        }
        executeReadPoint(((BLonProxyExt) proxyPoint.asControlPoint().getProxyExt()).getTargetComp());

    }

    /**
     * False when the target component can't be found or no internal point exists for the current
     * type and index. Exceptions thrown by the lookup propagate to the caller.
     */
    public boolean isMappingValid() {
        if (getLonComponent() == null) {
            log.fine("isMappingValid: getLonComponent() returns null");
            return false; 
        }
        InternalPointDetail ip = getInternalPoint(getDevice(), proxyPoint.getSelectType(), proxyPoint.getSelectIndex());
        if (ip == null) {
            log.fine("isMappingValid error, internal point is null");
            return false;
        } 
        
        return true;
    }

    public void executeReadPoint(String component) {
        try {
            BLonComponent nv = getLonComponent(component);

            if (nv != null) {
                log.fine("Reading point for device:" + nv.getDevice() + ",status=" + nv.getDevice().getStatus()
                        + ",handle=" + nv.getDevice().getHandle());
                // Invokes the component's forceRead action. Any failure, including a failed
                // lookup, is only logged.
                nv.invoke(BLonComponent.forceRead, null, null);
            }
        } catch (Exception ex) {
            log.fine("executeReadPoint exception:"+ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Outside a running station, any non-null parent is accepted. Inside one, a folder is accepted
     * only if its outermost folder sits under a valid device. A device extension is accepted if it
     * is detached or belongs to a BBcpGfx or BBcpFreeProg. Every other parent is rejected.
     */
    public boolean isParentLegal(BComponent parent) {
        if (parent == null)
            return false;
        if (Sys.getStation() == null)
            return true;
        if (parent.getType().is(BLonPointFolder.TYPE)) {
            return isParentProgrammableDevice((BLonPointFolder) parent);
        } else if (parent.getType().is(BLonPointDeviceExt.TYPE)) {
            if (parent.getParent() == null)
                return true;
            if (parent.getParent().getType().is(BBcpGfx.TYPE) ||
                    parent.getParent().getType().is(BBcpFreeProg.TYPE))
                return true;
        }
        return false;

    }

    private BLonComponent getLonComponent() {
        // Looks up the component named by the proxy extension's current target.
        String target = ((BLonProxyExt) proxyPoint.asControlPoint().getProxyExt()).getTargetComp();
        return getLonComponent(target);

    }

    /**
     * Numeric gives its value, enum gives its ordinal, boolean gives 1 or 0. Any other status type
     * gives 0.
     */
    private double getDoubleValue(BStatusValue statusValue) {
        double value = 0;
        if (statusValue.getType().is(BStatusNumeric.TYPE)) {
            value = ((BStatusNumeric) statusValue).getValue();
        } else if (statusValue.getType().is(BStatusEnum.TYPE)) {
            value = ((BStatusEnum) statusValue).getValue().getOrdinal();
        } else if (statusValue.getType().is(BStatusBoolean.TYPE)) {
            value = boolToDouble(((BStatusBoolean) statusValue).getValue());
        }
        return value;
    }

    private BLonComponent getLonComponent(String name) {
        // Example: for a device at slot:/Net/Dev and the name nviModify, the query selects the
        // slotPath of every LonComponent named 'nviModify' whose parent slotPath is
        // 'slot:/Net/Dev'. The name is inserted verbatim into the quoted literal.
        String devicePath = "station:|" + getDevice().getSlotPathOrd();
        String search = devicePath + "|bql:select slotPath from lonworks:LonComponent where name = '" 
            + name + "' and parent.slotPath = '" + getDevice().getSlotPathOrd() + "'";
        log.fine("getLonComponent: searching Lon component : " + search);
        BOrd ordSearch = BOrd.make(search);

        @SuppressWarnings("unchecked")
        BITable<?> result = (BITable) (ordSearch.resolve().get());
        Column slotPathColumn = result.getColumns().get(0);

        TableCursor<?> cursor = result.cursor();
        // Only the first row is read, so at least one match is assumed.
        cursor.next();

        BIObject slotPathCell = cursor.row().cell(slotPathColumn);
        BString slotPath = (BString) slotPathCell;

        OrdTarget ordTarget = findOrdTargetFromBqlSlotPath(slotPath);
        BObject obj = ordTarget.get();
        // Returns null when the resolved object isn't a LonComponent.
        if (obj != null && obj.getType().is(BLonComponent.TYPE)) {
            BLonComponent comp = (BLonComponent) obj;
            return comp;
        }

        return null;
    }

    private OrdTarget findOrdTargetFromBqlSlotPath(BString path) {
        // Example: a slot path "slot:/a/b" resolves as "station:|slot:/a/b".
        String ordPath = "station:|" + path.toString();
        BOrd ord = BOrd.make(ordPath);
        OrdTarget ordTarget = ord.resolve();
        return ordTarget;
    }

    /**
     * Packs [type, index, mode, value bytes] and writes it to the device's nviModify variable: 5
     * bytes for BBcpFreeProg, 7 otherwise. The index is truncated to its low 8 bits.
     */
    private String writeNviModify(int mode, double value, int selectType, int selectIndex, double conversionScale) {
        String writeValue = "";
        log.fine("nviModify: mode=" + mode + ", value=" + value + ", type=" + selectType + ", index=" + selectIndex
                + ", scale=" + conversionScale);

        BLonComponent nviModify = getLonComponent("nviModify");
        byte[] modifyValue;
        if (getDevice().getType().is(BBcpFreeProg.TYPE)) { //LBL
            modifyValue = new byte[5];
        } else {
            modifyValue = new byte[7];
        }
        // A type ordinal of 0 or above 5 leaves byte 0 at zero.
        if (selectType >= 1 && selectType <= 5) {
            log.fine("index:" + selectType);

            modifyValue[0] = (byte) selectType; // DO type / AO type
        }
        modifyValue[1] = (byte) selectIndex; // DO index / AO index;
        modifyValue[2] = (byte) mode; // 1=manual, 0=automatic

        // The value is divided by the conversion scale and rounded. Example: 12.5 with scale 0.1
        // gives 125.
        int intValue = (int) Math.round(value / conversionScale);
        if (getDevice().getType().is(BBcpFreeProg.TYPE)) { //LBL
            // Big-endian low 16 bits only. Example: 0x1234 shifted left 16 then right 24 gives
            // 0x12, and the next line gives 0x34. Likewise -1 gives 0xFF 0xFF.
            modifyValue[3] = (byte) ((intValue << 16) >> 24);
            modifyValue[4] = (byte) ((intValue << 24) >> 24);
        } else {
            // Full 32-bit big-endian value in bytes 3..6.
            modifyValue[3] = (byte) (intValue >> 24);
            modifyValue[4] = (byte) ((intValue << 8) >> 24);
            modifyValue[5] = (byte) ((intValue << 16) >> 24);
            modifyValue[6] = (byte) ((intValue << 24) >> 24);
        }

        try {
            NmUtil.setNvValue(getDevice(), ((BNetworkVariable) nviModify).getNvConfigData(), modifyValue);
        } catch (Exception ex) {
            log.fine("setNvValue exception: " + ex.getMessage());
            ex.printStackTrace();
            // On a failed write, an empty string is returned, so the caller stores a blank write
            // value.
            return "";
        }

        // Example summary: "Variable(3): manual,125", using the device's own tag range and the raw
        // encoded integer.
        if (getDevice().getType().is(BBcpFreeProg.TYPE)) { //LBL
            writeValue = lblTypeRange.getTag(selectType) + "(" + selectIndex + "): ";
        } else {
            writeValue = typeRange.getTag(selectType) + "(" + selectIndex + "): ";
        }
        writeValue += (mode == 0 ? "automatic" : "manual") + ",";
        writeValue += intValue;

        return writeValue;
    }

    private boolean isParentProgrammableDevice(BLonPointFolder folder) {
        // folders may be nested; the outermost one must sit under a
        // programmable device
        if (folder.getParent() == null)
            return true;
        // Example: a folder in a folder under a device extension of a BBcpGfx recurses once and
        // returns true. A detached folder or extension is accepted.
        if (folder.getParent().getType().is(BLonPointDeviceExt.TYPE)) {
            if (folder.getParent().getParent() == null)
                return true;
            if (folder.getParent().getParent().getType().is(BBcpGfx.TYPE) ||
                    folder.getParent().getParent().getType().is(BBcpFreeProg.TYPE))
                return true;
            return false;
        } else if (folder.getParent().getType().is(BLonPointFolder.TYPE)) {
            return isParentProgrammableDevice((BLonPointFolder) folder.getParent());
        }
        return false;
    }

    /**
     * Returns the linear conversion's scale, or 1 when the conversion isn't linear or its scale is
     * 0. This keeps the division in writeNviModify from dividing by zero.
     */
    private double getConversionScale() {
        double conversion;
        if (((BLonProxyExt) proxyPoint.asControlPoint().getProxyExt()).getConversion().getType().is(BLinearConversion.TYPE)) {
            conversion = ((BLinearConversion) ((BLonProxyExt) proxyPoint.asControlPoint()
                    .getProxyExt()).getConversion()).getScale();
            if (conversion == 0) {
                conversion = 1;
            }
        } else {
            conversion = 1;
        }
        return conversion;
    }

    private double boolToDouble(boolean bool) {
        return bool ? 1 : 0;
    }

    private boolean isPointEnum() {
        return isPointEnum(proxyPoint);
    }

    private static boolean isPointEnum(IInternalPointProxy proxy) {
        return proxy.asControlPoint().getType().is(BFpEnumWritable.TYPE);
    }

    private static boolean isPointBoolean(IInternalPointProxy proxy) {
        return proxy.asControlPoint().getType().is(BFpBooleanWritable.TYPE);
    }

    private boolean isConstant() {
        // Matches numConstant and enumConstant from the Gfx tags and Constant from the Lbl tags.
        return proxyPoint.getSelectType().getTag().equals(NUMCONSTANT) ||
                proxyPoint.getSelectType().getTag().equals(ENUMCONSTANT) ||
                proxyPoint.getSelectType().getTag().equals(CONSTANT);
    }

    /**
     *  returns internal point by selectType and selectIndex
     *
     */
    private static InternalPointDetail getInternalPoint(BBcpLonDevice device, BDynamicEnum type, int index) {
        // Only BBcpGfx devices use the Gfx manager. Every other device, BBcpFreeProg included,
        // goes to the Lbl manager.
        if (device.getType().is(BBcpGfx.TYPE)) {
            return GfxInternalPointManager.getInternalPoint(device, type, index);
        } else { // LBL
            return LblInternalPointManager.getInternalPoint(device, type, index);
        }
    }

    // ----- Support data ----------------------------------------------------
    private static String[] m_indexFacetKeys = new String[] {
            "min", "max" };

    private static BIDataValue[] m_indexFacetValuesGfx = new BIDataValue[] {
            BInteger.make(MIN_INDEX), BInteger.make(MAX_INDEX_GFX) };

    private static BIDataValue[] m_indexFacetValuesLbl = new BIDataValue[] {
            BInteger.make(MIN_INDEX), BInteger.make(MAX_INDEX_LBL) };

    public static String HWINPUT = "hwInput";
    public static String WRINPUT = "wrInput";
    public static String SMINPUT = "smInput";
    public static String HWOUTPUT = "hwOutput";

    public static String NUMVARIABLE = "numVariable";
    public static String ENUMVARIABLE = "enumVariable";

    public static String NUMCONSTANT = "numConstant";
    public static String ENUMCONSTANT = "enumConstant";

    public static final String VARIABLE = "Variable";
    public static final String CONSTANT = "Constant";

    public static final String INPUT = "Input";
    public static final String OUTPUT = "Output";
    public static final String CONTROLLER = "Controller";
    public static final String TIMER = "Timer";

    /**
     * Array order fixes the ordinals: hwInput 0 through enumConstant 7, numConstant being 6.
     */
    public static String[] typeTags = { HWINPUT, WRINPUT, SMINPUT,
            HWOUTPUT, NUMVARIABLE, ENUMVARIABLE, NUMCONSTANT, ENUMCONSTANT };

    public static BEnumRange typeRange = BEnumRange.make(typeTags);

    /**
     * Ordinals 0..5, so Variable is 0, the type init() substitutes, and Constant is 1.
     */
    public static String[] lblTypeTags = { VARIABLE, CONSTANT, INPUT,
            OUTPUT, CONTROLLER, TIMER };

    public static BEnumRange lblTypeRange = BEnumRange.make(lblTypeTags);

    public static String[] enumTypeTags = { WRINPUT, SMINPUT, HWOUTPUT,
        ENUMVARIABLE, ENUMCONSTANT };

    /**
     * Explicit ordinals match each tag's position in typeTags (wrInput 1, smInput 2, hwOutput 3,
     * enumVariable 5, enumConstant 7), so an ordinal names the same tag in both ranges.
     */
    public static BEnumRange enumTypeRange = BEnumRange.make(new int[] { 1, 2, 3, 5,
        7 }, enumTypeTags);
}
