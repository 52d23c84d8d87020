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

/**
 * This class implements BookManager for internet archive build books
 */
public class ArchiveBookManager extends BookManager
{
	/**
	 * The archive server host and the item directory on it
	 */
	private String  server;
	private String  itemPath;
	
	private String          imageZipFile;
	private String          downloadBookUrl;
	private String          imageFormat;
	private String          bookTitle;
	private String          bookThumbnailImagePath  = null;
	private String          pageUrlPrefix;
	private int             coverLeafNumber;
	private int             titleLeafNumber;
	private int             coverPageHeight;
	private int             coverPageWidth;
	private int             titlePageHeight;
	private int             titlePageWidth;
	private int             bookThumbnailImageHeight    = 0;
	private int             bookThumbnailImageWidth     = 0;
	private int             totalLeaf                   = 0;
	private List            pageHeights;
	private List            pageWidths;
	private List            mappedPageNum;
	private List            leafNumbers;
	private String          pageProgression;
	private String          localBookDir;

	/**
	 * Sends a message to Debug.debugOut, tags the message and sets the debug level to the default.
	 *
	 * @param  message  message to output.
	 * @see    #debugOut(String,int)
	 */
	public static void debugOut(String message)
	{
		debugOut(message, 0);
	}

	/**
	 * Sends a message to Debug.debugOut, tags the message and sets the debug level specified.
	 *
	 * @param  message    message to output.
	 * @param  debugLevel debug level that the outputed message should have.
	 * @see    Debug#debugOut
	 */
	public static void debugOut(String message, int debugLevel)
	{
		Debug.debugOut("SourceMediaItem: " + message, debugLevel);
	}

	
	/**
	 * downloads the book details such as scandata and other files from the internet archive
	 * builds server url using the base url given
	 * @param bookUrl
	 * @return boolean
	 * @exception Exception Thrown if unable to download.
	 */
	private boolean downloadOnlineBookDetails(String bookUrl) throws Exception
	{
		
		String imgZipFile = null, scandataUrl = null;
		try
		{
			// Get book media details fom archive using restFul service and and take all the returned information
			JSONObject bookDetails = getBookMediaDetails(bookUrl);

			String fullBookUrl = null;
			
			// Gather data from the book details, if not, return false
			if (bookDetails.has("metadata")){
				
				String identifier = bookDetails.getJSONObject("metadata").getJSONArray("identifier").getString(0);
				bookTitle = bookDetails.getJSONObject("metadata").getJSONArray("title").getString(0);
				server = bookDetails.getString("server");
				itemPath = bookDetails.getString("dir");
				debugOut("tempDirectory = " + localBookDir + " , identifier = " + identifier);
				
				// The identifier comes from the remote item record and is appended to the local
				// directory, so it must be a single name that stays one level below the parent
				// directory. A value like ".." or "a/b" is rejected before the directory is
				// changed.
				if (!isSingleNameComponent(identifier)) {
					throw new IOException("Invalid book identifier: " + identifier);
				}
				// localBookDir is extended in place, so after a successful call it points at the
				// per-book subdirectory where scandata.xml and later images are written.
				localBookDir = localBookDir.concat(File.separator + identifier);
				
				if(bookDetails.has("files")){
					
					JSONObject keyObj = bookDetails.getJSONObject("files");
					JSONArray keyNames = keyObj.names();
					
					// The fragment and query are stripped so the last path segment is the bare
					// item name. For example ".../stream/abc00xyz#page/n11" gives "abc00xyz",
					// which the file names below are matched against.
					if(bookUrl.indexOf("#") > -1){
						bookUrl = bookUrl.substring(0, bookUrl.indexOf("#"));
					}
					if(bookUrl.indexOf("?") > -1){
						bookUrl = bookUrl.substring(0, bookUrl.indexOf("?"));
					}
					String fileNameFromURL = bookUrl.substring(bookUrl.lastIndexOf("/") + 1);

					double size = 0;
					String metaUrl = null;
					
					// find the proper scandata, jp2.zip files from the details page and use them
					for(int i = keyNames.length(); i > 0 ; i--){
						
						if(keyNames.getString(i-1).indexOf("scandata.") > -1 ){
							// The first scandata entry seen is kept. It is replaced by later ones
							// until the kept name ends with "<item>_scandata.xml"; once that exact
							// match is held, further scandata entries are skipped.
							if(scandataUrl == null){
								scandataUrl = keyNames.getString(i-1);
							}
							else if(scandataUrl.endsWith(fileNameFromURL.concat("_scandata.xml"))){
								continue;
							}
							else{
								scandataUrl = keyNames.getString(i-1);
							}
						}
						else if (keyNames.getString(i-1).indexOf("_jp2.zip") > -1){
							// Only a jp2 archive whose name ends with "<item>_jp2.zip" is taken,
							// and it also sets the image format used later to build page file
							// names.
							if (keyNames.getString(i-1).endsWith(fileNameFromURL.concat("_jp2.zip"))){
								imgZipFile = keyNames.getString(i-1);
								imageFormat = "jp2";
							}
						}
						else if (imgZipFile == null && keyNames.getString(i-1).indexOf("_tif.zip") > -1 ){
							if (keyNames.getString(i-1).endsWith(fileNameFromURL.concat("_tif.zip"))){
								imgZipFile = keyNames.getString(i-1);
								imageFormat = "tif";
							}
						}
						else if(keyNames.getString(i-1).toLowerCase().indexOf(".pdf") > -1){
								
							// A size of 0 marks that no PDF has been picked yet. After that, a PDF
							// replaces the current one only if it is strictly larger, so the
							// largest PDF is kept.
							if(size == 0){
								downloadBookUrl = "http://www.archive.org/download/".concat(identifier).concat(keyNames.getString(i-1));
								size = keyObj.getJSONObject(keyNames.getString(i-1)).getDouble("size");
							}
							else if(keyObj.getJSONObject(keyNames.getString(i-1)).getDouble("size") > size){
								downloadBookUrl = "http://www.archive.org/download/".concat(identifier).concat(keyNames.getString(i-1));
								size = keyObj.getJSONObject(keyNames.getString(i-1)).getDouble("size");
							}
						}
						else if (keyNames.getString(i-1).toLowerCase().endsWith("meta.xml")){
							// meta.xml is fetched from the item's own server and directory, not
							// from the generic download host.
							metaUrl = "http://".concat(bookDetails.getString("server")).concat(bookDetails.getString("dir")).concat(keyNames.getString(i-1));
						}

					}
	
					
					pageUrlPrefix = "http://".concat(server).concat("/BookReader/BookReaderImages.php");
					// This is a server-relative path such as "<dir>/<item>_jp2.zip". getFile and
					// getBookName depend on the part after the last "/" and before the "_jp2" or
					// "_tif" suffix.
					imageZipFile  = bookDetails.getString("dir") + imgZipFile;	//book zip file
					
					fullBookUrl = "http://" + bookDetails.getString("server") + bookDetails.getString("dir") + scandataUrl;
					
					// A scandata entry that is not plain XML (for example a zip) is read through
					// the download host's path into that archive, "scandata.zip/scandata.xml".
					if(scandataUrl.indexOf(".xml") < 0 ){
						scandataUrl = "http://www.archive.org/download/".concat(identifier).concat("/scandata.zip/scandata.xml");
					}
					else{
						scandataUrl = "http://".concat(bookDetails.getString("server")).concat(bookDetails.getString("dir")).concat(scandataUrl);
					}
					debugOut("****".concat(scandataUrl));
					// load meta.xml and download scandata.xml
					loadMetaData(metaUrl);
					DownloadManager.downloadFile(scandataUrl, localBookDir, "scandata.xml");
					return true;
				}
			}
			// This is reached when the record has no "metadata" or no "files" section, which means
			// the book is treated as not existing.
			return false;
		
		}
		catch(Exception e){
			e.printStackTrace();
			debugOut("Error while downloading book details for url - "+bookUrl + "\n" + InsightUtilities.getStackTrace(e));
			throw e;
		}
	}
	
