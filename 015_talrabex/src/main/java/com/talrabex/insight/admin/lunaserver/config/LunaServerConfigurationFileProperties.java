/*
 * Holds one server's configuration-file settings in fields, loads them from a properties file with
 * refresh and writes them all back with commit. The constructor calls refresh at once, so each
 * field holds the file's value, or its built-in default where a key is missing. getEditComponent
 * builds a fresh edit panel from the fields. save copies the panel's values back and then asks the
 * server to commit or cancel, while cancel drops the panel unchanged. The background colour is
 * kept in candidate fields while a chooser dialog edits it, and it moves into the saved RGB fields
 * only on save. For seven database settings a null field means the value is not set locally, and
 * the panel shows a value read from a defaults file in the same directory instead.
 */
package com.talrabex.insight.admin.lunaserver.config;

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

public class LunaServerConfigurationFileProperties extends AdministeredServerConfigurationFileProperties implements ColorChooserParent
{
	/**
	 * Panel made by the latest getEditComponent call; save reads every value from it, so save must
	 * only run while it is set, and setNewColor skips its screen updates when it is null.
	 */
	protected LunaServerConfigurationFilePropertiesEditComponent editComponent = null;

	protected boolean synchedFieldStandards = false;
	protected String defaultFuzzyDateHelpFile = null;
	protected String multipleCollectionImage = null;
	/**
	 * Saved background colour channels, written as three separate keys; refresh resets all three
	 * to 0 if any one fails to parse.
	 */
	protected int mcBgColorR = 0;
	protected int mcBgColorG = 0;
	protected int mcBgColorB = 0;
	/**
	 * Working copy of the colour, changed by the chooser dialog and by panel setup, and copied
	 * into the saved channels only by save.
	 */
	protected int candidateMcBgColorR = 0;
	protected int candidateMcBgColorG = 0;
	protected int candidateMcBgColorB = 0;

	/**
	 * Built-in values that refresh keeps when the file has no matching key.
	 */
	protected String logFileName = "insight-user-log.txt";
	protected int debugLevel = 1;
	protected String connectString = "insight/Insight-User-Test/sql70=true";
	protected String sqlLevel = null;
	protected String useDistinctKeyword = null;
	
	/**
	 * Null means no local value; the panel then shows the matching default field and leaves its
	 * enable box unticked.
	 */
	protected String databaseConnector = null;
	protected String jdbcDriverName = null;
	protected String jdbcUrlPrefix = null;
	protected String username = null;
	protected String password = null;
	protected String debugFilename = null;
	protected String debugModeOn = null;
	
	/**
	 * Read from the defaults file next to the configuration file; used only to fill the panel when
	 * the local value is null, and never written by commit.
	 */
	protected String defaultDatabaseConnector = null;
	protected String defaultJdbcDriverName = null;
	protected String defaultJdbcUrlPrefix = null;
	protected String defaultUsername = null;
	protected String defaultPassword = null;
	protected String defaultDebugFilename = null;
	protected String defaultDebugModeOn = null;

	/**
	 * The open colour chooser, or null; kept so that at most one is open at a time.
	 */
	protected EditDialog colorChooserEditDialog = null;

	public LunaServerConfigurationFileProperties(AdministeredServer server, String configurationFileName)
	{
		super(server, configurationFileName);
		// Reading at construction means the fields reflect the file before any panel is built from
		// them.
		refresh();
	}
	
