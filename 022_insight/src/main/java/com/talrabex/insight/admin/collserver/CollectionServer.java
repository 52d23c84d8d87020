package com.talrabex.insight.admin.collserver;

import com.talrabex.insight.admin.AdministeredServer;
import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.AdministeredServerEditComponent;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditDialog;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.InsightAdministrator;
import com.talrabex.insight.admin.RecordCommitFailedException;
import com.talrabex.insight.admin.SaveCancelDialog;
import com.talrabex.insight.admin.collserver.config.CollectionServerConfiguration;
import com.talrabex.insight.admin.collserver.config.CollectionServerConfigurationBrowserAttributes;
import com.talrabex.insight.admin.collserver.config.CollectionServerConfigurationFileProperties;
import com.talrabex.insight.admin.collserver.config.CollectionServerConfigurationVisualAttributes;
import com.talrabex.insight.admin.collserver.field.CollectionServerField;
import com.talrabex.insight.admin.collserver.field.CollectionServerFieldGroup;
import com.talrabex.insight.admin.collserver.fieldstd.CsFieldStandard;
import com.talrabex.insight.admin.collserver.fieldstd.CsFieldStandardField;
import com.talrabex.insight.admin.collserver.fieldstd.CsFieldStandardsManager;
import com.talrabex.insight.admin.collserver.fieldstd.CsStandardFieldMappingEditComponent;
import com.talrabex.insight.admin.collserver.indexer.CsSetIndexerEditComponent;
import com.talrabex.insight.admin.collserver.indexer.CsTasksInvokeIndexerNode;
import com.talrabex.insight.admin.collserver.inscribe.CcMedeApprovalLevels;
import com.talrabex.insight.admin.collserver.inscribe.CcMedeEntityField;
import com.talrabex.insight.admin.collserver.inscribe.CcMedeEntityRelationship;
import com.talrabex.insight.admin.collserver.inscribe.CcMedeEntityType;
import com.talrabex.insight.admin.collserver.inscribe.CcMedeProfile;
import com.talrabex.insight.admin.collserver.join.CcJoinManager;
import com.talrabex.insight.admin.collserver.join.CcJoinsEditComponent;
import com.talrabex.insight.admin.collserver.lps.CcLpsData;
import com.talrabex.insight.admin.collserver.maxid.CsMaxIDs;
import com.talrabex.insight.admin.collserver.measurement.CsMeasurementToolSettings;
import com.talrabex.insight.admin.collserver.mediacreation.CcBatchProfile;
import com.talrabex.insight.admin.collserver.mediacreation.CcMediaBatch;
import com.talrabex.insight.admin.collserver.mediacreation.CcMediaBatchLpsDirStructure;
import com.talrabex.insight.admin.collserver.mediacreation.CcPublishMediaBatchDialog;
import com.talrabex.insight.admin.collserver.mediacreation.CsMediaGroup;
import com.talrabex.insight.admin.collserver.mpd.CsMpd;
import com.talrabex.insight.admin.collserver.mpd.CsMpdTemplate;
import com.talrabex.insight.admin.collserver.objectmediamap.CcObjectMediaMappingEditComponent;
import com.talrabex.insight.admin.collserver.objectmediamap.CcObjectMediaMappingManager;
import com.talrabex.insight.admin.collserver.objectmediamap.CcObjectRecordFieldsSelector;
import com.talrabex.insight.admin.collserver.profile.CollectionServerProfile;
import com.talrabex.insight.admin.collserver.sps.CcSpsData;
import com.talrabex.insight.admin.collserver.stoplist.CcStopWord;
import com.talrabex.insight.admin.collserver.table.CcTableRecord;
import com.talrabex.insight.admin.collserver.task.CcTaskItem;
import com.talrabex.insight.admin.collserver.task.CcTaskRecord;
import com.talrabex.insight.admin.collserver.usergroup.CollectionServerConnectionPool;
import com.talrabex.insight.admin.collserver.usergroup.CollectionServerUserGroup;
import com.talrabex.insight.admin.collserver.vocab.CsVocabValue;
import com.talrabex.insight.admin.verifier.NonDuplicateJTextComponentVerifier;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * This class represents a Collections database server.  It provides the server connector and related functionality with
 * the server.
 */

public class CollectionServer extends AdministeredServer
{
	/** The connect string key used within the collection server configuration file. */
	 public static String COLLECTION_CONNECT_STRING_KEY = "DatabaseConnect";
	/** Edit dialog cache for configuration records. */
	protected Hashtable configurationsTable;
	/** Edit dialog cache for configuration visual attributes records. */
	protected Hashtable configurationsVAttributesTable;
	/** Edit dialog cache for configuration browser attributes records. */
	protected Hashtable configurationsBAttributesTable;
	/** Edit dialog cache for profile records. */
	protected Hashtable profileTable;
	/** Edit dialog cache for connection pool records. */
	protected Hashtable connectionPoolsTable;
	/** Edit dialog cache for user group records. */
	protected Hashtable userGroupsTable;
	/** Edit dialog cache for media group records. */
	protected Hashtable mediaGroupsTable;
	/** Edit dialog cache for field records. */
	protected Hashtable fieldsTable;
	/** Edit dialog cache for vocabulary values. */
	protected Hashtable vocabValuesTable;
	/** Edit dialog cache for field group records. */
	protected Hashtable fieldGroupsTable;
	/** Edit dialog cache for field standard records. */
	protected Hashtable fieldStandardsTable;
	/** Edit dialog cache for field standard field records. */
	protected Hashtable fieldStandardFieldsTable;
	/** Edit dialog cache for media batch records. */
	protected Hashtable mediaBatchTable;
	/** Edit dialog cache for batch profile records. */
	protected Hashtable batchProfileTable;
	/** Edit dialog cache for lps data records. */
	protected Hashtable lpsDataTable;
	/** Edit dialog cache for sps data records. */
	protected Hashtable spsDataTable;
	/** Edit dialog cache for stop list records. */
	protected Hashtable stopWordsTable;
	/** Edit dialog cache for table records. */
	protected Hashtable tableRecordsTable;
	/** Edit dialog cache for MPD records. */
	protected Hashtable mpdRecordsTable;
	/** Edit dialog cache for MPD template records. */
	protected Hashtable mpdtRecordsTable;
	/** Edit dialog cache for task records. */
	protected Hashtable taskRecordsTable;
	/** Edit dialog cache for entity fields. */
	protected Hashtable entityFieldsTable;
	/** Edit dialog cache for mede profiles. */
	protected Hashtable medeProfilesTable;
	/** Edit dialog cache for mede approval levels. */
	protected Hashtable medeApprovalLevelsTable;
	/** Edit dialog cache for mede entity types. */
	protected Hashtable medeEntityTypesTable;
	/** Edit dialog cache for mede entity relationships. */
	protected Hashtable medeEntityRelationshipsTable;
	/** Open object-media mapping dialogs, keyed by tool key. */
	protected Hashtable objImgMappingTable;
	/** Open publish media batch dialogs, keyed by tool key. */
	protected Hashtable publishBatchDialogTable;
	/** Edit dialog cache for media batch lps directory records. */
	protected Hashtable mediaBatchLpsDirTable;
	/** Edit dialog cache for measurement tool settings. */
	protected Hashtable measurementToolSettingsTable;
	/** Edit dialog cache for max ids. */
	protected Hashtable maxIDsTable;
	/** A dialog to edit field standard mappings in the CCS. */
	protected SaveCancelDialog stdFieldMappingDialog;
	/** Selects the object record fields shown in the object-media mapping dialog. */
	protected CcObjectRecordFieldsSelector fieldSelector;
	/** A dialog to edit Insight joins in the CCS. */
	protected SaveCancelDialog editInsightJoinsDialog;
	/** A dialog to edit InScribe joins in the CCS. */
	protected SaveCancelDialog editInscribeJoinsDialog;
	/** A dialog for MPD templates. */
	protected SaveCancelDialog mpdtDialog;
	/** The version  of the CollectionServer we're working with */
	protected float collectionServerVersion;
	/** A flag indicating whether MEDE is enabled for this Collection Server instance. */
	protected boolean medeEnabled;
	/** A flag indicating whether Measurement Tool Setting is enabled for this Collection Server instance. */
	protected boolean measurementToolSettingEnabled;
	/** A flag indicating whether MaxIDs is enabled for this Collection Server instance. */
	protected boolean maxIDsEnabled;
	/** A flag that indicates whether this collection server instance supports creating, editing etc. InScribe compliant data */
	protected boolean collectionServerInscribeCompliant;
	/** A dialog to set the indexer. */
	protected SaveCancelDialog setIndexerDialog;

