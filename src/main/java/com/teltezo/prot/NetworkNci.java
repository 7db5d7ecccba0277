/*
 * Holds one configuration field record and writes it into a byte buffer in a layout chosen by the
 * BCP version. Numeric setters keep values as shorts, and each string setter also records that
 * string's length. serialize writes the fixed shorts, then the lengths, then the string bytes.
 * Every instance built after initNciMap is also kept in a shared static list, which
 * getCpMapElements turns into CpMapElement entries and then empties.
 */
package com.teltezo.prot;

import javax.baja.nre.util.Array;
import javax.baja.nre.util.ByteBuffer;

/**
 * Configuration du reseau.
 *
 * Configuration du reseau<br> <p/> <br>
 *
 */
class NetworkNci {
	private short index;
	private short snvtId;
	private short typeIndex;
	private short typeMode;
	private int flagsByte;
	private short scope;
	private short select;
	private short selector;
	private short memberIndex;
	private short objectIndex;
	/**
	 * These lengths are String.length() counts, written as shorts before the string data; a zero
	 * length means the string is left out of the output.
	 */
	private short byteLenghtValue = 0;
	private short byteLenghtName = 0;
	private short byteLenghtFormatName = 0;
	private short byteLenghtDefaultFormatName = 0;
	private short byteLenghtBcsName=0;
	private short byteLenghtDescription = 0;
	private String value;
	private String name;
	private String formatName;
	private String defaultFormatName;
	private String bcsName;
	private String description;
	

	/**
	 * The version selects which fields serialize writes: 203 adds the flags and the default format
	 * and BCS name lengths and strings, and 205 adds the member and object indexes and the
	 * description.
	 */
	private int m_version;
	// index du parent pour la cp map
	private int parentIndex;

	/**
	 * Shared by all instances and null until initNciMap runs, so instances built before that call
	 * are not recorded.
	 */
	private static Array nciArray;
	/**
	 * Constructor avec la version
	 * @param version  la version BCP
	 *
	 */
	public NetworkNci(int version) {
		// this() runs first, so the instance is registered and its version set to 202 before the
		// given version replaces it.
		this();
		m_version = version;
	}
	public NetworkNci() {
		memberIndex = 0;
		objectIndex = 0;
		m_version = 202;

		// Registration happens in the constructor, so every record created while the list exists,
		// including those built by NetworkNcis, ends up in the map.
		addToNciArray(this);
	}

    // ---------------------------------- METHODES ------------------------------------
    /**
     * Setter methods
     *
     * @param val  valeur dans un int a assigner
     */
	public void setIndex(int val) {
		// The cast keeps only the low 16 bits; for example, 70000 becomes 4464.
		index = (short) (val);
	}
	public void setSnvtId(int val) {
		snvtId = (short) (val);
	}
	public void setTypeIndex(int val) {
		typeIndex = (short) (val);
	}
	public void setTypeMode(int val) {
		typeMode = (short) (val);
	}

	public void setScope(int val) {
		scope = (short) (val);
	}
	public void setSelect(int val) {
		select = (short) (val);
	}
	public void setSelector(int val) {
		selector = (short) (val);
	}
	public void setMemberIndex(int val) {
		memberIndex = (short) (val);
	}
	public void setObjectIndex(int val) {
		objectIndex = (short) (val);
	}
	public void setValue(String val){
	    value = val;
	    // The length is taken at once, so a null value throws NullPointerException here.
	    byteLenghtValue = (short) value.length();
	}
	public void setBcsName(String bcsName){
	    this.bcsName = bcsName;
	    byteLenghtBcsName = (short) bcsName.length();
	}

	public void setName(String name){
		this.name = name;
		byteLenghtName = (short) name.length();	    
	}

    /**
     * Assigne les flags bytes
     *
     * @param val
     */
    public void setFlagsByte(int val){flagsByte = val;}

    /**
     * Assigne le format name
     *
     * @param formatName
     */
    public void setFormatName(String formatName){
    	this.formatName = formatName;
    	byteLenghtFormatName = (short) formatName.length();
    }
    /**
     * Assigne le format name par defaut
     *
     * @param defaultFormatName
     */
    public void setDefaultFormatName(String defaultFormatName){this.defaultFormatName = defaultFormatName;byteLenghtDefaultFormatName = (short) defaultFormatName.length();}


    /**
     * Assigne la description
     *
     * @param description
     */
    public void setDescription(String  description){ 
	    this.description = description;
	    byteLenghtDescription = (short) description.length();

	}

    public void setParentIndex(int parentIndex) {
        this.parentIndex = parentIndex;
    }

