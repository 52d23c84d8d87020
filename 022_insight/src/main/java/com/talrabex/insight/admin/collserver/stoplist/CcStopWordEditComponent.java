/*
 * Builds the small Swing form for entering one stop word: a "Term:" label beside a text field,
 * laid out in a single GridBagLayout row. CcStopWord creates this panel, fills the field through
 * getStopWordField and reads it back when saving.
 */
package com.talrabex.insight.admin.collserver.stoplist;

import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.verifier.SingleWordJTextComponentVerifier;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class CcStopWordEditComponent extends EditComponent
{
	private JLabel stopWordLabel;
	private JTextField stopWordField;

    /**
     * Creates a component for creating/editing a stop word
     */
    public CcStopWordEditComponent()
    {
        initComponents();
    }

    /**
     * Inits the gui components
     */
    private void initComponents()
    {
        stopWordLabel = new JLabel();
        stopWordField = new JTextField();

        setLayout(new GridBagLayout());

        // Term label and text field
        stopWordLabel.setText("Term:");
        GridBagConstraints stopWordLabelConst = new GridBagConstraints();
        stopWordLabelConst.fill = GridBagConstraints.BOTH;
        stopWordLabelConst.insets = new Insets(3, 3, 3, 3);
        add(stopWordLabel, stopWordLabelConst);

        stopWordField.setPreferredSize(new Dimension(150, 21));
        // Swing consults the input verifier when focus is about to leave the field, so the text is
        // checked on focus change, not on every keystroke.
        stopWordField.setInputVerifier(new SingleWordJTextComponentVerifier());
        GridBagConstraints gridBagConstraints3ju = new GridBagConstraints();
        gridBagConstraints3ju.fill = GridBagConstraints.BOTH;
        gridBagConstraints3ju.insets = new Insets(3, 3, 3, 3);
        add(stopWordField, gridBagConstraints3ju);
    }

    /**
     * Protected, so only subclasses and classes in this package, such as CcStopWord, can reach the
     * field.
     */
    protected JTextField getStopWordField()
    {
        return stopWordField;
    }
}
