/*
 * Collects one collection's settings, field definitions and per-media values as a parser feeds
 * them in, then saves the collection and its media through an importer, a media DAO and a
 * collection distribution writer. Calls are expected in order: init opens a transaction and resets
 * collection state, initAtParse starts a media list for each parsed document, createNewLunaMedia
 * picks the media that the per-media setters fill, and export saves the collection once and then
 * each media record, counting successes in a report. close then closes the index writer and the
 * smart client connections and commits the transaction. The methods share state through the
 * current media, the current document's media list, the list of all document lists and the field
 * map keyed by field name. With mediaSaveBatch set, documents pile up across parses and export
 * returns an empty report without saving.
 */
package com.talrabex.las.export.luna;

import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.ucb.FuzzyDateJulianRange;
import com.talrabex.insight.server.ucb.UcbFuzzyDateMachine;
import com.talrabex.las.LASException;
import com.talrabex.las.export.Exporter;
import com.talrabex.las.export.IndexMerge;
import com.talrabex.las.util.DateUtil;
import com.talrabex.las.util.ExceptionUtil;
import com.talrabex.las.util.html.HTML2Text;
import com.talrabex.las.util.xml.conversion.EntityConversionHelper;
import com.talrabex.las.util.xml.conversion.TemplateConversionHelper;
import com.talrabex.webadmin.distribution.PermissionSetupRequester;
import com.selmevia.insight.core.domain.ActionResponse;
import com.selmevia.insight.core.domain.ExtendedCollectionProperties;
import com.selmevia.insight.core.domain.LunaMedia;
import com.selmevia.insight.core.domain.Media;
import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.domain.MediaField;
import com.selmevia.insight.core.domain.MediaFieldValue;
import com.selmevia.insight.core.domain.Sps;
import com.selmevia.insight.core.lucene.LunaMediaLuceneIndexWriter;
import com.selmevia.insight.core.utils.InsightCoreUtils;
import com.selmevia.insight.importer.ImporterFacade;
import com.selmevia.publisher.common.dao.MediaDAO;
import com.selmevia.publisher.common.domain.PublisherMedia;
import com.selmevia.publisher.dao.AncillaryIndexDAO;
import com.selmevia.publisher.distribution.CollectionDistribution;
import com.selmevia.publisher.domain.IndexReport;
import com.selmevia.publisher.domain.Report;

import edu.berkeley.mip.FuzzyDateMachine.FuzzyDateMachine;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Luna specific export implementation.
 * This class implements the Luna indexing logic.
 */
public class LunaExporter implements Exporter {

    /**
     * The logger.
     */
    protected final Log logger = LogFactory.getLog(getClass());

    /**
     * Collection being built; every LunaMedia created links to this one object, so collection
     * settings made after a media is created are still seen through that media.
     */
    protected MediaCollection mediaCollection = null;
    protected ImporterFacade importer = null;
    /**
     * One inner list per parsed document; createMediaListToSave flattens all of them into the list
     * that export saves.
     */
    protected List<List<Media>> lunaMediaListOfDocuments = null;
    /**
     * Field definitions keyed by field name; the LinkedHashMap keeps first-insertion order, which
     * is the order the collection's field list is saved in.
     */
    protected Map<String, MediaField> mediaFieldMap = null;
    /**
     * Joins institution id, collection id and unique collection id into the long collection id,
     * e.g. "inst~12~34".
     */
    protected String lunaDelimiter = "~";
    /**
     * When true, initAtParse keeps adding document lists to the same outer list, export returns at
     * once, and close leaves the index writer open.
     */
    protected boolean mediaSaveBatch = false;
    /**
     * Set only when a collection save returns status code 1, so export retries the collection save
     * on each call until one succeeds.
     */
    protected boolean mediaCollectionSaved = false;
    protected boolean rearchive = false;

    protected String resourceName = null;
    /**
     * Media of the document now being parsed; initAtParse replaces it and adds it to
     * lunaMediaListOfDocuments.
     */
    protected List<Media> lunaMediaList = null;
    /**
     * Media most recently made by createNewLunaMedia; per-media setters such as addRecacheProperty
     * write to it, so they need that call first.
     */
    protected LunaMedia lunaMedia = null;

    protected String displayTitleFieldName = null;
    protected String themeFieldValue = null;
    protected String headerGraphicUrl = null;
    protected String introductionTextFieldValue = null;
    /**
     * Next sort positions to hand out; they are post-incremented, so the first summary, preview or
     * sort field gets 1.
     */
    protected int summaryDescriptionFieldSort = 1;
    protected int previewFieldSort = 1;
    protected int defaultCollectionFieldSort = 1;
    /**
     * Slot of the last url stored on the current media; -1 means none yet, so the first url lands
     * in slot 0.
     */
    protected int urlSize = -1;
    /**
     * Result of the last export; stays false once any media in that export failed to save.
     */
    protected boolean exportSuccess = false;

    /**
     * Institution id, collection id and unique collection id as text; together they form the long
     * collection id and are parsed into numbers when fields and distribution output are set up.
     */
    protected String institutionId = null;
    protected String collectionId = null;
    protected String collectionName = null;
    protected String uniqueCollectionId = null;
    protected String vcId = null;
    /**
     * Created on the first addSps call and handed to the extended collection properties in
     * prepareMediaCollectionForSave.
     */
    protected List<Sps> spsList = null;
    /**
     * Only stored and returned by its accessors here.
     */
    protected String entityTypeNameForPrimaryEntityId = null;

    /**
     * Fields chosen as summary, preview, default sort and W4 fields in the order they were
     * flagged; handed to the collection before it is saved.
     */
    protected List<MediaField> summaryMediaFields = null;
    protected List<MediaField> previewMediaFields = null;
    protected List<MediaField> defaultCollectionSortFields = null;
    protected List<MediaField> w4MediaFields = null;

    /**
     * Root directory of per-collection search index directories;
     * deletelasMediaSearchIndexDirectory refuses to run when it is null.
     */
    protected String mediaSearchIndexDirectoryPath = null;
    /**
     * Built once in the constructor and used by convert for every incoming value.
     */
    protected HTML2Text html2Text = null;
    protected IndexMerge indexMerge = null;

    /**
     * Only stored and returned here; repeated values are joined with selectedFacetValueDelimiter
     * instead.
     */
    protected List<String> facetValueDelimiter = null;
    protected String selectedFacetValueDelimiter = "; ";

    /**
     * Counters for synthetic fields; emitAdditionalIndex raises both before each new field, so ids
     * continue from whatever value the caller set.
     */
    protected int maxFieldId = 0;
    protected int maxFieldDisplayOrder = 0;

    /**
     * Collects field definitions in createMediaListToSave and becomes the field list of every
     * saved media's collection; only initAtParse without batch mode replaces it.
     */
    protected List<MediaField> mfList = new ArrayList<MediaField>();
    
