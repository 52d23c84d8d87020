/*
 * Loads the description of an online scanned book and keeps what is needed to show its pages.
 * processArchiveBook is the entry point: it stores the working directory and calls
 * downloadOnlineBookDetails, which reads the item's JSON file list, picks the scandata, page-image
 * zip, PDF and meta files, and saves scandata.xml under a per-identifier subdirectory. Unless the
 * call is lazy, extractBookDetails then parses that XML into parallel per-page lists and
 * cover/title data, and downloadImage fetches one page image as a thumbnail. Page-image URLs need
 * the shared fields imageZipFile, imageFormat and pageUrlPrefix, so they work only after the
 * details are loaded or after the five-argument getImageUrlByLeafNumber sets them. Static helpers
 * build details URLs, page fragments and text/PDF download links.
 */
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
 * Keeps per-book state between calls; totalLeaf only grows, so it counts pages across every
 * extractBookDetails call on the same instance.
 */
public class ArchiveBookManager extends BookManager
{
	/**
	 * Thumbnail path and size are written by findTitleImage, findCoverImage,
	 * extractBookThumbnailImage, downloadImage and the T/C branches of processArchiveBook; the
	 * last writer wins.
	 */
	private String bookThumbnailImagePath = null;
	private int bookThumbnailImageHeight = 0;
	private int bookThumbnailImageWidth = 0;
	private String server;
	private String itemPath;
	private String imageZipFile;
	private String downloadBookUrl;
	private String imageFormat;
	private String bookTitle;
	private String pageUrlPrefix;
	private int coverLeafNumber;
	private int coverPageHeight;
	private int coverPageWidth;
	private int titleLeafNumber;
	private int titlePageHeight;
	private int titlePageWidth;
	private int totalLeaf = 0;
	/**
	 * The four lists are filled together, one entry per page kept by extractBookDetails, so the
	 * same index refers to the same page in each; they stay null until that method finds a
	 * positive leafCount.
	 */
	private List pageHeights;
	private List pageWidths;
	private List mappedPageNum;
	private List leafNumbers;
	/**
	 * Stays null unless the meta XML has a page-progression element; getBookProperties then
	 * reports "lr".
	 */
	private String pageProgression;
	/**
	 * Set by processArchiveBook, then extended with the item identifier by
	 * downloadOnlineBookDetails; every scandata and image file is read from or written to this
	 * directory.
	 */
	private String localBookDir;

	public static void debugOut(String debugString)
	{
		debugOut(debugString, 0);
	}

	/**
	 * Prefixes the message and passes it to Debug with the given verbosity; the one-argument form
	 * uses level 0.
	 */
	public static void debugOut(String debugString, int verboseLevel)
	{
		Debug.debugOut("SourceMediaItem: "+debugString, verboseLevel);
	}

