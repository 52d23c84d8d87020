/*
 * Declares the string constants that name database tables. Most catalog names join a two-letter
 * group prefix to an upper-case suffix, so PREFIX_INSIGHT_REQUIRED plus "FIELDS" gives "IRFIELDS".
 * Every field of an interface is implicitly public, static and final, and each value here is a
 * compile-time constant. The compiler therefore copies the literal string into any class that uses
 * it, and changing a value means recompiling every class that references it. Catalog tables come
 * first, followed by the user, subscription and Luna databases, most of whose names are spelled
 * out as plain literals.
 */
package com.talrabex.insight.server.backend;

/**
 * Database table names and the prefixes used to group them.
 */
public interface InsightTableNames
{
//Table prefixes to help keep the different tables grouped together.
public final static String PREFIX_INSIGHT_REQUIRED = "IR";
/**
 * Each prefix is two characters, so the first two characters of a prefixed table name show its
 * group. The prefixes must stay distinct, or suffixes used in two groups, such as "TERMS", would
 * produce the same table name.
 */
public final static String PREFIX_INSIGHT_TEMPORARY = "IT";
public final static String PREFIX_INSIGHT_SOURCE = "IS";
public final static String PREFIX_DESTINATION_TABLE = "DT";
public final static String PREFIX_INSIGHT_COPY = "IC";
public final static String PREFIX_INSIGHT_DIFFERENCES = "ID";
public final static String PREFIX_INSIGHT_ADMINISTRATION = "IA";
public final static String PREFIX_COLLECTION_CREATION = "CC";

//BatchedEntry tables
public final static String TABLE_MEDIA_BATCHES = PREFIX_COLLECTION_CREATION + "MEDIABATCHES";
/**
 * Resolves to "CCMEDIABATCHELEMENTS", next to "CCMEDIABATCHES" above. The CC prefix keeps the
 * batch tables apart from the IR, IS, IT and DT catalog groups.
 */
public final static String TABLE_MEDIA_BATCH_ELEMENTS = PREFIX_COLLECTION_CREATION + "MEDIABATCHELEMENTS";

//Insight Administrative tables
public final static String TABLE_ADMIN_ACCOUNTS = PREFIX_INSIGHT_ADMINISTRATION + "ADMINISTRATIONACCOUNTS";

//Required catalog tables
public final static String TABLE_COLLECTION_INFO = PREFIX_INSIGHT_REQUIRED + "COLLECTIONCONFIGURATIONINFO";
public final static String TABLE_COLLECTION_MEDIA_MAP = PREFIX_INSIGHT_REQUIRED + "COLLECTIONMEDIAMAP";
public final static String TABLE_CONNECTION_POOLS = PREFIX_INSIGHT_REQUIRED + "CONNECTIONPOOLS";
public final static String TABLE_FIELDS = PREFIX_INSIGHT_REQUIRED + "FIELDS";
public final static String TABLE_TYPES = PREFIX_INSIGHT_REQUIRED + "TYPES";
public final static String TABLE_FIELD_GROUPS = PREFIX_INSIGHT_REQUIRED + "FIELDGROUPS";
public final static String TABLE_GROUP_IMAGE_MAP = PREFIX_INSIGHT_REQUIRED + "GROUPIMAGEMAP";
public final static String TABLE_GROUPS = PREFIX_INSIGHT_REQUIRED + "GROUPS";
public final static String TABLE_IMAGE_FILES = PREFIX_INSIGHT_REQUIRED + "IMAGEFILES";
public final static String TABLE_IMAGE_SERIES = PREFIX_INSIGHT_REQUIRED + "IMAGESERIES";
public final static String TABLE_IMAGE_SERIES_SLIDES = PREFIX_INSIGHT_REQUIRED + "IMAGESERIESSLIDES";
public final static String TABLE_INITIAL_SEARCH = PREFIX_INSIGHT_REQUIRED + "INITIALSEARCHCRITERIA";
public final static String TABLE_LPS = PREFIX_INSIGHT_REQUIRED + "LPS";
public final static String TABLE_MAX_IDS = PREFIX_INSIGHT_REQUIRED + "MAXIDS";
public final static String TABLE_OBJECT_DIMENSION = PREFIX_INSIGHT_REQUIRED + "OBJECTDIMENSION";
public final static String TABLE_OBJECT_IMAGE_MAP = PREFIX_INSIGHT_REQUIRED + "OBJECTIMAGEMAP";
public final static String TABLE_PROFILE = PREFIX_INSIGHT_REQUIRED + "PROFILE";
public final static String TABLE_SPS = PREFIX_INSIGHT_REQUIRED + "SPS";
public final static String TABLE_THESAURUS_RELATION_TYPES = PREFIX_INSIGHT_REQUIRED + "THESAURUSRELATIONTYPES";
/**
 * Resolves to "IRUSERGROUPS", which differs from USER_TABLE_GROUPS ("USERGROUPS") only by its
 * prefix.
 */
public final static String TABLE_USER_GROUPS = PREFIX_INSIGHT_REQUIRED + "USERGROUPS";
/**
 * Resolves to "IRVERSION", a different table from USER_TABLE_VERSION ("UMVERSION") further down.
 */
public final static String TABLE_VERSION = PREFIX_INSIGHT_REQUIRED + "VERSION";
public final static String TABLE_VOCABULARY = PREFIX_INSIGHT_REQUIRED + "VOCABULARY";
public final static String TABLE_MEDIA_INFO = PREFIX_INSIGHT_REQUIRED + "MEDIAINFO";

//Required Catalog source tables
public final static String TABLE_JOINS = PREFIX_INSIGHT_SOURCE + "JOINS";
/**
 * Source tables use the IS prefix, so TABLE_TABLES resolves to "ISTABLES".
 */
public final static String TABLE_TABLES = PREFIX_INSIGHT_SOURCE + "TABLES";
public final static String TABLE_COLLECTIONS = PREFIX_INSIGHT_SOURCE + "COLLECTIONS";
public final static String TABLE_STOP_LIST = PREFIX_INSIGHT_SOURCE + "STOPLIST";
public final static String TABLE_HIERARCHIES = PREFIX_INSIGHT_SOURCE + "HIERARCHIES";

//Temporary catalog tables
public final static String TABLE_TEMP_TOM = PREFIX_INSIGHT_TEMPORARY + "TERMOBJECTMAP";
/**
 * The temporary tables use the same suffixes as the destination block below, differing only in
 * prefix. For example, TABLE_TEMP_TOM is "ITTERMOBJECTMAP" and TABLE_DEST_TOM is
 * "DTTERMOBJECTMAP", so renaming one suffix breaks that name-for-name match.
 */
public final static String TABLE_TEMP_TERMS = PREFIX_INSIGHT_TEMPORARY + "TERMS";
public final static String TABLE_TEMP_VALUES = PREFIX_INSIGHT_TEMPORARY + "VALUES";
public final static String TABLE_TEMP_VTO = PREFIX_INSIGHT_TEMPORARY + "VALUETOOBJECT";
public final static String TABLE_TEMP_HIERARCHY_NODES = PREFIX_INSIGHT_TEMPORARY + "HIERARCHYNODES";
public final static String TABLE_TEMP_HIERARCHY_NODE_RELS = PREFIX_INSIGHT_TEMPORARY + "HIERARCHYNODERELATIONS";
public final static String TABLE_TEMP_HTO = PREFIX_INSIGHT_TEMPORARY + "HIERARCHYTOOBJECT";
public final static String TABLE_TEMP_SEARCH_RESULTS = PREFIX_INSIGHT_TEMPORARY + "SEARCHRESULTS";

//Destination catalog tables
public final static String TABLE_DEST_TOM = PREFIX_DESTINATION_TABLE + "TERMOBJECTMAP";
public final static String TABLE_DEST_TERMS = PREFIX_DESTINATION_TABLE + "TERMS";
public final static String TABLE_DEST_VALUES = PREFIX_DESTINATION_TABLE + "VALUES";
public final static String TABLE_DEST_VTO = PREFIX_DESTINATION_TABLE + "VALUETOOBJECT";
public final static String TABLE_DEST_HIERARCHY_NODES = PREFIX_DESTINATION_TABLE + "HIERARCHYNODES";
public final static String TABLE_DEST_HIERARCHY_NODE_RELS = PREFIX_DESTINATION_TABLE + "HIERARCHYNODERELATIONS";
public final static String TABLE_DEST_HTO = PREFIX_DESTINATION_TABLE + "HIERARCHYTOOBJECT";
/**
 * Resolves to "DTFLATOBJECTDATA". Unlike the other destination tables here, it has no IT-prefixed
 * counterpart in the temporary block.
 */
public final static String TABLE_FLAT_OBJECT_DATA = PREFIX_DESTINATION_TABLE + "FLATOBJECTDATA";

//Temporary tables for differential copying
public final static String TABLE_DIFF_OLD = PREFIX_INSIGHT_DIFFERENCES + "TEMPOLD";
/**
 * Resolves to "IDTEMPNEW", paired with "IDTEMPOLD" above; both carry the ID prefix rather than IT.
 */
public final static String TABLE_DIFF_NEW = PREFIX_INSIGHT_DIFFERENCES + "TEMPNEW";

//Insight Standards Table
public final static String TABLE_STANDARDS_LOOKUP = "SL" + "STANDARDSLOOKUP";
/**
 * These names use the literal "SL" instead of a prefix constant, giving "SLSTANDARDFIELDS". A
 * search for usages of the PREFIX_ constants will not find them.
 */
public final static String TABLE_STANDARD_FIELDS = "SL" + "STANDARDFIELDS";
public final static String TABLE_STANDARDS_STARTUP = "SL" + "STANDARDSSTARTUP";
public final static String TABLE_STANDARD_RELATION = "SL" + "FIELDSTANDARDRELATION";
public final static String TABLE_COLLECTION_STANDARD_MAP = "SL" + "COLLECTIONSTANDARDMAP";

//Insight document tables
public final static String TABLE_IMAGE_DOCUMENT_MAP = PREFIX_INSIGHT_REQUIRED + "IMAGETODOCUMENTMAP";
/**
 * The document tables span two groups. The image-to-document map carries IR
 * ("IRIMAGETODOCUMENTMAP"), while the documents, level descriptions and pages carry IS, so
 * "ISDOCUMENTS".
 */
public final static String TABLE_DOCUMENTS = PREFIX_INSIGHT_SOURCE + "DOCUMENTS";
public final static String TABLE_DOCUMENT_LEVELS = PREFIX_INSIGHT_SOURCE + "DOCUMENTLEVELDESCRIPTIONS";
public final static String TABLE_DOCUMENT_PAGES = PREFIX_INSIGHT_SOURCE + "DOCUMENTPAGES";

//Link fields and link repository tables
public final static String TABLE_LINK_FIELDS = PREFIX_INSIGHT_REQUIRED + "LINKFIELDS";
/**
 * Resolves to "IRLINKREPOSITORY", in the required group with "IRLINKFIELDS".
 */
public final static String TABLE_LINK_REPOSITORY = PREFIX_INSIGHT_REQUIRED + "LINKREPOSITORY" ;

//Insight Source Entity Tables
public final static String TABLE_COLLECTION_ENTITY_MAP = PREFIX_INSIGHT_SOURCE + "COLLECTIONENTITYMAP";
/**
 * Resolves to "ISTEMPLATEENTITYTYPEMAP". The constant name and the suffix differ, so searching the
 * database name for "CATALOGTEMPLATES" finds nothing.
 */
public final static String TABLE_CATALOG_TEMPLATES = PREFIX_INSIGHT_SOURCE + "TEMPLATEENTITYTYPEMAP";
public final static String TABLE_ENTITY_TYPES = PREFIX_INSIGHT_SOURCE + "ENTITYTYPES";
public final static String TABLE_ENTITY_REL = PREFIX_INSIGHT_SOURCE + "ENTITYRELATIONSHIPS";
public final static String TABLE_ENTITY_FIELDS = PREFIX_INSIGHT_SOURCE + "ENTITYFIELDS";

//Entity tables in the Data Copy
public final static String TABLE_DEST_ETE_MAP = PREFIX_DESTINATION_TABLE + "ENTITYTOENTITYMAP";
/**
 * The three destination entity maps have temporary twins with the same suffixes below. For
 * example, "DTTERMTOENTITYMAP" pairs with "ITTERMTOENTITYMAP".
 */
public final static String TABLE_DEST_TTE_MAP = PREFIX_DESTINATION_TABLE + "TERMTOENTITYMAP";
public final static String TABLE_DEST_VTE_MAP = PREFIX_DESTINATION_TABLE + "VALUETOENTITYMAP";

//Entity tables in the temporary copy
public final static String TABLE_TEMP_ETE_MAP = PREFIX_INSIGHT_TEMPORARY + "ENTITYTOENTITYMAP";
/**
 * Resolves to "ITTERMTOENTITYMAP", the IT counterpart of TABLE_DEST_TTE_MAP.
 */
public final static String TABLE_TEMP_TTE_MAP = PREFIX_INSIGHT_TEMPORARY + "TERMTOENTITYMAP";
public final static String TABLE_TEMP_VTE_MAP = PREFIX_INSIGHT_TEMPORARY + "VALUETOENTITYMAP";

//Required Catalog Entity tables
public final static String TABLE_APPROVAL_LEVELS = PREFIX_INSIGHT_REQUIRED + "APPROVALLEVELS"; 
/**
 * Resolves to "IRENTITYCHANGES". The approval, change, lock and media-map entity tables sit in the
 * required group, not the IS entity source group.
 */
public final static String TABLE_ENTITY_CHANGES = PREFIX_INSIGHT_REQUIRED + "ENTITYCHANGES";
public final static String TABLE_ENTITY_LOCKS = PREFIX_INSIGHT_REQUIRED + "ENTITYLOCKS";
public final static String TABLE_ENTITY_MEDIA_MAP = PREFIX_INSIGHT_REQUIRED + "ENTITYMEDIAMAP";

//Required Catalog User table
public final static String TABLE_USERS = PREFIX_INSIGHT_REQUIRED + "USERS";

//User database tables
public final static String USER_TABLE_USERS = "USERLIST";
/**
 * The user database names carry no prefix. They stay distinct from catalog names only because the
 * catalog versions are prefixed, for example "USERGROUPS" against "IRUSERGROUPS".
 */
public final static String USER_TABLE_GROUPS = "USERGROUPS";
public final static String USER_TABLE_SHARES = "USERSHARES";
public final static String USER_TABLE_SHARE_FOLDERS = "USERSHAREFOLDERS";
public final static String USER_TABLE_GROUP_MAP = "USERGROUPMAP";
public final static String USER_TABLE_SERVER_MAP = "USERGROUPSERVERMAP";
public final static String USER_TABLE_VIRTUAL_COLLECTION_MAP = "VIRTUALCOLLECTIONMAP";
public final static String USER_TABLE_SHARE_MAP = "USERSHAREMAP";
/**
 * Resolves to plain "COLLECTIONS", while the catalog's TABLE_COLLECTIONS is "ISCOLLECTIONS".
 */
public final static String USER_TABLE_COLLECTIONS = "COLLECTIONS";

//The Insight Administrative tables also show up in the User database
public final static String USER_TABLE_ADMIN_ACCOUNTS = TABLE_ADMIN_ACCOUNTS;

//Subscription database tables
public final static String USER_TABLE_SUBSCRIPTION_RECORD = "SSSUBSCRIPTIONRECORD";
/**
 * The "SS" group letters are written directly into these literals rather than taken from a prefix
 * constant.
 */
public final static String USER_TABLE_SUBSCRIPTION_MONITOR = "SSTRANSACTIONMONITOR";

//User Management version table
public final static String USER_TABLE_VERSION = "UMVERSION";


//Luna Backend Database Table Names
public final static String LUNA_TABLE_APPLICATION_CONFIGURATIONS = "APPLICATIONCONFIGURATION";
/**
 * Resolves to plain "USERS", while the catalog's TABLE_USERS is "IRUSERS". Like the other Luna
 * names, it has no prefix.
 */
public final static String LUNA_TABLE_USERS = "USERS";
public final static String LUNA_TABLE_MEDIA_COLLECTIONS = "MEDIACOLLECTIONS";
public final static String LUNA_TABLE_SHARED_MEDIA_COLLECTIONS = "SHAREDMEDIACOLLECTIONS";
public final static String LUNA_TABLE_CREDENTIALS = "CREDENTIALS";
public final static String LUNA_TABLE_IPRANGES = "IPRANGES";
public final static String LUNA_TABLE_CREDENTIAL_COLLECTION_MAP = "CREDENTIALCOLLECTIONMAP";
public final static String LUNA_TABLE_MEDIA_GROUPS = "MEDIAGROUPS";
public final static String LUNA_TABLE_PRESENTATIONS = "PRESENTATIONS";

//Media field tables
public final static String LUNA_TABLE_MEDIA_FIELDS = "MEDIAFIELDS";
/**
 * Resolves to "EXTENDEDCOLLECTIONPROPERTIES". As with the other Luna names, any prefix would have
 * to be written into the literal itself.
 */
public final static String LUNA_TABLE_EXTENDED_COLLECTION_PROPERTIES = "EXTENDEDCOLLECTIONPROPERTIES";

} // end of InsightTableNames interface
