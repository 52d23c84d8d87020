package com.talrabex.insight.server.util;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.json.JSONArray;
import org.json.JSONObject;

public class ArchiveBookManager extends BookManager {

	private String bookThumbnailImagePath = null;
	private int bookThumbnailImageHeight = 0;
	private int bookThumbnailImageWidth = 0;

	private String pageUrlPrefix;
	private String imageZipFile;
	private String imageFormat;
	private int totalLeaf = 0;
	private String bookTitle;
	private int coverLeafNumber;
	private int coverPageHeight;
	private int coverPageWidth;
	private int titleLeafNumber;
	private int titlePageHeight;
	private int titlePageWidth;
	private List pageHeights;
	private List pageWidths;
	private List mappedPageNum;
	private List leafNumbers;
	private String server;
	private String itemPath;
	private String downloadBookUrl;
	private String pageProgression;

	private String localBookDir;

	public static void debugOut(String msg) {
		debugOut(msg, 0);
	}

	public static void debugOut(String msg, int type) {
		Debug.debugOut("SourceMediaItem: " + msg, type);
	}

	private boolean downloadOnlineBookDetails(String bookUrl) throws Exception {
		String scandataFileName = null;
		String imageZipFileName = null;
		try {
			JSONObject obj = getBookMediaDetails(bookUrl);
			String scandataFilePath = null;
			String identifier = null;
			if ( ! obj.has("metadata")) {
				return false;
			}
			else {
				identifier = obj.getJSONObject("metadata").getJSONArray("identifier").getString(0);
				bookTitle = obj.getJSONObject("metadata").getJSONArray("title").getString(0);
				server = obj.getString("server");
				itemPath = obj.getString("dir");
				debugOut("tempDirectory = " + localBookDir + " , identifier = " + identifier);
				// The identifier comes from remote JSON and becomes a directory name below, so
				// anything other than a single plain file name is refused.
				if ( ! isSingleFileName(identifier)) {
					debugOut("Invalid book identifier - " + identifier);
					return false;
				}
				// The identifier has passed isSingleFileName, so appending it keeps the book
				// directory exactly one level below the given temporary directory.
				localBookDir = localBookDir.concat(File.separator + identifier);
			}
			if ( ! obj.has("files")) {
				return false;
			}
			else {
				JSONObject filesObject = obj.getJSONObject("files");
				JSONArray fileNames = filesObject.names();
				if (bookUrl.indexOf("#") > -1) {
					bookUrl = bookUrl.substring(0, bookUrl.indexOf("#"));
				}
				if (bookUrl.indexOf("?") > -1) {
					bookUrl = bookUrl.substring(0, bookUrl.indexOf("?"));
				}
				//Cases like <<host>>/details/<<identifier>>
				String subPrefix = bookUrl.substring(bookUrl.lastIndexOf("/") + 1);
				double fileSize = 0;
				String metaDataFileUrl = null;
				// The files are walked from last to first. A _jp2.zip that matches subPrefix
				// always replaces the current image zip. A _tif.zip is taken only while no zip has
				// been chosen yet, so jp2 wins over tif whatever the order.
				for (int i=fileNames.length(); i > 0; i--) {
					//if scandata.zip exists then it should have scandata.xml only.
					if (fileNames.getString(i-1).indexOf("scandata.") > -1) {
						if (scandataFileName == null) {
							scandataFileName = fileNames.getString(i-1);
						}
						/* An item may have several edition-specific scandata files;
						 * keep looking until the one ending with <<subPrefix>>_scandata.xml is found.
						 */
						else if (!scandataFileName.endsWith(subPrefix.concat("_scandata.xml"))) {
							scandataFileName = fileNames.getString(i-1);
						}
					}
					else if (fileNames.getString(i-1).indexOf("_jp2.zip") > - 1) { //Giving priority to _jp2 images.
						if (fileNames.getString(i-1).endsWith(subPrefix.concat("_jp2.zip"))) {
							imageZipFileName = fileNames.getString(i-1);
							imageFormat = "jp2";
						}
					}
					else if (imageZipFileName == null && (fileNames.getString(i-1).indexOf("_tif.zip") > - 1)) {
						if (fileNames.getString(i-1).endsWith(subPrefix.concat("_tif.zip"))) {
							imageZipFileName = fileNames.getString(i-1);
							imageFormat = "tif";
						}
					}
					else if (fileNames.getString(i-1).toLowerCase().indexOf(".pdf") > - 1) {
						// A fileSize of 0 means no PDF has been seen yet. After that, only a
						// strictly larger PDF replaces the current download URL.
						if (fileSize == 0) {
							downloadBookUrl = "http://www.archive.org/download/" + identifier + fileNames.getString(i-1);
							fileSize = filesObject.getJSONObject(fileNames.getString(i-1)).getDouble("size");
						}
						else if ((filesObject.getJSONObject(fileNames.getString(i-1)).getDouble("size")) > fileSize){
							downloadBookUrl = "http://www.archive.org/download/" + identifier + fileNames.getString(i-1);
							fileSize = filesObject.getJSONObject(fileNames.getString(i-1)).getDouble("size");
						}
					}
					else if (fileNames.getString(i-1).toLowerCase().endsWith("meta.xml")) {
						metaDataFileUrl = "http://" + obj.getString("server") +  obj.getString("dir") +
							fileNames.getString(i-1);
					}
				}

				//pageUrlPrefix - http://<<server>>/BookReader/BookReaderImages.php
				pageUrlPrefix = "http://" + server + "/BookReader/BookReaderImages.php";
				//imageZipPath - /<<itemPath>>/<<identifier>>_jp2.zip
				imageZipFile = obj.getString("dir") + imageZipFileName;

				//if scandata.zip exists then it should have scandata.xml only
				scandataFilePath = "http://" + obj.getString("server") +  obj.getString("dir") + scandataFileName;
				// A scandata name without ".xml" is taken to be scandata.zip, and the xml inside
				// it is fetched through the download path instead.
				if (scandataFileName.indexOf(".xml") < 0) {
					scandataFilePath = "http://www.archive.org/download/" + identifier + "/scandata.zip/scandata.xml";

				}
				else {
					scandataFilePath = "http://" + obj.getString("server") +  obj.getString("dir") + scandataFileName;
				}
				debugOut("****" + scandataFilePath);
				// The metadata is parsed before scandata.xml is fetched, so a failure there stops
				// processing before any download.
				loadMetaData(metaDataFileUrl);
				DownloadManager.downloadFile(scandataFilePath, localBookDir, "scandata.xml");

			}
			// Any exception is logged and rethrown rather than turned into false. False is
			// returned only when "metadata" or "files" is missing or the identifier is refused.
			return true;
		}
		catch (Exception e) {
			e.printStackTrace();
			debugOut("Error while downloading book details for url - " + bookUrl + "\n" + InsightUtilities.getStackTrace(e));
		    throw e;
		}
	}

