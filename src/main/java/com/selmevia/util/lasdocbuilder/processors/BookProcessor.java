/*
 * Turns a book directory into one media record. processFile first rebuilds the page-search text of
 * each PDF in the directory, then fills a book-type ProcessedMediaResults and a details map with
 * title, type, format, path and url3. getMediaDetails and getGeneratedMediaResults return what the
 * last successful processFile set, so before that call the map is empty and the results are null.
 */
package com.selmevia.util.lasdocbuilder.processors;

import com.selmevia.fileprocessing.service.PdfSearchTextGenerator;
import com.talrabex.insight.client.personalcollections.mediacreation.ProcessedMediaResults;
import com.talrabex.insight.client.personalcollections.mediacreation.SourceMediaItem;
import com.talrabex.insight.server.ImageFile;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;

/**
 * A book: a directory of pages (PDFs, page images). Each PDF page's text is kept in a
 * &lt;name&gt;_text.xml file beside the PDF for page search.
 */
public class BookProcessor implements Processor {

	private final File bookDirectory;
	private final boolean isBuildBook;
	private final long batchId;
	private final String urlPrefix;
	private final String fileRootDir;
	private final String collectionDirectory;
	private boolean useWordBasedTextStripper = false;
	private final Map<String, String> details = new LinkedHashMap<String, String>();
	private ProcessedMediaResults results;

	public BookProcessor(String bookDirectory, boolean isBuildBook, long batchId, String urlPrefix, String fileRootDir,
			String collectionDirectory) {
		this.bookDirectory = new File(bookDirectory);
		this.isBuildBook = isBuildBook;
		this.batchId = batchId;
		this.urlPrefix = urlPrefix;
		this.fileRootDir = fileRootDir;
		this.collectionDirectory = collectionDirectory;
	}

	public void setUseWordBasedTextStripper(boolean useWordBasedTextStripper) {
		this.useWordBasedTextStripper = useWordBasedTextStripper;
	}

	/**
	 * Makes the search text of every PDF of the book again; false when the book has none.
	 */
	public boolean replaceExistingSearchText() {
		File[] files = bookDirectory.listFiles();
		if (files == null) {
			return false;
		}
		// Sorting processes the PDFs in file-name order.
		Arrays.sort(files);
		boolean any = false;
		for (File file : files) {
			// The suffix check ignores case, so "a.PDF" counts, and its text goes to "a_text.xml"
			// in the same directory.
			if (file.getName().toLowerCase().endsWith(".pdf")) {
				new PdfSearchTextGenerator(file, new File(file.getParentFile(), FilenameUtils.getBaseName(file.getName())
						+ "_text.xml")).run();
				any = true;
			}
		}
		return any;
	}

	public boolean processFile(boolean isSupplement) throws Exception {
		// The search text is rebuilt on every call, overwriting existing text files; the return
		// value is ignored, so a book with no PDFs still goes on.
		replaceExistingSearchText();
		File[] files = bookDirectory.listFiles();
		// A null from listFiles (not a directory, or unreadable) and an empty directory both give
		// false, and the fields stay as they were.
		if (files == null || files.length == 0) {
			return false;
		}
		// The directory itself is the source item, with room for one resolution.
		results = new ProcessedMediaResults(new SourceMediaItem(bookDirectory.getPath(), fileRootDir, collectionDirectory), 1);
		results.setMediaType(ImageFile.MEDIA_TYPE_BOOK);
		results.setStatus(ProcessedMediaResults.STATUS_COMPLETE);
		details.put("title", bookDirectory.getName());
		details.put("type", ImageFile.MEDIA_TYPE_BOOK_STR);
		details.put("format", ImageFile.getFormatTypeToString(ImageFile.BOOK_TYPE));
		details.put("filePath", bookDirectory.getPath());
		// url3 is urlPrefix followed by the book's path relative to the file root; e.g. root /data
		// and book /data/books/b1 give urlPrefix + "books/b1/", with a trailing slash because
		// toURI marks an existing directory that way.
		details.put("url3", urlPrefix + new File(fileRootDir).toURI().relativize(bookDirectory.toURI()).getPath());
		return true;
	}

	public Map<String, String> getMediaDetails() {
		return details;
	}

	public ProcessedMediaResults getGeneratedMediaResults() {
		return results;
	}
}
