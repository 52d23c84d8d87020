/*
 * Streams one XML document per parse call through SAX callbacks and turns its elements into calls
 * on an Exporter, which builds up a media record, its collection properties and its field values.
 * startElement clears the text buffer and, for the section elements media, mediaInfo,
 * indexProperty, collectionInfo, thumb_fields, sort_fields and entityList, records the current
 * parsing stage. endElement then sends each closing tag to the export method for that stage.
 * endDocument derives composite ids and adds the collection, full-text and optional ancillary
 * index values. Callers must set the exporter and call init before parsing, then call flush to
 * export and merge its report, and call close when done.
 */
package com.talrabex.las.util.xml;

import com.talrabex.las.LASException;
import com.talrabex.las.export.ExportHandler;
import com.talrabex.las.export.Exporter;
import com.selmevia.insight.core.domain.MediaField;
import com.selmevia.insight.core.lucene.LunaMediaLuceneIndexWriter;
import com.selmevia.publisher.common.util.db.DBUtil;
import com.selmevia.publisher.common.util.net.LunaURLContent;
import com.selmevia.publisher.dao.AncillaryIndexDAO;
import com.selmevia.publisher.domain.AncillaryIndex;
import com.selmevia.publisher.domain.IndexReport;
import com.selmevia.publisher.domain.Report;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <p>
 * Xml frontend parser.  This class specifies the front end of the parser object, which
 * parses the xml files and when done, calls the exporter object to export the data to a 
 * luceneIndex.
 *
 * @see Exporter
 * @see DefaultHandler
 */
public class LASXMLParser extends DefaultHandler implements XMLParser, ExportHandler {
	
	/**
	 * Rebuilt by createParser on each parse call; if building it fails, the previous value is
	 * kept.
	 */
	protected SAXParser saxParser = null;
	/**
	 * Created by init/initExporter; parse(InputStream) and flush write into it, so init must run
	 * first or those calls fail with a NullPointerException.
	 */
	protected IndexReport indexReport = null;
	
	protected final Log logger = LogFactory.getLog(this.getClass());
	
	protected String itemIdStr = null;
	protected String institutionIdStr = null;
	protected String collectionIdStr = null;
	protected String vcIdStr = null;
	protected String entityIdStr = null;
	protected String mediaIdStr = null;
	protected String lunaObjectIdStr = null;
	/**
	 * Numeric form of lunaObjectIdStr, passed to the ancillary index lookup; it keeps -1, or its
	 * last parsed value, when the entityID text is not an integer.
	 */
	protected int lunaObjectId = -1;
		
	protected String startElementName = null;
	protected String endElementName = null;
	/**
	 * Replaced with an empty buffer at every start tag, so at an end tag it holds only the
	 * non-blank text seen since the most recent start tag.
	 */
	protected StringBuffer currentValue = null;

	protected Exporter exporter = null;
	/**
	 * Set by startElement when a section element opens and never cleared, so every later end tag
	 * is routed by the last section entered, including that section's own closing tag and the tags
	 * after it.
	 */
	protected String parsingStage = null;
	protected int fieldType = -1;
	/**
	 * Shared by the thumbnail, sort and entityList handlers, so a value element is emitted under
	 * whichever name was stored last.
	 */
	protected String fieldName = null;
	
	protected String fieldDisplayName = null;
	protected String uniqueCollectionIdStr = null;
	protected String entityTypeNameForPrimaryEntityId  = null;
	protected String entityTypeNameForPrimaryEntityIdCandidate  = null;
	/**
	 * Non-null only between an entityTypeName that matches the exporter's primary entity type and
	 * the next entityID, which it marks as the object id.
	 */
	protected String entityTypeNameUnderEntityList = null;
	
	
	/**
	 * currentUrl and currentMediaType are captured from mediaInfo and read in endDocument to
	 * choose and fetch the full text.
	 */
	protected String currentUrl = null;
	protected String currentMediaFormat = null;
	protected String currentMediaType = null;
	protected String currentMediaWidth = null;
	protected String currentMediaHeight = null;
	protected String currentMediaResolutionSize = null;
	
	protected LunaMediaLuceneIndexWriter indexWriter = null;
	
	protected String resourceName = null;
	
	protected AncillaryIndexDAO ancillaryIndexDAO = null;
	/**
	 * When false, endDocument skips the ancillary field definition and the database lookup.
	 */
	protected boolean emitAncillaryIndexValueRequired = true;

	
	
