/*
 * Callbacks into the server: ClientThread calls refreshNbClients with the active count after every
 * connect and disconnect; the rest expose a metric flag and a BLonRepeatTimer.
 */
package com.teltezo.prot;

import javax.baja.lonworks.enums.BLonRepeatTimer;

public interface IServerUpdates {
	void refreshNbClients(int nClients);
	boolean isMetric();
	void setMetric(boolean metric);
	BLonRepeatTimer getTempTimer();
}
