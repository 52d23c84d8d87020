/*
 * Names the keys under which InsightRequest stores its parameters in its Hashtable. InsightRequest
 * implements this interface, so its code uses the constants without qualification. Interface
 * fields are implicitly public, static and final. Each value is the constant's own name, except
 * PASSWORD and COLLECTION_BUILDING_OBJECT, so any code that builds a key from text must use the
 * value, not the name. The trailing comments note the type expected under each key. The typed
 * getters return their default when the stored type differs, so a value must be stored with the
 * matching add method.
 */
package com.talrabex.insight.server;

/**
 * Keys used for the parameters of an InsightRequest.
 */
public interface InsightRequestKeys {
	/**
	 * ABSOLUTE_ORDER and ABSOLUTE_ORDERING are separate keys; a value stored under one is not seen
	 * under the other.
	 */
	public final static String ABSOLUTE_ORDER = "ABSOLUTE_ORDER";													//STRING
	public final static String ABSOLUTE_ORDERING = "ABSOLUTE_ORDERING";
	public final static String ADD_IF_NEEDED_FLAG = "ADD_IF_NEEDED_FLAG";									//BOOLEAN
	public final static String APPROVE_FLAG = "APPROVE_FLAG";															//BOOLEAN
	/**
	 * No stored type is noted here, so readers must check what the writer puts under this key
	 * before picking a getter.
	 */
	public final static String APPROVAL_LEVEL_MODE = "APPROVAL_LEVEL_MODE";
	public final static String ARTIST_NAME = "ARTIST_NAME";																//STRING
	public final static String CAPTION_FIELDS = "CAPTION_FIELDS";													//ARRAYLIST
  public final static String CHANGE_STATUS = "CHANGE_STATUS";                             //INTEGER
  public final static String CHANGE_CATEGORIES = "CHANGE_CATEGORIES";                     //STRING
	public final static String CHANGE_IDS = "CHANGE_IDS";																	//LONGARRAYARRAY
	/**
	 * newRequest stores the client's local IP here whenever the caller passes a non-null one.
	 */
	public final static String CLIENT_LOCAL_IP = "CLIENT_LOCAL_IP";												//STRING
	/**
	 * addCollectionKeyParam writes a CollectionKeyWrapper under this key, and
	 * getCollectionKeyParam reads it back only if that object is a CollectionKey.
	 */
	public final static String COLLECTION_KEY = "COLLECTION_KEY";													//COLLECTIONKEYWRAPPER
	public final static String COLLECTION_NAME = "COLLECTION_NAME";												//STRING
	public final static String COLLECTION_INFO = "COLLECTION_INFO"; 											//COLLECTIONINFO
	public final static String COMPARATOR = "COMPARATOR";																	//STRING
	public final static String CURRENT_PC_DIRECTORY = "CURRENT_PC_DIRECTORY";								//STRING
	public final static String DELETE_FLAG = "DELETE_FLAG";																//BOOLEAN
	/**
	 * Stored as a Long, so getIntegerParam on this key returns its default; use getLongParam.
	 */
	public final static String GROUP_ID = "GROUP_ID";																			//LONG
	public final static String GROUP_NAME = "GROUP_NAME";		                              //STRING
	public final static String EDITOR_ID = "EDITOR_ID";																		//INTEGER	
	public final static String ENTITIES = "ENTITIES";	 																	//LONGSTRINGARRAY
	public final static String PUBLISH_IMMEDIATELY = "PUBLISH_IMMEDIATELY";								//BOOLEAN
	/**
	 * ENTITY, ENTITY_ID and ENTITY_KEY are distinct keys with different types: ENTITY holds a
	 * Long, the other two hold Strings.
	 */
	public final static String ENTITY = "ENTITY";			 																		//LONG
	public final static String ENTITY_CHANGE_LIST = "ENTITY_CHANGE_LIST"; 								//ENTITYCHANGELIST
	public final static String MERGE_CHILD_ENTITIES = "MERGE_CHILD_ENTITIES"; 							//BOOLEANARRAY
	public final static String ENTITY_ID = "ENTITY_ID";																		//STRING
	public final static String ENTITY_IDS_ONLY_FLAG = "ENTITY_IDS_ONLY_FLAG";							//BOOLEAN
	public final static String ENTITY_LOCK_FLAG = "ENTITY_LOCK_FLAG";											//BOOLEAN
	public final static String ENTITY_KEY = "ENTITY_KEY";																	//STRING
	public final static String ENTITY_TYPE_ID = "ENTITY_TYPE_ID";													//INTEGER
	public final static String EXPORT_IMAGE_URL = "EXPORT_IMAGE_URL";											//STRING
	public final static String EXPORT_MEDIA_ID = "EXPORT_MEDIA_ID";												//LONG
	public final static String EXPORT_RESOLUTION = "EXPORT_RESOLUTION";										//INTEGER
	public final static String ENTITY_SEARCH_QUERY = "ENTITY_SEARCH_QUERY";								//ENTITYATTRIBQUERY
	public final static String ENTITY_EQUIVALENCE_QUERY = "ENTITY_EQUIVALENCE_QUERY";     //ENTITYEQUIVALENCEQUERY
	public final static String EXCLUDE_SPS = "EXCLUDE_SPS";																//BOOLSTRING
	public final static String FIELD = "FIELD";																						//INTEGER
	public static final String FIELD_CRITERION = "FIELD_CRITERION"; 											//FIELDCRITERION
	public static final String FIELD_MAPPING = "FIELD_MAPPING";														//FIELDMAPPING
	public final static String FIELD_NAME = "FIELD_NAME";																	//STRING
	public final static String FIELD_STANDARD = "FIELD_STANDARD";													//INTEGER
	public final static String FIELD_STANDARD_NAME = "FIELD_STANDARD_NAME";								//STRING
	public final static String FIELD_STANDARDS_MANAGER = "FIELD_STANDARDS_MANAGER";				//FIELDSTANDARDSMANAGER
	public final static String FIELDS = "FIELDS";																					//PSFIELDDATAARRAY
	public final static String FIELD_ID = "FIELD_ID";																			//INTEGER
	public final static String FUZZY_DATE = "FUZZY_DATE";																	//BOOLEAN
	public final static String GROUP_INFORMATION = "GROUP_INFORMATION";										//GROUPARRAY
	/**
	 * Like HAS_MULTI_PAGE, but no type is noted for this key.
	 */
	public final static String HAS_MVI = "HAS_MVI";
	public final static String HAS_MULTI_PAGE = "HAS_MULTI_PAGE";															//BOOLEAN
	public final static String HIERARCHY_ID = "HIERARCHY_ID";															//STRING
	public final static String HIERARCHY_NAME = "HIERARCHY_NAME";													//STRING
	public final static String IMAGE_GROUP_FILE = "IMAGE_GROUP_FILE";											//IMAGEGROUPFILE
	public final static String IMAGE_SERIES = "IMAGE_SERIES";															//MEDIA_SERIES [ALSO: MPD_SERIES_DATA]
	public final static String IMAGES = "IMAGES";																					//IMAGETILEDATAARRAY
	public final static String IMAGES_IN_GROUP = "IMAGES_IN_GROUP";												//BOOLEAN
	public final static String INCLUDE_MEDIA_FILES_FLAG = "INCLUDE_MEDIA_FILES_FLAG";			//BOOLEAN					
	public final static String INCLUDE_STANDARD_LIST = "INCLUDE_STANDARD_LIST";						//BOOLEAN
	public final static String INITIAL_GROUP_OPEN = "INITIAL_GROUP_OPEN";									//BOOLEAN
	/**
	 * INSIGHT_USER and USER are separate keys; both are noted as integers, but filling one does
	 * not fill the other.
	 */
	public final static String INSIGHT_USER = "INSIGHT_USER";															//INT
	/**
	 * newRequest always stores a new InsightVersion here, and getVersion returns null if the
	 * stored object is of any other type.
	 */
	public final static String INSIGHT_VERSION = "INSIGHT_VERSION";												//INSIGHTVERSION
	public final static String IS_KEYWORD_SEARCH = "IS_KEYWORD_SEARCH";										//BOOLEAN
	public final static String IS_OBJECT_ID = "IS_OBJECT_ID";															//BOOLEAN
	public final static String LENGTH = "LENGTH";																					//INTEGE
	public final static String LINKS = "LINKS";     																			//APLINKARRAY
	public final static String LINK_CODE = "LINK_CODE";																		//INTEGER 
	public final static String LINK_DATA = "LINK_DATA";																		//HYPERTEXTDATA
	public final static String LINK_GROUP_CODE_KEY = "LINK_GROUP_CODE_KEY";								//STRING
	public final static String LINK_GROUP_NAME = "LINK_GROUP_NAME";												//STRING
	public final static String LINK_MEDIA_ID = "LINK_MEDIA_ID";														//LONG
	public final static String LINK_REGION = "LINK_REGION";																//REGION
	public final static String LINK_SAVE_LOCATION = "LINK_SAVE_LOCATION";									//INTEGER
	public final static String LOCAL_VOCABULARY_ROOT_NAME = "LOCAL_VOCABULARY_ROOT_NAME"; //STRING
	public final static String LPS_ID = "LPS_ID";																					//STRING -- LONG
	public final static String LPS_PATH = "LPS_PATH";																			//STRING
	public final static String MEDE_PRIVS = "MEDE_PRIVS";																			//STRING
	public final static String MEDIA_BATCH = "MEDIA_BATCH";														//MEDIABATCH
	public final static String MEDIA_BATCH_ID = "MEDIA_BATCH_ID";											//LONG
	public final static String MEDIA_FILE_LIST = "MEDIA_FILE_LIST";                   //MEDIAFILELIST
	/**
	 * Noted as an int, so it is read with getIntegerParam; a Long stored here would read as the
	 * default 0.
	 */
	public final static String MEDIA_ID = "MEDIA_ID";																			//INT   [ALSO: IMAGE_DATA]
	public final static String MEDIA_IDS = "MEDIA_IDS";																		//INTARRAY
	public final static String MEDIA_TYPE = "MEDIA_TYPE";																	//INT   [ALSO: IMAGE_DATA]
	public final static String MEDIA_SEARCH_QUERY = "MEDIA_SEARCH_QUERY";									//MEDIASEARCHQUERY
	public final static String MPD_SERIES = "MPD_SERIES";																	//MPDSERIES
	public final static String MPD_DOCUMENT_ID = "MPD_DOCUMENT_ID";												//LONG
	public final static String MPD_DOCUMENT_SEARCH = "MPD_DOCUMENT_SEARCH";								//STRING	
	public final static String MVI_IDS = "MVI_IDS";   																		//INTARRAY
	public final static String MVI_SERIES = "MVI_SERIES";																	//MPDSERIES
	public final static String NEW_PC_DIRECTORY = "NEW_PC_DIRECTORY";											//STRING
	public final static String NODE_DATA = "NODE_DATA";      													//ENTITYNODETREE
	public final static String NODE_ID = "NODE_ID"; 																					//String
	public final static String OBJECT_DATA_RECORD = "OBJECT_DATA_RECORD";                    //INT
	public final static String OBJECT_ID = "OBJECT_ID";																		//LONG
	public final static String OBJECT_IDS = "OBJECT_IDS";																	//INTARRAY
	public final static String PC_NAME = "PC_NAME";																				//STRING
	/**
	 * The stored key string is "PERSONAL_COLLECTION", not the constant's name.
	 */
	public final static String COLLECTION_BUILDING_OBJECT = "PERSONAL_COLLECTION";                                //OBJ
	public final static String COLLECTION_THEME = "COLLECTION_THEME";                                             //CollectionTheme
	/**
	 * A byte array has no typed getter, so it is read back with getObjectParam and a cast.
	 */
	public final static String COLLECTION_THEME_ZIP = "COLLECTION_THEME_ZIP";                                       //byte[]
	/**
	 * No type is noted for this key.
	 */
	public final static String COLLECTION_THEME_CRC = "COLLECTION_THEME_CRC";
	public static final String COLLECTION_USER_GROUP_KEY = "COLLECTION_USER_GROUP_KEY";						//StringArray
	public static final String CATALOG_TEMPLATE = "CATALOG_TEMPLATE";                                       //String.
	public static final String CATALOG_TEMPLATE_ORIG = "CATALOG_TEMPLATE_ORIG";                                       //integer.
	public static final String CATALOG_TEMPLATE_ID = "CATALOG_TEMPLATE_ID";                                       //integer.
	public static final String CATALOG_TEMPLATE_NAME = "CATALOG_TEMPLATE_NAME";                                       //String.
	public static final String PROFILE_ID = "PROFILE_ID";                                       												//Long.
	public static final String RELATION_TYPE = "RELATION_TYPE";                                       //Integer.
	public static final String RELATIONSHIP = "RELATIONSHIP";                                       //String
	public final static String RESOLUTION = "RESOLUTION";                                                    //INT
	/**
	 * Every request built by newRequest holds this key, and getRequestCmd returns 0 when it is
	 * missing or not an Integer, so 0 should not be used as a real command ID.
	 */
	public final static String REQUEST_CMD_ID = "REQUEST_CMD_ID"; 														//INTEGER
	public final static String SEARCH_CRITERIA = "SEARCH_CRITERIA";													//SEARCHCRITERIA
	public static final String SERIES_NAME = "SERIES_NAME";																		//String
	/**
	 * newRequest always stores this key together with SESSION_GROUP_CODE_KEY, as empty strings
	 * when no collection info is given.
	 */
	public final static String SESSION_GROUP_NAME = "SESSION_GROUP_NAME";											//STRING
	public final static String SESSION_GROUP_CODE_KEY = "SESSION_GROUP_CODE_KEY"; 						//STRING
  public final static String SORT_FIELDS = "SORT_FIELDS";																		//INTARRAY
	public final static String SPS_RECORDS = "SPS_RECORDS";																		//STRINGARRAY
	public final static String STANDARD_NAME = "STANDARD_NAME";																//STRING
	public final static String START = "START";																						//INTEGER
	public final static String TABLE_NAME = "TABLE_NAME";																					//STRING
	public final static String TALLY_INDEX = "TALLY_INDEX";																//INTEGER								
	public final static String TALLY_MARKS = "TALLY_MARKS";																//INTEGERARRAY	
	public final static String TERM = "TERM";																							//STRING
	public final static String THESAURUS_NAME = "THESAURUS_NAME";													//STRING
	/**
	 * There is no byte getter in InsightRequest, so this value is read through getObjectParam.
	 */
	public final static String THRESHOLD = "THRESHOLD";																		//BYTE
	public final static String THUMBNAIL_QUERY = "THUMBNAIL_QUERY";												//THUMBNAILQUERY
	public static final String THUMBNAIL_QUERY_CACHE = "THUMBNAIL_QUERY_CACHE";						//THUMBNAILQUERYCACHE
	public final static String THUMBNAIL_SIZE = "THUMBNAIL_SIZE";													//INTEGER
	public final static String TILES = "TILES";																						//BINARYDATA
	public final static String USER = "USER";																							//INTEGER
  public final static String USER_COLLECTION = "USER_COLLECTION";                               //STRING
  /**
   * addCollectionKeyParam keeps the institution ID inside the COLLECTION_KEY wrapper, not under
   * this key.
   */
  public final static String INSTITUTION_ID = "INSTITUTION_ID";                                 //STRING
	public final static String USER_GROUP_SHELLS = "USER_GROUP_SHELLS";  	 										//COLLECTIONINFOARRAY
	/**
	 * newRequest fills this from the collection info; with null info, nothing is stored under it.
	 */
	public final static String USER_NAME = "USER_NAME";																		//STRING
	/**
	 * The stored key string is "OBJECT", not the constant's name.
	 */
	public final static String PASSWORD = "OBJECT";																		//STRING
	/**
	 * newRequest stores the integer user ID here as a String, so it is read with getStringParam.
	 */
	public final static String USER_ID = "USER_ID";																				//STRING
	/**
	 * If this key is absent, getBooleanParam returns false unless the caller passes another
	 * default.
	 */
	public final static String USE_CACHE = "USE_CACHE";																		//BOOLEAN
	public final static String USING_STANDARD_NAME = "USING_STANDARD_NAME";								//STING
	public final static String VALUE = "VALUE";																						//STRING
	public final static String VALUES = "VALUES";																					//TALLYMARKVALUESARRAY
	/**
	 * addCollectionKeyParam keeps the VCID inside the COLLECTION_KEY wrapper; this separate key is
	 * not filled by that method.
	 */
	public final static String VCID = "VCID";                                                     //String
	public final static String WAIT_FOR_SERVER = "WAIT_FOR_SERVER";                               //String
	/**
	 * newRequest stores this key as an Integer, and only when the collection info returns a
	 * non-null ID.
	 */
	public final static String UNIQUE_COLLECTION_ID = "UNIQUE_COLLECTION_ID";                             
	/**
	 * This key is read with getBooleanParam, so when it is missing the caller's default decides
	 * the result.
	 */
	public static final String VC_GROUPS_ONLY = "VC_GROUPS_ONLY";																//BOOLEAN
//end InsightRequestKeys
}
