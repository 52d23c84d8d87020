/*
 * Builds a property map for a scanned book stored in a folder and answers questions about its
 * pages. The constructor stores the folder and fills bookProperties through getBookDetails, which
 * derives a file prefix from a "_meta.xml" file, picks the image format from whichever zip is
 * present, and merges entries from the meta XML and from scandata.xml. The page accessors read
 * parallel lists from that shared map, so the lists must stay aligned by index. searchBook scans a
 * "_text.xml" file and returns an XML-like string of matches with their bounding boxes. The static
 * helpers check a folder's layout and build image URLs without an instance.
 */
package com.talrabex.insight.server.util;

import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.filter.ElementFilter;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
* LunaBookManager extends the base class BookManager to handle luna style books.
*
*/

public class LunaBookManager extends BookManager
{

	/**
	 * Name of the per-book scan description read by getScanData and getScanDataFile, and required
	 * by isBookValid.
	 */
	private final static String SCANDATA_FILENAME = "scandata.xml";
	private final static String SEARCHTEXT_FILE_SUFFIX = "_text.xml";

	public HashMap getBookProperties() { return bookProperties; }
	public void setBookProperties(HashMap bookProperties) { this.bookProperties = bookProperties; }
	/**
	 * Map built once in the constructor; every accessor below reads its "zip", "imageFormat",
	 * "bookName", "titleLeaf" and list entries, so a replacement passed to the setter must carry
	 * the same keys.
	 */
	private HashMap bookProperties = null;

	private String bookFolder = null;

	/**
	 * Throws when getBookDetails finds no image zip, so a constructed instance always has a filled
	 * map.
	 */
	public LunaBookManager(String bookFolder) throws Exception
	{
		this.bookFolder = bookFolder;
		bookProperties = getBookDetails();
	}

	/**
	 * Returns null rather than a File when scandata.xml is absent.
	 */
	private File getScanDataFile()
	{
		File scandataFile = new File(bookFolder,SCANDATA_FILENAME);
		if (scandataFile.exists())
			return scandataFile;
		else
			return null;
	}

	/**
	 * Returns null when scandata.properties is missing or cannot be read; otherwise the loaded
	 * properties.
	 */
	private Properties getBookPropertiesFile()
	{
		File scandataFile = new File(bookFolder,"scandata.properties");
		if (scandataFile.exists())
		{
			Properties bookProperties = new Properties();
			try
			{
				bookProperties.load(new FileInputStream(scandataFile));
				return bookProperties;
			}
			catch (FileNotFoundException e)
			{
				return null;
			}
			catch (IOException e)
			{
				return null;
			}
		}
		else
			return null;
	}
	/**
	*
	* get book meta data details from scan data xml
	*
	*/

	private HashMap getScanData()
	{
		File metaFile = new File(bookFolder, SCANDATA_FILENAME);
		HashMap result=null;
		if( (metaFile != null) && metaFile.exists() )
		{
			try
			{
				SAXBuilder builder = new SAXBuilder();
				builder.setValidation(false);
				builder.setIgnoringElementContentWhitespace(true);
				// keep external entities out of the parsed document
				builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
				builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				Document doc = builder.build(metaFile);
				Element rootElement = doc.getRootElement();
				// Reads the expected leaf count from bookData/leafCount; it only sizes the lists
				// and is stored as "totalLeafs", and the number of pages actually read can differ
				// from it.
				int leafCount=Integer.parseInt(rootElement.getChild("bookData").getChildText("leafCount"));
				if(leafCount > 0)
				{
					List elements=rootElement.getContent(new ElementFilter("pageData"));
					Iterator elementsIterator=elements.iterator();
					List leafNumbers=new ArrayList(leafCount);
					List pageHeights=new ArrayList(leafCount);
					List pageWidths=new ArrayList(leafCount);
					List mappedPageNum = new ArrayList(leafCount);
					String titlePage=null;
					while(elementsIterator.hasNext())
					{
						Element pageDataElement=(Element)elementsIterator.next();
						List children=pageDataElement.getContent(new ElementFilter("page"));
						Iterator childrenIterator=children.iterator();
						while(childrenIterator.hasNext())
						{
							Element child=(Element)childrenIterator.next();
							String leafNum=child.getAttributeValue("leafNum").trim();
							leafNumbers.add(leafNum);
							pageWidths.add(child.getChildTextTrim("origWidth"));
							pageHeights.add(child.getChildTextTrim("origHeight"));
							// An empty string is stored for a missing pageNumber so that
							// mappedPage keeps the same length and order as the other lists.
							if (child.getChildTextTrim("pageNumber") != null)
								mappedPageNum.add(child.getChildTextTrim("pageNumber"));
							else
								mappedPageNum.add("");
							// Only the first page whose pageType is "Title", matched without
							// regard to case, becomes the title leaf.
							if(titlePage==null && "Title".equalsIgnoreCase(child.getChildTextTrim("pageType")))
								titlePage=leafNum;
						}
					}
					result=new HashMap(5);
					result.put("totalLeafs",String.valueOf(leafCount));
					result.put("pageHeights", pageHeights);
					result.put("pageWidths", pageWidths);
					result.put("mappedPage", mappedPageNum);
					result.put("leafNumbers", leafNumbers);
					if(titlePage!=null)
						result.put("titleLeaf",titlePage);
				}
		    }
			catch(Exception e)
			{
				e.printStackTrace();
				System.err.println("Error while reading the scandata - " + e.toString());
			}
       }
	   else
			System.out.println("scandata.xml is not present in folder " + bookFolder);

	   return result;
	}