	/**
	 * Creates a new collection server with the given name.
	 * @param String name the unique name of the collection server
	 * @param InsightAdministrator a reference to the administration application that manages this server
	 */
	public CollectionServer(String name, InsightAdministrator administrator)
	{
		// The superclass is set up first; every dialog cache below starts empty and fills only as
		// edit dialogs are opened, so a fresh server holds no open-dialog state.
		super(name, administrator);

		configurationsTable = new Hashtable();
		configurationsVAttributesTable = new Hashtable();
		configurationsBAttributesTable = new Hashtable();
		profileTable = new Hashtable();
		connectionPoolsTable = new Hashtable();
		userGroupsTable = new Hashtable();
		mediaGroupsTable = new Hashtable();
		fieldsTable = new Hashtable();
		vocabValuesTable = new Hashtable();
		fieldGroupsTable = new Hashtable();
		fieldStandardsTable = new Hashtable();
		fieldStandardFieldsTable = new Hashtable();
		mediaBatchTable = new Hashtable();
		batchProfileTable = new Hashtable();
		lpsDataTable = new Hashtable();
		spsDataTable = new Hashtable();
		stopWordsTable = new Hashtable();
		tableRecordsTable = new Hashtable();
		mpdRecordsTable = new Hashtable();
		mpdtRecordsTable = new Hashtable();
		taskRecordsTable = new Hashtable();
		entityFieldsTable = new Hashtable();
		medeProfilesTable = new Hashtable();
		medeApprovalLevelsTable = new Hashtable();
		medeEntityTypesTable = new Hashtable();
		medeEntityRelationshipsTable = new Hashtable();
		objImgMappingTable = new Hashtable();
		publishBatchDialogTable = new Hashtable();
		mediaBatchLpsDirTable = new Hashtable();
		measurementToolSettingsTable = new Hashtable();
		maxIDsTable = new Hashtable();

		// initial null values
		stdFieldMappingDialog = null;
		fieldSelector = null;
		editInsightJoinsDialog = null;
		editInscribeJoinsDialog = null;
		mpdtDialog = null;
		// The version is 0.0 and every feature flag is off until a caller sets them, so a server
		// is treated as plain until told otherwise.
		collectionServerVersion = 0.0f;
		medeEnabled = false;
		measurementToolSettingEnabled = false;
		maxIDsEnabled = false;
		collectionServerInscribeCompliant = false;

	    setIndexerDialog = null;

	}

	/** @return the server connect string key */
	public String getConnectStringKey() { return COLLECTION_CONNECT_STRING_KEY; }

	/**
	 * Assigns this server to the given collection server node in the Insight Administrator display tree.
	 * @param CollectionServerNode the node in the display tree
	 */
	public void setNode(CollectionServerNode serverNode)
	{
		parentNode = serverNode;
	}

	/**
	 * @return the display tree node associated with this collection server in the Insight Administrator
	 */
	public CollectionServerNode getServerNode()
	{
		// Assumes the node set through setNode; any other parent type makes this cast throw
		// ClassCastException.
		return (CollectionServerNode)parentNode;
	}

	/** Causes an edit dialog to be displayed for this server. */
	public void edit()
	{
		if (editDialog == null)
		{
			// The name is captured before the dialog opens so that commitEdit can remove the entry
			// stored under the old name if the user renames the server.
			oldName = getName();

			editDialog = new EditDialog(insightAdministrator.getFrame(), true, this);
			editDialog.show();
		}
		else
		{
			// Only one server edit dialog exists at a time; a second request brings the open one
			// to the front instead of creating another.
			insightAdministrator.setSelectedFrame(editDialog);
		}
	}

	/**
	 * Commits any edited values to the persistent store and re-registers this server in the data store. This occurs by
	 * removing the original store entry and adding a new one to avoid clashing old and new names.
	 */
	public void commitEdit()
	{
		// Nothing is written until creation has completed. The old entry is removed before the new
		// one is registered, so a rename leaves one entry under the new name, and an unchanged
		// name is simply re-registered.
		if (creationCompleted)
		{
			insightAdministrator.removeCollectionServerFromStore(oldName);
			insightAdministrator.registerNewCollectionServer(this);
			parentNode.refreshData();
		}
	}

	/**
	 * @return the server connector for this collection server
	 */
	public AdministeredServerConnector getServerConnector()
	{
		return getCollectionServerConnector();
	}

	/**
	 * Stores this collection server in the Administration Application's data store.
	 */
	public void saveToDisk()
	{
		// remove the current name from the store
		if (creationCompleted)
		{
			insightAdministrator.removeCollectionServerFromStore(this.getName());
		}

		// register the server in the data store
		if (creationCompleted)
		{
			insightAdministrator.registerNewCollectionServer(this);
		}
	}

