package com.talrabex.las.util.io;

import com.talrabex.las.LASException;
import com.talrabex.las.util.ExceptionUtil;
import com.selmevia.insight.core.utils.SigFileHelper;
import com.selmevia.insight.core.utils.ZipManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <br>
 * <b>Implementation Details</b><br>
 * LASZipWriter first writes all of the xml information to a temp file, and then
 * renames it to the original file name to avoid a race condition between reading
 * and writing the file.
 * <br><br>
 * For every non-template entry a digest of the contents is computed and written
 * to a matching .sig entry together with the processed date. The processed date
 * is taken from the previous archive's .sig entry when available, otherwise the
 * current time is used.
 */
public class LASZipWriter implements InsightWriter {

	public static final String INVALID_FILE_NAME = "INVALID_FILE_NAME";
	public static final String FILENAME_REQUIRED_FOR_ZIP = "FILENAME_REQUIRED_FOR_ZIP";
	public static final String suffix =".tmp";

	/** the resource should be a File */
	protected Object resource = null;
	
	protected File tempFile;

	protected File outputFile = null;

	// now we don't write zip directly, calling ZIP method to pack bytes.
	protected ZipOutputStream out = null;

	protected final Log logger = LogFactory.getLog(getClass());

	protected boolean lastRenameSuccessful = false;
	
	protected ZipManager newZip = null;
	protected ZipManager currentZip = null;
	protected int count = 0;
	SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy HH:mm:ss Z");

	public LASZipWriter() {
		super();
	}


	public void close() throws LASException {
		if (newZip != null) newZip.closeArchiveFile();
		if (currentZip != null) currentZip.closeArchiveFile();
		
		// Both archives must be closed before the temp file can be renamed over the output.
		outputFile.delete();
		// The old output is deleted first because renameTo can fail when the target exists; if the
		// rename still fails the old file is already gone, and the result is only recorded.
		lastRenameSuccessful = tempFile.renameTo(outputFile);
		logger.info("temp file renamed to: " + outputFile.getAbsolutePath());		
		logger.info("rename success: " + lastRenameSuccessful);		
	}

	public void flush() throws LASException {
	}


	public Object getResource() {
		return resource;
	}

	public void init() throws LASException {

		if (this.resource != null && this.resource instanceof File) {

			outputFile = (File)this.resource;
			String filePath = outputFile.getAbsolutePath();
			String fileName = outputFile.getName();

			if ((filePath==null || filePath.length()==0) ||
				(fileName==null || fileName.length()==0) ) {
				ExceptionUtil.throwLASException("error.invalid-file-name", fileName);
			}

			//first create the output file
			try {
				initOutForZIP(filePath, fileName);
			}
			catch(Exception ie) {
				ExceptionUtil.throwLASException("error.init-output-zip-file", fileName);
			}

		}
		else {
			// output file name is not properly set
			String resourceStr = resource!=null?resource.toString():"";
			ExceptionUtil.throwLASException("error.no-output-file-name", resourceStr);

		}
	}

	

	protected void initOutForZIP(String filePath, String fileName) throws FileNotFoundException, IOException {
		logger.info("writing:" + filePath + suffix);

		tempFile = new File(filePath + suffix);
		newZip = new ZipManager(tempFile.toString());
		newZip.openArchiveFile();

		currentZip = new ZipManager(filePath);
		// The existing output archive is opened for reading previous .sig entries, which lets
		// unchanged records keep their processed date.
		currentZip.openArchiveFile();
	}


	public void setResource(Object newResource) {
		this.resource = newResource;
	}

	/**
	 * Synchronized because count and the shared date formatter are not safe to use from several
	 * threads.
	 */
	public synchronized void write(Object... objects) throws LASException {
		//check if objects is null
		if (objects==null) return;

		// Expects contents at index 0 and the entry name at index 1; fewer than two arguments
		// throws ArrayIndexOutOfBoundsException.
		if (objects[1]!=null && objects[1] instanceof String
			&& objects[0]!=null && objects[0] instanceof String) {

			// compute the digest of the contents and keep the previous modified date
			// if the digest is unchanged, otherwise default to the current time

			// not going to worry about sig file related to template xml
			
			String filename = objects[1].toString();
			String contents = objects[0].toString();
			if (!filename.contains("template")) {
				count++;
				if (count%100==0) {
					logger.info("write(): Writing entry % 100: " + filename );
				}
				
				//create digest
				String newDigest = "";
				try {
					// If the algorithm is missing, the digest stays empty and the record is still
					// written.
					newDigest = SigFileHelper.encrypt(contents);
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();				
				}
				
				// determine the modification date
				long modDate = -1;
				
				//read old file and see if the time stamp has changed
				try {
					// Returns the old date only when the stored digest matches, else -1. A missing
					// entry or parse failure also falls through to the current time.
					modDate = SigFileHelper.parseSigFile(currentZip.getFileFromZip(filename+ ".sig"), newDigest);
				} catch (Exception e) {
					logger.debug("write(..): Exception: message = "+e.getMessage());
				}
				
				if (modDate == -1) modDate = System.currentTimeMillis();
				// write to metadata record
							 
				
				String date =  "\n<entityFieldValue>\n\t<fieldName>_processedDate</fieldName>\n<values>\n\t<value>"+ 
					formatter.format( new Date(modDate) )+"</value>\n</values>\n</entityFieldValue>";
				date = date + "\n<entityFieldValue>\n\t<fieldName>_processedDateMilli</fieldName>\n<values>\n\t<value>"+ 
					Long.toString(modDate) +"</value>\n</values>\n</entityFieldValue>\n";
				// The date fields go before every closing entityFieldValues tag; contents without
				// that tag get none.
				contents = contents.replaceAll("</entityFieldValues>",date+ "</entityFieldValues>"); 
				
				// The .sig entry stores the digest and date, so the next run can decide whether
				// the record changed.
				newZip.writeFileIntoZipFile(filename + ".sig",  
					SigFileHelper.createSigFile(newDigest, modDate));
			}
			newZip.writeFileIntoZipFile(filename,contents);
		}
		else {
			ExceptionUtil.throwLASException("error.file-name-required-for-zip");
		}
	}

	public void setLastRenameSuccessful(boolean lastRenameSuccessful) {
		this.lastRenameSuccessful = lastRenameSuccessful;
	}

	public boolean isLastRenameSuccessful() {
		return this.lastRenameSuccessful;
	}

}
