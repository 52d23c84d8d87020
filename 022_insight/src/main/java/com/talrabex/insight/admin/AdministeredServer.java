package com.talrabex.insight.admin;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
* An AdministeredServer represents an Insight Server.
*/
public abstract class AdministeredServer extends EditableDataObject implements Comparable
{
	//********************************************************************
	//*********************** Attributes *********************************
	//********************************************************************
	/** The AdministeredServer's display name. */
	protected String name = "";
	
	/** The InsightAdministrator that contains this AdministeredServer. */
	protected InsightAdministrator insightAdministrator = null;

	/** Whether we're connected to the Insight Server, or not. */
	protected boolean isConnected = false;
	
	/** The edit dialog for this server's configuration file properties. */
	protected EditDialog propertiesEditDialog = null;
	
	/** The edit dialog for this server's default configuration file properties. */
	protected EditDialog defaultPropertiesEditDialog = null;

	/** Cache of AdminAccount edit dialogs that are currently opened (used to prevent
	duplicate edit dialogs from being opened). */
	protected Hashtable adminAccountsTable = new Hashtable();
	
	/** The configuration file properties for this AdministeredServer. */
	protected AdministeredServerConfigurationFileProperties configFileProperties = null;
	
	/** The default configuration file properties for this AdministeredServer. */
	protected DefaultConfigurationFileProperties defaultConfigFileProperties = null;
	
	/**
	 * Cleared to null after a failed login, on disconnect and on save, so the next
	 * getServerConnector() call can build a fresh connector with the current settings.
	 */
	protected AdministeredServerConnector serverConnector = null;
	
	protected AdministeredServerEditComponent editComponent = null;
	protected String oldName = null;
	protected EditDialog editDialog = null;
	protected AdminAccount adminAccount = null;
	protected AdministeredServerNode parentNode = null;
	
	//Server Properties
	protected String connectString = "";
	protected int queryMode = -1;
	protected String databaseConnector = "";
	protected String jdbcDriverName = "";
	protected String jdbcUrlPrefix = "";
	protected String databaseUsername = "";
	protected String databasePassword = "";
	protected String accountUsername = "";
	protected String accountPassword = "";
	protected String configFilePath = "";
	protected boolean logBatchCommands = false;
	protected String globalEscapeDelimiter = "";
	protected String unicodeFieldPrefix = "";
	
	protected boolean passwordRemembered = false;
	
	//********************************************************************
	//*********************** Constructors *******************************
	//********************************************************************
	/**
	* Creates an AdministeredServer with the specified name for the specified
	* InsightAdministrator.
	*
	* @param name The display name for this AdministeredServer.
	* @param insightAdministrator The InsightAdministrator that contains this
	* 	AdministeredServer.
	*/
	public AdministeredServer(String name, InsightAdministrator insightAdministrator)
	{
		this.name = name;
		this.insightAdministrator = insightAdministrator;
	}
	
	//********************************************************************
	//*********************** Overridden Methods *************************
	//********************************************************************
	/**
	* Compares two AdministeredServers for equality based on name.
	*
	* @param object The AdministeredServer to compare against the current
	*	one.
	*
	* @return 0 if the AdministeredServer has the same name as the current
	*	one, a negative integer if the current one comes before it, or
	*	a positive integer if the current one comes after it (based
	*	on its name).
	*/
	public int compareTo(Object object)
	{
		// A null argument sorts after this server, because the result is -1.
		if (object == null)
			{ return -1; }
		else
		{
			// Throws ClassCastException when the argument is not an AdministeredServer.
			String objectName = ((AdministeredServer)object).name;
			return name.compareTo(objectName);
		}
	}
	
