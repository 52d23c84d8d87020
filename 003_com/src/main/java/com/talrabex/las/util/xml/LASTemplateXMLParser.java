/*
 * Reads a template XML document with SAX and pushes what it finds into an Exporter and its
 * EntityConversionHelper. Each parse overload builds a fresh SAXParser and feeds the document to
 * this handler. startElement and endElement keep a dotted parsingStage string, such as
 * "template.entities.field" or "collectionInfo.sort_fields", that records where the reader is. At
 * each element end, the text gathered in currentValue is routed by that stage to a helper that
 * adds collection properties, field definitions, thumbnail and sort names or index properties.
 * setExporter must come before init, and init before any parse, because the handler reads the
 * helper from the exporter and dereferences both during events.
 */
package com.talrabex.las.util.xml;

import com.talrabex.las.LASException;
import com.talrabex.las.export.ExportHandler;
import com.talrabex.las.export.Exporter;
import com.talrabex.las.util.xml.conversion.EntityConversionHelper;
import com.talrabex.las.util.xml.conversion.TemplateElement;
import com.selmevia.insight.core.domain.ActionResponse;
import com.selmevia.insight.core.domain.MediaField;
import com.selmevia.insight.core.domain.Sps;
import com.selmevia.publisher.dao.AncillaryIndexDAO;
import com.selmevia.publisher.domain.Report;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <p>
 * parse luna template.xml file
 */
public class LASTemplateXMLParser extends DefaultHandler implements XMLParser,ExportHandler{
	/**
	 * <p>
	 * file that holds the xml
	 * <p>
	 */
	protected File file = null;
	/**
	 * the SAXParser object
	 */
	protected SAXParser saxParser = null;
	/**
	 * Keyed on the runtime class, so a subclass logs under its own name.
	 */
	protected final Log logger = LogFactory.getLog(getClass());
	/**
	 * Taken from the exporter in init(); it stays null until then, and the first entity or field
	 * element would then throw a NullPointerException.
	 */
	EntityConversionHelper entityConversionHelper = null;
	
	/**
	 * objectId
	 */
	protected String itemIdStr = null;
	/**
	 * institutionID
	 */
	protected String institutionIdStr = null;

	/**
	 * collectionID
	 */
	protected String collectionIdStr = null;
	
	/**
	 * vcID
	 */
	protected String vcIdStr = null;
	
	/**
	 * entityId
	 */
	protected String entityIdStr = null;
	
	/**
	 * mediaId
	 */
	protected String mediaIdStr = null;
	
	/**
	 * luna object id
	 */
	protected String lunaObjectIdStr = null;
	
	/**
	 * to determine whether it's an element start or an element end and then
	 * handle accordingly
	 * 
	 * part of the SAXParser parsing event
	 */
	protected String startElementName = null;

	/**
	 * to determine whether it's an element start or an element end and then
	 * handle accordingly
	 * 
	 * part of the SAXParser parsing event
	 */
	protected String endElementName = null;

	/**
	 * content of element
	 */
	protected StringBuffer currentValue = null;
	
	/**
	 * Set through setExporter; nearly every method dereferences it, so it must be set before init,
	 * createParser or any parse call.
	 */
	protected Exporter exporter = null;
	
	/**
	 * Starts at "template" and becomes null once the closing template tag is seen; only
	 * resetParsingStage restores it for another document.
	 */
	protected String parsingStage = "template";
	
	/**
	 * Value of the current template field's id attribute, such as "f4"; it is also the key used to
	 * look up that field's element in the helper map.
	 */
	protected String fieldRefId = null;
	
	/**
	 * Set from is_fuzzy: 3 when the text is "true", 1 otherwise; it is -1 until the first is_fuzzy
	 * and is not reset between fields.
	 */
	protected int fieldType = -1;
	
	protected int fieldId = -1;
	/**
	 * Largest field number seen so far; it is handed to the exporter when collectionInfo closes.
	 */
	protected int maxFieldId = -1;
	
	
	/**
	 * Largest display order among fields marked displayable; a field that is not displayable never
	 * raises it.
	 */
	protected int maxFieldDisplayOrder = -1;
	
