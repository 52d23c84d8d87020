/*
 * Uploads a batch of local files to one URL in a single multipart HTTP POST, using Commons
 * HttpClient. init() takes the resource string as the target URL. write() reads a String[] of
 * paths from its first argument and builds one FilePart for each path. It then posts them together
 * and treats any status other than 200 as a failure. setResource and init must run before write.
 */
package com.talrabex.las.util.io;

import com.talrabex.las.LASException;
import com.talrabex.las.util.ExceptionUtil;

import java.io.File;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The writer that uploads files to remote LAS using files list in a directory.
 * 
 * <p>
 * note: this writer only takes a String[] of file paths as 
 * write method param.
 */
public class DirFileUploadClientWriter implements InsightWriter {
	protected final Log logger = LogFactory.getLog(getClass());


	/** the resource should be a URL string */
	protected Object resource = null;

	protected String targetURL = null;

	

	public DirFileUploadClientWriter() {
	}

	public void close() throws LASException {
	}

	public void flush() throws LASException {
	}

	public Object getResource() {
		return resource;
	}

	public void init() throws LASException {
		if (resource !=null && (resource instanceof String)) {

		}
		else {
			ExceptionUtil.throwLASException("error.invalid-url", "file upload");
		}
		// The URL is taken as given, with no parsing, so a malformed URL only surfaces when the
		// POST is built or executed.
		targetURL = resource.toString();
	}

	public boolean isLastRenameSuccessful() {
		return true;
		
	}

	public void setLastRenameSuccessful(boolean lastRenameSuccessful) {
		
	}

	public void setResource(Object newResource) {
		this.resource = newResource;

	}

	public void write(Object... objects) throws LASException {

		//input only contains some String[]	of file paths 
		if (objects!=null && objects[0] instanceof String[]) {
				String[] filePaths = (String[])objects[0];
				// An empty array makes no request at all.
				if (filePaths.length==0) {
					return;
				}
				PostMethod filePost = null;
				File[] targetFiles = new File[filePaths.length];
				FilePart[] fileParts = new FilePart[filePaths.length];
				try {
					logger.debug("write(..): filePost creating.");
					for (int i =0; i<filePaths.length; i++) {
						targetFiles[i] = new File(filePaths[i]);
						// Each part is named by the file's simple name only, so /a/x.xml and
						// /b/x.xml are sent as two parts that are both named "x.xml".
						fileParts[i] = new FilePart(targetFiles[i].getName(), targetFiles[i]);

					}

					filePost = new PostMethod(targetURL);

					// The cast holds because FilePart is a subclass of Part.
					filePost.setRequestEntity(new MultipartRequestEntity((Part[]) fileParts,filePost.getParams()));


					HttpClient client = new HttpClient();
					// Only the connection timeout is set here, at 5000 ms; the time spent waiting
					// for the response is not limited here.
					client.getHttpConnectionManager().getParams().setConnectionTimeout(5000);
					int status = client.executeMethod(filePost);
					// Only 200 counts as success, so a 201 or a redirect is reported as a failed
					// upload.
					if (status == HttpStatus.SC_OK) {
						logger.info("write(..): index upload complente");
					}
					else {
						logger.info("write(..): index upload failed");
						ExceptionUtil.throwLASException("error.file-upload-failed");
					}
				} catch (LASException le) {
					// Rethrown unchanged so that the catch below does not wrap the failed-status
					// error a second time.
					throw le;
				}
				catch (Exception e) {
					logger.error("write(..): "+e.getClass().getName()+" "+e.getMessage());
					e.printStackTrace();
					// Other errors, such as a missing file when its part is built or a connection
					// failure, are all reported as error.file-upload-failed with the underlying
					// message.
					ExceptionUtil.throwLASException("error.file-upload-failed", e.getMessage());
				}
				finally {
					if (filePost != null) {
						// The connection is released on both success and failure; filePost is
						// still null if building a part failed.
						filePost.releaseConnection();
					}
				}

		}
	}

}