	/**
	 * Stores the credentials and saves to disk before trying the login, so they are written even
	 * if the login then fails. Returns true only when the server connector returns an account.
	 */
	public boolean connect(String username, String password)
	{
		accountUsername = username;
		accountPassword = password;
		
		// A null username or password skips the save and the login and leaves the connection state
		// as it was.
		if (accountUsername != null && accountPassword != null)
		{
			saveToDisk();
			
			try
			{
				adminAccount = getServerConnector().login(accountUsername, accountPassword);
			}
			catch (LoginFailedException lfe)
			{
				adminAccount = null;
				
				insightAdministrator.showWarningDialog(lfe.getMessage(), "Login Failed");
			} //end try/catch
			
			//set the isConnected flag based on wheather we want to return true or not
			if (adminAccount != null)
			{ isConnected = true; }
			else
			{
				isConnected = false;
				// Dropping the connector after a failed login means the next attempt does not
				// reuse it.
				serverConnector = null;
			} //end if
			
			return isConnected;
		} //end if
		
		return false;
	}
	
	/**
	 * Clears the connected flag and the connector, but adminAccount keeps its value, so permission
	 * checks still answer from the last login.
	 */
	public boolean disconnect()
	{
		isConnected = false;
		serverConnector = null;
		
		// Always true, because isConnected was set to false just above.
		return !isConnected;
	}

	//********************************************************************
	//******************************** EditableDataObject Methods ********
	//********************************************************************
	/**
	* Gets the name of this AdministeredServer.
	*
	* @return The display name for this AdministeredServer.
	*/
	public String getName()
	{ return name; }
	
	public abstract void saveToDisk();
	
	public abstract void commitEdit();

	
	public abstract String getConnectStringKey();
	