	/**
	 * The name, display name and order persist across a field's child elements until the closing
	 * field tag and are not cleared afterwards, so a field lacking one of these children reuses
	 * the previous field's value.
	 */
	protected String fieldName = null;
	protected String fieldDisplayName = null;
	protected int fieldDisplayOrder = -1;

	/**
	 * Both flags turn true only on a "true" child value and go back to false once the closing
	 * field tag has been handled.
	 */
	protected boolean isFieldSearchable = false;
	protected boolean isFieldDisplayable = false;
	
	protected String uniqueCollectionId = null;
	
	/**
	 * Holds the entity's name so that a later is_primary can report it; this works only when name
	 * comes before is_primary inside the entity.
	 */
	protected String entityTypeNameForPrimaryEntityIdCandidate = null;
	
	/**
	 * Name of the resource being parsed, as passed to (or derived by) each parse overload.
	 */
	protected String resourceName = null;
	
	/**
	 * Id of the template entity being read; it is the key for that entity's element and the parent
	 * that nested entity and field references are attached to.
	 */
	protected String currentEntityId = null;
	/**
	 * The Sps most recently built from an sps element inside spsList.
	 */
	protected Sps currentSps = null;
	
	@Override
	public void init(){
		// The exporter must be initialised before its conversion helper is fetched.
		initExporter();
		entityConversionHelper = exporter.getEntityConversionHelper();
		logger.debug("init(): exporter: end fo init()");
	}
	
	@Override
	public void initExporter(){
		exporter.init();
	}
	@Override
	public void flush()throws LASException{
	}
	
	@Override
	public void close()throws LASException{
	}
	
	@Override
	public String getCollectionName(){
		// Needs the exporter, and its media collection, to be non-null.
		return exporter.getMediaCollection().getCollectionName();
	}
	
	public void createParser(){
		// Runs at the start of every parse, because each parse overload calls createParser.
		exporter.initAtParse();
		
		// get a factory
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // A parser that rejects these features is only logged, and parsing continues with its
        // default entity handling.
        try {
            // do not resolve external entities
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception fe) {
            logger.warn("createParser(): could not disable external entities: " + fe.getMessage());
        }
        // If construction fails the error is only printed, and saxParser keeps its previous value
        // (null on the first call); the parse methods then turn the resulting failure into a
        // RuntimeException.
        try {
            // get a new instance of parser
            saxParser = spf.newSAXParser();
        } catch(SAXException sxe) {
            // Error generated by this application
            // (or a parser-initialization error)
            Exception  x = sxe;
            // Prints the wrapped cause when there is one, which is more specific than the wrapper.
            if (sxe.getException() != null) {
                x = sxe.getException();
            }
            x.printStackTrace();
        } catch(ParserConfigurationException pce) {
            // Parser with specified options can't be built
            pce.printStackTrace();
        } catch (Exception ioe) {
            ioe.printStackTrace();
        }
	}
	
	@Override
	public void parse(String filePath){
		// Delegates to parse(File), which also sets entityIdStr from the file name.
		parse(new File(filePath));
	}
	
