package com.talrabex.insight.admin.collserver;

import com.talrabex.insight.admin.AdministeredServer;
import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.AdministeredServerEditComponent;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditDialog;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.InsightAdministrator;
import com.talrabex.insight.admin.RecordCommitFailedException;
import com.talrabex.insight.admin.RecordDeleteFailedException;
import com.talrabex.insight.admin.SaveCancelDialog;
import com.talrabex.insight.admin.collserver.collection.Collection;
import com.talrabex.insight.admin.collserver.collection.CollectionNode;
import com.talrabex.insight.admin.collserver.collection.PersonalCollectionAccessSettingsConfiguration;
import com.talrabex.insight.admin.collserver.config.CollectionServerConfiguration;
import com.talrabex.insight.admin.collserver.config.CollectionServerConfigurationBrowserAttributes;
import com.talrabex.insight.admin.collserver.config.CollectionServerConfigurationFileProperties;
import com.talrabex.insight.admin.collserver.config.CollectionServerConfigurationInstitutionID;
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
import com.talrabex.insight.admin.collserver.usergroup.PersonalCollectionServerUserGroup;
import com.talrabex.insight.admin.collserver.vocab.CsVocabValue;
import com.talrabex.insight.admin.verifier.NonDuplicateJTextComponentVerifier;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.profile.CollectionProfile;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * <p>Title: CollectionServer.java</p>
 * <p>Description: CollectionServer.java is the controller for Collection Manager.  The
 * CollectionServer is the Collection Manager Node on the InsightAdministrator DisplayTree.
 * Configuration settings for the Collection Manager are found here after expanding the node.
 * </p>
 *
 */

public class CollectionServer extends AdministeredServer
{
	public static String COLLECTION_CONNECT_STRING_KEY = "DatabaseConnect";

    /**
     * Used for storing CollectionServerConfiguration objects for the Collection Manager.
     */
    protected Hashtable configurationsTable = new Hashtable();

    protected Hashtable configurationsVAttributesTable = new Hashtable();

    protected Hashtable configurationsBAttributesTable = new Hashtable();

    protected Hashtable configurationsNewIIDTable = new Hashtable();

    /**
     * Used for storing CollectionServerProfile objects for the Collection Manager.
     */
    protected Hashtable profileTable = new Hashtable();

    /**
     * Used for storing CollectionServerConnectionPool objects for the Collection Manager.
     */
    protected Hashtable connectionPoolsTable = new Hashtable();

    /**
     * Used for storing CollectionServerUserGroup objects for the Collection Manager.
     */
    protected Hashtable userGroupsTable = new Hashtable();

    /**
     * Used for storing CsMediaGroup objects for the Collection Manager.
     */
    protected Hashtable mediaGroupsTable = new Hashtable();

    /**
     * Used for storing CollectionServerField objects for the Collection Manager.
     */
    protected Hashtable fieldsTable = new Hashtable();

    /**
     * Used for storing CsVocabValue objects for the Collection Manager.
     */
    protected Hashtable vocabValuesTable = new Hashtable();

    /**
     * Used for storing CollectionServerFieldGroup objects for the Collection Manager.
     */
    protected Hashtable fieldGroupsTable = new Hashtable();

    /**
     * Used for storing CsFieldStandard objects for the Collection Manager.
     */
    protected Hashtable fieldStandardsTable = new Hashtable();

    /**
     * Used for storing CsFieldStandardField objects for the Collection Manager.
     */
    protected Hashtable fieldStandardFieldsTable = new Hashtable();

    /**
     * Used for storing CcMediaBatch objects for the Collection Manager.
     */
    protected Hashtable mediaBatchTable = new Hashtable();

    /**
     * Used for storing CcBatchProfile objects for the Collection Manager.
     */
    protected Hashtable batchProfileTable = new Hashtable();

    /**
     * Used for storing CcLpsData objects for the Collection Manager.
     */
    protected Hashtable lpsDataTable = new Hashtable();

    /**
     * Used for storing CcSpsData objects for the Collection Manager.
     */
    protected Hashtable spsDataTable = new Hashtable();

    /**
     * Used for storing CcStopWord objects for the Collection Manager.
     */
    protected Hashtable stopWordsTable = new Hashtable();

    /**
     * Used for storing CcTableRecord objects for the Collection Manager.
     */
    protected Hashtable tableRecordsTable = new Hashtable();

    /**
     * Used for storing CsMpd objects for the Collection Manager.
     */
    protected Hashtable mpdRecordsTable = new Hashtable();

    /**
     * Used for storing CsMpdTemplate objects for the Collection Manager.
     */
    protected Hashtable mpdtRecordsTable = new Hashtable();

    /**
     * Used for storing CcTaskRecord objects for the Collection Manager.
     */
    protected Hashtable taskRecordsTable = new Hashtable();

    /**
     * Used for storing CcMedeEntityField objects for the Collection Manager.
     */
    protected Hashtable entityFieldsTable = new Hashtable();

    /**
     * Used for storing CcMedeProfile objects for the Collection Manager.
     */
    protected Hashtable medeProfilesTable = new Hashtable();

    /**
     * Used for storing CcMedeApprovalLevels objects for the Collection Manager.
     */
    protected Hashtable medeApprovalLevelsTable = new Hashtable();

    /**
     * Used for storing CcMedeEntityType objects for the Collection Manager.
     */
    protected Hashtable medeEntityTypesTable = new Hashtable();

    /**
     * Used for storing CcMedeEntityRelationship objects for the Collection Manager.
     */
    protected Hashtable medeEntityRelationshipsTable = new Hashtable();

    /**
     * Used for storing the open object media mapping SaveCancelDialogs, keyed by mapping tool key.
     */
    protected Hashtable objImgMappingTable = new Hashtable();

    /**
     * Used for storing the open CcPublishMediaBatchDialogs, keyed by mapping tool key.
     */
    protected Hashtable publishBatchDialogTable = new Hashtable();

    /**
     * Used for storing CcMediaBatchLpsDirStructure objects for the Collection Manager.
     */
    protected Hashtable mediaBatchLpsDirTable = new Hashtable();

	/**
	* Used for storing CsMeasurementToolSettings objects for the Collection Manager.
	*/
	protected Hashtable measurementToolSettingsTable = new Hashtable();

	/**
     * Used for storing CsMaxIDs objects for the Collection Manager.
     */
    protected Hashtable maxIDsTable = new Hashtable();

    /**
     * A SaveCancelDialog for making changes to the Standard Field Mappings.
     */
    protected SaveCancelDialog stdFieldMappingDialog = null;

    /**
     * Shared selector for object record fields.
     */
	protected CcObjectRecordFieldsSelector fieldSelector = null;

    /**
     * A SaveCancelDialog for making changes to the Insight/Online Join Configurations.
     */
	protected SaveCancelDialog editInsightJoinsDialog = null;

	/**
	 * A SaveCancelDialog for making changes to the Inscribe Join Configurations.
	 */
	protected SaveCancelDialog editInscribeJoinsDialog = null;

    /**
    * A SaveCancelDialog for editing the MPDT.
    */
	protected SaveCancelDialog mpdtDialog = null;

	/*
	 * States of the current CollectionServer.
	 */
	protected float collectionServerVersion = 0;
	protected boolean medeEnabled = false;
	protected boolean measurementToolSettingEnabled = false;
	protected boolean maxIDsEnabled = false;
	protected boolean collectionServerInscribeCompliant = false;

    /**
    * A SaveCancelDialog for making changes to the Set Indexer Mode.
    */
    protected SaveCancelDialog setIndexerDialog = null;

    /**
     * CollectionServer Constructor.  This Constructor is used to create a new CollectionServer
     * object from the data from the InsightAdministrator store file.
     *
     * @param name The name of this CollectionServer.
     * @param ia The InsightAdministrator that this CollectionServer was registered on.
     */
    public CollectionServer(String name, InsightAdministrator ia)
    {
        super(name, ia);
    }

// Variable Getters and Setters

    public String getConnectStringKey()
    {
		return(COLLECTION_CONNECT_STRING_KEY);
	}

	public void setNode(CollectionServerNode node)
    {
        parentNode = node;
    }

    public CollectionServerNode getServerNode()
    {
        return((CollectionServerNode)parentNode);
    }

////// Edit Dialog Stuff

    /**
     * <p>Description: Creates an EditDialog for this CollectionServer.</p>
     */
    public void edit()
    {
        // Only one edit dialog per server; a second call brings the open one forward. The name is
        // saved first so commitEdit can remove the old store entry after a rename.
        if(editDialog == null)
        {
            oldName = getName();
            editDialog = new EditDialog(insightAdministrator.getFrame(), true, this);
            editDialog.show();
        }
        else
        {
            insightAdministrator.setSelectedFrame(editDialog);
        }
    }