	/**
	 * Fills the edit component from the properties file named in its config file field. Any
	 * missing database values are then taken from InsightBackend.dat in the same directory. Every
	 * exception is logged and swallowed, so the fields the dialog already shows are kept.
	 */
	public void loadEditComponentFromConfigFile()
	{
		try
		{
			if (editComponent != null)
			{
				String cfName = editComponent.getConfigFileNameField().getText();
				
				if (cfName != null && cfName.length() > 0)
				{
					// These locals hide the fields of the same name; this method changes only the
					// edit component, never the stored server properties.
					String connectString = null;
					String dbConnector = null;
					String jdbcDriverName = null;
					String jdbcUrlPrefix = null;
					String userName = null;
					String password = null;
					String dbQueryMode = null;
					
					Properties props = null;

					boolean dbConnectorIsJDBC = false;
					
					props = new Properties();
					
					debugOut("InsightServer file is " + cfName + ".", Debug.HIGH);
					
					FileInputStream is = new FileInputStream(cfName);
					props.load(is);
					is.close();
					
					if (props != null)
					{
						connectString = props.getProperty(getConnectStringKey());
						userName = props.getProperty("DefaultUsername");
						password = props.getProperty("DefaultPassword");
						dbConnector = props.getProperty("DatabaseConnector");
						dbQueryMode = props.getProperty("DatabaseQueryMode");
						
						if (dbConnector != null && dbConnector.equals("JDBC") == true)
						{
							dbConnectorIsJDBC = true;
						} //end if
						
						if (dbConnectorIsJDBC == true)
						{
							jdbcDriverName = props.getProperty("JDBCDriverName");
							jdbcUrlPrefix = props.getProperty("JDBCUrlPrefix");
						} //end if
						
						// The fallback file is read when the connector or a credential is missing
						// or empty, or when a JDBC connector lacks a driver name or URL prefix.
						if (dbConnector == null
							|| dbConnector.length() == 0
							|| (dbConnectorIsJDBC == true && (jdbcDriverName == null || jdbcDriverName.length() == 0))
							|| (dbConnectorIsJDBC == true && (jdbcUrlPrefix == null || jdbcUrlPrefix.length() == 0))
							|| userName == null
							|| userName.length() == 0
							|| password == null
							|| password.length() == 0)
						{
							try
							{
								//now let's load up the InsightBackend.dat file from this location
								File f = new File(cfName);
								
								// For a bare file name getParent() returns null, which gives a
								// path like "null/InsightBackend.dat". The read then fails and is
								// only logged.
								String backendFileName = f.getParent() + File.separator
									+ "InsightBackend.dat";
								
								Properties backendProps = new Properties();
								
								debugOut("InsightBackend file is " + backendFileName + ".", Debug.HIGH);
								
								is = new FileInputStream(backendFileName);
								backendProps.load(is);
								is.close();
								
								// Only null values are filled from the backend file. A key that is
								// present but empty in the main file stays empty, even though it
								// caused this file to be read.
								if (dbConnector == null)
								{ dbConnector = backendProps.getProperty("DatabaseConnector"); }
								
								if (dbConnector != null && dbConnector.equals("JDBC") == true)
								{ dbConnectorIsJDBC = true; }
								
								if (dbConnectorIsJDBC)
								{
									if (jdbcDriverName == null)
									{ jdbcDriverName = backendProps.getProperty("JDBCDriverName"); }
									
									if (jdbcUrlPrefix == null)
									{ jdbcUrlPrefix = backendProps.getProperty("JDBCUrlPrefix"); }
								} //end if
								
								if (userName == null)
									{ userName = backendProps.getProperty("DefaultUsername"); }
									
								if (password == null)
									{ password = backendProps.getProperty("DefaultPassword"); }
							} //end try
							catch (Exception ioe)
							{
								debugOut("Exception while loading InsightBackend.dat: " + ioe);
							} //end try/catch
						} //end if backend
					} //end if
					
					if (connectString != null)
					{ editComponent.getConnectStringField().setText(connectString); }
					
					
					if (userName != null)
					{ editComponent.getDatabaseUsernameField().setText(userName); }
									
					if (password != null)
					{ editComponent.getDatabasePasswordField().setText(password); }
					
					if (dbConnector != null)
					{ editComponent.getDatabaseConnectorComboBox().setSelectedItem(dbConnector); }
					
					if (jdbcDriverName != null)
					{ editComponent.getJdbcDriverNameField().setText(jdbcDriverName); }
					
					if (jdbcUrlPrefix != null)
					{ editComponent.getJdbcUrlPrefixField().setText(jdbcUrlPrefix); }
					
					// The stored query mode is used as the combo box index. A non-numeric or
					// out-of-range value throws, and the outer catch skips this last step only.
					if (dbQueryMode != null)
					{ editComponent.getSqlLevelComboBox().setSelectedIndex(Integer.parseInt(dbQueryMode)); }
				} //end if
			} //end if
		}
		catch (Exception e)
		{
			debugOut("Exception in loadEditComponentFromConfigFile(): " + e);
		} //end try/catch
	} //end loadEditComponentFromConfigFile()
	