	@Override
	public void parse(InputStream input, String resource){
		// Every failure below is rethrown as an unchecked RuntimeException carrying only the
		// message; SAXParseException is caught before its superclass SAXException so that the line
		// number and system id are logged first.
		resourceName = resource;
		createParser();
		try {
			saxParser.parse(input, this);
		} catch (SAXParseException spe) {
			logger.error("parse(..): line "+spe.getLineNumber()+
					", uri "+spe.getSystemId());
			logger.error (spe.getMessage());
			Exception  x = spe;
			if (spe.getException() != null)
				x = spe.getException();
			x.printStackTrace();
			throw new RuntimeException(spe.getMessage());
		} catch (SAXException sxe) {
			// Error generated by this application
			// (or a parser-initialization error)
			Exception  x = sxe;
			if (sxe.getException() != null) {
				x = sxe.getException();
			}
			x.printStackTrace();
			throw new RuntimeException(sxe.getMessage());
		} catch (IOException ioe) {
			// I/O error
			ioe.printStackTrace();
			throw new RuntimeException(ioe.getMessage());
		}catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}
		
	}
	
	@Override
	public void parse(InputSource source, String resource){
		// Same flow as the stream overload, but every failure goes through one catch with no
		// location logging.
		resourceName = resource;
		createParser();
		try {
			saxParser.parse(source, this);
		}catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}
		
	}
	
	@Override
	public void parse(File file){
		// The bare file name, with no directory, becomes both entityIdStr and the resource name.
		entityIdStr = file.getName();
		FileInputStream fi=null;
		try{
			// An open failure such as a missing file surfaces as a RuntimeException carrying the
			// message.
			fi = new FileInputStream(file);
		}catch(IOException ie){
			ie.printStackTrace();
			throw new RuntimeException(ie.getMessage());
		}
		parse(fi, file.getName());
	}
	
	
	
	//===========================================================
	// SAX DocumentHandler methods
	//===========================================================

	@Override
	public void setDocumentLocator(Locator l) {
	}

	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void endDocument() throws SAXException {
		// Runs once after the whole document is read, so every property and field definition is in
		// place before the exporter prepares the collection.
		exporter.prepareMediaCollectionForSave();
	}
	
