/*
 * Loads a book kept as a folder of files and answers questions about its pages. The constructor
 * calls getBookDetails, which takes the book name from a *_meta.xml file and picks the image zip
 * by format. It then merges the meta elements and the scandata.xml page lists into one map held in
 * bookProperties. The other instance methods read that map by key, so it must be filled before
 * they run. searchBook scans a single *_text.xml file and returns the hits as an XML string, while
 * static helpers build tile image URLs and check whether a folder looks like a book.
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
import java.util.Properties;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.filter.ElementFilter;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class LunaBookManager extends BookManager {

	/**
	 * Keys include "zip", "imageFormat", "bookName", "title", every child element name of the meta
	 * file, the scandata keys ("totalLeafs", "leafNumbers", "pageWidths", "pageHeights",
	 * "mappedPage", "startLeafNumber" and optional ones) and "files"; setBookProperties swaps the
	 * whole map that the getters read.
	 */
	private HashMap bookProperties = null;
	public HashMap getBookProperties() {
		return bookProperties;
	}
	public void setBookProperties(HashMap bookProperties) {
		this.bookProperties = bookProperties;
	}	
	
	private String bookFolder = null; 
	
	// constants 
	private static final String SCANDATA_FILENAME = "scandata.xml";
	private static final String SEARCHTEXT_FILE_SUFFIX = "_text.xml";

	

	
	/**
	 * The map is built eagerly, and getBookDetails throws "Book not Found" when no zip of any
	 * known format exists, so construction fails for such folders.
	 */
	public LunaBookManager(String bookFolder) throws Exception {
		this.bookFolder = bookFolder;
		bookProperties = getBookDetails();	
	}
	
	/**
	 * Returns null rather than a missing File, which getScanData checks for.
	 */
	private File getScanDataFile(){
		File scanDataFile = null; 
		scanDataFile = new File(bookFolder, SCANDATA_FILENAME);
		if (scanDataFile.exists())
			return scanDataFile;
		else
			return null;   
	}
	
	/**
	 * Returns null both when scandata.properties is absent and when loading it fails, so a caller
	 * can't tell the two cases apart.
	 */
	private Properties getBookPropertiesFile() {
		
		File bookPropertiesFile = null;
		bookPropertiesFile = new File(bookFolder, "scandata.properties");
		
		if (bookPropertiesFile.exists()) {
			
			Properties bookProperties = new Properties();
			try {
				bookProperties.load(new FileInputStream(bookPropertiesFile));
				
			} catch (FileNotFoundException e) {
				
				return null;
			
			} catch (IOException e) {
			
				return null;
			}
			
			return bookProperties;
		}else {
			
			return null;
		}
		
	}
	
	/**
	 * Returns null when scandata.xml is absent, when leafCount is not positive, or when any parse
	 * step throws, such as a missing bookData element or a non-numeric leafCount.
	 */
	private HashMap getScanData (){
		HashMap hmScanData = null;
		
		File scanDataFile = getScanDataFile();
		
		if (scanDataFile != null && scanDataFile.exists()){
			// Parse it to retrieve the book information.
			try{
				SAXBuilder sb = new SAXBuilder();
				sb.setValidation(false);
				// Turning off external entities keeps the parser from pulling in resources that
				// the XML file refers to.
				sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
				sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				sb.setIgnoringElementContentWhitespace(true);
				Document document = sb.build(scanDataFile);
				Element root = document.getRootElement();

				// Get the total # of leaves.
				int totalLeaves = Integer.parseInt (root.getChild("bookData").getChildText("leafCount"));
				String twoPageFlipMode = root.getChild("bookData").getChildText("twoPageFlipMode");
                String startLeafNumber = root.getChild("bookData").getChildText("startLeafNumber");
				
				if(totalLeaves > 0) {
					Iterator it = root.getContent(new ElementFilter("pageData")).iterator();
					//List to hold leaf Numbers.
					List leafNumbers = new ArrayList(totalLeaves);
					// The four lists are parallel, so index i in each one describes the same page
					// in document order; the leafCount capacity is only a hint, and extra pages
					// are still added.
					List pageHeights = new ArrayList(totalLeaves); 
					List pageWidths = new ArrayList(totalLeaves);
					List mappedPages = new ArrayList(totalLeaves);
					String titleLeaf = null;
					while(it.hasNext())
					{
						Iterator pages = ((Element)it.next()).getContent(new ElementFilter("page")).iterator();

						while(pages.hasNext())
						{
							Element pageElement = (Element)pages.next();
							// The leafNum is trimmed, so " 7 " is stored as "7"; a page without
							// the attribute yields null here and fails the whole parse through the
							// catch below.
							String leafNum = pageElement.getAttributeValue("leafNum").trim();
							leafNumbers.add(leafNum);
							pageWidths.add(pageElement.getChildTextTrim("origWidth"));
							pageHeights.add(pageElement.getChildTextTrim("origHeight"));
							//adding the mapped page
							if(pageElement.getChildTextTrim("pageNumber") != null)
								mappedPages.add(pageElement.getChildTextTrim("pageNumber"));
							else
								mappedPages.add("");
							//getting the title page leaf
							if(titleLeaf == null && "Title".equalsIgnoreCase(pageElement.getChildTextTrim("pageType")))
								titleLeaf=leafNum;
						}
					}
										

					// Add the info to the HashMap.
					hmScanData = new HashMap(5);
					// The count is stored as a String, so readers have to parse it again.
					hmScanData.put("totalLeafs", String.valueOf(totalLeaves));
                    hmScanData.put("startLeafNumber", startLeafNumber);
					hmScanData.put("pageHeights", pageHeights);
					hmScanData.put("pageWidths", pageWidths);
					hmScanData.put("mappedPage", mappedPages);
					hmScanData.put("leafNumbers", leafNumbers);
					// twoPageFlipMode and titleLeaf are added only when present, so readers must
					// test for the key; getTitlePageLeaf does this for titleLeaf.
					if (twoPageFlipMode != null) {
						hmScanData.put("twoPageFlipMode", twoPageFlipMode);
					}
					if(titleLeaf != null)
						hmScanData.put("titleLeaf", titleLeaf);

				}		
			}catch(Exception e){
				// The error is logged and the method returns null.
				e.printStackTrace();
				System.err.println("Error while reading the scandata - " + e.toString());
			}

		} else{
			System.out.println("scandata.xml is not present in folder " + bookFolder);
		}
		return hmScanData;
	}

	/**
	 * Utility method used to parse the meta data xml file for a book.<p>	
	 * 
	 * @return - a Hashmap with the key from the xml and the value from the appropriate value of the xml element
	 */
	private HashMap getMetaData(String metaDataFilePath) {
		// File construction never yields null here, so a missing file only skips parsing and
		// returns an empty map.
		File metaDataFile = new File(bookFolder, metaDataFilePath);
		HashMap metaData = new HashMap();
		
		if (metaDataFile != null && metaDataFile.exists()){
			try{
				SAXBuilder sb = new SAXBuilder();
				sb.setValidation(false);
				sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
				sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                sb.setIgnoringElementContentWhitespace(true);
				Document document = sb.build(metaDataFile);
				Element root = document.getRootElement();
				
				// The unnamed ElementFilter matches every direct child element, and getTextTrim
				// takes only that element's own text, so <title> Moby Dick </title> maps "title"
				// to "Moby Dick".
				Iterator i = root.getContent(new ElementFilter()).iterator();
				while(i.hasNext()){
					Element elem = (Element) i.next();
					// When an element name repeats, the later value overwrites the earlier one.
					metaData.put(elem.getName(), elem.getTextTrim());
				}
			}
			catch (Exception e){}
		}
		return metaData;

	}
	
	/**
	 * Entries are put in a fixed order and putAll overwrites, so a meta element named "title"
	 * replaces the "" default, scandata keys beat meta keys of the same name, and "files" wins
	 * over both.
	 */
	public HashMap getBookDetails() throws Exception {
		String zipFileName = null;
		String imageFormat = "unknown";
		File aDir = new File(bookFolder);
		
		String bookName = null;
		// Pick out the _meta.xml file and find the book name.
		String files[] = aDir.list(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.toLowerCase().endsWith("_meta.xml");
			}
		});
		File zipFile = null;
		// When several *_meta.xml files exist, files[0] is used, and File.list doesn't define
		// their order.
		if(files != null && files.length > 0) {			
			bookName = files[0].substring(0,files[0].lastIndexOf("_meta.xml"));
		}
		
		// Get the zip file.
		zipFile = new File(bookFolder, bookName+"_jp2.zip");
		// Formats are tried in the order jp2, tif, jpg, and the first zip that exists wins; a
		// folder holding both book_tif.zip and book_jpg.zip gives "tif".
		if (zipFile.exists())
		{
			imageFormat="jp2";
		} else {
			zipFile = new File(bookFolder, bookName+"_tif.zip");
			if (zipFile.exists()) {
				imageFormat = "tif";
			} else {
				zipFile = new File(bookFolder, bookName+"_jpg.zip");
				if (zipFile.exists()) {
					imageFormat = "jpg";
				}
			}
		}
		if (imageFormat.equals("unknown"))
			throw new Exception("Book not Found");
		// Rebuilds exactly the name of the zip found above.
		zipFileName = bookName + "_" + imageFormat +".zip";
		
		// Create the HashMaps to hold the values.
		HashMap bookDetails = new HashMap();
		bookDetails.put("zip", zipFileName);
		bookDetails.put("imageFormat", imageFormat);
		bookDetails.put("bookName", bookName);
		bookDetails.put("title", "");
		
		// Get mets file metaData and scandata.
		HashMap metaData = getMetaData(bookName+"_meta.xml");
		HashMap scanData = getScanData();
		
		// Add all to the book information to the Map.
		if (metaData != null) bookDetails.putAll( metaData );
		if (scanData != null) bookDetails.putAll( scanData );


		// add the files information to the HashMap
		bookDetails.put("files", getDownloadableBookFiles());
		
		return bookDetails;
	}

	/**
	 * Returns null unless the folder has exactly one *_text.xml file, so zero or several
	 * candidates both give null.
	 */
	public String searchBook(String searchText) {
		String searchTextFileName = null;
		File searchDir = new File(bookFolder);
		if (searchDir.exists()) {
			
			// List the directory content.
			String [] files 
				= searchDir.list(new FilenameFilter() {
					public boolean accept(File dir, String name) {
						return name!=null && name.toLowerCase().endsWith("_text.xml");
					}
				});
			
			// There should be one and only the search text file.
			if (files != null && files.length == 1) {
				return searchText(bookFolder + File.separator + files[0], searchText);
			}
		}
		return searchTextFileName;
	}
		
	/**
	 * Returns <SEARCH> holding a <PAGE> for each page with hits and a <LINE> per matching text
	 * element, or null on any failure; only the first occurrence within each text element is
	 * marked.
	 */
	private String searchText (String searchTextFileName, String searchText) {
		
		StringBuffer searchXmlText = null;
		
		try {
			SAXBuilder saxBuilder = new SAXBuilder();
			saxBuilder.setValidation(false);
			saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            saxBuilder.setIgnoringElementContentWhitespace(true);
            // Replace any referenced DTD with an empty document instead of loading it.
            saxBuilder.setEntityResolver(new EntityResolver() {
                public InputSource resolveEntity(String publicID, String systemID) throws SAXException, IOException {
                    InputSource is = null;
                    // A .dtd reference gets an input holding only an XML declaration, so no DTD is
                    // fetched; returning null for other entities leaves them to the parser's
                    // default handling.
                    if (systemID.endsWith(".dtd")) {
                        is = new InputSource(new ByteArrayInputStream("<?xml version='1.0' encoding='UTF-8'?>"
										.getBytes()));
                    }
                    return is;
                }
            });
			Document searchDoc = saxBuilder.build(new File(searchTextFileName));
			Element root = searchDoc.getRootElement();

			// Listup the <PAGE> elements.
			Iterator it = root.getChildren("page").iterator();

			// startLeafNumber must be present in the map, since a null here makes parseInt throw
			// and the whole search returns null.
			String firstLeafNumber = (String)bookProperties.get("startLeafNumber");
			
			String firstPageNumber = null;
			int pageNumberShift = 0;

			searchXmlText = new StringBuffer("<SEARCH>");
			// Page-loop begins ...
			while (it.hasNext()) {
				Element page = (Element) it.next();
				
				// The shift is decided from the first page only: if startLeafNumber is 1 and that
				// page's number is 0, every reported number gets +1, so page 0 becomes 1 and page
				// 5 becomes 6.
				if (firstPageNumber == null) {
					firstPageNumber = page.getAttributeValue("number");
					if (Integer.parseInt(firstLeafNumber) == 1 && Integer.parseInt(firstPageNumber) == 0) {
						pageNumberShift = 1;
					}
					
				}
				
				// Listup the <TEXT> elements.
				Iterator textIterator = page.getChildren("text").iterator();
				// Placeholder for the search result details.
				StringBuffer tempStore = new StringBuffer("");
				// Start the text-loop. Will listup all the TEXT elemets within this page.
				while (textIterator.hasNext()) {
					Element e = (Element) textIterator.next();
					
					// Matching ignores case because both strings are lowercased.
					int index = e.getValue().toLowerCase().indexOf(searchText.toLowerCase());
					// if there is any search-hit then build the relevant xml output.
					if ( index > -1 ) {
						String strTemp = ((Element) e).getValue();
						
						// Searching "Call me Ishmael" for "me" gives start 5 and end 7, so the
						// output is CONTEXT "Call ", WORD "me" and CONTEXT " Ishmael".
						int start = strTemp.toLowerCase().indexOf(searchText.toLowerCase());
						int end = start + searchText.length();
						// saving result details into StringBuffer.
						tempStore.append("<LINE>");
						tempStore.append("<CONTEXT>");
						tempStore.append(strTemp.substring(0,start));
						tempStore.append("</CONTEXT>");
						tempStore.append("<WORD");
						tempStore.append(" top=\""+e.getAttributeValue("top")+"\"");
						tempStore.append(" left=\""+e.getAttributeValue("left")+"\"");
						// The box corners are derived from the attributes, so left 100 and width
						// 40 give right 140, and bottom is found the same way from top plus
						// height.
						tempStore.append(" right=\""+(Integer.parseInt(e.getAttributeValue("width")) + Integer.parseInt(e.getAttributeValue("left")))+"\"");
						tempStore.append(" bottom=\""+(Integer.parseInt(e.getAttributeValue("height")) + Integer.parseInt(e.getAttributeValue("top")))+"\">");
						if (strTemp.length() == end)
							tempStore.append(strTemp.substring(start));
						else
							tempStore.append(strTemp.substring(start,end));
						tempStore.append("</WORD>");
						tempStore.append("<CONTEXT>");
						tempStore.append(strTemp.substring(end));
						tempStore.append("</CONTEXT>");
						tempStore.append("</LINE>");
					}
				}

				// If search-hits found then build the XML output
				if (tempStore.length() > 0) {
					searchXmlText.append("<PAGE");
					if (pageNumberShift == 0) {
						searchXmlText.append(" number=\""+page.getAttributeValue("number")+"\"");
					} else {
						searchXmlText.append(" number=\""+(Integer.parseInt(page.getAttributeValue("number"))+pageNumberShift)+"\"");
					}
					searchXmlText.append(" width=\""+page.getAttributeValue("width")+"\"");
					searchXmlText.append(" height=\""+page.getAttributeValue("height")+"\">");
					
					searchXmlText.append(tempStore);
					
					searchXmlText.append("</PAGE>");
				}
			}
			// Page-loop ends
			searchXmlText.append("</SEARCH>");
			
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("Error while searching the book for "+searchText+" - "
					+ e.toString());
			searchXmlText = null;
		}
		// Prints the result to standard output, printing "null" when the search failed.
		System.out.println(searchXmlText);
		// searchXmlText is null if any part of the search failed.
		if(searchXmlText == null)
			return null;

		// Every apostrophe and ampersand is removed from the whole output, including matched text
		// and context, so "don't" comes back as "dont".
		return searchXmlText.toString().replaceAll("'", "").replaceAll("&", "");
	}

	/**
	 * Returns 0 when scandata had no page of type Title.
	 */
	public int getTitlePageLeaf(){
		int titlePageLeafNumber = 0;
		if(bookProperties.containsKey("titleLeaf"))
			titlePageLeafNumber = Integer.parseInt((String)bookProperties.get("titleLeaf"));
		
		return titlePageLeafNumber;
	}
    
	/**
	 * This method returns the URL to the scaled-down tiled version of a leaf-image in the books
	 * @param leafNumber The leaf number for which the image is requested
	 */
	public static String getImageUrlByLeafNumber(int leafNumber, int levelFactor, 
                                                String cgiBinServlet, String zipFileName, String imageFormat, int baseWidth, int baseheight) {

		// The parameters are appended with a leading "&", so the first one directly follows
		// whatever cgiBinServlet ends with.
		StringBuffer url = new StringBuffer(cgiBinServlet);
		StringBuffer sb = new StringBuffer();
		// adding the leading zeros/
		sb.append("000");
		sb.append(leafNumber);
		
		// removing the unwanted leading zeros
		String leafNo = null;
		// Padding with "000" and keeping the last four characters gives 7 → "0007" and 123 →
		// "0123", while 12345 → "2345" loses its leading digit.
		if(sb.length() >  4) {
			sb.delete(0, sb.length() - 4);
		}
		leafNo = sb.toString();
		
		url.append("&zip="+zipFileName);
		url.append("&page="+leafNo+"."+imageFormat);
		// Each level halves the size and the int cast truncates, so base 1999 at level 2 gives
		// 1999/4 = 499.75 → 499.
		url.append("&width="+((int)((double)baseWidth /Math.pow(2,levelFactor))));
		url.append("&height="+((int)((double)baseheight /Math.pow(2,levelFactor))));
		url.append("&level=" + levelFactor);
		return url.toString();

	}
		

	public String getZipFileName() {
		return (String)bookProperties.get("zip");
	}
	
	public String getPageFileName(int leafNumber) {
		String leafNo = String.valueOf(leafNumber);
		
		// A leaf missing from the scandata list falls back to the first listed leaf, which
		// requires that list to exist and be non-empty; with format jp2, leaf 42 gives "0042.jp2".
		if(!((List)bookProperties.get("leafNumbers")).contains(leafNo)) {
			leafNo = (String)((List)bookProperties.get("leafNumbers")).get(0); 
		}
		
		StringBuffer sb = new StringBuffer("000");
		sb.append(leafNo);
		
		if(sb.length() >  4) {
			sb.delete(0, sb.length() - 4);
		}
		sb.append("."+ (String)bookProperties.get("imageFormat"));
			
		return sb.toString();
	}
	
	public Dimension getPageDimensionByLeaf(int leafNumber) {
		// The leaf must be in leafNumbers, because indexOf returns -1 otherwise and the list
		// lookup then throws.
		return getPageDimension(((List)bookProperties.get("leafNumbers")).indexOf(String.valueOf(leafNumber)));
	}
	
	/**
	 * leafId is a list position, not a leaf number: with leaves "1", "2", "5", leaf 5 sits at
	 * index 2.
	 */
	public Dimension getPageDimension(int leafId) {
		Dimension pageSize = null;
		int width = Integer.parseInt((String)((List)bookProperties.get("pageWidths")).get(leafId));
		int height = Integer.parseInt((String)((List)bookProperties.get("pageHeights")).get(leafId));
		
		pageSize = new Dimension(width, height);		
		return pageSize;		
	}
	
	public String getBookName() {
		return (String)bookProperties.get("bookName");
	}	
	
	/**
	 * Returns false even when a *_text.xml file exists.
	 */
	public boolean isSearchEnabled() {
		return false;
	}
	
	/**
	 * Returns true only for a directory that has a subdirectory named exactly "JP2K" and an entry
	 * named scandata.xml in any letter case; a non-directory or an empty folder gives false.
	 */
	public static boolean isBookValid(String bookPath) {
		
		boolean valid = false;
		File file = new File(bookPath);
		
		if (file.isDirectory()) {
			
			File[] listOfFiles = file.listFiles();
			
			if (listOfFiles == null || listOfFiles.length == 0) {
				return false;
			}else {
				for(int i = listOfFiles.length; i > 0; i --) {
					if(!valid) {
						if (listOfFiles[i-1].isDirectory() && listOfFiles[i-1].getName().equals("JP2K")) {
							valid = true;
							continue;
						}
					}
				 }
				
				if(!valid) {
					 return valid;
				}
				
				valid = false;
				for(int i = listOfFiles.length; i > 0; i --) {
					
					if(!valid) {
						if (listOfFiles[i-1].getName().equalsIgnoreCase("scandata.xml")) {
							valid = true;
							continue;
						}
					}
				 }
			}
			
			if(!valid) {
				 return valid;
			}
			
		}
		
		return valid;
	}

	/**
	 * Collects the visible regular files ending in .pdf or .txt in any case, adding them in
	 * reverse of list order, and returns null when the folder isn't a directory or has no such
	 * files.
	 */
	private List getDownloadableBookFiles() {
		File searchDir = new File(bookFolder);
		List files = null;
		if(searchDir != null && searchDir.isDirectory()) {
			String fileNames[] = searchDir.list(new FilenameFilter() {
				public boolean accept( File dir, String name) {
					File fileTemp = new File(dir.getPath() + File.separator + name);
					if(fileTemp.isFile() && !fileTemp.isHidden()) {
						return name.toLowerCase().endsWith(".pdf") || name.toLowerCase().endsWith(".txt");
					}
					return false;
				}
			});
			
			if(fileNames != null && fileNames.length > 0) {
				files = new ArrayList(fileNames.length);
				for(int i = fileNames.length; i > 0; i--) {
					if(fileNames[i-1].toLowerCase().endsWith(".pdf") || fileNames[i-1].toLowerCase().endsWith(".txt")) {
						files.add(fileNames[i-1]);
					}
				}
			}		
		}
		return files;
	}
}
//END class
