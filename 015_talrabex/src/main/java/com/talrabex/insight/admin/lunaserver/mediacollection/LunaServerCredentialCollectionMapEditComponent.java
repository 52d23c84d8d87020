package com.talrabex.insight.admin.lunaserver.mediacollection;

import com.talrabex.insight.admin.EditComponent;

import java.awt.GridBagConstraints;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Provides the edit component for the Edit Credential Collection Map Window.
 * <br><br>
 */
public class LunaServerCredentialCollectionMapEditComponent extends EditComponent
{
	/**
	 * The label for the max resolution field
	 */
	private JLabel maxResolutionLabel;

	/**
	 * The text field for the max resolution
	 */
	private JTextField maxResolutionField;

	/**
	 * The label for the max export resolution field
	 */
	private JLabel maxExportResolutionLabel;

	/**
	 * The text field for the max export resolution
	 */
	private JTextField maxExportResolutionField;

    /**
     * The checkbox for credential collection annotation enabled
     */
    private JCheckBox annotationEnabledCheckBox;

	/**
	 * Construct the <code>LunaServerCredentialCollectionMapEditComponent</code> and creates UI.
	 */
	public LunaServerCredentialCollectionMapEditComponent()
	{
		initComponents();
	}


	/**
	 * The Swing <code>LunaServerCredentialCollectionMapEditComponent</code> UI.
	 */
	private void initComponents()
	{
        maxResolutionLabel = new JLabel();
        maxResolutionField = new javax.swing.JTextField();
        maxExportResolutionLabel = new JLabel();
        maxExportResolutionField = new javax.swing.JTextField();
        annotationEnabledCheckBox = new javax.swing.JCheckBox();

        setLayout(new java.awt.GridBagLayout());

        maxResolutionLabel.setText("Max Resolution:");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        // The same fill the other rows use.
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        add(maxResolutionLabel, gridBagConstraints);

        // The verifier lets only a whole number through to save, which parses it.
        maxResolutionField.setInputVerifier(new com.talrabex.insight.admin.verifier.IntegerJTextComponentVerifier());
        maxResolutionField.setColumns(5);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
		add(maxResolutionField, gridBagConstraints);

        maxExportResolutionLabel.setText("Max Export Resolution:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        add(maxExportResolutionLabel, gridBagConstraints);

        maxExportResolutionField.setInputVerifier(new com.talrabex.insight.admin.verifier.IntegerJTextComponentVerifier());
        maxExportResolutionField.setColumns(5);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
		add(maxExportResolutionField, gridBagConstraints);

        annotationEnabledCheckBox.setText("Collection Annotation Enabled");
        // The listener only passes the click on to updateAnnotationEnabledCheckBox; the edit
        // object reads the box's state only when it saves.
        annotationEnabledCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                annotationEnabledCheckBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        // The checkbox sits in the value column at row 3 with no label beside it, so its own text
        // serves as the label.
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        add(annotationEnabledCheckBox, gridBagConstraints);

	}


    private void annotationEnabledCheckBoxActionPerformed(java.awt.event.ActionEvent evt)
    {
        updateAnnotationEnabledCheckBox();
    }


	/**
	 * Return the max resolution field
	 */
	protected JTextField getMaxResolutionField() {
		return maxResolutionField;
	}


	/**
	 * Return the max export resolution field
	 */
	protected JTextField getMaxExportResolutionField() {
		return maxExportResolutionField;
	}


    /**
     * Used by the edit object both to set the initial annotation state and to read it back on
     * save.
     */
    protected JCheckBox getAnnotationEnabledCheckBox()
    {
        return annotationEnabledCheckBox;
    }


    protected void updateAnnotationEnabledCheckBox()
    {
        // Setting a selected box to selected again changes nothing, so this step has no visible
        // effect.
        if (annotationEnabledCheckBox.isSelected())
            annotationEnabledCheckBox.setSelected(true);
    }
}
