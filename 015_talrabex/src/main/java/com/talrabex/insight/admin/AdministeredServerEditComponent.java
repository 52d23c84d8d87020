/*
 * Builds the Swing form for editing an administered server's connection settings, placing labelled
 * fields in a two-column GridBagLayout. Other code reads and fills the form through the public
 * getters, which hand out the widgets themselves. Two behaviours are wired in: changing the
 * connector combo box enables the JDBC driver and URL prefix fields only for "JDBC", and the
 * config-file buttons either pick a file path or ask the AdministeredServer to load values from
 * that file. initComponents must run before any getter or listener is used, since every widget
 * field is null until then.
 */
package com.talrabex.insight.admin;

import com.talrabex.insight.admin.verifier.NonEmptyJTextComponentVerifier;

import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;
import javax.swing.JTextField;

public class AdministeredServerEditComponent extends EditComponent
{
    /**
     * Server whose loadEditComponentFromConfigFile is called by the load button; it may be null,
     * in which case that button does nothing.
     */
    AdministeredServer administeredServer = null;
    /**
	 * Constructor
	 *
     */
    public AdministeredServerEditComponent(AdministeredServer administeredServer)
	{
	    this.administeredServer = administeredServer;
        // Every widget field stays null until this call, so the getters and
        // setJdbcFieldsAppropriately are only usable after construction finishes.
        initComponents();
    }