	/**
	 * Returns false when the JSON has no "metadata" or "files" entry, throws IOException for an
	 * identifier that is not a single directory name, and rethrows any other failure after logging
	 * it. On success it has set title, server, item path, image zip, format, page URL prefix, PDF
	 * URL and page progression, and has written scandata.xml into the item directory.
	 */
	private boolean downloadOnlineBookDetails(String bookUrl)throws Exception
	{
		String scandataFileName = null;
		String imageZipFileName = null;

		try
		{
			JSONObject obj = getBookMediaDetails(bookUrl);
			String scandataFilePath = null;
			String identifier = null;

			if(!obj.has("metadata"))
				return false;

			// Identifier and title are the first entries of their metadata arrays.
			identifier = obj.getJSONObject("metadata").getJSONArray("identifier").getString(0);
			bookTitle=obj.getJSONObject("metadata").getJSONArray("title").getString(0);
			this.server = obj.getString("server");
			this.itemPath = obj.getString("dir");	
			debugOut("tempDirectory = "+localBookDir+" , identifier = "+identifier);

			// The identifier becomes a directory name below, so it is checked before being joined
			// to the path.
			if(!isPlainDirectoryName(identifier))
				throw new IOException("Invalid book identifier - "+identifier);

			/* Adding identifier to local book directory */
			localBookDir = localBookDir.concat(File.separator+identifier);	
			
			if(!obj.has("files"))
    			return false;

    		JSONObject filesObject = obj.getJSONObject("files");
    		JSONArray fileNames = filesObject.names();

    		if(bookUrl.indexOf("#")>-1)
    			bookUrl = bookUrl.substring(0,bookUrl.indexOf("#"));

    		if(bookUrl.indexOf("?")>-1)
    			bookUrl = bookUrl.substring(0,bookUrl.indexOf("?"));

    		String subPrefix = bookUrl.substring(bookUrl.lastIndexOf("/")+1);
    		double fileSize = 0.0;
    		String metaDataFileUrl = null;

    		// Names are visited from last to first, and each name is handled by the first branch
    		// whose test it meets.
    		for (int i=fileNames.length(); i>0;i--)
    		{
    			if(fileNames.getString(i - 1).indexOf("scandata.")>-1)
    			{
    				// The first scandata name found is kept only if it ends with
    				// "<subPrefix>_scandata.xml"; otherwise the next one seen replaces it, so a
    				// matching name sticks once found and, failing that, the earliest name in the
    				// list wins.
    				if(scandataFileName == null)
    					scandataFileName = fileNames.getString(i - 1);
    				else if(!scandataFileName.endsWith(subPrefix.concat("_scandata.xml")))
    					scandataFileName = fileNames.getString(i - 1);
    			}
    			else if (fileNames.getString(i - 1).indexOf("_jp2.zip") > -1)
    			{
    				// A jp2 zip is taken even if a tif zip was already chosen, so jp2 wins over
    				// tif for the item's own prefix.
    				if(fileNames.getString(i - 1).endsWith(subPrefix.concat("_jp2.zip")))
    				{
    					imageZipFileName = fileNames.getString(i - 1);
    					imageFormat = "jp2";
    				}
    			}
    			else if (imageZipFileName == null && fileNames.getString(i - 1).indexOf("_tif.zip") > -1)
    			{
    				if(fileNames.getString(i - 1).endsWith(subPrefix.concat("_tif.zip")))
    				{
    					imageZipFileName = fileNames.getString(i - 1);
    					imageFormat = "tif";
    				}
    			}
    			else if(fileNames.getString(i - 1).toLowerCase().indexOf(".pdf")>-1)
    			{
    				// The first PDF sets the size baseline; a later PDF replaces it only when
    				// larger, so the largest PDF is kept.
    				if(fileSize == 0.0)
    				{
	    				downloadBookUrl = "http://www.archive.org/download/"+identifier+fileNames.getString(i-1);
    					fileSize = filesObject.getJSONObject(fileNames.getString(i-1)).getDouble("size");
    				}
    				else if(filesObject.getJSONObject(fileNames.getString(i-1)).getDouble("size") > fileSize)
    				{
	    				downloadBookUrl = "http://www.archive.org/download/"+identifier+fileNames.getString(i-1);
    					fileSize = filesObject.getJSONObject(fileNames.getString(i-1)).getDouble("size");
    				}
    			}
    			else if(fileNames.getString(i - 1).toLowerCase().endsWith("meta.xml"))
    			{
    				metaDataFileUrl = "http://"+obj.getString("server")+obj.getString("dir")+fileNames.getString(i-1);
    			}
    		}

    		// Page images are requested from this script on the item's own server.
    		pageUrlPrefix = "http://"+server+"/BookReader/BookReaderImages.php";
    		// getFile, getBookName and the property maps later cut the base name out of this path
    		// by its last "/" and "_<format>".
    		imageZipFile = obj.getString("dir")+imageZipFileName;
    		scandataFilePath = "http://"+obj.getString("server")+obj.getString("dir")+scandataFileName;

    		// A scandata name without ".xml" (for example a zip) is replaced by the scandata.xml
    		// entry inside scandata.zip on the download host.
    		if(scandataFileName.indexOf(".xml")<0)
    			scandataFilePath = "http://www.archive.org/download/"+identifier+"/scandata.zip/scandata.xml";
    		else
    			scandataFilePath = "http://"+obj.getString("server")+obj.getString("dir")+scandataFileName;

    		debugOut("****"+scandataFilePath);    			
    			
    		loadMetaData(metaDataFileUrl);
    		
    		// Saved under the fixed name scandata.xml, which findTitleImage, findCoverImage and
    		// extractBookDetails expect.
    		DownloadManager.downloadFile(scandataFilePath, localBookDir, "scandata.xml");

			return true;
		}
		catch(Exception ex)
		{
			// The exception is logged twice and rethrown unchanged so callers still see the
			// original cause.
			ex.printStackTrace();
			debugOut("Error while downloading book details for url - "+bookUrl+"\n"+InsightUtilities.getStackTrace(ex));
			throw ex;
		}
		
	}

	/**
	 * Accepts only a single path component: null, ".", "..", and names containing '/', '\\', the
	 * platform separator or NUL are rejected; "abc123" passes, "a/b" fails.
	 */
	private static boolean isPlainDirectoryName(String name)
	{
		if(name == null || name.equals(".") || name.equals(".."))
			return false;
		return name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf(File.separatorChar) < 0 && name.indexOf('\0') < 0;
	}

