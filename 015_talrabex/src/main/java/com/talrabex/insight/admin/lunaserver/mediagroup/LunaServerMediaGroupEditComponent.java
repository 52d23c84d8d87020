/*
 * Lays out the media group edit form: one label and one text field for the owner's user id on a
 * single GridBag row. LunaServerMediaGroup reaches the field through a package-visible getter.
 */
package com.talrabex.insight.admin.lunaserver.mediagroup;

import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.verifier.IntegerJTextComponentVerifier;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Edit component for LunaServerMediaGroups
 */
public class LunaServerMediaGroupEditComponent extends EditComponent
{

    private javax.swing.JLabel userIdLabel;
    private javax.swing.JTextField userIdField;

    public LunaServerMediaGroupEditComponent()
    {
        initComponents();
    }

    private void initComponents()
    {//GEN-BEGIN:initComponents
        userIdLabel = new javax.swing.JLabel();
        userIdField = new javax.swing.JTextField();

        setLayout(new java.awt.GridBagLayout());

        userIdLabel.setText("Owner's User ID:");
        java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
        // The label sits in column 0 and the field in column 1 of the same row; both stretch
        // horizontally with 3-pixel insets on every side.
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 1;
        gridBagConstraints2.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints2.insets = new java.awt.Insets(3, 3, 3, 3);
        add(userIdLabel, gridBagConstraints2);

        // The verifier refuses anything but a whole number, which save needs.
        userIdField.setInputVerifier(new IntegerJTextComponentVerifier());
        // Ten columns sets the field's preferred width; it does not limit how much can be typed.
        userIdField.setColumns(10);
        java.awt.GridBagConstraints gridBagConstraints4 = new java.awt.GridBagConstraints();
        gridBagConstraints4.gridx = 1;
        gridBagConstraints4.gridy = 1;
        gridBagConstraints4.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints4.insets = new java.awt.Insets(3, 3, 3, 3);
        add(userIdField, gridBagConstraints4);

    }//GEN-END:initComponents

    /**
     * Protected access also gives other classes in this package, such as LunaServerMediaGroup, the
     * field for setting and reading the user id.
     */
    protected JTextField getUserIdField()
    {
        return userIdField;
    }

}
