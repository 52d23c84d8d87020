/*
 * Routes collection-server database records to per-type record handlers and runs its own SQL for
 * media IDs, field lists, object-media mappings and media removal. The constructor builds every
 * handler with this connector. commitRecord and deleteRecord pick a handler through an instanceof
 * chain and fall back to the superclass, and most getters forward to one handler.
 * populateObjectImageMappingManager fills a mapping manager in four fixed steps; each step reports
 * progress, logs any exception through debugOut and closes the connection it used. One
 * DatabaseConnector object is closed after each query and then reused for the next query.
 */
package com.talrabex.insight.admin.collserver;

import com.talrabex.insight.admin.AdminAccount;
import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.ProgressListener;
import com.talrabex.insight.admin.RecordCommitFailedException;
import com.talrabex.insight.admin.RecordDeleteFailedException;
import com.talrabex.insight.admin.collserver.config.CollectionServerConfiguration;
import com.talrabex.insight.admin.collserver.config.CollectionServerConfigurationBrowserAttributes;
import com.talrabex.insight.admin.collserver.config.CollectionServerConfigurationRecordHandler;
import com.talrabex.insight.admin.collserver.config.CollectionServerConfigurationVisualAttributes;
import com.talrabex.insight.admin.collserver.field.CollectionServerField;
import com.talrabex.insight.admin.collserver.field.CollectionServerFieldGroup;
import com.talrabex.insight.admin.collserver.field.CollectionServerFieldGroupRecordHandler;
import com.talrabex.insight.admin.collserver.field.CollectionServerFieldRecordHandler;
import com.talrabex.insight.admin.collserver.fieldstd.CsFieldStandard;
import com.talrabex.insight.admin.collserver.fieldstd.CsFieldStandardField;
import com.talrabex.insight.admin.collserver.fieldstd.CsFieldStandardFieldRecordHandler;
import com.talrabex.insight.admin.collserver.fieldstd.CsFieldStandardRecordHandler;
import com.talrabex.insight.admin.collserver.fieldstd.CsFieldStandardsManager;
import com.talrabex.insight.admin.collserver.indexer.CsTasksIndexerRecordHandler;
import com.talrabex.insight.admin.collserver.inscribe.CcMedeApprovalLevels;
import com.talrabex.insight.admin.collserver.inscribe.CcMedeApprovalLevelsRecordHandler;
import com.talrabex.insight.admin.collserver.inscribe.CcMedeEntityField;
import com.talrabex.insight.admin.collserver.inscribe.CcMedeEntityFieldRecordHandler;
import com.talrabex.insight.admin.collserver.inscribe.CcMedeEntityRelationship;
import com.talrabex.insight.admin.collserver.inscribe.CcMedeEntityRelationshipRecordHandler;
import com.talrabex.insight.admin.collserver.inscribe.CcMedeEntityType;
import com.talrabex.insight.admin.collserver.inscribe.CcMedeEntityTypeRecordHandler;
import com.talrabex.insight.admin.collserver.join.CcJoinManager;
import com.talrabex.insight.admin.collserver.join.CcJoinRecord;
import com.talrabex.insight.admin.collserver.join.CcJoinRecordHandler;
import com.talrabex.insight.admin.collserver.lps.CcLpsData;
import com.talrabex.insight.admin.collserver.lps.CcLpsDataRecordHandler;
import com.talrabex.insight.admin.collserver.maxid.CsMaxIDs;
import com.talrabex.insight.admin.collserver.maxid.CsMaxIDsRecordHandler;
import com.talrabex.insight.admin.collserver.measurement.CsMeasurementToolSettings;
import com.talrabex.insight.admin.collserver.measurement.CsMeasurementToolSettingsRecordHandler;
import com.talrabex.insight.admin.collserver.mediacreation.CcBatchProfile;
import com.talrabex.insight.admin.collserver.mediacreation.CcBatchProfileRecordHandler;
import com.talrabex.insight.admin.collserver.mediacreation.CcBatchProfileResolution;
import com.talrabex.insight.admin.collserver.mediacreation.CcBatchProfileResolutionRecordHandler;
import com.talrabex.insight.admin.collserver.mediacreation.CcMediaBatch;
import com.talrabex.insight.admin.collserver.mediacreation.CcMediaBatchElement;
import com.talrabex.insight.admin.collserver.mediacreation.CcMediaBatchElementRecordHandler;
import com.talrabex.insight.admin.collserver.mediacreation.CcMediaBatchRecordHandler;
import com.talrabex.insight.admin.collserver.mediacreation.CsMediaFile;
import com.talrabex.insight.admin.collserver.mediacreation.CsMediaFileRecordHandler;
import com.talrabex.insight.admin.collserver.mediacreation.CsMediaGroup;
import com.talrabex.insight.admin.collserver.mediacreation.CsMediaGroupRecordHandler;
import com.talrabex.insight.admin.collserver.mpd.CsMpd;
import com.talrabex.insight.admin.collserver.mpd.CsMpdRecordHandler;
import com.talrabex.insight.admin.collserver.mpd.CsMpdTemplate;
import com.talrabex.insight.admin.collserver.mpd.CsMpdtRecordHandler;
import com.talrabex.insight.admin.collserver.objectmediamap.CcMediaRecord;
import com.talrabex.insight.admin.collserver.objectmediamap.CcObjectMediaMappingManager;
import com.talrabex.insight.admin.collserver.objectmediamap.CcObjectRecord;
import com.talrabex.insight.admin.collserver.profile.CollectionServerProfile;
import com.talrabex.insight.admin.collserver.profile.CollectionServerProfileRecordHandler;
import com.talrabex.insight.admin.collserver.sps.CcSpsData;
import com.talrabex.insight.admin.collserver.sps.CcSpsDataRecordHandler;
import com.talrabex.insight.admin.collserver.stoplist.CcStopWord;
import com.talrabex.insight.admin.collserver.stoplist.CcStopWordRecordHandler;
import com.talrabex.insight.admin.collserver.table.CcTableRecord;
import com.talrabex.insight.admin.collserver.table.CcTableRecordHandler;
import com.talrabex.insight.admin.collserver.task.CcTaskItem;
import com.talrabex.insight.admin.collserver.task.CcTaskItemRecordHandler;
import com.talrabex.insight.admin.collserver.task.CcTaskLockFailedException;
import com.talrabex.insight.admin.collserver.task.CcTaskRecord;
import com.talrabex.insight.admin.collserver.task.CcTaskRecordHandler;
import com.talrabex.insight.admin.collserver.usergroup.CollectionServerConnectionPool;
import com.talrabex.insight.admin.collserver.usergroup.CollectionServerConnectionPoolRecordHandler;
import com.talrabex.insight.admin.collserver.usergroup.CollectionServerUserGroup;
import com.talrabex.insight.admin.collserver.usergroup.CollectionServerUserGroupRecordHandler;
import com.talrabex.insight.admin.collserver.vocab.CsVocabValue;
import com.talrabex.insight.admin.collserver.vocab.CsVocabValueRecordHandler;
import com.talrabex.insight.admin.manytomanymap.MapRecord;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.FieldValue;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.DatabaseConnectorGenerator;
import com.talrabex.insight.server.backend.SqlBatchController;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.backend.TrinityConnector;

import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 *  An object that serves as the connector to the database for the Collection
 *  Server.
 */
