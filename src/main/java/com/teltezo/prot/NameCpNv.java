package com.teltezo.prot;

import javax.baja.collection.BITable;
import javax.baja.collection.Column;
import javax.baja.collection.TableCursor;
import javax.baja.lonworks.BConfigParameter;
import javax.baja.lonworks.BLonComponent;
import javax.baja.lonworks.BLonDevice;
import javax.baja.lonworks.BNetworkVariable;
import javax.baja.lonworks.datatypes.BConfigProps;
import javax.baja.lonworks.enums.BLonConfigScope;
import javax.baja.lonworks.enums.BLonSnvtType;
import javax.baja.lonworks.util.ScptUtil;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdTarget;
import javax.baja.nre.util.TextUtil;
import javax.baja.sys.BString;
import javax.baja.sys.Context;

/**
 * Nom de pseudo poste portant la variable.
 *
 * Converti le nom BCS de la variable vers :<br>
 * .- Le nom cp ou nv;  <br>
 * .- Le format de la variable (avec modifier #SI ou #US selon l'unite);  <br>
 * .- Le format par defaut de la variable.
 * <p/>
 *
 */
public class NameCpNv {
    /**
     * Built by convert(): the cp/nv name after the map row, suffix and generic UCPT/SCPT prefix
     * have been applied.
     */
    private String m_cpNvName;  // nom cp-nv
    private String m_bcsName;  // nom BCS
    private String m_formatName;  // format
    private String m_defaultFormatName;  // format par defaut
    /**
     * Set by convert(): true when a map row prefix matched the BCS name.
     */
    private boolean m_isSpecificFormat;   // true: format defini par map, false format generique


    private BLonDevice m_dev;
    /**
     * BCP version; 202 makes convert() ignore the inherited SNVT format.
     */
    private int m_bcpVersion;
    /**
     * One row per prefix, columns as listed in the constructor comment; null means every name
     * takes the generic path.
     */
    private String [][] m_map;  // table de conversion
    /**
     * Formats sans modifier de systeme d'unites.
     */
    private static final String [] m_fmtsNoModifier = {"SNVT_switch"};


    /**
     * Constructor Cree la classe de traduction du nom de la variable Bcs vers le nom cp ou nv. <br>
     * <p/>
     * Colonnes de la map de conversion <br>
     * ----------------------------------------------------------------------------- <br>
     * [0]: prefix du nom bcs <br>
     * [1]: nom cp ou nv ("*": le nom bcs) <br>
     * [2]: flags en binaire bit 0: garder le reste du nom bcs en suffix <br>
     * bit 1: si 0, nom generique avec le prefix UCPT ou SCPT <br>
     * bit 2: ajouter le modifier #SI ou #US dans le nom du format <br>
     * [3]: format ("*": le nom cp ou nv) <br>
     * [4]: default format ("*": le format) <br>
     * ----------------------------------------------------------------------------- <br>
     * <p/>
     * . Le SNVT format est celui qui est associe au SNVT de la variable,
     * . ou celui qui a ete precise dans la table de conversion
     *
     * @param map    la map de conversion
     * @param bcpVersion la version BCP
     * @param dev    le device ou reside la variable
     */
    public NameCpNv(String[][] map, int bcpVersion, BLonDevice dev) {
        // The map is kept by reference, so a change to it after construction changes later
        // conversions.
        m_map = map;
        m_bcpVersion = bcpVersion;
        m_dev = dev;
    }

    /**
     * Retourne le nom bcs de la conversion
     *
     * @return le nom bcs
     */
    public String getBcsName() {
        return m_bcsName;
    }

    /**
     * Retourne le nom cp ou nv de la conversion
     *
     * @return le nom CP ou NV
     */
    public String getCpNVName() {
        return m_cpNvName;
    }

    public String getFormatName() {
        return m_formatName;
    }
    public String getDefaultFormatName() {
        return m_defaultFormatName;
    }


