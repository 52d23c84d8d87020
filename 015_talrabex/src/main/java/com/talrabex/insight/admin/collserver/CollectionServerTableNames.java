/*
 * Collects, as interface constants, the database table names used by the collection server admin
 * code. It extends InsightTableNames, so any implementing class sees these names and the inherited
 * ones without qualification. Fields in an interface are implicitly public, static and final, so
 * each name is a compile-time constant that can be built into SQL strings.
 */
package com.talrabex.insight.admin.collserver;

import com.talrabex.insight.server.backend.InsightTableNames;

/**
 * <p>Description:Interface with static references to CollectionServer tables.</p>
 *
 */

public interface CollectionServerTableNames

	extends InsightTableNames

{
    /**
     * The names are grouped by their table prefix as it appears in the value, and each constant's
     * value is the table name exactly as it is used.
     */
    static final String CS_TABLE_HIERARCHIES            = "ISHIERARCHIES";
    static final String CS_TABLE_VALUES                 = "DTVALUES";
    static final String CS_TABLE_VALUE_OBJECT_MAP       = "DTVALUETOOBJECT";
    static final String CS_TABLE_COLLECTION_CONFIGURATION = "IRCOLLECTIONCONFIGURATIONINFO";
    static final String CS_TABLE_CONNECTION_POOLS       = "IRCONNECTIONPOOLS";
    static final String CS_TABLE_FIELD                  = "IRFIELDS";
    static final String CS_TABLE_FIELD_GROUPS           = "IRFIELDGROUPS";
    /**
     * CS_TABLE_COLLECTION_GROUPS and CS_TABLE_GROUPS hold the same string, so both refer to the
     * same table.
     */
    static final String CS_TABLE_COLLECTION_GROUPS      = "IRGROUPS";
    static final String CS_TABLE_GROUPS                 = "IRGROUPS";
    static final String CS_TABLE_GROUP_IMAGE_MAP        = "IRGROUPIMAGEMAP";
    static final String CS_TABLE_IMAGE_FILES            = "IRIMAGEFILES";
    static final String CS_TABLE_LPS                    = "IRLPS";
    static final String CS_TABLE_OBJECT_IMAGE_MAP       = "IROBJECTIMAGEMAP";
    static final String CS_TABLE_PROFILE                = "IRPROFILE";
    static final String CS_TABLE_SPS                    = "IRSPS";
    static final String CS_TABLE_TYPES                  = "IRTYPES";
    static final String CS_TABLE_USER_GROUPS            = "IRUSERGROUPS";
    /**
     * CS_TABLE_VOCABULARIES and CS_TABLE_VOCABULARY_OLD name two different tables. Code choosing
     * between them must pick the one that exists in the target schema.
     */
    static final String CS_TABLE_VOCABULARIES           = "IRVOCABULARIES";
    static final String CS_TABLE_VOCABULARY_OLD         = "IRVOCABULARY";
    /**
     * The max-IDs table and the reserved-media-IDs table are separate names. Changing one value
     * does not affect the other.
     */
    static final String CS_TABLE_MAX_IDS                = "IRMAXIDS";
    static final String CS_TABLE_RESERVED_IDS           = "IRRESERVEDMEDIAIDS";
    static final String CS_TABLE_USERS                  = "IRUSERS";
    static final String CS_TABLE_JOINS                  = "ISJOINS";
    static final String CS_TABLE_IMAGE_DOCUMENT_MAP     = "IRIMAGETODOCUMENTMAP";
    static final String CS_TABLE_DOCUMENTS              = "ISDOCUMENTS";
    static final String CS_TABLE_TABLES                 = "ISTABLES";
    static final String CS_TABLE_STOP_LIST              = "ISSTOPLIST";
    static final String CS_TABLE_STANDARD_RELATION      = "SLFIELDSTANDARDRELATION";
    static final String CS_TABLE_STANDARD_FIELDS        = "SLSTANDARDFIELDS";
    static final String CS_TABLE_STANDARDS_LOOKUP       = "SLSTANDARDSLOOKUP";
    static final String CS_TABLE_STANDARDS_STARTUP      = "SLSTANDARDSSTARTUP";
    /**
     * The media batch, image creation and task tables that follow back the task-related admin
     * nodes.
     */
    static final String CS_TABLE_MEDIA_BATCHES          = "CCMEDIABATCHES";
    static final String CS_TABLE_MEDIA_BATCH_ELEMENTS   = "CCMEDIABATCHELEMENTS";
    static final String CS_TABLE_IMAGE_CREATION_RESOLUTIONS = "CCIMAGECREATIONRESOLUTIONS";
    static final String CS_TABLE_IMAGE_CREATION_PROFILES= "CCMEDIABATCHPROFILES";
    static final String CS_TABLE_TASKS                  = "CCTASKS";
    static final String CS_TABLE_TASK_ACCOUNT_MAP       = "CCTASKACCOUNTMAP";
    static final String CS_TABLE_TASK_ITEMS             = "CCTASKITEMS";
    static final String CS_TABLE_TASK_ITEM_MAP          = "CCTASKITEMMAP";
    /**
     * These MEDE constants drop the TABLE_ infix from the constant name, but like the rest they
     * hold table names.
     */
    static final String CS_MEDE_ENTITY_FIELDS           = "ISENTITYFIELDS";
    static final String CS_MEDE_APPROVAL_LEVELS         = "IRAPPROVALLEVELS";
    static final String CS_MEDE_ENTITY_TYPES            = "ISENTITYTYPES";
    static final String CS_MEDE_ENTITY_RELATIONSHIPS    = "ISENTITYRELATIONSHIPS";
    static final String CS_TABLE_ENTITY_MEDIA_MAP       = "IRENTITYMEDIAMAP";
    /** The version table, read at login and holding the Inscribe indexer flag. */
    static final String IRVERSION                       = TABLE_VERSION;

}
