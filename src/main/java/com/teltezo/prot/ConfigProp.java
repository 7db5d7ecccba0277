/*
 * Holds one configuration property and writes it as a run of 16-bit length and type fields
 * followed by the string and raw bytes. The version, encoded as major*100+minor (202, 203, 205),
 * decides which fields are written. Every instance, from either constructor, is added to a static
 * array while that array exists: initCpMap starts the collection, and getCpMapElements turns the
 * collected properties into CpMapElement rows and empties it.
 */
package com.teltezo.prot;

import javax.baja.nre.util.Array;
import javax.baja.nre.util.ByteBuffer;

class ConfigProp {
	private short typeIndex;
	private short typeMode;
	private int flagsByte;
	/**
	 * Each length is set by its setter from String.length() or the array length and stored as a
	 * short; a zero length makes serialize skip that field's data.
	 */
	private short byteLenghtRawValue = 0;
	private short byteLenghtValue = 0;
	private short byteLenghtName = 0;
	private short byteLenghtFormatName = 0;
	private short byteLenghtDefaultFormatName = 0;
	private short byteLenghtBcsName = 0;
	private short byteLenghtDescription = 0;
	private byte[] rawValue;
	private String value;
	private String name;
	private String formatName;
	private String defaultFormatName;
	private String bcsName;
	private String description;
	private int m_version;
// Evolution of the format of the CP message depends on protocol version
// version 2.02 default CP.
// version 2.03 new fields - flags - default format name - bcs name
// version 2.05 new field - description
	private int offset;
	/**
	 * Copied into CpMapElement.lmoIndex by getCpMapElements; serialize never writes it.
	 */
	private int parentIndex;

// array collecting all CP elements
	private static Array cpArray;

	public ConfigProp(int v) {
		this();
		m_version = v;
	}

	public ConfigProp() {
		flagsByte = 0;
		// 2*100+2 encodes version 2.02; the int constructor overwrites it after this constructor
		// has already added the instance to the array.
		m_version = 2*100 + 2; // v2.02 by default
		addToCpArray(this);
	}

	public void setTypeIndex(int val) {
		typeIndex = (short) val;
	}

	public void setTypeMode(int val) {
		typeMode = (short) val;
	}

	public void setRawValue(byte[] val) {
		// Copies the array element by element, so later changes to the caller's array do not
		// affect what is serialized.
		rawValue = new byte[val.length];
		for (int i = 0; i < val.length; i++) {
			rawValue[i] = val[i];
		}
		byteLenghtRawValue = (short) rawValue.length;
	}

	public void setValue(String val) {
		value = val;
		// The argument must not be null, because its length is read at once; the same holds for
		// the other string setters.
		byteLenghtValue = (short) value.length();
	}

	public void setName(String str) {
		name = str;
		byteLenghtName = (short) str.length();
	}

	public void setBcsName(String str) {
		bcsName = str;
		byteLenghtBcsName = (short) str.length();
	}

	public void setFlagsByte(int val) {
		flagsByte = val;
	}

	public void setFormatName(String str) {
		formatName = str;
		byteLenghtFormatName = (short) str.length();
	}

	public void setDefaultFormatName(String str) {
		defaultFormatName = str;
		byteLenghtDefaultFormatName = (short) str.length();
	}

	public void setDescription(String str) {
		description = str;
		byteLenghtDescription = (short) str.length();
	}

// used for the CP map elements
	public void setOffset(int offset) {
		this.offset = offset;
	}

// used for the CP map elements
	public void setParentIndex(int parentIndex) {
		this.parentIndex = parentIndex;
	}

	/**
	 * All length fields are written first and the data follows in the same order, so a reader can
	 * use the lengths to split the data. With version 202, name is replaced by bcsName before its
	 * length is written.
	 */
	public void serialize(ByteBuffer bbuf) {
// v2.02 sends the bcsName as the CP name
		if (m_version == 2*100 + 2)
			setName(bcsName);
		bbuf.writeShort(typeIndex);
		bbuf.writeShort(typeMode);
		// Versions 203 and later add the flags field after the type mode.
		if (m_version >= 2*100 + 3) {
			bbuf.writeShort(flagsByte);
		}
		bbuf.writeShort(byteLenghtRawValue);
		bbuf.writeShort(byteLenghtValue);
		bbuf.writeShort(byteLenghtName);
		bbuf.writeShort(byteLenghtFormatName);
		if (m_version >= 2*100 + 3) {
			bbuf.writeShort(byteLenghtDefaultFormatName);
			bbuf.writeShort(byteLenghtBcsName);
			// v2.05
			if (m_version >= 2*100 + 5) {
				bbuf.writeShort(byteLenghtDescription);
			}
		}
		if (byteLenghtRawValue > 0) {
			bbuf.write(rawValue);
		}
		if (byteLenghtValue > 0) {
			bbuf.writeBytes(value);
		}
		if (byteLenghtName > 0) {
			bbuf.writeBytes(name);
		}
		if (byteLenghtFormatName > 0) {
			bbuf.writeBytes(formatName);
		}
		if (m_version >= 2*100 + 3) {
			if (byteLenghtDefaultFormatName > 0) {
				bbuf.writeBytes(defaultFormatName);
			}
			if (byteLenghtBcsName > 0) {
				bbuf.writeBytes(bcsName);
			}
			// v2.05
			if (m_version >= 2*100 + 5) {
				if (byteLenghtDescription > 0) {
					bbuf.writeBytes(description);
				}
			}
		}
	}

	/**
	 * Until this is called the array is null and addToCpArray ignores new instances.
	 */
	public static void initCpMap() {
		cpArray = new Array(ConfigProp.class);
	}

	public static void addToCpArray(ConfigProp cp) {
		if (cpArray != null)
			cpArray.add(cp);
	}

	public static CpMapElement[] getCpMapElements() {
		ConfigProp[] cps = (ConfigProp[]) cpArray.trim();
		CpMapElement[] cpMapElements = new CpMapElement[cps.length];
		for (int i = 0; i < cps.length; i++) {
			CpMapElement el = new CpMapElement();
			ConfigProp cp = cps[i];
			el.lmoIndex = cp.parentIndex;
// flag bit 0x04 selects the element type (0 or 1)
			el.elementType = (cp.flagsByte & 4) > 0 ? 1 : 0;
			el.offset_index = cp.offset;
			el.name = cp.name;
			el.bcsName = cp.bcsName;
			el.formatName = cp.formatName;
			el.defaultFormatName = cp.defaultFormatName;
			cpMapElements[i] = el;
		}
		// Clearing keeps the array non-null, so properties created afterwards are collected for
		// the next call.
		cpArray.clear();
		return cpMapElements;
	}
}
