/*
 * Holds the seven database settings of an administered server's default configuration file as
 * strings, loads them from that file and writes them back. The constructor calls refresh to fill
 * the fields from the file. getEditComponent copies the fields into a new
 * DefaultConfigurationFilePropertiesEditComponent, and save copies edited values back and then
 * asks the server to commit or cancel. cancel drops the component, and commit writes all seven
 * fields under the same keys that refresh reads, replacing the file's contents.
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
 * Used to maintain the default configuration properties file of an
 * administered server.
 */

public class DefaultConfigurationFileProperties extends AdministeredServerConfigurationFileProperties {
	/**
	 * Built anew by getEditComponent, read by save and set to null by cancel, so save needs
	 * getEditComponent to have run first with no cancel in between.
	 */
	protected DefaultConfigurationFilePropertiesEditComponent
			editComponent = null;

	protected String databaseConnector = "";
	protected String jdbcDriverName = "";
	protected String jdbcUrlPrefix = "";
	protected String username = "";
	protected String password = "";
	protected String debugFilename = "";
	/**
	 * "1" means on; any other text, including "" or "true", shows as an unchecked box.
	 */
	protected String debugModeOn = "";

	public DefaultConfigurationFileProperties(AdministeredServer inServer,
			String inFilename) {
		super(inServer, inFilename);
		refresh();
	}

	public void commit() {
		debugOut("in commit()");
		Properties outProps = new Properties();

		// These keys must match the ones read in refresh, or a written value would not be found on
		// the next load.
		outProps.setProperty("DatabaseConnector", databaseConnector);
		outProps.setProperty("JDBCDriverName", jdbcDriverName);
		outProps.setProperty("JDBCUrlPrefix", jdbcUrlPrefix);
		outProps.setProperty("DefaultUsername", username);
		outProps.setProperty("DefaultPassword", password);
		outProps.setProperty("DatabaseDebugFilename", debugFilename);
		outProps.setProperty("DatabaseDebugMode", debugModeOn);
		
		try {
			// A failed open or write is only logged; the fields keep their values and the caller
			// is not told.
			FileOutputStream out = new FileOutputStream (configFileName);

			// write the properties to disk
			outProps.store(out, "InsightBackend Configuration");
			out.close();
		}
		catch(Exception ex) {
			debugOut("Exception while trying to write user server data to disc: " + ex);
		}
	}

	public void refresh() {
		debugOut("in refresh()");
		Properties inProps = new EnhancedProperties();

		try {
			debugOut("Configuration file is " + configFileName + ".");
			FileInputStream iStream = new FileInputStream(configFileName);

			inProps.load(iStream);
			iStream.close();
		}
		catch (IOException e1) {
			debugOut("Cannot read configuration file!");
		}

		if (inProps != null) {
			// If property has been set in file then use that value, if not revert to default.
			databaseConnector =
					inProps.getProperty("DatabaseConnector", this.databaseConnector);
			debugFilename =
					inProps.getProperty("DatabaseDebugFilename", this.debugFilename);
			debugModeOn =
					inProps.getProperty("DatabaseDebugMode", this.debugModeOn);
			jdbcDriverName =
					inProps.getProperty("JDBCDriverName", this.jdbcDriverName);
			jdbcUrlPrefix =
					inProps.getProperty("JDBCUrlPrefix", this.jdbcUrlPrefix);
			username =
					inProps.getProperty("DefaultUsername", this.username);
			password =
					inProps.getProperty("DefaultPassword", this.password);
		}
	}

	public EditComponent getEditComponent() {
		editComponent = 
				new DefaultConfigurationFilePropertiesEditComponent();

		// A value that differs from the current selection fires the combo box's item listener,
		// which enables the JDBC fields only for "JDBC"; a value not among the items, such as "",
		// leaves "JDBC" selected.
		editComponent.getDatabaseConnectorComboBox().setSelectedItem(databaseConnector);
		editComponent.getJdbcDriverNameField().setText(jdbcDriverName);
		editComponent.getJdbcUrlPrefixField().setText(jdbcUrlPrefix);
		editComponent.getUsernameField().setText(username);
		editComponent.getPasswordField().setText(password);
		editComponent.getDebugFilenameField().setText(debugFilename);
		editComponent.getDebugModeCheckBox().setSelected("1".equals(debugModeOn));
	
		return editComponent;
	}

	public void save() {
		debugOut("Save...", 3);
		// requiresCommit is cleared first and nothing in this method sets it back, so the
		// commit-or-cancel choice below rests on what the inherited hasChanged calls leave in it.
		requiresCommit = false;

		if (hasChanged(this.databaseConnector, editComponent.getDatabaseConnectorComboBox().getSelectedItem()))
			this.databaseConnector = (String)editComponent.getDatabaseConnectorComboBox().getSelectedItem();
		if (hasChanged(this.jdbcDriverName, editComponent.getJdbcDriverNameField().getText()))
			this.jdbcDriverName = editComponent.getJdbcDriverNameField().getText();
		if (hasChanged(this.jdbcUrlPrefix, editComponent.getJdbcUrlPrefixField().getText()))
			this.jdbcUrlPrefix = editComponent.getJdbcUrlPrefixField().getText();
		if (hasChanged(this.username, editComponent.getUsernameField().getText()))
			this.username = editComponent.getUsernameField().getText();
		if (hasChanged(this.password, editComponent.getPasswordField().getText()))
			this.password = editComponent.getPasswordField().getText();
		if (hasChanged(this.debugFilename, editComponent.getDebugFilenameField().getText()))
			this.debugFilename = editComponent.getDebugFilenameField().getText();
		// This compares on/off rather than text, so a stored "true" shows as off, and if the box
		// is left unchecked the value stays "true" instead of becoming "0".
		if (hasChanged("1".equals(this.debugModeOn), editComponent.getDebugModeCheckBox().isSelected()))
			this.debugModeOn = editComponent.getDebugModeCheckBox().isSelected() ? "1" : "0"; 

		creationCompleted = true;

		// Either way the outcome goes back to the server; this method itself never calls commit.
		if (requiresCommit)
			server.commitDefaultConfigurationFileProperties();
		else
			server.cancelDefaultConfigurationFilePropertiesEdit();
	}

	public void cancel() {
		debugOut("Cancel...", 3);
		editComponent = null;

		server.cancelDefaultConfigurationFilePropertiesEdit();
	}

	public String getEditWindowTitle() {
		return "Edit Props File - " + configFileName;
	}

	public ImageIcon getEditWindowIcon() {
		return (IconMaker.createImage("images/default-config-file-properites-icon.gif"));
	}

	public static void debugOut(String inString) {
		debugOut(inString, 2);
	}

	public static void debugOut(String inString, int inLevel) {
		Debug.debugOut("DefaultConfigurationFileProperties: " + inString, inLevel);
	}
}
