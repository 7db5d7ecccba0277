/*
 * Tests the free-programming writable points (numeric, boolean, enum) on the example station's
 * EcpVavGfx and FP50020. Choosing a type and index retargets the point's LonWorks proxy and hides
 * the actions that type cannot use. Override, auto, set, active and inactive are sent as nviModify
 * bytes and read back into the point. The Gfx and LBL lookups map a type and index to an NV field.
 * device starts the station lazily, once per test, and AfterEach stops it.
 */
package com.teltezo.controls;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import javax.baja.control.BBooleanWritable;
import javax.baja.control.BControlPoint;
import javax.baja.control.BEnumWritable;
import javax.baja.control.BNumericWritable;
import javax.baja.control.util.BEnumOverride;
import javax.baja.control.util.BNumericOverride;
import javax.baja.control.util.BOverride;
import javax.baja.lonworks.BLonComponent;
import javax.baja.lonworks.BLonDevice;
import javax.baja.lonworks.proxy.BLonProxyExt;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BInteger;
import javax.baja.sys.BStation;
import javax.baja.sys.Flags;
import javax.baja.sys.Sys;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.teltezo.TestStations;
import com.teltezo.devices.BBcpEcpVavGfx;
import com.teltezo.devices.BBcpFP50020;
import com.teltezo.devices.BBcpGfx;

class FpWritableTest
{
	@TempDir
	Path home;

	@AfterEach
	void stop()
	{
		Sys.stopStation();
	}

	private BStation station;

	/** A device of the example station, started on first use. */
	private BLonDevice device(String path) throws Exception
	{
		// The first call in a test starts the station, and later calls reuse it.
		if (station == null)
			station = TestStations.start(home.toFile(), false);
		return (BLonDevice)TestStations.get(station, "Drivers/LonNetwork/" + path);
	}

	/** The point added to the device's points, then pointed at the internal point (type ordinal, index). */
	private static <P extends BControlPoint & IInternalPointProxy> P point(BLonDevice dev, String name, P p, int type, int index)
	{
		dev.getPoints().add(name, p);
		p.setSelectType(BDynamicEnum.make(type, p.getSelectType().getRange()));
		p.set("selectIndex", BInteger.make(index));
		return p;
	}

	private static String target(BControlPoint p)
	{
		BLonProxyExt ext = (BLonProxyExt)p.getProxyExt();
		// Renders the proxy target as "nv.field xscale" so one string assertion covers all three
		// parts.
		return ext.getTargetComp() + "." + ext.getTargetName() + " x" + ext.getConversion().getScale();
	}

	private static boolean hidden(BComponent c, String slot)
	{
		return (c.getFlags(c.getSlot(slot)) & Flags.HIDDEN) != 0;
	}

	private static double out(BControlPoint p)
	{
		return ((BStatusNumeric)p.getOutStatusValue()).getValue();
	}

	/** The bytes of the device's nviModify on the wire (null: never written). */
	private static byte[] modify(BLonDevice dev)
	{
		return dev.getDeviceImage().read(((BLonComponent)dev.get("nviModify")).getImageKey());
	}

	private static byte[] bytes(int... v)
	{
		byte[] b = new byte[v.length];
		for (int i = 0; i < v.length; i++)
			b[i] = (byte)v[i];
		return b;
	}

	/** Puts a 2-byte field value into an NV's bytes on the device. */
	private static void image(BLonDevice dev, String nv, int offset, int value)
	{
		BLonComponent c = (BLonComponent)dev.get(nv);
		byte[] b = dev.getDeviceImage().read(c.getImageKey());
		if (b == null)
			b = c.toNetBytes();
		// Big-endian two bytes, e.g. 2150 = 0x0866 writes 0x08 then 0x66.
		b[offset] = (byte)(value >> 8);
		b[offset + 1] = (byte)value;
		dev.getDeviceImage().write(c.getImageKey(), b);
	}