	/**
	 * Returns the server connector for this collection server.  If a connector does not exist yet, one is created.
	 */
	public CollectionServerConnector getCollectionServerConnector()
	{
		// The connector is built once from the values held at that moment. Later changes to the
		// username, URL and similar fields do not reach it while serverConnector stays non-null.
		if (serverConnector == null)
		{
			// Every value put here must be non-null, because Properties, being a Hashtable, throws
			// NullPointerException on a null value.
			Properties properties = new Properties();

			properties.setProperty("DefaultUsername", databaseUsername);
			properties.setProperty("DefaultPassword", databasePassword);
			properties.setProperty("DatabaseConnector", databaseConnector);
			properties.setProperty("JDBCDriverName", jdbcDriverName);
			properties.setProperty("JDBCUrlPrefix", jdbcUrlPrefix);
			properties.setProperty(getConnectStringKey(), connectString);
			// The flag is stored as the text "1" or "0", not as "true"/"false".
			properties.setProperty("LogBatchCommands", logBatchCommands?"1":"0");

			serverConnector = new CollectionServerConnector(this, properties);
		}

		return (CollectionServerConnector)serverConnector;
	}

	public EditComponent getEditComponent()
	{
		debugOut("in getEditComponent");

    	// A new component is built on every call and replaces the stored one, so it always shows
    	// the current field values.
    	editComponent = new AdministeredServerEditComponent(this);
		editComponent.getNameLabel().setText("Collection Manager Name:");
		// The verifier rejects names already used by other collection servers. The current name is
		// passed in so that keeping it is not reported as a duplicate.
		editComponent.getNameField().setInputVerifier(new NonDuplicateJTextComponentVerifier(
			           InsightAdministrator.getExistingCollectionServerNames(name)));

		editComponent.getNameField().setText(getName());

		// Blank or null values are skipped, so the fields keep their defaults instead of being set
		// to empty text.
		if (getConnectString() != null && getConnectString().length() > 0)
			editComponent.getConnectStringField().setText(getConnectString());

		if (databaseUsername != null && databaseUsername.length() > 0)
			editComponent.getDatabaseUsernameField().setText(databaseUsername);

		if (databasePassword != null && databasePassword.length() > 0)
			editComponent.getDatabasePasswordField().setText(databasePassword);

		if (databaseConnector != null && databaseConnector.length() > 0)
			editComponent.getDatabaseConnectorComboBox().setSelectedItem(databaseConnector);

		if (jdbcDriverName != null && jdbcDriverName.length() > 0)
			editComponent.getJdbcDriverNameField().setText(jdbcDriverName);

		if (jdbcUrlPrefix != null && jdbcUrlPrefix.length() > 0)
			editComponent.getJdbcUrlPrefixField().setText(jdbcUrlPrefix);

		if (configFilePath != null && configFilePath.length() > 0)
			editComponent.getConfigFileNameField().setText(configFilePath);

		// A negative query mode means none is set, and the combo box keeps its default selection.
		// Any other value is used directly as a list index.
		if (queryMode > -1)
			editComponent.getSqlLevelComboBox().setSelectedIndex(queryMode);

		editComponent.getLogBatchCommandsCheckBox().setSelected(logBatchCommands);

		// Runs after all values are filled in, so the enabled state of the JDBC fields matches the
		// connector just selected.
		editComponent.setJdbcFieldsAppropriately();

		editComponent.getNameField().selectAll();
		editComponent.getConfigFileNameField().setCaretPosition(0);

		return editComponent;
	}

	/**
	 * Returns the text to be shown on the save button in the edit dialog window.
	 * @return String the save button text
	 */
	public String getSaveButtonText()
	{
		// The text is the same for new and existing servers.
		if (isNew())
		{
			return "Save";
		}
		else
		{
			return "Save";
		}
	}

	/**
	 * Returns a boolean indiciating whether this collection server has just been created.
	 * @return boolean true if this collection server is new or false if it already existed
	 */
	public boolean isNew()
	{
		// An empty name marks a server that has not yet been registered. A name of null gives
		// false here.
		return "".equals(getName());
	}

	/**
	 * Returns the text to be shown on the title bar of the edit dialog window.
	 * @return String the edit dialog window title text
	 */
	public String getEditWindowTitle()
	{
		if (isNew())
		{
			return "Register New Collection Manager";
		}
		else
		{
			return "Edit Collection Manager - " + getName();
		}
	}

	/**
	 * Returns the icon to be shown on the title bar of the edit dialog window.
	 * @return ImageIcon the edit dialog window icon
	 */
	public ImageIcon getEditWindowIcon()
	{
		String iconFile = "images/collection-server-node-icon.gif";
  		ImageIcon icon = IconMaker.createImage(iconFile);

    	return icon;
	}

	/**
	 * Returns the unique identifier of this collection server.
	 * @return String the server unique identifier
	 */
	public String getUniqueIdentifier()
	{
		return name;
	}

	/**
	 * The first matching instanceof wins, so the order of these tests matters. CcMedeProfile is
	 * kept out of profileTable by the explicit exclusion and falls through to medeProfilesTable.
	 * Types not listed here go to the superclass, and a null object gives null.
	 */
	public Hashtable getEditDialogCache(EditableDataObject object)
	{
		if (object != null)
		{
			if  (object instanceof CollectionServerConfiguration)
				return configurationsTable;
			else if (object instanceof CollectionServerConfigurationVisualAttributes)
				return configurationsVAttributesTable;
			else if (object instanceof CollectionServerConfigurationBrowserAttributes)
				return configurationsBAttributesTable;
			else if ((object instanceof CollectionServerProfile) && !(object instanceof CcMedeProfile))
				return profileTable;
			else if (object instanceof CollectionServerConnectionPool)
				return connectionPoolsTable;
			else if (object instanceof CollectionServerUserGroup)
				return userGroupsTable;
			else if (object instanceof CsMediaGroup)
				return mediaGroupsTable;
			else if (object instanceof CollectionServerField)
				return fieldsTable;
			else if (object instanceof CsVocabValue)
				return vocabValuesTable;
			else if (object instanceof CollectionServerFieldGroup)
				return fieldGroupsTable;
			else if (object instanceof CsFieldStandard)
				return fieldStandardsTable;
			else if (object instanceof CsFieldStandardField)
				return fieldStandardFieldsTable;
			else if (object instanceof CcMediaBatch)
				return mediaBatchTable;
			else if (object instanceof CcBatchProfile)
				return batchProfileTable;
			else if (object instanceof CcLpsData)
				return lpsDataTable;
			else if (object instanceof CcSpsData)
				return spsDataTable;
			else if (object instanceof CcStopWord)
				return stopWordsTable;
			else if (object instanceof CcTableRecord)
				return tableRecordsTable;
			else if (object instanceof CsMpd)
				return mpdRecordsTable;
			else if (object instanceof CsMpdTemplate)
				return mpdtRecordsTable;
			else if (object instanceof CcTaskRecord)
				return taskRecordsTable;
			else if (object instanceof CcMediaBatchLpsDirStructure)
				return mediaBatchLpsDirTable;
			else if (object instanceof CcMedeEntityField)
				return entityFieldsTable;
			else if (object instanceof CcMedeProfile)
				return medeProfilesTable;
			else if (object instanceof CcMedeApprovalLevels)
				return medeApprovalLevelsTable;
			else if (object instanceof CcMedeEntityType)
				return medeEntityTypesTable;
			else if (object instanceof CcMedeEntityRelationship)
				return medeEntityRelationshipsTable;
			else if (object instanceof CsMeasurementToolSettings)
				return measurementToolSettingsTable;
			else if (object instanceof CsMaxIDs)
				return maxIDsTable;
			else
				return super.getEditDialogCache(object);
		}
		else
			return null;
	}