    /**
     * <p>Description: Deletes this AdministeredServer from the store and  registers the temp
     * CollectionServer into the InsightAdministrator.</p>
     */
    public void commitEdit()
    {
        // Nothing is stored until creation is complete; the entry under the old name is removed
        // before re-registering, so a rename leaves no stale entry.
        if(creationCompleted)
        {
            insightAdministrator.removeCollectionServerFromStore(oldName);
            insightAdministrator.registerNewCollectionServer(this);
            parentNode.refreshData();
        }
    }

    /**
     * <p>Description: Returns this AdministeredServer's Connector, ie CollectionServerConnector.</p>
     * @return AdministeredServerConnector - A CollectionServerConnector specific to this
     *                                       CollectionServer.
     */
    public AdministeredServerConnector getServerConnector()
    {
        return getCollectionServerConnector();
    }

    /**
     * <p>Description: Deletes this AdministeredServer from the store and  registers this
     * CollectionServer into the InsightAdministrator. </p>
     */
    public void saveToDisk()
    {
		// Removes the current name's entry before registering it again; both steps run only once
		// creation is complete.
		if(creationCompleted)
		{
			insightAdministrator.removeCollectionServerFromStore(getName());
		}

        if(creationCompleted)
        {
            insightAdministrator.registerNewCollectionServer(this);
        }
	}


    /**
     * <p>Description: Returns this AdministeredServer's Connector, ie  CollectionServerConnector.</p>
     *
     * @return CollectionServerConnector - A CollectionServerConnector specific to this
     *                                     CollectionServer.
     */
    public CollectionServerConnector getCollectionServerConnector()
    {
        // The connector is built once from the current settings and cached; later changes to those
        // settings do not reach it until serverConnector is cleared.
        if(serverConnector == null)
        {
            Properties props = new Properties();
            // Properties.setProperty rejects null values, so each of these settings must be
            // non-null when the connector is first built.
            props.setProperty("DefaultUsername", databaseUsername);
            props.setProperty("DefaultPassword", databasePassword);
            props.setProperty("DatabaseConnector", databaseConnector);
            props.setProperty("JDBCDriverName", jdbcDriverName);
            props.setProperty("JDBCUrlPrefix", jdbcUrlPrefix);

			props.setProperty(getConnectStringKey(), connectString);
            // The batch-logging flag is stored as "1" or "0".
            props.setProperty("LogBatchCommands", (logBatchCommands ? "1" : "0") );
            serverConnector = new CollectionServerConnector(this, props);
        }
        return (CollectionServerConnector)serverConnector;
    }

    /**
     * <p>Description: Gets the EditComponent to be shown in the EditDialog.</p>
     *
     * @return EditComponent
     */
    public EditComponent getEditComponent()
    {
        debugOut("in getEditComponent");
        editComponent = new AdministeredServerEditComponent(this);
        AdministeredServerEditComponent collectionServerEditComponent = editComponent;
        collectionServerEditComponent.getNameLabel().setText("Collection Manager Name:");

        // The verifier is given the other servers' names so the new name cannot duplicate one.
        collectionServerEditComponent.getNameField().setInputVerifier(
                new NonDuplicateJTextComponentVerifier(InsightAdministrator.getExistingCollectionServerNames(name)));
        collectionServerEditComponent.getNameField().setText(getName());
        if(getConnectString() != null && getConnectString().length() > 0)
        {
            collectionServerEditComponent.getConnectStringField().setText(getConnectString());
        }

        if(databaseUsername != null && databaseUsername.length() > 0)
        {
            collectionServerEditComponent.getDatabaseUsernameField().setText(databaseUsername);
        }

        if(databasePassword != null && databasePassword.length() > 0)
        {
            collectionServerEditComponent.getDatabasePasswordField().setText(databasePassword);
        }

        if(databaseConnector != null && databaseConnector.length() > 0)
        {
            collectionServerEditComponent.getDatabaseConnectorComboBox().setSelectedItem(databaseConnector);
        }

        if(globalEscapeDelimiter != null && globalEscapeDelimiter.length() > 0)
        {
            collectionServerEditComponent.getGlobalEscapeDelimiterField().setText(globalEscapeDelimiter);
        }

        if(unicodeFieldPrefix != null && unicodeFieldPrefix.length() > 0)
        {
            collectionServerEditComponent.getUnicodeFieldPrefixField().setText(unicodeFieldPrefix);
        }

        if(jdbcDriverName != null && jdbcDriverName.length() > 0)
        {
            collectionServerEditComponent.getJdbcDriverNameField().setText(jdbcDriverName);
        }

        if(jdbcUrlPrefix != null && jdbcUrlPrefix.length() > 0)
        {
            collectionServerEditComponent.getJdbcUrlPrefixField().setText(jdbcUrlPrefix);
        }

        if(configFilePath != null && configFilePath.length() > 0)
        {
            collectionServerEditComponent.getConfigFileNameField().setText(configFilePath);
        }

        // A negative query mode leaves the combo box at its default selection.
        if(queryMode > -1)
        {
            collectionServerEditComponent.getSqlLevelComboBox().setSelectedIndex(queryMode);
        }

        collectionServerEditComponent.getLogBatchCommandsCheckBox().setSelected(logBatchCommands);
        collectionServerEditComponent.setJdbcFieldsAppropriately();

        collectionServerEditComponent.getNameField().selectAll();
        collectionServerEditComponent.getConfigFileNameField().setCaretPosition(0);
        return collectionServerEditComponent;
    }

    /**
     * <p>Description: Gets the text for this AdministeredServer's save button based on the state
     * of it's edit dialog.</p>
     *
     * @return String - The text for the save button.
     */
    public String getSaveButtonText()
    {
        if(isNew())
            return "Save";
        else
            return "Save";
    }

	/**
     * <p>Description: Checks whether this AdministeredServer is new or not.</p>
     *
     * @return boolean - True if this AdministeredServer is new.
     */
    public boolean isNew()
    {
        // A server counts as new while its name is the empty string.
        return "".equals(getName());
    }

    /**
     * <p>Description: Gets the title of this AdministeredServer's EditDialog.</p>
     *
     * @return String - The title of this EditDialog.
     */
    public String getEditWindowTitle()
    {
        if(isNew())
            return "Register New Collection Manager";
        else
            return "Edit Collection Manager - " + getName();
    }

    /**
     * <p>Description: Gets the ImageIcon of this AdministeredServer's EditDialog.</p>
     *
     * @return ImageIcon - The ImageIcon of this EditDialog.
     */
    public ImageIcon getEditWindowIcon()
    {
        return IconMaker.createImage("images/collection-server-node-icon.gif");
    }

    /**
     * <p>Description: Gets the unique identifier for this CollectionServer. The identifier is
     * the name of this CollectionServer.</p>
     *
     * @return String - The identifier for this CollectionServer.
     */
    public String getUniqueIdentifier()
    {
        return name;
    }

    /**
     * <p>Description: Searches for the correct edit dialog cache based on the supplied object's
     * type. If no cache is found the AdministeredServer's cache lookup is used.
     * Else a matching cache is returned.</p>
     *
     * @param obj EditableDataObject - The object used for the cache search.
     * @return Hashtable - The edit dialog cache based on the supplied object.
     */
    public Hashtable getEditDialogCache(EditableDataObject obj)
    {
        if(obj != null)
        {
            if(obj instanceof CollectionServerConfiguration)
                return configurationsTable;
            if(obj instanceof CollectionServerConfigurationVisualAttributes)
                return configurationsVAttributesTable;
            if(obj instanceof CollectionServerConfigurationBrowserAttributes)
                return configurationsBAttributesTable;
            if(obj instanceof CollectionServerConfigurationInstitutionID)
                return configurationsNewIIDTable;
            // CcMedeProfile is excluded here so it falls through to medeProfilesTable below; the
            // order of these checks decides the cache for any object matching more than one type.
            if((obj instanceof CollectionServerProfile) && !(obj instanceof CcMedeProfile))
                return profileTable;
            if(obj instanceof CollectionServerConnectionPool)
                return connectionPoolsTable;
            // Both kinds of user group share one cache, so their unique identifiers must not
            // collide.
            if(obj instanceof CollectionServerUserGroup || obj instanceof PersonalCollectionServerUserGroup)
                return userGroupsTable;
            if(obj instanceof CsMediaGroup)
                return mediaGroupsTable;
            if(obj instanceof CollectionServerField)
                return fieldsTable;
            if(obj instanceof CsVocabValue)
                return vocabValuesTable;
            if(obj instanceof CollectionServerFieldGroup)
                return fieldGroupsTable;
            if(obj instanceof CsFieldStandard)
                return fieldStandardsTable;
            if(obj instanceof CsFieldStandardField)
                return fieldStandardFieldsTable;
            if(obj instanceof CcMediaBatch)
                return mediaBatchTable;
            if(obj instanceof CcBatchProfile)
                return batchProfileTable;
            if(obj instanceof CcLpsData)
                return lpsDataTable;
            if(obj instanceof CcSpsData)
                return spsDataTable;
            if(obj instanceof CcStopWord)
                return stopWordsTable;
            if(obj instanceof CcTableRecord)
                return tableRecordsTable;
            if(obj instanceof CsMpd)
                return mpdRecordsTable;
            if(obj instanceof CsMpdTemplate)
                return mpdtRecordsTable;
            if(obj instanceof CcTaskRecord)
                return taskRecordsTable;
            if(obj instanceof CcMediaBatchLpsDirStructure)
                return mediaBatchLpsDirTable;
            if(obj instanceof CcMedeEntityField)
                return entityFieldsTable;
            if(obj instanceof CcMedeProfile)
                return medeProfilesTable;
            if(obj instanceof CcMedeApprovalLevels)
                return medeApprovalLevelsTable;
            if(obj instanceof CcMedeEntityType)
                return medeEntityTypesTable;
            if(obj instanceof CcMedeEntityRelationship)
                return medeEntityRelationshipsTable;
            if(obj instanceof CsMeasurementToolSettings)
                return measurementToolSettingsTable;
            if(obj instanceof CsMaxIDs)
                return maxIDsTable;

            // Types not listed here use the base class cache; a null object has no cache at all.
            return super.getEditDialogCache(obj);
        }
        return null;
    }

