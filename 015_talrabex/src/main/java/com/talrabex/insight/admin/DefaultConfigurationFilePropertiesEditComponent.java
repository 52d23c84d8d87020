package com.talrabex.insight.admin;

import com.talrabex.insight.admin.verifier.NonEmptyJComboBoxVerifier;
import com.talrabex.insight.admin.verifier.NonEmptyJTextComponentVerifier;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
* The component used to edit Configuration file properties.
*/
public class DefaultConfigurationFilePropertiesEditComponent extends EditComponent
{
	
	
	// The database connector combo box label
	private JLabel databaseConnectorLabel;
	
	/**
	* The database connector combo box.  Allows us to choose either
	* JDBC, RDO or ADO.
	*/
	private JComboBox<String> databaseConnectorComboBox;
	
	
	// The Global Escape Delimiter field
	private JLabel globalEscapeDelimiterLabel;
	private JTextField globalEscapeDelimiterField;
	
	
	// The Unicode Field Prefix field
	private JLabel unicodeFieldPrefixLabel;
	private JTextField unicodeFieldPrefixField;
	
	
	// The JDBC Driver Name field
	private JLabel jdbcDriverNameLabel;
	private JTextField jdbcDriverNameField;
	
	
	// The JDBC URL Prefix field
	private JLabel jdbcUrlPrefixLabel;
	private JTextField jdbcUrlPrefixField;
	
	
	// The username field
	private JLabel usernameLabel;
	private JTextField usernameField;
	
	
	// The password field
	private JLabel passwordLabel;
	private JTextField passwordField;
	
	
	// The debug filename field
	private JLabel debugFilenameLabel;
	private JTextField debugFilenameField;
	
	
	// The debug mode check box
	private JCheckBox debugModeCheckBox;
	
	
	/**
	* Constructor.  Creates a new instance of the edit component.
	*/
	public DefaultConfigurationFilePropertiesEditComponent()
	{
		// All child components are created and laid out here, so the getters return non-null
		// fields once construction finishes.
		initComponents();
	}
	
	
	// initialize the edit component's elements
	private void initComponents()
	{
		// Create the labels
		
		databaseConnectorLabel = new JLabel();
		globalEscapeDelimiterLabel = new JLabel();
		unicodeFieldPrefixLabel = new JLabel();
		jdbcDriverNameLabel = new JLabel();
		jdbcUrlPrefixLabel = new JLabel();
		usernameLabel = new JLabel();
		passwordLabel = new JLabel();
		debugFilenameLabel = new JLabel();
		
		
		// Create the combo box
		
		databaseConnectorComboBox = new JComboBox<String>();
		
		
		// Create the text fields
		
		globalEscapeDelimiterField = new JTextField();
		unicodeFieldPrefixField = new JTextField();
		jdbcDriverNameField = new JTextField();
		jdbcUrlPrefixField = new JTextField();
		usernameField = new JTextField();
		passwordField = new JTextField();
		debugFilenameField = new JTextField();
		
		debugModeCheckBox = new JCheckBox();
		
		
		// Rows start at gridy 6. Each label sits in column 0 and its field in column 1 spanning
		// three columns. Inserting a row means renumbering every gridy below it.
		setLayout(new GridBagLayout());
		
		// The item order fixes the default selection to "JDBC". Only that exact string enables the
		// JDBC fields in setJdbcFieldsAppropriately, so renaming an item here changes that
		// behaviour.
		databaseConnectorComboBox.setModel(new DefaultComboBoxModel<String>(new String[] { "JDBC", "RDO", "ADO" }));
		// The verifier is attached even though the three fixed items always leave a selection
		// available.
		databaseConnectorComboBox.setInputVerifier(new NonEmptyJComboBoxVerifier());
		databaseConnectorComboBox.setPreferredSize(new Dimension(200, 27));
		// An ItemListener fires for both the deselected and the newly selected item. The handler
		// reads the current selection rather than the event, so running twice gives the same
		// result.
		databaseConnectorComboBox.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent evt)
			{
				databaseConnectorComboBoxItemStateChanged(evt);
			}
		});
		
		
		// Database Connector Label
		
		databaseConnectorLabel.setText("Database Connector:");
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(databaseConnectorLabel, gridBagConstraints);
		
		
		// Database Connector Combo Box
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(databaseConnectorComboBox, gridBagConstraints);
		
		
		// Global Escape Delimiter Label
		
		globalEscapeDelimiterLabel.setText("Global Escape Delimiter:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		// The row numbers here must stay unique and in display order, because GridBagLayout places
		// components by gridy rather than by the order of add calls.
		gridBagConstraints.gridy = 7;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(globalEscapeDelimiterLabel, gridBagConstraints);
		
		
		// Global Escape Delimiter Field
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 7;
		// A gridwidth of 3 with fill BOTH lets every field stretch across the remaining columns,
		// so all fields line up at the same width.
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(globalEscapeDelimiterField, gridBagConstraints);
		
		
		// Unicode Field Prefix Label
		
		unicodeFieldPrefixLabel.setText("Unicode Field Prefix:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(unicodeFieldPrefixLabel, gridBagConstraints);
		
		
		// Unicode Field Prefix Field
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(unicodeFieldPrefixField, gridBagConstraints);
		
		
		// JDBC Driver Name Label
		
		jdbcDriverNameLabel.setText("JDBC Driver Name:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 9;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(jdbcDriverNameLabel, gridBagConstraints);
		
		
		// JDBC Driver Name Field
		
		jdbcDriverNameField.setInputVerifier(new NonEmptyJTextComponentVerifier());
		// An empty driver name fails the verifier. A disabled field keeps its verifier, so only
		// the edit component's own verify logic decides whether it counts.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 9;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(jdbcDriverNameField, gridBagConstraints);
		
		
		// JDBC URL Prefix Label
		
		jdbcUrlPrefixLabel.setText("JDBC URL Prefix:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 10;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(jdbcUrlPrefixLabel, gridBagConstraints);
		
		
		// JDBC URL Prefix Field
		
		jdbcUrlPrefixField.setInputVerifier(new NonEmptyJTextComponentVerifier());
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 10;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(jdbcUrlPrefixField, gridBagConstraints);
		
		
		// Username Label
		
		usernameLabel.setText("Username:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 11;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(usernameLabel, gridBagConstraints);
		
		
		// Username Field
		
		usernameField.setInputVerifier(new NonEmptyJTextComponentVerifier());
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 11;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(usernameField, gridBagConstraints);
		
		
		// Password Label
		
		passwordLabel.setText("Password:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 12;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(passwordLabel, gridBagConstraints);
		
		
		// Password Field
		
		passwordField.setInputVerifier(new NonEmptyJTextComponentVerifier());
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 12;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(passwordField, gridBagConstraints);
		
		
		// Debug Filename Label
		
		debugFilenameLabel.setText("Debug Filename:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 13;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(debugFilenameLabel, gridBagConstraints);
		
		
		// Debug Filename Field
		
		debugFilenameField.setInputVerifier(new NonEmptyJTextComponentVerifier());
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 13;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(debugFilenameField, gridBagConstraints);
		
		
		// Debug Mode Check Box
		
		debugModeCheckBox.setText("Debug Mode On");
		// The check box is alone on its row with no gridwidth, so it occupies only the label
		// column.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 14;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(debugModeCheckBox, gridBagConstraints);
	}
	
	
	// When a new item is chosen in the database connector combo box, alter the
	// jdbc fields to indicate whether we are or are not using JDBC
	private void databaseConnectorComboBoxItemStateChanged(ItemEvent evt)
	{
		setJdbcFieldsAppropriately();
	}
	
	
	/**
	* The driver name and url prefix fields are only used for JDBC.  So this
	* method checks to see if we are using JDBC in order to allow or disallow
	* manipulation of these fields accordingly.
	*/
	public void setJdbcFieldsAppropriately()
	{
		// The selection can be null when the model is empty or nothing is selected.
		Object value = databaseConnectorComboBox.getSelectedItem();
		
		// The comparison is exact and case-sensitive. A null selection, a non-String selection or
		// any other connector disables both JDBC fields.
		if ((value == null) || !(value instanceof String) || !((String)value).equals("JDBC"))
		{
			// Disabling only blocks editing. The existing text stays in the fields and is still
			// returned by the getters.
			jdbcDriverNameField.setEnabled(false);
			jdbcUrlPrefixField.setEnabled(false);
		}
		else
		{
			jdbcDriverNameField.setEnabled(true);
			jdbcUrlPrefixField.setEnabled(true);
		}
	}
	
	
	/**
	* Returns the database connector combo box.
	*/
	protected JComboBox getDatabaseConnectorComboBox()
	{
		// This returns the raw type, so callers get the selection as Object and must cast it
		// themselves.
		return databaseConnectorComboBox;
	}
	
	
	/**
	* Returns the global escape delimiter field.
	*/
	protected JTextField getGlobalEscapeDelimiterField()
	{
		return globalEscapeDelimiterField;
	}
	
	
	/**
	* Returns the unicode field prefix field.
	*/
	protected JTextField getUnicodeFieldPrefixField()
	{
		return unicodeFieldPrefixField;
	}
	
	
	/**
	* Returns the jdbc driver name field.
	*/
	protected JTextField getJdbcDriverNameField()
	{
		return jdbcDriverNameField;
	}
	
	
	/**
	* Returns the jdbc url prefix field.
	*/
	protected JTextField getJdbcUrlPrefixField()
	{
		return jdbcUrlPrefixField;
	}
	
	
	/**
	* Returns the username field.
	*/
	protected JTextField getUsernameField()
	{
		return usernameField;
	}
	
	
	/**
	* Returns the password field.
	*/
	protected JTextField getPasswordField()
	{
		return passwordField;
	}
	
	
	/**
	* Returns the debug filename field.
	*/
	protected JTextField getDebugFilenameField()
	{
		return debugFilenameField;
	}
	
	
	/**
	* Returns the debug mode check box.
	*/
	protected JCheckBox getDebugModeCheckBox()
	{
		return debugModeCheckBox;
	}
	
	
}
