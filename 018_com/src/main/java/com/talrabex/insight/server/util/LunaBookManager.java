package com.talrabex.insight.server.util;

import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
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
import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * LunaBookManager is used for the Luna format of the book.
 * It reads the metadata for the book and sets up the properties
 * of the book.
 * It also has utility methods to search the text of the book and
 * locate the files within the book.
 */ 

public class LunaBookManager extends BookManager {
	private static final String SCANDATA_FILENAME = "scandata.xml";
	private static final String SEARCHTEXT_FILE_SUFFIX = "_text.xml";
    /**
     * Holds the properties of the book. These properties are populated from
     * the metadata stored within the  <bookName>_meta.xml and scandata.xml files.
     */	
    private HashMap bookProperties = null;

    public HashMap getBookProperties() {
    	return bookProperties;
    }

    public void setBookProperties(HashMap bookProperties) {
    	this.bookProperties = bookProperties;
    }
    /**
     * Base folder for the book.
     */
    private String bookFolder = null;

    /**
     * Properties are loaded eagerly, so construction fails with "Book not Found" when no image zip
     * matches the book prefix.
     */
    public LunaBookManager(String bookFolder) throws Exception {
    	this.bookFolder = bookFolder;
    	bookProperties = getBookDetails();
    }
    
    /**
     * Checks if the scandata file is present in the book
     * and returns the file.
     * 
     * @return File object pointing to the scandata file.
     * if the file is not present then it returns null.
     */
    private File getScanDataFile() {
    	File scandataFile = new File(bookFolder, SCANDATA_FILENAME);
    	
    	if(scandataFile.exists())
    		return scandataFile;
    	else
    		return null;
    }

    /**
     * Checks if the scandata property file is present in the book
     * and returns the Properties object.
     * 
     * @return Properties object for the scandata properties file.
     * if the file is not present or cannot be read then it returns null.
     */
    private Properties getBookPropertiesFile() {
       	File scandataFile = new File(bookFolder, "scandata.properties");

    	if (scandataFile.exists()) {
    		Properties bookProperties = new Properties();
    		try {
		    	bookProperties.load(new FileInputStream(scandataFile));
                return(bookProperties);
    		}
            catch (FileNotFoundException fne) {
                return(null);
            }
    		catch (IOException ie) {
                return(null);
            }
    	}
    	return(null);
    }
    /**
     * Gets the properties related to page details of a book from 
     * the scandata.xml file
     * 
     * @return HashMap Contains the book properties like leaf numbers, total leaf count, 
     * dimensions of all the pages within the book , etc.
     * 
     */
    private HashMap getScanData() {
    	File metaFile = new File(bookFolder, SCANDATA_FILENAME);
    	HashMap result = null;
    	if(metaFile != null && metaFile.exists()) {
    		try {
    			SAXBuilder builder = new SAXBuilder();
				builder.setValidation(false);
				builder.setIgnoringElementContentWhitespace(true);
				builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
				builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                Document doc = builder.build(metaFile);
                Element rootElement = doc.getRootElement();
                // Throws (and is caught below, leaving the result null) when bookData or leafCount
                // is missing or not an integer.
                int leafCount = Integer.parseInt(rootElement.getChild("bookData").getChildText("leafCount"));
                String twoPageFlipMode = rootElement.getChild("bookData").getChildText("twoPageFlipMode");
                String startLeafNumber = rootElement.getChild("bookData").getChildText("startLeafNumber");
            	// A leafCount of zero or less yields a null result, so no page lists are merged
            	// into the book details.
            	if (leafCount > 0) {
					List elements = rootElement.getContent(new ElementFilter("pageData"));
                    Iterator elementsIterator = elements.iterator();
                    // leafCount only sizes the lists; their length is the number of page elements
                    // actually found, which may differ.
                    List leafNumbers = new ArrayList(leafCount);
                    List pageHeights= new ArrayList(leafCount);
                    List pageWidths = new ArrayList(leafCount);
                    List mappedPageNum = new ArrayList(leafCount);
                    String titlePage = null;
                    while (elementsIterator.hasNext()) {
                       Element pageDataElement = (Element)elementsIterator.next();
                       // Only page elements directly under each pageData element are read.
                       List children = pageDataElement.getContent(new ElementFilter("page"));
                       Iterator childrenIterator = children.iterator();
                       while (childrenIterator.hasNext()) 
                       {
                          Element child = (Element)childrenIterator.next();
                          // Throws when a page has no leafNum attribute, which abandons the whole
                          // scandata read.
                          String leafNum = child.getAttributeValue("leafNum").trim();
                          leafNumbers.add(leafNum);
                          pageWidths.add(child.getChildTextTrim("origWidth"));
                          pageHeights.add(child.getChildTextTrim("origHeight"));
                          // An empty string keeps mappedPage index-aligned with leafNumbers,
                          // pageWidths and pageHeights.
                          if(child.getChildTextTrim("pageNumber") != null)			
                          		mappedPageNum.add(child.getChildTextTrim("pageNumber"));	
                          else
                        	  mappedPageNum.add("");
                          // Only the first page whose pageType is Title, ignoring case, is
                          // recorded.
                          if(titlePage == null && "Title".equalsIgnoreCase(child.getChildTextTrim("pageType"))) {
                        	  titlePage = leafNum;
                          } 
                       }
                     }
                    // All lists here share one index per page, in document order, which
                    // getPageDimension relies on.
                    result = new HashMap(5);
                    result.put("totalLeafs", String.valueOf(leafCount));
                    result.put("startLeafNumber", startLeafNumber);
                    result.put("pageHeights", pageHeights);
                    result.put("pageWidths", pageWidths);
                    result.put("mappedPage", mappedPageNum);
                    result.put("leafNumbers", leafNumbers);
                    if(twoPageFlipMode != null)
	                    result.put("twoPageFlipMode", twoPageFlipMode);
                    if(null != titlePage)
                    	result.put("titleLeaf", titlePage);
    			}
			} catch (Exception e) {
					e.printStackTrace();
					System.err.println("Error while reading the scandata - " + e.toString());
			} 

    	}
    	else {
    		System.out.println(SCANDATA_FILENAME + " is not present in folder " + bookFolder);
    	}
    	return result;
    }
    
