package com.talrabex.insight.admin.lunaserver;

import com.talrabex.insight.admin.AdministeredServer;
import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.AdministeredServerEditComponent;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditDialog;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.InsightAdministrator;
import com.talrabex.insight.admin.SaveCancelDialog;
import com.talrabex.insight.admin.lunaserver.applicationconfiguration.LunaServerApplicationConfiguration;
import com.talrabex.insight.admin.lunaserver.config.LunaServerConfigurationFileProperties;
import com.talrabex.insight.admin.lunaserver.credential.LunaServerCredential;
import com.talrabex.insight.admin.lunaserver.extendedcollectionproperties.LunaServerExtendedCollectionProperties;
import com.talrabex.insight.admin.lunaserver.fieldstd.LunaServerFieldStandardsManager;
import com.talrabex.insight.admin.lunaserver.fieldstd.LunaServerStandardFieldMappingEditComponent;
import com.talrabex.insight.admin.lunaserver.ipranges.LunaServerIPRanges;
import com.talrabex.insight.admin.lunaserver.mediacollection.LunaServerCredentialCollectionMap;
import com.talrabex.insight.admin.lunaserver.mediacollection.LunaServerMediaCollection;
import com.talrabex.insight.admin.lunaserver.mediagroup.LunaServerMediaGroup;
import com.talrabex.insight.admin.lunaserver.presentation.LunaServerPresentation;
import com.talrabex.insight.admin.lunaserver.user.LunaServerUser;
import com.talrabex.insight.admin.verifier.NonDuplicateJTextComponentVerifier;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * This class represents a Luna server that the administration program connects to.  It contains the logic for
 * building such a connection, as well as the methods for editing/registering such a connection.  It also provides
 * the means for retrieving its records (collections, media groups, shared collections, users, etc.) from the server.
 */
