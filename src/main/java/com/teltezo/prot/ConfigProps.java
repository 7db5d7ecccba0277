/*
 * A fixed-size group of ConfigProp, all built for one protocol version, serialized as a 16-bit
 * count followed by each property in index order.
 */
package com.teltezo.prot;

import javax.baja.nre.util.ByteBuffer;

class ConfigProps {
	private int nbCPs = 0;
	private ConfigProp[] cpData;

	public ConfigProps(int n, int bcpVersion) {
		// With n of zero or less no array is created; serialize then writes only the count, and
		// getCP must not be called.
		if (n > 0) {
			cpData = new ConfigProp[n];
			for (int i = 0; i < n; i++) {
				cpData[i] = new ConfigProp(bcpVersion);
			}
		}
		nbCPs = n;
	}

	public ConfigProps(int n) {
		// Version 0 is below every version check in ConfigProp, so only the base fields are
		// written.
		this(n, 0);
	}

	public ConfigProp getCP(int index) {
		return cpData[index];
	}

	public int getNbCPs() {
		return nbCPs;
	}

	public void serialize(ByteBuffer bbuf) {
		bbuf.writeShort(getNbCPs());
		for (int i = 0; i < getNbCPs(); i++) {
			getCP(i).serialize(bbuf);
		}
	}
}
