/*
 * Wraps one ZipFile opened in the constructor and returns its entries by name or by position. If
 * opening fails, the error is printed and file stays null, so every other method depends on
 * construction having succeeded. Closing a stream from getInternalFile(String) also closes the
 * ZipFile, after which no entry can be read through this reader.
 */
package com.talrabex.insight.server.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipFileReader
{
	ZipFile file=null;
	
	public ZipFileReader(String zipfile)
	{
		if(zipfile!=null)
		{
			try
			{
				file=new ZipFile(zipfile);
			}
			catch(Exception e)
			{
				System.err.println("Error while reading the zip file "+zipfile);
			}
		}
	}
	
	/**
	 * Prints the name of every entry in enumeration order.
	 */
	public void getInternalFiles()
	{
		Enumeration enumeration = file.entries ();
	      
		// Run through all the files in the archive.
		while (enumeration.hasMoreElements ())
		{
	         // Print the name of the current entry.
	         ZipEntry entry = (ZipEntry) enumeration.nextElement ();
	         System.out.println( entry.getName ());
	    }
		
	}//EOM

	public InputStream getInternalFile(String filename)
	{
		InputStream result=null;
		System.out.println(" loading the file "+filename+" inside "+file.getName());
		try
		{
			ZipEntry entry = file.getEntry(filename);
			System.out.println(entry.getName()+"**"+entry.getSize());
			// closing the returned stream closes the zip file too, so the archive's handle is released
			result=new FilterInputStream(file.getInputStream(entry))
			{
				public void close() throws IOException
				{
					super.close();
					file.close();
				}
			};
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Walks the entries in enumeration order and returns the one at zero-based position pageNum. A
	 * pageNum past the end, or a negative one, returns the last entry, and an empty archive gives
	 * null.
	 */
	public ZipEntry getInternalFile(int pageNum)
	{
		ZipEntry result=null;
		try
		{
			Enumeration enumeration = file.entries();
			int index=0;
			while (enumeration.hasMoreElements ())
			{
		        result = (ZipEntry) enumeration.nextElement ();
		        if(index==pageNum)
		        	break;
		        else
		        	index++;
		    }
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Opens a fixed local archive and loads one entry by name, printing its name and size.
	 */
	public static void main(String args[])
	{
		String f="C:\\Documents and Settings\\sampleuser\\Local Settings\\Temp\\goodytwoshoes00newyiala_jp2.zip";
		System.out.println(f);
		ZipFileReader reader=new ZipFileReader(f);
		reader.getInternalFile("goodytwoshoes00newyiala_0001.jp2");
	}
}