	/**
	 * Copies each edited field into the server. hasChanged presumably sets requiresCommit, so
	 * commitEdit runs only when at least one value differs.
	 */
	public void save()
	{
		debugOut("Save...", Debug.HIGH);
		
		// Must be reset before the hasChanged calls, which decide whether a commit is needed.
		requiresCommit = false;
		
		if (hasChanged(name, editComponent.getNameField().getText()))
		{ name = editComponent.getNameField().getText();}
		
		if (hasChanged(connectString, editComponent.getConnectStringField().getText()))
		{ connectString = editComponent.getConnectStringField().getText(); }
		
		if (hasChanged(databaseUsername, editComponent.getDatabaseUsernameField().getText()))
		{ databaseUsername = editComponent.getDatabaseUsernameField().getText(); }
		
		// The password field returns a char array, so it is turned into a String before the
		// comparison.
		if (hasChanged(databasePassword, new String(editComponent.getDatabasePasswordField().getPassword())))
		{ databasePassword = new String(editComponent.getDatabasePasswordField().getPassword()); }
		
		if (hasChanged(databaseConnector, editComponent.getDatabaseConnectorComboBox().getSelectedItem()))
		{ databaseConnector = (String)editComponent.getDatabaseConnectorComboBox().getSelectedItem(); }
		
		if (hasChanged(jdbcDriverName, editComponent.getJdbcDriverNameField().getText()))
		{ jdbcDriverName = editComponent.getJdbcDriverNameField().getText(); }
		
		if (hasChanged(jdbcUrlPrefix, editComponent.getJdbcUrlPrefixField().getText()))
		{ jdbcUrlPrefix = editComponent.getJdbcUrlPrefixField().getText(); }
		
		if (hasChanged(configFilePath, editComponent.getConfigFileNameField().getText()))
		{ configFilePath = editComponent.getConfigFileNameField().getText(); }
		
		if (hasChanged(queryMode, editComponent.getSqlLevelComboBox().getSelectedIndex()))
		{ queryMode = editComponent.getSqlLevelComboBox().getSelectedIndex(); }
	
		if (hasChanged(logBatchCommands, editComponent.getLogBatchCommandsCheckBox().isSelected()))
		{ logBatchCommands = editComponent.getLogBatchCommandsCheckBox().isSelected(); }

		if (hasChanged(globalEscapeDelimiter, editComponent.getGlobalEscapeDelimiterField().getText()))
		{ globalEscapeDelimiter = editComponent.getGlobalEscapeDelimiterField().getText(); }

		if (hasChanged(unicodeFieldPrefix, editComponent.getUnicodeFieldPrefixField().getText()))
		{ unicodeFieldPrefix = editComponent.getUnicodeFieldPrefixField().getText(); }

		creationCompleted = true;
		// Dropping the connector makes the next getServerConnector() use the values just saved.
		serverConnector = null;
		
		if (requiresCommit == true)
		{ commitEdit(); }
		
		editDialog = null;
	}
	
	public void cancel()
	{
		debugOut("Cancel...", Debug.HIGH);
		
		editComponent = null;
		editDialog = null;
	}
	
	public String getConnectString()
		{ return connectString; }
		
	public int getQueryMode()
		{ return queryMode; }
	
	public void setQueryMode(int queryMode)
	{ this.queryMode = queryMode; }
	
	/**
	 * Text that is not a number leaves the current query mode unchanged.
	 */
	public void setQueryMode(String queryMode)
	{
		try
		{ this.queryMode = Integer.parseInt(queryMode); }
		catch (NumberFormatException nfe)
			{ }
	}
	
	public boolean getLogBatchCommands()
		{ return logBatchCommands; }
		
	public void setLogBatchCommands(boolean logBatchCommands)
	{ this.logBatchCommands = logBatchCommands; }
	
	public String getDatabaseConnector()
		{ return databaseConnector; }
	
	public String getJdbcDriverName()
		{ return jdbcDriverName; }
	
	public String getJdbcUrlPrefix()
		{ return jdbcUrlPrefix; }
	
	public String getConfigFilePath()
		{ return configFilePath; }
	
	public String getDatabaseUsername()
		{ return databaseUsername; }
	
	public String getDatabasePassword()
		{ return databasePassword; }
	
	public void setConnectString(String str)
		{ connectString = str; }
		
	public void setDatabaseConnector(String str)
		{ databaseConnector = str; }
		
	public void setJdbcDriverName(String str)
		{ jdbcDriverName = str; }
		
	public void setJdbcUrlPrefix(String str)
		{ jdbcUrlPrefix = str; }
		
	public void setConfigFilePath(String str)
		{ configFilePath = str; }
		
	public void setDatabaseUsername(String str)
		{ databaseUsername = str; }

	public String getGlobalEscapeDelimiter()
		{ return globalEscapeDelimiter; }

	public void setGlobalEscapeDelimiter(String str)
		{ globalEscapeDelimiter = str; }

	public String getUnicodeFieldPrefix()
		{ return unicodeFieldPrefix; }

	public void setUnicodeFieldPrefix(String str)
		{ unicodeFieldPrefix = str; }

	/**
	 * @return a new SqlQueryGenerator for this server's query mode, escape delimiter and unicode
	 *	field prefix.
	 */
	public SqlQueryGenerator getQueryGenerator()
		{ return new SqlQueryGenerator(queryMode, globalEscapeDelimiter, unicodeFieldPrefix); }

