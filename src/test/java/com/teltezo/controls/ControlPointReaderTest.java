/*
 * Checks that ControlPointReader builds the points of a Gfx device: NV proxies with their
 * extension class, target NV and field, and internal writable points with their type tag, index
 * and unit. It first writes into the device's points folder, then into a CreatedPoints folder when
 * the temporary-folder option is set. proxy and internal hold the field-by-field assertions. The
 * station starts without steady state and is stopped after each test.
 */
package com.teltezo.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import javax.baja.control.BControlPoint;
import javax.baja.control.BEnumPoint;
import javax.baja.control.BNumericPoint;
import javax.baja.control.BNumericWritable;
import javax.baja.lonworks.proxy.BLonEnumProxyExt;
import javax.baja.lonworks.proxy.BLonFloatProxyExt;
import javax.baja.lonworks.proxy.BLonProxyExt;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BStation;
import javax.baja.sys.Sys;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.teltezo.TestStations;
import com.teltezo.devices.BBcpGfx;

class ControlPointReaderTest
{
	@TempDir
	Path home;

	@AfterEach
	void stop()
	{
		Sys.stopStation();
	}

	/** What doCreatePoints does behind its licence check. */
	private static int read(BBcpGfx gfx, boolean temporary) throws Exception
	{
		ControlPointReader r = new ControlPointReader();
		r.setDevice(gfx);
		r.setUseTemporaryFolder(temporary);
		return r.readPoints();
	}

	private static void proxy(BComponent folder, String name, Class<?> point, Class<?> ext, String nv, String field)
	{
		BControlPoint p = (BControlPoint)folder.get(name);
		assertEquals(point, p.getClass());
		BLonProxyExt x = (BLonProxyExt)p.getProxyExt();
		assertEquals(ext, x.getClass());
		assertEquals(nv, x.getTargetComp());
		assertEquals(field, x.getTargetName());
	}

	private static void internal(BComponent folder, String name, String type, int index, String unit)
	{
		BFpNumericWritable p = (BFpNumericWritable)folder.get(name);
		assertEquals(type, p.getSelectType().getTag());
		assertEquals(index, p.getSelectIndex());
		assertEquals(unit, p.getFacets().get(BFacets.UNITS).toString());
	}

	@Test
	void nvAndInternalPointsAreCreatedFromThePointXmlAndExistingOnesSkipped() throws Exception
	{
		BStation station = TestStations.start(home.toFile(), false);
		BBcpGfx gfx = (BBcpGfx)TestStations.get(station, "Drivers/LonNetwork/EcpVavGfx");
		BComponent points = gfx.getPoints();
		// A point named SpaceTemp is put in place beforehand, so the reader meets a name that is
		// already taken.
		BNumericPoint taken = new BNumericPoint();
		points.add("SpaceTemp", taken);

		// The count is 4 even though SpaceTemp already exists, and the assertSame below shows the
		// existing point was kept, not replaced.
		assertEquals(4, read(gfx, false));
		proxy(points, "FPInput1", BNumericWritable.class, BLonFloatProxyExt.class, "nviFP01", "value");
		proxy(points, "FanSpeed", BEnumPoint.class, BLonEnumProxyExt.class, "nvoFP01", "value");
		assertEquals("Off=0,Low=1,Medium=2,High=3", ((BControlPoint)points.get("FanSpeed")).getFacets().get(BFacets.RANGE).toString());
		assertSame(taken, points.get("SpaceTemp"));
		internal(points, "DamperLimit", WritableSupport.NUMVARIABLE, 3, "percent");

		// With the temporary folder the points go into CreatedPoints, where SpaceTemp is free, so
		// it is created there as a hardware input in celsius.
		assertEquals(4, read(gfx, true));
		BComponent created = (BComponent)points.get("CreatedPoints");
		internal(created, "SpaceTemp", WritableSupport.HWINPUT, 1, "celsius");
		BComponent first = (BComponent)created.get("FanSpeed");
		// A second read into the same folder keeps the FanSpeed instance and still leaves exactly
		// four control points, so a repeated read adds no duplicates.
		assertEquals(4, read(gfx, true));
		assertSame(first, created.get("FanSpeed"));
		assertEquals(4, created.getChildren(BControlPoint.class).length);
	}
}
