/*
 * Builds a Swing edit form for a collection server configuration. The form has two titled GridBag
 * panels, "Collection Information" and "Collection Properties", stacked one above the other, and
 * attaches input verifiers to many of the widgets. The three buttons delegate to the
 * CollectionServerConfiguration passed to the constructor. Other code reaches the widgets through
 * the getters and can disable or remove optional rows. verify() asks for confirmation when a
 * collection ID loaded from properties has been changed, then defers to EditComponent's checks.
 */
package com.talrabex.insight.admin.collserver.config;

import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.InsightAdministrator;
import com.talrabex.insight.admin.collserver.profile.CollectionServerProfile;
import com.talrabex.insight.admin.verifier.IntegerJTextComponentVerifier;
import com.talrabex.insight.admin.verifier.NonEmptyJComboBoxVerifier;
import com.talrabex.insight.admin.verifier.NonEmptyJTextComponentVerifier;
import com.talrabex.insight.admin.verifier.StringLengthJTextComponentVerifier;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class CollectionServerConfigurationEditComponent
    extends EditComponent
{
	/**
	 * Receives each button press and supplies the fromProperties flag and originalCollectionID
	 * that verify() compares against. Listeners and verify() dereference it without a null check,
	 * so it has to be non-null before any button is clicked or the form is verified.
	 */
	protected CollectionServerConfiguration csConfiguration = null;

	/**
	 * The configuration is stored before initComponents() runs, so every listener created there
	 * already has a target when it fires.
	 */
	public CollectionServerConfigurationEditComponent(CollectionServerConfiguration csConfiguration)
	{
		this.csConfiguration = csConfiguration;
		initComponents ();
	}

	/**
	 * Creates every widget first, then places each one with a freshly built GridBagConstraints.
	 * The gridy values skip numbers (2, 3, 4, 6, 8, 10, 11 in the first panel). GridBagLayout
	 * gives empty rows zero height, so the gaps add no space and only the relative order of rows
	 * matters. Columns follow the same scheme throughout: column 0 holds an east-anchored label,
	 * columns 1–2 hold the input, and column 3 holds extra controls.
	 */
	private void initComponents()
	{
		collectionInformationPanel = new JPanel();
		institutionIdLabel = new JLabel();
		institutionIdField = new JTextField();
		collectionIdLabel = new JLabel();
		collectionIdField = new JTextField();
		vcIdLabel = new JLabel();
		vcIdField = new JTextField();
		collectionNameLabel = new JLabel();
		collectionNameField = new JTextField();
		shortDescriptionLabel = new JLabel();
		shortDescriptionField = new JTextField();
		longDescriptionUrlLabel = new JLabel();
		longDescriptionUrlField = new JTextField();
		copyrightStmtField = new JTextField();
		copyrightStmtLabel = new JLabel();
		collectionPropertiesPanel = new JPanel();
		initialActivityLabel = new JLabel();
		initialActivityComboBox = new JComboBox();
		initialGroupOpenLabel = new JLabel();
		initialGroupOpenComboBox = new JComboBox();
		initialGroupReadOnlyCheckBox = new JCheckBox();
		displayArtistStoriesLabel = new JLabel();
		displayArtistStoriesCheckbox = new JCheckBox();
		largeThumbnailThresholdLabel = new JLabel();
		largeThumbnailThresholdField = new JTextField();
		dragSpeedCoefficientLabel = new JLabel();
		dragSpeedCoefficientField = new JTextField();
		helpGroupLabel = new JLabel();
		helpGroupField = new JTextField();
		helpImageLabel = new JLabel();
		helpImageField = new JTextField();
		simultaneousIWLoadsLabel = new JLabel();
		simultaneousIWLoadsField = new JTextField();
		simultaneousGWLoadsLabel = new JLabel();
		simultaneousGWLoadsField = new JTextField();
		remoteLaunchBaseURLLabel = new JLabel();
		remoteLaunchBaseURLField = new JTextField();
		remoteLaunchHyperlinkTemplateLabel = new JLabel();
		remoteLaunchHyperlinkTemplateField = new JTextField();
		fastScalingLabel = new JLabel();
		fastScalingCheckbox = new JCheckBox();
		visualAttributesButton = new JButton();
		thumbCacheProfileIdLabel = new JLabel();
		thumbCacheProfileIdComboBox = new JComboBox();
		browserAttributesButton = new JButton();
		languageCodeLabel = new JLabel();
		languageCodeField = new JTextField();
		countryCodeLabel = new JLabel();
		countryCodeField = new JTextField();
		forceCollectionNameCheckBox = new JCheckBox();
		forceCollectionNameLabel = new JLabel();
		createProfileButton = new JButton();

		// The outer container uses GridBagLayout too. The information panel is added with default
		// relative constraints, which puts it in the first cell, and the properties panel is
		// placed explicitly at gridy 1 below it.
		setLayout(new GridBagLayout());

		// Sets a bold 12-point Dialog font on this container itself. Child widgets keep whatever
		// fonts the look and feel gives them.
		setFont(new Font("Dialog", Font.BOLD, 12));
		collectionInformationPanel.setLayout(new GridBagLayout());

		collectionInformationPanel.setBorder(new TitledBorder("Collection Information"));
		institutionIdLabel.setText("Institution ID:");
		// A new constraints object is built before every add. That way no anchor, gridwidth or
		// fill left over from the previous widget leaks into the next one. GridBagLayout copies
		// the constraints when a component is added, so replacing the object afterwards does not
		// affect earlier widgets.
		GridBagConstraints gridBagConstraints;
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		// Every placed widget except the Create button gets a 3-pixel margin on all sides.
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		// Anchoring east right-aligns each label against its field in column 1.
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		collectionInformationPanel.add(institutionIdLabel, gridBagConstraints);

		// GridBagLayout sizes by preferred and minimum size and ignores maximum size. The
		// 200-pixel preferred width here therefore sets column 1's width in this panel, and the
		// HORIZONTAL fill on the other fields stretches them to match. For example,
		// collectionIdField asks for 100 but is drawn about 200 wide.
		institutionIdField.setPreferredSize(new Dimension(200, 22));
		institutionIdField.setMaximumSize(new Dimension(100, 22));
		// Swing consults an InputVerifier when focus tries to leave the field. A verifier that
		// rejects the text keeps focus in place until the value is changed.
		institutionIdField.setInputVerifier(new NonEmptyJTextComponentVerifier());
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		collectionInformationPanel.add(institutionIdField, gridBagConstraints);

		collectionIdLabel.setText("Collection ID:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		collectionInformationPanel.add(collectionIdLabel, gridBagConstraints);

		collectionIdField.setPreferredSize(new Dimension(100, 22));
		collectionIdField.setMaximumSize(new Dimension(100, 22));
		// The collection ID text checked by this verifier is the same text that verify() compares
		// with the configuration's original ID.
		collectionIdField.setInputVerifier(new IntegerJTextComponentVerifier());
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		collectionInformationPanel.add(collectionIdField, gridBagConstraints);

		vcIdLabel.setText("VC ID:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		collectionInformationPanel.add(vcIdLabel, gridBagConstraints);

		vcIdField.setPreferredSize(new Dimension(100, 22));
		vcIdField.setMaximumSize(new Dimension(100, 22));
		vcIdField.setInputVerifier(new NonEmptyJTextComponentVerifier());
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		collectionInformationPanel.add(vcIdField, gridBagConstraints);

		collectionNameLabel.setText("Collection Name:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		collectionInformationPanel.add(collectionNameLabel, gridBagConstraints);

		collectionNameField.setPreferredSize(new Dimension(100, 22));
		collectionNameField.setMaximumSize(new Dimension(100, 22));
		collectionNameField.setInputVerifier(new NonEmptyJTextComponentVerifier());
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		collectionInformationPanel.add(collectionNameField, gridBagConstraints);

		shortDescriptionLabel.setText("Short Description:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		collectionInformationPanel.add(shortDescriptionLabel, gridBagConstraints);

		// No verifier is attached to the short description, so any text, including an empty field,
		// lets focus move on.
		shortDescriptionField.setPreferredSize(new Dimension(100, 22));
		shortDescriptionField.setMaximumSize(new Dimension(100, 22));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		collectionInformationPanel.add(shortDescriptionField, gridBagConstraints);

		longDescriptionUrlLabel.setText("Long Description URL:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 10;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		collectionInformationPanel.add(longDescriptionUrlLabel, gridBagConstraints);

		// The long description URL field has no preferred size of its own. Its width comes
		// entirely from the column and the HORIZONTAL fill.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 10;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		collectionInformationPanel.add(longDescriptionUrlField, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 11;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		collectionInformationPanel.add(copyrightStmtField, gridBagConstraints);

		copyrightStmtLabel.setText("Copyright Statement:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 11;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		collectionInformationPanel.add(copyrightStmtLabel, gridBagConstraints);

		// The information panel stretches horizontally inside the outer layout, so both titled
		// panels line up to the same width.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(collectionInformationPanel, gridBagConstraints);

		collectionPropertiesPanel.setLayout(new GridBagLayout());

		collectionPropertiesPanel.setBorder(new TitledBorder("Collection Properties"));
		initialActivityLabel.setText("Initial Activity:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		collectionPropertiesPanel.add(initialActivityLabel, gridBagConstraints);

		// The combo box is created empty. Its items have to be supplied through
		// getInitialActivityComboBox() before the non-empty verifier can pass.
		initialActivityComboBox.setInputVerifier(new NonEmptyJComboBoxVerifier());
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		// A gridwidth of 2 makes the input span columns 1 and 2. This leaves column 3 free for the
		// Read-Only checkbox on row 2 and the Create button on row 12.
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		collectionPropertiesPanel.add(initialActivityComboBox, gridBagConstraints);

		initialGroupOpenLabel.setText("Initial Group Open:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		collectionPropertiesPanel.add(initialGroupOpenLabel, gridBagConstraints);

		initialGroupOpenComboBox.setInputVerifier(new NonEmptyJComboBoxVerifier());
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		collectionPropertiesPanel.add(initialGroupOpenComboBox, gridBagConstraints);

		// The Read-Only checkbox sits in column 3 of the same row as the group-open combo box, so
		// the two options appear side by side.
		initialGroupReadOnlyCheckBox.setText("Read-Only");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		collectionPropertiesPanel.add(initialGroupReadOnlyCheckBox, gridBagConstraints);

		displayArtistStoriesLabel.setText("Display Artist Stories:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		collectionPropertiesPanel.add(displayArtistStoriesLabel, gridBagConstraints);

		// The checkbox has no text of its own. Its caption comes from the label in column 0 of row
		// 3.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		collectionPropertiesPanel.add(displayArtistStoriesCheckbox, gridBagConstraints);

		largeThumbnailThresholdLabel.setText("Large Thumbnail Threshold:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		collectionPropertiesPanel.add(largeThumbnailThresholdLabel, gridBagConstraints);

		// As in the first panel, this 200-pixel preferred width is the widest in columns 1–2 of
		// the properties panel, and it sets the width that the other filled inputs stretch to.
		largeThumbnailThresholdField.setPreferredSize(new Dimension(200, 22));
		largeThumbnailThresholdField.setInputVerifier(new IntegerJTextComponentVerifier());
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		collectionPropertiesPanel.add(largeThumbnailThresholdField, gridBagConstraints);

		dragSpeedCoefficientLabel.setText("Drag Speed Coefficient:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		collectionPropertiesPanel.add(dragSpeedCoefficientLabel, gridBagConstraints);

		// The drag speed coefficient field shares the integer verifier used by the threshold and
		// load-count fields.
		dragSpeedCoefficientField.setPreferredSize(new Dimension(100, 22));
		dragSpeedCoefficientField.setInputVerifier(new IntegerJTextComponentVerifier());
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		collectionPropertiesPanel.add(dragSpeedCoefficientField, gridBagConstraints);

		helpGroupLabel.setText("Help Group:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		collectionPropertiesPanel.add(helpGroupLabel, gridBagConstraints);

		helpGroupField.setPreferredSize(new Dimension(100, 22));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		collectionPropertiesPanel.add(helpGroupField, gridBagConstraints);

		helpImageLabel.setText("Help Image:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		collectionPropertiesPanel.add(helpImageLabel, gridBagConstraints);

		helpImageField.setPreferredSize(new Dimension(100, 22));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		collectionPropertiesPanel.add(helpImageField, gridBagConstraints);

		simultaneousIWLoadsLabel.setText("Simultaneous IW Loads:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		collectionPropertiesPanel.add(simultaneousIWLoadsLabel, gridBagConstraints);

		simultaneousIWLoadsField.setPreferredSize(new Dimension(100, 22));
		simultaneousIWLoadsField.setInputVerifier(new IntegerJTextComponentVerifier());
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		collectionPropertiesPanel.add(simultaneousIWLoadsField, gridBagConstraints);

		simultaneousGWLoadsLabel.setText("Simultaneous GW Loads:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 9;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		collectionPropertiesPanel.add(simultaneousGWLoadsLabel, gridBagConstraints);

		simultaneousGWLoadsField.setPreferredSize(new Dimension(100, 22));
		simultaneousGWLoadsField.setInputVerifier(new IntegerJTextComponentVerifier());
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 9;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		collectionPropertiesPanel.add(simultaneousGWLoadsField, gridBagConstraints);

		// The label text shown to the user differs from the field name, so look for this row by
		// field name when it is read back through getRemoteLaunchBaseURLField().
		remoteLaunchBaseURLLabel.setText("Web Initiated JVA URL:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 10;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		collectionPropertiesPanel.add(remoteLaunchBaseURLLabel, gridBagConstraints);

		remoteLaunchBaseURLField.setPreferredSize(new Dimension(100, 22));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 10;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		collectionPropertiesPanel.add(remoteLaunchBaseURLField, gridBagConstraints);

		remoteLaunchHyperlinkTemplateLabel.setText("Web Initiated JVA HTML Template:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 11;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		collectionPropertiesPanel.add(remoteLaunchHyperlinkTemplateLabel, gridBagConstraints);

		remoteLaunchHyperlinkTemplateField.setPreferredSize(new Dimension(100, 22));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 11;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		collectionPropertiesPanel.add(remoteLaunchHyperlinkTemplateField, gridBagConstraints);

		// Rows from 12 onward are thumbnail cache profile (12), fast scaling (13), language (14),
		// country (15), forced name display (16), and the visual (17) and browser (18) attribute
		// buttons. The code adds them in a different order, but display order follows gridy alone.
		fastScalingLabel.setText("Fast Scaling:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 13;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		collectionPropertiesPanel.add(fastScalingLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 13;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		collectionPropertiesPanel.add(fastScalingCheckbox, gridBagConstraints);

		// The leading spaces are part of the caption and indent the button text.
		visualAttributesButton.setText("      Edit Visual Attributes");
		// The anonymous listener only forwards the event to the private handler, which in turn
		// delegates to csConfiguration.
		visualAttributesButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				visualAttributesButtonActionPerformed(evt);
			}
		});

		// Row 17 places the visual attributes button below every other property row, even though
		// it is added before the thumbnail cache row.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 17;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		collectionPropertiesPanel.add(visualAttributesButton, gridBagConstraints);

		thumbCacheProfileIdLabel.setText("Thumbnail Cache Profile ID:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 12;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		collectionPropertiesPanel.add(thumbCacheProfileIdLabel, gridBagConstraints);

		// Like the other two combo boxes, this one starts empty. addNewProfileToComboBox() is the
		// method in this class that appends to it.
		thumbCacheProfileIdComboBox.setInputVerifier(new NonEmptyJComboBoxVerifier());
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 12;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		collectionPropertiesPanel.add(thumbCacheProfileIdComboBox, gridBagConstraints);

		browserAttributesButton.setText("      Edit Browser Attributes");
		// The fixed 191×27 sizes set the button's height and its minimum width. The HORIZONTAL
		// fill can still widen it to the column's width.
		browserAttributesButton.setPreferredSize(new Dimension(191, 27));
		browserAttributesButton.setMaximumSize(new Dimension(191, 27));
		browserAttributesButton.setMinimumSize(new Dimension(191, 27));
		browserAttributesButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				browserAttributesButtonActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 18;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		collectionPropertiesPanel.add(browserAttributesButton, gridBagConstraints);

		languageCodeLabel.setText("Language Code:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 14;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		collectionPropertiesPanel.add(languageCodeLabel, gridBagConstraints);

		// The 20-pixel preferred width is smaller than the column, so the HORIZONTAL fill
		// stretches this field to the full span of columns 1–2.
		languageCodeField.setPreferredSize(new Dimension(20, 22));
		languageCodeField.setMaximumSize(new Dimension(20, 22));
		// The verifier is built with the arguments 5 and true. The exact rule it enforces lives in
		// StringLengthJTextComponentVerifier, and the country code field uses the same one.
		languageCodeField.setInputVerifier(new StringLengthJTextComponentVerifier(5,true));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 14;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		collectionPropertiesPanel.add(languageCodeField, gridBagConstraints);

		countryCodeLabel.setText("Country Code:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 15;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		collectionPropertiesPanel.add(countryCodeLabel, gridBagConstraints);

		countryCodeField.setPreferredSize(new Dimension(20, 22));
		countryCodeField.setInputVerifier(new StringLengthJTextComponentVerifier(5,true));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 15;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		collectionPropertiesPanel.add(countryCodeField, gridBagConstraints);

		// The forced-name checkbox occupies only column 2 of row 16 rather than spanning columns
		// 1–2, so it appears shifted right of where the other inputs start.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 16;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		collectionPropertiesPanel.add(forceCollectionNameCheckBox, gridBagConstraints);

		forceCollectionNameLabel.setText("Force collection name display:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 16;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		collectionPropertiesPanel.add(forceCollectionNameLabel, gridBagConstraints);

		createProfileButton.setText("Create");
		createProfileButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				createProfileButtonActionPerformed(evt);
			}
		});

		// Default constraints give the Create button no insets and no fill, so it keeps its
		// natural size in column 3 next to the thumbnail cache profile combo box.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 12;
		collectionPropertiesPanel.add(createProfileButton, gridBagConstraints);

		// Placing the properties panel at gridy 1 keeps it directly below the information panel
		// added earlier.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(collectionPropertiesPanel, gridBagConstraints);

	}

	/**
	 * Only forwards the click. addNewProfileToComboBox() is the counterpart in this class that
	 * lists a new profile ID and removes this button.
	 */
	private void createProfileButtonActionPerformed(ActionEvent evt)
	{
		csConfiguration.createNewProfileButtonPressed();
	}

	/**
	 * Opening the browser attributes dialog is left entirely to the configuration object.
	 */
	private void browserAttributesButtonActionPerformed(java.awt.event.ActionEvent evt)
	{
		csConfiguration.showBrowserAttributesDialog();
	}

    /**
     * Opening the visual attributes dialog is likewise left to the configuration object.
     */
    private void visualAttributesButtonActionPerformed(java.awt.event.ActionEvent evt)
    {
        csConfiguration.showVisualAttributesDialog();
    }

	/**
	 * Unlike removeLocaleFields(), this keeps the language and country rows visible but makes them
	 * uneditable. Their contents stay readable through the getters.
	 */
	protected void disableLocaleFields(){
		// The widgets are assigned during construction, so the null checks only matter if this
		// runs before initComponents() finishes.
		if(languageCodeField!=null) languageCodeField.setEnabled(false);
		if(countryCodeField!=null) countryCodeField.setEnabled(false);
	}

	/**
	 * Takes both locale labels and fields out of the properties panel, leaving rows 14 and 15
	 * empty. GridBagLayout then gives those rows zero height once the panel is laid out again. No
	 * revalidate or repaint is issued here. The getters still return the detached fields.
	 */
	protected void removeLocaleFields(){
		if(languageCodeLabel!=null)  collectionPropertiesPanel.remove(languageCodeLabel);
		if(countryCodeLabel!=null)   collectionPropertiesPanel.remove(countryCodeLabel);
		if(languageCodeField!=null) collectionPropertiesPanel.remove(languageCodeField);
		if(countryCodeField!=null)  collectionPropertiesPanel.remove(countryCodeField);
	}

	protected void removeCopyrightStmtFields(){
		if(copyrightStmtLabel!=null)  collectionInformationPanel.remove(copyrightStmtLabel);
		if(copyrightStmtField!=null)   collectionInformationPanel.remove(copyrightStmtField);
	}

	/**
	 * Removes both the label and the checkbox of row 16, so the forced-name option disappears as a
	 * unit rather than leaving an orphaned label.
	 */
	protected void removeForceCollectionNameFields(){
		if(forceCollectionNameLabel!=null)  collectionPropertiesPanel.remove(forceCollectionNameLabel);
		if(forceCollectionNameCheckBox!=null)  collectionPropertiesPanel.remove(forceCollectionNameCheckBox);
	}

	/**
	 * Only detaches the Create button from column 3 of row 12. The thumbnail cache combo box
	 * beside it stays in place.
	 */
	protected void removeCreateProfileButton(){
		if(createProfileButton!=null)  collectionPropertiesPanel.remove(createProfileButton);
	}

	/**
	 * Turns the profile's ID into text by concatenating it with an empty string, then lists and
	 * selects it. For example, an ID of 42 becomes "42", is appended, and becomes the selection.
	 * The Create button is removed even when csp is null. Nothing checks for an existing entry, so
	 * the same ID passed twice is listed twice.
	 */
	public void addNewProfileToComboBox(CollectionServerProfile csp)
	{

		if(thumbCacheProfileIdComboBox != null && csp != null)
		{
			String profileIdString = csp.getProfileId()+"";
			thumbCacheProfileIdComboBox.addItem(profileIdString);
			// Selecting the new item right away means the non-empty combo-box verifier sees a
			// value without the user having to pick it.
			thumbCacheProfileIdComboBox.setSelectedItem(profileIdString);
		}

		this.removeCreateProfileButton();
		// Asks the properties panel to repaint after the button has been removed.
		this.collectionPropertiesPanel.repaint();
	}

	/**
	 * Every getter returns the live widget, not a copy of its value. Reading or writing through
	 * them changes what the user sees. Most are protected, so only subclasses and classes in this
	 * package can reach them.
	 */
	protected JTextField getInstitutionIdField()
	{
		return institutionIdField;
	}

	protected JTextField getCollectionIdField()
	{
		return collectionIdField;
	}

	protected JTextField getVCIdField()
	{
		return vcIdField;
	}

	protected JTextField getCollectionNameField()
	{
		return collectionNameField;
	}

	protected JTextField getShortDescriptionField()
	{
		return shortDescriptionField;
	}

	protected JTextField getLongDescriptionUrlField()
	{
		return longDescriptionUrlField;
	}

	/**
	 * The returned combo box starts empty, so whoever fills it also decides what selection will
	 * satisfy its verifier.
	 */
	protected JComboBox getInitialActivityComboBox()
	{
		return initialActivityComboBox;
	}

	protected JComboBox getInitialGroupOpenComboBox()
	{
		return initialGroupOpenComboBox;
	}

	protected JCheckBox getInitialGroupReadOnlyCheckBox()
	{
		return initialGroupReadOnlyCheckBox;
	}

	protected JCheckBox getDisplayArtistStoriesCheckBox()
	{
		return displayArtistStoriesCheckbox;
	}

	protected JTextField getLargeThumbnailThresholdField()
	{
		return largeThumbnailThresholdField;
	}

	protected JTextField getDragSpeedCoefficientField()
	{
		return dragSpeedCoefficientField;
	}

	protected JTextField getHelpGroupField()
	{
		return helpGroupField;
	}

	protected JTextField getHelpImageField()
	{
		return helpImageField;
	}

	protected JTextField getSimultaneousIWLoadsField()
	{
		return simultaneousIWLoadsField;
	}

	protected JTextField getSimultaneousGWLoadsField()
	{
		return simultaneousGWLoadsField;
	}

	protected JTextField getRemoteLaunchBaseURLField()
	{
		return remoteLaunchBaseURLField;
	}

	protected JTextField getRemoteLaunchHyperlinkTemplateField()
	{
		return remoteLaunchHyperlinkTemplateField;
	}

	protected JCheckBox getFastScalingCheckBox()
	{
		return fastScalingCheckbox;
	}

	/**
	 * Besides this getter, addNewProfileToComboBox() also appends items to this combo box, so both
	 * paths share one item list.
	 */
	protected JComboBox getThumbCacheProfileIdComboBox()
	{
		return thumbCacheProfileIdComboBox;
	}

	protected JTextField getLanguageCodeField(){
		return languageCodeField;
	}

	protected JTextField getCountryCodeField(){
		return countryCodeField;
	}

	/**
	 * Unlike the other getters, this one is public and can be reached from outside the package.
	 */
	public JTextField getCopyrightStmtField(){
		return copyrightStmtField;
	}

	protected JCheckBox getForceCollectionNameCheckBox(){
		return forceCollectionNameCheckBox;
	}

	/**
	 * The collection ID check only runs for a configuration with fromProperties set. If the
	 * field's text differs from originalCollectionID, the user must confirm. Answering no returns
	 * false immediately and skips EditComponent's own verification. Answering yes, or leaving the
	 * ID unchanged, falls through to super.verify(). For example, with an original ID of "12",
	 * typing "15" shows the dialog, while leaving "12" does not.
	 */
	public boolean verify(){

		// The comparison is an exact String.equals on the raw text. " 12" with a leading space
		// counts as a change. If originalCollectionID is null, equals returns false, so the dialog
		// also appears in that case.
		if(csConfiguration.fromProperties &&
		   !collectionIdField.getText().equals(csConfiguration.originalCollectionID)
		  ){
			// The dialog comes from the shared InsightAdministrator instance. A true result means
			// the user accepted the change.
			if(!InsightAdministrator.getInsightAdministrator().showYesNoConfirmDialog(
							"You have changed the Collection ID.  Previously created profiles\n"+
							"will no longer be accessible by this collection.\n\n"+
							"Do you wish to continue?\n","Confirm"
							)){
				return false;
			}
		}

		return super.verify();
	}

	/**
	 * The widget fields have no initializers. Each is assigned exactly once in initComponents().
	 * The remove methods detach widgets from their panels but keep these references, which is why
	 * the getters keep working after a row has been removed.
	 */
	private JPanel collectionInformationPanel;
	private JLabel institutionIdLabel;
	private JTextField institutionIdField;
	private JLabel collectionIdLabel;
	private JTextField collectionIdField;
	private JLabel vcIdLabel;
	private JTextField vcIdField;
	private JLabel collectionNameLabel;
	private JTextField collectionNameField;
	private JLabel shortDescriptionLabel;
	private JTextField shortDescriptionField;
	private JLabel longDescriptionUrlLabel;
	private JTextField longDescriptionUrlField;
	private JTextField copyrightStmtField;
  	private JLabel copyrightStmtLabel;
	private JPanel collectionPropertiesPanel;
	private JLabel initialActivityLabel;
	private JComboBox initialActivityComboBox;
	private JLabel initialGroupOpenLabel;
	private JComboBox initialGroupOpenComboBox;
	private JCheckBox initialGroupReadOnlyCheckBox;
	private JLabel displayArtistStoriesLabel;
	private JCheckBox displayArtistStoriesCheckbox;
	private JLabel largeThumbnailThresholdLabel;
	private JTextField largeThumbnailThresholdField;
	private JLabel dragSpeedCoefficientLabel;
	private JTextField dragSpeedCoefficientField;
	private JLabel helpGroupLabel;
	private JTextField helpGroupField;
	private JLabel helpImageLabel;
	private JTextField helpImageField;
	private JLabel simultaneousIWLoadsLabel;
	private JTextField simultaneousIWLoadsField;
	private JLabel simultaneousGWLoadsLabel;
	private JTextField simultaneousGWLoadsField;
	private JLabel remoteLaunchBaseURLLabel;
	private JTextField remoteLaunchBaseURLField;
	private JLabel remoteLaunchHyperlinkTemplateLabel;
	private JTextField remoteLaunchHyperlinkTemplateField;
	private JLabel fastScalingLabel;
	private JCheckBox fastScalingCheckbox;
	private JButton visualAttributesButton;
	private JLabel thumbCacheProfileIdLabel;
	private JComboBox thumbCacheProfileIdComboBox;
	private JButton browserAttributesButton;
	private JLabel languageCodeLabel;
	private JTextField languageCodeField;
	private JLabel countryCodeLabel;
	private JTextField countryCodeField;
	private JCheckBox forceCollectionNameCheckBox;
	private JLabel forceCollectionNameLabel;
	private JButton createProfileButton;

}