	/**
	 * @return the SqlQueryGenerator used to build generic query parts (such as quoted strings)
	 *	for this server.
	 */
	public SqlQueryGenerator getQueryGeneratorUtil()
		{ return getQueryGenerator(); }
		
	public void setDatabasePassword(String str)
		{ databasePassword = str; }
	
	public AdminAccount getAdminAccount()
		{ return adminAccount; }
		
	public String getAccountUsername()
		{ return accountUsername; }
	
	public String getAccountPassword()
		{ return accountPassword; }
		
	public void setAccountUsername(String accountUsername)
		{ this.accountUsername = accountUsername; }
	
	public void setAccountPassword(String accountPassword)
		{ this.accountPassword = accountPassword; }
		
	public boolean isPasswordRemembered()
		{ return passwordRemembered; }
	
	public void setPasswordRemembered(boolean passwordRemembered)
		{ this.passwordRemembered = passwordRemembered; }
	
	public InsightAdministrator getInsightAdministrator()
		{ return insightAdministrator; }
	
	
	//********************************************************************
	//******************************** AdministeredServer Methods ********
	//********************************************************************
	/**
	* Gets the AdministeredServerConnector that is used to communicate
	* with this Insight Server.
	* 
	* @return The AdministeredServerConnector for this AdministeredServer.
	*/
	public abstract AdministeredServerConnector getServerConnector();
	
	/**
	* Gets whether this AdministeredServer is connected.
	*
	* @return Whether this AdministeredServer is connected.
	*/
	public boolean isConnected()
	{ return isConnected; }
	
	public void addDataObject(EditableDataObject addedObject)
	{
		if (addedObject != null && hasAddPermission(addedObject, true))
		{ editDataObject(addedObject, true); }
	} //end addDataObject(EditableDataObject)
	
	public void removeDataObject(EditableDataObject deletedObject)
	{
		if (deletedObject != null && hasDeletePermission(deletedObject, true))
		{
			if (deletedObject instanceof DatabaseRecord)
			{
				try
				{ getServerConnector().deleteRecord((DatabaseRecord)deletedObject); }
				catch (RecordDeleteFailedException rdfe)
				{ insightAdministrator.showWarningDialog(rdfe.getWarningMessage(), rdfe.getWarningTitle()); }
			} //end if
		} //end if
	} //end removeDataObject(EditableDataObject)

	
	public void editDataObject(EditableDataObject obj)
	{ editDataObject(obj, false); }
	
	public void editDataObject(EditableDataObject obj, boolean isAdd)
	{
		if(obj == null)
			return;
			
		// Opens at most one dialog per unique identifier. When a dialog for the object is already
		// cached, or edit permission is refused, the cached dialog is selected instead; that
		// lookup can give null.
		if((isAdd || hasEditPermission(obj, true)) &&
		     !getEditDialogCache(obj).containsKey(obj.getUniqueIdentifier()))
		{
			EditDialog editDialog = new EditDialog( insightAdministrator.getFrame(), true, obj);
			getEditDialogCache(obj).put(obj.getUniqueIdentifier(), editDialog);
			editDialog.show();
		}
		else
		{
			insightAdministrator.setSelectedFrame((EditDialog)getEditDialogCache(obj).get(
				obj.getUniqueIdentifier()));
		}
	}

	/**
	 * Removes by the original identifier, so a dialog whose identifier changed during the edit is
	 * still removed from the cache.
	 */
	public void cancelEdit(EditableDataObject obj)
	{
		getEditDialogCache(obj).remove(obj.getOriginalUniqueIdentifier());
	} //end cancelEdit(EditableDataObject)
	