	/**
	 * Refreshes the tree display that lists the given record's type. A null object does nothing,
	 * and types not listed here are passed to the superclass.
	 */
	protected void updateParentNode(EditableDataObject object)
	{
		if (object != null)
		{
			if  (object instanceof CollectionServerConfiguration)
			{
				((CollectionServerNode)parentNode).configurationsNode.updateInformationDisplay();
			}
			else if ((object instanceof CollectionServerProfile) && !(object instanceof CcMedeProfile))
			{
				// A profile that is being created from a configuration edit component is added to
				// that component's combo box instead of to the tree node.
				if (((CollectionServerProfile)object).configurationEditComponent == null)
					((CollectionServerNode)parentNode).profileNode.updateNodeChild((CollectionServerProfile)object);
				else
					((CollectionServerProfile)object).configurationEditComponent.addNewProfileToComboBox((CollectionServerProfile)object);
			}
			else if (object instanceof CollectionServerConnectionPool)
			{
				((CollectionServerNode)parentNode).connectionPoolsNode.updateInformationDisplay();
			}
			else if (object instanceof CollectionServerUserGroup)
			{
				((CollectionServerNode)parentNode).userGroupsNode.updateInformationDisplay();
			}
			else if (object instanceof CsMediaGroup)
			{
				((CollectionServerNode)parentNode).mediaGroupsNode.updateInformationDisplay();
			}
			else if (object instanceof CollectionServerField)
			{
				((CollectionServerNode)parentNode).fieldNode.updateInformationDisplay();
			}
			else if (object instanceof CsVocabValue)
			{
				((CollectionServerNode)parentNode).vocabulariesNode.updateNodeChild((CsVocabValue)object);
			}
			else if (object instanceof CollectionServerFieldGroup)
			{
				((CollectionServerNode)parentNode).fieldGroupsNode.updateInformationDisplay();
			}
			else if (object instanceof CsFieldStandard)
			{
				((CollectionServerNode)parentNode).fieldStandardsNode.updateInformationDisplay();
			}
			else if (object instanceof CsFieldStandardField)
			{
				((CollectionServerNode)parentNode).fieldStandardsNode.updateFieldStandardParentNode((CsFieldStandardField)object);
			}
			else if (object instanceof CcMediaBatch)
			{
				((CollectionServerNode)parentNode).mediaBatchesNode.updateInformationDisplay();
			}
			else if (object instanceof CcLpsData)
			{
				((CollectionServerNode)parentNode).lpsDataNode.updateInformationDisplay();
			}
			else if (object instanceof CcSpsData)
			{
				((CollectionServerNode)parentNode).spsDataNode.updateInformationDisplay();
			}
			else if (object instanceof CcStopWord)
			{
				((CollectionServerNode)parentNode).stopListNode.updateInformationDisplay();
			}
			else if (object instanceof CcTableRecord)
			{
				((CollectionServerNode)parentNode).tableRecordsNode.updateInformationDisplay();
			}
			else if (object instanceof CsMpd)
			{
				((CollectionServerNode)parentNode).mpdNode.updateInformationDisplay();
			}
			else if (object instanceof CsMpdTemplate)
			{
				((CollectionServerNode)parentNode).mpdNode.updateInformationDisplay();
			}
			else if (object instanceof CcMedeEntityField)
				((CollectionServerNode)parentNode).entityFieldsNode.updateInformationDisplay();
			else if (object instanceof CcMedeProfile)
				((CollectionServerNode)parentNode).medeProfileNode.updateNodeChild((CcMedeProfile)object);
			else if (object instanceof CcMedeApprovalLevels)
				((CollectionServerNode)parentNode).medeApprovalLevelsNode.updateInformationDisplay();
			else if (object instanceof CcMedeEntityType)
				((CollectionServerNode)parentNode).medeEntityTypesNode.updateInformationDisplay();
			else if (object instanceof CcMedeEntityRelationship)
				((CollectionServerNode)parentNode).medeEntityRelationshipsNode.updateInformationDisplay();
			else if (object instanceof CsMeasurementToolSettings)
				((CollectionServerNode)parentNode).measurementToolSettingsNode.updateInformationDisplay();
			else if (object instanceof CsMaxIDs)
				((CollectionServerNode)parentNode).maxIDsNode.updateInformationDisplay();
			else
				super.updateParentNode(object);
		}
	}

	/**
	 * Every record getter like this one returns an empty Vector when read permission is missing.
	 * Otherwise it returns whatever the connector gives back, with the wait cursor shown during
	 * the fetch.
	 */
	public Vector getConfigurations()
	{
		Vector configurations = new Vector();

		if (hasServerReadPermission(true))
		{
			// busy
			insightAdministrator.showWaitCursor(true);

			// get
			configurations = getCollectionServerConnector().getConfigurationRecords();

			// done
			insightAdministrator.showWaitCursor(false);
		}

		return configurations;
	}

	public Vector getProfiles()
	{
		Vector profileRecords = new Vector();

		if (hasServerReadPermission(true))
		{
			profileRecords = getCollectionServerConnector().getProfileRecords();
		}
		return profileRecords;
	}

	public Vector getProfiles(int profileType)
	{
		Vector profileRecords = new Vector();

		if (hasServerReadPermission(true))
		{
			// busy
			insightAdministrator.showWaitCursor(true);

			// get
			profileRecords = getCollectionServerConnector().getProfileRecords(profileType);

			// done
			insightAdministrator.showWaitCursor(false);
		}

		return profileRecords;
	}

	public Vector getFields()
	{
		Vector fieldRecords = new Vector();

		if (hasServerReadPermission(true))
		{
			// busy
			insightAdministrator.showWaitCursor(true);

			// get
			fieldRecords = getCollectionServerConnector().getFieldRecords();

			// done
			insightAdministrator.showWaitCursor(false);
		}

		return fieldRecords;
	}

	public Vector getFieldGroups()
	{
		Vector fieldRecords = new Vector();

		if (hasServerReadPermission(true))
		{
			// busy
			insightAdministrator.showWaitCursor(true);

			// get
			fieldRecords = getCollectionServerConnector().getFieldGroupRecords();

			// done
			insightAdministrator.showWaitCursor(false);
		}

		return fieldRecords;
	}