    /**
     * Reads all the metadata specific to the book from the given file.
     * 
     * @param metaFileName Name of the XML file containing the metadata
     * 
	 * @return HashMap contains the all the metadata present in file passed as parameter.
	 */
	private HashMap getMetaData(String metaFileName) {
		File metaFile = new File(bookFolder, metaFileName);
    	HashMap result = new HashMap ();
			if(metaFile != null && metaFile.exists()) {			
	    		try {
	    			SAXBuilder builder = new SAXBuilder();
					builder.setValidation(false);
					builder.setIgnoringElementContentWhitespace(true);
					builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
					builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				    Document doc = builder.build(metaFile);
				    Element rootElement = doc.getRootElement();
				    // Only direct children of the root are read; a repeated element name keeps the
				    // last value seen.
				    List elements = rootElement.getContent(new ElementFilter());
                    Iterator elementsIterator = elements.iterator();
                    while (elementsIterator.hasNext()) {
							Element child = (Element)elementsIterator.next();							
							result.put(child.getName(), child.getTextTrim());
					}
				} catch (Exception e) {
				} 
    	}
    	
    	return result;
	}
	
	/**
	 * Gets the details of the book mainly the metadata and the page properties like
	 * dimension, leaf names.
	 * 
	 * @return HashMap Contains the metadata for the book, zip file name which contains
	 * the images for the book and list of downloadable files within the book folder.
	 * @throws Exception in case no image zip file is found for the book.
	 */
	