    /**
     * Serialize
     *
     * @param bbuf  Byte buffer
     */
    public void serialize(ByteBuffer   bbuf) {

    	// For BCP V202
    	if (m_version==202) setName(bcsName);
    	
        // For version 202, name was just replaced by bcsName. Four shorts, 8 bytes, open the
        // record in every version.
        bbuf.writeShort(index);               // 2
        bbuf.writeShort(snvtId);              // 2
        bbuf.writeShort(typeIndex);           // 2
        bbuf.writeShort(typeMode);            // 2
        
        // The int flags are cut to 16 bits when written.
        if (m_version >= 203) {
        	bbuf.writeShort((short)flagsByte);           // 2
        }

            bbuf.writeShort(scope);               // 2
            bbuf.writeShort(select);              // 2
            bbuf.writeShort(selector);            // 2
        if (m_version >= 205) {
            bbuf.writeShort(memberIndex);         // 2
            bbuf.writeShort(objectIndex);         // 2
        }
        // The lengths come before any string data so a reader can split the bytes that follow; for
        // version 202 the header is 20 bytes, and for 205 it is 32.
        bbuf.writeShort(byteLenghtValue);     // *2
        bbuf.writeShort(byteLenghtName);      // *2
        bbuf.writeShort(byteLenghtFormatName);  // *2
        
        if (m_version >= 203) {
	        bbuf.writeShort(byteLenghtDefaultFormatName);  // *2
	        bbuf.writeShort(byteLenghtBcsName);     // *2
	        if (m_version >= 205)
	        	bbuf.writeShort(byteLenghtDescription);   // *2
        }


      // A string whose setter never ran keeps length 0 and stays null, so this test also skips it.
      if (byteLenghtValue>0)       bbuf.writeBytes(value);
      if (byteLenghtName>0)        bbuf.writeBytes(name);
      if (byteLenghtFormatName>0)   bbuf.writeBytes(formatName);
      if (m_version >= 203) {
	      if (byteLenghtDefaultFormatName>0)   bbuf.writeBytes(defaultFormatName);
	      if (byteLenghtBcsName>0)   bbuf.writeBytes(bcsName);
	      if (m_version >= 205 && byteLenghtDescription>0)  bbuf.writeBytes(description);
      }
    }


    @Override
    public String toString() {
        String text = "bcsName: "+bcsName+",";
        text += "index:" + index+", ";
        text += "snvtId:" + snvtId+", ";
        text += "typeIndex:" + typeIndex+", ";
        text += "typeMode:" + typeMode+", ";
        text += "flagsByte:" + flagsByte+", ";
        text += "scope:" + scope+", ";
        text += "select:" + select+", ";
        text += "selector:" + selector+", ";
        text += "memberIndex:" + memberIndex+", ";
        text += "objectIndex:" + objectIndex+", ";
        text += "value:" + value+", ";
        text += "name:" + name+", ";
        text += "formatName:" + formatName+", ";
        text += "defaultFormatName:" + defaultFormatName+", ";
        text += "description:" + description+", ";
        text += "m_version:" + m_version;

        return text;
    }

    // ////////////////////////////////////////////////////////////////////////////
    // Le code pour recuperer le CpMapElement                                  //
    // ///////////////////////////////////////////////////////////////////////////
    /**
     * Init la map 
     */
    public static void initNciMap() {
        // A new list drops earlier registrations and turns recording on for later constructions.
        nciArray = new Array(NetworkNci.class);
    }

    /**
     * Add to nci array
     */
    public static void addToNciArray(NetworkNci nci) {
        // With no list, creating a record does nothing more.
        if (nciArray != null) {
        	nciArray.add(nci);
        }
    }

    /**
     * Return la liste de CpMapElement
     * @return les elements de la cp map
     */
    public static CpMapElement[] getCpMapElements() { 
    	// The cast needs the Array to have been built for NetworkNci; if initNciMap never ran,
    	// nciArray is null and this throws NullPointerException.
    	NetworkNci[] ncis = (NetworkNci[]) nciArray.trim();
        CpMapElement[] cpMapElements = new CpMapElement[ncis.length];

        for (int i = 0; i < ncis.length; i++) {
            CpMapElement el = new CpMapElement();

            NetworkNci cp = ncis[i]; 

            // Each record becomes an element of type 2, with its parent index as lmoIndex and its
            // own index as offset_index.
            el.lmoIndex = cp.parentIndex;
            el.elementType = 2;
            el.offset_index = cp.index;
            el.name = cp.name;
            el.bcsName=cp.bcsName;
            el.formatName=cp.formatName;
            el.defaultFormatName=cp.defaultFormatName;
            cpMapElements[i] = el;
        }

        // The list is emptied but stays non-null, so a second call returns an empty array until
        // new records are created.
        nciArray.clear();

        return cpMapElements;
    }
}
