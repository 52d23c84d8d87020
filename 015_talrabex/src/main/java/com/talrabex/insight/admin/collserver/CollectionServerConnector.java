/*
 * Gives the administration tool its database access for one collection server. The constructor
 * builds one record handler per record kind. commitRecord and deleteRecord send each record to the
 * handler that matches its runtime type, and hand anything unmatched to the superclass. Most
 * lookup methods forward straight to those handlers. The rest build SQL through a query generator
 * and a DatabaseConnector to allocate batch and media IDs, list users, fields, collections and
 * catalog templates, and load, save or remove object-media mappings and media records. Nearly
 * every database method catches its exceptions, logs them through debugOut and returns a fallback
 * (an empty or partial list, zero, an empty string or false) instead of throwing.
 */
package com.talrabex.insight.admin.collserver;

import com.talrabex.insight.admin.AdminAccount;
import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.ProgressListener;
import com.talrabex.insight.admin.RecordCommitFailedException;
import com.talrabex.insight.admin.RecordDeleteFailedException;
import com.talrabex.insight.admin.catalog.CatalogTemplate;
import com.talrabex.insight.admin.collserver.collection.Collection;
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
import com.talrabex.insight.admin.collserver.usergroup.PersonalCollectionServerUserGroup;
import com.talrabex.insight.admin.collserver.vocab.CsVocabValue;
import com.talrabex.insight.admin.collserver.vocab.CsVocabValueRecordHandler;
import com.talrabex.insight.admin.manytomanymap.MapRecord;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.FieldValue;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.DatabaseConnectorGenerator;
import com.talrabex.insight.server.backend.JdbcConnectorError;
import com.talrabex.insight.server.backend.SqlBatchController;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.backend.TrinityConnector;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * This class is the data manipulation source for the Collection Server
 * specific interactions with the server database.  Generic (Site-related)
 * interactions are handled by the super class.
 */
