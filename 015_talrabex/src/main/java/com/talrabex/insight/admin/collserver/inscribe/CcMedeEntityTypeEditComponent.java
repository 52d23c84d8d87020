/*
 * Builds a Swing edit form for one record type: a name, a display name, an optional field-group
 * chooser, a table, an ID column name, a restriction level, four flags, a display order and a
 * primary flag. All widgets are created up front in initComponents and laid out in a
 * GridBagLayout, with each row holding a label in column 0 and its editor in column 1. Callers
 * reach the widgets through the protected getters to load and read values. When hideFieldGroup is
 * true, the field-group widgets are still built but never added to the form.
 */
package com.talrabex.insight.admin.collserver.inscribe;

import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.verifier.IntegerJTextComponentVerifier;
import com.talrabex.insight.admin.verifier.NonEmptyJTextComponentVerifier;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Extends EditComponent, so add and setLayout act on this form itself.
 */
public class CcMedeEntityTypeEditComponent extends EditComponent {

	private JLabel nameLabel;
	private JTextField nameField;

	private JLabel displayNameLabel;
	private JTextField displayNameField;

	private JLabel tableLabel;
	private JComboBox tableComboBox;

	private JLabel columnNameLabel;
	private JTextField columnNameField;

	private JLabel restrictionLevelLabel;
	private JTextField restrictionLevelField;

	private JLabel isVocabularyLabel;
	private JCheckBox isVocabularyCheckBox;

	private JLabel isDependentLabel;
	private JCheckBox isDependentCheckBox;

	private JLabel isDupeCheckEnabledLabel;
	private JCheckBox isDupeCheckEnabledCheckBox;

	private JLabel isRefCheckEnabledLabel;
	private JCheckBox isRefCheckEnabledCheckBox;

	private JLabel displayOrderLabel;
	private JTextField displayOrderField;

	private JLabel isPreferredEntityLabel;
	private JCheckBox isPreferredEntityCheckBox;
	
	private JLabel fieldGroupLabel;
	/**
	 * Single-column GridLayout(0, 1) panel that stacks its three children vertically: the
	 * auto-create radio, the select radio, then the group combo box.
	 */
	private JPanel fieldGroupPanel;
	/**
	 * Groups the two radio buttons so that selecting one deselects the other.
	 */
	private ButtonGroup fieldGroupButtonGroup;
	private JRadioButton isAutoCreateGroupRadioButton;
	private JRadioButton isSelectGroupRadioButton;
	private JComboBox fieldGroupComboBox;
	
	/**
	 * The hideFieldGroup flag is used only during construction, so the form's shape cannot change
	 * afterwards.
	 */
	public CcMedeEntityTypeEditComponent (boolean hideFieldGroup)
	{
		initComponents(hideFieldGroup);
	}