	public void commit()
	{
		// Builds a new property set from the current fields and stores it over the whole file, so
		// any key not set below is dropped from the file.
		debugOut("in commit()");
		
		EnhancedProperties props = new EnhancedProperties();

        // The flag is stored as "1" or "0", the same text refresh compares against.
        setRequiredProperty(props,
        		"AssumeSynchronizedFieldStandards",
        		(synchedFieldStandards ? "1" : "0"),
        		"AssumeSynchronizedFieldStandards - This toggles the client startup optimization that will assume that all collection " +
        			"servers implement their field standards in the exact same way.  If you're not sure, disable this by putting a 0. " +
        			"The default is 0.");
        
    	setOptionalProperty(props,
    			"DefaultFuzzyDateHelpFile",
    			defaultFuzzyDateHelpFile,
    			"DefaultFuzzyDateHelpFile - Specify the path to the default fuzzy date help file that " +
    				"should be used when the individual fuzzy date help files of each selected collection server " +
    				"do not agree.");
    	
    	setOptionalProperty(props,
    			"MultipleCollectionImage",
    			multipleCollectionImage,
    			"MultipleCollectionImage - The URL for the background image to load when multiple collections are selected.");

    	// Each channel is written as decimal text under its own key, e.g. red 200 becomes "200";
    	// only the red key carries the description.
    	setOptionalProperty(props,
    			"MultipleCollectionColorR",
    			"" + mcBgColorR,
    			"MultipleCollectionColor - The RGB values for the background color to use when multiple collection are selected.");
    	setOptionalProperty(props, "MultipleCollectionColorG", "" + mcBgColorG);
    	setOptionalProperty(props, "MultipleCollectionColorB", "" + mcBgColorB);

		setRequiredProperty(props,
			"LogFilename",
			logFileName,
			"LogFilename - the name of a text file to log activity to.  Default is insight-user-log.txt");
		
		// The level is stored as its number, e.g. 2 becomes "2", which refresh parses back.
		setRequiredProperty(props,
			"DebugLevel",
			debugLevel + "",
			"DebugLevel - The level of debugging information provided on the server's console.  0 = off, 1 = low, 2 = medium, 3 = high.  " +
			"If this value is empty, it will not change the default (or already set) debug level.  Use an empty value below if a database " +
			"server (Insight Smart Server) is creating a User Server.");

		setRequiredProperty(props,
			"UserDatabaseConnect",
			connectString,
			"UserDatabaseConnect - the database connect string for the Insight User Server.  See note above.");

		setOptionalProperty(props,
			"DatabaseQueryMode",
			sqlLevel,
			"DatabaseQueryMode - The level of SQL 92 compilance that the host database implements. 0 = ENTRY_LEVEL_SQL_92, " +
				"1 = INTERMEDIATE_LEVEL_SQL_92.");

		setOptionalProperty(props,
			"UseDistinctKeyword",
			useDistinctKeyword,
			"UseDistinctKeyword - Setting this value to 1 indicates that the use of the DISTINCT keywords is authorized.");

		setOptionalProperty(props,
	        "DatabaseConnector",
			databaseConnector,
			"DatabaseConnector - Specify the database connection to use.  Available options are JDBC, RDO (default), and ADO.");

		setOptionalProperty(props,
			"JDBCDriverName",
			jdbcDriverName,
			"Classname of the JDBC driver to use if the DatabaseConnector is set to JDBC.  If the " +
			"DatabaseConnector is set to anything else, this will be ignored.");
		
		setOptionalProperty(props,
			"JDBCUrlPrefix",
			jdbcUrlPrefix);

		setOptionalProperty(props,
	        "DefaultUsername",
			username,
			"Default username and password used to establish a database connection.  If this parameter is not specified, " +
			"the connection will be made using DSN properties.");
		
		setOptionalProperty(props,
			"DefaultPassword",
			password);

		setOptionalProperty(props,
			"DatabaseDebugFilename",
			debugFilename,
			"DatabaseDebugFilename - the location of the text file to log database connection activity. Default is " +
				"c:\\\\temp\\\\DatabaseConnector.txt");

		setOptionalProperty(props,
			"DatabaseDebugMode",
			debugModeOn,
			"DatabaseDebugMode - indicates whether debug is active.  0 -> off, 1 -> on.  The default is on.");
        
        // Write failures are only logged; the fields keep their values and the caller gets no
        // error.
        try
        {
            FileOutputStream outStream = new FileOutputStream(configFileName);
            props.store(outStream, "InsightLunaServer Configuration");
            outStream.close();
        }
        catch(Exception ee)
        {
        	debugOut("Exception while trying to write user server data to disc: " + ee);
        }
	}
	
