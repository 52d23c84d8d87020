/*
 * Lays out a Swing edit panel in a GridBagLayout with a featured media group combo box,
 * introduction text, header graphic URL and theme fields, and a "Use as Default" checkbox. The
 * constructor builds every component at once, so the protected accessors return ready components
 * as soon as construction ends. The owning data object fills these components after construction
 * and reads them back when saving. The header graphic URL and theme fields carry a
 * NonEmptyJTextComponentVerifier, and each checkbox action pops up an information dialog.
 */
package com.talrabex.insight.admin.lunaserver.extendedcollectionproperties;

import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.verifier.NonEmptyJTextComponentVerifier;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
* Edit component allowing editing of an extendedcollectionpropertiesrecord object.
* The editable fields are the featured media group, the introduction text, the header graphic URL,
* the theme and the use as default flag.
* This interface is accessed through the LunaServerExtendedCollectionProperties's getEditComponent() method.
*/
public class LunaServerExtendedCollectionPropertiesEditComponent extends EditComponent
{
	/**
	* Create a new extended collection properties edit component.
	*/
	public LunaServerExtendedCollectionPropertiesEditComponent()
    {
		// Instance field initializers run before this body, so columnSize is already 30 when
		// initComponents sizes the text fields.
		initComponents();
	}

    /**
     * Preferred column count for the introduction text and header graphic URL fields. The theme
     * field does not use it.
     */
    protected int columnSize = 30;

	// components
	private JLabel mediaGroupLabel;
	private JComboBox mediaGroupComboBox;

	private JLabel introductionTextLabel;
	private JTextField introductionTextField;
	private JLabel themeLabel;
	private JTextField themeField;
	private JLabel headerGraphicUrlLabel;
	private JTextField headerGraphicUrlField;
    private JCheckBox useAsDefaultCheckBox;

	/**
	 * Creates the elements on this panel that construct the gui. (GridBagLayout)
	 */
	private void initComponents() {
		// construct the components

		introductionTextLabel = new JLabel();
		introductionTextField = new JTextField();
		headerGraphicUrlLabel = new JLabel();
		headerGraphicUrlField = new JTextField();
		themeLabel = new JLabel();
		themeField = new JTextField();
		useAsDefaultCheckBox = new JCheckBox();
		mediaGroupLabel = new JLabel();
		mediaGroupComboBox = new JComboBox();

		// setup this panel's layout
		setLayout(new GridBagLayout());

		// add the components

		// mediaGroupId
		mediaGroupLabel.setText("Featured Media Group:");
		// Labels go in grid column 0 and editors in column 1, on rows 1 to 5. Row 0 is never used.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		add(mediaGroupLabel, gridBagConstraints);
		mediaGroupComboBox.setMaximumSize(new Dimension(200,27));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		// The combo box spans four columns, while every other editor occupies a single cell in
		// column 1.
		gridBagConstraints.gridwidth = 4;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(mediaGroupComboBox, gridBagConstraints);


		// introduction text
		introductionTextLabel.setText("Introduction Text:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(introductionTextLabel, gridBagConstraints);

		introductionTextField.setColumns(columnSize);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(introductionTextField, gridBagConstraints);


		// header graphic url
		headerGraphicUrlLabel.setText("Header Graphic URL:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(headerGraphicUrlLabel, gridBagConstraints);

		headerGraphicUrlField.setColumns(columnSize);
		headerGraphicUrlField.setInputVerifier(new NonEmptyJTextComponentVerifier());
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(headerGraphicUrlField, gridBagConstraints);
		

		// theme
		themeLabel.setText("Theme:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(themeLabel, gridBagConstraints);

		// No column count is set here, so this field's width comes from the horizontal fill of
		// column 1, which is sized by the wider fields above it.
		themeField.setInputVerifier(new NonEmptyJTextComponentVerifier());
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(themeField, gridBagConstraints);

		// use as default constraints
		useAsDefaultCheckBox.setText("Use as Default");
		// Fires whenever the box is clicked, both when checking and when unchecking it, and shows
		// a modal dialog with a single default option. The dialog's return value is ignored, so it
		// never changes the selection.
		useAsDefaultCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				useAsDefaultCheckBoxActionPerformed(evt);
				JOptionPane.showConfirmDialog(
					useAsDefaultCheckBox,
					"Only 1 default collection is required.",
					"Use as Default",
					JOptionPane.DEFAULT_OPTION,
					JOptionPane.INFORMATION_MESSAGE);
			}
		});

		// The checkbox has no separate label, because its own text serves as one. It sits under
		// the editors in column 1.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(useAsDefaultCheckBox, gridBagConstraints);
	}

	private void useAsDefaultCheckBoxActionPerformed(ActionEvent evt)
    {
		updateUseAsDefaultCheckBox();
   }

	protected void updateUseAsDefaultCheckBox()
    {
		if (useAsDefaultCheckBox.isSelected()) {
			useAsDefaultCheckBox.setSelected(true);
		}
	}


	//accessors
	protected JTextField getIntroductionTextField()		{ return introductionTextField;	}
	/**
	 * Protected access also grants access within this package, which lets the data object in this
	 * package fill these components in getEditComponent and read them in save.
	 */
	protected JTextField getThemeField() 				{ return themeField; 			}
	protected JTextField getHeaderGraphicUrlField()		{ return headerGraphicUrlField; }
    protected JCheckBox getUseAsDefaultCheckBox()		{ return useAsDefaultCheckBox; 	}
	/**
	 * The data object sets this combo box's model and selected index. Each index lines up with its
	 * selectableMediaGroups list, where the last entry is media group 0, so the two orders must
	 * stay in step.
	 */
	protected JComboBox getMediaGroupComboBox()			{ return mediaGroupComboBox;	}

}