	/**
	 * Resets the report, so it must be called before parse or flush.
	 */
	public void init() {
		initExporter();
	}

	public void initExporter() {
		this.indexReport = new IndexReport();
	}
	
	/**
	 * Exports the accumulated data and folds the error records of the returned report into
	 * indexReport; the collection name comes from the first sub-report that has one and is not
	 * overwritten afterwards.
	 */
	public void flush() throws LASException {
		Report subReport = exporter.export();
		if (subReport != null) {
			indexReport.addErrorRecordInfo(subReport);
			if (indexReport.getCollectionName() == null) {
				if (subReport.getCollectionName() != null) {
					indexReport.setCollectionName(subReport.getCollectionName());
				}
			}
		}
	}
	
	public Report getReport() {
		return this.indexReport;
	}
	
	public void close() throws LASException {
		exporter.close();
	}
  

	/**
	 * Must run after setExporter, because it first prepares the exporter and passes it the
	 * resource name of the current parse.
	 */
	public void createParser() {
		exporter.initAtParse();
		exporter.setResourceName(this.resourceName);
		
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			// External entities and external DTD loading are turned off, so parsing reads only the
			// given input.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (Exception fe) {
			// the parser does not support these features; keep its defaults
		}
		// Failures here are only printed; saxParser then keeps its earlier value, which is null on
		// a first call.
		try {
			saxParser = factory.newSAXParser();
		} catch (SAXException sxe) {
			Exception x = sxe;
			if (sxe.getException() != null)
				x = sxe.getException();
			x.printStackTrace();
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (Exception ioe) {
			ioe.printStackTrace();
		}
	}


    /** (non-Javadoc)
      * @see com.talrabex.las.util.xml.XMLParser#getCollectionName()
      */
    public String getCollectionName()
    {
    		// Requires the exporter to hold a media collection; without one this call throws a
    		// NullPointerException.
    		return exporter.getMediaCollection().getCollectionName();
    }

	/**
	 * Parses the xml file at the given path.
	 */
	public void parse( String filePath ) {
		parse( new File(filePath) );
	}

	/**
	 * Every failure during parsing removes the exporter's last, partly built media, is logged, and
	 * is rethrown as an unchecked RuntimeException that carries only the message.
	 */
	public void parse( InputStream input, String resource ) {
		this.resourceName = resource;
		createParser();
		
		// Set only in the catch blocks; the finally block runs before the exception leaves this
		// method, so the error is already in indexReport when the caller sees it.
		String errorMessage = null;
		try {
			saxParser.parse( input, this );
		} catch ( SAXParseException spe ) { 
			exporter.removeLastLunaMedia();
			logger.error("parse(..): line "+spe.getLineNumber()+", uri "+spe.getSystemId());
			logger.error(spe.getMessage());
			Exception x = spe;
			if (spe.getException() != null)
				x = spe.getException();
			x.printStackTrace();
			errorMessage = spe.getMessage();
			throw new RuntimeException(spe.getMessage());
		} catch ( SAXException se ) {
			exporter.removeLastLunaMedia();
			logger.debug("parse(File): Luna PublisherMedia has bee removed due to: "+se.getMessage());
			errorMessage = se.getMessage();
			throw new RuntimeException(se.getMessage());
		} catch ( IOException ioe ) {
			exporter.removeLastLunaMedia();
			logger.debug("parse(File): Luna PublisherMedia has bee removed due to: "+ioe.getMessage());
			ioe.printStackTrace();
			errorMessage = ioe.getMessage();
			throw new RuntimeException(ioe.getMessage());
		} catch ( Exception e ) {
			exporter.removeLastLunaMedia();
			logger.debug("parse(File): Luna PublisherMedia has bee removed due to: "+e.getMessage());
			e.printStackTrace();
			errorMessage = e.getMessage();	
			throw new RuntimeException(e.getMessage());
		} finally{
			// An exception with a null message leaves errorMessage null, so nothing is added to
			// the report in that case.
			if( errorMessage != null){
				String collectionName = null;
				if(exporter.getMediaCollection() != null) {
					collectionName = exporter.getMediaCollection().getCollectionName();
				}
				this.indexReport.setCollectionName(collectionName);
				this.indexReport.addErrorRecordInfo(resource, errorMessage);
			}	
		}
	}
	