	public Vector getFieldStandards()
	{
		Vector records = new Vector(0);

		if (hasServerReadPermission(true))
		{
			// busy
			insightAdministrator.showWaitCursor(true);

			// get
			records = getCollectionServerConnector().getFieldStandardRecords();

			// done
			insightAdministrator.showWaitCursor(false);
		}

		return records;
	}

	public Vector getFieldStandardFields(CsFieldStandard standard)
	{
		Vector records = new Vector(0);

		if (hasServerReadPermission(true))
		{
			// busy
			insightAdministrator.showWaitCursor(true);

			// get
			records = getCollectionServerConnector().getFieldStandardFieldRecords(standard);

			// done
			insightAdministrator.showWaitCursor(false);
		}

		return records;
	}

	/**
	 * Shows the dialog to edit field standard mappings for this Collection Server.
	 */
	public void manageStandardFieldMappings()
	{
		// edit permissions?
		if (hasServerEditPermission(true))
		{
			// dialog already open?
			if (stdFieldMappingDialog == null)
			{
				// get field standards manager
				CsFieldStandardsManager mgr = getCollectionServerConnector().getFieldStandardsManager();

				// create/show the edit dialog
				stdFieldMappingDialog = new SaveCancelDialog(insightAdministrator.getFrame(),
				true, new CsStandardFieldMappingEditComponent(mgr));
				// The dialog reference stays set until cancelEditStandardFieldMappings clears it.
				// Until then, later calls only refocus the dialog.
				stdFieldMappingDialog.show();
			}
			else
			{
				insightAdministrator.setSelectedFrame(stdFieldMappingDialog);
			}
		}
	}

	/**
	 * Null out the field standard mapping dialog when the user hits cancel
	 */
	public void cancelEditStandardFieldMappings()
	{
		// Must be called when the dialog closes. Otherwise the next request would refocus a dialog
		// that is no longer showing.
		stdFieldMappingDialog = null;
	}

	public Vector getConnectionPools()
	{
		Vector connectionPools = new Vector();

		if (hasServerReadPermission(true))
		{
			// busy
			insightAdministrator.showWaitCursor(true);

			// get
			connectionPools = getCollectionServerConnector().getConnectionPoolRecords();

			// done
			insightAdministrator.showWaitCursor(false);
		}

		return connectionPools;
	}

	public Vector getUserGroups()
	{
		Vector userGroups = new Vector();

		if (hasServerReadPermission(true))
		{
			// busy
			insightAdministrator.showWaitCursor(true);

			// get
			userGroups = getCollectionServerConnector().getUserGroupRecords();

			// done
			insightAdministrator.showWaitCursor(false);
		}

		return userGroups;
	}

	public CsMediaGroup getMediaGroup(CsMediaGroup mediaGroup)
	{
		if (hasServerReadPermission(true))
			return getCollectionServerConnector().getMediaGroupRecord(mediaGroup);
		else
			return null;
	}

	public Vector getMediaGroups()
	{
		// Delegates with a group type of -1.
		return getMediaGroups(-1);
	}

	public Vector getMediaGroups(int groupType)
	{
		Vector mediaGroups = new Vector();

		if (hasServerReadPermission(true))
		{
			// busy
			insightAdministrator.showWaitCursor(true);

			// get
			mediaGroups = getCollectionServerConnector().getMediaGroupRecords(groupType);

			// done
			insightAdministrator.showWaitCursor(false);
		}

		return mediaGroups;
	}

	public Vector getMediaFiles()
	{
		Vector mediaFiles = new Vector();

		if (hasServerReadPermission(true))
		{
			// busy
			insightAdministrator.showWaitCursor(true);

			// get
			mediaFiles = getCollectionServerConnector().getMediaFileRecords();

			// done
			insightAdministrator.showWaitCursor(false);
		}

		return mediaFiles;
	}

	public Vector getEntityFields()
	{
		Vector entityFields = new Vector();

		if (hasServerReadPermission(true))
		{
			// busy
			insightAdministrator.showWaitCursor(true);

			// get
			entityFields = getCollectionServerConnector().getEntityFieldRecords();

			// done
			insightAdministrator.showWaitCursor(false);
		}

		return entityFields;
	}

	public Vector getMeasurementToolSettings()
	{
		Vector measurementToolSettings = new Vector();

		if (hasServerReadPermission(true))
		{
			// busy
			insightAdministrator.showWaitCursor(true);

			// get
			measurementToolSettings = getCollectionServerConnector().getMeasurementToolSettingsRecords();

			// done
			insightAdministrator.showWaitCursor(false);
		}

		return measurementToolSettings;
	}

	public Vector getMaxIDs()
	{
		Vector maxIDs = new Vector();

		if (hasServerReadPermission(true))
		{
			// busy
			insightAdministrator.showWaitCursor(true);

			// get
			maxIDs = getCollectionServerConnector().getMaxIDsRecords();

			// done
			insightAdministrator.showWaitCursor(false);
		}

		return maxIDs;
	}


	public Vector getMedeProfiles(int profileType)
	{
		Vector medeProfiles = new Vector();

		if (hasServerReadPermission(true))
		{
			// busy
			insightAdministrator.showWaitCursor(true);

			// get
			medeProfiles = getCollectionServerConnector().getMedeProfileRecords(profileType);

			// done
			insightAdministrator.showWaitCursor(false);
		}

		return medeProfiles;
	}

	public Vector getMedeApprovalLevels()
	{
		Vector medeApprovalLevels = new Vector();

		if (hasServerReadPermission(true))
		{
			// busy
			insightAdministrator.showWaitCursor(true);

			// get
			medeApprovalLevels = getCollectionServerConnector().getMedeApprovalLevelRecords();

			// done
			insightAdministrator.showWaitCursor(false);
		}

		return medeApprovalLevels;
	}

	public Vector getMedeEntityTypes()
	{
		Vector medeEntityTypes = new Vector();

		if (hasServerReadPermission(true))
		{
			// busy
			insightAdministrator.showWaitCursor(true);

			// get
			medeEntityTypes = getCollectionServerConnector().getMedeEntityTypeRecords();

			// done
			insightAdministrator.showWaitCursor(false);
		}

		return medeEntityTypes;
	}

	public Vector getMedeEntityRelationships()
	{
		Vector medeEntityRelationships = new Vector();

		if (hasServerReadPermission(true))
		{
			// busy
			insightAdministrator.showWaitCursor(true);

			// get
			medeEntityRelationships = getCollectionServerConnector().getMedeEntityRelationshipRecords();

			// done
			insightAdministrator.showWaitCursor(false);
		}

		return medeEntityRelationships;
	}

	public void commitMediaFiles(Vector mediaFiles)
	{
		if (hasServerAddPermission(true))
		{
			getCollectionServerConnector().commitMediaFiles(mediaFiles);
		}
	}

	public boolean verifyBatchDatabaseEntries(List files)
	{
		return getCollectionServerConnector().verifyBatchDatabaseEntries(files);
	}

