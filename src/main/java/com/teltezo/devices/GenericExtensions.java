/*
 * Stores one object's extension values as files named handle-ref-key-index.bxt in the extensions
 * directory of the station home, and keeps the object's keys in a list. recoverExt rebuilds that
 * list from the files, setValue adds a key and writes its file, getValue reads it back, and
 * removeExt deletes keys and their files. keepFilesHandles sweeps out the files of handles not in
 * a given list. The list methods need the two-argument constructor, which is the one that creates
 * the list.
 */
package com.teltezo.devices;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;

import javax.baja.nre.util.TextUtil;
import javax.baja.sys.Sys;

public abstract class GenericExtensions

{
	/**
	 * A well-formed name splits on '-' into exactly four parts, and the last part still carries
	 * the suffix: "h1-r2-temp-1.bxt" gives h1, r2, temp and "1.bxt". A '-' inside any part yields
	 * a name that every scan here skips.
	 */
	private static final int INDEX_ELEMENT_HANDLE = 0;
	private static final int INDEX_ELEMENT_REFERENCE = 1;
	private static final int INDEX_ELEMENT_KEY = 2;
	private static final int INDEX_ELEMENT_INDEX = 3;
	private static final int NB_ELEMENTS = 4;
	private static char separator = '-';
	private static final String DIRECTORY = "extensions";
	private static final String SUFFIX = ".bxt";
	
	private String mObjHandle;
	private String mObjRef;	
	private ArrayList <GenericExtension> mExtList;
	
	public GenericExtensions()
	{
	}
	

	public GenericExtensions(String h, String ref)
	{
		mObjHandle = h;
		mObjRef = ref;
		mExtList = new ArrayList <GenericExtension> ();
	}

	public String getExtHandle()
	{
		return mObjHandle;
	}

	public String getExtRef()
	{
		return mObjRef;
	}

	/**
	 * The handle-ref prefix shared by all of this object's file names.
	 */
	public String getExtId()
	{
		return getExtHandle() + separator + getExtRef();
	}

	
	public boolean isExist(String k)
	{
		ListIterator<GenericExtension> listItr = mExtList.listIterator();
		while (listItr.hasNext())
		{
			GenericExtension ext = listItr.next();
			if (ext.equals(k))  return true;
		}
		return false;
	}

	
	public void addExt(String k)
	{
		if (isExist(k)) return;
		
		mExtList.add(new GenericExtension(k));
	}

	
	/**
	 * A specific key removes its single entry, since addExt never adds duplicates, and deletes its
	 * files. With "*", each pass removes one entry and then breaks, because the list is changed
	 * outside the iterator. Passes repeat until one finds nothing.
	 */
	public void removeExt(String k)
	{
		boolean removed;
		
		do
		{
			removed = false;
			ListIterator<GenericExtension> listItr = mExtList.listIterator();
			
			while (listItr.hasNext())
			{
				GenericExtension ext = listItr.next();
				if (ext.equals(k) || k.equals("*"))
				{
					deleteFilesKey(ext.getKey());
					mExtList.remove(ext);
					removed = true;
					break;
				}
			}
		} while (removed && k.equals("*"));
		
		
		return;
	}

	
	public void removeExt()
	{
		removeExt("*");
	}

	
	public int getNbExt()
	{
		return mExtList.size();
	}
	
	
	public String[] getKeys()
	{
		int n = getNbExt();

		if (n == 0)
		{
			return new String[0];
		}
				
		String[] ks = new String[n];

		ListIterator<GenericExtension> listItr = mExtList.listIterator();
		int i = 0;
		
		while (listItr.hasNext())
		{
			GenericExtension ext = listItr.next();
			ks[i++] = ext.getKey();
		}
		
		return ks;
	}

	
	/**
	 * Throws IOException when the key is unknown or its file is missing; an empty file is deleted
	 * and reported the same way.
	 */
	public byte[] getValue(String k, String ind) throws IOException
	{
		if (!isExist(k))
			throw new IOException();
		
		File file = openFile(k, ind);
		
		if (!file.exists())
			throw new IOException();
		
		if (file.length() == 0)
		{
			file.delete();
			throw new IOException();			
		}

		int fl = (int)file.length();
		FileInputStream in = new FileInputStream(file);
		byte buf[] = new byte[fl];
		in.read(buf, 0, fl);
		in.close();
		
		return buf;
	}

	
	/**
	 * Registers an unknown key, then creates or overwrites the file for that key and index.
	 */
	public void setValue(String k, String ind, byte[] val) throws IOException
	{
		if (!isExist(k))
			addExt(k);
		
		File file = openFile(k, ind);
		
		try (FileOutputStream out = new FileOutputStream(file))
		{
			out.write(val);
			
			out.flush();
		}
	}
	

