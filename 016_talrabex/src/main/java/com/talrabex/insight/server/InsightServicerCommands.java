package com.talrabex.insight.server;

/**
 * Each constant is a command code that code elsewhere compares against. Every value is used once,
 * so reusing or renumbering one would make two commands look the same to that code.
 */
public interface InsightServicerCommands extends InsightRequestKeys
{
	/** This command signals us to close our connection to the client. */
	public static final int CLOSE_CONNECTION = 0;
	public static final int GET_THUMBNAILS = 1;
	public static final int GET_URLS = 2;
	public static final int GET_FULL_INFO = 3;
	public static final int GET_SINGLE_URL = 4;
	public static final int ADD_IMAGE = 5;
	public static final int REMOVE_IMAGE = 6;
	public static final int NEW_GROUP = 7;
	public static final int SAVE_AS = 8;
	public static final int CLOSE_GROUP = 9;
	/** This command is used to retrieve the id of the current image group.  It is called if the
	 *  user clicks on the 'Image Collection' settings widget to return the name of the current collection
	 *  belonging to InsightServicer. */
	public static final int GET_GROUP_ID = 10;
	/**
	 * Codes 0 to 181 run in order with only 122 left out, so a new command should take the next
	 * number after the highest one.
	 */
	public static final int OPEN_GROUP = 11;
	public static final int GET_GROUP_LIST = 12;
	public static final int GET_COLLECTION_LIST = 13;
	public static final int GET_UNIQUE_LIST = 14;
	/** This command is used to retrieve a list of all of the fields which can be searched. */
	public static final int GET_FIELD_LIST = 15;
	public static final int GET_ARTIST_STORY = 16;
	/** This command is used to populate the 'Add to Collection' drop down list of sizes. */
	public static final int GET_URLS_WITH_TYPE = 17;
	public static final int GET_PRIVS = 18;
	/** This command is use to signal to InsightServicer to begin shutting down. */
	public static final int SHUTDOWN = 19;
	public static final int GET_SERVER_PROPS = 20;
	/** This command is used to verify that we are communicating with a compatible InsightServicer. */
	public static final int LEGACY_VERIFY_VERSION = 21;
	public static final int GET_MATCHING_IDS = 22;
	public static final int GET_FULL_INFO_LITE = 23;
	public static final int EDIT_FULL_DATA = 24;
	public static final int ADD_FULL_DATA = 25;
	public static final int GET_VOCABULARY = 26;
	public static final int ADD_VOCABULARY = 27;
	public static final int REMOVE_VOCABULARY = 28;
	public static final int GET_SERIES_LIST = 29;
	public static final int GET_SERIES = 30;
	public static final int SAVE_SERIES = 31;
	/** This command is used to open groups which are being browsed. */
	public static final int OPEN_CLS_GROUP = 32;
	/** This command is used to retrieve a filtered list of image filenames used
	 *  during close serie sequence views. */
	public static final int GET_IMAGES_IN_GROUP = 33;
	/** This command is used to retrieve a list of the id's of the files contained in a
		directory which are of the specified type. */
	public static final int GET_IMAGE_FILES = 34;
	/** This command is used to retrieve the image file data from a group file for a specific
	 *  imageID and size. */
	public static final int GET_IMAGE_FILE = 35;
	/** This command is used to retrieve the list of configuration switches for the
	 *  InsightServicer currently connected to the imae browser. */
	public static final int GET_CONFIG_INFO = 36;
	/** This command is used to retrieve the information contained in a specified object datarecord
	 *  including image and video urls. */
	public static final int GET_VIRTUAL_INFO = 37;
	/** This command is used to retrieve the id and image count for a collection. */
	public static final int GET_GROUP_INFO = 38;
	public static final int REMOVE_SERIES = 39;
	/** This command is used to remove a group from the list of open groups. */
	public static final int DELETE_GROUP = 40;
	public static final int GET_DESC_DATA = 41;
	public static final int GET_FUZZY_DATE_CON = 42;
	public static final int GET_THESAURUS_LIST = 43;
	public static final int GET_TOP_LEVEL_NODES = 44;
	public static final int DO_TERM_SEARCH = 45;
	public static final int DO_TREE_PATH_SEARCH = 46;
	public static final int GET_CHILD_NODES = 47;
	public static final int DO_ANCILLARY_SEARCH = 48;
	public static final int GET_JTIP_IMAGE = 49;
	public static final int GET_JTIP_IMAGES = 50;
	public static final int GET_JTIP_LEVELS = 51;
	public static final int GET_JTIP_JPEG_DATA = 52;
	public static final int GET_UCB_THUMBNAILS = 53;
	/**
	 * The LEGACY_ session and keep-alive codes stand beside START_SESSION, END_SESSION and
	 * KEEP_ALIVE at 119 to 121. Both sets keep their own numbers.
	 */
	public static final int LEGACY_START_SESSION = 54;
	public static final int LEGACY_END_SESSION = 55;
	public static final int LEGACY_KEEP_ALIVE = 56;
	public static final int GET_IMG_GROUP_FILE = 57;
	public static final int OPEN_IMG_GROUP_FILE = 58;
	public static final int GET_MVI_SERIES = 59;
	public static final int SAVE_MVI_SERIES = 60;
	public static final int REMOVE_MVI_SERIES = 61;
	public static final int GET_SELECTED_IIGS = 62;
	public static final int GRP_HAS_MVI = 63;
	public static final int GET_LINKS = 64;
	public static final int SAVE_LINK = 65;
	public static final int REMOVE_LINK = 66;
	public static final int GET_OBJ_DIMENSION = 67;
	public static final int DOES_GROUP_EXIST = 68;
	public static final int GET_IMAGE_COUNT = 69;
	public static final int GET_STANDARD_PREFS = 70;
	public static final int GET_MISMATCHED_FIELDS = 71;
	/** This command is used by the Search dialog to perform a search for a given group id. */
	public static final int DO_THUMBNAIL_QUERY = 72;
	/** This command is used by the thumbnail panel to retrieve the progress markers to draw. */
	public static final int GET_TALLY_MARKS = 73;
	public static final int GET_MVI_SERIESES = 74;
	public static final int CONFIG_INFO_UPDATE = 75;
	public static final int SET_MVI_SERIES = 76;
	public static final int SAVE_GROUP = 77;
	public static final int REMOVE_IMAGES = 78;
	public static final int ADD_IMAGES = 79;
	public static final int REMOVE_THUMBNAIL_CACHE = 80;
	public static final int GRP_CONTAINS_MEDIA_TYPE = 81;
	public static final int GET_STANDARD_DESC = 82;
	public static final int GET_SPECIFIED_OBJECTS = 83;
	public static final int SET_FSM_THUMB_CACHE = 84;
	public static final int GET_MPD = 85;
	public static final int GRP_HAS_MPD = 86;
	public static final int GET_CLIENT_IP = 87;
	public static final int HAS_LINK_CODE = 88;
	public static final int PUBLISH_LINKS = 89;
	public static final int UNPUBLISH_LINKS = 90;
	public static final int SAVE_MPD_SERIES = 91;
	public static final int MPD_SEARCH = 92;
	public static final int IS_MEDE_ENABLED = 93;
	public static final int GET_V2_FIELD_LIST = 94;
	public static final int GET_MEDE_PRIVILEGES = 95;
	public static final int GET_ENTITY_TYPES = 96;
	public static final int GET_ENTITIES = 97;
	public static final int GET_ENTITY = 98;
	public static final int GET_ENTITY_BY_FIELD_VALUE = 99;
	public static final int GET_ENTITY_FIELD_HEIRARCHY = 100;
	public static final int SAVE_MEDE_ENTITY = 101;
	public static final int DELETE_MEDE_ENTITY = 102;
	public static final int GET_ENTITY_UNIQUE_LIST = 103;
	public static final int GET_ENTITY_SEARCH_RESULTS = 104;
	public static final int GET_ENTITY_LOCK = 105;
	public static final int UNLOCK_ENTITY = 106;
	public static final int GET_ENTITY_CHANGE_USERS = 107;
	public static final int GET_ENTITY_CHANGE_LISTS = 108;
	public static final int APPROVE_ENTITY_CHANGES = 109;
	public static final int GET_MEDIA_SEARCH_RESULTS = 110;
	public static final int IMPORT_ENTITIES = 111;
	public static final int IS_VALUE_IN_VALUE_LIST = 112;
	public static final int SAVE_ENTITY_CHANGES = 113;
	public static final int GET_ENTITY_TYPE_FIELDS = 114;
	public static final int GET_FULL_OBJECT_DATA = 115;
	public static final int GET_FULL_MEDIA_DATA = 116;
	public static final int LOG_XML_EXPORT = 117;
	/**
	 * This is the newer version check, kept apart from LEGACY_VERIFY_VERSION at 21.
	 */
	public static final int VERIFY_VERSION = 118;
	public static final int START_SESSION = 119;
	public static final int END_SESSION = 120;
	public static final int KEEP_ALIVE = 121;
	// 122 is not assigned
	public static final int GET_MEDIA_TICKET = 123;
	public static final int GET_ALL_ENTITY_KEYS = 124;
	public static final int GET_ENTITY_SEARCH_RESULT = 125;
	public static final int REBUILD_FSM_THUMB_CACHE = 126;
	public static final int CANCEL_ENTITY_CHANGES = 127;
	public static final int REMOVE_REJECTED_ENTITY_CHGS = 128;
	public static final int GET_DUPLICATE_ENTITIES = 129;
	public static final int GET_REFERENCED_ENTITY_COUNT = 130;
	public static final int GET_ENTITIES_BY_FIELD_VALUE = 131;
	/** This command is used to add a local node path to a thesaurus */
	public static final int ADD_LOCAL_NODE_PATH = 132;
	public static final int GET_TERMS_IN_HIERARCHY = 133;
	/** This command is used to check if a specificed term is loaded in a specified hierarchy */
	public static final int IS_TERM_IN_HIERARCHY = 134;
	/** This command is used to retrieve the details of a field standard */
	public static final int GET_FIELD_STANDARD = 135;
	/** This command is used to retrieve a list of the available field standard templates */
	public static final int GET_FIELD_STANDARD_TEMPLATE_LIST = 136;
	/** This command is used to add folders and/or media to a personal collection */
	public static final int SAVE_COLLECTION_BUILDING_OBJECT = 137;
	/** This command is used to return the list of Personal Collection objects that a
	 *  given user has access to */
	public static final int GET_PERSONAL_COLLECTIONS = 138;
	/** This command is used to import new media files into the LPS collections */
	public static final int IMPORT_MEDIA_FILES = 139;
	/** This command is used from i2_Main_Inscribe when importing csv data */
	public static final int SAVE_OBJECT_DATA_RECORD = 140;
	/** This command is used to delete OBJECT records */
	public static final int DELETE_PERSONAL_COLLECTION_OBJECT = 141;
  /** This command is used to get the base media servlet url */
  public static final int GET_MEDIA_SERVLET_BASE_URL = 142;
	/** This command is used to retrieve a list of the field mapping groups */
	public static final int GET_FIELD_MAPPING_GROUPS = 143;
	/** This command is used to delete a personal collection */
	public static final int DELETE_COLLECTION = 144;
	/** This command is used to check if the given personal collection name already exists */
	public static final int IS_PERSONAL_COLLECTION_NAME_UNIQUE = 145;
	/** This command is used to update media_url field values when collections are created */
	public static final int UPDATE_PC_MEDIA_URLS = 146;
	/** This command is used to check if the given field standard name already exists */
	public static final int IS_FIELD_STANDARD_NAME_UNIQUE = 147;
	/** This command is used to get the related entity types for an entity type */
	public static final int GET_ENTITY_TYPE_RELATIONSHIPS = 148;
	/** This command is used to get the list of relationship names between entity types */
	public static final int GET_PRESENTATION_NAMES = 149;
	/** This command is used from i2 inscribe to save imported media files to the database
	 *  after the media files have been moved to their media placeholder (preview) folder */
	public static final int SAVE_INSCRIBE_IMPORTED_MEDIA_FILES = 150;
	/** This command is used by the jsp code to generate an lps key that is correct for the instance
	 *  of insight that a user belongs to */
	public static final int GET_LPS_ID = 151;
	/** This command is used get the Standard Properties stored in the database */
	public static final int GET_SPS_RECORDS = 152;
	/** This command is used save new Standard Properties records */
	public static final int ADD_NEW_SPS_RECORDS = 153;
	/** This command is used to get a customized collection building template for the given user and field standard */
	public static final int GET_COLLECTION_BUILDING_TEMPLATE = 154;
	/** This command is used to get field standard template details */
	public static final int GET_FIELD_STANDARD_TEMPLATE = 155;
	/** This command is used to save a new or updated catalog template data */
	public static final int SAVE_CATALOG_TEMPLATE = 156;
	/** This command is used to get a list of catalog template files */
	public static final int GET_CATALOG_TEMPLATES = 157;
	/** This command is used check if the given catalog template name already exists */
	public static final int IS_CATALOG_TEMPLATE_NAME_UNIQUE = 158;
	/** This command is used to check to see if the user is allowed to create or edit personal collections */
	public static final int CAN_EDIT_PERSONAL_COLLECTIONS = 159;
	/** This command is used to check to see if this server is licensed for the editing of personal collections */
	public static final int IS_LICENSED_PERSONAL_COLLECTION_SERVER = 160;
	/** This command is used to authenticate a user of the legacy studio client */
	public static final int AUTHENTICATE_STUDIO_USER = 161;
	/** This command is used to save the details of new and updated collection theme data */
	public static final int SAVE_COLLECTION_THEME = 162;
	/** This command is used to get the collection theme record for the given field standard */
	public static final int GET_COLLECTION_THEME = 163;
	/** This command is used to get the list of custom hierarchy names */
	public static final int GET_HIERARCHY_NAMES = 164;
	/** This command is used to get the list of media batch records for a given field standard and a user */
	public static final int GET_MEDIA_BATCHES = 165;
	/** This command is used to save media batch details */
	public static final int SAVE_MEDIA_BATCH = 166;
	/** This command is used to publish a list of media file records by id */
	public static final int PUBLISH_MEDIA_FILES = 167;
	/** This command is used to unpublish a list of media file records by id */
	public static final int UNPUBLISH_MEDIA_FILES = 168;
	/** This command is used to save the details of a new collection user group key */
	public static final int SAVE_COLLECTION_USER_GROUP_KEY = 169;
	/** This command is used to get a list of collection profiles presenting values for a user
	 *  group key given a user ID */
	public static final int GET_COLLECTION_PROFILE_KEY_LIST = 170;
	/** This command is used to get a list of collection user group keys for the given user ID */
	public static final int GET_COLLECTION_USER_GROUP_KEY_LIST = 171;
	/** This command is used to get the media batch elements for a given batch */
	public static final int GET_MEDIA_BATCH_ELEMENTS = 172;
	/** This command is used to delete media batch details */
	public static final int DELETE_MEDIA_BATCH = 173;
	/** This command is used to reorder group images */	
	public static final int REORDER_GROUP_IMAGES = 174;
	/** This command is used to perform search for entity equivalence, using the given entity type and
	 *  search criteria. A list of high-quality equivalence hits is returned. */
	public static final int GET_ENTITY_EQUIVALENCE_SEARCH_RESULTS = 175;
	/** This command is used to perform a merge of two entities, */
	public static final int DO_ENTITY_MERGE = 176;
	/** This command is used to get the definitions of the MEDE commit levels supported by the server */
	public static final int GET_MEDE_COMMIT_LEVELS = 177;
	/** This command is used to get a list of the standard server property names */
	public static final int GET_STANDARD_NAMES = 178;
	/** This command is used from Inscribe and MediaManager to delete one or more MEDIA_FILE records */
	public static final int DELETE_MEDIA_RECORDS = 179;
	/** This command is used by the Personal Collections listing service to check if a given studio has
	 *  privileges to add collections */
	public static final int GET_COLLECTION_SERVER_PRIVS = 180;
	/** This command is used to get any extra entity info that is to be reported to administrators
	 *  who need to approve their changes. */
	public static final int GET_APPROVAL_EXTRA_ITEMS = 181; 
}
