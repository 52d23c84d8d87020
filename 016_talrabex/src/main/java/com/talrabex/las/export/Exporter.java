package com.talrabex.las.export;

import com.talrabex.las.LASException;
import com.selmevia.insight.core.domain.ActionResponse;
import com.selmevia.insight.core.domain.MediaField;
import com.selmevia.insight.importer.ImporterFacade;

import java.util.List;

/**
 * Defines the interface for outputting metadata.
 */
public interface Exporter {

  /**
   * Properties set on the current media record through addMediaProperty; the constant names are
   * the keys as written.
   */
  public static enum MediaProperty {
    objectId,
    institutionId,
    url,
    mediaType,
    displayTitle,
    id,
    temp_id
  };

  /**
   * Collection level properties.
   * FieldDefs and FieldProperties are set separately.
   * TODO: refactor MediaProperties and CollectionProperties as one enum
   */
  public static enum CollectionProperty {
    serverAddress,
    serverPort,
    serverId,
    uniqueCollectionId,
    collectionId,
    collectionName,
    standardCollectionName,
    userId,
    userName,
    userGroupCodeKey,
    sessionCodeKey,
    profileId,
    sessionGroupName,
    groupName,
    institutionId,
    vcId,
    id,
    theme,
    headerGraphicUrl,
    introductionText,
    accessLevel,
    collectionType
  };

  public static enum FieldProperty {
    sortable,
    previewField,
    summaryDescriptionField,
    dateField,
    displayTitleField,
    standardField
  };

  public void init();

  /**
   * Collection level initialization for a parse flow.
   */
  public void initAtParse();

  /**
   * Creates a new MediaRecord. Add required init parameters here.
   */
  public void createNewLunaMedia();

  /**
   * Removes the last MediaRecord
   */
  public void removeLastLunaMedia();

  /**
   * Sets one collection-level value; field definitions and field properties go through their own
   * methods.
   */
  public void addCollectionProperty(CollectionProperty property, String theProperty);

  public void addMediaProperty(MediaProperty property, String theProperty);

  /**
   * For a current MediaRecord, emits a fieldDef which is a tuple name/value
   */
  public void emitFieldValue(String fieldImportId, String fieldValue);

  /**
   * Overloaded with the four-argument addFieldDef, so callers pick the variant by argument types.
   */
  public void addFieldDef(int fieldDefId, String fieldName);

  public void addThumbnailFieldName(String fieldDefId);

  public void addSortFieldName(String fieldDefId);

  public void addFieldDef(String fieldDefId, int fieldValue, String fieldImportId, int fieldDefType);

  public void addFieldProperty(String fieldDefImportId, FieldProperty fieldProperty);

  /**
   * Overloads the FieldProperty variant; this one attaches a media field type rather than a flag.
   */
  public void addFieldProperty(String fieldId, MediaField.W4Type fieldType);

  /**
   * Exports the Collection MetaData to the specified location.
   *
   * @throws LASException In case something goes wrong during the export.
   */
  public boolean export() throws LASException;

  /**
   * Reports the outcome of the last export call without running it again.
   */
  public boolean exportSuccess();

  public String getEntityTypeNameForPrimaryEntityId();

  public void setEntityTypeNameForPrimaryEntityId(String entityTypeName);

  public String getMediaSearchIndexDirectoryPath();

  public void setMediaSearchIndexDirectoryPath(String path);

  public String getLunaDelimiter();

  /**
   * The stored delimiter is returned unchanged by getLunaDelimiter.
   */
  public void setLunaDelimiter(String delimeter);

  public void setImporter(ImporterFacade importer);

  public ImporterFacade getImporter();

  public IndexMerge getIndexMerge();

  public void setIndexMerge(IndexMerge indexMerge);

  /**
   * This should be replaced by a generic object that gets passed in.
   */
  public void addCollectionToMerge(String collectionId);

  /**
   * Merges indexes.
   */
  public ActionResponse merge();

  /**
   * Several facet value delimiters are allowed, hence a list rather than a single string.
   */
  public List<String> getFacetValueDelimeter();

  public void setFacetValueDelimeter(List<String> theFacetValueDelimeter);

  /**
   * Validation method.
   */
  public void validateMedia() throws Exception;
}
