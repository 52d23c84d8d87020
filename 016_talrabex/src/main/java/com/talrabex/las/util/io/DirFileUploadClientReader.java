/*
 * Collects the plain files of one directory and hands their absolute paths to the configured
 * InsightWriter in a single write call. init(Object) turns the resource string into a directory,
 * lists its entries and then initializes the writer. read() drops subdirectories and passes the
 * remaining paths as one String[], wrapped as the only vararg, which is the shape
 * DirFileUploadClientWriter expects. The writer and the resource must be set before init, and init
 * must run before read.
 */
package com.talrabex.las.util.io;

import com.talrabex.las.LASException;
import com.talrabex.las.util.ExceptionUtil;
import com.talrabex.las.util.xml.XMLParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The reader to get the files list from a directory and pass
 * the array of file paths to the configured InsightWriter to do uploading.
 */
public class DirFileUploadClientReader implements InsightReader {
	protected final Log logger = LogFactory.getLog(getClass());

	/** the resource should be a string of directory */
	protected Object resource = null;
	
	/**
	 * Filled by init with the directory listing; read uses it, and dir supplies the base path that
	 * each entry's path is built on.
	 */
	protected File[] files = null;
	protected File dir = null;
	protected InsightWriter insightWriter = null; 
	

	public void close() throws LASException {
	}

	public void flush() throws LASException {
	}

	public String getFileName() {
		return null;
	}

	public InsightWriter getInsightWriter() {
		return insightWriter;
	}

	public Object getResource() {
		return resource;
	}

	public List<XMLParser> getXmlParsers() {
		return null;
	}

	public void init() throws LASException {
		init(this.resource);
	}

	public void init(Object resource) throws LASException {
		
		if (resource != null) {
			if (resource instanceof String) {
				logger.debug("init(): resource is set to: "+resource.toString());
				dir = new File((String) resource);
				files = dir.listFiles();

				// listFiles gives null when the path is not a directory or cannot be read. Both
				// that case and an empty directory are reported as no-file-to-upload.
				if ((files==null) ||(files!=null && files.length==0)){
					ExceptionUtil.throwLASException("error.no-file-to-upload");
				}
			}
			else {
				// directory name is not properly set
			    ExceptionUtil.throwLASException("error.invalid-directory-name");
			}

			//init insightWriter
			insightWriter.init();
		} else {
			ExceptionUtil.throwLASException("error.invalid-directory-name");
		}
	}

	public Object read() throws LASException {

		Object temp = null;
		// If init never ran or its listing failed, files stays null and nothing is written.
		if (files!=null) {
			List<String> filePaths = new ArrayList<String>();
			for (int i =0; i < files.length; i++) {
				File file = files[i];
				if (file.isDirectory()) {
					continue;
				}

				// The path is rebuilt from the directory's absolute path, so a relative resource
				// "data" under /home/x gives "/home/x/data/a.xml".
				filePaths.add(dir.getAbsolutePath()+System.getProperty("file.separator")+file.getName());
				logger.debug("read(): about to read: filename = "+file.getName());
			}
			// pass the whole array as a single argument
			insightWriter.write(new Object[]{filePaths.toArray(new String[filePaths.size()])});

		}
		// temp is never assigned, so this always returns null; the paths reach the writer only
		// through the write call above.
		return temp;
	}

	public void setFileName(String fileNamePrefix) {
	}

	public void setInsightWriter(InsightWriter newWriter) {
		this.insightWriter = newWriter;

	}


	public void setResource(Object newResource) {
		this.resource = newResource;

	}

	public void setXmlParsers(List<XMLParser> parsers) {
	}

	public void setLastRenameSuccessful(boolean lastRenameSuccessful) {
		
	}

	public boolean isLastRenameSuccessful() {
		// Always true, because this reader renames nothing.
		return true;
	}

}
