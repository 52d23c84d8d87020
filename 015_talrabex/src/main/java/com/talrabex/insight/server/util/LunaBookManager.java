/*
 * Reads a scanned book held in a local folder and answers questions about its pages. The
 * constructor calls getBookDetails once. That method takes the book name from a *_meta.xml file,
 * picks the image zip by format, and merges the meta XML, the page lists from scandata.xml and the
 * downloadable PDF/TXT names into bookProperties. The page accessors then read that map, relying
 * on the lists leafNumbers, pageWidths, pageHeights and mappedPage sharing one index per page.
 * searchBook scans the single *_text.xml file and returns its matches as an XML string.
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

public class LunaBookManager extends BookManager
{
	private static final String SCANDATA_FILENAME = "scandata.xml";
	private static final String SEARCHTEXT_FILE_SUFFIX = "_text.xml";
	
	/**
	 * Filled by getBookDetails; the accessors below assume the keys that method adds, and
	 * setBookProperties replaces the whole map.
	 */
	private HashMap bookProperties = null;
	
	public HashMap getBookProperties()
	{
		return bookProperties;
	}

	@SuppressWarnings("unchecked")
	public void setBookProperties(HashMap bookProperties)
	{
		this.bookProperties = bookProperties;
	}
	//this will be the invisible fullpath to a book
	private String bookFolder = null;
	
	/**
	 * The folder must be set before getBookDetails runs, because every file is resolved against
	 * it; the constructor throws when no image zip is found.
	 */
	public LunaBookManager(String folder) throws Exception
	{
		bookFolder = folder;
		bookProperties = getBookDetails();
	}
	
	/**
	 * Returns null instead of a File when scandata.xml is absent.
	 */
	private File getScanDataFile()
	{
		File scanFile = new File(this.bookFolder, SCANDATA_FILENAME);
		
		if (scanFile.exists())
		{
			return scanFile;
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Loads scandata.properties when it exists; a read error gives null, the same as a missing
	 * file.
	 */
	private Properties getBookPropertiesFile()
	{
		File propFile = new File(bookFolder, "scandata.properties");
		
		if (propFile.exists())
		{
			Properties prop = new Properties();
			
			try 
			{
				prop.load(new FileInputStream(propFile));
				return prop;
			} catch (FileNotFoundException e) {
				return null;
			} catch (IOException e) {
				return null;
			}
		}
		else
			return null;
	}
	
	/**
	 * Parses scandata.xml into four lists with one entry per page element, in document order, plus
	 * totalLeafs and the first Title leaf. It returns null when the file is missing, when
	 * leafCount is zero or less, or when parsing or number conversion fails.
	 */
	@SuppressWarnings("unchecked")
	private HashMap getScanData()
	{
		File scanFile = new File(bookFolder, SCANDATA_FILENAME);
		HashMap scanMap = null;
		
		if (scanFile != null && scanFile.exists())
		{
			try
			{
				SAXBuilder builder = new SAXBuilder();
				builder.setValidation(false);
				builder.setIgnoringElementContentWhitespace(true);
				// With external entities switched off, the parser reads only the file itself.
				builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
				builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				Document doc = builder.build(scanFile);
				Element root = doc.getRootElement();
				// leafCount decides only whether pages are read at all and how large the lists
				// start; the lists grow to the real number of page elements, which can differ from
				// it.
				int totalLeafs = Integer.parseInt(root.getChild("bookData").getChildText("leafCount"));
				
				if (totalLeafs > 0)
				{
					// Only pageData elements directly under the root are visited, and within each
					// one only its direct page children.
					List leafs = root.getContent(new ElementFilter("pageData"));
					Iterator it = leafs.iterator();
					String titlePageLeaf = null;
					
					List pageNumbers = new ArrayList(totalLeafs);
					List leafNumbers = new ArrayList(totalLeafs);
					List heights = new ArrayList(totalLeafs);
					List widths = new ArrayList(totalLeafs);
					
					while (it.hasNext())
					{
						Element pageData = (Element)it.next();
						List pageList = pageData.getContent(new ElementFilter("page"));
						
						Iterator pageIter = pageList.iterator();
						while (pageIter.hasNext())
						{
							Element page = (Element)pageIter.next();
							String leafNum = page.getAttributeValue("leafNum").trim();
							leafNumbers.add(leafNum);
							widths.add(page.getChildTextTrim("origWidth"));
							heights.add(page.getChildTextTrim("origHeight"));
							
							// A page without a pageNumber gets an empty string, so mappedPage
							// stays aligned with leafNumbers by index.
							if (page.getChildTextTrim("pageNumber") != null)
								pageNumbers.add(page.getChildTextTrim("pageNumber"));
							else
								pageNumbers.add("");
							
							// Only the first page whose pageType is Title, compared without regard
							// to case, becomes titleLeaf.
							if ((titlePageLeaf == null) && (("Title".equalsIgnoreCase(page.getChildTextTrim("pageType")))))
							{			
								titlePageLeaf = leafNum;
							}
						}
					}
					
					scanMap = new HashMap(5);
					scanMap.put("totalLeafs", String.valueOf(totalLeafs));
					scanMap.put("pageHeights", heights);
					scanMap.put("pageWidths", widths);
					scanMap.put("mappedPage", pageNumbers);
					scanMap.put("leafNumbers", leafNumbers);

					if (titlePageLeaf != null)
						scanMap.put("titleLeaf", titlePageLeaf);
				}
			}
			catch (Exception x)
			{
				x.printStackTrace();
				System.err.println("Error while reading the scandata - "+x.toString());
			}
		}
		else
		{
			System.out.println(SCANDATA_FILENAME+" is not present in folder "+bookFolder);
		}
		
		return scanMap;
	}
	
	/**
	 * Maps the name of each direct child element of the meta root to its trimmed text, and a later
	 * element with the same name overwrites an earlier one. A missing or unparsable file gives an
	 * empty map, never null.
	 */
	@SuppressWarnings("unchecked")
	private HashMap getMetaData(String metaDataFile)
	{
		File scanFile = new File(bookFolder, metaDataFile);
		System.out.println("***************Reading meta data");
		HashMap metaDataMap = new HashMap();
		
		if (scanFile != null && scanFile.exists())
		{
			try
			{
				SAXBuilder builder = new SAXBuilder();
				builder.setValidation(false);
				builder.setIgnoringElementContentWhitespace(true);
				builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
				builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				Document doc = builder.build(scanFile);
				Element root = doc.getRootElement();
				
				List children = root.getContent(new ElementFilter());
				Iterator itr = children.iterator();
				while (itr.hasNext())
				{
					Element child = (Element)itr.next();
					metaDataMap.put(child.getName(),child.getTextTrim());
				}
			}
			catch (Exception ex)
			{
			}
		}
		
		return metaDataMap;
	}
	
	/**
	 * For example, a folder with book1_meta.xml and book1_tif.zip gives bookName "book1",
	 * imageFormat "tif" and zip "book1_tif.zip"; jp2 wins over tif, and tif over jpg. Metadata is
	 * merged after the defaults and scan data after the metadata, so a meta element named title
	 * replaces the empty title.
	 */
	public HashMap getBookDetails() throws Exception
	{
		String imageFormat = "unknown";

		File bookFld = new File(bookFolder);
		
		String[] metaDataFiles = bookFld.list(new FilenameFilter() {
			public boolean accept (File fld, String name)
			{
				return name.toLowerCase().endsWith("_meta.xml");
			}
		});
		
		String bookName = null;
		
		if (metaDataFiles != null && metaDataFiles.length > 0) 
		{
			// When several meta files exist, the first one in listing order sets the name, and
			// File.list does not guarantee any order.
			bookName = metaDataFiles[0].substring(0, metaDataFiles[0].lastIndexOf("_meta.xml"));  
		}
		
		if (new File(bookFolder, bookName+"_jp2.zip").exists()) 
		{
			imageFormat = "jp2";
		}
		else if (new File(bookFolder, bookName+"_tif.zip").exists())
		{
			imageFormat = "tif";
		}
		else if (new File(bookFolder, bookName+"_jpg.zip").exists())
		{
			imageFormat = "jpg";
		}
		
		if (imageFormat.equals("unknown"))
		{
			throw new Exception("Book not Found");
		}
		else
		{
			HashMap bookDetails = new HashMap();
			bookDetails.put("zip", bookName+"_"+imageFormat+".zip");
			bookDetails.put("imageFormat", imageFormat);
			bookDetails.put("bookName", bookName);
			bookDetails.put("title", "");
			
			HashMap metaData = getMetaData(bookName+"_meta.xml");
			HashMap scanInfo = getScanData();
			
			if (metaData != null)
				bookDetails.putAll(metaData);
			
			if (scanInfo != null)
				bookDetails.putAll(scanInfo);
			
			// files is null when no PDF or TXT file qualifies, so code reading this key must check
			// for null before indexing.
			List files = getDownloadableBookFiles();
			bookDetails.put("files", files);
			
			return bookDetails;
		}
	}
	
	// Returns the search result as XML
	public String searchBook(String searchStr)
	{
		String searchResultXMLFile = null;

		File bookFld = new File(bookFolder);
		
		if (bookFld.exists())
		{
			// Get the file that has searchable text
			String[] searchTextFiles = bookFld.list(new FilenameFilter() 
					{
						public boolean accept (File fld, String name)
						{
							if (name != null)
								return name.toLowerCase().endsWith(SEARCHTEXT_FILE_SUFFIX);
							else
								return false;
						}
					});
			
			if (searchTextFiles != null && searchTextFiles.length == 1) 
			{
				// Load the file and search the text get the results
				searchResultXMLFile = searchText(bookFolder+File.separator+searchTextFiles[0], searchStr);
			}
		}
		
		return searchResultXMLFile;
	}
	
	// Returns the search result as XML
	private String searchText(String textFileWithPath, String searchStr)
	{
		StringBuffer outputBuf = null;
		
		Document doc = null;
		
		try
		{
			SAXBuilder builder = new SAXBuilder();
			builder.setValidation(false);
			builder.setIgnoringElementContentWhitespace(true);
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			
			// Do not go out and get the dtd for validation
			builder.setEntityResolver(new EntityResolver() 
					{
			            public InputSource resolveEntity(String publicId,
			                                             String systemId)
			            throws SAXException, IOException 
			            {
			            	// Any .dtd system id is answered with only an XML declaration, so the
			            	// DTD reads as empty; returning null leaves other ids to default
			            	// resolution.
			            	if (systemId.endsWith(".dtd"))
			            	{
			                return new InputSource(new ByteArrayInputStream("<?xml version='1.0' encoding='UTF-8'?>".
			                  getBytes()));
			            	}
			                
			            	return null;
			            }
			        }
			);			
			
			doc = builder.build(new File(textFileWithPath));
			Element root = doc.getRootElement();
			
			List children = root.getChildren("page");
			Iterator itr = children.iterator();
			
			outputBuf = new StringBuffer("<SEARCH>");
			
			while(itr.hasNext())
			{
				Element pageElement = (Element)itr.next();
				
				// Look inside the page element
				Iterator textElements = pageElement.getChildren("text").iterator();
				StringBuffer lineBuf = new StringBuffer("");
				
				while(textElements.hasNext())
				{
					Element t = (Element)textElements.next();
					
					// The match ignores case, and only the first occurrence in each text element
					// is marked.
					if (t.getValue().toLowerCase().indexOf(searchStr.toLowerCase()) > -1)
					{
						// write out the line
						String value = t.getValue();
						int index_finder = value.toLowerCase().indexOf(searchStr.toLowerCase());
						int end_finder = index_finder+searchStr.length();
						String pre_word = value.substring(0,index_finder);
						// For example, value "The Cat sat" searched for "cat" gives index 4 and
						// end 7, so the context before is "The ", the word is "Cat" and the
						// context after is " sat". When the match ends the value, substring(index)
						// is the same word and the context after is empty.
						String post_word = (value.length() == end_finder)?value.substring(index_finder):value.substring(index_finder,end_finder);
						String sub_word = (value.length() == end_finder)?"":value.substring(end_finder);
						
						lineBuf.append("<LINE>");
						lineBuf.append("<CONTEXT>");
						lineBuf.append(pre_word);
						lineBuf.append("</CONTEXT>");
						lineBuf.append("<WORD");
						lineBuf.append(" top=\""+t.getAttributeValue("top")+"\"");
						lineBuf.append(" left=\""+t.getAttributeValue("left")+"\"");
						// right is left plus width and bottom is top plus height; a missing or
						// non-numeric attribute throws NumberFormatException, which ends the loop
						// in the catch below.
						lineBuf.append(" right=\""+(Integer.parseInt(t.getAttributeValue("width")) + Integer.parseInt(t.getAttributeValue("left"))) +"\"");
						lineBuf.append(" bottom=\""+(Integer.parseInt(t.getAttributeValue("height")) + Integer.parseInt(t.getAttributeValue("top"))) +"\">");
						lineBuf.append(post_word);
						lineBuf.append("</WORD>");
						lineBuf.append("<CONTEXT>");
						lineBuf.append(sub_word);
						lineBuf.append("</CONTEXT>");
						lineBuf.append("</LINE>");
					}
				}
				
				// Pages with no match add nothing, so a search with no hits returns
				// "<SEARCH></SEARCH>".
				if (lineBuf.length() > 0)
				{
					outputBuf.append("<PAGE");
					outputBuf.append(" number=\""+pageElement.getAttributeValue("number")+"\"");
					outputBuf.append(" width=\""+pageElement.getAttributeValue("width")+"\"");
					outputBuf.append(" height=\""+pageElement.getAttributeValue("height")+"\">");
					
					outputBuf.append(lineBuf);
					
					outputBuf.append("</PAGE>");
				}
			}
			
			outputBuf.append("</SEARCH>");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			System.err.println("Error while searching the book for "+searchStr+" - "+ex.toString());
		}

		System.out.println(outputBuf);
		// outputBuf is null only when parsing failed before it was created. Apostrophes and
		// ampersands are removed from the whole result, including the matched text.
		if (outputBuf == null)
			return null;
		else
			return outputBuf.toString().replaceAll("'", "").replaceAll("&", "");
	}
	
	/**
	 * Returns 0 when scandata recorded no Title page.
	 */
	public int getTitlePageLeaf()
	{
		int leafLen = 0;
		
		if (bookProperties.containsKey("titleLeaf"))
		{
			leafLen = Integer.parseInt((String)bookProperties.get("titleLeaf"));
		}
		
		return leafLen;
	}
	
	/**
	 * Pads the leaf to four digits and halves both sizes once per level. For example, leaf 7 at
	 * level 2 with 2000x3000 gives page "0007.<fmt>", width 500 and height 750; leaf 12345 keeps
	 * only "2345".
	 */
	public static String getImageUrlByLeafNumber (int leaf,int lvl,String url, String zip, String imgFmt, int leafwidth, int leafheight)
	{
		String leafPage = "000"+leaf;
		long pgWidth=Math.round( leafwidth/Math.pow(2,lvl) );
		long pgHeight=Math.round( leafheight/Math.pow(2,lvl) );
		
		return (url + "&zip=" + zip + "&page=" + leafPage.substring (leafPage.length() - 4) + "." + imgFmt + "&width=" + pgWidth + "&height=" + pgHeight + "&level=" + lvl);	
	}
	
	public String getZipFileName()
	{
		return (String)bookProperties.get("zip");
	}
	
	/**
	 * A leaf not found in leafNumbers falls back to the first leaf. For example, leaf 12 becomes
	 * "00012", is trimmed to "0012", and gives "0012.jp2".
	 */
	public String getPageFileName(int leaf)
	{
		String leafPage = String.valueOf(leaf);
		
		if (!(((List)bookProperties.get("leafNumbers")).contains(leafPage)))
			leafPage = (String)((List)bookProperties.get("leafNumbers")).get(0);
		
		StringBuffer pageName = new StringBuffer("000");
		pageName.append(leafPage);
		
		if (pageName.length() > 4)
			pageName.delete(0, pageName.length()-4);
		
		pageName.append("."+(String)bookProperties.get("imageFormat"));
		
		return pageName.toString();
	}
	
	/**
	 * The leaf's position in leafNumbers selects the size; an unknown leaf gives index -1, and get
	 * then throws IndexOutOfBoundsException.
	 */
	public Dimension getPageDimensionByLeaf(int leaf)
	{	
		return getPageDimension(((List)bookProperties.get("leafNumbers")).indexOf(String.valueOf(leaf)));
	}
	
	/**
	 * Sizes are stored as strings from scandata and parsed on every call, so an empty or null
	 * value throws NumberFormatException.
	 */
	public Dimension getPageDimension(int leafNumIdx)
	{
		return new Dimension(Integer.parseInt((String)(((List)bookProperties.get("pageWidths")).get(leafNumIdx))),
							Integer.parseInt((String)(((List)bookProperties.get("pageHeights")).get(leafNumIdx))));
	}
	
	public String getBookName()
	{
		return (String) bookProperties.get("bookName");
	}
	
	public boolean isSearchEnabled()
	{
		return false;// full-text search is always reported as disabled
	}
	
	/**
	 * Returns true only for a directory that holds a subdirectory named exactly JP2K and an entry
	 * named scandata.xml in any letter case. A non-directory, or an empty or unlistable one, gives
	 * false.
	 */
	public static boolean isBookValid(String bookFolder)
	{
		File dir = new File(bookFolder);
		File[] contents;
		boolean hasImages = false;
		boolean isScanDataAvailable = false;
		
		if (dir.isDirectory()) {
			contents = dir.listFiles();
			if (contents == null || contents.length == 0)
				return false;
			// Scans from the last entry backwards and stops at the first match.
			for (int i = contents.length; i > 0 && ! hasImages; i--) {
				if (contents[i-1].isDirectory() &&
					contents[i-1].getName().equals("JP2K"))
					hasImages = true;
			}
			
			if (! hasImages) {
				return false;
			}
			
			hasImages = false;
			for (int i = contents.length; i > 0 && !isScanDataAvailable; i--) {
				 if (contents[i-1].getName().equalsIgnoreCase("scandata.xml"))
					 isScanDataAvailable = true;
			}
			
			if (!isScanDataAvailable) {
				return false;
			}
				
			
		}
		
		return isScanDataAvailable;
	}
	
	/**
	 * Collects visible regular files ending in .pdf or .txt in any case, in reverse listing order.
	 * It returns null instead of an empty list when nothing matches or the folder cannot be
	 * listed.
	 */
	private  List getDownloadableBookFiles()
	{
		File theFolder = new File(bookFolder);
		List result = null;
		if (theFolder != null && theFolder.isDirectory())
		{
			String[] bookFiles = theFolder.list(new FilenameFilter() {
				
				public boolean accept(File f, String fname)
				{
					File filePtr = new File(f.getPath()+File.separator+fname);
					return (filePtr.isFile() && !filePtr.isHidden() && (fname.toLowerCase().endsWith(".pdf") || fname.toLowerCase().endsWith(".txt")));
				}
			});
			
			if (bookFiles != null && bookFiles.length > 0)
			{
				result = new ArrayList(bookFiles.length);
				for (int b = bookFiles.length; b > 0;b--)
				{
					if (bookFiles[b-1].toLowerCase().endsWith(".pdf") || bookFiles[b-1].toLowerCase().endsWith(".txt"))
						result.add(bookFiles[b-1]);
				}
			}
		}
		return result;
	}
}