    /**
     * <p>Description: Notifies the parent node of this AdministeredServer of a supplied object
     * which has been committed to the store. The parent node then updates its
     * information if the parent is a container for the given object.</p>
     *
     * @param obj EditableDataObject - The supplied object.
     */
    public void updateParentNode(EditableDataObject obj)
    {
        if(obj != null)
        {
            // PersonalCollectionAccessSettingsConfiguration is tested before
            // CollectionServerConfiguration so it refreshes its own settings node rather than a
            // collection's configurations node.
            if(obj instanceof PersonalCollectionAccessSettingsConfiguration)
            {
                ((PersonalCollectionAccessSettingsConfiguration)obj).getSettingsNode().updateInformationDisplay();
            }
            else if(obj instanceof CollectionServerConfiguration)
            {
                ((CollectionServerNode)parentNode).getCollectionNode(
                    ((CollectionServerConfiguration)obj).getUniqueCollectionID()).configurationsNode.updateInformationDisplay();
            }
            else if((obj instanceof CollectionServerProfile) && !(obj instanceof CcMedeProfile))
			{
                //The CollectionServer Configuration Editor Component updates the profiles now,
				if(((CollectionServerProfile)obj).configurationEditComponent == null)
					((CollectionServerNode)parentNode).profileNode.updateNodeChild((CollectionServerProfile)obj);
				else
					((CollectionServerProfile)obj).configurationEditComponent.addNewProfileToComboBox((CollectionServerProfile)obj);
            }
            else if(obj instanceof CollectionServerConnectionPool)
            {
                ((CollectionServerNode)parentNode).connectionPoolsNode.updateInformationDisplay();
            }
            else if(obj instanceof CollectionServerUserGroup)
            {
                ((CollectionServerNode)parentNode).getCollectionNode(
                    ((CollectionServerUserGroup)obj).getUniqueCollectionID()).userGroupsNode.updateInformationDisplay();
            }
            else if(obj instanceof PersonalCollectionServerUserGroup)
            {
				((CollectionServerNode)parentNode).personalCollectionsUserGroupsNode.updateInformationDisplay();
			}
            else if(obj instanceof CsMediaGroup)
            {
                ((CollectionServerNode)parentNode).getCollectionNode(((CsMediaGroup)obj).getUniqueCollectionID()).mediaGroupsNode.updateInformationDisplay();
            }
            else if(obj instanceof CollectionServerField)
            {
                ((CollectionServerNode)parentNode).getCatalogTemplateNode(
                    ((CollectionServerField)obj).getTemplate().getTemplateID()).fieldNode.updateInformationDisplay();
            }
            else if(obj instanceof CsVocabValue)
            {
                ((CollectionServerNode)parentNode).vocabulariesNode.updateNodeChild((CsVocabValue)obj);
            }
            else if(obj instanceof CollectionServerFieldGroup)
            {
                ((CollectionServerNode)parentNode).getCatalogTemplateNode(
                    ((CollectionServerFieldGroup)obj).getTemplate().getTemplateID()).fieldGroupsNode.updateInformationDisplay();
            }
            else if(obj instanceof CsFieldStandard)
            {
                ((CollectionServerNode)parentNode).fieldStandardsNode.updateInformationDisplay();
            }
            else if(obj instanceof CsFieldStandardField)
            {
                ((CollectionServerNode)parentNode).fieldStandardsNode.updateFieldStandardParentNode((CsFieldStandardField)obj);
            }
            else if(obj instanceof CcMediaBatch)
            {
                ((CollectionServerNode)parentNode).getCollectionNode(
                    ((CcMediaBatch)obj).getUniqueCollectionID()).mediaBatchesNode.updateInformationDisplay();
            }
            else if(obj instanceof CcLpsData)
            {
                ((CollectionServerNode)parentNode).lpsDataNode.updateInformationDisplay();
            }
            else if(obj instanceof CcSpsData)
            {
                ((CollectionServerNode)parentNode).spsDataNode.updateInformationDisplay();
            }
            else if(obj instanceof CcStopWord)
            {
                ((CollectionServerNode)parentNode).stopListNode.updateInformationDisplay();
            }
            else if(obj instanceof CcTableRecord)
            {
                ((CollectionServerNode)parentNode).getCollectionNode(
                    ((CcTableRecord)obj).getCollection().getUniqueCollectionID()).tableRecordsNode.updateInformationDisplay();
            }
            else if(obj instanceof CsMpd)
            {
                ((CollectionServerNode)parentNode).getCollectionNode(((CsMpd)obj).getUniqueCollectionID()).mpdNode.updateInformationDisplay();
            }
            else if(obj instanceof CsMpdTemplate)
            {
                ((CollectionServerNode)parentNode).getCollectionNode(((CsMpdTemplate)obj).getUniqueCollectionID()).mpdNode.updateInformationDisplay();
            }
            else if (obj instanceof CcMedeEntityField)
            {
			    ((CollectionServerNode)parentNode).getCatalogTemplateNode(((CcMedeEntityField)obj).getTemplate().getTemplateID()).entityFieldsNode.updateInformationDisplay();
            }
            else if (obj instanceof CcMedeProfile)
            {
                 ((CollectionServerNode)parentNode).medeProfileNode.updateNodeChild((CcMedeProfile)obj);
            }
            else if (obj instanceof CcMedeApprovalLevels)
            {
                 ((CollectionServerNode)parentNode).getCollectionNode(((CcMedeApprovalLevels)obj).getUniqueCollectionID()).medeApprovalLevelsNode.updateInformationDisplay();
            }
            else if (obj instanceof CcMedeEntityType)
            {
                 ((CollectionServerNode)parentNode).getCatalogTemplateNode(((CcMedeEntityType)obj).getTemplate().getTemplateID()).medeEntityTypesNode.updateInformationDisplay();
            }
            else if (obj instanceof CcMedeEntityRelationship)
            {
                 ((CollectionServerNode)parentNode).getCatalogTemplateNode(((CcMedeEntityRelationship)obj).getTemplate().getTemplateID()).medeEntityRelationshipsNode.updateInformationDisplay();
            }
            else if (obj instanceof CsMeasurementToolSettings)
            {
                 ((CollectionServerNode)parentNode).getCollectionNode(((CsMeasurementToolSettings)obj).getUniqueCollectionID()).measurementToolSettingsNode.updateInformationDisplay();
            }
            else if (obj instanceof CsMaxIDs)
            {
                 ((CollectionServerNode)parentNode).maxIDsNode.updateInformationDisplay();
            }
            else
            {
                // Objects of any other type are passed to the base class to refresh its own nodes.
                super.updateParentNode(obj);
            }
        }
    }

//// Connector Commands

    /**
     * <p>Description: Gets the Collection Manager configurations which can be accessed by
     * other Tools from the database.</p>
     *
     * @param includeDetails boolean - boolean True if the returned configurations should include
     *                                 details such as a user's or groups permissions.
     *
     * @return Vector - The configurations accessible by other Tools.
     */
    public Vector getConfigurations(boolean includeDetails)
    {
        return getConfigurations(null, includeDetails);
    }

    /**
     * <p>Description: Gets the Collection Manager configurations which have a specific collection ID.</p>
     *
     * @param collectionID Integer - If null is supplied all configurations will be returned else only
     *                               the configurations matching this collectionID will be returned.
     * @param includeDetails boolean - boolean True if the returned configurations should include
     *                                 details such as a user's or groups permissions.
     *
     * @return Vector - The configurations accessible by other Tools.
     */
    public Vector getConfigurations(Integer collectionID, boolean includeDetails)
    {
        // Without read permission an empty Vector is returned rather than null, so callers can
        // iterate without checks.
        if(hasServerReadPermission(true))
        {
            insightAdministrator.showWaitCursor(true);
            Vector configurations = getCollectionServerConnector().getConfigurationRecords(collectionID, includeDetails);
            insightAdministrator.showWaitCursor(false);
            return configurations;
        }
        else
        {
            return new Vector();
        }
    }