	@Test
	void typeAndIndexRetargetTheProxyAndShowTheActionsOfTheInternalPoint() throws Exception
	{
		BLonDevice gfx = device("EcpVavGfx");
		// HwInput3 sits at offset 4 of nvoHwI14, and with the proxy scale of 0.01 the value 2150
		// reads as 21.5.
		image(gfx, "nvoHwI14", 4, 2150);
		BFpNumericWritable n = point(gfx, "n", new BFpNumericWritable(), 0, 3); // hwInput 3
		assertEquals("nvoHwI14.HwInput3 x0.01", target(n));
		assertEquals(21.5, out(n));
		// A hardware input hides set and keeps override and auto; a numeric constant below does
		// the reverse.
		assertTrue(hidden(n, "set"));
		assertFalse(hidden(n, "override") || hidden(n, "auto"));
		n.setSelectType(BDynamicEnum.make(6, WritableSupport.typeRange)); // numConstant 3
		assertEquals("nciCn17.ConstantNum3 x0.01", target(n));
		assertTrue(hidden(n, "override") && hidden(n, "auto"));
		assertFalse(hidden(n, "set"));
		// An index beyond the type's points leaves the proxy on "value.value".
		n.setSelectIndex(36);
		assertEquals("value.value x0.01", target(n));

		BLonDevice fp = device("Floor1/FP50020");
		BFpBooleanWritable b = point(fp, "b", new BFpBooleanWritable(), 1, 12); // the Gfx range gave way to the LBL one
		assertEquals("Constant", b.getSelectType().getTag());
		assertEquals("nvoC1125.Const12 x1.0", target(b));
		// A constant hides active and inactive, while an output (type 3) shows them.
		assertTrue(hidden(b, "active") && hidden(b, "inactive"));
		assertFalse(hidden(b, "set"));
		b.setSelectType(BDynamicEnum.make(3, WritableSupport.lblTypeRange));
		assertEquals("nvoO112.Output12 x1.0", target(b));
		assertFalse(hidden(b, "active") || hidden(b, "inactive"));
		BFpEnumWritable e = point(fp, "e", new BFpEnumWritable(), 2, 14);
		assertEquals("nvoI1316.Input14 x1.0", target(e));
	}

	@Test
	void actionsWriteNviModifyAndReadThePointBack() throws Exception
	{
		BLonDevice fp = device("Floor1/FP50020");
		BFpNumericWritable v = point(fp, "v", new BFpNumericWritable(), 0, 3);
		v.invoke(BNumericWritable.override, new BNumericOverride(42), null);
		// The bytes are type, index, mode (1 manual, 0 automatic), then the value high byte first:
		// 42 gives 0, 42.
		assertArrayEquals(bytes(0, 3, 1, 0, 42), modify(fp));
		assertEquals("Variable(3): manual,42", v.getWriteValue());
		assertEquals(42, out(v));
		assertTrue(v.getStatus().isOverridden());
		v.invoke(BNumericWritable.auto, null, null);
		assertArrayEquals(bytes(0, 3, 0, 0, 42), modify(fp));
		assertEquals("Variable(3): automatic,42", v.getWriteValue());
		assertFalse(v.getStatus().isOverridden());

		BFpBooleanWritable o = point(fp, "o", new BFpBooleanWritable(), 3, 2);
		o.invoke(BBooleanWritable.active, new BOverride(), null);
		// active sends 1 and inactive sends 0, both in manual mode.
		assertArrayEquals(bytes(3, 2, 1, 0, 1), modify(fp));
		o.invoke(BBooleanWritable.inactive, new BOverride(), null);
		assertArrayEquals(bytes(3, 2, 1, 0, 0), modify(fp));
		BFpEnumWritable e = point(fp, "e", new BFpEnumWritable(), 0, 5);
		e.invoke(BEnumWritable.override, new BEnumOverride(BDynamicEnum.make(2)), null);
		assertArrayEquals(bytes(0, 5, 1, 0, 2), modify(fp));

		BFpNumericWritable c = point(fp, "c", new BFpNumericWritable(), 1, 12);
		c.invoke(BNumericWritable.set, BDouble.make(300), null);
		// set on an LBL constant is also sent as manual, and 300 = 0x012C gives 1, 44.
		assertArrayEquals(bytes(1, 12, 1, 1, 44), modify(fp));
		assertEquals("Constant(12): manual,300", c.getWriteValue());
		image(fp, "nvoC1125", 2, 7);
		c.readPoint();
		// The image value 7 at scale 1 is read back as 7.
		assertEquals(7, out(c));

		BLonDevice gfx = device("EcpVavGfx");
		BFpNumericWritable g = point(gfx, "g", new BFpNumericWritable(), 4, 3);
		g.invoke(BNumericWritable.override, new BNumericOverride(12.34), null);
		// The Gfx form has four value bytes and sends the value times 100, so 12.34 gives 1234 =
		// 0x04D2, i.e. 0, 0, 4, 0xD2.
		assertArrayEquals(bytes(4, 3, 1, 0, 0, 4, 0xD2), modify(gfx));
		assertEquals("numVariable(3): manual,1234", g.getWriteValue());
		BFpEnumWritable ge = point(gfx, "ge", new BFpEnumWritable(), 5, 4); // enumVariable 4
		assertEquals("nvoVe127.VariableEnum4 x1.0", target(ge));
		ge.invoke(BEnumWritable.override, new BEnumOverride(BDynamicEnum.make(3)), null);
		assertArrayEquals(bytes(5, 4, 1, 0, 0, 1, 44), modify(gfx)); // an enum variable's value is sent times 100
		assertEquals(3, ((BStatusEnum)ge.getOutStatusValue()).getValue().getOrdinal());
	}