	/**
	 * Returns the leafNum of the first page whose pageType is "Title" or "Title Page" (any case),
	 * and stores that page's cropBox size as the thumbnail size; returns null when leafCount is
	 * not positive or no page matches.
	 */
	private String findTitleImage(String tempDirectory)throws Exception
	{
		String titlePage = null;
		SAXBuilder builder = new SAXBuilder();
		builder.setValidation(false);
		builder.setIgnoringElementContentWhitespace(true);
		// do not resolve external entities or DTDs
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

		try
		{
			Document doc = builder.build(new File(tempDirectory,"scandata.xml"));
			Element rootElement = doc.getRootElement();
			Namespace ns = rootElement.getNamespace();
			Element bookData = rootElement.getChild("bookData",ns);
			// leafCount must parse as an int; a bad value raises NumberFormatException, which is
			// logged and rethrown below.
			int totalLeafs = Integer.parseInt(bookData.getChildTextTrim("leafCount",ns));

			if (totalLeafs > 0)
			{
				Element pageData = rootElement.getChild("pageData",ns);
				List children = pageData.getChildren("page",ns);
				Iterator childrenIterator = children.iterator();
				// The titlePage check stops the scan at the first match.
				while(childrenIterator.hasNext() && titlePage == null)
				{
					Element child = (Element)childrenIterator.next();
					String leafNum = child.getAttributeValue("leafNum").trim();
					if ("Title".equalsIgnoreCase(child.getChildTextTrim("pageType",ns)) || "Title Page".equalsIgnoreCase(child.getChildTextTrim("pageType",ns)))
					{
						titlePage = leafNum;
						// Crop sizes are parsed as float and truncated, so "1234.7" becomes 1234.
						bookThumbnailImageHeight = Float.valueOf(child.getChild("cropBox",ns).getChildTextTrim("h",ns)).intValue();
						bookThumbnailImageWidth = Float.valueOf(child.getChild("cropBox",ns).getChildTextTrim("w",ns)).intValue();
					}
				}
			}

			return titlePage;
		}
		catch(NumberFormatException ne)
		{
			ne.printStackTrace();
			throw ne;
		}
		catch(JDOMException ex)
		{
			ex.printStackTrace();
			throw ex;
		}
		catch(IOException ex)
		{
			ex.printStackTrace();
			throw ex;
		}
		
	}

	/**
	 * Same scan as findTitleImage but matches pageType "Cover"; the first cover page wins and its
	 * crop size becomes the thumbnail size.
	 */
	private String findCoverImage(String tempDirectory)throws Exception
	{
		String coverPage = null;
		SAXBuilder builder = new SAXBuilder();
		builder.setValidation(false);
		builder.setIgnoringElementContentWhitespace(true);
		// do not resolve external entities or DTDs
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

		try
		{
			Document doc = builder.build(new File(tempDirectory,"scandata.xml"));
			Element rootElement = doc.getRootElement();
			Namespace ns = rootElement.getNamespace();
			Element bookData = rootElement.getChild("bookData",ns);
			int totalLeafs = Integer.parseInt(bookData.getChildTextTrim("leafCount",ns));

			if (totalLeafs > 0)
			{
				Element pageData = rootElement.getChild("pageData",ns);
				List children = pageData.getChildren("page",ns);
				Iterator childrenIterator = children.iterator();
				while(childrenIterator.hasNext() && coverPage == null)
				{
					Element child = (Element)childrenIterator.next();
					String leafNum = child.getAttributeValue("leafNum").trim();
					if ("Cover".equalsIgnoreCase(child.getChildTextTrim("pageType",ns)))
					{
						coverPage = leafNum;
						bookThumbnailImageHeight = Float.valueOf(child.getChild("cropBox",ns).getChildTextTrim("h",ns)).intValue();
						bookThumbnailImageWidth = Float.valueOf(child.getChild("cropBox",ns).getChildTextTrim("w",ns)).intValue();						
					}
				}
			}

			return coverPage;
		}
		catch(NumberFormatException ne)
		{
			ne.printStackTrace();
			throw ne;
		}
		catch(JDOMException ex)
		{
			ex.printStackTrace();
			throw ex;
		}
		catch(IOException ex)
		{
			ex.printStackTrace();
			throw ex;
		}
		
	}

