/*
 * Builds the form that edits one AdministeredServer's settings as a two-column grid of labels and
 * input widgets. Rows are placed by gridy, not by the order they are added: the configuration file
 * path is at row 0, its load and browse buttons at row 1, a separator at row 2, and name, connect
 * string, username and password at rows 3 to 6. Query mode is at row 7, connector at row 8, JDBC
 * driver and URL prefix at rows 9 and 10, and the batch-logging checkbox at row 11. The
 * constructor keeps the server so the load button can hand work back to it, while the public
 * getters give other code the live widgets to fill in and read. Choosing a connector turns the two
 * JDBC fields on or off.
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

/**
 * <p>
 * Information panel used to edit servers in the Insight EDS configuration tree. <br>
 * </p>
 */
public class AdministeredServerEditComponent extends EditComponent {
    
    // Variables declaration
    
    AdministeredServer administeredServer = null;
    
    /**
     * Each widget field stays null until initComponents runs; the constructor calls it, so the
     * getters return real widgets once construction finishes.
     */
    private JLabel nameLabel;
    private JTextField nameField;
    private JLabel connectStringLabel;
    private JTextField connectStringField;
    private JLabel databaseUsernameLabel;
    private JTextField databaseUsernameField;
    private JLabel databasePasswordLabel;
    private JPasswordField databasePasswordField;
    private JLabel databaseConnectorLabel;
    private JComboBox databaseConnectorComboBox;
    private JLabel jdbcDriverNameLabel;
    private JTextField jdbcDriverNameField;
    private JLabel jdbcUrlPrefixLabel;
    private JTextField jdbcUrlPrefixField;
    private JLabel configFileNameLabel;
    private JTextField configFileNameField;
    private JButton configFileBrowseButton;
    private JSeparator jSeparator1;
    private JButton configFileLoadButton;
    private JComboBox sqlLevelComboBox;
    private JLabel sqlLevelLabel;
    private JCheckBox logBatchCommandsCheckBox;
    
    
    /**
     * Creates new form AdministeredServerEditComponent based on the infoObject passed in.<br>
     */
    public AdministeredServerEditComponent(AdministeredServer infoObject) {
        // Stored before the widgets are built; it may be null, in which case the load button does
        // nothing.
        administeredServer = infoObject;
        initComponents();
    }
    
    
    /**
     * Initializes the swing components of the AdministeredServerEditComponent.<br>
     */
    private void initComponents() {
        
        // Instantiate components.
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
        
        // A new GridBagConstraints is made for every widget, so settings such as the separator's
        // gridwidth of 2 or the checkbox's anchor do not carry over to the next widget.
        GridBagConstraints gridBagConstraints;
        // Layout the UI.
        setLayout(new GridBagLayout());
        
        // Setup nameLabel
        nameLabel.setPreferredSize(new Dimension(100, 18));
        // This label and its field share gridy 3, so they sit side by side in column 0 and column
        // 1.
        nameLabel.setText("Server Name:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(nameLabel, gridBagConstraints);
        
        // Setup nameField
        nameField.setPreferredSize(new Dimension(200, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(nameField, gridBagConstraints);
        
        // Setup connectStringLabel
        connectStringLabel.setPreferredSize(new Dimension(100, 18));
        connectStringLabel.setText("Connect String:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(connectStringLabel, gridBagConstraints);
        
        // Setup connectStringField
        connectStringField.setPreferredSize(new Dimension(200, 22));
        // The verifier is an InputVerifier, which Swing consults when focus tries to leave this
        // field, so the check runs on focus change rather than on save.
        connectStringField.setInputVerifier(new NonEmptyJTextComponentVerifier());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(connectStringField, gridBagConstraints);
        
        // Setup databaseUsernameLabel
        databaseUsernameLabel.setText("Database Username:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(databaseUsernameLabel, gridBagConstraints);
        
        // Setup databaseUsernameField
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(databaseUsernameField, gridBagConstraints);
        
        // Setup databasePasswordLabel
        databasePasswordLabel.setText("Database Password:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(databasePasswordLabel, gridBagConstraints);
        
        // Setup databasePasswordField
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(databasePasswordField, gridBagConstraints);
        
        // Setup databaseConnectorLabel
        databaseConnectorLabel.setText("Database Connector:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(databaseConnectorLabel, gridBagConstraints);
        
        // Setup databaseConnectorComboBox
        databaseConnectorComboBox.setModel(new DefaultComboBoxModel(new String[] {"JDBC", "RDO", "ADO"}));
        // Swing sends one event for the deselected item and one for the newly selected item, so
        // the handler usually runs twice per change; this is harmless because it only recomputes
        // the enabled state from the current selection.
        databaseConnectorComboBox.addItemListener(new ItemListener() {
        
            public void itemStateChanged(ItemEvent event) {
                databaseConnectorComboBoxItemStateChanged(event);
            }
        });
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(databaseConnectorComboBox, gridBagConstraints);
        
        // Setup jdbcDriverNameLabel
        jdbcDriverNameLabel.setText("JDBC Driver Name:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(jdbcDriverNameLabel, gridBagConstraints);
        
        // Setup jdbcDriverNameField
        jdbcDriverNameField.setInputVerifier(new NonEmptyJTextComponentVerifier());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(jdbcDriverNameField, gridBagConstraints);
        
        // Setup jdbcUrlPrefixLabel
        jdbcUrlPrefixLabel.setText("JDBC URL Prefix:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(jdbcUrlPrefixLabel, gridBagConstraints);
        
        // Setup jdbcUrlPrefixField
        jdbcUrlPrefixField.setInputVerifier(new NonEmptyJTextComponentVerifier());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(jdbcUrlPrefixField, gridBagConstraints);
        
        // Setup configFileNameLabel
        configFileNameLabel.setPreferredSize(new Dimension(200, 18));
        // GridBagLayout sizes a column from the widest preferred width in it, so this 200-pixel
        // label makes column 0 at least 200 wide, even though the other labels ask for 100.
        configFileNameLabel.setText("Configuration File:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(configFileNameLabel, gridBagConstraints);
        
        // Setup configFileNameField
        configFileNameField.setPreferredSize(new Dimension(250, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(configFileNameField, gridBagConstraints);
        
        // Setup configFileBrowseButton
        configFileBrowseButton.setText("Browse for Config File");
        configFileBrowseButton.addActionListener(new ActionListener() {
        
            public void actionPerformed(ActionEvent event) {
                configFileBrowseButtonActionPerformed(event);
            }
        });
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(configFileBrowseButton, gridBagConstraints);
        
        // Setup jSeparator1
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        // The separator spans both columns, and its 6-pixel top and bottom insets leave extra
        // space between the file controls and the server fields.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(6, 3, 6, 3);
        add(jSeparator1, gridBagConstraints);
        
        // Setup configFileLoadButton
        configFileLoadButton.setText("Load config file values");
        configFileLoadButton.addActionListener(new ActionListener() {
        
            public void actionPerformed(ActionEvent event) {
                configFileLoadButtonActionPerformed(event);
            }
        });
        
        gridBagConstraints = new GridBagConstraints();
        // The load button is in column 0 and the browse button in column 1 of row 1, directly
        // under the configuration file label and field.
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(configFileLoadButton, gridBagConstraints);
        
        // Setup sqlLevelComboBox
        sqlLevelComboBox.setModel(new DefaultComboBoxModel(new String[] {"Entry Level SQL 92", "Intermediate Level SQL 92"}));
        sqlLevelComboBox.addActionListener(new ActionListener() {
        
            public void actionPerformed(ActionEvent event) {
                sqlLevelComboBoxActionPerformed(event);
            }
        });
        
        sqlLevelComboBox.addItemListener(new ItemListener() {
        
            public void itemStateChanged(ItemEvent event) {
                sqlLevelComboBoxItemStateChanged(event);
            }
        });
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(sqlLevelComboBox, gridBagConstraints);
        
        // Setup sqlLevelLabel
        sqlLevelLabel.setText("Query Mode:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(sqlLevelLabel, gridBagConstraints);
        
        // Setup logBatchCommandsCheckBox
        logBatchCommandsCheckBox.setLabel("Log Batch Commands");
        // setLabel and setText both set the same text shown beside the box, so the two calls leave
        // one caption.
        logBatchCommandsCheckBox.setText("Log Batch Commands");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 11;
        // The checkbox spans both columns so it sits on a row of its own under the JDBC fields.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(logBatchCommandsCheckBox, gridBagConstraints);
    }
    
    
    
    /**
     * Method empty for now.<br>
     */
    private void sqlLevelComboBoxActionPerformed(ActionEvent event) {
    }
    
    
    
    /**
     * Method empty for now.<br>
     */
    private void sqlLevelComboBoxItemStateChanged(ItemEvent event) {
    }
    
    
    
    /**
     * Reads the selected configuration file and populates the appropriate fields with values specified there.<br>
     */
    private void configFileLoadButtonActionPerformed(ActionEvent event) {
        // All the reading of the configuration file is done by the server object; without one, the
        // click is ignored and no error is shown.
        if (administeredServer != null) {
            administeredServer.loadEditComponentFromConfigFile();
        }
    }
    
    
    
    /**
     * Sets the appropriate jdbc fields that are enabled depending on connector type.<br>
     */
    private void databaseConnectorComboBoxItemStateChanged(ItemEvent event) {
        // Enabling depends only on the selected item, not on what the event carries, so the event
        // is ignored.
        setJdbcFieldsAppropriately();
    }
    
    
    
    /**
     * Sets the appropriate jdbc fields that are enabled depending on connector type.<br>
     */
    public void setJdbcFieldsAppropriately() {
        // Public so other code can re-sync the JDBC fields after filling the combo box, for
        // example after loading a server's values.
        Object connectorType = databaseConnectorComboBox.getSelectedItem();
        // Only the exact string "JDBC" enables the fields. For example, "RDO" or "ADO" disables
        // both, and so does no selection, because null fails the test.
        if (connectorType != null && connectorType instanceof String && connectorType.equals("JDBC")) {
            jdbcDriverNameField.setEnabled(true);
            jdbcUrlPrefixField.setEnabled(true);
        }
        else {
            // Disabling only greys the fields out; any text already in them is kept and still
            // returned by their getters.
            jdbcDriverNameField.setEnabled(false);
            jdbcUrlPrefixField.setEnabled(false);
        }
    }
    
    
    
    /**
     * Opens the file dialog box for Insight configuration files.<br>
     */
    private void configFileBrowseButtonActionPerformed(ActionEvent event) {
        // The dialog is parented to the administrator's main frame in LOAD mode, so it asks for an
        // existing file to open.
        FileDialog theDialog = new FileDialog(
            InsightAdministrator.getInsightAdministrator().getFrame(),
            "Insight Configuration Files",
            FileDialog.LOAD);
        
        // Finds a starting directory from the current path's last backslash. For example,
        // "C:\cfg\insight.cfg" has its last backslash at index 6, so the dialog opens in "C:\cfg".
        // A path with no backslash, such as one that uses only forward slashes, or an empty field,
        // falls back to ".".
        int separatorIndex = configFileNameField.getText().lastIndexOf("\\");
        if (configFileNameField.getText().length() > 0 && separatorIndex >= 0) {
            theDialog.setDirectory(
                configFileNameField.getText().substring(
                    0,
                    separatorIndex));
        }
        else {
            theDialog.setDirectory(".");
        }
        
        // FileDialog is modal, so this call blocks until the user picks a file or cancels, and the
        // lines below run only afterwards.
        theDialog.show();
        
        // getFile returns null when the user cancels, and the field then keeps its old text.
        if (theDialog.getFile() != null) {
            // The path is built by joining the directory and file name strings directly, relying
            // on the directory string returned by the dialog to end with a separator. The result
            // is stored as an absolute path, so later browses can take their start directory from
            // it.
            File newFile = new File(theDialog.getDirectory() + theDialog.getFile());
            
            configFileNameField.setText(newFile.getAbsolutePath());
        }
    }
    
    
    
    /////////////////////////////////////////////////////////////////////////////////
    // Methods To Expose Private Variables
    /////////////////////////////////////////////////////////////////////////////////
    
    
    /**
     * Returns the nameLabel JLabel.<br>
     */
    public JLabel getNameLabel() {
        // The getters return the same widget instances that are on screen, so callers that set
        // text or a selection through them change the visible form directly.
        return nameLabel;
    }
    
    
    /**
     * Returns the nameField JTextField.<br>
     */
    public JTextField getNameField() {
        // The only name getter is for the field; its value is not checked here, unlike the connect
        // string and JDBC fields.
        return nameField;
    }
    
    
    /**
     * Returns the connectStringField JTextField.<br>
     */
    public JTextField getConnectStringField() {
        return connectStringField;
    }
    
    
    /**
     * Returns the databaseUsernameField JTextField.<br>
     */
    public JTextField getDatabaseUsernameField() {
        return databaseUsernameField;
    }
    
    
    /**
     * Returns the databasePasswordField JPasswordField.<br>
     */
    public JPasswordField getDatabasePasswordField() {
        // The caller gets the password field itself; reading its contents is left to the caller.
        return databasePasswordField;
    }
    
    
    /**
     * Returns the databaseConnectorComboBox JComboBox.<br>
     */
    public JComboBox getDatabaseConnectorComboBox() {
        // Changing the selection through this combo box fires the item listener, so the JDBC
        // fields are re-enabled or disabled just as they are when the user picks an item.
        return databaseConnectorComboBox;
    }
    
    
    /**
     * Returns the jdbcDriverNameField JTextField.<br>
     */
    public JTextField getJdbcDriverNameField() {
        // This field is enabled only while "JDBC" is the selected connector; the URL prefix field
        // follows the same rule.
        return jdbcDriverNameField;
    }
    
    
    /**
     * Returns the jdbcUrlPrefixField JTextField.<br>
     */
    public JTextField getJdbcUrlPrefixField() {
        return jdbcUrlPrefixField;
    }
    
    
    /**
     * Returns the configFileNameField JTextField.<br>
     */
    public JTextField getConfigFileNameField() {
        // Holds the path shown and chosen by browsing; the load button passes the work to the
        // server without reading this field itself.
        return configFileNameField;
    }
    
    
    /**
     * Returns the sqlLevelComboBox JComboBox.<br>
     */
    public JComboBox getSqlLevelComboBox() {
        // Offers the two query-mode strings placed in its model; callers read the selection from
        // here, since this panel does not act on it.
        return sqlLevelComboBox;
    }
    
    
    /**
     * Returns the logBatchCommandsCheckBox JCheckBox.
     */
    public JCheckBox getLogBatchCommandsCheckBox() {
        // The checkbox's state is not read or changed anywhere else in this panel, so its meaning
        // comes entirely from the code that uses this getter.
        return logBatchCommandsCheckBox;
    }
}
