package com.teltezo.prot;

import java.util.logging.Logger;

import javax.baja.nre.util.ByteBuffer;

/**
 * Interface pour les config fields (externes) utilisant NetworkVar.
 *
 * Communication Interfaces.<br> <p/> <br>
 *
 */
class NetworkVar implements Iconfigurable{
	private ConfigProps    CPs;                     // configuration props

	private short             index;                   // 2 index
	private short             memberIndex;             // 2 multiple config parameter Exter index
	private short             objectIndex;             // 2 objIndex
	private short             length;                  // 2 length
	private short             snvtId;                  // 2 SNVT_Id
	private short             snvtScope;              // 2 SNVT Scope
	private short             selector;               // 2
	private short             direction;              // 2
	private short             templateLenght;         // 2
	private short             byteLenghtValue;        // 2 byteLenghtValue
	private short             byteLenghtName;         // 2 byteLenghtName
	private short             byteLenghtRawValue;       // 2 byteLenghtRawValue
	/**
	 * Kept as an int but written as a short, so values above 32767 wrap.
	 */
	private int               maxLength;            // 2 max length for changeable
	private short             changeableType;      //  2 changeable type enum

	private String                   value;       //     Value
	private String                   name;           //  Name
	private byte[]            rawValue;               //    les donnees brutes 
	private int               m_version;

	private static final Logger log = Logger.getLogger("bcs.prot");


	// -------------------------  CONSTRUCTEUR -----------------------------------------
	/**
	 * Mise a zero incluant les configs props
     *
	 * @param version  la version BCP
	 */
	public NetworkVar(int version) {
		m_version = version;
	    byteLenghtValue      = 0;
	    byteLenghtName       = 0;
	    byteLenghtRawValue   = 0;
		CPs = null;
		// 0 stays the direction unless setDirection is called; it is sent only from version 205.
		direction=0;                 //  non applicable

	}

	// ---------------------------------- METHODES ------------------------------------
	/**
	 * Return config props
     *
	 * @return  la config props
	 */
	@Override
	public ConfigProps getCPs() {
		return CPs;
	}
	/**
	 * Set config props
     *
	 * @param cps  valeur de la config props
	 */
	@Override
	public void setCPs(ConfigProps cps) {this.CPs=cps;}

	/**
	 * Setter methodes pour ces fields (externes)
	 *
	 * @param val  valeur
	 */
	public void setIndex(int val) {index =     (short)(val);}
	public void setLength(int val) {length=(short)(val);}
	public void setSnvtId(int val) {snvtId=    (short)(val);}
	public void setSnvtScope(int val) {snvtScope=    (short)(val);}
	public void setDirection(int val) {direction=    (short)(val);}
	public void setValue(String val){
	    value = val;
		byteLenghtValue = (short) value.length();	    
	}
	public void setRawValue(byte[] val){
	     // Copied so later changes to the caller's array do not change what is sent.
	     rawValue = new byte[val.length] ;   
		 for (int i=0; i < val.length; i++) rawValue[i] = val[i] ;
		 byteLenghtRawValue = (short) rawValue.length;	    
	}

	public void setName(String name){
		this.name = name;
		byteLenghtName = (short) name.length();	    
	}

	/**
	 * Assigne l'index array
	 *
	 * @param memberIndex
	 */
	public void setMemberIndex(int memberIndex) {
		this.memberIndex = (short) memberIndex;
	}
	public void setObjectIndex(int objectIndex) {
		this.objectIndex = (short) objectIndex;
	}

	/**
	 * Assigne le selector
	 *
	 * @param val
	 */
	public void setSelector(int val){   selector = (short)(val);}

	/**
	 * Assigne le lenght
	 *
	 * @param val  template  lenght
	 */
	public void setTemplateLenght(int val){ templateLenght= (short)(val);}

	/**
	 * Assigne le type changeable
	 *
	 * @param val
	 */
	public void setChangeableType(int val) {changeableType=(short)(val);}

	public void setMaxLength(int val) {maxLength = val;}

	
	/**
     * Serialize
     *
     * @param bbuf  Byte buffer
     */
    public void serialize(ByteBuffer   bbuf) {
	    // The config props are written with no presence marker, so a reader must already know
	    // whether they come first.
	    if (CPs!=null) CPs.serialize(bbuf);

	    // Header: 9 shorts (18 bytes) before 205, 10 shorts (20 bytes) for 205 and 206, and 14
	    // shorts (28 bytes) from 207.
	    bbuf.writeShort(index);               // 2
        bbuf.writeShort(memberIndex);         // 2
        bbuf.writeShort(objectIndex);         // 2

	    bbuf.writeShort(length);              // 2

	    if (m_version>=207) bbuf.writeShort((short)maxLength);          // 2

	    bbuf.writeShort(snvtId);              // 2
	    if (m_version>=207) bbuf.writeShort(snvtScope);    // 2
	    bbuf.writeShort(selector);            // 2
	    if (m_version>=205) bbuf.writeShort(direction);           // 2
	    bbuf.writeShort(templateLenght);      // 2
	    if (m_version>=207) bbuf.writeShort(changeableType);      // 2

	    bbuf.writeShort(byteLenghtValue);     // 2
        bbuf.writeShort(byteLenghtName);      // 2
	    if (m_version>=207) bbuf.writeShort(byteLenghtRawValue);       // 2

	    if (byteLenghtValue>0)    bbuf.writeBytes(value);
        if (byteLenghtName>0)     bbuf.writeBytes(name);
	    // The raw value is sent only from version 207, after value and name.
	    if (m_version>=207 && byteLenghtRawValue>0)    bbuf.write(rawValue);

    }

}