    /**
     * Creates and lays out the UI components.
     */
    private void initComponents()
	{
		// All widgets are created up front because the layout code below configures and adds them
		// by field reference.
		nameLabel = new JLabel();
        nameField = new JTextField();
        connectStringLabel = new JLabel();
        connectStringField = new JTextField();
        databaseUsernameLabel = new JLabel();
        databaseUsernameField = new JTextField();
        databasePasswordLabel = new JLabel();
        databasePasswordField = new JPasswordField();
        databaseConnectorLabel = new JLabel();
        databaseConnectorComboBox = new JComboBox();
        globalEscapeDelimiterLabel = new JLabel();
        globalEscapeDelimiterField = new JTextField();
        unicodeFieldPrefixLabel = new JLabel();
        unicodeFieldPrefixField = new JTextField();
        jdbcDriverNameLabel = new JLabel();
        jdbcDriverNameField = new JTextField();
        jdbcUrlPrefixLabel = new JLabel();
        jdbcUrlPrefixField = new JTextField();
        configFileNameLabel = new JLabel();
        configFileNameField = new JTextField();
        configFileBrowseButton = new JButton();
        jSeparator1 = new JSeparator();
        configFileLoadButton = new JButton();
        sqlLevelComboBox = new JComboBox();
        sqlLevelLabel = new JLabel();
        logBatchCommandsCheckBox = new JCheckBox();

        // Each component gets its own GridBagConstraints, with column 0 for labels and column 1
        // for inputs. Screen order follows gridy, not the order of the add calls, so the
        // config-file rows (gridy 0 to 2) appear above the server name (gridy 3) even though they
        // are added later.
        setLayout(new GridBagLayout());

        // GridBagLayout makes a column as wide as its widest preferred size, so this 100-pixel
        // width counts only as long as no other label in column 0 is wider.
        nameLabel.setPreferredSize(new Dimension(100, 18));
        nameLabel.setText("Server Name:");
        GridBagConstraints constraints1 = new GridBagConstraints();
        constraints1.gridx = 0;
        constraints1.gridy = 3;
        constraints1.fill = GridBagConstraints.HORIZONTAL;
        constraints1.insets = new Insets(3, 3, 3, 3);
        add(nameLabel, constraints1);

        nameField.setPreferredSize(new Dimension(200, 22));
        GridBagConstraints constraints2 = new GridBagConstraints();
        constraints2.gridx = 1;
        constraints2.gridy = 3;
        constraints2.fill = GridBagConstraints.HORIZONTAL;
        constraints2.insets = new Insets(3, 3, 3, 3);
        add(nameField, constraints2);

        connectStringLabel.setPreferredSize(new Dimension(100, 18));
        connectStringLabel.setText("Connect String:");
        GridBagConstraints constraints3 = new GridBagConstraints();
        constraints3.gridx = 0;
        constraints3.gridy = 4;
        constraints3.fill = GridBagConstraints.HORIZONTAL;
        constraints3.insets = new Insets(3, 3, 3, 3);
        add(connectStringLabel, constraints3);

        connectStringField.setPreferredSize(new Dimension(200, 22));
        // The non-empty verifier is attached only to the connect string, JDBC driver name and JDBC
        // URL prefix fields. Swing consults an InputVerifier when focus tries to leave the field.
        connectStringField.setInputVerifier(new NonEmptyJTextComponentVerifier());
        GridBagConstraints constraints4 = new GridBagConstraints();
        constraints4.gridx = 1;
        constraints4.gridy = 4;
        constraints4.fill = GridBagConstraints.HORIZONTAL;
        constraints4.insets = new Insets(3, 3, 3, 3);
        add(connectStringField, constraints4);

        databaseUsernameLabel.setText("Database Username:");
        GridBagConstraints constraints5 = new GridBagConstraints();
        constraints5.gridx = 0;
        constraints5.gridy = 5;
        constraints5.fill = GridBagConstraints.HORIZONTAL;
        constraints5.insets = new Insets(3, 3, 3, 3);
        add(databaseUsernameLabel, constraints5);

        GridBagConstraints constraints6 = new GridBagConstraints();
        constraints6.gridx = 1;
        constraints6.gridy = 5;
        constraints6.fill = GridBagConstraints.HORIZONTAL;
        constraints6.insets = new Insets(3, 3, 3, 3);
        add(databaseUsernameField, constraints6);

        databasePasswordLabel.setText("Database Password:");
        GridBagConstraints constraints7 = new GridBagConstraints();
        constraints7.gridx = 0;
        constraints7.gridy = 6;
        constraints7.fill = GridBagConstraints.HORIZONTAL;
        constraints7.insets = new Insets(3, 3, 3, 3);
        add(databasePasswordLabel, constraints7);

        GridBagConstraints constraints8 = new GridBagConstraints();
        constraints8.gridx = 1;
        constraints8.gridy = 6;
        constraints8.fill = GridBagConstraints.HORIZONTAL;
        constraints8.insets = new Insets(3, 3, 3, 3);
        add(databasePasswordField, constraints8);

        // These strings must match the JDBC_CONNECTOR, RDO_CONNECTOR and ADO_CONNECTOR constants,
        // because setJdbcFieldsAppropriately compares the selected item with JDBC_CONNECTOR.
        // Renaming "JDBC" here would leave the JDBC fields permanently disabled.
        databaseConnectorComboBox.setModel(new DefaultComboBoxModel(new String[] { "JDBC", "RDO", "ADO" }));
        // Swing fires an item event for the deselected and then the selected entry. The handler
        // only reads the current selection, so running it twice gives the same result.
        databaseConnectorComboBox.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent evt)
            {
                databaseConnectorComboBoxItemStateChanged(evt);
            }
        });

        globalEscapeDelimiterLabel.setText("Global Escape Delimiter:");
        GridBagConstraints constraints10 = new GridBagConstraints();
        constraints10.gridx = 0;
        constraints10.gridy = 8;
        constraints10.fill = GridBagConstraints.HORIZONTAL;
        constraints10.insets = new Insets(3, 3, 3, 3);
        add(globalEscapeDelimiterLabel, constraints10);

        GridBagConstraints constraints11 = new GridBagConstraints();
        constraints11.gridx = 1;
        constraints11.gridy = 8;
        constraints11.fill = GridBagConstraints.BOTH;
        constraints11.insets = new Insets(3, 3, 3, 3);
        add(globalEscapeDelimiterField, constraints11);

        unicodeFieldPrefixLabel.setText("Unicode Field Prefix:");
        GridBagConstraints constraints12 = new GridBagConstraints();
        constraints12.gridx = 0;
        constraints12.gridy = 9;
        constraints12.fill = GridBagConstraints.HORIZONTAL;
        constraints12.insets = new Insets(3, 3, 3, 3);
        add(unicodeFieldPrefixLabel, constraints12);

        GridBagConstraints constraints13 = new GridBagConstraints();
        constraints13.gridx = 1;
        constraints13.gridy = 9;
        constraints13.fill = GridBagConstraints.BOTH;
        constraints13.insets = new Insets(3, 3, 3, 3);
        add(unicodeFieldPrefixField, constraints13);

        jdbcDriverNameLabel.setText("JDBC Driver Name:");
        GridBagConstraints constraints14 = new GridBagConstraints();
        constraints14.gridx = 0;
        constraints14.gridy = 10;
        constraints14.fill = GridBagConstraints.HORIZONTAL;
        constraints14.insets = new Insets(3, 3, 3, 3);
        add(jdbcDriverNameLabel, constraints14);

        jdbcDriverNameField.setInputVerifier(new NonEmptyJTextComponentVerifier());
        GridBagConstraints constraints15 = new GridBagConstraints();
        constraints15.gridx = 1;
        constraints15.gridy = 10;
        constraints15.fill = GridBagConstraints.HORIZONTAL;
        constraints15.insets = new Insets(3, 3, 3, 3);
        add(jdbcDriverNameField, constraints15);

        jdbcUrlPrefixLabel.setText("JDBC URL Prefix:");
        GridBagConstraints constraints16 = new GridBagConstraints();
        constraints16.gridx = 0;
        constraints16.gridy = 11;
        constraints16.fill = GridBagConstraints.HORIZONTAL;
        constraints16.insets = new Insets(3, 3, 3, 3);
        add(jdbcUrlPrefixLabel, constraints16);

        jdbcUrlPrefixField.setInputVerifier(new NonEmptyJTextComponentVerifier());
        GridBagConstraints constraints17 = new GridBagConstraints();
        constraints17.gridx = 1;
        constraints17.gridy = 11;
        constraints17.fill = GridBagConstraints.HORIZONTAL;
        constraints17.insets = new Insets(3, 3, 3, 3);
        add(jdbcUrlPrefixField, constraints17);

        // At 200 pixels this is the widest preferred size in column 0, so it sets the width of the
        // whole label column.
        configFileNameLabel.setPreferredSize(new Dimension(200, 18));
        configFileNameLabel.setText("Configuration File:");
        GridBagConstraints constraints18 = new GridBagConstraints();
        constraints18.gridx = 0;
        constraints18.gridy = 0;
        constraints18.fill = GridBagConstraints.BOTH;
        constraints18.insets = new Insets(3, 3, 3, 3);
        add(configFileNameLabel, constraints18);

        configFileNameField.setPreferredSize(new Dimension(250, 22));
        GridBagConstraints constraints19 = new GridBagConstraints();
        constraints19.gridx = 1;
        constraints19.gridy = 0;
        constraints19.fill = GridBagConstraints.BOTH;
        constraints19.insets = new Insets(3, 3, 3, 3);
        add(configFileNameField, constraints19);

        configFileBrowseButton.setText("Browse for Config File");
        configFileBrowseButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                configFileBrowseButtonActionPerformed(evt);
            }
        });

        // The browse button sits in column 1 of row 1, beside the load button in column 0, which
        // places it under the file name field.
        GridBagConstraints constraints20 = new GridBagConstraints();
        constraints20.gridx = 1;
        constraints20.gridy = 1;
        constraints20.fill = GridBagConstraints.BOTH;
        constraints20.insets = new Insets(3, 3, 3, 3);
        add(configFileBrowseButton, constraints20);

        GridBagConstraints constraints21 = new GridBagConstraints();
        constraints21.gridx = 0;
        constraints21.gridy = 2;
        // gridwidth 2 lets the separator span both columns. The larger top and bottom insets give
        // extra space between the config-file block and the server fields.
        constraints21.gridwidth = 2;
        constraints21.fill = GridBagConstraints.BOTH;
        constraints21.insets = new Insets(6, 3, 6, 3);
        add(jSeparator1, constraints21);

        configFileLoadButton.setText("Load config file values");
        configFileLoadButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                configFileLoadButtonActionPerformed(evt);
            }
        });

        GridBagConstraints constraints22 = new GridBagConstraints();
        constraints22.gridx = 0;
        constraints22.gridy = 1;
        constraints22.fill = GridBagConstraints.BOTH;
        constraints22.insets = new Insets(3, 3, 3, 3);
        add(configFileLoadButton, constraints22);

        // The query mode is chosen by these two display strings. Both listeners registered below
        // call handlers that do nothing, so a selection only matters to code that reads the combo
        // box later.
        sqlLevelComboBox.setModel(new DefaultComboBoxModel(new String[] { "Entry Level SQL 92", "Intermediate Level SQL 92" }));
        sqlLevelComboBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                sqlLevelComboBoxActionPerformed(evt);
            }
        });
        sqlLevelComboBox.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent evt)
            {
                sqlLevelComboBoxItemStateChanged(evt);
            }
        });

        GridBagConstraints constraints23 = new GridBagConstraints();
        constraints23.gridx = 1;
        constraints23.gridy = 7;
        constraints23.fill = GridBagConstraints.BOTH;
        constraints23.insets = new Insets(3, 3, 3, 3);
        add(sqlLevelComboBox, constraints23);

        sqlLevelLabel.setText("Query Mode:");
        GridBagConstraints constraints24 = new GridBagConstraints();
        constraints24.gridx = 0;
        constraints24.gridy = 7;
        constraints24.fill = GridBagConstraints.HORIZONTAL;
        constraints24.insets = new Insets(3, 3, 3, 3);
        add(sqlLevelLabel, constraints24);

        // setLabel is the older AbstractButton form of setText, so both calls set the same
        // caption.
        logBatchCommandsCheckBox.setLabel("Log Batch Commands");
        logBatchCommandsCheckBox.setText("Log Batch Commands");
        GridBagConstraints constraints2a = new GridBagConstraints();
        constraints2a.gridx = 0;
        constraints2a.gridy = 12;
        // Spans both columns so the checkbox sits on a row of its own below the JDBC URL prefix at
        // gridy 11.
        constraints2a.gridwidth = 2;
        constraints2a.fill = GridBagConstraints.BOTH;
        constraints2a.insets = new Insets(3, 3, 3, 3);
        constraints2a.anchor = GridBagConstraints.WEST;
        add(logBatchCommandsCheckBox, constraints2a);

    }


    // Unified labels first
    private JLabel nameLabel;
    private JLabel connectStringLabel;
    private JLabel databaseUsernameLabel;
    private JLabel databasePasswordLabel;
    private JLabel databaseConnectorLabel;
    private JLabel globalEscapeDelimiterLabel;
    private JLabel unicodeFieldPrefixLabel;
    private JLabel jdbcDriverNameLabel;
    private JLabel jdbcUrlPrefixLabel;

