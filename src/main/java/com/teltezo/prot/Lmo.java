/*
 * Holds a type index, a name, and optional configuration properties, NCIs and network variables,
 * and writes them into a byte buffer in that order.
 */
package com.teltezo.prot;

import java.util.logging.Logger;

import javax.baja.nre.util.ByteBuffer;

class Lmo implements Iconfigurable, Ioperable
{
	@Override
	public ConfigProps getCPs() 
	{
		return CPs;
	}

	@Override
	public void setCPs(ConfigProps cps) 
	{
		CPs = cps;
	}

	@Override
	public NetworkVars getNVs() 
	{
		return NVs;
	}

	@Override
	public void setNVs(NetworkVars nvs) 
	{
		NVs = nvs;
	}

	@Override
	public NetworkNcis getNcis() 
	{
		return NCIs;
	}

	@Override
	public void setNcis(NetworkNcis ncis) 
	{
		NCIs = ncis;
	}

	public void setTypeIndex(int index)
	{
		typeIndex = (short) index;
	}

	public void setName(String name)
   {
		this.name = name;
		// The stored length is the character count of the name.
		byteLenghtName = (short) name.length();
	}
	
	/**
	 * Layout: the type index as a short, the name length as a short, the name bytes when
	 * non-empty, then CPs, NCIs and NVs, each only when set.
	 */
	public void serialize(ByteBuffer bbuf)
   {
		bbuf.writeShort(typeIndex);
		bbuf.writeShort(byteLenghtName);

		if(byteLenghtName > 0)
		{
			bbuf.writeBytes(name);
		}

		if(CPs != null)
			CPs.serialize(bbuf);

		if(NCIs != null)
			NCIs.serialize(bbuf);

		if(NVs != null)
			NVs.serialize(bbuf);
	
		log.fine("BCE LMO lenght = " + bbuf.getLength());
	}

	private short typeIndex;
	private short byteLenghtName;
	private ConfigProps CPs;
	private NetworkVars NVs;
	private NetworkNcis NCIs;
	private String name;
	private static final Logger log = Logger.getLogger("bcs.prot");
	
}
