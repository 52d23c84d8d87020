/*
 * Builds a Swing form for editing the settings of a collection server configuration: connection,
 * debug, database, optional database overrides, file locations, auto-updating, user server, UCB
 * and InScribe values, each in its own titled sub-panel stacked in one column. initComponents
 * creates every component first and only then lays them out with GridBag constraints. The
 * constructor then attaches listeners and syncs the enabled states. All enable/disable rules live
 * in setOptionalFieldsEnabledAppropriately, which every checkbox handler, the connector combo box
 * and the constructor call. verify checks eight of the sub-panels in order and then the
 * superclass. Other code fills and reads values through protected getters that return the live
 * components; getAllowCollectionSortMax is the only method here that converts a value.
 */
package com.talrabex.insight.admin.collserver.config;

import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.verifier.IntegerJTextComponentVerifier;
import com.talrabex.insight.admin.verifier.NonEmptyJComboBoxVerifier;
import com.talrabex.insight.admin.verifier.NonEmptyJTextComponentVerifier;
import com.talrabex.insight.client.IntegerDocument;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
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
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * Extends EditComponent so the whole form can be checked through verify like any other edit
 * component. Implements ActionListener so one instance can serve as the shared listener for the
 * seven enable checkboxes. Those checkboxes, the connector combo box and the run-user-server and
 * UCB checkboxes all end up in the same idempotent method, so calling it more than once per user
 * action does no harm.
 */
public class CollectionServerConfigurationFilePropertiesEditComponent extends EditComponent implements ActionListener
{
	/**
	 * Declared as JPanel but created as an EditComponent in initComponents. verify casts it back
	 * to EditComponent, so the declared type and the constructed type must stay in step. The other
	 * titled panels follow the same pattern, except medeInfoPanel.
	 */
	private JPanel connectionInfoPanel;
	private JLabel serverNameLabel;
	private JTextField serverNameField;
	private JLabel serverShortNameLabel;
	private JTextField serverShortNameField;
	private JLabel portLabel;
	private JTextField portField;
	private JTextField timeoutMinutesField;
	private JLabel timeoutMinutesLabel;
	private JLabel userGroupUpdateMinutesLabel;
	private JTextField userGroupUpdateMinutesField;
	private JLabel allowSortMaxLabel;
	private JTextField allowSortMaxField;
	private JPanel debugSettingsPanel;
	/**
	 * Holds the four debug level strings "Off", "Low", "Medium" and "High", so index and selected
	 * item are both available to code that reads it through getDebugLevelComboBox.
	 */
	private JComboBox debugLevelComboBox;
	private JLabel debugLevelLabel;
	private JTextField logFileNameField;
	private JLabel logFileNameLabel;
	private JPanel databaseInfoPanel;
	private JLabel databaseConnectStringLabel;
	private JTextField databaseConnectStringField;
	private JCheckBox msAccessModeCheckBox;
	private JCheckBox lowerCaseModeCheckBox;
	private JCheckBox useDistinctKeywordCheckBox;
	private JCheckBox useDistinctInCountCheckBox;
	private JCheckBox useSqlCountCheckBox;
	private JLabel sqlLevelLabel;
	/**
	 * Two-item model of SQL level strings. The selection is read and written by other code through
	 * getSqlLevelComboBox.
	 */
	private JComboBox sqlLevelComboBox;
	private JLabel characterWildcardLabel;
	private JTextField characterWildcardField;
	private JLabel stringWildcardLabel;
	private JTextField stringWildcardField;
	private JLabel leftEscapeDelimiterLabel;
	private JTextField leftEscapeDelimiterField;
	private JLabel rightEscapeDelimiterLabel;
	private JTextField rightEscapeDelimiterField;
	private JLabel mediaInfoTableNameLabel;
	private JTextField mediaInfoTableNameField;
	private JPanel optionalValuesPanel;
	private JLabel optionalValuesLabel;
	private JLabel databaseConnectorLabel;
	/**
	 * Its selected String is read by setOptionalFieldsEnabledAppropriately on every call. Only the
	 * value "JDBC" lets the JDBC driver name and URL prefix fields become editable. This holds
	 * even while the combo box itself is disabled.
	 */
	private JComboBox databaseConnectorComboBox;
	/**
	 * Each enable checkbox sits in column 3 of the optional panel next to the value it unlocks and
	 * carries no text of its own. The instruction label at the top of the panel tells the user
	 * what these checkboxes do.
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
	 * The value being configured, unlike enableDebugModeCheckBox below it, which only decides
	 * whether this box can be changed.
	 */
	private JCheckBox debugModeCheckBox;
	private JCheckBox enableDebugModeCheckBox;
	/**
	 * Vertical line between the value column and the enable-checkbox column. It spans the seven
	 * override rows of the optional panel.
	 */
	private JSeparator enableSeparator;
	/**
	 * No listener is attached in this class. Code that needs the button to do something obtains it
	 * through getEditDefaultPropertiesButton.
	 */
	private JButton editDefaultPropertiesButton;
	private JPanel fileLocationsPanel;
	private JLabel presFilePathLabel;
	private JTextField presFilePathField;
	private JLabel mviFilePathLabel;
	private JTextField mviFilePathField;
	private JLabel linkFilePathLabel;
	private JTextField linkFilePathField;
	private JLabel searchQueryLogFileLabel;
	private JTextField searchQueryLogFileField;
	private JLabel fuzzyDateHelpFileLabel;
	private JTextField fuzzyDateHelpFileField;
	private JLabel exportLogFilenameLabel;
	private JTextField exportLogFilenameField;
	private JPanel autoUpdatingInfoPanel;
	private JLabel outdatedClientMessageLabel;
	/**
	 * Viewport for outdatedClientMessageField. Its preferred size, not the text area's, sets how
	 * much room the message takes in the auto-updating panel.
	 */
	private JScrollPane jScrollPane1;
	/**
	 * Multi-line message field. The only non-JTextField text component in the form, so its getter
	 * returns a JTextArea.
	 */
	private JTextArea outdatedClientMessageField;
	private JLabel clientUrlLabel;
	private JTextField clientUrlField;
	private JLabel jarFileUrlLabel;
	private JTextField jarFileUrlField;
	private JPanel userServerInfoPanel;
	/**
	 * When selected, userServerConnectStringField is enabled. Its own action listener is set up in
	 * initComponents rather than in the constructor.
	 */
	private JCheckBox runUserServerCheckBox;
	private JLabel userServerConnectStringLabel;
	private JTextField userServerConnectStringField;
	private JPanel ucbInfoPanel;
	/**
	 * Drives the enabled state of both UCB file fields, mipPropsFileField and
	 * ucbTableNamesFileField.
	 */
	private JCheckBox isUcbCheckBox;
	private JLabel mipPropsFileLabel;
	private JTextField mipPropsFileField;
	private JLabel ucbTableNamesFileLabel;
	private JTextField ucbTableNamesFileField;
	/**
	 * Unlike the other titled panels this one is created as a plain JPanel. For that reason verify
	 * cannot cast it to EditComponent, and it is not among the panels checked there.
	 */
	private JPanel medeInfoPanel;
	private JLabel medeCommitChangesMinutesLabel;
	private JTextField medeCommitChangesMinutesField;
	private JLabel medeHelpLinkLabel;
	private JTextField medeHelpLinkField;
	private JLabel medeFileMenuHelpLinkLabel;
	private JTextField medeFileMenuHelpLinkField;
	private JLabel medeEditMenuHelpLinkLabel;
	private JTextField medeEditMenuHelpLinkField;
	private JLabel medeWindowMenuHelpLinkLabel;
	private JTextField medeWindowMenuHelpLinkField;
	private JLabel medeHelpMenuHelpLinkLabel;
	private JTextField medeHelpMenuHelpLinkField;
	private JLabel medeSearchViewHelpLinkLabel;
	private JTextField medeSearchViewHelpLinkField;
	private JLabel medeEditorViewHelpLinkLabel;
	private JTextField medeEditorViewHelpLinkField;
	private JLabel medeThumbnailViewHelpLinkLabel;
	private JTextField medeThumbnailViewHelpLinkField;
	private JLabel medeTableViewHelpLinkLabel;
	private JTextField medeTableViewHelpLinkField;
	private JLabel medePreferencesViewHelpLinkLabel;
	private JTextField medePreferencesViewHelpLinkField;
	private JLabel medeEntityMediaMapHelpLinkLabel;
	private JTextField medeEntityMediaMapHelpLinkField;
	private JLabel medeSearchReplaceHelpLinkLabel;
	private JTextField medeSearchReplaceHelpLinkField;
	private JLabel medeInboxHelpLinkLabel;
	private JTextField medeInboxHelpLinkField;
	private JLabel medeFuzzyDateHelpLinkLabel;
	private JTextField medeFuzzyDateHelpLinkField;

	/**
	 * Creates new form CollectionServerConfigurationFilePropertiesEditComponent
	 */

	public CollectionServerConfigurationFilePropertiesEditComponent()
	{
		// Must run first. Every field is null until initComponents assigns it, and the listener
		// registrations below dereference them.
		initComponents();

		// Registers this instance on the seven enable checkboxes, so a user click on any of them
		// reaches actionPerformed. ActionEvents come from user clicks or doClick, not from
		// setSelected. Programmatic changes therefore need an explicit call to
		// setOptionalFieldsEnabledAppropriately.
		enableDatabaseConnectorCheckBox.addActionListener(this);
		enableJdbcDriverNameCheckBox.addActionListener(this);
		enableJdbcUrlPrefixCheckBox.addActionListener(this);
		enableUsernameCheckBox.addActionListener(this);
		enablePasswordCheckBox.addActionListener(this);
		enableDebugFilenameCheckBox.addActionListener(this);
		enableDebugModeCheckBox.addActionListener(this);

		// Brings enabled states into line with the freshly built components. With every checkbox
		// unselected by default, this disables the connector combo box, the JDBC fields, username,
		// password, debug filename and debug mode. It also disables the user server connect string
		// and both UCB file fields.
		setOptionalFieldsEnabledAppropriately();
	}

