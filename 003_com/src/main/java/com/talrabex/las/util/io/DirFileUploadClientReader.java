/*
 * Reads a directory and hands all of its regular files to a paired InsightWriter in one call, as
 * absolute paths. init(Object) takes the directory path, lists its entries and fails when there
 * are none. It then initializes the writer. read() later builds the path list and passes it to
 * that writer's write. Most other reader operations do nothing or return null.
 */
package com.talrabex.las.util.io;

import com.talrabex.las.LASException;
import com.talrabex.las.util.ExceptionUtil;
import com.talrabex.las.util.xml.XMLParser;
import com.selmevia.publisher.dao.AncillaryIndexDAO;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DirFileUploadClientReader implements InsightReader {
	protected final Log logger = LogFactory.getLog(getClass());
	protected Object resource = null;
	protected File[] files = null;
	protected File dir = null;
	protected InsightWriter insightWriter = null;
	/**
	 * Constructor
	 */
	public DirFileUploadClientReader() {
	}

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

	/**
	 * Uses the resource stored by setResource; init(Object) itself never stores its argument.
	 */
	public void init() throws LASException {
		init(this.resource);
	}

	/**
	 * setInsightWriter must be called first, since a successful init ends by calling
	 * insightWriter.init(); a null or non-String resource throws error.invalid-directory-name.
	 */
	public void init(Object theResource) throws LASException {
		if(theResource!= null){
				if(theResource instanceof String){
					logger.debug("init(): resource is set to: "+theResource.toString());
					dir = new File((String)theResource);
					// listFiles returns null when the path is not a directory, which is reported
					// as no file to upload; subdirectories are listed too, and read skips them.
					files = dir.listFiles();
					if(files==null || files.length==0){
						ExceptionUtil.throwLASException("error.no-file-to-upload");
					}
				} else {
					// throw an exception not a directory error
					ExceptionUtil.throwLASException("error.invalid-directory-name");
				}
			insightWriter.init();
		} else {
			ExceptionUtil.throwLASException("error.invalid-directory-name");
		}
	}

	/**
	 * Returns null in every case; the work is the single write call. If every entry is a
	 * subdirectory, the writer receives an empty array, which DirFileUploadClientWriter treats as
	 * nothing to send. Before a successful init, files is null and nothing is written.
	 */
	public Object read() throws LASException {
		Object temp = null;
		if (files != null){
			
			// Subdirectories are skipped, since only files can be uploaded.
			List<String> filePaths = new ArrayList<String>();
			for (int i=0;i<files.length;i++){
				File f = files[i];
				if (f.isDirectory()) {
					continue;
				}
				// Rebuilds the full path from the directory's absolute path, e.g. resource "out"
				// run from /app with entry a.xml gives "/app/out/a.xml".
				filePaths.add(dir.getAbsolutePath()+System.getProperty("file.separator")+f.getName());
				logger.debug("read(): about to read: filename = "+f.getName());
			}
			// pass the whole path array as a single argument
			insightWriter.write(new Object[]{filePaths.toArray(new String[filePaths.size()])});
			
			
		}
		return temp;
	}

	public void setFileName(String theFileName) {
	
	}

	public void setInsightWriter(InsightWriter theWriter) {
		this.insightWriter = theWriter;
	}

	public void setResource(Object theResource) {
		this.resource = theResource;
	}

	public void setXmlParsers(List<XMLParser> theParsers) {
	}

	public void setLastRenameSuccessful(boolean paramBool) {
		// Not used in this implementation		
	}

	public boolean isLastRenameSuccessful() {
		return true;
	}

	@Override
	public String statusMessage() {
		return null;
	}

	@Override
	public AncillaryIndexDAO getAncillaryIndexDAO() {
		return null;
	}

	@Override
	public void setAncillaryIndexDAO(AncillaryIndexDAO ancillaryIndexDAO) {
		
	}
	
	@Override
	public void prePopulateCollectionInfo() {
	}

}