    /**
     * <p>Description: Gets the named Collection Manager configuration which has a specific collection ID.</p>
     *
     * @param collectionID Integer - If null is supplied all configurations will be searched else only the
     *                               configurations matching this collectionID will be searched.
     * @param configurationID String - The configuration id of the desired configuration.

     * @return CollectionServerConfiguration - The matching configuration, or null if none matches.
     */
    public CollectionServerConfiguration getConfiguration(Integer collectionID, String configurationID)
    {
        Vector configurations;
        configurations = getConfigurations(collectionID, false);
        // Compares each configuration with the ID string through the configuration's own equals;
        // the first match wins and null means none or no read permission.
        for (int i = 0; i< configurations.size(); i++)
        {
            CollectionServerConfiguration csc = (CollectionServerConfiguration) configurations.elementAt(i);
            if(csc.equals(configurationID))
                return csc;
        }
        return null;
    }

    /**
     * <p>Description: Gets the Collection Manager profiles.</p>
     *
     * @return Vector - The Collection Manager profiles.
     */
    public Vector getProfiles()
    {
        if(hasServerReadPermission(true))
        {
            return getCollectionServerConnector().getProfileRecords();
        }
        else
        {
            return new Vector();
        }
    }

    /**
     * <p>Description: Gets the Collection Manager profiles based on a supplied type.</p>
     *
     * @param type int - The profile type to filter by.
     *
     * @return Vector - The Collection Manager profiles.
     */
    public Vector getProfiles(int type)
    {
        if(hasServerReadPermission(true))
        {
            insightAdministrator.showWaitCursor(true);
            Vector profiles = getCollectionServerConnector().getProfileRecords(type);
            insightAdministrator.showWaitCursor(false);
            return profiles;
        }
        else
        {
            return new Vector();
        }
    }

    /**
     * <p>Description: Gets the Collection Manager fields.</p>
     *
     * @param templateID Integer - If null is supplied all fields will be returned else only the
     *                             fields matching this templateID will be returned.
     * @return Vector - The Collection Manager fields.
     */
    public Vector getFields(Integer templateID)
    {
        if(hasServerReadPermission(true))
        {
            insightAdministrator.showWaitCursor(true);
            Vector fields = getCollectionServerConnector().getFieldRecords(templateID);
            insightAdministrator.showWaitCursor(false);
            return fields;
        }
        else
        {
            return new Vector();
        }
    }

    /**
     * <p>Description: Gets the Collection Manager field groups.</p>
     *
     * @param templateID Integer - If null is supplied all field groups will be returned else only the
     *                             field groups matching this templateID will be returned.
     * @return Vector - The Collection Manager field groups.
     */
    public Vector getFieldGroups(Integer templateID)
    {
        if(hasServerReadPermission(true))
        {
            insightAdministrator.showWaitCursor(true);
            Vector fieldGroups = getCollectionServerConnector().getFieldGroupRecords(templateID);
            insightAdministrator.showWaitCursor(false);
            return fieldGroups;
        }
        else
        {
            return new Vector();
        }
    }

    /**
     * <p>Description: Gets the Collection Manager field standards.</p>
     *
     * @return Vector - The Collection Manager field standards.
     */
    public Vector getFieldStandards()
    {
        if(hasServerReadPermission(true))
        {
            insightAdministrator.showWaitCursor(true);
            Vector fieldStandards = getCollectionServerConnector().getFieldStandardRecords();
            insightAdministrator.showWaitCursor(false);
            return fieldStandards;
        }
        else
        {
            return new Vector(0);
        }
    }

    /**
     * <p>Description: Gets the Collection Manager field standard fields.</p>
     *
     * @param standard CsFieldStandard - The field standard whose fields are returned.
     *
     * @return Vector - The Collection Manager field standard fields.
     */
    public Vector getFieldStandardFields(CsFieldStandard standard)
    {
        if(hasServerReadPermission(true))
        {
			insightAdministrator.showWaitCursor(true);
            Vector fieldStandardFields = getCollectionServerConnector().getFieldStandardFieldRecords(standard);
            insightAdministrator.showWaitCursor(false);
            return fieldStandardFields;
        }
        else
        {
            return new Vector(0);
        }
    }

    /**
     * Turns a personal collection into an institutional one by creating a user group and five
     * profiles, then committing the changed configuration; on a commit failure the records already
     * written are deleted and a warning is shown.
     */
    public void convertPersonalToInstitutionalCollection(CollectionServerConfiguration config)
    {
		String warningTitle = "Unable to convert to institutional collection";
		String warningMsg = null;

		CollectionServerProfile secImageProf = null;
		CollectionServerProfile mediumImgProf = null;
		CollectionServerProfile articulateProf = null;
		CollectionServerProfile zoomProfile = null;

		CollectionServerUserGroup userGroup = null;
		CollectionServerProfile thumbCachedProfile = null;

		// For easy deletion from the database in the event of failure.
		List dbRecords = new ArrayList();

        CollectionServerConnector connector = getCollectionServerConnector();
		try
        {
			insightAdministrator.showWaitCursor(true);

			// Read before the configuration is changed, so all new records use the collection's
			// existing unique ID.
			Integer collectionID = config.getUniqueCollectionID();

			// Chaing configuration/collection to admin object
			config.setPersonalCollection(false);
			config.setUserCollection(collectionID);
			// Need to create userGroup for this collection
			// These are requried to for a the user to be able to administer this new collection
			int nextID = connector.getNextValidProfileID();

			// Need to create new user group for this collection
			// Need to create some profiles for this collection
			thumbCachedProfile = new CollectionServerProfile(
										new CollectionProfile(
											nextID++, 1,
											0,
											config.getName(),
											collectionID), collectionID);
			// The thumbnail cache profile keeps this ID and is committed first of the profiles, so
			// the configuration, the user group and the stored profile hold the same ID.
			config.setThumbCacheProfileId(thumbCachedProfile.getProfileId());
			secImageProf = new CollectionServerProfile(
								new CollectionProfile(
									nextID++, 1,
									1,
									config.getName(),
									collectionID), collectionID);
			mediumImgProf = new CollectionServerProfile(
								new CollectionProfile(
									nextID++, 1,
									2,
									config.getName(),
									collectionID), collectionID);
			zoomProfile = new CollectionServerProfile(
								new CollectionProfile(
									nextID++, 1,
									3,
									config.getName(),
									collectionID) , collectionID);
			articulateProf = new CollectionServerProfile(
								new CollectionProfile(
									nextID++, 1,
									4,
									config.getName(),
									collectionID) , collectionID);

			// the code key is admin
			userGroup =  new CollectionServerUserGroup(
						collectionID, config.getCollection(),
						connector.getNextValidUserGroupID(), thumbCachedProfile.getDisplayName(),
						"admin", 0,
						1, "0.0.0.0 - 255.255.255.255", "0.0.0.0 - 255.255.255.255",
						thumbCachedProfile.getProfileId(), null);

			try
			{
				connector.commitRecord(userGroup);
				dbRecords.add(userGroup);
			}
			catch(RecordCommitFailedException e)
			{
				warningMsg = "Failed to create the required new user group.  "+
								"No changes have been made to the database.";
			}

			// Each later stage runs only while no earlier stage has set a warning, so the commits
			// stop at the first failure.
			if(warningMsg == null)
			{
				try
				{
					connector.commitRecord(thumbCachedProfile);
					dbRecords.add(thumbCachedProfile);

					connector.commitRecord(articulateProf);
					dbRecords.add(articulateProf);

					// Trying to 'force' unique profile ids
					zoomProfile.profileId = connector.getNextValidProfileID();
					connector.commitRecord(zoomProfile);
					dbRecords.add(zoomProfile);

					mediumImgProf.profileId = connector.getNextValidProfileID();
					connector.commitRecord(mediumImgProf);
					dbRecords.add(mediumImgProf);

					secImageProf.profileId = connector.getNextValidProfileID();
					connector.commitRecord(secImageProf);
					dbRecords.add(secImageProf);
				}
				catch(RecordCommitFailedException e)
				{
					warningMsg = "Failed to create a required profile.  "+
									"No changes have been made to the database.";
				}
			}

			// The configuration is committed last, only after the user group and all five profiles
			// are stored, so a failed conversion never leaves a configuration marked institutional
			// without its group and profiles.
			if(warningMsg == null)
			{
				try
				{
					connector.commitRecord(config);
					dbRecords.add(config);
				}
				catch(RecordCommitFailedException e)
				{
					warningMsg = "Failed to convert to institutional collection.  "+
									"No changes have been made to the database.";
				}
			}
        }
        catch(Exception e)
        {
			System.out.println(e);
			System.out.println(e.getStackTrace());
			warningMsg = "Failed to convert to institutional collection.";
        }
        finally
        {
			insightAdministrator.showWaitCursor(false);

			// A failure at any stage sets warningMsg, so every record already committed and listed
			// in dbRecords is deleted again in commit order; a failed delete replaces the message
			// with a shorter one but the loop still tries the remaining records.
			if(warningMsg != null)
			{
				Iterator iter = dbRecords.iterator();
				while(iter.hasNext())
				{
					DatabaseRecord dbRecord = (DatabaseRecord)iter.next();
					try
					{
						connector.deleteRecord(dbRecord);
					}
					catch(RecordDeleteFailedException e)
					{
						warningMsg = "Failed to convert to institutional collection.";
					}
				}
				insightAdministrator.showWarningDialog(warningMsg, warningTitle);

			}
			else
			{
				String message =
					"The personal collection '"+config.collectionName+"' has been"+
					" converted into an institutional collection."+
					"\n\n***IMPORTANT***\n"+
					"To enable access to this collection, you will need to add a"+
					" Collection entry and a User Group entry to your User Manager.\n"+
					"Record the following information for your User Manager."+
					"\n\nCollection Name: "+config.collectionName+
					"\nInstitution ID: "+config.getInstitutionID()+
					"\nCollection ID: "+config.getCollectionID()+
					"\n\nUser Group: "+userGroup.getName()+
					"\nCode Key: admin";

				warningTitle = "Conversion successful";

				insightAdministrator.showWarningDialog(message, warningTitle);
				// Regenerate the display
				// We want to see the converted collection at the top and
				// collapse the rest of the tree. To do this we must reload existing trees
				// n times in a particular order.
				((CollectionServerNode)parentNode).removeAllChildren();
				((CollectionServerNode)parentNode).refreshData();

				((CollectionServerNode)parentNode).fullRefresh();
				((CollectionServerNode)parentNode).refreshData();

				insightAdministrator.getTopmostControlWindow().getControlTree().setSelectionRow(0);
			}
		}
	}