	/**
	 * Returns true if the given name is a single path component
	 * that names an entry directly inside its parent directory.
	 */
	private static boolean isSingleNameComponent(String name)
	{
		// The name is rejected if it is null, empty, "." or "..", or if it contains either slash
		// style, the platform separator, or a NUL character.
		return name != null && name.length() > 0
				&& !name.equals(".") && !name.equals("..")
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& name.indexOf(File.separatorChar) < 0 && name.indexOf('\0') < 0;
	}
	
	/**
	 * This method gets the page tagged with Title and returns the leaf number
	 * this method is required as leaf numbers in archive internet are not sequential
	 *
	 */
	private String findTitleImage(String localBookDir) throws Exception{
		String titleImgLeaf = null;
		
		SAXBuilder  scandatabuilder     = new SAXBuilder();
		scandatabuilder.setValidation(false);
		scandatabuilder.setIgnoringElementContentWhitespace(true);
		// External general and parameter entities are turned off, so parsing the downloaded
		// scandata never makes the parser fetch other resources.
		scandatabuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		scandatabuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		
		try{
			Document    scandataDoc = scandatabuilder.build(new File(localBookDir, "scandata.xml"));
	        Element     rootelemADC = scandataDoc.getRootElement();  //get the document elements
			Namespace   ns          = rootelemADC.getNamespace();	//get the Namspaces
	        
			Element  bookElement = rootelemADC.getChild("bookData", ns);
			int leafTotalCount = Integer.parseInt(bookElement.getChildTextTrim("leafCount", ns));
			
			if(leafTotalCount > 0)
			{
				Element  pageData  = rootelemADC.getChild("pageData", ns);
				Iterator pageNumberChkIter = pageData.getChildren("page", ns).iterator();
				
				// The loop stops at the first Title or Title Page leaf, and also records that
				// leaf's crop box size as the thumbnail size. If no such leaf exists, the method
				// returns null.
				while (pageNumberChkIter.hasNext() && titleImgLeaf==null)
				{
					Element currentPageElement = (Element)pageNumberChkIter.next();
					String leafNumber = currentPageElement.getAttributeValue("leafNum").trim();
					if("Title".equalsIgnoreCase(currentPageElement.getChildTextTrim("pageType", ns)) || "Title Page".equalsIgnoreCase(currentPageElement.getChildTextTrim("pageType", ns))){
						titleImgLeaf = leafNumber;
						bookThumbnailImageHeight = Float.valueOf(currentPageElement.getChild("cropBox", ns).getChildTextTrim("h", ns)).intValue();
						bookThumbnailImageWidth  = Float.valueOf(currentPageElement.getChild("cropBox", ns).getChildTextTrim("w", ns)).intValue();
					}
				}
			}
		}
		catch(NumberFormatException e){
			e.printStackTrace();
			throw e;
		}
		catch (JDOMException e) {
			e.printStackTrace();
			throw e;
		}
		catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		return titleImgLeaf;
	}
	
	
	/**
	 * This method gets the page tagged with Cover and returns the leaf number
	 * this method is required as leaf numbers in archive internet are not sequential
	 *
	 */
	private String findCoverImage(String localBookDir) throws Exception{
		String coverImgLeaf = null;
		
		SAXBuilder  scandatabuilder     = new SAXBuilder();
		scandatabuilder.setValidation(false);
		scandatabuilder.setIgnoringElementContentWhitespace(true);
		scandatabuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		scandatabuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		
		try{
			Document    scandataDoc = scandatabuilder.build(new File(localBookDir, "scandata.xml"));
	        Element     rootelemADC = scandataDoc.getRootElement();  //get the document elements
			Namespace   ns          = rootelemADC.getNamespace();	//get the Namspaces
	        
			Element  bookElement = rootelemADC.getChild("bookData", ns);
			int leafTotalCount = Integer.parseInt(bookElement.getChildTextTrim("leafCount", ns));
			
			if(leafTotalCount > 0)
			{
				Element  pageData  = rootelemADC.getChild("pageData", ns);
				Iterator pageNumberChkIter = pageData.getChildren("page", ns).iterator();
				
				// The loop stops at the first Cover leaf. If no cover exists, the method returns
				// null and the thumbnail size is left unchanged.
				while (pageNumberChkIter.hasNext() && coverImgLeaf==null)
				{
					Element currentPageElement = (Element)pageNumberChkIter.next();
					String leafNumber = currentPageElement.getAttributeValue("leafNum").trim();
					
					if("Cover".equalsIgnoreCase(currentPageElement.getChildTextTrim("pageType", ns))){
						coverImgLeaf = leafNumber;
						bookThumbnailImageHeight = Float.valueOf(currentPageElement.getChild("cropBox", ns).getChildTextTrim("h", ns)).intValue();
						bookThumbnailImageWidth  = Float.valueOf(currentPageElement.getChild("cropBox", ns).getChildTextTrim("w", ns)).intValue();
					}
				}
			}
		}
		catch(NumberFormatException e){
			e.printStackTrace();
			throw e;
		}
		catch (JDOMException e) {
			e.printStackTrace();
			throw e;
		}
		catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		return coverImgLeaf;
	}
	
