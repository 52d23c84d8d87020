/*
 * Loads and saves a backend configuration properties file, holding each of its nine keys in a
 * string field. The constructor calls refresh(), which reads the file and lets any missing key
 * keep the field's current value. commit() writes all nine fields back under the same keys.
 * getEditComponent() copies the fields into a new edit component; save() must follow it, because
 * it reads that component, copies changed values back and then asks the server either to commit or
 * to cancel the edit.
 */
package com.talrabex.insight.admin;

import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.EnhancedProperties;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.swing.ImageIcon;

/**
 * The class represents the default backend configuration file properties.
 */
public class DefaultConfigurationFileProperties extends AdministeredServerConfigurationFileProperties
{


	//////////////////////////////////////////////////////////////////////////////////////////
	// Data Fields
	//

	/**
	 * This object's edit component.
	 */
	protected DefaultConfigurationFilePropertiesEditComponent editComponent = null;

		

	//////////////////////////////////////////////////////////////////////////////////////////
	// Property data fields
	//
	protected String databaseConnector = "";
	/**
	 * Empty strings are the fallback values refresh() uses for keys the file lacks on first load.
	 */
	protected String globalEscapeDelimiter = "";
	protected String unicodeFieldPrefix = "";
	protected String jdbcDriverName = "";
	protected String jdbcUrlPrefix = "";

	protected String username = "";
	protected String password = "";

	protected String debugFilename = "";
	protected String debugModeOn = "";

	//////////////////////////////////////////////////////////////////////////////////////////
	// Constuctors
	//

	public DefaultConfigurationFileProperties(AdministeredServer server, String configFileName)
	{
		super(server, configFileName);
		
		// Fills the fields from the file as soon as the object is built, so getEditComponent()
		// shows the file's values.
		refresh();
	}


	//////////////////////////////////////////////////////////////////////////////////////////
	// Property methods
	//

	public void commit()
	{
		debugOut("in commit()");

		Properties props = new Properties();
		FileOutputStream fileOut = null;

		props.setProperty("DatabaseConnector", databaseConnector);
		props.setProperty("GlobalEscapeDelimiter", globalEscapeDelimiter);
		props.setProperty("UnicodeFieldPrefix", unicodeFieldPrefix);
		props.setProperty("JDBCDriverName", jdbcDriverName);
		props.setProperty("JDBCUrlPrefix", jdbcUrlPrefix);
		props.setProperty("DefaultUsername", username);
		props.setProperty("DefaultPassword", password);
		props.setProperty("DatabaseDebugFilename", debugFilename);
		props.setProperty("DatabaseDebugMode", debugModeOn);
		
		try 
		{			
			// The file is rewritten from a fresh Properties object that holds only these nine
			// keys, under the given header comment.
			fileOut = new FileOutputStream(configFileName);
			props.store(fileOut, "InsightBackend Configuration");

			fileOut.close();
		}
		catch(Exception e)
		{
			debugOut("Exception while trying to write user server data to disc: " + e);
		}
		finally
		{
			try 
			{
				// Closes the stream again when store() threw before the close above; any exception
				// from closing is ignored.
				if (fileOut != null)
				{
					fileOut.close();
				}
			} catch(Exception e) {}
		}

	}


	public void refresh()
	{
		debugOut("in refresh()");

		Properties props = new EnhancedProperties();

		try 
		{
			debugOut("Configuration file is " + configFileName + ".");
			// If the file cannot be opened or read, the IOException is caught and every field
			// keeps its current value, because props stays empty and getProperty returns the
			// default passed in.
			FileInputStream propFile = new FileInputStream(configFileName);
			props.load(propFile);
			propFile.close();
		}
		catch(IOException ioe)
		{
			debugOut("Cannot read configuration file!");
		}

		if (props != null)
		{
			databaseConnector = props.getProperty("DatabaseConnector", databaseConnector);
			debugFilename = props.getProperty("DatabaseDebugFilename", debugFilename);
			debugModeOn = props.getProperty("DatabaseDebugMode", debugModeOn);
			globalEscapeDelimiter = props.getProperty("GlobalEscapeDelimiter", globalEscapeDelimiter);
			unicodeFieldPrefix = props.getProperty("UnicodeFieldPrefix", unicodeFieldPrefix);
			jdbcDriverName = props.getProperty("JDBCDriverName", jdbcDriverName);
			jdbcUrlPrefix = props.getProperty("JDBCUrlPrefix", jdbcUrlPrefix);
			username = props.getProperty("DefaultUsername", username);
			password = props.getProperty("DefaultPassword", password);
		}
	}


	//////////////////////////////////////////////////////////////////////////////////////////
	// EditableObject methods
	//