    /**
     * <p>Description: Creates a SaveCancelDialog for the Field Standard Mappings manager.</p>
     */
    public void manageStandardFieldMappings()
    {
        if(hasServerEditPermission(true))
        {
            if(stdFieldMappingDialog == null)
            {
                CsFieldStandardsManager manager = getCollectionServerConnector().getFieldStandardsManager();
                stdFieldMappingDialog = new SaveCancelDialog(insightAdministrator.getFrame(), true,
                    new CsStandardFieldMappingEditComponent(manager));
                stdFieldMappingDialog.show();
            }
            else
            {
                insightAdministrator.setSelectedFrame(stdFieldMappingDialog);
            }
        }
    }

    /**
     * <p>Description: Handles the Cancel operation for a the SaveCancelDialog that manages
     * the Standard Field Mappings.</p>
     */
    public void cancelEditStandardFieldMappings()
    {
        stdFieldMappingDialog = null;
    }

    /**
     * <p>Description: Gets the Collection Manager connection pools.</p>
     *
     * @return Vector - The Collection Manager connection pools.
     */
    public Vector getConnectionPools()
    {
        if(hasServerReadPermission(true))
        {
            insightAdministrator.showWaitCursor(true);
            Vector connectionPools = getCollectionServerConnector().getConnectionPoolRecords();
            insightAdministrator.showWaitCursor(false);
            return connectionPools;
        }
        else
        {
            return new Vector();
        }
    }

    /**
     * <p>Description: Gets the Collection Manager user groups.</p>
     *
     * @param collectionID Integer - If null is supplied all user groups will be returned else only
     *                               the user group matching this collectionID will be returned.
     *
     * @return Vector - The Collection Manager user groups.
     */
    public Vector getUserGroups(Integer collectionID)
    {
        if(hasServerReadPermission(true))
        {
            insightAdministrator.showWaitCursor(true);
            Vector userGroups = getCollectionServerConnector().getUserGroupRecords(collectionID);
            insightAdministrator.showWaitCursor(false);
            return userGroups;
        }
        else
        {
            return new Vector();
        }
    }

    /**
     * <p>Description: Gets a Collection Manager media group based on the supplied media group.</p>
     *
     * @param groupTemplate CsMediaGroup - The media group used for the search.
     *
     * @return CsMediaGroup - The found media group, or null without read permission.
     */
    public CsMediaGroup getMediaGroup(CsMediaGroup groupTemplate)
    {
        // Returns null without read permission, unlike the list getters, which return an empty
        // Vector.
        if(hasServerReadPermission(true))
        {
            return getCollectionServerConnector().getMediaGroupRecord(groupTemplate);
        }
        else
        {
            return null;
        }
    }

    /**
     * <p>Description: Gets a Collection Manager media group based on a supplied VactorID and a
     * supplied CollectionID.</p>
     *
     * @param collectionID Integer - The CollectionID for filtering out media groups.
     * @param VactorID String - The media groups vectorID which this method is searching for.
     * @return CsMediaGroup - The media group with the matching VCID
     */
    public CsMediaGroup getMediaGroup(Integer collectionID, String VactorID)
    {
        Vector groupList = getMediaGroups(collectionID, 1);
        for(int i = 0; i < groupList.size(); i++)
        {
            CsMediaGroup group = (CsMediaGroup)groupList.elementAt(i);
            // Only groups of vector type 1 are searched; a group with a null VCID would throw
            // here.
            if(group.getVCID().equals(VactorID))
                return group;
        }
        return null;
    }

    /**
     * <p>Description: Gets the Collection Manager media group based on the supplied collectionID.</p>
     *
     * @param collectionID Integer - If null all media groups will be returned else only media
     *                               groups  matching the collectionID will be returned.
     *
     * @return Vector - The matching Collection Manager media groups.
     */
    public Vector getMediaGroups(Integer collectionID)
    {
        return getMediaGroups(collectionID, -1);
    }

    /**
     * <p>Description: Gets the Collection Manager media groups based on a supplied collectionID and
     * a supplied vactorID.</p>
     *
     * @param collectionID Integer - If null all media groups will be returned else only media groups
     *                               matching the collectionID will be returned.
     * @param vactorID int - If -1 all media groups will be returned else only media groups matching
     *                       the vactorID will be returned.
     *
     * @return Vector - The matching Collection Manager media groups.
     */
    public Vector getMediaGroups(Integer collectionID, int vactorID)
    {
        if(hasServerReadPermission(true))
        {
            insightAdministrator.showWaitCursor(true);
            Vector mediaGroups = getCollectionServerConnector().getMediaGroupRecords(collectionID, vactorID);
            insightAdministrator.showWaitCursor(false);
            return mediaGroups;
        }
        else
        {
            return new Vector();
        }
    }

    /**
     * <p>Description: Gets the Collection Manager media files.</p>
     *
     * @param collectionID Integer - If null all media files will be returned else only media files
     *                               matching the collectionID will be returned.
     *
     * @return Vector - The matching Collection Manager media files.
     */
    public Vector getMediaFiles(Integer collectionID)
    {
        if(hasServerReadPermission(true))
        {
            insightAdministrator.showWaitCursor(true);
            Vector mediaFiles = getCollectionServerConnector().getMediaFileRecords(collectionID);
            insightAdministrator.showWaitCursor(false);
            return mediaFiles;
        }
        else
        {
            return new Vector();
        }
    }

    /**
     * <p>Description: Gets the Collection Manager entity fields.</p>
     *
     * @param templateID Integer - If null all entity fields will be returned else only entity fields
     *                             matching the templateID will be returned.
     *
     * @return Vector - The matching Collection Manager entity fields.
     */
    public Vector getEntityFields(Integer templateID)
    {
        if(hasServerReadPermission(true))
        {
            insightAdministrator.showWaitCursor(true);
            Vector entityFields = getCollectionServerConnector().getEntityFieldRecords(templateID);
            insightAdministrator.showWaitCursor(false);
            return entityFields;
        }
        else
        {
            return new Vector();
        }
    }

    /**
     * <p>Description: Gets the Collection Manager measurementToolSettings.</p>
     *
     * @param collectionID Integer - collection id of the collection the
     *                               measurementToolSettings are
     *                               to be gotten.
     *
     * @return Vector - The matching Collection Manager measurementToolSettings.
     */
    public Vector getMeasurementToolSettings(Integer collectionID)
    {
        if(hasServerReadPermission(true))
        {
            insightAdministrator.showWaitCursor(true);
            Vector measurementToolSettings = getCollectionServerConnector().getMeasurementToolSettingsRecords(collectionID);
            insightAdministrator.showWaitCursor(false);
            return measurementToolSettings;
        }
        else
        {
            return new Vector();
        }
    }

    /**
     * <p>Description: Gets the Collection Manager max IDs.</p>
     *
     * @return Vector - The matching Collection Manager max IDs.
     */
    public Vector getMaxIDs()
    {
        if(hasServerReadPermission(true))
        {
            insightAdministrator.showWaitCursor(true);
            Vector maxIDs = getCollectionServerConnector().getMaxIDsRecords();
            insightAdministrator.showWaitCursor(false);
            return maxIDs;
        }
        else
        {
            return new Vector();
        }
    }
    /**
     * <p>Description: Gets the Collection Manager MEDE profiles.</p>
     *
     * @return Vector - The matching Collection Manager MEDE profiles.
     */
    public Vector getMedeProfiles(int template_id)
    {
        if(hasServerReadPermission(true))
        {
            insightAdministrator.showWaitCursor(true);
            Vector medeProfiles = getCollectionServerConnector().getMedeProfileRecords(template_id);
            insightAdministrator.showWaitCursor(false);
            return medeProfiles;
        }
        else
        {
            return new Vector();
        }
    }

