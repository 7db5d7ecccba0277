/*
 * Turns a BCP error code into a checked exception whose message text is exactly that code's tag.
 */
package com.teltezo.v3.ax.server.datatypes;

import com.teltezo.v3.ax.server.enums.BBcpEnumErrorCode;

/**
 * A BCP server error, with its error code as its message.
 */
public class BcpException extends Exception {

	private static final long serialVersionUID = 1L;

	public BcpException(BBcpEnumErrorCode errorCode) {
		super(errorCode.getTag());
	}
}