private JLabel configFileNameLabel;


    // Then unified data entry

private JTextField nameField;
private JTextField connectStringField;
private JTextField databaseUsernameField;
/**
 * JPasswordField masks what is typed. Callers reach the entered value through the widget returned
 * by getDatabasePasswordField.
 */
private JPasswordField databasePasswordField;
/**
 * Holds one of "JDBC", "RDO" or "ADO", and its selection drives the enabled state of the two JDBC
 * fields below.
 */
private JComboBox databaseConnectorComboBox;
private JTextField globalEscapeDelimiterField;
private JTextField unicodeFieldPrefixField;
private JTextField jdbcDriverNameField;
private JTextField jdbcUrlPrefixField;

private JTextField configFileNameField;
private JSeparator jSeparator1;

    // Misc UI widgets
    private JButton configFileLoadButton;
    private JComboBox sqlLevelComboBox;
	private JLabel sqlLevelLabel;
	private JCheckBox logBatchCommandsCheckBox;
    private JButton configFileBrowseButton;


    /**
     * Runs for both the deselect and the select event of one change. It ignores the event and
     * re-derives the state from the current selection.
     */
    private void databaseConnectorComboBoxItemStateChanged(ItemEvent evt)
    {
        // Set the jdbc settings appropriately
        setJdbcFieldsAppropriately();

    }

    /**
     * Enables the JDBC driver name and URL prefix fields only when the selected item is the String
     * "JDBC", then returns early. Every other case falls through to disable both: no selection, a
     * non-String item, "RDO" or "ADO". For example, selecting "ADO" disables both fields. Being
     * public, it can also be called after the form is filled from code so the enabled state
     * matches the loaded selection.
     */
    public void setJdbcFieldsAppropriately()
    {
        // disable or enable the text fields for the JDBC driver name and URL prefix

        Object obj = getDatabaseConnectorComboBox().getSelectedItem();
        if (obj != null)
            if (obj instanceof String)
                if (obj.equals(AdministeredServerConnector.JDBC_CONNECTOR))
                {
                    getJdbcDriverNameField().setEnabled(true);
                    getJdbcUrlPrefixField().setEnabled(true);
                    return;
                }
        getJdbcDriverNameField().setEnabled(false);
        getJdbcUrlPrefixField().setEnabled(false);
    }


    /**
     * Does nothing. Action events from the query mode combo have no immediate effect on this
     * panel.
     */
    private void sqlLevelComboBoxActionPerformed(ActionEvent evt)
    {
    }


    /**
     * Does nothing either. Item events on the query mode combo are received but not acted on.
     */
    private void sqlLevelComboBoxItemStateChanged(ItemEvent evt)
    {
    }
    

