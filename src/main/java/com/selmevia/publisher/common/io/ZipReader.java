/*
 * Opens the zip file set as the resource on init and hands out entry readers through openReader.
 * close shuts the open reader and then the archive. The calls run in order: setResource, init,
 * then openReader and closeReader, then close.
 */
package com.selmevia.publisher.common.io;

import com.talrabex.las.LASException;
import com.talrabex.las.util.ExceptionUtil;

import java.io.File;
import java.io.IOException;
import java.io.Reader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reader of a zip file (the resource, a File): subclasses read its entries through openReader.
 */
public abstract class ZipReader implements PublisherReader {

	private final Log log = LogFactory.getLog(ZipReader.class);

	/** the resource should be a File */
	protected Object resource = null;
	protected ZipHelper zipFile = null;
	private Reader entryReader = null;

	public void init() throws LASException {
		// Only an existing regular file is accepted, so a missing path is rejected here rather
		// than created as an empty archive by ZipHelper. A null resource fails the same way.
		if (resource instanceof File && ((File) resource).isFile()) {
			log.info("reading zip file: " + resource);
			try {
				zipFile = new ZipHelper(((File) resource).getPath());
				zipFile.openArchiveFile();
			} catch (Exception e) {
				ExceptionUtil.throwLASException("error.invalid-file-name", resource.toString());
			}
		} else {
			ExceptionUtil.throwLASException("error.invalid-file-name", resource != null ? resource.toString() : null);
		}
	}

	/**
	 * A reader of the entry; closeReader closes it.
	 */
	protected Reader openReader(String entryName) throws LASException {
		try {
			// The field holds one reader, and closeReader closes whichever entry was opened last.
			entryReader = zipFile.getReader(entryName);
		} catch (IOException e) {
			ExceptionUtil.throwLASException("error.input", e.getMessage());
		}
		return entryReader;
	}

	protected void closeReader() {
		if (entryReader != null) {
			try {
				entryReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			entryReader = null;
		}
	}

	public void close() throws LASException {
		closeReader();
		if (zipFile != null) {
			zipFile.closeArchiveFile();
			zipFile = null;
		}
	}

	public Object getResource() {
		return resource;
	}

	public void setResource(Object r) {
		resource = r;
	}
}
