/*
 * One row of a configuration property map, encoded as seven semicolon-separated fields in the
 * fixed order that decode reads back.
 */
package com.teltezo.prot;

import javax.baja.nre.util.TextUtil;

class CpMapElement {

	public int lmoIndex;
	public int elementType;
	public int offset_index;
	public String name;
	public String bcsName;
	public String formatName;
	public String defaultFormatName;

	/**
	 * Needs at least seven tokens, the first three of them integers, or a parse or array-index
	 * exception is thrown; a field that contains ';' will not round-trip.
	 */
	public static CpMapElement decode(String line) {
		String[] tokens = TextUtil.split(line, ';');
		CpMapElement cpel = new CpMapElement();
		cpel.lmoIndex = Integer.parseInt(tokens[0]);
		cpel.elementType = Integer.parseInt(tokens[1]);
		cpel.offset_index = Integer.parseInt(tokens[2]);
		cpel.name = tokens[3];
		cpel.bcsName = tokens[4];
		cpel.formatName = tokens[5];
		cpel.defaultFormatName = tokens[6];
		return cpel;
	}

	public String encode() {
		// A null string field is written as the text null.
		return "" + lmoIndex + ";" + elementType + ";" + offset_index + ";" + name + ";" + bcsName + ";" + formatName
				+ ";" + defaultFormatName;
	}

}
