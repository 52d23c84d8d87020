/*
 * Gathers the database table names used by collection server code as string constants, and extends
 * InsightTableNames so anything that implements or references this interface sees both sets of
 * names through one type. Changing a value here changes which table every user of that constant
 * reaches.
 */
package com.talrabex.insight.admin.collserver;

import com.talrabex.insight.server.backend.InsightTableNames;

/**
 *	An interface for collection server database table names
 */
public interface CollectionServerTableNames extends InsightTableNames {

    /**
     * Each value is the bare table name, with no schema prefix or quoting.
     */
    public static final String CS_TABLE_HIERARCHIES = "ISHierarchies";
    public static final String CS_TABLE_VALUES = "DTValues";
    public static final String CS_TABLE_VALUE_OBJECT_MAP = "DTValueToObject";

    public static final String CS_TABLE_COLLECTION_CONFIGURATION = "IRCollectionConfigurationInfo";
    public static final String CS_TABLE_CONNECTION_POOLS  = "IRConnectionPools";
    public static final String CS_TABLE_FIELD = "IRFields";
    public static final String CS_TABLE_FIELD_GROUPS = "IRFieldGroups";
    public static final String CS_TABLE_COLLECTION_GROUPS = "IRGroups";
    /**
     * Holds the same value as CS_TABLE_COLLECTION_GROUPS, so both constants reach one IRGroups
     * table; editing either string alone would make them point at different tables.
     */
    public static final String CS_TABLE_GROUPS = "IRGroups";
    public static final String CS_TABLE_GROUP_IMAGE_MAP = "IRGroupImageMap";
    public static final String CS_TABLE_IMAGE_FILES = "IRImageFiles";
    public static final String CS_TABLE_LPS = "IRLPS";
    public static final String CS_TABLE_OBJECT_IMAGE_MAP = "IRObjectImageMap";
    public static final String CS_TABLE_PROFILE = "IRProfile";
    public static final String CS_TABLE_SPS = "IRSPS";
    public static final String CS_TABLE_TYPES = "IRTypes";
    public static final String CS_TABLE_USER_GROUPS = "IRUserGroups";
    public static final String CS_TABLE_VOCABULARIES = "IRVocabularies";
    /**
     * The only difference from CS_TABLE_VOCABULARIES is the plural ending, so the two constants
     * name separate tables and are easy to confuse.
     */
    public static final String CS_TABLE_VOCABULARY_OLD = "IRVocabulary";

    public static final String CS_TABLE_MAX_IDS  = "IRMaxIDs";
    public static final String CS_TABLE_RESERVED_IDS  = "IRReservedMediaIDs";

    public static final String CS_TABLE_JOINS = "ISJoins";
    public static final String CS_TABLE_DOCUMENTS = "ISDocuments";
    public static final String CS_TABLE_TABLES = "ISTables";
    public static final String CS_TABLE_STOP_LIST = "ISStopList";

    public static final String CS_TABLE_STANDARD_RELATION = "SLFieldStandardRelation";
    public static final String CS_TABLE_STANDARD_FIELDS = "SLStandardFields";
    public static final String CS_TABLE_STANDARDS_LOOKUP = "SLStandardsLookup";
    public static final String CS_TABLE_STANDARDS_STARTUP = "SLStandardsStartup";

    public static final String CS_TABLE_MEDIA_BATCHES		        = "CCMediaBatches";
	public static final String CS_TABLE_MEDIA_BATCH_ELEMENTS	   	= "CCMediaBatchElements";
    public static final String CS_TABLE_IMAGE_CREATION_RESOLUTIONS  = "CCImageCreationResolutions";
    /**
     * The value is CCMediaBatchProfiles rather than a string shaped like the constant's name, so
     * search by the value when tracing this table.
     */
    public static final String CS_TABLE_IMAGE_CREATION_PROFILES    = "CCMediaBatchProfiles";

    public static final String CS_TABLE_TASKS                      = "CCTasks";
    public static final String CS_TABLE_TASK_ACCOUNT_MAP           = "CCTaskAccountMap";
    public static final String CS_TABLE_TASK_ITEMS                 = "CCTaskItems";
    public static final String CS_TABLE_TASK_ITEM_MAP              = "CCTaskItemMap";

    /**
     * The CS_MEDE_ constants mix IS and IR prefixed tables, so the constant's prefix does not tell
     * which group the table falls in.
     */
    public static final String CS_MEDE_ENTITY_FIELDS               = "ISEntityFields";
    public static final String CS_MEDE_APPROVAL_LEVELS             = "IRApprovalLevels";
    public static final String CS_MEDE_ENTITY_TYPES                = "ISEntityTypes";
    public static final String CS_MEDE_ENTITY_RELATIONSHIPS        = "ISEntityRelationships";
    public static final String CS_TABLE_ENTITY_MEDIA_MAP           = "IREntityMediaMap";
}
