/*
 * Gives a fixed relative folder, resolved against the station home, where LonWorks device
 * templates and their map files are looked up.
 */
package com.teltezo.v3.ax.server;

/**
 * Fixed parameters of the BCP server.
 */
public class BcpServerParameters {

	/** Folder of the LonWorks device templates and their map files, relative to the station home. */
	private static final String LONWORKS_TEMPLATE_PATH = "bcsv3/lonworks/templates";

	public static String getLonworksTemplatePath() {
		return LONWORKS_TEMPLATE_PATH;
	}
}