	/**
	*
	* get book meta data details from meta xml
	*
	*/

	private HashMap getMetaData(String metaFileName)
	{
		File metaFile = new File(bookFolder, metaFileName);
		System.out.println("***************Reading meta data");
		HashMap result=new HashMap();
		if( metaFile != null && metaFile.exists() )
		{
				try
				{
					SAXBuilder builder = new SAXBuilder();
					builder.setValidation(false);
					builder.setIgnoringElementContentWhitespace(true);
					// keep external entities out of the parsed document
					builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
					builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					Document doc = builder.build(metaFile);
					Element rootElement = doc.getRootElement();
					List elements=rootElement.getContent(new ElementFilter());
					Iterator elementsIterator=elements.iterator();
					while(elementsIterator.hasNext())
					{
						Element child=(Element)elementsIterator.next();
						result.put(child.getName(),child.getTextTrim());
					}
			     }
				catch(Exception e){}
		}
	  return result;
	}

	/**
	 *
	 * Gets the Book Details by reading all the meta data
	 *
	 */

	public HashMap getBookDetails() throws Exception
	{
		String imageFormat = "unknown";
		File bookDir = new File(bookFolder);
		String filePrefix = null;
		String[] bookMetaFiles = bookDir.list(
			new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.toLowerCase().endsWith("_meta.xml");
				}
			}
		);
		String zipFilename = null;
		if( bookMetaFiles != null && bookMetaFiles.length > 0)
			filePrefix = bookMetaFiles[0].substring(0,bookMetaFiles[0].lastIndexOf("_meta.xml"));
		// Format precedence is jp2, then tif, then jpg; the first zip found stops the search.
		if( (new File(bookFolder, filePrefix + "_jp2.zip")).exists() )
			imageFormat = "jp2" ;
		else if( (new File(bookFolder, filePrefix + "_tif.zip")).exists() )
			imageFormat = "tif" ;
		else if( (new File(bookFolder, filePrefix + "_jpg.zip")).exists() )
			imageFormat = "jpg" ;

		if(imageFormat.equals("unknown"))
			throw new Exception("Book not Found");

			HashMap bookDetails=new HashMap();
			bookDetails.put("zip",(filePrefix + "_" + imageFormat + ".zip"));
			bookDetails.put("imageFormat",imageFormat);
			bookDetails.put("bookName",filePrefix);
			bookDetails.put("title","");
			Map metaData=getMetaData(filePrefix + "_meta.xml");
			Map scanData=getScanData();
			if(metaData!=null)
				bookDetails.putAll(metaData);
			if(scanData!=null)
				bookDetails.putAll(scanData);
			bookDetails.put("files",getDownloadableBookFiles());
   	        return bookDetails;
	}


	/**
	 * Searches only when the folder holds exactly one file ending in "_text.xml"
	 * (case-insensitive); zero or several such files give null.
	 */
	public String searchBook(String searchTerm)
	{
		String searchResult = null;
		File bookDir = new File(bookFolder);
		if(bookDir.exists())
		{
			String[] textDataFileName=bookDir.list(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return (name != null && name.toLowerCase().endsWith(SEARCHTEXT_FILE_SUFFIX)); }});

			if( textDataFileName != null && textDataFileName.length == 1 )
				return searchText(bookFolder + File.separator + textDataFileName[0], searchTerm);
		}
		return searchResult;
	}


	/**
	 * Builds a SEARCH element holding one PAGE per page with at least one matching text element,
	 * each with a LINE per match. Returns null if parsing or attribute conversion fails before the
	 * buffer is created; a failure after that returns the partial buffer without its closing tag.
	 */
	private String searchText(String dataXmlFilePath, String searchTerm)
	{
		StringBuffer searchResult = null;
		try {
				SAXBuilder builder = new SAXBuilder();
				builder.setValidation(false);
        		builder.setIgnoringElementContentWhitespace(true);
        		// keep external entities out of the parsed document
        		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        		builder.setEntityResolver(new EntityResolver() {
            		public InputSource resolveEntity(String publicId, String systemId)throws SAXException, IOException
            		{
                		// replace any referenced DTD with an empty document
                		if (systemId.endsWith(".dtd"))
                    	{
                        	return new InputSource(new ByteArrayInputStream( "<?xml version='1.0' encoding='UTF-8'?>".getBytes()));
                    	}
                		// Returning null for non-DTD references lets the parser resolve them in
                		// its default way.
                		return null;

            		}
        		});
				Document doc = builder.build(new File(dataXmlFilePath));
				Element rootElement = doc.getRootElement();
				List pageElements = rootElement.getChildren("page");
				Iterator pageElementsIterator = pageElements.iterator();
				searchResult = new StringBuffer("<SEARCH>");
				while (pageElementsIterator.hasNext())
				{
					Element eachPage = (Element) pageElementsIterator.next();
					List textElements = eachPage.getChildren("text");
					Iterator textElementsIterator = textElements.iterator();
					StringBuffer matchString =new StringBuffer("");
					while(textElementsIterator.hasNext())
					{
						Element eachTextElement = (Element) textElementsIterator.next();
						// Matching ignores case, and only the first occurrence within each text
						// element is marked.
						if( eachTextElement.getValue().toLowerCase().indexOf(searchTerm.toLowerCase()) > -1 )
						{
							String textValue = eachTextElement.getValue();
							// Example: text "Hello World" and term "world" give startIndex 6 and
							// endIndex 11, so the line is context "Hello ", word "World" and an
							// empty trailing context.
							int startIndex = textValue.toLowerCase().indexOf(searchTerm.toLowerCase());
							int endIndex = startIndex + searchTerm.length();
							matchString.append("<LINE>");
							matchString.append("<CONTEXT>");
							matchString.append(textValue.substring(0,startIndex));
							matchString.append("</CONTEXT>");
							matchString.append("<WORD");
							matchString.append(" top=\"" + eachTextElement.getAttributeValue("top") + "\"");
							matchString.append(" left=\"" + eachTextElement.getAttributeValue("left") + "\"");
							// The box edges are derived from position plus size, e.g. left 10 and
							// width 40 give right 50; a missing or non-numeric attribute throws
							// and ends the search.
							matchString.append(" right=\"" + (Integer.parseInt(eachTextElement.getAttributeValue("width")) + Integer.parseInt(eachTextElement.getAttributeValue("left"))) + "\"");
							matchString.append(" bottom=\"" + (Integer.parseInt(eachTextElement.getAttributeValue("height")) + Integer.parseInt(eachTextElement.getAttributeValue("top"))) + "\">");
							// Both branches yield the matched span; the original casing from the
							// text is kept, not the search term's.
							if( textValue.length() == endIndex )
								matchString.append(textValue.substring(startIndex));
							else
								matchString.append(textValue.substring(startIndex,endIndex));
							matchString.append("</WORD>");
							matchString.append("<CONTEXT>");
							matchString.append(textValue.substring(endIndex));
							matchString.append("</CONTEXT>");
							matchString.append("</LINE>");
						}
					}

					if( matchString.length() > 0 )
					{
						searchResult.append("<PAGE");
						searchResult.append(" number=\"" + eachPage.getAttributeValue("number") + "\"");
						searchResult.append(" width=\"" + eachPage.getAttributeValue("width") + "\"");
						searchResult.append(" height=\"" + eachPage.getAttributeValue("height") + "\">");
						searchResult.append(matchString);
						searchResult.append("</PAGE>");
					}
				}
				searchResult.append("</SEARCH>");
		}
		catch(Exception e) {
			e.printStackTrace();
			System.err.println("Error while searching the book for " + searchTerm + " - " + e.toString());
		}
		System.out.println(searchResult);
		if( searchResult == null )
			return null;
		else
			return searchResult.toString().replaceAll("'","").replaceAll("&","");
	}

	/**
	 * Returns 0 when scandata gave no title page; otherwise the leaf number of the first page
	 * typed "Title".
	 */
	public int getTitlePageLeaf()
	{
		int titlePageIndex=0;
		if(bookProperties.containsKey("titleLeaf"))
			titlePageIndex = Integer.parseInt((String)bookProperties.get("titleLeaf"));
		return titlePageIndex;
	}


	/**
	 * Pads the leaf number to its last four digits and divides each size by 2 to the power of
	 * scale. Example: leaf 7, scale 2, width 2000, height 3000 give page=0007.jp2, width=500,
	 * height=750 and level=2.
	 */
	public static String getImageUrlByLeafNumber(int leafNumber, int scale, String pageUrlPrefix, String imageZipFile, String imageFormat, int imgWidth, int imgHeight) {
		String leafNumberStr = "000" + leafNumber;
		return pageUrlPrefix+"&zip="+imageZipFile+"&page="+leafNumberStr.substring(leafNumberStr.length()-4)+"."+imageFormat +"&width="+Math.round(imgWidth/Math.pow(2,(double)scale))+"&height="+Math.round(imgHeight/Math.pow(2,(double)scale))+"&level="+scale;
    }

	public String getZipFileName()
	{
		return (String) bookProperties.get("zip");
	}

	/**
	 * A leaf number not in the scandata list falls back to the first listed leaf, so this needs a
	 * non-empty leafNumbers list.
	 */
	public String getPageFileName(int leafNumber)
	{
		String leafNumberStr=String.valueOf(leafNumber);
		if(!((List)bookProperties.get("leafNumbers")).contains(leafNumberStr))
			leafNumberStr=(String)(((List)bookProperties.get("leafNumbers")).get(0));

        // Prefixing three zeros and keeping the last four characters pads short numbers, e.g. leaf
        // 5 becomes "0005", and with format jp2 the result is "0005.jp2".
        StringBuffer pageFileName = new StringBuffer("000");
        pageFileName.append(leafNumberStr);
        if(pageFileName.length() > 4)
        {
            int numberOfZeroesToTrim = pageFileName.length() - 4;
            pageFileName.delete(0, numberOfZeroesToTrim);
        }
        pageFileName.append("." + (String) bookProperties.get("imageFormat"));

        return pageFileName.toString();
    }

	/**
	 * Looks the leaf up by its string form; a leaf that is not listed gives index -1, which makes
	 * the list lookup in getPageDimension throw.
	 */
	public Dimension getPageDimensionByLeaf(int leafNumber)
	{
		return getPageDimension(((List)bookProperties.get("leafNumbers")).indexOf(String.valueOf(leafNumber)));
	}

	/**
	 * Reads the stored original width and height for the page at that list index; both must parse
	 * as integers.
	 */
	public Dimension getPageDimension(int leafIndex)
	{
		return new Dimension(Integer.parseInt((String)((List)bookProperties.get("pageWidths")).get(leafIndex)),Integer.parseInt((String)((List)bookProperties.get("pageHeights")).get(leafIndex))) ;
	}

	public String getBookName()
	{
		return (String) bookProperties.get("bookName");
	}

	/**
	 * Returns false for every book, regardless of whether a text file exists.
	 */
	public boolean isSearchEnabled()
	{
		return false;
	}

	/**
	 * A path that is not a directory returns false. A directory passes only if it holds a
	 * subdirectory named exactly "JP2K" and an entry named scandata.xml in any letter case.
	 */
	public static boolean isBookValid(String bookFolder)
	{
		boolean isValid = false;

		File bookDir = new File(bookFolder);
		if( bookDir.isDirectory() )
		{
			File[] internalFiles = bookDir.listFiles();
			if( internalFiles == null || internalFiles.length == 0 )
				return false;
			// Scans from the last entry backwards and stops at the first match.
			for( int i = internalFiles.length; i > 0 && ! isValid; --i )
				if( internalFiles[i-1].isDirectory() && internalFiles[i-1].getName().equals("JP2K"))
					isValid = true;

			if( ! isValid )
				return false;

			// Reuses the flag for the second check, so it must be cleared here or the scandata
			// test would pass automatically.
			isValid = false; //set to false again as we still have the scandata xml to check
			for( int i = internalFiles.length; i > 0 && ! isValid; --i )
				if( internalFiles[i-1].getName().equalsIgnoreCase(SCANDATA_FILENAME) )
					isValid = true;

			if( ! isValid )
				return false;
		}

		return isValid;
	}

	/**
	 * Collects visible regular files ending in ".pdf" or ".txt" in any letter case. The list holds
	 * them in reverse listing order, and it is null rather than empty when none exist.
	 */
	private List getDownloadableBookFiles()
	{
		File bookDir = new File(bookFolder);
		List downloadFileList = null;
        if( bookDir != null && bookDir.isDirectory() )
        {
			String[] internalFilePaths = bookDir.list(
				new FilenameFilter() {
					public boolean accept(File dir, String name) {
						File thisFile = new File(dir.getPath() + File.separator + name);
						return (thisFile.isFile() && !thisFile.isHidden() &&
							(name.toLowerCase().endsWith(".pdf") || name.toLowerCase().endsWith(".txt"))); }});

			if( internalFilePaths != null && internalFilePaths.length > 0 )
			{
				downloadFileList = new ArrayList(internalFilePaths.length);
				for( int i = internalFilePaths.length; i > 0; i--)
					if( internalFilePaths[i-1].toLowerCase().endsWith(".pdf") || internalFilePaths[i-1].toLowerCase().endsWith(".txt") )
						downloadFileList.add(internalFilePaths[i-1]);
			}
		}

		return downloadFileList;
	}

}