	public Vector getVocabValues(int vocabType)
	{
		Vector vocabValues = new Vector();

		if (hasServerReadPermission(true))
		{
			// busy
			insightAdministrator.showWaitCursor(true);

			// get
			vocabValues = getCollectionServerConnector().getVocabValueRecords(vocabType);

			// done
			insightAdministrator.showWaitCursor(false);
		}

		return vocabValues;
	}

	public Vector getLpsData()
	{
		Vector lpsData = new Vector();

		if (hasServerReadPermission(true))
		{
			// busy
			insightAdministrator.showWaitCursor(true);

			// get
			lpsData = getCollectionServerConnector().getLpsDataRecords();

			// done
			insightAdministrator.showWaitCursor(false);
		}

		return lpsData;
	}

	public boolean commitLpsRecord(CcLpsData lpsRecord)
	{
		// Returns false when the record is null, when add permission is missing, or when the
		// commit fails. In the failure case the warning from the exception is shown to the user.
		boolean success = false;

		try
		{
			if (hasServerAddPermission(true))
			{
				//commitRecord may throw an exception, so if we dont get
				//past it, return false.
				if(lpsRecord!= null){
					getServerConnector().commitRecord(lpsRecord);
					success = true;
				}
			}
		}
		catch (RecordCommitFailedException e)
		{
			insightAdministrator.showWarningDialog(e.getWarningMessage(), e.getWarningTitle());
		}

		return success;
	}

	public Vector getSpsData()
	{
		Vector spsData = new Vector();

		if (hasServerReadPermission(true))
		{
			// busy
			insightAdministrator.showWaitCursor(true);

			// get
			spsData = getCollectionServerConnector().getSpsDataRecords();

			// done
			insightAdministrator.showWaitCursor(false);
		}

		return spsData;
	}

	public Vector getSpsDataBySpsNum()
	{
		Vector spsData = new Vector();

		if (hasServerReadPermission(true))
		{
			// busy
			insightAdministrator.showWaitCursor(true);

			// get
			spsData = getCollectionServerConnector().getSpsDataRecordsBySpsNum();

			// done
			insightAdministrator.showWaitCursor(false);
		}

		return spsData;
	}

	public boolean commitSpsRecords(Vector spsRecords)
	{
		boolean success = false;

		try
		{
			// Records are committed one at a time. The first failure stops the loop, so records
			// committed before it stay committed while the method returns false. Null entries are
			// skipped.
			if (hasServerAddPermission(true))
			{
				Enumeration records = spsRecords.elements();
				while (records.hasMoreElements())
				{
					CcSpsData record = (CcSpsData)records.nextElement();
					if (record != null)
					{
						getServerConnector().commitRecord(record);
					}
				}

				// Reached only when every non-null record has been committed, which includes the
				// case of an empty Vector.
				success = true;
			}
		}
		catch (RecordCommitFailedException e)
		{
			insightAdministrator.showWarningDialog(e.getWarningMessage(), e.getWarningTitle());
			success = false;
		}

		return success;
	}

	public Vector getStopWords()
	{
		Vector stopWords = new Vector();

		if (hasServerReadPermission(true))
		{
			// busy
			insightAdministrator.showWaitCursor(true);

			// get
			stopWords = getCollectionServerConnector().getStopWordRecords();

			// done
			insightAdministrator.showWaitCursor(false);
		}

		return stopWords;
	}

	public Vector getTableRecords()
	{
		Vector tableRecords = new Vector();

		if (hasServerReadPermission(true))
		{
			// busy
			insightAdministrator.showWaitCursor(true);

			// get
			tableRecords = getCollectionServerConnector().getTableRecords();

			// done
			insightAdministrator.showWaitCursor(false);
		}

		return tableRecords;
	}

	public Vector getTaskRecords()
	{
		Vector taskRecords = new Vector();

		if (hasServerReadPermission(true))
		{
			// busy
			insightAdministrator.showWaitCursor(true);

			// get
			taskRecords = getCollectionServerConnector().getTaskRecords();

			// Users without this permission only see the tasks assigned to them.
			if (!getAdminAccount().hasServerPermission(17))
			{
				// Removes tasks not assigned to the current admin account, in place, through the
				// iterator. Removing through the iterator avoids ConcurrentModificationException.
				Iterator iter = taskRecords.iterator();
				while (iter.hasNext())
				{
					CcTaskRecord task = (CcTaskRecord)iter.next();
					if (!task.isAssignedUser(getAdminAccount()))
					iter.remove();
				}
			}

			// done
			insightAdministrator.showWaitCursor(false);
		}

		return taskRecords;
	}

	/**
	 * Refreshes configuration information read from the collection properties file referenced by this collection server.
	 */
	public void refreshConfigurationFileProperties()
	{
		debugOut("in refreshConfigurationInformation()...");

		// busy
		insightAdministrator.showWaitCursor(true);

		// create a new properties data object to hold the config properties
		configFileProperties = new CollectionServerConfigurationFileProperties(this, configFilePath);

		// read in the properties from disk and store them to the config file properties object
		configFileProperties.refresh();

		// done
		insightAdministrator.showWaitCursor(false);
	}

	public Vector getMpds()
	{
		Vector mpds = new Vector();

		if (hasServerReadPermission(true))
		{
			debugOut("has read permission");
			// get
			mpds = getCollectionServerConnector().getMpds();
		}
		else
		{
			debugOut("Does not have read permission");
		}

		return mpds;
	}

	public Vector getMpdsToIndex()
	{
		Vector mpds = new Vector();

		if (hasServerReadPermission(true))
		{
			// get
			mpds = getCollectionServerConnector().getMpdsToIndex();
		}

		return mpds;
	}

	public Vector getBatchProfiles()
	{
		Vector profiles = new Vector();

		if (hasServerReadPermission(true))
		{
			// get batch profiles
			profiles = getCollectionServerConnector().getBatchProfileRecords();
		}

		return profiles;
	}

	/**
	 * This flag update, and the reset below, check read permission, not edit permission.
	 */
	public void setGenerateDocumentFlag(Object[] mpds)
	{
		if (hasServerReadPermission(true))
			getCollectionServerConnector().setGenerateDocumentFlag(mpds);
	}

	public void resetGenerateDocumentFlag()
	{
		if (hasServerReadPermission(true))
			getCollectionServerConnector().resetGenerateDocumentFlag();
	}

	public Vector getMpdLevelData(int mpdLevel)
	{
		return getCollectionServerConnector().getMpdLevelData(mpdLevel);
	}

	/**
	 * Opens an edit dialog for the given task.
	 */
	public void openTask(CcTaskRecord task)
	{
		// The opening flag is true only for the duration of this call, while the dialog is created
		// or refocused.
		task.setIsOpeningTask(true);

		// Reuse an already open dialog for this task.
		if (!getEditDialogCache(task).containsKey(task.getUniqueIdentifier()))
		{
			EditDialog editDialog = new EditDialog(insightAdministrator.getFrame(), true, task);
			getEditDialogCache(task).put(task.getUniqueIdentifier(), editDialog);
			editDialog.show();
		}
		else
		{
			insightAdministrator.setSelectedFrame(
			    (EditDialog)getEditDialogCache(task).get(task.getUniqueIdentifier()));
		}

		task.setIsOpeningTask(false);
	}

