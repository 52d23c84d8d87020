/*
 * Reuses the user server's configuration form unchanged and only retitles it: the constructor
 * finds the panel that holds the assume-synched check box and replaces that panel's border. Each
 * getter returns exactly what the parent's getter returns, so values read or written through it
 * reach the same widgets as in the user server form.
 */
package com.talrabex.insight.admin.lunaserver.config;

import com.talrabex.insight.admin.userserver.config.UserServerConfigurationFilePropertiesEditComponent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Edit component for a LUNA server's configuration file. The file holds the same settings as a
 * user server's, so the fields are those of the user server's edit component; the getters are
 * handed on here for LunaServerConfigurationFileProperties.
 */
public class LunaServerConfigurationFilePropertiesEditComponent extends UserServerConfigurationFilePropertiesEditComponent
{
	public LunaServerConfigurationFilePropertiesEditComponent()
	{
		// super() must finish first because it builds the widgets and places the check box in its
		// panel; getParent() would return null before the box is added.
		super();
		((JComponent) getAssumeSynchedFieldStandardsCheckBox().getParent()).setBorder(new TitledBorder("LUNA Server Configuration"));
	}

	/**
	 * Redeclaring each protected getter here makes it reachable from classes in this package. The
	 * parent's protected getters are declared in another package, so only subclasses could call
	 * them otherwise.
	 */
	protected JTextField getDatabaseConnectStringField() { return super.getDatabaseConnectStringField(); }
	protected JTextField getLogFileNameField() { return super.getLogFileNameField(); }
	protected JTextField getDefaultFuzzyDateHelpFileField() { return super.getDefaultFuzzyDateHelpFileField(); }
	protected JTextField getMultipleCollectionImageField() { return super.getMultipleCollectionImageField(); }
	protected JPanel getMultipleCollectionBgColorDisplayPanel() { return super.getMultipleCollectionBgColorDisplayPanel(); }
	protected JButton getMultipleCollectionBgColorButton() { return super.getMultipleCollectionBgColorButton(); }
	protected JLabel getMultipleCollectionBgColorRGBLabel() { return super.getMultipleCollectionBgColorRGBLabel(); }
	/**
	 * The constructor relies on this getter to find the panel it retitles.
	 */
	protected JCheckBox getAssumeSynchedFieldStandardsCheckBox() { return super.getAssumeSynchedFieldStandardsCheckBox(); }
	protected JComboBox getDebugLevelComboBox() { return super.getDebugLevelComboBox(); }
	protected JCheckBox getUseDistinctKeywordCheckBox() { return super.getUseDistinctKeywordCheckBox(); }
	protected JComboBox getSqlLevelComboBox() { return super.getSqlLevelComboBox(); }
	protected JComboBox getDatabaseConnectorComboBox() { return super.getDatabaseConnectorComboBox(); }
	/**
	 * Each Enable check box sits beside the field named before it, and both are handed on so
	 * callers can read a value together with whether it is enabled.
	 */
	protected JCheckBox getEnableDatabaseConnectorCheckBox() { return super.getEnableDatabaseConnectorCheckBox(); }
	protected JTextField getJdbcDriverNameField() { return super.getJdbcDriverNameField(); }
	protected JCheckBox getEnableJdbcDriverNameCheckBox() { return super.getEnableJdbcDriverNameCheckBox(); }
	protected JTextField getJdbcUrlPrefixField() { return super.getJdbcUrlPrefixField(); }
	protected JCheckBox getEnableJdbcUrlPrefixCheckBox() { return super.getEnableJdbcUrlPrefixCheckBox(); }
	protected JTextField getUsernameField() { return super.getUsernameField(); }
	protected JCheckBox getEnableUsernameCheckBox() { return super.getEnableUsernameCheckBox(); }
	protected JTextField getPasswordField() { return super.getPasswordField(); }
	protected JCheckBox getEnablePasswordCheckBox() { return super.getEnablePasswordCheckBox(); }
	protected JTextField getDebugFilenameField() { return super.getDebugFilenameField(); }
	protected JCheckBox getEnableDebugFilenameCheckBox() { return super.getEnableDebugFilenameCheckBox(); }
	protected JCheckBox getDebugModeCheckBox() { return super.getDebugModeCheckBox(); }
	protected JCheckBox getEnableDebugModeCheckBox() { return super.getEnableDebugModeCheckBox(); }
	protected JButton getEditDefaultPropertiesButton() { return super.getEditDefaultPropertiesButton(); }
}