    /**
     * <p>Description: Gets the Collection Manager MEDE approval levels.</p>
     *
     * @param collectionID Integer - If null all approval levels will be returned else only approval levels
     *                               matching the collectionID will be returned.
     *
     * @return Vector - The matching Collection Manager MEDE approval levels.
     */
    public Vector getMedeApprovalLevels(Integer collectionID)
    {
        if(hasServerReadPermission(true))
        {
            insightAdministrator.showWaitCursor(true);
            Vector medeApprovalLevels = getCollectionServerConnector().getMedeApprovalLevelRecords(collectionID);
            insightAdministrator.showWaitCursor(false);
            return medeApprovalLevels;
        }
        else
        {
            return new Vector();
        }
    }

    /**
     * <p>Description: Gets the Collection Manager entity types.</p>
     *
     * @param templateID Integer - If null all entity types will be returned else only entity types
     *                             matching the templateID will be returned.
     *
     * @return Vector - The matching Collection Manager entity types.
     */
    public Vector getMedeEntityTypes(Integer templateID)
    {
        if(hasServerReadPermission(true))
        {
            insightAdministrator.showWaitCursor(true);
            Vector medeEntityTypes = getCollectionServerConnector().getMedeEntityTypeRecords(templateID);
            insightAdministrator.showWaitCursor(false);
            return medeEntityTypes;
        }
        else
        {
            return new Vector();
        }
    }

    /**
     * <p>Description: Gets the Collection Manager entity relationships.</p>
     *
     * @param templateID Integer - If null all entity relationships will be returned else only entity
     *                             relationships matching the templateID will be returned.
     *
     * @return Vector - The matching Collection Manager entity relationships.
     */
    public Vector getMedeEntityRelationships(Integer templateID)
    {
        if(hasServerReadPermission(true))
        {
            insightAdministrator.showWaitCursor(true);
            Vector entityRelationships = getCollectionServerConnector().getMedeEntityRelationshipRecords(templateID);
            insightAdministrator.showWaitCursor(false);
            return entityRelationships;
        }
        else
        {
            return new Vector();
        }
    }

    /**
     * <p>Description: Commits media files to the database.</p>
     *
     * @param mediaFiles Vector - The media files to be committed.
     *
     */
    public void commitMediaFiles(Vector mediaFiles)
    {
        // Without add permission the files are silently not committed.
        if(hasServerAddPermission(true))
        {
            getCollectionServerConnector().commitMediaFiles(mediaFiles);
        }
    }

    /**
     * <p>Description: Verifies that Media files are in the database.</p>
     *
     * @param himlFiles List - The media files to verify.
     *
     * @return boolean - True if all of the media files could verified.
     *
     */
    public boolean verifyBatchDatabaseEntries(List himlFiles)
    {
        // No permission check is made before verifying the entries.
        return getCollectionServerConnector().verifyBatchDatabaseEntries(himlFiles);
    }

    /**
     * <p>Description: Gets the Collection Manager vocabularies.</p>
     *
     * @param vocabID int - The vocabulary ID used to filter the returned values.
     *
     * @return Vector - The matching Collection Manager vocabularies.
     */
    public Vector getVocabValues(int vocabID)
    {
        if(hasServerReadPermission(true))
        {
            insightAdministrator.showWaitCursor(true);
            Vector vocabs = getCollectionServerConnector().getVocabValueRecords(vocabID);
            insightAdministrator.showWaitCursor(false);
            return vocabs;
        }
        else
        {
            return new Vector();
        }
    }

    /**
     * <p>Description: Gets the Collection Manager local path server data.</p>
     *
     * @return Vector - The matching Collection Manager local path server data.
     */
    public Vector getLpsData()
    {
        if(hasServerReadPermission(true))
        {
            insightAdministrator.showWaitCursor(true);
            Vector lpsData = getCollectionServerConnector().getLpsDataRecords();
            insightAdministrator.showWaitCursor(false);
            return lpsData;
        }
        else
        {
            return new Vector();
        }
    }

    /**
     * <p>Description: Commits an LpsData record to the database.</p>
     *
     * @param lpsData CcLpsData - The LpsData record to be committed to the database.
     */
    public boolean commitLpsRecord(CcLpsData lpsData)
    {
        boolean success = false;

        try
        {
            // Returns false without permission or for a null record; a commit failure shows the
            // connector's warning and also returns false.
            if(hasServerAddPermission(true) && lpsData != null)
            {
                getServerConnector().commitRecord(lpsData);
                success = true;
            }
        }
        catch (RecordCommitFailedException rcfe)
        {
            insightAdministrator.showWarningDialog(
                rcfe.getWarningMessage(),
                rcfe.getWarningTitle());
        }

		return(success);
    }

    /**
     * <p>Description: Gets the Collection Manager scan path server data.</p>
     *
     * @return Vector - The matching Collection Manager scan path server data.
     */
    public Vector getSpsData()
    {
        if(hasServerReadPermission(true))
        {
            insightAdministrator.showWaitCursor(true);
            Vector spsData = getCollectionServerConnector().getSpsDataRecords();
            insightAdministrator.showWaitCursor(false);
         return spsData;
        }
        else
        {
            return new Vector();
        }
    }

	public Vector getSpsDataBySpsNum()
	{
		if(hasServerReadPermission(true))
        {
            insightAdministrator.showWaitCursor(true);
            Vector spsData = getCollectionServerConnector().getSpsDataRecordsBySpsNum();
            insightAdministrator.showWaitCursor(false);
            return spsData;
        }
        else
        {
            return new Vector();
        }
    }

    /**
     * <p>Description: Commits SpsData records to the database.</p>
     *
     * @param spsDataList Vector - [CcSpsData] - An array of CcSpsData records to be committed to the
     *                                           database.
     */
    public boolean commitSpsRecords(Vector spsDataList)
    {
		boolean success = false;

        try
        {
            if(hasServerAddPermission(true))
            {
                // Null entries are skipped; a failed commit stops the loop, so earlier records in
                // the list stay committed while the method returns false.
                Enumeration enum_spsa = spsDataList.elements();
                while(enum_spsa.hasMoreElements())
                {
                    CcSpsData spsData = (CcSpsData)enum_spsa.nextElement();
                    if(spsData != null)
                    {
                        getServerConnector().commitRecord(spsData);
                    }
                }
				success = true;
            }
        }
        catch (RecordCommitFailedException rcfe)
        {
            insightAdministrator.showWarningDialog(rcfe.getWarningMessage(), rcfe.getWarningTitle());
			success = false;
        }

		return(success);
	}

    /**
     * <p>Description: Gets the Collection Manager stop word data.</p>
     *
     * @return Vector - The matching Collection Manager stop word data.
     */
    public Vector getStopWords()
    {
        if(hasServerReadPermission(true))
        {
            insightAdministrator.showWaitCursor(true);
            Vector stopWords = getCollectionServerConnector().getStopWordRecords();
            insightAdministrator.showWaitCursor(false);
            return stopWords;
        }
        else
        {
            return new Vector();
        }
    }

    /**
     * <p>Description: Gets the Collection Manager table records for a specific collection.</p>
     *
     * @param collection Collection - The collection to return table records for.
     *
     * @return Vector - The Collection Manager table records for the specific collection.
     */
    public Vector getTableRecords(Collection collection)
    {
        if(hasServerReadPermission(true))
        {
            insightAdministrator.showWaitCursor(true);
            Vector tableRecords = getCollectionServerConnector().getTableRecords(collection);
            insightAdministrator.showWaitCursor(false);
            return tableRecords;
        }
        else
        {
            return new Vector();
        }
    }

    /**
     * <p>Description: Gets the Collection Manager task records.</p>
     *
     * @return Vector - The Collection Manager task records.
     */
    public Vector getTaskRecords()
    {
        if(hasServerReadPermission(true))
        {
            insightAdministrator.showWaitCursor(true);
            Vector tasks = getCollectionServerConnector().getTaskRecords();

            // If the user account doesn't have the permission to administer all tasks, don't display other users' tasks
            if(!getAdminAccount().hasServerPermission(17))
            {
				Iterator taskIter = tasks.iterator();
				while(taskIter.hasNext())
				{
					CcTaskRecord task = (CcTaskRecord)taskIter.next();
					if(!task.isAssignedUser(getAdminAccount()))
					{
						taskIter.remove();
					}
				}
			}

            insightAdministrator.showWaitCursor(false);
            return tasks;
        }
        else
        {
            return new Vector();
        }
    }