	/**
	 * This method extracts the given image from each zip file in the directory
	 * it treats a _jp2.zip file as jp2 images, any other zip file as tif images
	 *
	 */
	private boolean extractBookThumbnailImage(String localBookDir, String imageLeafNumber) throws Exception{
		
		
		boolean success = false;
		File bookDir = new File(localBookDir);
		String files[] = bookDir.list();
		String imageFormat = null;
		//check proper zip file based on the imagezip file
		for(int i = files.length; i > 0 ; i--){
			if(files[i - 1].endsWith(".zip")){
				if(files[i - 1].indexOf("_jp2.zip") > -1){
					imageFormat = "jp2";
				}
				else{
					imageFormat = "tif";
				}
				
				// The leaf number is padded to four digits, for example 7 becomes "0007". Longer
				// values keep only their last four digits, so 12345 becomes "2345".
				StringBuffer pageNumber = new StringBuffer("000").append(imageLeafNumber);
				if (pageNumber.length() > 4) {
					pageNumber.delete(0, pageNumber.length()-4);
				}
				pageNumber.append("." + imageFormat);		//0001.jp2
				
				//build zip file name from base URL
				pageNumber.insert(0, files[i - 1].substring(0, files[i - 1].indexOf("_" + imageFormat) + 1 ));
				
 				ZipFileReader zipFile = new ZipFileReader(localBookDir + File.separator + files[i - 1]);
				BufferedInputStream bookInputStream = null;
				FileOutputStream fOut = null;
				BufferedOutputStream bufOut = null;
		 
				try
				{
					//get the corresponding file from zip and write it to temporary zip
					bookInputStream = new BufferedInputStream( zipFile.getInternalFile(files[i - 1].substring(0,files[i - 1].indexOf(".zip")) +  "/" + pageNumber.toString()));
					File outputFile = new File(localBookDir,files[i - 1].substring(0,files[i - 1].indexOf(".zip")) + "." + imageFormat);
					fOut = new FileOutputStream(outputFile);
					bufOut = new BufferedOutputStream(fOut, 1024);
					
					//write the file.
					byte[] readData = new byte[1024];
					int bytesRead = 0;
					while ((bytesRead = bookInputStream.read(readData, 0, 1024)) >= 0){
						 bufOut.write(readData, 0, bytesRead);
				    }
					bufOut.flush();
					bookThumbnailImagePath = outputFile.getPath();
					success = true;
				}
				finally
				{
					if (bookInputStream != null)try { bookInputStream.close();    } catch (Exception eat)  { }
					if (fOut != null)       try { fOut.close();           } catch (Exception eat)  { }
					if (bufOut != null)     try { bufOut.close();         } catch (Exception eat)  { }
					// The source zip is removed once its image has been extracted, even if the
					// extraction failed.
					try{new File(localBookDir , files[i - 1]).delete(); } catch (Exception eat) { }
				}
			}
		}
		return success;
	}
	