	/**
	 * Unlocks the given task for the current admin account.
	 */
	public void closeTask(CcTaskRecord task)
	{
		getCollectionServerConnector().unlockTask(task, getAdminAccount());
	}

	public void showPublishMediaBatchDialog(CcMediaBatch batch)
	{
		if(batch != null)
		{
			// One publish dialog per batch, keyed by batch ID. The entry is removed by
			// publishMediaBatchDialogClosed, which must be called on close, or the batch could
			// never be published again through a new dialog.
			String key = getObjectImageMappingToolKey(batch);
			CcPublishMediaBatchDialog dialog = (CcPublishMediaBatchDialog)publishBatchDialogTable.get(key);

			if (dialog == null)
			{
				dialog = new CcPublishMediaBatchDialog(this, batch);
				publishBatchDialogTable.put(key, dialog);
				dialog.show();
			}
			else
			{
				insightAdministrator.setSelectedFrame(dialog);
			}
		}
	}

	public void publishMediaBatchDialogClosed(CcMediaBatch batch)
	{
		publishBatchDialogTable.remove(getObjectImageMappingToolKey(batch));
	}

	/**
	 * Builds the key for per-batch or per-group dialogs. A batch with ID 7 gives "Batch-7", and a
	 * group with ID 3 gives "Group-3". Null or any other object gives "Main-Tool", so all such
	 * calls share one dialog.
	 */
	protected String getObjectImageMappingToolKey(Object obj)
	{
		if (obj instanceof CcMediaBatch)
			return "Batch-" + ((CcMediaBatch)obj).getBatchID();
		else if (obj instanceof CsMediaGroup)
			return "Group-" + ((CsMediaGroup)obj).getGroupID();
		else
			return "Main-Tool";
	}

	/**
	 * Shows the dialog/component to edit object-Image mapping definitions on this
	 * Collection Server.
	 */
	public void manageObjectImageMappings()
	{
		manageObjectImageMappings(null, null);
	}

	/**
	 * Shows the dialog/component to edit object-Image mapping definitions on this
	 * Collection Server.
	 */
	public void manageObjectImageMappings(CcTaskItem item)
	{
		manageObjectImageMappings(item, null);
	}

	/**
	 * Shows the dialog/component to edit object-Image mapping definitions on this
	 * Collection Server which are specific to a given media group or batch.
	 */
	public void manageObjectImageMappings(Object mediaGroup)
	{
		manageObjectImageMappings(null, mediaGroup);
	}

	/**
	 * Shows the dialog/component to edit object-Image mapping definitions on this
	 * Collection Server.
	 */
	public void manageObjectImageMappings(CcTaskItem item, Object mediaGroup)
	{
		// edit permissions?
		if ((item != null) || (mediaGroup != null) || hasServerEditPermission(true))
		{
			// The item does not form part of the key. Two task items with no media group therefore
			// share the "Main-Tool" dialog.
			String key = getObjectImageMappingToolKey(mediaGroup);

			// dialog already open?
			SaveCancelDialog objImgMapDialog = (SaveCancelDialog)objImgMappingTable.get(key);

			// dialog is not open yet
			if (objImgMapDialog == null)
			{
				// create object-Image mapping component and wrap a dialog around it
				List collField = getCollectionServerConnector().getFieldList();
				// A single field selector is shared by every object-media mapping dialog. Its
				// field list is refreshed from the server each time a new dialog opens.
				if (fieldSelector == null)
				{
					fieldSelector = new CcObjectRecordFieldsSelector(collField);
				}
				else
				{
					fieldSelector.updateFieldList(collField);
				}

				// set the media group
				CcObjectMediaMappingManager omMapMgr = new CcObjectMediaMappingManager(this);
				omMapMgr.setMediaGroup(mediaGroup);

				CcObjectMediaMappingEditComponent objImgEditComp
				= new CcObjectMediaMappingEditComponent(omMapMgr, fieldSelector);
				objImgEditComp.setTaskItem(item);

				objImgMapDialog =
				new SaveCancelDialog(insightAdministrator.getFrame(), true, objImgEditComp);

				// show the dialog
				objImgMappingTable.put(key, objImgMapDialog);
				objImgMapDialog.show();
			}
			else
			{
				insightAdministrator.setSelectedFrame(objImgMapDialog);
			}
		}
	}

	/**
	 * Null out the object-Image mapping dialog when the user hits cancel
	 */
	public void cancelEditObjectImageMappings(Object mediaGroup)
	{
		objImgMappingTable.remove(getObjectImageMappingToolKey(mediaGroup));
	}

	public void manageSetIndexer()
	{
		// edit permissions?
		if (hasServerEditPermission(true))
		{
			// Don't allow setting the indexer while the invoke indexer display is open
			if(((parentNode!= null) && (parentNode instanceof CollectionServerNode)) &&
				((CollectionServerNode)parentNode).indexerNode != null
				&& ((CollectionServerNode)parentNode).indexerNode.isIndexerDisplayOpen())
			{
				insightAdministrator.showWarningDialog(
					"Please complete the invoke indexer task", "Indexer setting Warning");
			}
			else
			{
				// dialog not open yet?
				if (setIndexerDialog == null)
				{
					// create set indexer component and wrap a dialog around it
					setIndexerDialog =
					new SaveCancelDialog(insightAdministrator.getFrame(), true,
												new CsSetIndexerEditComponent(this));
					setIndexerDialog.show();
				}
				else
				{
					insightAdministrator.setSelectedFrame(setIndexerDialog);
				}
			}
		}
	}

	public void cancelEditSetIndexer()
	{
		// Must be called on close, because editInvokeIndexer refuses to run while this reference
		// is non-null.
		setIndexerDialog = null;
	}

	/**
	 * Show the dialog/component to edit/invoke indexer on this
	 * Collection Server which are specific to a given task.
	 */
	public void editInvokeIndexer()
	{
		editInvokeIndexer(null);
	}