	public HashMap getBookDetails() throws Exception {

		String imageFormat = "unknown";

		File bookDir = new File(bookFolder);
		String filePrefix = null;
		// list returns null if the folder cannot be read.
		String[] bookMetaFiles =  bookDir.list(new FilenameFilter() {
										public boolean accept(File dir, String name) {
												return name.toLowerCase().endsWith("_meta.xml");
											}
										}
									);
		 
		String zipFilename = null;
		
		if(bookMetaFiles != null && bookMetaFiles.length > 0)	{
			// When several meta files exist, the first one returned by list is used, and list
			// guarantees no order.
			filePrefix = bookMetaFiles[0].substring(0, bookMetaFiles[0].lastIndexOf("_meta.xml"));
		}

		// With no meta file, filePrefix is null and the names become "null_jp2.zip" and so on; the
		// lookup order gives jp2 priority over tif and jpg.
		if(new File(bookFolder, filePrefix + "_jp2.zip").exists())
			imageFormat = "jp2";
		else if(new File(bookFolder, filePrefix + "_tif.zip").exists()) 
			imageFormat = "tif";
		else if(new File(bookFolder, filePrefix + "_jpg.zip").exists()) 
			imageFormat = "jpg";

		if(imageFormat.equals("unknown"))
			throw new Exception("Book not Found");
		HashMap bookDetails = new HashMap();
		// The zip name is built from the same prefix and format that were just checked, so it
		// names an existing file.
		bookDetails.put("zip", filePrefix + "_" + imageFormat + ".zip");
		bookDetails.put("imageFormat", imageFormat);
		bookDetails.put("bookName", filePrefix);
		bookDetails.put("title", "");
		

		// The meta file is read after the fixed entries, so its element names can replace "title"
		// and the other keys above.
		Map metaData =  getMetaData(filePrefix + "_meta.xml");
		// Scandata keys are merged last among the metadata and replace meta entries that have the
		// same name.
		Map scanData = getScanData();
		
		if(metaData != null)
			bookDetails.putAll(metaData);
		if(scanData != null)
			bookDetails.putAll(scanData);

		// Null when the folder holds no pdf or txt files.
		bookDetails.put("files", getDownloadableBookFiles());
		
		return bookDetails;
	}
	
	/**
	 * Function to search the book. It gets the name of the file which contains
	 * all the text for the book (<<BOOKNAME>>_text.xml) and calls the internal function
	 * to process that XML file to search for the text. 
	 * 
	 *  
	 *  @param searchTerm The text to be searched for in the book.
	 * 
     *  @return String the search result within the book for the text passed as search key.
	 */

	public String searchBook(String searchTerm) {
		
        String searchResult = null;
        File bookDir = new File(bookFolder);
        
        if (bookDir.exists()) {
        	String[] textDataFileName =  bookDir.list(new FilenameFilter() {
									public boolean accept(File dir, String name) {
											return name != null && name.toLowerCase().endsWith(SEARCHTEXT_FILE_SUFFIX);
										}
									}
								);
        	// Search runs only when exactly one text file exists; none or several give null.
        	if(textDataFileName != null && textDataFileName.length == 1) 
        	    return searchText(bookFolder + File.separator + textDataFileName[0], searchTerm);
        }

        return searchResult;
	}
	