/**
 * called at element start
 */
	@Override
	public void startElement(String namespaceURI, 
                             String lName, 
                             String qName, 
                             Attributes attrs) 
    throws SAXException {
		// With namespace processing off, SAX passes an empty local name, so the qualified name is
		// used instead.
		startElementName = lName; 
		if("".equals(startElementName)) 
			startElementName = qName;
		// A new buffer at every start tag means each end event sees only the text gathered since
		// the most recent start tag, including any text of nested children.
		currentValue = new StringBuffer();
		
		// track the parsing stage inside the template section
		if("template".equals(parsingStage) && "entities".equals(startElementName)){
			parsingStage = "template.entities";
		}else if (parsingStage != null && 
				parsingStage.equals("template.entities")){
			if("entity".equals(startElementName)){
				parsingStage = "template.entities.entity";
			}else if("field".equals(startElementName)){
				parsingStage = "template.entities.field";
			}
		}
		
		// startsWith matches child elements too, so the name check limits the call to the entity
		// tag itself.
		if(parsingStage != null && parsingStage.startsWith("template.entities.entity") 
				&& startElementName.equals("entity")){
			// attribute check goes here
			startTemplateEntityInfo(attrs);
		}
		
		if(parsingStage != null && parsingStage.startsWith("template.entities.field") 
				&& startElementName.equals("field")){
			// attribute check goes here
			startTemplateFieldInfo(attrs);
		}
		
		// collectionInfo and spsList replace the stage whatever it was, while sps, thumb_fields
		// and sort_fields are recognised only within their parent stage.
		if("collectionInfo".equals(startElementName)){
			parsingStage = "collectionInfo";
			logger.debug("parsingStage: collectionInfo");
		}else if("spsList".equals(startElementName)){
			parsingStage = "collectionInfo.spsList";
		}
		else if("sps".equals(startElementName) && parsingStage.equals("collectionInfo.spsList")){
			// A missing or non-numeric spsSize, spsMediaType or spsNumber throws
			// NumberFormatException out of the handler, and the parse methods rethrow it as
			// RuntimeException.
			currentSps = new Sps(Integer.parseInt(attrs.getValue("spsSize")), 
					Integer.parseInt(attrs.getValue("spsMediaType")), 
					attrs.getValue("spsFormat"), attrs.getValue("spsUrl"), 
					Integer.parseInt(attrs.getValue("spsNumber")));
			exporter.addSps(currentSps);
		}
		else if("thumb_fields".equals(startElementName) && "collectionInfo".equals(parsingStage)){
			parsingStage = "collectionInfo.thumb_fields";
		}
		else if("sort_fields".equals(startElementName) && "collectionInfo".equals(parsingStage)){
			parsingStage = "collectionInfo.sort_fields";
		}
		
		// Once entered, this stage lasts until a collectionInfo or spsList start tag, so every
		// element end in between is treated as an index property.
		if("indexProperty".equals(startElementName)){
			parsingStage = "indexProperty";
			logger.debug("parsingStage: indexProperty");
		}
		
		// Applies to entity tags anywhere; for a template entity the id was already stored in
		// currentEntityId above, so the attach step sees itself and skips it.
		if("entity".equals(startElementName)){
			String entityId = attrs.getValue("ref");
			if(entityId == null) entityId = attrs.getValue("id");
			
			if(entityId != null && entityId.length() > 0){
				EntityConversionHelper.InsightTemplateElement element = 
					entityConversionHelper.addInsightEntityElement(entityId);
				addInsightTemplateElementToEntitey(element);
			}
		}
		
		// Only the ref attribute registers a field here; the local variable shadows the fieldRefId
		// member, which stays untouched.
		if("field".equals(startElementName)){
			String fieldRefId = attrs.getValue("ref");
			if(fieldRefId != null && fieldRefId.length() > 0){
				EntityConversionHelper.InsightTemplateElement element = 
					entityConversionHelper.addInsightFieldElement(fieldRefId);
				addInsightTemplateElementToEntitey(element);
			}
		}
		logger.debug("in parsing stage::" + parsingStage);
	}
	
	/**
	 * called at element end; exports the collected value according to
	 * the current parsing stage and moves back to the enclosing stage
	 * @throws SAXException 
	 */
	@Override
	public void endElement (String namespaceURI, 
			                    String sName, 
			                    String qName) 
        throws SAXException {
		// Same local-name fallback as in startElement.
		endElementName = sName;
		if("".equals(endElementName)) 
			endElementName = qName;
		
		// Every end tag inside an entity or field section goes to the handler, including the
		// closing entity or field tag itself.
		if(parsingStage != null && parsingStage.startsWith("template.entities.entity")){
			cacheTemplateEntityInfo();
		}else if(parsingStage != null && parsingStage.startsWith("template.entities.field")){
			exportTemplateFieldInfo();
		}
		
		// Each branch moves one level up when the tag that opened the current stage closes; inside
		// thumb_fields or sort_fields, every name end is exported instead.
		if(parsingStage != null){
			if((parsingStage.equals("collectionInfo.thumb_fields") ||
					parsingStage.equals("collectionInfo.sort_fields"))
					&& "name".equals(endElementName)){
				exportThumbnailSortField();
			}
			else if(parsingStage.equals("collectionInfo.thumb_fields") && "thumb_fields".equals(endElementName)){
				parsingStage = "collectionInfo";
			}
			else if(parsingStage.equals("collectionInfo.sort_fields") && "sort_fields".equals(endElementName)){
				parsingStage = "collectionInfo";
			}
			else if(parsingStage.equals("template.entities.entity") && "entity".equals(endElementName)){
				parsingStage = "template.entities";
			}
			else if(parsingStage.equals("template.entities.field") && "field".equals(endElementName)){
				parsingStage = "template.entities";
			}
			else if(parsingStage.equals("template.entities") && "entities".equals(endElementName)){
				parsingStage = "template";
			}
			else if(parsingStage.equals("template") && "template".equals(endElementName)){
				// After the closing template tag the stage is null, which the null checks above
				// and below allow for.
				parsingStage = null;
			}
		}
		
		// In the collectionInfo stage, every element end, including unknown ones, goes to
		// exportCollectionProperties, while ends inside thumb_fields, sort_fields or spsList do
		// not.
		if("indexProperty".equals(parsingStage)){
			exportIndexProperties();
		}
		else if("collectionInfo".equals(parsingStage)){
			exportCollectionProperties();
		}else if("spsList".equals(endElementName) && "collectionInfo.spsList".equals(parsingStage)){
			parsingStage = "collectionInfo";
		}
		// The maxima are handed over at this point, so only template fields read before
		// collectionInfo closes are counted in them.
		if(endElementName.equals("collectionInfo")){
			exporter.setMaxFieldDisplayOrder(maxFieldDisplayOrder);
			exporter.setMaxFieldId(maxFieldId);
		}
	}
	
	/**
	 * as the DefaultHandler methods, 
	 * <br>the characters of one element may arrive in several events,
	 * <br>so every chunk that is not blank is appended to the current value
	 */
	@Override
	public void characters(char buf[], int offset, int len) 
    throws SAXException {
		String s = new String(buf, offset, len);
		// Only chunks made entirely of whitespace are dropped; a chunk with text keeps its own
		// leading and trailing spaces, for example "  Paris " stays whole.
		if (!s.trim().equals("")) {
			currentValue.append(s);
		}
	}


  @Override
  public void ignorableWhitespace(char buf[], int offset, int len)
    throws SAXException {
  }

  @Override
  public void processingInstruction(String target, String data)
  throws SAXException {
  }
  
  @Override
  public void setExporter(Exporter exporter){
	  this.exporter = exporter;
  }
  
  @Override
  public Exporter getExporter(){
	  return exporter;
  }

  
  public List<ActionResponse> responseList(){
	  // Callers always receive null from this handler.
	  return null;
  }
  
	@Override
	public AncillaryIndexDAO getAncillaryIndexDAO(){
		return null;
	}
	
	@Override
	public void setAncillaryIndexDAO(AncillaryIndexDAO dao){
	}
	
	/**
	 * Called for every element end in the indexProperty stage; what, who, where and when map to
	 * the matching W4Type. title is recorded both as the media's display title and as the
	 * display-title field. Any other name, including indexProperty itself, is ignored.
	 */
	protected void exportIndexProperties(){
		logger.info("addIndexProp:" + endElementName + ", val:" + currentValue);
		if ("what".equals(endElementName)){
			exporter.addFieldProperty(currentValue.toString(), MediaField.W4Type.WHAT);
		}else if ("who".equals(endElementName)){
			exporter.addFieldProperty(currentValue.toString(), MediaField.W4Type.WHO);
		}else if ("where".equals(endElementName)){
			exporter.addFieldProperty(currentValue.toString(), MediaField.W4Type.WHERE);
		}else if("when".equals(endElementName)){
			exporter.addFieldProperty(currentValue.toString(), MediaField.W4Type.WHEN);
		}else if("title".equals(endElementName)){
			exporter.addMediaProperty(Exporter.MediaProperty.displayTitle, currentValue.toString());
			exporter.addFieldProperty(currentValue.toString(), Exporter.FieldProperty.displayTitleField);
		}else if("summary".equals(endElementName)){
			exporter.addFieldProperty(currentValue.toString(), Exporter.FieldProperty.summaryDescriptionField);
		}
	}
	
	/*
	 * set the information such as displayName, order and type on the Insight Entity object.
	 * @see: initial information is from endElement(..)
	 */
	protected void cacheTemplateEntityInfo(){
		// Called for every end tag inside an entity section; if currentEntityId has no entity
		// element in the helper map, only an error is logged.
		TemplateElement
			element = null;
			
		if(currentEntityId != null)
			element =
						entityConversionHelper.getInsightTemplateElementMap().get(currentEntityId);
		if(element == null
				|| !(element instanceof EntityConversionHelper.InsightEntityElement)){
			logger.error("inconsistent entity.");
			return;
		}
		
		EntityConversionHelper.InsightEntityElement entityElement = 
				(EntityConversionHelper.InsightEntityElement) element;
		// Values are compared exactly, so "TRUE" or " true" does not set the primary or dependent
		// flags.
		if ("name".equals(endElementName)){
			entityTypeNameForPrimaryEntityIdCandidate = currentValue.toString();
			entityElement.setName(currentValue.toString());
			
		}else if ("is_primary".equals(endElementName) && "true".equals(currentValue.toString())){
			exporter.setEntityTypeNameForPrimaryEntityId(entityTypeNameForPrimaryEntityIdCandidate);
			entityElement.setPrimary(true);
		}else if("display_name".equals(endElementName)){
			entityElement.setDisplayName(currentValue.toString());
		}else if("is_dependent".equals(endElementName) && "true".equals(currentValue.toString())){
			entityElement.setDependent(true);
		}else if("display_order".equals(endElementName)){
			// A non-numeric order is printed and leaves the element's order unchanged.
			try{
				int order = Integer.parseInt(currentValue.toString());
				entityElement.setOrder(order);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		String s = entityElement.toString();
		logger.debug("cacheTemplateEntityInfo s = " + s);
	}
	
	
	/**
	 * Maps the ending element's name to a CollectionProperty holding its text; uniqueCollectionId,
	 * institutionID, collectionID and vcID are also kept in this handler's fields, and unmatched
	 * names are ignored.
	 */
	protected void exportCollectionProperties(){
		logger.debug("addCollProp:" + endElementName + ", val:" + currentValue);
		if("userGroup".equals(endElementName)){
			exporter.addCollectionProperty(Exporter.CollectionProperty.groupName, 
					currentValue.toString());
		}else if("headerGraphicUrl".equals(endElementName)){
			exporter.addCollectionProperty(Exporter.CollectionProperty.headerGraphicUrl,
					currentValue.toString());
		}else if("theme".equals(endElementName)){
			exporter.addCollectionProperty(Exporter.CollectionProperty.theme, 
					currentValue.toString());
		}else if("accessLevel".equals(endElementName)){
			exporter.addCollectionProperty(Exporter.CollectionProperty.accessLevel, 
					currentValue.toString());
		}else if("serverAddress".equals(endElementName)){
			exporter.addCollectionProperty(Exporter.CollectionProperty.serverAddress, 
					currentValue.toString());
		}else if("collectionType".equals(endElementName)){
			exporter.addCollectionProperty(Exporter.CollectionProperty.collectionType, 
					currentValue.toString());
		}else if("serverPort".equals(endElementName)){
			exporter.addCollectionProperty(Exporter.CollectionProperty.serverPort, 
					currentValue.toString());
		}else if("serverId".equals(endElementName)){
			exporter.addCollectionProperty(Exporter.CollectionProperty.serverId, 
					currentValue.toString());
		}else if("uniqueCollectionId".equals(endElementName)){
			uniqueCollectionId = currentValue.toString();
			exporter.addCollectionProperty(Exporter.CollectionProperty.uniqueCollectionId, 
					uniqueCollectionId);
		}else if("institutionID".equals(endElementName)){
			institutionIdStr = currentValue.toString();
			exporter.addCollectionProperty(Exporter.CollectionProperty.institutionId, 
					currentValue.toString());
		}else if("collectionID".equals(endElementName)){
			collectionIdStr = currentValue.toString();
			exporter.addCollectionProperty(Exporter.CollectionProperty.collectionId, 
					currentValue.toString());
		}else if("vcID".equals(endElementName)){
			vcIdStr = currentValue.toString();
			exporter.addCollectionProperty(Exporter.CollectionProperty.vcId, 
					currentValue.toString());
		}else if("collectionName".equals(endElementName)){
			exporter.addCollectionProperty(Exporter.CollectionProperty.collectionName, 
					currentValue.toString());
		}else if("standardCollectionName".equals(endElementName)){
			exporter.addCollectionProperty(Exporter.CollectionProperty.standardCollectionName, 
					currentValue.toString());
		}else if("userID".equals(endElementName)){
			exporter.addCollectionProperty(Exporter.CollectionProperty.userId, 
					currentValue.toString());
		}else if("userName".equals(endElementName)){
			exporter.addCollectionProperty(Exporter.CollectionProperty.userName, 
					currentValue.toString());
		}else if("userGroupCodeKey".equals(endElementName)){
			exporter.addCollectionProperty(Exporter.CollectionProperty.userGroupCodeKey, 
					currentValue.toString());
		}else if("profileID".equals(endElementName)){
			exporter.addCollectionProperty(Exporter.CollectionProperty.profileId, 
					currentValue.toString());
		}else if("sessionCodeKey".equals(endElementName)){
			exporter.addCollectionProperty(Exporter.CollectionProperty.sessionCodeKey, 
					currentValue.toString());
		}else if("sessionGroupName".equals(endElementName)){
			exporter.addCollectionProperty(Exporter.CollectionProperty.sessionGroupName, 
					currentValue.toString());
		}else if("introductionText".equals(endElementName)){
			exporter.addCollectionProperty(Exporter.CollectionProperty.introductionText, 
					currentValue.toString());
		}
	}
	/**
	 * Called for each name end; the stage decides whether the text becomes a thumbnail field or a
	 * sort field.
	 */
	protected void exportThumbnailSortField(){
		if(parsingStage.equals("collectionInfo.thumb_fields")){
			exporter.addThumbnailFieldName(currentValue.toString());
		}else if(parsingStage.equals("collectionInfo.sort_fields")){
			exporter.addSortFieldName(currentValue.toString());
		}
		
	}
	/**
	 * A missing or empty id leaves currentEntityId at the previous entity's value.
	 */
	protected void startTemplateEntityInfo(Attributes attrs){
		if(attrs == null) return;
		if(parsingStage.equals("template.entities.entity")){
			String id = attrs.getValue("id");
			if(id != null && id.length() > 0)
				currentEntityId = attrs.getValue("id");
			logger.debug("startTemplateEntityInfo(..): currentEntityId " + currentEntityId);
		}
	}

	/**
	 * Each "f" (optionally followed by "-") is stripped before the number is read, so "f12" gives
	 * 12 and "f-3" gives 3; any other leftover text is printed and fieldId keeps its previous
	 * value.
	 */
	protected void startTemplateFieldInfo(Attributes attrs){
		if(attrs == null) return;
		
		if(parsingStage.equals("template.entities.field")){
			fieldRefId = attrs.getValue("id");
			if(fieldRefId != null){
				try{
					// field ids look like "f4"; strip the prefix to get the number
					fieldId = Integer.valueOf(fieldRefId.replaceAll("f(\\-?)", ""));
					if(maxFieldId < fieldId)
						maxFieldId = fieldId;
					logger.debug("fieldId: " + fieldId);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * get the information such as displayName, order and type from the Insight Field object.
	 * @see: initial information is from endElement(..)
	 */
	protected void exportTemplateFieldInfo(){
		// Runs for every end tag inside a field section. The lookup uses the field's id, but only
		// after some entity has set currentEntityId. A field whose id has no entry in the helper
		// map is skipped, as is one whose entry is not a field element.
		TemplateElement
			element = null;
				
		if(currentEntityId != null)
				element =
							entityConversionHelper.getInsightTemplateElementMap().get(fieldRefId);
		if(element == null){
			logger.debug("LUNA supprted field ref but not from Insight. ref = " + fieldRefId);
			return;
		}
		
		if(!(element instanceof EntityConversionHelper.InsightFieldElement)){
			logger.error("inconsistent field: fieldRef = " + fieldRefId);
			return;
		}
		
		EntityConversionHelper.InsightFieldElement fieldElement = 
				(EntityConversionHelper.InsightFieldElement) element;
		
		if(parsingStage.equals("template.entities.field")){
			if ("name".equals(endElementName)){
				fieldName = currentValue.toString();
			}
			else if("display_name".equals(endElementName)){
				fieldDisplayName = currentValue.toString();
			}else if("display_order".equals(endElementName)){
				try{
					fieldDisplayOrder = Integer.parseInt(currentValue.toString());
				}catch(Exception e){
					e.printStackTrace();
				}
			}else if("is_df_searchable".equals(endElementName) || 
					"is_kw_searchable".equals(endElementName)){
				if("true".equals(currentValue.toString()))
					isFieldSearchable = true;
			}else if("is_data_display".equals(endElementName)){
				if("true".equals(currentValue.toString()))
					isFieldDisplayable = true;
			}else if("is_fuzzy".equals(endElementName)){
				// is_fuzzy "true" gives type 3, and any other text gives 1.
				try{
					int intValue = 1;
					if("true".equals(currentValue.toString()))
						intValue = 3;
					fieldType = intValue;
				}catch(Exception e){
					e.printStackTrace();
				}
			}else if("display_type".equals(endElementName)){
				// These properties are keyed by fieldName, so the name child must come before them
				// to attach to the right field.
				if("LONG_STRING".equals(currentValue.toString())){
					exporter.addFieldProperty(fieldName, Exporter.FieldProperty.expandable);
				}
			}else if("sort_option".equals(endElementName)){
				if("true".equals(currentValue.toString())){
					exporter.addFieldProperty(fieldName, Exporter.FieldProperty.sortable);
				}
			}else if("is_required".equals(endElementName)){
				if("true".equals(currentValue.toString())){
					exporter.addFieldProperty(fieldName, Exporter.FieldProperty.required);
				}
			}else if("is_repeating".equals(endElementName)){
				if("true".equals(currentValue.toString())){
					exporter.addFieldProperty(fieldName, Exporter.FieldProperty.repeating);
				}
			}else if("max_value_length".equals(endElementName)){
				// The property is recorded whatever the element's text says; the length value
				// itself is not passed on.
				exporter.addFieldProperty(fieldName, Exporter.FieldProperty.max_value_length);
			}else if("standard_name".equals(endElementName)){
				exporter.addFieldProperty(fieldName, Exporter.FieldProperty.standardField);
			}else if("field".equals(endElementName)){
				// Example: a displayable field with order 5 while the maximum is 3 raises the
				// maximum to 5, whereas a field that is not displayable is recorded with order -1.
				if(this.isFieldDisplayable){
					if(maxFieldDisplayOrder < fieldDisplayOrder)
						maxFieldDisplayOrder = fieldDisplayOrder;
				}else{
					fieldDisplayOrder = -1;
				}
				if(isFieldSearchable){
					// Searchable fields use the overload that carries the flag; the field is then
					// also registered by its number and reference id.
					exporter.addFieldDef(fieldName, fieldType, 
							fieldDisplayName, fieldDisplayOrder, isFieldSearchable);
					isFieldSearchable = false;
				}else{
					exporter.addFieldDef(fieldName, fieldType, 
							fieldDisplayName, fieldDisplayOrder);
				}
				
				exporter.addFieldDef(fieldId, fieldName, fieldRefId);
				
				fieldElement.setName(fieldName);
				fieldElement.setDisplayName(fieldDisplayName);
				
				logger.info("addFieldDef" +
						"   fieldName = " + fieldName + 
						", fieldType = " + fieldType + 
						", displayName = " + fieldDisplayName +
						", fieldDisplayOrder = " + fieldDisplayOrder +
						", fieldId = " + fieldId);
				
				
				// Only the displayable flag is cleared here; name, display name, order, type and
				// id carry over to the next field.
				isFieldDisplayable = false;
			}
		}
	}
	
	@Override
	public Report getReport(){
		return null;
	}
	
	/**
	 * Attaches the element to the entity now being read; nothing is attached when that entity has
	 * no entity element in the map or when the element is that entity itself.
	 */
	protected void addInsightTemplateElementToEntitey(EntityConversionHelper.InsightTemplateElement element){
		
		TemplateElement
			entityElement = entityConversionHelper.getInsightTemplateElementMap().get(currentEntityId);
		
		if(element != null && entityElement != null
				&& entityElement instanceof EntityConversionHelper.InsightEntityElement
				&& !currentEntityId.equals(element.getId())){
			
			EntityConversionHelper.InsightEntityElement ee = 
				(EntityConversionHelper.InsightEntityElement)entityElement;
			ee.addElement(element);
			System.out.println("addInsightTemplateElementToEntitey(..): entityElement = " + entityElement.toString());
		}
	}

	public void resetParsingStage(){
	  // Lets a reused handler start the next document at the template stage; no other field is
	  // reset.
	  parsingStage = "template";
  	
	}

	/**
	 * Lowercases the name, then replaces each non-word character (anything but letters, digits and
	 * underscore) with an underscore, for example "Date Created!" becomes "date_created_"; a null
	 * name throws NullPointerException.
	 */
	public static String cleanName(String name) {
		String ret = name.toLowerCase();
		ret = ret.replaceAll("\\W", "_");
		return ret;
	}
}