	/**
	 * The dialog entry is released and the parent node refreshed even when the commit fails; the
	 * failure is only shown as a warning.
	 */
	public void commitDataObject(EditableDataObject commitObj)
	{
		try
		{
			if (commitObj != null && commitObj instanceof DatabaseRecord)
			{ getServerConnector().commitRecord((DatabaseRecord)commitObj); }
		}
		catch (RecordCommitFailedException cfe)
		{ insightAdministrator.showWarningDialog(cfe.getWarningMessage(), cfe.getWarningTitle()); }
		cancelEdit(commitObj);
		// Exceptions from the refresh are dropped, for example when parentNode is null.
		try{updateParentNode(commitObj);}catch(Exception e){}
	}

	protected Hashtable getEditDialogCache(EditableDataObject obj)
	{
		if(obj != null && obj instanceof AdminAccount)
			return adminAccountsTable;

		return null;
	}
	
	protected void updateParentNode(EditableDataObject obj)
	{		
		if(obj != null && obj instanceof AdminAccount)
			parentNode.adminAccountsNode.updateInformationDisplay();
	}
	
	/**
	 * Without account read permission the result is an empty Vector, so callers never get null
	 * here.
	 */
	public Vector getAdminAccounts()
	{
		if(hasAccountReadPermission(true))
		{
			// If the connector throws, the wait cursor stays on.
			insightAdministrator.showWaitCursor(true);
			Vector accounts = getServerConnector().getAdminAccountRecords();
			insightAdministrator.showWaitCursor(false);
		
			return accounts;
		}
		else
			return new Vector();
	}
	
	public AdminAccount getAdminAccount(int id)
	{ return getServerConnector().getAdminAccount(id); }
	
	public abstract void refreshConfigurationFileProperties();
	
	
	/**
	 * Allows one properties dialog at a time; its field is reset to null by commit or cancel so a
	 * new one can open.
	 */
	public void editConfigurationFileProperties()
	{
		debugOut("in editConfigurationInformation");
		
		if (propertiesEditDialog == null)
		{
			// Reloads before each new dialog, so the dialog starts from the current file contents.
			refreshConfigurationFileProperties();
			
			if (configFileProperties != null)
			{
				//create the EditDialog that we'll be editing
				propertiesEditDialog = new EditDialog(insightAdministrator.getFrame(), true,
					configFileProperties);
		
				propertiesEditDialog.show();
			} //end if
		}
		else
		{
			//else just relinquish focus to the already-open edit dialog
			insightAdministrator.setSelectedFrame(propertiesEditDialog);
		} //end if
	} //end editConfigurationFileProperties()
	
	
	public void commitConfigurationFileProperties()
	{
		debugOut("About to commit changes...");
	
		//null out the edit dialog so that we can have another one
		propertiesEditDialog = null;
		
		//tell the configFileProperties to save out its properties
		if (configFileProperties != null)
		{ configFileProperties.commit(); } //end if
	} //end commitConfigurationFileProperties()
	
	
	public void cancelConfigurationFilePropertiesEdit()
	{
		//null out the edit dialog so that we can have another one
		propertiesEditDialog = null;
	} //end cancelConfigurationFilePropertiesEdit()
	
	
	/**
	 * Reads InsightBackend.dat from the directory of configFilePath. When an exception occurs the
	 * wait cursor is not turned off and the old defaults object stays as it was.
	 */
	public void refreshDefaultConfigurationFileProperties()
	{
		debugOut("in refreshDefaultConfigurationFileProperties()...");
		try
		{
			insightAdministrator.showWaitCursor(true);
			File f = new File(configFilePath);
			
			String insightBackendConfigFileName = f.getParent() + File.separator
				+ "InsightBackend.dat";
			
			defaultConfigFileProperties =
				new DefaultConfigurationFileProperties(this, insightBackendConfigFileName);
			
			defaultConfigFileProperties.refresh();
			insightAdministrator.showWaitCursor(false);
		}
		catch (Exception e)
		{
			debugOut("Exception in refreshDefaultConfigurationFileProperties(): " + e);
		} //end try/catch
	} //end refreshDefaultConfigurationFileProperties
	
	
	public void editDefaultConfigurationFileProperties()
	{
		debugOut("in editDefaultConfigurationFileProperties");
	
		if (defaultPropertiesEditDialog == null)
		{
			// Unlike the main properties, the defaults are loaded only once and then reused for
			// later dialogs.
			if (defaultConfigFileProperties == null)
			{ refreshDefaultConfigurationFileProperties(); }
	
			if (defaultConfigFileProperties != null)
			{
				//create the EditDialog that we'll be editing
				defaultPropertiesEditDialog = new EditDialog(insightAdministrator.getFrame(),
					true, defaultConfigFileProperties);
			
				defaultPropertiesEditDialog.show();
			} //end if
		}
		else
		{
			//else just relinquish focus to the already-open edit dialog
			insightAdministrator.setSelectedFrame(defaultPropertiesEditDialog);
		} //end if
	} //end editDefaultConfigurationFileProperties
	
	
	
