/*
 * Provides the table names used by this backend as string constants, each made by joining a
 * two-letter prefix to a base name so that related tables share a family prefix. The temporary
 * ("IT") and destination ("DT") families reuse the same base names, so each parallel pair differs
 * only in its prefix. The user tables at the end use no prefix constant and are spelled out in
 * full.
 */
package com.talrabex.insight.server.backend;

/**
 * Interface fields are implicitly public static final. Every value here is a concatenation of
 * literals, so each is a compile-time constant that the compiler copies into any class that uses
 * it, and those classes must be recompiled for a changed name to reach them.
 */
public interface InsightTableNames {


/**
 * Prefixes are joined with no separator, so "IR" + "Fields" gives "IRFields". Changing a prefix
 * renames every table in its family at once.
 */
static final String PREFIX_INSIGHT_REQUIRED = "IR";
static final String PREFIX_INSIGHT_TEMPORARY = "IT";
static final String PREFIX_INSIGHT_SOURCE = "IS";
static final String PREFIX_DESTINATION_TABLE = "DT";
static final String PREFIX_INSIGHT_COPY = "IC";
static final String PREFIX_INSIGHT_DIFFERENCES = "ID";
static final String PREFIX_INSIGHT_ADMINISTRATION = "IA";
static final String PREFIX_COLLECTION_CREATION = "CC";

// the batches, and media batches tables
static final String TABLE_MEDIA_BATCHES = PREFIX_COLLECTION_CREATION + "MediaBatches";
/**
 * Both batch tables take the "CC" prefix, giving "CCMediaBatches" and "CCMediaBatchElements".
 */
static final String TABLE_MEDIA_BATCH_ELEMENTS = PREFIX_COLLECTION_CREATION + "MediaBatchElements";

// the administrator accounts table
static final String TABLE_ADMIN_ACCOUNTS = PREFIX_INSIGHT_ADMINISTRATION + "AdministrationAccounts";

// the required tables
static final String TABLE_COLLECTION_INFO = PREFIX_INSIGHT_REQUIRED + "CollectionConfigurationInfo";
/**
 * The extra space after String has no effect; the value is "IRCollectionMediaMap".
 */
static final String  TABLE_COLLECTION_MEDIA_MAP = PREFIX_INSIGHT_REQUIRED + "CollectionMediaMap";
static final String TABLE_CONNECTION_POOLS = PREFIX_INSIGHT_REQUIRED + "ConnectionPools";
static final String TABLE_FIELDS = PREFIX_INSIGHT_REQUIRED + "Fields";
static final String TABLE_TYPES = PREFIX_INSIGHT_REQUIRED + "Types";
static final String TABLE_FIELD_GROUPS = PREFIX_INSIGHT_REQUIRED + "FieldGroups";
static final String TABLE_GROUP_IMAGE_MAP = PREFIX_INSIGHT_REQUIRED + "GroupImageMap";
static final String TABLE_GROUPS = PREFIX_INSIGHT_REQUIRED + "Groups";
static final String TABLE_IMAGE_FILES = PREFIX_INSIGHT_REQUIRED + "ImageFiles";
static final String TABLE_IMAGE_SERIES = PREFIX_INSIGHT_REQUIRED + "ImageSeries";
static final String TABLE_IMAGE_SERIES_SLIDES = PREFIX_INSIGHT_REQUIRED + "ImageSeriesSlides";
static final String TABLE_INITIAL_SEARCH = PREFIX_INSIGHT_REQUIRED + "InitialSearchCriteria";
static final String TABLE_LPS = PREFIX_INSIGHT_REQUIRED + "LPS";
static final String TABLE_MAX_IDS = PREFIX_INSIGHT_REQUIRED + "MaxIDs";
static final String TABLE_OBJECT_DIMENSION = PREFIX_INSIGHT_REQUIRED + "ObjectDimension";
static final String TABLE_OBJECT_IMAGE_MAP = PREFIX_INSIGHT_REQUIRED + "ObjectImageMap";
static final String TABLE_PROFILE = PREFIX_INSIGHT_REQUIRED + "Profile";
static final String TABLE_SPS = PREFIX_INSIGHT_REQUIRED + "SPS";
static final String TABLE_THESAURUS_RELATION_TYPES = PREFIX_INSIGHT_REQUIRED + "ThesaurusRelationTypes";
static final String TABLE_USER_GROUPS = PREFIX_INSIGHT_REQUIRED + "UserGroups";
static final String TABLE_VERSION = PREFIX_INSIGHT_REQUIRED + "Version";
static final String TABLE_VOCABULARY = PREFIX_INSIGHT_REQUIRED + "Vocabulary";
static final String TABLE_MEDIA_INFO = PREFIX_INSIGHT_REQUIRED + "MediaInfo";

// the source tables
static final String TABLE_JOINS = PREFIX_INSIGHT_SOURCE + "Joins";
static final String TABLE_TABLES = PREFIX_INSIGHT_SOURCE + "Tables";
static final String TABLE_COLLECTIONS = PREFIX_INSIGHT_SOURCE + "Collections";
static final String TABLE_STOP_LIST = PREFIX_INSIGHT_SOURCE + "StopList";
static final String TABLE_HIERARCHIES = PREFIX_INSIGHT_SOURCE + "Hierarchies";


// the temporary tables
static final String TABLE_TEMP_TOM = PREFIX_INSIGHT_TEMPORARY + "TermObjectMap";
static final String TABLE_TEMP_TERMS = PREFIX_INSIGHT_TEMPORARY + "Terms";
static final String TABLE_TEMP_VALUES = PREFIX_INSIGHT_TEMPORARY + "Values";
static final String TABLE_TEMP_VTO = PREFIX_INSIGHT_TEMPORARY + "ValueToObject";
static final String TABLE_TEMP_HIERARCHY_NODES = PREFIX_INSIGHT_TEMPORARY + "HierarchyNodes";
static final String TABLE_TEMP_HIERARCHY_NODE_RELS = PREFIX_INSIGHT_TEMPORARY + "HierarchyNodeRelations";
static final String TABLE_TEMP_HTO = PREFIX_INSIGHT_TEMPORARY + "HierarchyToObject";
/**
 * SearchResults appears only in the temporary family; no destination name uses this base.
 */
static final String TABLE_TEMP_SEARCH_RESULTS = PREFIX_INSIGHT_TEMPORARY + "SearchResults";


// the destination tables
static final String TABLE_DEST_TOM = PREFIX_DESTINATION_TABLE + "TermObjectMap";
static final String TABLE_DEST_TERMS = PREFIX_DESTINATION_TABLE + "Terms";
static final String TABLE_DEST_VALUES = PREFIX_DESTINATION_TABLE + "Values";
static final String TABLE_DEST_VTO = PREFIX_DESTINATION_TABLE + "ValueToObject";
static final String TABLE_DEST_HIERARCHY_NODES = PREFIX_DESTINATION_TABLE + "HierarchyNodes";
static final String TABLE_DEST_HIERARCHY_NODE_RELS = PREFIX_DESTINATION_TABLE + "HierarchyNodeRelations";
static final String TABLE_DEST_HTO = PREFIX_DESTINATION_TABLE + "HierarchyToObject";
/**
 * FlatObjectData appears only in the destination family; no temporary name uses this base.
 */
static final String TABLE_FLAT_OBJECT_DATA = PREFIX_DESTINATION_TABLE + "FlatObjectData";


// tables used for differencing
static final String TABLE_DIFF_OLD = PREFIX_INSIGHT_DIFFERENCES + "TempOld";
static final String TABLE_DIFF_NEW = PREFIX_INSIGHT_DIFFERENCES + "TempNew";

// Standards Lookup tables
static final String TABLE_STANDARDS_LOOKUP = "SL" + "StandardsLookup";
/**
 * The "SL" prefix is written as a literal on each of these five names, not through a prefix
 * constant, so changing it means editing every line.
 */
static final String TABLE_STANDARD_FIELDS = "SL" + "StandardFields";
static final String TABLE_STANDARDS_STARTUP = "SL" + "StandardsStartup";
static final String TABLE_STANDARD_RELATION = "SL" + "FieldStandardRelation";
static final String TABLE_COLLECTION_STANDARD_MAP = "SL" + "CollectionStandardMap";

// Documents tables
static final String TABLE_IMAGE_DOCUMENT_MAP = PREFIX_INSIGHT_REQUIRED + "ImageToDocumentMap";
static final String TABLE_DOCUMENTS = PREFIX_INSIGHT_SOURCE + "Documents";
static final String TABLE_DOCUMENT_LEVELS = PREFIX_INSIGHT_SOURCE + "DocumentLevelDescriptions";
static final String TABLE_DOCUMENT_PAGES = PREFIX_INSIGHT_SOURCE + "DocumentPages";

// LINK tables
static final String TABLE_LINK_FIELDS = PREFIX_INSIGHT_REQUIRED + "LinkFields";
static final String TABLE_LINK_REPOSITORY = PREFIX_INSIGHT_REQUIRED + "LinkRepository";

// Entity data tables
static final String TABLE_COLLECTION_ENTITY_MAP = PREFIX_INSIGHT_SOURCE + "CollectionEntityMap";
static final String TABLE_CATALOG_TEMPLATES = PREFIX_INSIGHT_SOURCE + "TemplateEntityTypeMap";
static final String TABLE_ENTITY_TYPES = PREFIX_INSIGHT_SOURCE + "EntityTypes";
static final String TABLE_ENTITY_REL = PREFIX_INSIGHT_SOURCE + "EntityRelationships";
static final String TABLE_ENTITY_FIELDS = PREFIX_INSIGHT_SOURCE + "EntityFields";
/**
 * The three entity map bases exist in both the "DT" and "IT" families, for example
 * "DTTermToEntityMap" and "ITTermToEntityMap", following the same pairing as the term and value
 * tables.
 */
static final String TABLE_DEST_ETE_MAP = PREFIX_DESTINATION_TABLE + "EntityToEntityMap";
static final String TABLE_DEST_TTE_MAP = PREFIX_DESTINATION_TABLE + "TermToEntityMap";
static final String TABLE_DEST_VTE_MAP = PREFIX_DESTINATION_TABLE + "ValueToEntityMap";
static final String TABLE_TEMP_ETE_MAP = PREFIX_INSIGHT_TEMPORARY + "EntityToEntityMap";
static final String TABLE_TEMP_TTE_MAP = PREFIX_INSIGHT_TEMPORARY + "TermToEntityMap";
static final String TABLE_TEMP_VTE_MAP = PREFIX_INSIGHT_TEMPORARY + "ValueToEntityMap";

// Approval process tables
static final String TABLE_APPROVAL_LEVELS = PREFIX_INSIGHT_REQUIRED + "ApprovalLevels";
static final String TABLE_ENTITY_CHANGES = PREFIX_INSIGHT_REQUIRED + "EntityChanges";
static final String TABLE_ENTITY_LOCKS = PREFIX_INSIGHT_REQUIRED + "EntityLocks";
static final String TABLE_ENTITY_MEDIA_MAP = PREFIX_INSIGHT_REQUIRED + "EntityMediaMap";
static final String TABLE_USERS = PREFIX_INSIGHT_REQUIRED + "Users";


// User Tables
static final String USER_TABLE_USERS = "UserList";
static final String USER_TABLE_GROUPS = "UserGroups";
static final String USER_TABLE_SHARES = "UserShares";
static final String USER_TABLE_GROUP_MAP = "UserGroupMap";
static final String USER_TABLE_SERVER_MAP = "UserGroupServerMap";
static final String USER_TABLE_VIRTUAL_COLLECTION_MAP = "VirtualCollectionMap";
static final String USER_TABLE_SHARE_MAP = "UserShareMap";
static final String USER_TABLE_COLLECTIONS = "Collections";
/**
 * This literal equals the value of TABLE_ADMIN_ACCOUNTS ("IA" + "AdministrationAccounts"), so both
 * constants name the same table, but editing one does not change the other.
 */
static final String USER_TABLE_ADMIN_ACCOUNTS = "IAAdministrationAccounts";
/**
 * "SS" occurs only inside these two literals; no prefix constant defines it.
 */
static final String USER_TABLE_SUBSCRIPTION_RECORD = "SSSubscriptionRecord";
static final String USER_TABLE_SUBSCRIPTION_MONITOR = "SSTransactionMonitor";

}