	/**
	 * Each pair of label and editor uses a fresh GridBagConstraints. gridx is left at its default
	 * of RELATIVE, so the label must be added before its field for them to land in columns 0 and
	 * 1. Row numbers skip values (3, 5 to 7, 14), but empty GridBagLayout rows take no space, so
	 * the gaps leave no visible spacing.
	 */
	private void initComponents (boolean hideFieldGroup)
	{
		nameLabel = new JLabel();
		nameField = new JTextField();

		displayNameLabel = new JLabel();
		displayNameField = new JTextField();

		fieldGroupLabel = new JLabel();
		fieldGroupPanel = new JPanel(new GridLayout(0, 1));
		fieldGroupButtonGroup = new ButtonGroup();
		isAutoCreateGroupRadioButton = new JRadioButton();
		isSelectGroupRadioButton = new JRadioButton();
		fieldGroupComboBox = new JComboBox();

		tableLabel = new JLabel();
		tableComboBox = new JComboBox();

		columnNameLabel = new JLabel();
		columnNameField = new JTextField();

		restrictionLevelLabel = new JLabel();
		restrictionLevelField = new JTextField();

		isVocabularyLabel = new JLabel();
		isVocabularyCheckBox = new JCheckBox();

		isDependentLabel = new JLabel();
		isDependentCheckBox = new JCheckBox();

		isDupeCheckEnabledLabel = new JLabel();
		isDupeCheckEnabledCheckBox = new JCheckBox();

		isRefCheckEnabledLabel = new JLabel();
		isRefCheckEnabledCheckBox = new JCheckBox();

		displayOrderLabel = new JLabel();
		displayOrderField = new JTextField();

		isPreferredEntityLabel = new JLabel();
		isPreferredEntityCheckBox = new JCheckBox();

		// Must run before the first add, because every add passes GridBagConstraints that only a
		// GridBagLayout understands.
		setLayout(new GridBagLayout());

		nameLabel.setText("Record Type Name:");
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridy = 0;
		constraints.insets = new Insets(3, 3, 3, 3);
		constraints.anchor = GridBagConstraints.EAST;
		add(nameLabel, constraints);

		nameField.setPreferredSize(new Dimension(150, 21));
		// The non-empty verifier is attached to the name and display name only. The table, column
		// name and flags get no verifier here.
		nameField.setInputVerifier(new NonEmptyJTextComponentVerifier());
		constraints = new GridBagConstraints();
		constraints.gridy = 0;
		constraints.insets = new Insets(3, 3, 3, 3);
		add(nameField, constraints);

		displayNameLabel.setText("Display Name:");
		constraints = new GridBagConstraints();
		constraints.gridy = 1;
		constraints.insets = new Insets(3, 3, 3, 3);
		constraints.anchor = GridBagConstraints.EAST;
		add(displayNameLabel, constraints);

		displayNameField.setPreferredSize(new Dimension(150, 21));
		displayNameField.setInputVerifier(new NonEmptyJTextComponentVerifier());
		constraints = new GridBagConstraints();
		constraints.gridy = 1;
		constraints.insets = new Insets(3, 3, 3, 3);
		add(displayNameField, constraints);

		// When this branch is skipped, row 2 holds nothing and collapses. The getters still return
		// the unadded combo box, which then keeps its default enabled state.
		if(!hideFieldGroup) {
			fieldGroupLabel.setText("Field Group:");
			constraints = new GridBagConstraints();
			constraints.gridy = 2;
			constraints.insets = new Insets(3, 3, 3, 3);
			constraints.anchor = GridBagConstraints.EAST;
			add(fieldGroupLabel, constraints);
			
			// The nesting, from outside to inside, is 4 px side and 2 px bottom padding, then a 1
			// px dark-shadow line, then 2 px padding. The panel's constraints set no insets, so
			// this outer padding gives the only spacing around the panel.
			EmptyBorder outerBorder = new EmptyBorder(0, 4, 2, 4);
			LineBorder lineBorder = new LineBorder(MetalLookAndFeel.getControlDarkShadow(), 1);
			EmptyBorder innerBorder = new EmptyBorder(2, 2, 2, 2);
			fieldGroupPanel.setBorder(new CompoundBorder(outerBorder, new CompoundBorder(lineBorder, innerBorder)));
			constraints = new GridBagConstraints();
			constraints.gridy = 2;
			add(fieldGroupPanel, constraints);
			
			isAutoCreateGroupRadioButton.setText("New (auto create)");
			// Calling setSelected does not fire an ActionEvent, so the listener below never runs
			// for this initial state. The combo box is disabled explicitly at the end of this
			// block instead.
			isAutoCreateGroupRadioButton.setSelected(true);
			fieldGroupButtonGroup.add(isAutoCreateGroupRadioButton);
			fieldGroupPanel.add(isAutoCreateGroupRadioButton);
			isSelectGroupRadioButton.setText("Select:");
			fieldGroupButtonGroup.add(isSelectGroupRadioButton);
			fieldGroupPanel.add(isSelectGroupRadioButton);

			// The group combo box is only usable when "Select:" is chosen
			ActionListener fieldGroupListener = new ActionListener() {
				// Called when either radio button is activated. Any source other than the
				// auto-create button, which here can only be the select button, enables the combo
				// box.
				public void actionPerformed (ActionEvent event)
				{
					if(event.getSource() == isAutoCreateGroupRadioButton) {
						fieldGroupComboBox.setEnabled(false);
					} else {
						fieldGroupComboBox.setEnabled(true);
					}
				}
			};
			isAutoCreateGroupRadioButton.addActionListener(fieldGroupListener);
			isSelectGroupRadioButton.addActionListener(fieldGroupListener);
			
			fieldGroupComboBox.setPreferredSize(new Dimension(150, 26));
			fieldGroupPanel.add(fieldGroupComboBox);
			// Matches the starting selection of "New (auto create)", because no event has disabled
			// the combo box yet.
			fieldGroupComboBox.setEnabled(false);
		}
			
		tableLabel.setText("Record Table:");
		constraints = new GridBagConstraints();
		constraints.gridy = 4;
		constraints.insets = new Insets(3, 3, 3, 3);
		constraints.anchor = GridBagConstraints.EAST;
		add(tableLabel, constraints);

		// Both combo boxes use a height of 26, while the text fields use 21.
		tableComboBox.setPreferredSize(new Dimension(150, 26));
		constraints = new GridBagConstraints();
		constraints.gridy = 4;
		add(tableComboBox, constraints);

		columnNameLabel.setText("Record ID Column Name:");
		constraints = new GridBagConstraints();
		constraints.gridy = 8;
		constraints.insets = new Insets(3, 3, 3, 3);
		constraints.anchor = GridBagConstraints.EAST;
		add(columnNameLabel, constraints);

		columnNameField.setPreferredSize(new Dimension(150, 21));
		constraints = new GridBagConstraints();
		constraints.gridy = 8;
		constraints.insets = new Insets(3, 3, 3, 3);
		add(columnNameField, constraints);

		restrictionLevelLabel.setText("Restriction Level:");
		constraints = new GridBagConstraints();
		constraints.gridy = 9;
		constraints.insets = new Insets(3, 3, 3, 3);
		constraints.anchor = GridBagConstraints.EAST;
		add(restrictionLevelLabel, constraints);

		restrictionLevelField.setPreferredSize(new Dimension(50, 21));
		// Restriction level and display order use the same integer verifier with the same
		// argument.
		restrictionLevelField.setInputVerifier(new IntegerJTextComponentVerifier(true));
		constraints = new GridBagConstraints();
		constraints.gridy = 9;
		constraints.insets = new Insets(3, 3, 3, 3);
		// With a width of only 50, a WEST anchor places the field at the left of column 1. Without
		// it, the default CENTER anchor would leave it floating in the middle of the column.
		constraints.anchor = GridBagConstraints.WEST;
		add(restrictionLevelField, constraints);

		isVocabularyLabel.setText("Is Vocabulary:");
		// Rows with a check box right-align the label text and fill the whole cell. This lines
		// them up with the EAST-anchored labels above without setting an anchor.
		isVocabularyLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		constraints = new GridBagConstraints();
		// gridx is set explicitly here, unlike the text-field rows, so these label and check box
		// pairs stay in columns 0 and 1 whatever order they are added in.
		constraints.gridx = 0;
		constraints.gridy = 10;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets = new Insets(3, 3, 3, 3);
		add(isVocabularyLabel, constraints);

		constraints = new GridBagConstraints();
		constraints.gridx = 1;
		constraints.gridy = 10;
		constraints.insets = new Insets(3, 3, 3, 3);
		constraints.anchor = GridBagConstraints.WEST;
		add(isVocabularyCheckBox, constraints);

		isDependentLabel.setText("Is Dependent:");
		isDependentLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 11;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets = new Insets(3, 3, 3, 3);
		add(isDependentLabel, constraints);

		constraints = new GridBagConstraints();
		constraints.gridx = 1;
		constraints.gridy = 11;
		constraints.insets = new Insets(3, 3, 3, 3);
		constraints.anchor = GridBagConstraints.WEST;
		add(isDependentCheckBox, constraints);

		isDupeCheckEnabledLabel.setText("Enable Dupe Check:");
		isDupeCheckEnabledLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 12;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets = new Insets(3, 3, 3, 3);
		add(isDupeCheckEnabledLabel, constraints);

		constraints = new GridBagConstraints();
		constraints.gridx = 1;
		constraints.gridy = 12;
		constraints.insets = new Insets(3, 3, 3, 3);
		constraints.anchor = GridBagConstraints.WEST;
		add(isDupeCheckEnabledCheckBox, constraints);

		isRefCheckEnabledLabel.setText("Enable Ref Check:");
		isRefCheckEnabledLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 13;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets = new Insets(3, 3, 3, 3);
		add(isRefCheckEnabledLabel, constraints);

		constraints = new GridBagConstraints();
		constraints.gridx = 1;
		constraints.gridy = 13;
		constraints.insets = new Insets(3, 3, 3, 3);
		constraints.anchor = GridBagConstraints.WEST;
		add(isRefCheckEnabledCheckBox, constraints);

		displayOrderLabel.setText("Display Order:");
		constraints = new GridBagConstraints();
		constraints.gridy = 15;
		constraints.insets = new Insets(3, 3, 3, 3);
		constraints.anchor = GridBagConstraints.EAST;
		add(displayOrderLabel, constraints);

		// Unlike the restriction level field, this integer field is 150 wide and has no anchor, so
		// it stays centred in column 1.
		displayOrderField.setPreferredSize(new Dimension(150, 21));
		displayOrderField.setInputVerifier(new IntegerJTextComponentVerifier(true));
		constraints = new GridBagConstraints();
		constraints.gridy = 15;
		constraints.insets = new Insets(3, 3, 3, 3);
		add(displayOrderField, constraints);

		isPreferredEntityLabel.setText("Primary Insight Record Type:");
		isPreferredEntityLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 16;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets = new Insets(3, 3, 3, 3);
		add(isPreferredEntityLabel, constraints);

		constraints = new GridBagConstraints();
		constraints.gridx = 1;
		constraints.gridy = 16;
		constraints.insets = new Insets(3, 3, 3, 3);
		constraints.anchor = GridBagConstraints.WEST;
		add(isPreferredEntityCheckBox, constraints);
	}