	/**
	 * Returns the edit component for this record.
	 *
	 * @return an edit component.
	 */
	public EditComponent getEditComponent()
	{
		// A new component is built on each call and kept in the field, because save() and cancel()
		// work on that same instance.
		editComponent = new DefaultConfigurationFilePropertiesEditComponent();

		editComponent.getDatabaseConnectorComboBox().setSelectedItem(databaseConnector);
		editComponent.getGlobalEscapeDelimiterField().setText(globalEscapeDelimiter);
		editComponent.getUnicodeFieldPrefixField().setText(unicodeFieldPrefix);
		editComponent.getJdbcDriverNameField().setText(jdbcDriverName);
		editComponent.getJdbcUrlPrefixField().setText(jdbcUrlPrefix);
		editComponent.getUsernameField().setText(username);
		editComponent.getPasswordField().setText(password);
		editComponent.getDebugFilenameField().setText(debugFilename);
		// The box is ticked only for the exact string "1"; any other stored value, such as "true"
		// or "", shows as unticked.
		editComponent.getDebugModeCheckBox().setSelected("1".equals(debugModeOn));

		return editComponent;
	}
	
	/**
	 * Transfers the relevant data from the edit component to
	 * this instance of the node.
	 */
	public void save()
	{
		debugOut("Save...", Debug.HIGH);
		// requiresCommit is cleared first; its value after the comparisons below decides between
		// commit and cancel at the end.
		requiresCommit = false;

		if (hasChanged(databaseConnector, editComponent.getDatabaseConnectorComboBox().getSelectedItem()))
		{
			// getSelectedItem() returns Object, so the combo box entry is cast to String.
			databaseConnector = (String)editComponent.getDatabaseConnectorComboBox().getSelectedItem();
		}
		if (hasChanged(globalEscapeDelimiter, editComponent.getGlobalEscapeDelimiterField().getText()))
		{
			globalEscapeDelimiter = editComponent.getGlobalEscapeDelimiterField().getText();
		}
		if (hasChanged(unicodeFieldPrefix, editComponent.getUnicodeFieldPrefixField().getText()))
		{
			unicodeFieldPrefix = editComponent.getUnicodeFieldPrefixField().getText();
		}
		if (hasChanged(jdbcDriverName, editComponent.getJdbcDriverNameField().getText()))
		{
			jdbcDriverName = editComponent.getJdbcDriverNameField().getText();
		}
		if (hasChanged(jdbcUrlPrefix, editComponent.getJdbcUrlPrefixField().getText()))
		{
			jdbcUrlPrefix = editComponent.getJdbcUrlPrefixField().getText();
		}
		if (hasChanged(username, editComponent.getUsernameField().getText()))
		{
			username = editComponent.getUsernameField().getText();
		}
		if (hasChanged(password, editComponent.getPasswordField().getText()))
		{
			password = editComponent.getPasswordField().getText();
		}

		if (hasChanged(debugFilename, editComponent.getDebugFilenameField().getText()))
		{
			debugFilename = editComponent.getDebugFilenameField().getText();
		}
		// Booleans are compared here, not strings. A stored "yes" with the box unticked reads as
		// false against false and stays "yes"; ticking the box turns it into "1".
		if (hasChanged(("1".equals(debugModeOn)), editComponent.getDebugModeCheckBox().isSelected()))
		{
			debugModeOn = (editComponent.getDebugModeCheckBox().isSelected() ? "1" : "0");
		}

		// Set whether or not any value changed.
		creationCompleted = true;

		if (requiresCommit)
		{
			// The server decides how to persist the change; commit() above is the method that
			// writes the file.
			server.commitDefaultConfigurationFileProperties();
		}
		else
		{
			server.cancelDefaultConfigurationFilePropertiesEdit();
		}
	}


	/**
	 * Discards the edit component and cancels the edit.
	 */
	public void cancel()
	{
		debugOut("Cancel...", Debug.HIGH);
		// Drops the component, so a later save() needs a fresh getEditComponent() call first.
		editComponent = null;

		server.cancelDefaultConfigurationFilePropertiesEdit();
	}

	
	/**
	 * Gets the title for this edit components window, built from
	 * the configuration file name.
	 *
	 * @return the proper name to use for this edit component's window.
	 */
	public String getEditWindowTitle()
	{
		return "Edit Props File - " + configFileName;
	}


	public ImageIcon getEditWindowIcon()
	{
		return IconMaker.createImage("images/default-config-file-properites-icon.gif");
	}


	//////////////////////////////////////////////////////////////////////////////////////////
	// Static debugging methods
	//
	public static void debugOut(String message)
	{
  		debugOut(message, Debug.MEDIUM);
	}

	public static void debugOut(String message, int level)
	{
		Debug.debugOut("DefaultConfigurationFileProperties: " + message, level);
	}

}