    /**
     * Replaces any earlier file properties with a fresh object read from configFilePath.
     */
    public void refreshConfigurationFileProperties()
    {
        debugOut("in refreshConfigurationInformation()...");
        insightAdministrator.showWaitCursor(true);
        configFileProperties = new CollectionServerConfigurationFileProperties(this, configFilePath);
        configFileProperties.refresh();
        insightAdministrator.showWaitCursor(false);
    }

    /**
     * <p>Description: Gets the Collection Manager Media Processing Data records.</p>
     *
     * @param collID Integer - The collection ID the records are fetched for.
     *
     * @return Vector - The Collection Manager Media Processing Data records.
     */
	public Vector getMpds(Integer collID)
	{
		if(hasServerReadPermission(true))
		{
			debugOut("has read permission");
			return getCollectionServerConnector().getMpds(collID);
		}
		else
		{
			debugOut("Does not have read permission");
			return new Vector();
		}
    }

    /**
     * <p>Description: Gets the Collection Manager Media Processing Data records that match a
     * supplied collectionID.</p>
     *
     * @param collectionID Integer - If null everything should be returned otherwise only the records
     *                               matching this collectionID will be returned.
     *
     * @return Vector - The Collection Manager Media Processing Data records.
     */
	public Vector getMpdsToIndex(Integer collectionID)
	{
		if(hasServerReadPermission(true))
		{
			return getCollectionServerConnector().getMpdsToIndex(collectionID);
		}
		else
		{
			return new Vector();
		}
	}

    /**
     * <p>Description: Gets the Collection Manager Batch Profiles.</p>
     *
     * @return Vector - The Collection Manager Batch Profiles.
     */
	public Vector getBatchProfiles()
	{
		if(hasServerReadPermission(true))
		{
			return getCollectionServerConnector().getBatchProfileRecords();
		}
		else
		{
			return new Vector();
		}
	}

    /**
     * <p>Description: Sets the generate document flag for the supplied data.</p>
     *
     * @param dataParams [Object] - The data the flag is set for.
     *
     */
    public void setGenerateDocumentFlag(Object[] dataParams)
    {
        // This call changes a flag yet is guarded only by read permission.
        if(hasServerReadPermission(true))
        {
			getCollectionServerConnector().setGenerateDocumentFlag(dataParams);
		}
    }

	/**
     * <p>Description: Resets the generate document flag.</p>
     *
     */
    public void resetGenerateDocumentFlag()
    {
        if(hasServerReadPermission(true))
        {
			getCollectionServerConnector().resetGenerateDocumentFlag();
		}
    }

    public Vector getMpdLevelData(int level)
    {
        // No permission check is made before reading the level data.
        return getCollectionServerConnector().getMpdLevelData(level);
    }

    /**
     * <p>Description: Opens a task associated with the supplied CcTaskRecord.</p>
     *
     * @param task CcTaskRecord - The task to be opened.
     */
    public void openTask(CcTaskRecord task)
    {
        // The opening flag is set only while the dialog is created or focused, then cleared even
        // when an existing dialog is reused.
        task.setIsOpeningTask(true);
        // One edit dialog per task, keyed by the task's unique identifier in the task cache.
        if(!getEditDialogCache(task).containsKey(task.getUniqueIdentifier()))
		{
			EditDialog editTaskDialog = new EditDialog(insightAdministrator.getFrame(), true, task);
			getEditDialogCache(task).put(task.getUniqueIdentifier(), editTaskDialog);
			editTaskDialog.show();
		}
		else
		{
			insightAdministrator.setSelectedFrame((EditDialog)getEditDialogCache(task).get(
				task.getUniqueIdentifier()));
        }
        task.setIsOpeningTask(false);
    }

    /**
     * <p>Description: Closes a task associated with the supplied CcTaskRecord and unlocks the
     * task.</p>
     *
     * @param task CcTaskRecord - The task to be closed.
     */
    public void closeTask(CcTaskRecord task)
    {
        getCollectionServerConnector().unlockTask(task, getAdminAccount());
    }

    /**
     * <p>Description: Shows the Publish Media Batch dialog for the supplied Media Batch.</p>
     *
     * @param mediaBatch CcMediaBatch - The Media Batch to be published.
     */
    public void showPublishMediaBatchDialog(CcMediaBatch mediaBatch)
    {
        if(mediaBatch != null)
        {
            // The batch key is shared with object media mapping, but the two use separate tables,
            // so each can keep its own dialog open for the same batch.
            String key = getObjectImageMappingToolKey(mediaBatch.getUniqueCollectionID(), mediaBatch);
            // only one publish dialog is kept open per media batch
            CcPublishMediaBatchDialog publishDialog = (CcPublishMediaBatchDialog)publishBatchDialogTable.get(key);

            if(publishDialog == null)
            {
                CcPublishMediaBatchDialog saveDialog = new CcPublishMediaBatchDialog(this, mediaBatch);
                publishBatchDialogTable.put(key, saveDialog);
                saveDialog.show();
            }
            else
            {
                insightAdministrator.setSelectedFrame(publishDialog);
            }
        }
    }

    /**
     * <p>Description: Removes the PublishMediaBatchDialog for the supplied media batch.</p>
     *
     * @param mediaBatch CcMediaBatch - The Media Batch associated with the PublishMediaBatchDialog
     *                               that was closed.
     */
    public void publishMediaBatchDialogClosed(CcMediaBatch mediaBatch)
    {
        // Must build the same key used on open, or the stale entry would keep a new dialog from
        // opening for this batch.
        publishBatchDialogTable.remove(getObjectImageMappingToolKey(mediaBatch.getUniqueCollectionID(), mediaBatch));
    }

    /**
     * <p>Description: Gets a key for a ObjectImageMapping tool based on a supplied Object. A
     * supplied collectionID and an Object are used to determine the key.</p>
     *
     * @param collectionID Integer - The collectionID used in the key.
     * @param o Object - A CcMediaBatch, a CsMediaGroup, or anything else for the main tool.
     * @return String - The key for the tool.
     */
    protected String getObjectImageMappingToolKey(Integer collectionID, Object o)
    {
        // Key examples: collection 7 with batch 3 gives "UID-7-Batch-3"; with group 5 gives
        // "UID-7-Group-5"; a null or any other object always maps to "Main-Tool", whatever the
        // collection ID.
        if(o instanceof CcMediaBatch)
            return "UID-" + collectionID + "-Batch-" + ((CcMediaBatch)o).getBatchID();
        else if(o instanceof CsMediaGroup)
            return "UID-" + collectionID + "-Group-" + ((CsMediaGroup)o).getGroupID();

        // The main tool shares one key for every collection ID.
        return("Main-Tool");
    }

    /**
     * <p>Description: Creates a SaveCancelDialog which handles managing an Object Record Mappings.</p>
     *
     * @param collectionID Integer - The collectionID for the mappings.
     */
    public void manageObjectImageMappings(Integer collectionID)
    {
        manageObjectImageMappings(collectionID, (CcTaskItem)null, (Object)null);
    }

    /**
     *  <p>Description: Creates a SaveCancelDialog which handles managing an Object Record Mappings.</p>
     *
     * @param collectionID Integer - The collectionID for the mappings.
     * @param taskItem CcTaskItem - The task item the mappings are edited for.
     */
    public void manageObjectImageMappings(Integer collectionID, CcTaskItem taskItem)
    {
        manageObjectImageMappings(collectionID, taskItem, (Object)null);
    }

    /**
     *  <p>Description: Creates a SaveCancelDialog which handles managing an Object Record Mappings.</p>
     *
     * @param collectionID Integer - The collectionID for the mappings.
     * @param mapID Object - The media batch or media group the mappings are edited for.
     */
    public void manageObjectImageMappings(Integer collectionID, Object mapID)
    {
        manageObjectImageMappings(collectionID, (CcTaskItem)null, mapID);
    }

    /**
     *  <p>Description: Creates a SaveCancelDialog which handles managing an Object Record Mappings.</p>
     *
     * @param collectionID Integer - The collectionID for the mappings.
     * @param taskItem CcTaskItem - The task item the mappings are edited for.
     * @param mapID Object - The media batch or media group the mappings are edited for.
     */
    public void manageObjectImageMappings(Integer collectionID, CcTaskItem taskItem, Object mapID)
    {
        // Calls with a task item or a map ID skip the edit permission check.
        if(taskItem != null || mapID != null || hasServerEditPermission(true))
        {
            // only one mapping dialog is kept open per key
            String key = getObjectImageMappingToolKey(collectionID, mapID);
            SaveCancelDialog scd = (SaveCancelDialog)objImgMappingTable.get(key);

            if(scd == null)
            {
                List additionalFields = getCollectionServerConnector().getFieldList(collectionID);

                // One field selector is shared by all mapping dialogs; a later dialog replaces its
                // field list with the current collection's fields.
                if (fieldSelector == null)
                    fieldSelector = new CcObjectRecordFieldsSelector(additionalFields);
                else
                    fieldSelector.updateFieldList(additionalFields);

                CcObjectMediaMappingManager mappingManager = new CcObjectMediaMappingManager(collectionID, this);

                mappingManager.setMediaGroup(mapID);
                CcObjectMediaMappingEditComponent editComponent = new CcObjectMediaMappingEditComponent(mappingManager, fieldSelector);
                editComponent.setTaskItem(taskItem);
                SaveCancelDialog saveDialog = new SaveCancelDialog(insightAdministrator.getFrame(), true, editComponent);
                objImgMappingTable.put(key, saveDialog);
                saveDialog.show();
            }
            else
            {
                insightAdministrator.setSelectedFrame(scd);
            }
        }
    }

