package com.talrabex.insight.admin.lunaserver;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.RecordCommitFailedException;
import com.talrabex.insight.admin.RecordDeleteFailedException;
import com.talrabex.insight.admin.lunaserver.applicationconfiguration.LunaServerApplicationConfiguration;
import com.talrabex.insight.admin.lunaserver.applicationconfiguration.LunaServerApplicationConfigurationRecordHandler;
import com.talrabex.insight.admin.lunaserver.credential.LunaServerCredential;
import com.talrabex.insight.admin.lunaserver.credential.LunaServerCredentialRecordHandler;
import com.talrabex.insight.admin.lunaserver.extendedcollectionproperties.LunaServerExtendedCollectionProperties;
import com.talrabex.insight.admin.lunaserver.extendedcollectionproperties.LunaServerExtendedCollectionPropertiesRecordHandler;
import com.talrabex.insight.admin.lunaserver.fieldstd.LunaServerFieldStandardsManager;
import com.talrabex.insight.admin.lunaserver.fieldstd.LunaServerMediaFieldsRecordHandler;
import com.talrabex.insight.admin.lunaserver.ipranges.LunaServerIPRanges;
import com.talrabex.insight.admin.lunaserver.ipranges.LunaServerIPRangesRecordHandler;
import com.talrabex.insight.admin.lunaserver.maintenance.LunaServerMaintenanceRecordHandler;
import com.talrabex.insight.admin.lunaserver.mediacollection.LunaServerCredentialCollectionMap;
import com.talrabex.insight.admin.lunaserver.mediacollection.LunaServerCredentialCollectionMapRecordHandler;
import com.talrabex.insight.admin.lunaserver.mediacollection.LunaServerMediaCollection;
import com.talrabex.insight.admin.lunaserver.mediacollection.LunaServerMediaCollectionRecordHandler;
import com.talrabex.insight.admin.lunaserver.mediagroup.LunaServerMediaGroup;
import com.talrabex.insight.admin.lunaserver.mediagroup.LunaServerMediaGroupRecordHandler;
import com.talrabex.insight.admin.lunaserver.presentation.LunaServerPresentation;
import com.talrabex.insight.admin.lunaserver.presentation.LunaServerPresentationRecordHandler;
import com.talrabex.insight.admin.lunaserver.sharedmediacollection.LunaServerSharedMediaCollection;
import com.talrabex.insight.admin.lunaserver.sharedmediacollection.LunaServerSharedMediaCollectionRecordHandler;
import com.talrabex.insight.admin.lunaserver.user.LunaServerUser;
import com.talrabex.insight.admin.lunaserver.user.LunaServerUserRecordHandler;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.backend.DatabaseConnectorGenerator;

import java.util.Properties;
import java.util.Vector;

/**
 * Connector for an administered LunaServer database that sends each record type to its own record
 * handler and falls back to the base connector for any other type.
 */
public class LunaServerConnector extends AdministeredServerConnector
{
    /**
     * Table names used by the record handlers for the administered server's database.
     */
    public static final String US_TABLE_APPLICATION_CONFIGURATIONS = "APPLICATIONCONFIGURATION";
    public static final String US_TABLE_MEDIA_COLLECTIONS = "MEDIACOLLECTIONS";
    public static final String US_TABLE_SHARED_MEDIA_COLLECTIONS = "SHAREDMEDIACOLLECTIONS";
    public static final String US_TABLE_CREDENTIALS = "CREDENTIALS";
    public static final String US_TABLE_CREDENTIAL_COLLECTION_MAP = "CREDENTIALCOLLECTIONMAP";
    public static final String US_TABLE_IPRANGES = "IPRANGES";
    public static final String US_TABLE_USERS = "USERS";
    public static final String US_TABLE_MEDIA_GROUPS = "MEDIAGROUPS";
    public static final String US_TABLE_PRESENTATIONS = "PRESENTATIONS";
    public static final String US_TABLE_EXTENDED_COLLECTION_PROPERTIES = "EXTENDEDCOLLECTIONPROPERTIES";
    public static final String US_TABLE_MEDIA_FIELDS = "MEDIAFIELDS";
    public static final String US_TABLE_MEDIA_FIELD_RELATIONS = "MEDIAFIELDRELATIONS";
    public static final String US_TABLE_MEDIA_FIELD_STANDARDS = "MEDIAFIELDSTANDARDS";
    public static final String US_TABLE_MEDIA_STANDARD_FIELDS = "MEDIASTANDARDFIELDS";

