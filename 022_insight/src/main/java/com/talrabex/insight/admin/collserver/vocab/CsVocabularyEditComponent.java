/*
 * A Swing edit panel with one labelled text field for a vocabulary value, arranged with
 * GridBagLayout. The field carries an input verifier, and getValueField hands the field to callers
 * so they can read or fill in its text.
 */
package com.talrabex.insight.admin.collserver.vocab;

import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.verifier.NonEmptyJTextComponentVerifier;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class CsVocabularyEditComponent extends EditComponent
{
	private JLabel valueLabel;
    private JTextField valueField;

    public CsVocabularyEditComponent()
    {
        // Both components exist once construction finishes, so getValueField never returns null.
        initComponents();
    }

    private void initComponents()
    {
        valueLabel = new JLabel();
        valueField = new JTextField();

        // Neither constraint sets gridx or gridy, so each add places its component after the
        // previous one, putting label and field side by side in one row.
        setLayout(new GridBagLayout());

        { // valueLabel
            valueLabel.setText("Value:");

            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.fill= GridBagConstraints.BOTH;
            gridBagConstraints.insets = new Insets(3, 3, 3, 3);
            add(valueLabel, gridBagConstraints);
        }

        { //valueField
            valueField.setPreferredSize(new Dimension(200, 22));

            // add verifier
            NonEmptyJTextComponentVerifier ifv = new NonEmptyJTextComponentVerifier();
            // Swing consults this verifier when focus tries to leave the field.
            valueField.setInputVerifier(ifv);

            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.fill= GridBagConstraints.BOTH;
            gridBagConstraints.insets = new Insets(3, 3, 3, 3);
            add(valueField, gridBagConstraints);
        }
    }

    public JTextField getValueField()
    {
        return valueField;
    }
}
