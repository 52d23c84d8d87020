/*
 * Declares the object that export code fills step by step and then exports or saves. Collection
 * properties, field definitions and properties, media records and their field values are pushed in
 * through add and emit calls, keyed by the three enums. In this document's usage, init() runs
 * before a template parser is given the exporter, and createMediaListToSave() runs after a record
 * file is parsed. The collaborators it works with, such as the importer, index merger, DAOs and
 * entity conversion helper, are reached through paired getters and setters.
 */
package com.talrabex.las.export;

import com.talrabex.las.LASException;
import com.talrabex.las.util.xml.conversion.EntityConversionHelper;
import com.talrabex.webadmin.distribution.PermissionSetupRequester;
import com.selmevia.insight.core.domain.ActionResponse;
import com.selmevia.insight.core.domain.Media;
import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.domain.MediaField;
import com.selmevia.insight.core.domain.Sps;
import com.selmevia.insight.importer.ImporterFacade;
import com.selmevia.publisher.common.dao.MediaDAO;
import com.selmevia.publisher.dao.AncillaryIndexDAO;
import com.selmevia.publisher.distribution.CollectionDistribution;
import com.selmevia.publisher.domain.Report;

import java.util.List;
import java.util.Map;

public interface Exporter {
    /**
     * The only collection keys addCollectionProperty accepts; callers pass these constant names,
     * so renaming one changes every call site.
     */
    public static enum CollectionProperty { serverAddress, serverPort, serverId, 
               uniqueCollectionId, collectionId, collectionName, 
               standardCollectionName, userId, 
               userName, userGroupCodeKey, sessionCodeKey, profileId,
               sessionGroupName, groupName, institutionId, vcId,
               id, theme, headerGraphicUrl, introductionText, accessLevel,
               collectionType };
    
    /**
     * The only keys addMediaProperty accepts, including the underscored temp_id.
     */
    public static enum MediaProperty  { objectId, institutionId, url, mediaType, displayTitle, 
                                        id, temp_id, resolutionSize, mediaFormat, width, height };
    
    /**
     * Flags for addFieldProperty; its three-argument overload passes a string parameter along with
     * the flag.
     */
    public static enum FieldProperty  { sortable, previewField, sortField, summaryDescriptionField,
                                        dateField, displayTitleField, standardField, required, 
                                        repeating, expandable, max_value_length};
    
    public void        init();
    public void        close();
    public void        initAtParse();
    /**
     * createNewLunaMedia and removeLastLunaMedia take no arguments, so they act on media state the
     * implementation holds.
     */
    public void        createNewLunaMedia();
    public void        removeLastLunaMedia();
    public void        addCollectionProperty(CollectionProperty aCp, String aValue);
    public void        addMediaProperty(MediaProperty aMp, String aValue);
    /**
     * The two-argument overload leaves out the emitEmptyValue choice, so the implementation
     * decides how empty values are handled.
     */
    public void        emitFieldValue(String aFieldName, String aValue, boolean emitEmptyValue);
    public void        emitFieldValue(String aFieldName, String aValue);
    /**
     * The addFieldDef overloads take the id and the name in different orders, int first here but
     * name first in the two below, so the overload chosen depends on the argument types.
     */
    public void        addFieldDef(int aId, String aName, String aType);
    public void        addThumbnailFieldName(String aName);
    public void        addSortFieldName(String aName);
    public void        addFieldDef(String aName, int aId, String aType, int aDisplayOrder);
    public void        addFieldDef(String aName, int aId, String aType, int aDisplayOrder, boolean aDynamic);
    public void        addFieldProperty(String aFieldName, FieldProperty aFp);
    public void        addFieldProperty(String aFieldName, FieldProperty aFp, String aParam);
    public void        addFieldProperty(String aFieldName, MediaField.W4Type aFieldType);
    public void        addRecacheProperty(int aRecacheId);
    public void        addStatusProperty(int aStatus); 
    /**
     * export() returns a Report, while exportSuccess() reports the outcome separately.
     */
    public Report      export();
    public boolean     exportSuccess();
    public String      getEntityTypeNameForPrimaryEntityId();
    public void        setEntityTypeNameForPrimaryEntityId(String aN);
    public String      getMediaSearchIndexDirectoryPath();
    public void        setMediaSearchIndexDirectoryPath(String aMediaSearchIndexDirectoryPath);
    public String      getLunaDelimiter(); 
    public void        setLunaDelimiter(String aLunaDelimiter);
    public void        setImporter(ImporterFacade aImporter);
    public ImporterFacade getImporter();
    /**
     * addCollectionToMerge and merge below have the same signatures as in IndexMerge, and an
     * IndexMerge is also held through these accessors.
     */
    public IndexMerge  getIndexMerge();
    public void        setIndexMerge(IndexMerge aIndexMerge);
    public void        addCollectionToMerge(String aCollectionName);
    public ActionResponse merge();
    public List<String> getFacetValueDelimiter();
    public void setFacetValueDelimiter(List<String> aFacetDel);
    /**
     * validateMedia and saveMediaCollection are the only members that declare checked exceptions,
     * so callers of these two must handle them.
     */
    public void validateMedia() throws Exception;
    public boolean getMediaSaveBatch();
    public void setMediaSaveBatch(boolean aMsb);
    public ActionResponse saveMediaCollection() throws LASException;
    public int getMaxFieldId();
    public void setMaxFieldId(int aMaxFieldId);
    public int getMaxFieldDisplayOrder();
    public void setMaxFieldDisplayOrder(int aMaxFieldDisplayOrder);
    public boolean getRearchive();
    public void setRearchive(boolean aRe);
    public AncillaryIndexDAO getAncillaryIndexDAO();
    public void setAncillaryIndexDAO(AncillaryIndexDAO aAncillaryIndexDAO);
    public MediaDAO getMediaDAO();
    public void setMediaDAO(MediaDAO m);
    public boolean getGenerate6xIndex();
    public void setGenerate6xIndex(boolean aM);
    public MediaCollection getMediaCollection();
    public String getResourceName();
    public void setResourceName(String aN);
    public CollectionDistribution getCollectionDistribution();
    public void setCollectionDistribution(CollectionDistribution aC);
    public void emitAdditionalIndex(String aCollectionName, int aDistributionId, String aReason);
    public void purgeAllMediaByCollection();
    public Map<String, MediaField> getMediaFieldMap();
    public String getThemeFieldValue();
    public String getHeaderGraphicUrl();
    public String getIntroductionTextFieldValue();
    public void prepareMediaCollectionForSave();
    public String getCollectionName();
    public List<MediaField> getW4MediaFields();
    public String getDisplayTitleFieldName();
    /**
     * LUNA7WebInscribeConversion.convertCollection reads the template name from this helper, so it
     * must be set before a collection is converted.
     */
    public EntityConversionHelper getEntityConversionHelper();
    public void setEntityConversionHelper(EntityConversionHelper aE);
    public List<Media> getLunaMediaList();
    public List<Media> createMediaListToSave();
    public void setPermissionSetupRequester(PermissionSetupRequester aPermissionSetupRequester);
    public void addSps(Sps aSps);
    
}
