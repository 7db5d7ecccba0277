/*
 * Frozen Baja enum of the two error codes a BcpException carries: internalError with ordinal 0 and
 * fileError with ordinal 1.
 */
package com.teltezo.v3.ax.server.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Error codes of BcpException.
 */
public final class BBcpEnumErrorCode extends BFrozenEnum {

	public static final int INTERNAL_ERROR = 0;
	public static final int FILE_ERROR = 1;

	public static final BBcpEnumErrorCode internalError = new BBcpEnumErrorCode(INTERNAL_ERROR);
	public static final BBcpEnumErrorCode fileError = new BBcpEnumErrorCode(FILE_ERROR);

	public static BBcpEnumErrorCode make(int ordinal) {
		// Looks the ordinal up in the range shared by both constants, so it returns one of the
		// existing instances, not a new one.
		return (BBcpEnumErrorCode) internalError.getRange().get(ordinal, false);
	}

	private BBcpEnumErrorCode(int ordinal) {
		super(ordinal);
	}

	@Override
	public Type getType() {
		return TYPE;
	}
	public static final Type TYPE = Sys.loadType(BBcpEnumErrorCode.class);
}