	/**
	 * For every zip in the directory, copies one page image out of it to "<zip name without
	 * .zip>.<format>" and deletes the zip afterwards, whether or not the copy worked. Returns true
	 * if at least one copy succeeded; an error opening the entry propagates after the cleanup.
	 */
	private boolean extractBookThumbnailImage(String tempDirectory, String titlePageNumber) throws Exception
	{
			String[] fileNames;
			ZipFileReader zipReader;
			BufferedInputStream iStream = null;
			FileOutputStream  fos = null;
			BufferedOutputStream  bos = null;
			boolean isSuccessful = false;

			File bookDir = new File(tempDirectory);
			fileNames = bookDir.list();
			String imageFormat = null;

			for (int i = fileNames.length; i > 0; i--)
			{
				if (fileNames[i - 1].endsWith(".zip"))
				{
					// Any zip whose name lacks "_jp2.zip" is treated as tif.
					if (fileNames[i - 1].indexOf("_jp2.zip") > -1)
						imageFormat = "jp2";
					else
						imageFormat = "tif";

					// Pads to four digits by keeping the last four characters: "7" gives "0007",
					// "123" gives "0123", and "12345" gives "2345".
					StringBuffer titlePage = new StringBuffer("000");
					titlePage.append(titlePageNumber);
					if(titlePage.length()>4)
					{
						int numberOfZeroesToTrim = titlePage.length()-4;
						titlePage.delete(0,numberOfZeroesToTrim);
					}

					titlePage.append("."+imageFormat);
					// Prepends the zip name up to and including the "_" before the format, so
					// "abc_jp2.zip" and leaf 7 give "abc_0007.jp2".
					titlePage.insert(0,fileNames[i - 1].substring(0,fileNames[i-1].indexOf("_"+imageFormat)+1));

					zipReader = new ZipFileReader(tempDirectory+File.separator+fileNames[i - 1]);

					try
					{
						// The entry is looked up inside a folder named after the zip, e.g.
						// "abc_jp2/abc_0007.jp2".
						iStream = new BufferedInputStream(zipReader.getInternalFile(fileNames[i - 1].substring(0, fileNames[i - 1].indexOf(".zip"))+"/"+titlePage));

						File titleImage = new File(tempDirectory,fileNames[i - 1].substring(0, fileNames[i - 1].indexOf(".zip"))+"."+imageFormat);
						fos = new FileOutputStream(titleImage);
						bos = new BufferedOutputStream(fos, 1024);
						byte[] data = new byte[1024];

						// Copies in 1024-byte blocks until read returns -1.
						for (int j; (j = iStream.read(data,0,1024)) >= 0; )
						  bos.write(data,0,j);           
						bos.flush();
						// If file is returned, set result to complete
						bookThumbnailImagePath = titleImage.getPath();
						isSuccessful = true;
					}
					finally
					{
						if(iStream!=null)
						{
							try
							{
								iStream.close();
							}
							catch(Exception e){}
						}
						// close the file streams
						if (fos != null)
						{
							try
							{
								fos.close();
							}
							catch (Exception e){}
						}

						if (bos != null)
						{
							try
							{
								bos.close();
							}
							catch (Exception e){}
						}

						// delete the processed zip file
						try
						{
							File scandataZip = new File(tempDirectory, fileNames[i - 1]);
							scandataZip.delete();
						}
						catch(Exception e){}
					}
				}
			}
			
			return isSuccessful;
	}

	public boolean downloadImage(int leafNumber, String destnFileName) throws Exception
	{
		return downloadImage(leafNumber, 0, destnFileName);
	}

	/**
	 * Fetches the page image for a leaf into the item directory under the given name and records
	 * that path as the thumbnail; failures are logged and rethrown. Needs pageUrlPrefix,
	 * imageZipFile and imageFormat to be set first.
	 */
	public boolean downloadImage(int leafNumber, int scale, String destnFileName) throws Exception
    {
		try
		{
    		DownloadManager.downloadFile(getImageUrlByLeafNumber(leafNumber, scale), localBookDir, destnFileName);
    		bookThumbnailImagePath = localBookDir + File.separator + destnFileName;
    		return true;
		}
		catch(Exception ex)
		{
			debugOut("Exception while downloading the image - "+leafNumber+InsightUtilities.getStackTrace(ex));
			throw ex;
		}
    }

	public String getImageUrlByLeafNumber(int leafNumber, int scale)
	{
		return pageUrlPrefix+"?zip="+imageZipFile+"&file="+getFile(leafNumber)+"&scale="+scale;
	}

	/**
	 * Overwrites the instance's prefix, zip and format, so later calls without these arguments
	 * reuse them.
	 */
	public String getImageUrlByLeafNumber(int leafNumber, int scale, String pageUrlPrefix, String imageZipFile, String imageFormat)
	{
		this.pageUrlPrefix = pageUrlPrefix;
		this.imageZipFile = imageZipFile;
		this.imageFormat = imageFormat;

		return getImageUrlByLeafNumber(leafNumber, scale);
	}

