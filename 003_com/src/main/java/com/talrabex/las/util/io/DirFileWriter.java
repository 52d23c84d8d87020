/*
 * Writes a byte stream to a single file whose path is the resource. init opens a FileOutputStream
 * on that path, creating the parent directory when needed, and keeps it open across calls. write
 * appends (buffer, length) chunks to it, and flush and close act on the same stream. The open
 * stream and its path are shared state, so init must come before write and flush. I/O failures are
 * reported as error.while-writing.
 */
package com.talrabex.las.util.io;

import com.talrabex.las.LASException;
import com.talrabex.las.util.ExceptionUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DirFileWriter implements InsightWriter {
	
	protected Object resource = null;
	protected FileOutputStream out = null;
	protected String currentPath = null;
	protected boolean tempFileUsed = true;
	
	protected final Log logger = LogFactory.getLog(getClass());
	/**
	 * Constructor
	 */
	public DirFileWriter() {
	}

	public void close() throws LASException {
		try {
			// Clearing currentPath first makes the next init reopen the file even when the path is
			// unchanged.
			currentPath = null;				
			if(out != null){
				out.close();				
			}
		} catch(Exception e){
			ExceptionUtil.throwLASException("error.while-writing",e.getMessage());
		}	
	}

	public void flush() throws LASException {
		try {
			// Before init, out is null, and the resulting exception is reported as
			// error.while-writing.
			out.flush();
		} catch(Exception e){
			ExceptionUtil.throwLASException("error.while-writing",e.getMessage());
		}		
	}

	public Object getResource() {
		return this.resource;
	}

	public void init() throws LASException {
		// resource is a file name
		if(this.resource != null) {
			if(this.resource instanceof String){
				String path = (String)this.resource;
				String separator = System.getProperty("file.separator");
				int index = path.lastIndexOf(separator);
				// Only a separator past the first character names a parent, e.g. "/data/out/a.xml"
				// gives "/data/out", while "a.xml" or "/a.xml" skip this step; mkdir creates only
				// that last level.
				if(index > 0) {
					String dirName = path.substring(0, index);
					File dir = new File(dirName);
					if(!dir.isDirectory()) {
						dir.mkdir();
					}
				}
				// Calling init again with the same path keeps the open stream, so writing
				// continues where it left off; a new path closes the old stream and opens the new
				// file, which FileOutputStream truncates.
				if (currentPath == null || !(currentPath.equals(path))){			
					currentPath = path;
					try {
						if(out != null){
							out.close();							
						}
						out = new FileOutputStream(currentPath);															
				
					} catch(Exception e){
						// A failed open clears the stream and path so a later init reopens it.
						out = null;
						currentPath = null;
						e.printStackTrace();
						ExceptionUtil.throwLASException("error.while-writing",e.getMessage());
					}
				}
			}
		} else {
			ExceptionUtil.throwLASException("error.input");
		}
	}

	public void init(Object theResource) throws LASException {
		this.setResource(theResource);
		this.init();
	}

	public boolean isLastRenameSuccessful() {
		return true;
	}

	public void setLastRenameSuccessful(boolean paramBool) {
		// Not used in this implementation
	}

	public void setResource(Object theResource) {
		this.resource = theResource;
	}

	public void write(Object... objects) throws LASException {
		
		// Expects a byte buffer and an Integer count, and writes the first count bytes; other
		// argument shapes are ignored. On failure the cause's message is logged at debug level
		// only.
		if(objects != null && objects.length >= 2 && objects[0] != null && objects[1] != null){			
			if(objects[0] instanceof byte[] && objects[1] instanceof Integer){
				byte[] b = (byte[])objects[0];
				int length = (Integer)objects[1];
				try {
					out.write(b, 0, length);
				} catch (IOException ie) {
					logger.debug("Error Message: " + ie.getMessage());
					ExceptionUtil.throwLASException("error.while-writing");
				}
			}			
		}
	}

	public void setInsightReader(InsightReader theReader) {
		// Not used in this implementation
	}

	public InsightWriter getInsightReader() {
		return null;
	}
	
	public boolean getTempFileUsed(){
		return tempFileUsed;
	}
	
	public void setTempFileUsed(boolean parambool){
		tempFileUsed = parambool;
	}
}
