/*
 * Reports a failed LonWorks component change with a readable message and keeps the underlying
 * exception as its cause.
 */
package com.teltezo.v3.ax.server.datatypes;

/**
 * A LonWorks error met while the BCP server builds or reads a device.
 */
public class BcpLonException extends Exception {

	private static final long serialVersionUID = 1L;

	public BcpLonException(String message, Throwable cause) {
		super(message, cause);
	}
}