    /**
     * One handler per record family, each created in the constructor with this connector.
     */
    protected LunaServerApplicationConfigurationRecordHandler lunaServerApplicationConfigurationHandler = null;
    protected LunaServerMediaCollectionRecordHandler lunaServerMediaCollectionHandler = null;
    protected LunaServerSharedMediaCollectionRecordHandler lunaServerSharedMediaCollectionHandler = null;
    protected LunaServerUserRecordHandler lunaServerUserHandler = null;
    protected LunaServerCredentialRecordHandler lunaServerCredentialHandler = null;
    protected LunaServerCredentialCollectionMapRecordHandler lunaServerCredentialCollectionMapHandler = null;
    protected LunaServerIPRangesRecordHandler lunaServerIpRangeHandler = null;
    protected LunaServerMaintenanceRecordHandler lunaServerMaintenanceHandler = null;
    protected LunaServerMediaGroupRecordHandler lunaServerMediaGroupHandler = null;
    protected LunaServerPresentationRecordHandler lunaServerPresentationHandler = null;
    protected LunaServerExtendedCollectionPropertiesRecordHandler lunaServerExtendedCollectionPropertiesHandler = null;
    protected LunaServerMediaFieldsRecordHandler lunaServerMediaFieldsHandler = null;

    /**
     * Creates a LunaServerConnector with the given LunaServer and database properties.
     *
     * @param server the LunaServer.
     * @param props the database properties.
     */
    public LunaServerConnector(LunaServer server, Properties props)
    {
        COMPONENT_CODE = "LunaServerConnector";
        this.server = server;
        // The generator and connect string are set before the handlers are built, because every
        // handler is given this connector and works through it.
        dbConnectorGenerator = DatabaseConnectorGenerator.getCustomGenerator(props);
        // The property key comes from the server, so each administered server can name its own
        // connect string in the same properties.
        setConnectString(props.getProperty(server.getConnectStringKey()));

        // This check runs before the useDistinctKeyword check, so when that flag is false the
        // empty keyword wins even in MS Access mode.
        if (msAccessMode)
        {
            distinctKeyword = "DISTINCTROW";
        }

        // Clearing the keyword leaves queries that use it with no DISTINCT word at all.
        if (useDistinctKeyword == false)
        {
            distinctKeyword = "";
        }

        // Every handler is created here and no field is reassigned later, so the handler fields
        // are non-null once the constructor has finished.
        lunaServerApplicationConfigurationHandler = new LunaServerApplicationConfigurationRecordHandler(this);
        lunaServerMediaCollectionHandler = new LunaServerMediaCollectionRecordHandler(this);
        lunaServerSharedMediaCollectionHandler = new LunaServerSharedMediaCollectionRecordHandler(this);
        lunaServerUserHandler = new LunaServerUserRecordHandler(this);
        lunaServerCredentialHandler = new LunaServerCredentialRecordHandler(this);
        lunaServerCredentialCollectionMapHandler = new LunaServerCredentialCollectionMapRecordHandler(this);
        lunaServerIpRangeHandler = new LunaServerIPRangesRecordHandler(this);
        lunaServerMaintenanceHandler = new LunaServerMaintenanceRecordHandler(this);
        lunaServerMediaGroupHandler = new LunaServerMediaGroupRecordHandler(this);
        lunaServerPresentationHandler = new LunaServerPresentationRecordHandler(this);
        lunaServerExtendedCollectionPropertiesHandler = new LunaServerExtendedCollectionPropertiesRecordHandler(this);
        lunaServerMediaFieldsHandler = new LunaServerMediaFieldsRecordHandler(this);
    }