	@Test
	void constantsAndUnknownPointsRefuseOverridesAndRetargetingReleasesOne() throws Exception
	{
		BLonDevice gfx = device("EcpVavGfx");
		BFpNumericWritable n = point(gfx, "n", new BFpNumericWritable(), 6, 3); // numConstant 3
		// Override on a numConstant is refused and changes nothing.
		n.invoke(BNumericWritable.override, new BNumericOverride(5), null);
		n.invoke(BNumericWritable.set, BDouble.make(3.5), null); // written through the proxy: only LBL constants send nviModify
		n.invoke(BNumericWritable.auto, null, null); // an NCI has no auto
		assertNull(modify(gfx));
		// 3.5 at scale 0.01 is stored as 350 in bytes 4 and 5 of nv 6.
		assertEquals(350, java.nio.ByteBuffer.wrap(gfx.getDeviceImage().read("nv:6")).getShort(4)); // ConstantNum3
		assertEquals(3.5, out(n));
		assertFalse(n.getStatus().isOverridden());

		n.setSelectType(BDynamicEnum.make(4, WritableSupport.typeRange));
		n.invoke(BNumericWritable.override, new BNumericOverride(1), null);
		// Override 1 on numVariable 3 is sent as 100.
		assertArrayEquals(bytes(4, 3, 1, 0, 0, 0, 100), modify(gfx));
		// Changing the index releases the override: an automatic message goes to the old index 3
		// with 350 = 0x015E (1, 94), and the status is no longer overridden.
		n.setSelectIndex(4);
		assertArrayEquals(bytes(4, 3, 0, 0, 0, 1, 94), modify(gfx)); // 3.5: the fallback that the point now writes to VariableNum4
		assertFalse(n.getStatus().isOverridden());
		assertEquals("nvoVn17.VariableNum4 x0.01", target(n));

		n.setSelectIndex(36);
		// Index 36 matches no point, so the override sends nothing and nviModify keeps its last
		// bytes.
		n.invoke(BNumericWritable.override, new BNumericOverride(2), null);
		assertArrayEquals(bytes(4, 3, 0, 0, 0, 1, 94), modify(gfx));
		assertFalse(n.getStatus().isOverridden());
	}

	@Test
	void gfxAndLblLookupsKeepTheirIndexAfterAnotherLookupInTheSameGroup()
	{
		// The lookups need no station; the devices are created standalone.
		BBcpEcpVavGfx gfx = new BBcpEcpVavGfx();
		InternalPointDetail g3 = GfxInternalPointManager.getInternalPoint(gfx, BDynamicEnum.make(4), 3);
		InternalPointDetail g7 = GfxInternalPointManager.getInternalPoint(gfx, BDynamicEnum.make(4), 7);
		BBcpFP50020 fp = new BBcpFP50020();
		InternalPointDetail l3 = LblInternalPointManager.getInternalPoint(fp, BDynamicEnum.make(0), 3);
		InternalPointDetail l7 = LblInternalPointManager.getInternalPoint(fp, BDynamicEnum.make(0), 7);
		// The first lookup of each group must keep its own field after the second lookup in the
		// same group.
		assertEquals(List.of("VariableNum3", "VariableNum7", "IntVar3", "IntVar7"),
			List.of(g3.getTargetName(), g7.getTargetName(), l3.getTargetName(), l7.getTargetName()));
	}

	@Test
	void aGfxModelNotListedHasNoHardwareInputsOrOutputs()
	{
		BBcpGfx other = new BBcpGfx() {}; // a Gfx model that the lookup tables do not list
		assertNull(GfxInternalPointManager.getInternalPoint(other, BDynamicEnum.make(0), 1));
		assertEquals(0, GfxInternalPointManager.getMaximumIndex(other, BDynamicEnum.make(0)));
		assertEquals(0, GfxInternalPointManager.getMaximumIndex(other, BDynamicEnum.make(3)));
	}
}
