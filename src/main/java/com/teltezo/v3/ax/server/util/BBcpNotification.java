/*
 * A struct with a single string property, bcpMessage, which is empty by default. raise hands that
 * text to java.util.logging at WARNING or INFO level, so the handlers attached to that logger
 * decide where it ends up.
 */
package com.teltezo.v3.ax.server.util;

import java.util.logging.Logger;

import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A message for the station's user. Raising it logs the message on "bcsv3.notification": as an
 * alarm (warning) when asked, otherwise as information.
 */
public class BBcpNotification extends BStruct {

	private static final Logger log = Logger.getLogger("bcsv3.notification");

	public String getBcpMessage() {
		return getString(bcpMessage);
	}
	public void setBcpMessage(String v) {
		setString(bcpMessage, v, null);
	}
	public static final Property bcpMessage = newProperty(0, "", null);

	public void raise(boolean alarm) {
		if (alarm)
			log.warning(getBcpMessage());
		else
			log.info(getBcpMessage());
	}

	@Override
	public Type getType() {
		return TYPE;
	}
	public static final Type TYPE = Sys.loadType(BBcpNotification.class);
}