	/**
	 * True only for a non-empty name without '/', '\' or ':', other than "." and "..", whose
	 * File.getName() is the name itself, so it cannot step out of or across directories.
	 */
	private static boolean isSingleFileName(String name) {
		return name != null && name.length() > 0 && !name.equals(".") && !name.equals("..")
			&& name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf(':') < 0
			&& name.equals(new File(name).getName());
	}

	/**
	 * Below method is used to find the title page from the scandata.xml in the book directory.
	 * @param tempDirectory -- Book directory where book contents are stored.
	 * @return titlePage -- leaf number of the title page
	 * @throws Exception
	 */
	private String findTitleImage(String tempDirectory) throws Exception {

		String titlePage = null;
        SAXBuilder builder = new SAXBuilder();
        builder.setValidation(false);
        builder.setIgnoringElementContentWhitespace(true);
        try
		{
			Document doc = builder.build(new File(tempDirectory, "scandata.xml"));
			Element rootElement = doc.getRootElement();
			Namespace ns = rootElement.getNamespace();
			Element bookData = rootElement.getChild("bookData", ns);
			// A missing or non-numeric leafCount throws NumberFormatException. A count of 0 or
			// less returns null without reading pages.
			int totalLeafs = Integer.parseInt(bookData.getChildTextTrim("leafCount", ns));
			if(totalLeafs > 0)
			{
				Element pageData = rootElement.getChild("pageData", ns);
				List children = pageData.getChildren("page", ns);
				Iterator childrenIterator = children.iterator();

				// The loop stops at the first page typed "Title" or "Title Page", ignoring case.
				// The thumbnail size is taken from that page's cropBox.
				while(childrenIterator.hasNext() && titlePage == null)
				{
				  Element child = (Element)childrenIterator.next();
				  String leafNum = child.getAttributeValue("leafNum").trim();

				  if("Title".equalsIgnoreCase(child.getChildTextTrim("pageType", ns ))
						  || "Title Page".equalsIgnoreCase(child.getChildTextTrim("pageType", ns))) {
					  titlePage = leafNum;
					  bookThumbnailImageHeight = Float.valueOf(child.getChild("cropBox", ns).getChildTextTrim("h", ns)).intValue();
					  bookThumbnailImageWidth = Float.valueOf(child.getChild("cropBox", ns).getChildTextTrim("w", ns)).intValue();
				  }
				}
			}
		}
		catch (NumberFormatException nfe)
		{
			nfe.printStackTrace();
			throw nfe;
		} catch (JDOMException jde)
		{
			jde.printStackTrace();
			throw jde;
		} catch (IOException ie)
		{
			ie.printStackTrace();
			throw ie;
		}
		return titlePage;
	}