    /**
     * <p>Description: Removes the object media mapping dialog for the supplied data.</p>
     *
     * @param collectionID Integer - The collectionID for the mappings.
     * @param mapID Object - The media batch or media group the mappings were edited for.
     */
    public void cancelEditObjectImageMappings(Integer collectionID, Object mapID)
    {
        // Removing the entry lets the next call for the same key open a new dialog instead of
        // focusing the closed one.
        objImgMappingTable.remove(getObjectImageMappingToolKey(collectionID, mapID));
    }

    /**
     * <p>Description: Creates a SaveCancelDialog which handles managing the Set Index Mode tool.</p>
     *
     * @param collectionID Integer - The collection id whose indexer node is checked.
     */
    public void manageSetIndexer(Integer collectionID)
    {
        if(hasServerEditPermission(true))
        {
            // Setting the index mode is refused while the invoke indexer display is open for this
            // collection, and invoking the indexer is refused while this dialog is open, so the
            // two never run together.
            if(parentNode != null
                && parentNode instanceof CollectionServerNode
                && ((CollectionServerNode)parentNode).getCollectionNode(collectionID).indexerNode != null
                && ((CollectionServerNode)parentNode).getCollectionNode(collectionID).indexerNode.isIndexerDisplayOpen())
            {
                insightAdministrator.showWarningDialog(
                    "Please complete the invoke indexer task", "Indexer setting Warning");
            }
            else if(setIndexerDialog == null)
            {
                setIndexerDialog = new SaveCancelDialog(insightAdministrator.getFrame(), true,
                    new CsSetIndexerEditComponent(this));
                setIndexerDialog.show();
            }
            else
            {
                insightAdministrator.setSelectedFrame(setIndexerDialog);
            }
        }
    }

    /**
     * <p>Description: Handles the Cancel operation for the SaveCancelDialog which
     * handles managing the Set Index Mode tool.</p>
     */
    public void cancelEditSetIndexer()
    {
        setIndexerDialog = null;
    }

    /**
     * <p>Description: Launches the indexer setup for a collection.</p>
     *
     * @param collectionID Integer - The collectionID for a CollectionNode.
     */
    public void editInvokeIndexer(Integer collectionID)
    {
        editInvokeIndexer(collectionID, null);
    }

    /**
     * <p>Description: Launches the indexer setup for a collection.</p>
     *
     * @param collectionID Integer - The collectionID for a CollectionNode.
     * @param taskItem CcTaskItem - The task item passed to the indexer setup.
     */
    public void editInvokeIndexer(Integer collectionID, CcTaskItem taskItem)
    {
        debugOut("editInvokeIndexer");
        // Refuses to start while the Set Indexer dialog is open and brings that dialog forward.
        if(setIndexerDialog != null)
        {
            insightAdministrator.showWarningDialog(
                "Please complete setting Indexer mode", "Indexer setting Warning");
            insightAdministrator.setSelectedFrame(setIndexerDialog);
        }
        else if(parentNode == null)
        {
            debugOut("Could not start indexer becuase parentNode: " + parentNode);
        }
        else
        {
            // have selected CollectionServerNode
            if (parentNode instanceof CollectionServerNode)
            {
                CollectionNode collection = ((CollectionServerNode)parentNode).getCollectionNode(collectionID);
                // The indexer node is created on first use and kept on the collection node for
                // later calls.
                if(collection.indexerNode == null)
                {
                    collection.indexerNode = new CsTasksInvokeIndexerNode(getInsightAdministrator(),
                        collection, "Invoke Indexer", 0, false);
                }

                if(collection.indexerNode != null)
                {
                    collection.indexerNode.launchIndexerSetup(taskItem);
                }
                else
                {
                    debugOut("Could not create indexerNode");
                }
          }
       }
    }

    /**
     * <p>Description: Logs a debug message for image creation.</p>
     */
    public void editImageCreation()
    {
        editImageCreation(null);
    }

    /**
     * <p>Description: Logs a debug message for image creation.</p>
     *
     * @param taskItem CcTaskItem - The task item, unused.
     */
    public void editImageCreation(CcTaskItem taskItem)
    {
        debugOut("Editing Image Creation");
   }

    /**
     * <p>Description: Creates a SaveCancelDialog for handling Insight Joins.</p>
     *
     * @param collection Collection - The collection whose joins are managed.
     */
    public void editInsightJoins(Collection collection)
    {
        if(hasServerEditPermission(true))
        {
            if(editInsightJoinsDialog == null)
            {
				// The Insight and Inscribe join dialogs are exclusive; the open one is brought
				// forward instead of opening a second.
				if(editInscribeJoinsDialog != null)
				{
					insightAdministrator.showWarningDialog("Please complete managing Record joins",
														   "Join Management Warning");
					insightAdministrator.setSelectedFrame(editInscribeJoinsDialog);
				}
				else
				{
					// Join type 1 is used for Insight joins and 2 for Inscribe joins.
					CcJoinManager insightJoinManager = getCollectionServerConnector().getJoinManager(
															collection,
															1);
					editInsightJoinsDialog = new SaveCancelDialog(insightAdministrator.getFrame(),
																  true,
																  new CcJoinsEditComponent(
																	  this,
																	  insightJoinManager));
					editInsightJoinsDialog.show();
				}
            }
            else
            {
                insightAdministrator.setSelectedFrame(editInsightJoinsDialog);
            }
        }
    }

    /**
     * <p>Description: Handles the Cancel operation for the SaveCancelDialog which
     * handles managing Insight Joins.</p>
     */
    public void cancelEditInsightJoins()
    {
        editInsightJoinsDialog = null;
    }

    /**
     * <p>Description: Creates a SaveCancelDialog for handling Inscribe Joins.</p>
     *
     * @param collection Collection - The collection whose joins are managed.
     */
    public void editInscribeJoins(Collection collection)
    {
        if(hasServerEditPermission(true))
        {
            if(editInscribeJoinsDialog == null)
            {
				if(editInsightJoinsDialog != null)
				{
					insightAdministrator.showWarningDialog("Please complete managing Insight joins",
														   "Join Management Warning");
					insightAdministrator.setSelectedFrame(editInsightJoinsDialog);
				}
				else
				{
					CcJoinManager inscribeJoinManager = getCollectionServerConnector().getJoinManager(
															collection,
															2);
					editInscribeJoinsDialog = new SaveCancelDialog(insightAdministrator.getFrame(),
																   true,
																   new CcJoinsEditComponent(
																	   this,
																	   inscribeJoinManager));
					editInscribeJoinsDialog.show();
				}
			}
			else
			{
				insightAdministrator.setSelectedFrame(editInscribeJoinsDialog);
            }
        }
    }

    /**
     * <p>Description: Handles the Cancel operation for the SaveCancelDialog which handles managing
     * Inscribe Joins.</p>
     */
    public void cancelEditInscribeJoins()
    {
        editInscribeJoinsDialog = null;
    }

	public void setCollectionServerVersion(float version)
	{
		collectionServerVersion = version;
	}

	public float getCollectionServerVersion()
	{
		return(collectionServerVersion);
	}

	public void setMedeEnabled(boolean medeEnabled)
	{
		this.medeEnabled = medeEnabled;
	}

	public boolean isMedeEnabled()
	{
		return(medeEnabled);
	}

	public void setMeasurementToolSettingEnabled(boolean measurementToolSettingEnabled)
	{
		this.measurementToolSettingEnabled = measurementToolSettingEnabled;
	}

	public boolean isMeasurementToolSettingEnabled()
	{
		return(measurementToolSettingEnabled);
	}

	public void setMaxIDsEnabled(boolean maxIDsEnabled)
	{
		this.maxIDsEnabled = maxIDsEnabled;
	}

	public boolean isMaxIDsEnabled()
	{
		return(maxIDsEnabled);
	}

	public void setCollectionServerInscribeCompliant(boolean compliance)
	{
		collectionServerInscribeCompliant = compliance;
	}

	public boolean getCollectionServerInscribeCompliant()
	{
		return(collectionServerInscribeCompliant);
	}

    public static void debugOut(String message)
    {
        debugOut(message, 2);
    }

    public static void debugOut(String message, int debugLevel)
    {
         // Every message is prefixed with the class name; the one-argument form logs at level 2.
         com.talrabex.insight.server.Debug.debugOut("CollectionServer: " + message, debugLevel);
    }
}