	public static String getBookDetailsUrl(String bookUrl) throws Exception
	{
		if(bookUrl.indexOf("#")>-1)
			bookUrl = bookUrl.substring(0,bookUrl.indexOf("#"));

		if(bookUrl.indexOf("?")>-1)
			bookUrl = bookUrl.substring(0,bookUrl.indexOf("?"));

		String bookPath = new URL(bookUrl).getPath();
		// The text before the first occurrence of the path keeps scheme, host and any port.
		bookPath = bookUrl.substring(0,bookUrl.indexOf(bookPath)) + bookPath;

		StringBuffer bookDetailsUrl = new StringBuffer(bookPath.replaceAll("/stream/","/details/"));

		// 9 is the length of "/details/". Without that segment indexOf gives -1, the search starts
		// at index 8, and the result is cut at the first "/" after it.
		int truncateIndex = bookDetailsUrl.indexOf("/",bookDetailsUrl.indexOf("/details/")+9);
		if(truncateIndex>-1)
			return bookDetailsUrl.substring(0,truncateIndex);
		else
			return bookDetailsUrl.toString();
	}

	private static JSONObject getBookMediaDetails(String bookUrl) throws Exception
	{
		String bookDetailsUrl = getBookDetailsUrl(bookUrl);
		if(bookDetailsUrl==null)
			return null;

		// Asks for the JSON form of the details page through DownloadManager and parses it.
		return new JSONObject(DownloadManager.readBookDetails(bookDetailsUrl+"&output=json"));
	}

	public String getImageUrl(int leafNumber)
    {
		return getImageUrlByLeafNumber(leafNumber, 0);
    }

	/**
	 * Builds the in-zip page path "<base>_<fmt>/<base>_<NNNN>.<fmt>", where base is the zip file
	 * name before "_<fmt>" and the leaf is padded as in extractBookThumbnailImage; negative leaves
	 * are treated as 0. imageZipFile must contain "_" plus the format.
	 */
	private String getFile(int leafNumber)
	{
		if(leafNumber<0)
			leafNumber=0;

		StringBuffer pageFile = new StringBuffer("000");
		pageFile.append(leafNumber);
		if(pageFile.length()>4)
		{
			int numberOfZeroesToTrim = pageFile.length()-4;
			pageFile.delete(0,numberOfZeroesToTrim);
		}
		pageFile.append("."+imageFormat);

		String tempPrefix = null;

		if (imageZipFile.lastIndexOf("/")>-1)
			tempPrefix = imageZipFile.substring(imageZipFile.lastIndexOf("/")+1,imageZipFile.lastIndexOf("_"+imageFormat));
		else
			tempPrefix = imageZipFile.substring(0,imageZipFile.lastIndexOf("_"+imageFormat));

		pageFile.insert(0,tempPrefix+"_"+imageFormat+"/"+tempPrefix+"_");
		return pageFile.toString();
	}

	/**
	 * Splits an optional "$$lunaThumbnail=" suffix off the URL: "T" means title page, "C" cover
	 * page, anything else a leaf number, defaulting to "1". A lazy call stops once the details and
	 * scandata.xml are downloaded; otherwise pages are parsed and, when asked, the thumbnail is
	 * fetched. Returns false when the JSON lacks metadata or files.
	 */
	public boolean processArchiveBook(String bookUrl, String tempDirectory, boolean downloadBookThumbnail, boolean isLazyProcess) throws Exception
	{	
		this.localBookDir = tempDirectory;

		int thumbnailParamIndex = bookUrl.lastIndexOf("$$lunaThumbnail=");
		String thumbnailPage = "1";
		if(thumbnailParamIndex!=-1)
		{
			thumbnailPage = bookUrl.substring(bookUrl.indexOf("=",thumbnailParamIndex)+1);
			bookUrl = bookUrl.substring(0,thumbnailParamIndex);
		}

		if(!downloadOnlineBookDetails(bookUrl))
			return false;
			
		if(!isLazyProcess)
		{
			// Must run before the T and C branches, which read the title and cover leaf and size
			// it fills; if scandata has no such page they stay 0 and leaf 0 is requested.
			extractBookDetails();
	
			if(downloadBookThumbnail)
			{
					if(thumbnailPage.equals("T"))
					{
						bookThumbnailImageHeight = titlePageHeight;
						bookThumbnailImageWidth = titlePageWidth;
						// The name is the zip base up to its last "_" plus the leaf and ".jpg",
						// e.g. "abc_" and leaf 7 give "abc_7.jpg"; downloadImage then replaces
						// this path with the full local path.
						bookThumbnailImagePath = imageZipFile.substring(imageZipFile.lastIndexOf("/")+1,imageZipFile.lastIndexOf("_")+1)+ titleLeafNumber +".jpg"; 
						return downloadImage(titleLeafNumber, imageZipFile.substring(imageZipFile.lastIndexOf("/")+1,imageZipFile.lastIndexOf("_")+1) + titleLeafNumber +".jpg");
					}
					else if (thumbnailPage.equals("C"))
					{
						bookThumbnailImageHeight = coverPageHeight;
						bookThumbnailImageWidth = coverPageWidth;
						bookThumbnailImagePath = imageZipFile.substring(imageZipFile.lastIndexOf("/")+1,imageZipFile.lastIndexOf("_")+1)+ coverLeafNumber +".jpg";
						return downloadImage(coverLeafNumber, imageZipFile.substring(imageZipFile.lastIndexOf("/")+1,imageZipFile.lastIndexOf("_")+1) + coverLeafNumber +".jpg");
					}
					else
					{
						bookThumbnailImagePath = imageZipFile.substring(imageZipFile.lastIndexOf("/")+1,imageZipFile.lastIndexOf("_")+1)+ thumbnailPage +".jpg";
						
						// A value other than T or C that is not an integer throws
						// NumberFormatException here.
						return downloadImage(Integer.parseInt(thumbnailPage), imageZipFile.substring(imageZipFile.lastIndexOf("/")+1,imageZipFile.lastIndexOf("_")+1) + thumbnailPage +".jpg");
					}
					
			}	
		}
		
		return true;
	}

