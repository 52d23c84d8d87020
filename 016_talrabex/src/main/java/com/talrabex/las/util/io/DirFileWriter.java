/*
 * Opens a file at the path given by the resource string, creating its parent directory when it is
 * missing, and writes raw byte chunks to it. init() keeps the open stream when the path has not
 * changed; otherwise it closes the old stream and opens a new one, truncating any existing file.
 * write() takes a byte[] and an Integer length, and close() drops both the stream and the
 * remembered path. The resource must be set through setResource or init(Object) before write or
 * flush is called.
 */
package com.talrabex.las.util.io;

import com.talrabex.las.LASException;
import com.talrabex.las.util.ExceptionUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Writer to create a directory and
 * write out the provided content to a file in that directory.
 */
public class DirFileWriter implements InsightWriter {
	protected Object resource = null;
	protected FileOutputStream out = null;
	protected String currentPath = null;
	
	protected final Log logger = LogFactory.getLog(getClass());

	public DirFileWriter() {
		super();
	}

	public void close() throws LASException {
		try {
			// Clearing the path first makes the next init reopen and truncate the file, even when
			// the path is the same.
			currentPath = null;
			if(out!=null) out.close();
		} catch(Exception e) {
			ExceptionUtil.throwLASException("error.while-writing", e.getMessage());
		}
	}

	public void flush() throws LASException {
		try {
			out.flush();
		} catch(Exception e) {
			ExceptionUtil.throwLASException("error.while-writing", e.getMessage());
		}
	}

	public Object getResource() {
		return resource;
	}

	public void init() throws LASException {
		if (this.resource != null) {
			if (this.resource instanceof String) {
				String path = (String)this.resource;
				
				
				// handling dir part to make sure the parent dir of the path exists. 
				String separator = System.getProperty("file.separator");
		        int index = path.lastIndexOf(separator);	
		        
		        // index>0 skips directory creation for a bare name such as "a.bin" and for a file
		        // directly under the root such as "/a.bin". mkdir creates only the last level, so
		        // for "x/y/a.bin" the directory "x" must already exist.
		        if (index>0) {
		        	String dirName = path.substring(0, index);
		        	File dir = new File(dirName);
		        	if (!dir.isDirectory()) dir.mkdir();
		        }
		        
				// Calling init twice with "out/a.bin" leaves the first stream open, so later
				// writes append to it instead of restarting the file.
				if (currentPath == null || !(currentPath.equals(path))) {
					currentPath = path;
					try { 
						if (this.out!=null)
							this.out.close();
						this.out = new FileOutputStream(this.currentPath);
	    	    } catch(Exception e) {
	    	    	e.printStackTrace();
	    	    	// Resetting both fields lets a later init try to open the file again.
	    	    	this.out = null;
	    	    	currentPath = null;
	    	    	ExceptionUtil.throwLASException("error.while-writing", e.getMessage());
	    	    }
				}
			}
		} else {
			// A null resource is reported as an input error, but a resource that is not a String
			// falls through without opening any stream.
			ExceptionUtil.throwLASException("error.input");
		}
	}

	public void init(Object resource) throws LASException {
		setResource(resource);
		init();
	}

	public boolean isLastRenameSuccessful() {
		return true;
	}

	public void setLastRenameSuccessful(boolean lastRenameSuccessful) {
		
	}

	public void setResource(Object newResource) {
		this.resource = newResource;
	}

	/**
	 * @param objects content:byte[], length:Integer
	 */
	public void write(Object... objects) throws LASException {
		if (objects==null) return;
		// Arguments of the wrong type or count are ignored silently. length must lie between 0 and
		// content.length, and only the first length bytes are written.
		if (objects.length>=2 && objects[0]!=null && objects[1]!=null && objects[0] instanceof byte[] && objects[1] instanceof Integer ) {
			byte[] content = (byte[])objects[0];
			int length = (Integer)objects[1];
			try {
				out.write(content, 0, length);
			} catch(IOException ie) {
				logger.debug("Error Message: " + ie.getMessage());
				ExceptionUtil.throwLASException("error.while-writing");
			}
		}
		return;
	}	
}