	/**
	 * Below method is used to find the cover page from the scandata.xml in the book directory.
	 * @param tempDirectory -- Book directory where book contents are stored.
	 * @return coverPage -- leaf number of the cover page
	 * @throws Exception
	 */
	private String findCoverImage(String tempDirectory) throws Exception {
		String coverPage = null;
		SAXBuilder builder = new SAXBuilder();
		builder.setValidation(false);
		builder.setIgnoringElementContentWhitespace(true);
		try
		{
			Document doc = builder.build(new File(tempDirectory, "scandata.xml"));
			Element rootElement = doc.getRootElement();
			Namespace ns = rootElement.getNamespace();
			Element bookData = rootElement.getChild("bookData", ns);
			int totalLeafs = Integer.parseInt(bookData.getChildTextTrim("leafCount", ns));
			if(totalLeafs > 0)
			{
				Element pageData = rootElement.getChild("pageData", ns);
				List children = pageData.getChildren("page", ns);
				Iterator childrenIterator = children.iterator();

				// The loop stops at the first page typed "Cover". Its cropBox gives the thumbnail
				// size.
				while(childrenIterator.hasNext() && coverPage == null)
				{
				  Element child = (Element)childrenIterator.next();
				  String leafNum = child.getAttributeValue("leafNum").trim();

				  if("Cover".equalsIgnoreCase(child.getChildTextTrim("pageType", ns )))
				  {
					  coverPage = leafNum;
					  bookThumbnailImageHeight = Float.valueOf(child.getChild("cropBox", ns).getChildTextTrim("h",ns)).intValue();
					  bookThumbnailImageWidth = Float.valueOf(child.getChild("cropBox", ns).getChildTextTrim("w",ns)).intValue();
				  }
				}
			}
		}
		catch (NumberFormatException nfe)
		{
			nfe.printStackTrace();
			throw nfe;
		} catch (JDOMException jde)
		{
			jde.printStackTrace();
			throw jde;
		} catch (IOException ie)
		{
			ie.printStackTrace();
			throw ie;
		}

		return coverPage;
	}

	/**
	 * This method extracts the only File required to display the thumbnail of the book like TITLE or COVER page image
	 * from the image zip files in the book directory, deleting each zip file afterwards.
	 * @param tempDirectory -- Book directory where book contents are stored.
	 * @param titlePageNumber -- Title or cover page number.
	 * @return isSuccessful -- whether the thumbnail image was extracted
	 * @throws Exception
	 */
	private boolean extractBookThumbnailImage(String tempDirectory, String titlePageNumber) throws Exception {
		/**Construct the title page image name based on the zip file format given page number and extract the image*/
		String imageFormat;
		boolean isSuccessful = false;
		File bookDir = new File(tempDirectory);
		String[] fileNames = bookDir.list();

		for(int i = fileNames.length; i > 0; i--)
		{
			// Every zip in the directory is opened and deleted in turn. A later zip may overwrite
			// the image or path set by an earlier one.
			if(fileNames[i-1].endsWith(".zip")) {

				if(fileNames[i-1].indexOf("_jp2.zip") > -1) {
					imageFormat = "jp2";
				}
				else {
					imageFormat = "tif";
				}
				// The page number is padded the same way as in getFile. "5" gives "0005", and with
				// "abc_jp2.zip" the entry read is "abc_jp2/abc_0005.jp2".
				StringBuffer titlePage = new StringBuffer("000");
				titlePage.append(titlePageNumber);
				if (titlePage.length() > 4) {
					int numberOfZeroesToTrim = titlePage.length() - 4;
					titlePage.delete(0, numberOfZeroesToTrim);
				}
				titlePage.append("." + imageFormat);
				//check for _tif.zip and _jp2.zip in file name and append only required part of the filename to the image name.
				titlePage.insert(0, fileNames[i-1].substring(0, fileNames[i - 1].indexOf("_" + imageFormat) + 1));

				ZipFileReader zipReader = new ZipFileReader(tempDirectory + File.separator + fileNames[i-1]);

				BufferedInputStream iStream = null;
				FileOutputStream fos = null;
				BufferedOutputStream bos = null;
				try {
					iStream = new BufferedInputStream(zipReader.getInternalFile(fileNames[i-1].substring(0, fileNames[i-1].indexOf(".zip")) +
							"/" + titlePage.toString()));
					// The extracted image is named after the zip without ".zip", so "abc_jp2.zip"
					// gives "abc_jp2.jp2".
					File titleImage = new File(tempDirectory, fileNames[i-1].substring(0, fileNames[i-1].indexOf(".zip")) + "." + imageFormat);
					fos = new FileOutputStream(titleImage);
					bos = new BufferedOutputStream(fos, 1024);

					byte[] data = new byte[1024];
					int j = 0;
					// read returns -1 at end of stream. A count of 0 only writes nothing and the
					// loop goes on.
					while ((j = iStream.read(data, 0, 1024)) >= 0)
					{
						bos.write(data, 0, j);
					}
					bos.flush();
					bookThumbnailImagePath = titleImage.getPath();
					isSuccessful = true;
				}
				finally {
					if (iStream != null) {
						try {iStream.close();} catch (Exception ignoredE) {}
					}
					if (fos != null) {
						try {fos.close();} catch (Exception ignoredE) {}
					}
					if (bos != null) {
						try {bos.close();} catch (Exception ignoredE) {}
					}
					// The zip is deleted whether or not extraction succeeded, so a retry needs the
					// archive fetched again.
					try {
						File scandataZip = new File(tempDirectory, fileNames[i - 1]);
						scandataZip.delete();
					}
					catch (Exception ignoredE) {}
				}
			}
		}
		return isSuccessful;
	}