    /**
     * Conversion du nom du cp ou de la nv
     *
     * @param lc             l'objet lonworks CP ou NV
     * @param name           le nom bcs a etre converti
     * @param configIndex    le config sinon -1
     * @param isMetricUnit   true:le systeme est metrique, sinon false
     */
    public void convert(BLonComponent lc, String name, int configIndex,boolean isMetricUnit) {
        // Each call overwrites every result field, so the getters only reflect the last
        // conversion.
        m_bcsName = name;

        m_isSpecificFormat = false;
        if (m_map != null) {
            for (int i = 0; i < m_map.length; i++) {
                String lookupPrefix = m_map[i][0];
                // Rows are tried in order and the first matching prefix wins, so a shorter prefix
                // placed earlier hides longer ones. An empty prefix matches every name.
                if (name.startsWith(lookupPrefix)) {
                	 m_isSpecificFormat = true;
                     // Column 2 is read as a binary string: "101" gives 5, meaning keep suffix,
                     // generic name, add modifier. A value that is not binary throws
                     // NumberFormatException.
                     int convertFlags = Integer.valueOf(m_map[i][2], 2);
                     boolean withSuffix = (convertFlags & 0x0001) != 0;
                     boolean isFmtSuffx = (convertFlags & 0x0004) != 0;   // ajout modifier au format name
                     boolean isCpGeneric = (convertFlags & 0x0002) == 0;  // generic: true
                     String suffix = "";

                     m_cpNvName = m_map[i][1];
                     if (m_cpNvName.equals("*")) {   // special *
                         m_cpNvName = m_bcsName;
                     }

                     if (withSuffix) {
                         // Prefix "Temp" with name "Temp12" gives suffix "12".
                         suffix = name.substring(lookupPrefix.length(), name.length());  // prend le reste du nom
                     }

                     // constitue le nom cp final
                     m_cpNvName = m_cpNvName + suffix;
                     if (isCpGeneric) {
                         // With configIndex -1 this leaves the name unchanged.
                         m_cpNvName = genericCpFormat(m_cpNvName, configIndex);
                     }

                     //  format inherite: soit SNVT_xxx ou vide ""
                     m_formatName = getInheritedFormat(lc);
                     // For version 202 the inherited format is ignored and column 3 is always
                     // used.
                     if (m_formatName.equals("") || m_bcpVersion == 202) {
                         // le format nomme n'a pas ete trouve alors format par defaut qui est celui definit
                         // dans la colonne 3
                         m_formatName = m_map[i][3];
                         if (m_formatName.equals("*")) {   // special *
                             m_formatName = m_cpNvName ;   // genere le nom du format
                         }
                     } else {
                         // un format specifique existe pour cette variable, utilise ce format en ajoutant
                         // parfois un modifier
                          if (!isFormatWithoutModifier(m_formatName)) {
                             isFmtSuffx = ! isFmtSuffx;
                         } else {
                              isFmtSuffx = false;
                         }
                     }

                     // envisage d'ajouter le #si ou #us
                     String modifier = "";
                     if (isFmtSuffx) {
                         if (isMetricUnit)
                             modifier = "#SI";   // metric unit
                         else
                             modifier = "#US";  // us unit
                     }
                     // Bit 2 also applies to a format from column 3, so with bit 2 set a "*"
                     // format gets "#SI" or "#US" after the cp/nv name.
                     m_formatName = m_formatName + modifier ;



                     m_defaultFormatName = m_map[i][4];       // default format name
                     if (m_defaultFormatName.equals("*")) {   // special *
                         // "*" copies the final format, modifier included.
                         m_defaultFormatName = m_formatName ;   // reprend le nom du format
                     }

                     break;
                }
            }
        }

        // No map or no matching prefix: the default format is the cp/nv name, even when an
        // inherited SNVT format was found.
        if (! m_isSpecificFormat) {
            m_cpNvName = genericCpFormat(m_bcsName, configIndex);

            // ce nom est celui du format
            m_formatName = getInheritedFormat(lc);
            if (m_formatName.equals("") || m_bcpVersion == 202) {
                 m_formatName = m_cpNvName;
            }

            m_defaultFormatName = m_cpNvName ;
        }
    }


    // **************************************************************************************
    //  Convertion du nom cp ou nv vers le nom bcs.                                          *
    // **************************************************************************************
    public String getFormatedName(String name) {
        if (m_map != null) {
            for (int i = 0; i < m_map.length; i++) {
                if (m_map[i][1].equals(name)) {
                    return m_map[i][0];
                }
            }
        }

        return name;
    }


    // **************************************************************************************
    //  Convertion du nom bcs vers le nom cp ou nv                                          *
    // **************************************************************************************
    public String getOriginalName(String bcsName) {
        if (m_map != null) {
            for (int i = 0; i < m_map.length; i++) {
                if (m_map[i][0].equals(bcsName)) {
                    return m_map[i][1];
                }
            }
        }

        return bcsName;
    }


