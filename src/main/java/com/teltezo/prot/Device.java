/*
 * Holds a device's state, identifiers and strings, together with optional ConfigProps, NetworkNcis
 * and NetworkVars groups, and writes them to a ByteBuffer. The layout depends on a version encoded
 * as major*100+minor. From 205 on, serialize adds subnet and node ids, path and handle, and then
 * the nested groups.
 */
package com.teltezo.prot;

import java.util.logging.Logger;

import javax.baja.nre.util.ByteBuffer;

class Device implements Iconfigurable, Ioperable {

	private short mState;
	private short mCommissioned;
	private short mNbLMOs;
	private short mSubnetId;
	private short mNodeId;
	private short mbyteLenghtProgId = 0;
	private short mbyteLenghtName = 0;
	private short mbyteLenghtNeuronId = 0;
	private short mbyteLenghtPath = 0;
	private short mbyteLenghtHandle = 0;
	private String mProgramId;
	private String mName;
	private String mNeuronId;
	private String mPath;
	private String mHandle;
	/**
	 * Stays 0 with the no-argument constructor, so serialize then writes only the pre-205 fields.
	 */
	private int m_version;
	private ConfigProps CPs;
	private NetworkVars NVs;
	private NetworkNcis NCIs;
	
	private final static Logger log = Logger.getLogger("bcs.prot");

	public Device(int v) {
		this();
		m_version = v;
	}

	public Device() {
	}

	@Override
	public ConfigProps getCPs() {
		return CPs;
	}

	@Override
	public void setCPs(ConfigProps cps) {
		CPs = cps;
	}

	@Override
	public NetworkVars getNVs() {
		return NVs;
	}

	@Override
	public void setNVs(NetworkVars nvs) {
		NVs = nvs;
	}

	@Override
	public NetworkNcis getNcis() {
		return NCIs;
	}

	@Override
	public void setNcis(NetworkNcis ncis) {
		NCIs = ncis;
	}

	public void setProgramId(String val) {
		// The length is taken from the string before it is stored, so null throws and nothing
		// changes.
		mbyteLenghtProgId = (short) val.length();
		mProgramId = val;
	}

	public void setState(int val) {
		mState = (short) val;
	}

	public void setCommissioned(boolean val) {
		// Stored as 1 or 0 and written as a 16-bit field.
		mCommissioned = (short) (val ? 1 : 0);
	}

	public void setNbLMOs(int val) {
		mNbLMOs = (short) val;
	}

	public void setSubnetId(int val) {
		mSubnetId = (short) val;
	}

	public void setNodeId(int val) {
		mNodeId = (short) val;
	}

	public void setNeuronId(String val) {
		mbyteLenghtNeuronId = (short) val.length();
		mNeuronId = val;
	}

	public void setName(String val) {
		mbyteLenghtName = (short) val.length();
		mName = val;
	}

	public void setPath(String val) {
		mbyteLenghtPath = (short) val.length();
		mPath = val;
	}

	public void setHandle(String val) {
		mbyteLenghtHandle = (short) val.length();
		mHandle = val;
	}

	public String getProgramId() {
		return mProgramId;
	}

	public int getState() {
		return mState;
	}

	public int getCommissioned() {
		return mCommissioned;
	}

	public int getNbLMOs() {
		return mNbLMOs;
	}

	public String getName() {
		return mName;
	}

	public String getNeuronId() {
		return mNeuronId;
	}

	/**
	 * All numeric and length fields precede the string bytes, and an empty string writes no data.
	 * From 205 on, the nested groups follow in the order CPs, NCIs, NVs, and any group that is
	 * null is skipped without a marker.
	 */
	public void serialize(ByteBuffer bbuf) {
		bbuf.writeShort(getState());
		bbuf.writeShort(getCommissioned());
		bbuf.writeShort(getNbLMOs());
		if (m_version >= 2*100 + 5) {
			bbuf.writeShort(mSubnetId);
			bbuf.writeShort(mNodeId);
		}
		bbuf.writeShort(mbyteLenghtProgId);
		bbuf.writeShort(mbyteLenghtName);
		bbuf.writeShort(mbyteLenghtNeuronId);
		if (m_version >= 2*100 + 5) {
			bbuf.writeShort(mbyteLenghtPath);
			bbuf.writeShort(mbyteLenghtHandle);
		}
		if (mbyteLenghtProgId > 0) {
			bbuf.writeBytes(getProgramId());
		}
		if (mbyteLenghtName > 0) {
			bbuf.writeBytes(getName());
		}
		if (mbyteLenghtNeuronId > 0) {
			bbuf.writeBytes(getNeuronId());
		}
		if (m_version >= 2*100 + 5) {
			if (mbyteLenghtPath > 0) {
				bbuf.writeBytes(mPath);
			}
			if (mbyteLenghtHandle > 0) {
				bbuf.writeBytes(mHandle);
			}
			if (CPs != null) {
				CPs.serialize(bbuf);
			}
			if (NCIs != null) {
				NCIs.serialize(bbuf);
			}
			if (NVs != null) {
				NVs.serialize(bbuf);
			}
		}
	}

}
