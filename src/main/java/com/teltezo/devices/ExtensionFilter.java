/*
 * Accepts file names that start with the given prefix, or every name when the prefix is exactly
 * "*".
 */
package com.teltezo.devices;

import java.io.File;
import java.io.FilenameFilter;

public class ExtensionFilter implements FilenameFilter 

//
// Filter for extension files
//
{
	String hName;
	
	public ExtensionFilter(String h)
	  { hName = h; }
	
	
	public boolean accept(File dir, String name) 
	{ 
		if (hName.equals("*"))
			return true;
		
		return name.startsWith(hName); 	    
	}
}
