/*
 * Opens one zip archive when constructed and hands out its entries, either by name as an input
 * stream or by zero-based position as a ZipEntry. Every method works on the single ZipFile field,
 * so closing a stream from the name lookup closes the archive for the rest of this reader's calls.
 */
package com.talrabex.insight.server.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipFileReader {
	/**
	 * Stays null when the constructor gets a null name or opening the archive fails.
	 */
	ZipFile file = null;

	public ZipFileReader(String filename) {
		if(filename != null) {
			try {
				file = new ZipFile(filename);
			} catch (Exception e) {
				System.err.println("Error while reading the zip file " + filename);
			}
		}
	}
	
	public void getInternalFiles() {
		// Prints each entry name in the archive's own entry order, the same order the index lookup
		// counts through.
		Enumeration internalFiles = file.entries();
		while(internalFiles.hasMoreElements()) {
			ZipEntry temp = (ZipEntry)internalFiles.nextElement();
			System.out.println(temp.getName());
		}
	}

   public InputStream getInternalFile(String internalFileName) {
		   InputStream iStream = null;
		   System.out.println(" loading the file " + internalFileName + " inside " + file.getName());
		   try {
		   ZipEntry internalFile = file.getEntry(internalFileName);
		  
		   System.out.println(internalFile.getName() + "**" +  internalFile.getSize());
		   // closing the returned stream closes the zip file too, so the archive's handle is released
		   iStream = new FilterInputStream(file.getInputStream(internalFile)) {
			   public void close() throws IOException {
				   super.close();
				   file.close();
			   }
		   };
		   }
		   catch(IOException e) {
		   e.printStackTrace();
		   }
		   return iStream;
	}
	
	public ZipEntry getInternalFile(int internalFileIndex) {
		ZipEntry internalFile = null;
		try {
		Enumeration internalFiles = file.entries();
		// The counter is compared before it is incremented: for index 2, entries are read at
		// counts 0, 1 and 2, and the loop stops after the third entry.
		int currentFileNumber = 0;
		// reads entries until the requested index; returns the last entry read if the index is out of range
		do {
			if(!internalFiles.hasMoreElements())
				return internalFile;
			internalFile = (ZipEntry)internalFiles.nextElement();
		} while(currentFileNumber++ != internalFileIndex);
		}catch(Exception e) {e.printStackTrace();}		
		return internalFile;
	}
	
	/**
	 * Opens the archive named by the first argument and requests the entry named by the second,
	 * falling back to built-in names; the stream is never read.
	 */
	public static void main(String[] args) {
		String zipFileName = (args.length > 0) ? args[0] : "C:\\Documents and Settings\\exampleuser\\Local Settings\\Temp\\goodytwoshoes00newyiala_jp2.zip";
		System.out.println(zipFileName);
		ZipFileReader reader  = new ZipFileReader(zipFileName);
		reader.getInternalFile((args.length > 1) ? args[1] : "goodytwoshoes00newyiala_0001.jp2");
	}

	
	
}