    /**
     * Commits a record of some sort to the database.
     *
     * @param newRecord the record.
     * @throws RecordCommitFailedException if an error occurred as the record
     * was committed to the database.
     */
    public void commitRecord(DatabaseRecord newRecord)
            throws RecordCommitFailedException
    {
        // A null record is ignored without an exception, so callers get no signal that nothing was
        // saved.
        if (newRecord != null)
        {
            // Type checks are tried in this order and the first match wins, so a record type that
            // extends another listed type must be tested before its parent or it goes to the
            // parent's handler.
            if ((newRecord instanceof LunaServerApplicationConfiguration))
            {
                lunaServerApplicationConfigurationHandler.commitRecord(newRecord);
            }
            else if ((newRecord instanceof LunaServerMediaCollection))
            {
                lunaServerMediaCollectionHandler.commitRecord(newRecord);
            }
            else if ((newRecord instanceof LunaServerSharedMediaCollection))
            {
                lunaServerSharedMediaCollectionHandler.commitRecord(newRecord);
            }
            else if ((newRecord instanceof LunaServerUser))
            {
                // Users, media groups and presentations are saved through updateRecord instead of
                // commitRecord, so the handler decides whether to insert or update.
                lunaServerUserHandler.updateRecord(newRecord);
            }
            else if ((newRecord instanceof LunaServerMediaGroup))
            {
                lunaServerMediaGroupHandler.updateRecord(newRecord);
            }
            else if ((newRecord instanceof LunaServerPresentation))
            {
                lunaServerPresentationHandler.updateRecord(newRecord);
            }
            else if ((newRecord instanceof LunaServerCredential))
            {
                lunaServerCredentialHandler.commitRecord(newRecord);
            }
            else if ((newRecord instanceof LunaServerCredentialCollectionMap))
            {
                lunaServerCredentialCollectionMapHandler.commitRecord(newRecord);
            }
            else if ((newRecord instanceof LunaServerExtendedCollectionProperties))
            {
                lunaServerExtendedCollectionPropertiesHandler.commitRecord(newRecord);
            }
            else if ((newRecord instanceof LunaServerIPRanges))
            {
                lunaServerIpRangeHandler.commitRecord(newRecord);
            }
            else
            {
                // Any record type not listed above falls through to the superclass, so a new
                // record type needs a branch here only when it has its own handler.
                super.commitRecord(newRecord);
            }
        }
    }

    /**
     * Deletes a record of some sort from the database.
     *
     * @param record the record.
     * @throws RecordDeleteFailedException if an error occurred as the record
     * was deleted from the database.
     */
    public void deleteRecord(DatabaseRecord record)
            throws RecordDeleteFailedException
    {
        // A null record is ignored without an exception, so the delete quietly does nothing.
        if (record != null)
        {
            // Media groups and presentations have no branch here, so deleting one falls through to
            // the superclass delete.
            if ((record instanceof LunaServerApplicationConfiguration))
            {
                lunaServerApplicationConfigurationHandler.deleteRecord(record);
            }
            else if ((record instanceof LunaServerMediaCollection))
            {
                lunaServerMediaCollectionHandler.deleteRecord(record);
            }
            else if ((record instanceof LunaServerSharedMediaCollection))
            {
                lunaServerSharedMediaCollectionHandler.deleteRecord(record);
            }
            else if ((record instanceof LunaServerUser))
            {
                lunaServerUserHandler.deleteRecord(record);
            }
            else if ((record instanceof LunaServerCredential))
            {
                lunaServerCredentialHandler.deleteRecord(record);
            }
            else if ((record instanceof LunaServerCredentialCollectionMap))
            {
                lunaServerCredentialCollectionMapHandler.deleteRecord(record);
            }
            else if ((record instanceof LunaServerExtendedCollectionProperties))
            {
                lunaServerExtendedCollectionPropertiesHandler.deleteRecord(record);
            }
            else if ((record instanceof LunaServerIPRanges))
            {
                lunaServerIpRangeHandler.deleteRecord(record);
            }
            else
            {
                // Record types not matched above, including media groups and presentations, are
                // deleted by the superclass.
                super.deleteRecord(record);
            }
        }
    }

    /**
     * Gets all application configuration records from the database.
     *
     * @return the records.
     */
    public Vector getApplicationConfigurationRecords()
    {
        // Reading is passed straight to the handler, so the vector's contents and order are
        // whatever the handler returns.
        return lunaServerApplicationConfigurationHandler.getRecords();
    }

    /**
     * Gets the next valid application configuration ID.
     *
     * @return the ID.
     */
    public int getNextValidApplicationConfigurationID()
    {
        // The handler works out this ID, so its uniqueness lasts only until another record with
        // that ID is committed.
        return lunaServerApplicationConfigurationHandler.getNextValidID();
    }

    /**
     * Gets all the media collection records from the database.
     *
     * @return the records.
     */
    public Vector getMediaCollectionRecords()
    {
        return lunaServerMediaCollectionHandler.getRecords();
    }

    /**
     * Gets all the shared media collection records from the database.
     *
     * @return the records.
     */
    public Vector getSharedMediaCollectionRecords()
    {
        return lunaServerSharedMediaCollectionHandler.getRecords();
    }

    /**
     * Gets the next valid media collection ID.
     *
     * @return the ID.
     */
    public int getNextValidCollectionID()
    {
        return lunaServerMediaCollectionHandler.getNextValidID();
    }

    /**
     * Gets all the user records from the database.
     *
     * @return the records.
     */
    public Vector getUserRecords()
    {
        return lunaServerUserHandler.getRecords();
    }

    /**
     * Gets the next valid user ID.
     *
     * @return the ID.
     */
    public int getNextValidUserID()
    {
        return lunaServerUserHandler.getNextValidID();
    }