    protected boolean deletelasMediaSearchIndexDirectory = false;
    /**
     * Obtained on collection save, passed to every saveMedia call and set back to null by close.
     */
    LunaMediaLuceneIndexWriter indexWriter = null;
    protected AncillaryIndexDAO ancillaryIndexDAO = null;
    protected MediaDAO mediaDAO = null;
    protected boolean generate6xIndex =false;
    protected boolean exportAnnotations = false;
    
    /**
     * When true, each saved media record is also written to collectionDistribution.
     */
    protected boolean collectionDistributionEnabled = false;
    protected CollectionDistribution collectionDistribution = null;
    
    /**
     * Fetched lazily by getInsightSmartClient and cleared by init, so each collection gets its own
     * client.
     */
    protected InsightSmartClient insightSmartClient = null;
    protected EntityConversionHelper entityConversionHelper = null;

    /**
     * Used once per successful collection save attempt in export to log in and request permission
     * setup.
     */
    protected PermissionSetupRequester permissionSetupRequester = null;
    
    /**
     * The converter is made here, not in init, so it lasts for the life of the exporter.
     */
    public LunaExporter(){
        html2Text = new HTML2Text();
    }

    /**
     * {@inheritDoc}
     */
    public void init() {
        // Resets per-collection state before a new collection is parsed; collectionDistribution
        // and mediaDAO must already be set, since both are used here.
        lunaMediaList = new ArrayList<Media>();
        mediaCollection = new MediaCollection();
        mediaFieldMap = new LinkedHashMap<String, MediaField>();
        summaryDescriptionFieldSort = 1;
        previewFieldSort = 1;
        defaultCollectionFieldSort = 1;
        lunaMediaListOfDocuments = new ArrayList<List<Media>>();
        urlSize = -1;
        institutionId = null;
        collectionId = null;
        uniqueCollectionId = null;
        vcId = null;
        summaryMediaFields = new ArrayList<MediaField>();
        previewMediaFields = new ArrayList<MediaField>();
        defaultCollectionSortFields = new ArrayList<MediaField>();
        w4MediaFields = new ArrayList<MediaField>();
        mediaCollectionSaved = false;
        insightSmartClient = null;
        // The helper is built over the field map just created, so a map swapped in later is not
        // the one it was given.
        entityConversionHelper = new EntityConversionHelper(getMediaFieldMap()); 
        
        //pre conversion initialization for collection distribution
        collectionDistribution.setOutputInitialized(false);
        
        //starting a new transaction 
        mediaDAO.beginTransaction();        
    }

    /**
     * {@inheritDoc}
     */    
    public void initAtParse() {
        // A fresh list for this document; storing the same object in the outer list means media
        // added later through createNewLunaMedia are included in the export.
        this.lunaMediaList = new ArrayList<Media>();
        // Without batch mode only the current document's media and fields are exported; with batch
        // mode earlier documents stay in the outer list and in mfList.
        if (!mediaSaveBatch) {
            this.lunaMediaListOfDocuments = new ArrayList<List<Media>>();
            this.mfList = new ArrayList<MediaField>();
        }
        this.lunaMediaListOfDocuments.add(this.lunaMediaList);
        // Sort counters and the summary, preview, sort and W4 lists start over for each document,
        // so a document's field flags replace those of the one before.
        this.summaryDescriptionFieldSort = 1;
        this.previewFieldSort = 1;
        this.defaultCollectionFieldSort = 1;
        this.urlSize = -1;
        this.summaryMediaFields = new ArrayList<MediaField>();
        this.previewMediaFields = new ArrayList<MediaField>();
        this.defaultCollectionSortFields = new ArrayList<MediaField>();
        this.w4MediaFields = new ArrayList<MediaField>();
    }

    /**
     * Returns the smart client for the given collection, fetching it from the importer on first use.
     */
    public InsightSmartClient getInsightSmartClient(MediaCollection mc) {
        // Once cached, the client is returned for any later collection argument until init clears
        // it.
        if(insightSmartClient == null){
            insightSmartClient = importer.getInsightSmartClient(mc);;
        }
        return insightSmartClient;
    }
    
    /**
     * {@inheritDoc}
     */
    public String getResourceName() {
        return resourceName;
    }
    
    /**
     * {@inheritDoc}
     */
    public void setResourceName(String s) {
        resourceName = s;
    }    

    /**
     * {@inheritDoc}
     */
    public MediaCollection getMediaCollection(){
        return this.mediaCollection;
    }
    
    /**
     * Returns the index of the last url size set on the current media.
     */
    public int getUrlSize() {
        return this.urlSize;
    }
    
