/*
 * Carries a value string with a separator code and two flags: whether a specific format has been
 * applied, and whether generic formatting should still run. The no-argument constructor sets an
 * empty value, the blank separator and both flags false. The one- and three-argument constructors
 * start from it, so they keep the blank separator.
 */
package com.teltezo.devices;

public class FormattedField 
{
	public static final int SEPARATOR_NONE  = 0;	// no separator
	public static final int SEPARATOR_BLANK = 1;	// space separator
	public static final int SEPARATOR_COMMA = 2;	// comma separator
	public static final int SEPARATOR_DDOT  = 3;	// colon separator
	
	String m_val;
	int m_separator;
	boolean m_doneSpecificFormat;
	boolean m_executeGenericFormat;
	
	public boolean isDoneSpecificFormat()
	{
		return m_doneSpecificFormat;
	}
	
	public boolean isExecuteGenericFormat()
	{
		return m_executeGenericFormat;
	}
	
	public int getSeparator()
	{
		return m_separator;
	}
	
	public String getVal()
	{
		return m_val;
	}
	
	public FormattedField(String val, boolean specific, boolean generic, int separator)
	{
		m_val = val;
		m_doneSpecificFormat = specific;
		m_executeGenericFormat = generic;
		m_separator = separator;
	}
	
	public FormattedField(String val, boolean specific, boolean generic)
	{
		this();
		
		m_val = val;
		m_doneSpecificFormat = specific;
		m_executeGenericFormat = generic;
	}
	
	/**
	 * Marks specific formatting as done and leaves generic formatting off.
	 */
	public FormattedField(String val)
	{
		this();
		
		m_val = val;
		m_doneSpecificFormat = true;
	}
	
	public FormattedField()
	{
		m_val = "";
		m_doneSpecificFormat = false;
		m_executeGenericFormat = false;
		m_separator = SEPARATOR_BLANK;
	}

}
