package com.teltezo.devices;

/**
 * Read looks up the second column and returns the first. Write does the reverse. Example: with row
 * {"On","1"}, reading "1" gives "On" and writing "On" gives "1".
 */
public abstract class CpFormatter {
	/**
	 * Generic method to be overloaded: Should return a map for the read / write formating. See "formatRead" for details.
	 */
    protected abstract String[][] getMap();
    
    public FormattedField formatR(String fieldName, String val)
    {
    	return formatRead(getMap(), val);
    }
    
    public FormattedField formatW(String fieldName, String val)
    {
    	return formatWrite(getMap(), val);
    }
    
    public boolean isWritable()
    {
    	return true;
    }
    
    public static FormattedField formatRead(String[][] map, String val)
    {
    	// Assume a table of two columns and at least one line: 
    	// First column: String to format / Second column: Formatted String. 
    	for (int i = 0 ; i < map.length ; i++)
    	{
    		if (val.equals(map[i][1]))
    			return new FormattedField(map[i][0]);
    	}

    	// With no match the value is returned unchanged, and generic formatting is asked for.
    	return new FormattedField(val, false, true);
    }
    
    public static FormattedField formatWrite(String[][] map, String val)
    {
    	for (int i = 0 ; i < map.length ; i++)
    		if (val.equals(map[i][0]))
    			return new FormattedField(map[i][1]);

    	return new FormattedField(val, false, true);
    }
}
