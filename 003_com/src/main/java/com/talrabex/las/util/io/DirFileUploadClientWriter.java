/*
 * Uploads a batch of files to an HTTP endpoint in one multipart POST, using Commons HttpClient.
 * init() takes the target URL from the resource, which must be a String, so setResource and init
 * must come before write. write expects a String[] of file paths as its first argument and adds
 * one file part per path, named after the file. It treats any status other than 200 as failure.
 * The remaining writer methods do nothing, and tempFileUsed is only stored.
 */
package com.talrabex.las.util.io;

import com.talrabex.las.LASException;
import com.talrabex.las.util.ExceptionUtil;

import java.io.File;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DirFileUploadClientWriter implements InsightWriter {
	
	protected final Log logger = LogFactory.getLog(getClass());
	
	protected Object resource = null;	
	protected String targetURL = null;

	/**
	 * Constructor
	 */
	public DirFileUploadClientWriter() {
	}

	public void close() throws LASException {
		
	}
	
	public void closeFiles() throws LASException {
		
	}

	public void flush() throws LASException {
		
	}

	public Object getResource() {
		return this.resource;
	}

	public void init() throws LASException {
		// A null or non-String resource fails with a message ending in "(file upload)", e.g.
		// "error.invalid-url (file upload)" when no error table is set.
		if(this.resource == null || !(this.resource instanceof String)){
			ExceptionUtil.throwLASException("error.invalid-url","file upload");
		}
		targetURL = this.resource.toString();
	}

	public boolean isLastRenameSuccessful() {
		return true;
	}

	public void setLastRenameSuccessful(final boolean paramBool) {
		//Not used by this implementation
	}

	public void setResource(Object theResource) {
		this.resource = theResource;
	}

	public void write(Object... objects) throws LASException {
		
		// Arguments of any other shape are ignored without error.
		if(objects != null && objects[0] instanceof String[]) {
			String[] filePaths = (String[])objects[0];
			
			//do not execute if zero files is passed in
			if(filePaths.length == 0) return;
			
			File[] targetFiles = new File[filePaths.length];
			FilePart[] fileParts = new FilePart[filePaths.length];
			
			//create the filePart
			PostMethod filePost = null;
			try {
				logger.debug("write(..): filePost creating.");
				
				for(int i = 0; i < filePaths.length; i++) {
					targetFiles[i] = new File(filePaths[i]);
					
					fileParts[i] = new FilePart(targetFiles[i].getName(), targetFiles[i]);
				}
				filePost = new PostMethod(targetURL);
				filePost.setRequestEntity(new MultipartRequestEntity((Part[]) fileParts, filePost.getParams()));
				
				HttpClient client = new HttpClient();
				// Connection setup gives up after 5000 ms; this connect timeout is the only limit
				// set here.
				client.getHttpConnectionManager().getParams().setConnectionTimeout(5000);
				int status = client.executeMethod(filePost);
				if(status == 200)
					logger.info("write(..): index upload complente");
				else {
					logger.info("write(..): index upload failed");
					ExceptionUtil.throwLASException("error.file-upload-failed");
				}
			} catch(LASException le) {
				throw le; 
			} catch (Exception e) {
				logger.error("write(..): "+e.getClass().getName()+" "+e.getMessage());
				e.printStackTrace();
				// Other failures, such as a listed file that cannot be opened for its part or a
				// network error, become error.file-upload-failed with the cause's message
				// appended.
				ExceptionUtil.throwLASException("error.file-upload-failed", e.getMessage());
			} finally {
				// Runs on success and failure alike, so the connection goes back to HttpClient's
				// manager.
				if(filePost != null) {
					filePost.releaseConnection();
				}
			}
		}
	}

	public void setInsightReader(InsightReader theReader) {
		
	}

	public InsightWriter getInsightReader() {
		return null;
	}
	
	public boolean getTempFileUsed() {
		return this.tempFileUsed;
	}
	
	public void setTempFileUsed(boolean paramBoolean){
		this.tempFileUsed = paramBoolean;
	}
	
	/** Whether or not to use a temporary file*/
	protected boolean tempFileUsed = true;

}
