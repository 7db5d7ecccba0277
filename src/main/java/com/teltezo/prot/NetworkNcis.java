package com.teltezo.prot;

import javax.baja.nre.util.ByteBuffer;

/**
 * Classe pour serializer les fields config dans le systeme bcs.
 *
 * Classe pour serializer les fields config dans le systeme bcs.<br>
 * Appel la methode network nci<br> <p/> <br>
 *
 */
class NetworkNcis {

    private NetworkNci[] nvData;
    private int nbNVs=0;

    // -------------------------- CONSTRUCTEUR -----------------------------------------
    /**
     * Constructeur Cree N fields config dans un array
     *
     * @param n    nombre de fields
     * @param version  la version BCP
     */
    public NetworkNcis(int n, int version) {
        if (n > 0) {
            // Each NCI created here is also added to the shared NCI map when it is active.
            nvData = new NetworkNci[n];
            for (int i = 0; i < n; i++) {
                nvData[i] =new  NetworkNci(version);
            }
        }
        // For n <= 0 the array stays null while the count keeps n, so getNci() then throws
        // NullPointerException.
        nbNVs=n;
    }

    public NetworkNcis(int n) {
        // Version 0 gives the shortest field layout and no name substitution in
        // NetworkNci.serialize().
        this(n,0); // la version est zero par defaut
    }
    // ---------------------------------- METHODES ------------------------------------

    /**
     * Retour le field a l'index dans l'array
     *
     * @param index   index
     * @return  le nci a cet index
     */
    public NetworkNci getNci(int index) {
        return nvData[index];
    }
	public int getNbNcis() {
		return nbNVs;
	}

	/**
     * Serialize dans un byte array
     *
     * @param bbuf buffer
     */
    public void serialize(ByteBuffer   bbuf) {
        // The count comes first; a negative n writes a negative count and no NCIs.
        bbuf.writeShort((short)getNbNcis());
        for (int i=0; i<getNbNcis(); i++) {
            getNci(i).serialize(bbuf);
        }
    }

}
