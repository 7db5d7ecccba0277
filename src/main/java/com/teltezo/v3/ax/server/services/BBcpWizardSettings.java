/*
 * Baja struct type for wizard settings that declares no properties of its own, only its Type.
 */
package com.teltezo.v3.ax.server.services;

import javax.baja.sys.BStruct;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Settings of the configuration wizards, kept with the BCP server.
 */
public class BBcpWizardSettings extends BStruct {

	public BBcpWizardSettings() {
	}

	@Override
	public Type getType() {
		return TYPE;
	}
	public static final Type TYPE = Sys.loadType(BBcpWizardSettings.class);
}