    /**
     * {@inheritDoc}
     */
    public void addCollectionProperty(Exporter.CollectionProperty property, String v) {
        // Values go through convert, so a null becomes an empty string and markup is stripped;
        // numeric properties that fail to parse leave the collection's attribute as it was.
        String value = this.convert(v);
    
        if(property.equals(Exporter.CollectionProperty.groupName)) {            
            this.mediaCollection.setGroupName(value);
        }else if (property.equals(Exporter.CollectionProperty.theme)) {
            this.themeFieldValue = value;
        }else if (property.equals(Exporter.CollectionProperty.headerGraphicUrl)) {
            this.headerGraphicUrl= value;
        }else if (property.equals(Exporter.CollectionProperty.introductionText)) {
            // Stores the raw text, not the converted value, so markup in the introduction is kept.
            this.introductionTextFieldValue = v;
        }else if (property.equals(Exporter.CollectionProperty.accessLevel)) {
            // Any value other than exactly "public", including an empty one from null input, makes
            // the collection private.
            if("public".equals(value)){
                this.mediaCollection.setPublicCollection(true);
            }else{
                this.mediaCollection.setPublicCollection(false);
            }
        }else if (property.equals(Exporter.CollectionProperty.uniqueCollectionId)) {
            try{
                // The text is kept in uniqueCollectionId only after the parse succeeds, so a
                // non-numeric value leaves the earlier text in place.
                this.mediaCollection.setUniqueCollectionId(Integer.parseInt(value));
                this.uniqueCollectionId = value;
            }catch(Exception e){
                //ignore
            }
        }else if (property.equals(Exporter.CollectionProperty.collectionId)) {
            // The text id is stored even when it is not a number; only the user collection number
            // depends on the parse.
            this.collectionId = value;
            try{
                this.mediaCollection.setUserCollection(Integer.parseInt(value));
            }catch(Exception e){
                //ignore
            }
        }else if (property.equals(Exporter.CollectionProperty.profileId)) {
            try{
                // One parsed number serves as both the profile id and the group profile id.
                int profileId = Integer.parseInt(value);
                this.mediaCollection.setProfileId(profileId);
                this.mediaCollection.setGroupProfileId(profileId);
            }catch(Exception e){
                //ignore
            }
        }else if (property.equals(Exporter.CollectionProperty.vcId)) {
            this.vcId = value;
            this.mediaCollection.setVcId(value);
        }else if (property.equals(Exporter.CollectionProperty.collectionName)) {
            // The name also becomes the standard name, so a standardCollectionName sent after it
            // overrides it, while one sent before it is overwritten.
            this.collectionName = value;
            this.mediaCollection.setCollectionName(value);
            this.mediaCollection.setStandardName(value);
        }else if (property.equals(Exporter.CollectionProperty.standardCollectionName)) {
            this.mediaCollection.setStandardName(value);
        }else if (property.equals(Exporter.CollectionProperty.institutionId)) {
            this.mediaCollection.setInstitutionId(value);
            this.institutionId = value;
            // Only media already created for the current document get the institution id here;
            // media created later do not get it from this call.
            for(Media m : lunaMediaList){
                LunaMedia lm = (LunaMedia)m;
                lm.setInstitutionId(value);
            }
        }else if (property.equals(Exporter.CollectionProperty.id)) {
            this.mediaCollection.setId(value);
        }else if (property.equals(Exporter.CollectionProperty.serverAddress)) {
            this.mediaCollection.setServerAddress(value);
        }else if (property.equals(Exporter.CollectionProperty.collectionType)) {
            this.mediaCollection.setCollectionType(value);
        }else if (property.equals(Exporter.CollectionProperty.serverPort)) {
            try {
                this.mediaCollection.setServerPort(Integer.parseInt(value));
            } catch (Exception e) {
                e.printStackTrace();
                //ignore it
            }
        }else if (property.equals(Exporter.CollectionProperty.serverId)) {
            try {
                this.mediaCollection.setServerId(Integer.parseInt(value));
            } catch (Exception e) {
                e.printStackTrace();
                //ignore it
            }        
            
        }else if (property.equals(Exporter.CollectionProperty.userId)) { 
            try {
                this.mediaCollection.setUserId(Integer.parseInt(value));
            } catch (Exception e) {
                e.printStackTrace();
                //ignore it
            }
        }else if (property.equals(Exporter.CollectionProperty.userName)) {
            this.mediaCollection.setUserName(value);
        }else if (property.equals(Exporter.CollectionProperty.userGroupCodeKey)) {
            this.mediaCollection.setGroupKeyCode(value);
        }else if (property.equals(Exporter.CollectionProperty.sessionCodeKey)) {
            this.mediaCollection.setSessionCodeKey(value);
        }else if (property.equals(Exporter.CollectionProperty.sessionGroupName)) {
            this.mediaCollection.setSessionGroupName(value);
        }        
        logger.debug("addCollectionProperty(CollectionProperty, value) : CollectionProperty = " + property + ", value = " + value);
    }
    
    /**
     * {@inheritDoc}
     */
    public void createNewLunaMedia(){
        // The new media becomes the target of later per-media calls, joins the current document's
        // list, and starts with no urls so its first url goes to slot 0.
        lunaMedia = new LunaMedia();
        lunaMediaList.add(lunaMedia);
        lunaMedia.setCollection(mediaCollection);
        urlSize = -1;
    }
    
    /**
     * {@inheritDoc}
     */
    public void addRecacheProperty(int recache) {
        // Both setters write to the current media, so createNewLunaMedia must have run first.
        lunaMedia.setRecache(recache);
    }
    
    /**
     * {@inheritDoc}
     */
    public void addStatusProperty(int status) {
        lunaMedia.setStatus(status);
    }
    