    /**
     * Gets all the credential records from the database.
     *
     * @return the credential records.
     */
    public Vector getCredentialRecords()
    {
        return lunaServerCredentialHandler.getRecords();
    }

    /**
     * Returns all of the media group records.
     *
     * @return the media group records.
     */
    public Vector getMediaGroupRecords()
    {
        return lunaServerMediaGroupHandler.getRecords();
    }

    /**
     * Returns all of the presentation records.
     *
     * @return the presentation records.
     */
    public Vector getPresentationRecords()
    {
        return lunaServerPresentationHandler.getRecords();
    }

    /**
     * Returns all of the extended collection properties records.
     *
     * @return the extended collection properties records.
     */
    public Vector getExtendedCollectionPropertiesRecords()
    {
        return lunaServerExtendedCollectionPropertiesHandler.getRecords();
    }

    /**
     * Gets the next valid credential ID.
     *
     * @return the ID.
     */
    public int getNextValidCredentialID()
    {
        return lunaServerCredentialHandler.getNextValidID();
    }

    /**
     * Gets all the credential-collection map records from the database.
     *
     * @return the records.
     */
    public Vector getCredentialCollectionMapRecords()
    {
        return lunaServerCredentialCollectionMapHandler.getRecords();
    }

    /**
     * Gets all the IP range records from the database.
     *
     * @return the records.
     */
    public Vector getIpRangeRecords()
    {
        return lunaServerIpRangeHandler.getRecords();
    }

    /**
     * Returns all of the media field records.
     *
     * @return the media field records.
     */
    public Vector getMediaFieldRecords()
    {
        return lunaServerMediaFieldsHandler.getRecords();
    }

    /**
     * Returns the media field records selected by the given field IDs.
     *
     * @param fieldIDs the field IDs.
     * @return the matching media field records.
     */
    public Vector getMediaFieldRecords(String fieldIDs)
    {
        // The field ID string is passed to the handler unchanged, so its format is whatever that
        // handler expects.
        return lunaServerMediaFieldsHandler.getRecords(fieldIDs);
    }

    /**
     * Returns the field standards manager which handles all of the metadata field, standard and standard mapping data.
     *
     * @return the field standards manager.
     */
    public LunaServerFieldStandardsManager getFieldStandardsManager()
    {
        // The manager comes from the media fields handler, so changes made to it are stored only
        // when passed back to saveStandardFieldMappings.
        return lunaServerMediaFieldsHandler.getFieldStandardsManager();
    }

    /**
     * Save all of the updated mappings in the given LunaServerFieldStandardsManager.
     *
     * @param fieldStandardsManager the field standards manager whose updated mappings need to be saved.
     * @return true if the mappings were saved, false otherwise.
     */
    public boolean saveStandardFieldMappings(LunaServerFieldStandardsManager fieldStandardsManager)
    {
        // The result from the handler is returned as given, with false meaning the mappings were
        // not saved.
        return lunaServerMediaFieldsHandler.saveStandardFieldMappings(fieldStandardsManager);
    }

    /**
     * Gets the next valid IP range ID.
     *
     * @return the ID.
     */
    public int getNextValidIpRangeID()
    {
        return lunaServerIpRangeHandler.getNextValidID();
    }

    /**
     * Returns the maintenance guid for the administered luna server.
     *
     * @return the maintenance guid for the administered luna server.
     */
    public String getMaintenanceGuid()
    {
        // The maintenance values are read by attribute name, so these names must match the names
        // the maintenance handler stores.
        return lunaServerMaintenanceHandler.getAttributeValue("maintenanceGuid");
    }

    /**
     * Returns the address for the administered luna server.
     *
     * @return the address for the administered luna server.
     */
    public String getLunaServerAddress()
    {
        return lunaServerMaintenanceHandler.getAttributeValue("lunaServerAddress");
    }

    /**
     * Returns the port for the administered luna server.
     *
     * @return the port for the administered luna server.
     */
    public String getLunaServerPort()
    {
        // The port is returned as a string, so callers must parse it themselves.
        return lunaServerMaintenanceHandler.getAttributeValue("lunaServerPort");
    }

    /**
     * Every message is prefixed with the component code so that log lines from this connector can
     * be told apart.
     */
    protected void debugOut(String s, int level)
    {
        Debug.debugOut(COMPONENT_CODE + ": " + s, level);
    }

    /**
     * Messages without a level are logged at level 3.
     */
    protected void debugOut(String s)
    {
        Debug.debugOut(COMPONENT_CODE + ": " + s, Debug.HIGH);
    }
}