	/**
	 * Unlike the stream variant, failures here neither remove the last media nor update the
	 * report.
	 */
	public void parse( InputSource source, String resource ) {
		resourceName = resource;
		createParser();
		
		try {
			saxParser.parse( source, this );
		}    catch ( Exception e ) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}
	}

	public void parse( File file ) {
		FileInputStream fi = null;
		try {
			fi = new FileInputStream(file);
		} catch (IOException ie) {
			ie.printStackTrace();
			throw new RuntimeException(ie.getMessage());
		}
		// The resource name recorded in the report is the file's simple name, without its
		// directory.
		parse(fi, file.getName());
	}

	public void setDocumentLocator(Locator locator) {

	}

	public void startDocument() throws SAXException {
	}

	/**
	 * Runs once after the whole document, by which point the collection and entity ids have all
	 * been read.
	 */
	public void endDocument() throws SAXException {
		// add id field
		String delimiter = exporter.getLunaDelimiter();
		// With institution 12, collection 3, unique collection 45, object 678 and delimiter "~",
		// the media id is "12~3~45~678~", ending in a delimiter, and the collection id below is
		// "12~3~45"; any of these values never seen adds the text "null".
		String lunaMediaIdPart = institutionIdStr + delimiter + collectionIdStr 
		+ delimiter + uniqueCollectionIdStr + delimiter + lunaObjectIdStr + delimiter;
		exporter.addMediaProperty(Exporter.MediaProperty.id, lunaMediaIdPart);

		// add collectionId into collection info
		String id = institutionIdStr + delimiter + collectionIdStr + delimiter + uniqueCollectionIdStr;
		exporter.addCollectionProperty(Exporter.CollectionProperty.id, id);
		
		// The collection name is indexed under _luna_collection, and the next line gives it the
		// display label "Collection".
		exporter.emitAdditionalIndex("_luna_collection", 1, exporter.getMediaCollection().getCollectionName());
		exporter.emitAdditionalIndex("_luna_display__luna_collection", 1, "Collection");
		
		// add full text search field
		this.emitFullTextSearchFieldValue();
		
		// emit ancillary index field value
		if (this.emitAncillaryIndexValueRequired) {
			this.emitAncillaryIndexValue();
		}
        
	}

	/** note we ignore any 'namespace' stuff, not worried about it for now
     */
	public void startElement(String namespaceURI, String lName, String qName, 
			Attributes attrs) throws SAXException {
		// A parser that is not namespace-aware passes an empty local name, so the qualified name
		// is used instead.
		this.startElementName = lName; // element name
		if ("".equals(startElementName)) startElementName = qName; // namespaceAware = false
		currentValue = new StringBuffer();
		
		if ( "media".equals(startElementName) ) {
			parsingStage = "media";
			exporter.createNewLunaMedia();
		} else if ( "mediaInfo".equals(startElementName) ) {
			parsingStage = "mediaInfo";
			logger.debug("startElement(..): parsing MEDIA_INFO.");
		} else if ( "indexProperty".equals(startElementName) ) {
			// Validation runs when indexProperty opens, so it sees only what earlier elements
			// added; a failure becomes a SAXException, which parse turns into a report entry and a
			// RuntimeException.
			try { 
				exporter.validateMedia();
			} catch (Exception e) {
				String message = e.getMessage();
				if (this.itemIdStr != null) {
					message += " Item ID: " + this.itemIdStr;
				}
				throw new SAXException(message);
			}
			parsingStage = "indexProperty";
		} else if ( "collectionInfo".equals(startElementName) ) {
			parsingStage = "collectionInfo";
		} else if ( "thumb_fields".equals(startElementName) ) {
			parsingStage = "thumb_fields";
		} else if ( "sort_fields".equals(startElementName) ) {
			parsingStage = "sort_fields";
		} else if ( "entityList".equals(startElementName) ) {
			parsingStage = "entityList";
		}
	}

	public void endElement(String namespaceURI, String sName, String qName)
			throws SAXException {
		this.endElementName = sName; // element name
		if ("".equals(endElementName)) endElementName = qName; // namespaceAware = false

		// Only mediaID is captured in the media stage; other tags that close there are ignored.
		if ( "media".equals(parsingStage) ) {
			if ( "mediaID".equals(endElementName) ) {
				mediaIdStr = currentValue.toString();
				exporter.addMediaProperty(Exporter.MediaProperty.temp_id, mediaIdStr);
			}
		} else if ( "mediaInfo".equals(parsingStage) ) {
			exportMediaInfo();
		} else if ( "indexProperty".equals(parsingStage) ) {
			exportIndexProperties();
		} else if ( "collectionInfo".equals(parsingStage) ) {
			exportCollectionProperties();
		} else if ( "thumb_fields".equals(parsingStage) ) {
			addThumbnailField();
		} else if ( "sort_fields".equals(parsingStage) ) {
			addSortField();
		} else if ( "entityList".equals(parsingStage) ) {
			exportFieldValues();
		}
	}

	/** Receive notification of character data.
     */
	public void characters(char[] buf, int offset, int len) throws SAXException {
		// A chunk made only of whitespace is dropped; a chunk with content is appended whole,
		// keeping its surrounding spaces.
		String s = new String(buf, offset, len);
		if (!s.trim().equals(""))	currentValue.append(s);
	}

	public void ignorableWhitespace(char[] buf, int offset, int len) throws SAXException {

	}

	/** Receive notification of processing instruction.
     */
	public void processingInstruction(String target, String data) throws SAXException {

	}

	public void setExporter(Exporter exporter) {
		this.exporter = exporter;
	}

	public Exporter getExporter() {
		return this.exporter;
	}

	/**
     * @return Returns the ancillaryIndexDAO.
     */
    public AncillaryIndexDAO getAncillaryIndexDAO() {
        return this.ancillaryIndexDAO;
    }
    /**
     * @param dao The ancillaryIndexDAO to set.
     */
    public void setAncillaryIndexDAO(AncillaryIndexDAO dao) {
        this.ancillaryIndexDAO = dao;
    }
    
    public boolean getEmitAncillaryIndexValueRequired() {
    		return this.emitAncillaryIndexValueRequired;
    }
    public void setEmitAncillaryIndexValueRequired(boolean b) {
    		this.emitAncillaryIndexValueRequired = b;
    }

	/**
	 * Called for every end tag in the mediaInfo stage; tag names it does not know are ignored.
	 */
	protected void exportMediaInfo() {
		if("url".equals(endElementName)) {
			currentUrl = currentValue.toString();
			exporter.addMediaProperty(Exporter.MediaProperty.url, currentUrl);
		} 
		else if("mediaType".equals(endElementName)) {
			// 5=misc, 7=book
			currentMediaType = currentValue.toString();
			exporter.addMediaProperty(Exporter.MediaProperty.mediaType, currentMediaType);
		} 
		else if("resolutionSize".equals(endElementName)) {
			exporter.addMediaProperty(Exporter.MediaProperty.resolutionSize, currentValue.toString());
		}
		else if("mediaFormat".equals(endElementName)) {		
			exporter.addMediaProperty(Exporter.MediaProperty.mediaFormat, currentValue.toString());
		}
		else if("width".equals(endElementName)) {
			exporter.addMediaProperty(Exporter.MediaProperty.width, currentValue.toString());
		}
		else if("height".equals(endElementName)) {
			exporter.addMediaProperty(Exporter.MediaProperty.height, currentValue.toString());
		}
		logger.debug("endElement(..): MEDIA_INFO ended.");

	}
	
	/**
	 * Each call reserves the next field id and display order and registers ancillaryIndexField,
	 * even when no media id was seen; the database lookup runs only when mediaIdStr is non-empty.
	 */
	protected void emitAncillaryIndexValue() {
	    exporter.setMaxFieldId(exporter.getMaxFieldId()+1);
	    exporter.setMaxFieldDisplayOrder(exporter.getMaxFieldDisplayOrder()+1);
	    int maxFieldId = exporter.getMaxFieldId();
	    // For example, a max field id of 20 becomes 21, so field 21 is defined with the name
	    // ancillaryIndexField and the text "21".
	    exporter.addFieldDef(maxFieldId, "ancillaryIndexField", Integer.toString(maxFieldId));
	    exporter.addFieldDef("ancillaryIndexField", 1, null, exporter.getMaxFieldDisplayOrder());
	    
	    long mediaId = 0;
	    
	    if( mediaIdStr != null && mediaIdStr.length() > 0) {
		    	try {
		    		// A media id that cannot be parsed is only printed, and the lookup goes ahead
		    		// with id 0.
		    		mediaId = Long.parseLong(this.mediaIdStr);
		    	}
		    	catch(Exception e) {
		    		e.printStackTrace();
		    	}
			
		    	long collectionId = -1;
			long uniqueCollectionId = -1;
			// Both values share one try block, so if collectionIdStr fails to parse,
			// uniqueCollectionId is never attempted and both stay -1.
			try {
				collectionId = Long.valueOf(this.collectionIdStr);
				uniqueCollectionId = Long.valueOf(this.uniqueCollectionIdStr);
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		    try {
		    		ancillaryIndexDAO.beginTransaction();
		    		AncillaryIndex ai = ancillaryIndexDAO.findEntryByMedia(institutionIdStr, collectionId, uniqueCollectionId,
		    				mediaId, this.lunaObjectId);
		    		String content = null;
		    		if (ai != null) {
		    			content = ai.getIndexContent();
		    			logger.debug("emitAncillaryIndexValue: ai= " + ai + ", content = " + ai.getIndexContent());
		    			if (content != null && content.length() > 0) {
		    				// Empty or missing content emits no field value, but
		    				// emitAdditionalIndex below still runs with that content, which may be
		    				// null.
		    				exporter.emitFieldValue("ancillaryIndexField", content);
		    			}
		    		}
		    		ancillaryIndexDAO.commitTransaction();
		    		exporter.emitAdditionalIndex("ancillaryIndexField", 1,content );
		    }
		    catch(Exception e) { 
		    		// Any failure, including one from the DAO calls or the emits, rolls back and
		    		// is not rethrown, so the document still completes.
		    		DBUtil.rollback();
		    }
	    }
	}
	
	/**
	 * Maps indexProperty child tags: the first four become collection properties,
	 * who/what/where/when tag a field name with its W4 type, title becomes the display title, and
	 * summary marks the summary description field.
	 */
	protected void exportIndexProperties() {
		if("userGroup".equals(endElementName)) {
			exporter.addCollectionProperty(Exporter.CollectionProperty.groupName,currentValue.toString());
		}
		else if("theme".equals(endElementName)) {
			exporter.addCollectionProperty(Exporter.CollectionProperty.theme,currentValue.toString());
		}
		else if("headerGraphicUrl".equals(endElementName)) {
			exporter.addCollectionProperty(Exporter.CollectionProperty.headerGraphicUrl,currentValue.toString());
		}
		else if("accessLevel".equals(endElementName)) {
			exporter.addCollectionProperty(Exporter.CollectionProperty.accessLevel,currentValue.toString());
		}
		else if("what".equals(endElementName)) {
			exporter.addFieldProperty(currentValue.toString(), MediaField.W4Type.WHAT);
		}
		else if ("who".equals(endElementName)) {
			exporter.addFieldProperty(currentValue.toString(), MediaField.W4Type.WHO);
		}
		else if ("where".equals(endElementName)) {
			exporter.addFieldProperty(currentValue.toString(), MediaField.W4Type.WHERE);
		}
		else if ("when".equals(endElementName)) {
			exporter.addFieldProperty(currentValue.toString(), MediaField.W4Type.WHEN);
		}
		else if("title".equals(endElementName)) {
			exporter.addMediaProperty(Exporter.MediaProperty.displayTitle,currentValue.toString());
		}
		else if ("summary".equals(endElementName)) {
			exporter.addFieldProperty(currentValue.toString(), Exporter.FieldProperty.summaryDescriptionField);
		}
		
	}
	
	/**
	 * The institution, collection and unique collection ids are also kept in fields, because
	 * endDocument and the ancillary lookup build ids from them.
	 */
	protected void exportCollectionProperties() {
		logger.debug("exportCollectionProperties:"+currentValue.toString());
		if("uniqueCollectionId".equals(endElementName)) {
			uniqueCollectionIdStr=currentValue.toString();
			exporter.addCollectionProperty(Exporter.CollectionProperty.uniqueCollectionId, uniqueCollectionIdStr);
		}
		else if("institutionID".equals(endElementName)) {
			institutionIdStr = currentValue.toString();
			exporter.addCollectionProperty(Exporter.CollectionProperty.institutionId, currentValue.toString());
		} 
		else if("collectionID".equals(endElementName)) {
			collectionIdStr = currentValue.toString();
			exporter.addCollectionProperty(Exporter.CollectionProperty.collectionId, currentValue.toString());
		} 
		else if("collectionName".equals(endElementName)) {
			exporter.addCollectionProperty(Exporter.CollectionProperty.collectionName, currentValue.toString());
		} 
		else if("standardCollectionName".equals(endElementName)) {
			exporter.addCollectionProperty(Exporter.CollectionProperty.standardCollectionName, currentValue.toString());
		} 
		else if("vcID".equals(endElementName)) {
			vcIdStr = currentValue.toString();
			exporter.addCollectionProperty(Exporter.CollectionProperty.vcId, currentValue.toString());
		}
	}
	
	protected void emitFullTextSearchFieldValue() {
		String fullText = null;
		LunaURLContent luc = new LunaURLContent();
		// Only media types 7 and 5 get full text, fetched from the media URL; other types, or a
		// null result, add no full-text field.
		if(Integer.toString(7).equals(currentMediaType)) {
			logger.debug("exports full text index field value for book.");
			fullText = luc.bookText(currentUrl);
		}
		else if(Integer.toString(5).equals(currentMediaType)) {
			logger.debug("exports full text index field value for misc.");
			fullText = luc.fullText(currentUrl);
		}
		if(fullText != null) {
			exporter.emitAdditionalIndex("fullTextSearchField", 1, fullText);		
		}
	}
	
	protected void addThumbnailField() {
		if("name".equals(endElementName)) {
			fieldName = currentValue.toString();
			exporter.addThumbnailFieldName(fieldName);
		}
	}
	
	protected void addSortField() {
		if("name".equals(endElementName)) {
			fieldName = currentValue.toString();
			exporter.addSortFieldName(fieldName);
		}
	}
	
	/**
	 * Expects each entityTypeName before its entityID, and each fieldName before its value.
	 */
	protected void exportFieldValues() {
		if("entityTypeName".equals(endElementName)) {		
			if (this.currentValue != null){
			    try{
			        String strValue = this.currentValue.toString();
			        if( strValue.equals(exporter.getEntityTypeNameForPrimaryEntityId()))
			        		entityTypeNameUnderEntityList = currentValue.toString();
			    }
			    catch(Exception e) {
		    			logger.info("currentValue is NULL");
		    			e.printStackTrace();
			    }
			}
		}
		else if(entityTypeNameUnderEntityList != null && "entityID".equals(endElementName)) {
			// For example, <entityTypeName>Work</entityTypeName><entityID>678</entityID>, with
			// Work as the primary entity type, sets the object id to "678" and lunaObjectId to
			// 678; the marker is then cleared so later entityIDs are not taken.
			lunaObjectIdStr = currentValue.toString();
			exporter.addMediaProperty(Exporter.MediaProperty.objectId, currentValue.toString());
			try {
			    lunaObjectId = Integer.parseInt(this.lunaObjectIdStr);
			}
			catch(Exception e) {}
			entityTypeNameUnderEntityList = null;
		}
		else if("fieldName".equals(endElementName)) {
			fieldName = currentValue.toString();
		} 
		else if("value".equals(endElementName)) {
			// Emitted under the last fieldName seen, which can still hold a name from the thumb or
			// sort stage if no fieldName came before this value.
			exporter.emitFieldValue(fieldName, currentValue.toString());
		} 
		else if("vcID".equals(endElementName)) {
			vcIdStr = currentValue.toString();
		}
		logger.trace("exportFieldValues:" + fieldName + ":" + currentValue);
	}
	
	
    /**
     * Pretty prints a dom4j xml Document
     * @param xml 
     * @return The pretty printed document
     */
    public static String prettyPrint(String xml){
		// Blank input fails at once; any parse or write error is rethrown with the whole input in
		// the message.
		if (StringUtils.isBlank(xml)){
            throw new RuntimeException("xml was null or blank in prettyPrint()");
        }
        
        StringWriter sw;

        try {
            OutputFormat format = OutputFormat.createPrettyPrint();
            SAXReader reader = new SAXReader();
            // External entities are disabled, so only the given string is read.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document document = reader.read(new StringReader(xml));
            sw = new StringWriter();
            XMLWriter writer = new XMLWriter(sw, format);
            writer.write(document);
        }
        catch (Exception e) {
            throw new RuntimeException("Error pretty printing xml:\n"+xml, e);
        }
        return sw.toString();
     }
    
}
