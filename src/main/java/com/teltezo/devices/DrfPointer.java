/*
 * Holds a fixed set of integers describing a pointer: a mode set from the scope argument, an
 * index, an object index, a member index and a maximum length. Nothing changes them after
 * construction, and each constructor sets to -1 whatever it is not given.
 */
package com.teltezo.devices;

public class DrfPointer
{
	private int m_mode;
	private int m_index;
	/**
	 * Both stay -1 unless the four- or five-argument constructor supplies them.
	 */
	private int m_lmoObjectIndex; 
	private int m_lmoMemberIndex;
	private int m_maxLength;

	
	public int getIndex()
	{
		return m_index;
	}
	
	public int getMode()
	{
		return m_mode;
	}
	
	public int getLmoObjectIndex()
	{
		return m_lmoObjectIndex;
	}
	
	public int getLmoMemberIndex()
	{
		return m_lmoMemberIndex;
	}

	public int getMaxLength()
	{
		return m_maxLength;
	}

	
	
	public DrfPointer(int scope, int index)
	{
		m_mode = scope;
		m_index = index;
		m_lmoObjectIndex = -1;
		m_lmoMemberIndex = -1;
		m_maxLength = -1;
	}
	
	
	public DrfPointer(int scope, int index, int maxLength)
	{
		m_mode = scope;
		m_index = index;
		m_lmoObjectIndex = -1;
		m_lmoMemberIndex = -1;
		m_maxLength = maxLength;
	}
	
	
	public DrfPointer(int scope, int index, int lonMarkObjectIndex, int lonMarkMemberIndex)
	{
		m_mode = scope;
		m_index = index;
		m_lmoObjectIndex = lonMarkObjectIndex;
		m_lmoMemberIndex = lonMarkMemberIndex;
		m_maxLength = -1;
	}	
	
	
	public DrfPointer(int scope, int index, int lonMarkObjectIndex, int lonMarkMemberIndex, int maxLength)
	{
		m_mode = scope;
		m_index = index;
		m_lmoObjectIndex = lonMarkObjectIndex;
		m_lmoMemberIndex = lonMarkMemberIndex;
		m_maxLength = maxLength;
	}
	
}
