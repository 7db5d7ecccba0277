/*
 * Holds one extension key; equals(String) is an overload that compares a string to that key.
 */
package com.teltezo.devices;

public class GenericExtension

//
// Interface to each extension
//
{
	String mKey;
	
	public GenericExtension(String k)
	{
		mKey = k;
	}
	
	public String getKey()
	{
		return mKey;
	}
	
	public boolean equals(String v)
	{
		return v.equals(mKey);
	}
}
