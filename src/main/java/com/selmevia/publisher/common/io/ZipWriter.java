package com.selmevia.publisher.common.io;

import com.talrabex.las.LASException;
import com.talrabex.las.util.ExceptionUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Writes entries (contents, entry name) into a zip file, the resource. With a temp file (the
 * default) all entries go to "<file>.tmp", which replaces the file on close, so readers never see
 * a half-written archive; without one the entries are written into the file in place, keeping the
 * entries already there.
 * <p>
 * For every entry that is not a template, a digest of its contents goes into a "<entry>.sig"
 * entry with the processed date. The date is kept from the previous archive when the digest is
 * unchanged, else it is the current time, and is added to the record as the _processedDate and
 * _processedDateMilli fields.
 */
public abstract class ZipWriter implements PublisherWriter {

	public static final String suffix = ".tmp";

	private final Log log = LogFactory.getLog(ZipWriter.class);

	/** the resource should be a File */
	protected Object resource = null;
	protected File tempFile = null;
	protected File outputFile = null;
	protected boolean tempFileUsed = true;
	/**
	 * Set by close; false when the temp file could not be renamed over the output file.
	 */
	protected boolean lastRenameSuccessful = false;
	/** the archive written to */
	protected ZipHelper zipHelper = null;
	/** the previous archive, read for the .sig entries */
	protected ZipHelper currentZip = null;
	/**
	 * Counts the non-template entries since init, for the progress line logged every 100 entries.
	 */
	protected int count = 0;
	/**
	 * SimpleDateFormat is not thread-safe; it is used only inside the synchronized write.
	 */
	private final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd MMM yyyy HH:mm:ss Z");

	public void init() throws LASException {
		if (resource instanceof File) {
			outputFile = (File) resource;
			String filePath = outputFile.getAbsolutePath();
			String fileName = outputFile.getName();
			// A File with an empty name, such as new File(""), is rejected before any archive is
			// opened.
			if (fileName.length() == 0) {
				ExceptionUtil.throwLASException("error.invalid-file-name", fileName);
			}
			try {
				initOutForZIP(filePath, fileName);
			} catch (Exception e) {
				e.printStackTrace();
				ExceptionUtil.throwLASException("error.init-output-zip-file", fileName);
			}
		} else {
			ExceptionUtil.throwLASException("error.no-output-file-name", resource != null ? resource.toString() : "");
		}
	}

	protected void initOutForZIP(String filePath, String fileName) throws FileNotFoundException, IOException {
		count = 0;
		if (tempFileUsed) {
			log.info("writing:" + filePath + suffix);
			tempFile = new File(filePath + suffix);
			// A leftover temp file is deleted first; otherwise opening with "create" would reuse
			// it and carry its old entries into this archive.
			tempFile.delete();
			zipHelper = new ZipHelper(tempFile.getPath());
			zipHelper.openArchiveFile();
			// The previous archive is only read, for its .sig entries. On a first run there is
			// none, and every entry gets the current time.
			if (outputFile.isFile()) {
				currentZip = new ZipHelper(filePath);
				currentZip.openArchiveFile();
			}
		} else {
			log.info("writing:" + filePath);
			tempFile = null;
			zipHelper = new ZipHelper(filePath);
			zipHelper.openArchiveFile();
			// When writing in place, the archive being written is also the one read for .sig
			// entries. An entry's old signature therefore decides its date before it is replaced.
			currentZip = zipHelper;
		}
	}

	public void flush() throws LASException {
	}

	public void close() throws LASException {
		// When writing in place both fields point at the same archive, which is closed once,
		// below.
		if (currentZip != null && currentZip != zipHelper) {
			currentZip.closeArchiveFile();
		}
		currentZip = null;
		if (zipHelper != null) {
			zipHelper.closeArchiveFile();
			zipHelper = null;
		}
		if (tempFile != null) {
			// The old file is deleted before renaming, since renameTo may not replace an existing
			// file on every platform. When the rename fails, lastRenameSuccessful is false and the
			// archive stays at the .tmp path.
			outputFile.delete();
			lastRenameSuccessful = tempFile.renameTo(outputFile);
			tempFile = null;
			log.info("temp file renamed to: " + outputFile.getAbsolutePath() + ", success: " + lastRenameSuccessful);
		}
	}

	/**
	 * Writes one entry: objects[0] the contents, objects[1] the entry name.
	 */
	public synchronized void write(Object... objects) throws LASException {
		// A null varargs array is ignored.
		if (objects == null) return;
		if (objects.length < 2 || !(objects[0] instanceof String) || !(objects[1] instanceof String)) {
			ExceptionUtil.throwLASException("error.file-name-required-for-zip");
		}
		String contents = (String) objects[0];
		String filename = (String) objects[1];
		try {
			// An entry whose name contains "template" anywhere is written as given: no .sig, no
			// date fields, and not counted.
			if (!filename.contains("template")) {
				count++;
				if (count % 100 == 0) {
					log.info("write(): Writing entry % 100: " + filename);
				}
				// The digest is taken before the date fields are added. It depends only on the
				// caller's contents, so it repeats for an unchanged record.
				String newDigest = digest(contents);
				long modDate = -1;
				if (currentZip != null) {
					// The previous date is kept only when the stored digest equals this one; -1
					// means the record is new or changed.
					modDate = parseSig(currentZip.getFileFromZip(filename + ".sig"), newDigest);
				}
				if (modDate == -1) modDate = System.currentTimeMillis();

				String date = "\n<entityFieldValue>\n\t<fieldName>_processedDate</fieldName>\n<values>\n\t<value>"
						+ dateFormatter.format(new Date(modDate)) + "</value>\n</values>\n</entityFieldValue>";
				date = date + "\n<entityFieldValue>\n\t<fieldName>_processedDateMilli</fieldName>\n<values>\n\t<value>"
						+ Long.toString(modDate) + "</value>\n</values>\n</entityFieldValue>\n";
				// replaceAll takes a regex, and this pattern has no special characters. The date
				// fields go before every closing entityFieldValues tag; contents without one are
				// written unchanged.
				contents = contents.replaceAll("</entityFieldValues>", date + "</entityFieldValues>");
				// The .sig entry is two lines, the digest and the date in milliseconds, in the
				// layout parseSig reads back.
				zipHelper.writeFileIntoZipFile(filename + ".sig", newDigest + "\n" + modDate);
			}
			zipHelper.writeFileIntoZipFile(filename, contents);
		} catch (IOException e) {
			e.printStackTrace();
			ExceptionUtil.throwLASException("error.while-writing", e.getMessage());
		}
	}

	protected String digest(String contents) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(contents.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			// Each byte becomes two lowercase hex digits, so MD5's 16 bytes give 32 characters. A
			// byte of -1 prints "ff", because %x formats a Byte as unsigned.
			for (byte b : d) sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return "";
		}
	}

	/**
	 * The date kept in a .sig entry when its digest matches, else -1.
	 */
	protected long parseSig(StringBuffer sig, String digest) {
		if (sig == null) return -1;
		// split drops trailing empty strings, so a trailing newline still gives two lines. Any
		// other line count yields -1.
		String[] lines = sig.toString().split("\n");
		if (lines.length == 2 && lines[0].equals(digest)) {
			try {
				// trim also drops a carriage return left from a CRLF line end.
				return Long.parseLong(lines[1].trim());
			} catch (NumberFormatException e) {
				return -1;
			}
		}
		return -1;
	}

	public Object getResource() {
		return resource;
	}

	public void setResource(Object r) {
		resource = r;
	}

	public void setTempFileUsed(boolean b) {
		tempFileUsed = b;
	}
}