public class CollectionServerConnector
    extends AdministeredServerConnector
    implements CollectionServerTableNames
{
	/**
	 * Entity type ID used in entity-media mappings when the preferred type is not looked up.
	 * getPreferredEntityTypeID also returns it when its lookup throws. The field is static and not
	 * final, so a change made through any connector is seen by all of them.
	 */
	public static int DEFAULT_OBJ_ENTITY_TYPE_ID = 1;

	/**
	 * Each handler field below is assigned exactly once, in the constructor, with this connector
	 * as its owner. It is null only while the constructor runs. The dispatch and lookup methods
	 * rely on every one of them being set.
	 */
	public CollectionServerConfigurationRecordHandler configurationHandler = null;

	public CollectionServerProfileRecordHandler profileHandler = null;

	public CsFieldStandardRecordHandler fieldStandardHandler = null;

	/**
	 * The shared instance is built without a field standard; it is used by commitRecord and
	 * deleteRecord and returned by getFieldStandardFieldHandler. Lookups scoped to a standard
	 * build their own handler instead of using this one.
	 */
	public CsFieldStandardFieldRecordHandler fieldStandardFieldHandler = null;

	public CollectionServerConnectionPoolRecordHandler connectionPoolHandler = null;

	public CollectionServerUserGroupRecordHandler userGroupHandler = null;

	public CollectionServerFieldRecordHandler fieldHandler = null;

	public CollectionServerFieldGroupRecordHandler fieldGroupHandler = null;

	public CsMediaGroupRecordHandler mediaGroupHandler = null;

	public CsMediaFileRecordHandler mediaFileHandler = null;

	public CsVocabValueRecordHandler vocabValueHandler = null;

	/**
	 * commitRecord and deleteRecord never route to this handler. It is used only to list MPDs to
	 * index and to set or reset the generate-document flag.
	 */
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

	/**
	 * Handles CcMediaBatch records: commit and delete through the dispatchers, plus batch listing,
	 * profile references and publishing.
	 */
	public CcMediaBatchRecordHandler mediaBatchRh = null;

	public CcMediaBatchElementRecordHandler mediaBatchElementRh = null;

	public CcTaskRecordHandler taskRecordHandler = null;

	public CcTaskItemRecordHandler taskItemRecordHandler = null;

	/**
	 * commitRecord routes CsMeasurementToolSettings here, but deleteRecord has no branch for that
	 * type, so a delete of one falls through to the superclass.
	 */
	public CsMeasurementToolSettingsRecordHandler measurementToolSettingsHandler = null;

	/**
	 * Same split as the measurement settings handler: commitRecord routes CsMaxIDs here, while
	 * deleteRecord passes it to the superclass. The ID counters in IRMAXIDS are also read and
	 * written directly by getNextMediaBatchID, getNextMediaID and getNextAvailableMediaID.
	 */
	public CsMaxIDsRecordHandler maxIDsHandler = null;

	public CcMedeEntityFieldRecordHandler entityFieldHandler = null;

	/**
	 * Approval levels are committed through this handler, but deleteRecord does not route them
	 * here.
	 */
	public CcMedeApprovalLevelsRecordHandler medeApprovalLevelsHandler = null;

	public CcMedeEntityTypeRecordHandler medeEntityTypeHandler = null;

	public CcMedeEntityRelationshipRecordHandler medeEntityRelationshipHandler = null;

	public CollectionServerConnector(CollectionServer server, Properties connProps)
	{
		// Set first so every debugOut call, including any made while the handlers below are built,
		// carries this component's prefix.
		COMPONENT_CODE = "CollectionServerConnector";
    	this.server = server;
    	// The connector generator comes from the same properties as the connect string, so both
    	// describe one database.
    	dbConnectorGenerator = DatabaseConnectorGenerator.getCustomGenerator(connProps);

	    // The server supplies the property key, so each server reads its own connect string from a
	    // shared Properties object.
	    setConnectString(connProps.getProperty(server.getConnectStringKey()));

	    // In MS Access mode, DISTINCTROW replaces the inherited distinct keyword.
	    if (msAccessMode)
	    	distinctKeyword = "DISTINCTROW";

	    // Runs after the Access check, so turning off useDistinctKeyword clears even the
	    // DISTINCTROW choice and leaves an empty keyword. Methods that need DISTINCT regardless
	    // call setDistinctKeyword("DISTINCT") on their own query generator.
	    if (!useDistinctKeyword)
	    	distinctKeyword = "";

		//instantiate the record handlers
		configurationHandler = new CollectionServerConfigurationRecordHandler(this);
		// The handlers are built after the server, connector generator, connect string and
		// distinct keyword are set, so any of those a handler reads from the connector during its
		// own construction already has its value.
		profileHandler = new CollectionServerProfileRecordHandler(this);
		fieldStandardHandler = new CsFieldStandardRecordHandler(this);
		fieldStandardFieldHandler = new CsFieldStandardFieldRecordHandler(this);
		connectionPoolHandler = new CollectionServerConnectionPoolRecordHandler(this);
		userGroupHandler = new CollectionServerUserGroupRecordHandler(this);
		fieldHandler = new CollectionServerFieldRecordHandler(this);
		fieldGroupHandler = new CollectionServerFieldGroupRecordHandler(this);
		mediaGroupHandler = new CsMediaGroupRecordHandler(this);
		mediaFileHandler = new CsMediaFileRecordHandler(this);
		vocabValueHandler = new CsVocabValueRecordHandler(this);
		taskIndexerHandler = new CsTasksIndexerRecordHandler(this);
		lpsDataHandler = new CcLpsDataRecordHandler(this);
		spsDataHandler = new CcSpsDataRecordHandler(this);
		mpdHandler = new CsMpdRecordHandler(this);
  		mpdtHandler = new CsMpdtRecordHandler(this);
  		tableRecordHandler = new CcTableRecordHandler(this);
  		joinRecordHandler = new CcJoinRecordHandler(this);
  		stopWordRecordHandler = new CcStopWordRecordHandler(this);
  		resolutionRecordHandler = new CcBatchProfileResolutionRecordHandler(this);
  		batchProfileRecordHandler = new CcBatchProfileRecordHandler(this);
		mediaBatchRh = new CcMediaBatchRecordHandler(this);
		mediaBatchElementRh = new CcMediaBatchElementRecordHandler(this);
		taskRecordHandler = new CcTaskRecordHandler(this);
		taskItemRecordHandler = new CcTaskItemRecordHandler(this);
		entityFieldHandler = new CcMedeEntityFieldRecordHandler(this);
		measurementToolSettingsHandler = new CsMeasurementToolSettingsRecordHandler(this);
		maxIDsHandler = new CsMaxIDsRecordHandler(this);
		medeApprovalLevelsHandler = new CcMedeApprovalLevelsRecordHandler(this);
		medeEntityTypeHandler = new CcMedeEntityTypeRecordHandler(this);
		medeEntityRelationshipHandler = new CcMedeEntityRelationshipRecordHandler(this);
	}

//public methods/////////////////////////////////////////////////////////////////

	/**
	 * Handles the commiting of records into the database.
	 * @param obj The record to be exported to the db.
	 */
	public void commitRecord(DatabaseRecord obj)
		throws RecordCommitFailedException
	{
		// A null record is ignored without error and nothing is committed.
		if (obj != null)
		{
			// Runs the first instanceof branch that matches, so if any of these types extends
			// another, the subtype branch must stay above its supertype. Visual and browser
			// attribute objects are not stored alone: the configuration that owns them is
			// committed in their place. User groups and personal user groups share one handler.
			// Anything that matches no branch, CcTaskItem included, goes to super.commitRecord.
			if (obj instanceof CollectionServerConfiguration)
				configurationHandler.commitRecord(obj);
			else if (obj instanceof CollectionServerConfigurationVisualAttributes)
			{
				//VisCfg is part of a configuration, so the owning
				//CollectionServerConfiguration is committed.
				configurationHandler.commitRecord(
					((CollectionServerConfigurationVisualAttributes)obj).collectionServerConfiguration);
			}
			else if (obj instanceof CollectionServerConfigurationBrowserAttributes)
			{
				//BrowsCfg is part of a configuration, so the owning
				//CollectionServerConfiguration is committed.
				configurationHandler.commitRecord(
					((CollectionServerConfigurationBrowserAttributes)obj).collectionServerConfiguration);
			}
			else if (obj instanceof CollectionServerProfile)
				profileHandler.commitRecord(obj);
			else if (obj instanceof CsFieldStandard)
				fieldStandardHandler.commitRecord(obj);
			else if (obj instanceof CsFieldStandardField)
				fieldStandardFieldHandler.commitRecord(obj);
			else if (obj instanceof CollectionServerConnectionPool)
				connectionPoolHandler.commitRecord(obj);
			else if ((obj instanceof CollectionServerUserGroup) ||
					(obj instanceof PersonalCollectionServerUserGroup))
				userGroupHandler.commitRecord(obj);
			else if (obj instanceof CollectionServerField)
				fieldHandler.commitRecord(obj);
			else if (obj instanceof CollectionServerFieldGroup)
				fieldGroupHandler.commitRecord(obj);
			else if (obj instanceof CsMediaGroup)
				mediaGroupHandler.commitRecord(obj);
			else if (obj instanceof CsMediaFile)
				mediaFileHandler.commitRecord(obj);
			else if (obj instanceof CsVocabValue)
				vocabValueHandler.commitRecord(obj);
			else if (obj instanceof CcLpsData)
				lpsDataHandler.commitRecord(obj);
			else if (obj instanceof CcSpsData)
				spsDataHandler.commitRecord(obj);
			else if (obj instanceof CcTableRecord)
				tableRecordHandler.commitRecord(obj);
			else if (obj instanceof CcJoinRecord)
				joinRecordHandler.commitRecord(obj);
			else if (obj instanceof CcStopWord)
				stopWordRecordHandler.commitRecord(obj);
			else if (obj instanceof CcMediaBatch)
				mediaBatchRh.commitRecord(obj);
			else if (obj instanceof CcMediaBatchElement)
				mediaBatchElementRh.commitRecord(obj);
			else if (obj instanceof CcBatchProfileResolution)
				resolutionRecordHandler.commitRecord(obj);
			else if (obj instanceof CcBatchProfile)
				batchProfileRecordHandler.commitRecord(obj);
			else if (obj instanceof CcTaskRecord)
				taskRecordHandler.commitRecord(obj);
			else if (obj instanceof CsMpd)
				mpdHandler.commitRecord(obj);
			else if (obj instanceof CsMpdTemplate)
				mpdtHandler.commitRecord(obj);
			else if (obj instanceof CcMedeEntityField)
				entityFieldHandler.commitRecord(obj);
			else if (obj instanceof CsMeasurementToolSettings)
				measurementToolSettingsHandler.commitRecord(obj);
			else if (obj instanceof CsMaxIDs)
				maxIDsHandler.commitRecord(obj);
			else if (obj instanceof CcMedeApprovalLevels)
				medeApprovalLevelsHandler.commitRecord(obj);
			else if (obj instanceof CcMedeEntityType)
				medeEntityTypeHandler.commitRecord(obj);
			else if (obj instanceof CcMedeEntityRelationship)
				medeEntityRelationshipHandler.commitRecord(obj);
			else
				super.commitRecord(obj);
		}
	}


	//============================================================
	// deleteRecord
	//============================================================

	public void deleteRecord(DatabaseRecord obj)
		throws RecordDeleteFailedException
	{
		// A null record is ignored without error and nothing is deleted.
		if (obj != null)
		{
			// Uses the same first-match dispatch as commitRecord but covers fewer types. Visual
			// and browser attributes, MPD templates, measurement tool settings, max-ID rows and
			// approval levels have no branch here and reach super.deleteRecord. CcMedeEntityType
			// is tested before CcMedeEntityField here, the reverse of commitRecord; that order
			// matters only if one type extends the other.
			if (obj instanceof CollectionServerConfiguration)
				configurationHandler.deleteRecord(obj);
			else if (obj instanceof CollectionServerProfile)
				profileHandler.deleteRecord(obj);
			else if (obj instanceof CsFieldStandard)
				fieldStandardHandler.deleteRecord(obj);
			else if (obj instanceof CsFieldStandardField)
				fieldStandardFieldHandler.deleteRecord(obj);
			else if (obj instanceof CollectionServerConnectionPool)
				connectionPoolHandler.deleteRecord(obj);
			else if ((obj instanceof CollectionServerUserGroup) ||
					(obj instanceof PersonalCollectionServerUserGroup))
				userGroupHandler.deleteRecord(obj);
			else if (obj instanceof CollectionServerField)
				fieldHandler.deleteRecord(obj);
			else if (obj instanceof CollectionServerFieldGroup)
				fieldGroupHandler.deleteRecord(obj);
			else if (obj instanceof CsMediaGroup)
				mediaGroupHandler.deleteRecord(obj);
			else if (obj instanceof CsMediaFile)
				mediaFileHandler.deleteRecord(obj);
			else if (obj instanceof CsVocabValue)
				vocabValueHandler.deleteRecord(obj);
			else if (obj instanceof CcLpsData)
				lpsDataHandler.deleteRecord(obj);
			else if (obj instanceof CcSpsData)
				spsDataHandler.deleteRecord(obj);
			else if (obj instanceof CcTableRecord)
				tableRecordHandler.deleteRecord(obj);
			else if (obj instanceof CcJoinRecord)
				joinRecordHandler.deleteRecord(obj);
			else if (obj instanceof CcStopWord)
				stopWordRecordHandler.deleteRecord(obj);
			else if (obj instanceof CcMediaBatch)
				mediaBatchRh.deleteRecord(obj);
			else if (obj instanceof CcMediaBatchElement)
				mediaBatchElementRh.deleteRecord(obj);
			else if (obj instanceof CcBatchProfileResolution)
				resolutionRecordHandler.deleteRecord(obj);
			else if (obj instanceof CcBatchProfile)
				batchProfileRecordHandler.deleteRecord(obj);
			else if (obj instanceof CcTaskRecord)
				taskRecordHandler.deleteRecord(obj);
			else if (obj instanceof CsMpd)
				mpdHandler.deleteRecord(obj);
			else if (obj instanceof CcMedeEntityType)
				medeEntityTypeHandler.deleteRecord(obj);
			else if (obj instanceof CcMedeEntityField)
				entityFieldHandler.deleteRecord(obj);
			else if (obj instanceof CcMedeEntityRelationship)
				medeEntityRelationshipHandler.deleteRecord(obj);
			else
				super.deleteRecord(obj);
		}
	}

//lookups/////////////////////////////////////////////////////////////////////////

	//============================================================
	// getConfigurationRecords
	//============================================================

	public Vector getConfigurationRecords(Integer collectionID, boolean refresh)
	{
	  	// The refresh flag goes straight to the handler, which decides whether to reload
	  	// configurations for the collection or return what it already has.
	  	return configurationHandler.getRecords(collectionID, refresh);
	}

	//============================================================
	// getProfileRecords
	//============================================================

	public Vector getProfileRecords()
	{
	  	// Returns every profile the handler yields, with no entry-point filter.
	  	return profileHandler.getRecords();
	}

	//============================================================
	// getProfileRecords
	//============================================================

	public Vector getProfileRecords(int mediaEntryPointID)
	{
	  	// Profiles limited to one media entry point; getMedeProfileRecords calls the handler's
	  	// two-argument form with true instead.
	  	return profileHandler.getRecords(mediaEntryPointID);
	}


	//============================================================
	// getSupportsMpd
	//============================================================

	public boolean getSupportsMpd()
	{
		// The answer comes from the profile handler, so MPD support is decided by profile data,
		// not by anything stored on this connector.
		return profileHandler.getSupportsMpd();
	}


	//============================================================
	// getNextValidProfileID
	//============================================================

	public int getNextValidProfileID()
	{
	  	// ID allocation is the handler's job; this method adds nothing, so two callers that ask
	  	// before either commits may be given the same value if the handler reads it from stored
	  	// rows.
	  	return profileHandler.getNextValidID();
	}

	//============================================================
	// putConfigProperty
	//============================================================
	//ensures no null keys or objects are ever put into the hashtable.
	public void putConfigProperty(Hashtable ht, String key, Object obj)
	{
		// java.util.Hashtable throws NullPointerException on a null key or value, so a pair with
		// either one null is skipped silently instead of failing the caller.
		if (obj != null && key != null)
			ht.put(key, obj);
	}

	//============================================================
	// getFieldRecords
	//============================================================

	public Vector getFieldRecords(Integer collectionID)
	{
			// Fields for one collection, as the field handler loads them; getFieldList below
			// builds a different, standard-filtered list of Field objects.
			return fieldHandler.getRecords(collectionID);
	}

	//============================================================
	// getNextValidFieldID
	//============================================================

	public int getNextValidFieldID()
	{
	  	return fieldHandler.getNextValidID();
	}

	//============================================================
	// getFieldGroupRecords
	//============================================================

	public Vector getFieldGroupRecords(Integer collectionID)
	{
		// Field groups for one collection, forwarded unchanged to the group handler.
		return fieldGroupHandler.getRecords(collectionID);
	}

	//============================================================
	// getNextValidFieldGroupID
	//============================================================

	public int getNextValidFieldGroupID()
	{
        return fieldGroupHandler.getNextValidID();
	}

  	//============================================================
  	// getJoinRecords
  	//============================================================

  	public Vector getJoinRecords(int collectionID)
  	{
    	// The collection ID here is a primitive int, unlike most collection-scoped lookups in this
    	// class, which take an Integer.
    	return joinRecordHandler.getRecords(collectionID);
  	}

	//============================================================
	// getJoinManager
	//============================================================

	public CcJoinManager getJoinManager(Collection parentCollection,
		int uniqueCollectionID)
	{
		// The join manager is bound to the given parent collection and unique collection ID, and
		// saveJoins writes it back.
		return joinRecordHandler.getJoinManager(parentCollection, uniqueCollectionID);
	}

  	//============================================================
  	// getNextJoinID
  	//============================================================

  	public int getNextJoinID()
  	{
    	// Builds a throwaway join manager with no parent collection and unique collection ID 0,
    	// used only to ask for the next join ID. A new manager is created on every call.
    	return joinRecordHandler.getJoinManager(null, 0).getNextJoinID();
  	}

	//============================================================
	// saveJoins
	//============================================================

	public void saveJoins(CcJoinManager joinManager)
	{
		// Persists whatever joins the manager holds; pair it with a manager obtained from
		// getJoinManager.
		joinRecordHandler.saveJoins(joinManager);
	}

  	//============================================================
  	// getTableRecords
  	//============================================================

  	public Vector getTableRecords(Collection parentCollection)
  	{
    	// Table records are scoped by the Collection object itself, not by an ID.
    	return tableRecordHandler.getRecords(parentCollection);
  	}

  	//============================================================
  	// getNextValidTableRecordID
  	//============================================================

  	public int getNextValidTableRecordID()
  	{
    	return tableRecordHandler.getNextValidID();
  	}

  	//============================================================
  	// getFieldStandardRecords
  	//============================================================

  	public Vector getFieldStandardRecords()
  	{
    	// Every field standard the handler knows, unfiltered.
    	return fieldStandardHandler.getRecords();
  	}

  	//============================================================
  	// getNextValidFieldStandardID
  	//============================================================

  	public int getNextValidFieldStandardID()
  	{
    	return fieldStandardHandler.getNextValidID();
  	}

  	
  	
  	//============================================================
  	// getNextValidFieldStandardDisplayOrder
  	//============================================================
  	public int getNextValidFieldStandardDisplayOrder()
  	{
    	// The next display order for a new field standard, separate from its ID sequence.
    	return fieldStandardHandler.getNextValidDisplayOrder();
  	}
  	
	//============================================================
	// getFieldStandardFieldRecords
	//============================================================

	public Vector getFieldStandardFieldRecords(CsFieldStandard standard)
	{
		// A new handler scoped to the given standard is built on every call rather than reusing
		// the shared fieldStandardFieldHandler, so its records belong to that standard alone.
		return new CsFieldStandardFieldRecordHandler(this, standard).getRecords();
	}

	//============================================================
	// getNextValidFieldStandardFieldID
	//============================================================

	public int getNextValidFieldStandardFieldID(CsFieldStandard standard)
	{
		// Also builds a handler scoped to the standard, so the next valid ID is computed for that
		// standard's fields only.
		return new CsFieldStandardFieldRecordHandler(this, standard).getNextValidID();
	}

	//============================================================
	// getFieldStandardsManager
	//============================================================

	public CsFieldStandardsManager getFieldStandardsManager()
	{
		// The manager built here is what saveStandardFieldMappings expects back.
		return fieldStandardHandler.getFieldStandardsManager();
	}

	//============================================================
	// saveStandardFieldMappings
	//============================================================

	public boolean saveStandardFieldMappings(CsFieldStandardsManager fsMan)
	{
		// The result reports whether the handler saved the mappings; this method adds no handling
		// of its own.
		return fieldStandardHandler.saveStandardFieldMappings(fsMan);
	}

	//============================================================
	// getConnectionPoolRecords
	//============================================================

	public Vector getConnectionPoolRecords()
	{
	  	// All connection pools, forwarded unchanged.
	  	return connectionPoolHandler.getRecords();
	}

	//============================================================
	// getNextValidConnectionPoolID
	//============================================================

	public int getNextValidConnectionPoolID()
	{
	  	return connectionPoolHandler.getNextValidID();
	}

	//============================================================
	// getUserGroupRecords
	//============================================================

	public Vector getUserGroupRecords(Integer collectionID)
	{
	  	// User groups for one collection; commitRecord and deleteRecord send both ordinary and
	  	// personal user groups to this same handler.
	  	return userGroupHandler.getRecords(collectionID);
	}

	//============================================================
	// getNextValidUserGroupID
	//============================================================

	public int getNextValidUserGroupID()
	{
	  	return userGroupHandler.getNextValidID();
	}

	//============================================================
	// getMediaGroupRecord
	//============================================================

	public CsMediaGroup getMediaGroupRecord(CsMediaGroup parentGroup)
	{
	  	// The handler's result is cast to CsMediaGroup, so a record of any other type raises
	  	// ClassCastException here instead of being returned.
	  	return (CsMediaGroup) mediaGroupHandler.getRecord(parentGroup);
	}

	//============================================================
	// getMediaGroupRecords
	//============================================================

	public Vector getMediaGroupRecords(Integer returnMediaObjects, int numSamples)
	{
	  	// Both arguments are passed through; how returnMediaObjects and numSamples limit the
	  	// loaded media is decided in the media group handler.
	  	return mediaGroupHandler.getRecords(returnMediaObjects, numSamples);
	}

  	//============================================================
  	// getNextValidMediaGroupID
  	//============================================================

  	public int getNextValidMediaGroupID()
  	{
    	return mediaGroupHandler.getNextValidID();
  	}

	//============================================================
	// getMediaFileRecords
	//============================================================

	public Vector getMediaFileRecords(Integer mediaGroupID)
	{
	  	// Media files for one media group ID.
	  	return mediaFileHandler.getRecords(mediaGroupID);
	}

	//============================================================
	// getEntityFieldRecords
	//============================================================

	public Vector getEntityFieldRecords(Integer collectionID)
	{
		// Entity field records for one collection.
		return entityFieldHandler.getRecords(collectionID);
	}

	//============================================================
	// getNextValidEntityFieldID
	//============================================================

	public int getNextValidEntityFieldID()
	{
	  	return entityFieldHandler.getNextValidID();
	}

    //============================================================
    // getMedeProfileRecords
    //============================================================

    public Vector getMedeProfileRecords(int entryPointID)
    {
        // Unlike getProfileRecords(int), this passes true as a second argument, choosing the
        // handler's other profile query for the same entry point.
        return profileHandler.getRecords(entryPointID, true);
    }

	//============================================================
	// getMedeApprovalLevelRecords
	//============================================================

	public Vector getMedeApprovalLevelRecords(Integer collectionID)
	{
	  	// Approval levels for one collection; these can be committed but are not routed by
	  	// deleteRecord.
	  	return medeApprovalLevelsHandler.getRecords(collectionID);
	}

	//============================================================
	// getMedeEntityTypeRecords
	//============================================================

	public Vector getMedeEntityTypeRecords(Integer collectionID)
	{
	  	return medeEntityTypeHandler.getRecords(collectionID);
	}

	//============================================================
	// getNextValidMedeEntityTypeID
	//============================================================

	public int getNextValidMedeEntityTypeID()
	{
	  	return medeEntityTypeHandler.getNextValidID();
	}

	//============================================================
	// getUnmappedFieldGroups
	//============================================================

	public List getUnmappedFieldGroups()
	{
	  	// The entity type handler decides which field groups count as unmapped; nothing here
	  	// filters them.
	  	return medeEntityTypeHandler.getUnmappedFieldGroups();
	}

	//============================================================
	// getMedeEntityRelationshipRecords
	//============================================================

	public Vector getMedeEntityRelationshipRecords(Integer collectionID)
	{
	  	return medeEntityRelationshipHandler.getRecords(collectionID);
	}

    //============================================================
    // commitMediaFiles
    //============================================================

    public void commitMediaFiles(Vector mediaFiles)
    {
    	// Sends the whole Vector to the handler in one call instead of one commitRecord call per
    	// media file.
    	mediaFileHandler.insertMultipleRecords(mediaFiles);
    }

    //============================================================
    // verifyBatchDatabaseEntries
    //============================================================

    public boolean verifyBatchDatabaseEntries(List mediaFileHashcodes)
    {
    	// The hash codes identify the batch's media files; the handler reports whether matching
    	// database entries exist.
    	return mediaFileHandler.verifyBatchDatabaseEntries(mediaFileHashcodes);
    }

    //============================================================
    // getCollectionServerUserList
    //============================================================
	public List getCollectionServerUserList()
	{
		// Declared outside the try so the finally block can close it even when
		// getDatabaseConnector itself fails.
		DatabaseConnector db = null;
		List retList = new ArrayList();
		try
		{
			SqlQueryGenerator sqlGen = getQueryGenerator();
			db = getDatabaseConnector();

			// Every column of every row in IRUSERS, with no filter and no ordering, so users come
			// back in whatever order the database returns them.
			sqlGen.addTable("IRUSERS", null, "*");
			db.setQuery(sqlGen.getQuery());
			db.runQuery();

			// more() tests for a current row and next() advances, so leaving out the next() call
			// would loop forever on the first user.
			while (db.more())
			{
				// The thirteen column values are passed by position, so this order must match the
				// CollectionServerUser constructor exactly. Only UserID is read as an integer; the
				// rest, CreatedTimestamp included, are read as strings.
				retList.add(new CollectionServerUser(
					db.getIntegerFieldByName("UserID"),
					db.getFieldByName("LoginName"),
					db.getFieldByName("Organization"),
					db.getFieldByName("Email"),
					db.getFieldByName("Phone"),
					db.getFieldByName("Address"),
					db.getFieldByName("City"),
					db.getFieldByName("State"),
					db.getFieldByName("PostalCode"),
					db.getFieldByName("Country"),
					db.getFieldByName("FirstName"),
					db.getFieldByName("LastName"),
					db.getFieldByName("CreatedTimestamp")
				));

				db.next();
			}
		}
		catch(Exception excp)
		{
			// A failure partway through returns the users read before it, not an empty list and
			// not an exception.
			debugOut("Exception in getCollectionServerUserList(): " +
				InsightUtilities.getStackTrace(excp));
		}
		finally
		{
			if (db != null)
				db.close();
		}

		return retList;
	}

	//============================================================
	// getNextMediaBatchID
	//============================================================

	/**
	 * Gets the next available media batch ID.
	 */
	public int getNextMediaBatchID()
	{
		// The next batch ID is one more than IRMAXIDS.MaxBatchID, and the new value is written
		// back. For example, a stored 41 returns 42 and stores 42. When there is no row, or the
		// stored value is zero or less, the highest LPS data ID is used as the base instead, so an
		// LPS maximum of 7 gives 8.
		DatabaseConnector db = getDatabaseConnector();
		// Stays 1 if anything fails before the new ID is computed.
		int nextID = 1;

		try
		{
			db.setQuery("SELECT MaxBatchID FROM IRMAXIDS");
			debugOut("Get next batch ID query:\n" + db.getQuery(), 3);
			db.runQuery();

			int maxID = 0;
			if (db.more())
				maxID = db.getIntegerField("MaxBatchID");

			// The same connector object is used again for the UPDATE after this close, and closed
			// once more after the try.
			db.close();

			//if no max batch id was found, use the highest LPS ID as a basis for the id
			if (maxID <= 0)
				maxID = (int)lpsDataHandler.getMaxID();

			nextID = maxID + 1;
			// The UPDATE has no WHERE clause, so it sets MaxBatchID on every IRMAXIDS row; when
			// the table has no row, it stores nothing and the returned ID is not recorded.
			db.setQuery("UPDATE IRMAXIDS SET MaxBatchID = " + nextID);
			debugOut("Set max batch ID:\n" + db.getQuery(), 3);
			db.runUpdateQuery();
			db.close();
		}
		catch (Exception exc)
			{ debugOut("Exception in getNextMediaBatchID(): " + InsightUtilities.getStackTrace(exc)); }
		// Runs on both the success and the failure path, so the connector is released even when
		// the try exits early.
		db.close();

		return nextID;
	}

	//============================================================
	// getNextMediaID
	//============================================================

	public long getNextMediaID()
	{
		// Same read-then-increment scheme as getNextMediaBatchID, but on the long MaxMediaID
		// column. For example, a stored 1000 returns 1001 and stores 1001. When the stored value
		// is missing or not positive, the highest media file ID is the base.
		DatabaseConnector db = getDatabaseConnector();
		// Stays 1 if anything fails before the new ID is computed.
		long nextID = 1;

		try
		{
			db.setQuery("SELECT MaxMediaID FROM IRMAXIDS");
			debugOut("Get next media ID query:\n" + db.getQuery(), 3);
			db.runQuery();

			long maxID = 0;
			if (db.more())
				maxID = db.getLongField("MaxMediaID");

			db.close();

			//if no max media id was found, use the highest media file ID as a basis for the id
			if (maxID <= 0)
				maxID = mediaFileHandler.getMaxID();

			nextID = maxID + 1;
			// Unconditional update of every IRMAXIDS row. With an empty table nothing is stored,
			// so the next call starts again from the media file maximum.
			db.setQuery("UPDATE IRMAXIDS SET MaxMediaID = " + nextID);
			debugOut("Set max media ID:\n" + db.getQuery(), 3);
			db.runUpdateQuery();
			db.close();
		}
		catch (Exception exc)
			{ debugOut("Exception in getNextMediaID(): " + InsightUtilities.getStackTrace(exc)); }
		db.close();

		return nextID;
	}

	//============================================================
	// getNextAvailableMediaID
	//============================================================

	/**
	 * Gets the next available media ID equal to or greater than startID.  The
	 * returned ID is neither used by a media file nor already reserved.
	 * @param startID the ID at which to start searching for a usable ID value.
	 */
	public long getNextAvailableMediaID(long startID)
	{
		// Starts at startID and climbs past every ID that is used in IRIMAGEFILES or already in
		// IRRESERVEDMEDIAIDS, then records the result as reserved. For example, with startID 100,
		// images 100 and 101 and reservation 102, it returns 103 and inserts 103 as reserved. If
		// MaxMediaID is then 101, it is raised to 103. Only IDs at or above startID are loaded, so
		// the scan never needs lower values.
		long nextID = startID;
		DatabaseConnector db = getDatabaseConnector();
		// Both tables hold IDs as decimal strings mapped to empty strings; only key presence is
		// tested, so lookups must use the same nextID + "" form.
		Hashtable inUseMediaIDs = new Hashtable();
		Hashtable reservedMediaIDs = new Hashtable();

		try
		{
			// first, get all the used ID's
			db.setQuery("SELECT ImageID FROM IRIMAGEFILES WHERE ImageID >= " + startID);
			debugOut("Get in use media ID query:\n" + db.getQuery(), 3);
			db.runQuery();

			while (db.more())
			{
				// getLongField + "" turns the ID into its decimal string, which is the key form
				// the scan below checks.
				inUseMediaIDs.put(db.getLongField("ImageID") + "", "");
				db.next();
			}

			// next, get all the ID's that are already reserved
			db.setQuery("SELECT ReservedMediaID FROM IRRESERVEDMEDIAIDS " +
				"WHERE ReservedMediaID >= " + startID);
			debugOut("Get reserved media ID query:\n" + db.getQuery(), 3);
			db.runQuery();

			while (db.more())
			{
				// Reserved IDs use the same decimal-string key form as in-use IDs, so one
				// containsKey test works for both tables.
				reservedMediaIDs.put(db.getLongField("ReservedMediaID") + "", "");
				db.next();
			}

			// now iterate through and find the next available ID not in one of the
			// hash tables
			nextID = startID;
			// Ends because both tables are finite. Each step tests the candidate against both
			// sets, so the result is free in both.
			while  (inUseMediaIDs.containsKey(nextID + "") || reservedMediaIDs.containsKey(nextID + ""))
				nextID++;

			// store this ID as the reserved ID
			db.setQuery("INSERT INTO IRRESERVEDMEDIAIDS (ReservedMediaID) VALUES (?)", Long.valueOf(nextID));
			debugOut("Add reserved media ID query:\n" + db.getQuery(), 3);
			db.runUpdateQuery();

			// set the max media ID if it is less than this new ID
			db.setQuery("SELECT MaxMediaID FROM IRMAXIDS");
			debugOut("Get max media ID query:\n" + db.getQuery(), 3);
			db.runQuery();

			long maxMediaID = 0;
			// With no IRMAXIDS row, maxMediaID stays 0.
			if (db.more())
				maxMediaID = db.getLongField("MaxMediaID");

			// A zero MaxMediaID, whether stored or read because there is no row, is left alone.
			// The counter only ever moves upward here, so an ID below the current maximum never
			// lowers it.
			if (nextID > maxMediaID && maxMediaID != 0)
			{
				db.setQuery("UPDATE IRMAXIDS SET MaxMediaID = " + nextID);
				debugOut("Set max media ID:\n" + db.getQuery(), 3);
				db.runUpdateQuery();
			}
		}
		catch (Exception exc)
		{
			// After a failure, the fallback asks getNextMediaID for an ID. That takes one from the
			// IRMAXIDS counter on a separate connector, ignores startID and adds no reservation
			// row.
			debugOut("Exception in getNextAvailableMediaID(): " + InsightUtilities.getStackTrace(exc));

			// couldn't reserve an ID, so just return the next ID in the MaxIDs table
			nextID = getNextMediaID();
		}
		finally { db.close(); }

		return nextID;
	}

	//============================================================
	// getFieldHandler
	//============================================================

	public CollectionServerFieldRecordHandler getFieldHandler()
	{
		// Returns the same shared instance used by commitRecord and deleteRecord, not a copy.
		return fieldHandler;
	}

	//============================================================
	// getFieldStandardFieldHandler
	//============================================================

	public CsFieldStandardFieldRecordHandler getFieldStandardFieldHandler()
	{
		// The unscoped shared handler; for one standard's fields, getFieldStandardFieldRecords
		// builds a scoped handler instead.
		return fieldStandardFieldHandler;
	}

	//============================================================
	// getEntityTypeHandler
	//============================================================

	public CcMedeEntityTypeRecordHandler getEntityTypeHandler()
	{
		return medeEntityTypeHandler;
	}

  	//============================================================
  	// getVocabValueRecords
  	//============================================================

  	public Vector getVocabValueRecords(int collectionID)
  	{
    	// Vocabulary values for one collection ID.
    	return vocabValueHandler.getRecords(collectionID);
  	}

  	//============================================================
  	// getNextValidVocabValueID
  	//============================================================

  	public int getNextValidVocabValueID(int collectionID)
  	{
		// Unlike most ID allocators here, vocabulary IDs are computed per collection.
		return vocabValueHandler.getNextValidID(collectionID);
  	}

  	//============================================================
  	// getLpsDataRecords
  	//============================================================

  	public Vector getLpsDataRecords()
  	{
		// All LPS data records; getNextMediaBatchID also uses this handler's maximum ID as a seed.
		return lpsDataHandler.getRecords();
  	}

  	//============================================================
  	// getNextValidLpsDataID
  	//============================================================

  	public int getNextValidLpsDataID()
  	{
		return lpsDataHandler.getNextValidID();
  	}

  	//============================================================
  	// getSpsDataRecords
  	//============================================================

  	public Vector getSpsDataRecords()
  	{
		return spsDataHandler.getRecords();
  	}

  	//============================================================
  	// getSpsDataRecordsBySpsNum
  	//============================================================

  	public Vector getSpsDataRecordsBySpsNum()
  	{
		// The same handler as getSpsDataRecords, called with the true flag, which selects its
		// other query form.
		return spsDataHandler.getRecords(true);
  	}

  	//============================================================
  	// getSpsDataRecordsForPublishDialog
  	//============================================================

  	public Vector getSpsDataRecordsForPublishDialog()
  	{
		// A separate handler query that supplies SPS records to a publish dialog.
		return spsDataHandler.getRecordsForPublishDialog();
  	}

    //============================================================
    // Gets the next valid SPS number.
    //============================================================

    public int getValidSpsNumber()
    {
    	// The next SPS number, which is separate from the SPS data row ID returned by
    	// getNextValidSpsDataID.
    	return spsDataHandler.getValidSpsNumber();
    }

  	//============================================================
  	// getNextValidSpsDataID
  	//============================================================

  	public int getNextValidSpsDataID()
  	{
		return spsDataHandler.getNextValidID();
  	}

  	
  	


	//============================================================
  	// getStopWordRecords
  	//============================================================

  	public Vector getStopWordRecords()
  	{
		// All stop words, unfiltered.
		return stopWordRecordHandler.getRecords();
  	}

	//############################################################
	//getNextValidBatchProfileID
	//############################################################
	 /** get the next valid batch profile row ID */
	  public int getNextValidBatchProfileID()
	  {
		 // Next batch profile row ID, also used by createNewBatchProfile.
		 return batchProfileRecordHandler.getNextValidID();
	  }

	//############################################################
	//createNewBatchProfile
	//############################################################
	/**
	 * Creates a new, empty CcBatchProfile instance with a unique id.
	 */
	public CcBatchProfile createNewBatchProfile()
	{
		// Only builds the object with a fresh ID; nothing here stores it. It is saved when passed
		// to commitRecord, which routes CcBatchProfile to batchProfileRecordHandler. The cast
		// holds because the constructor stores a CollectionServer in server.
		return new CcBatchProfile(getNextValidBatchProfileID(), (CollectionServer)server);
	}

	//############################################################
	//getBatchProfileRecords
	//############################################################
	/**
	 * Returns a Vector of all stored CcBatchProfiles.
	 */
	public Vector getBatchProfileRecords()
	{
		// Every stored batch profile, as the handler loads them.
		return batchProfileRecordHandler.getRecords();
	}

	//############################################################
	//getBatchProfileRecord
	//############################################################
	public CcBatchProfile getBatchProfileRecord(int batchProfileID)
	//get a specific batch profile
	{
		// One profile looked up by its ID; what comes back for an unknown ID depends on the
		// handler.
		return batchProfileRecordHandler.getBatchProfileRecord(batchProfileID);
	}

	//############################################################
  	// getMeasurementToolSettingsRecords
  	//############################################################

  	public Vector getMeasurementToolSettingsRecords(Integer
  		configurationID)
  	{
		// Settings for one configuration ID; these records can be committed through commitRecord
		// but not deleted through deleteRecord.
		return measurementToolSettingsHandler.getRecords(configurationID);
  	}

  	//############################################################
  	// getMaxIDsRecords
  	//############################################################

  	public Vector getMaxIDsRecords()
  	{
		// The IRMAXIDS rows as handler records; the ID methods above read and write the same table
		// with direct SQL.
		return maxIDsHandler.getRecords();
  	}

  	//############################################################
  	// getNextValidStopWordID
  	//############################################################

  	public int getNextValidStopWordID()
  	{
		return stopWordRecordHandler.getNextValidID();
  	}

  	//############################################################
 	// getTaskRecords
 	//#############################################################
	public Vector getTaskRecords()
	{
		// All task records, forwarded unchanged.
		return taskRecordHandler.getRecords();
	}

	//############################################################
	// locks a generator task if the task is not already locked
	//############################################################

	public void lockTask(CcTaskRecord taskRecord, AdminAccount aa)
		throws CcTaskLockFailedException
	{
		// A failed lock reaches the caller as CcTaskLockFailedException; this is one of the few
		// methods here that lets a failure through.
		taskRecordHandler.lockTask(taskRecord, aa);
	}

	//############################################################
	// unlocks a generator task
	//############################################################

	public void unlockTask(CcTaskRecord taskRecord, AdminAccount aa)
	{
		// Unlocking is allowed when the account holds server permission 17, or when the task is
		// locked and its locker has the same index as this account. In any other case the call
		// returns without doing anything or reporting it. A null account raises
		// NullPointerException.
		if (aa.hasServerPermission(17) ||
			(taskRecord.isTaskLocked() && taskRecord.getTaskLocker() != null &&
			taskRecord.getTaskLocker().getIndex() == aa.getIndex()))
		{
			taskRecordHandler.unlockTask(taskRecord);
		}
	}

	//############################################################
	// getNextValidTaskRecordID
	//############################################################

	public int getNextValidTaskRecordID()
	{
		// Next task record ID.
		return taskRecordHandler.getNextValidID();
	}

	//############################################################
	// updateTaskStartTime
	//############################################################

	public void updateTaskStartTime(CcTaskRecord taskRecord)
	{
		// Stores the start time held by the given task record.
		taskRecordHandler.updateTaskStartTime(taskRecord);
	}

	//############################################################
	// updateTaskCompletionTime
	//############################################################

	public void updateTaskCompletionTime(CcTaskRecord taskRecord)
	{
		// Stores the completion time held by the given task record.
		taskRecordHandler.updateTaskCompletionTime(taskRecord);
	}

	//############################################################
	// getNextValidTaskItemID
	//############################################################

	public int getNextValidTaskItemID()
	{
		// Task items have their own ID sequence apart from task records, and neither dispatcher
		// routes CcTaskItem to a handler.
		return taskItemRecordHandler.getNextValidID();
	}

	//############################################################
	// updateTaskItemStartTime
	//############################################################

	public void updateTaskItemStartTime(CcTaskItem taskItem)
	{
		// Start time for one task item, stored through the task item handler.
		taskItemRecordHandler.updateTaskItemStartTime(taskItem);
	}

	//############################################################
	// updateTaskItemCompletionTime
	//############################################################

	public void updateTaskItemCompletionTime(CcTaskItem taskItem)
	{
		// Completion time for one task item, stored through the task item handler.
		taskItemRecordHandler.updateTaskItemCompletionTime(taskItem);
	}

    //============================================================
    // getMediaBatches
    //============================================================

    public List getMediaBatches(Integer collectionID)
    {
    	// Media batches for one collection, returned as a List.
    	return mediaBatchRh.getRecords(collectionID);
    }

	//============================================================
	// getNextValidMediaBatchElementID
	//============================================================

	/**
	* Gets the get next valid media batch element ID.
    * @param batchID the batch ID whose elements are to be queried.
    */
	public long getNextValidMediaBatchElementID(int batchID)
	{
		// Element IDs are long and computed per batch, so two batches can hold elements with the
		// same element ID.
		return mediaBatchElementRh.getNextBatchElementID(batchID);
  	}


	    //============================================================
	    // getMediaBatchElements
	    //============================================================

	    public List getMediaBatchElements(CcMediaBatch mediaBatch)
	    {
	    	// Elements of the given batch, which addImageRecords reads to resolve source file
	    	// names.
	    	return mediaBatchElementRh.getRecords(mediaBatch);
	    }

	    //============================================================
	    // clearBatchElementRecords
	    //============================================================

	    public void clearBatchElementRecords(int batchID)
	    {
	    	// Removes the element records of one batch by batch ID.
	    	mediaBatchElementRh.clearRecords(batchID);
	    }

	    //============================================================
	    // getMediaBatchesReferencingProfile
	    //============================================================

	    public List getMediaBatchesReferencingProfile(CcBatchProfile profile)
	    {
	    	// Media batches that use the given profile, useful before changing or deleting it.
	    	return mediaBatchRh.getRecordsReferencingProfile(profile);
	    }

	    //============================================================
	    // getResolutionRecords
	    //============================================================

	    public Vector getResolutionRecords(int batchProfileID)
	    {
	    	// Resolution records for one batch profile; their list order is what addImageRecords,
	    	// getImageFileUrl and removeImageRecord index into.
	    	return resolutionRecordHandler.getRecordsForProfile(batchProfileID);
	    }

	    //============================================================
	    // clearResolutionRecords
	    //============================================================

	    public void clearResolutionRecords(int batchProfileID)
	    {
	    	// Removes the resolution records of one batch profile.
	    	resolutionRecordHandler.clearRecords(batchProfileID);
	    }

        //============================================================
        // publishMediaBatch
        //============================================================

        public void publishMediaBatch(CcMediaBatch mediaBatch, CsMediaGroup mediaGroup)
        {
        	// Publishes the batch into the given media group; all the work is in the media batch
        	// handler.
        	mediaBatchRh.publishMediaBatch(mediaBatch, mediaGroup);
        }

       	//============================================================
  		// getMpds
  		//============================================================

    	public Vector getMpds(Integer collectionID)
    	{
			// MPD records for one collection.
			return mpdHandler.getRecords(collectionID);
    	}

  		//============================================================
  		// getMpdsToIndex
  		//============================================================

    	public Vector getMpdsToIndex(Integer collectionID)
    	{
			// Answered by the task indexer handler, not by mpdHandler.
			return taskIndexerHandler.getMpdsToIndex(collectionID);
    	}

		//============================================================
		// getMpdLevelData
		//============================================================

		public Vector getMpdLevelData(int mpdID)
		{
			// Level data for one MPD ID.
			return mpdHandler.getMpdLevelData(mpdID);
		}

		//============================================================
		// getMpdGroupList
		//============================================================

		public Vector getMpdGroupList(Integer collectionID)
		{
			return mpdHandler.getMpdGroupList(collectionID);
		}

		//============================================================
		// getMpdGroupID
		//============================================================

		public int getMpdGroupId(int mpdId)
		{
			// The group ID that one MPD belongs to.
			return mpdHandler.getGroupId(mpdId);
		}

		//============================================================
		// getMpdFieldList
		//============================================================

		public Vector getMpdFieldList(Integer collectionID)
		{
			return mpdHandler.getFieldList(collectionID);
		}

		//============================================================
		// getMpdLevelFieldList
		//============================================================

		public Vector getMpdLevelFieldList(Integer collectionID)
		{
			return mpdHandler.getLevelFieldList(collectionID);
		}

		//============================================================
		// getNextValidMpdId
		//============================================================

		public int getNextValidMpdId()
		{
			// Next MPD ID.
			return mpdHandler.getNextValidID();
		}

    //============================================================
    // getFieldList
    //============================================================

    public List getFieldList(Integer collectionID)
    {
        // Returns searchable fields of the collection's native field standard, ordered by display
        // name. It joins IRFIELDS to IRTYPES for the type code and to SLSTANDARDFIELDS, keeps
        // standards named as NativeStandardID in configuration rows of this collection whose VCID
        // is 'NA', and drops FieldType 0. A null collectionID is concatenated as the text null,
        // and an SQL comparison with null is never true, so the list comes back empty.
        DatabaseConnector db = getDatabaseConnector();
        List fields = new Vector();

        try
        {
        	debugOut("in getFieldList().");
            SqlQueryGenerator sqlGen = getQueryGenerator();

            sqlGen.addTable("IRFIELDS", null, "*");
            sqlGen.addTable("IRTYPES", null, "TypeCode");
            sqlGen.addJoin("IRFIELDS", "FieldType",
                "IRTYPES", "TypeID", 0);
            sqlGen.addJoin("IRFIELDS", "FieldID",
            	"SLSTANDARDFIELDS", "StandardFieldID", 0);
            sqlGen.appendToWhere("SLSTANDARDFIELDS" +
            	".StandardID IN (SELECT NativeStandardID FROM " +
            	"IRCOLLECTIONCONFIGURATIONINFO" +
            	" WHERE " + "IRCOLLECTIONCONFIGURATIONINFO" +
            	".UniqueCollectionID = " + collectionID + " AND " +
            	"IRCOLLECTIONCONFIGURATIONINFO" + ".VCID = " +
            	sqlGen.prepStringForQuery("NA") + ")");
			// FieldType 0 fields are left out of the list.
			sqlGen.appendToWhere("(NOT IRFIELDS.FieldType = 0)");
            sqlGen.addOrderBy("IRFIELDS", "DisplayName");

            db.setQuery(sqlGen.getQuery());
            debugOut("Field list query:\n" + db.getQuery());
            db.runQuery();

            Field field = null;
            // The outer test adds nothing over the while loop; with no rows both skip and an empty
            // list is returned.
            if (db.more())
            {
	            while(db.more())
	            {
	                field = new Field();
	                field.fieldID = db.getIntegerFieldByName("FieldId");
	                field.fieldName = db.getFieldByName("FieldName");
	                field.fieldDisplayName = db.getFieldByName("DisplayName");
	                field.typeCode = db.getFieldByName("TypeCode");

	                // LongString is stored as an integer string type, not as a boolean.
	                field.stringType = db.getIntegerFieldByName("LongString");

	                field.pickable = db.getBooleanField("SearchPick");

	                field.vocabulary = db.getBooleanField("VocabField");

	                field.multiValue = db.getBooleanField("MultiValue");

					// IsDate may be missing or unreadable; the error is swallowed and field.date
					// keeps the Field default.
					try { field.date = db.getBooleanField("IsDate"); }
					catch (Exception e) {}

	                try
	                {
		                // A FieldType that does not parse as an integer marks the field
		                // TYPE_UNSEARCHABLE instead of stopping the whole list.
		                field.fieldType = Integer.parseInt(db.getFieldByName("FieldType"));
	                }
	                catch (NumberFormatException exc)
	                {
		                field.fieldType = Field.TYPE_UNSEARCHABLE;
	                }

	                // KeywordSearchable is optional in the same way as IsDate.
	                try { field.keywordSearchable = db.getBooleanField("KeywordSearchable"); }
	                catch (Exception e) {}

	                try
	                {
	                	// A missing or unreadable HierarchyMode becomes HIERARCHY_MODE_NONE.
	                	field.hierarchyMode = db.getIntegerFieldByName("HierarchyMode");
	                }
	                catch(Exception exc) { field.hierarchyMode = Field.HIERARCHY_MODE_NONE; }

	                // Every field gets an empty hierarchy name; this query never reads one.
	                field.hierarchyName = "";

	                fields.add(field);
	                db.next();
	            }
            }
        }
        catch(Exception exc) { debugOut("Exception in getFieldList(): " + InsightUtilities.getStackTrace(exc)); }
        // Closed after the catch, so this also runs when the query fails.
        db.close();

        return fields;
    }

	//============================================================
	// populateObjectImageMappingManager
	//============================================================

	/**
	 * Populates the input CcObjectMediaMappingManager with CcObjectRecords, CcMediaRecords, and
	 * CcObjectImageMappings.  This method does not refresh the object/image mapping manager, but
	 * rather generates a complete set of data for the mapping manager to use.
	 * @param manager the manager to populate.
	 */
	public CcObjectMediaMappingManager populateObjectImageMappingManager(CcObjectMediaMappingManager manager){
		// Fills the manager in this order: mappings, then object records, then field values, then
		// media records. setObjectFieldValues sorts objects after setting their values, and
		// addImageRecords sorts media. One connector is passed to all four steps. Each step closes
		// it when done and the next step sets a new query on it. The manager passed in is
		// returned, not a new one.
		DatabaseConnector db = getDatabaseConnector();
		// get the mapping records
		addObjectImageMappings(manager, db);

		// get the object records
		addObjectRecords(manager, db);

		// get the fields and set values for the objects
		setObjectFieldValues(manager, db);
    		
		// get the media records

		addImageRecords(manager, db);

		// Closes the shared connector once more after the last step.
		db.close();

		return manager;
	}

	//============================================================
	// addObjectImageMappings
	//============================================================

	/**
	 * Adds object-media mappings to the provided CcObjectMediaMappingManager.
	 * @param manager the manager to which the mappings will be added
	 * @param db a database connector to use.  If null then a new database
	 * connector is used.  The connector is closed when done.
	 */
	public void addObjectImageMappings(CcObjectMediaMappingManager manager,
		DatabaseConnector db)
	{
		// Loads the object-media mapping rows for whatever the manager is scoped to and adds each
		// to the manager. A CsMediaGroup limits rows to images in that group, a CcMediaBatch to
		// images that are destinations of its batch elements, and anything else to objects mapped
		// to the manager's unique collection. Errors are logged, and the manager keeps whatever
		// was added before the failure.
		try
		{
			// With no connector given, a new one is opened here, and it is also closed at the end.
			if (db == null)
				db = getDatabaseConnector();

			// get the object-media map records
			String query = null;
			int progressCount = 0;
			// Every progress call below checks for null, so a manager without a listener is
			// allowed.
			ProgressListener listener = manager.getProgressListener();
			if (listener != null)
				listener.setMessage("Adding object-media mappings...");

			if (manager.getMediaGroup() instanceof CsMediaGroup)
			{
				CsMediaGroup mediaGroup = (CsMediaGroup)manager.getMediaGroup();
				SqlQueryGenerator sqlGen = getQueryGenerator();

				sqlGen.addTable("IROBJECTIMAGEMAP",
					null, "*");
				sqlGen.addJoin("IROBJECTIMAGEMAP",
					"IRGROUPIMAGEMAP", "ImageID",
					0);
				sqlGen.appendToWhere("IRGROUPIMAGEMAP" +
					".GroupID = " + mediaGroup.getGroupID());
				query = sqlGen.getQuery();

			}
			else if (manager.getMediaGroup() instanceof CcMediaBatch)
			{
				CcMediaBatch mediaGroup = (CcMediaBatch)manager.getMediaGroup();
				SqlQueryGenerator sqlGen = getQueryGenerator();

				sqlGen.addTable("IROBJECTIMAGEMAP",
					null, "*");
				sqlGen.addJoin("IROBJECTIMAGEMAP",
					"ImageID", "CCMEDIABATCHELEMENTS",
					"DestMediaID", 0);
				sqlGen.appendToWhere("CCMEDIABATCHELEMENTS" +
					".BatchID = " + mediaGroup.getBatchID());
				query = sqlGen.getQuery();
			}
			else
			{
				SqlQueryGenerator sqlGen = getQueryGenerator();

				sqlGen.addTable("IROBJECTIMAGEMAP",
					null, "*");
				sqlGen.addJoin("IROBJECTIMAGEMAP",
					"ObjectID", "ISCOLLECTIONENTITYMAP",
					"EntityID", 0);
				sqlGen.appendToWhere("UniqueCollectionID = " +
					manager.getUniqueCollectionID());
				query = sqlGen.getQuery();
			}

			// The count runs first, on the same connector, and getRecordCount closes it. That is
			// why the real query is set again afterward. A failed count gives 0, which only
			// affects the progress range.
			progressCount = getRecordCount(db, query);
			db.setQuery(query);
			debugOut("Get object/image mappings query:\n" + db.getQuery());
			db.runQuery();

			long addStart = System.currentTimeMillis();

			// add data to the manager
			long objectID = 0;
			long mediaID = 0;
			int progressValue = 0;
			while (db.more())
			{
				if (listener != null)
					listener.setProgress(0, progressCount, progressValue);

				objectID = db.getLongField("ObjectID");
				mediaID = db.getLongField("ImageID");
				manager.addObjectImageMapping(objectID, mediaID, true);

				progressValue++;
				db.next();
			}

			if (listener != null)
				listener.progressComplete();
		}
		catch (Exception exc)
			{ debugOut("Exception in addObjectImageMappings():\n" + InsightUtilities.getStackTrace(exc)); }

		// Closes the connector whether it was given or opened here.
		if (db != null)
			db.close();
	}

	//============================================================
	// addObjectRecords
	//============================================================

	/**
	 * Adds CcObjectRecords to the provided CcObjectMediaMappingManager.
	 * @param manager the manager to which the object records will be added
	 * @param db a database connector to use.  If null then a new database
	 * connector is used.  The connector is closed when done.
	 */
	public void addObjectRecords(CcObjectMediaMappingManager manager,
		DatabaseConnector db)
	{
		try
		{
			if (db == null)
				db = getDatabaseConnector();

			// get the object records
			int progressCount = 0;
			ProgressListener listener = manager.getProgressListener();
			if (listener != null)
				listener.setMessage("Adding object records...");

			SqlQueryGenerator sqlGen = getQueryGenerator();

			// DISTINCT is forced here, whatever distinct keyword the constructor chose, so an
			// entity with several values is added once.
			sqlGen.setDistinctKeyword("DISTINCT");
			sqlGen.addTable("DTVALUETOENTITYMAP", null,
				new String[]{"EntityID"});
			sqlGen.addJoin("DTVALUETOENTITYMAP",
				"ISENTITYTYPES", "EntityTypeID",
				0);
			// Only entities of a type flagged IsPreferredEntity = 1 become object records.
			sqlGen.appendToWhere("ISENTITYTYPES" +
				".IsPreferredEntity = 1");
			sqlGen.appendToWhere("DTVALUETOENTITYMAP" +
				".UniqueCollectionID = " + manager.getUniqueCollectionID());
			String query = sqlGen.getQuery();

			// The two true flags tell the count query that this query is distinct and joins
			// tables, so the count matches the rows loaded.
			progressCount = getRecordCount(db, query, true, true);
			db.setQuery(query);
			debugOut("Get object records query:\n" + db.getQuery());
			db.runQuery();

			// add data to the manager
			long objectID = 0;
			int progressValue = 0;
			while (db.more())
			{
				if (listener != null)
					listener.setProgress(0, progressCount, progressValue);

				objectID = db.getLongField("EntityID");
				// Each distinct entity ID becomes a new CcObjectRecord with no field values yet;
				// setObjectFieldValues fills them in.
				manager.addObjectRecord(new CcObjectRecord(objectID));

				progressValue++;
				db.next();
			}

			if (listener != null)
				listener.progressComplete();
		}
		catch (Exception exc)
			{ debugOut("Exception in addObjectRecords():\n" + InsightUtilities.getStackTrace(exc)); }

		if (db != null)
			db.close();
	}

	//============================================================
	// setObjectFieldValues
	//============================================================

	/**
	 * Sets field values to the CcObjectRecords in the provided CcObjectMediaMappingManager.
	 * @param manager the manager containing the CcObjectRecords
	 */
	public void setObjectFieldValues(CcObjectMediaMappingManager manager)
	{
		// Passing null makes the two-argument form open its own connector and close it when done.
		setObjectFieldValues(manager, null);
	}

	//============================================================
	// setObjectFieldValues
	//============================================================

	/**
	 * Sets field values to the CcObjectRecords in the provided CcObjectMediaMappingManager.
	 * @param manager the manager containing the CcObjectRecords
	 * @param db a database connector to use.  If null then a new database
	 * connector is used.  The connector is closed when done.
	 */
	public void setObjectFieldValues(CcObjectMediaMappingManager manager, DatabaseConnector db)
	{
		try
		{
			// With no connector given, a new one is opened here, and it is also closed at the end.
			if (db == null)
				db = getDatabaseConnector();

			// get all the field values for the objects
			int progressCount = 0;
			ProgressListener listener = manager.getProgressListener();
			if (listener != null)
				listener.setMessage("Setting object field values...");

			// Must run before getFields, because the field list read next decides which values the
			// query fetches.
			manager.setObjectRecordFields();
			Field[] fields = manager.getFields();
			SqlQueryGenerator sqlGen = getQueryGenerator();

			sqlGen.addTable("DTVALUETOENTITYMAP", null,
				new String[]{"EntityID"});
			sqlGen.addTable("DTVALUES", null,
				new String[]{"ValueText", "ValueNumber"});
			sqlGen.addTable("IRFIELDS", null,
				"FieldID");
			sqlGen.addTable("IRTYPES", null,
				"TypeCode");
			sqlGen.addJoin("DTVALUETOENTITYMAP",
				"DTVALUES", "ValueID",
				0);
			sqlGen.addJoin("DTVALUES",
				"IRFIELDS", "FieldID",
				0);
			sqlGen.addJoin("IRFIELDS",
				"FieldType", "IRTYPES", "TypeID",
				0);
			// The WHERE clause is limited to the manager's field IDs, so values of other fields
			// are not loaded.
			sqlGen.appendToWhere(TrinityConnector.createFieldIDClause(
				"DTVALUES", fields));
			sqlGen.appendToWhere("DTVALUES" +
			".UniqueCollectionID = " + manager.getUniqueCollectionID());
			String query = sqlGen.getQuery();

			// The count closes the connector, so the value query is set on it again before
			// running.
			progressCount = getRecordCount(db, query);
			db.setQuery(query);
			debugOut("Get field values query:\n" + db.getQuery());
			db.runQuery();

			// add data to the manager
			long objectID = 0;
			int fieldID = 0;
			String value = null;
			int progressValue = 0;
			while (db.more())
			{
				if (listener != null)
					listener.setProgress(0, progressCount, progressValue);

				objectID = db.getLongField("EntityID");
				fieldID = db.getIntegerField("FieldID");
				// TrinityConnector reads the current row's value from the connector, and the
				// manager files it under the object ID and field ID.
				value = TrinityConnector.getFieldValue(db);
				manager.setFieldValue(objectID, fieldID, value);

				progressValue++;
				db.next();
			}

			// sort the objects
			if (listener != null)
				listener.setMessage("Sorting object records...");

			// Objects are sorted only after every value is set, so a sort that depends on field
			// values sees them all.
			manager.sortObjectRecords();

			if (listener != null)
				listener.progressComplete();
		}
		catch (Exception exc)
			{ debugOut("Exception in setObjectFieldValues():\n" + InsightUtilities.getStackTrace(exc)); }

		if (db != null)
			db.close();
	}

	//============================================================
	// addImageRecords
	//============================================================

	/**
	 * Adds image records to the provided CcObjectMediaMappingManager.
	 * @param manager the manager to which the image records will be added
	 * @param db a database connector to use.  If null then a new database
	 * connector is used.  The connector is closed when done.
	 */
	public void addImageRecords(CcObjectMediaMappingManager manager,
		DatabaseConnector db)
	{
		try
		{
			if (db == null)
				db = getDatabaseConnector();

			// query the database for image records
			int progressCount = 0;
			ProgressListener listener = manager.getProgressListener();
			if (listener != null)
				listener.setMessage("Adding media records...");

			// Reads media rows with their SPS URL and LPS folder, limited to the manager's batch,
			// group or collection, and sets image data on the manager. The WHERE clause lets
			// through rows at resolution 0 of any media type, and rows at resolution 3 whose
			// MediaType is not 1. Rows are ordered by ResolutionSize, so for each image its
			// resolution-0 row is handled before its resolution-3 row.
			SqlQueryGenerator sqlGen = getQueryGenerator();

			// DISTINCT is forced, whatever the connector's keyword, because the joins can repeat a
			// media row.
			sqlGen.setDistinctKeyword("DISTINCT");
			sqlGen.addTable("IRIMAGEFILES", null,
				new String[]{"ImageID", "Filename", "ResolutionSize", "MediaType"});
			sqlGen.addTable("IRSPS", null,
				new String[]{"URL"});
			sqlGen.addTable("IRLPS", null,
				new String[]{"LPS"});
			sqlGen.addJoin("IRIMAGEFILES",
				"IRLPS", "LPSid",
				0);
			// IRSPS is matched on resolution, format and media type together, so each file row
			// takes the URL of its own SPS entry.
			sqlGen.addJoin("IRIMAGEFILES",
				"IRSPS", new String[]{"ResolutionSize",
					"Format", "MediaType"}, 0);
			sqlGen.appendToWhere("(IRIMAGEFILES.ResolutionSize = 0 OR " +
				"(IRIMAGEFILES.ResolutionSize = 3 AND IRIMAGEFILES.MediaType <> 1))");

			// Only the scoping join differs between the three branches; the column list and
			// resolution filter are shared.
			if (manager.getMediaGroup() instanceof CcMediaBatch)
			{
				CcMediaBatch mediaGroup = (CcMediaBatch)manager.getMediaGroup();

				sqlGen.addJoin("IRIMAGEFILES",
					"ImageID", "CCMEDIABATCHELEMENTS",
					"DestMediaID", 0);
				sqlGen.appendToWhere("CCMEDIABATCHELEMENTS" +
					".BatchID = " + mediaGroup.getBatchID());
			}
			else if (manager.getMediaGroup() instanceof CsMediaGroup)
			{
				CsMediaGroup mediaGroup = (CsMediaGroup)manager.getMediaGroup();

				sqlGen.addJoin("IRIMAGEFILES",
					"IRGROUPIMAGEMAP", "ImageID",
					0);
				sqlGen.appendToWhere("IRGROUPIMAGEMAP" +
					".GroupID = " + mediaGroup.getGroupID());

			}
			else
			{
				sqlGen.addJoin("IRIMAGEFILES",
					"ImageID", "IRCOLLECTIONMEDIAMAP", "MediaID",
					0);
				sqlGen.appendToWhere("IRCOLLECTIONMEDIAMAP" + ".UniqueCollectionID = " +
					manager.getUniqueCollectionID());
			}

			sqlGen.addOrderBy("IRIMAGEFILES", "ResolutionSize");
			String query = sqlGen.getQuery();

			// A distinct count of a joined query; it closes the connector, so the query is set
			// again.
			progressCount = getRecordCount(db, query, true, true);
			db.setQuery(query);
			debugOut("Get image records query:\n" + db.getQuery());
			db.runQuery();

			// add data to the manager
			long imageID = 0;
			String imageFilename = null;
			String mediaUrl = null;
			int mediaType = 0;
			int resolutionSize = 0;
			int progressValue = 0;
			while (db.more())
			{
				if (listener != null)
					listener.setProgress(0, progressCount, progressValue);

				imageID = db.getLongField("ImageID");
				imageFilename = db.getFieldByName("Filename");
				mediaType = db.getIntegerField("MediaType");
				resolutionSize = db.getIntegerField("ResolutionSize");

				CcMediaBatch mediaGroup = null;
				if (manager.getMediaGroup() instanceof CcMediaBatch)
				{
					mediaGroup = (CcMediaBatch)manager.getMediaGroup();
					// For a batch, the path is built from the batch destination directory, the
					// relative directory of the batch's first resolution for this media type, the
					// LPS folder and the file name, joined by File.separator. The first resolution
					// is used for every row.
					mediaUrl = ((CcMediaBatch)manager.getMediaGroup()).getDestDir() +
						File.separator + ((CcBatchProfileResolution)((CcMediaBatch)manager.
						getMediaGroup()).getResolutions().get(0)).getRelativeDirectoryPath(
						mediaType) +	File.separator + db.getFieldByName("LPS") +
						File.separator + imageFilename;

					// When the batch has an element for this image, its source file name replaces
					// the stored destination name.
					CcMediaBatchElement mediaBatchElement = mediaGroup.getBatchElement(imageID);
					if (mediaBatchElement != null)
						imageFilename = mediaBatchElement.getSrcFilename();
				}
				else
				{
					// Outside a batch, the URL is URL/LPS/Filename joined by forward slashes; URL
					// base, LPS a1 and file x.jpg give base/a1/x.jpg.
					mediaUrl = db.getFieldByName("URL") +	"/" + db.getFieldByName("LPS") +
						"/" + imageFilename;
				}

				 // only non-image media at a resolution above 0 have no url
				 if (resolutionSize > 0 && mediaType != 1)
						mediaUrl = "";

				// For non-batch rows, mediaGroup is null, so setMediaBatch receives null.
				manager.setImageData(imageID, mediaType, mediaUrl,
					imageFilename, true).setMediaBatch(mediaGroup);

				progressValue++;
				db.next();
			}

			// sort the objects
			if (listener != null)
				listener.setMessage("Sorting media records...");

			// Media records are sorted only after all rows are added.
			manager.sortImageRecords();

			if (listener != null)
				listener.progressComplete();
		}
		catch (Exception exc)
			{ debugOut("Exception in addImageRecords():\n" + InsightUtilities.getStackTrace(exc)); }

		if (db != null)
			db.close();
	}

	//============================================================
	// getPreferredEntityTypeID
	//============================================================

	/**
	 * Gets the preferred entity type ID from the database.
	 * @param uniqueCollectionID the unique collection ID of the collection whose
	 * preferred entity type ID is requested.
	 */
	protected int getPreferredEntityTypeID(Integer uniqueCollectionID)
	{
		// Falls back to DEFAULT_OBJ_ENTITY_TYPE_ID when the connector or the lookup throws.
		int entityTypeID = DEFAULT_OBJ_ENTITY_TYPE_ID;
		DatabaseConnector db = null;
		try
		{
			db = getDatabaseConnector();
			entityTypeID = TrinityConnector.getPreferredEntityTypeID(
				uniqueCollectionID, db, getQueryGenerator());
		}
		catch (Exception exc)
		{
			debugOut("Exception while getting \"preferred\" entity type ID:\n" +
				InsightUtilities.getStackTrace(exc));
		}
		finally
		{
			// Closes the connector on success and on failure alike.
			if (db != null)
				db.close();
		}
		return entityTypeID;
	}

	//============================================================
	// saveObjectImageMappings
	//============================================================

	/**
	 * Saves the object media mappings in the passed in manager to the server database.
	 * @param mappingManager the mapping manager to save
	 * @return true if the save was successful, false otherwise
	 */
	public boolean saveObjectImageMappings(CcObjectMediaMappingManager mappingManager)
	{
		// Turns each pending change in the manager into batched SQL: an insert into
		// IROBJECTIMAGEMAP for a mapped pair, a delete for an unmapped one. When MEDE is on, the
		// matching IRENTITYMEDIAMAP row is inserted or deleted as well. Commands are posted to a
		// SqlBatchController and flushed at the end. Returns true once the flush completes, false
		// on any exception.
		debugOut("in saveObjectImageMappings()");
		try
		{
			//-- init
			SqlBatchController sqlController = new SqlBatchController(
				getDatabaseConnector(), 100);

			//-- get list of changes
			List changes = mappingManager.getChanges();

			//-- get sql queryGenerator utility
			SqlQueryGenerator sqlUtil = getQueryGeneratorUtil();

			//-- check to see if MEDE is enabled
			boolean isMedeEnabled = false;
			int medeEntityTypeID = DEFAULT_OBJ_ENTITY_TYPE_ID;
			// Entity-media rows are written only when the server reports MEDE on and is also
			// Inscribe compliant.
			isMedeEnabled = ((CollectionServer)server).isMedeEnabled() &&
				((CollectionServer)server).getCollectionServerInscribeCompliant();
			// The preferred entity type is looked up once per save, not once per change.
			if (isMedeEnabled)
				medeEntityTypeID = getPreferredEntityTypeID(
					mappingManager.getUniqueCollectionID());

			//-- add the sql commands for each record
			CcObjectRecord objectRecord = null;
			CcMediaRecord mediaRecord = null;
			for (Object docObj : changes)
			{
				// Each change must be a MapRecord; any other object throws ClassCastException,
				// which makes the method return false.
				MapRecord mapRecord = (MapRecord)docObj;
				// make sure the correct object is stored in the correct place
				objectRecord = mapRecord.getObjectA() instanceof CcObjectRecord ?
					(CcObjectRecord)mapRecord.getObjectA() :
					(CcObjectRecord)mapRecord.getObjectB();
				// Either side of a map record may hold the object or the media record, so both are
				// checked. If neither side has the expected type, the cast throws and the save
				// reports false.
				mediaRecord = mapRecord.getObjectA() instanceof CcMediaRecord ?
					(CcMediaRecord)mapRecord.getObjectA() :
					(CcMediaRecord)mapRecord.getObjectB();

				// Change types other than mapped and unmapped post no command.
				if (mapRecord.getMappingType() == MapRecord.TYPE_MAPPED)
				{
					debugOut("Mapping ObjectID: " + objectRecord.getObjectID() +
						" to ImageID: " + mediaRecord.getImageID());

					StringBuffer fields = new StringBuffer();
					StringBuffer values = new StringBuffer();

					sqlUtil.appendFieldAndValue(fields, "ObjectID",
						SqlQueryGenerator.VALUE_TYPE_NUMBER, values, objectRecord.getObjectID() + "");

					sqlUtil.appendFieldAndValue(fields, "ImageID",
						SqlQueryGenerator.VALUE_TYPE_NUMBER, values, mediaRecord.getImageID() + "");

					// Field names and values come from appendFieldAndValue as parallel lists,
					// giving, for example, INSERT INTO IROBJECTIMAGEMAP (ObjectID, ImageID) VALUES
					// (5, 9) with whatever separators the utility writes.
					sqlController.postSqlCommand("INSERT INTO IROBJECTIMAGEMAP (" +
						fields.toString() + ")" + " VALUES (" + values.toString() + ")");

					// map in the MEDE tables
					if (isMedeEnabled)
					{
						//-- add the sql commands for each record
						debugOut("Mapping EntityID: " + objectRecord.getObjectID() +
							" to MediaID: " + mediaRecord.getImageID());

						fields = new StringBuffer();
						values = new StringBuffer();

						// The entity-media row carries the preferred entity type found above, and
						// the object ID stands as the entity ID.
						sqlUtil.appendFieldAndValue(fields, "EntityTypeID",
							SqlQueryGenerator.VALUE_TYPE_NUMBER, values, medeEntityTypeID + "");

						sqlUtil.appendFieldAndValue(fields, "EntityID",
							SqlQueryGenerator.VALUE_TYPE_NUMBER, values, objectRecord.getObjectID() + "");

						sqlUtil.appendFieldAndValue(fields, "MediaID",
							SqlQueryGenerator.VALUE_TYPE_NUMBER, values, mediaRecord.getImageID() + "");

						// add the sql command to the controller
						sqlController.postSqlCommand("INSERT INTO IRENTITYMEDIAMAP (" +
							fields.toString() + ")" + " VALUES (" + values.toString() + ")");

					}
				}
				else if (mapRecord.getMappingType() == MapRecord.TYPE_UNMAPPED)
				{
					debugOut("Unmapping ObjectID: " + objectRecord.getObjectID() +
						" to ImageID: " + mediaRecord.getImageID());
					// The delete matches both IDs, so other mappings of the same object or image
					// stay in place.
					sqlController.postSqlCommand("DELETE FROM IROBJECTIMAGEMAP WHERE " +
						"ObjectID = " + objectRecord.getObjectID() + " AND ImageID = " +
						mediaRecord.getImageID());

					// unmap in the MEDE tables
					if (isMedeEnabled)
					{
						//-- add the sql commands for each record
						debugOut("Unmapping EntityID: " + objectRecord.getObjectID() +
							" to MediaID: " + mediaRecord.getImageID());
						// Mirrors the object-media delete in the entity table, matching EntityID
						// and MediaID.
						sqlController.postSqlCommand("DELETE FROM IRENTITYMEDIAMAP WHERE " +
							"EntityID = " + objectRecord.getObjectID() + " AND MediaID = " +
							mediaRecord.getImageID());
					}
				}
			}

			//-- execute the commands
			sqlController.executeRemainingCommands();

			// Reached only after executeRemainingCommands returns without throwing.
			return true;
		}
		catch (Exception exc)
		{
			debugOut("Exception in saveObjectImageMappings(): " +
				InsightUtilities.getStackTrace(exc));
			return false;
		}
	}

	//============================================================
	// updateObjectImageMappings
	//============================================================

	/**
	 * Updates object-media mappings in the database based on the media batch
	 * object key information.
	 * @param mediaBatch the CcMediaBatch containing object key information.
	 */
	public void updateObjectImageMappings(CcMediaBatch mediaBatch)
	{
		// find objects in the database with a field of the right type
		// whose value matches the object keys.  Then add object-image mappings

		try
		{
			// Two connectors: db holds the matching select's rows while updateDb runs one insert
			// per match, so the inserts do not replace the result being iterated.
			DatabaseConnector db = getDatabaseConnector();
			DatabaseConnector updateDb = getDatabaseConnector();

			// get the column type and sql for doing the casting
			String castNumberToCharType = "nvarchar";
			int castNumberToCharLength = 50;

			// get the column types and perform a select statement to determine
			// which types can be returned by this driver
			db.setQuery("SELECT ObjectKey FROM CCMEDIABATCHELEMENTS" +
				" WHERE CCMEDIABATCHELEMENTS" +
				".BatchID = " + mediaBatch.getBatchID());
			db.runQuery();
			String[] columnTypes = db.getColumnTypeNames();
			for (int typeCounter = 0; columnTypes != null && typeCounter < columnTypes.length;
				typeCounter++)
			{
				debugOut("columnTypeNames[" + typeCounter + "]: " +
					columnTypes[typeCounter]);
			}
			// Only the first column's type is used, since the probe selects ObjectKey alone.
			if (columnTypes != null && columnTypes.length > 0)
			{
				// assume only 1 column was returned and the VARCHAR type is the
				// first one returned
				castNumberToCharType = columnTypes[0];
			}
			int[] columnSizes = db.getColumnSizes();
			for (int sizeCounter = 0; columnSizes != null && sizeCounter < columnSizes.length;
				sizeCounter++)
			{
				debugOut("columnSizes[" + sizeCounter + "]: " + columnSizes[sizeCounter]);
			}
			if (columnSizes != null && columnSizes.length > 0)
			{
				// assume only 1 column was returned and the VARCHAR type is the
				// first one returned
				castNumberToCharLength = columnSizes[0];
			}
			db.close();

			//-- check to see if MEDE is enabled
			boolean isMedeEnabled = false;
			int medeEntityTypeID = DEFAULT_OBJ_ENTITY_TYPE_ID;
			// MEDE rows are written only when the server reports MEDE on and is Inscribe
			// compliant.
			isMedeEnabled = ((CollectionServer)server).isMedeEnabled() &&
				((CollectionServer)server).getCollectionServerInscribeCompliant();
			if (isMedeEnabled)
				medeEntityTypeID = getPreferredEntityTypeID(
					mediaBatch.getUniqueCollectionID());

			// build the query
			SqlQueryGenerator sqlGen = getQueryGenerator();

			// DISTINCT is forced so each object-media pair is found once even when several values
			// match.
			sqlGen.setDistinctKeyword("DISTINCT");
			sqlGen.addTable("CCMEDIABATCHELEMENTS",
				null, "DestMediaID");
			sqlGen.addTable("DTVALUETOOBJECT",
				null, "ObjectID");
			// Joins batch elements to values of the field named by each element's
			// ObjectKeyFieldID, then to the objects those values belong to.
			sqlGen.addJoin("CCMEDIABATCHELEMENTS",
				"ObjectKeyFieldID", "DTVALUES",
				"FieldID", 0);
			sqlGen.addJoin("DTVALUES",
				"DTVALUETOOBJECT", "ValueID",
				0);
			sqlGen.appendToWhere("CCMEDIABATCHELEMENTS" +
				".BatchID = " + mediaBatch.getBatchID());
			sqlGen.appendToWhere("DTVALUES" +
				".UniqueCollectionID = " + mediaBatch.getUniqueCollectionID());
			// Matches an element's ObjectKey against a value's text or its trimmed numeric value
			// cast to the key's type. The returned index lets a failing clause be removed and
			// replaced.
			int tempIndex = sqlGen.appendToWhere(
				"CCMEDIABATCHELEMENTS.ObjectKey " +
				"IN (DTVALUES.ValueText, " +
					"TRIM(CAST(CAST(DTVALUES.ValueNumber AS CHAR (" +
				castNumberToCharLength + ")) AS " + castNumberToCharType + " (" +
				castNumberToCharLength + "))))");
			db.setQuery(sqlGen.getQuery());
			debugOut("Get mappings query:\n" + db.getQuery());
			try
			{
				// runQuerySafe reports a failure as JdbcConnectorError, which starts the next,
				// simpler form of the clause.
				db.runQuerySafe();
			}
			catch (JdbcConnectorError error)
			{
				debugOut("TRIM is not supported.  Trying the query without TRIM");
				// The TRIM form is removed and replaced by the same comparison without TRIM.
				sqlGen.removeWhereAppendage(tempIndex);
				tempIndex = sqlGen.appendToWhere(
					"CCMEDIABATCHELEMENTS.ObjectKey " +
					"IN (DTVALUES.ValueText, " +
						"CAST(CAST(DTVALUES.ValueNumber AS CHAR (" +
					castNumberToCharLength + ")) AS " + castNumberToCharType + " (" +
					castNumberToCharLength + ")))");
				db.setQuery(sqlGen.getQuery(true));
				debugOut("Get mappings query:\n" + db.getQuery());
				try
				{
					db.runQuerySafe();
				}
				catch (JdbcConnectorError error2)
				{
					debugOut("CAST is not supported.  Trying the query without CAST");
					// Last resort: the key is compared with ValueText and ValueNumber directly,
					// with no cast. This form runs through runQuery, so a failure here ends the
					// method through the outer catch.
					sqlGen.removeWhereAppendage(tempIndex);
					sqlGen.appendToWhere(
						"CCMEDIABATCHELEMENTS.ObjectKey IN (DTVALUES.ValueText, DTVALUES.ValueNumber)");
					db.setQuery(sqlGen.getQuery(true));
					debugOut("Get mappings query:\n" + db.getQuery());
					db.runQuery();
				}
			}

			// add a mapping for each matching object-image pair
			long mapObjectID = 0;
			long mapImageID = 0;
			// Each matching row adds one object-image mapping, plus one entity-media mapping when
			// MEDE is on. The inserted pair comes from the row's ObjectID and DestMediaID.
			if (db.more())
			{
				while (db.more())
				{
					mapObjectID = db.getLongField("ObjectID");
					mapImageID = db.getLongField("DestMediaID");

					updateDb.setQuery("INSERT INTO IROBJECTIMAGEMAP" +
						"(ObjectID, ImageID)" + " VALUES (" +
						mapObjectID + ", " + mapImageID + ")");
					updateDb.runUpdateQuery();
					// The update connector is closed after each insert and reused for the next
					// statement.
					updateDb.close();

					// map in the MEDE tables
					if (isMedeEnabled)
					{
						//-- add the sql commands for each record
						updateDb.setQuery("INSERT INTO IRENTITYMEDIAMAP" +
							"(EntityTypeID, EntityID, MediaID)" + " VALUES (" +
							medeEntityTypeID + ", " + mapObjectID + ", " + mapImageID + ")");
						updateDb.runUpdateQuery();
						updateDb.close();
					}

					// Advances the read connector only after both inserts for the current row have
					// run.
					db.next();
				}
			}
			db.close();
		}
		catch (Exception exc)
		{
			debugOut("Exception in updateImageObjectMappings():\n" +
				InsightUtilities.getStackTrace(exc));
		}
	}

	//============================================================
	// getObjectData
	//============================================================

	/**
	 * Gets field values for the given CcObjectRecord.
	 * @param objectRecord the object record for which data should be returned
	 * @return a List of FieldValue objects for the object
	 */
	public List getObjectData(CcObjectRecord objectRecord)
	{
		// Reads every value of one object with its field's display name, ordered by display order
		// and then field ID. A field with several values gives one FieldValue per value. On error,
		// the values read so far are returned.
		List data = new Vector();
		DatabaseConnector db = getDatabaseConnector();

		try
		{
			SqlQueryGenerator sqlGen = getQueryGenerator();

			sqlGen.addTable("DTVALUETOOBJECT", null,
				new String[]{"ObjectID"});
			sqlGen.addTable("DTVALUES", null,
				new String[]{"ValueText", "ValueNumber"});
			sqlGen.addTable("IRFIELDS", null,
				new String[]{"FieldID", "DisplayName"});
			sqlGen.addTable("IRTYPES", null,
				"TypeCode");
			sqlGen.addJoin("DTVALUETOOBJECT",
				"DTVALUES", "ValueID",
				0);
			sqlGen.addJoin("DTVALUES",
				"IRFIELDS", "FieldID",
				0);
			sqlGen.addJoin("IRFIELDS",
				"FieldType", "IRTYPES", "TypeID",
				0);
			// Only this object's values are read; no collection filter is applied.
			sqlGen.appendToWhere("DTVALUETOOBJECT" +
				".ObjectID = " + objectRecord.getObjectID());
			sqlGen.addOrderBy("IRFIELDS",
				"DisplayOrder");
			sqlGen.addOrderBy("IRFIELDS",
				"FieldID");

			db.setQuery(sqlGen.getQuery());
			debugOut("Get object data query:\n" + db.getQuery());
			db.runQuery();

			FieldValue fieldValue = null;
			while (db.more())
			{
				// Each entry pairs the field display name with the row value read by
				// TrinityConnector, and always passes false as the third argument.
				fieldValue = new FieldValue(db.getFieldByName("DisplayName"),
					TrinityConnector.getFieldValue(db),
					false
				);

				data.add(fieldValue);
				db.next();
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in getObjectData():\n" + InsightUtilities.getStackTrace(exc));
		}
		db.close();

		return data;
	}

	//============================================================
	// getImageFileUrl
	//============================================================

	/**
	 * Returns the URL for the given CcMediaRecord and resolution.
	 * @param mediaRecord the media record for which the url is requested
	 * @param resolutionSize the requested resolution size
	 * @return the URL for the given CcMediaRecord and resolution, or an
	 * empty string if none was found.
	 */
	public String getImageFileUrl(CcMediaRecord mediaRecord, int resolutionSize)
	{
		// Builds a URL or path for one image at one resolution from the first matching row, and
		// returns "" when no row matches or anything fails. For a media record with a batch, the
		// path uses resolutionSize as an index into the batch's resolutions. An index out of range
		// throws before url is assigned, so "" is returned.
		DatabaseConnector db = getDatabaseConnector();
		String url = "";
		try
		{
			SqlQueryGenerator sqlGen = getQueryGenerator();

			sqlGen.setDistinctKeyword("DISTINCT");

			sqlGen.addTable("IRIMAGEFILES", null,
				new String[]{"ImageID", "Filename", "MediaType"});
			sqlGen.addTable("IRSPS", null,
				new String[]{"URL"});
			sqlGen.addTable("IRLPS", null,
				new String[]{"LPS"});
			sqlGen.addJoin("IRIMAGEFILES",
				"IRLPS", "LPSid",
				0);
			sqlGen.addJoin("IRIMAGEFILES",
				"IRSPS", new String[]{"ResolutionSize",
					"Format", "MediaType"}, 0);
			// Both the resolution and the image ID are filtered, so at most one image's rows are
			// read, and only the first is used.
			sqlGen.appendToWhere("IRIMAGEFILES" +
				".ResolutionSize = " + resolutionSize);
			sqlGen.appendToWhere("IRIMAGEFILES" +
				".ImageID = " + mediaRecord.getImageID());

			db.setQuery(sqlGen.getQuery());
			debugOut("Get image records query:\n" + db.getQuery());
			db.runQuery();

			int mediaType = 0;
			if (db.more())
			{
				mediaType = db.getIntegerField("MediaType");
				if (mediaRecord.getMediaBatch() != null)
				{
 					// Batch path: destination directory, that resolution's relative directory for
 					// this media type, LPS and file name, joined by File.separator.
 					url = mediaRecord.getMediaBatch().getDestDir() +
 						File.separator + ((CcBatchProfileResolution)mediaRecord.getMediaBatch().
						getResolutions().get(resolutionSize)).getRelativeDirectoryPath(
						mediaType) +	File.separator +	db.getFieldByName("LPS") +
						File.separator + db.getFieldByName("Filename");
				}
				else
				{
					// Non-batch URL: URL/LPS/Filename joined by forward slashes.
					url = db.getFieldByName("URL") +	"/" + db.getFieldByName("LPS") +
						"/" + db.getFieldByName("Filename");
				}

				debugOut("Image url: " + url);
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in getImageFileUrl():\n" +
				InsightUtilities.getStackTrace(exc));
		}
		db.close();

		return url;
	}

	//============================================================
	// removeImageRecord
	//============================================================

	/**
	 * Removes the image database records and image files.  Image
	 * files are only removed for media newly ingested via a media batch.
	 * @param uniqueCollectionID the collection's unique ID
	 * @param mediaRecord the media record for which the records and files
	 * should be removed.
	 */
	public void removeImageRecord(Integer uniqueCollectionID,
		CcMediaRecord mediaRecord)
	{
		// Removes one image. For an image from a media batch, its files at every resolution are
		// deleted first. Then its rows are deleted from CCMEDIABATCHELEMENTS,
		// IRCOLLECTIONMEDIAMAP, IRIMAGEFILES, IROBJECTIMAGEMAP, IRENTITYMEDIAMAP (only with MEDE
		// on) and IRGROUPIMAGEMAP, in that order. A database exception stops the remaining
		// deletes, and it is only logged.
		DatabaseConnector db = getDatabaseConnector();
		try
		{
			// if the image has a media batch, then delete the image files

			if (mediaRecord.getMediaBatch() != null)
			{
				// first get all the possible file paths at resolution
				// and thumbnailed levels

				List filePaths = new Vector(1);
				SqlQueryGenerator sqlGen = getQueryGenerator();
				sqlGen.setDistinctKeyword("DISTINCT");
				sqlGen.addTable("IRIMAGEFILES", null,
					new String[]{"ImageID", "MediaType", "ResolutionSize", "Filename"});
				sqlGen.addTable("IRSPS", null,
					new String[]{"URL"});
				sqlGen.addTable("IRLPS", null,
					new String[]{"LPS"});
				sqlGen.addJoin("IRIMAGEFILES",
					"IRLPS", "LPSid",
					0);
				sqlGen.addJoin("IRIMAGEFILES",
					"IRSPS", new String[]{"ResolutionSize",
						"Format", "MediaType"}, 0);
				sqlGen.appendToWhere("IRIMAGEFILES" +
					".ImageID = " + mediaRecord.getImageID());
				sqlGen.addOrderBy("IRIMAGEFILES",
					"ResolutionSize");

				db.setQuery(sqlGen.getQuery());
				debugOut("Get image file paths query:\n" + db.getQuery());
				db.runQuery();

				int mediaType = 0;
				int resolutionSize = 0;
				String filePath = null;
				List resolutions = mediaRecord.getMediaBatch().getResolutions();
				while (db.more())
				{
					mediaType = db.getIntegerField("MediaType");
					resolutionSize = db.getIntegerField("ResolutionSize");
					filePath = null;
					// A row's resolution size is used as an index into the batch's resolutions, so
					// rows whose size is negative or past the end of that list give no path and no
					// file is deleted for them.
					if (resolutionSize >= 0 && resolutionSize < resolutions.size())
					{
						filePath = mediaRecord.getMediaBatch().getDestDir() +
							File.separator + ((CcBatchProfileResolution)resolutions.
							get(resolutionSize)).getRelativeDirectoryPath(mediaType) +
							File.separator + db.getFieldByName("LPS") +
							File.separator + db.getFieldByName("Filename");

					}
					// The same path can come from more than one row, so duplicates are skipped
					// before deletion.
					if (filePath != null && !filePaths.contains(filePath))
					{
						debugOut("Found image file: " + filePath);
						filePaths.add(filePath);
					}
					db.next();
				}
				// Closes the file query before the connector is reused for the delete statements.
				db.close();

				// delete the files
				File file = null;
				// Each file is tried on its own; a failure is logged and the loop goes on to the
				// next path.
				for (Object pathObj : filePaths)
				{
					String filePathStr = (String)pathObj;
					try
					{
						file = new File(filePathStr);
						// File.delete returns false instead of throwing when the file is missing
						// or cannot be removed, and that result is only logged.
						boolean deleted = file.delete();
						debugOut("Deleted image file: \"" + filePathStr + "\": " + deleted);
					}
					catch(Exception exc)
					{
						debugOut("Deleted image file: \"" + filePathStr + "\": " +
							"exc: " + InsightUtilities.getStackTrace(exc));
					}
				}
			}

			// delete any media batch element records that are pointing at the image

			db.setQuery("DELETE FROM CCMEDIABATCHELEMENTS" +
				" WHERE DestMediaID = " + mediaRecord.getImageID());
			debugOut("Delete from CCMEDIABATCHELEMENTS query:\n" + db.getQuery());
			db.runUpdateQuery();
			db.close();

			// delete any collection-media mappings

			db.setQuery("DELETE FROM IRCOLLECTIONMEDIAMAP" +
				" WHERE MediaID = " + mediaRecord.getImageID());
			debugOut("Delete from IRCOLLECTIONMEDIAMAP query:\n" + db.getQuery());
			db.runUpdateQuery();
			db.close();

			// delete the media record

			db.setQuery("DELETE FROM IRIMAGEFILES" +
				" WHERE ImageID = " + mediaRecord.getImageID());
			debugOut("Delete from IRIMAGEFILES query:\n" + db.getQuery());
			db.runUpdateQuery();
			db.close();

			// delete any object-media mappings

			db.setQuery("DELETE FROM IROBJECTIMAGEMAP" +
				" WHERE ImageID = " + mediaRecord.getImageID());
			debugOut("Delete from IROBJECTIMAGEMAP query:\n" + db.getQuery());
			db.runUpdateQuery();
			db.close();

			// MEDE

			//-- check to see if MEDE is enabled
			boolean isMedeEnabled = false;
			// The entity-media delete below runs only when MEDE is on and the server is Inscribe
			// compliant.
			isMedeEnabled = ((CollectionServer)server).isMedeEnabled() &&
				((CollectionServer)server).getCollectionServerInscribeCompliant();
			if (isMedeEnabled)
			{
				getPreferredEntityTypeID(uniqueCollectionID);

				// delete any entity-media mappings

				db.setQuery("DELETE FROM IRENTITYMEDIAMAP" +
					" WHERE MediaID = " + mediaRecord.getImageID());
				debugOut("Delete from IRENTITYMEDIAMAP query:\n" + db.getQuery());
				db.runUpdateQuery();
				db.close();
			}

			// delete any group-media mappings

			db.setQuery("DELETE FROM IRGROUPIMAGEMAP" +
				" WHERE ImageID = " + mediaRecord.getImageID());
			debugOut("Delete from IRGROUPIMAGEMAP query:\n" + db.getQuery());
			db.runUpdateQuery();
			db.close();
		}
		catch (Exception exc)
		{
			debugOut("Exception in removeImageRecord():\n" +
				InsightUtilities.getStackTrace(exc));
		}
		// Closes the connector after the try, whether it succeeded or failed.
		db.close();
	}

	//============================================================
	// getCollections
	//============================================================

	/**
	 * Gets a List of Collection objects from the server database.
	 * @return the List of Collection objects
	 */
	public List getCollections()
	{
		// One Collection per configuration row. Unlike getFieldList, no VCID filter is applied, so
		// every configuration row becomes its own entry. CollectionID is read as text and parsed;
		// a non-numeric value throws NumberFormatException, which is caught and logged, and the
		// collections built before it are returned.
		DatabaseConnector db = getDatabaseConnector();
		List collections = new ArrayList();
		try
		{
			// query db for configurations
			SqlQueryGenerator sqlGen = getQueryGenerator();
			sqlGen.addTable("IRCOLLECTIONCONFIGURATIONINFO",
				null, "*");
			db.setQuery(sqlGen.getQuery());
			// runQuerySafe is used here, as in the fallback chain of updateObjectImageMappings;
			// any error it raises is caught below.
			db.runQuerySafe();
			Collection collection = null;
			while (db.more())
			{
				collection = new Collection(
					new Integer(db.getIntegerFieldByName("UniqueCollectionID")),
					new Integer(Integer.parseInt(db.getFieldByName("CollectionID"))),
					new Integer(db.getIntegerFieldByName("UserCollection")),
					new Integer(db.getIntegerFieldByName("NativeStandardID")),
					db.getFieldByName("CollectionName"),
					db.getBooleanField("IsPersonalCollection"),
					db.getFieldByName("VCID"),
					((CollectionServer)server));
				// The collection is added only after all eight columns are read, so a failing row
				// adds nothing.
				collections.add(collection);
				db.next();
			}
		}
		catch(Exception exc)
		{
			debugOut("Exception in getCollections():\n" +
				InsightUtilities.getStackTrace(exc));
		}
		finally
		{
			if (db != null)
				db.close();
		}
		return collections;
	}

	//============================================================
	// getCatalogTemplates
	//============================================================

	/**
	 * Gets a List of CatalogTemplate objects from the server database.
	 * @return the List of CatalogTemplate objects
	 */
	public List getCatalogTemplates()
	{
		// Only SLSTANDARDSLOOKUP rows with Standard_Type = 1 become catalog templates; each is
		// built from its ID and name.
		DatabaseConnector db = getDatabaseConnector();
		List catalogTemplates = new ArrayList();

		try
		{
			// query db for catalog templates
			SqlQueryGenerator sqlGen = getQueryGenerator();
			sqlGen.addTable("SLSTANDARDSLOOKUP",
				null, "*");
			// The type filter is the only condition; templates come back in database order.
			sqlGen.appendToWhere("Standard_Type = 1");
			db.setQuery(sqlGen.getQuery());
			db.runQuerySafe();
			CatalogTemplate catalogTemplate = null;
			while (db.more())
			{
				catalogTemplate = new CatalogTemplate(
					new Integer(db.getIntegerFieldByName("StandardID")),
					db.getFieldByName("StandardName"),
					((CollectionServer)server));
				catalogTemplates.add(catalogTemplate);
				db.next();
			}
		}
		catch(Exception exc)
		{
			debugOut("Exception in getCatalogTemplates():\n" +
				InsightUtilities.getStackTrace(exc));
		}
		finally
		{
			if (db != null)
				db.close();
		}
		return catalogTemplates;
	}

	//============================================================
	// isPersonalCollectionServer
	//============================================================

	/**
	 * Determines whether or not the server is a personal collection server or a regular
	 * collection server.
	 * @return true if it's a personal collection server
	 */
	public boolean isPersonalCollectionServer()
	{
		// True when any IRVERSION row has a non-zero IsPersonalCollectionServer. No row, or a
		// failed query, gives false.
		DatabaseConnector db = getDatabaseConnector();
		boolean personalCollServ = false;
		try
		{
			// query for collserv type
			SqlQueryGenerator sqlGen = getQueryGenerator();
			sqlGen.addTable("IRVERSION", null, "*");
			sqlGen.appendToWhere("IsPersonalCollectionServer <> 0");
			db.setQuery(sqlGen.getQuery());
			db.runQuery();
			if (db.more())
				personalCollServ = true;
		}
		catch(Exception exc)
		{
			debugOut("Exception in isPersonalCollectionServer():\n" +
			InsightUtilities.getStackTrace(exc));
		}
		finally { if (db != null) db.close(); }

		return personalCollServ;
	}

    //##################################################################################
    // setGenerateDocumentFlag
    //##################################################################################
   	/*
      	 * sets the generate document flag for the objects in mappingArray
    	 */
    	public void setGenerateDocumentFlag(Object[] mappingArray)
    	{
			// Forwards the objects to the task indexer handler, which sets the flag on them.
			taskIndexerHandler.setGenerateDocumentFlag(mappingArray);
		}

    //##################################################################################
    // resetGenerateDocumentFlag
    //##################################################################################
   	/*
      	 * resets the generate document flag
    	 */
    	public void resetGenerateDocumentFlag()
    	{
			// Clears the flag through the same handler, with no argument.
			taskIndexerHandler.resetGenerateDocumentFlag();
		}

	//============================================================
	// getRecordCount
	//============================================================

	/**
	 * Gets the number of records that will result from the given query.
	 * @param db The database connector to use
	 * @param query SQL query that will produce the records to count
	 * @return The count of records which will result from the given query.
	 */
	public int getRecordCount(DatabaseConnector db, String query)
	{
		// Counts with both flags false, for a plain query that is neither distinct nor joined.
		return getRecordCount(db, query, false, false);
	}

	//============================================================
	// getRecordCount
	//============================================================

	/**
	 * Gets the number of records that will result from the given query.
	 * @param db The database connector to use
	 * @param query SQL query that will produce the records to count
	 * @param distinct whether the query has a distinct clause
	 * @param hasJoinedTables whether the query joins tables
	 * @return The count of records which will result from the given query.
	 */
	public int getRecordCount(DatabaseConnector db, String query, boolean distinct,
		boolean hasJoinedTables)
	{
		// Wraps the query in a count query with the alias ValueCount and reads the first row
		// without testing more(). Any failure, including an empty result, gives 0. The connector
		// is closed afterward, so a caller that runs the counted query next must set its query
		// again, as the manager loaders do.
		int numItems = 0;
		// A null connector returns 0 without running anything.
		if (db != null)
		{
			try
			{
				db.setQuery(SqlQueryGenerator.getCountQuery(query, "ValueCount",
					distinct, hasJoinedTables));
				db.runQuery();

				numItems = db.getIntegerField("ValueCount");
			}
			catch (Exception exc)
			{
				numItems = 0;
				debugOut("Exception getting record count:\n" + InsightUtilities.getStackTrace(exc));
			}
			db.close();
		}

		return numItems;
	}

    //============================================================
    // debugOut
    //============================================================

    protected void debugOut(String message, int level)
    {
    	// Every message carries the component prefix set in the constructor, at the level the
    	// caller passes.
    	Debug.debugOut(COMPONENT_CODE + ": " + message, level);
    }

    protected void debugOut(String message)
    {
    	// Messages logged without a level use Debug.HIGH.
    	Debug.debugOut(COMPONENT_CODE + ": " + message, Debug.HIGH);
    }
}
