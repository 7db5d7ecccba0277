// Stand-in for the host framework's com.tridium.file.types.bog.BBogFile: a ".bog" document file.
package com.tridium.file.types.bog;

import java.io.File;
import java.net.URL;

import javax.baja.file.BAbstractFile;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBogFile extends BAbstractFile
{
	public BBogFile(File file) { super(file); }
	public BBogFile(URL url) { super(url); }

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BBogFile.class);
}
