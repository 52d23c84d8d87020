/*
 * Reads a zip archive, given as a File, and feeds its XML entries to two parsers. The first parser
 * gets the template entry, and the second gets every other entry whose name ends in "xml" and does
 * not contain "template". init() opens the archive through ZipManager, read() parses the entries
 * in order and close() closes the archive. setXmlParsers must supply at least two parsers before
 * read. The writer accessors do nothing here: the setter ignores its argument and the getter
 * returns null.
 */
package com.talrabex.las.util.io;

import com.talrabex.las.LASException;
import com.talrabex.las.util.ExceptionUtil;
import com.talrabex.las.util.xml.XMLParser;
import com.selmevia.insight.core.utils.ZipManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LASZipReader implements InsightReader {
	protected final Log logger = LogFactory.getLog(getClass());

	/** the resource should be a File */
	protected Object resource = null;
	

	protected File inputFile = null;
	protected ZipManager zipFile = null;
	protected InsightWriter insightWriter = null;
	protected List<XMLParser> xmlParsers = null; 
	

	public LASZipReader() {
		super();
	}

	public void close() throws LASException {
		if(zipFile != null) {
			try {
				zipFile.closeArchiveFile();
			} catch (Exception ie) {
				String filePath = inputFile != null ? inputFile.getAbsolutePath() : null; 
				ExceptionUtil.throwLASException("error.input", filePath);
			}
		}
	}

	public InsightWriter getInsightWriter() {
		return null;
	}

	public Object getResource() {
		return resource;
	}

	public void init() throws LASException {
		if (this.resource != null && this.resource instanceof File) {
			logger.info("reading zip file: "+((File)resource).toString());
			
			try {
				// ZipManager receives the file's path string; if openArchiveFile returns false,
				// the name is reported as an invalid file name.
				zipFile = new ZipManager(((File)resource).toString());
				boolean status = zipFile.openArchiveFile();
				if (!status) {
					ExceptionUtil.throwLASException("error.invalid-file-name", resource.toString());
				}
			}
			catch(Exception fe) {
				ExceptionUtil.throwLASException("error.invalid-file-name", resource.toString());
			}
		}
		
		else {
			// input file name is not properly set
		    ExceptionUtil.throwLASException("error.invalid-file-name");
		}
	}

	protected void initInForZIP(String filePath, String fileName) throws FileNotFoundException, IOException {

	}

	public Object read() throws LASException {
		byte[] temp = null;
	      
		// Index 0 holds the template parser and index 1 the entity parser. Only the entity parser
		// is initialized here and flushed after the loop.
		XMLParser templateXmlParser = (XMLParser)xmlParsers.get(0);
		XMLParser xmlParser = (XMLParser)xmlParsers.get(1);
		xmlParser.init();
				
		boolean templateRead = false;
		boolean entityRead = false;
	      
		// process the template entry first
		String fileName = ((File)getResource()).toString();
		// The template entry name is derived from the archive name, so "/data/las-orders.zip"
		// becomes "/data/template-orders", which is cut to "template-orders". replaceAll takes
		// regular expressions, so the "." in ".zip" matches any character. The name must contain
		// "las-" or "template-" for the cut to work.
		String templateName = fileName.replaceAll("las-", "template-").replaceAll(".zip", "");
		templateName = templateName.substring(templateName.lastIndexOf("template-"));
		
		try {
			// Get the template entry from the zip
			logger.info("reading template file:" + templateName);
			StringBuffer template = zipFile.getFileFromZip(templateName);

			// Read the entry
			readEntry(templateXmlParser, template);

		} catch (Exception e) {
			ExceptionUtil.throwLASException("error.input", e.getMessage());
		}
		
		int count = 0;
		//loop through all the remaining entries in the zip file
		try {
	    	 // Entries are processed in the order listFiles returns them; any entry that does not
	    	 // pass the filter is only logged.
	    	 for(String entryName: zipFile.listFiles()) {
	    		 logger.trace("read(): Reading entry = " + entryName );
	    		 // The "xml" suffix check ignores case, but the "template" check does not.
	    		 if (!entryName.contains("template") && entryName.toLowerCase().endsWith("xml")) {
	    			// count is tested before it is incremented, so the first entry and then every
	    			// hundredth (0, 100, 200, ...) are logged at info level.
	    			if (count%100==0) logger.info("read(): Reading entry % 100: " + entryName );
	    			count++;
	    			// Get the next entry
		    		StringBuffer entry = zipFile.getFileFromZip(entryName);
		            // Read the entry
		            readEntry(xmlParser, entry);
		            if(!entityRead) entityRead = true;
	    		 }
	    		 logger.debug("read(): have read entry = " + entryName );
	    	 }
	    	 
	    	 // An archive that holds only a template, or no matching entry at all, is an error.
	    	 if(!entityRead) {
				ExceptionUtil.throwLASException("error.no-entity-record-in-archive-file");
	    	}

	         // Flushes the writer
	         xmlParser.flush();
	         
		} catch(LASException le){
			// LASExceptions from the parsers or from the check above pass through without being
			// wrapped again.
			throw le;
		} 
		catch (Exception e) {
	    	 ExceptionUtil.throwLASException("error.input", e.getMessage());
		}
		
		// temp is never assigned, so read always returns null; the results live in the parsers.
		return temp;
	}

	protected void readEntry(XMLParser parser, StringBuffer entry) throws LASException {
		// The entry's text is encoded again as UTF-8 bytes so the parser can read it as a stream.
		// The failure message names the template entry for entity entries too.
		try {
			// Set the xml data to process
			parser.parse(new ByteArrayInputStream(entry.toString().getBytes("UTF8")));
		} catch (Exception ie) {
			 ExceptionUtil.throwLASException("error.input", "template zip entry");
		}
	}

	public void setInsightWriter(InsightWriter newWriter) {
	}

	public void setResource(Object newResource) {
		resource = newResource;
	}

	public void setXmlParsers(List<XMLParser> parsers) {
		xmlParsers = parsers;
	}

	public List<XMLParser> getXmlParsers() {
		return this.xmlParsers;
	}

}
