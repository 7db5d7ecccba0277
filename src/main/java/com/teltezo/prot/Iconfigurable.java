/*
 * Access to the ConfigProps group an object holds; Device stores the reference and serializes it
 * from version 205 on.
 */
package com.teltezo.prot;

public interface Iconfigurable {
	public ConfigProps getCPs();

	public void setCPs(ConfigProps cps);
}