    /**
     * {@inheritDoc}
     */
    public void removeLastLunaMedia(){
        // Drops the most recently added media of the current document; an empty list is left as it
        // is.
        if(lunaMediaList.size()>0){
            lunaMediaList.remove(lunaMediaList.size()-1);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public void addMediaProperty(Exporter.MediaProperty property, String v) {
        // Every value, including ids and urls, is first passed through convert, so null input
        // arrives as an empty string.
        String value = this.convert(v);
        if (property.equals(Exporter.MediaProperty.temp_id)) {
            // The temporary id becomes the prefix target of a later id property.
            lunaMedia.setId(value);
            
        } else if (property.equals(Exporter.MediaProperty.id)) {
            // Prefixes the value to the id of every media in the current document, e.g. value
            // "abc-" and temporary id "42" give "abc-42"; a second id call prefixes again.
            for(Media m : lunaMediaList){
                LunaMedia lm = (LunaMedia)m;
                String mediaId = value + lm.getId();
                logger.debug("addMediaProperty(..): media id = " + mediaId);
                lm.setId(mediaId);
            }
        } else if (property.equals(Exporter.MediaProperty.url)) {
            // Each url moves to the next slot before it is stored, filling slots 0 to 8 in order;
            // a tenth url still advances the counter but is stored nowhere.
            this.urlSize++;
            if(urlSize == 0){
                lunaMedia.setUrlSize0(value);
            }else if(urlSize == 1){
                lunaMedia.setUrlSize1(value);
            }else if(urlSize == 2){
                lunaMedia.setUrlSize2(value);
            }else if(urlSize == 3){
                lunaMedia.setUrlSize3(value);
            }else if(urlSize == 4){
                lunaMedia.setUrlSize4(value);
            }else if(urlSize == 5){
                lunaMedia.setUrlSize5(value);
            }else if(urlSize == 6){
                lunaMedia.setUrlSize6(value);
            }else if(urlSize == 7){
                lunaMedia.setUrlSize7(value);
            }else if(urlSize == 8){
                lunaMedia.setUrlSize8(value);
            }
        } else if (property.equals(Exporter.MediaProperty.resolutionSize)) {
            // Size, format, width and height become per-media synthetic fields named after the
            // current url slot, e.g. after a second url "_luna_media_width_1", so they must follow
            // the url they describe; before any url the suffix is -1.
            this.emitAdditionalIndexForMediaInfo("_luna_resolutionSize_" + this.urlSize, null, value);
        } else if (property.equals(Exporter.MediaProperty.mediaFormat)) {
            this.emitAdditionalIndexForMediaInfo("_luna_media_format_" + this.urlSize, null, value);
        } else if (property.equals(Exporter.MediaProperty.width)) {
            this.emitAdditionalIndexForMediaInfo("_luna_media_width_" + this.urlSize, null, value);
        }else if (property.equals(Exporter.MediaProperty.height)) {
            this.emitAdditionalIndexForMediaInfo("_luna_media_height_" + this.urlSize, null, value);
        }else if (property.equals(Exporter.MediaProperty.mediaType)) {
            // A missing or non-numeric type stays -1 and is still handed to the ImageFile mapping,
            // whose text is upper-cased.
            int type = -1;
            try{
                type = Integer.parseInt(value);
            }catch(Exception e){
                // ignore to set type to -1;
            }
            lunaMedia.setMediaType(ImageFile.getMediaTypeToString(type).toUpperCase());
            logger.debug("addMediaProperty(..): PublisherMedia Type set to: " + lunaMedia.getMediaType());
            
        }else if (property.equals(Exporter.MediaProperty.objectId)) {
            try{
                // A non-numeric object id leaves the media's object id untouched.
                int intValue = Integer.parseInt(value);
                lunaMedia.setObjectId(intValue);
            }catch(Exception e){
                // ignore, object id stays unset
            }
        }else if (property.equals(Exporter.MediaProperty.displayTitle)) {
            // Stores a field name, not a title; emitFieldValue later copies that field's values
            // into every media's display title.
            this.displayTitleFieldName = value;
        }
        logger.debug("addCollectionProperty(CollectionProperty, value) : MediaProperty = " + property + ", value = " + value);
    }

    /**
     * {@inheritDoc}
     */
    public void emitFieldValue(String fieldName, String v) {
        // Defaults to converting the value from HTML to text.
        emitFieldValue(fieldName,v,true);
    }
    
    /**
     * {@inheritDoc} 
     */    
    public void emitFieldValue(String fieldName, String v, boolean h2t) {
        // The value is converted before the null check, so a null field name still costs one
        // conversion but changes nothing.
        String value = h2t?this.convert(v):v;
        if(fieldName == null)
            return;
        MediaField mediaField = null;
        try{
            logger.debug("emitFieldValue: " + fieldName + " from mediaFieldMap");
            // Field names with no definition in the map are dropped without a value being stored.
            mediaField = mediaFieldMap.get(fieldName);
        }catch(Exception e){
            e.printStackTrace();
        }
        if(mediaField == null)
            return;
        MediaFieldValue mfv = null;
        // A date value is one object built once and added to every media of the document; repeated
        // date values for a field are added as more entries, not merged.
        if(mediaField.isDateField()){
            mfv = new MediaFieldValue();
            mfv.setField(mediaField);
            emitDateValue(mfv,value);
        }

        for(Media m : lunaMediaList){
            LunaMedia lm = (LunaMedia)m;
            if(!mediaField.isDateField()){

                // append the value to any value already recorded for this field,
                // joined by the selected facet value delimiter
                int fieldId = mediaField.getFieldId();
                // The existing value for this field is taken off the media and merged, e.g. "Oil"
                // plus "Canvas" gives "Oil; Canvas" with the default delimiter, and an empty
                // earlier value gives just "Canvas".
                mfv = this.removeMediaFieldValue(lm,fieldId);
                if( mfv == null){
                    mfv = new MediaFieldValue();
                    mfv.setField(mediaField);
                    mfv.setValue(value);
                }else{
                    Object previousValue = mfv.getValue();
                    if(previousValue == null){
                        mfv.setValue(value);
                    }else{
                        // The earlier value is cast to String, so values of this field must be
                        // strings.
                        String previousValueStr = (String)previousValue;
                        String updatedValue = "";
                        if(previousValueStr.length()>0){
                            updatedValue = previousValue + selectedFacetValueDelimiter + value;
                        }else{
                            updatedValue = value;
                        }
                        mfv.setValue(updatedValue);                 
                    }
                }
                // keep track of all the facet values passed in the xml file
                mfv.addToValueList(value);
            }
            
            // Because the old value was removed first, each media keeps at most one merged value
            // per non-date field id.
            lm.add(mfv);
            logger.debug("emit(String, value) : name = " + fieldName + ", value = " + value);
        }
        // Every media of the document takes the latest value of the display title field, so a
        // repeated field leaves the last value as the title.
        if(fieldName.equals(displayTitleFieldName)){
            for(Media m : lunaMediaList){
                m.setDisplayTitle(value);
            }
        }
    }
    
    /**
     * Returns the first value with the given field id after taking it off the media, or null when
     * there is none; the loop stops right after the removal so it does not keep iterating a list
     * it has just changed.
     */
    protected MediaFieldValue removeMediaFieldValue(LunaMedia lm, int fieldId){
        MediaFieldValue mediaFieldValue = null;
        List<MediaFieldValue> list = lm.getFieldValues();
        for(MediaFieldValue mfv : list){
          if( mfv.getField() != null && mfv.getField().getFieldId() == fieldId){
              mediaFieldValue = mfv;
              list.remove(mfv);
              break;
          }
        }
        return mediaFieldValue;
    }
    
    /**
     * {@inheritDoc}
     */
    public void addFieldDef(int id, String fieldName, String fieldRef){
        // Creates the field if unknown, otherwise updates it in place, so attributes set earlier
        // by other definitions or properties are kept.
        MediaField f = mediaFieldMap.get(fieldName);
        if(f == null){
            f = new MediaField();
        }
        f.setFieldId(id);
        f.setFieldName(fieldName);
        f.setFieldRef(fieldRef);
        mediaFieldMap.put(fieldName,f);
    }
    
    /**
     * {@inheritDoc}
     */
    public void addThumbnailFieldName(String fieldName){
        // Only defined fields can become thumbnail fields; an unknown name is ignored and uses no
        // sort position.
        MediaField f = mediaFieldMap.get(fieldName);
        if(f != null){
            f.setPreviewField(true);
            f.setPreviewFieldSort(this.previewFieldSort++);
            previewMediaFields.add(f);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void addSortFieldName(String fieldName){
        // Unknown names are ignored; known ones get the next default sort position, and each call
        // adds the field again to the sort list.
        MediaField f = mediaFieldMap.get(fieldName);
        if(f != null){
            f.setDefaultCollectionSort(this.defaultCollectionFieldSort++);
            defaultCollectionSortFields.add(f);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void addFieldDef(String fieldName, int type, String displayName, int displayOrder){
        // Unlike addFieldProperty, this creates or updates a field without needing the id
        // definition first; the display order comes straight from the caller.
        MediaField f = mediaFieldMap.get(fieldName);
        if(f == null){
            f = new MediaField();
        }
        f.setFieldType(type);
        f.setDisplayOrder(displayOrder);
        f.setDisplayName(displayName);
        // type 3 marks a date field
        f.setDateField(type == 3);     
        mediaFieldMap.put(fieldName,f);  
        logger.debug("addFieldDef(...) : fieldName = " + fieldName + ", type = " + type + ", displayName = " + displayName + ", displayOrder = " + displayOrder);
        
    }

    /**
     * {@inheritDoc}
     */
    public void addFieldDef(String fieldName, int type, String displayName, int displayOrder, boolean isFieldSearchable){
        this.addFieldDef(fieldName, type, displayName, displayOrder);
        // A false flag leaves any searchable setting from before untouched.
        if(isFieldSearchable){
	        MediaField f = mediaFieldMap.get(fieldName);    
	        if(f != null){   		
	            f.setSearchable(isFieldSearchable);
	        }
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public void addFieldProperty(String fieldName, Exporter.FieldProperty property) {
        // An unknown field is created here, so properties may arrive before the field's
        // definition; such a field has no name until addFieldDef sets it.
        MediaField f = mediaFieldMap.get(fieldName);
        if(f == null){
            f = new MediaField();
        }
        if(Exporter.FieldProperty.sortable.equals(property)){
            f.setSortable(true);
        }else if(Exporter.FieldProperty.summaryDescriptionField.equals(property)){
            // Each call adds the field to the summary or preview list again and hands out a new
            // sort position, so repeating a property lists the field twice.
            f.setSummaryDescriptionField(true);
            f.setSummaryDescriptionFieldSort(this.summaryDescriptionFieldSort++);
            summaryMediaFields.add(f);
        }else if(Exporter.FieldProperty.previewField.equals(property)){
            f.setPreviewField(true);
            f.setPreviewFieldSort(this.previewFieldSort++);
            previewMediaFields.add(f);
        }else if(Exporter.FieldProperty.displayTitleField.equals(property)){
            f.setDisplayTitleField(true);
        }else if(Exporter.FieldProperty.dateField.equals(property)){
            f.setDateField(true);
        }else if(Exporter.FieldProperty.required.equals(property)){
            f.setRequired(true);
        }else if(Exporter.FieldProperty.repeating.equals(property)){
            f.setMultivalued(true);
        }else if(Exporter.FieldProperty.expandable.equals(property)){
            f.setExpandableString(true);
        }
        mediaFieldMap.put(fieldName,f);
        logger.debug("addFieldProperty(String, FieldProperty): fieldName = "+fieldName+" FieldProperty = " + property);
    }

    /**
     * {@inheritDoc}
     */   
    public void addFieldProperty(String fieldName, Exporter.FieldProperty property, String value) {
        // Delegating first puts the field in the map, so the lookup below never returns null.
        addFieldProperty(fieldName,property);
        MediaField f = mediaFieldMap.get(fieldName);
        if(Exporter.FieldProperty.max_value_length.equals(property)){
            // A value that does not parse leaves the maximum length at 0.
            int maxValueLength = 0;
            try{
                maxValueLength = Integer.parseInt(value);
            }catch(Exception e){
                e.printStackTrace();
            }
            f.setMaxValueLength(maxValueLength);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public void addFieldProperty(String fieldName, MediaField.W4Type w4Type){
        // Each call adds the field to the W4 list again, even when it is already there.
        MediaField f = mediaFieldMap.get(fieldName);
        if(f == null){
            f = new MediaField();
        }
        f.setW4Type(w4Type.name());
        w4MediaFields.add(f);
        mediaFieldMap.put(fieldName,f);
        logger.debug("addFieldProperty(String, W4Type): name = "+fieldName +" "+ w4Type);
        
    }
    
    /**
     * {@inheritDoc}
     */
    public void validateMedia() throws Exception{
        // Fails on the first media of the current document with no id; an empty document passes.
        for(Media m : lunaMediaList){
            LunaMedia lm = (LunaMedia)m;
            String mediaId = lm.getId();
            logger.debug("validateMedia(..): media id = " + mediaId);
            if(mediaId == null){
                throw new Exception("No PublisherMedia ID found.");
            }
        }
    }

    /**
     * Keeps the default featured media group for the specified collection.
     * 
     * @param lunaCollectionId the long collection id to describe this collection.
     */ 
    protected void keepDefaultFeaturedMediaGroup(String lunaCollectionId){
        // Carries over the default featured group from the collection saved before under the same
        // long id; it writes into the new extended properties, so they must already be on
        // mediaCollection.
        MediaCollection prevMc = importer.getMediaCollection(lunaCollectionId);
        if(prevMc != null){
            ExtendedCollectionProperties prevEcp = prevMc.getExtendedCollectionProperties();
            if(prevEcp != null){
                int defaultMediaGroupId = prevEcp.getDefaultGroupId();
                ExtendedCollectionProperties ecp = mediaCollection.getExtendedCollectionProperties();
                if(ecp != null){
                    ecp.setDefaultGroupId(defaultMediaGroupId);
                }
            }
        }
    }

    /**
     * Keeps the sort order for the collection provided the input.
     * 
     * @param lunaCollectionId the long collection id to describe this collection.
     */    
    protected void keepCollectionSortOrder(String lunaCollectionId){
        // Keeps the sort order of the earlier saved collection; with no earlier collection the new
        // collection's order is left unchanged.
        MediaCollection prevMc = importer.getMediaCollection(lunaCollectionId);
        if(prevMc != null){
            mediaCollection.setSortOrder(prevMc.getSortOrder());
        }
    }
    
    /**
     * Builds the extended properties and field lists on mediaCollection ahead of the save; the ids
     * used here come from addCollectionProperty.
     */
    public void prepareMediaCollectionForSave() throws LASException{
        ExtendedCollectionProperties ecp = new ExtendedCollectionProperties();

        // Example: institution "inst", collection "12", unique id "34" and delimiter "~" give
        // "inst~12~34".
        String lunaCollectionId = institutionId + lunaDelimiter + collectionId + lunaDelimiter + uniqueCollectionId;

        ecp.setCollectionId(lunaCollectionId );
        ecp.setTheme(themeFieldValue);
        ecp.setHeaderGraphicUrl(headerGraphicUrl);
        ecp.setIntroductionText(introductionTextFieldValue);
        ecp.setSpsList(spsList);
        // Must come before keepDefaultFeaturedMediaGroup, which writes into these properties.
        mediaCollection.setExtendedCollectionProperties(ecp);
        mediaCollection.setCountryCode("US");
        mediaCollection.setLanguageCode("en");
        mediaCollection.setCollectionId(collectionId);
        keepDefaultFeaturedMediaGroup(lunaCollectionId);
        keepCollectionSortOrder(lunaCollectionId);
        mediaCollection.setSummaryDescriptionMediaFields(summaryMediaFields);
        mediaCollection.setPreviewMediaFields(previewMediaFields);
        mediaCollection.setDefaultCollectionSortFields(defaultCollectionSortFields);
        mediaCollection.setW4MediaFields(w4MediaFields);
        // The saved field list is a new list of the map's values in insertion order, so later map
        // additions do not appear in it.
        mediaCollection.setMediaFields(new ArrayList<MediaField>(mediaFieldMap.values()));
        // The abbreviated name is the same long id string built above.
        mediaCollection.setAbbreviatedName(institutionId + lunaDelimiter + collectionId + lunaDelimiter + uniqueCollectionId);
    }
    
    /**
     * {@inheritDoc}
     */
    public ActionResponse saveMediaCollection() throws LASException{
    	// Saves the collection, then writes it and its converted template XML to the distribution
    	// output; a status code of 1 is logged as success.
    	ActionResponse mediaCollectionSaveResponse = null;
    	mediaCollectionSaveResponse = importer.saveMediaCollection(mediaCollection);

    	collectionDistribution.writeMediaCollection(mediaCollection);

    	// The helper reads its input from this exporter, so the collection's fields and settings
    	// must be complete at this point.
    	TemplateConversionHelper tch = new TemplateConversionHelper(this);
    	String templateXmlForConversion = tch.transfer();
    	collectionDistribution.writeXml(templateXmlForConversion, mediaCollection);

    	logger.info("PublisherMedia collection save response: code: " + mediaCollectionSaveResponse.getStatusCode());
    	if(mediaCollectionSaveResponse.getStatusCode() == 1){
            logger.info("PublisherMedia collection save response: save successful");   		
    	}else{
            logger.info("PublisherMedia collection save response: message: " + mediaCollectionSaveResponse.getMessage());    		
    	}
        logger.debug("getPreviewMediaFields: " + mediaCollection.getPreviewMediaFields());
        logger.debug("getSummaryDescriptionMediaFields: " + mediaCollection.getSummaryDescriptionMediaFields());
        logger.debug("getW4MediaFields: " + mediaCollection.getW4MediaFields());
        
        // The writer is fetched once and reused for every media save until close sets it back to
        // null.
        if(this.indexWriter == null){
            this.indexWriter = getIndexWriter();
        }
        return mediaCollectionSaveResponse;
    }

    /**
     * {@inheritDoc}
     */
    public boolean getGenerate6xIndex() {
        return generate6xIndex;
    }

    /**
     * {@inheritDoc}
     */
    public void setGenerate6xIndex(boolean b) {
        generate6xIndex = b;
    }
    
    /**
     * Is collection distribution allowed on this import.
     * 
     */
    public boolean isCollectionDistributionEnabled() {
		return collectionDistributionEnabled;
	}

	public void setCollectionDistributionEnabled(
			boolean collectionDistributionEnabled) {
		this.collectionDistributionEnabled = collectionDistributionEnabled;
	}

	public boolean isExportAnnotations() {
		return exportAnnotations;
	}

	public void setExportAnnotations(boolean exportAnnotations) {
		this.exportAnnotations = exportAnnotations;
	}

    /**
     * {@inheritDoc}
     */
    public List<Media> createMediaListToSave(){
        // Stamps every defined field with the institution and numeric collection ids, then
        // flattens all document lists into one list to save.
        List<Media> allTheLunaMediasOfThisCollection = new ArrayList<Media>();
        for(MediaField f : mediaFieldMap.values()){
            // Each call appends every field again, so mfList grows across calls unless initAtParse
            // has replaced it.
            mfList.add(f);
            f.setInstitutionId(institutionId);
            // Both parses share one try, so a non-numeric collection id also leaves the unique
            // collection id unset; the error is logged and the loop continues.
            try{
                f.setCollectionId(Integer.parseInt(collectionId));
                f.setUniqueCollectionId(Integer.parseInt(uniqueCollectionId));
            }catch(Exception e){
                logger.error("export(): collectionId = " + collectionId);
                logger.error("export(): uniqueCollectionId = " + uniqueCollectionId);
                e.printStackTrace();
            }
        }
       
        for(List<Media> allLMs : lunaMediaListOfDocuments){
            for(Media m : allLMs){
                // All media share the same field list object through their collection.
                m.getCollection().setMediaFields(mfList);
                m.setUniqueCollectionId(uniqueCollectionId);
                allTheLunaMediasOfThisCollection.add(m);
            }
        }
        return allTheLunaMediasOfThisCollection;
    }
    
    /**
     * {@inheritDoc}
     */
    public AncillaryIndexDAO getAncillaryIndexDAO() {
        return ancillaryIndexDAO;
    }

    /**
     * {@inheritDoc}
     */
    public void setAncillaryIndexDAO(AncillaryIndexDAO ancillaryIndexDAO) {
        this.ancillaryIndexDAO = ancillaryIndexDAO;
    }

    /**
     * {@inheritDoc}
     */
    public MediaDAO getMediaDAO() {
        return mediaDAO;
    }

    /**
     * {@inheritDoc}
     */
    public void setMediaDAO(MediaDAO mediaDAO) {
        this.mediaDAO = mediaDAO;
    }

    /**
     * {@inheritDoc}
     */
    public Report export() throws LASException {

        // The report starts empty; in batch mode it is returned without saving anything.
        Report subReport = new IndexReport(); 
        mediaDAO.beginTransaction(); 
        if(mediaSaveBatch){
            return subReport;
        }
        exportSuccess = false;
        List<Media> mediaListToSave = createMediaListToSave();
        
        // Distribution output is set up once per init; the collection ids must be numeric text
        // here, or the Long constructor throws NumberFormatException.
        if(!collectionDistribution.getOutputInitialized()){
            collectionDistribution.setInstitutionId(institutionId);
            collectionDistribution.setCollectionId(new Long(collectionId));
            collectionDistribution.setUniqueCollectionId(new Long(uniqueCollectionId));
            collectionDistribution.initOutput();
        }
        
        
        if(!mediaCollectionSaved){
            ActionResponse mediaCollectionSaveResponse = saveMediaCollection();
            // Only the status check is governed by the if; the name copying and the permission
            // request below run after every save attempt.
            if(mediaCollectionSaveResponse.getStatusCode() == 1)
                mediaCollectionSaved = true;
                mediaCollectionSaveResponse.setCollectionName(mediaCollection.getCollectionName());
                subReport.setCollectionName(mediaCollection.getCollectionName());
		        // Permission setup is requested only after a successful login, with an empty
		        // second argument; a failed login is only logged.
		        if (permissionSetupRequester.login()) {
		        	permissionSetupRequester.requestPermissionSetup(mediaCollection, "");
		        } else {
		            logger.error("Failed logging in. Could not set up permission in WebAdmin. Check username or password.");
		        }
        }
        
        // Media are saved only once the collection has been saved with status 1; otherwise the
        // report has no successes.
        if(mediaCollectionSaved){
            ActionResponse mediaSave = null;
            Media aMedia = null;
            boolean mediaSaveFailed = false;
            for (int i = 0 ; i < mediaListToSave.size() ; i++) {	
                aMedia = mediaListToSave.get(i);
                InsightSmartClient isc = null;
                // The smart client is fetched only when annotations are exported, and is cached
                // after the first fetch.
                if(exportAnnotations){
                    //
                    // We only need to get this once, then store it in global space:
                    //
                    isc = this.getInsightSmartClient(mediaCollection);
                }
                // The importer's response carries the PublisherMedia record, which is filled with
                // collection and object ids below before the DAO save.
                mediaSave = importer.saveMedia(aMedia, indexWriter, isc,rearchive, generate6xIndex);

                PublisherMedia publisherMedia = mediaSave.getPublisherMedia();
                // Long.valueOf needs a numeric collection id on the media's collection.
                publisherMedia.setCollectionId(Long.valueOf(aMedia.getCollection().getCollectionId()));
                publisherMedia.setInstitutionId(aMedia.getCollection().getInstitutionId());
                publisherMedia.setUniqueCollectionId(aMedia.getCollection().getUniqueCollectionId());
                publisherMedia.setMediaId(aMedia.getMediaId());
                publisherMedia.setObjectId(((LunaMedia)aMedia).getObjectId());
                publisherMedia.setSource(PublisherMedia.SOURCE_INSIGHT);
                try{
                    // A record with a full-text url is flagged as full-text indexed before it is
                    // saved.
                    if (publisherMedia.fullTextUrl() != null) {
                       publisherMedia.setFullTextIndexed(true);
                    } 
                    
                    mediaDAO.save(publisherMedia);
                    // exportSuccess stays false once any media in this export has failed.
                    exportSuccess = !mediaSaveFailed;
                    
                    // Records reach the distribution output only when distribution is enabled and
                    // the DAO save did not throw.
                    if(collectionDistributionEnabled){
                        collectionDistribution.writeMediaRecord(publisherMedia);
                    }
                    subReport.setNumberOfSuccess(subReport.getNumberOfSuccess()+1L);
                    logger.info("LUNA: Added an index for media id = "+publisherMedia.getMediaId());
                } catch(Exception e){
                    // The failure is recorded against the resource name and the loop moves on to
                    // the next media.
                    subReport.addErrorRecordInfo(resourceName, e.getMessage());
                    //set the flag to false so that
                    //this file doesn't get archived as successful
                    exportSuccess = false;
                    mediaSaveFailed = true;
                    e.printStackTrace();
                    logger.error("export: failed to save media: " + aMedia);
                }
                subReport.setCollectionName(mediaCollection.getCollectionName());
                // The 6.x save result only adds error info to the report; it does not change
                // exportSuccess.
                if(generate6xIndex){
                    if (!mediaSave.succeeded()) {
                        subReport.addErrorRecordInfo(resourceName, mediaSave.getMessage());
                        logger.error("export: failed to save media as 6.x: " + aMedia);
                    } else {
                        if(logger.isDebugEnabled()){
                            logger.debug("export: saved media as 6.x: " + aMedia);                        
                        }
                    }
                    
                }
            }
        }
        logger.debug("export(): success = " + exportSuccess);
        return subReport;
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean exportSuccess() {
        return exportSuccess;
    }


    /**
     * {@inheritDoc}
     */
    public void setImporter(ImporterFacade i) {
        this.importer = i;
    }
    
    /**
     * {@inheritDoc}
     */
    public ImporterFacade getImporter() {
        return this.importer;
    }
    

    /**
     * {@inheritDoc}
     */
    public String getEntityTypeNameForPrimaryEntityId() {
        return entityTypeNameForPrimaryEntityId;
    }
    
    /**
     * {@inheritDoc}
     */
    public void setEntityTypeNameForPrimaryEntityId(String theEntityTypeNameForPrimaryEntityId) {
        this.entityTypeNameForPrimaryEntityId = theEntityTypeNameForPrimaryEntityId;
    }
    

    /**
     * {@inheritDoc}
     */
    public String getMediaSearchIndexDirectoryPath() {
        return mediaSearchIndexDirectoryPath;
    }

    /**
     * {@inheritDoc}
     */
    public void setMediaSearchIndexDirectoryPath(String p) {
        mediaSearchIndexDirectoryPath = p;
    }    

    /**
     * {@inheritDoc}
     */
    public EntityConversionHelper getEntityConversionHelper() {
        return entityConversionHelper;
    }
    
    /**
     * {@inheritDoc}
     */
    public void setEntityConversionHelper(EntityConversionHelper ec) {
        entityConversionHelper = ec;
    }      
    
    /**
     * Deletes the collection's index directory under the configured path; it throws first when no
     * path is configured.
     */
    protected void deletelasMediaSearchIndexDirectory(String lunaCollectionId) throws LASException{
        if(mediaSearchIndexDirectoryPath == null){
            ExceptionUtil.throwLASException("error.media-search-index-directory-path-not-specified");
        }
        if(lunaCollectionId != null){
            String dirToDelete = mediaSearchIndexDirectoryPath + System.getProperty("file.separator") + lunaCollectionId;
            File file = new File(dirToDelete);
            boolean deleted = false;
            if(file != null && file.exists() && file.isDirectory()){
                File[] indexFiles = file.listFiles();
                if(indexFiles != null && indexFiles.length>0){
                    // Only the entries directly inside the directory are deleted; a nested
                    // directory with files cannot be removed by File.delete, and neither can the
                    // directory holding it, so deleted stays false.
                    for(int i=0; i<indexFiles.length;i++){
                        indexFiles[i].delete();
                    }
                }
                deleted = file.delete();
            }
            logger.debug("deletelasMediaSearchIndexDirectory(...): file deleted = " + deleted);
        }
    }
 
    /**
     * {@inheritDoc}
     */
    public IndexMerge getIndexMerge() {
        return indexMerge;
    }

    /**
     * {@inheritDoc}
     */
    public void setIndexMerge(IndexMerge im) {
        indexMerge = im;
    }

    /**
     * {@inheritDoc}
     */    
    public void addCollectionToMerge(String dirName) {
        indexMerge.addCollectionToMerge(dirName);
    }
    
    /**
     * {@inheritDoc}
     */    
    public ActionResponse merge() {
        return indexMerge.merge();
    }

    /**
     * Never returns null: null input gives an empty string, and a conversion failure is logged and
     * also gives an empty string.
     */
    protected String convert(String v){
        String value = "";
        try{
            if(v!=null){
                value = html2Text.convert(v);
            }
        } catch(Exception e) {
            logger.error("convert(..): v = " + e.getMessage());
        }
       return value;
    }

    /**
     * {@inheritDoc}
     */
    public String getLunaDelimiter(){
        return lunaDelimiter;
    }

    /**
     * {@inheritDoc}
     */
    public void setLunaDelimiter(String s) {
        lunaDelimiter = s;
    }

   /**
     * {@inheritDoc}
     */
    public List<String> getFacetValueDelimiter() {
        return facetValueDelimiter;
    }
    
    /**
     * {@inheritDoc}
     */
    public void setFacetValueDelimiter(List<String> dList) {
        facetValueDelimiter = dList;
    }

    /**
     * {@inheritDoc}
     */    
    public boolean getMediaSaveBatch() {
        return mediaSaveBatch;
    }

    /**
     * {@inheritDoc}
     */    
    public void setMediaSaveBatch(boolean b) {
        mediaSaveBatch = b;
    }

    /**
     * {@inheritDoc}
     */    
	public void setPermissionSetupRequester(PermissionSetupRequester permissionSetupRequester) {
		this.permissionSetupRequester = permissionSetupRequester;
	}

    /**
     * Convert a julian date to a regular date String.
     * 
     * @param value the fuzzy date text
     * @return the start and end dates of the range
     */
    public static String [] convertJulianToDate(String value){
        
        // Both entries stay empty strings unless the conversion below completes.
        String [] startAndEnd = new String[]{"",""};
        
        FuzzyDateMachine.getFuzzyDate(value);
        FuzzyDateJulianRange fuzzyDateJulianRange = UcbFuzzyDateMachine.getFuzzyDateJulianRange(value);
        // The julian start and end are cast from long to int before being turned into date
        // strings.
        long startJulian = fuzzyDateJulianRange.getStartJulian();
        long endJulian = fuzzyDateJulianRange.getEndJulian();
        startAndEnd[0] = DateUtil.convertJulianToDate((int)startJulian);
        startAndEnd[1] = DateUtil.convertJulianToDate((int)endJulian);
        return startAndEnd;
    }

    /**
     * Returns the current value of the counter used to keep track of the next unique id assignment to be used in this import.
     * 
     * @return the current int value of the counter used to keep track of the next unique id assignment.
     */
    public int getMaxFieldId(){
        return maxFieldId;
    }
    
    /**
     * Sets the current value of the counter used to keep track of the next unique id assignment to be used in this import.
     * 
     * @param id - the int id to start the unique id assignment with for this import operation.
     */    
    public void setMaxFieldId(int id){
        maxFieldId = id;
    }
    
    /**
     * Returns the current value of the counter used to keep track of the next unique display order number assignment to be used in this import.
     * 
     * @return the current int value of the counter used to keep track of the next unique display order number assignment.
     */
    public int getMaxFieldDisplayOrder() {
        return maxFieldDisplayOrder;
    }
    
    /**
     * Sets the current value of the counter used to keep track of the next unique display order number assignment to be used in this import.
     * 
     * @param i - the int to start the unique display order assignment with for this import operation.
     */        
    public void setMaxFieldDisplayOrder(int i) {
        maxFieldDisplayOrder = i;
    }
    
    /**
     * Returns the index writer the importer provides for the current collection.
     */
    public LunaMediaLuceneIndexWriter getIndexWriter() {
        // Asks the importer each time; saveMediaCollection keeps the first writer so repeated
        // calls are avoided there.
        return importer.getIndexWriter(mediaCollection);
    }
    
    /**
     * Sets the value and its value list once, without merging with values already stored.
     */
    protected void emitDateValue(MediaFieldValue mfv, String value){
        mfv.setValue(value);
        mfv.addToValueList(value);
    }
    
    /**
     * {@inheritDoc}
     */
    public void close() {
    	// In batch mode the writer stays open so later documents keep writing to it.
    	if(!mediaSaveBatch ){
            //the index writer is closed unless media are saved in a batch
    		if (indexWriter != null) {
    			try {
    			indexWriter.close();
    			}catch(IOException e){
    				e.printStackTrace();
    			}
    			// closed for good: the next collection save opens a new one (the exporter is shared)
    			indexWriter = null;
    		}
        }
        
    	// Connections are closed, but the reference is kept until init clears it.
    	if(insightSmartClient != null){
            try {
            	insightSmartClient.closeConnections();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        // commit the changes made during this export
        mediaDAO.commitTransaction();
        
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean getRearchive(){
    	return rearchive;	
    }
    
    /**
     * {@inheritDoc}
     */
    public void setRearchive(boolean b){
    	this.rearchive=b;
    }
    
    public CollectionDistribution getCollectionDistribution(){
        return collectionDistribution;
    }
    
    public void setCollectionDistribution(CollectionDistribution cd){
        this.collectionDistribution = cd;
    }

    /**
     * Adds a per-media field of type 2 to the current media only; a display name, when given,
     * becomes a second field of type 1 prefixed with "_luna_display_".
     */
    protected void emitAdditionalIndexForMediaInfo(String fieldName, String displayName, String content){
        this.emitAdditionalIndex(fieldName, 2, content, false);
        if(displayName != null)
            this.emitAdditionalIndex("_luna_display_" + fieldName, 1, displayName, false);
    }

    public String getThemeFieldValue() {
        return themeFieldValue;
    }

    public String getHeaderGraphicUrl() {
        return headerGraphicUrl;
    }
    
    public String getIntroductionTextFieldValue(){
        return introductionTextFieldValue;
    }
    
    public String getCollectionName(){
        return collectionName;
    }
    
    public List<MediaField> getW4MediaFields(){
        return w4MediaFields;
    }
    
    public String getDisplayTitleFieldName(){
        return displayTitleFieldName;
    }
    
	/**
	 * {@inheritDoc}
	 */
    public void emitAdditionalIndex(String fieldName, int type, String content) {
    	// Shared values go through emitFieldValue, so they reach every media of the document and
    	// are converted from HTML.
    	emitAdditionalIndex(fieldName, type, content, true);
    }
    
    public Map<String, MediaField> getMediaFieldMap(){
        return mediaFieldMap;
    }

    public List<Media> getLunaMediaList(){
        return lunaMediaList;
    }
    
    /**
     * Each call makes a new field id and display order, e.g. with maxFieldId at 10 the field gets
     * id 11 and ref "11"; emitting the same name again redefines the field with a new id.
     */
    protected void emitAdditionalIndex(String fieldName, int type, String content, boolean sharedAmongMediaRecordsInThisXML) {
    	setMaxFieldId(getMaxFieldId() + 1);
    	setMaxFieldDisplayOrder(getMaxFieldDisplayOrder() + 1);
    	int maxFieldId = getMaxFieldId();
    	addFieldDef(maxFieldId, fieldName, Integer.toString(maxFieldId));
    	addFieldDef(fieldName, type, null, getMaxFieldDisplayOrder());

    	// Shared values go to every media of the document with conversion; otherwise the raw
    	// content is attached only to the current media, which must exist.
    	if (sharedAmongMediaRecordsInThisXML) {
	    	emitFieldValue(fieldName, content);
    	} else {
	    	MediaField mediaField = mediaFieldMap.get(fieldName);
	    	MediaFieldValue mfv = new MediaFieldValue();
	        mfv.setField(mediaField);
	        mfv.setValue(content);
	        mfv.addToValueList(content);
	        lunaMedia.add(mfv);
    	}
    }

	/**
	 * {@inheritDoc}
	 */
	public void purgeAllMediaByCollection() {
		// Finds all saved records under the composite id built from the three collection ids and
		// deletes them in one call when any exist.
		List<PublisherMedia> pms =  mediaDAO.findByCollectionId(
	        		InsightCoreUtils.constructMediaCollectionId(institutionId, collectionId, uniqueCollectionId));
		if(pms != null && pms.size() > 0){
		    mediaDAO.delete(pms);
		}

	}

    /**
     * The list is created on first use and later handed to the extended collection properties in
     * prepareMediaCollectionForSave.
     */
    public void addSps(Sps sps){
        if(spsList == null){
            spsList = new ArrayList<Sps>();
        }
        spsList.add(sps);
    }
}