	/**
	 * Creates the directory when it is absent. addExt ignores repeats, so a key with several index
	 * files is listed once.
	 */
	public void recoverExt()
	{
		File fdir = new File (Sys.getStationHome(), DIRECTORY);
		
		if (!fdir.isDirectory())
			fdir.mkdir();
		
		// The prefix "handle-ref-" selects this object's files.
		FilenameFilter ff = new ExtensionFilter(getExtId() + separator);
		File files[] = fdir.listFiles(ff);
		
		for (int i = 0 ; i < files.length ; i++)
		{
			String elem[] = TextUtil.split(files[i].getName(), separator);
			
			if (elem.length == NB_ELEMENTS && elem[INDEX_ELEMENT_INDEX].endsWith(SUFFIX))
				addExt(elem[INDEX_ELEMENT_KEY]);
		}
	}
	
	
	/**
	 * Deletes all files of each handle found on disk but absent from kHandles. The comparison uses
	 * String.equals, so non-String items never match, and no object's key list is updated.
	 */
	public void keepFilesHandles(ArrayList<?> kHandles)
	{
		String fsHandles[] = getFileSystemHandles();
				
		if (fsHandles == null)
			return;
		
		for (int i = 0 ; i < fsHandles.length ; i++)
		{
			String handle = fsHandles[i];
			boolean found = false;
			
			for (int j = 0 ; j < kHandles.size() ; j++)
			{
				if (handle.equals(kHandles.get(j)))				
				{
					found = true;
					break;
				}
			}
			
			if (!found)
				deleteHandleFiles(handle);
		}		
	}
	
	
	private void deleteHandleFiles(String h)
	{
		File fdir = new File (Sys.getStationHome(), DIRECTORY);
		
		if (!fdir.isDirectory())
			return;
		
		FilenameFilter ff = new ExtensionFilter(h + separator);
		File files[] = fdir.listFiles(ff);
		
		if (files == null || files.length == 0)
			return;
		
		for (int i = 0 ; i < files.length ; i++)
		{
			String elem[] = TextUtil.split(files[i].getName(), separator);
			
			if (elem.length == NB_ELEMENTS && elem[INDEX_ELEMENT_INDEX].endsWith(SUFFIX))
			{
				try
				{
					files[i].delete();
				}
				catch (Exception e){}	
			}
		}
		
		return;
	}
	
	
	/**
	 * Returns null when the directory holds no files, but an empty array when files exist and none
	 * is well-formed. The map's keys remove duplicate handles.
	 */
	private String[] getFileSystemHandles()
	{
		HashMap<String, ?> map = new HashMap<String, Object> ();
		
		File fdir = new File (Sys.getStationHome(), DIRECTORY);
		File files[] = fdir.listFiles();
		
		if (files == null || files.length == 0)
				return null;
		
		for (int i = 0 ; i < files.length ; i++)
		{
			String elem[] = TextUtil.split(files[i].getName(), separator);
			
			if (elem.length == NB_ELEMENTS && elem[INDEX_ELEMENT_INDEX].endsWith(SUFFIX))
				map.put(elem[INDEX_ELEMENT_HANDLE], null);
		}
		
		String retStr[] = new String[0];
		retStr = map.keySet().toArray(retStr);
		
		return retStr;
	}
	
	
	/**
	 * Example: handle h1, ref r2, key temp and index 1 give extensions/h1-r2-temp-1.bxt, relative
	 * to the station home.
	 */
	private String getFileName(String extId, String k, String ind)
	{
		return DIRECTORY + "/" + extId + separator + k + separator + ind  + SUFFIX;
	}
	

	private String getFileName(String k, String ind)
	{
		return getFileName(getExtId(), k, ind);
	}


	/**
	 * Creates the directory if it is missing, then returns the file only if it resolves inside
	 * that directory.
	 */
	protected File openFile(String k, String ind) throws IOException
	{
		File fdir = Sys.getStationHome();
		new File (fdir, DIRECTORY).mkdir();
		return checkInDirectory(fdir, new File (fdir, getFileName(k, ind)));
	}


	/**
	 * The trailing separator keeps a sibling such as extensionsX from passing the prefix test. A
	 * key or index holding "../" that resolves outside the directory throws IOException.
	 */
	private static File checkInDirectory(File fdir, File file) throws IOException
	{
		String base = new File (fdir, DIRECTORY).getCanonicalPath() + File.separator;
		if (!file.getCanonicalPath().startsWith(base))
			throw new IOException("Invalid extension file name");
		return file;
	}

	
	private void deleteFile(String k, String ind)
	{
		deleteFile(getExtId(), k, ind);
	}


	/**
	 * Failures, including a rejected path, are swallowed.
	 */
	private void deleteFile(String extId, String k, String ind)
	{
		File fdir = Sys.getStationHome();
		File file = new File (fdir, getFileName(extId, k, ind));
		
		try
		{
			checkInDirectory(fdir, file).delete();
		}
		catch (Exception e){}	
	}

	
	/**
	 * Covers the index strings "1", "2" and "3" only; a file with another index stays on disk, and
	 * recoverExt lists its key again.
	 */
	private void deleteFilesKey(String k)
	{
		for	(int i = 1 ; i <= 3 ; i++)
			deleteFile(k, String.valueOf(i));
	}
	
}
