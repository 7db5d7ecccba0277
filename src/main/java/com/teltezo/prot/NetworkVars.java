package com.teltezo.prot;

import javax.baja.nre.util.ByteBuffer;

/**
 * Liste de external configurable.
 *
 * external configurable array.<br>
 * Call de NetworkVar<br> <p/> <br>
 *
 */
class NetworkVars {

	private NetworkVar[] nvData;
	private int nbNVs = 0;
	private int m_version;
	
	// -------------------------- CONSTRUCTEUR -----------------------------------------
	/**
	 * Constructeur  Cree n network vars
     *
	 * @param n    number des fields
	 * @param version  la version BCP
	 */
	public NetworkVars(int n, int version) {
		m_version  = version;		
		// For n <= 0 the array stays null while the count keeps n, so getNV() then throws
		// NullPointerException.
		if (n > 0) {
			nvData = new NetworkVar[n];
			for (int i = 0; i < n; i++) {
				nvData[i] = new NetworkVar(m_version);
			}
		}
		nbNVs = n;
	}
	// ---------------------------------- METHODES ------------------------------------
	/**
	 * Retour le field (external) index
     *
	 * @param index   index
	 * @return  le external field
	 */
	public NetworkVar getNV(int index) {
		return nvData[index];
	}
	public int getNbNVs() {
		return this.nbNVs;
	}

	/**
     * Serialize dans un byte array
     *
     * @param bbuf buffer
     */
    public void serialize(ByteBuffer   bbuf) {
        // The count comes first; each NV then writes its own layout for the shared version.
        bbuf.writeShort((short)getNbNVs());
        for (int i=0; i<getNbNVs(); i++) {
            getNV(i).serialize(bbuf);
        }
    }



}