	/**
	 * Downloads the full size image for the imageLeafNumber given
	 * from the image url of that leaf into the local book directory
	 */
	public boolean downloadImage(int imageLeafNumber, String toFile) throws Exception
	{
		return downloadImage(imageLeafNumber, 0, toFile);
	}
	
	public boolean downloadImage(int imageLeafNumber, int scale, String toFile ) throws Exception
	{
		try{
			DownloadManager.downloadFile(getImageUrlByLeafNumber(imageLeafNumber, scale), localBookDir, toFile);
			// A successful download also makes this file the thumbnail path.
			bookThumbnailImagePath = localBookDir + File.separator + toFile;
			return true;
		}
		catch(Exception e){
			debugOut("Exception while downloading the image - "+imageLeafNumber + InsightUtilities.getStackTrace(e));
			throw e;
		}
	}
	
	
	/**
	 * Constructs the url based on image leaf number and scale
	 * Return the url for that leaf
	 */
	public String getImageUrlByLeafNumber(int imageLeafNumber, int scale)
	{
		return pageUrlPrefix	+ "?zip=" + imageZipFile 
								+ "&file=" + getFile(imageLeafNumber)
								+ "&scale=" + scale;
	}
	
	/**
	 * Constructs the url based on image leaf number, scale and the all other static parameters
	 * Return the url for that leaf
	 */
	public String getImageUrlByLeafNumber(int imageLeafNumber, int scale, String pageUrlPrefix, String archiveZipFile, String imageFormat)
	{
		// This overload overwrites the instance's prefix, zip and format, which changes every
		// later URL this manager builds.
		this.pageUrlPrefix = pageUrlPrefix;
		this.imageZipFile = archiveZipFile;
		this.imageFormat = imageFormat;
		
		return getImageUrlByLeafNumber(imageLeafNumber, scale);	
	}
	
	
	public static String getBookDetailsUrl(String bookUrl) throws Exception
	{
		//bookUrl look like: http://www.archive.org/stream/cuttingedessat00porur#page/n11
		//bookDetailsURL look like: http://www.archive.org/details/NavalandMilitary_1150
				
		if(bookUrl.indexOf("#") > -1){
			bookUrl = bookUrl.substring(0, bookUrl.indexOf("#"));
		}
		if(bookUrl.indexOf("?") > -1){
			bookUrl = bookUrl.substring(0, bookUrl.indexOf("?"));
		}
		
		// Split bookUrl to get the path to book
		URL url = new URL(bookUrl);
		String bookPath = url.getPath(); //bookPath looks like /stream/cuttingedessat00porur
		int rootPathLength = bookUrl.indexOf(bookPath);
		String rootPath = bookUrl.substring(0, rootPathLength);
		bookUrl = rootPath + bookPath;
		
		//construct list details URL from bookUrl
		StringBuffer bookDetailsURL = new StringBuffer(bookUrl.replaceAll("/stream/", "/details/"));      //replace stream with details
		// 9 is the length of "/details/". The search finds the next "/" after the item name, so
		// only one path level below details is kept.
		int detailsPathEnd = bookDetailsURL.indexOf("/", bookDetailsURL.indexOf("/details/") + 9); //get the path till details/ and only upto one level down
		
		// at this stage, we should have a url that looks like:
		// http://www.archive.org/details/mobylibrary01mobyrich 
		// or
		// http://www.archive.org/details/cuttingedessat00porur
		// (notice the absence of a trailing '/')

		if(detailsPathEnd > -1){
			return bookDetailsURL.substring(0, detailsPathEnd);
		}
		else{
			return bookDetailsURL.toString();
		}
	}
	
