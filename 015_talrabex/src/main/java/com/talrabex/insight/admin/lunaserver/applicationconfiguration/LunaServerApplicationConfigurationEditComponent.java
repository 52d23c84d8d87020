/*
 * Builds a two-row Swing form with a label and text field for an attribute name and another for
 * its value, placed with a GridBagLayout. The constructor builds the whole form once. The
 * configuration object then uses the two protected getters to fill the fields before the form is
 * shown and to read the edited text back when saving.
 */
package com.talrabex.insight.admin.lunaserver.applicationconfiguration;

import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.verifier.NonEmptyJTextComponentVerifier;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The edit component that allows a user to edit a ApplicationConfiguration.
 */
public class LunaServerApplicationConfigurationEditComponent extends EditComponent {

	private JLabel attributeLabel;
	private JTextField attributeField;

	private JLabel attributeValueLabel;
	private JTextField attributeValueField;

	/**
	 * Creates an edit component for a LunaServerApplicationConfiguration.
	 */
	public LunaServerApplicationConfigurationEditComponent() {
		// Every widget is created and added here, so both getters return non-null fields as soon
		// as construction ends.
		initComponents();
	}

	/*
	 * Initializes the components for this component.
	 */
	private void initComponents() {
		// A fresh constraints object is made before each add, so no setting carries over from the
		// previous widget.
		GridBagConstraints gridBagConstraints;

		attributeLabel = new JLabel();
		attributeField = new JTextField();
		attributeValueLabel = new JLabel();
		attributeValueField = new JTextField();

		setLayout(new GridBagLayout());

		attributeLabel.setText("Attribute:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		// Rows start at gridy 1; column 0 holds the labels and column 1 holds the text fields.
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(attributeLabel, gridBagConstraints);

		// Swing consults this verifier when focus tries to leave the field; the value field gets
		// the same check below.
		attributeField.setInputVerifier(new NonEmptyJTextComponentVerifier());
		// Twenty columns sets the preferred width, and the horizontal fill lets the field stretch
		// across its cell.
		attributeField.setColumns(20);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(attributeField, gridBagConstraints);

		attributeValueLabel.setText("Value:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(attributeValueLabel, gridBagConstraints);

		attributeValueField.setInputVerifier(new NonEmptyJTextComponentVerifier());
		attributeValueField.setColumns(20);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(attributeValueField, gridBagConstraints);
	}

	/**
	 * Returns the textbox for the ApplicationConfiguration's attribute.
	 *
	 * @return This ApplicationConfiguration's Attribute textbox.
	 */
	protected JTextField getAttributeField() {
		// The live widget is returned, so text set through it appears in the form and edits are
		// read from the same object.
		return attributeField;
	}

	/**
	 * Returns the textbox for the ApplicationConfiguration's attribute value.
	 *
	 * @return This ApplicationConfiguration's Attribute Value textbox.
	 */
	protected JTextField getAttributeValueField() {
		return attributeValueField;
	}
}
