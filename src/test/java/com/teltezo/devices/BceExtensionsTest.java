package com.teltezo.devices;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Path;

import javax.baja.nre.util.ByteBuffer;
import javax.baja.sys.Sys;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BceExtensionsTest
{
	@TempDir
	Path home;

	private static ByteBuffer arg(String s)
	{
		return new ByteBuffer(s.getBytes());
	}

	private static String call(java.util.function.Consumer<ByteBuffer> op)
	{
		ByteBuffer rsp = new ByteBuffer();
		op.accept(rsp);
		return new String(rsp.toByteArray());
	}

	@Test
	void valuesPersistUnderTheStationHomeAndComeBack()
	{
		Sys.setHomes(home.toFile(), home.toFile());
		BceExtensions ext = new BceExtensions("5", "1");

		assertEquals("OK_", call(r -> ext.write(arg("k1\f1\fA\fB"), r)));
		assertEquals("A\fB", call(r -> ext.read(arg("k1\f1\f"), r)));
		assertEquals("k1\fEND", call(ext::getKeys));
		assertEquals(1, new File(home.toFile(), "extensions").list().length);

		BceExtensions again = new BceExtensions("5", "1");
		assertEquals("k1\fEND", call(again::getKeys));
		assertEquals("A\fB", call(r -> again.read(arg("k1\f1\f"), r)));

		assertEquals("OK_", call(r -> again.remove(arg("k1"), r)));
		assertEquals("END", call(again::getKeys));
		assertEquals("ERR", call(r -> again.read(arg("k1\f1\f"), r)));
	}
}
