package com.teltezo.v3.ax.server.datatypes;

import com.teltezo.v3.ax.server.enums.BBcpEnumErrorCode;

/**
 * A BCP server error with its error code.
 */
public class BcpException extends Exception {

	private static final long serialVersionUID = 1L;
	private final BBcpEnumErrorCode errorCode;

	public BcpException(BBcpEnumErrorCode errorCode) {
		super(errorCode.getTag());
		this.errorCode = errorCode;
	}

	public BBcpEnumErrorCode getErrorCode() {
		return errorCode;
	}
}
