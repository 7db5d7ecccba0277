/*
 * Runs LonworksProxyTranscoder over the EcpVavGfx device of the test station and checks the Pt
 * elements it appends to a Pts element. Four points must come out in order: two NV points (fct=nv)
 * and two internal points (fct=ip) that also carry the st, si, tn, rs and ws attributes. A point
 * of another kind must add nothing.
 */
package com.teltezo.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.baja.driver.BDevice;
import javax.baja.sys.Sys;
import javax.baja.xml.XElem;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.teltezo.TestStations;

class LonworksProxyTranscoderTest
{
	@TempDir
	Path home;

	@AfterEach
	void stop()
	{
		Sys.stopStation();
	}

	/** The attributes of a Pt as name=value, in the order written, then its Format child's typeId. */
	private static String pt(XElem pt)
	{
		List<String> a = new ArrayList<String>();
		// The names are read in this fixed order, and an attribute the Pt lacks is skipped. For
		// example, the first point shows only n, nn, nt and fct.
		for (String n : new String[] { "n", "w", "st", "si", "nn", "tn", "rs", "ws", "nt", "fct" })
			if (pt.get(n, null) != null)
				a.add(n + "=" + pt.get(n));
		return String.join(" ", a) + " Format=" + pt.elem("Format").get("typeId");
	}

	@Test
	void everyPointOfThePointXmlBecomesAPtWithItsNvOrInternalPointTarget() throws Exception
	{
		BDevice gfx = (BDevice)TestStations.get(TestStations.start(home.toFile(), false), "Drivers/LonNetwork/EcpVavGfx");
		XElem pts = new XElem("Pts");
		LonworksProxyTranscoder t = new LonworksProxyTranscoder(gfx, pts);
		// The count that transcode returns must equal the number of Pt children it added.
		assertEquals(4, t.transcode());
		XElem[] p = pts.elems("Pt");
		assertEquals(4, p.length);
		assertEquals("n=FP Input 1 nn=nviFP01 nt=SNVT_count_inc fct=nv Format=0", pt(p[0]));
		assertEquals("n=Fan Speed w=f nn=nvoFP01 nt=SNVT_count_inc fct=nv Format=3", pt(p[1]));
		assertEquals("n=Space Temp st=0 si=1 nn=nvoHwI14 tn=HwInput1 rs=0.01 ws=0.01 fct=ip Format=1", pt(p[2]));
		assertEquals("n=Damper Limit st=4 si=3 nn=nvoVn17 tn=VariableNum3 rs=0.01 ws=0.01 fct=ip Format=1", pt(p[3]));

		// elems() counts children of every name, so the assertion that follows shows that a
		// BacnetPoint adds no element of any kind.
		t.transcodePoint(new XElem("Point").addAttr("type", "BacnetPoint"), pts);
		assertEquals(4, pts.elems().length);
	}
}