	public void commitDefaultConfigurationFileProperties()
	{
		debugOut("in commitDefaultConfigurationFileProperties()");
		
		//null out the edit dialog so that we can have another one
		defaultPropertiesEditDialog = null;
		
		//tell the configFileProperties to save out its properties
		if (defaultConfigFileProperties != null)
		{ defaultConfigFileProperties.commit(); } //end if
	} //end commitDefaultConfigurationFileProperties()
	
	
	public void cancelDefaultConfigurationFilePropertiesEdit()
	{
		debugOut("in cancelDefaultConfigurationFilePropertiesEdit()");
	
		//null out the edit dialog so that we can have another one
		defaultPropertiesEditDialog = null;
	} //end cancelDefaultConfigurationFilePropertiesEdit()
	
	
	public boolean hasReadPermission(EditableDataObject target, boolean showMessage)
	{
		if(target != null)
		{
			if(target instanceof AdminAccount)
				return hasAccountReadPermission(showMessage);
			else
				return hasServerReadPermission(showMessage);
		}
		else
			return false;
	}

	public boolean hasEditPermission(EditableDataObject target, boolean showMessage)
	{
		if(target != null)
		{
			if(target instanceof AdminAccount)
				return hasAccountEditPermission(showMessage);
			else
				return hasServerEditPermission(showMessage);
		}
		else
			return false;
	}
		
	public boolean hasAddPermission(EditableDataObject target, boolean showMessage)
	{
		if(target != null)
		{
			if(target instanceof AdminAccount)
				return hasAccountAddPermission(showMessage);
			else
				return hasServerAddPermission(showMessage);
		}
		else
			return false;
	}
	
	public boolean hasDeletePermission(EditableDataObject target, boolean showMessage)
	{
		if(target != null)
		{
			if(target instanceof AdminAccount)
				return hasAccountDeletePermission(showMessage);
			else
				return hasServerDeletePermission(showMessage);
		}
		else
			return false;
	}
	
	
	/**
	 * The rights codes are 1 for read, 3 for edit, 5 for add and 9 for delete, and the same codes
	 * are used for account rights. Without a login every check fails.
	 */
	public boolean hasServerReadPermission(boolean giveWarning)
	{
		if(adminAccount != null && adminAccount.hasServerPermission(1))
			return true;
		else
		{
			if(giveWarning)
				insightAdministrator.showWarningDialog(
					"You do not have permission to view this data.", "Permission Denied");
			
			return false;
		}
	}
	
	public boolean hasServerEditPermission(boolean giveWarning)
	{
		if( adminAccount != null && adminAccount.hasServerPermission(3))
			return true;
		else
		{
			if(giveWarning)
				insightAdministrator.showWarningDialog(
					"You do not have permission to edit this data.","Permission Denied");
			
			return false;
		}
	}
	
	public boolean hasServerAddPermission(boolean giveWarning)
	{
		if(adminAccount != null && adminAccount.hasServerPermission(5))
			return true;
		else
		{
			if(giveWarning)
				insightAdministrator.showWarningDialog(
					"You do not have permission to add new items.", "Permission Denied");
			
			return false;
		}
	}
	
