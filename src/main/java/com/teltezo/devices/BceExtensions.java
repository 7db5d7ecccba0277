package com.teltezo.devices;

import java.util.ArrayList;

import javax.baja.collection.BITable;
import javax.baja.collection.ColumnList;
import javax.baja.collection.TableCursor;
import javax.baja.naming.BOrd;
import javax.baja.nre.util.ByteBuffer;
import javax.baja.sys.BString;
import javax.baja.sys.Sys;

/**
 * Keeps extension values for one handle and reference, and answers station requests with the text
 * OK_ or ERR, or with raw value bytes.
 */
public class BceExtensions extends GenericExtensions

{
	
    private static final String RETURN_OK = "OK_";
    private static final String RETURN_ERR =  "ERR";
    private static final String EXTENSION_TYPES[] =
    	{
    		"BStation",
    		"BcpFreeProg",
    		"BcpDis210",
    		"BcpSch",
    		"BcpGfx",
    		"BcpStat200"    	
    	};

    
    /**
     * A type name from EXTENSION_TYPES is appended, so each query lists the handles of components
     * of that type under Drivers.
     */
    private static final String EXTENSION_BASE = "local:|station:|slot:/Drivers|bql:select handle from bcs:";
	
    public BceExtensions()
    {
    	
    }
    
	public BceExtensions(String h, String r)
	{
		super(h, r);
		
		// Loads keys from files already on disk for this handle and reference, so values written
		// earlier are found again.
		recoverExt();
	}
	

	public class BceExtArg
	{
		private String mKey = String.valueOf(Integer.MIN_VALUE);
		private String mIndex;
		private byte[] mBuf = null;
		
		public BceExtArg()
		{
		}
		
		/**
		 * Layout is key, 0x0c, file index, 0x0c, value. Everything after the second separator is
		 * copied unchanged, so the value may contain 0x0c. Example: "k\f1\fAB" gives key "k", index
		 * "1" and two value bytes. With fewer separators the key keeps its default and index and
		 * value stay null. The copy offset comes from the loop count, so reading must start at the
		 * first byte.
		 */
		public void parse(ByteBuffer arg) throws Exception
		{
			ByteBuffer buf = new ByteBuffer();
			int argNb = 0;

			for (int i = 0 ; i < arg.getLength() ; i++)
			{
				int c = arg.readByte();
				if (c == 0x0c)	// separator
				{
					if (argNb++ == 0)	// key
					{
						mKey = new String(buf.toByteArray());
						buf.reset();
					}
					else				// index and value
					{
						mIndex = new String(buf.toByteArray());
						int len = arg.getLength() - i - 1;
						mBuf = new byte[len];
						System.arraycopy(arg.getBytes(), i + 1, mBuf, 0, len);
						return;
					}
				}
				else
					buf.writeByte(c);
			}
		}
		
		public byte[] getBuf()
		{
			return mBuf;
		}
		
		public String getKey()
		{
			return mKey;
		}
		
		public String getIndex()
		{
			return mIndex;
		}
	}

	
    public void write(ByteBuffer arg, ByteBuffer rsp)
    {	
    	try
		{
			BceExtArg barg = new BceExtArg();
			barg.parse(arg);
			setValue(barg.getKey(), barg.getIndex(), barg.getBuf());
			rsp.writeBytes(RETURN_OK);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			rsp.writeBytes(RETURN_ERR);
		}

    }

    
    public void remove(ByteBuffer arg, ByteBuffer rsp)
    {	
    	String key = new String(arg.toByteArray());
    	removeExt(key);
    	rsp.writeBytes(RETURN_OK);
    }
    
    
    public void read(ByteBuffer arg, ByteBuffer rsp)
    {
    	String retCode = RETURN_ERR;
    	byte val[] = null;
    	
    	try
		{
			BceExtArg barg = new BceExtArg();
			barg.parse(arg);
			val = getValue(barg.getKey(), barg.getIndex());
			retCode = RETURN_OK;
		}
    	catch (Exception e)
		{
    		retCode = RETURN_ERR;
    		e.printStackTrace();
		}
    	
    	// A successful read writes only the raw value, with no OK_ prefix.
    	if (!retCode.equals(RETURN_OK)) rsp.writeBytes(retCode);
    	else rsp.write(val);
    }
    

    /**
     * Each key is followed by a form feed, and the list ends with END.
     */
    public void getKeys(ByteBuffer rsp)
    {
    	String key[] = getKeys();
    	for (int i = 0 ; i < key.length ; i++)
    	{
    		rsp.writeBytes(key[i]);
    		rsp.writeBytes("\f");
    	}
    	
    	rsp.writeBytes("END");
    }
    
    public void gcAllExtensions() 
    { 	
    	try
    	{
    		gcExtensions(EXTENSION_TYPES);
    	}
    	catch (Exception e){}
    }
    
    
    /**
     * Collects the station's handle (its own store, parent type 1001) and the handles of all
     * components of the listed types, then deletes extension files whose handle is not among them.
     */
    private void gcExtensions(String types[]) throws Exception
    {
    	ArrayList<String> kHandles = new ArrayList<String>();
    	kHandles.add(Sys.getStation().getHandle().toString());
    	
    	for (int j = 0 ; j < types.length ; j++)
    	{
    	    String search = EXTENSION_BASE + types[j];
    	    BOrd ordSearch = BOrd.make(search);
    	    BITable<?> result = (BITable<?>)ordSearch.resolve().get();
    	    ColumnList cols = result.getColumns();
    	    TableCursor<?> c = result.cursor();
    	    while(c.next()) 
    	    {
        	    // The first column holds the handle as a BString.
        	    kHandles.add(((BString)c.row().cell(cols.get(0))).getString());
    	    }   
    	}
    	
    	keepFilesHandles(kHandles);
    }
}