	/**
	 * Builds the whole form in two phases. Phase one creates every component and assigns it to its
	 * field. Phase two sets text, models, documents, verifiers and sizes, then adds each component
	 * to its panel with its own GridBagConstraints. Because all fields exist before any listener
	 * is attached, a callback fired during layout would find no null fields.
	 */
	private void initComponents()
	{
		// The titled panels are created as EditComponent, so verify can later cast them. Replacing
		// one with a plain JPanel here would make that cast fail at runtime.
		connectionInfoPanel = new EditComponent();
		serverNameLabel = new JLabel();
		serverNameField = new JTextField();
		serverShortNameLabel = new JLabel();
		serverShortNameField = new JTextField();
		portLabel = new JLabel();
		portField = new JTextField();
		timeoutMinutesField = new JTextField();
		timeoutMinutesLabel = new JLabel();
		userGroupUpdateMinutesLabel = new JLabel();
		userGroupUpdateMinutesField = new JTextField();
		allowSortMaxLabel = new JLabel();
		allowSortMaxField = new JTextField();
		debugSettingsPanel = new EditComponent();
		debugLevelComboBox = new JComboBox();
		debugLevelLabel = new JLabel();
		logFileNameField = new JTextField();
		logFileNameLabel = new JLabel();
		databaseInfoPanel = new EditComponent();
		databaseConnectStringLabel = new JLabel();
		databaseConnectStringField = new JTextField();
		msAccessModeCheckBox = new JCheckBox();
		lowerCaseModeCheckBox = new JCheckBox();
		useDistinctKeywordCheckBox = new JCheckBox();
		useDistinctInCountCheckBox = new JCheckBox();
		useSqlCountCheckBox = new JCheckBox();
		sqlLevelLabel = new JLabel();
		sqlLevelComboBox = new JComboBox();
		characterWildcardLabel = new JLabel();
		characterWildcardField = new JTextField();
		stringWildcardLabel = new JLabel();
		stringWildcardField = new JTextField();
		leftEscapeDelimiterLabel = new JLabel();
		leftEscapeDelimiterField = new JTextField();
		rightEscapeDelimiterLabel = new JLabel();
		rightEscapeDelimiterField = new JTextField();
		mediaInfoTableNameLabel = new JLabel();
		mediaInfoTableNameField = new JTextField();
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
		fileLocationsPanel = new EditComponent();
		presFilePathLabel = new JLabel();
		presFilePathField = new JTextField();
		mviFilePathLabel = new JLabel();
		mviFilePathField = new JTextField();
		linkFilePathLabel = new JLabel();
		linkFilePathField = new JTextField();
		searchQueryLogFileLabel = new JLabel();
		searchQueryLogFileField = new JTextField();
		fuzzyDateHelpFileLabel = new JLabel();
		fuzzyDateHelpFileField = new JTextField();
		exportLogFilenameLabel = new JLabel();
		exportLogFilenameField = new JTextField();
		autoUpdatingInfoPanel = new EditComponent();
		outdatedClientMessageLabel = new JLabel();
		jScrollPane1 = new JScrollPane();
		outdatedClientMessageField = new JTextArea();
		clientUrlLabel = new JLabel();
		clientUrlField = new JTextField();
		jarFileUrlLabel = new JLabel();
		jarFileUrlField = new JTextField();
		userServerInfoPanel = new EditComponent();
		runUserServerCheckBox = new JCheckBox();
		userServerConnectStringLabel = new JLabel();
		userServerConnectStringField = new JTextField();
		ucbInfoPanel = new EditComponent();
		isUcbCheckBox = new JCheckBox();
		mipPropsFileLabel = new JLabel();
		mipPropsFileField = new JTextField();
		ucbTableNamesFileLabel = new JLabel();
		ucbTableNamesFileField = new JTextField();
		// Built as a plain JPanel, unlike the other titled panels, so it supports layout only and
		// is skipped by verify.
		medeInfoPanel = new javax.swing.JPanel();
		medeCommitChangesMinutesLabel = new javax.swing.JLabel();
		medeCommitChangesMinutesField = new javax.swing.JTextField();
		medeHelpLinkLabel = new javax.swing.JLabel();
		medeHelpLinkField = new javax.swing.JTextField();
		medeFileMenuHelpLinkLabel = new javax.swing.JLabel();
		medeFileMenuHelpLinkField = new javax.swing.JTextField();
		medeEditMenuHelpLinkLabel = new javax.swing.JLabel();
		medeEditMenuHelpLinkField = new javax.swing.JTextField();
		medeWindowMenuHelpLinkLabel = new javax.swing.JLabel();
		medeWindowMenuHelpLinkField = new javax.swing.JTextField();
		medeHelpMenuHelpLinkLabel = new javax.swing.JLabel();
		medeHelpMenuHelpLinkField = new javax.swing.JTextField();
		medeSearchViewHelpLinkLabel = new javax.swing.JLabel();
		medeSearchViewHelpLinkField = new javax.swing.JTextField();
		medeEditorViewHelpLinkLabel = new javax.swing.JLabel();
		medeEditorViewHelpLinkField = new javax.swing.JTextField();
		medeThumbnailViewHelpLinkLabel = new javax.swing.JLabel();
		medeThumbnailViewHelpLinkField = new javax.swing.JTextField();
		medeTableViewHelpLinkLabel = new javax.swing.JLabel();
		medeTableViewHelpLinkField = new javax.swing.JTextField();
		medePreferencesViewHelpLinkLabel = new javax.swing.JLabel();
		medePreferencesViewHelpLinkField = new javax.swing.JTextField();
		medeEntityMediaMapHelpLinkLabel = new javax.swing.JLabel();
		medeEntityMediaMapHelpLinkField = new javax.swing.JTextField();
		medeSearchReplaceHelpLinkLabel = new javax.swing.JLabel();
		medeSearchReplaceHelpLinkField = new javax.swing.JTextField();
		medeInboxHelpLinkLabel = new javax.swing.JLabel();
		medeInboxHelpLinkField = new javax.swing.JTextField();
		medeFuzzyDateHelpLinkLabel = new javax.swing.JLabel();
		medeFuzzyDateHelpLinkField = new javax.swing.JTextField();

		// The outer grid has one column. The nine titled panels go into rows 0 to 8 in the order
		// they are added below, each with HORIZONTAL fill. That fill stretches every panel to the
		// width of the widest one.
		setLayout(new GridBagLayout());

		connectionInfoPanel.setLayout(new GridBagLayout());

		connectionInfoPanel.setBorder(new TitledBorder("Connection Information"));
		serverNameLabel.setText("Collection Manager Name:");
		// No gridx or gridy is set, so both stay RELATIVE. As the first component added, the label
		// lands in column 0 of row 0, and serverNameField, also RELATIVE, follows it in the same
		// row.
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
		connectionInfoPanel.add(serverNameLabel, gridBagConstraints1);

		// The preferred size fixes the starting width at 150 pixels. The
		// NonEmptyJTextComponentVerifier is attached as a Swing InputVerifier on the field.
		serverNameField.setPreferredSize(new Dimension(150, 22));
		serverNameField.setInputVerifier(new NonEmptyJTextComponentVerifier());
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		// A gridwidth of 3 makes the name field span columns 1 to 3. The short-name label and
		// field placed explicitly at columns 4 and 5 therefore sit to its right on row 0.
		gridBagConstraints2.gridwidth = 3;
		gridBagConstraints2.fill = GridBagConstraints.BOTH;
		gridBagConstraints2.insets = new java.awt.Insets(3, 3, 3, 3);
		connectionInfoPanel.add(serverNameField, gridBagConstraints2);

		serverShortNameLabel.setText("Short Name:");
		GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		// Explicit coordinates put the label at column 4, row 0, right of the three-column name
		// field. VERTICAL fill with EAST anchor keeps it at its text width, pushed against the
		// short-name field.
		gridBagConstraints3.gridx = 4;
		gridBagConstraints3.gridy = 0;
		gridBagConstraints3.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints3.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints3.anchor = GridBagConstraints.EAST;
		connectionInfoPanel.add(serverShortNameLabel, gridBagConstraints3);

		serverShortNameField.setPreferredSize(new Dimension(50, 22));
		serverShortNameField.setInputVerifier(new NonEmptyJTextComponentVerifier());
		GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
		gridBagConstraints4.gridx = 5;
		gridBagConstraints4.gridy = 0;
		gridBagConstraints4.fill = GridBagConstraints.BOTH;
		gridBagConstraints4.insets = new java.awt.Insets(3, 3, 3, 3);
		connectionInfoPanel.add(serverShortNameField, gridBagConstraints4);

		portLabel.setText("JVA Client Port:");
		GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
		gridBagConstraints5.gridx = 0;
		gridBagConstraints5.gridy = 1;
		gridBagConstraints5.fill = GridBagConstraints.BOTH;
		gridBagConstraints5.insets = new java.awt.Insets(3, 3, 3, 3);
		connectionInfoPanel.add(portLabel, gridBagConstraints5);

		// IntegerDocument controls what the field's document holds, while
		// IntegerJTextComponentVerifier is its InputVerifier. The timeout and user group update
		// fields below use the same pairing. The port field goes in column 1 of row 1.
		portField.setDocument(new IntegerDocument());
		portField.setPreferredSize(new Dimension(40, 22));
		portField.setInputVerifier(new IntegerJTextComponentVerifier());
		GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
		gridBagConstraints6.gridx = 1;
		gridBagConstraints6.gridy = 1;
		gridBagConstraints6.fill = GridBagConstraints.BOTH;
		gridBagConstraints6.insets = new java.awt.Insets(3, 3, 3, 3);
		connectionInfoPanel.add(portField, gridBagConstraints6);

		// Added before its label. Because both carry explicit gridx and gridy, add order does not
		// matter: the field still lands at column 1 and the label at column 0 of row 2.
		timeoutMinutesField.setDocument(new IntegerDocument());
		timeoutMinutesField.setPreferredSize(new Dimension(40, 22));
		timeoutMinutesField.setInputVerifier(new IntegerJTextComponentVerifier());
		GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
		gridBagConstraints7.gridx = 1;
		gridBagConstraints7.gridy = 2;
		gridBagConstraints7.fill = GridBagConstraints.BOTH;
		gridBagConstraints7.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints7.anchor = GridBagConstraints.WEST;
		connectionInfoPanel.add(timeoutMinutesField, gridBagConstraints7);

		timeoutMinutesLabel.setText("Timeout Minutes:");
		GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
		gridBagConstraints8.gridx = 0;
		gridBagConstraints8.gridy = 2;
		gridBagConstraints8.fill = GridBagConstraints.BOTH;
		gridBagConstraints8.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints8.anchor = GridBagConstraints.WEST;
		connectionInfoPanel.add(timeoutMinutesLabel, gridBagConstraints8);

		userGroupUpdateMinutesLabel.setText("User Server Update Interval (minutes):");
		GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
		gridBagConstraints9.gridx = 2;
		gridBagConstraints9.gridy = 2;
		// The label spans columns 2 to 4 of row 2, so its field at column 5 lines up under the
		// short-name field of row 0.
		gridBagConstraints9.gridwidth = 3;
		gridBagConstraints9.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints9.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints9.anchor = GridBagConstraints.EAST;
		connectionInfoPanel.add(userGroupUpdateMinutesLabel, gridBagConstraints9);

		userGroupUpdateMinutesField.setDocument(new IntegerDocument());
		userGroupUpdateMinutesField.setPreferredSize(new Dimension(40, 22));
		userGroupUpdateMinutesField.setInputVerifier(new IntegerJTextComponentVerifier());
		GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
		gridBagConstraints10.gridx = 5;
		gridBagConstraints10.gridy = 2;
		gridBagConstraints10.fill = GridBagConstraints.BOTH;
		gridBagConstraints10.insets = new java.awt.Insets(3, 3, 3, 3);
		connectionInfoPanel.add(userGroupUpdateMinutesField, gridBagConstraints10);

		allowSortMaxLabel.setText("Allow collection sort max:");
		GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
		gridBagConstraints11.gridx = 0;
		gridBagConstraints11.gridy = 3;
		gridBagConstraints11.fill = GridBagConstraints.BOTH;
		gridBagConstraints11.insets = new java.awt.Insets(3, 3, 3, 3);
		connectionInfoPanel.add(allowSortMaxLabel, gridBagConstraints11);

		// Uses IntegerDocument, and its text is converted by getAllowCollectionSortMax, which
		// falls back to "0" when parsing fails. Row 3 holds only this label and field.
		allowSortMaxField.setDocument(new IntegerDocument());
		GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
		gridBagConstraints12.gridx = 1;
		gridBagConstraints12.gridy = 3;
		gridBagConstraints12.fill = GridBagConstraints.BOTH;
		gridBagConstraints12.insets = new java.awt.Insets(3, 3, 3, 3);
		connectionInfoPanel.add(allowSortMaxField, gridBagConstraints12);

		// No gridx or gridy is given, so as the first child of the outer panel the connection
		// panel takes row 0. The later panels name their rows explicitly.
		GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
		gridBagConstraints13.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints13.insets = new java.awt.Insets(3, 3, 3, 3);
		add(connectionInfoPanel, gridBagConstraints13);

		debugSettingsPanel.setLayout(new GridBagLayout());

		debugSettingsPanel.setBorder(new TitledBorder("Debug Settings"));
		// The model is filled with four String items. The first, "Off", is selected by default
		// until other code sets a different selection.
		debugLevelComboBox.setModel(new DefaultComboBoxModel(new String[] {"Off", "Low", "Medium", "High"}));
		GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
		// The debug row reads from left to right: log file label in column 0, log file field in
		// column 1, debug level label in column 2, and combo box in column 3. The combo box is
		// added first, but explicit coordinates fix the order.
		gridBagConstraints14.gridx = 3;
		gridBagConstraints14.gridy = 0;
		gridBagConstraints14.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints14.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints14.anchor = GridBagConstraints.EAST;
		debugSettingsPanel.add(debugLevelComboBox, gridBagConstraints14);

		debugLevelLabel.setText("Debug Level:");
		GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
		gridBagConstraints15.gridx = 2;
		gridBagConstraints15.gridy = 0;
		gridBagConstraints15.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints15.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints15.anchor = GridBagConstraints.EAST;
		debugSettingsPanel.add(debugLevelLabel, gridBagConstraints15);

		// With VERTICAL fill the log file field keeps its 170-pixel preferred width rather than
		// stretching to its column.
		logFileNameField.setPreferredSize(new Dimension(170, 22));
		GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
		gridBagConstraints16.gridx = 1;
		gridBagConstraints16.gridy = 0;
		gridBagConstraints16.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints16.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints16.anchor = GridBagConstraints.WEST;
		debugSettingsPanel.add(logFileNameField, gridBagConstraints16);

		logFileNameLabel.setText("Log file name:");
		GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
		gridBagConstraints17.gridx = 0;
		gridBagConstraints17.gridy = 0;
		gridBagConstraints17.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints17.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints17.anchor = GridBagConstraints.WEST;
		debugSettingsPanel.add(logFileNameLabel, gridBagConstraints17);

		// Places the debug panel in row 1 of the outer grid, under the connection panel.
		GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
		gridBagConstraints18.gridx = 0;
		gridBagConstraints18.gridy = 1;
		gridBagConstraints18.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints18.insets = new java.awt.Insets(3, 3, 3, 3);
		add(debugSettingsPanel, gridBagConstraints18);

		databaseInfoPanel.setLayout(new GridBagLayout());

		databaseInfoPanel.setBorder(new TitledBorder("Database Connection Settings"));
		databaseConnectStringLabel.setText("Database Connect String:");
		GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
		gridBagConstraints19.fill = GridBagConstraints.BOTH;
		gridBagConstraints19.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints19.anchor = GridBagConstraints.WEST;
		databaseInfoPanel.add(databaseConnectStringLabel, gridBagConstraints19);

		databaseConnectStringField.setPreferredSize(new Dimension(150, 22));
		// Uses the same non-empty InputVerifier as the server name fields. The field spans columns
		// 1 to 3 of row 0 through gridwidth 3.
		databaseConnectStringField.setInputVerifier(new NonEmptyJTextComponentVerifier());
		GridBagConstraints gridBagConstraints20 = new GridBagConstraints();
		gridBagConstraints20.gridwidth = 3;
		gridBagConstraints20.fill = GridBagConstraints.BOTH;
		gridBagConstraints20.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints20.anchor = GridBagConstraints.WEST;
		databaseInfoPanel.add(databaseConnectStringField, gridBagConstraints20);

		// The mode checkboxes form a two-per-row grid. Each left checkbox sits in column 0, and
		// each right one starts at column 1 and spans three columns so long captions fit.
		msAccessModeCheckBox.setText("MS Access Mode");
		GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
		gridBagConstraints21.gridx = 0;
		gridBagConstraints21.gridy = 1;
		gridBagConstraints21.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints21.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints21.anchor = GridBagConstraints.WEST;
		databaseInfoPanel.add(msAccessModeCheckBox, gridBagConstraints21);

		lowerCaseModeCheckBox.setText("Lower Case Mode");
		GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
		gridBagConstraints22.gridx = 1;
		gridBagConstraints22.gridy = 1;
		gridBagConstraints22.gridwidth = 3;
		gridBagConstraints22.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints22.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints22.anchor = GridBagConstraints.WEST;
		databaseInfoPanel.add(lowerCaseModeCheckBox, gridBagConstraints22);

		useDistinctKeywordCheckBox.setText("Use DISTINCT keyword");
		GridBagConstraints gridBagConstraints23 = new GridBagConstraints();
		gridBagConstraints23.gridx = 0;
		gridBagConstraints23.gridy = 2;
		gridBagConstraints23.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints23.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints23.anchor = GridBagConstraints.WEST;
		databaseInfoPanel.add(useDistinctKeywordCheckBox, gridBagConstraints23);

		useDistinctInCountCheckBox.setText("Use DISTINCT in SQL COUNT");
		GridBagConstraints gridBagConstraints24 = new GridBagConstraints();
		gridBagConstraints24.gridx = 1;
		gridBagConstraints24.gridy = 2;
		gridBagConstraints24.gridwidth = 3;
		gridBagConstraints24.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints24.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints24.anchor = GridBagConstraints.WEST;
		databaseInfoPanel.add(useDistinctInCountCheckBox, gridBagConstraints24);

		// Spans all four columns of row 3 because its caption is longer than any single column.
		useSqlCountCheckBox.setText("Use SQL COUNT to check speed-search threshold");
		GridBagConstraints gridBagConstraints25 = new GridBagConstraints();
		gridBagConstraints25.gridx = 0;
		gridBagConstraints25.gridy = 3;
		gridBagConstraints25.gridwidth = 4;
		gridBagConstraints25.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints25.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints25.anchor = GridBagConstraints.WEST;
		databaseInfoPanel.add(useSqlCountCheckBox, gridBagConstraints25);

		sqlLevelLabel.setText("Query Mode:");
		GridBagConstraints gridBagConstraints26 = new GridBagConstraints();
		gridBagConstraints26.gridx = 0;
		gridBagConstraints26.gridy = 4;
		gridBagConstraints26.fill = GridBagConstraints.BOTH;
		gridBagConstraints26.insets = new java.awt.Insets(3, 3, 3, 3);
		databaseInfoPanel.add(sqlLevelLabel, gridBagConstraints26);

		// Two-item String model. The first item is selected until other code changes it through
		// getSqlLevelComboBox.
		sqlLevelComboBox.setModel(new DefaultComboBoxModel(new String[] {"Entry Level SQL 92", "Intermediate Level SQL 92"}));
		GridBagConstraints gridBagConstraints27 = new GridBagConstraints();
		gridBagConstraints27.gridx = 1;
		gridBagConstraints27.gridy = 4;
		gridBagConstraints27.gridwidth = 3;
		gridBagConstraints27.fill = GridBagConstraints.BOTH;
		gridBagConstraints27.insets = new java.awt.Insets(3, 3, 3, 3);
		databaseInfoPanel.add(sqlLevelComboBox, gridBagConstraints27);

		characterWildcardLabel.setText("Character Wildcard:");
		GridBagConstraints gridBagConstraints28 = new GridBagConstraints();
		gridBagConstraints28.gridx = 0;
		gridBagConstraints28.gridy = 5;
		gridBagConstraints28.fill = GridBagConstraints.BOTH;
		gridBagConstraints28.insets = new java.awt.Insets(3, 3, 3, 3);
		databaseInfoPanel.add(characterWildcardLabel, gridBagConstraints28);

		// The wildcard fields are 50 pixels wide and use VERTICAL fill, so they stay narrow and
		// anchored west in column 1 instead of filling it.
		characterWildcardField.setPreferredSize(new Dimension(50, 22));
		GridBagConstraints gridBagConstraints29 = new GridBagConstraints();
		gridBagConstraints29.gridx = 1;
		gridBagConstraints29.gridy = 5;
		gridBagConstraints29.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints29.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints29.anchor = GridBagConstraints.WEST;
		databaseInfoPanel.add(characterWildcardField, gridBagConstraints29);

		stringWildcardLabel.setText("String Wildcard:");
		GridBagConstraints gridBagConstraints30 = new GridBagConstraints();
		gridBagConstraints30.gridx = 0;
		gridBagConstraints30.gridy = 6;
		gridBagConstraints30.fill = GridBagConstraints.BOTH;
		gridBagConstraints30.insets = new java.awt.Insets(3, 3, 3, 3);
		databaseInfoPanel.add(stringWildcardLabel, gridBagConstraints30);

		stringWildcardField.setPreferredSize(new Dimension(50, 22));
		GridBagConstraints gridBagConstraints31 = new GridBagConstraints();
		gridBagConstraints31.gridx = 1;
		gridBagConstraints31.gridy = 6;
		gridBagConstraints31.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints31.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints31.anchor = GridBagConstraints.WEST;
		databaseInfoPanel.add(stringWildcardField, gridBagConstraints31);

		// The escape delimiter label and field sit in columns 2 and 3 of rows 5 and 6, beside the
		// wildcard pairs. Each row therefore holds two label/field pairs.
		leftEscapeDelimiterLabel.setText("Left Escape Delimiter:");
		GridBagConstraints gridBagConstraints32 = new GridBagConstraints();
		gridBagConstraints32.gridx = 2;
		gridBagConstraints32.gridy = 5;
		gridBagConstraints32.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints32.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints32.anchor = GridBagConstraints.EAST;
		databaseInfoPanel.add(leftEscapeDelimiterLabel, gridBagConstraints32);

		leftEscapeDelimiterField.setPreferredSize(new Dimension(50, 22));
		GridBagConstraints gridBagConstraints33 = new GridBagConstraints();
		gridBagConstraints33.gridx = 3;
		gridBagConstraints33.gridy = 5;
		gridBagConstraints33.fill = GridBagConstraints.BOTH;
		gridBagConstraints33.insets = new java.awt.Insets(3, 3, 3, 3);
		databaseInfoPanel.add(leftEscapeDelimiterField, gridBagConstraints33);

		rightEscapeDelimiterLabel.setText("Right Escape Delimiter:");
		GridBagConstraints gridBagConstraints34 = new GridBagConstraints();
		gridBagConstraints34.gridx = 2;
		gridBagConstraints34.gridy = 6;
		gridBagConstraints34.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints34.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints34.anchor = GridBagConstraints.EAST;
		databaseInfoPanel.add(rightEscapeDelimiterLabel, gridBagConstraints34);

		rightEscapeDelimiterField.setPreferredSize(new Dimension(50, 22));
		GridBagConstraints gridBagConstraints35 = new GridBagConstraints();
		gridBagConstraints35.gridx = 3;
		gridBagConstraints35.gridy = 6;
		gridBagConstraints35.fill = GridBagConstraints.BOTH;
		gridBagConstraints35.insets = new java.awt.Insets(3, 3, 3, 3);
		databaseInfoPanel.add(rightEscapeDelimiterField, gridBagConstraints35);

		mediaInfoTableNameLabel.setText("Media Info Table Name:");
		GridBagConstraints gridBagConstraints36 = new GridBagConstraints();
		gridBagConstraints36.gridx = 0;
		gridBagConstraints36.gridy = 7;
		gridBagConstraints36.fill = GridBagConstraints.BOTH;
		gridBagConstraints36.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints36.anchor = GridBagConstraints.WEST;
		databaseInfoPanel.add(mediaInfoTableNameLabel, gridBagConstraints36);

		// No preferred size is set for the media info table name field. Its width comes from
		// spanning columns 1 to 3 of row 7 with BOTH fill.
		GridBagConstraints gridBagConstraints37 = new GridBagConstraints();
		gridBagConstraints37.gridx = 1;
		gridBagConstraints37.gridy = 7;
		gridBagConstraints37.gridwidth = 3;
		gridBagConstraints37.fill = GridBagConstraints.BOTH;
		gridBagConstraints37.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints37.anchor = GridBagConstraints.WEST;
		databaseInfoPanel.add(mediaInfoTableNameField, gridBagConstraints37);

		// Places the database panel in row 2 of the outer grid.
		GridBagConstraints gridBagConstraints38 = new GridBagConstraints();
		gridBagConstraints38.gridx = 0;
		gridBagConstraints38.gridy = 2;
		gridBagConstraints38.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints38.insets = new java.awt.Insets(3, 3, 3, 3);
		add(databaseInfoPanel, gridBagConstraints38);

		optionalValuesPanel.setLayout(new GridBagLayout());

		optionalValuesPanel.setBorder(new TitledBorder("Optional Database Configuration"));
		// The 8-pixel top and bottom insets give this instruction line more vertical space than
		// the 3-pixel insets used elsewhere. It spans all four columns of row 0.
		optionalValuesLabel.setText("Check boxes on the right to enable overriding of default values.");
		GridBagConstraints gridBagConstraints39 = new GridBagConstraints();
		gridBagConstraints39.gridx = 0;
		gridBagConstraints39.gridy = 0;
		gridBagConstraints39.gridwidth = 4;
		gridBagConstraints39.insets = new java.awt.Insets(8, 3, 8, 3);
		gridBagConstraints39.anchor = GridBagConstraints.WEST;
		optionalValuesPanel.add(optionalValuesLabel, gridBagConstraints39);

		databaseConnectorLabel.setText("Database Connector:");
		GridBagConstraints gridBagConstraints40 = new GridBagConstraints();
		gridBagConstraints40.gridx = 0;
		gridBagConstraints40.gridy = 1;
		gridBagConstraints40.fill = GridBagConstraints.BOTH;
		gridBagConstraints40.insets = new java.awt.Insets(3, 3, 3, 3);
		optionalValuesPanel.add(databaseConnectorLabel, gridBagConstraints40);

		// Three String items, with "JDBC" first, so it is the selected value until something else
		// is chosen. The combo box also gets a NonEmptyJComboBoxVerifier and a fixed 200 by 27
		// preferred size.
		databaseConnectorComboBox.setModel(new DefaultComboBoxModel(new String[] {"JDBC", "RDO", "ADO"}));
		databaseConnectorComboBox.setInputVerifier(new NonEmptyJComboBoxVerifier());
		databaseConnectorComboBox.setPreferredSize(new Dimension(200, 27));
		// Every selection change reaches setOptionalFieldsEnabledAppropriately, so the JDBC fields
		// follow the chosen connector. A single change can raise item events for both the old and
		// new item, which is harmless because the method only sets states. setSelectedItem from
		// code also fires these events, so no manual resync is needed after changing the
		// selection.
		databaseConnectorComboBox.addItemListener(new ItemListener()
			{
				public void itemStateChanged(ItemEvent evt)
				{
					databaseConnectorComboBoxItemStateChanged(evt);
				}
			});

		GridBagConstraints gridBagConstraints41 = new GridBagConstraints();
		gridBagConstraints41.gridx = 1;
		gridBagConstraints41.gridy = 1;
		gridBagConstraints41.fill = GridBagConstraints.BOTH;
		gridBagConstraints41.insets = new java.awt.Insets(3, 3, 3, 3);
		optionalValuesPanel.add(databaseConnectorComboBox, gridBagConstraints41);

		// The enable checkbox goes in column 3 of the same row as the value it controls. Column 2
		// is taken by the vertical separator added later.
		GridBagConstraints gridBagConstraints42 = new GridBagConstraints();
		gridBagConstraints42.gridx = 3;
		gridBagConstraints42.gridy = 1;
		gridBagConstraints42.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints42.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints42.anchor = GridBagConstraints.WEST;
		optionalValuesPanel.add(enableDatabaseConnectorCheckBox, gridBagConstraints42);

		jdbcDriverNameLabel.setText("JDBC Driver Name:");
		GridBagConstraints gridBagConstraints43 = new GridBagConstraints();
		gridBagConstraints43.gridx = 0;
		gridBagConstraints43.gridy = 2;
		gridBagConstraints43.fill = GridBagConstraints.BOTH;
		gridBagConstraints43.insets = new java.awt.Insets(3, 3, 3, 3);
		optionalValuesPanel.add(jdbcDriverNameLabel, gridBagConstraints43);

		// Enabled only when its enable checkbox is selected and the connector combo box shows
		// "JDBC". Otherwise it stays disabled whatever text it holds.
		jdbcDriverNameField.setInputVerifier(new NonEmptyJTextComponentVerifier());
		GridBagConstraints gridBagConstraints44 = new GridBagConstraints();
		gridBagConstraints44.gridx = 1;
		gridBagConstraints44.gridy = 2;
		gridBagConstraints44.fill = GridBagConstraints.BOTH;
		gridBagConstraints44.insets = new java.awt.Insets(3, 3, 3, 3);
		optionalValuesPanel.add(jdbcDriverNameField, gridBagConstraints44);

		GridBagConstraints gridBagConstraints45 = new GridBagConstraints();
		gridBagConstraints45.gridx = 3;
		gridBagConstraints45.gridy = 2;
		gridBagConstraints45.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints45.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints45.anchor = GridBagConstraints.WEST;
		optionalValuesPanel.add(enableJdbcDriverNameCheckBox, gridBagConstraints45);

		jdbcUrlPrefixLabel.setText("JDBC URL Prefix:");
		GridBagConstraints gridBagConstraints46 = new GridBagConstraints();
		gridBagConstraints46.gridx = 0;
		gridBagConstraints46.gridy = 3;
		gridBagConstraints46.fill = GridBagConstraints.BOTH;
		gridBagConstraints46.insets = new java.awt.Insets(3, 3, 3, 3);
		optionalValuesPanel.add(jdbcUrlPrefixLabel, gridBagConstraints46);

		// Same gating as the driver name field: enabled only when its checkbox is selected and the
		// connector is "JDBC".
		jdbcUrlPrefixField.setInputVerifier(new NonEmptyJTextComponentVerifier());
		GridBagConstraints gridBagConstraints47 = new GridBagConstraints();
		gridBagConstraints47.gridx = 1;
		gridBagConstraints47.gridy = 3;
		gridBagConstraints47.fill = GridBagConstraints.BOTH;
		gridBagConstraints47.insets = new java.awt.Insets(3, 3, 3, 3);
		optionalValuesPanel.add(jdbcUrlPrefixField, gridBagConstraints47);

		GridBagConstraints gridBagConstraints48 = new GridBagConstraints();
		gridBagConstraints48.gridx = 3;
		gridBagConstraints48.gridy = 3;
		gridBagConstraints48.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints48.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints48.anchor = GridBagConstraints.WEST;
		optionalValuesPanel.add(enableJdbcUrlPrefixCheckBox, gridBagConstraints48);

		usernameLabel.setText("Username:");
		GridBagConstraints gridBagConstraints49 = new GridBagConstraints();
		gridBagConstraints49.gridx = 0;
		gridBagConstraints49.gridy = 4;
		gridBagConstraints49.fill = GridBagConstraints.BOTH;
		gridBagConstraints49.insets = new java.awt.Insets(3, 3, 3, 3);
		optionalValuesPanel.add(usernameLabel, gridBagConstraints49);

		// The username, password and debug filename fields depend only on their own enable
		// checkboxes, not on the connector choice. Each uses the non-empty InputVerifier.
		usernameField.setInputVerifier(new NonEmptyJTextComponentVerifier());
		GridBagConstraints gridBagConstraints50 = new GridBagConstraints();
		gridBagConstraints50.gridx = 1;
		gridBagConstraints50.gridy = 4;
		gridBagConstraints50.fill = GridBagConstraints.BOTH;
		gridBagConstraints50.insets = new java.awt.Insets(3, 3, 3, 3);
		optionalValuesPanel.add(usernameField, gridBagConstraints50);

		GridBagConstraints gridBagConstraints51 = new GridBagConstraints();
		gridBagConstraints51.gridx = 3;
		gridBagConstraints51.gridy = 4;
		gridBagConstraints51.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints51.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints51.anchor = GridBagConstraints.WEST;
		optionalValuesPanel.add(enableUsernameCheckBox, gridBagConstraints51);

		passwordLabel.setText("Password:");
		GridBagConstraints gridBagConstraints52 = new GridBagConstraints();
		gridBagConstraints52.gridx = 0;
		gridBagConstraints52.gridy = 5;
		gridBagConstraints52.fill = GridBagConstraints.BOTH;
		gridBagConstraints52.insets = new java.awt.Insets(3, 3, 3, 3);
		optionalValuesPanel.add(passwordLabel, gridBagConstraints52);

		passwordField.setInputVerifier(new NonEmptyJTextComponentVerifier());
		GridBagConstraints gridBagConstraints53 = new GridBagConstraints();
		gridBagConstraints53.gridx = 1;
		gridBagConstraints53.gridy = 5;
		gridBagConstraints53.fill = GridBagConstraints.BOTH;
		gridBagConstraints53.insets = new java.awt.Insets(3, 3, 3, 3);
		optionalValuesPanel.add(passwordField, gridBagConstraints53);

		GridBagConstraints gridBagConstraints54 = new GridBagConstraints();
		gridBagConstraints54.gridx = 3;
		gridBagConstraints54.gridy = 5;
		gridBagConstraints54.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints54.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints54.anchor = GridBagConstraints.WEST;
		optionalValuesPanel.add(enablePasswordCheckBox, gridBagConstraints54);

		debugFilenameLabel.setText("Debug Filename:");
		GridBagConstraints gridBagConstraints55 = new GridBagConstraints();
		gridBagConstraints55.gridx = 0;
		gridBagConstraints55.gridy = 6;
		gridBagConstraints55.fill = GridBagConstraints.BOTH;
		gridBagConstraints55.insets = new java.awt.Insets(3, 3, 3, 3);
		optionalValuesPanel.add(debugFilenameLabel, gridBagConstraints55);

		// The debug filename field in row 6 is enabled solely by enableDebugFilenameCheckBox.
		debugFilenameField.setInputVerifier(new NonEmptyJTextComponentVerifier());
		GridBagConstraints gridBagConstraints56 = new GridBagConstraints();
		gridBagConstraints56.gridx = 1;
		gridBagConstraints56.gridy = 6;
		gridBagConstraints56.fill = GridBagConstraints.BOTH;
		gridBagConstraints56.insets = new java.awt.Insets(3, 3, 3, 3);
		optionalValuesPanel.add(debugFilenameField, gridBagConstraints56);

		GridBagConstraints gridBagConstraints57 = new GridBagConstraints();
		gridBagConstraints57.gridx = 3;
		gridBagConstraints57.gridy = 6;
		gridBagConstraints57.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints57.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints57.anchor = GridBagConstraints.WEST;
		optionalValuesPanel.add(enableDebugFilenameCheckBox, gridBagConstraints57);

		// The value checkbox sits in column 0 with BOTH fill, taking the place a label and field
		// pair would use in the rows above. Column 1 of row 7 is left empty.
		debugModeCheckBox.setText("Debug Mode On");
		GridBagConstraints gridBagConstraints58 = new GridBagConstraints();
		gridBagConstraints58.gridx = 0;
		gridBagConstraints58.gridy = 7;
		gridBagConstraints58.fill = GridBagConstraints.BOTH;
		gridBagConstraints58.insets = new java.awt.Insets(3, 3, 3, 3);
		optionalValuesPanel.add(debugModeCheckBox, gridBagConstraints58);

		GridBagConstraints gridBagConstraints59 = new GridBagConstraints();
		gridBagConstraints59.gridx = 3;
		gridBagConstraints59.gridy = 7;
		gridBagConstraints59.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints59.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints59.anchor = GridBagConstraints.WEST;
		optionalValuesPanel.add(enableDebugModeCheckBox, gridBagConstraints59);

		// Placed in column 2 of row 1 with gridheight 7, so it runs down beside every override row
		// from the connector to debug mode.
		enableSeparator.setOrientation(SwingConstants.VERTICAL);
		GridBagConstraints gridBagConstraints60 = new GridBagConstraints();
		gridBagConstraints60.gridx = 2;
		gridBagConstraints60.gridy = 1;
		gridBagConstraints60.gridheight = 7;
		gridBagConstraints60.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints60.insets = new java.awt.Insets(3, 3, 3, 3);
		optionalValuesPanel.add(enableSeparator, gridBagConstraints60);

		// Goes in row 8, spanning columns 1 to 3, and is anchored east, so it lines up under the
		// enable checkboxes.
		editDefaultPropertiesButton.setText("Edit InsightBackend.dat");
		GridBagConstraints gridBagConstraints61 = new GridBagConstraints();
		gridBagConstraints61.gridx = 1;
		gridBagConstraints61.gridy = 8;
		gridBagConstraints61.gridwidth = 3;
		gridBagConstraints61.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints61.anchor = GridBagConstraints.EAST;
		optionalValuesPanel.add(editDefaultPropertiesButton, gridBagConstraints61);

		// Places the optional override panel in row 3 of the outer grid.
		GridBagConstraints gridBagConstraints62 = new GridBagConstraints();
		gridBagConstraints62.gridx = 0;
		gridBagConstraints62.gridy = 3;
		gridBagConstraints62.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints62.insets = new java.awt.Insets(3, 3, 3, 3);
		add(optionalValuesPanel, gridBagConstraints62);

		fileLocationsPanel.setLayout(new GridBagLayout());

		// The file locations panel has six label/field rows in two columns.
		fileLocationsPanel.setBorder(new TitledBorder("File Locations"));
		presFilePathLabel.setText("Presentation File Path:");
		// A fixed 150-pixel label and a 260-pixel field in row 0 set the column widths for the
		// whole panel. GridBag sizes a column to its widest preferred member. The later labels and
		// fields have no preferred sizes and fill those widths through BOTH fill.
		presFilePathLabel.setPreferredSize(new Dimension(150, 18));
		GridBagConstraints gridBagConstraints63 = new GridBagConstraints();
		gridBagConstraints63.fill = GridBagConstraints.BOTH;
		gridBagConstraints63.insets = new java.awt.Insets(3, 3, 3, 3);
		fileLocationsPanel.add(presFilePathLabel, gridBagConstraints63);

		presFilePathField.setPreferredSize(new Dimension(260, 22));
		GridBagConstraints gridBagConstraints64 = new GridBagConstraints();
		gridBagConstraints64.fill = GridBagConstraints.BOTH;
		gridBagConstraints64.insets = new java.awt.Insets(3, 3, 3, 3);
		fileLocationsPanel.add(presFilePathField, gridBagConstraints64);

		mviFilePathLabel.setText("Multi-view Image File Path:");
		GridBagConstraints gridBagConstraints65 = new GridBagConstraints();
		gridBagConstraints65.gridx = 0;
		gridBagConstraints65.gridy = 1;
		gridBagConstraints65.fill = GridBagConstraints.BOTH;
		gridBagConstraints65.insets = new java.awt.Insets(3, 3, 3, 3);
		fileLocationsPanel.add(mviFilePathLabel, gridBagConstraints65);

		// Like the other path fields below it, this field relies on the 260-pixel width set by
		// presFilePathField in row 0 of the same column.
		GridBagConstraints gridBagConstraints66 = new GridBagConstraints();
		gridBagConstraints66.gridx = 1;
		gridBagConstraints66.gridy = 1;
		gridBagConstraints66.fill = GridBagConstraints.BOTH;
		gridBagConstraints66.insets = new java.awt.Insets(3, 3, 3, 3);
		fileLocationsPanel.add(mviFilePathField, gridBagConstraints66);

		linkFilePathLabel.setText("Link File Path:");
		GridBagConstraints gridBagConstraints67 = new GridBagConstraints();
		gridBagConstraints67.gridx = 0;
		gridBagConstraints67.gridy = 2;
		gridBagConstraints67.fill = GridBagConstraints.BOTH;
		gridBagConstraints67.insets = new java.awt.Insets(3, 3, 3, 3);
		fileLocationsPanel.add(linkFilePathLabel, gridBagConstraints67);

		GridBagConstraints gridBagConstraints68 = new GridBagConstraints();
		gridBagConstraints68.gridx = 1;
		gridBagConstraints68.gridy = 2;
		gridBagConstraints68.fill = GridBagConstraints.BOTH;
		gridBagConstraints68.insets = new java.awt.Insets(3, 3, 3, 3);
		fileLocationsPanel.add(linkFilePathField, gridBagConstraints68);

		searchQueryLogFileLabel.setText("Search Query Log File Path:");
		GridBagConstraints gridBagConstraints69 = new GridBagConstraints();
		gridBagConstraints69.gridx = 0;
		gridBagConstraints69.gridy = 3;
		gridBagConstraints69.fill = GridBagConstraints.BOTH;
		gridBagConstraints69.insets = new java.awt.Insets(3, 3, 3, 3);
		fileLocationsPanel.add(searchQueryLogFileLabel, gridBagConstraints69);

		GridBagConstraints gridBagConstraints70 = new GridBagConstraints();
		gridBagConstraints70.gridx = 1;
		gridBagConstraints70.gridy = 3;
		gridBagConstraints70.fill = GridBagConstraints.BOTH;
		gridBagConstraints70.insets = new java.awt.Insets(3, 3, 3, 3);
		fileLocationsPanel.add(searchQueryLogFileField, gridBagConstraints70);

		// The fuzzy date help pair takes row 4, and the export log pair is at row 5, so both stay
		// in order below the search query log row.
		fuzzyDateHelpFileLabel.setText("Fuzzy Date Help File Path:");
		GridBagConstraints gridBagConstraints70b = new GridBagConstraints();
		gridBagConstraints70b.gridx = 0;
		gridBagConstraints70b.gridy = 4;
		gridBagConstraints70b.fill = GridBagConstraints.BOTH;
		gridBagConstraints70b.insets = new java.awt.Insets(3, 3, 3, 3);
		fileLocationsPanel.add(fuzzyDateHelpFileLabel, gridBagConstraints70b);

		GridBagConstraints gridBagConstraints70c = new GridBagConstraints();
		gridBagConstraints70c.gridx = 1;
		gridBagConstraints70c.gridy = 4;
		gridBagConstraints70c.fill = GridBagConstraints.BOTH;
		gridBagConstraints70c.insets = new java.awt.Insets(3, 3, 3, 3);
		fileLocationsPanel.add(fuzzyDateHelpFileField, gridBagConstraints70c);

		exportLogFilenameLabel.setText("Export Log File Name:");
		GridBagConstraints gridBagConstraints71 = new GridBagConstraints();
		gridBagConstraints71.gridx = 0;
		gridBagConstraints71.gridy = 5;
		gridBagConstraints71.fill = GridBagConstraints.BOTH;
		gridBagConstraints71.insets = new java.awt.Insets(3, 3, 3, 3);
		fileLocationsPanel.add(exportLogFilenameLabel, gridBagConstraints71);

		GridBagConstraints gridBagConstraints72 = new GridBagConstraints();
		gridBagConstraints72.gridx = 1;
		gridBagConstraints72.gridy = 5;
		gridBagConstraints72.fill = GridBagConstraints.BOTH;
		gridBagConstraints72.insets = new java.awt.Insets(3, 3, 3, 3);
		fileLocationsPanel.add(exportLogFilenameField, gridBagConstraints72);

		// Places the file locations panel in row 4 of the outer grid.
		GridBagConstraints gridBagConstraints73 = new GridBagConstraints();
		gridBagConstraints73.gridx = 0;
		gridBagConstraints73.gridy = 4;
		gridBagConstraints73.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints73.insets = new java.awt.Insets(3, 3, 3, 3);
		add(fileLocationsPanel, gridBagConstraints73);

		autoUpdatingInfoPanel.setLayout(new GridBagLayout());

		autoUpdatingInfoPanel.setBorder(new TitledBorder("Auto-Updating Configuration"));
		// The NORTH anchor keeps the label level with the top of the taller scroll pane beside it.
		// The 150-pixel width matches the label column width used in the file locations and UCB
		// panels.
		outdatedClientMessageLabel.setText("Outdated Client Message:");
		outdatedClientMessageLabel.setPreferredSize(new Dimension(150, 18));
		GridBagConstraints gridBagConstraints74 = new GridBagConstraints();
		gridBagConstraints74.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints74.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints74.anchor = GridBagConstraints.NORTH;
		autoUpdatingInfoPanel.add(outdatedClientMessageLabel, gridBagConstraints74);

		// The scroll pane's preferred size, 260 by 72, decides the visible area for the message.
		// It matches the 260-pixel field width used in the other panels.
		jScrollPane1.setPreferredSize(new Dimension(260, 72));
		jScrollPane1.setAutoscrolls(true);
		outdatedClientMessageField.setWrapStyleWord(true);
		outdatedClientMessageField.setLineWrap(true);
		// Word wrapping makes the text area follow the viewport's width. The fixed 1000-pixel
		// preferred height sets how far the viewport can scroll, whatever the amount of text.
		outdatedClientMessageField.setPreferredSize(new Dimension(1000, 1000));
		jScrollPane1.setViewportView(outdatedClientMessageField);

		GridBagConstraints gridBagConstraints75 = new GridBagConstraints();
		gridBagConstraints75.fill = GridBagConstraints.BOTH;
		gridBagConstraints75.insets = new java.awt.Insets(3, 3, 3, 3);
		autoUpdatingInfoPanel.add(jScrollPane1, gridBagConstraints75);

		clientUrlLabel.setText("Client URL:");
		GridBagConstraints gridBagConstraints76 = new GridBagConstraints();
		gridBagConstraints76.gridx = 0;
		gridBagConstraints76.gridy = 1;
		gridBagConstraints76.fill = GridBagConstraints.BOTH;
		gridBagConstraints76.insets = new java.awt.Insets(3, 3, 3, 3);
		autoUpdatingInfoPanel.add(clientUrlLabel, gridBagConstraints76);

		// The client URL and JAR file URL fields carry no preferred size. Their width comes from
		// the scroll pane above them in column 1.
		GridBagConstraints gridBagConstraints77 = new GridBagConstraints();
		gridBagConstraints77.gridx = 1;
		gridBagConstraints77.gridy = 1;
		gridBagConstraints77.fill = GridBagConstraints.BOTH;
		gridBagConstraints77.insets = new java.awt.Insets(3, 3, 3, 3);
		autoUpdatingInfoPanel.add(clientUrlField, gridBagConstraints77);

		jarFileUrlLabel.setText("JAR File URL:");
		GridBagConstraints gridBagConstraints78 = new GridBagConstraints();
		gridBagConstraints78.gridx = 0;
		gridBagConstraints78.gridy = 2;
		gridBagConstraints78.fill = GridBagConstraints.BOTH;
		gridBagConstraints78.insets = new java.awt.Insets(3, 3, 3, 3);
		autoUpdatingInfoPanel.add(jarFileUrlLabel, gridBagConstraints78);

		GridBagConstraints gridBagConstraints79 = new GridBagConstraints();
		gridBagConstraints79.gridx = 1;
		gridBagConstraints79.gridy = 2;
		gridBagConstraints79.fill = GridBagConstraints.BOTH;
		gridBagConstraints79.insets = new java.awt.Insets(3, 3, 3, 3);
		autoUpdatingInfoPanel.add(jarFileUrlField, gridBagConstraints79);

		// Places the auto-updating panel in row 5 of the outer grid.
		GridBagConstraints gridBagConstraints80 = new GridBagConstraints();
		gridBagConstraints80.gridx = 0;
		gridBagConstraints80.gridy = 5;
		gridBagConstraints80.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints80.insets = new java.awt.Insets(3, 3, 3, 3);
		add(autoUpdatingInfoPanel, gridBagConstraints80);

		userServerInfoPanel.setLayout(new GridBagLayout());

		userServerInfoPanel.setBorder(new TitledBorder("User Server Configuration"));
		runUserServerCheckBox.setText("Run User Server");
		// Routed through its own named handler. Because of this, clicks resync enabled states even
		// though this checkbox is not among the seven registered in the constructor.
		runUserServerCheckBox.addActionListener(new ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent evt)
				{
					runUserServerCheckBoxActionPerformed(evt);
				}
			});

		// The checkbox, label and field all keep RELATIVE coordinates, so they line up left to
		// right on a single row of the user server panel.
		GridBagConstraints gridBagConstraints81 = new GridBagConstraints();
		gridBagConstraints81.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints81.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints81.anchor = GridBagConstraints.WEST;
		userServerInfoPanel.add(runUserServerCheckBox, gridBagConstraints81);

		userServerConnectStringLabel.setText("Connect String:");
		GridBagConstraints gridBagConstraints82 = new GridBagConstraints();
		gridBagConstraints82.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints82.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints82.anchor = GridBagConstraints.EAST;
		userServerInfoPanel.add(userServerConnectStringLabel, gridBagConstraints82);

		// Enabled only while runUserServerCheckBox is selected, so the connect string can be
		// edited only when the user server is to run.
		userServerConnectStringField.setPreferredSize(new Dimension(200, 22));
		userServerConnectStringField.setInputVerifier(new NonEmptyJTextComponentVerifier());
		GridBagConstraints gridBagConstraints83 = new GridBagConstraints();
		gridBagConstraints83.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints83.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints83.anchor = GridBagConstraints.EAST;
		userServerInfoPanel.add(userServerConnectStringField, gridBagConstraints83);

		// Places the user server panel in row 6 of the outer grid.
		GridBagConstraints gridBagConstraints84 = new GridBagConstraints();
		gridBagConstraints84.gridx = 0;
		gridBagConstraints84.gridy = 6;
		gridBagConstraints84.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints84.insets = new java.awt.Insets(3, 3, 3, 3);
		add(userServerInfoPanel, gridBagConstraints84);

		ucbInfoPanel.setLayout(new GridBagLayout());

		ucbInfoPanel.setBorder(new TitledBorder("UCB Configuration"));
		isUcbCheckBox.setText("Is a UCB Database");
		// A user click on this checkbox resyncs both UCB file fields through the shared enable
		// method.
		isUcbCheckBox.addActionListener(new ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent evt)
				{
					isUcbCheckBoxActionPerformed(evt);
				}
			});

		GridBagConstraints gridBagConstraints85 = new GridBagConstraints();
		// The checkbox spans both columns of row 0, so the label and field rows below can use
		// columns 0 and 1 freely.
		gridBagConstraints85.gridwidth = 2;
		gridBagConstraints85.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints85.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints85.anchor = GridBagConstraints.WEST;
		ucbInfoPanel.add(isUcbCheckBox, gridBagConstraints85);

		mipPropsFileLabel.setText("MIP Props File:");
		mipPropsFileLabel.setPreferredSize(new Dimension(150, 18));
		GridBagConstraints gridBagConstraints86 = new GridBagConstraints();
		gridBagConstraints86.gridx = 0;
		gridBagConstraints86.gridy = 1;
		gridBagConstraints86.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints86.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints86.anchor = GridBagConstraints.WEST;
		ucbInfoPanel.add(mipPropsFileLabel, gridBagConstraints86);

		// Enabled only while isUcbCheckBox is selected. The 260-pixel width sets column 1 for the
		// table names field below.
		mipPropsFileField.setPreferredSize(new Dimension(260, 22));
		mipPropsFileField.setInputVerifier(new NonEmptyJTextComponentVerifier());
		GridBagConstraints gridBagConstraints87 = new GridBagConstraints();
		gridBagConstraints87.gridx = 1;
		gridBagConstraints87.gridy = 1;
		gridBagConstraints87.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints87.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints87.anchor = GridBagConstraints.EAST;
		ucbInfoPanel.add(mipPropsFileField, gridBagConstraints87);

		ucbTableNamesFileLabel.setText("Table Names File:");
		GridBagConstraints gridBagConstraints88 = new GridBagConstraints();
		gridBagConstraints88.gridx = 0;
		gridBagConstraints88.gridy = 2;
		gridBagConstraints88.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints88.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints88.anchor = GridBagConstraints.WEST;
		ucbInfoPanel.add(ucbTableNamesFileLabel, gridBagConstraints88);

		// Enabled together with mipPropsFileField whenever isUcbCheckBox is selected.
		ucbTableNamesFileField.setInputVerifier(new NonEmptyJTextComponentVerifier());
		GridBagConstraints gridBagConstraints89 = new GridBagConstraints();
		gridBagConstraints89.gridx = 1;
		gridBagConstraints89.gridy = 2;
		gridBagConstraints89.fill = GridBagConstraints.BOTH;
		gridBagConstraints89.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints89.anchor = GridBagConstraints.EAST;
		ucbInfoPanel.add(ucbTableNamesFileField, gridBagConstraints89);

		// Places the UCB panel in row 7 of the outer grid.
		GridBagConstraints gridBagConstraints90 = new GridBagConstraints();
		gridBagConstraints90.gridx = 0;
		gridBagConstraints90.gridy = 7;
		gridBagConstraints90.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints90.insets = new java.awt.Insets(3, 3, 3, 3);
		add(ucbInfoPanel, gridBagConstraints90);

		// A plain JPanel given its own GridBagLayout and titled border. It takes part in layout
		// only, not in verify.
		medeInfoPanel.setLayout(new java.awt.GridBagLayout());

		medeInfoPanel.setBorder(new javax.swing.border.TitledBorder("InScribe Configuration"));
		medeCommitChangesMinutesLabel.setText("InScribe Commit Changes (minutes):");
		// The first label and field keep RELATIVE coordinates, so they land in columns 0 and 1 of
		// row 0.
		GridBagConstraints gridBagConstraints281 = new GridBagConstraints();
		gridBagConstraints281.fill = GridBagConstraints.BOTH;
		gridBagConstraints281.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints281.anchor = GridBagConstraints.WEST;
		medeInfoPanel.add(medeCommitChangesMinutesLabel, gridBagConstraints281);

		// IntegerDocument governs the commit-minutes field's content, and the field is kept 40
		// pixels wide like the other minute fields.
		medeCommitChangesMinutesField.setDocument(new IntegerDocument());
		medeCommitChangesMinutesField.setPreferredSize(new java.awt.Dimension(40, 22));
		GridBagConstraints gridBagConstraints282 = new GridBagConstraints();
		gridBagConstraints282.fill = GridBagConstraints.BOTH;
		gridBagConstraints282.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints282.anchor = GridBagConstraints.EAST;
		medeInfoPanel.add(medeCommitChangesMinutesField, gridBagConstraints282);

		medeHelpLinkLabel.setText("InScribe Help File URL:");
		// As in the file locations panel, a 150-pixel label and 260-pixel field in row 1 set the
		// two column widths. The fourteen help link fields below have no sizes of their own and
		// fill those widths.
		medeHelpLinkLabel.setPreferredSize(new java.awt.Dimension(150, 18));
		GridBagConstraints gridBagConstraints283 = new GridBagConstraints();
		gridBagConstraints283.gridx = 0;
		gridBagConstraints283.gridy = 1;
		gridBagConstraints283.fill = GridBagConstraints.BOTH;
		gridBagConstraints283.insets = new java.awt.Insets(3, 3, 3, 3);
		medeInfoPanel.add(medeHelpLinkLabel, gridBagConstraints283);

		medeHelpLinkField.setPreferredSize(new java.awt.Dimension(260, 22));
		GridBagConstraints gridBagConstraints284 = new GridBagConstraints();
		gridBagConstraints284.gridx = 1;
		gridBagConstraints284.gridy = 1;
		gridBagConstraints284.fill = GridBagConstraints.BOTH;
		gridBagConstraints284.insets = new java.awt.Insets(3, 3, 3, 3);
		medeInfoPanel.add(medeHelpLinkField, gridBagConstraints284);

		// Rows 2 to 14 repeat one pattern: a label in column 0 and a URL field in column 1, each
		// with BOTH fill.
		medeFileMenuHelpLinkLabel.setText("File Menu Help File URL:");
		GridBagConstraints gridBagConstraints285 = new GridBagConstraints();
		gridBagConstraints285.gridx = 0;
		gridBagConstraints285.gridy = 2;
		gridBagConstraints285.fill = GridBagConstraints.BOTH;
		gridBagConstraints285.insets = new java.awt.Insets(3, 3, 3, 3);
		medeInfoPanel.add(medeFileMenuHelpLinkLabel, gridBagConstraints285);

		GridBagConstraints gridBagConstraints286 = new GridBagConstraints();
		gridBagConstraints286.gridx = 1;
		gridBagConstraints286.gridy = 2;
		gridBagConstraints286.fill = GridBagConstraints.BOTH;
		gridBagConstraints286.insets = new java.awt.Insets(3, 3, 3, 3);
		medeInfoPanel.add(medeFileMenuHelpLinkField, gridBagConstraints286);

		medeEditMenuHelpLinkLabel.setText("Edit Menu Help File URL:");
		GridBagConstraints gridBagConstraints287 = new GridBagConstraints();
		gridBagConstraints287.gridx = 0;
		gridBagConstraints287.gridy = 3;
		gridBagConstraints287.fill = GridBagConstraints.BOTH;
		gridBagConstraints287.insets = new java.awt.Insets(3, 3, 3, 3);
		medeInfoPanel.add(medeEditMenuHelpLinkLabel, gridBagConstraints287);

		GridBagConstraints gridBagConstraints288 = new GridBagConstraints();
		gridBagConstraints288.gridx = 1;
		gridBagConstraints288.gridy = 3;
		gridBagConstraints288.fill = GridBagConstraints.BOTH;
		gridBagConstraints288.insets = new java.awt.Insets(3, 3, 3, 3);
		medeInfoPanel.add(medeEditMenuHelpLinkField, gridBagConstraints288);

		medeWindowMenuHelpLinkLabel.setText("Window Menu Help File URL:");
		GridBagConstraints gridBagConstraints289 = new GridBagConstraints();
		gridBagConstraints289.gridx = 0;
		gridBagConstraints289.gridy = 4;
		gridBagConstraints289.fill = GridBagConstraints.BOTH;
		gridBagConstraints289.insets = new java.awt.Insets(3, 3, 3, 3);
		medeInfoPanel.add(medeWindowMenuHelpLinkLabel, gridBagConstraints289);

		GridBagConstraints gridBagConstraints290 = new GridBagConstraints();
		gridBagConstraints290.gridx = 1;
		gridBagConstraints290.gridy = 4;
		gridBagConstraints290.fill = GridBagConstraints.BOTH;
		gridBagConstraints290.insets = new java.awt.Insets(3, 3, 3, 3);
		medeInfoPanel.add(medeWindowMenuHelpLinkField, gridBagConstraints290);

		medeHelpMenuHelpLinkLabel.setText("Help Menu Help File URL:");
		GridBagConstraints gridBagConstraints291 = new GridBagConstraints();
		gridBagConstraints291.gridx = 0;
		gridBagConstraints291.gridy = 5;
		gridBagConstraints291.fill = GridBagConstraints.BOTH;
		gridBagConstraints291.insets = new java.awt.Insets(3, 3, 3, 3);
		medeInfoPanel.add(medeHelpMenuHelpLinkLabel, gridBagConstraints291);

		GridBagConstraints gridBagConstraints292 = new GridBagConstraints();
		gridBagConstraints292.gridx = 1;
		gridBagConstraints292.gridy = 5;
		gridBagConstraints292.fill = GridBagConstraints.BOTH;
		gridBagConstraints292.insets = new java.awt.Insets(3, 3, 3, 3);
		medeInfoPanel.add(medeHelpMenuHelpLinkField, gridBagConstraints292);

		medeSearchViewHelpLinkLabel.setText("Search View/Tab Help File URL:");
		GridBagConstraints gridBagConstraints293 = new GridBagConstraints();
		gridBagConstraints293.gridx = 0;
		gridBagConstraints293.gridy = 6;
		gridBagConstraints293.fill = GridBagConstraints.BOTH;
		gridBagConstraints293.insets = new java.awt.Insets(3, 3, 3, 3);
		medeInfoPanel.add(medeSearchViewHelpLinkLabel, gridBagConstraints293);

		GridBagConstraints gridBagConstraints294 = new GridBagConstraints();
		gridBagConstraints294.gridx = 1;
		gridBagConstraints294.gridy = 6;
		gridBagConstraints294.fill = GridBagConstraints.BOTH;
		gridBagConstraints294.insets = new java.awt.Insets(3, 3, 3, 3);
		medeInfoPanel.add(medeSearchViewHelpLinkField, gridBagConstraints294);

		medeEditorViewHelpLinkLabel.setText("Editor View/Tab Help File URL:");
		GridBagConstraints gridBagConstraints295 = new GridBagConstraints();
		gridBagConstraints295.gridx = 0;
		gridBagConstraints295.gridy = 7;
		gridBagConstraints295.fill = GridBagConstraints.BOTH;
		gridBagConstraints295.insets = new java.awt.Insets(3, 3, 3, 3);
		medeInfoPanel.add(medeEditorViewHelpLinkLabel, gridBagConstraints295);

		GridBagConstraints gridBagConstraints296 = new GridBagConstraints();
		gridBagConstraints296.gridx = 1;
		gridBagConstraints296.gridy = 7;
		gridBagConstraints296.fill = GridBagConstraints.BOTH;
		gridBagConstraints296.insets = new java.awt.Insets(3, 3, 3, 3);
		medeInfoPanel.add(medeEditorViewHelpLinkField, gridBagConstraints296);

		medeThumbnailViewHelpLinkLabel.setText("Thumbnail View/Tab Help File URL:");
		GridBagConstraints gridBagConstraints297 = new GridBagConstraints();
		gridBagConstraints297.gridx = 0;
		gridBagConstraints297.gridy = 8;
		gridBagConstraints297.fill = GridBagConstraints.BOTH;
		gridBagConstraints297.insets = new java.awt.Insets(3, 3, 3, 3);
		medeInfoPanel.add(medeThumbnailViewHelpLinkLabel, gridBagConstraints297);

		GridBagConstraints gridBagConstraints298 = new GridBagConstraints();
		gridBagConstraints298.gridx = 1;
		gridBagConstraints298.gridy = 8;
		gridBagConstraints298.fill = GridBagConstraints.BOTH;
		gridBagConstraints298.insets = new java.awt.Insets(3, 3, 3, 3);
		medeInfoPanel.add(medeThumbnailViewHelpLinkField, gridBagConstraints298);

		medeTableViewHelpLinkLabel.setText("Table View/Tab Help File URL:");
		GridBagConstraints gridBagConstraints299 = new GridBagConstraints();
		gridBagConstraints299.gridx = 0;
		gridBagConstraints299.gridy = 9;
		gridBagConstraints299.fill = GridBagConstraints.BOTH;
		gridBagConstraints299.insets = new java.awt.Insets(3, 3, 3, 3);
		medeInfoPanel.add(medeTableViewHelpLinkLabel, gridBagConstraints299);

		GridBagConstraints gridBagConstraints300 = new GridBagConstraints();
		gridBagConstraints300.gridx = 1;
		gridBagConstraints300.gridy = 9;
		gridBagConstraints300.fill = GridBagConstraints.BOTH;
		gridBagConstraints300.insets = new java.awt.Insets(3, 3, 3, 3);
		medeInfoPanel.add(medeTableViewHelpLinkField, gridBagConstraints300);

		medePreferencesViewHelpLinkLabel.setText("Preferences View/Tab Help File URL:");
		GridBagConstraints gridBagConstraints301 = new GridBagConstraints();
		gridBagConstraints301.gridx = 0;
		gridBagConstraints301.gridy = 10;
		gridBagConstraints301.fill = GridBagConstraints.BOTH;
		gridBagConstraints301.insets = new java.awt.Insets(3, 3, 3, 3);
		medeInfoPanel.add(medePreferencesViewHelpLinkLabel, gridBagConstraints301);

		GridBagConstraints gridBagConstraints302 = new GridBagConstraints();
		gridBagConstraints302.gridx = 1;
		gridBagConstraints302.gridy = 10;
		gridBagConstraints302.fill = GridBagConstraints.BOTH;
		gridBagConstraints302.insets = new java.awt.Insets(3, 3, 3, 3);
		medeInfoPanel.add(medePreferencesViewHelpLinkField, gridBagConstraints302);

		medeEntityMediaMapHelpLinkLabel.setText("Record To Media Mapping Help File URL:");
		GridBagConstraints gridBagConstraints303 = new GridBagConstraints();
		gridBagConstraints303.gridx = 0;
		gridBagConstraints303.gridy = 11;
		gridBagConstraints303.fill = GridBagConstraints.BOTH;
		gridBagConstraints303.insets = new java.awt.Insets(3, 3, 3, 3);
		medeInfoPanel.add(medeEntityMediaMapHelpLinkLabel, gridBagConstraints303);

		GridBagConstraints gridBagConstraints304 = new GridBagConstraints();
		gridBagConstraints304.gridx = 1;
		gridBagConstraints304.gridy = 11;
		gridBagConstraints304.fill = GridBagConstraints.BOTH;
		gridBagConstraints304.insets = new java.awt.Insets(3, 3, 3, 3);
		medeInfoPanel.add(medeEntityMediaMapHelpLinkField, gridBagConstraints304);

		medeSearchReplaceHelpLinkLabel.setText("Search And Replace Help File URL:");
		GridBagConstraints gridBagConstraints305 = new GridBagConstraints();
		gridBagConstraints305.gridx = 0;
		gridBagConstraints305.gridy = 12;
		gridBagConstraints305.fill = GridBagConstraints.BOTH;
		gridBagConstraints305.insets = new java.awt.Insets(3, 3, 3, 3);
		medeInfoPanel.add(medeSearchReplaceHelpLinkLabel, gridBagConstraints305);

		GridBagConstraints gridBagConstraints306 = new GridBagConstraints();
		gridBagConstraints306.gridx = 1;
		gridBagConstraints306.gridy = 12;
		gridBagConstraints306.fill = GridBagConstraints.BOTH;
		gridBagConstraints306.insets = new java.awt.Insets(3, 3, 3, 3);
		medeInfoPanel.add(medeSearchReplaceHelpLinkField, gridBagConstraints306);

		medeInboxHelpLinkLabel.setText("Inbox Outbox Help File URL:");
		GridBagConstraints gridBagConstraints307 = new GridBagConstraints();
		gridBagConstraints307.gridx = 0;
		gridBagConstraints307.gridy = 13;
		gridBagConstraints307.fill = GridBagConstraints.BOTH;
		gridBagConstraints307.insets = new java.awt.Insets(3, 3, 3, 3);
		medeInfoPanel.add(medeInboxHelpLinkLabel, gridBagConstraints307);

		GridBagConstraints gridBagConstraints308 = new GridBagConstraints();
		gridBagConstraints308.gridx = 1;
		gridBagConstraints308.gridy = 13;
		gridBagConstraints308.fill = GridBagConstraints.BOTH;
		gridBagConstraints308.insets = new java.awt.Insets(3, 3, 3, 3);
		medeInfoPanel.add(medeInboxHelpLinkField, gridBagConstraints308);

		medeFuzzyDateHelpLinkLabel.setText("Fuzzy Date Help File URL:");
		GridBagConstraints gridBagConstraints309 = new GridBagConstraints();
		gridBagConstraints309.gridx = 0;
		gridBagConstraints309.gridy = 14;
		gridBagConstraints309.fill = GridBagConstraints.BOTH;
		gridBagConstraints309.insets = new java.awt.Insets(3, 3, 3, 3);
		medeInfoPanel.add(medeFuzzyDateHelpLinkLabel, gridBagConstraints309);

		GridBagConstraints gridBagConstraints310 = new GridBagConstraints();
		gridBagConstraints310.gridx = 1;
		gridBagConstraints310.gridy = 14;
		gridBagConstraints310.fill = GridBagConstraints.BOTH;
		gridBagConstraints310.insets = new java.awt.Insets(3, 3, 3, 3);
		medeInfoPanel.add(medeFuzzyDateHelpLinkField, gridBagConstraints310);

		// Places the InScribe panel in row 8, the last row of the outer grid.
		GridBagConstraints gridBagConstraints209 = new GridBagConstraints();
		gridBagConstraints209.gridx = 0;
		gridBagConstraints209.gridy = 8;
		gridBagConstraints209.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints209.insets = new java.awt.Insets(3, 3, 3, 3);
		add(medeInfoPanel, gridBagConstraints209);

	}

	/**
	 * Ignores the event and recomputes every enabled state. This keeps the JDBC fields in step
	 * with the connector selection.
	 */
	private void databaseConnectorComboBoxItemStateChanged(java.awt
		.event.ItemEvent evt)
	{
		setOptionalFieldsEnabledAppropriately();
	}

	/**
	 * Ignores the event and defers to the shared method, which reads isUcbCheckBox directly.
	 */
	private void isUcbCheckBoxActionPerformed(java.awt
		.event.ActionEvent evt)
	{
		setOptionalFieldsEnabledAppropriately();
	}

	/**
	 * Ignores the event. The shared method reads runUserServerCheckBox itself, so no state has to
	 * be passed along.
	 */
	private void runUserServerCheckBoxActionPerformed(java.awt
		.event.ActionEvent evt)
	{
		setOptionalFieldsEnabledAppropriately();
	}

	/**
	 * Checks eight sub-panels in order and stops at the first one whose verify returns false, so
	 * later panels are not checked once one fails. The superclass check runs only when all eight
	 * pass. medeInfoPanel is not in the list because it is not an EditComponent.
	 */
	public boolean verify()
	{
		// The cast works because initComponents created this panel as an EditComponent even though
		// the field is declared as JPanel.
		if(! ((EditComponent) connectionInfoPanel).verify())
		{
			return false;
		}

		if(! ((EditComponent) debugSettingsPanel).verify())
		{
			return false;
		}

		if(! ((EditComponent) databaseInfoPanel).verify())
		{
			return false;
		}

		if(! ((EditComponent) optionalValuesPanel).verify())
		{
			return false;
		}

		if(! ((EditComponent) fileLocationsPanel).verify())
		{
			return false;
		}

		if(! ((EditComponent) autoUpdatingInfoPanel).verify())
		{
			return false;
		}

		if(! ((EditComponent) userServerInfoPanel).verify())
		{
			return false;
		}

		if(! ((EditComponent) ucbInfoPanel).verify())
		{
			return false;
		}

		// Reached only when every sub-panel verified, so the result is whatever the inherited
		// check decides for this outer component.
		return super.verify();
	}

	/**
	 * Shared handler for the seven enable checkboxes registered in the constructor. It ignores
	 * which box fired and recomputes all states.
	 */
	public void actionPerformed(ActionEvent event)
	{
		setOptionalFieldsEnabledAppropriately();
	}

	/**
	 * Each call derives every enabled flag from current selections alone, with no memory of
	 * earlier calls, so it can be called any number of times. It is public so that code setting
	 * checkboxes with setSelected, which fires no ActionEvent, can resync the form afterwards. It
	 * changes only enabled state; text and selections in disabled components are kept and still
	 * readable through the getters.
	 */
	public void setOptionalFieldsEnabledAppropriately()
	{
		// turn editing of optional settings fields on/off based on the
		// checkbox state values and optional settings mode for each one
		databaseConnectorComboBox.setEnabled(enableDatabaseConnectorCheckBox.isSelected());

		// Read even when the combo box is disabled. With the connector override off, the JDBC
		// fields still follow whatever item the combo box shows, which is "JDBC" at first.
		Object selectedItem = databaseConnectorComboBox.getSelectedItem();

		// Example: with enableJdbcDriverNameCheckBox selected and "RDO" chosen, equals fails and
		// the field is disabled; switching to "JDBC" enables it. A null or non-String selection
		// also leaves the field disabled, because the instanceof test fails before equals is
		// reached.
		jdbcDriverNameField.setEnabled(enableJdbcDriverNameCheckBox.isSelected() && (selectedItem != null) && (selectedItem instanceof String) && (selectedItem.equals("JDBC")));
		jdbcUrlPrefixField.setEnabled(enableJdbcUrlPrefixCheckBox.isSelected() && (selectedItem != null) && (selectedItem instanceof String) && (selectedItem.equals("JDBC")));
		// Username, password, debug filename and debug mode depend only on their own enable
		// checkbox.
		usernameField.setEnabled(enableUsernameCheckBox.isSelected());
		passwordField.setEnabled(enablePasswordCheckBox.isSelected());
		debugFilenameField.setEnabled(enableDebugFilenameCheckBox.isSelected());
		debugModeCheckBox.setEnabled(enableDebugModeCheckBox.isSelected());

		// These three follow checkboxes outside the optional panel: the user server connect string
		// follows runUserServerCheckBox, and both UCB file fields follow isUcbCheckBox.
		userServerConnectStringField.setEnabled(runUserServerCheckBox.isSelected());
		mipPropsFileField.setEnabled(isUcbCheckBox.isSelected());
		ucbTableNamesFileField.setEnabled(isUcbCheckBox.isSelected());
	}

	/**
	 * The getters return the live components, not copies of their values. Callers read and write
	 * text and selections directly, and changes show in the form at once.
	 */
	protected JTextField getServerNameField()
	{
		return serverNameField;
	}

	protected JTextField getServerShortNameField()
	{
		return serverShortNameField;
	}

	protected JTextField getPortField()
	{
		return portField;
	}

	protected JTextField getTimeoutMinutesField()
	{
		return timeoutMinutesField;
	}

	protected JTextField getUserGroupUpdateMinutesField()
	{
		return userGroupUpdateMinutesField;
	}

	/**
	 * Returns the component itself. getAllowCollectionSortMax below returns its text normalised to
	 * an integer string.
	 */
	protected JTextField getAllowCollectionSortMaxField()
	{
		return allowSortMaxField;
	}
	
	/**
	 * Converts the field text to an int and back to a String, so the caller gets a plain decimal
	 * number or "0".
	 */
	protected String getAllowCollectionSortMax()
	{
		try
		{
			// Example: "007" parses to 7 and returns "7". "-5" returns "-5".
			return Integer.parseInt(allowSortMaxField.getText()) + "";
		}
		catch (Exception e)
		{
			// Any parse failure, such as empty text, letters, or a value above Integer.MAX_VALUE
			// like "99999999999", yields "0" instead of an exception.
			return "0";
		}
	}

	protected JTextField getLogFileNameField()
	{
		return logFileNameField;
	}

	/**
	 * Its items are the four level strings set in initComponents, so callers can use either the
	 * selected index or the selected item.
	 */
	protected JComboBox getDebugLevelComboBox()
	{
		return debugLevelComboBox;
	}

	protected JTextField getDatabaseConnectStringField()
	{
		return databaseConnectStringField;
	}

	protected JCheckBox getMsAccessModeCheckBox()
	{
		return msAccessModeCheckBox;
	}

	protected JCheckBox getLowerCaseModeCheckBox()
	{
		return lowerCaseModeCheckBox;
	}

	protected JCheckBox getUseDistinctKeywordCheckBox()
	{
		return useDistinctKeywordCheckBox;
	}

	protected JCheckBox getUseSqlCountCheckBox()
	{
		return useSqlCountCheckBox;
	}

	protected JCheckBox getUseDistinctInCountCheckBox()
	{
		return useDistinctInCountCheckBox;
	}

	protected JComboBox getSqlLevelComboBox()
	{
		return sqlLevelComboBox;
	}

	protected JTextField getCharacterWildcardField()
	{
		return characterWildcardField;
	}

	protected JTextField getStringWildcardField()
	{
		return stringWildcardField;
	}

	protected JTextField getLeftEscapeDelimiterField()
	{
		return leftEscapeDelimiterField;
	}

	protected JTextField getRightEscapeDelimiterField()
	{
		return rightEscapeDelimiterField;
	}

	protected JTextField getMediaInfoTableNameField()
	{
		return mediaInfoTableNameField;
	}

	/**
	 * Selecting an item on the returned combo box fires its ItemListener, so the JDBC fields
	 * update without an extra call.
	 */
	protected JComboBox getDatabaseConnectorComboBox()
	{
		return databaseConnectorComboBox;
	}

	/**
	 * Calling setSelected on this checkbox fires no ActionEvent. After changing it from code, call
	 * setOptionalFieldsEnabledAppropriately so the connector combo box's enabled state matches.
	 */
	protected JCheckBox getEnableDatabaseConnectorCheckBox()
	{
		return enableDatabaseConnectorCheckBox;
	}

	protected JTextField getJdbcDriverNameField()
	{
		return jdbcDriverNameField;
	}

	/**
	 * Same rule as the other enable checkboxes: after setSelected from code, call
	 * setOptionalFieldsEnabledAppropriately. The driver name field also needs "JDBC" as the
	 * selected connector before it enables.
	 */
	protected JCheckBox getEnableJdbcDriverNameCheckBox()
	{
		return enableJdbcDriverNameCheckBox;
	}

	protected JTextField getJdbcUrlPrefixField()
	{
		return jdbcUrlPrefixField;
	}

	protected JCheckBox getEnableJdbcUrlPrefixCheckBox()
	{
		return enableJdbcUrlPrefixCheckBox;
	}

	protected JTextField getUsernameField()
	{
		return usernameField;
	}

	protected JCheckBox getEnableUsernameCheckBox()
	{
		return enableUsernameCheckBox;
	}

	protected JTextField getPasswordField()
	{
		return passwordField;
	}

	protected JCheckBox getEnablePasswordCheckBox()
	{
		return enablePasswordCheckBox;
	}

	protected JTextField getDebugFilenameField()
	{
		return debugFilenameField;
	}

	protected JCheckBox getEnableDebugFilenameCheckBox()
	{
		return enableDebugFilenameCheckBox;
	}

	/**
	 * The debug-mode value itself. It is editable only while getEnableDebugModeCheckBox is
	 * selected and the states have been resynced.
	 */
	protected JCheckBox getDebugModeCheckBox()
	{
		return debugModeCheckBox;
	}

	protected JCheckBox getEnableDebugModeCheckBox()
	{
		return enableDebugModeCheckBox;
	}

	/**
	 * The only way to give the button behaviour, since no listener is attached in this class.
	 */
	protected JButton getEditDefaultPropertiesButton()
	{
		return editDefaultPropertiesButton;
	}

	protected JTextField getPresFilePathField()
	{
		return presFilePathField;
	}

	protected JTextField getMviFilePathField()
	{
		return mviFilePathField;
	}

	protected JTextField getLinkFilePathField()
	{
		return linkFilePathField;
	}

	protected JTextField getSearchQueryLogFileField()
	{
		return searchQueryLogFileField;
	}

	protected JTextField getFuzzyDateHelpFileField()
	{
		return fuzzyDateHelpFileField;
	}

	protected JTextField getExportLogFilenameField()
	{
		return exportLogFilenameField;
	}

	/**
	 * Returns a JTextArea rather than a JTextField, because the message is multi-line and wraps at
	 * word boundaries.
	 */
	protected JTextArea getOutdatedClientMessageField()
	{
		return outdatedClientMessageField;
	}

	protected JTextField getClientUrlField()
	{
		return clientUrlField;
	}

	protected JTextField getJarFileUrlField()
	{
		return jarFileUrlField;
	}

	/**
	 * After setSelected from code, call setOptionalFieldsEnabledAppropriately so
	 * userServerConnectStringField follows the new state.
	 */
	protected JCheckBox getRunUserServerCheckBox()
	{
		return runUserServerCheckBox;
	}

	protected JTextField getUserServerConnectStringField()
	{
		return userServerConnectStringField;
	}

	/**
	 * After setSelected from code, call setOptionalFieldsEnabledAppropriately so both UCB file
	 * fields follow the new state.
	 */
	protected JCheckBox getIsUcbCheckBox()
	{
		return isUcbCheckBox;
	}

	protected JTextField getMipPropsFileField()
	{
		return mipPropsFileField;
	}

	protected JTextField getUcbTableNamesFileField()
	{
		return ucbTableNamesFileField;
	}

	/**
	 * The InScribe getters return fields from medeInfoPanel. None of them is covered by verify,
	 * and the form applies no enabling rules to them.
	 */
	protected JTextField getMedeCommitChangesMinutesField() {
		return medeCommitChangesMinutesField;
	}

	protected JTextField getMedeHelpLinkField() {
		return medeHelpLinkField;
	}

	protected JTextField getMedeFileMenuHelpLinkField() {
		return medeFileMenuHelpLinkField;
	}

	protected JTextField getMedeEditMenuHelpLinkField() {
		return medeEditMenuHelpLinkField;
	}

	protected JTextField getMedeWindowMenuHelpLinkField() {
		return medeWindowMenuHelpLinkField;
	}

	protected JTextField getMedeHelpMenuHelpLinkField() {
		return medeHelpMenuHelpLinkField;
	}

	protected JTextField getMedeSearchViewHelpLinkField() {
		return medeSearchViewHelpLinkField;
	}

	protected JTextField getMedeEditorViewHelpLinkField() {
		return medeEditorViewHelpLinkField;
	}

	protected JTextField getMedeThumbnailViewHelpLinkField() {
		return medeThumbnailViewHelpLinkField;
	}

	protected JTextField getMedeTableViewHelpLinkField() {
		return medeTableViewHelpLinkField;
	}

	protected JTextField getMedePreferencesViewHelpLinkField() {
		return medePreferencesViewHelpLinkField;
	}

	protected JTextField getMedeEntityMediaMapHelpLinkField() {
		return medeEntityMediaMapHelpLinkField;
	}

	protected JTextField getMedeSearchReplaceHelpLinkField() {
		return medeSearchReplaceHelpLinkField;
	}

	protected JTextField getMedeInboxHelpLinkField() {
		return medeInboxHelpLinkField;
	}

	/**
	 * The last of the InScribe help link fields, placed in row 14 of medeInfoPanel.
	 */
	protected JTextField getMedeFuzzyDateHelpLinkField() {
		return medeFuzzyDateHelpLinkField;
	}
	
}