public class CollectionServerConnector
    extends AdministeredServerConnector
    implements CollectionServerTableNames
{
    /**
     * Used as the starting value and the failure fallback of getPreferredEntityTypeID, and as the
     * entity type for object-media rows when MEDE compliance is off. It is a public static
     * non-final field, so a change made at runtime affects every connector instance.
     */
    public static int DEFAULT_OBJ_ENTITY_TYPE_ID = 1;

    /**
     * Each handler field stays null until the constructor assigns it, and every handler receives
     * this connector. Because the fields are public, callers can use a handler directly instead of
     * going through the forwarding methods below.
     */
    public CollectionServerConfigurationRecordHandler configurationHandler = null;
    public CollectionServerProfileRecordHandler profileHandler = null;
    public CsFieldStandardRecordHandler fieldStandardHandler = null;
    public CsFieldStandardFieldRecordHandler fieldStandardFieldHandler = null;
    public CollectionServerConnectionPoolRecordHandler connectionPoolHandler = null;
    public CollectionServerUserGroupRecordHandler userGroupHandler = null;
    public CollectionServerFieldRecordHandler fieldHandler = null;
    public CollectionServerFieldGroupRecordHandler fieldGroupHandler = null;
    public CsMediaGroupRecordHandler mediaGroupHandler = null;
    public CsMediaFileRecordHandler mediaFileHandler = null;
    public CsVocabValueRecordHandler vocabValueHandler = null;
    public CsTasksIndexerRecordHandler taskIndexerHandler = null;
    public CcLpsDataRecordHandler lpsDataHandler = null;
    public CcSpsDataRecordHandler spsDataHandler = null;
    public CsMpdRecordHandler mpdHandler = null;
    public CsMpdtRecordHandler mpdtHandler = null;
    public CcTableRecordHandler tableRecordHandler = null;
    public CcJoinRecordHandler joinRecordHandler = null;
    public CcStopWordRecordHandler stopWordRecordHandler = null;
    public CcBatchProfileRecordHandler batchProfileRecordHandler = null;
    public CcBatchProfileResolutionRecordHandler resolutionRecordHandler = null;
    public CcMediaBatchRecordHandler mediaBatchRh = null;
    public CcMediaBatchElementRecordHandler mediaBatchElementRh = null;
    public CcTaskRecordHandler taskRecordHandler = null;
    public CcTaskItemRecordHandler taskItemRecordHandler = null;
    public CsMeasurementToolSettingsRecordHandler measurementToolSettingsHandler = null;
    public CsMaxIDsRecordHandler maxIDsHandler = null;
    public CcMedeEntityFieldRecordHandler entityFieldHandler = null;
    public CcMedeApprovalLevelsRecordHandler medeApprovalLevelsHandler = null;
    public CcMedeEntityTypeRecordHandler medeEntityTypeHandler = null;
    public CcMedeEntityRelationshipRecordHandler medeEntityRelationshipHandler = null;

/**
 *  Creates the connector and all the internal handlers for use throughout the
 *  application. The server is to be the creating server and the properties
 *  describe the database to connect to.
 *
 * @param  server             the server with which this object is associated
 * @param  connectProperties  the properties describing the database to connect to
 */
    public CollectionServerConnector(CollectionServer server, Properties connectProperties) {
        // Every message from both debugOut overloads is prefixed with this code.
        COMPONENT_CODE = "CollectionServerConnector";

        this.server = server;

        // get the connector generator
        dbConnectorGenerator = DatabaseConnectorGenerator.getCustomGenerator(connectProperties);

        // The server supplies the property key. If the properties lack that key, getProperty
        // returns null and null is passed on to setConnectString.
        setConnectString(connectProperties.getProperty(server.getConnectStringKey()));

        // The order of these two tests matters. When useDistinctKeyword is false, the second test
        // clears the keyword even if msAccessMode has just set it to DISTINCTROW.
        if (msAccessMode) distinctKeyword = "DISTINCTROW";
        if (!useDistinctKeyword) distinctKeyword = "";

        // create the internal handlers
        this.configurationHandler = new CollectionServerConfigurationRecordHandler(this);
        // The handlers are created only after the connect string and distinct keyword are set. Any
        // handler that reads those from the connector while it is being constructed therefore sees
        // the final values.
        this.profileHandler = new CollectionServerProfileRecordHandler(this);
        this.fieldStandardHandler = new CsFieldStandardRecordHandler(this);
        this.fieldStandardFieldHandler = new CsFieldStandardFieldRecordHandler(this);
        this.connectionPoolHandler = new CollectionServerConnectionPoolRecordHandler(this);
        this.userGroupHandler = new CollectionServerUserGroupRecordHandler(this);
        this.fieldHandler = new CollectionServerFieldRecordHandler(this);
        this.fieldGroupHandler = new CollectionServerFieldGroupRecordHandler(this);
        this.mediaGroupHandler = new CsMediaGroupRecordHandler(this);
        this.mediaFileHandler = new CsMediaFileRecordHandler(this);
        this.vocabValueHandler = new CsVocabValueRecordHandler(this);
        this.taskIndexerHandler = new CsTasksIndexerRecordHandler(this);
        this.lpsDataHandler = new CcLpsDataRecordHandler(this);
        this.spsDataHandler = new CcSpsDataRecordHandler(this);
        this.mpdHandler = new CsMpdRecordHandler(this);
        this.mpdtHandler = new CsMpdtRecordHandler(this);
        this.tableRecordHandler = new CcTableRecordHandler(this);
        this.joinRecordHandler = new CcJoinRecordHandler(this);
        this.stopWordRecordHandler = new CcStopWordRecordHandler(this);
        this.resolutionRecordHandler = new CcBatchProfileResolutionRecordHandler(this);
        this.batchProfileRecordHandler = new CcBatchProfileRecordHandler(this);
        this.mediaBatchRh = new CcMediaBatchRecordHandler(this);
        this.mediaBatchElementRh = new CcMediaBatchElementRecordHandler(this);
        this.taskRecordHandler = new CcTaskRecordHandler(this);
        this.taskItemRecordHandler = new CcTaskItemRecordHandler(this);
        this.entityFieldHandler = new CcMedeEntityFieldRecordHandler(this);
        this.measurementToolSettingsHandler = new CsMeasurementToolSettingsRecordHandler(this);
        this.maxIDsHandler = new CsMaxIDsRecordHandler(this);
        this.medeApprovalLevelsHandler = new CcMedeApprovalLevelsRecordHandler(this);
        this.medeEntityTypeHandler = new CcMedeEntityTypeRecordHandler(this);
        this.medeEntityRelationshipHandler = new CcMedeEntityRelationshipRecordHandler(this);
    }

/**
 *  Save the input DatabaseRecord.
 *
 * @param  record                           The DatabaseRecord to commit
 * @exception  RecordCommitFailedException  Thrown if any part of the save
 *      process fails
 */
    public void commitRecord(DatabaseRecord record)
        throws RecordCommitFailedException
    {
        // A null record is ignored without error. Otherwise the tests run top to bottom, so a
        // record that is an instance of more than one listed type goes to the first matching
        // handler.
        if (record != null) {
            if (record instanceof CollectionServerConfiguration) {
                configurationHandler.commitRecord(record);
            }
            else if (record instanceof CollectionServerConfigurationVisualAttributes) {
                // A visual-attributes record is not saved on its own. The configuration it refers
                // to is committed instead, so the whole owning configuration is written. The
                // browser-attributes branch below works the same way.
                configurationHandler.commitRecord(((CollectionServerConfigurationVisualAttributes) record).collectionServerConfiguration);
            }
            else if (record instanceof CollectionServerConfigurationBrowserAttributes) {
                configurationHandler.commitRecord(((CollectionServerConfigurationBrowserAttributes) record).collectionServerConfiguration);
            }
            else if (record instanceof CollectionServerProfile) {
                profileHandler.commitRecord(record);
            }
            else if (record instanceof CsFieldStandard) {
                fieldStandardHandler.commitRecord(record);
            }
            else if (record instanceof CsFieldStandardField) {
                fieldStandardFieldHandler.commitRecord(record);
            }
            else if (record instanceof CollectionServerConnectionPool) {
                connectionPoolHandler.commitRecord(record);
            }
            else if (record instanceof CollectionServerUserGroup) {
                userGroupHandler.commitRecord(record);
            }
            else if (record instanceof CollectionServerField) {
                fieldHandler.commitRecord(record);
            }
            else if (record instanceof CollectionServerFieldGroup) {
                fieldGroupHandler.commitRecord(record);
            }
            else if (record instanceof CsMediaGroup) {
                mediaGroupHandler.commitRecord(record);
            }
            else if (record instanceof CsMediaFile) {
                mediaFileHandler.commitRecord(record);
            }
            else if (record instanceof CsVocabValue) {
                vocabValueHandler.commitRecord(record);
            }
            else if (record instanceof CcLpsData) {
                lpsDataHandler.commitRecord(record);
            }
            else if (record instanceof CcSpsData) {
                spsDataHandler.commitRecord(record);
            }
            else if (record instanceof CcTableRecord) {
                tableRecordHandler.commitRecord(record);
            }
            else if (record instanceof CcJoinRecord) {
                joinRecordHandler.commitRecord(record);
            }
            else if (record instanceof CcStopWord) {
                stopWordRecordHandler.commitRecord(record);
            }
            else if (record instanceof CcMediaBatch) {
                mediaBatchRh.commitRecord(record);
            }
            else if (record instanceof CcMediaBatchElement) {
                mediaBatchElementRh.commitRecord(record);
            }
            else if (record instanceof CcBatchProfileResolution) {
                // Batch profile resolutions are tested before batch profiles. A record that
                // matched both types would be committed by the resolution handler.
                resolutionRecordHandler.commitRecord(record);
            }
            else if (record instanceof CcBatchProfile) {
                batchProfileRecordHandler.commitRecord(record);
            }
            else if (record instanceof CcTaskRecord) {
                taskRecordHandler.commitRecord(record);
            }
            else if (record instanceof CsMpd) {
                mpdHandler.commitRecord(record);
            }
            else if (record instanceof CsMpdTemplate) {
                mpdtHandler.commitRecord(record);
            }
            else if (record instanceof CcMedeEntityField) {
                entityFieldHandler.commitRecord(record);
            }
            else if (record instanceof CsMeasurementToolSettings) {
                measurementToolSettingsHandler.commitRecord(record);
            }
            else if (record instanceof CsMaxIDs) {
                maxIDsHandler.commitRecord(record);
            }
            else if (record instanceof CcMedeApprovalLevels) {
                medeApprovalLevelsHandler.commitRecord(record);
            }
            else if (record instanceof CcMedeEntityType) {
                medeEntityTypeHandler.commitRecord(record);
            }
            else if (record instanceof CcMedeEntityRelationship) {
                medeEntityRelationshipHandler.commitRecord(record);
            }
            else {
				// Any record type not listed above, such as CcTaskItem, falls through to the
				// superclass commit.
				super.commitRecord(record);
            }
        }
    }

/**
 *  Delete the record from the database.
 *
 * @param  record                         The DatabaseRecord to delete
 * @exception  RecordDeleteFailedException  Thrown if any part of the deletion
 *      process fails
 */
    public void deleteRecord(DatabaseRecord record)
        throws RecordDeleteFailedException
    {
        // The dispatch covers fewer types than commitRecord. Configuration attribute records, MPD
        // templates, measurement tool settings, max IDs and approval levels are not tested here,
        // so they reach super.deleteRecord. A null record is ignored.
        if (record != null) {
            if (record instanceof CollectionServerConfiguration) {
                configurationHandler.deleteRecord(record);
            }
            else if (record instanceof CollectionServerProfile) {
                profileHandler.deleteRecord(record);
            }
            else if (record instanceof CsFieldStandard) {
                fieldStandardHandler.deleteRecord(record);
            }
            else if (record instanceof CsFieldStandardField) {
                fieldStandardFieldHandler.deleteRecord(record);
            }
            else if (record instanceof CollectionServerConnectionPool) {
                connectionPoolHandler.deleteRecord(record);
            }
            else if (record instanceof CollectionServerUserGroup) {
                userGroupHandler.deleteRecord(record);
            }
            else if (record instanceof CollectionServerField) {
                fieldHandler.deleteRecord(record);
            }
            else if (record instanceof CollectionServerFieldGroup) {
                fieldGroupHandler.deleteRecord(record);
            }
            else if (record instanceof CsMediaGroup) {
                mediaGroupHandler.deleteRecord(record);
            }
            else if (record instanceof CsMediaFile) {
                mediaFileHandler.deleteRecord(record);
            }
            else if (record instanceof CsVocabValue) {
                vocabValueHandler.deleteRecord(record);
            }
            else if (record instanceof CcLpsData) {
                lpsDataHandler.deleteRecord(record);
            }
            else if (record instanceof CcSpsData) {
                spsDataHandler.deleteRecord(record);
            }
            else if (record instanceof CcTableRecord) {
                tableRecordHandler.deleteRecord(record);
            }
            else if (record instanceof CcJoinRecord) {
                joinRecordHandler.deleteRecord(record);
            }
            else if (record instanceof CcStopWord) {
                stopWordRecordHandler.deleteRecord(record);
            }
            else if (record instanceof CcMediaBatch) {
                mediaBatchRh.deleteRecord(record);
            }
            else if (record instanceof CcMediaBatchElement) {
                mediaBatchElementRh.deleteRecord(record);
            }
            else if (record instanceof CcBatchProfileResolution) {
                resolutionRecordHandler.deleteRecord(record);
            }
            else if (record instanceof CcBatchProfile) {
                batchProfileRecordHandler.deleteRecord(record);
            }
            else if (record instanceof CcTaskRecord) {
                taskRecordHandler.deleteRecord(record);
            }
            else if (record instanceof CsMpd) {
                mpdHandler.deleteRecord(record);
            }
            else if (record instanceof CcMedeEntityType) {
                medeEntityTypeHandler.deleteRecord(record);
            }
            else if (record instanceof CcMedeEntityField) {
                entityFieldHandler.deleteRecord(record);
            }
            else if (record instanceof CcMedeEntityRelationship) {
                medeEntityRelationshipHandler.deleteRecord(record);
            }
            else {
                // Any type not matched above is handed to the superclass delete.
                super.deleteRecord(record);
            }
        }
    }

//
// General property functions
//

/**
 *  Gets a list of the properties records from the database.
 *
 * @return    the list of property records
 */
    public Vector getConfigurationRecords() {
        // Forwards to the configuration handler, which builds the Vector.
        return configurationHandler.getRecords();
    }

    public Vector getProfileRecords() {
        return profileHandler.getRecords();
    }

    /**
     * Same as the no-argument form, but passes typeId to the handler to narrow the result.
     */
    public Vector getProfileRecords(int typeId) {
        return profileHandler.getRecords(typeId);
    }

    /**
     * The answer comes from the profile handler, not from this connector.
     */
    public boolean getSupportsMpd() {
        return profileHandler.getSupportsMpd();
    }

    public int getNextValidProfileID() {
        return profileHandler.getNextValidID();
    }

    /**
     *  A convenience method for putting a configuration property into a hash table. If
     *  the incoming value or property name is null, nothing is put into the hash.
     *
     * @param  put       the hashtable to put info into
     * @param  property  the name of the property
     * @param  value     the property value
     */
    public void putConfigProperty(Hashtable put, String property, Object value) {

        // Both null checks are needed because Hashtable.put throws NullPointerException for a null
        // key or a null value. Skipping the put keeps callers from having to guard each property
        // themselves.
        if (value != null && property != null) put.put(property, value);
    }

//  Field Functions

    /**
     *  Gets a list of field records from the database.
     *
     * @return    A list of the field records
     */
    public Vector getFieldRecords() {
        // The field, field group, table, standard, pool and user group getters below all forward
        // to the matching handler field. Each next-valid ID or display order is worked out by that
        // handler.
        return this.fieldHandler.getRecords();
    }

    /**
     *  Gets the next valid field id that can be used to construct new field
     *  records with.
     *
     * @return        the next valid field id
     */
    public int getNextValidFieldID() {
        return this.fieldHandler.getNextValidID();
    }

    /**
     *  Gets a list of field group records from the database
     *
     * @return    list of field group records
     */
    public Vector getFieldGroupRecords() {
        return this.fieldGroupHandler.getRecords();
    }

    /**
     *  Gets a valid field group id for constructing new field group records
     *  with
     *
     * @return    next valid field group id
     */
    public int getNextValidFieldGroupID() {
        return this.fieldGroupHandler.getNextValidID();
    }

    /**
     *  Gets a valid display order number for contructing new field groups with
     *
     * @return    next valid display order int
     */
    public int getNextValidFieldGroupDisplayOrder() {
        return this.fieldGroupHandler.getNextValidDisplayOrder();
    }

    /**
     *  Gets a list of all join records that are valid for the table.
     *
     * @param  tableID  the ID of the table
     * @return          the joins valid for the table given
     */
    public Vector getJoinRecords(int tableID) {

        // The handler receives the table ID and returns only the joins that apply to that table.
        return this.joinRecordHandler.getRecords(tableID);
    }

    /**
     *  Gets a join manager for the table.
     *
     * @param  tableID  the ID of the table
     * @return          the join manager for the table
     */
    public CcJoinManager getJoinManager(int tableID) {
        // The manager returned here is the object that saveJoins expects later.
        return this.joinRecordHandler.getJoinManager(tableID);
    }

    public void saveJoins(CcJoinManager mgr) {
        // Persists the joins held in a manager, normally one obtained from getJoinManager.
        this.joinRecordHandler.saveJoins(mgr);
    }

    /**
     *  Gets a list of table records from the database
     *
     * @return    list of table records
     */
    public Vector getTableRecords() {
        return this.tableRecordHandler.getRecords();
    }

    /**
     *  Gets a valid table id for constructing new table records with
     *
     * @return    next valid table id
     */
    public int getNextValidTableRecordID() {
        return this.tableRecordHandler.getNextValidID();
    }

    /**
     *  Gets a list of standards records from the database
     *
     * @return    list of standards
     */
    public Vector getFieldStandardRecords() {
        return this.fieldStandardHandler.getRecords();
    }

    /**
     *  Gets a valid field standard id for constructing new field standard
     *  records with
     *
     * @return    next valid field standard id
     */
    public int getNextValidFieldStandardID() {
        return this.fieldStandardHandler.getNextValidID();
    }

    /**
     *  Gets a valid display order number for contructing new field standards with
     *
     * @return    next valid display order int
     */
    public int getNextValidFieldStandardDisplayOrder() {
        return this.fieldStandardHandler.getNextValidDisplayOrder();
    }

    /**
     *  Gets a list of the field records of the given standard from the database
     *
     * @return    list of field records
     */
    public Vector getFieldStandardFieldRecords(CsFieldStandard standard) {
        // A new handler bound to the given standard is built on every call instead of using the
        // shared fieldStandardFieldHandler field. Repeated calls therefore construct repeated
        // handlers.
        CsFieldStandardFieldRecordHandler sffrh;
        sffrh = new CsFieldStandardFieldRecordHandler(this, standard);
        return sffrh.getRecords();
    }

    /**
     *  Gets a valid standard field id for constructing new standard field
     *  records with
     *
     * @return    next valid standard field id
     */
    public int getNextValidFieldStandardFieldID(CsFieldStandard standard) {
        CsFieldStandardFieldRecordHandler sffrh;
        // This uses the same per-call handler as getFieldStandardFieldRecords, so the next ID is
        // worked out for the given standard.
        sffrh = new CsFieldStandardFieldRecordHandler(this, standard);
        return sffrh.getNextValidID();
    }

    public CsFieldStandardsManager getFieldStandardsManager() {
        // The manager returned here is the type that saveStandardFieldMappings accepts back.
        return this.fieldStandardHandler.getFieldStandardsManager();
    }

    public boolean saveStandardFieldMappings(CsFieldStandardsManager toSave) {
        // Returns the boolean reported by the field standard handler.
        return this.fieldStandardHandler.saveStandardFieldMappings(toSave);
    }

// User Group Functions

    /**
     *  Gets a connection pool records
     *
     * @return    list of connection records
     */
    public Vector getConnectionPoolRecords() {
        return this.connectionPoolHandler.getRecords();
    }

    /**
     *  Gets a valid connection pool id for constructing new connection pool
     *  records with
     *
     * @return    next valid pool id
     */
    public int getNextValidConnectionPoolID() {
        return this.connectionPoolHandler.getNextValidID();
    }

    /**
     *  Gets a list user group records from the database
     *
     * @return    list of user groups
     */
    public Vector getUserGroupRecords() {
        return this.userGroupHandler.getRecords();
    }

    /**
     *  Gets a valid user group id for constructing new user group records with
     *
     * @return    next valid user group id
     */
    public int getNextValidUserGroupID() {
        return this.userGroupHandler.getNextValidID();
    }

//  Media Group Records

    /**
     *  Get the latest version of the media group record found in the passed in media group
     *  object.
     *
     * @param  mediaGroup  the media group to look up
     * @return             the retrieved media group record
     */
    public CsMediaGroup getMediaGroupRecord(CsMediaGroup mediaGroup) {
        // The handler returns a general record, so the result is cast back to CsMediaGroup.
        return (CsMediaGroup) this.mediaGroupHandler.getRecord(mediaGroup);
    }

    /**
     *  Gets the list of media group records that are under the given media
     *  group
     *
     * @param  mediaGroupParentID  The ID of the media group to get children groups for
     * @return                     list of media group records
     */
    public Vector getMediaGroupRecords(int mediaGroupParentID) {
        // Passes the parent group's ID, so the result holds only the child groups of that parent.
        return this.mediaGroupHandler.getRecords(mediaGroupParentID);
    }

    /**
     *  Gets a valid group id for constructing new group records with
     *
     * @return    next valid group id
     */
    public int getNextValidMediaGroupID() {
        return this.mediaGroupHandler.getNextValidID();
    }

    public Vector getMediaFileRecords() {
        return this.mediaFileHandler.getRecords();
    }

    /**
     *  Gets a list entity field records from the database
     *
     * @return    list of entity field records
     */
    public Vector getEntityFieldRecords() {
        return this.entityFieldHandler.getRecords();
    }

    /**
     *  Gets a valid entity field id for constructing new entity field records with
     *
     * @return    next valid entity field id
     */
    public int getNextValidEntityFieldID() {
        return this.entityFieldHandler.getNextValidID();
    }

    /**
     *  Gets the MEDE profile records from the database
     *
     * @return    the MEDE collection server profile records
     */
    public Vector getMedeProfileRecords(int serverTypeID) {
        // Uses the same handler as getProfileRecords(int), with an extra argument fixed to true.
        return this.profileHandler.getRecords(serverTypeID, true);
    }

    /**
     *  Gets a list of approval levels records from the database
     *
     * @return    list of appovals levels records
     */
    public Vector getMedeApprovalLevelRecords() {
        return this.medeApprovalLevelsHandler.getRecords();
    }

    /**
     *  Gets a list of entity type records from the database
     *
     * @return    list of entity type records
     */
    public Vector getMedeEntityTypeRecords() {
        return this.medeEntityTypeHandler.getRecords();
    }

    /**
     *  Gets a valid entity type ID from the database
     *
     * @return    valid entity type ID
     */
    public int getNextValidMedeEntityTypeID() {
        return this.medeEntityTypeHandler.getNextValidID();
    }

    /**
     *  Gets a list of entity relationship records from the database
     *
     * @return    list of entity relationship records
     */
    public Vector getMedeEntityRelationshipRecords() {
        return this.medeEntityRelationshipHandler.getRecords();
    }

    public void commitMediaFiles(Vector files) {
        // The whole Vector is handed to the media file handler in one insertMultipleRecords call
        // instead of committing the files one at a time.
        this.mediaFileHandler.insertMultipleRecords(files);
    }

    /**
     * Verifies that all of the records of the batch have been
     * committed to the database
     */
    public boolean verifyBatchDatabaseEntries(List batchContents) {
        // The check is delegated entirely to the media file handler and returns its boolean.
        return mediaFileHandler.verifyBatchDatabaseEntries(batchContents);
    }

    public int getNextMediaBatchID() {
        DatabaseConnector conn = getDatabaseConnector();
        int maxID = 0;
        int nextID = 1;

        try {
            conn.setQuery("SELECT MaxBatchID FROM IRMaxIDs");
            debugOut("Get next batch ID query:\n" + conn.getQuery(), 3);
            conn.runQuery();

            // If IRMaxIDs has no row, maxID stays 0, which triggers the fallback below.
            if (conn.more()) {
                maxID = conn.getIntegerField("MaxBatchID");
            }

            conn.close();

            // A missing or non-positive counter is replaced by the LPS data handler's maximum ID,
            // cast down to int. For example, a stored 0 and a handler maximum of 7 return 8 and
            // set the counter to 8.
            if (maxID <= 0) {
                maxID = (int) lpsDataHandler.getMaxID();
            }

            nextID = maxID + 1;

            conn.setQuery("UPDATE IRMaxIDs SET MaxBatchID = " + nextID);
            debugOut("Set max batch ID:\n" + conn.getQuery(), 3);
            conn.runQuery();
            conn.close();
        }
        catch (Exception ex) {
            debugOut("Exception in getNextMediaBatchID(): "
                    + InsightUtilities.getStackTrace(ex));
        }

        // This close runs on both the success path and the exception path.
        conn.close();
        return nextID;
    }

    /**
     * Long-valued counterpart of getNextMediaBatchID, using the MaxMediaID column. When the
     * counter is not positive, it falls back to mediaFileHandler.getMaxID().
     */
    public long getNextMediaID() {
        DatabaseConnector conn = getDatabaseConnector();
        long maxID = 0;
        long nextID = 1;

        try {
            conn.setQuery("SELECT MaxMediaID FROM IRMaxIDs");
            debugOut("Get next media ID query:\n" + conn.getQuery(), 3);
            conn.runQuery();

            if (conn.more()) {
                maxID = conn.getLongField("MaxMediaID");
            }

            conn.close();

            if (maxID <= 0) {
                maxID = mediaFileHandler.getMaxID();
            }

            nextID = maxID + 1;

            conn.setQuery("UPDATE IRMaxIDs SET MaxMediaID = " + nextID);
            debugOut("Set max media ID:\n" + conn.getQuery(), 3);
            conn.runQuery();
            conn.close();
        }
        catch (Exception ex) {
            debugOut("Exception in getNextMediaID(): "
                    + InsightUtilities.getStackTrace(ex));
        }

        conn.close();
        return nextID;
    }

    /**
     * @return the first media ID at or above startID that is neither in use nor
     * reserved; the returned ID is recorded as reserved.
     */
    public long getNextAvailableMediaID(long startID) {
        // Finds free IDs by loading into two hashtables every in-use and every reserved media ID
        // at or above startID. The keys are the decimal strings of the IDs, so lookups must use
        // the same string form.
        DatabaseConnector conn = getDatabaseConnector();
        long nextID = startID;
        Hashtable existingIDs = new Hashtable();
        Hashtable reservedIDs = new Hashtable();
        long maxID;

        try {
            conn.setQuery("SELECT ImageID FROM IRImageFiles WHERE ImageID >= "
                    + startID);
            debugOut("Get in use media ID query:\n" + conn.getQuery(), 3);
            conn.runQuery();

            // Each row is recorded and then the cursor is advanced with next. The table stores an
            // empty string as the value, so only the keys are meaningful.
            while (conn.more()) {
                existingIDs.put(conn.getLongField("ImageID") + "", "");
                conn.next();
            }

            conn.setQuery(
                    "SELECT ReservedMediaID FROM IRReservedMediaIDs WHERE ReservedMediaID >= "
                    + startID);
            debugOut("Get reserved media ID query:\n" + conn.getQuery(), 3);
            conn.runQuery();

            while (conn.more()) {
                reservedIDs.put(conn.getLongField("ReservedMediaID") + "", "");
                conn.next();
            }

            // The loop body is empty because the condition does all the work. It walks upward from
            // startID until it finds an ID in neither set. For example, startID 100 with in-use
            // {100, 101} and reserved {102} ends at 103.
            for (nextID = startID;
                    existingIDs.containsKey(nextID + "")
                    || reservedIDs.containsKey(nextID + "");
                    nextID++) {
            }

            // A new row is added to IRReservedMediaIDs so the new ID is held alongside earlier
            // reservations.
            conn.setQuery("INSERT INTO IRReservedMediaIDs (ReservedMediaID) VALUES ("
                    + nextID + ")");
            debugOut("Add reserved media ID query:\n" + conn.getQuery(), 3);
            conn.runQuery();

            conn.setQuery("SELECT MaxMediaID FROM IRMaxIDs");
            debugOut("Get max media ID query:\n" + conn.getQuery(), 3);
            conn.runQuery();
            maxID = 0;

            if (conn.more()) {
                maxID = conn.getLongField("MaxMediaID");
            }

            // The counter is only ever raised, never lowered. If a gap below the current maximum
            // is reused, MaxMediaID stays unchanged.
            if (nextID > maxID) {
                conn.setQuery("UPDATE IRMaxIDs SET MaxMediaID = " + nextID);
                debugOut("Set max media ID:\n" + conn.getQuery(), 3);
                conn.runQuery();
            }
        }
        catch (Exception ex) {
            debugOut("Exception in getNextAvailableMediaID(): "
                    + InsightUtilities.getStackTrace(ex));
            // On any failure, the method falls back to getNextMediaID, which ignores startID and
            // reserves no row in IRReservedMediaIDs. The finally block still closes this connector
            // before that value is returned.
            return getNextMediaID();
        }
        finally {
            conn.close();
        }

        return nextID;
    }

    public CollectionServerFieldRecordHandler getFieldHandler() {
        return fieldHandler;
    }

    public CsFieldStandardFieldRecordHandler getFieldStandardFieldHandler() {
        return fieldStandardFieldHandler;
    }

    public CcMedeEntityTypeRecordHandler getEntityTypeHandler() {
        return medeEntityTypeHandler;
    }

    /**
     *  Gets a list of vocab values from the database for the given field.
     *
     * @return    A list of the vocab values for the given field
     */
    public Vector getVocabValueRecords(int fieldID) {
        return this.vocabValueHandler.getRecords(fieldID);
    }

    /**
     *  Gets the next valid vocab value id that can be used to construct new
     *  vocab records with.
     *
     * @param  fieldID  The ID of the field to get the id for
     * @return          the next valid vocab id
     */
    public int getNextValidVocabValueID(int fieldID) {
        return this.vocabValueHandler.getNextValidID(fieldID);
    }

    public Vector getLpsDataRecords() {
        return lpsDataHandler.getRecords();
    }

    public int getNextValidLpsDataID() {
        return lpsDataHandler.getNextValidID();
    }

    public Vector getSpsDataRecords() {
        return spsDataHandler.getRecords();
    }

    public Vector getSpsDataRecordsBySpsNum() {
        return spsDataHandler.getRecords(true);
    }

    public Vector getSpsDataRecordsForPublishDialog() {
        return spsDataHandler.getRecordsForPublishDialog();
    }

    public int getValidSpsNumber() {
        return spsDataHandler.getValidSpsNumber();
    }

    public int getNextValidSpsDataID() {
        return spsDataHandler.getNextValidID();
    }

    public Vector getStopWordRecords() {
        return stopWordRecordHandler.getRecords();
    }

    public int getNextValidBatchProfileID() {
        return this.batchProfileRecordHandler.getNextValidID();
    }

    public CcBatchProfile createNewBatchProfile() {
        // The server field was assigned a CollectionServer in the constructor. The new profile
        // takes the next valid profile ID from the batch profile handler.
        return new CcBatchProfile(getNextValidBatchProfileID(),
                (CollectionServer) server);
    }

    public Vector getBatchProfileRecords() {
        return this.batchProfileRecordHandler.getRecords();
    }

    public CcBatchProfile getBatchProfileRecord(int profileID) {
        return this.batchProfileRecordHandler.getBatchProfileRecord(profileID);
    }

    public Vector getMeasurementToolSettingsRecords() {
        return measurementToolSettingsHandler.getRecords();
    }

    public Vector getMaxIDsRecords() {
        return maxIDsHandler.getRecords();
    }

    public int getNextValidStopWordID() {
        return stopWordRecordHandler.getNextValidID();
    }

    public Vector getTaskRecords() {
        return taskRecordHandler.getRecords();
    }

    public void lockTask(CcTaskRecord task, AdminAccount lockerAccount)
            throws CcTaskLockFailedException {
        // Locking is done entirely by the task handler. A failed lock surfaces as
        // CcTaskLockFailedException to the caller.
        taskRecordHandler.lockTask(task, lockerAccount);
    }

    public void unlockTask(CcTaskRecord task, AdminAccount unlockerAccount) {

        // An account holding server permission 17 may unlock any task, locked or not. All other
        // accounts go through the ownership check below.
        if (unlockerAccount.hasServerPermission(17)) {
            taskRecordHandler.unlockTask(task);
        }
        else if (task.isTaskLocked()) {
            if ((task.getTaskLocker() != null) && (task.getTaskLocker().getIndex()
                    == unlockerAccount.getIndex())) {
                taskRecordHandler.unlockTask(task);
            }
        }
    }

    public int getNextValidTaskRecordID() {
        return taskRecordHandler.getNextValidID();
    }

    public void updateTaskStartTime(CcTaskRecord record) {
        // The task time updates here and below are handled by the task and task item handlers.
        // This connector passes the record on unchanged.
        taskRecordHandler.updateTaskStartTime(record);
    }
    
    public void updateTaskCompletionTime(CcTaskRecord record) {
        taskRecordHandler.updateTaskCompletionTime(record);
    }

    public int getNextValidTaskItemID() {
        return taskItemRecordHandler.getNextValidID();
    }

    public void updateTaskItemStartTime(CcTaskItem record) {
        taskItemRecordHandler.updateTaskItemStartTime(record);
    }

    public void updateTaskItemCompletionTime(CcTaskItem record) {
        taskItemRecordHandler.updateTaskItemCompletionTime(record);
    }

    public List getMediaBatches() {
        return mediaBatchRh.getRecords();
    }

    public int getNextValidMediaBatchElementID() {
        return mediaBatchElementRh.getNextValidID();
    }

    public List getMediaBatchElements(final CcMediaBatch b) {
        // The batch is passed to the element handler, which returns only the elements belonging to
        // that batch.
        return mediaBatchElementRh.getRecords(b);
    }

    public void clearBatchElementRecords(int batchId) {
        // The element handler is given only the batch ID, so it works from that ID rather than a
        // batch object.
        mediaBatchElementRh.clearRecords(batchId);
    }

    public List getMediaBatchesReferencingProfile(CcBatchProfile p) {
        // Lets a caller see which media batches still refer to a profile, for example before
        // deleting that profile.
        return mediaBatchRh.getRecordsReferencingProfile(p);
    }

    public Vector getResolutionRecords(int profileId) {
        return resolutionRecordHandler.getRecordsForProfile(profileId);
    }

    public void clearResolutionRecords(int profileId) {
        resolutionRecordHandler.clearRecords(profileId);
    }

    public void publishMediaBatch(CcMediaBatch batch, CsMediaGroup replaceGroup) {
        // Publishing is left to the media batch handler, which also receives the group that
        // replaceGroup names.
        mediaBatchRh.publishMediaBatch(batch, replaceGroup);
    }

    public Vector getMpds() {
        return mpdHandler.getRecords();
    }

    public Vector getMpdsToIndex() {
        // The list of MPDs to index comes from the task indexer handler, not from the MPD handler.
        return taskIndexerHandler.getMpdsToIndex();
    }

    public Vector getMpdLevelData(int mpdNum) {
        return mpdHandler.getMpdLevelData(mpdNum);
    }

    public Vector getMpdGroupList() {
        return mpdHandler.getMpdGroupList();
    }

    public int getMpdGroupId(int mpdNum) {
        return mpdHandler.getGroupId(mpdNum);
    }

    public Vector getMpdFieldList() {
        return mpdHandler.getFieldList();
    }

    public Vector getMpdLevelFieldList() {
        return mpdHandler.getLevelFieldList();
    }

    public int getNextValidMpdId() {
        return mpdHandler.getNextValidID();
    }

    public List getFieldList() {
        // Builds the field list with IRFields joined to IRTypes on FieldType equal to TypeID. Rows
        // whose FieldType is 0 are excluded, and the rest are sorted by DisplayName. If an
        // exception occurs, the fields gathered so far are still returned.
        DatabaseConnector conn = getDatabaseConnector();
        List fieldList = new Vector();

        try {
            debugOut("in getFieldList().");

            SqlQueryGenerator queryGen = getQueryGenerator();

            queryGen.addTable("IRFields", null, "*");
            queryGen.addTable("IRTypes", null, "TypeCode");
            queryGen.addJoin("IRFields", "FieldType", "IRTypes",
                    "TypeID", 0);

            queryGen.appendToWhere("(NOT IRFields.FieldType = 0)");
            queryGen.addOrderBy("IRFields", "DisplayName");

            String query = queryGen.getQuery();

            conn.setQuery(query);
            debugOut("Field list query:\n" + conn.getQuery());
            conn.runQuery();

            if (conn.more()) {
                while (conn.more()) {
                    // Each row becomes one Field. Optional columns are read inside their own try
                    // blocks, so one failure does not drop the row.
                    Field newField = new Field();

                    newField.fieldID = conn.getIntegerFieldByName("FieldId");
                    newField.fieldName = conn.getFieldByName("FieldName");
                    newField.fieldDisplayName = conn.getFieldByName("DisplayName");
                    newField.typeCode = conn.getFieldByName("TypeCode");
                    newField.stringType = conn.getIntegerFieldByName(
                            "LongString");
                    newField.pickable = conn.getBooleanField("SearchPick");
                    newField.vocabulary = conn.getBooleanField("VocabField");
                    newField.multiValue = conn.getBooleanField("MultiValue");

                    try {
                        newField.date = conn.getBooleanField("IsDate");
                    }
                    // the IsDate column may be missing; the flag is then left unchanged
                    catch (Exception e) {}

                    // FieldType is read as text and parsed. Integer.parseInt throws
                    // NumberFormatException for both null and non-numeric text, and either case
                    // stores 0.
                    try {
                        newField.fieldType = Integer.parseInt(conn.getFieldByName("FieldType"));
                    }
                    catch (NumberFormatException ne) {
                        newField.fieldType = 0;
                    }

                    // If KeywordSearchable cannot be read, the flag keeps whatever default the
                    // Field constructor gave it.
                    try {
                        newField.keywordSearchable = conn.getBooleanField("KeywordSearchable");
                    }
                    catch (Exception e) {}

                    // If HierarchyMode cannot be read, HIERARCHY_MODE_NONE is stored instead of
                    // leaving the constructor's value.
                    try {
                        newField.hierarchyMode = conn.getIntegerFieldByName(
                                "HierarchyMode");
                    }
                    catch (Exception e) {
                        newField.hierarchyMode = Field.HIERARCHY_MODE_NONE;
                    }

                    // Every field in this list gets an empty hierarchy name. No column is read for
                    // it.
                    newField.hierarchyName = "";
                    fieldList.add(newField);
                    conn.next();
                }
            }
        }
        catch (Exception e) {
            debugOut("Exception in getFieldList(): "
                    + InsightUtilities.getStackTrace(e));
        }

        conn.close();
        return fieldList;
    }

    /* Populates the passed-in CcObjectMediaMappingManager with mappings, object
     * records, field values and media records.
     */
    public CcObjectMediaMappingManager populateObjectImageMappingManager(
            CcObjectMediaMappingManager manager) {

        // The four steps share one connector and must run in this order. Field values attach to
        // the object records added just before, and media records are added last. Each step closes
        // the connector when it finishes, and the next step reopens it by issuing a new query.
        DatabaseConnector conn = getDatabaseConnector();
        addObjectImageMappings(manager, conn);
        addObjectRecords(manager, conn);
        setObjectFieldValues(manager, conn);
        addImageRecords(manager, conn);
        conn.close();
        return manager;
    }

    /**
     * Populates the passed-in manager with the object-to-image mappings for the given
     * group.
     * @param conn If not null, this connection will be used; otherwise a new
     * connection is created. The connection is closed when done.
     */
    public void addObjectImageMappings(CcObjectMediaMappingManager manager,
            DatabaseConnector conn) {

        try {
            // A null connection is replaced by a fresh one. The close at the end therefore covers
            // both cases.
            if (conn == null) {
                conn = getDatabaseConnector();
            }

            ProgressListener progListen = manager.getProgressListener();

            if (progListen != null) {
                progListen.setMessage("Adding object-media mappings...");
            }

            String query = null;
            SqlQueryGenerator queryGen = getQueryGenerator();

            queryGen.addTable("IRObjectImageMap", null, "*");

            // The query is narrowed by the manager's media group. A CsMediaGroup joins
            // IRGroupImageMap on ImageID and filters by group ID. A CcMediaBatch joins
            // CCMediaBatchElements on DestMediaID and filters by batch ID. Any other group adds no
            // filter, so every mapping is loaded.
            if (manager.getMediaGroup() instanceof CsMediaGroup) {
                CsMediaGroup mediaGroup = (CsMediaGroup) manager.getMediaGroup();
                queryGen.addJoin("IRObjectImageMap", "IRGroupImageMap",
                        "ImageID", 0);
                queryGen.appendToWhere("IRGroupImageMap.GroupID = "
                        + mediaGroup.getGroupID());
            }
            else if (manager.getMediaGroup() instanceof CcMediaBatch) {
                CcMediaBatch mediaGroup = (CcMediaBatch) manager.getMediaGroup();
                queryGen.addJoin("IRObjectImageMap", "ImageID",
                        "CCMediaBatchElements", "DestMediaID",
                        0);
                queryGen.appendToWhere("CCMediaBatchElements.BatchID = "
                        + mediaGroup.getBatchID());
            }

            query = queryGen.getQuery();

            // The count query runs first on the same connection, and getRecordCount closes it
            // afterwards. The total only sizes the progress bar; if the count fails, the total is
            // 0.
            int totalRecords = getRecordCount(conn, query, false, false);

            conn.setQuery(query);
            debugOut("Get object/image mappings query:\n" + conn.getQuery());
            conn.runQuery();

            long time = System.currentTimeMillis();

            int progress = 0;

            while (conn.more()) {
                if (progListen != null) {
                    // Progress is reported before each row is added. The last value reported is
                    // therefore total minus one, and progressComplete then marks the end.
                    progListen.setProgress(0, totalRecords, progress);
                }
                manager.addObjectImageMapping(conn.getLongField("ObjectID"),
                        conn.getLongField("ImageID"), true);
                progress++;
                conn.next();
            }

            if (progListen != null) {
                progListen.progressComplete();
            }
        }
        catch (Exception ex) {
            debugOut("Exception in addObjectImageMappings():\n"
                    + InsightUtilities.getStackTrace(ex));
        }

        if (conn != null) {
            conn.close();
        }
    }

    /**
     * Adds an object record to the manager for each distinct ObjectID.
     */
    public void addObjectRecords(CcObjectMediaMappingManager manager,
            DatabaseConnector conn) {

        try {
            if (conn == null) {
                conn = getDatabaseConnector();
            }

            ProgressListener progListen = manager.getProgressListener();

            if (progListen != null) {
                progListen.setMessage("Adding object records...");
            }

            SqlQueryGenerator queryGen = getQueryGenerator();
            // The distinct ObjectIDs are taken from DTValueToObject without any media group
            // filter. Every object that has at least one value gets a record.
            queryGen.setDistinctKeyword("DISTINCT");
            queryGen.addTable("DTValueToObject", null,
                    new String[]{"ObjectID"});

            String query = queryGen.getQuery();

            // Both distinct flags are true here because the query itself selects distinct rows, so
            // the count must match it.
            int totalRecords = getRecordCount(conn, query, true, true);

            conn.setQuery(query);
            debugOut("Get object records query:\n" + conn.getQuery());
            conn.runQuery();

            int progress = 0;

            while (conn.more()) {
                if (progListen != null) {
                    progListen.setProgress(0, totalRecords, progress);
                }

                CcObjectRecord objectRecord = new CcObjectRecord(conn.
                        getLongField("ObjectID"));
                manager.addObjectRecord(objectRecord);
                progress++;
                conn.next();
            }

            if (progListen != null) {
                progListen.progressComplete();
            }
        }
        catch (Exception ex) {
            debugOut("Exception in addObjectRecords():\n"
                    + InsightUtilities.getStackTrace(ex));
        }

        if (conn != null) {
            conn.close();
        }
    }

    /**
     * Sets the field values of the manager's object records using a new connection.
     */
    public void setObjectFieldValues(CcObjectMediaMappingManager manager) {
        // Passing null makes the full overload open and close its own connection.
        setObjectFieldValues(manager, null);
    }

    /**
     * Sets the field values of the manager's object records for the set of fields
     * contained in the manager, then sorts the object records.
     */
    public void setObjectFieldValues(CcObjectMediaMappingManager manager,
            DatabaseConnector conn) {

        try {
            if (conn == null) {
                conn = getDatabaseConnector();
            }

            ProgressListener progListen = manager.getProgressListener();

            if (progListen != null) {
                progListen.setMessage("Setting object field values...");
            }

            // The manager is asked to set up its record fields before getFields is read. The query
            // below is then limited to that set of fields.
            manager.setObjectRecordFields();
            Field[] searchFields = manager.getFields();

            SqlQueryGenerator queryGen = getQueryGenerator();
            queryGen.addTable("DTValueToObject", null,
                    new String[]{"ObjectID"});
            queryGen.addTable("DTValues", null,
                    new String[]{"ValueText", "ValueNumber"});
            queryGen.addTable("IRFields", null, "FieldID");
            queryGen.addTable("IRTypes", null, "TypeCode");
            queryGen.addJoin("DTValueToObject", "DTValues", "ValueID",
                    0);
            queryGen.addJoin("DTValues", "IRFields", "FieldID",
                    0);
            queryGen.addJoin("IRFields", "FieldType", "IRTypes",
                    "TypeID", 0);
            // The where clause built by TrinityConnector restricts DTValues to the field IDs in
            // searchFields.
            queryGen.appendToWhere(
                    TrinityConnector.createFieldIDClause("DTValues", searchFields));

            String query = queryGen.getQuery();

            int totalRecords = getRecordCount(conn, query, false, false);

            conn.setQuery(query);
            debugOut("Get field values query:\n" + conn.getQuery());
            conn.runQuery();

            int progress = 0;

            while (conn.more()) {

                if (progListen != null) {
                    progListen.setProgress(0, totalRecords, progress);
                }

                long objectID = conn.getLongField("ObjectID");
                int fieldID = conn.getIntegerField("FieldID");

                // The value is built from the current row's ValueText, ValueNumber and TypeCode
                // columns and then stored by object ID and field ID.
                FieldValue newValue = TrinityConnector.getFieldValue(conn);

                manager.setFieldValue(objectID, fieldID, newValue);
                progress++;
                conn.next();
            }

            if (progListen != null) {
                progListen.setMessage("Sorting object records...");
            }

            // Sorting happens only after every value is set, so the order can depend on the field
            // values just loaded.
            manager.sortObjectRecords();

            if (progListen != null) {
                progListen.progressComplete();
            }
        }
        catch (Exception ex) {
            debugOut("Exception in setObjectFieldValues():\n"
                    + InsightUtilities.getStackTrace(ex));
        }

        if (conn != null) {
            conn.close();
        }
    }

    /**
     *  Adds the media records of the manager's media group or batch to the
     *  manager, then sorts them.
     */
    public void addImageRecords(CcObjectMediaMappingManager manager,
            DatabaseConnector conn) {
        try {
            if (conn == null) {
                conn = getDatabaseConnector();
            }

            ProgressListener progListen = manager.getProgressListener();

            if (progListen != null) {
                progListen.setMessage("Adding media records...");
            }

            SqlQueryGenerator queryGen = getQueryGenerator();

            queryGen.setDistinctKeyword("DISTINCT");
            queryGen.addTable("IRImageFiles", null,
                    new String[]{"ImageID", "Filename", "ResolutionSize",
                    "MediaType"});
            queryGen.addTable("IRSPS", null, new String[]{"URL"});
            queryGen.addTable("IRLPS", null, new String[]{"LPS"});

            queryGen.addJoin("IRImageFiles", "IRLPS", "LPSid",
                    0);
            // IRSPS is matched on three columns at once, ResolutionSize, Format and MediaType, so
            // each file row pairs with the SPS row for its own size and type.
            queryGen.addJoin("IRImageFiles", "IRSPS",
                    new String[]{"ResolutionSize", "Format", "MediaType"},
                    0);

            // Keeps rows with ResolutionSize 0, plus rows with ResolutionSize 2 whose MediaType is
            // not 1. No other resolution is loaded.
            queryGen.appendToWhere("(IRImageFiles.ResolutionSize = 0 OR "
                    + "(IRImageFiles.ResolutionSize = 2 AND "
                    + "IRImageFiles.MediaType <> 1))");

            // The batch and group filters mirror those in addObjectImageMappings. When the group
            // is neither type, media from every group is loaded.
            if (manager.getMediaGroup() instanceof CcMediaBatch) {
                CcMediaBatch mediaGroup = (CcMediaBatch) manager.getMediaGroup();
                queryGen.addJoin("IRImageFiles", "ImageID",
                        "CCMediaBatchElements", "DestMediaID",
                        0);
                queryGen.appendToWhere("CCMediaBatchElements.BatchID = "
                        + mediaGroup.getBatchID());
            }
            else if (manager.getMediaGroup() instanceof CsMediaGroup) {
                CsMediaGroup mediaGroup = (CsMediaGroup) manager.getMediaGroup();
                queryGen.addJoin("IRImageFiles", "IRGroupImageMap", "ImageID",
                        0);
                queryGen.appendToWhere("IRGroupImageMap.GroupID = "
                        + mediaGroup.getGroupID());
            }

            // Results are ordered by ResolutionSize, so all resolution 0 rows reach the manager
            // before resolution 2 rows.
            queryGen.addOrderBy("IRImageFiles", "ResolutionSize");

            String query = queryGen.getQuery();

            int totalRecords = getRecordCount(conn, query, true, true);

            conn.setQuery(query);
            debugOut("Get image records query:\n" + conn.getQuery());
            conn.runQuery();

            int progress = 0;
            String objectImagePath = null;

            while (conn.more()) {
                if (progListen != null) {
                    progListen.setProgress(0, totalRecords, progress);
                }

                long imageID = conn.getLongField("ImageID");

                String imageFilename = conn.getFieldByName("Filename");
                int mediaType = conn.getIntegerField("MediaType");
                int resolution = conn.getIntegerField("ResolutionSize");

                CcMediaBatch batch = null;
                String url = null;

                if (manager.getMediaGroup() instanceof CcMediaBatch) {
                    batch = (CcMediaBatch) manager.getMediaGroup();
                    // For a batch, the path is built from the batch's destination directory, the
                    // relative directory of its first resolution for this media type, the LPS and
                    // the filename, joined with the platform separator. The first resolution is
                    // used whatever this row's own resolution is.
                    url = ((CcMediaBatch) manager.getMediaGroup()).getDestDir()
                            + File.separator
                            + ((CcBatchProfileResolution) ((CcMediaBatch) manager.getMediaGroup()).getResolutions(
                            ).get(0)).getRelativeDirectoryPath(mediaType)
                            + File.separator + conn.getFieldByName("LPS")
                            + File.separator + imageFilename;

                    // The displayed filename becomes the source filename of the batch element
                    // whose ID matches this image. If no element matches, the stored filename is
                    // kept.
                    CcMediaBatchElement element = batch.getBatchElement(imageID);
                    if (element != null) {
                        imageFilename = element.getSrcFilename();
                    }
                }
                else {
                    // Outside a batch, the URL is SPS URL, then LPS, then filename, joined with
                    // forward slashes. For example, base, a1 and x.jpg give base/a1/x.jpg.
                    url = conn.getFieldByName("URL") + "/"
                            + conn.getFieldByName("LPS") + "/" + imageFilename;
                }

                // only thumbnails and non-PDF media keep a url
                if ((resolution > 0) && (mediaType != 1)) {
                    // Under the WHERE clause above, any row with resolution above 0 has resolution
                    // 2 and a media type other than 1. Each such row is therefore blanked, and
                    // only resolution 0 rows keep a url.
                    url = "";
                }

                // The batch is attached to the returned record. For media groups, batch is still
                // null here, so the record's batch is cleared.
                CcMediaRecord mediaRecord = manager.setImageData(imageID,
                        mediaType, url, imageFilename, true);
                mediaRecord.setMediaBatch(batch);

                progress++;
                conn.next();
            }

            if (progListen != null) {
                progListen.setMessage("Sorting media records...");
            }

            manager.sortImageRecords();

            if (progListen != null) {
                progListen.progressComplete();
            }
        }
        catch (Exception ex) {
            debugOut("Exception in addImageRecords():\n"
                    + InsightUtilities.getStackTrace(ex));
        }

        if (conn != null) {
            conn.close();
        }
    }

    /**
     * Get the default entity type to use for entity-media mappings.
     * @return the entity type ID, or DEFAULT_OBJ_ENTITY_TYPE_ID on failure
     */
    protected int getPreferredEntityTypeID() {
        // The default is returned when the lookup throws. The finally block closes the connection
        // on both paths, including after the return inside try.
        int entityTypeID = DEFAULT_OBJ_ENTITY_TYPE_ID;
        DatabaseConnector conn = null;
        try {
            conn = getDatabaseConnector();
            return TrinityConnector.getPreferredEntityTypeID(conn,
                    getQueryGenerator());
        }
        catch (Exception ex) {
            debugOut(
                    "Exception while getting \"preferred\" entity type ID:\n"
                    + InsightUtilities.getStackTrace(ex));
        }
        finally {
            if (conn != null) {
                conn.close();
            }
        }

        return entityTypeID;
    }

    /**
     * Saves the object-image mappings in the passed-in mapping manager.
     *
     * Returns true if all changes were made to the database; otherwise, returns false.
     */
    public boolean saveObjectImageMappings(CcObjectMediaMappingManager manager) {
        debugOut("in saveObjectImageMappings()");

        try {
            SqlBatchController batch = new SqlBatchController(
                    getDatabaseConnector(), 100);
            List changes = manager.getChanges();
            StringBuffer fieldNames, fieldValues;
            int objectEntityTypeID = DEFAULT_OBJ_ENTITY_TYPE_ID;
            // Entity mapping rows are written only when the server is both MEDE-enabled and
            // inscribe-compliant. The entity type is looked up once per save, not once per change.
            boolean isMedeCompliant = ((CollectionServer) server).isMedeEnabled()
                    &&
                    ((CollectionServer) server).getCollectionServerInscribeCompliant();

            if (isMedeCompliant) {
                objectEntityTypeID = getPreferredEntityTypeID();
            }

            for (Iterator iter = changes.iterator(); iter.hasNext(); ) {

                MapRecord mapRecord = (MapRecord) iter.next();
                // A map record may hold the object and the media record in either slot. instanceof
                // decides which slot is which, and the other slot is cast to the remaining type.
                CcObjectRecord objectRecord = (mapRecord.getObjectA() instanceof CcObjectRecord)
                        ? (CcObjectRecord) mapRecord.getObjectA()
                        : (CcObjectRecord) mapRecord.getObjectB();
                CcMediaRecord imageRecord = (mapRecord.getObjectA() instanceof CcMediaRecord)
                        ? (CcMediaRecord) mapRecord.getObjectA()
                        : (CcMediaRecord) mapRecord.getObjectB();

                // A mapped change inserts an IRObjectImageMap row and, when compliant, a matching
                // IREntityMediaMap row. An unmapped change deletes the same pair or pairs. Changes
                // of any other type are skipped.
                if (mapRecord.getMappingType() == MapRecord.TYPE_MAPPED) {
                    debugOut("Mapping ObjectID: " + objectRecord.getObjectID() +
                            " to ImageID: " + imageRecord.getImageID());

                    fieldNames = new StringBuffer();
                    fieldValues = new StringBuffer();

                    // Column names and values are built into parallel buffers, so the INSERT
                    // column list and VALUES list stay in the same order.
                    SqlQueryGenerator.appendFieldAndValue(fieldNames,
                            "ObjectID",
                            2, fieldValues,
                            objectRecord.getObjectID() + "");
                    SqlQueryGenerator.appendFieldAndValue(fieldNames,
                            "ImageID",
                            2, fieldValues,
                            imageRecord.getImageID() + "");

                    batch.postSqlCommand("INSERT INTO IRObjectImageMap (" +
                            fieldNames.toString() + ")" +
                            " VALUES (" +
                            fieldValues.toString() + ")");

                    if (isMedeCompliant) {
                        debugOut("Mapping EntityID: " + objectRecord.getObjectID() +
                                " to MediaID: " + imageRecord.getImageID());

                        StringBuffer entFieldNames = new StringBuffer();
                        StringBuffer entFieldValues = new StringBuffer();

                        SqlQueryGenerator.appendFieldAndValue(entFieldNames,
                                "EntityTypeID",
                                2, entFieldValues,
                                objectEntityTypeID + "");
                        SqlQueryGenerator.appendFieldAndValue(entFieldNames,
                                "EntityID",
                                2, entFieldValues,
                                objectRecord.getObjectID() + "");
                        SqlQueryGenerator.appendFieldAndValue(entFieldNames,
                                "MediaID",
                                2, entFieldValues,
                                imageRecord.getImageID() + "");

                        batch.postSqlCommand("INSERT INTO IREntityMediaMap (" +
                                entFieldNames.toString() + ")" +
                                " VALUES (" +
                                entFieldValues.toString() + ")");
                    }
                }
                else if (mapRecord.getMappingType() == MapRecord.TYPE_UNMAPPED) {
                    debugOut("Unmapping ObjectID: " + objectRecord.getObjectID() +
                            " to ImageID: " + imageRecord.getImageID());

                    batch.postSqlCommand("DELETE FROM IRObjectImageMap " +
                            "WHERE ObjectID = " + objectRecord.getObjectID() + " " +
                            "AND ImageID = " + imageRecord.getImageID());

                    if (isMedeCompliant) {
                        debugOut("Unmapping EntityID: " + objectRecord.getObjectID() +
                                " to MediaID: " + imageRecord.getImageID());

                        batch.postSqlCommand("DELETE FROM IREntityMediaMap " +
                                "WHERE EntityID = " + objectRecord.getObjectID() + " " +
                                "AND MediaID = " + imageRecord.getImageID());
                    }
                }
            }

            // commit the changes
            batch.executeRemainingCommands();

            // True is returned only when every command was queued and the final flush completed
            // without an exception. Any exception leads to false.
            return true;
        }
        catch (Exception ex) {
            debugOut("Exception in saveObjectImageMappings(): "
                    + InsightUtilities.getStackTrace(ex));
        }

        return false;
    }

    /**
     * Updates the IRObjectImageMap table with mappings between the batch's
     * destination media and the objects whose key field value matches the
     * batch element's object key.
     */
    public void updateObjectImageMappings(CcMediaBatch publishBatch) {
        try {
            // Two connectors are used so that inserts run on updter while conn still holds the
            // open result set of mapping rows.
            DatabaseConnector conn = getDatabaseConnector();
            DatabaseConnector updter = getDatabaseConnector();
            long objectID, imageID;
            String toSQL = "nvarchar";
            int toLength = 50;

            // Get destination type from table.
            conn.setQuery(
                    "SELECT ObjectKey FROM CCMediaBatchElements WHERE CCMediaBatchElements.BatchID = " +
                    publishBatch.getBatchID());
            conn.runQuery();

            // The first query only reads metadata for the ObjectKey column, its SQL type name and
            // size. If the driver returns none, the defaults nvarchar and 50 are kept.
            String[] colTypes = conn.getColumnTypeNames();
            for (int i = 0; (colTypes != null) && (i < colTypes.length); i++) {
                debugOut("columnTypeNames[" + i + "]: " + colTypes[i]);
            }

            if ((colTypes != null) && (colTypes.length > 0)) {
                toSQL = colTypes[0];
            }

            int[] colSizes = conn.getColumnSizes();
            for (int i = 0; (colSizes != null) && (i < colSizes.length); i++) {
                debugOut("columnSizes[" + i + "]: " + colSizes[i]);
            }

            if ((colSizes != null) && (colSizes.length > 0)) {
                toLength = colSizes[0];
            }

            conn.close();

            int objectEntityTypeID = DEFAULT_OBJ_ENTITY_TYPE_ID;
            boolean isMedeCompliant = ((CollectionServer) server).isMedeEnabled()
                    &&
                    ((CollectionServer) server).getCollectionServerInscribeCompliant();

            if (isMedeCompliant) {
                objectEntityTypeID = getPreferredEntityTypeID();
            }

            SqlQueryGenerator qg = getQueryGenerator();
            qg.setDistinctKeyword("DISTINCT");
            qg.addTable("CCMediaBatchElements", null, "DestMediaID");
            qg.addTable("DTValueToObject", null, "ObjectID");
            // Batch elements are joined to DTValues through their key field ID, and then to
            // objects through ValueID. DISTINCT means each media-object pair is inserted once per
            // run.
            qg.addJoin("CCMediaBatchElements", "ObjectKeyFieldID", "DTValues",
                    "FieldID", 0);
            qg.addJoin("DTValues", "DTValueToObject", "ValueID",
                    0);
            qg.appendToWhere(
                    "CCMediaBatchElements.BatchID = " + publishBatch.getBatchID());

            // ObjectKey is compared with both the text value and the number cast to ObjectKey's
            // own type. For example, a varchar column of size 30 produces
            // CAST(DTValues.ValueNumber AS varchar(30)), so a numeric key can match a text key.
            qg.appendToWhere("CCMediaBatchElements.ObjectKey IN " +
                    "(DTValues.ValueText, " +
                    "CAST(DTValues.ValueNumber AS " + toSQL + "(" + toLength + ")" + ")" +
                    ")");

            conn.setQuery(qg.getQuery());
            debugOut("Get mappings query:\n" + conn.getQuery());
            conn.runQuery();

            while (conn.more()) {
                objectID = conn.getLongField("ObjectID");
                imageID = conn.getLongField("DestMediaID");
                // Each matched pair is inserted on its own. When compliant, an entity-media row
                // follows it using the preferred entity type.
                updter.setQuery(
                        "INSERT INTO IRObjectImageMap(ObjectID, ImageID) VALUES (" +
                        objectID + ", " + imageID + ")");
                updter.runQuery();
                updter.close();

                if (isMedeCompliant) {
                    updter.setQuery(
                            "INSERT INTO IREntityMediaMap(EntityTypeID, EntityID, MediaID) VALUES (" +
                            objectEntityTypeID + ", " + objectID + ", " + imageID + ")");
                    updter.runQuery();
                    updter.close();
                }

                conn.next();
            }

            conn.close();
        }
        catch (Exception ex) {
            debugOut("Exception in updateImageObjectMappings():\n"
                    + InsightUtilities.getStackTrace(ex));
        }
    }

    /**
     * Gets a list of all of the DTValues records found for an object
     * in order of display order.
     *
     * @return a list of FieldValue objects based on DTValues
     */
    public List getObjectData(CcObjectRecord objectRecord) {
        // Collects every value of one object, labeled with its field's display name. On an
        // exception, the values gathered so far are returned.
        List retData = new Vector();
        DatabaseConnector conn = getDatabaseConnector();

        try {
            SqlQueryGenerator queryGen = getQueryGenerator();
            queryGen.addTable("DTValueToObject", null,
                    new String[]{"ObjectID"});
            queryGen.addTable("DTValues", null,
                    new String[]{"ValueText", "ValueNumber"});
            queryGen.addTable("IRFields", null,
                    new String[]{"FieldID", "DisplayName"});
            queryGen.addTable("IRTypes", null, "TypeCode");
            queryGen.addJoin("DTValueToObject", "DTValues", "ValueID",
                    0);
            queryGen.addJoin("DTValues", "IRFields", "FieldID",
                    0);
            queryGen.addJoin("IRFields", "FieldType", "IRTypes",
                    "TypeID", 0);
            queryGen.appendToWhere(
                    "DTValueToObject.ObjectID = " + objectRecord.getObjectID());
            queryGen.addOrderBy("IRFields", "DisplayOrder");
            // FieldID breaks ties between fields that share a DisplayOrder, so the order is
            // stable.
            queryGen.addOrderBy("IRFields", "FieldID");

            String query = queryGen.getQuery();

            conn.setQuery(query);
            debugOut("Get object data query:\n" + conn.getQuery());
            conn.runQuery();

            while (conn.more()) {
                FieldValue fieldValue = new FieldValue(conn.getFieldByName("DisplayName"),
                        TrinityConnector.getFieldValue(conn), false);
                retData.add(fieldValue);

                conn.next();
            }
        }
        catch (Exception ex) {
            debugOut("Exception in getObjectData():\n"
                    + InsightUtilities.getStackTrace(ex));
        }

        conn.close();
        return retData;
    }

    /**
     * Retrieves the image url for the specified image record and resolution.
     *
     * @param  imageRecord  the media record
     * @param  resolution   the resolution size
     * @return              the image url, or an empty string if none is found
     */
    public String getImageFileUrl(CcMediaRecord imageRecord, int resolution) {
        // Returns an empty string when no row matches the image and resolution, or when any step
        // throws before the url is assigned.
        DatabaseConnector conn = getDatabaseConnector();
        String imageFileUrl = "";

        try {
            SqlQueryGenerator queryGen = getQueryGenerator();
            queryGen.setDistinctKeyword("DISTINCT");
            queryGen.addTable("IRImageFiles", null,
                    new String[]{"ImageID", "Filename", "MediaType"});
            queryGen.addTable("IRSPS", null, new String[]{"URL"});
            queryGen.addTable("IRLPS", null, new String[]{"LPS"});

            queryGen.addJoin("IRImageFiles", "IRLPS", "LPSid",
                    0);
            queryGen.addJoin("IRImageFiles", "IRSPS",
                    new String[]{"ResolutionSize", "Format", "MediaType"},
                    0);

            // The resolution argument both filters IRImageFiles and, for batch media, serves as
            // the index into the batch's resolutions list.
            queryGen.appendToWhere("IRImageFiles.ResolutionSize = " + resolution);
            queryGen.appendToWhere("IRImageFiles.ImageID = " +
                    imageRecord.getImageID());

            String query = queryGen.getQuery();

            conn.setQuery(query);
            debugOut("Get image records query:\n" + conn.getQuery());
            conn.runQuery();

            if (conn.more()) {
                int mediaType = conn.getIntegerField("MediaType");
                if (imageRecord.getMediaBatch() != null) {
                    // A resolution with no matching entry in the list throws
                    // IndexOutOfBoundsException. The catch below logs it, and the empty string is
                    // returned.
                    imageFileUrl = imageRecord.getMediaBatch().getDestDir()
                            + File.separator
                            + ((CcBatchProfileResolution) imageRecord.getMediaBatch().getResolutions().get(resolution)).getRelativeDirectoryPath(mediaType)
                            + File.separator
                            + conn.getFieldByName("LPS")
                            + File.separator
                            + conn.getFieldByName("Filename");
                }
                else {
                    imageFileUrl = conn.getFieldByName("URL") + "/"
                            + conn.getFieldByName("LPS") + "/"
                            + conn.getFieldByName("Filename");
                }
                debugOut("Image url: " + imageFileUrl);
            }
        }
        catch (Exception ex) {
            debugOut("Exception in getImageFileUrl():\n"
                    + InsightUtilities.getStackTrace(ex));
        }

        conn.close();

        return imageFileUrl;
    }

    /**
     * Removes the specified image, its batched files and elements, and its mappings.
     */
    public void removeImageRecord(CcMediaRecord imageRecord) {

        DatabaseConnector conn = getDatabaseConnector();

        try {
            // Files on disk are looked up only for batch media. For other media, only the database
            // rows below are removed.
            if (imageRecord.getMediaBatch() != null) {
                // First get file paths
                List fpaths = new Vector(1);

                // Get resolutions
                SqlQueryGenerator queryGen = getQueryGenerator();
                queryGen.setDistinctKeyword("DISTINCT");
                queryGen.addTable("IRImageFiles", null, new String[]{"ImageID",
                    "MediaType", "ResolutionSize", "Filename"});
                queryGen.addTable("IRSPS", null, new String[]{"URL"});
                queryGen.addTable("IRLPS", null, new String[]{"LPS"});

                queryGen.addJoin("IRImageFiles", "IRLPS", "LPSid",
                        0);
                queryGen.addJoin("IRImageFiles", "IRSPS",
                        new String[]{"ResolutionSize", "Format", "MediaType"},
                        0);

                queryGen.appendToWhere("IRImageFiles.ImageID = " +
                        imageRecord.getImageID());

                queryGen.addOrderBy("IRImageFiles", "ResolutionSize");

                String query = queryGen.getQuery();

                conn.setQuery(query);
                debugOut("Get image file paths query:\n" + conn.getQuery());
                conn.runQuery();

                // A row's ResolutionSize is used as an index into the batch's resolutions. Rows
                // whose size is outside the list get no path and are skipped.
                List resolutions = imageRecord.getMediaBatch().getResolutions();
                while (conn.more()) {
                    int mediaType = conn.getIntegerField("MediaType");
                    int resolution = conn.getIntegerField("ResolutionSize");
                    String imageFilePath = null;
                    if ((resolution >= 0) && (resolution < resolutions.size())) {
                        imageFilePath = imageRecord.getMediaBatch().getDestDir()
                                + File.separator
                                + ((CcBatchProfileResolution) resolutions.get(resolution)).getRelativeDirectoryPath(mediaType)
                                + File.separator
                                + conn.getFieldByName("LPS")
                                + File.separator
                                + conn.getFieldByName("Filename");
                    }

                    // The same path can come from more than one row, so each path is kept once
                    // before any file is deleted.
                    if ((imageFilePath != null) && !fpaths.contains(
                            imageFilePath)) {
                        debugOut("Found image file: " + imageFilePath);
                        fpaths.add(imageFilePath);
                    }

                    conn.next();
                }

                conn.close();

                // now actually delete the files
                int fileCount = 0;
                for (Iterator iter = fpaths.iterator(); iter.hasNext(); ) {
                    String imageFilePath = (String) iter.next();
                    try {
                        // File.delete returns false instead of throwing when a file cannot be
                        // removed. That result is logged, and one failure does not stop the other
                        // deletions.
                        boolean deleted = (new File(imageFilePath)).delete();
                        debugOut("Deleted image file: \"" + imageFilePath + "\": "
                                + deleted);
                    }
                    catch (Exception ex) {
                        debugOut("Deleted image file: \"" + imageFilePath
                                + "\": exc: "
                                + InsightUtilities.getStackTrace(ex));
                    }
                }
            }

            // All files are removed before any database row. If a later statement throws, the
            // remaining deletes are skipped and the earlier ones are not undone.
            conn.setQuery("DELETE FROM CCMediaBatchElements " +
                    "WHERE DestMediaID = " + imageRecord.getImageID());
            debugOut("Delete from CCMediaBatchElements query:\n" +
                    conn.getQuery());
            conn.runQuery();
            conn.close();

            conn.setQuery("DELETE FROM IRImageFiles " +
                    "WHERE ImageID = " + imageRecord.getImageID());
            debugOut("Delete from IRImageFiles query:\n" + conn.getQuery());
            conn.runQuery();
            conn.close();

            conn.setQuery("DELETE FROM IRObjectImageMap " +
                    "WHERE ImageID = " + imageRecord.getImageID());
            debugOut("Delete from IRObjectImageMap query:\n" + conn.getQuery());
            conn.runQuery();
            conn.close();

            boolean isMedeCompliant = ((CollectionServer) server).isMedeEnabled()
                    &&
                    ((CollectionServer) server).getCollectionServerInscribeCompliant();

            // When compliant, every entity-media row for this media ID is removed, whatever the
            // entity type.
            if (isMedeCompliant) {
                int objectEntityTypeID = getPreferredEntityTypeID();

                // remove all entity-to-media mappings regardless of entity type
                conn.setQuery("DELETE FROM IREntityMediaMap " +
                        "WHERE MediaID = " + imageRecord.getImageID());
                debugOut("Delete from IREntityMediaMap query:\n" +
                        conn.getQuery());
                conn.runQuery();
                conn.close();

            }

            // The group mapping is deleted last. A failure in any earlier statement leaves the
            // image still listed in its groups.
            conn.setQuery("DELETE FROM IRGroupImageMap " +
                    "WHERE ImageID = " + imageRecord.getImageID());
            debugOut("Delete from IRGroupImageMap query:\n" + conn.getQuery());
            conn.runQuery();
            conn.close();
        }
        catch (Exception ex) {
            debugOut("Exception in removeImageRecord():\n"
                    + InsightUtilities.getStackTrace(ex));
        }

        conn.close();
    }

    public void setGenerateDocumentFlag(Object[] ids) {
        // The ID array is passed unchanged to the task indexer handler. resetGenerateDocumentFlag
        // below takes no IDs.
        taskIndexerHandler.setGenerateDocumentFlag(ids);
    }

    public void resetGenerateDocumentFlag() {
        taskIndexerHandler.resetGenerateDocumentFlag();
    }

    // record counts of a query, optionally counting distinct rows
    public int getRecordCount(DatabaseConnector conn, String query) {
        // Uses plain, non-distinct counting. Callers whose query selects DISTINCT rows need the
        // four-argument form.
        return getRecordCount(conn, query, false, false);
    }

    /**
     * Wraps the query in a count query whose result column is ValueCount and reads it from the
     * first row. A null connection or any exception gives 0. The connection is closed afterwards,
     * but callers reuse the same connector for their own query next.
     */
    public int getRecordCount(DatabaseConnector conn, String query,
            boolean isDistinct, boolean isIndividualDistinct) {
        int recordCount = 0;
        if (conn != null) {
            try {
                String countQuery = SqlQueryGenerator.getCountQuery(query,
                        "ValueCount", isDistinct, isIndividualDistinct);
                conn.setQuery(countQuery);
                conn.runQuery();
                recordCount = conn.getIntegerField("ValueCount");
            }
            catch (Exception ex) {
                recordCount = 0;
                debugOut("Exception getting record count:\n"
                        + InsightUtilities.getStackTrace(ex));
            }
            conn.close();
        }
        return recordCount;
    }

    /**
     * Debug output prefixed with the component code.
     */
    protected void debugOut(String str, int level) {
        // The level is passed to Debug.debugOut unchanged.
        Debug.debugOut(COMPONENT_CODE + ": " + str, level);
    }

    protected void debugOut(String str) {
        // Messages without a level use 3, the same level as the ID allocation queries above.
        Debug.debugOut(COMPONENT_CODE + ": " + str, 3);
    }
}