public class LunaServer
    extends AdministeredServer
{
	/** The default Luna connect string key to use when creating this server's serverConnector. */
	public static String LUNA_CONNECT_STRING_KEY = "DatabaseConnect";

	/** A cached reference to the application configuration edit dialogs, keyed on data object. */
	private Hashtable applicationConfigurationsTable = new Hashtable();

	/** A cached reference to the collection edit dialogs, keyed on data object. */
	private Hashtable collectionsTable = new Hashtable();

	/** A cached reference to the user edit dialogs, keyed on data object. */
	private Hashtable usersTable = new Hashtable();

	/** A cached reference to the media group edit dialogs, keyed on data object. */
	private Hashtable mediaGroupsTable = new Hashtable();

	/** A cached reference to the presentation edit dialogs, keyed on data object. */
	private Hashtable presentationsTable = new Hashtable();

	/** A cached reference to the credential edit dialogs, keyed on data object. */
	private Hashtable credentialsTable = new Hashtable();

	/** A cached reference to the credential collection map edit dialogs, keyed on data object. */
	private Hashtable credentialCollectionMapsTable = new Hashtable();

	/**
	 * A cached reference to the extended collection properties edit dialogs, keyed on data object.
	 */
	private Hashtable extendedCollectionPropertiesTable = new Hashtable();

	/** A cached reference to the IP Range edit dialogs, keyed on data object. */
	private Hashtable ipRangesTable = new Hashtable();

	/**
	 * Held so a second request raises the open mapping dialog instead of opening another; cleared
	 * by cancelEditStandardFieldMappings.
	 */
	protected SaveCancelDialog stdFieldMappingDialog = null;

	/**
	 * Constructor.
	 *
	 * @param name The name to assign to this server; this name is only a label, meant to uniquely identify this server
	 *             to the user.
	 */
	public LunaServer(String name, InsightAdministrator insightAdmin)
	{
		// Init the name and InsightAdministrator
		super(name, insightAdmin);
	}

	public String getConnectStringKey()
	{
		return LUNA_CONNECT_STRING_KEY;
	}

	/**
	 * Sets the node associated with this LunaServer.
	 *
	 * @param node The node to use.
	 */
	public void setNode(LunaServerNode node)
	{
		parentNode = node;
	}

	/** Introduces a dialog allowing the user to modify the information for this LunaServer object. */
	public void edit()
	{
		// Only one edit dialog per server; a repeat request just brings the existing dialog
		// forward.
		if(editDialog == null)
		{
			// The current name is saved before editing so commitEdit can remove the entry under
			// the name it was stored with, even if the user renames the server.
			oldName = getName();

			editDialog = new EditDialog(insightAdministrator.getFrame(), true, this);

			// Because the dialog is modal, editDialog stays non-null until it is closed.
			editDialog.show(); // Note: blocks here until the dialog is dismissed
		}
		else
		{
			insightAdministrator.setSelectedFrame(editDialog);
		}
	}

	/**
	 * Completes instantiation of this lunaServer instance.  Called after editing and registration are complete.
	 */
	public void commitEdit()
	{
		// Nothing is registered until creation is finished, so a cancelled new server never enters
		// the store.
		if(creationCompleted)
		{
			// Remove the existing LunaServer from the global cache
			insightAdministrator.removeLunaServerFromStore(oldName);

			// Register this LunaServer instance with the global store
			insightAdministrator.registerNewLunaServer(this);

			// Refresh the parent's nodes
			parentNode.refreshData();
		}
	}

	/**
	 * This method returns the serverConnector for this server.
	 *
	 * @return The AdministeredServerConnector for this AdministeredServer.
	 */
	public AdministeredServerConnector getServerConnector()
	{
		return getLunaServerConnector();
	}

	/**
	 * Saves the required information for this server to the preferences.
	 */
	public void saveToDisk()
	{
		// Remove the existing LunaServer from the global cache
		if(creationCompleted)
		{
			// Unlike commitEdit this uses the current name, so after a rename the entry under the
			// old name is not removed here.
			insightAdministrator.removeLunaServerFromStore(getName());
		}

		// Register this LunaServer instance with the global cache
		if(creationCompleted)
		{
			insightAdministrator.registerNewLunaServer(this);
		}
	}

	/**
	 * Returns the cached LunaServerConnector, or, if it hasn't yet been built, instantiates and caches for later
	 * retrieval.
	 *
	 * @return The <code>LunaServerConnector</code> instance for this <code>LunaServer</code> server.
	 */
	public LunaServerConnector getLunaServerConnector()
	{
		// The connector is built once from the fields as they are now; later edits to connection
		// fields do not reach an already built connector.
		if(serverConnector == null)
		{
			Properties connectProps = new Properties();

			connectProps.setProperty("DefaultUsername", databaseUsername);
			connectProps.setProperty("DefaultPassword", databasePassword);
			connectProps.setProperty("DatabaseConnector", databaseConnector);
			connectProps.setProperty("JDBCDriverName", jdbcDriverName);
			connectProps.setProperty("JDBCUrlPrefix", jdbcUrlPrefix);
			// The connect string goes in under the key from getConnectStringKey, so a subclass can
			// change the key without touching this method.
			connectProps.setProperty(getConnectStringKey(), connectString);

			serverConnector = new LunaServerConnector(this, connectProps);
		}

		return (LunaServerConnector) serverConnector;
	}

	/**
	 * Returns an EditComponent instance populated with this server's data, which the user edits.
	 *
	 * @return The EditComponent used by this object for editing.
	 */
	public EditComponent getEditComponent()
	{
		debugOut("in getEditComponent");
		// A fresh component is built on every call, replacing any earlier one.
		editComponent = new AdministeredServerEditComponent(this);

		// We can set our labels, standard
		editComponent.getNameLabel().setText("Luna Manager Name:");

		// Customize the name field's verifier
		editComponent.getNameField().setInputVerifier(new NonDuplicateJTextComponentVerifier(InsightAdministrator.getExistingLunaServerNames(name)));

		// Now we can populate our components with existing data, if any
		editComponent.getNameField().setText(getName());

		// Empty or null values are skipped so the fields keep their own defaults.
		if((getConnectString() != null) && (getConnectString().length() > 0))
		{
			editComponent.getConnectStringField().setText(getConnectString());
		}

		if((databaseUsername != null) && (databaseUsername.length() > 0))
		{
			editComponent.getDatabaseUsernameField().setText(databaseUsername);
		}

		if((databasePassword != null) && (databasePassword.length() > 0))
		{
			editComponent.getDatabasePasswordField().setText(databasePassword);
		}

		if((databaseConnector != null) && (databaseConnector.length() > 0))
		{
			editComponent.getDatabaseConnectorComboBox().setSelectedItem(databaseConnector);
		}

		if((globalEscapeDelimiter != null) && (globalEscapeDelimiter.length() > 0))
		{
			editComponent.getGlobalEscapeDelimiterField().setText(globalEscapeDelimiter);
		}

		if((unicodeFieldPrefix != null) && (unicodeFieldPrefix.length() > 0))
		{
			editComponent.getUnicodeFieldPrefixField().setText(unicodeFieldPrefix);
		}

		if((jdbcDriverName != null) && (jdbcDriverName.length() > 0))
		{
			editComponent.getJdbcDriverNameField().setText(jdbcDriverName);
		}

		if((jdbcUrlPrefix != null) && (jdbcUrlPrefix.length() > 0))
		{
			editComponent.getJdbcUrlPrefixField().setText(jdbcUrlPrefix);
		}

		if((configFilePath != null) && (configFilePath.length() > 0))
		{
			editComponent.getConfigFileNameField().setText(configFilePath);
		}

		// Runs after the connector combo box is set, since which JDBC fields apply depends on the
		// selected connector.
		editComponent.setJdbcFieldsAppropriately();

		// Set the selected text on the name field and move the config file path caret to the beginning
		editComponent.getNameField().selectAll();
		// Caret at 0 shows the start of a long path rather than its end.
		editComponent.getConfigFileNameField().setCaretPosition(0);

		return editComponent;
	}

	/**
	 * Returns the text to be used by the save button in the editDialog, when such is to be displayed.
	 *
	 * @return The text to be displayed on the save button.
	 */
	public String getSaveButtonText()
	{
		// Both branches give the same text; new and existing servers share one label.
		return isNew() ? "Save" : "Save";
	}

	/**
	 * Returns true if this LunaServer is new (i.e. has no name yet), and false otherwise
	 *
	 * @return True if this connection is new, false otherwise.
	 */
	public boolean isNew()
	{
		// A server counts as new only while its name is the empty string; a null name is not new.
		return "".equals(getName());
	}

	/**
	 * Returns the title of the edit dialog in which this LunaServer instance is edited.
	 *
	 * @return The title of this LunaServer's edit dialog.
	 */
	public String getEditWindowTitle()
	{
		return isNew() ? "Register New Luna Manager" : "Edit Luna Manager - " + getName();
	}

	/**
	 * Returns the image icon to be used in the edit dialog's title bar.
	 *
	 * @return The image icon for the title bar.
	 */
	public ImageIcon getEditWindowIcon()
	{
		return IconMaker.createImage("images/user-server-node-icon.gif");
	}

	/**
	 * Given an EditableDataObject instance, the corresponding edit dialog cache will be returned.
	 *
	 * @param eObj The EditableDataObject instance to use for determining which cache to retrieve.
	 *
	 * @return The cache of editDialogs to use for this eObj.
	 */
	protected Hashtable getEditDialogCache(EditableDataObject eObj)
	{
		// A null object has no cache; unknown types fall through to the parent class.
		if(eObj != null)
		{
			if(eObj instanceof LunaServerApplicationConfiguration)
			{
				return applicationConfigurationsTable;
			}
			else if(eObj instanceof LunaServerMediaCollection)
			{
				return collectionsTable;
			}
			else if(eObj instanceof LunaServerUser)
			{
				return usersTable;
			}
			else if(eObj instanceof LunaServerMediaGroup)
			{
				return mediaGroupsTable;
			}
			else if(eObj instanceof LunaServerPresentation)
			{
				return presentationsTable;
			}
			else if(eObj instanceof LunaServerCredential)
			{
				return credentialsTable;
			}
			else if(eObj instanceof LunaServerCredentialCollectionMap)
			{
				return credentialCollectionMapsTable;
			}
			else if(eObj instanceof LunaServerExtendedCollectionProperties)
			{
				return extendedCollectionPropertiesTable;
			}
			else if(eObj instanceof LunaServerIPRanges)
			{
				return ipRangesTable;
			}
			else
			{
				return super.getEditDialogCache(eObj);
			}
		}

		return null;
	}

	/**
	 * Finds the child node of parentNode that holds objects of eObj's type and calls its
	 * updateInformationDisplay() method.
	 *
	 * @param eObj The EditableDataObject whose parentNode needs a call to updateInformationDisplay().
	 */
	public void updateParentNode(EditableDataObject eObj)
	{
		// Each type refreshes its own child node on the LunaServerNode; parentNode must be a
		// LunaServerNode for these casts to hold.
		if(eObj != null)
		{
			if(eObj instanceof LunaServerApplicationConfiguration)
			{
				((LunaServerNode) parentNode).appConfigsNode.updateInformationDisplay();
			}
			else if(eObj instanceof LunaServerMediaCollection)
			{
				((LunaServerNode) parentNode).collectionsNode.updateInformationDisplay();
			}
			else if(eObj instanceof LunaServerUser)
			{
				((LunaServerNode) parentNode).usersNode.updateInformationDisplay();
			}
			else if(eObj instanceof LunaServerMediaGroup)
			{
				((LunaServerNode) parentNode).mediaGroupsNode.updateInformationDisplay();
			}
			else if(eObj instanceof LunaServerPresentation)
			{
				((LunaServerNode) parentNode).presentationsNode.updateInformationDisplay();
			}
			else if(eObj instanceof LunaServerCredential)
			{
				((LunaServerNode) parentNode).credentialsNode.updateInformationDisplay();
			}
			else if(eObj instanceof LunaServerCredentialCollectionMap)
			{
				((LunaServerNode) parentNode).credentialCollectionMapsNode.updateInformationDisplay();
			}
			else if(eObj instanceof LunaServerExtendedCollectionProperties)
			{
				((LunaServerNode) parentNode).extendedCollectionPropertiesNode.updateInformationDisplay();
			}
			else if(eObj instanceof LunaServerIPRanges)
			{
				((LunaServerNode) parentNode).ipRangesNode.updateInformationDisplay();
			}
			else
			{
				super.updateParentNode(eObj);
			}
		}
	}

	/**
	 * Used to return a list of the application configurations that are contained in this LunaServer.
	 *
	 * @return The list of application configurations for this LunaServer.
	 */
	public Vector getApplicationConfigurations()
	{
		// Without read permission an empty vector is returned, so callers never get null. The wait
		// cursor is not reset if the fetch throws.
		if(hasServerReadPermission(true))
		{
			insightAdministrator.showWaitCursor(true);

			Vector appConfigs = getLunaServerConnector().getApplicationConfigurationRecords();

			insightAdministrator.showWaitCursor(false);

			return appConfigs;
		}
		else
		{
			return new Vector();
		}
	}

	/**
	 * Used to return a list of the media collections that are contained in this LunaServer.
	 *
	 * @return The list of media collections for this LunaServer.
	 */
	public Vector getMediaCollections()
	{
		if(hasServerReadPermission(true))
		{
			insightAdministrator.showWaitCursor(true);

			Vector mediaCollections = getLunaServerConnector().getMediaCollectionRecords();

			insightAdministrator.showWaitCursor(false);

			return mediaCollections;
		}
		else
		{
			return new Vector();
		}
	}

	/**
	 * Used to return a list of the shared collections that are contained in this LunaServer.
	 *
	 * @return The list of shared collections for this LunaServer.
	 */
	public Vector getSharedMediaCollections()
	{
		if(hasServerReadPermission(true))
		{
			insightAdministrator.showWaitCursor(true);

			Vector sharedCollections = getLunaServerConnector().getSharedMediaCollectionRecords();

			insightAdministrator.showWaitCursor(false);

			return sharedCollections;
		}
		else
		{
			return new Vector();
		}
	}

	/**
	 * Used to return a list of the users that are contained in this LunaServer.
	 *
	 * @return The list of users for this LunaServer.
	 */
	public Vector getUsers()
	{
		if(hasServerReadPermission(true))
		{
			insightAdministrator.showWaitCursor(true);

			Vector users = getLunaServerConnector().getUserRecords();

			insightAdministrator.showWaitCursor(false);

			return users;
		}
		else
		{
			return new Vector();
		}
	}

	/**
	 * Used to return a list of the credentials that are contained in this LunaServer.
	 *
	 * @return The list of credentials for this LunaServer.
	 */
	public Vector getCredentials()
	{
		if(hasServerReadPermission(true))
		{
			insightAdministrator.showWaitCursor(true);

			Vector credentials = getLunaServerConnector().getCredentialRecords();

			insightAdministrator.showWaitCursor(false);

			return credentials;
		}
		else
		{
			return new Vector();
		}
	}

	/**
	 * Used to return a list of the extended collection properties that are contained in this LunaServer.
	 *
	 * @return The list of extended collection properties for this LunaServer.
	 */
	public Vector getExtendedCollectionProperties()
	{
		if(hasServerReadPermission(true))
		{
			insightAdministrator.showWaitCursor(true);

			Vector extendedCollectionProperties = getLunaServerConnector().getExtendedCollectionPropertiesRecords();

			insightAdministrator.showWaitCursor(false);

			return extendedCollectionProperties;
		}
		else
		{
			return new Vector();
		}
	}

	/**
	 * Used to return a list of the media groups that are contained in this LunaServer.
	 *
	 * @return The list of media groups for this LunaServer.
	 */
	public Vector getMediaGroups()
	{
		if(hasServerReadPermission(true))
		{
			insightAdministrator.showWaitCursor(true);

			Vector mediaGroups = getLunaServerConnector().getMediaGroupRecords();

			insightAdministrator.showWaitCursor(false);

			return mediaGroups;
		}
		else
		{
			return new Vector();
		}
	}

	/**
	 * Used to return a list of the presentations that are contained in this LunaServer.
	 *
	 * @return The list of presentations for this LunaServer.
	 */
	public Vector getPresentations()
	{
		if(hasServerReadPermission(true))
		{
			insightAdministrator.showWaitCursor(true);

			Vector presentations = getLunaServerConnector().getPresentationRecords();

			insightAdministrator.showWaitCursor(false);

			return presentations;
		}
		else
		{
			return new Vector();
		}
	}

	/**
	 * Used to return a list of the IP ranges that are contained in this LunaServer.
	 *
	 * @return The list of IP ranges for this LunaServer.
	 */
	public Vector getIpRanges()
	{
		if(hasServerReadPermission(true))
		{
			insightAdministrator.showWaitCursor(true);

			Vector ipRanges = getLunaServerConnector().getIpRangeRecords();

			insightAdministrator.showWaitCursor(false);

			return ipRanges;
		}
		else
		{
			return new Vector();
		}
	}

	/**
	 * Used to return a list of the credential collection maps that are contained in this LunaServer.
	 *
	 * @return The list of credential collection maps for this LunaServer.
	 */
	public Vector getCredentialCollectionMaps()
	{
		if(hasServerReadPermission(true))
		{
			insightAdministrator.showWaitCursor(true);

			Vector credentialCollectionMaps = getLunaServerConnector().getCredentialCollectionMapRecords();

			insightAdministrator.showWaitCursor(false);

			return credentialCollectionMaps;
		}
		else
		{
			return new Vector();
		}
	}

	/**
	 * Used to return a list of the media fields for this LunaServer.
	 *
	 * @return The list of media fields for this LunaServer.
	 */
	public Vector getMediaFields()
	{
		if(hasServerReadPermission(true))
		{
			insightAdministrator.showWaitCursor(true);

			Vector mediaFields = getLunaServerConnector().getMediaFieldRecords();

			insightAdministrator.showWaitCursor(false);

			return mediaFields;
		}
		else
		{
			return new Vector();
		}
	}

	/**
	 * Used to return a list of the media fields for this LunaServer.
	 *
	 * @param chosenFields String containing the names of the fields to retrieve
	 *
	 * @return The list of media fields for this LunaServer.
	 */
	public Vector getMediaFields(String chosenFields)
	{
		// chosenFields is passed unchanged to the connector to limit which field records are
		// fetched.
		if(hasServerReadPermission(true))
		{
			insightAdministrator.showWaitCursor(true);

			Vector mediaFields = getLunaServerConnector().getMediaFieldRecords(chosenFields);

			insightAdministrator.showWaitCursor(false);

			return mediaFields;
		}
		else
		{
			return new Vector();
		}
	}

	public void manageStandardFieldMappings()
	{
		// Editing mappings needs edit permission, not just read; without it the call does nothing.
		if(hasServerEditPermission(true))
		{
			if(stdFieldMappingDialog == null)
			{
				// The manager is fetched only when a new dialog is built, not when an open one is
				// reused.
				LunaServerFieldStandardsManager fieldStandardsManager = getLunaServerConnector().getFieldStandardsManager();
				stdFieldMappingDialog = new SaveCancelDialog(
					insightAdministrator.getFrame(),
					true,
					new LunaServerStandardFieldMappingEditComponent(fieldStandardsManager));

				stdFieldMappingDialog.show(); // Note: blocks here until the dialog is dismissed
			}
			else
			{
				insightAdministrator.setSelectedFrame(stdFieldMappingDialog);
			}
		}
	}

	/**
	 * Returns the maintenance GUID assigned to this Luna server.
	 *
	 * @return The maintenance GUID assigned to this Luna server.
	 */
	public String getMaintenanceGuid()
	{
		// Without read permission this returns null rather than an empty string.
		if(hasServerReadPermission(true))
		{
			insightAdministrator.showWaitCursor(true);

			String maintenanceGuid = getLunaServerConnector().getMaintenanceGuid();

			insightAdministrator.showWaitCursor(false);

			return maintenanceGuid;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Returns the address of the Luna server, as reported by the server connector.
	 *
	 * @return The address of the Luna server.
	 */
	public String getLunaServerAddress()
	{
		if(hasServerReadPermission(true))
		{
			insightAdministrator.showWaitCursor(true);

			String serverAddress = getLunaServerConnector().getLunaServerAddress();

			insightAdministrator.showWaitCursor(false);

			return serverAddress;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Returns the port of the Luna server, as reported by the server connector.
	 *
	 * @return The port of the Luna server.
	 */
	public String getLunaServerPort()
	{
		if(hasServerReadPermission(true))
		{
			insightAdministrator.showWaitCursor(true);

			String serverPort = getLunaServerConnector().getLunaServerPort();

			insightAdministrator.showWaitCursor(false);

			return serverPort;
		}

		return null;
	}

	/**
	 * Refreshes the configuration file properties for this server from the configured config file path.
	 */
	public void refreshConfigurationFileProperties()
	{
		debugOut("in refreshConfigurationInformation()...");

		insightAdministrator.showWaitCursor(true);

		// A new properties object replaces the old one each time, read from the current
		// configFilePath.
		configFileProperties = new LunaServerConfigurationFileProperties(this, configFilePath);

		configFileProperties.refresh();

		insightAdministrator.showWaitCursor(false);
	}

	public void cancelEditStandardFieldMappings()
	{
		// Clearing the reference lets the next manageStandardFieldMappings call build a fresh
		// dialog.
		stdFieldMappingDialog = null;
	}

	public static void debugOut(String out)
	{
		debugOut(out, Debug.MEDIUM);
	}

	public static void debugOut(String out, int level)
	{
		Debug.debugOut("LunaServer: " + out, level);
	}
}