	private static JSONObject getBookMediaDetails(String url) throws Exception{
		String bookDetailsUrl = getBookDetailsUrl(url);
		
		if (bookDetailsUrl == null){
			return null;
		}
		// The JSON form of the details page is requested by appending "&output=json" to the
		// details URL.
		String bookDetailsUrlString = new String(bookDetailsUrl) + "&output=json";
		
		// Create a JSONObject for easy access to the book details
		JSONObject bookDetails = new JSONObject(DownloadManager.readBookDetails(bookDetailsUrlString));
		
		return bookDetails;
	}
	
	/**
	 * Constructs the url based on imageLeafNumber calling getImageUrlByLeafNumber(int, int)
	 * with scale 0
	 */
	public String getImageUrl(int imageLeafNumber)
	{
		return getImageUrlByLeafNumber(imageLeafNumber, 0);
	}
	
	/**
	 * returns the file name by leaf number
	 * @param pageNum
	 * @return
	 */
	private String getFile(int pageNum){
		
		String file = "";
		if(pageNum < 0){
			pageNum = 0;
		}

		StringBuffer pageNumberBuffer = new StringBuffer("000").append(pageNum);
		if (pageNumberBuffer.length() > 4) {
			pageNumberBuffer.delete(0, pageNumberBuffer.length()-4);
		}
		
		pageNumberBuffer.append("." + imageFormat);		//0001.jp2
		
		//replace the Files string with the name of the zip file to create the whole path
		String temp = null;
		if (imageZipFile.lastIndexOf("/") > -1){
			//build file name from base URL
			temp = imageZipFile.substring(imageZipFile.lastIndexOf("/") + 1, imageZipFile.lastIndexOf("_" + imageFormat)) ;
		}
		else{
			//build file name from base URL
			temp = imageZipFile.substring(0, imageZipFile.lastIndexOf("_" + imageFormat)) ;
		}
		pageNumberBuffer.insert(0, temp + "_" + imageFormat + "/" + temp + "_" );
		
		file = pageNumberBuffer.toString();
		
		return file;
	}
	
	/**
	 * populates the bookManager with imageURLFormat, downloadURL, pageprogression and all other properties
	 */
	public boolean processArchiveBook(String bookUrl, String localDir, boolean getThumbnail, boolean isOnline) throws Exception{
		
		this.localBookDir = localDir;
		
		
		boolean isBookExists;
		String shortBookUrl;
		String thumbnailPageNum = "1";
		
		// A "$$lunaThumbnail=" suffix selects the thumbnail leaf: "T" means the title leaf, "C"
		// means the cover leaf, and anything else is parsed as a leaf number. Without the suffix,
		// leaf "1" is used.
		int index = bookUrl.lastIndexOf("$$lunaThumbnail=");
		if(index != -1){
			thumbnailPageNum = bookUrl.substring(bookUrl.indexOf("=",index)+1);
			shortBookUrl = bookUrl.substring(0,index);
		}else{
			shortBookUrl = bookUrl;
		}
		
		isBookExists = downloadOnlineBookDetails(shortBookUrl);

		if(isBookExists){
			
			// only do heavy work if you are not using IC
			if(!isOnline){
				extractBookDetails();
				
				if(getThumbnail){
					if(thumbnailPageNum.equals("T")){
						bookThumbnailImageHeight = titlePageHeight;
						bookThumbnailImageWidth = titlePageWidth;
						// The name is the zip's base name up to and including its last "_", plus
						// the leaf number and ".jpg". For "abc_jp2.zip" and leaf 5 this gives
						// "abc_5.jpg".
						bookThumbnailImagePath = imageZipFile.substring(imageZipFile.lastIndexOf("/")+1, imageZipFile.lastIndexOf("_") + 1) + titleLeafNumber + ".jpg";
						return downloadImage(titleLeafNumber, imageZipFile.substring(imageZipFile.lastIndexOf("/")+1, imageZipFile.lastIndexOf("_") + 1) + titleLeafNumber + ".jpg");
					}
					else if(thumbnailPageNum.equals("C")){
						bookThumbnailImageHeight = coverPageHeight;
						bookThumbnailImageWidth = coverPageWidth;
						bookThumbnailImagePath = imageZipFile.substring(imageZipFile.lastIndexOf("/")+1, imageZipFile.lastIndexOf("_") + 1) + coverLeafNumber + ".jpg";
						return downloadImage(coverLeafNumber, imageZipFile.substring(imageZipFile.lastIndexOf("/")+1, imageZipFile.lastIndexOf("_") + 1) + coverLeafNumber + ".jpg");
					}
					else{
						bookThumbnailImagePath = imageZipFile.substring(imageZipFile.lastIndexOf("/")+1, imageZipFile.lastIndexOf("_") + 1) + thumbnailPageNum + ".jpg";
						// A suffix value that is neither T, C nor a number throws
						// NumberFormatException here.
						return downloadImage(Integer.parseInt(thumbnailPageNum), imageZipFile.substring(imageZipFile.lastIndexOf("/")+1, imageZipFile.lastIndexOf("_") + 1) + thumbnailPageNum + ".jpg");
					}
				}
			}
		}else{
			return false;
		}
		// This return is reached in online mode, or when no thumbnail is requested, after the book
		// details have been loaded.
		return true;
	}