	/**
	 * Downloads the image of the specified leaf of the book into the book directory.
	 * @param leafNumber -- leaf number.
	 * @param destnFileName -- destination file name
	 * @throws Exception
	 */
	public boolean downloadImage(int leafNumber, String destnFileName) throws Exception {
		return downloadImage(leafNumber, 0, destnFileName);
	}

	/**
	 * Downloads the image of the specified leaf of the book at the given scale into the book directory.
	 * @param leafNumber -- leaf number.
	 * @param scale -- image scale.
	 * @param destnFileName -- destination file name
	 * @throws Exception
	 */
	public boolean downloadImage(int leafNumber, int scale, String destnFileName) throws Exception {
		try {
			DownloadManager.downloadFile(getImageUrlByLeafNumber(leafNumber, scale), localBookDir, destnFileName);
			// The path is recorded only after the download returns without an exception.
			bookThumbnailImagePath = localBookDir + File.separator + destnFileName;
			return true;
		}
		catch (Exception e) {
			debugOut("Exception while downloading the image - " + leafNumber +
			InsightUtilities.getStackTrace(e));
			throw e;
		}
	}

	/**
	 * Returns the image url for the given leafNumber
	 * @param leafNumber -- leafNumber
	 * @param scale -- scale
	 */
	public String getImageUrlByLeafNumber(int leafNumber, int scale) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(pageUrlPrefix).append("?zip=").append(imageZipFile).append("&file=").append(getFile(leafNumber)).append("&scale=").append(scale);
		return buffer.toString();
	}

	/**
	 * Returns the image url for the given leafNumber, pageUrlPrefix, imageZipFile and image format.
	 * @param leafNumber -- leafNumber.
	 * @param scale -- scale.
	 * @param pageUrlPrefix -- pageUrlPrefix.
	 * @param imageZipFile -- imageZipFile.
	 * @param imageFormat -- imageFormat.
	 */
	public String getImageUrlByLeafNumber(int leafNumber, int scale, String pageUrlPrefix, String imageZipFile, String imageFormat) {
		// These values are stored on the instance, so later calls without them reuse the same zip
		// and format.
		this.pageUrlPrefix = pageUrlPrefix;
		this.imageZipFile = imageZipFile;
		this.imageFormat = imageFormat;
		return getImageUrlByLeafNumber(leafNumber, scale);
	}

	public static String getBookDetailsUrl(String bookUrl) throws Exception {
		if (bookUrl.indexOf("#") > -1) {
			bookUrl = bookUrl.substring(0, bookUrl.indexOf("#"));
		}
		if (bookUrl.indexOf("?") > -1) {
			bookUrl = bookUrl.substring(0, bookUrl.indexOf("?"));
		}
		String bookPath = (new URL(bookUrl)).getPath();
		// The part before the path is kept as written, so scheme, host and port come from the
		// original string.
		bookPath = bookUrl.substring(0, bookUrl.indexOf(bookPath)).concat(bookPath);
		StringBuffer bookDetailsUrl = new StringBuffer(bookPath.replaceAll("/stream/", "/details/"));

		// Remove addaitional path values, such as page and item.
		//if there are additional path values, go to contents with just the last id value
		int truncateIndex = bookDetailsUrl.indexOf("/", bookDetailsUrl.indexOf("/details/") + 9);
		if (truncateIndex > -1) {
			return bookDetailsUrl.substring(0, truncateIndex);
		}
		return bookDetailsUrl.toString();
	}

	private static JSONObject getBookMediaDetails(String bookUrl) throws Exception {
		String bookDetailsUrl = getBookDetailsUrl(bookUrl);
		if (bookDetailsUrl == null) {
			return null;
		}
		//desired URL is like <<host>>/details/<<identifier>>
		JSONObject obj = new JSONObject(DownloadManager.readBookDetails(bookDetailsUrl + "&output=json"));
		return obj;
	}

	public String getImageUrl(int leafNumber) {
		return getImageUrlByLeafNumber(leafNumber, 0);
	}

	/**
	 * Builds the path of a leaf image inside the zip. The leaf number is zero-padded to four
	 * digits and a negative number becomes 0. With imageZipFile "/x/items/abc/abc_jp2.zip" and
	 * format "jp2", leaf 7 gives "abc_jp2/abc_0007.jp2" and leaf 123 gives "abc_jp2/abc_0123.jp2".
	 */
	private String getFile(int leafNumber) {
		if (leafNumber < 0) {
			leafNumber = 0;
		}
		StringBuffer pageFile = new StringBuffer("000");
		pageFile.append(leafNumber);
		if (pageFile.length() > 4) {
			int numberOfZeroesToTrim = pageFile.length()-4;
			pageFile.delete(0, numberOfZeroesToTrim);
		}
		pageFile.append("." + imageFormat);

		String tempPrefix = null;
		// The prefix is the zip's file name up to the last "_<format>", with any directory part
		// dropped. This needs imageFormat and imageZipFile to be set already.
		if (imageZipFile.lastIndexOf("/") > -1) {
			tempPrefix = imageZipFile.substring(imageZipFile.lastIndexOf("/") + 1, imageZipFile.lastIndexOf("_" + imageFormat));
		}
		else {
			tempPrefix = imageZipFile.substring(0, imageZipFile.lastIndexOf("_" + imageFormat));
		}
		pageFile.insert(0, tempPrefix + "_" + imageFormat + "/" +
				tempPrefix + "_");
		return pageFile.toString();
	}

	public boolean processArchiveBook(String bookUrl, String tempDirectory, boolean downloadBookThumbnail, boolean isLazyProcess) throws Exception {
		localBookDir = tempDirectory;
		String thumbnailPage = "1";
		/* check for thumbnailParam in bookURL, we pass book thumbnail(title/cover/$thumbnail page number) using thumbnailParam.
		 * If thumbnailParam not exists retrieve the first page image.
		 * tempBookUrl -- <<bookUrl>>$$lunaThumbnail=T -- Title page thumbnail
		 * tempBookUrl -- <<bookUrl>>$$lunaThumbnail=C -- Cover page thumbnail
		 * tempBookUrl -- <<bookUrl>>$$lunaThumbnail=3 -- Third page of the book thumbnail
		 */
		int thumbnailParamIndex = bookUrl.lastIndexOf("$$lunaThumbnail=");
		// The thumbnail selector is taken from the last "$$lunaThumbnail=" and cut from the URL
		// before any lookup. "<<bookUrl>>$$lunaThumbnail=3" asks for leaf 3. Without it, leaf "1"
		// is used.
		if(thumbnailParamIndex != -1) {
			thumbnailPage = bookUrl.substring(bookUrl.indexOf("=", thumbnailParamIndex) + 1);
			bookUrl = bookUrl.substring(0, thumbnailParamIndex);
		}
		if (downloadOnlineBookDetails(bookUrl)) {
			// In lazy mode only the JSON details, metadata and scandata.xml are fetched. Page
			// lists and the thumbnail are left unset.
			if (! isLazyProcess) {
				extractBookDetails();
				if (downloadBookThumbnail) {
					if (thumbnailPage.equals("T")) { //request for title page thumbnail
						bookThumbnailImageHeight = titlePageHeight;
						bookThumbnailImageWidth = titlePageWidth;
						// The local file name is the zip name up to and including its last "_",
						// plus the leaf and ".jpg". "abc_jp2.zip" with leaf 5 gives "abc_5.jpg".
						bookThumbnailImagePath = imageZipFile.substring(imageZipFile.lastIndexOf("/") + 1, imageZipFile.lastIndexOf("_") + 1) + titleLeafNumber + ".jpg" ;
						return downloadImage(titleLeafNumber, imageZipFile.substring(imageZipFile.lastIndexOf("/") + 1, imageZipFile.lastIndexOf("_") + 1 ) + titleLeafNumber + ".jpg" );
					}
					else if (thumbnailPage.equals("C")) { //request for cover page thumbnail
						bookThumbnailImageHeight = coverPageHeight;
						bookThumbnailImageWidth = coverPageWidth;
						bookThumbnailImagePath = imageZipFile.substring(imageZipFile.lastIndexOf("/") + 1, imageZipFile.lastIndexOf("_") + 1 ) + coverLeafNumber + ".jpg";
						return downloadImage(coverLeafNumber, imageZipFile.substring(imageZipFile.lastIndexOf("/") + 1, imageZipFile.lastIndexOf("_") + 1 ) + coverLeafNumber + ".jpg");
					}
					else { //Request for particular page of the book
						bookThumbnailImagePath = imageZipFile.substring(imageZipFile.lastIndexOf("/") + 1, imageZipFile.lastIndexOf("_") + 1 ) + thumbnailPage + ".jpg";
						// Any selector other than "T" or "C" must parse as an int, or
						// NumberFormatException propagates.
						return downloadImage(Integer.parseInt(thumbnailPage), imageZipFile.substring(imageZipFile.lastIndexOf("/") + 1, imageZipFile.lastIndexOf("_") + 1 ) + thumbnailPage + ".jpg");
					}
				}
			}
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Without an explicit flag, the scandata is parsed only when a thumbnail is wanted.
	 */
	public boolean processArchiveBook(String bookUrl, String tempDirectory, boolean downloadBookThumbnail) throws Exception {
		boolean isLazyProcess = true;
		if (downloadBookThumbnail) {
			isLazyProcess = false;
		}
		return processArchiveBook(bookUrl, tempDirectory, downloadBookThumbnail, isLazyProcess);
	}

	/**
	 * Fills the per-page lists from scandata.xml. The four lists stay index-aligned: one entry
	 * each per page kept, in document order.
	 */
	private void extractBookDetails() throws Exception {
		SAXBuilder builder = new SAXBuilder();
		builder.setValidation(false);
		builder.setIgnoringElementContentWhitespace(true);
		// the scandata comes from a remote server, so external entities are not resolved
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		try	{
			Document doc = builder.build(new File(localBookDir, "scandata.xml"));
			Element rootElement = doc.getRootElement();
			Namespace ns = rootElement.getNamespace();
			Element bookData = rootElement.getChild("bookData", ns);
			int totalRawLeafs = Integer.parseInt(bookData.getChildTextTrim("leafCount", ns));
			if(totalRawLeafs > 0) {
				Element pageData = rootElement.getChild("pageData", ns);
				// Sized from the raw leafCount. Skipped pages make the lists shorter than that
				// count.
				pageHeights = new ArrayList(totalRawLeafs);
				pageWidths = new ArrayList(totalRawLeafs);
				mappedPageNum = new ArrayList(totalRawLeafs);
				leafNumbers = new ArrayList(totalRawLeafs);
				List children = pageData.getChildren("page", ns);
				Iterator childrenIterator = children.iterator();
				while(childrenIterator.hasNext()) {
					Element child = (Element)childrenIterator.next();
					/* In page data section, pages with addToAccessFormats = "false" are skipped
					 * and not counted in the page heights, widths and page numbers.*/
					if("false".equalsIgnoreCase(child.getChildTextTrim("addToAccessFormats", ns))) {
						continue;
					}
					// totalLeaf is an instance counter and is not reset here, so a second call on
					// the same object adds to it.
					totalLeaf++;
					String leafNum = child.getAttributeValue("leafNum").trim();
					leafNumbers.add(leafNum);

					pageHeights.add(child.getChild("cropBox", ns).getChildTextTrim("h", ns));
					pageWidths.add(child.getChild("cropBox", ns).getChildTextTrim("w", ns));
					/**Mapped array contains real page numbers and if the book doesn't contains page numbers then we need to retain its place holder.*/
					if(child.getChildTextTrim("pageNumber", ns) != null) {
						mappedPageNum.add(child.getChildTextTrim("pageNumber", ns));
					} else {
						// An empty string keeps the index aligned with the other lists when a page
						// has no printed number.
						mappedPageNum.add("");
					}

					// If several pages carry the same type, the last one read wins, unlike
					// findCoverImage and findTitleImage, which stop at the first.
					if("cover".equalsIgnoreCase(child.getChildTextTrim("pageType", ns ))) {
						coverLeafNumber = Integer.parseInt(leafNum);
						// Crop sizes may be decimal, so they are parsed as floats and truncated to
						// int.
						coverPageHeight = Float.valueOf(child.getChild("cropBox", ns).getChildTextTrim("h",ns)).intValue();
						coverPageWidth =  Float.valueOf(child.getChild("cropBox", ns).getChildTextTrim("w",ns)).intValue();
					}
					else if(("title".equalsIgnoreCase(child.getChildTextTrim("pageType", ns ))
							|| "title Page".equalsIgnoreCase(child.getChildTextTrim("pageType", ns)))) {
						titleLeafNumber = Integer.parseInt(leafNum);
						titlePageHeight = Float.valueOf(child.getChild("cropBox", ns).getChildTextTrim("h",ns)).intValue();
						titlePageWidth = Float.valueOf(child.getChild("cropBox", ns).getChildTextTrim("w",ns)).intValue();
					}
				}
			}
		}
		catch (NumberFormatException nfe)
		{
			nfe.printStackTrace();
			throw nfe;
		} catch (JDOMException jde)
		{
			jde.printStackTrace();
			throw jde;
		} catch (IOException ie)
		{
			ie.printStackTrace();
			throw ie;
		}	
	}

	/**
	 * Only page-progression is read. When it is absent, pageProgression stays null and
	 * getBookProperties reports "lr".
	 */
	private void loadMetaData(String metaDataUrl) throws Exception {
	    SAXBuilder builder = new SAXBuilder();
		builder.setValidation(false);
		builder.setIgnoringElementContentWhitespace(true);
		// the metadata comes from a remote server, so external entities are not resolved
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		try
		{
			Document doc = builder.build(metaDataUrl);
			Element metaData = doc.getRootElement();
			Namespace ns = metaData.getNamespace();
			if (metaData.getChildTextTrim("page-progression", ns) != null) {
				pageProgression = metaData.getChildTextTrim("page-progression", ns);
			}
		} 
		catch (JDOMException jde) {
			jde.printStackTrace();
			throw jde;
		} catch (IOException ie) {
			ie.printStackTrace();
			throw ie;
		}
	}

	/**
	 * Sets the page in the fragment. "u" gives "u#page/n4", "u#page/n2/mode/1up" gives
	 * "u#page/n4/mode/1up", and "u#mode/1up" gives "u#mode/1up/page/n4".
	 */
	public static String setPageInUrl(String bookUrl, int pageNumber) {
		if (bookUrl.lastIndexOf("#") < 0) {
			return bookUrl.concat("#page/n" + pageNumber);
		}
		int pageIndex = bookUrl.indexOf("page/", bookUrl.indexOf("#"));
		if ( pageIndex > 0) {
			// The 6 skips "page/" plus at least one character of the current page value before
			// looking for the next "/".
			if (bookUrl.indexOf("/", pageIndex + 6) > -1) {
				return (bookUrl.substring(0, pageIndex) + "page/n" + pageNumber +
						bookUrl.substring(bookUrl.indexOf("/", pageIndex + 6)));
			}
			return (bookUrl.substring(0, pageIndex) + "page/n" + pageNumber);
		}
		return bookUrl.concat("/page/n" + pageNumber);
	}

	public Map getBookProperties() {
		Map bookProperties = new HashMap();
		bookProperties.put("zip", imageZipFile);
		bookProperties.put("imageFormat", imageFormat);
		bookProperties.put("title", bookTitle);
		bookProperties.put("totalLeafs", String.valueOf(totalLeaf));
		bookProperties.put("pageHeights", pageHeights);
		bookProperties.put("pageWidths", pageWidths);
		bookProperties.put("mappedPage", mappedPageNum);
		bookProperties.put("leafNumbers", leafNumbers);
		bookProperties.put("server", server);
		bookProperties.put("itemPath", itemPath);
		bookProperties.put("downloadBookUrl", downloadBookUrl);
		if (pageProgression != null) {
			bookProperties.put("pageProgression", pageProgression);
		}
		else {
			bookProperties.put("pageProgression", "lr");
		}
		bookProperties.put("pageUrlPrefix", "http://" + server + "/BookReader/BookReaderImages.php");
		// Title details are added only when a title leaf above 0 was found.
		if (titleLeafNumber > 0) {
			bookProperties.put("titleLeaf", String.valueOf(titleLeafNumber));
			bookProperties.put("titlePageHeight", String.valueOf(titlePageHeight));
			bookProperties.put("titlePageWidth", String.valueOf(titlePageWidth));
		}
		// subPrefix is the zip name without the "_<format>.zip" ending, so imageZipFile and
		// imageFormat must both be set, or this throws.
		bookProperties.put("subPrefix", imageZipFile.substring(imageZipFile.lastIndexOf("/") + 1, imageZipFile.lastIndexOf("_" + imageFormat)));
		return bookProperties;
	}

	public Map setBookProperties() {
		Map bookProperties = new HashMap();
		bookProperties.put("zip", imageZipFile);
		bookProperties.put("imageFormat", imageFormat);
		bookProperties.put("title", bookTitle);
		bookProperties.put("totalLeafs", String.valueOf(totalLeaf));
		bookProperties.put("pageHeights", pageHeights);
		bookProperties.put("pageWidths", pageWidths);
		bookProperties.put("mappedPage", mappedPageNum);
		bookProperties.put("leafNumbers", leafNumbers);
		bookProperties.put("server", server);
		bookProperties.put("pageUrlPrefix", pageUrlPrefix);
		if (titleLeafNumber > 0) {
			bookProperties.put("titleLeaf", String.valueOf(titleLeafNumber));
			bookProperties.put("titlePageHeight", String.valueOf(titlePageHeight));
			bookProperties.put("titlePageWidth", String.valueOf(titlePageWidth));
		}
		bookProperties.put("subPrefix", imageZipFile.substring(imageZipFile.lastIndexOf("/") + 1, imageZipFile.lastIndexOf("_" + imageFormat)));
		return bookProperties;
	}

	/**
	 * Returns the download URL of the book file with the given extension,
	 * choosing the largest or the smallest such file.
	 * @param bookUrl - URL of the book
	 * @param bookFileExt - file extension - e.g pdf
	 * @param isHighQualityVersion - whether you want the high quality version or low quality version
	 * @return downloadBookUrl -- download URL, or null if none is found
	 */
	private static String getBookDownloadUrl(String bookUrl, String bookFileExt, boolean isHighQualityVersion) {
		try {
			JSONObject obj = getBookMediaDetails(bookUrl);
			String identifier = null;
			if ( ! obj.has("metadata") || ! obj.has("files") ) {
				return null;
			}
			else {
				identifier = obj.getJSONObject("metadata").getJSONArray("identifier").getString(0);
				JSONObject filesObject = obj.getJSONObject("files");
				JSONArray fileNames = filesObject.names();
				String downloadBookUrl = null;
				double fileSize = 0;
				for (int i=fileNames.length(); i > 0; i--) {
					// The match is on "." plus the extension anywhere in the lower-cased name, not
					// only at its end.
					if (fileNames.getString(i-1).toLowerCase().indexOf("." + bookFileExt) > - 1 ){
						// A fileSize of 0 means no match yet. After that, the largest or the
						// smallest file is kept depending on isHighQualityVersion, and ties keep
						// the file seen first.
						if (fileSize == 0) {
							downloadBookUrl = "http://www.archive.org/download/" + identifier + fileNames.getString(i-1);
							fileSize = filesObject.getJSONObject(fileNames.getString(i-1)).getDouble("size");
						}
						else if (isHighQualityVersion) {
							if ((filesObject.getJSONObject(fileNames.getString(i-1)).getDouble("size")) > fileSize){
								downloadBookUrl = "http://www.archive.org/download/" + identifier + fileNames.getString(i-1);
								fileSize = filesObject.getJSONObject(fileNames.getString(i-1)).getDouble("size");
							}
						}
						else if ((filesObject.getJSONObject(fileNames.getString(i-1)).getDouble("size")) < fileSize){
							downloadBookUrl = "http://www.archive.org/download/" + identifier + fileNames.getString(i-1);
							fileSize = filesObject.getJSONObject(fileNames.getString(i-1)).getDouble("size");
						}
					}
				}
				return downloadBookUrl;
			}
		}
		catch(Exception e) {
			return null;
		}
	}

	/**
	 * Return the URL of the lowest quality version of the text book in online
	 * @param bookUrl
	 * @return bookNewTextUrl -- URL of the text book
	 */
	public static String constructBookTextURL(String bookUrl) {
		return getBookDownloadUrl(bookUrl, "txt", false);
	}

	/**
	 * Return the URL of the lowest quality version of the pdf book in online
	 * @param bookUrl
	 * @return bookNewTextUrl -- URL of the pdf book
	 */
	public static String constructBookPdfURL(String bookUrl) {
		return getBookDownloadUrl(bookUrl, "pdf", false);
	}

	/**
	 * Return the URL of either highest or the lowest quality version of the text book in online
	 * @param bookUrl
	 * @param isHighQualityVersion -- boolean type
	 * @return bookNewTextUrl -- URL of the text book
	 */
	public static String constructBookTextURL(String bookUrl, boolean isHighQualityVersion) {
		return getBookDownloadUrl(bookUrl, "txt", isHighQualityVersion);
	}

	/**
	 * Return the URL of either highest or the lowest quality version of the pdf book in online
	 * @param bookUrl
	 * @param isHighQualityVersion -- boolean type
	 * @return bookNewTextUrl -- URL of the pdf book
	 */
	public static String constructBookPdfURL(String bookUrl, boolean isHighQualityVersion) {
		return getBookDownloadUrl(bookUrl, "pdf", isHighQualityVersion);
	}

	public String getBookName() {
		if (imageZipFile != null) {
			// This cuts at the last "_", so "abc_jp2.zip" gives "abc".
			return imageZipFile.substring(imageZipFile.lastIndexOf("/") + 1, imageZipFile.lastIndexOf("_"));
		}
		return null;
	}

	public String getBookThumbnailImagePath() {
		return bookThumbnailImagePath;
	}

	public void setBookThumbnailImagePath(String bookThumbnailImagePath) {
		this.bookThumbnailImagePath = bookThumbnailImagePath;
	}

	public int getBookThumbnailImageHeight() {
		return bookThumbnailImageHeight;
	}

	public int getBookThumbnailImageWidth() {
		return bookThumbnailImageWidth;
	}

	public int getTotalLeaf() {
		return totalLeaf;
	}

	public String getBookTitle() {
		return bookTitle;
	}
}
