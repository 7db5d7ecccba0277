/*
 * Access to the NetworkVars and NetworkNcis groups an object holds; Device stores both and
 * serializes them from version 205 on.
 */
package com.teltezo.prot;

public interface Ioperable {
	public NetworkVars getNVs();

	public void setNVs(NetworkVars nvs);

	public NetworkNcis getNcis();

	public void setNcis(NetworkNcis ncis);

}
