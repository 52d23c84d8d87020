/*
 * Builds the form for editing one LPS record: a label and text field for the ID in the top row and
 * for the name below, laid out with GridBagLayout. CcLpsData.getEditComponent fills both fields,
 * replaces the ID field's verifier with a uniqueness check, and save later reads the text back
 * through the getters.
 */
package com.talrabex.insight.admin.collserver.lps;

import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.verifier.NonWhitespaceJTextComponentVerifier;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Contains an <code>EditComponent</code> to display and edit <code>CcLpsData</code> information.
 *
 */
public class CcLpsDataEditComponent extends EditComponent
{
	// Instance variables.
	private JLabel jLabel1;
	private JTextField lpsIDField;
	private JLabel lpsLabel;
	private JTextField lpsField;

	// Builds the form layout.
	private void initComponents()
	{
		jLabel1 = new JLabel();
		lpsIDField = new JTextField();
		lpsLabel = new JLabel();
		lpsField = new JTextField();
		GridBagConstraints c;

		setLayout(new GridBagLayout());

		jLabel1.setText("LPS ID:");
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		// The bottom inset of 10 spaces the rows apart; the right inset of 20 is the only gap
		// between label and field.
		c.insets = new Insets(0, 0, 10, 20);
		c.anchor = GridBagConstraints.EAST;
		add(jLabel1, c);

		lpsIDField.setPreferredSize(new Dimension(50, 21));
		lpsIDField.setInputVerifier(new NonWhitespaceJTextComponentVerifier());
		c = new GridBagConstraints();
		// Column 1 and row 1 hold no component, so GridBagLayout gives them zero size and columns
		// 0 and 2 sit side by side.
		c.gridx = 2;
		c.gridy = 0;
		c.insets = new Insets(0, 0, 10, 0);
		c.anchor = GridBagConstraints.WEST;
		add(lpsIDField, c);

		lpsLabel.setText("LPS:");
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 2;
		c.insets = new Insets(0, 0, 10, 20);
		c.anchor = GridBagConstraints.EAST;
		add(lpsLabel, c);

		lpsField.setPreferredSize(new Dimension(150, 21));
		lpsField.setInputVerifier(new NonWhitespaceJTextComponentVerifier());
		c = new GridBagConstraints();
		c.gridx = 2;
		c.gridy = 2;
		c.insets = new Insets(0, 0, 10, 0);
		c.anchor = GridBagConstraints.WEST;
		add(lpsField, c);

	}

	/**
	 * Creates a new <code>CcLpsDataEditComponent</code>.
	 *
	 */
	public CcLpsDataEditComponent()
	{
		// The fields are created here, so the getters return non-null once construction finishes.
		initComponents();
	}

	protected JTextField getLpsIDField()
	{
		return lpsIDField;
	}

	protected JTextField getLpsField()
	{
		return lpsField;
	}
}