	public void refresh()
	{
		// Each read below passes the current field as the default, so a key missing from the file
		// leaves that field unchanged instead of clearing it.
		debugOut("in refresh()");

        EnhancedProperties props = new EnhancedProperties();
        // If the file cannot be read, props stays empty and every field keeps what it had.
        try
        {
            debugOut("Configuration file is " + configFileName + ".");
            FileInputStream inStream = new FileInputStream(configFileName);
            props.load(inStream);
            inStream.close();
        } catch(IOException ee) { debugOut("Cannot read configuration file!"); }
        
        if(props != null)
        {
        	// The flag changes only when the key exists; any value other than "1" gives false,
        	// e.g. "yes" gives false.
        	if(props.getProperty("AssumeSynchronizedFieldStandards") != null)
        		synchedFieldStandards = (props.getProperty(
            			"AssumeSynchronizedFieldStandards", "0").equals("1"));
        	defaultFuzzyDateHelpFile = props.getProperty(
        			"DefaultFuzzyDateHelpFile", defaultFuzzyDateHelpFile);
        	multipleCollectionImage = props.getProperty(
        			"MultipleCollectionImage", multipleCollectionImage);
        	
        	// One try block covers all three channels, so one bad value such as "red" resets every
        	// channel to 0, including any already parsed.
        	try
        	{
	        	mcBgColorR = Integer.parseInt(props.getProperty(
	        			"MultipleCollectionColorR", "" + mcBgColorR));
	        	mcBgColorG = Integer.parseInt(props.getProperty(
	        			"MultipleCollectionColorG", "" + mcBgColorG));
	        	mcBgColorB = Integer.parseInt(props.getProperty(
	        			"MultipleCollectionColorB", "" + mcBgColorB));
        	}
        	catch(Exception e)
        	{
        		debugOut("*********: " + e);
        		mcBgColorR = mcBgColorG = mcBgColorB = 0;
        	}

        	logFileName = props.getProperty("LogFilename", logFileName);
        	try
        	{
        		// A DebugLevel that is not a number is only logged, and the previous level stays.
        		debugLevel = Integer.parseInt(props.getProperty("DebugLevel", debugLevel + ""));
        	}
        	catch(Exception ee) { debugOut("Exception while parsing debugLevel: " + ee); }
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
        
        // The defaults file is looked up in the same directory as the configuration file; any
        // failure is logged and the default fields keep their earlier values.
        try
        {
        	File serverConfig = new File(configFileName);
            String fullPropsSpec = serverConfig.getParent() + File.separator + "InsightBackend.dat";
            Properties fullProps = new Properties();
            FileInputStream inStream = new FileInputStream(fullPropsSpec);
            fullProps.load(inStream);
            inStream.close();

            // Unlike the reads from the main file, a missing key here sets the default field to
            // null.
            defaultDatabaseConnector = fullProps.getProperty("DatabaseConnector");
        	defaultJdbcDriverName = fullProps.getProperty("JDBCDriverName");
        	defaultJdbcUrlPrefix = fullProps.getProperty("JDBCUrlPrefix");
        	defaultUsername = fullProps.getProperty("DefaultUsername");
        	defaultPassword = fullProps.getProperty("DefaultPassword");
        	defaultDebugFilename = fullProps.getProperty("DatabaseDebugFilename");
        	defaultDebugModeOn = fullProps.getProperty("DatabaseDebugMode");
        }
        catch(Exception e) { debugOut("Exception while loading InsightBackend.dat: " + e); }
	}

	public EditComponent getEditComponent()
	{
		// A new panel is built on each call and replaces the one save reads, and its listeners are
		// attached here.
		editComponent = new LunaServerConfigurationFilePropertiesEditComponent();
		editComponent.getAssumeSynchedFieldStandardsCheckBox().setSelected(synchedFieldStandards);
		editComponent.getDefaultFuzzyDateHelpFileField().setText(defaultFuzzyDateHelpFile);
		editComponent.getMultipleCollectionImageField().setText(multipleCollectionImage);
		editComponent.getMultipleCollectionBgColorButton().addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ee)
			{
				chooseBgColor();
			}
		});
		// Resets the working colour to the saved colour, dropping any earlier unsaved choice;
		// setNewColor then paints the swatch and the RGB label.
		candidateMcBgColorR = mcBgColorR;
		candidateMcBgColorG = mcBgColorG;
		candidateMcBgColorB = mcBgColorB;
		setNewColor(null, new Color(candidateMcBgColorR, candidateMcBgColorG, candidateMcBgColorB));

		editComponent.getLogFileNameField().setText(logFileName);
		// The combo index is the level number itself, so level 2 selects index 2.
		editComponent.getDebugLevelComboBox().setSelectedIndex(debugLevel);
		editComponent.getDatabaseConnectStringField().setText(connectString);
		// If sqlLevel is null or not a number the parse throws, and the combo keeps its own
		// selection.
		try { editComponent.getSqlLevelComboBox().setSelectedIndex(Integer.parseInt(sqlLevel)); } catch (Exception e) { }
		editComponent.getUseDistinctKeywordCheckBox().setSelected("1".equals(useDistinctKeyword));

		// Shows the local value if set, else the default, and the enable box records which one it
		// is, so save can turn an unticked box back into null.
		editComponent.getDatabaseConnectorComboBox().setSelectedItem(databaseConnector == null ? defaultDatabaseConnector : databaseConnector);
		editComponent.getEnableDatabaseConnectorCheckBox().setSelected(databaseConnector != null);
		
		editComponent.getJdbcDriverNameField().setText(jdbcDriverName == null ? defaultJdbcDriverName : jdbcDriverName);
		editComponent.getEnableJdbcDriverNameCheckBox().setSelected(jdbcDriverName != null);
		
		editComponent.getJdbcUrlPrefixField().setText(jdbcUrlPrefix == null ? defaultJdbcUrlPrefix : jdbcUrlPrefix);
		editComponent.getEnableJdbcUrlPrefixCheckBox().setSelected(jdbcUrlPrefix != null);
		
		editComponent.getUsernameField().setText(username == null ? defaultUsername : username);
		editComponent.getEnableUsernameCheckBox().setSelected(username != null);
		
		editComponent.getPasswordField().setText(password == null ? defaultPassword : password);
		editComponent.getEnablePasswordCheckBox().setSelected(password != null);
		
		editComponent.getDebugFilenameField().setText(debugFilename == null ? defaultDebugFilename : debugFilename);
		editComponent.getEnableDebugFilenameCheckBox().setSelected(debugFilename != null);
		
		// The box is ticked only for "1"; e.g. local null and default "1" shows it ticked with its
		// enable box unticked.
		editComponent.getDebugModeCheckBox().setSelected("1".equals(debugModeOn == null ? defaultDebugModeOn : debugModeOn));
		editComponent.getEnableDebugModeCheckBox().setSelected(debugModeOn != null);

		editComponent.getEditDefaultPropertiesButton().addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ee)
			{
				getAdministeredServer().editDefaultConfigurationFileProperties();
			}
		});

		editComponent.setOptionalFieldsEnabledAppropriately();
		editComponent.getDatabaseConnectStringField().selectAll();
		
		return editComponent;
	}
	
	public void save()
	{
		// Clears requiresCommit first; the checks below compare each field with the panel through
		// hasChanged before copying the panel value in.
		debugOut("Save...", Debug.HIGH);

		requiresCommit = false;
		
		// First let's see what's changed, and then we'll update the
		// settings values and set the requiresCommit flag if we find
		// differences...
		
		if(hasChanged(synchedFieldStandards,
				editComponent.getAssumeSynchedFieldStandardsCheckBox().isSelected()))
			synchedFieldStandards = editComponent.getAssumeSynchedFieldStandardsCheckBox().isSelected();
		
		if(hasChanged(defaultFuzzyDateHelpFile,
				editComponent.getDefaultFuzzyDateHelpFileField().getText()))
			defaultFuzzyDateHelpFile = editComponent.getDefaultFuzzyDateHelpFileField().getText();
		
		if(hasChanged(multipleCollectionImage,
				editComponent.getMultipleCollectionImageField().getText()))
			multipleCollectionImage = editComponent.getMultipleCollectionImageField().getText();
		
		// The channels come from the working copy that the chooser and getEditComponent set.
		Color color = new Color(candidateMcBgColorR, candidateMcBgColorG, candidateMcBgColorB);
		if(hasChanged(mcBgColorR, color.getRed()))
			mcBgColorR = color.getRed();
		if(hasChanged(mcBgColorG, color.getGreen()))
			mcBgColorG = color.getGreen();
		if(hasChanged(mcBgColorB, color.getBlue()))
			mcBgColorB = color.getBlue();
		debugOut("mcBgColorR: " + mcBgColorR +
				", mcBgColorG: " + mcBgColorG +
				", mcBgColorB: " + mcBgColorB);
		
		if(hasChanged(logFileName,
				editComponent.getLogFileNameField().getText()))
			logFileName = editComponent.getLogFileNameField().getText();
		
		if(hasChanged(debugLevel,
				editComponent.getDebugLevelComboBox().getSelectedIndex()))
			debugLevel = editComponent.getDebugLevelComboBox().getSelectedIndex();
		
		if(hasChanged(connectString,
				editComponent.getDatabaseConnectStringField().getText()))
			connectString = editComponent.getDatabaseConnectStringField().getText();
		
		// The index is stored as text, e.g. 1 gives "1", which is the form getEditComponent
		// parses.
		if(hasChanged(sqlLevel,
				editComponent.getSqlLevelComboBox().getSelectedIndex() + ""))
			sqlLevel = editComponent.getSqlLevelComboBox().getSelectedIndex() + "";

		// Compares as booleans, so null and "0" both count as unticked; the field is rewritten as
		// "1" or "0" only when the box state differs.
		if (hasChanged("1".equals(useDistinctKeyword),
					editComponent.getUseDistinctKeywordCheckBox().isSelected()))
				useDistinctKeyword = editComponent.getUseDistinctKeywordCheckBox().isSelected() ? "1" : "0";
		
		// For each optional database setting an unticked enable box yields null, which clears the
		// local value so the panel shows the default again next time.
		String s = null;
		if(editComponent.getEnableDatabaseConnectorCheckBox().isSelected())
			s = (String)editComponent.getDatabaseConnectorComboBox().getSelectedItem();
		if(hasChanged(databaseConnector, s))
			databaseConnector = s;

		s = null;
		if(editComponent.getEnableJdbcDriverNameCheckBox().isSelected())
			s = editComponent.getJdbcDriverNameField().getText();
		if(hasChanged(jdbcDriverName, s))
			jdbcDriverName = s;
		
		s = null;
		if(editComponent.getEnableJdbcUrlPrefixCheckBox().isSelected())
			s = editComponent.getJdbcUrlPrefixField().getText();
		if(hasChanged(jdbcUrlPrefix, s))
			jdbcUrlPrefix = s;
		
		s = null;
		if(editComponent.getEnableUsernameCheckBox().isSelected())
			s = editComponent.getUsernameField().getText();
		if(hasChanged(username, s))
			username = s;
		
		s = null;
		if(editComponent.getEnablePasswordCheckBox().isSelected())
			s = editComponent.getPasswordField().getText();
		if(hasChanged(password, s))
			password = s;
		
		s = null;
		if(editComponent.getEnableDebugFilenameCheckBox().isSelected())
			s = editComponent.getDebugFilenameField().getText();
		if(hasChanged(debugFilename, s))
			debugFilename = s;
		
		s = null;
		// Here the enable box decides whether a value is present, and the same row's box gives "1"
		// or "0".
		if(editComponent.getEnableDebugModeCheckBox().isSelected())
			s = editComponent.getDebugModeCheckBox().isSelected() ? "1" : "0";
		if(hasChanged(debugModeOn, s))
			debugModeOn = s;

		creationCompleted = true;
		
		// The server commits only when some setting differed; otherwise the edit is handled as a
		// cancel.
		if(requiresCommit)
			server.commitConfigurationFileProperties();
		else
			server.cancelConfigurationFilePropertiesEdit();
		
		// Closes any open chooser so it cannot change the working colour after the save.
		if(colorChooserEditDialog != null)
			colorChooserEditDialog.cancel();
	}

	public void cancel()
	{
		debugOut("Cancel...", Debug.HIGH);
		// The panel is dropped without copying its values, so the fields keep their last saved
		// state; getEditComponent resets the working colour next time.
		editComponent = null;
		server.cancelConfigurationFilePropertiesEdit();
		if(colorChooserEditDialog != null)
			colorChooserEditDialog.cancel();
	}
	
	public ImageIcon getEditWindowIcon()
	{
		return IconMaker.createImage("images/user-server-node-icon.gif");
	}
	
	public void chooseBgColor()
	{
		debugOut("in chooseBgColor()");
		// Opens a single non-modal chooser; a second request brings the existing dialog to the
		// front instead of opening another.
		if(colorChooserEditDialog == null)
		{
			colorChooserEditDialog = new EditDialog(null, false, 
				new ColorChooser(this, "Multiple Collection Background Color","") );
			colorChooserEditDialog.show();
		}
		else
			InsightAdministrator.getInsightAdministrator().
				setSelectedFrame(colorChooserEditDialog);
	}

    // Callback method defined by ColorChooserParent
	public Color getColor( ColorChooser requester )
	{
		// Falls back to black when a working channel lies outside 0 to 255, which makes the Color
		// constructor throw.
		Color result = null;
		try
		{ result = new Color(candidateMcBgColorR, candidateMcBgColorG, candidateMcBgColorB); }
		catch(IllegalArgumentException e) { result = Color.black; }
		return result;
	}
	
    // Callback method defined by ColorChooserParent
	public void setNewColor( ColorChooser requester, Color newColor)
	{
		// A null colour is ignored; otherwise the working copy is updated, and an open panel shows
		// it, e.g. (255, 128, 0) is shown as "[255, 128, 0]".
		if(newColor != null)
		{
			candidateMcBgColorR = newColor.getRed();
			candidateMcBgColorG = newColor.getGreen();
			candidateMcBgColorB = newColor.getBlue();
			if(editComponent != null)
			{
				editComponent.getMultipleCollectionBgColorDisplayPanel().setBackground(newColor);
				String colorString = "[" + newColor.getRed() + ", " + newColor.getGreen() +
					", " + newColor.getBlue() + "]";
				editComponent.getMultipleCollectionBgColorRGBLabel().setText(colorString);
			}
		}
	}
	
    // Callback method defined by ColorChooserParent
	public void cancelColorChooserEdit( ColorChooser requester )
	{
		// Called when the chooser closes, so the next chooseBgColor opens a new dialog.
		colorChooserEditDialog = null;
	}
	
	public static void debugOut(String s)
	{ debugOut(s, Debug.MEDIUM); }
	
	public static void debugOut(String s, int level)
	{
		// The class-name prefix marks which component wrote each line of the shared debug output.
		Debug.debugOut("LunaServerConfigurationFileProperties: " + s, level);
	}
}