    // **************************************************************************************
    // convertion de nom bcs en nom cp generique                                            *
    // **************************************************************************************
    private String genericCpFormat(String name, int configIndex) {
        if (configIndex == -1) return name;   // pas de config; return le nom original

        // protege CO2 des conversions suivantes
        name = TextUtil.replace(name, "CO2", "zzz");

        // change le premier char to lower case (N -> n)
        name = TextUtil.decapitalize(name);

        // enleve les chiffres et '_' en trailer
        name = removeNumericTrailer(name);


        // restaure CO2
        name = TextUtil.replace(name, "zzz", "CO2");


        // rajoute le prefix generique UCPT ou SCPT
        if (configIndex == 0) {
            return "UCPT" + name ;
        } else {
            return "SCPT" + name ;
        }
    }

    /**
     * Strips trailing digits and underscores: "Temp_1_2" gives "Temp". A string made only of
     * digits and underscores, such as "12", is left whole because the loop never finds a stopping
     * char. An empty string stays empty.
     */
    private String removeNumericTrailer(String text) {
        int len = text.length();

        for (int i = len - 1; i >= 0; i--) {
            char cc = text.charAt(i);
            if (cc >= '0' && cc <= '9' || cc == '_') {
                continue;
            } else {
                len = i + 1 ;
                break;
            }
        }

        return TextUtil.truncate(text, len);
    }


    // **************************************************************************************
    //  Return l'inherite format name                                                       *
    // **************************************************************************************
    private String getInheritedFormat(BLonComponent lc) {
        String format = "" ;   // return value

        // test que lc est un config parameter, sinon return ""
        if (!lc.getType().is(BConfigParameter.TYPE)) {
            return format ;
        }

        // le component est une CP, recherche la NV
        BConfigParameter cp = (BConfigParameter) lc;
        BConfigProps  cprops = cp.getConfigProps();

        int scptIndex = cprops.getConfigIndex();
        if (!ScptUtil.isInheritedType(scptIndex)) {
            return format;
        }

        String strDevice = m_dev.getOrdInHost().toString();

        // The select string must be numeric or NumberFormatException is thrown.
        int sel = Integer.parseInt(cprops.getSelect());
        String search;
        // Object scope matches NVs whose nvProps contain "obj:<select>". Any other scope matches
        // the NV whose nvIndex equals select.
        if (cprops.getScope().equals(BLonConfigScope.object)) {
            search = strDevice + "|bql:select slotPath from lonworks:NetworkVariable "
                    + " where nvProps like '%obj:" + sel + "%'";
        } else {
            search = strDevice + "|bql:select slotPath from lonworks:NetworkVariable "
                    + "where nvIndex = " + sel;
        }

        BOrd ordSearch = BOrd.make(search);
        BITable<?> result = (BITable<?>) ordSearch.resolve().get();
        Column pathColumn = result.getColumns().get(0);
        TableCursor<?> cursor = result.cursor();
        // The first row is used; in object scope the first row of that object, as the pattern
        // "obj:1" also matches objects 10 to 19.
        BNetworkVariable nv;
        do {
            cursor.next();
            BString nvPath = (BString) cursor.row().cell(pathColumn);
            // The slot path is resolved from the station root.
            String ordPath = "station:|" + nvPath.toString();
            BOrd ord = BOrd.make(ordPath);
            OrdTarget ordTarget = ord.resolve();
            nv = (BNetworkVariable) ordTarget.get();
        } while (cprops.getScope().equals(BLonConfigScope.object) && nv.getNvProps().getObjectIndex() != sel);
        int snvtType = nv.getNvProps().getSnvtType();

        try {
            format = getSnvtIdString(snvtType);
        } catch (ClassCastException ee) {
            // snvt inconnu: return ""
        }
        return format;
    }


    // **************************************************************************************
    //  Return un snvt string base sur le SNVT id                                           *
    // **************************************************************************************
    private String getSnvtIdString(int snvtId) throws ClassCastException {
        String idString = "SNVT";

        BLonSnvtType snvt = BLonSnvtType.make(snvtId);

        // The first word of the display tag is dropped and the rest are lower-cased and joined
        // with "_". A tag "A Temp P" gives "SNVT_temp_p", and a one-word tag gives just "SNVT".
        String[] elem = TextUtil.split(snvt.getDisplayTag((Context) null), ' ');

        for (int j = 1; j < elem.length; j++) {
            idString += "_" + elem[j].toLowerCase();
        }

        return idString;
    }


    // **************************************************************************************
    //  Return true si le format est dans la liste des formats sans modifier #si ou #us     *
    // **************************************************************************************
    private boolean isFormatWithoutModifier(String fmt) {

        // True only for an exact, case-sensitive match with an entry of m_fmtsNoModifier. Any
        // other format gives false.
        for (int i = 0; i < m_fmtsNoModifier.length; i++) {
            if (fmt.equals(m_fmtsNoModifier[i])) {
                return true;
            }
        }

        return false;
    }

}