/**
 * Opens an AWT load dialog owned by the administrator's main frame. It starts in the directory of
 * the path already typed, or in the working directory when the field is empty.
 */
private void configFileBrowseButtonActionPerformed(ActionEvent evt) {
	// Show a file dialogue box
	FileDialog theFileDialogBox = new FileDialog(InsightAdministrator.getInsightAdministrator().getFrame(), "Insight Configuration Files", FileDialog.LOAD);
	if (getConfigFileNameField().getText().length() > 0)
	{
		String configPath = getConfigFileNameField().getText();
		// Trim off the last bit.
		int separatorIndex = Math.max(configPath.lastIndexOf("\\"), configPath.lastIndexOf("/"));
		// Cuts the path at its last backslash or forward slash, whichever comes later.
		// "C:\cfg\insight.cfg" has its last backslash at index 6 and becomes "C:\cfg". A bare name
		// such as "insight.cfg" has no separator (index -1) and falls back to ".".
		configPath = (separatorIndex >= 0) ? configPath.substring(0, separatorIndex) : ".";
		theFileDialogBox.setDirectory(configPath);
	}
	else
		theFileDialogBox.setDirectory(".");

	// show() is the older form of setVisible(true). FileDialog is modal, so this call returns only
	// after the user closes the dialog. getFile() is null on cancel, which leaves the field
	// unchanged.
	theFileDialogBox.show();
	if (theFileDialogBox.getFile() != null)
	{
		// Get the filename.
		File fn = new File(theFileDialogBox.getDirectory() + theFileDialogBox.getFile());
		// Directory and file name are joined by plain concatenation. getAbsolutePath then gives a
		// full path, resolving against the working directory if the result was relative.
		getConfigFileNameField().setText(fn.getAbsolutePath());
}
									
}

    /**
     * Reading the file and filling the fields is done entirely by the AdministeredServer. This
     * panel only forwards the click and ignores it when no server was supplied.
     */
    private void configFileLoadButtonActionPerformed(ActionEvent evt) {
        // Let the administrator try to load up the configuration file
        if (administeredServer != null)
			administeredServer.loadEditComponentFromConfigFile();
    }


	/**
	 * The getters return the live widgets rather than their values, so callers read and change the
	 * form's contents directly through them.
	 */
	public JLabel getNameLabel() { return nameLabel; }


    public JTextField getNameField() { return nameField; }


    public JTextField getConnectStringField() { return connectStringField; }


    public JTextField getDatabaseUsernameField() { return databaseUsernameField; }


    public JPasswordField getDatabasePasswordField() { return databasePasswordField; }


    public JComboBox getDatabaseConnectorComboBox() { return databaseConnectorComboBox; }


    public JTextField getGlobalEscapeDelimiterField() { return globalEscapeDelimiterField; }


    public JTextField getUnicodeFieldPrefixField() { return unicodeFieldPrefixField; }


    public JTextField getJdbcDriverNameField() { return jdbcDriverNameField; }


    public JTextField getJdbcUrlPrefixField() { return jdbcUrlPrefixField; }


    public JTextField getConfigFileNameField() { return configFileNameField; }


    public JComboBox getSqlLevelComboBox() { return sqlLevelComboBox; }


    public JCheckBox getLogBatchCommandsCheckBox() { return logBatchCommandsCheckBox; }


}