	/**
	 * Lazy exactly when no thumbnail is wanted.
	 */
	public boolean processArchiveBook(String bookUrl, String tempDirectory, boolean downloadBookThumbnail) throws Exception
	{	
		boolean isLazyProcess = true;
		if(downloadBookThumbnail)
			isLazyProcess =false;
			
		return processArchiveBook(bookUrl, tempDirectory, downloadBookThumbnail, isLazyProcess);	
	}

	/**
	 * Reads the item's scandata.xml and, for every page not marked addToAccessFormats "false",
	 * appends leaf number, crop height and width (as strings) and page number (or "") to the
	 * parallel lists and counts it in totalLeaf. It also records the leaf and truncated size of
	 * cover and title pages.
	 */
	private void extractBookDetails()throws Exception
	{
		SAXBuilder builder = new SAXBuilder();
		builder.setValidation(false);
		builder.setIgnoringElementContentWhitespace(true);
		// do not resolve external entities or DTDs
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

		try
		{
			Document doc = builder.build(new File(localBookDir,"scandata.xml"));
			Element rootElement = doc.getRootElement();
			Namespace ns = rootElement.getNamespace();
			Element bookData = rootElement.getChild("bookData",ns);
			int totalRawLeafs = Integer.parseInt(bookData.getChildTextTrim("leafCount",ns));

			if (totalRawLeafs > 0)
			{
				Element pageData = rootElement.getChild("pageData",ns);
				pageHeights = new ArrayList(totalRawLeafs);
				pageWidths = new ArrayList(totalRawLeafs);
				mappedPageNum = new ArrayList(totalRawLeafs);
				leafNumbers = new ArrayList(totalRawLeafs);

				List children = pageData.getChildren("page",ns);
				Iterator childrenIterator = children.iterator();

				while(childrenIterator.hasNext())
				{
					Element child = (Element)childrenIterator.next();

					// equalsIgnoreCase with null is false, so a page without this element is kept.
					if(!"false".equalsIgnoreCase(child.getChildTextTrim("addToAccessFormats",ns)))
					{
						totalLeaf++;
						String leafNum = child.getAttributeValue("leafNum").trim();
						leafNumbers.add(leafNum);
						pageHeights.add(child.getChild("cropBox",ns).getChildTextTrim("h",ns));
						pageWidths.add(child.getChild("cropBox",ns).getChildTextTrim("w",ns));
						if(child.getChildTextTrim("pageNumber",ns)!=null)
							mappedPageNum.add(child.getChildTextTrim("pageNumber",ns));
						else
							mappedPageNum.add("");

						// The scan does not stop on a match, so a later cover or title page
						// overwrites earlier values.
						if ("cover".equalsIgnoreCase(child.getChildTextTrim("pageType",ns)))
							{
								coverLeafNumber = Integer.parseInt(leafNum);
								coverPageHeight = Float.valueOf(child.getChild("cropBox",ns).getChildTextTrim("h",ns)).intValue();
								coverPageWidth = Float.valueOf(child.getChild("cropBox",ns).getChildTextTrim("w",ns)).intValue();
							}
						else if ("title".equalsIgnoreCase(child.getChildTextTrim("pageType",ns)) || "title Page".equalsIgnoreCase(child.getChildTextTrim("pageType",ns)))
							{
								titleLeafNumber = Integer.parseInt(leafNum);
								titlePageHeight = Float.valueOf(child.getChild("cropBox",ns).getChildTextTrim("h",ns)).intValue();
								titlePageWidth = Float.valueOf(child.getChild("cropBox",ns).getChildTextTrim("w",ns)).intValue();
							}
					}
				}
			}
		}
		catch(NumberFormatException ne)
		{
			ne.printStackTrace();
			throw ne;
		}
		catch(JDOMException ex)
		{
			ex.printStackTrace();
			throw ex;
		}
		catch(IOException ex)
		{
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * Parses the meta XML straight from its URL and copies page-progression when present;
	 * otherwise any earlier value stays.
	 */
	private void loadMetaData(String metaDataUrl)throws Exception	
	{
		
		SAXBuilder builder = new SAXBuilder();
		builder.setValidation(false);
		builder.setIgnoringElementContentWhitespace(true);
		// do not resolve external entities or DTDs
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

		try
		{
			Document doc = builder.build(metaDataUrl);
			Element metaData = doc.getRootElement();
			Namespace ns = metaData.getNamespace();
			if(metaData.getChildTextTrim("page-progression",ns)!=null)
				pageProgression = metaData.getChildTextTrim("page-progression",ns);
		}
		catch(JDOMException ex)
		{
			ex.printStackTrace();
			throw ex;
		}
		catch(IOException ex)
		{
			ex.printStackTrace();
			throw ex;
		}		
	}

	/**
	 * Sets the "page/n<number>" part of the fragment: "u" gives "u#page/n5", "u#page/n3/mode/2up"
	 * gives "u#page/n5/mode/2up", and "u#mode/2up" gives "u#mode/2up/page/n5".
	 */
	public static String setPageInUrl(String bookUrl, int pageNumber)
	{
		if(bookUrl.lastIndexOf("#")<0)
			return bookUrl.concat("#page/n"+pageNumber);

		int pageIndex = bookUrl.indexOf("page/",bookUrl.indexOf("#"));

		if(pageIndex>0)
		{
			// Starting at pageIndex+6 skips "page/" and the first character after it, so the
			// following "/" marks the end of the old page token.
			if(bookUrl.indexOf("/",pageIndex+6)>-1)
				return bookUrl.substring(0,pageIndex)+"page/n"+pageNumber+bookUrl.substring(bookUrl.indexOf("/",pageIndex+6));
			else
				return bookUrl.substring(0,pageIndex)+"page/n"+pageNumber;
		}
		else
			return bookUrl.concat("/page/n"+pageNumber);
	}

	/**
	 * Returns a new map of the loaded details; the page lists are the instance's own list objects.
	 * pageUrlPrefix is rebuilt from server, title entries appear only for a positive title leaf,
	 * and imageZipFile must be set for the subPrefix substring.
	 */
	public Map getBookProperties()
	{
		Map bookProperties = new HashMap();
		bookProperties.put("zip",imageZipFile);
		bookProperties.put("imageFormat",imageFormat);
		bookProperties.put("title",bookTitle);
		bookProperties.put("totalLeafs",String.valueOf(totalLeaf));
		bookProperties.put("pageHeights",pageHeights);
		bookProperties.put("pageWidths",pageWidths);
		bookProperties.put("mappedPage",mappedPageNum);
		bookProperties.put("leafNumbers",leafNumbers);
		bookProperties.put("server",server);
		bookProperties.put("itemPath",itemPath);
		bookProperties.put("downloadBookUrl",downloadBookUrl);

		if(pageProgression!=null)
		bookProperties.put("pageProgression",pageProgression);
		else
		bookProperties.put("pageProgression", "lr");

		bookProperties.put("pageUrlPrefix","http://"+server+"/BookReader/BookReaderImages.php");
		
		if(titleLeafNumber>0)
		{
		bookProperties.put("titleLeaf",String.valueOf(titleLeafNumber));
		bookProperties.put("titlePageHeight",String.valueOf(titlePageHeight));
		bookProperties.put("titlePageWidth",String.valueOf(titlePageWidth));
		}
		
		bookProperties.put("subPrefix",imageZipFile.substring(imageZipFile.lastIndexOf("/")+1,imageZipFile.lastIndexOf("_"+imageFormat)));

		return bookProperties;
	}

	/**
	 * Builds a map like getBookProperties and changes no state; it omits itemPath, downloadBookUrl
	 * and pageProgression and takes pageUrlPrefix from the field, which the five-argument
	 * getImageUrlByLeafNumber may have set.
	 */
	public Map setBookProperties()
	{
		Map bookProperties = new HashMap();
		bookProperties.put("zip",imageZipFile);
		bookProperties.put("imageFormat",imageFormat);
		bookProperties.put("title",bookTitle);
		bookProperties.put("totalLeafs",String.valueOf(totalLeaf));
		bookProperties.put("pageHeights",pageHeights);
		bookProperties.put("pageWidths",pageWidths);
		bookProperties.put("mappedPage",mappedPageNum);
		bookProperties.put("leafNumbers",leafNumbers);
		bookProperties.put("server",server);

		bookProperties.put("pageUrlPrefix",pageUrlPrefix);

		if(titleLeafNumber>0)
		{
		bookProperties.put("titleLeaf",String.valueOf(titleLeafNumber));
		bookProperties.put("titlePageHeight",String.valueOf(titlePageHeight));
		bookProperties.put("titlePageWidth",String.valueOf(titlePageWidth));
		}
			
		bookProperties.put("subPrefix",imageZipFile.substring(imageZipFile.lastIndexOf("/")+1,imageZipFile.lastIndexOf("_"+imageFormat)));

		return bookProperties;
	}	
	
	/**
	 * Among files whose lower-case name contains "." plus the extension, the first one visited
	 * sets the baseline; high quality then keeps the largest and otherwise the smallest. With
	 * sizes 500, 200, 900 in visiting order, high quality gives 900 and otherwise 200. Any failure
	 * returns null.
	 */
	private static String getBookDownloadUrl(String bookUrl, String bookFileExt, boolean isHighQualityVersion)
	{
		try
		{
			JSONObject obj = getBookMediaDetails(bookUrl);
			String identifier = null;

			if(!obj.has("metadata") || !obj.has("files"))
				return null;			

    		identifier = obj.getJSONObject("metadata").getJSONArray("identifier").getString(0);
    		
    		JSONObject filesObject = obj.getJSONObject("files");
    		JSONArray fileNames = filesObject.names();

    		String downloadBookUrl = null;
    		double fileSize = 0.0;

   			for (int i=fileNames.length(); i>0;i--){    			
    			if(fileNames.getString(i-1).toLowerCase().indexOf("."+bookFileExt)>-1){
    				if(fileSize == 0.0){
	    				downloadBookUrl = "http://www.archive.org/download/"+identifier+fileNames.getString(i-1);
    					fileSize = filesObject.getJSONObject(fileNames.getString(i-1)).getDouble("size");
    				}
    				else if(isHighQualityVersion){
    					if(filesObject.getJSONObject(fileNames.getString(i-1)).getDouble("size") > fileSize){
	    					downloadBookUrl = "http://www.archive.org/download/"+identifier+fileNames.getString(i-1);
    						fileSize = filesObject.getJSONObject(fileNames.getString(i-1)).getDouble("size");
    					}
    				}
    				else if(filesObject.getJSONObject(fileNames.getString(i-1)).getDouble("size") < fileSize){
    					downloadBookUrl = "http://www.archive.org/download/"+identifier+fileNames.getString(i-1);
    					fileSize = filesObject.getJSONObject(fileNames.getString(i-1)).getDouble("size");
    				}
    			}
    		}
    		return downloadBookUrl;
		}
		catch(Exception ex){}

		return null;		
	}

	/**
	 * These wrappers fix the extension; the overloads without a flag pick the smallest file.
	 */
	public static String constructBookTextURL(String bookUrl)
	{
		return getBookDownloadUrl(bookUrl, "txt", false);
	}

	public static String constructBookPdfURL(String bookUrl)
    {
		return getBookDownloadUrl(bookUrl, "pdf", false);
    }

    public static String constructBookTextURL(String bookUrl, boolean isHighQualityVersion)
	{
		return getBookDownloadUrl(bookUrl, "txt", isHighQualityVersion);
	}

	public static String constructBookPdfURL(String bookUrl, boolean isHighQualityVersion)
    {
		return getBookDownloadUrl(bookUrl, "pdf", isHighQualityVersion);
    }

    /**
     * Returns the zip file name between its last "/" and last "_", e.g. "/1/items/abc/abc_jp2.zip"
     * gives "abc"; null before the zip is known.
     */
    public String getBookName()
    {
    	if(imageZipFile!=null)
    		return imageZipFile.substring(imageZipFile.lastIndexOf("/")+1,imageZipFile.lastIndexOf("_"));
    	else
    		return null;		
    }

	public String getBookThumbnailImagePath() {
		return bookThumbnailImagePath;
	}
	
	public void setBookThumbnailImagePath(String bookThumbnailImagePath)
	{
		this.bookThumbnailImagePath = bookThumbnailImagePath;
	}
	
	/**
	 * Zero until one of the methods that pick a thumbnail page has run.
	 */
	public int getBookThumbnailImageHeight() {
		return bookThumbnailImageHeight;
	}
	
	
	public int getBookThumbnailImageWidth() {
		return bookThumbnailImageWidth;
	}

	/**
	 * Stays 0 after a lazy processArchiveBook call, because extractBookDetails does not run.
	 */
	public int getTotalLeaf() {
		return totalLeaf;
	}
	
	public String getBookTitle() {
		return bookTitle;
	}
		
}
