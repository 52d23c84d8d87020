/*
 * Builds a Swing form for editing user server configuration values and enforces which of its
 * optional overrides can be edited. The constructor lays out four titled panels stacked
 * vertically: general configuration, debug settings, database connection, and an optional database
 * panel where each value sits beside an unlabeled enable checkbox. The class itself listens to all
 * seven enable checkboxes, and an item listener watches the connector combo box; both routes call
 * setOptionalFieldsEnabledAppropriately, which recomputes every optional control's enabled state
 * from the current checkbox and connector selections. Protected getters expose each component so
 * related code can load and read values. verify checks the nested optional panel before the
 * inherited check.
 */
package com.talrabex.insight.admin.userserver.config;

import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.verifier.NonEmptyJComboBoxVerifier;
import com.talrabex.insight.admin.verifier.NonEmptyJTextComponentVerifier;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

/**
 * Implementing ActionListener lets this one instance act as the shared listener for the enable
 * checkboxes, so actionPerformed has no need to inspect which checkbox fired.
 */
public class UserServerConfigurationFilePropertiesEditComponent
    extends EditComponent
    implements ActionListener
{
    /**
     * Holds rows 1 through 5 of general settings; it is the first of the four panels stacked in
     * this component's own grid.
     */
    private JPanel configurationPanel;
    private JCheckBox assumeSynchedFieldStandardsCheckBox;

    private JLabel defaultFuzzyDateHelpFileLabel;
    private JTextField defaultFuzzyDateHelpFileField;

    private JLabel multipleCollectionImageLabel;
    private JTextField multipleCollectionImageField;

    /**
     * The label, swatch panel, button and RGB label are only sized and placed in this class; no
     * color, RGB text or button action is set here, so those values must be supplied through the
     * getters.
     */
    private JLabel multipleCollectionBgColorLabel;
    private JPanel multipleCollectionBgColorDisplayPanel;
    private JButton multipleCollectionBgColorButton;
    private JLabel multipleCollectionBgColorRGBLabel;

    /**
     * Holds one row with the log file name and debug level side by side.
     */
    private JPanel debugSettingsPanel;
    private JLabel logFileNameLabel;
    private JTextField logFileNameField;
    private JLabel debugLevelLabel;
    private JComboBox debugLevelComboBox;

    /**
     * Holds the connect string, the DISTINCT checkbox and the query mode selector.
     */
    private JPanel databaseConnectionPanel;
    private JLabel databaseConnectStringLabel;
    private JTextField databaseConnectStringField;
    private JCheckBox useDistinctKeywordCheckBox;
    private JLabel sqlLevelLabel;
    private JComboBox sqlLevelComboBox;

    private JPanel optionalValuesPanel;
    private JLabel optionalValuesLabel;
    private JLabel databaseConnectorLabel;
    private JComboBox databaseConnectorComboBox;
    /**
     * Each optional value is paired with an enable checkbox like this one; the pair decides
     * whether the value control can be edited, and the checkboxes carry no text because the
     * panel's heading label points to them.
     */
    private JCheckBox enableDatabaseConnectorCheckBox;
    private JLabel jdbcDriverNameLabel;
    private JTextField jdbcDriverNameField;
    private JCheckBox enableJdbcDriverNameCheckBox;
    private JLabel jdbcUrlPrefixLabel;
    private JTextField jdbcUrlPrefixField;
    private JCheckBox enableJdbcUrlPrefixCheckBox;
    private JLabel usernameLabel;
    private JTextField usernameField;
    private JCheckBox enableUsernameCheckBox;
    private JLabel passwordLabel;
    private JTextField passwordField;
    private JCheckBox enablePasswordCheckBox;
    private JLabel debugFilenameLabel;
    private JTextField debugFilenameField;
    private JCheckBox enableDebugFilenameCheckBox;
    /**
     * Unlike the other optional values, the value here is itself a checkbox, gated by
     * enableDebugModeCheckBox on the next line.
     */
    private JCheckBox debugModeCheckBox;
    private JCheckBox enableDebugModeCheckBox;
    /**
     * Vertical divider between the value columns and the enable checkbox column of the optional
     * panel.
     */
    private JSeparator enableSeparator;
    private JButton editDefaultPropertiesButton;



    /**
     *  Creates and initializes the UserServerConfigurationFilePropertiesEditComponent.
     */
    public UserServerConfigurationFilePropertiesEditComponent()
    {
        // initComponents has to run before the listener registrations below, because every
        // component field is still null until it assigns them.
        super();
        initComponents();

        // register as actionListener on any checkbox which needs to enable or
        // disable any components
        enableDatabaseConnectorCheckBox.addActionListener(this);
        enableJdbcDriverNameCheckBox.addActionListener(this);
        enableJdbcUrlPrefixCheckBox.addActionListener(this);
        enableUsernameCheckBox.addActionListener(this);
        enablePasswordCheckBox.addActionListener(this);
        enableDebugFilenameCheckBox.addActionListener(this);
        enableDebugModeCheckBox.addActionListener(this);

        // Freshly created checkboxes are unselected, so this first pass disables the connector
        // combo box, all five optional text fields and the debug mode checkbox until the user
        // ticks an enable box.
        setOptionalFieldsEnabledAppropriately();
    }


    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents()
    {
        // Every component is created first so that the layout code below can refer to any of them
        // regardless of the order in which rows are added.
        configurationPanel = new JPanel();
        assumeSynchedFieldStandardsCheckBox = new JCheckBox();
        defaultFuzzyDateHelpFileLabel = new JLabel();
        defaultFuzzyDateHelpFileField = new JTextField();
        multipleCollectionImageLabel = new JLabel();
        multipleCollectionImageField = new JTextField();
        multipleCollectionBgColorLabel = new JLabel();
        multipleCollectionBgColorDisplayPanel = new JPanel();
        multipleCollectionBgColorButton = new JButton();
        multipleCollectionBgColorRGBLabel = new JLabel();
        debugSettingsPanel = new JPanel();
        logFileNameLabel = new JLabel();
        logFileNameField = new JTextField();
        debugLevelLabel = new JLabel();
        debugLevelComboBox = new JComboBox();
        databaseConnectionPanel = new JPanel();
        databaseConnectStringLabel = new JLabel();
        databaseConnectStringField = new JTextField();
        useDistinctKeywordCheckBox = new JCheckBox();
        sqlLevelLabel = new JLabel();
        sqlLevelComboBox = new JComboBox();
        // Created as an EditComponent so that verify can cast it and ask it to check the optional
        // fields it contains.
        optionalValuesPanel = new EditComponent();
        optionalValuesLabel = new JLabel();
        databaseConnectorLabel = new JLabel();
        databaseConnectorComboBox = new JComboBox();
        enableDatabaseConnectorCheckBox = new JCheckBox();
        jdbcDriverNameLabel = new JLabel();
        jdbcDriverNameField = new JTextField();
        enableJdbcDriverNameCheckBox = new JCheckBox();
        jdbcUrlPrefixLabel = new JLabel();
        jdbcUrlPrefixField = new JTextField();
        enableJdbcUrlPrefixCheckBox = new JCheckBox();
        usernameLabel = new JLabel();
        usernameField = new JTextField();
        enableUsernameCheckBox = new JCheckBox();
        passwordLabel = new JLabel();
        passwordField = new JTextField();
        enablePasswordCheckBox = new JCheckBox();
        debugFilenameLabel = new JLabel();
        debugFilenameField = new JTextField();
        enableDebugFilenameCheckBox = new JCheckBox();
        debugModeCheckBox = new JCheckBox();
        enableDebugModeCheckBox = new JCheckBox();
        enableSeparator = new JSeparator();
        editDefaultPropertiesButton = new JButton();

        // This component's own grid holds the four panels in column 0, rows 0 to 3.
        setLayout(new GridBagLayout());

        configurationPanel.setLayout(new GridBagLayout());

        // The TitledBorder draws both the frame and the section caption, so no separate heading
        // label is needed.
        configurationPanel.setBorder(new TitledBorder("User Server Configuration"));
        assumeSynchedFieldStandardsCheckBox.setText("Assume Synchronized Field Standards");

        // Row 1 is the topmost row in use; no component is placed in row 0, and GridBagLayout
        // gives an empty row no height, so the checkbox still appears at the top.
        GridBagConstraints gridBagConstraints13;
        gridBagConstraints13 = new GridBagConstraints();
        gridBagConstraints13.gridx = 0;
        gridBagConstraints13.gridy = 1;
        // Spanning three columns gives the checkbox the full width above the label, field and RGB
        // label columns.
        gridBagConstraints13.gridwidth = 3;
        gridBagConstraints13.fill = GridBagConstraints.BOTH;
        gridBagConstraints13.insets = new Insets(3, 3, 3, 3);
        gridBagConstraints13.anchor = GridBagConstraints.WEST;
        configurationPanel.add(assumeSynchedFieldStandardsCheckBox, gridBagConstraints13);

        defaultFuzzyDateHelpFileLabel.setText("Default Fuzzy Date Help File Path:");

        // Labels fill column 0 of their row; column 0 is as wide as the longest label, so the
        // fields in column 1 line up.
        GridBagConstraints gridBagConstraints14;
        gridBagConstraints14 = new GridBagConstraints();
        gridBagConstraints14.gridx = 0;
        gridBagConstraints14.gridy = 2;
        gridBagConstraints14.fill = GridBagConstraints.BOTH;
        gridBagConstraints14.insets = new Insets(3, 3, 3, 3);
        configurationPanel.add(defaultFuzzyDateHelpFileLabel, gridBagConstraints14);

        GridBagConstraints gridBagConstraints15;
        gridBagConstraints15 = new GridBagConstraints();
        gridBagConstraints15.gridx = 1;
        gridBagConstraints15.gridy = 2;
        // Spanning columns 1 and 2 lets the path field stretch under both the swatch column and
        // the RGB label column.
        gridBagConstraints15.gridwidth = 2;
        gridBagConstraints15.fill = GridBagConstraints.BOTH;
        gridBagConstraints15.insets = new Insets(3, 3, 3, 3);
        configurationPanel.add(defaultFuzzyDateHelpFileField, gridBagConstraints15);

        multipleCollectionImageLabel.setText("Multiple Collection Background Image Path:");

        GridBagConstraints gridBagConstraints9;
        gridBagConstraints9 = new GridBagConstraints();
        gridBagConstraints9.gridx = 0;
        gridBagConstraints9.gridy = 3;
        gridBagConstraints9.fill = GridBagConstraints.BOTH;
        gridBagConstraints9.insets = new Insets(3, 3, 3, 3);
        configurationPanel.add(multipleCollectionImageLabel, gridBagConstraints9);

        GridBagConstraints gridBagConstraints10;
        gridBagConstraints10 = new GridBagConstraints();
        gridBagConstraints10.gridx = 1;
        gridBagConstraints10.gridy = 3;
        gridBagConstraints10.gridwidth = 2;
        gridBagConstraints10.fill = GridBagConstraints.BOTH;
        gridBagConstraints10.insets = new Insets(3, 3, 3, 3);
        configurationPanel.add(multipleCollectionImageField, gridBagConstraints10);

        multipleCollectionBgColorLabel.setText("Multiple Collection Background Color:");

        GridBagConstraints gridBagConstraints11;
        gridBagConstraints11 = new GridBagConstraints();
        gridBagConstraints11.gridx = 0;
        gridBagConstraints11.gridy = 4;
        gridBagConstraints11.fill = GridBagConstraints.BOTH;
        gridBagConstraints11.insets = new Insets(3, 3, 3, 3);
        configurationPanel.add(multipleCollectionBgColorLabel, gridBagConstraints11);

        // The two-pixel black border keeps the swatch visible even when its background matches the
        // surrounding panel.
        multipleCollectionBgColorDisplayPanel.setBorder(new LineBorder(Color.black, 2));
        // Preferred and maximum are both 100 by 22 pixels, so the swatch keeps a fixed size.
        multipleCollectionBgColorDisplayPanel.setPreferredSize(new Dimension(100, 22));
        multipleCollectionBgColorDisplayPanel.setMaximumSize(new Dimension(100, 22));

        GridBagConstraints gridBagConstraints12;
        gridBagConstraints12 = new GridBagConstraints();
        gridBagConstraints12.gridx = 1;
        gridBagConstraints12.gridy = 4;
        // No fill is set here, so the swatch is not stretched and stays at its 100 by 22 preferred
        // size, anchored WEST at the left of column 1.
        gridBagConstraints12.insets = new Insets(3, 3, 3, 3);
        gridBagConstraints12.anchor = GridBagConstraints.WEST;
        configurationPanel.add(multipleCollectionBgColorDisplayPanel, gridBagConstraints12);

        multipleCollectionBgColorButton.setText("Choose Background Color");

        GridBagConstraints gridBagConstraints6;
        gridBagConstraints6 = new GridBagConstraints();
        gridBagConstraints6.gridx = 1;
        // The button goes in row 5, one row below the swatch, and spans columns 1 and 2 so that it
        // matches the width of the path fields above it.
        gridBagConstraints6.gridy = 5;
        gridBagConstraints6.gridwidth = 2;
        gridBagConstraints6.fill = GridBagConstraints.BOTH;
        gridBagConstraints6.insets = new Insets(3, 3, 3, 3);
        configurationPanel.add(multipleCollectionBgColorButton, gridBagConstraints6);

        // Right alignment inside a fixed 90 by 22 label keeps the RGB text next to the panel's
        // right edge however long the text is.
        multipleCollectionBgColorRGBLabel.setHorizontalAlignment(JLabel.RIGHT);
        multipleCollectionBgColorRGBLabel.setPreferredSize(new Dimension(90, 22));
        multipleCollectionBgColorRGBLabel.setMaximumSize(new Dimension(90, 22));

        GridBagConstraints gridBagConstraints7;
        gridBagConstraints7 = new GridBagConstraints();
        gridBagConstraints7.gridx = 2;
        gridBagConstraints7.gridy = 4;
        gridBagConstraints7.insets = new Insets(3, 3, 3, 3);
        // Anchored EAST in column 2 on row 4, on the same row as the swatch but at the opposite
        // edge.
        gridBagConstraints7.anchor = GridBagConstraints.EAST;
        configurationPanel.add(multipleCollectionBgColorRGBLabel, gridBagConstraints7);

        GridBagConstraints gridBagConstraints0;
        gridBagConstraints0 = new GridBagConstraints();
        // No gridx or gridy is set, so both stay RELATIVE and this first panel lands at column 0,
        // row 0; HORIZONTAL fill stretches each stacked panel to the width of the widest one.
        gridBagConstraints0.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints0.insets = new Insets(3, 3, 3, 3);
        add(configurationPanel, gridBagConstraints0);

        // Four cells in row 0: label, field, label, combo box.
        debugSettingsPanel.setLayout(new GridBagLayout());

        debugSettingsPanel.setBorder(new TitledBorder("Debug Settings"));
        logFileNameLabel.setText("Log file name:");

        GridBagConstraints gridBagConstraints30;
        gridBagConstraints30 = new GridBagConstraints();
        gridBagConstraints30.gridx = 0;
        gridBagConstraints30.gridy = 0;
        gridBagConstraints30.fill = GridBagConstraints.BOTH;
        gridBagConstraints30.insets = new Insets(3, 3, 3, 3);
        gridBagConstraints30.anchor = GridBagConstraints.WEST;
        debugSettingsPanel.add(logFileNameLabel, gridBagConstraints30);

        // The 170 pixel preferred width stops the field from collapsing to the few pixels an empty
        // text field would otherwise want.
        logFileNameField.setPreferredSize(new Dimension(170, 22));
        // Swing asks this InputVerifier when focus tries to leave the field, and it can hold focus
        // in the field.
        logFileNameField.setInputVerifier(new NonEmptyJTextComponentVerifier());

        GridBagConstraints gridBagConstraints31;
        gridBagConstraints31 = new GridBagConstraints();
        gridBagConstraints31.gridx = 1;
        gridBagConstraints31.gridy = 0;
        gridBagConstraints31.fill = GridBagConstraints.BOTH;
        gridBagConstraints31.insets = new Insets(3, 3, 3, 3);
        gridBagConstraints31.anchor = GridBagConstraints.WEST;
        debugSettingsPanel.add(logFileNameField, gridBagConstraints31);

        debugLevelLabel.setText("Debug Level:");

        GridBagConstraints gridBagConstraints32;
        gridBagConstraints32 = new GridBagConstraints();
        gridBagConstraints32.gridx = 2;
        gridBagConstraints32.gridy = 0;
        gridBagConstraints32.fill = GridBagConstraints.BOTH;
        gridBagConstraints32.insets = new Insets(3, 3, 3, 3);
        gridBagConstraints32.anchor = GridBagConstraints.WEST;
        debugSettingsPanel.add(debugLevelLabel, gridBagConstraints32);

        // DefaultComboBoxModel selects its first entry, so the level starts at "Off" until a
        // caller sets another value.
        debugLevelComboBox.setModel(new DefaultComboBoxModel(new String[] { "Off", "Low", "Medium", "High" }));

        GridBagConstraints gridBagConstraints33;
        gridBagConstraints33 = new GridBagConstraints();
        gridBagConstraints33.gridx = 3;
        gridBagConstraints33.gridy = 0;
        gridBagConstraints33.fill = GridBagConstraints.BOTH;
        gridBagConstraints33.insets = new Insets(3, 3, 3, 3);
        gridBagConstraints33.anchor = GridBagConstraints.WEST;
        debugSettingsPanel.add(debugLevelComboBox, gridBagConstraints33);

        GridBagConstraints gridBagConstraints1;
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        // Placed in row 1, directly below the configuration panel, with the same horizontal fill.
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new Insets(3, 3, 3, 3);
        add(debugSettingsPanel, gridBagConstraints1);

        databaseConnectionPanel.setLayout(new GridBagLayout());

        databaseConnectionPanel.setBorder(new TitledBorder("Database Connection Settings"));
        databaseConnectStringLabel.setText("Database Connect String:");

        // gridBagConstraints18 and 19 leave gridx and gridy RELATIVE, so the label lands at column
        // 0, row 0 and the field just after it at column 1 of the same row.
        GridBagConstraints gridBagConstraints18;
        gridBagConstraints18 = new GridBagConstraints();
        gridBagConstraints18.fill = GridBagConstraints.BOTH;
        gridBagConstraints18.insets = new Insets(3, 3, 3, 3);
        gridBagConstraints18.anchor = GridBagConstraints.WEST;
        databaseConnectionPanel.add(databaseConnectStringLabel, gridBagConstraints18);

        // 200 pixels wide sets the minimum width of column 1 in this panel; the query mode combo
        // box below fills to that width.
        databaseConnectStringField.setPreferredSize(new Dimension(200, 22));
        databaseConnectStringField.setInputVerifier(new NonEmptyJTextComponentVerifier());

        GridBagConstraints gridBagConstraints19;
        gridBagConstraints19 = new GridBagConstraints();
        gridBagConstraints19.fill = GridBagConstraints.BOTH;
        gridBagConstraints19.insets = new Insets(3, 3, 3, 3);
        gridBagConstraints19.anchor = GridBagConstraints.WEST;
        databaseConnectionPanel.add(databaseConnectStringField, gridBagConstraints19);

        useDistinctKeywordCheckBox.setText("Use DISTINCT keyword");

        GridBagConstraints gridBagConstraints20;
        gridBagConstraints20 = new GridBagConstraints();
        gridBagConstraints20.gridx = 0;
        gridBagConstraints20.gridy = 1;
        // VERTICAL fill with a WEST anchor keeps the checkbox at its natural width at the left
        // edge instead of stretching across the column.
        gridBagConstraints20.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints20.insets = new Insets(3, 3, 3, 3);
        gridBagConstraints20.anchor = GridBagConstraints.WEST;
        databaseConnectionPanel.add(useDistinctKeywordCheckBox, gridBagConstraints20);

        sqlLevelLabel.setText("Query Mode:");

        GridBagConstraints gridBagConstraints21;
        gridBagConstraints21 = new GridBagConstraints();
        gridBagConstraints21.gridx = 0;
        gridBagConstraints21.gridy = 2;
        gridBagConstraints21.fill = GridBagConstraints.BOTH;
        gridBagConstraints21.insets = new Insets(3, 3, 3, 3);
        databaseConnectionPanel.add(sqlLevelLabel, gridBagConstraints21);

        // The first entry, "Entry Level SQL 92", is selected until a caller changes it.
        sqlLevelComboBox.setModel(new DefaultComboBoxModel(new String[] { "Entry Level SQL 92", "Intermediate Level SQL 92" }));

        GridBagConstraints gridBagConstraints22;
        gridBagConstraints22 = new GridBagConstraints();
        gridBagConstraints22.gridx = 1;
        gridBagConstraints22.gridy = 2;
        gridBagConstraints22.fill = GridBagConstraints.BOTH;
        gridBagConstraints22.insets = new Insets(3, 3, 3, 3);
        databaseConnectionPanel.add(sqlLevelComboBox, gridBagConstraints22);

        GridBagConstraints gridBagConstraints3;
        gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 2;
        // Row 2 of the outer grid, between the debug panel and the optional panel.
        gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.insets = new Insets(3, 3, 3, 3);
        add(databaseConnectionPanel, gridBagConstraints3);

        optionalValuesPanel.setLayout(new GridBagLayout());

        optionalValuesPanel.setBorder(new TitledBorder("Optional Database Configuration"));
        // This instruction row explains the unlabeled checkboxes placed in column 3 further down.
        optionalValuesLabel.setText("Check boxes on the right to enable overriding of default values.");

        GridBagConstraints gridBagConstraints23;
        gridBagConstraints23 = new GridBagConstraints();
        gridBagConstraints23.gridx = 0;
        gridBagConstraints23.gridy = 0;
        // Spanning all four columns lets the instruction run across the panel; the 8 pixel top and
        // bottom insets set it apart from the value rows.
        gridBagConstraints23.gridwidth = 4;
        gridBagConstraints23.insets = new Insets(8, 3, 8, 3);
        gridBagConstraints23.anchor = GridBagConstraints.WEST;
        optionalValuesPanel.add(optionalValuesLabel, gridBagConstraints23);

        databaseConnectorLabel.setText("Database Connector:");

        GridBagConstraints gridBagConstraints24;
        gridBagConstraints24 = new GridBagConstraints();
        gridBagConstraints24.gridx = 0;
        gridBagConstraints24.gridy = 1;
        gridBagConstraints24.fill = GridBagConstraints.BOTH;
        gridBagConstraints24.insets = new Insets(3, 3, 3, 3);
        optionalValuesPanel.add(databaseConnectorLabel, gridBagConstraints24);

        // The selected string is compared against the exact literal "JDBC" when enabling the JDBC
        // fields, so renaming that entry would leave the JDBC driver and URL prefix fields
        // permanently disabled.
        databaseConnectorComboBox.setModel(new DefaultComboBoxModel(new String[] { "JDBC", "RDO", "ADO" }));
        // A combo box verifier is used here because this control is a JComboBox, not a text
        // component.
        databaseConnectorComboBox.setInputVerifier(new NonEmptyJComboBoxVerifier());
        // At 200 pixels this preferred width sets the width of column 1, and the text fields below
        // fill to match it.
        databaseConnectorComboBox.setPreferredSize(new Dimension(200, 27));
        // JComboBox fires a DESELECTED and then a SELECTED event for each change, so the handler
        // runs twice; because it only reads current state, the second run gives the same result.
        databaseConnectorComboBox.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent evt)
            {
                databaseConnectorComboBoxItemStateChanged(evt);
            }
        });

        GridBagConstraints gridBagConstraints25;
        gridBagConstraints25 = new GridBagConstraints();
        gridBagConstraints25.gridx = 1;
        gridBagConstraints25.gridy = 1;
        gridBagConstraints25.fill = GridBagConstraints.BOTH;
        gridBagConstraints25.insets = new Insets(3, 3, 3, 3);
        optionalValuesPanel.add(databaseConnectorComboBox, gridBagConstraints25);

        GridBagConstraints gridBagConstraints37;
        gridBagConstraints37 = new GridBagConstraints();
        gridBagConstraints37.gridx = 3;
        gridBagConstraints37.gridy = 1;
        // Each enable checkbox sits in column 3 at the right of the separator, with VERTICAL fill
        // and a WEST anchor so it stays at its natural width.
        gridBagConstraints37.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints37.insets = new Insets(3, 3, 3, 3);
        gridBagConstraints37.anchor = GridBagConstraints.WEST;
        optionalValuesPanel.add(enableDatabaseConnectorCheckBox, gridBagConstraints37);

        jdbcDriverNameLabel.setText("JDBC Driver Name:");

        GridBagConstraints gridBagConstraints26;
        gridBagConstraints26 = new GridBagConstraints();
        gridBagConstraints26.gridx = 0;
        gridBagConstraints26.gridy = 2;
        gridBagConstraints26.fill = GridBagConstraints.BOTH;
        gridBagConstraints26.insets = new Insets(3, 3, 3, 3);
        optionalValuesPanel.add(jdbcDriverNameLabel, gridBagConstraints26);

        // This field and its JDBC URL prefix neighbour depend on both their own checkbox and the
        // connector choice, unlike the rows below them.
        jdbcDriverNameField.setInputVerifier(new NonEmptyJTextComponentVerifier());

        GridBagConstraints gridBagConstraints27;
        gridBagConstraints27 = new GridBagConstraints();
        gridBagConstraints27.gridx = 1;
        gridBagConstraints27.gridy = 2;
        gridBagConstraints27.fill = GridBagConstraints.BOTH;
        gridBagConstraints27.insets = new Insets(3, 3, 3, 3);
        optionalValuesPanel.add(jdbcDriverNameField, gridBagConstraints27);

        GridBagConstraints gridBagConstraints38;
        gridBagConstraints38 = new GridBagConstraints();
        gridBagConstraints38.gridx = 3;
        gridBagConstraints38.gridy = 2;
        gridBagConstraints38.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints38.insets = new Insets(3, 3, 3, 3);
        gridBagConstraints38.anchor = GridBagConstraints.WEST;
        optionalValuesPanel.add(enableJdbcDriverNameCheckBox, gridBagConstraints38);

        jdbcUrlPrefixLabel.setText("JDBC URL Prefix:");

        GridBagConstraints gridBagConstraints28;
        gridBagConstraints28 = new GridBagConstraints();
        gridBagConstraints28.gridx = 0;
        gridBagConstraints28.gridy = 3;
        gridBagConstraints28.fill = GridBagConstraints.BOTH;
        gridBagConstraints28.insets = new Insets(3, 3, 3, 3);
        optionalValuesPanel.add(jdbcUrlPrefixLabel, gridBagConstraints28);

        jdbcUrlPrefixField.setInputVerifier(new NonEmptyJTextComponentVerifier());

        GridBagConstraints gridBagConstraints29;
        gridBagConstraints29 = new GridBagConstraints();
        gridBagConstraints29.gridx = 1;
        gridBagConstraints29.gridy = 3;
        gridBagConstraints29.fill = GridBagConstraints.BOTH;
        gridBagConstraints29.insets = new Insets(3, 3, 3, 3);
        optionalValuesPanel.add(jdbcUrlPrefixField, gridBagConstraints29);

        GridBagConstraints gridBagConstraints39;
        gridBagConstraints39 = new GridBagConstraints();
        gridBagConstraints39.gridx = 3;
        gridBagConstraints39.gridy = 3;
        gridBagConstraints39.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints39.insets = new Insets(3, 3, 3, 3);
        gridBagConstraints39.anchor = GridBagConstraints.WEST;
        optionalValuesPanel.add(enableJdbcUrlPrefixCheckBox, gridBagConstraints39);

        usernameLabel.setText("Username:");

        GridBagConstraints gridBagConstraints43;
        gridBagConstraints43 = new GridBagConstraints();
        gridBagConstraints43.gridx = 0;
        gridBagConstraints43.gridy = 4;
        gridBagConstraints43.fill = GridBagConstraints.BOTH;
        gridBagConstraints43.insets = new Insets(3, 3, 3, 3);
        optionalValuesPanel.add(usernameLabel, gridBagConstraints43);

        // From here on, rows depend only on their own enable checkbox.
        usernameField.setInputVerifier(new NonEmptyJTextComponentVerifier());

        GridBagConstraints gridBagConstraints44;
        gridBagConstraints44 = new GridBagConstraints();
        gridBagConstraints44.gridx = 1;
        gridBagConstraints44.gridy = 4;
        gridBagConstraints44.fill = GridBagConstraints.BOTH;
        gridBagConstraints44.insets = new Insets(3, 3, 3, 3);
        optionalValuesPanel.add(usernameField, gridBagConstraints44);

        GridBagConstraints gridBagConstraints45;
        gridBagConstraints45 = new GridBagConstraints();
        gridBagConstraints45.gridx = 3;
        gridBagConstraints45.gridy = 4;
        gridBagConstraints45.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints45.insets = new Insets(3, 3, 3, 3);
        gridBagConstraints45.anchor = GridBagConstraints.WEST;
        optionalValuesPanel.add(enableUsernameCheckBox, gridBagConstraints45);

        passwordLabel.setText("Password:");

        GridBagConstraints gridBagConstraints50;
        gridBagConstraints50 = new GridBagConstraints();
        gridBagConstraints50.gridx = 0;
        gridBagConstraints50.gridy = 5;
        gridBagConstraints50.fill = GridBagConstraints.BOTH;
        gridBagConstraints50.insets = new Insets(3, 3, 3, 3);
        optionalValuesPanel.add(passwordLabel, gridBagConstraints50);

        passwordField.setInputVerifier(new NonEmptyJTextComponentVerifier());

        GridBagConstraints gridBagConstraints51;
        gridBagConstraints51 = new GridBagConstraints();
        gridBagConstraints51.gridx = 1;
        gridBagConstraints51.gridy = 5;
        gridBagConstraints51.fill = GridBagConstraints.BOTH;
        gridBagConstraints51.insets = new Insets(3, 3, 3, 3);
        optionalValuesPanel.add(passwordField, gridBagConstraints51);

        GridBagConstraints gridBagConstraints52;
        gridBagConstraints52 = new GridBagConstraints();
        gridBagConstraints52.gridx = 3;
        gridBagConstraints52.gridy = 5;
        gridBagConstraints52.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints52.insets = new Insets(3, 3, 3, 3);
        gridBagConstraints52.anchor = GridBagConstraints.WEST;
        optionalValuesPanel.add(enablePasswordCheckBox, gridBagConstraints52);

        debugFilenameLabel.setText("Debug Filename:");

        GridBagConstraints gridBagConstraints57;
        gridBagConstraints57 = new GridBagConstraints();
        gridBagConstraints57.gridx = 0;
        gridBagConstraints57.gridy = 6;
        gridBagConstraints57.fill = GridBagConstraints.BOTH;
        gridBagConstraints57.insets = new Insets(3, 3, 3, 3);
        optionalValuesPanel.add(debugFilenameLabel, gridBagConstraints57);

        // Every text field in this panel gets the same kind of verifier; a disabled field cannot
        // take focus, so the verifier only comes into play while its override is enabled.
        debugFilenameField.setInputVerifier(new NonEmptyJTextComponentVerifier());

        GridBagConstraints gridBagConstraints58;
        gridBagConstraints58 = new GridBagConstraints();
        gridBagConstraints58.gridx = 1;
        gridBagConstraints58.gridy = 6;
        gridBagConstraints58.fill = GridBagConstraints.BOTH;
        gridBagConstraints58.insets = new Insets(3, 3, 3, 3);
        optionalValuesPanel.add(debugFilenameField, gridBagConstraints58);

        GridBagConstraints gridBagConstraints59;
        gridBagConstraints59 = new GridBagConstraints();
        gridBagConstraints59.gridx = 3;
        gridBagConstraints59.gridy = 6;
        gridBagConstraints59.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints59.insets = new Insets(3, 3, 3, 3);
        gridBagConstraints59.anchor = GridBagConstraints.WEST;
        optionalValuesPanel.add(enableDebugFilenameCheckBox, gridBagConstraints59);

        // Debug mode occupies row 7, column 0 by itself; column 1 in that row stays empty because
        // the checkbox holds both the label and the value.
        debugModeCheckBox.setText("Debug Mode On");

        GridBagConstraints gridBagConstraints64;
        gridBagConstraints64 = new GridBagConstraints();
        gridBagConstraints64.gridx = 0;
        gridBagConstraints64.gridy = 7;
        gridBagConstraints64.fill = GridBagConstraints.BOTH;
        gridBagConstraints64.insets = new Insets(3, 3, 3, 3);
        optionalValuesPanel.add(debugModeCheckBox, gridBagConstraints64);

        GridBagConstraints gridBagConstraints65;
        gridBagConstraints65 = new GridBagConstraints();
        gridBagConstraints65.gridx = 3;
        gridBagConstraints65.gridy = 7;
        gridBagConstraints65.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints65.insets = new Insets(3, 3, 3, 3);
        gridBagConstraints65.anchor = GridBagConstraints.WEST;
        optionalValuesPanel.add(enableDebugModeCheckBox, gridBagConstraints65);

        enableSeparator.setOrientation(SwingConstants.VERTICAL);

        GridBagConstraints gridBagConstraints70;
        gridBagConstraints70 = new GridBagConstraints();
        gridBagConstraints70.gridx = 2;
        gridBagConstraints70.gridy = 1;
        // gridheight 7 makes the separator span rows 1 through 7, the full height of the value
        // rows.
        gridBagConstraints70.gridheight = 7;
        gridBagConstraints70.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints70.insets = new Insets(3, 3, 3, 3);
        optionalValuesPanel.add(enableSeparator, gridBagConstraints70);

        // The button text names the file whose defaults these overrides replace.
        editDefaultPropertiesButton.setText("Edit InsightBackend.dat");

        GridBagConstraints gridBagConstraints58a;
        gridBagConstraints58a = new GridBagConstraints();
        gridBagConstraints58a.gridx = 1;
        gridBagConstraints58a.gridy = 8;
        // Spanning columns 1 to 3 with an EAST anchor and no fill keeps the button at its natural
        // size at the right edge, under the checkbox column.
        gridBagConstraints58a.gridwidth = 3;
        gridBagConstraints58a.insets = new Insets(3, 3, 3, 3);
        gridBagConstraints58a.anchor = GridBagConstraints.EAST;
        optionalValuesPanel.add(editDefaultPropertiesButton, gridBagConstraints58a);

        GridBagConstraints gridBagConstraints7a;
        gridBagConstraints7a = new GridBagConstraints();
        gridBagConstraints7a.gridx = 0;
        gridBagConstraints7a.gridy = 3;
        gridBagConstraints7a.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints7a.insets = new Insets(3, 3, 3, 3);
        // The last of the four outer panels, in row 3.
        add(optionalValuesPanel, gridBagConstraints7a);
    }


    /**
     * The event itself is ignored because the recomputation reads the current selection directly
     * from the combo box.
     */
    private void databaseConnectorComboBoxItemStateChanged(ItemEvent evt)
    {
        // set enable states of optional fields appropriately for the selected connector type
        setOptionalFieldsEnabledAppropriately();
    }


    /**
     * Since this class implements the ActionListener interface, this method is implemented here.
     *
     * @param evt an ActionEvent.
     */
    public void actionPerformed(ActionEvent evt)
    {
        // set enable state of fields appropriately whenever any checkbox state changes
        setOptionalFieldsEnabledAppropriately();
    }


    /**
     * Sets the enabled state on the optional property configuration fields based on the state of their
     * enable checkboxes and, for the JDBC fields, the currently selected database connector.
     */
    public void setOptionalFieldsEnabledAppropriately()
    {
        // Disabling the combo box keeps its selected item, and the JDBC checks below read that
        // selection whether or not the connector override is enabled.
        databaseConnectorComboBox.setEnabled(enableDatabaseConnectorCheckBox.isSelected());

        // for jdbc driver and url prefix fields, need to check both enable checkbox as well as what database connector
        // the user has selected
        Object selectedItem = databaseConnectorComboBox.getSelectedItem();
        // Example: with enableJdbcDriverNameCheckBox ticked and "RDO" selected, equals("JDBC") is
        // false and the field is disabled; selecting "JDBC" again enables it without the checkbox
        // being touched. A null selection, as with an empty model, also disables it.
        jdbcDriverNameField.setEnabled(enableJdbcDriverNameCheckBox.isSelected()
                                       && selectedItem != null && selectedItem instanceof String &&
                                       selectedItem.equals("JDBC"));
        // Uses the same condition as the driver name field, so the two JDBC fields are always
        // enabled or disabled together.
        jdbcUrlPrefixField.setEnabled(enableJdbcUrlPrefixCheckBox.isSelected()
                                      && selectedItem != null && selectedItem instanceof String &&
                                      selectedItem.equals("JDBC"));

        // The username, password and debug filename fields depend only on their own checkbox,
        // whatever connector is selected.
        usernameField.setEnabled(enableUsernameCheckBox.isSelected());
        passwordField.setEnabled(enablePasswordCheckBox.isSelected());
        debugFilenameField.setEnabled(enableDebugFilenameCheckBox.isSelected());
        // Only the debug mode value checkbox is greyed out; setEnabled leaves its selected state
        // unchanged, so the value survives when the override is turned off and on again.
        debugModeCheckBox.setEnabled(enableDebugModeCheckBox.isSelected());
    }


    /**
     * Checks run in order, with the nested optional panel first and the inherited check second.
     */
    public boolean verify()
    {
        // A false result from the nested panel returns at once, so super.verify() runs only once
        // the optional panel passes.
        if ( !((EditComponent) optionalValuesPanel).verify() )
        {
            return false;
        }

        // The optional panel passed, so the result is whatever the inherited check reports.
        return super.verify();
    }


    /**
     * Each getter is protected, so only subclasses and classes in this package can reach it, and
     * it returns the component itself; text set on the returned field appears on screen
     * immediately.
     */
    protected JTextField getDatabaseConnectStringField()
    {
        return this.databaseConnectStringField;
    }


    protected JTextField getLogFileNameField()
    {
        return this.logFileNameField;
    }


    protected JTextField getDefaultFuzzyDateHelpFileField()
    {
        return this.defaultFuzzyDateHelpFileField;
    }


    protected JTextField getMultipleCollectionImageField()
    {
        return this.multipleCollectionImageField;
    }


    /**
     * The swatch panel is returned so a caller can set its background to the chosen color, since
     * this class sets none.
     */
    protected JPanel getMultipleCollectionBgColorDisplayPanel()
    {
        return this.multipleCollectionBgColorDisplayPanel;
    }


    /**
     * The button has no listener attached in this class; any color chooser behavior has to be
     * attached through this reference.
     */
    protected JButton getMultipleCollectionBgColorButton()
    {
        return this.multipleCollectionBgColorButton;
    }


    protected JLabel getMultipleCollectionBgColorRGBLabel()
    {
        return this.multipleCollectionBgColorRGBLabel;
    }


    protected JCheckBox getAssumeSynchedFieldStandardsCheckBox()
    {
        return this.assumeSynchedFieldStandardsCheckBox;
    }


    protected JComboBox getDebugLevelComboBox()
    {
        return this.debugLevelComboBox;
    }


    protected JCheckBox getUseDistinctKeywordCheckBox()
    {
        return this.useDistinctKeywordCheckBox;
    }


    protected JComboBox getSqlLevelComboBox()
    {
        return this.sqlLevelComboBox;
    }


    /**
     * Changing the selection on the returned combo box fires its item listener, so the JDBC fields
     * update without any further call.
     */
    protected JComboBox getDatabaseConnectorComboBox()
    {
        return this.databaseConnectorComboBox;
    }


    /**
     * Calling setSelected on this or any other enable checkbox fires no ActionEvent, so the caller
     * must follow up with setOptionalFieldsEnabledAppropriately to bring the fields into line.
     */
    protected JCheckBox getEnableDatabaseConnectorCheckBox()
    {
        return this.enableDatabaseConnectorCheckBox;
    }


    protected JTextField getJdbcDriverNameField()
    {
        return this.jdbcDriverNameField;
    }


    protected JCheckBox getEnableJdbcDriverNameCheckBox()
    {
        return this.enableJdbcDriverNameCheckBox;
    }


    protected JTextField getJdbcUrlPrefixField()
    {
        return this.jdbcUrlPrefixField;
    }


    protected JCheckBox getEnableJdbcUrlPrefixCheckBox()
    {
        return this.enableJdbcUrlPrefixCheckBox;
    }


    protected JTextField getUsernameField()
    {
        return this.usernameField;
    }


    protected JCheckBox getEnableUsernameCheckBox()
    {
        return this.enableUsernameCheckBox;
    }


    /**
     * Returns a plain JTextField, so getText gives the value as typed.
     */
    protected JTextField getPasswordField()
    {
        return this.passwordField;
    }


    protected JCheckBox getEnablePasswordCheckBox()
    {
        return this.enablePasswordCheckBox;
    }


    protected JTextField getDebugFilenameField()
    {
        return this.debugFilenameField;
    }


    protected JCheckBox getEnableDebugFilenameCheckBox()
    {
        return this.enableDebugFilenameCheckBox;
    }


    /**
     * This is the debug mode value, not its enable checkbox; the enable checkbox comes from
     * getEnableDebugModeCheckBox below.
     */
    protected JCheckBox getDebugModeCheckBox()
    {
        return this.debugModeCheckBox;
    }


    protected JCheckBox getEnableDebugModeCheckBox()
    {
        return this.enableDebugModeCheckBox;
    }


    /**
     * Returns the button placed at row 8 of the optional panel; this class sets only its text and
     * position.
     */
    protected JButton getEditDefaultPropertiesButton()
    {
        return this.editDefaultPropertiesButton;
    }

}
