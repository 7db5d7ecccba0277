/*
 * Pairs a resource-file scope with a type index and converts the pair to and from the compressed
 * int the components store. Standard types compress to 0, so decoding needs the component's own
 * standard index passed back in. Also formats program ids as the hex names of template files.
 */
package com.teltezo.v3.ax.server.devices.lonworks;

import javax.baja.lonworks.datatypes.BProgramId;

/**
 * A LonMark type as a device resource file (DRF) names it: a scope and an index within it. Scope
 * 0 holds the standard types (SNVT, SCPT); scopes 1 to 6 hold the user types of the resource
 * files of a manufacturer (UNVT, UCPT).
 * <p>
 * The compressed form, kept on the components (BBcpCpProps, BBcpNciProps, BBcpNvProps), is an
 * int: 0 for a standard type, whose index is then the component's own standard type index
 * (SNVT or SCPT index); otherwise the scope in bits 16-23 and the index in bits 0-15. Example:
 * 0x00030034 is the user type 52 of scope 3.
 */
public final class DrfType {

	public static final int SCOPE_STANDARD = 0;

	/**
	 * The type of a compressed type; for a standard type (compressed 0) index is its index.
	 */
	public static DrfType decodeFromCompressedType(int compressed, int index) {
		if (compressed == 0)
			return new DrfType(SCOPE_STANDARD, index);
		// Bits 16-23 give the scope and bits 0-15 the index: 0x00040002 decodes to scope 4, index
		// 2, printed "4:2".
		return new DrfType((compressed >> 16) & 0xff, compressed & 0xffff);
	}

	/**
	 * The compressed form of a type: 0 for scope 0, otherwise scope in bits 16-23 and index in
	 * bits 0-15.
	 */
	public static int compress(int scope, int index) {
		if (scope == SCOPE_STANDARD)
			return 0;
		// The masks stop a scope above 255 or an index above 65535 from spilling into the other
		// field.
		return ((scope & 0xff) << 16) | (index & 0xffff);
	}

	/**
	 * The program id as 16 upper-case hex digits without blanks, e.g. "9000A53C0A000407": the
	 * name of the device's template and map files.
	 */
	public static String pidToUntokenizedString(BProgramId pid) {
		byte[] b = pid.getBytes();
		StringBuilder sb = new StringBuilder(16);
		for (int i = 0; i < b.length; i++) {
			// Each byte gives two digits, high nibble first. The 0x0f mask drops the sign bits, so
			// byte 0xA5 (-91) gives "A5".
			sb.append(HEX.charAt((b[i] >> 4) & 0x0f));
			sb.append(HEX.charAt(b[i] & 0x0f));
		}
		return sb.toString();
	}

	public DrfType(int scope, int index) {
		this.scope = scope;
		this.index = index;
	}

	public int getTypeIndex() {
		return index;
	}

	public int getTypeScope() {
		return scope;
	}

	/**
	 * This type's compressed form (see compress).
	 */
	public int getCompressedType() {
		return compress(scope, index);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DrfType && ((DrfType) o).scope == scope && ((DrfType) o).index == index;
	}

	@Override
	public int hashCode() {
		// For a user type this equals the compressed form.
		return (scope << 16) | index;
	}

	@Override
	public String toString() {
		return scope + ":" + index;
	}

	private static final String HEX = "0123456789ABCDEF";

	private final int scope;
	private final int index;
}