	/**
	 * wrapper method for processArchiveBook with getThumbnail param
	 * @param detailUrl
	 * @param localDir
	 * @param getThumbnail
	 * @throws Exception
	 */
	public boolean processArchiveBook(String detailUrl, String localDir, boolean getThumbnail) throws Exception{
		// Asking for a thumbnail always forces the offline path, because only that path parses
		// scandata and fetches an image.
		boolean isOnline = true;
		if(getThumbnail){
			isOnline = false;
		}
		return processArchiveBook(detailUrl, localDir, getThumbnail, isOnline); 
	}
	
	/**
	 * Reads the scandata.xml and populates local variables with corresponding values.
	 * @throws Exception
	 */
	private void extractBookDetails() throws Exception{
			
		SAXBuilder  scandatabuilder     = new SAXBuilder();
		scandatabuilder.setValidation(false);
		scandatabuilder.setIgnoringElementContentWhitespace(true);
		scandatabuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		scandatabuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		
		try{
			Document    scandataDoc = scandatabuilder.build(new File(localBookDir, "scandata.xml"));
	        Element     rootelemADC = scandataDoc.getRootElement();  //get the document elements
			Namespace   ns          = rootelemADC.getNamespace();	//get the Namspaces
			
			//get the leaf count of the book and process only if there are valid number of leafs
			Element  bookElement = rootelemADC.getChild("bookData", ns);
			int leafTotalCount 	 = Integer.parseInt(bookElement.getChildTextTrim("leafCount", ns));
		
			
			if(leafTotalCount > 0)
			{
				Element  pageData  = rootelemADC.getChild("pageData", ns);
				pageHeights 		= new ArrayList(leafTotalCount);
				pageWidths  		= new ArrayList(leafTotalCount);
				mappedPageNum		= new ArrayList(leafTotalCount);
				leafNumbers 		= new ArrayList(leafTotalCount);
				
				Iterator pageNumberChkIter = pageData.getChildren("page", ns).iterator();
				
				// find the leaf number for given pagenumber
				while (pageNumberChkIter.hasNext() )
				{
					Element currentPageElement = (Element)pageNumberChkIter.next();
					
					// Leaves marked addToAccessFormats=false are skipped entirely. totalLeaf and
					// the four lists count only the leaves that are kept.
					if("false".equalsIgnoreCase(currentPageElement.getChildTextTrim("addToAccessFormats", ns))){
						continue;
					}
					
					totalLeaf ++;
					String leafNumber = currentPageElement.getAttributeValue("leafNum").trim();
					// leafNumbers, pageHeights, pageWidths and mappedPageNum are parallel lists,
					// so index i refers to the same leaf in all four.
					leafNumbers.add(leafNumber);
					pageHeights.add(currentPageElement.getChild("cropBox", ns).getChildTextTrim("h", ns));
					pageWidths.add(currentPageElement.getChild("cropBox", ns).getChildTextTrim("w", ns));
					
					if(currentPageElement.getChildTextTrim("pageNumber", ns) != null){
						mappedPageNum.add(currentPageElement.getChildTextTrim("pageNumber", ns));
					}else{
						// An empty string stands in for a leaf with no printed page number, which
						// keeps the parallel lists aligned.
						mappedPageNum.add("");
					}

					// If several leaves carry the same type, later ones overwrite earlier ones, so
					// the last cover and the last title leaf are kept.
					if("cover".equalsIgnoreCase(currentPageElement.getChildTextTrim("pageType", ns))){
						coverLeafNumber = Integer.parseInt(leafNumber);
						coverPageHeight = Float.valueOf(currentPageElement.getChild("cropBox", ns).getChildTextTrim("h", ns)).intValue();
						coverPageWidth  = Float.valueOf(currentPageElement.getChild("cropBox", ns).getChildTextTrim("w", ns)).intValue();
					}
					else if("title".equalsIgnoreCase(currentPageElement.getChildTextTrim("pageType", ns)) || "title Page".equalsIgnoreCase(currentPageElement.getChildTextTrim("pageType", ns))){
						titleLeafNumber = Integer.parseInt(leafNumber);
						titlePageHeight = Float.valueOf(currentPageElement.getChild("cropBox", ns).getChildTextTrim("h", ns)).intValue();
						titlePageWidth  = Float.valueOf(currentPageElement.getChild("cropBox", ns).getChildTextTrim("w", ns)).intValue();
					}
				}
			}
		}
		catch(NumberFormatException e){
			e.printStackTrace();
			throw e;
		}
		catch (JDOMException e) {
			e.printStackTrace();
			throw e;
		}
		catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Reads the meta data and populates local variables with corresponding values.
	 * @param metaDataUrl
	 * @throws Exception
	 */
	private void loadMetaData(String metaDataUrl) throws Exception{
			
		SAXBuilder  metadatabuilder		= new SAXBuilder();
		metadatabuilder.setValidation(false);
		metadatabuilder.setIgnoringElementContentWhitespace(true);
		metadatabuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		metadatabuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		
		try{
			Document    metadataDoc = metadatabuilder.build(metaDataUrl);
			Element     rootelemADC = metadataDoc.getRootElement();  //get the document elements
			Namespace   ns          = rootelemADC.getNamespace();	//get the Namspaces
			
			// The page progression is left unset when meta.xml has no such element, and the
			// properties map then falls back to "lr".
			if(rootelemADC.getChildTextTrim("page-progression", ns) != null){
				pageProgression = rootelemADC.getChildTextTrim("page-progression", ns);
			}
		}
		catch (JDOMException e) {
			e.printStackTrace();
			throw e;
		}
		catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Sets the given page number in the book url
	 */
	public static String setPageInUrl(String detailUrl, int pageNumber) {
		String newUrl      = null;

		if (detailUrl.lastIndexOf("#") < 0 ) {
			// The detailUrl, doesn't finish with #page/nXXX, so append it.
			newUrl = detailUrl.concat("#page/n" + pageNumber);
		}
		else {
			// The detailUrl already points to something, we need to substitute out whatever
			// page we're on for the new one passed in.
			int pageLoc = detailUrl.indexOf("page/", detailUrl.indexOf("#"));
			if (pageLoc > 0) {
				// pageLoc + 6 skips "page/n" plus one digit. For example "#page/n11/mode/2up" with
				// page 5 becomes "#page/n5/mode/2up".
				if (detailUrl.indexOf("/", pageLoc + 6) > -1 )
					newUrl = detailUrl.substring(0, pageLoc)  + "page/n"+ pageNumber
							+ detailUrl.substring(detailUrl.indexOf("/", pageLoc + 6) );
				else
					newUrl = detailUrl.substring(0, pageLoc)  + "page/n"+ pageNumber;
			}
			else {
				// It already is to something but not a page, so append a page to it.
				// We probably don't need to support this case.
				newUrl = detailUrl.concat("/page/n" + pageNumber);
			}
		}
		return newUrl;
	}

	
	/**
	 * returns the bookProperties to be used later by the presentationServer
	 */
	public Map getBookProperties() {
		Map book = new HashMap();
		
		book.put("zip", imageZipFile);
		book.put("imageFormat", imageFormat);
		book.put("title",bookTitle);
		book.put("totalLeafs",String.valueOf(totalLeaf));
		book.put("pageHeights",pageHeights);
		book.put("pageWidths",pageWidths);
		book.put("mappedPage",mappedPageNum);
		book.put("leafNumbers", leafNumbers);
		book.put("server",server);
		book.put("itemPath",itemPath);
		book.put("downloadBookUrl",downloadBookUrl);
		if(pageProgression != null){
			//pageprogression rl-right to left or lr-left to right
			book.put("pageProgression",pageProgression);
		}else{
			book.put("pageProgression","lr");
		}
		book.put("pageUrlPrefix", "http://" + server + "/BookReader/BookReaderImages.php");
		
		// A title leaf number of 0 means no title leaf was found, so no title keys are added to
		// the map.
		if(titleLeafNumber>0){
			book.put("titleLeaf",String.valueOf(titleLeafNumber));
			book.put("titlePageHeight",String.valueOf(titlePageHeight));
			book.put("titlePageWidth",String.valueOf(titlePageWidth));
		}
		// subPrefix is the zip name without its directory and without the "_<format>" suffix. For
		// "dir/abc_jp2.zip" it is "abc".
		book.put("subPrefix", imageZipFile.substring(imageZipFile.lastIndexOf("/") + 1, imageZipFile.lastIndexOf("_" + imageFormat)) );
				
		return book;
	}
	
	/**
	 * set the bookProperties in the bookManager to be used later by the presentationServer
	 */
	public Map setBookProperties() {
		Map book = new HashMap();
		
		book.put("zip", imageZipFile);
		book.put("imageFormat", imageFormat);
		book.put("title",bookTitle);
		book.put("totalLeafs",String.valueOf(totalLeaf));
		book.put("pageHeights",pageHeights);
		book.put("pageWidths",pageWidths);
		book.put("mappedPage",mappedPageNum);
		book.put("leafNumbers", leafNumbers);
		book.put("server",server);
	
		// Unlike getBookProperties, this map keeps the stored prefix and has no itemPath,
		// downloadBookUrl or pageProgression entries.
		book.put("pageUrlPrefix", pageUrlPrefix);
		
		if(titleLeafNumber>0){
			book.put("titleLeaf",String.valueOf(titleLeafNumber));
			book.put("titlePageHeight",String.valueOf(titlePageHeight));
			book.put("titlePageWidth",String.valueOf(titlePageWidth));
		}
		book.put("subPrefix", imageZipFile.substring(imageZipFile.lastIndexOf("/") + 1, imageZipFile.lastIndexOf("_" + imageFormat)) );
				
		return book;
	}
	
	private static String getBookDownloadUrl(String remoteBookUrl, String fileExtension, boolean getLargest)
	{
		try
		{
			JSONObject bookDetails = getBookMediaDetails(remoteBookUrl);
			String downloadableUrl = null;
			// Any failure, including a missing details record, leads to null being returned
			// through the catch below.
			if (bookDetails.has("metadata") && bookDetails.has("files")){
				String identifier = bookDetails.getJSONObject("metadata").getJSONArray("identifier").getString(0);
				
				JSONObject keyList = bookDetails.getJSONObject("files");
				JSONArray keyNames = keyList.names();
				double size = 0;
				for(int i = keyNames.length(); i > 0 ; i--){
					if (keyNames.getString(i-1).toLowerCase().indexOf("." + fileExtension) > -1){
						// The first file whose name contains the extension is always taken. After
						// that, a file replaces it only if it is strictly larger (when getLargest
						// is true) or strictly smaller (when it is false).
						if(size == 0){
							downloadableUrl = "http://www.archive.org/download/".concat(identifier).concat(keyNames.getString(i-1));
							size = keyList.getJSONObject(keyNames.getString(i-1)).getDouble("size");
						}
						else if (getLargest) {
							if(keyList.getJSONObject(keyNames.getString(i-1)).getDouble("size") > size){
								downloadableUrl = "http://www.archive.org/download/".concat(identifier).concat(keyNames.getString(i-1));
								size = keyList.getJSONObject(keyNames.getString(i-1)).getDouble("size");
							}
						}
						else {
							if(keyList.getJSONObject(keyNames.getString(i-1)).getDouble("size") < size){
								downloadableUrl = "http://www.archive.org/download/".concat(identifier).concat(keyNames.getString(i-1));
								size = keyList.getJSONObject(keyNames.getString(i-1)).getDouble("size");
							}
						}
					}
				}
			}

			return downloadableUrl;
		}
		catch(Exception e)
		{
		}
		return null;
	}
	
	public static String constructBookTextURL(String remoteBookUrl){
		return getBookDownloadUrl(remoteBookUrl,"txt", false);
	}
	
	public static String constructBookPdfURL(String remoteBookUrl){
		return getBookDownloadUrl(remoteBookUrl,"pdf", false);
	}

	public static String constructBookTextURL(String remoteBookUrl, boolean getLargest){
		return getBookDownloadUrl(remoteBookUrl,"txt", getLargest);
	}
	
	public static String constructBookPdfURL(String remoteBookUrl, boolean getLargest){
		return getBookDownloadUrl(remoteBookUrl,"pdf", getLargest);
	}
	
	public String getBookName(){
		if (imageZipFile != null){
			// The book name is the zip's file name up to its last "_". For "dir/abc_jp2.zip" it is
			// "abc".
			return imageZipFile.substring(imageZipFile.lastIndexOf("/")+1, imageZipFile.lastIndexOf("_") );
		}else{
			return null;
		}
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
