/*
 * Collects the element names and tag fragments shared by the code that writes and reads the
 * application's XML documents. They are grouped by document kind: entity lists, media
 * descriptions, templates, catalog field definitions and user administration. Classes implementing
 * the interface can use the names unqualified.
 */
package com.talrabex.insight.core.util;

/**
 *  This interface defines String constants used for XML building and parsing.
 */
public interface XMLConstants{

  /**
   * Directory name for DTD files, given without path separators.
   */
  public static final String DTD_FILE_DIRECTORY_NAME = "dtd";

  //standard xml tag parts
  public static final String XML_HEADER_TAG = "<?xml version=\"1.0\"?>";
  /**
   * Fragments for assembling tags by concatenation: START_TAG + name + CLOSE_TAG gives an opening
   * tag, and CLOSE_TAG_OPEN + name + CLOSE_TAG gives the matching end tag.
   */
  public static final String START_TAG = "<";
  public static final String CLOSE_TAG_OPEN = "</";
  public static final String CLOSE_TAG = ">";
  /**
   * Read once, when the interface initializes, from the line.separator system property, falling
   * back to "\n" when the property is unset.
   */
  public static final String NEW_LINE = System.getProperty("line.separator", "\n");

  // entity list tag names
  public static final String DOCTYPE_ELEMENT = "!DOCTYPE";
  /**
   * Keywords of a document type declaration that points to an external DTD file such as
   * ENTITY_LIST_DTD.
   */
  public static final String SYSTEM_ELEMENT = "SYSTEM";

  public static final String ENTITY_LIST_DTD = "entityList.dtd";

  /**
   * Holds the same string as ENTITY_LIST in the template group, so either constant names this
   * element.
   */
  public static final String ENTITY_LIST_ELEMENT = "entityList";
  public static final String ENTITY_ELEMENT = "entity";
  public static final String ENTITY_TYPE_NAME_ELEMENT = "entityTypeName";
  public static final String ENTITY_TYPE_ID_ELEMENT = "entityTypeID";
  public static final String ENTITY_ID_ELEMENT = "entityID";
  /**
   * INSTITUTION_ID_ELEMENT and COLLECTION_ID_ELEMENT hold the same strings as INSTITUTION_ID and
   * COLLECTION_ID below, so each pair matches one element.
   */
  public static final String INSTITUTION_ID_ELEMENT = "institutionID";
  public static final String COLLECTION_ID_ELEMENT = "collectionID";
  public static final String VC_ID_ELEMENT = "vcID";
  public static final String ENTITY_FIELD_VALUES_ELEMENT = "entityFieldValues";
  public static final String ENTITY_FIELD_VALUE_ELEMENT = "entityFieldValue";
  public static final String ENTITY_FIELD_VALUE_FIELD_NAME_ELEMENT = "fieldName";
  public static final String ENTITY_FIELD_VALUE_VALUES_ELEMENT = "values";
  /**
   * VALUE_ELEMENT and VALUE hold the same text.
   */
  public static final String VALUE_ELEMENT = "value";
  public static final String RELATED_ENTITIES_ELEMENT = "relEntities";
  public static final String RELATED_ENTITY_ELEMENT = "relatedEntity";
  public static final String RELATED_ENTITY_TYPEID = "relatedEntityTypeID";
  public static final String RELATED_ENTITY_ID = "relatedEntityID";
  public static final String ITEM_ID = "itemID";

  /**
   * Element names for a media item and its identifier; the mediaInfo group below describes its
   * location, format and size.
   */
  public static final String MEDIA = "media";
  public static final String MEDIA_ID = "mediaID";

  public static final String MEDIA_INFO = "mediaInfo";
  public static final String URL = "url";
  public static final String RESOLUTION_SIZE = "resolutionSize";
  public static final String MEDIA_FORMAT = "mediaFormat";
  public static final String MEDIA_TYPE = "mediaType";
  public static final String WIDTH = "width";
  public static final String HEIGHT = "height";
  public static final String INDEX_PROPERTY = "indexProperty";

  //template tag names
  public static final String THEME = "theme";
  public static final String HEADER_GRAPHIC_URL = "headerGraphicUrl";
  public static final String INTRODUCTION_TEXT = "introductionText";
  public static final String ACCESS_LEVEL = "accessLevel";
  public static final String USER_GROUP = "userGroup";
  public static final String WHO = "who";
  public static final String WHAT = "what";
  public static final String WHERE = "where";
  public static final String WHEN = "when";
  public static final String TITLE = "title";
  public static final String SUMMARY = "summary";
  public static final String TEMPLATE = "template";
  public static final String ENTITY_LIST = "entityList";
  public static final String COLLECTION_INFO = "collectionInfo";
  public static final String SERVER_ADDRESS = "serverAddress";
  public static final String COLLECTION_TYPE = "collectionType";
  public static final String SERVER_PORT = "serverPort";
  public static final String UNIQUE_COLLECTION_ID = "uniqueCollectionId";
  public static final String COLLECTION_NAME = "collectionName";
  public static final String COLLECTION_ID = "collectionID";
  public static final String INSTITUTION_ID = "institutionID";
  public static final String STANDARD_COLLECTION_NAME = "standardCollectionName";

  //catalog definition tag names
  public static final String FIELD = "field";
  public static final String ID = "id";
  public static final String NAME = "name";
  public static final String ENTITIES = "entities";
  /**
   * Catalog definition names are lowercase with underscores, unlike the camel-case names of the
   * other groups, and XML matching is case-sensitive, so spellings must match exactly.
   */
  public static final String DISPLAY_NAME = "display_name";
  public static final String DISPLAY_ORDER = "display_order";
  public static final String FIELD_TYPE = "field_type";
  public static final String IS_FUZZY = "is_fuzzy";

  /**
   * ENTITY repeats ENTITY_ELEMENT, and FIELD_NAME repeats ENTITY_FIELD_VALUE_FIELD_NAME_ELEMENT.
   */
  public static final String ENTITY = "entity";
  public static final String FIELD_NAME = "fieldName";
  public static final String VALUE = "value";

  public static final String IS_PRIMARY = "is_primary";
  public static final String SORT_OPTION = "sort_option";

  public static final String THUMB_FIELDS = "thumb_fields";
  public static final String SORT_FIELDS = "sort_fields";

  public static final String STANDARD_NAME = "standard_name";

  //user administration tags
  public static final String USER_ID = "userID";
  public static final String USER_NAME = "userName";
  /**
   * Spelled with a lowercase "d", unlike USER_ID and PROFILE_ID; a different case would name a
   * different element.
   */
  public static final String SERVER_ID = "serverId";
  public static final String USER_GROUP_CODE_KEY = "userGroupCodeKey";
  public static final String PROFILE_ID = "profileID";
  public static final String SESSION_CODE_KEY = "sessionCodeKey";
  public static final String SESSION_GROUP_NAME = "sessionGroupName";

}
