/*
 * Uploads a set of files, named relative to a buffer directory, to a target URL in one multipart
 * HTTP POST using Commons HttpClient. The caller sets the target URL before calling write; a
 * non-200 status is only logged, while exceptions are printed and rethrown.
 */
package com.talrabex.insight.collectionmanager.util;

import com.talrabex.insight.core.util.CoreUtilities;

import java.io.File;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;

public class LASClientFileUpload {

	protected String targetURL = null;

	public LASClientFileUpload() {
	}

	public String getTargetURL() {
		return targetURL;
	}

	public void setTargetURL(String targetURL) {
		this.targetURL = targetURL;
	}

	/**
	 * Each entry of filePaths is joined to untarBufferPath with the platform separator, and each
	 * file becomes one part; an empty array returns before any request is built.
	 */
	public void write(String untarBufferPath, String[] filePaths) throws Exception {
		
		// Return if there are no files to process
		if(filePaths.length == 0) return;
		
		File fileList[] = new File[filePaths.length];
		FilePart parts[] = new FilePart[filePaths.length];
		
		PostMethod filePost = null;
		try {
			CoreUtilities.logInfo("write(..): filePost creating. filePaths.length " + filePaths.length);
			for(int i = 0; i < filePaths.length; i++) {				
				String filePath = untarBufferPath + System.getProperty("file.separator") + filePaths[i];
				CoreUtilities.logInfo("Uploading a file: " + filePath);
				fileList[i] = new File(filePath);
				parts[i] = new FilePart(fileList[i].getName(), fileList[i]);
				if (parts[i] == null) {
					CoreUtilities.logError("uploadLunaThemeFile: check if commons-httpclient-3.x.jar, commons-codec-1.3.jar and commons-logging.jar are in lib and are listed in the lax.");
					break;
				}
			}

			// targetURL is null until setTargetURL is called, so it must be set first.
			filePost = new PostMethod(targetURL);

			filePost.setRequestEntity(
				new MultipartRequestEntity((Part[]) parts, filePost.getParams()));

			HttpClient client = new HttpClient();
			// The 5000 ms timeout limits only establishing the connection.
			client.getHttpConnectionManager().getParams().setConnectionTimeout(5000);
    
			int status = client.executeMethod(filePost);
    
			// 200 is HTTP OK
			if (status == 200){
                CoreUtilities.logInfo("write(..): index upload complete");
			} else {
                CoreUtilities.logInfo("write(..): index upload failed");
			}

		} catch(Exception e) {
			e.printStackTrace();
			// Rethrown after printing so callers still see the failure; the finally block runs
			// either way.
			throw e;
		} finally {
			if (filePost != null) {
				// Releasing the connection here covers the success, non-200 and exception paths
				// alike.
				filePost.releaseConnection();
			}
		}
	}
}