	public boolean hasServerDeletePermission(boolean giveWarning)
	{
		if(adminAccount != null && adminAccount.hasServerPermission(9))
			return true;
		else
		{
			if(giveWarning)
				insightAdministrator.showWarningDialog(
					"You do not have permission to delete items.", "Permission Denied");
			
			return false;
		}
	}
	
	public boolean hasAccountReadPermission(boolean giveWarning)
	{
		if(adminAccount != null && adminAccount.hasAccountPermission(1))
			return true;
		else
		{
			if(giveWarning)
			{
				insightAdministrator.showWarningDialog(
					"You do not have permission to view this data.", "Permission Denied");
			}
			
			return false;
		}
	}
	
	public boolean hasAccountEditPermission(boolean giveWarning)
	{
		if(adminAccount != null && adminAccount.hasAccountPermission(3))
			return true;
		else
		{
			if(giveWarning)
			{
				insightAdministrator.showWarningDialog(
					"You do not have permission to edit this data.", "Permission Denied");
			}
			
			return false;
		}
	}
	
	public boolean hasAccountAddPermission(boolean giveWarning)
	{
		if(adminAccount != null && adminAccount.hasAccountPermission(5))
			return true;
		else
		{
			if(giveWarning)
			{
				insightAdministrator.showWarningDialog(
					"You do not have permission to add new items.", "Permission Denied");
			}
			
			return false;
		}
	}
	
	public boolean hasAccountDeletePermission(boolean giveWarning)
	{
		if(adminAccount != null && adminAccount.hasAccountPermission(9))
			return true;
		else
		{
			if(giveWarning)
			{
				insightAdministrator.showWarningDialog(
					"You do not have permission to delete items.", "Permission Denied");
			}
				
			return false;
		}
	} //end hasAccountDeletePermission(boolean)
	
	/**
	 * Same as addDataObject, but opens an mpdtEditDialog.
	 */
	public void addmpdtDataObject(EditableDataObject addedObject)
	{
		if (addedObject != null && hasAddPermission(addedObject, true))
			{ editmpdtDataObject(addedObject, true); }
	} //end addmpdtDataObject(EditableDataObject)
	
	/**
	 * Shares the dialog cache with editDataObject, so an account already open in one kind of
	 * dialog is only selected, not opened again in the other kind.
	 */
	public void editmpdtDataObject(EditableDataObject obj, boolean isAdd)
	{
		if(obj == null)
			return;
			
		if((isAdd || hasEditPermission(obj, true)) &&
		     !getEditDialogCache(obj).containsKey(obj.getUniqueIdentifier()))
		{
			mpdtEditDialog editDialog = new mpdtEditDialog( insightAdministrator.getFrame(), true, obj);
			getEditDialogCache(obj).put(obj.getUniqueIdentifier(), editDialog);
			editDialog.show();
		}
		else
		{
			insightAdministrator.setSelectedFrame((mpdtEditDialog)getEditDialogCache(obj).get(
				obj.getUniqueIdentifier()));
		}
	} //end editmpdtDataObject(EditableDataObject, boolean)

	//********************************************************************
	//*********************** Debug Methods ******************************   
	//********************************************************************
	/**
	* Outputs a debug message (using the default debug level of 2).
	*
	* @param msg The debug message to be output.
	*/
	public static void debugOut(String msg)
		{ debugOut(msg, Debug.MEDIUM); }
		
	/**
	* Calls Debug.debugOut(String, int) to output a debug message.
	*
	* @param msg The debug message to be output.
	* @param debugLevel The level assigned to this debug message (the
	*   higher the number, the more detailed the message).
	*/
	public static void debugOut(String msg, int debugLevel)
	{
		// The prefix marks every message from this class in the shared debug output.
		Debug.debugOut("AdministeredServer: " + msg, debugLevel);
	} //end debugOut(String, int)
	
} //end AdministeredServer class