	/**
	 * This getter and those below hand out the live widgets, not copies. Reading or setting their
	 * text, selection or items acts directly on what the form displays.
	 */
	protected JTextField getNameField ()
	{
		return this.nameField;
	}

	protected JTextField getDisplayNameField ()
	{
		return this.displayNameField;
	}

	protected JComboBox getTableComboBox ()
	{
		return this.tableComboBox;
	}

	protected JTextField getColumnNameField ()
	{
		return this.columnNameField;
	}

	protected JTextField getRestrictionLevelField ()
	{
		return this.restrictionLevelField;
	}

	protected JCheckBox getIsVocabularyCheckBox ()
	{
		return this.isVocabularyCheckBox;
	}

	protected JCheckBox getIsDependentCheckBox ()
	{
		return this.isDependentCheckBox;
	}

	protected JCheckBox getIsDupeCheckEnabledCheckBox ()
	{
		return this.isDupeCheckEnabledCheckBox;
	}

	protected JCheckBox getIsRefCheckEnabledCheckBox ()
	{
		return this.isRefCheckEnabledCheckBox;
	}

	protected JTextField getDisplayOrderField ()
	{
		return this.displayOrderField;
	}

	protected JCheckBox getIsPreferredEntityCheckBox ()
	{
		return this.isPreferredEntityCheckBox;
	}
	
	/**
	 * The combo box's items are never filled in here, so it starts empty until a caller adds
	 * entries through this getter.
	 */
	protected JComboBox getFieldGroupComboBox ()
	{
		return this.fieldGroupComboBox;
	}

	/**
	 * Changes only whether the "Select:" radio button can be clicked. It leaves the current
	 * selection and the combo box's enabled state as they are. If "Select:" is already chosen when
	 * this is disabled, the combo box stays enabled. It also has an effect when the field group is
	 * hidden, but there the button is not on screen.
	 */
	protected void setFieldGroupSelectionEnabled (boolean enabled)
	{
		this.isSelectGroupRadioButton.setEnabled(enabled);
	}
}
