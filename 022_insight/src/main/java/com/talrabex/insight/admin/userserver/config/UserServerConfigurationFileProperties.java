/*
 * Loads a user server's settings from a properties file, shows them in a Swing edit component for
 * the administrator, and writes them back. The constructor calls refresh, which fills the fields
 * from the file and reads fallback database settings from InsightBackend.dat in the same
 * directory. getEditComponent copies the fields into a new edit component; save later copies
 * changed values back and asks the server to commit or cancel, and commit writes every field to
 * the file. The background colour is edited through a colour chooser dialog that stores its choice
 * in the candidate RGB fields until save copies it into the stored colour.
 */
package com.talrabex.insight.admin.userserver.config;

import com.talrabex.insight.admin.AdministeredServer;
import com.talrabex.insight.admin.AdministeredServerConfigurationFileProperties;
import com.talrabex.insight.admin.ColorChooser;
import com.talrabex.insight.admin.ColorChooserParent;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditDialog;
import com.talrabex.insight.admin.InsightAdministrator;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.EnhancedProperties;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.swing.ImageIcon;

/**
 *	A class used to read from and write to a user server configuration file for use in the Insight Administrator.
 */
public class UserServerConfigurationFileProperties extends AdministeredServerConfigurationFileProperties implements
																														ColorChooserParent {


	/**
	 * Built anew by each getEditComponent call and cleared by cancel; save reads every value from
	 * it, so save must follow getEditComponent.
	 */
	protected UserServerConfigurationFilePropertiesEditComponent editComponent = null;

	/**
	 * Only the string "1" in the file makes this true; refresh treats any other present value as
	 * false.
	 */
	protected boolean			synchedFieldStandards		= false;
	protected String			defaultFuzzyDateHelpFile	= null;
	protected String			multipleCollectionImage		= null;
	/**
	 * Stored multiple-collection background colour, written to the file as three separate integer
	 * keys.
	 */
	protected int				mcBgColorR				= 0;
	protected int				mcBgColorG				= 0;
	protected int				mcBgColorB				= 0;
	/**
	 * Colour picked in the editor but not yet saved; setNewColor updates these and save copies
	 * them into the stored colour.
	 */
	protected int				candidateMcBgColorR		= 0;
	protected int				candidateMcBgColorG		= 0;
	protected int				candidateMcBgColorB		= 0;
	/**
	 * Initial values here are what refresh keeps when the file lacks the key or cannot be read.
	 */
	protected String			logFileName					= "insight-user-log.txt";
	protected int				debugLevel					= 1;
	protected String			connectString				= "insight/Insight-User-Test/sql70=true";
	/**
	 * For the optional settings below, null means the key is not set; the edit component shows
	 * that as an unchecked enable box.
	 */
	protected String			sqlLevel					= null;
	protected String			useDistinctKeyword			= null;
	protected String			databaseConnector			= null;
	protected String			jdbcDriverName				= null;
	protected String			jdbcUrlPrefix				= null;
	protected String			username					= null;
	protected String			password					= null;
	protected String			debugFilename				= null;
	protected String			debugModeOn					= null;
	/**
	 * Values read from InsightBackend.dat, shown in the editor when the matching optional field is
	 * null; commit never writes them.
	 */
	protected String			defaultDatabaseConnector	= null;
	protected String			defaultJdbcDriverName		= null;
	protected String			defaultJdbcUrlPrefix		= null;
	protected String			defaultUsername				= null;
	protected String			defaultPassword				= null;
	protected String			defaultDebugFilename		= null;
	protected String			defaultDebugModeOn			= null;

	/**
	 * Non-null while the colour chooser dialog is open, so a second request reuses it;
	 * cancelColorChooserEdit clears it.
	 */
	protected EditDialog		colorChooserEditDialog		= null;


	/**
	 *	Creates a new UserServerConfigurationFileProperties object.
	 *
	 *	@param server - the server this configuration applies to.
	 *	@param fileName - the configuration filename.
	 */
	public UserServerConfigurationFileProperties(
				AdministeredServer server,
				String fileName)
	{
		super(server, fileName);
		// Loads the file at construction so the fields reflect it before any editor is built.
		refresh();
	}


	/**
	 * Build the new file to store in the configuration file.
	 */
	public void commit()
	{
		debugOut("in commit()");

		EnhancedProperties props = new EnhancedProperties();

		setRequiredProperty(props,
					"AssumeSynchronizedFieldStandards",
					(synchedFieldStandards) ? "1" : "0",
					"AssumeSynchronizedFieldStandards - This toggles the client startup optimization that will " +
					"assume that all collection servers implement their field standards in the exact same way.  " +
					"If you're not sure, disable this by putting a 0. The default is 0.");
		setOptionalProperty(props,
					"DefaultFuzzyDateHelpFile",
					defaultFuzzyDateHelpFile,
					"DefaultFuzzyDateHelpFile - Specify the path to the default fuzzy date help file that should " +
					"be used when the individual fuzzy date help files of each selected collection server do not " +
					"agree.");
		setOptionalProperty(props,
					"MultipleCollectionImage",
					multipleCollectionImage,
					"MultipleCollectionImage - The URL for the background image to load when multiple collections " +
					"are selected.");
		// The colour values are concatenated with "", so these three keys are always given a
		// non-null value even when the colour is still black.
		setOptionalProperty(props,
					"MultipleCollectionColorR",
					"" + mcBgColorR,
					"MultipleCollectionColor - The RGB values for the background color to use when multiple "
					+ "collection are selected.");
		setOptionalProperty(props,
					"MultipleCollectionColorG",
					"" + mcBgColorG);
		setOptionalProperty(props,
					"MultipleCollectionColorB",
					"" + mcBgColorB);

		setRequiredProperty(props,
					"LogFilename",
					logFileName,
					"LogFilename - the name of a text file to log activity to.  Default is insight-user-log.txt");
		setRequiredProperty(props,
					"DebugLevel",
					debugLevel + "",
					"DebugLevel - The level of debugging information provided on the server's console.  0 = off, 1 = "
					+ "low, 2 = medium, 3 = high.  If this value is empty, it will not change the default (or "
					+ "already set) debug level.  Use an empty value below if a database server (Insight Smart "
					+ "Server) is creating a User Server.");
		setRequiredProperty(props,
					"UserDatabaseConnect",
					connectString,
					"UserDatabaseConnect - the database connect string for the Insight User Server.  See note above.");
		setOptionalProperty(props,
					"DatabaseQueryMode",
					sqlLevel,
					"DatabaseQueryMode - The level of SQL 92 compilance that the host database implements. "
					+ "0 = ENTRY_LEVEL_SQL_92, 1 = INTERMEDIATE_LEVEL_SQL_92.");
		setOptionalProperty(props,
					"UseDistinctKeyword",
					useDistinctKeyword,
					"UseDistinctKeyword - Setting this value to 1 indicates that the use of the DISTINCT keywords is "
					+ "authorized.");
		setOptionalProperty(props,
					"DatabaseConnector",
					databaseConnector,
					"DatabaseConnector - Specify the database connection to use.  Available options are JDBC, RDO "
					+ "(default), and ADO.");
		setOptionalProperty(props,
					"JDBCDriverName",
					jdbcDriverName,
					"Classname of the JDBC driver to use if the DatabaseConnector is set to JDBC.  If the "
					+ "DatabaseConnector is set to anything else, this will be ignored.");
		setOptionalProperty(props,
					"JDBCUrlPrefix",
					jdbcUrlPrefix);
		setOptionalProperty(props,
					"DefaultUsername",
					username,
					"Default username and password used to establish a database connection.  If this parameter is "
					+ "not specified, the connection will be made using DSN properties.");
		setOptionalProperty(props,
					"DefaultPassword",
					password);
		setOptionalProperty(props,
					"DatabaseDebugFilename",
					debugFilename,
					"DatabaseDebugFilename - the location of the text file to log database connection activity. "
					+ "Default is c:\\\\temp\\\\DatabaseConnector.txt");
		setOptionalProperty(props,
					"DatabaseDebugMode",
					debugModeOn,
					"DatabaseDebugMode - indicates whether debug is active.  0 -> off, 1 -> on.  The default is "
					+ "on.");


		try
		{
			// Overwrites the configuration file with a fresh set built only from the current
			// fields, so keys not handled above are not kept.
			FileOutputStream fos = new FileOutputStream(configFileName);
			props.store(fos, "InsightUserServer Configuration");
			fos.close();
		}
		catch(Exception ex)
		{
			// A write failure is only logged; callers get no sign that the file was not saved.
			debugOut("Exception while trying to write user server data to disc: " + ex);
		}
	}


	/**
	 * Update the values based on the values from the configuration file.
	 */
	public void refresh()
	{
		debugOut("in refresh()");

		EnhancedProperties props = new EnhancedProperties();

		try
		{
			debugOut("Configuration file is " + configFileName + ".");
			// If the file cannot be opened, props stays empty and each lookup below falls back to
			// the current field value, so a first load keeps the initial field values.
			FileInputStream fis = new FileInputStream(configFileName);
			props.load(fis);
			fis.close();
		}
		catch(IOException ex)
		{
			debugOut("Cannot read configuration file!");
		}

		if(props != null)
		{
			// Checked for presence first so an absent key leaves the current flag alone; "yes"
			// would give false, because only "1" counts.
			if(props.getProperty("AssumeSynchronizedFieldStandards") != null)
			{
				synchedFieldStandards =
							props.getProperty("AssumeSynchronizedFieldStandards", "0").equals("1");
			}

			defaultFuzzyDateHelpFile =
						props.getProperty("DefaultFuzzyDateHelpFile", defaultFuzzyDateHelpFile);
			multipleCollectionImage =
						props.getProperty("MultipleCollectionImage", multipleCollectionImage);
			// All three components share one try block: if any one fails to parse, for example
			// "abc" for G after R parsed as 200, all three are reset to 0.
			try
			{
				mcBgColorR =
							Integer.parseInt(props.getProperty("MultipleCollectionColorR", mcBgColorR + ""));
				mcBgColorG =
							Integer.parseInt(props.getProperty("MultipleCollectionColorG", mcBgColorG + ""));
				mcBgColorB =
							Integer.parseInt(props.getProperty("MultipleCollectionColorB", mcBgColorB + ""));
			}
			catch(Exception e)
			{
				debugOut("*********: " + e);
				mcBgColorR = 0;
				mcBgColorG = 0;
				mcBgColorB = 0;
			}

			logFileName = props.getProperty("LogFilename", logFileName);
			try
			{
				// An unparsable value such as an empty DebugLevel entry is only logged, so the
				// previous level, initially 1, is kept.
				debugLevel = Integer.parseInt(props.getProperty("DebugLevel", debugLevel + ""));
			}
			catch(Exception ex)
			{
				debugOut("Exception while parsing debugLevel: " + ex);
			}
			connectString = props.getProperty("UserDatabaseConnect", connectString);
			sqlLevel = props.getProperty("DatabaseQueryMode", sqlLevel);

			useDistinctKeyword = props.getProperty("UseDistinctKeyword", useDistinctKeyword);
			databaseConnector = props.getProperty("DatabaseConnector", databaseConnector);
			debugFilename = props.getProperty("DatabaseDebugFilename", debugFilename);
			debugModeOn = props.getProperty("DatabaseDebugMode", debugModeOn);
			jdbcDriverName = props.getProperty("JDBCDriverName", jdbcDriverName);
			jdbcUrlPrefix = props.getProperty("JDBCUrlPrefix", jdbcUrlPrefix);
			username = props.getProperty("DefaultUsername", username);
			password = props.getProperty("DefaultPassword", password);
		}
		// Store defaults for optional fields.
		try
		{
			File insightBackendDatFile = new File(configFileName);
			// The backend file is looked up next to the configuration file; if it is missing, the
			// exception is logged and the previous default values stay.
			String backendPath = insightBackendDatFile.getParent() + File.separator + "InsightBackend.dat";
			Properties backendProps = new Properties();
			FileInputStream backend = new FileInputStream(backendPath);
			backendProps.load(backend);
			backend.close();

			defaultDatabaseConnector = backendProps.getProperty("DatabaseConnector");
			defaultJdbcDriverName = backendProps.getProperty("JDBCDriverName");
			defaultJdbcUrlPrefix = backendProps.getProperty("JDBCUrlPrefix");
			defaultUsername = backendProps.getProperty("DefaultUsername");
			defaultPassword = backendProps.getProperty("DefaultPassword");
			defaultDebugFilename = backendProps.getProperty("DatabaseDebugFilename");
			defaultDebugModeOn = backendProps.getProperty("DatabaseDebugMode");
		}
		catch (Exception ex)
		{
			debugOut("Exception while loading InsightBackend.dat: " + ex);
		}
	}


	/**
	 * Returns the EditComponent to use with this AdministeredServer.  This method will build any information
	 * that is loaded into the GUI (for example: if you want to do any filling into combo boxes
	 * etc.., you will do it here)
	 *
	 * @return The EditComponent.
	 */
	public EditComponent getEditComponent()
	{
		// Each call builds a fresh component and fills it from the current fields, so edits left
		// in an earlier component are not carried over.
		editComponent = new UserServerConfigurationFilePropertiesEditComponent();
		editComponent.getAssumeSynchedFieldStandardsCheckBox().setSelected(synchedFieldStandards);
		editComponent.getDefaultFuzzyDateHelpFileField().setText(defaultFuzzyDateHelpFile);
		editComponent.getMultipleCollectionImageField().setText(multipleCollectionImage);

		// The colour button opens the chooser, which reports choices back through setNewColor.
		editComponent.getMultipleCollectionBgColorButton().addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				chooseBgColor();
			}
		});

		// The candidate colour starts as the stored colour, so saving without opening the chooser
		// leaves the colour unchanged.
		candidateMcBgColorR = mcBgColorR;
		candidateMcBgColorG = mcBgColorG;
		candidateMcBgColorB = mcBgColorB;

		// The null chooser argument is accepted because setNewColor ignores it; this paints the
		// display panel and label, for example "[0, 0, 0]" for black.
		setNewColor(null, new Color(candidateMcBgColorR, candidateMcBgColorG, candidateMcBgColorB));

		editComponent.getLogFileNameField().setText(logFileName);
		// The stored level is used directly as the combo index, so level 2 selects the third
		// entry.
		editComponent.getDebugLevelComboBox().setSelectedIndex(debugLevel);
		editComponent.getDatabaseConnectStringField().setText(connectString);
		try
		{
			// A null or non-numeric sqlLevel throws here and is silently ignored, leaving the
			// combo box at its initial selection.
			editComponent.getSqlLevelComboBox().setSelectedIndex(Integer.parseInt(sqlLevel));
		}
		catch(Exception ex)
		{
		}
		editComponent.getUseDistinctKeywordCheckBox().setSelected("1".equals(useDistinctKeyword));
		// When no value is set, the backend default is shown but the enable box is unchecked; save
		// treats an unchecked box as null.
		editComponent.getDatabaseConnectorComboBox().setSelectedItem(
					databaseConnector == null ? (Object)defaultDatabaseConnector : databaseConnector);
		editComponent.getEnableDatabaseConnectorCheckBox().setSelected(databaseConnector != null);
		editComponent.getJdbcDriverNameField().setText(jdbcDriverName == null ? defaultJdbcDriverName : jdbcDriverName);
		editComponent.getEnableJdbcDriverNameCheckBox().setSelected(jdbcDriverName != null);
		editComponent.getJdbcUrlPrefixField().setText(jdbcUrlPrefix == null ? defaultJdbcUrlPrefix : jdbcUrlPrefix);
		editComponent.getEnableJdbcUrlPrefixCheckBox().setSelected(jdbcUrlPrefix != null);
		editComponent.getUsernameField().setText(username == null ? defaultUsername : username);
		editComponent.getEnableUsernameCheckBox().setSelected(username != null);
		editComponent.getPasswordField().setText(password == null ? defaultPassword : password);
		editComponent.getEnablePasswordCheckBox().setSelected(password != null);
		editComponent.getDebugFilenameField().setText(
					debugFilename == null ? defaultDebugFilename : debugFilename);
		editComponent.getEnableDebugFilenameCheckBox().setSelected(debugFilename != null);
		editComponent.getDebugModeCheckBox().setSelected(
					"1".equals(debugModeOn == null ? defaultDebugModeOn : debugModeOn));
		editComponent.getEnableDebugModeCheckBox().setSelected(debugModeOn != null);

		// Action for "edit default" button.
		editComponent.getEditDefaultPropertiesButton().addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				getAdministeredServer().editDefaultConfigurationFileProperties();
			}
		});

		// Runs after all the enable boxes are set so each optional field's enabled state matches
		// its checkbox.
		editComponent.setOptionalFieldsEnabledAppropriately();
		editComponent.getDatabaseConnectStringField().selectAll();

		return editComponent;
	}


	/**
	 * Stores the edited values and commits them if anything changed.
	 */
	public void save()
	{
		debugOut("Save...", Debug.HIGH);

		// Reset first so the commit-or-cancel choice at the end depends only on the comparisons
		// made in this call.
		requiresCommit = false;

		if (hasChanged(synchedFieldStandards,
						editComponent.getAssumeSynchedFieldStandardsCheckBox().isSelected()))
		{
			synchedFieldStandards = editComponent.getAssumeSynchedFieldStandardsCheckBox().isSelected();
		}
		if (hasChanged(defaultFuzzyDateHelpFile,
						editComponent.getDefaultFuzzyDateHelpFileField().getText()))
		{
			defaultFuzzyDateHelpFile = editComponent.getDefaultFuzzyDateHelpFileField().getText();
		}
		if (hasChanged(multipleCollectionImage,
						editComponent.getMultipleCollectionImageField().getText()))
		{
			multipleCollectionImage = editComponent.getMultipleCollectionImageField().getText();
		}

		// Rebuilt from the candidate values the chooser last set, or from the stored colour copied
		// in getEditComponent.
		Color c = new Color(candidateMcBgColorR, candidateMcBgColorG, candidateMcBgColorB);

		if (hasChanged(mcBgColorR, c.getRed()))
		{
			mcBgColorR = c.getRed();
		}
		if (hasChanged(mcBgColorG, c.getGreen()))
		{
			mcBgColorG = c.getGreen();
		}
		if (hasChanged(mcBgColorB, c.getBlue()))
		{
			mcBgColorB = c.getBlue();
		}


		debugOut("mcBgColorR: " + mcBgColorR + ", mcBgColorG: " + mcBgColorG + ", mcBgColorB: " + mcBgColorB);

		if (hasChanged(logFileName,
						editComponent.getLogFileNameField().getText()))
		{
			logFileName = editComponent.getLogFileNameField().getText();
		}
		if (hasChanged(debugLevel,
						editComponent.getDebugLevelComboBox().getSelectedIndex()))
		{
			debugLevel = editComponent.getDebugLevelComboBox().getSelectedIndex();
		}
		if (hasChanged(connectString,
						editComponent.getDatabaseConnectStringField().getText()))
		{
			connectString = editComponent.getDatabaseConnectStringField().getText();
		}
		// The combo index is stored as a string, so a null sqlLevel becomes "0" when the first
		// entry is selected, and that counts as a change.
		if (hasChanged(sqlLevel,
						editComponent.getSqlLevelComboBox().getSelectedIndex() + ""))
		{
			sqlLevel = editComponent.getSqlLevelComboBox().getSelectedIndex() + "";
		}
		// Compared as booleans so a null value and "0" both match an unchecked box; a null value
		// therefore stays null unless the box is checked.
		if (hasChanged("1".equals(useDistinctKeyword),
						editComponent.getUseDistinctKeywordCheckBox().isSelected()))
		{
			useDistinctKeyword = editComponent.getUseDistinctKeywordCheckBox().isSelected() ? "1" : "0";
		}
		// Each optional setting follows the same pattern: an unchecked enable box yields null,
		// which removes the value, and a checked box takes the field's text.
		String newValue = null;
		if (editComponent.getEnableDatabaseConnectorCheckBox().isSelected())
		{
			newValue = (String)editComponent.getDatabaseConnectorComboBox().getSelectedItem();
		}
		if (hasChanged(databaseConnector, newValue)) databaseConnector = newValue;
		newValue = null;
		if (editComponent.getEnableJdbcDriverNameCheckBox().isSelected())
		{
			newValue = editComponent.getJdbcDriverNameField().getText();
		}
		if (hasChanged(jdbcDriverName, newValue)) jdbcDriverName = newValue;
		newValue = null;
		if (editComponent.getEnableJdbcUrlPrefixCheckBox().isSelected())
		{
			newValue = editComponent.getJdbcUrlPrefixField().getText();
		}
		if (hasChanged(jdbcUrlPrefix, newValue)) jdbcUrlPrefix = newValue;
		newValue = null;
		if (editComponent.getEnableUsernameCheckBox().isSelected())
		{
			newValue = editComponent.getUsernameField().getText();
		}
		if (hasChanged(username, newValue)) username = newValue;
		newValue = null;
		if (editComponent.getEnablePasswordCheckBox().isSelected())
		{
			newValue = editComponent.getPasswordField().getText();
		}
		if (hasChanged(password, newValue)) password = newValue;
		newValue = null;
		if (editComponent.getEnableDebugFilenameCheckBox().isSelected())
		{
			newValue = editComponent.getDebugFilenameField().getText();
		}
		if (hasChanged(debugFilename, newValue)) debugFilename = newValue;
		newValue = null;
		// Debug mode uses two checkboxes: the enable box decides whether the value is set at all,
		// and the mode box gives "1" or "0".
		if (editComponent.getEnableDebugModeCheckBox().isSelected())
		{
			newValue = editComponent.getDebugModeCheckBox().isSelected() ? "1" : "0";
		}
		if (hasChanged(debugModeOn, newValue)) debugModeOn = newValue;
		creationCompleted = true;
		// When no change was detected the edit is cancelled through the server instead of
		// committed.
		if(requiresCommit)
		{
			server.commitConfigurationFileProperties();
		}
		else
		{
			server.cancelConfigurationFilePropertiesEdit();
		}

		// Closing the open colour chooser stops it from changing the candidate colour after the
		// edit has ended.
		if (colorChooserEditDialog != null)
		{
			colorChooserEditDialog.cancel();
		}
	}


	/**
	 * Discards the edit and closes any open color chooser.
	 */
	public void cancel()
	{
		debugOut("Cancel...", Debug.HIGH);
		// Cleared first so a colour callback arriving before the dialog closes skips the GUI
		// update in setNewColor.
		editComponent = null;
		server.cancelConfigurationFilePropertiesEdit();
		if (colorChooserEditDialog != null)
		{
			colorChooserEditDialog.cancel();
		}
	}


	/**
	 * Get the Icon that goes in the EditWindow for this node.
	 *
	 * @return The icon to choose.
	 */
	public ImageIcon getEditWindowIcon()
	{
		return IconMaker.createImage("images/user-server-node-icon.gif");
	}

	/**
	 * Launch the dialog to edit the multiple collection background color.
	 */
	public void chooseBgColor()
	{
		debugOut("in chooseBgColor()");

		// Only one chooser dialog exists at a time; a later click brings the existing dialog to
		// the front instead of opening another.
		if (colorChooserEditDialog == null)
		{
			colorChooserEditDialog =
				new EditDialog(null, false, new ColorChooser(this, "Multiple Collection Background Color", "")
				);
			colorChooserEditDialog.show();
		}
		else
		{
			InsightAdministrator.getInsightAdministrator().setSelectedFrame(colorChooserEditDialog);
		}
	}


	/**
	 * Get the current color.
	 *
	 * @param 	cc
	 * @return The current color.
	 */
	public Color getColor(ColorChooser cc)
	{
		Color c = null;

		try
		{
			// Color rejects components outside 0 to 255 with IllegalArgumentException, so a
			// candidate value such as 300 makes the chooser start from black.
			c = new Color(candidateMcBgColorR, candidateMcBgColorG, candidateMcBgColorB);
		}
		catch (IllegalArgumentException e)
		{
			c = Color.black;
		}

		return c;
	}


	/**
	 * Set the current color.
	 *
	 * @param 	cc
	 * @param 	c - the color to set.
	 */
	public void setNewColor(ColorChooser cc, Color c)
	{

		// A null colour is ignored, leaving both the candidate values and the display untouched.
		if (c != null)
		{
			candidateMcBgColorR = c.getRed();
			candidateMcBgColorG = c.getGreen();
			candidateMcBgColorB = c.getBlue();

			// The candidate values are updated even without an edit component, so a later save
			// still sees the choice.
			if (editComponent != null)
			{
				// set the background color of the display panel
				editComponent.getMultipleCollectionBgColorDisplayPanel().setBackground(c);
				
				// set the RGB text value on the label
				String s = "[" + c.getRed() + ", " + c.getGreen() + ", " + c.getBlue() + "]";
				editComponent.getMultipleCollectionBgColorRGBLabel().setText(s);
			}
		}
	}


	/**
	 * Called when the color chooser dialog is closed.
	 *
	 * @param 	cc
	 */
	public void cancelColorChooserEdit(ColorChooser cc)
	{
		// Clearing the reference lets the next chooseBgColor call open a new dialog.
		colorChooserEditDialog = null;
	}


	/**
	 * Log a debugging message at the default level (2).
	 *
	 * @param str - the message to log.
	 */
	public static void debugOut(String str)
	{
		// Messages without an explicit level are logged at Debug.MEDIUM.
		debugOut(str, Debug.MEDIUM);
	}


	/**
	 * Log a debugging message at the provided level.
	 *
	 * @param str - the message to log.
	 * @param level - the level to log at.
	 */
	public static void debugOut(String str, int level)
	{
		// The class-name prefix identifies this source in the shared debug output.
		Debug.debugOut("UserServerConfigurationFileProperties: " + str, level);
	}

}
