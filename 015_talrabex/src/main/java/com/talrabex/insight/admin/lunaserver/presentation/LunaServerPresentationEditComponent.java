/*
 * Builds the one-field form for editing a presentation's owner: a label and a ten-column text
 * field side by side in row 1 of a GridBagLayout. The presentation fills the field before showing
 * the form and reads it back on save through getUserIdField.
 */
package com.talrabex.insight.admin.lunaserver.presentation;

import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.verifier.IntegerJTextComponentVerifier;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class LunaServerPresentationEditComponent extends EditComponent {


    private JLabel userIdLabel;
    private JTextField userIdField;


    public LunaServerPresentationEditComponent() {
        initComponents();
    }

    private void initComponents() {
        userIdLabel = new JLabel();
        userIdField = new JTextField();


        setLayout(new GridBagLayout());

        userIdLabel.setText("Owner's User ID:");

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        // Column 0 places the label to the left of the field, which uses column 1 of the same row.
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // Leaves a 3-pixel margin on every side of each cell.
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(userIdLabel, gridBagConstraints);

        // The verifier refuses anything but a whole number, which save needs.
        userIdField.setInputVerifier(new IntegerJTextComponentVerifier());
        userIdField.setColumns(10);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(userIdField, gridBagConstraints);


    }

    /**
     * Protected access still lets the presentation class in the same package fill and read the
     * field.
     */
    protected JTextField getUserIdField()
    {
        return userIdField;
    }

}