    /**
     * Searches the text XML file page by page and returns the matches as a JSON string.
     */
    private String searchText(String dataXmlFilePath, String searchTerm) {

        JSONObject obj = new JSONObject();
        JSONArray matchesArr = new JSONArray();
        try {
            SAXBuilder builder = new SAXBuilder();
            builder.setValidation(false);
            builder.setIgnoringElementContentWhitespace(true);

            builder.setEntityResolver(new org.xml.sax.EntityResolver() {
                public org.xml.sax.InputSource resolveEntity(String publicId, String systemId)
                    throws SAXException, IOException {

                        // DTD references resolve to an empty document, and any other external
                        // entity to empty text, so no external file is fetched.
                        if (systemId.endsWith(".dtd"))
                            return new org.xml.sax.InputSource(new ByteArrayInputStream("<?xml version='1.0' encoding='UTF-8'?>".getBytes()));
                        else   
                            return new org.xml.sax.InputSource(new StringReader(""));
              }
            });

            File file = new File(dataXmlFilePath);
            InputStream inputStream= new FileInputStream(file);
            // The reader decodes the file as UTF-8 regardless of the encoding declared inside it.
            Reader reader = new InputStreamReader(inputStream,"UTF-8");
            InputSource is = new InputSource(reader);
            is.setEncoding("UTF-8"); 
            Document doc = builder.build(is);
            Element rootElement = doc.getRootElement();
            List pageElements = rootElement.getChildren("page");
            Iterator pageElementsIterator = pageElements.iterator();
            while (pageElementsIterator.hasNext()) {
                Element eachPage = (Element)pageElementsIterator.next();
                BookFullTextSearcher searcher = new BookFullTextSearcher(searchTerm,eachPage);
                // A failure on one page is logged and skipped, so the other pages still contribute
                // matches.
                try{
                    JSONArray matchObjects = searcher.processSearch();
                    for(int i=0;i < matchObjects.length();i++){
                        matchesArr.put(matchObjects.get(i));
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            obj.put("matches",matchesArr);
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println("Error while searching the book for " + searchTerm + " - " + e.toString());
        }
        // On a parse failure the object may lack "matches" and serialises as "{}".
        return obj.toString();
    }
    private String searchTextOld(String dataXmlFilePath, String searchTerm) {

        StringBuffer searchResult = null;

        try {
            SAXBuilder builder = new SAXBuilder();
            builder.setValidation(false);
            builder.setIgnoringElementContentWhitespace(true);

            builder.setEntityResolver(new org.xml.sax.EntityResolver() {
                public org.xml.sax.InputSource resolveEntity(String publicId, String systemId)
                    throws SAXException, IOException {

                        if (systemId.endsWith(".dtd"))
                            return new org.xml.sax.InputSource(new ByteArrayInputStream("<?xml version='1.0' encoding='UTF-8'?>".getBytes()));
                        else   
                            return new org.xml.sax.InputSource(new StringReader(""));
              }
            });

            Document doc = builder.build(new File(dataXmlFilePath));

            Element rootElement = doc.getRootElement();
            List pageElements = rootElement.getChildren("page");
            Iterator pageElementsIterator = pageElements.iterator();
            String startPgNo = (String) bookProperties.get("startLeafNumber");
            String startPgNoSearchTxt = null;
            int pageOffset = 0;
            searchResult = new StringBuffer("<SEARCH>");
            while (pageElementsIterator.hasNext()) {
                Element eachPage = (Element)pageElementsIterator.next();
                if(startPgNoSearchTxt == null) {
                	startPgNoSearchTxt = eachPage.getAttributeValue("number");
                	// When the book starts at leaf 1 but the text file numbers its first page 0,
                	// page numbers are shifted up by one.
                	if(Integer.parseInt(startPgNo) == 1 && Integer.parseInt(startPgNoSearchTxt) == 0)
                		pageOffset = 1;
                }
                List textElements = eachPage.getChildren("text");
                Iterator textElementsIterator = textElements.iterator();
                StringBuffer matchString = new StringBuffer("");
                while (textElementsIterator.hasNext()) {
                    Element eachTextElement = (Element)textElementsIterator.next();
                    // Only the first case-insensitive occurrence in each text element is reported.
                    if (eachTextElement.getValue().toLowerCase().indexOf(searchTerm.toLowerCase()) > -1) {
                        String textValue = eachTextElement.getValue();
                        int startIndex = textValue.toLowerCase().indexOf(searchTerm.toLowerCase());
                        int endIndex = startIndex + searchTerm.length();
                        matchString.append("<LINE>");
                        matchString.append("<CONTEXT>");
                        matchString.append(textValue.substring(0,startIndex));
                        matchString.append("</CONTEXT>");
                        matchString.append("<WORD");
                        matchString.append(" top=\"" + eachTextElement.getAttributeValue("top") + "\"");
                        matchString.append(" left=\"" + eachTextElement.getAttributeValue("left") + "\"");
                        // right and bottom are left plus width and top plus height, for example
                        // left 100 and width 40 give right 140.
                        matchString.append(" right=\"" + (Integer.parseInt(eachTextElement.getAttributeValue("width"))
                                                + Integer.parseInt(eachTextElement.getAttributeValue("left"))) + "\"");
                        matchString.append(" bottom=\"" + (Integer.parseInt(eachTextElement.getAttributeValue("height"))
                                                + Integer.parseInt(eachTextElement.getAttributeValue("top"))) + "\">");
                        if(textValue.length() == endIndex)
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
                if(matchString.length() > 0) {
                    searchResult.append("<PAGE");
                    if(pageOffset == 0)
	                    searchResult.append(" number=\"" + eachPage.getAttributeValue("number") + "\"");
                    else
	                    searchResult.append(" number=\"" + (Integer.parseInt(eachPage.getAttributeValue("number")) + pageOffset) + "\"");
                    searchResult.append(" width=\"" + eachPage.getAttributeValue("width") + "\"");
                    searchResult.append(" height=\"" + eachPage.getAttributeValue("height") + "\">");
                    searchResult.append(matchString);
                    searchResult.append("</PAGE>");
                }

            }
            searchResult.append("</SEARCH>");
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println("Error while searching the book for " + searchTerm + " - " + e.toString());
        }
        System.out.println(searchResult);
        if (searchResult == null)
            return null;
        // Apostrophes and ampersands are stripped from the whole result, including the text inside
        // the matched lines.
        return searchResult.toString().replaceAll("'", "").replaceAll("&", "");
    }
	public int getTitlePageLeaf() {
		int titlePageIndex= 0;
		// Returns 0 when scandata has no Title page.
		if(bookProperties.containsKey("titleLeaf"))
			titlePageIndex = Integer.parseInt((String)bookProperties.get("titleLeaf"));
		return titlePageIndex;
	}
	/**
	 * Returns the image URL to be retrieved for the page using the leaf number and 
	 * scale as parameters
	 * 
	 * @param leafNumber Leaf number which has to be retrieved
	 * @param scale Scale level for the leaf
	 * 
	 *  @return String Query string for the leaf based on the properties of the book.
	 */
    public static String getImageUrlByLeafNumber(int leafNumber, int scale, 
												String pageUrlPrefix, String imageZipFile, 
												String imageFormat, int imgWidth, int imgHeight) {
		// The leaf number is zero-padded to four digits, for example 7 becomes "0007"; longer
		// numbers keep only their last four digits.
		String leafNumberStr = "000" + leafNumber;
		return pageUrlPrefix + "&zip=" + imageZipFile + "&page=" +
						 leafNumberStr.substring(leafNumberStr.length() - 4) + "." + 
						 imageFormat + "&width=" + (int)(imgWidth/(Math.pow(2,scale)))  + 
						 "&height=" + (int)(imgHeight/(Math.pow(2,scale))) + "&level=" + scale;
	}

	/**
	 * Gets the name of the zip file for the book
	 * 
	 * @return String Name of the zip file for the book.
	 */
	public String getZipFileName() {
		return (String)bookProperties.get("zip");
	}

	/**
	 * Returns the page filename for a leaf
	 * 
	 * @param leafNumber 
	 * 
	 * @return String the page filename for the leaf passed as parameter
	 */
	public String getPageFileName(int leafNumber) {
		String leafNumberStr = String.valueOf(leafNumber);
		// An unknown leaf falls back to the first listed leaf; throws if leafNumbers is missing or
		// empty.
		if(!((List)bookProperties.get("leafNumbers")).contains(leafNumberStr)) {
			leafNumberStr = (String)((List)bookProperties.get("leafNumbers")).get(0);
		}
		StringBuffer pageFileName = new StringBuffer("000");
		pageFileName.append(leafNumberStr);
		// Keeps the last four characters, for example "00012" becomes "0012".
		if(pageFileName.length() > 4) { 
			int numberOfZeroesToTrim = pageFileName.length() - 4 ;
			pageFileName.delete(0,numberOfZeroesToTrim);
		}
		pageFileName.append("." + (String)bookProperties.get("imageFormat"));
		return pageFileName.toString();
	}

	/**
	 * Returns the page dimension for the specified leaf number
	 * 
	 * @param leafNumber Leaf number 
	 * 
	 * @return Dimension the dimension of the page for the leaf number.
	 * 
	 */
	public Dimension getPageDimensionByLeaf(int leafNumber) {
		// An unknown leaf gives index -1, which makes the list lookup throw.
		return getPageDimension(((List)bookProperties.get("leafNumbers")).indexOf(String.valueOf(leafNumber)));
	}
 
	public Dimension getPageDimension(int leafIndex) {
		return new Dimension(Integer.parseInt((String)((List)bookProperties.get("pageWidths")).get(leafIndex)),
							 Integer.parseInt((String)((List)bookProperties.get("pageHeights")).get(leafIndex)));
	}

	public String getBookName() {
		return (String)bookProperties.get("bookName");
	}
	
    /**
     * Says whether search is supported for this book
     *
     * @return boolean  TRUE if a search can be done on this book
     *                  FALSE if no search can be done
     */
    public boolean isSearchEnabled() {
        // Always false for this format, even though searchBook exists.
        return(false);
    }
    
    /**
     * A folder is taken as a valid Luna book if it contains a JP2K
     * directory and a scandata.xml file.
     */
    public static boolean isBookValid(String bookFolder) {
    	boolean isValid = false;
        File bookDir = new File(bookFolder);
    	if(bookDir.isDirectory()) {
    		File[] internalFiles = bookDir.listFiles();
    		if(internalFiles == null || internalFiles.length == 0) 
    			return false;
    		// The folder must contain a directory named exactly "JP2K" (case-sensitive) before
    		// scandata.xml is checked.
    		for(int i = internalFiles.length ; i > 0 && !isValid ; i--) {
    			if(internalFiles[i - 1].isDirectory() && internalFiles[i-1].getName().equals("JP2K"))
    				isValid = true;
    		}
    		if(!isValid) return false;	
    		isValid = false;
    		for(int i = internalFiles.length ; i > 0 && !isValid ; i--) {
    			// The name check for scandata.xml ignores case, unlike getScanDataFile.
    			if(internalFiles[i - 1].getName().equalsIgnoreCase("scandata.xml"))
    				isValid = true;
    		}
    		if(!isValid) return false;
		
    	}
    	return isValid;
    }
    
    /**
     * Returns the list of files inside the book folder which
     * can be downloaded and displayed in the client 
     * 
     * Eg. pdf and txt files
     *
     * @return List the list of names of files which are downloadable.
     * 
     */
    
    private List getDownloadableBookFiles() {
        File bookDir = new File(bookFolder);
        List downloadFileList = null;
    	if(bookDir != null && bookDir.isDirectory()) {
    		String[] internalFilePaths = bookDir.list(new FilenameFilter() {
					public boolean accept(File dir, String name) {
							File thisFile = new File(dir.getPath() + File.separator + name );
							// Hidden files and directories are excluded, and the extension match
							// ignores case.
							return thisFile.isFile() && !thisFile.isHidden() && (name.toLowerCase().endsWith(".pdf") || name.toLowerCase().endsWith(".txt") );
							}
            					}
                		);
    		if(internalFilePaths != null && internalFilePaths.length > 0) {
    			downloadFileList = new ArrayList(internalFilePaths.length);
    			// Names are added in reverse of the order returned by list.
    			for(int i = internalFilePaths.length ; i > 0 ; i--) {
    				if(internalFilePaths[i - 1].toLowerCase().endsWith(".pdf")|| internalFilePaths[i - 1].toLowerCase().endsWith(".txt"))
    					downloadFileList.add(internalFilePaths[i - 1]);
    			}
    		}
    	}
    	// Null, not an empty list, when nothing matches.
    	return downloadFileList;
    }

	
}