	/**
	 * Show the dialog/component to edit/invoke indexer on this
	 * Collection Server which are specific to a given task.
	 */
	public void editInvokeIndexer(CcTaskItem item)
	{
		debugOut("editInvokeIndexer");

		// Don't invoke the indexer while the set indexer dialog is open
		if(setIndexerDialog!= null)
		{
			insightAdministrator.showWarningDialog(
				"Please complete setting Indexer mode", "Indexer setting Warning");
			insightAdministrator.setSelectedFrame(setIndexerDialog);

			return;
		}

		if(parentNode== null)
			debugOut("Could not start indexer becuase parentNode: "+parentNode);
		else if(parentNode instanceof CollectionServerNode)
		{
			// The indexer node is created lazily on first use and kept on the server node, so
			// later calls reuse it.
			if(((CollectionServerNode)parentNode).indexerNode == null)
			{
				((CollectionServerNode)parentNode).indexerNode =
					new CsTasksInvokeIndexerNode(getInsightAdministrator(),
								(CollectionServerNode)parentNode, "Invoke Indexer", 0, false);
			}

			if(((CollectionServerNode)parentNode).indexerNode != null)
				((CollectionServerNode)parentNode).indexerNode.launchIndexerSetup(item);
			else
				debugOut("Could not create indexerNode");
		}
	}

	/**
	 * Logs a request to edit image creation on this Collection Server.
	 */
	public void editImageCreation()
	{
		editImageCreation(null);
	}

	/**
	 * Logs a request to edit image creation on this Collection Server.
	 */
	public void editImageCreation(CcTaskItem item)
	{
		// Only logs the request; no dialog is shown.
		debugOut("Editing Image Creation");
	}

	/**
	 * Shows the dialog to edit insight joins for this CCS.
	 */
	public void editInsightJoins()
	{
		// edit permissions?
		if (hasServerEditPermission(true))
		{
			// dialog already open?
			if (editInsightJoinsDialog == null)
			{
				//if Inscribe Joins Dialog is open then throw warning
				if (editInscribeJoinsDialog != null)
				{
					insightAdministrator.showWarningDialog(
					    "Please complete managing InScribe joins", "Join Management Warning");
					insightAdministrator.setSelectedFrame(editInscribeJoinsDialog);
					return;
				}

				// get join manager
				CcJoinManager mgr = getCollectionServerConnector().getJoinManager(1);

				// create/show the edit dialog
				editInsightJoinsDialog = new SaveCancelDialog(insightAdministrator.getFrame(),
				true, new CcJoinsEditComponent(this, mgr));
				editInsightJoinsDialog.show();
			}
			else
			{
				insightAdministrator.setSelectedFrame(editInsightJoinsDialog);
			}
		}
	}

	/**
	 * Null out the edit insight joins dialog when the user hits cancel
	 */
	public void cancelEditInsightJoins()
	{
		// Must be called on close, both so the dialog can be reopened and so the InScribe join
		// dialog is no longer blocked.
		editInsightJoinsDialog = null;
	}

	/**
	 * Shows the dialog to edit inscribe joins for this CCS.
	 */
	public void editInscribeJoins()
	{
		// edit permissions?
		if (hasServerEditPermission(true))
		{
			// dialog already open?
			if (editInscribeJoinsDialog == null)
			{
				//if Insight Joins Dialog is open then throw warning
				if (editInsightJoinsDialog != null)
				{
					insightAdministrator.showWarningDialog(
					    "Please complete managing Insight joins", "Join Management Warning");
					insightAdministrator.setSelectedFrame(editInsightJoinsDialog);
					return;
				}

				// get join manager
				CcJoinManager mgr = getCollectionServerConnector().getJoinManager(2);

				// create/show the edit dialog
				editInscribeJoinsDialog = new SaveCancelDialog(insightAdministrator.getFrame(),
				true, new CcJoinsEditComponent(this, mgr));
				editInscribeJoinsDialog.show();
			}
			else
			{
				insightAdministrator.setSelectedFrame(editInscribeJoinsDialog);
			}
		}
	}

	/**
	 * Null out the edit inscribe joins dialog when the user hits cancel
	 */
	public void cancelEditInscribeJoins()
	{
		// Must be called on close, both so the dialog can be reopened and so the Insight join
		// dialog is no longer blocked.
		editInscribeJoinsDialog = null;
	}

	/**
	 * Sets the version <code>float</code> of the Collection Server this
	 * instance represents
	 * @param collectionServerVersion
	 */
	public void setCollectionServerVersion(float collectionServerVersion)
	{
		this.collectionServerVersion = collectionServerVersion;
	}

	/**
	 * Returns the version <code>float</code> of the Collection Server this
	 * instance represents
	 * @return float collectionServerVersion
	 */
	public float getCollectionServerVersion()
	{
		return collectionServerVersion;
	}

	/**
	 * Sets whether MEDE is enabled for this Collection Server
	 *
	 * @param medeEnabled <code>boolean</code>
	 */
	public void setMedeEnabled(boolean medeEnabled)
	{
		this.medeEnabled = medeEnabled;
	}

	/**
	 * Returns whether MEDE is enabled for this Collection Server
	 *
	 * @return boolean medeEnabled
	 */
	public boolean isMedeEnabled()
	{
		return medeEnabled;
	}

	/**
	 * Sets whether Measurement Tool Setting is enabled for this Collection Server
	 *
	 * @param measurementToolSettingEnabled <code>boolean</code>
	 */
	public void setMeasurementToolSettingEnabled(boolean measurementToolSettingEnabled)
	{
		this.measurementToolSettingEnabled = measurementToolSettingEnabled;
	}

	/**
	 * Returns whether Measurement Tool Settings is enabled for this Collection Server
	 *
	 * @return boolean measurementToolSettingEnabled
	 */
	public boolean isMeasurementToolSettingEnabled()
	{
		return measurementToolSettingEnabled;
	}

	/**
	 * Sets whether MaxIDs are set for this Collection Server
	 *
	 * @param maxIDsEnabled <code>boolean</code>
	 */
	public void setMaxIDsEnabled(boolean maxIDsEnabled)
	{
		this.maxIDsEnabled = maxIDsEnabled;
	}

	/**
	 * Returns whether MaxIDs are set for this Collection Server
	 *
	 * @return boolean maxIDsEnabled
	 */
	public boolean isMaxIDsEnabled()
	{
		return maxIDsEnabled;
	}

	/**
	 * Sets whether this instance of Collection Server may be used to perform InScribe editing tasks.
	 */
	public void setCollectionServerInscribeCompliant(boolean compliant)
	{
		collectionServerInscribeCompliant = compliant;
	}

	/**
	 * Returns whether this instance of Collection Server may be used to perform InScribe editing tasks.
	 */
	public boolean getCollectionServerInscribeCompliant()
	{
		return collectionServerInscribeCompliant;
	}

	/**
	 * Sends a debug message at the default priority to the debug logs if enabled.
	 *
	 * @param msg The desired message.
	 */
	public static void debugOut(String msg)
	{
		// The default priority is 2.
		debugOut(msg, 2);
	}

	/**
	 * Sends a debug message at the specified priority to the debug logs if enabled.
	 *
	 * @param msg The desired message.
	 * @param priority The priority to print the message at, as defined by Debug.
	 */
	public static void debugOut(String msg, int priority)
	{
		// Every message is prefixed with "CollectionServer: " so these log lines can be told
		// apart.
		Debug.debugOut("CollectionServer: " + msg, priority);
	}
}
